/*
 * Static helpers for reading URL contents. OpenURLConnection opens a connection and turns on
 * redirect following for HTTP. GetURLData uses it to read the whole body into a growing buffer,
 * and a declared content length, when present, sizes the buffer, stops the reads and catches a
 * short body.
 */
package cmn.l6java.net;

import cmn.l6java.core.L6Buffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class L6NetUtils
{
	private static final boolean FOLLOW_REDIRECTS = true;

	private L6NetUtils() {}

	public static URLConnection OpenURLConnection(URL url) throws IOException
	{
		URLConnection c = url.openConnection();
		if(c instanceof HttpURLConnection)
			((HttpURLConnection)c).setInstanceFollowRedirects(FOLLOW_REDIRECTS);
		return c;
	}

	public static byte[] GetURLData(URL url) throws IOException
	{
		URLConnection c = L6NetUtils.OpenURLConnection(url);
		int len = c.getContentLength();
		byte[] b = new byte[1024];
		L6Buffer buf;
		// -1 means no length was declared, so the buffer starts at 32 bytes and grows.
		if(len == -1)
			buf = new L6Buffer(32, true);
		else
			buf = new L6Buffer(len, true);
		int read = 0;
		int read_total = 0;
		InputStream is = c.getInputStream();
		try
		{
			do
			{
				read = is.read(b);
				boolean r = read != -1;
				if(read >= 0)
				{
					buf.WriteBytes(b, 0, read);
					read_total += read;
				}
				if(!r)
					break;
				// Unknown content length: keep reading until end of stream
				if(len == -1)
					continue;
				// Stops once the declared length is reached, e.g. 1500 bytes arrive as 1024 and
				// then 476.
				if(read_total >= len)
					break;
			} while(true);
			// A stream that ends early, e.g. after 1200 of 1500 bytes, raises EOFException instead
			// of returning partial data.
			if(len != -1 && read_total < len)
				throw new EOFException();
			return buf.CopyBytesUpToPosition();
		}
		finally
		{
			// Runs on success and on every exception, including the EOFException above.
			is.close();
		}
	}
}
