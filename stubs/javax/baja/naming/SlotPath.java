/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.naming;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Slot names: a valid name is a letter or '_' followed by letters, digits and '_'; escape() writes
 * each byte of any other character as '$' and two hex digits.
 */
public final class SlotPath
{
  public static boolean isValidName(String name) { return name != null && name.matches("[A-Za-z_][A-Za-z0-9_]*"); }

  public static String escape(String s)
  {
    StringBuilder sb = new StringBuilder();
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < bytes.length; i++)
    {
      char c = (char)(bytes[i] & 0xff);
      boolean letter = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_';
      if (letter || (i > 0 && c >= '0' && c <= '9'))
        sb.append(c);
      else
        sb.append('$').append(String.format("%02x", (int)c));
    }
    return sb.toString();
  }

  public static String unescape(String s)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 2 < s.length())
      {
        bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else
        bytes.write(c);
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }
}
