package com.selnetia.vsp.serial;

import static com.selnetia.vsp.TestStation.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selnetia.vsp.TestStation;

import javax.baja.status.BStatus;

import org.junit.Test;

import station.ExampleStation;

public class BVspSerialPortTest
{
  @Test
  public void datagramsGoThroughThePortAndBack() throws Exception
  {
    try (TestStation station = new TestStation(ExampleStation.make()))
    {
      BVspSerialPort port = station.openSerialPort();
      assertEquals(BStatus.ok, port.getStatus());
      station.send("first");
      assertEquals("first", station.receive());
      station.send("\u0000\u00ff second");
      assertEquals("\u0000\u00ff second", station.receive());

      station.send("/VspClose/VSerial");
      await(() -> port.getStatus() == BStatus.down);
      assertFalse(port.isCommActive());
    }
  }

  @Test
  public void editsSetStatusAndReopenThePort() throws Exception
  {
    try (TestStation station = new TestStation(ExampleStation.make()))
    {
      BVspSerialPort port = station.openSerialPort();

      port.getSerialPortConfig().setPortName("none");
      assertEquals(BStatus.fault, port.getStatus());
      assertEquals("No port selected for serial communication.", port.getFaultCause());
      port.getSerialPortConfig().setPortName("COM2");
      station.send("again");
      assertEquals("again", station.receive());

      port.setEnabled(false);
      assertEquals(BStatus.disabled, port.getStatus());
      port.setEnabled(true);
      assertEquals(BStatus.down, port.getStatus());
    }
  }
}
