/*
 * Holds a generic tree read without a chunk map: each chunk becomes a raw-byte object and each
 * nested container another instance, kept together in one list in file order. Writing hands that
 * list to the writer, so children come out in the order they were added.
 */
package cmn.l6java.io.iff;

import cmn.l6java.core.L6Buffer;

import java.util.Vector;

/**
 * <code>L6SimpleIFFContainer</code> class is a basic IFF structure that is 
 * utilized by L6IFFParser when an IL6IFFMap is not provided.
 */

public class L6SimpleIFFContainer implements IL6IFFContainer
{
	Vector objs;
	
	int fourcharcode;
	
	public L6SimpleIFFContainer()
	{
		objs = new Vector();
	}
	
	public L6SimpleIFFContainer(int format)
	{
		objs = new Vector();
		
		this.fourcharcode = format;
	}
	
	public String toString()
	{
		return L6IFFUtils.FCC2String( fourcharcode );
	}

	/**
	 * Always returns 2, which ParseChunk treats as recognized.
	 */
	public int AddIFFChunk(int type, L6Buffer reader)
	{
		L6IFFChunk_RawBytes raw = new L6IFFChunk_RawBytes(type);
		
		raw.ReadIFFChunk( reader );
		objs.add( raw );
		
		// chunk was read
		return 2;
	}

	public IL6IFFContainer AddIFFContainer(int type)
	{
		L6SimpleIFFContainer container = new L6SimpleIFFContainer(type); 
		objs.add( container );
		return container;
	}

	public IL6IFFContainer CloseIFFContainer()
	{
		return this;
	}

	public int GetIFFContainer_FourCharCode()
	{
		return fourcharcode;
	}

	/**
	 * Always LIST, so a nested container read as FORM is written back as LIST; only the document
	 * root is forced to FORM.
	 */
	public int GetIFFContainer_Type()
	{
		return IL6IFFContainer.FCC_LIST;
	}

	public void WriteIFFContainer(IL6IFFWriter writer)
	{
		writer.WriteObjects(objs);
	}
}
