package cmn.l6java.io.iff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cmn.l6java.core.L6Buffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import org.junit.Test;

public class L6IFFParserTest
{
	private static L6IFFChunk_RawBytes Chunk(int fcc, String text)
	{
		L6IFFChunk_RawBytes chunk = new L6IFFChunk_RawBytes(fcc);
		chunk.WriteASCIIString(text, true);
		return chunk;
	}

	private static byte[] Bytes(Object chunk)
	{
		L6Buffer buffer = (L6Buffer) chunk;
		buffer.Seek(0);
		return buffer.CopyBytesUpToLimit();
	}

	@Test
	public void ToneContainerWrittenAndParsedKeepsItsChunks() throws Exception
	{
		L6SimpleIFFContainer doc = new L6SimpleIFFContainer(L6IFF_FCC.BINF);
		doc.AddIFFChunk(L6IFF_FCC.PKP_, Chunk(L6IFF_FCC.PKP_, "odd"));
		IL6IFFContainer inner = doc.AddIFFContainer(L6IFF_FCC.PKPS);
		inner.AddIFFChunk(L6IFF_FCC.PKP_, Chunk(L6IFF_FCC.PKP_, "even!"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new L6IFFParser(out).WriteDocument(doc);

		L6SimpleIFFContainer read = (L6SimpleIFFContainer) new L6IFFParser(new ByteArrayInputStream(out.toByteArray()), null).ParseDocument();
		assertEquals(L6IFF_FCC.BINF, read.GetIFFContainer_FourCharCode());
		Vector objs = read.objs;
		assertEquals(2, objs.size());
		assertEquals(L6IFF_FCC.PKP_, ((IL6IFFChunk) objs.get(0)).GetIFFChunk_FourCharCode());
		assertArrayEquals(Bytes(doc.objs.get(0)), Bytes(objs.get(0)));
		L6SimpleIFFContainer nested = (L6SimpleIFFContainer) objs.get(1);
		assertEquals(L6IFF_FCC.PKPS, nested.GetIFFContainer_FourCharCode());
		assertArrayEquals(Bytes(((L6SimpleIFFContainer) doc.objs.get(1)).objs.get(0)), Bytes(nested.objs.get(0)));
	}
}
