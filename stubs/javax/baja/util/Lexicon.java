/*
 * Stand-in of the station framework's API, which no registry serves: only what this module calls.
 */
package javax.baja.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * A module's texts by key, read from the file "<module>.lexicon" that ships with its resources.
 */
public final class Lexicon
{
  public static Lexicon make(String module)
  {
    Lexicon lexicon = new Lexicon();
    try (InputStream in = Lexicon.class.getResourceAsStream("/" + module + ".lexicon"))
    {
      lexicon.texts.load(in);
    }
    catch (Exception e)
    {
      throw new IllegalStateException("No lexicon for module " + module, e);
    }
    return lexicon;
  }

  public String getText(String key) { return texts.getProperty(key, key); }

  private final Properties texts = new Properties();
}
