package cmn.l6java.core;

import cmn.l6java.io.IL6ByteStream;
import cmn.l6java.io.L6StreamAccess;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Growable byte buffer usable as a byte stream
 */
public class L6ByteBuffer extends L6StreamAccess implements IL6ByteStream{
	/**
	 * Growth step for MaybeExpand; capacity grows in multiples of this.
	 */
	protected int m_block_size = 32;	// min 32 bytes allocated at one shot
	/**
	 * Logical end of data; may be below capacity, and reads are bounded by it.
	 */
	protected int m_length = 0;
	protected final int m_initial_size = 16;
	ByteBuffer m_buffer;

	public L6ByteBuffer() {
		super();
		m_buffer = ByteBuffer.allocate(m_initial_size);
		SetStream(this);
	}

	public L6ByteBuffer(int initial) {
		super();
		m_buffer = ByteBuffer.allocate(initial);
		SetStream(this);
	}
	/**
	 * Copies buffer; leave_at_length places the position
	 * at the end of the copied bytes, otherwise at 0.
	 */
	public L6ByteBuffer(byte[] buffer, boolean leave_at_length) {
		super();
		// 16 spare bytes so small appends need no resize.
		m_buffer = ByteBuffer.allocate(m_initial_size + buffer.length);
		m_buffer.put(buffer);
		m_length = buffer.length;
		m_buffer.position((leave_at_length)? buffer.length : 0);
		SetStream(this);
	}
	/**
	 * Allocates a new buffer of new_size, copying over existing bytes
	 * and keeping the position.
	 */
	protected void Resize(int new_size){
		//copy existing buffer
		int old_pos = m_buffer.position();
		ByteBuffer new_buffer = ByteBuffer.allocate(new_size);
		int old_size = m_buffer.capacity();
		// Position is kept but m_length is not adjusted; new_size must not fall below either.
		new_buffer.put(m_buffer.array(), 0, (new_size < old_size)? new_size : old_size);
	 	m_buffer = new_buffer;
		m_buffer.position(old_pos);
	}
	/**
	 * Grows the buffer by blocks if bytes_needed does not fit,
	 * and updates the length.
	 */
	protected void MaybeExpand(int bytes_needed) {
		int need = m_buffer.position() + bytes_needed;	//buffer COULD need to be THIS big
		if (need > m_buffer.capacity()){
			// Like L6Buffer, adds blocks for all of bytes_needed, e.g. 10 bytes gives one extra
			// 32-byte block.
			int blocks_needed = (bytes_needed / m_block_size) + 1;
			this.Resize(m_buffer.capacity() + (blocks_needed * m_block_size));
		}
		// Length only grows; overwriting inside the data leaves it unchanged.
		if (need > m_length)
			m_length = need;
	}
	/**
	 * True if to_read bytes are available before the length
	 */
	protected boolean CanRead (int to_read) {
		return (m_buffer.position() + to_read) <= m_length;
	}
	/**
	 * Copy of the bytes up to the buffer length.
	 */
	public byte[] GetBytes(){
		byte[] new_buffer = new byte[m_length];
		byte[] old_buffer = m_buffer.array();
 		for (int i=0;i<new_buffer.length;i++){
			new_buffer[i] = old_buffer[i];
		}
 		return new_buffer;
	}
	/**
	 * Copy the contents of the buffer from index 0.
	 * up to current seek pointer position, excluding
	 * current (pointed at) element.
	 */
	public byte[] GetBytesToPosition (){
		byte[] new_buffer = null;
		try {
			// The stream's position as GetPointer reports it; the catch below is needed only
			// because GetPointer declares IOException.
			new_buffer = new byte[(int)this.GetPointer()];
			byte[] old_buffer = m_buffer.array();
			for (int i=0;i<new_buffer.length;i++){
				new_buffer[i] = old_buffer[i];
			}
		} 
		catch (IOException e) {
			//never happens
		}
 		return new_buffer;
	}

	@Override
	public long GetLength() {
		return m_length;
	}

	@Override
	public long GetPointer () throws IOException{
		return m_buffer.position();
	}

	@Override
	public boolean IsFinite() {
		return true;
	}

	@Override
	public boolean IsReadable() {
		return true;
	}

	@Override
	public boolean IsWritable() {
		return true;
	}
	/**
	 * @return bytes Actually Read
	 * Note: checks if enough 
 	 * bytes are available before reading
	 */
	@Override
	public int ReadBytes(byte[] to_read) throws IOException {
		if (!CanRead(to_read.length)) {
			// All-or-nothing: a partial read throws and leaves the position unchanged.
			throw new EOFException();
		}
		m_buffer.get(to_read);
		return to_read.length;
	}

	@Override
	public void Seek(long pos) throws IOException {
		// No bounds check; a value beyond capacity or above int range makes position throw.
		m_buffer.position((int)pos);
	}

	@Override
	public void WriteBytes(byte[] bytes) throws IOException {
		MaybeExpand(bytes.length);
		m_buffer.put(bytes);
	}
	public void WriteBytes(byte[] bytes, int offset, int length) throws IOException {
		MaybeExpand(length);
		m_buffer.put(bytes, offset, length);
	}

	/**
	 * Writes child's bytes (up to its length) at the current position
	 */
	public void Append(L6ByteBuffer child) {
		MaybeExpand((int)child.GetLength());
		// Copies child from 0 to its length, whatever its position.
		m_buffer.put(child.m_buffer.array(), 0, (int)child.GetLength());
	}
}
