/*
 * Opens the owning port's configured serial line and relays bytes both ways. The input stream goes
 * to a VspSerialReceiver running on its own thread, which calls received; received logs a hex dump
 * and passes the bytes to the owning port's sendToClient. send writes to the output stream, so it
 * must be used only after started has set that stream. stop clears the receiver's alive flag,
 * interrupts the thread, closes both streams and the port, and nulls the streams. The commStarted
 * flag records which of these two states the object is in.
 */
package com.selnetia.vsp.serial.comm;

import com.selnetia.vsp.serial.BVspSerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.baja.nre.util.ByteArrayUtil;
import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.sys.Sys;

public class VspSerialComm {

    /**
     * Default VspSerialComm constructor
     * 
     * @param service
     *            VSP serial port (owner)
     */
    public VspSerialComm(BVspSerialPort service) {
        this.service = service;
        receiver = new VspSerialReceiver(this);
    }

    /**
     * Start serial comm operation
     * 
     * @return was the transport started
     * 
     * @throws Exception
     *             if any error occurs
     */
    public boolean started() throws Exception {
        // open and configure the serial port
        try {
            // The platform serial service supplies the minimum receive timeout applied below, so
            // reads on the receiver thread can return after that timeout and the loop can re-check
            // its alive flag.
            BISerialService platSvc = (BISerialService) Sys.getService(BISerialService.TYPE);
            // The port is opened under the owning service's name, the same name that is used for
            // the receiver thread's name.
            serialPort = service.getSerialPortConfig().open(service.getName());
            serialPort.enableReceiveTimeout(platSvc.getMinTimeout());
            in = serialPort.getInputStream();
            out = serialPort.getOutputStream();
        }
        catch (Exception e) {
            // cleanup
            String errMsg = "Error opening and configuring the serial port";
            // Whatever was acquired before the failure is released here, and each close is guarded
            // so that one failure does not skip the rest. The original exception is then rethrown,
            // so a failed start is reported by the exception and never by a false return.
            service.getLogger().log(Level.SEVERE, errMsg, e);

            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception x) {
                    service.getLogger().log(Level.SEVERE, "Unable to close serial input stream.", x);
                }
            }

            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception x) {
                    service.getLogger().log(Level.SEVERE, "Unable to close serial output stream.", x);
                }
            }

            if (serialPort != null) {
                serialPort.close();
            }

            // and re-error
            throw e;
        }

        // startup receiver
        receiver.setIn(in);
        thread = new Thread(receiver, "VspSerialComm:" + service.getName());
        // The alive flag must be set before the thread starts, or the run loop would see false on
        // its first check and exit at once.
        receiver.setAlive(true);
        thread.start();
        thread.setPriority(Thread.NORM_PRIORITY);
        // commStarted becomes true only once the receiver thread is running.
        commStarted = true;
        return true;
    }

    /**
     * Stop serial comm operation
     */
    public void stop() {
        // The flag is cleared first so the run loop ends after its current read, and the interrupt
        // then tries to wake a blocked read.
        commStarted = false;
        receiver.setAlive(false);

        if ((receiver != null) && (thread != null)) {
            thread.interrupt();
        }

        if (in != null) {
            try {
                in.close();
            }
            catch (Exception e) {
                service.getLogger().log(Level.SEVERE, "Unable to close serial input stream.", e);
            }
        }

        if (out != null) {
            try {
                out.close();
            }
            catch (Exception e) {
                service.getLogger().log(Level.SEVERE, "Unable to close serial output stream.", e);
            }
        }

        if (serialPort != null) {
            // The receive timeout is turned off before the port is closed.
            serialPort.disableReceiveTimeout();
            serialPort.close();
        }

        in = null;
        // With the streams nulled here and in the receiver, a later send has no stream to write to
        // until started runs again.
        out = null;
        receiver.setIn(null);
    }

    public boolean isCommStarted() {
        return commStarted;
    }

    /**
     * Sends a message on the serial interface
     * 
     * @param data
     *            message payload
     * @param length
     *            number of bytes to send
     */
    public void send(byte[] data, int length) {
        // The hex dump is built for every send, even when the logger does not print fine-level
        // messages.
        service.getLogger().fine("**** Sending Message: " + toDebugString(data, length));
        try {
            // Locking on the output stream keeps concurrent senders from interleaving their bytes.
            synchronized (out) {
                out.write(data, 0, length);
            }
        }
        catch (Exception e) {
            // Write errors are printed and not rethrown, so the caller cannot tell that a send
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * Called by receiver thread upon receipt of serial packet
     * 
     * @param data
     *            message payload
     * @param length
     *            length of packet
     */
    public void received(byte[] data, int length) {
        service.getLogger().fine("**** Received Message: " + toDebugString(data, length));
        service.sendToClient(data, length);
    }

    /**
     * Produces a leading newline followed by ByteArrayUtil's hex dump of the first length bytes,
     * written through a PrintWriter into a StringWriter.
     */
    static String toDebugString(byte[] data, int length) {
        StringBuffer sb = new StringBuffer();

        // dump data as hex bytes
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ByteArrayUtil.hexDump(pw, data, 0, length);
        sb.append("\n").append(sw.toString());

        return sb.toString();
    }

    private BVspSerialPort service = null;
    private VspSerialReceiver receiver;
    private Thread thread;
    private BISerialPort serialPort;
    private InputStream in;
    private OutputStream out;

    private boolean commStarted = false;
}
