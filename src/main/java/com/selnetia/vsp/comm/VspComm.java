package com.selnetia.vsp.comm;

import com.selnetia.vsp.BVspService;
import com.selnetia.vsp.client.BVspConnection;
import com.selnetia.vsp.datatype.BVspIpAddress;
import com.selnetia.vsp.util.VspUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Hashtable;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.ByteArrayUtil;

/**
 * Vsp communication handler
 */
public class VspComm {

    /**
     * Creates an instance of <code>VspComm</code>
     */
    public VspComm() {
    }

    /**
     * Creates a comm handler
     * @param service VSP service
     */
    public VspComm(BVspService service) {
        this.service = service;
        receiver = new VspReceiver(this);
    }

    /**
     * Gets the VSP service
     * @return VSP service
     */
    public BVspService getService() {
        return this.service;
    }

    /**
     * Starts the comm handler
     * @throws SocketException
     */
    public void start() throws SocketException {
        socket = new VspSocket(this);
        receiver.setAlive(true);
        thread = new Thread(receiver, "VspComm:" + service.getName());
        thread.start();
        thread.setPriority(Thread.NORM_PRIORITY);
        commStarted = true;
    }

    /**
     * Stops the comm handler
     */
    public void stop() {
        receiver.setAlive(false);
        if (thread != null) {
            thread.interrupt();
        }
        if (socket != null) {
            socket.close();
            socket = null;            
        }
        if (thread != null) {
            // The port is free again only once the receiver has left the closed socket.
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        commStarted = false;
    }
    
    /**
     * Gets the comm active status
     * @return true-if comm active, otherwise false
     */
    public boolean isCommStarted() {
        return commStarted;
    }

    /**
     * Gets the VSP socket
     * @return a reference of VSP socket
     */
    public VspSocket getSocket() {
        return this.socket;
    }

    /**
     * Sends the given data packet. 
     * @param packet a reference of data packet
     */    
    public void send(DatagramPacket packet) {
        synchronized (socket) {
        	getService().getLogger().fine("*** Sending *** : " + toSendDebugString(packet));
            try{
                socket.send(packet);
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Gets the data packet string for send debug.
     * @param packet a reference of data packet
     * @return the data packet string for send debug.
     */
    static String toSendDebugString(DatagramPacket packet)
    {
    	StringBuffer sb = new StringBuffer(" -> " + packet.getAddress().getHostAddress() + ':' + packet.getPort());
    	
    	StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ByteArrayUtil.hexDump(pw, packet.getData(), 0, packet.getLength());
		sb.append("\n").append(sw.toString());
	
    	return sb.toString();
    }
    
    /**
     * Gets the data packet string for debug.
     * @param rcvPacket a reference of received data packet
     * @return the  data packet string for debug.
     */
    static String toDebugString(DatagramPacket rcvPacket)
    {
    	StringBuffer sb = new StringBuffer(" <- " + rcvPacket.getAddress().getHostAddress() + ':' + rcvPacket.getPort());
    	
    	StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ByteArrayUtil.hexDump(pw, rcvPacket.getData(), 0, rcvPacket.getLength());
		sb.append("\n").append(sw.toString());
	
    	return sb.toString();
    }
    
    
    /**
     * Removes a client connection when the client connection timeouts
     * @param ipAddressName the IP address name of client
     */
    public void removeClient(String ipAddressName) {
        synchronized (connTable) {
            BVspConnection connection = connTable.get(ipAddressName);
            if (connection != null) {
                connection.timeOutTerminated();
                getService().remove(ipAddressName);
                connTable.remove(ipAddressName);
                getService().getLogger().fine("remove client timeout -> " + connection.getName());
            }
        }
    }

    /**
     * Called to process the received data packet.
     * If the data packet starts with "/VspOpen/", a new connection will be added
     * to the connection table with the packet's IP address and port as its 
     * key. If the received packet starts
     * with "/VspClose/", the connection associated with the packet's IP address
     * and port will be removed. Otherwise, the received packet will be sent to the connection. 
     * @param rcvPacket a received data packet
     */
    public void received(DatagramPacket rcvPacket) {
        synchronized (connTable) {
        	getService().getLogger().fine("*** Received *** : " + toDebugString(rcvPacket));
        	
            String ipAddrKey = SlotPath.escape(rcvPacket.getAddress().getHostAddress() + ':' + rcvPacket.getPort());
                        
            BVspConnection connection;
            try {
                byte[] bytes = new byte[rcvPacket.getLength()];
                System.arraycopy(rcvPacket.getData(), 0, bytes, 0, bytes.length);
                String message = new String(bytes).trim();
                
                connection = connTable.get(ipAddrKey);
                if( connection == null )
                {
                	if( message.startsWith("/VspOpen/") )
                	{
	                    connection = new BVspConnection(this, rcvPacket);
	                    String tunnelId = VspUtil.getTunnelID(message);
	                    connection.setTunnelId(tunnelId);
	                    
	                    // only add the connection when the service has no slot with this key yet
	                    if( getService().get(ipAddrKey) == null ) {
		                    getService().getLogger().fine("Add client -> " + ipAddrKey);
		                    connTable.put(ipAddrKey, connection);
		                    getService().add(ipAddrKey, connection);                    
		                    connection.setAddress(BVspIpAddress.make(rcvPacket.getAddress().getHostAddress(), rcvPacket.getPort()));
		                     
		                    connection.connect();
		                    return;
	                    }
                	}
                }
                else
                {
	                if( message.startsWith("/VspOpen/") )
	                {
	                	getService().getLogger().warning("session already opened -> " + message);
	                }
	                else if( message.startsWith("/VspClose/") )
	                {
	                    connection.disconnect();
	                    getService().remove(ipAddrKey);
	                    connTable.remove(ipAddrKey);
	                    getService().getLogger().fine("Remove client -> " + ipAddrKey);
	                    return;
	                }
	                else
	                {
	                    connection.receive(rcvPacket);
	                }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private BVspService service = null;
    private VspReceiver receiver = null;
    private Thread thread = null;
    private boolean commStarted = false;
    private VspSocket socket = null;
    private Hashtable<String, BVspConnection> connTable = new Hashtable<String, BVspConnection>(1);
}
