/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.nre.util;

import java.io.PrintWriter;

public final class ByteArrayUtil
{
  /**
   * Writes the bytes sixteen a line: their offset, their hex values and their printable characters.
   */
  public static void hexDump(PrintWriter out, byte[] bytes, int offset, int length)
  {
    for (int line = 0; line < length; line += 16)
    {
      StringBuilder hex = new StringBuilder();
      StringBuilder text = new StringBuilder();
      for (int i = line; i < line + 16; i++)
      {
        if (i >= length)
        {
          hex.append("   ");
          continue;
        }
        int b = bytes[offset + i] & 0xff;
        hex.append(String.format("%02x ", b));
        text.append(b >= 0x20 && b < 0x7f ? (char)b : '.');
      }
      out.println(String.format("%04x: %s %s", line, hex, text));
    }
    out.flush();
  }
}
