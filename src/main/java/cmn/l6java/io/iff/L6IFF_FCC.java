/*
 * Defines the four character codes as 32-bit constants, each packed by L6IFFUtils.FCC with its
 * first character in the top byte, plus a test for byte-swapped container tags. ParseDocument
 * reads the first word big-endian and passes it to IsLittleEndianChunkID to choose the byte order
 * for the rest of the document; SSLB is the only form type for which IsWordAligned returns false,
 * so such documents are read without pad bytes after odd-sized chunks.
 */
package cmn.l6java.io.iff;

/**
 * <code>L6IFF_FCC</code> class defines the four character codes used by the 
 * IFF objects.  A four character code is 32-bit integer interpreted as four 
 * ascii characters.
 */

public abstract class L6IFF_FCC
{
	// --- predefined ---
	public final static int FORM =
		L6IFFUtils.FCC( 'F', 'O', 'R', 'M' );
	
	public final static int LIST =
		L6IFFUtils.FCC( 'L', 'I', 'S', 'T' );

	// --- package types ---
	public final static int L6BA =
		L6IFFUtils.FCC( 'L', '6', 'B', 'A' );
	
	public final static int L6CO =
		L6IFFUtils.FCC( 'L', '6', 'C', 'O' );

	public final static int L6PA =
		L6IFFUtils.FCC( 'L', '6', 'P', 'A' );
		
	public final static int L6TE =
		L6IFFUtils.FCC( 'L', '6', 'T', 'E' );
		
	public final static int L6AS =
		L6IFFUtils.FCC( 'L', '6', 'A', 'S' );
		
	public final static int L6FS =
		L6IFFUtils.FCC( 'L', '6', 'F', 'S' );
		
	// --- predefined chunks and containers ---
	public final static int HEAD =
		L6IFFUtils.FCC( 'H', 'E', 'A', 'D' );

	public final static int BANK =
		L6IFFUtils.FCC( 'B', 'A', 'N', 'K' );
		
	public final static int FLDR =
		L6IFFUtils.FCC( 'F', 'L', 'D', 'R' );

	/**
	 * Packed by hand with shifts rather than FCC; every character here is below 0x80, so no
	 * masking is needed and the value equals FCC('B','I','N','F').
	 */
	public final static int BINF =
		('B' << 24) | ('I' << 16) | ('N' << 8) | 'F';

	public final static int PINF =
		L6IFFUtils.FCC( 'P', 'I', 'N', 'F' );
		
	public final static int MINF =
		L6IFFUtils.FCC( 'M', 'I', 'N', 'F' );
	
	public final static int MODL =
		L6IFFUtils.FCC( 'M', 'O', 'D', 'L' );

	public final static int PARM =
		L6IFFUtils.FCC( 'P', 'A', 'R', 'M' );

	public final static int PATC =
		L6IFFUtils.FCC( 'P', 'A', 'T', 'C' );

	public final static int UNFO =
		L6IFFUtils.FCC( 'U', 'N', 'F', 'O' );

	public final static int INFO =
		L6IFFUtils.FCC( 'I', 'N', 'F', 'O' );

	public final static int META =
		L6IFFUtils.FCC( 'M', 'E', 'T', 'A' );

	// --- tone chunks and containers ---
	public final static int TUNE =
		L6IFFUtils.FCC( 'T', 'U', 'N', 'E' );

	public final static int TN12 =
		L6IFFUtils.FCC( 'T', 'N', '1', '2' );

	public final static int TNAC =
		L6IFFUtils.FCC( 'T', 'N', 'A', 'C' );

	public final static int TNGS =
		L6IFFUtils.FCC( 'T', 'N', 'G', 'S' );

	public final static int TNG2 =
		L6IFFUtils.FCC( 'T', 'N', 'G', '2' );

	public final static int PKPS =
		('P' << 24) | ('K' << 16) | ('P' << 8) | 'S';

	/**
	 * A trailing space fills the fourth byte, as in AMP_, CAB_ and EFX_.
	 */
	public final static int PKP_ =
		('P' << 24) | ('K' << 16) | ('P' << 8) | ' ';

	// --- L6GP chunks and containers ---
	public final static int L6GP =
		L6IFFUtils.FCC( 'L', '6', 'G', 'P' );

	public final static int TONE =
		L6IFFUtils.FCC( 'T', 'O', 'N', 'E' );

	public final static int AMP_ =
		L6IFFUtils.FCC( 'A', 'M', 'P', ' ' );

	public final static int CAB_ =
		L6IFFUtils.FCC( 'C', 'A', 'B', ' ' );

	public final static int PRFX =
		L6IFFUtils.FCC( 'P', 'R', 'F', 'X' );

	public final static int POFX =
		L6IFFUtils.FCC( 'P', 'O', 'F', 'X' );

	public final static int EFX_ =
		L6IFFUtils.FCC( 'E', 'F', 'X', ' ' );

	// --- ssl chunks and containers ---
	public final static int SSLB =
		L6IFFUtils.FCC( 'S', 'S', 'L', 'B' );

	public final static int LHDR =
		L6IFFUtils.FCC( 'L', 'H', 'D', 'R' );

	public final static int WSEQ =
		L6IFFUtils.FCC( 'W', 'S', 'E', 'Q' );

	public final static int LENT =
		L6IFFUtils.FCC( 'L', 'E', 'N', 'T' );

	/**
	 * True only when the word is FORM or LIST with its four bytes reversed, which is how a
	 * little-endian header reads when taken big-endian; a normal big-endian FORM gives false.
	 */
	public static boolean IsLittleEndianChunkID(int fcc)
	{
		// For example, FORM is 0x464F524D, and swapped it is 0x4D524F46.
		return (fcc == L6IFFUtils.Swap32(FORM) ||
				fcc == L6IFFUtils.Swap32(LIST));
	}
}
