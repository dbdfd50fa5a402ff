package cmn.l6java.io.iff;

import cmn.l6java.core.L6Buffer;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.io.L6BufferedReader;
import cmn.l6java.io.L6BufferedWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * <code>L6IFFParser</code> class reads and writes IFF files and documents.
 */

public class L6IFFParser implements IL6IFFWriter
{
	private InputStream m_in_stream;
	private L6BufferedReader m_reader;
	private OutputStream m_out_stream;
	private L6BufferedWriter m_writer;
	private IL6IFFMap m_chunk_map;
	private L6Buffer m_buffer;
	
	// Alignment of chunk data to word size on read
	protected boolean m_align_chunk_to_word = true;

	private static final boolean IGNORE_UNRECOGNIZED = true;
	
	private final static boolean DEBUG_IFF_STRUCTURE = false;
	
	private final static boolean DEFAULT_BIG_ENDIAN = true;

	public static final int FCC_FORM = L6IFFUtils.FCC('F', 'O', 'R', 'M');
	
	public static final int FCC_LIST = L6IFFUtils.FCC('L', 'I', 'S', 'T');
	
	public class IFFFormatException extends IOException
	{
		public IFFFormatException(String msg)
		{
			super(msg);
		}
	}

	private int m_depth;

	/// Constructs a new <code>L6IFFParser</code> for reading an IFF document.
	/**
	 * @param in_stream a valid <code>InputStream</code> containing IFF data
	 * @param chunk_map a valid <code>IL6IFFMap</code> which will map a 
	 * <code>FourCharCode</code> to the appropriate <code>IL6IFFContainer</code> 
	 * or <code>IL6IFFChunk</code> class which will read and parse the IFF data.
	 */
	public L6IFFParser(InputStream in_stream, IL6IFFMap chunk_map)
	{
		m_in_stream = null;
		m_reader = null;
		
		m_out_stream = null;
		m_writer = null;
		
		m_chunk_map = chunk_map;

		m_in_stream = in_stream;
		m_buffer = new L6Buffer(2048, true);
		m_reader = new L6BufferedReader(m_in_stream, m_buffer, 128);
		m_depth = 0;
	}

	/// Constructs a new <code>L6IFFParser</code> for writing IFF documents.
	/**
	 * @param out_stream a valid <code>OutputStream</code>
	 */
	public L6IFFParser(OutputStream out_stream)
	{
		m_in_stream = null;
		m_reader = null;
		
		m_out_stream = null;
		m_writer = null;
		
		m_chunk_map = null;
		
		m_out_stream = out_stream;
		m_buffer = new L6Buffer(2048, true);
		m_writer = new L6BufferedWriter(m_out_stream, m_buffer);
		m_depth = 0;
	}
	
	/// Constructs a new <code>L6IFFParser</code> for serializing IFF 
	/// containers to a buffer.
	/**
	 * @param buffer a valid <code>L6Buffer</code>.
	 */
	public L6IFFParser(L6Buffer buffer)
	{
		m_in_stream = null;
		m_reader = null;
		
		m_out_stream = null;
		m_writer = null;
		
		m_chunk_map = null;
		
		// This constructor has no reader or writer, so only the write methods apply and output
		// stays in the given buffer.
		m_buffer = buffer;
		m_writer = null;
		m_depth = 0;
	}
	
	/// Parses an IFF document from the input stream.
	/**
	 * @return the highest level <code>IL6IFFContainer</code> container object. 
	 */
	public IL6IFFContainer ParseDocument() throws IOException
	{
		IL6IFFContainer root;
		ChunkInfo chunk_info;
		
		m_depth = 0;
		
		m_buffer.Flush();

		// The first code is read big-endian so it can be compared against byte-swapped FORM or
		// LIST to detect a little-endian file.
		m_buffer.SetBigEndian(DEFAULT_BIG_ENDIAN);
		// peek
		m_reader.ReadIntoBuffer(4*2);
		int fcc = m_buffer.Read32();

		boolean little_endian_chunks = L6IFF_FCC.IsLittleEndianChunkID(fcc);
		
		m_buffer.SetBigEndian(!little_endian_chunks);
		
		// seek back
		m_buffer.Seek(0);

		chunk_info = new ChunkInfo();
		// Passes false because the header is already in the buffer from the peek above.
		GetNextChunkInfo(chunk_info, false);
		
		// Alignment is decided once from the root type and applies to every chunk in the document.
		m_align_chunk_to_word = L6IFFUtils.IsWordAligned(chunk_info.fcc);

		root = ParseContainer(null, chunk_info.list_fcc, chunk_info.size, chunk_info.fcc);

		return root;
	}

	/// Writes this container as a complete IFF document.
	public void WriteDocument(IL6IFFContainer container) throws IOException
	{
		m_buffer.Flush();
		WriteContainer(container, true);
		
		if (m_writer != null)
			m_writer.Flush();
	}

	/// Parses a section of the IFF file.
	private IL6IFFContainer ParseContainer(IL6IFFContainer parent, 
										   int type_fcc, int type_size, int fcc) throws IOException, EOFException
	{
		IL6IFFContainer container;
		ChunkInfo chunk_info;
		
		// Starts at 4 because the container's type code, already consumed, counts toward its
		// declared size.
		long bytes_read = 4;
						
		m_depth++;
		
		if (parent == null)
		{
			if (m_chunk_map != null)
				container = m_chunk_map.CreateContainer(fcc);
			else
				container = new L6SimpleIFFContainer(fcc);
		}
		else
		{
			container = parent.AddIFFContainer(fcc);
		}
		
		if (container == null)
		{
			// Unrecognized container format
			// Skip and return null to pop back up a level
			OnUnrecognizedContainer(fcc, parent);
			// The type code is already read, so only size - 4 bytes remain to skip; the unknown
			// subtree is discarded whole.
			m_reader.Skip(type_size - 4);
			m_reader.Flush();
			m_depth--;
			return null;
		}
		
		while (bytes_read < type_size)
		{
			chunk_info = new ChunkInfo();
			boolean is_container = GetNextChunkInfo(chunk_info, true);
			
			// The size is widened to long and 8 header bytes added so a chunk that overruns its
			// parent fails here instead of desynchronizing the stream; e.g. 20 bytes left cannot
			// hold a 16-byte chunk (16 + 8 = 24).
			if ((long)chunk_info.size + 8 > type_size - bytes_read)
				throw new IFFFormatException("Chunk exceeds container: " + 
						L6IFFUtils.FCC2String(chunk_info.fcc));
			
			if (is_container)
			{
				// Get Sub Container
				ParseContainer(container, chunk_info.list_fcc, chunk_info.size, chunk_info.fcc);
			}
			else
			{
				// Get Chunk
				ParseChunk(container, chunk_info.fcc, chunk_info.size);
			}
			
			// Advances by the declared size plus the 8-byte header, plus any pad byte read for
			// word alignment.
			bytes_read += chunk_info.size + 8;
			if (m_align_chunk_to_word && !is_container && (chunk_info.size & 1) != 0)
				bytes_read++;
		}

		IL6IFFContainer result = container.CloseIFFContainer();
		
		m_depth--;
		return result;
	}
	
	public class ChunkInfo
	{
		public int list_fcc;
		public boolean is_container;
		public int fcc;
		public int size;
	}
	
	/// Parses the attributes of the next chunk in the input stream.
	private boolean GetNextChunkInfo(ChunkInfo info, boolean read_from_disk) throws IOException
	{
		// Get four character code for object's friendly name
		if (read_from_disk)
			m_reader.ReadIntoBuffer(4*2);
		
		info.fcc = m_buffer.Read32();
		
		// Get size in bytes
		info.size = m_buffer.Read32();
		
		// Negative sizes, which arise from raw values of 0x80000000 or more, are rejected, as are
		// sizes too large to add the 8-byte header without int overflow.
		if (info.size < 0 || info.size > Integer.MAX_VALUE - 8)
			throw new IFFFormatException("Invalid chunk size: " + 
					L6IFFUtils.FCC2String(info.fcc));
		
		if (DEBUG_IFF_STRUCTURE) 
			if (L6IFFUtils.IsContainer(info.fcc) == false)
				DbcenW(info.fcc);
			else
				DbccenW(info.fcc);
		
		// Container Type "FORM" or "LIST"
		if (L6IFFUtils.IsContainer(info.fcc))
		{
			// The outer FORM or LIST code moves to list_fcc and fcc is replaced by the type code
			// read next.
			info.list_fcc = info.fcc;
			info.is_container = true;
			
			// A container must hold at least its own 4-byte type code.
			if (info.size < 4)
				throw new IFFFormatException("Invalid container size: " + 
						L6IFFUtils.FCC2String(info.fcc));

			// Get four character code for object's friendly name
			m_reader.ReadIntoBuffer(4);
			info.fcc = m_buffer.Read32();
		}
		else
		{
			info.list_fcc = 0;
			info.is_container = false;
		}
		
		return info.is_container;
	}

	/// Parses the data for the specified chunk.
	private void ParseChunk(IL6IFFContainer container, int fcc, int size) throws IOException, EOFException
	{
		int read_size = size;
		
		if (m_align_chunk_to_word)
		{
			// Rounds odd sizes up to the next even number when aligned, e.g. 7 reads 8 bytes,
			// while SetSize keeps the logical size at 7 so the pad byte is not handed to the
			// chunk.
			int size_even_algn = size & ~1;
			
			if ((size & ~0) > size_even_algn)
				read_size = size_even_algn + 2;
		}
		
		m_reader.Flush();
		m_reader.ReadIntoBuffer(read_size);
		m_buffer.SetSize(size);
		
		if (DEBUG_IFF_STRUCTURE) Dbcen(fcc, size);
	
		int ret = container.AddIFFChunk(fcc, m_buffer);
		
		// AddIFFChunk returns 2 when handled and 1 when ignored; any other value aborts parsing.
		switch(ret)
		{
		// container did recognize object
		case 2:
			break;
		// container was not able to handle the chunk
		case 1:
			OnUnrecognizedChunk(fcc, container);
			break;
		default:
			throw new IFFFormatException("Invalid chunk: " + 
					L6IFFUtils.FCC2String(fcc));
		}
	}
	
	public void WriteContainer(IL6IFFContainer container)
	{
		WriteContainer(container, false);
	}
	
	/// Writes an IFF container to the output stream.
	public void WriteContainer(IL6IFFContainer container, boolean is_document)
	{
		// The document root is always a "FORM"
		int type_fcc = FCC_FORM;

		if (!is_document)
			type_fcc = container.GetIFFContainer_Type();

		// 0 or -1 from the container means no explicit type, so it is written as a LIST.
		if ((type_fcc == 0) || (type_fcc == -1))
			type_fcc = FCC_LIST;
		
		int position = BeginContainer(type_fcc, 
									  container.GetIFFContainer_FourCharCode());
		container.WriteIFFContainer(this);
		EndContainer(position);
	}

	/// Writes an IFF chunk to the output stream.
	public void WriteChunk(IL6IFFChunk chunk)
	{
		int position = BeginChunk(chunk.GetIFFChunk_FourCharCode());
		chunk.WriteIFFChunk(m_buffer);
		EndChunk(position);
	}
	
	public void WriteObject(Object obj)
	{
		if ( obj instanceof IL6IFFContainer )
		{
			WriteContainer( (IL6IFFContainer)obj );
		}
		else if ( obj instanceof IL6IFFChunk )
		{
			WriteChunk( (IL6IFFChunk)obj );
		}
	}

	protected int BeginChunk(int fcc)
	{
		//
		// Write four character code
		//
		m_buffer.Write32(fcc);

		//
		// Write size placeholder for now
		//
		int size = 0;
		m_buffer.Write32(size);

		// Returns the offset just after the size field; EndChunk measures the payload from here
		// and patches the size 4 bytes back.
		return m_buffer.GetPosition();
	}

	private void EndChunk(int position)
	{
		int end = m_buffer.GetPosition();
		int size = end - position;

		//
		// Seek back to size
		//
		m_buffer.Seek(position - 4);
		m_buffer.Write32(size);
		// Returns to the end of the written data so later writes append after this chunk.
		m_buffer.SeekRelative(size);
		// an odd payload gets the pad byte that word aligned reading skips
		if (m_align_chunk_to_word && (size & 1) != 0)
			m_buffer.Write8((byte)0);
	}

	private int BeginContainer(int type_fcc, int fcc)
	{
		//
		// Write Container type "FORM" or "LIST"
		//
		m_buffer.Write32(type_fcc);

		//
		// Write size placeholder for now
		//
		int size = 0;
		m_buffer.Write32(size);

		// Position is taken before the type code so the container's size includes those 4 bytes,
		// matching what ParseContainer expects.
		int position = m_buffer.GetPosition();
		
		//
		// Write four character code
		//
		m_buffer.Write32(fcc);

		m_depth++;
		
		return position;
	}

	private void EndContainer(int position)
	{
		int end = m_buffer.GetPosition();
		// Sizes written here are not padded to even length, even though reading may pad.
		int size = end - position;
		
		//
		// Seek back to size
		//
		m_buffer.Seek(position - 4);
		m_buffer.Write32(size);
		m_buffer.SeekRelative(size);
		
		m_depth--;
	}
	
	/// Called for unrecognized chunks.
	private void OnUnrecognizedChunk(int fcc, IL6IFFContainer container) throws IOException
	{
		L6Dbg.pl("Unrecognized chunk: " + L6IFFUtils.FCC2String(fcc));
	}
	
	/// Called for unrecognized containers.
	private void OnUnrecognizedContainer(int type_fcc, IL6IFFContainer container) throws IOException
	{
		L6Dbg.pl("Unrecognized container: " + L6IFFUtils.FCC2String(type_fcc));
	}

	public void WriteObjects(Object[] obj_list)
	{
		for ( int i = 0; i < obj_list.length; i++ )
			WriteObject( obj_list[i] );
	}

	public void WriteObjects(Iterator iter)
	{
		while ( iter.hasNext() )
			WriteObject( iter.next() );
	}

	public void WriteObjects(Vector obj_vec)
	{
		int size = obj_vec.size();
		for( int i = 0; i < size; i++ )
			WriteObject( obj_vec.get(i) );
	}
	
	private void Dbcen(int fcc, int size)
	{
		for (int i = 0; i < m_depth; i++)
			L6Dbg.p("  ");
		
		L6Dbg.pl("Chunk - " + 
				L6IFFUtils.FCC2String(fcc) + " - 0x" + Integer.toHexString(size));
	}

	private void Dbccen(int fcc, int size)
	{
		for (int i = 0; i < m_depth; i++)
			L6Dbg.p("  ");
		
		L6Dbg.pl("entering [" + 
				L6IFFUtils.FCC2String(fcc) + "] - 0x" + Integer.toHexString(size));
	}

	private void Dbccex(int fcc)
	{
		for (int i = 0; i < m_depth; i++)
			L6Dbg.p("  ");
		
		L6Dbg.pl("exiting [" + L6IFFUtils.FCC2String(fcc) + "]");
	}

	private void DbcenW(int fcc)
	{
		for (int i = 0; i < m_depth; i++)
			L6Dbg.p("  ");
		
		L6Dbg.pl("Start Chunk - " + L6IFFUtils.FCC2String(fcc));
	}
	
	private void DbcexW(int pos)
	{
		for (int i = 0; i < m_depth; i++)
			L6Dbg.p("  ");
		
		L6Dbg.pl("End Chunk - 0x" + Integer.toHexString(pos));
	}
	
	private void DbccenW(int fcc)
	{
		for (int i = 0; i < m_depth; i++)
			L6Dbg.p("  ");
		
		L6Dbg.p("Start [" + L6IFFUtils.FCC2String(fcc) + "]");
	}
	
	private void DbccexW(int pos)
	{
		L6Dbg.pl(" - 0x" + Integer.toHexString(pos));
	}
}
