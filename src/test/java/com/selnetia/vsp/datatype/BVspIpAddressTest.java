/*
 * Checks that a BVspIpAddress read back from its "host:port" text form or from its binary form
 * equals the original, and that the "ip:" text form, which carries no port, parses with port 5021.
 */
package com.selnetia.vsp.datatype;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class BVspIpAddressTest
{
  @Test
  public void textAndBinaryFormsReadBackEqual() throws Exception
  {
    BVspIpAddress address = BVspIpAddress.make("127.0.0.1", 50123);
    assertEquals("127.0.0.1:50123", address.encodeToString());
    assertEquals(address, address.decodeFromString(address.encodeToString()));

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    address.encode(new DataOutputStream(bytes));
    // Decoding runs on an existing instance and is compared with equals, so it checks content
    // rather than identity.
    assertEquals(address, address.decode(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
  }

  @Test
  public void ipTextFormTakesPort5021() throws Exception
  {
    assertEquals(BVspIpAddress.make("10.0.0.7", 5021), BVspIpAddress.DEFAULT.decodeFromString("ip:10.0.0.7"));
  }
}
