/*
 * Sends one file or byte range to a URL as a single-part multipart/form-data HTTP POST and reports
 * the outcome as a boolean. UploadFile and both UploadData overloads wrap their source in an
 * InputStream and pass it to UploadFromStream. That method opens the connection, writes the part
 * header, copies the stream in 4096-byte chunks, writes the closing boundary and then reads the
 * response body. Every outcome lands in one instance field that each upload clears first: an
 * exception or status message on failure, otherwise the server's reply, which GetError returns
 * afterwards.
 */
package cmn.l6java.net;

import cmn.l6java.core.L6Dbg;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class L6FileUploader
{
	private HttpURLConnection httpURLConn;
	/**
	 * Each part starts with "--" plus this value, and the body ends with "--" plus this value plus
	 * "--".
	 */
	private static final String BOUNDARY = "7d1fbfe5050c";
	private static final String TWOHYPHENS = "--";
	private static final String LINEEND = "\r\n";
	/**
	 * Holds the error message or the server's reply from the last upload; null before any upload.
	 */
	private String m_result_string = null;

	/**
	 * Uploads the whole file, using its own name as the form filename and name as the form field.
	 * Failing to open the file is reported through GetError like any other failure.
	 */
	public boolean UploadFile(String url_string, File f, String name)
	{
		try
		{
			FileInputStream fin = new FileInputStream(f);
			boolean ret = UploadFromStream(url_string, fin, name, f.getName());
			fin.close();
			return ret;
		}
		catch(Exception ex)
		{
			L6Dbg.ex(ex);
			m_result_string = "Failed to upload file: " + ex.toString();
			return false;
		}
	}

	public boolean UploadData(String url_string, byte[] bytes, String name, String filename)
	{
		// Sends the whole array, from offset 0 for bytes.length bytes.
		return UploadData(url_string, bytes, 0, bytes.length, name, filename);
	}

	public boolean UploadData(String url_string, byte[] bytes, int offset, int len, String name, String filename)
	{
		// ByteArrayInputStream limits len to the bytes left after offset.
		return UploadFromStream(url_string, new ByteArrayInputStream(bytes, offset, len), name, filename);
	}

	public boolean UploadFromStream(String url_string, InputStream oin, String name, String filename)
	{
		// Cleared so a reply from an earlier call is never reported for this one.
		m_result_string = null;
		httpURLConn = null;
		try
		{
			URL url = new URL(url_string);
			httpURLConn = (HttpURLConnection)url.openConnection();
			httpURLConn.setRequestMethod("POST");
			httpURLConn.setRequestProperty("Connection", "Keep-Alive"); 
			httpURLConn.setDoOutput(true);
			httpURLConn.setUseCaches(false);
			httpURLConn.setRequestProperty("Accept-Charset", "iso-8859-1,*,utf-8");
			httpURLConn.setRequestProperty("Accept-Language","en");
			// This boundary must equal the one written into the body below, or the server cannot
			// split the parts.
			httpURLConn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + BOUNDARY);
		}		
		catch(Exception ex)
		{
			L6Dbg.ex(ex);
			m_result_string = "Failed to open connection: " + ex.toString();
			return false;
		}

		try
		{
			DataOutputStream out = new DataOutputStream(httpURLConn.getOutputStream());
			
			// Part header: the boundary line, a Content-Disposition line naming the field and
			// filename, then an empty line that ends the headers.
			out.writeBytes(TWOHYPHENS + BOUNDARY);
			out.writeBytes(LINEEND);
			out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";" + " filename=\"" + filename + "\"" + LINEEND);
			out.writeBytes(LINEEND);  
  
		    /* setup the data */
		    int bufSize, bytesRead;
		    // the whole buffer is asked for each time, since available() may be 0 before the end
		    bufSize = 4096;
		    byte[] buffer = new byte[bufSize];
		      
		    bytesRead = oin.read(buffer, 0, bufSize);
		    
			// read blocks until it has at least one byte, or returns -1 at the end
			while(bytesRead > 0)
			{
				// Only the first bytesRead bytes are fresh, so a 10000-byte stream goes out as
				// 4096, 4096 and 1808 bytes before read returns -1.
				out.write(buffer, 0, bytesRead);
				bytesRead = oin.read(buffer, 0, bufSize);
			}

			// A CRLF ends the data, and the boundary with a trailing "--" marks the last part.
			out.writeBytes(LINEEND);
			out.writeBytes(TWOHYPHENS + BOUNDARY + TWOHYPHENS + LINEEND);
			  
			// The caller's stream is closed here on success.
			oin.close();
			out.flush();
			out.close();
		}
		catch(Exception ex)
		{
			L6Dbg.ex(ex);
			m_result_string = "Failed to upload data: " + ex.toString();
			return false;
		}

		StringBuffer resp = new StringBuffer();
		String line = "";
		try
		{
			int rc = httpURLConn.getResponseCode();
			// Any status other than 200, including other 2xx codes, counts as a failure, and the
			// server's reason phrase becomes the result.
			if(rc != HttpURLConnection.HTTP_OK)
			{
				m_result_string = "Failed to upload data: " + httpURLConn.getResponseMessage();
				return false;
			}
			BufferedReader input = new BufferedReader(new InputStreamReader(httpURLConn.getInputStream()));
			System.out.println(httpURLConn.getURL());
			line = "";
			// readLine drops line terminators, so a reply of "Success\n" becomes "Success".
			while((line = input.readLine()) != null)
				resp.append(line);
			input.close();
		}
		catch(Exception ex)
		{
			L6Dbg.ex(ex);
			m_result_string = "Failed to upload data: " + ex.toString();
			return false;
		}
		m_result_string = resp.toString();
		// matches tests the whole string, so a reply of "Success" then "id=5" on the next line
		// becomes "Successid=5" and returns false, though the text stays readable through
		// GetError.
		if(m_result_string.matches("Success"))
			return true;
		return false;
	}

	/**
	 * Returns the last result: an error message, or the server's reply after any completed upload.
	 */
	public String GetError()
	{
		return m_result_string;
	}
}
