package com.selnetia.vsp.comm;

import java.net.DatagramPacket;

/**
 * Vsp receiver
 */
public class VspReceiver implements Runnable {

    /**
     * Create an instance of <code>VspReceiver</code>
     */
    public VspReceiver() {
    }

    /**
     * Creates a receiver using the given Vsp comm handler
     * @param comm an instance of Vsp comm handler
     */
    public VspReceiver(VspComm comm) {
        this.comm = comm;
    }
    
    /**
     * Sets the alive status of receiver. DO NOT kill the thread.
     * @param b alive status
     */
    public void setAlive(boolean b) {
        alive = b;
    }
    
    /**
     * Starts a receiver to receive data packet and call the communication handler
     * to process the received data packet.
     */
    @Override
    public void run() {
        while (alive) {
            try {
                rcvPacket = new DatagramPacket(new byte[VspReceiver.MAX_PACKET_LENGTH], VspReceiver.MAX_PACKET_LENGTH);
                comm.getSocket().read(rcvPacket);
                int resLen = rcvPacket.getLength();
                if (resLen > 0 && resLen != -1){
                    comm.received(rcvPacket);
                }
            }catch(Exception e){
            }
        }
    }

    private VspComm comm = null;
    private volatile boolean alive = false;
    private static final int MAX_PACKET_LENGTH = 512;
    private DatagramPacket rcvPacket = null;
}
