/*
 * Pulls bytes from an InputStream through a fixed scratch array into an L6Buffer and then rewinds
 * the buffer, so the caller next reads the new bytes. Skip consumes and discards bytes the same
 * way.
 */
package cmn.l6java.io;

import cmn.l6java.core.L6Buffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class L6BufferedReader
{
  private InputStream m_stream;
  private L6Buffer m_buffer;
  private byte[] m_read_buffer;

  //Interface

  public L6BufferedReader(InputStream stream, int size, boolean auto_extend, int read_buffer_size)
  {
    this(stream, new L6Buffer(size, auto_extend), read_buffer_size);
  }

  public L6BufferedReader(InputStream stream, L6Buffer buffer, int read_buffer_size)
  {
    m_stream =stream;
    m_buffer = buffer;
    m_read_buffer = new byte[read_buffer_size];
  }

  /**
   * Reads exactly size bytes, looping over short reads and throwing EOFException if the stream
   * ends first. The first loop fills whole scratch arrays, and the second caps each read at the
   * remainder so no extra bytes are consumed.
   */
  public int ReadIntoBuffer(int size)
    throws IOException
  {
    int total_size = size;

    while (size > m_read_buffer.length)
    {
      int n_read = m_stream.read(m_read_buffer);
      if (n_read == -1)
        throw new EOFException();
      size -= n_read;

      m_buffer.WriteBytes(m_read_buffer, 0, n_read);
    }

    while (size > 0)
    {
      int n_read = m_stream.read(m_read_buffer, 0, size);
      if (n_read == -1)
        throw new EOFException();
      size -= n_read;

      m_buffer.WriteBytes(m_read_buffer, 0, n_read);
    }

    // Moves the buffer position back by the total written, to where the new bytes begin.
    m_buffer.SeekRelative(-total_size);
    // Both loops leave size at exactly 0, so success returns 0.
    return size;
  }

  public void Flush()
  {
    m_buffer.Flush();
  }

  public void Skip(int size)
    throws IOException
  {
    while (size > m_read_buffer.length)
    {
      int n_read = m_stream.read(m_read_buffer);
      if (n_read == -1)
        throw new EOFException();
      size -= n_read;
    }

    while (size > 0)
    {
      int n_read = m_stream.read(m_read_buffer, 0, size);
      if (n_read == -1)
        throw new EOFException();
      size -= n_read;
    }
  }

  public L6Buffer GetBuffer()
  {
    return m_buffer;
  }

  public InputStream GetStream()
  {
    return m_stream;
  }
}
