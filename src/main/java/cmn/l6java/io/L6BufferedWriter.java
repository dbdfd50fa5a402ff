/*
 * Collects output in an L6Buffer and, on Flush, writes bytes from index 0 up to the buffer's
 * current position to the OutputStream, then flushes the buffer.
 */
package cmn.l6java.io;

import cmn.l6java.core.L6Buffer;

import java.io.IOException;
import java.io.OutputStream;

public class L6BufferedWriter
{
  private OutputStream m_stream;
  private L6Buffer m_buffer;

  //Interface

  public L6BufferedWriter(OutputStream stream, int size, boolean auto_extend)
  {
    this(stream, new L6Buffer(size, auto_extend));
  }

  public L6BufferedWriter(OutputStream stream, L6Buffer buffer)
  {
    m_stream = stream;
    m_buffer = buffer;
  }

  public void Flush()
    throws IOException
  {
    // The buffer position counts the pending bytes, so it serves as the write length.
    m_stream.write(m_buffer.GetBackingArray(), 0, m_buffer.GetPosition());
    m_buffer.Flush();
  }

  public L6Buffer GetBuffer()
  {
    return m_buffer;
  }

  public OutputStream GetStream()
  {
    return m_stream;
  }
}
