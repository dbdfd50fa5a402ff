/*
 * Checks that L6FileUploader posts a two-part concatenated stream whole, using a loopback HTTP
 * server that records the request body.
 */
package cmn.l6java.net;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class L6FileUploaderTest
{
	@Test(timeout = 60000)
	public void UploadsAStreamOfTwoPartsWhole() throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Port 0 picks a free port, read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/upload", x ->
		{
			x.getRequestBody().transferTo(body);
			// Seven is the byte length of the reply.
			x.sendResponseHeaders(200, 7);
			x.getResponseBody().write("Success".getBytes());
			x.close();
		});
		server.start();
		try
		{
			SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream("first part,".getBytes()),
				new ByteArrayInputStream("second part".getBytes()));
			L6FileUploader up = new L6FileUploader();
			assertTrue(up.GetError(), up.UploadFromStream("http://localhost:" + server.getAddress().getPort() + "/upload", in, "file", "a.txt"));
			// The blank line ends the part headers and CRLF plus dashes begin the boundary, so
			// both parts must arrive joined between them.
			assertTrue(body.toString().contains("\r\n\r\nfirst part,second part\r\n--"));
		}
		finally
		{
			server.stop(0);
		}
	}
}
