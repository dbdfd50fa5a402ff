package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class L6MD5Hash
{
	private MessageDigest m_md = null;
	/**
	 * The digest is written into this fixed 16-byte array, and GetDigest hands the same array out
	 * on every call.
	 */
	private byte m_digestbuf[] = new byte[16];
	private boolean m_digested = false;

	private static final char HEXCHARS[] = { '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };

	/** Constructs and inits this MD5Hash class. Does not throw any exceptions; if MD5 is unavailable, Init() returns false. */
	public L6MD5Hash()
	{
		try
		{ m_md = MessageDigest.getInstance("MD5"); }
		catch (NoSuchAlgorithmException e)
		{
			L6Dbg.pl("Error: MD5 hash algorithm not implemented in java.security.MessageDigest!");
			m_md = null;
		}

		Init();
	}

	/** (Re)inits this hash object so only new calls to Update(byte) etc will affect the new hash.
	  * @return Returns false if MessageDigest is not implemented for MD5. */
	public boolean Init()
	{
		if (m_md == null) return false;
		m_md.reset();
		m_digested = false;
		return true;
	}

	public void Update(byte b)
	{
		m_digested = false;
		if (m_md != null)
			m_md.update(b);
	}

	public void Update(byte [] buf, int offset, int count)
	{
		m_digested = false;
		if (m_md != null)
			m_md.update(buf, offset, count);
	}

	public void Update(byte [] buf)
	{ Update(buf, 0, buf.length); }

	public void Update(String s)
	{
		if (s == null || m_md == null) return;
		m_digested = false;
		int len = s.length();
		// Only the low byte of each char is hashed, so characters above 0xFF collide with their
		// low-byte equivalents.
		for (int i=0; i < len; i++)
			m_md.update((byte)(s.charAt(i) & 0xff));
	}

	/** Calculates the digest. You don't need to call this method; the getters call it when needed.
	  * @see GetDigest()
	  * @see GetDigestHexString()
	  * @return Returns false on error. */
	public boolean Digest()
	{
		if (m_md != null)
		{
			try
			{
				// MessageDigest.digest also resets the digest, so bytes added after this begin a
				// new hash and do not extend the old one.
				m_md.digest(m_digestbuf, 0, 16);
				m_digested = true;
				return true;
			}
			catch (DigestException e)
			{ L6Dbg.ex(e); }
		}
		return false;
	}

	/** Returns a handle to the internal 16-byte MD5 digest array.
	  * Note: Make sure you do not change any of the elements of the array! The method does not return a clone of the digest array, only a handle. */
	public byte[] GetDigest()
	{
		if (m_digested == false)
			Digest();
		return m_digestbuf;
	}

	/** Returns the digest as a string of 32 chars. */
	public String GetDigestHexString()
	{
		if (m_digested == false)
			Digest();
		StringBuffer sb = new StringBuffer(32);
		for (int i=0; i < 16; i++)
		{
			byte b = m_digestbuf[i];
			// Each byte gives two lowercase hex digits, high nibble first; the mask removes sign
			// extension, e.g. (byte)0xAB gives "ab".
			sb.append(HEXCHARS[((int)b>>4) & 0x0f]);
			sb.append(HEXCHARS[(int)b & 0x0f]);
		}
		return sb.toString();
	}


}
