/*
 * Signals a file whose contents don't match the expected format; GetSourceFile returns the File
 * passed in, or null when none was given.
 */
package cmn.l6java.io;

import java.io.File;

public class L6FileFormatException extends Exception
{
  private File m_file = null;
  public L6FileFormatException()
  {
    super();
  }
  public L6FileFormatException(String message)
  {
    super(message);
  }

  public L6FileFormatException(File file, String format_error_message)
  {
    super(format_error_message);
    m_file = file;
  }

  public L6FileFormatException(File file)
  {
    super();
    m_file = file;
  }

  public File GetSourceFile()
  {
    return m_file;
  }
}
