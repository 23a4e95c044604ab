package com.selnetia.vsp.serial.comm;

import java.io.InputStream;

/**
 * Runs on the thread created in VspSerialComm.started() and keeps reading until alive is cleared.
 */
public class VspSerialReceiver implements Runnable {
    
    /**
     * Default VspSerialReceiver constructor
     * @param comm VspSerialComm (owner)
     */
    public VspSerialReceiver(VspSerialComm comm) {
      this.comm = comm;
    }
    
    /**
     * @return the input stream
     */
    public InputStream getIn() {
      return in;
    }
    
    /**
     * @param in the input stream to set
     */
    public void setIn(InputStream in) {
      this.in = in;
    }

    /**
     * @return the alive flag
     */
    public boolean isAlive() {
      return alive;
    }
    
    /**
     * @param alive the alive flag to set
     */
    public void setAlive(boolean alive) {
      this.alive = alive;
    }
    
    @Override
    public void run() {
      while (alive) {
        try {
          // A new buffer on every pass means the array passed to received() is never overwritten
          // by the next read. Each read takes at most 64 bytes.
          byte[] buffer = new byte[64];
          int rcvLength = in.read(buffer, 0, 64);
          // Zero (timeout) and -1 (end of stream) are both skipped.
          if ((rcvLength > 0) && (rcvLength != -1)) {
            comm.received(buffer, rcvLength);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    private VspSerialComm comm = null;
    private InputStream in;
    private volatile boolean alive = false;
  }
