/*
 * Writes an IFF document with a three-byte chunk followed by a four-byte chunk, parses the bytes
 * back and checks the second chunk. IFF pads a chunk of odd length to an even size, so the second
 * chunk reads back intact only if writer and reader agree on that padding.
 */
package cmn.l6java.io.iff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cmn.l6java.core.L6Buffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class L6IFFParserTest
{
	@Test
	public void OddSizedChunkReadsBackWithTheChunkAfterIt() throws Exception
	{
		L6SimpleIFFContainer root = new L6SimpleIFFContainer(L6IFFUtils.FCC('T', 'E', 'S', 'T'));
		// Three bytes give the odd size under test.
		root.objs.add(new L6IFFChunk_RawBytes(L6IFFUtils.FCC('O', 'D', 'D', ' '), new L6Buffer(new byte[] { 1, 2, 3 }, true)));
		root.objs.add(new L6IFFChunk_RawBytes(L6IFFUtils.FCC('N', 'E', 'X', 'T'), new L6Buffer(new byte[] { 4, 5, 6, 7 }, true)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new L6IFFParser(out).WriteDocument(root);

		L6SimpleIFFContainer read = (L6SimpleIFFContainer)new L6IFFParser(new ByteArrayInputStream(out.toByteArray()), null).ParseDocument();
		// Any count other than two means the bytes after the odd chunk were misread as a chunk or
		// lost.
		assertEquals(2, read.objs.size());
		L6IFFChunk_RawBytes next = (L6IFFChunk_RawBytes)read.objs.get(1);
		assertEquals(L6IFFUtils.FCC('N', 'E', 'X', 'T'), next.GetIFFChunk_FourCharCode());
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, next.CopyBytesUpToLimit());
	}
}
