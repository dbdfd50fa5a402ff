package cmn.l6java.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Growable byte buffer with endian-aware
 * read/write operations.
 */

public class L6Buffer {
	private int m_block_size = 32;	// min 32 bytes allocated if resized
	private ByteBuffer m_buffer; //current buffer holding bytes (Endianess)
	private boolean m_expand_by_doubling = true;	//or, m_block_size * # of calls to Resize
	/**Constructor
	 * --initial_size defines capacity of buffer (in bytes)
	 * --big_endian defines endiness of buffer
	 */
	public L6Buffer(int initial_size, boolean big_endian) {
		super();
		m_buffer = this.AllocateNew(initial_size);
		SetBigEndian(big_endian);
	}
	/**
	 * copy constructor
	 */
	public L6Buffer(L6Buffer original) {
		// Same capacity and byte order as the original, so the array copy below always fits.
		this(original.m_buffer.capacity(), original.IsBigEndian());
		this.Seek(0);
		// Copies the whole backing array, bytes past the limit included, then restores position
		// and limit.
		m_buffer.put(original.m_buffer.array());
		m_buffer.position(original.m_buffer.position());
		m_buffer.limit(original.m_buffer.limit());
	}
	/**Copies original's data into this
	 */
	public void Copy(L6Buffer original) {
		// The order must be taken from original here because wrap always starts big endian.
		m_buffer = ByteBuffer.wrap(new byte[original.m_buffer.capacity()]);
		this.Seek(0);
		m_buffer.order(original.m_buffer.order());
		m_buffer.put(original.m_buffer.array());
		m_buffer.position(original.m_buffer.position());
		m_buffer.limit(original.m_buffer.limit());
	}
	/**Constructor
	 * --buffer supplies the initial bytes
	 * --copy_bytes copies the bytes if true, otherwise wraps the array
	 */
	public L6Buffer(byte[] buffer, boolean copy_bytes) {
		super();
		if (copy_bytes) {
			// Copy and Wrap both leave the buffer big endian, with position 0 and limit equal to
			// the array length.
			Copy(buffer);
		}
		else {
			Wrap(buffer);
		}
	}
	/**
	 * Allocates a new buffer of the given size
	 */
	private ByteBuffer AllocateNew(int new_size){
		ByteBuffer b = ByteBuffer.allocate(new_size);
		return b;
	}
	/**Use existing byte array directly (without copying over data) and use as backing
	 * buffer. WARNING! Changes in this backing buffer will be reflected back in the
	 * original arguement byte array.
	 */
	public void Wrap (byte[] buffer){
		m_buffer = ByteBuffer.wrap(buffer);
	}
	/**Create a new byte array, copying over the bytes from buffer
	 */
	public void Copy (byte[] buffer){
		byte[] new_buffer = new byte[buffer.length];	//'empty'
		//copy bytes over to 'new'/'temp' buffer
		System.arraycopy(buffer, 0, new_buffer, 0, new_buffer.length);
		m_buffer = ByteBuffer.wrap(new_buffer);
	}
	/**
	 * Allocates a new byte array, copying over bytes (up to new_size or existing
	 * length, whichever is smaller).
	 **/
	protected void Resize(int new_size){
		//copy existing buffer
		ByteBuffer old_buf = m_buffer;
	 	// The new buffer keeps the byte order of the old one.
	 	m_buffer = AllocateNew(new_size);
	 	m_buffer.order(old_buf.order());
	 	
	 	int old_buf_cap = old_buf.capacity();
	 	System.arraycopy(old_buf.array(), 0,
	 			m_buffer.array(), 0, (new_size < old_buf_cap)? new_size : old_buf_cap);
	 	// Position and limit carry over unchanged; a new_size below either would make these calls
	 	// throw.
	 	m_buffer.position(old_buf.position());
	 	m_buffer.limit(old_buf.limit());
	}
	/**
	 * Reset pointers
	 */
	public void Flush(){
		this.Seek(0);
		// Seek comes first, resetting the position before the limit is cleared.
		m_buffer.limit(0);
	}
	/**
	 * If size necessary exceeds current size limit of buffer, we have
	 * to allocate a new internal buffer array.
	 */
	protected void MaybeExpand(int bytes_needed) {
		// Grows both capacity and limit so the write of bytes_needed at the current position
		// cannot overflow.
		int need = m_buffer.position() + bytes_needed;	//buffer is going to need to be THIS big
		if (need > m_buffer.capacity()){
			if (m_expand_by_doubling){
				//expand by a factor of 2X
				int new_size = m_buffer.capacity();
				// A zero capacity starts from one block before doubling.
				while (new_size < need)
					new_size = (new_size == 0)? m_block_size : new_size * 2;
				this.Resize(new_size);
			}
			else{
				//expand by block increments
				int blocks_needed = (bytes_needed / m_block_size) + 1;
				this.Resize(m_buffer.capacity() + (blocks_needed * m_block_size));
			}
		}
		// Writing past the limit extends the readable size to the end of the new data.
		if (need > m_buffer.limit() )
			m_buffer.limit(need);
	}
	/** 
	 * Make sure we have enough bytes left until buffer end
	 *  to be able to fullfill a read operation properly.
	 */
	protected boolean CanRead(int to_read) {
		return to_read <= m_buffer.remaining();
	}
	/**
	 * Copy bytes up to current 
	 * size of buffer (excludes all
	 * read/write cursors (markers)  
	 */
	public byte[] CopyBytesUpToLimit(){
		byte[] new_buf = new byte[m_buffer.limit()];
 		// Always counts from index 0, whatever the position.
 		System.arraycopy(m_buffer.array(), 0, new_buf, 0, new_buf.length);
 		return new_buf;
	}
	/**
	 * Copy bytes up to current 
	 * buffer position
 	 */
	public byte[] CopyBytesUpToPosition(){
		byte[] new_buf = new byte[m_buffer.position()];
 		System.arraycopy(m_buffer.array(), 0, new_buf, 0, new_buf.length);
 		return new_buf;
	}
	/**Returns the limit offset
	 */
	public int GetSize(){
		return (int)m_buffer.limit(); 
	}
	/**
	 * Limits/truncates the active region or buffer. This does NOT change
	 * the backing buffer, just the currently active
	 * span of the buffer
	 */
	public void SetSize(int size){
		int buf_cap = m_buffer.capacity();
		if (size < 0) size = 0;
		else if (size > buf_cap) size = (int)buf_cap;
		m_buffer.limit(size);
	}
	/**Return the current read/write marker
	 * (equivalent in C++ to the address where
	 * reads/write operations would start at)
	 */
	public int GetPosition(){
		return m_buffer.position();
	}
	/**
	 * Read bytes, Update read pointer
	 * Assures from/to reads fit.
	 */
	public int ReadBytes(byte[] buffer) {
		//Make sure we weren't asked for more bytes than
		//buffer limit, which would cause error to be thrown on get.
		int to_read = buffer.length;
		int remain = m_buffer.remaining();
		// Returns 0 without touching buffer when nothing remains.
		if (remain == 0) return 0;
		if (remain < to_read){	//over limit read
			//read minimum
			to_read = remain;
			m_buffer.get(buffer, 0, to_read);
			//fill the rest with zeros
			Arrays.fill(buffer, to_read, buffer.length, (byte)0);
		}
		else //read as much as necessary from buffer
			m_buffer.get(buffer);
		return to_read;
	}
	/**
	 * Read bytes, Update read pointer
	 * Assures from/to reads fit.
	 */
	public int ReadBytes(byte[] buffer, int offset, int length) {
		//Make sure we weren't asked for more bytes than
		//buffer limit, which would cause error to be thrown on get.
		int saved_len = length;
		int remain = m_buffer.remaining();
		if (remain == 0) return 0;
		if (remain < length){	//over limit read
			//read minimum
			length = remain;
			m_buffer.get(buffer, offset, length);
			//fill the rest with zeros
			Arrays.fill(buffer, offset + length, offset + saved_len, (byte)0);
		}
		else //read as much as necessary from buffer
			m_buffer.get(buffer, offset, length);
		return length;
	}
	/**
	 * Next read/write operations will go here...
	 */
	public boolean Seek(int pos){
		// A position equal to the limit is allowed, as in SeekRelative and Skip, so Seek can move
		// to the end.
		if ((pos >= 0) && (pos <= m_buffer.limit())){ 
			m_buffer.position(pos);
			return true;
		}
		else
			return false;
	}
	/**
	 * Move Relative to current position
	 * (offset, relative difference)
	 */
	public boolean SeekRelative(int offset) {
		int pos =  m_buffer.position() + offset;
		// Out-of-range moves clamp to 0 or limit and return false, but the position still changes.
		if (pos < 0){
			this.m_buffer.position(0);
			return false;
		}
		else if (pos > m_buffer.limit()){
			this.m_buffer.position(this.m_buffer.limit());
			return false;
		}
		else {
			m_buffer.position(pos);
			return true;
		}
	}
	/**
	 * Write at current position, expanding
	 * the buffer if needed.
	 */
	public void WriteBytes(byte[] buffer) {
		this.MaybeExpand(buffer.length);
		m_buffer.put(buffer);
	}
	/**
	 * Derived from WriteBytes(byte[])
	 */
	public void WriteBytes(byte[] buffer, int offset, int length){
		this.MaybeExpand(length);
		m_buffer.put(buffer, offset, length);
	}
	/**
	 * Write a single byte at the current position, then
	 * update the position. Buffer resize
	 * handled by MaybeExpand.
	 */
	public void Write8(byte b){
		this.MaybeExpand(1);
		m_buffer.put(b);
	}

	public void WriteBoolean(boolean toWrite){
		this.MaybeExpand(1);
		byte b = (byte)((toWrite)?1:0);
		m_buffer.put(b);
	}
	/**
	 * Write At Seek(current)
	 */
	public void Write16(int value){
		this.MaybeExpand(2);
		// Only the low 16 bits of value are written.
		m_buffer.putChar((char)value);
	}
	/**
	 * Write At Seek(current)
	 */
	public void Write32(int value){
		this.MaybeExpand(4);
		m_buffer.putInt(value);
	}

	public void WriteFloat(float value){
		this.MaybeExpand(4);
		m_buffer.putFloat(value);
	}
	/**
	 * Write string minus terminating null at
	 * current seek position. Write terminating null
	 * only if zero_terminate specified.
	 */
	public void WriteString(String value, boolean zero_terminate){
		value = (value == null)? "" : value;
		// getBytes uses the platform default charset, so the byte count can differ from the
		// character count.
		byte[] converted = value.getBytes();
		//maybe expand +1 if terminating
		this.MaybeExpand(converted.length + (zero_terminate?1:0));
		m_buffer.put(converted);
		if (zero_terminate)
			m_buffer.put((byte)0);
	}
	
	public void WriteASCIIString(String value, boolean zero_terminate){
		value = (value == null)? "" : value;
		byte[] converted = L6StringUtils.GetASCIIBytes(value);
		//maybe expand +1 if terminating
		this.MaybeExpand(converted.length + (zero_terminate?1:0));
		m_buffer.put(converted);
		if (zero_terminate)
			m_buffer.put((byte)0);
	}
	
	public void WriteUnicodeString(String value, boolean zero_terminate){
		value = (value == null)? "" : value;
		int len = value.length();
		//maybe expand +2 if terminating
		this.MaybeExpand((len * 2) + (zero_terminate?2:0));
		for (int i=0;i<len;i++){
			m_buffer.putChar(value.charAt(i));
		}
		if (zero_terminate)
			m_buffer.putChar((char)0);
	}
	/**
	 * Write string at current seek position without
	 * terminating null. We constrain 
	 * the length to a constant value, padding the
	 * empty spaces with zeros. If the string is
	 * longer than the length specified, it is truncated.
	 */
	public void WriteString(String value, int length){
		value = (value == null)? "" : value;
		// With a multibyte charset, truncating to length may cut a character in half.
		byte[] converted = value.getBytes();	//our local variable has the UNDERLYING byte representation
		int bytes_written = converted.length;
		if (bytes_written > length){
			bytes_written = length;
		}
		// Always reserves exactly length bytes, so the field width is fixed whatever the string.
		this.MaybeExpand(length);
		//Write contents normally (no terminating character)
		m_buffer.put(converted, 0, bytes_written);
		if (bytes_written < length){
			for (int i=0, alen = length-bytes_written;i < alen; i++){
				m_buffer.put((byte)0);
			}
		}
	}
	

	public void WriteASCIIString(String value, int length){
		value = (value == null)? "" : value;
		byte[] converted = L6StringUtils.GetASCIIBytes(value);
		int bytes_written = converted.length;
		if (bytes_written > length){
			bytes_written = length;
		}
		this.MaybeExpand(length);
		//Write contents normally (no terminating character)
		m_buffer.put(converted, 0, bytes_written);
		if (bytes_written < length){
			for (int i=0, alen = length-bytes_written;i < alen; i++){
				m_buffer.put((byte)0);
			}
		}
	}
	
	public void WriteUnicodeString(String value, int length){
		value = (value == null)? "" : value;
		int len = value.length();
		if (len > length){
			len = length;
		}
		// Fixed width of length chars, i.e. length*2 bytes, padded with null chars.
		this.MaybeExpand(length*2);
		for (int i=0;i<len;i++){
			m_buffer.putChar(value.charAt(i));
		}
		if (len < length){
			for (int i=0,c_len = length - len; i < c_len; i++){
				m_buffer.putChar((char)0);
			}
		}
	}
	
	public void WriteBuffer (L6Buffer value) {
		this.MaybeExpand(value.GetSize());
		// Copies value from index 0 to its limit, ignoring its position.
		m_buffer.put(value.m_buffer.array(), 0, value.GetSize());
	}
	/**
	 * Returns the underlying byte array (not a copy)
	 */
	public byte[] GetBackingArray(){
		return m_buffer.array();
	}
	/**
	 * Sets the byte order (big endian if true, little endian otherwise)
	 */
	public void SetBigEndian(boolean big_endian){
		m_buffer.order((big_endian)? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
	}
	/**
	 * True if the buffer uses big endian byte order
	 */
	public final boolean IsBigEndian () {
		return m_buffer.order() == ByteOrder.BIG_ENDIAN;
	}
	/**Skip some amount of bytes
	 * //don't throw exception but silently
	 * limit seek to be within buffer limit
	 */
	public void Skip(int val) {
		int pos = m_buffer.position() + val;
		// Only the upper bound is clamped; a negative val that goes below 0 makes position throw.
		if (pos > m_buffer.limit()){
			pos = m_buffer.limit();
		}
		this.m_buffer.position(pos);
	}
	/**
	 * Read a boolean at current seek(current)
	 */
	public boolean ReadBoolean(){
		if (this.CanRead(1))
			return (m_buffer.get() == 0)? false : true;	//($) 1 or 0 (non-zero)
		else
			return false;
	}

	public byte Read8(){
		if (this.CanRead(1)){
			//.ByteBuffer does NOT do unsigned bytes!!!
			byte b = (byte) (m_buffer.get() & 0xFF);
			return b;
		}
		else{
			// Out of data reads as 0 with no error.
			return 0;	//assumes clean (initialized) buffer
		}
	}
	/**
	 * Reads 16 bits; falls back to byte-wise reads near the end of the buffer
	 */
	public int Read16 (){
		if (this.CanRead(2)){
			// Masking gives 0..65535.
			int c = (int)(m_buffer.getChar() & 0xFFFF);
			return c;
		}
		else if (this.IsBigEndian()){
			//Big-endian byte ordering: Most Significant Byte, Least Significant Byte ... <-: highest to lowest
			return (this.Read8() << 8) | this.Read8(); 
		}
		else {	//Little Endian byte ordering: reverse of big endian ->: lowest to highest
			int b1 = this.Read8();	//8 bits = type byte
			int b2 = this.Read8();
			// With fewer than 2 bytes left, missing bytes read as 0; e.g. one byte 0x12 left gives
			// 0x0012.
			return (b2 << 8) | b1;	//more sig. followed by less sig.
		}
	}
	/**
	 * Reads 32 bits; falls back to byte-wise reads near the end of the buffer
	 */
	public int Read32 (){
		if (this.CanRead(4)){
			return m_buffer.getInt();
		}
		else if (this.IsBigEndian()){
			//Big-endian byte ordering: Most Significant Byte, Least Significant Byte ... <-: highest to lowest
			return  (this.Read8() << 24) | // 8 bits followed by 8 bits followed by 8 bits followed by
					(this.Read8() << 16) | // 8 bits followed by
					(this.Read8() << 8)  | // 8 bits followed by
					(this.Read8()); 	   // 8 bits
		}
		else {	//Little Endian byte ordering: reverse of big endian ->: lowest to highest
			
			int b1 = this.Read8();	//8 bits = type byte, e.g., low to high
			int b2 = this.Read8();
			int b3 = this.Read8();
			int b4 = this.Read8();
			// Missing trailing bytes read as 0; the same sign-extension of Read8 applies.
			return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;	//mores sig. ... less sig. 
		}
	}

	public float ReadFloat(){
		if (this.CanRead(4))
			return m_buffer.getFloat();
		else if (this.IsBigEndian()){
			return Float.intBitsToFloat(
					(this.Read8() << 24) | // 8 bits followed by 8 bits followed by 8 bits followed by
					(this.Read8() << 16) | // 8 bits followed by
					(this.Read8() << 8)  | // 8 bits followed by
					(this.Read8())); 	   // 8 bits
		}
		else {	//little endian
			int b1 = this.Read8();	//8 bits = type byte, e.g., low to high
			int b2 = this.Read8();
			int b3 = this.Read8();
			int b4 = this.Read8();
			return Float.intBitsToFloat((b4 << 24) | (b3 << 16) | (b2 << 8) | b1);
		}
	}
	/**
	 * With NO (or no explicitly placed \0 in string) terminating character
	 * You have to assume you keep moving from left to right until you hit a null
	 */
	public String ReadString(){
		// Scratch buffer grows as needed; the terminator is consumed but not included.
		L6Buffer str_read = new L6Buffer(32,true);
		int count = 0;
		byte b;
		while ((m_buffer.hasRemaining()) && ((b = m_buffer.get()) != 0)) {
			str_read.Write8(b);
			count++;
		}
		// Decoded with the platform default charset.
		return new String(str_read.m_buffer.array(),0,count);
	}

	/**
	 * With NO (or no explicitly placed \0 in string) terminating character
	 * You have to assume you keep moving from left to right until you hit a null
	 * US ASCII encoding.
	 */	
	public String ReadASCIIString(){
		L6Buffer str_read = new L6Buffer(32,true);
		int count = 0;
		byte b;
		while ((m_buffer.hasRemaining()) && ((b = m_buffer.get()) != 0)) {
			str_read.Write8(b);
			count++;
		}
		return L6StringUtils.CreateASCIIString(str_read.m_buffer.array(),0,count);
	}	
	/**
	 * reads until max_length is reached and stops (and may never
	 * encounter the NULL terminal character).
	 */
	public String ReadString(int max_length){
		L6Buffer str_read = new L6Buffer(32,true);
		int count;
		// Stops at max_length or end of data; null bytes are kept, not treated as terminators.
		for (count = 0; m_buffer.hasRemaining() && count < max_length; count++){
			str_read.Write8(m_buffer.get());
		}
		return new String(str_read.m_buffer.array(),0,count);
	}

	/**
	 * reads as many bytes as defined by max_length and converts using US ASCII
	 */	
	public String ReadASCIIString(int max_length){
		L6Buffer str_read = new L6Buffer(32,true);
		int count;
		for (count = 0; m_buffer.hasRemaining() && count < max_length; count++){
			str_read.Write8(m_buffer.get());
		}
		return L6StringUtils.CreateASCIIString(str_read.m_buffer.array(),0,count);
	}
	/**
	 * Reads 16-bit chars until a null char or the end of the buffer
	 */
	public String ReadUnicodeString (){
		StringBuffer new_buffer = new StringBuffer();
		char c;
		// A single trailing odd byte is left unread.
		while (m_buffer.remaining() >= 2 && (c = m_buffer.getChar()) != 0){
			new_buffer.append(c);
		}
		return new_buffer.toString();
		
	}
	
	public String ReadUnicodeString (int max_length){
		int count = 0;
		StringBuffer new_buffer = new StringBuffer();
		while (m_buffer.remaining() >= 2 && count < max_length){
			char c = m_buffer.getChar();
			new_buffer.append(c);
			count++;
		}
		return new_buffer.toString();
	}
	
	
}
