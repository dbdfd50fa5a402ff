/*
 * Static helpers that convert between strings and ASCII bytes, test for empty strings, trim
 * trailing NUL and space bytes, and URL-encode or decode in UTF-8. Each helper that names a
 * charset logs an UnsupportedEncodingException through L6Dbg and returns null instead of throwing.
 */
package cmn.l6java.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * General Utility functions.   
 * 
 */
public class L6StringUtils
{
	public static final String UTF8 = 	"UTF8";
	public static final String ASCII = "ASCII";
	
	private L6StringUtils()
	{
	}

	public static byte[] GetASCIIBytes(String str)
	{
		if(str == null) 
			return null;
		try {
			return str.getBytes(ASCII);
		} catch (UnsupportedEncodingException e) {
			L6Dbg.ex(e);
		}
		return null;
	}
	
	public static String CreateASCIIString(byte[] bytes)
	{
		try {
			return new String(bytes, ASCII);
		} catch (UnsupportedEncodingException e) {
			L6Dbg.ex(e);
		}
		return null;
	}

	public static String CreateASCIIString(byte[] bytes, int start, int len)
	{
		try {
			return new String(bytes, start, len, ASCII);
		} catch (UnsupportedEncodingException e) {
			L6Dbg.ex(e);
		}
		return null;
	}
	
	public static boolean IsEmptyString(String str, boolean also_check_spaces)
	{
		if(str == null)
			return true;
		if("".equals(str))
			return true;
		// With also_check_spaces, a string of only ASCII spaces counts as empty; tabs and other
		// whitespace do not.
		if(also_check_spaces && str.matches("^ *$"))
			return true;
		return false;
	}
	/**
	* Strip all trailing nulls and spaces and return a string.
	*/
	public static String CreateASCIIString_StripTrailingNullsAndSpaces(byte[] bytes) {
		return CreateASCIIString_StripTrailingNullsAndSpaces(bytes, 0, bytes.length);
	}

	/**
	* Strip all trailing nulls and spaces and return a string.
	*/
	public static String CreateASCIIString_StripTrailingNullsAndSpaces(byte[] bytes, int offset, int length) {
		int i = offset + length;
		// Scans backward from the end of the range, and the length check stops it before offset,
		// so an all-blank range gives an empty string; e.g. bytes 'A','B',' ',0 with length 4
		// shrink to length 2, giving "AB".
		while ((length > 0) && ((bytes[--i] == ' ') || (bytes[i] == 0))) {
			length--;
		};

		return CreateASCIIString(bytes, offset, length);
	}
	
    public final static String DecodeURL(String str)
    {
        try {
        	// Decoding reads '+' as a space.
        	return URLDecoder.decode(str, UTF8);
		} catch (UnsupportedEncodingException e) {
			L6Dbg.ex(e);
		} 
		return null;
    }

    public final static String EncodeURL(String str)
    {
        try {
        	return URLEncoder.encode(str, UTF8);
		} catch (UnsupportedEncodingException e) {
			L6Dbg.ex(e);
		} 
		return null;
    }
}
