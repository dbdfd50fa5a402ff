/*
 * Declares a byte stream that reports whether it can be read, written or has finite length, and
 * supports absolute seeking.
 */
package cmn.l6java.io;

import java.io.IOException;

public interface IL6ByteStream
{
  public boolean IsReadable();
  public boolean IsWritable();
  public boolean IsFinite();
  public long GetPointer()
    throws IOException;
  public void Seek(long pos)
    throws IOException;
  public long GetLength()
    throws IOException;
  public int ReadBytes(byte buf[])
    throws IOException;
  public void WriteBytes(byte buf[])
    throws IOException;
}
