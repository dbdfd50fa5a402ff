package cmn.l6java.io.iff;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class L6IFFUtils
{
	public static void SaveFile(
		File f,
		IL6IFFContainer root
		) throws IOException
	{
		// Deletes the old file first so the new document does not keep any trailing bytes from a
		// longer earlier one.
		if ( f.exists() ) f.delete();
		FileOutputStream fo = new FileOutputStream( f );
		try 
		{
			L6IFFParser parser = new L6IFFParser( fo );
			parser.WriteDocument( root );
		}
		finally 
		{		
			fo.close();
		}
	}

	/// Reads the IFF file type (the third 32-bit word of the file).
	/**
	 * @return the file type, or 0 if the file could not be read
	 */
	public static int GetIFFFileType32(
		File file
		)
	{
		try
		{
			DataInputStream data_input_stream =
				new DataInputStream(
					new FileInputStream(file) );
			// The file is read big-endian; in little-endian files the size and type are swapped
			// after the tag is checked.
			int tag = data_input_stream.readInt();
			int file_size = data_input_stream.readInt();
			int file_type = data_input_stream.readInt();
			
			if (L6IFF_FCC.IsLittleEndianChunkID(tag))
			{
				file_size = Swap32(file_size);
				
				file_type = Swap32(file_type);
			}
			
			data_input_stream.close();
			
			return file_type;
		}
		catch ( FileNotFoundException e )
		{
			// no such file
		}
		catch ( IOException e )
		{
			// file could not be read
		}
			
		// Both a missing and an unreadable file give 0, so callers cannot tell them apart.
		return 0;
	}

	/// Reads the specified IFF file into memory.
	/**
	 * Uses the map object for mapping four character codes to their 
	 * corresponding container classes.
	 * @return the root node for the document
	 */
	public static IL6IFFContainer LoadFile(
		File file,
		IL6IFFMap iffMap ) throws IOException
	{
		IL6IFFContainer root = null;
		FileInputStream f_in = new FileInputStream( file );
		try
		{
			L6IFFParser parser = new L6IFFParser( f_in, iffMap );
			root = parser.ParseDocument();
		}
		finally
		{
			f_in.close();
		}
		return root;
	}

	
	public static final int FCC( 
		char c1, 
		char c2, 
		char c3, 
		char c4 
		)
	{
		// Each character keeps only its low 8 bits, and c1 becomes the most significant byte, e.g.
		// FCC('F','O','R','M') stored big-endian gives the bytes F O R M.
		int f_0 = ((int)c1) & 0x000000FF;
		int f_1 = ((int)c2) & 0x000000FF;
		int f_2 = ((int)c3) & 0x000000FF;
		int f_3 = ((int)c4) & 0x000000FF;

		int fcc = 
			(f_0 << 24) |
			(f_1 << 16) |
			(f_2 << 8 ) |
			(f_3   );

		return fcc;
	}

	public final static int Swap32(int val)
	{
		return
			 ((val & 0x000000FF) << 24)
			| ((val & 0x0000FF00) << 8 )
			| ((val & 0x00FF0000) >> 8 )
			| ((val & 0xFF000000) >>> 24);
	}
	
	public final static String FCC2String(
		int fcc )
	{
		char[] buf = new char[4];
		buf[0] = (char)((fcc >> 24) & 0x000000FF);
		buf[1] = (char)((fcc >> 16) & 0x000000FF);
		buf[2] = (char)((fcc >> 8 ) & 0x000000FF);
		buf[3] = (char)((fcc      ) & 0x000000FF);
		return new String( buf );
	}	
	
	public final static boolean IsContainer(int fcc)
	{
		return (fcc == IL6IFFContainer.FCC_LIST ||
				fcc == IL6IFFContainer.FCC_FORM);
	}

	public final static boolean IsWordAligned(int fcc)
	{
		// SSLB documents are the only ones read without padding odd-sized chunks to even length.
		if (fcc == L6IFF_FCC.SSLB)
			return false;
		
		return true;
	}
}
