package com.selnetia.vsp.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Vsp socket
 */
public final class VspSocket {

    /**
     * Gets the socket
     * @return a reference of socket
     */
    public DatagramSocket getSocket() {
        return this.socket;
    }
    
    /**
     * Build an instance of <code>VspSocket</code>
     * @param comm the VSP communication handler
     * @throws SocketException
     */
    public VspSocket(VspComm comm) throws SocketException {
        this.comm = comm;
        socket = new DatagramSocket(comm.getService().getUdpPort(), comm.getService().getIpAddress());
        socket.setSoTimeout((int)comm.getService().getSoTimeout().getMillis());
        comm.getService().getLogger().fine("Create listening socket -> " + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
    }
    
    /**
     * Closes the socket
     */
    public void close() {
        if (socket != null) {
            comm.getService().getLogger().fine("Closed listening socket -> " + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort());
            socket.close();
        }
    }

    /**
     * Sends the given data packet
     * @param packet a reference of data packet
     * @throws IOException
     */
	public final void send(DatagramPacket packet) throws IOException {
	    socket.send(packet);
	}

    /**
     * Reads data from socket
     * @param packet a reference of data packet
     * @throws IOException
     */
	public final void read(DatagramPacket packet) throws IOException {
		socket.receive(packet);
	}
    
    private DatagramSocket socket = null;
    private VspComm comm;
}
