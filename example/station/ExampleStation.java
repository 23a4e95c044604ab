/*
 * Builds the example station's services and runs them until the process ends. make() assembles a
 * user service, a TCP/IP platform service, a loopback serial service and a VSP service whose one
 * child serial port carries tunnel "VSerial" on COM1. main() sends the "VspService" logger's FINE
 * records to the console, boots the container, and then parks the main thread for good.
 */
package station;

import com.selnetia.vsp.BVspService;
import com.selnetia.vsp.serial.BVspSerialPort;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.serial.BLoopbackSerialService;
import javax.baja.sys.Sys;
import javax.baja.user.BUserService;
import javax.baja.util.BServiceContainer;

/**
 * The station's own part: holds the services, boots them and runs until stopped. The VspService
 * listens on UDP port 9020 and tunnels "VSerial" to a serial port.
 */
public class ExampleStation
{
  public static BServiceContainer make()
  {
    BServiceContainer services = new BServiceContainer();
    services.add("UserService", new BUserService());
    services.add("TcpIpPlatformService", new BTcpIpPlatformService());
    services.add("SerialService", new BLoopbackSerialService());
    BVspService vsp = new BVspService();
    BVspSerialPort port = new BVspSerialPort();
    port.setTunnelId("VSerial");
    // The loopback serial service opens any port name except "none", so COM1 need not exist on
    // this machine.
    port.getSerialPortConfig().setPortName("COM1");
    vsp.add("SerialPort", port);
    services.add("VspService", vsp);
    return services;
  }

  public static void main(String[] args) throws Exception
  {
    Logger log = Logger.getLogger("VspService");
    ConsoleHandler console = new ConsoleHandler();
    console.setLevel(Level.FINE);
    log.addHandler(console);
    log.setLevel(Level.FINE);
    // Keeps the records off the parent handlers, so they print only through this console handler.
    log.setUseParentHandlers(false);

    BServiceContainer station = make();
    Sys.boot(station);
    // Joining the current thread never returns on its own; the process ends by signal or
    // System.exit, which runs this hook to shut the station down.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> Sys.shutdown(station)));
    Thread.currentThread().join();
  }
}
