/*
 * Adapts java.io.RandomAccessFile to the IL6ByteStream interface. Open maps the mode constants to
 * "r" or "rw", deletes the existing file first for the CREATE modes, and closes any previously
 * open file. m_mode is -1 while closed and drives IsReadable and IsWritable; reads, writes, seeks
 * and length go straight to the wrapped file.
 */
package cmn.l6java.io;

import cmn.l6java.core.L6Dbg;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class L6RandomAccessFile implements IL6ByteStream {

  public static final int READ = 1;
  public static final int WRITE = 2;
  public static final int READWRITE = 3;

  public static final int WRITECREATE = 4;
  public static final int READWRITECREATE = 5;

  /**
   * Null when no file is open; Close resets it and m_mode together.
   */
  protected RandomAccessFile m_file = null;
  protected int m_mode = -1;


  public L6RandomAccessFile () {
  }


	public L6RandomAccessFile (File f, int mode)
  	throws java.io.FileNotFoundException {
 			  Open(f, mode);
    }


	/**
	 * WRITECREATE and READWRITECREATE fall through into their base cases after setting the delete
	 * flag. A WRITE handle is opened "rw" but reports IsReadable false. Unknown modes open
	 * read-only.
	 */
	public void Open (File f, int mode)
  	throws java.io.FileNotFoundException {
      m_mode = -1;
 			boolean delete_before_open = false;
    	String mode_desc = "r";
    	switch (mode) {
        case WRITECREATE:
          delete_before_open = true;
        case WRITE:
          mode_desc = "rw";
        break;
        case READWRITECREATE:
          delete_before_open = true;
        case READWRITE:
          mode_desc = "rw";
        break;
        case READ:
        default:
          mode_desc = "r";
        break;
			}
      // Closing first releases any file opened earlier on this object before the new one replaces
      // it.
      Close();

      if (f == null) {
        m_file = null;
      	throw new java.io.FileNotFoundException("null file");
      }
      else {
        // Deleting first makes the "rw" open start from an empty file instead of overwriting the
        // old bytes in place.
        if (delete_before_open && f.exists())
          f.delete();
      	m_file = new RandomAccessFile(f, mode_desc);
      	m_mode = mode;
			}
 		}


	/**
	 * Safe to call repeatedly; a close error is only logged, and the handle is dropped either way.
	 */
	public void Close () {
 			m_mode = -1;
 			if (m_file != null) {
      	try {
        	m_file.close();
        }
        catch (IOException ex) {
        	L6Dbg.pl("Could not close file!");
        }
      	m_file = null;
		 	}
     	}


	@Override
  public long GetLength ()
    throws java.io.IOException {
  			return m_file.length();
    	}


	@Override
  public long GetPointer ()
    throws java.io.IOException {
			return m_file.getFilePointer();
    	}


	@Override
  public boolean IsFinite () {
			return true;
    	}


	@Override
  public boolean IsReadable () {
			return (m_mode == READ || m_mode == READWRITE || m_mode == READWRITECREATE);
    	}


	@Override
  public boolean IsWritable () {
			return (m_mode == WRITE || m_mode == READWRITE || m_mode == WRITECREATE || m_mode == READWRITECREATE);
    	}


	@Override
  public int ReadBytes (byte[] bytes)
  	throws IOException {
			return m_file.read(bytes);
    	}


	@Override
  public void Seek (long lng)
  	throws IOException {
			m_file.seek(lng);
    	}


	@Override
  public void WriteBytes (byte[] bytes)
  	throws IOException {
			m_file.write(bytes);
    	}

}
