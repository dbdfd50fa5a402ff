/*
 * Keeps characters in a CharBuffer that Resize swaps for a newly allocated one of the given size.
 */
package cmn.l6java.core;

import java.nio.CharBuffer;

public class L6String
{
	private CharBuffer m_buffer = null;
	
	public L6String() {
		
	}
	
	
	
	public void Resize(int new_size)
	{
		CharBuffer old_buffer = this.m_buffer;
		int old_pos = (old_buffer == null)? 0 : old_buffer.position();
		int old_limit = (old_buffer == null)? 0 : old_buffer.limit();
		this.m_buffer = CharBuffer.allocate(new_size);
		this.m_buffer.position(0);
		this.m_buffer.limit(old_limit);
		if(old_buffer != null) {
			// Rewinding makes put copy everything up to the old limit.
			old_buffer.position(0);
			this.m_buffer.put(old_buffer);
		}
	}
	
}
