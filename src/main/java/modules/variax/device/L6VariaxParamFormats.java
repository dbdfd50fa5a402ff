/*
 * Holds the shared display formats that the definitions in L6VariaxParamDefs attach to their
 * values: two-state labels, percentages, numbers with unit suffixes, and association formats that
 * pair values with labels. Init builds a fresh set of format objects and Destroy nulls them, with
 * no counting of callers, so L6VariaxParamDefs calls them only on its own first Init and last
 * Destroy. NoteTransposeFormat is a separate format that turns an integer offset from a base note
 * into a note name.
 */
package modules.variax.device;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.patch.paramformats.L6FormatPercent;
import cmn.l6java.patch.paramformats.L6SimpleFormat;
import cmn.l6java.patch.paramformats.L6TwoStateFormat;

public class L6VariaxParamFormats 
{
    public static L6AssociationFormat BODY_MODEL = null;
    public static L6AssociationFormat PICKUP_MODEL = null;
    public static L6ParamFormat ENABLE = null;
    public static L6ParamFormat PERCENT = null;
    public static L6ParamFormat PICKUP_POSITION = null;
    public static L6ParamFormat PICKUP_ANGLE = null;
    public static L6ParamFormat PICKUP_LEVEL = null;
    public static L6ParamFormat PICKUP_PHASE = null;
	public static L6ParamFormat TONE_KNOB_CAPACITANCE = null;
	public static L6ParamFormat TONE_KNOB_RESISTANCE = null;
	public static L6ParamFormat SAVETONE = null;
	public static L6ParamFormat VOL_KNOB_RESISTANCE = null;
	public static L6ParamFormat TAPER = null;
	public static L6ParamFormat TRIM = null;
	public static L6SimpleFormat SEMITONES = null;
	public static L6SimpleFormat CENTS = null;
	public static L6SimpleFormat CENTS_LOWRES = null;
    public static L6ParamFormat PICKUP_CONFIG = null;
	
    /**
     * Set to true by Init and back to false by Destroy.
     */
    private static boolean m_inited = false;

    public static class NoteTransposeFormat extends L6ParamFormat
    {
        /** Constant corresponding to Ab. */
        public static final int A_FLAT = 0;
        /** Constant corresponding to A. */
        public static final int A = 1;
        /** Constant corresponding to Bb. */
        public static final int B_FLAT = 2;
        /** Constant corresponding to B. */
        public static final int B = 3;
        /** Constant corresponding to C. */
        public static final int C = 4;
        /** Constant corresponding to Db. */
        public static final int D_FLAT = 5;
        /** Constant corresponding to D. */
        public static final int D = 6;
        /** Constant corresponding to Eb. */
        public static final int E_FLAT = 7;
        /** Constant corresponding to E. */
        public static final int E = 8;
        /** Constant corresponding to F. */
        public static final int F = 9;
        /** Constant corresponding to Gb. */
        public static final int G_FLAT = 10;
        /** Constant corresponding to G. */
        public static final int G = 11;

        /**
         * List of note strings. Must be in same order as the defined constants (these are
         * used as array indexes).
         */
        private static final String NOTES[] = {
        	"Ab", "A", "Bb", "B", "C", "C#", "D", "Eb", "E", "F", "F#", "G"
        };

        /** The base note value (starting point for transpose). */
        private int			m_base_note		= 0;
        
        /**
         * The base is added to every value in ToString before it is mapped to a name, so each base
         * note needs its own instance.
         */
        public NoteTransposeFormat( int baseNoteValue )
        {
        	m_base_note = baseNoteValue;
        }

        /**
         * Always returns false, so this format does not parse text back into a value.
         */
        public boolean FromString( String strVal, L6ValueUnionRef ref, L6ParamDefinition param )
    	{
        	return false;
    	}

        public String ToString( L6ValueUnionRef ref, L6ParamDefinition param, int index )
    	{
			// For example, base 3 with value 5 gives 8, which maps to "E". Value -5 with base 0
			// becomes 7 after one pass of the loop and maps to "Eb". Anything below -48 is first
			// raised to -48, which ends at index 0, "Ab".
			int 	val = ref.GetAsInt();

			// add base offset to value
			val += m_base_note;
			
			// clip negative values to -48
			if ( val <-48 )
			{ 
				// This clamp limits the loop below to at most four passes.
				val = -48;
			}
			// now we have a value from -48 to n, convert it to a value from 0 to 11:
			while( val<0 )
			{
				val += 12;
			}
			// Values of 12 or more wrap here; for example, 14 gives 2, which maps to "Bb".
			val %= 12;
        	return NOTES[ val ];
    	}
    }	
    

    
    private L6VariaxParamFormats()
    {
    }

    /**
     * Each call creates new format objects, replacing any fields set by an earlier Init.
     */
    public static void Init() 
    {
    	Set(false);
        m_inited = true;
    }

    public static void Destroy() 
    {
        m_inited = false;
        // The flag is cleared before the fields are nulled; definitions built from these fields
        // are cleared first by L6VariaxParamDefs.Destroy.
        Set(true);
    }
	
    private static void Set( boolean clear )
	{
    	// Unit suffixes built from character codes and reused in the resistance and capacitance
    	// label lists below.
    	final String ohm = "" + (char)0x2126;
	    final String microFarad = " " + (char)0x00B5 + "F";
	    
		BODY_MODEL           = ( clear )? ( null ): ( new L6AssociationFormat() );
		PICKUP_MODEL         = ( clear )? ( null ): ( new L6AssociationFormat() );
		ENABLE               = ( clear )? ( null ): ( new L6TwoStateFormat( "Off", "On" ) );
		PERCENT              = ( clear )? ( null ): ( new L6FormatPercent( 0 ) );
		PICKUP_POSITION      = ( clear )? ( null ): ( new L6SimpleFormat( 2, "\"" ) );
		PICKUP_ANGLE         = ( clear )? ( null ): ( new L6SimpleFormat( 1, "" + (char)0x00B0 ) );
		PICKUP_LEVEL         = ( clear )? ( null ): ( new L6SimpleFormat( 1, "dB", true ) );
		PICKUP_PHASE         = ( clear )? ( null ): ( new L6TwoStateFormat( "In", "Out" ) );
		PICKUP_CONFIG        = ( clear )? ( null ): ( new L6TwoStateFormat( "Parallel", "Series" ) );

		SEMITONES			 = ( clear )? ( null ): ( new L6SimpleFormat( 0, " semitones" ) );
		CENTS			     = ( clear )? ( null ): ( new L6SimpleFormat( 2, " cents" ) );
		CENTS_LOWRES		 = ( clear )? ( null ): ( new L6SimpleFormat( 0, " cents" ) );

		// The positive-prefix setup runs only when building, because the three fields are null
		// after a clear and calling a method on them would throw NullPointerException.
		if ( !clear )
		{
			SEMITONES.EnablePositivePrefix();
			CENTS.EnablePositivePrefix();
			CENTS_LOWRES.EnablePositivePrefix();
		}
		
		// Each float value is paired with the label at the same index, so the two arrays must stay
		// in step. The last entry pairs a negative value with the label "Filter".
		TONE_KNOB_CAPACITANCE	= ( clear )?( null ): ( CreateValueListFormat(
				new float[] 
				     { 0.0011f, 0.0022f, 0.0047f, 0.011f, 0.022f, 0.047f, 0.1f, -0.047f },
				new String[] 
				     { "1.1 nF", "2.2 nF", "4.7 nF", "11 nF", "22 nF", "47 nF", "0.1"+microFarad, "Filter" } ) );
		TONE_KNOB_RESISTANCE	= ( clear )? ( null ): ( CreateValueListFormat(
				new float[] 
				     { 25, 50, 100, 250, 470, 500, 1000 },
				new String[] 
				     { "25k "+ohm, "50k "+ohm, "100k "+ohm, "250k "+ohm, "470k "+ohm, "500k "+ohm, "1M "+ohm } ) );
		SAVETONE				= ( clear )?( null ): ( new L6TwoStateFormat( "No", "Yes" ) );
		// Volume resistance uses the same value and label lists as tone resistance but gets its
		// own format object.
		VOL_KNOB_RESISTANCE		= ( clear )? ( null ): ( CreateValueListFormat(
				new float[] 
				     { 25, 50, 100, 250, 470, 500, 1000 },
				new String[] 
				     { "25k "+ohm, "50k "+ohm, "100k "+ohm, "250k "+ohm, "470k "+ohm, "500k "+ohm, "1M "+ohm } ) );
		// Taper uses the int overload, pairing 0 and 1 with its two labels.
		TAPER					= ( clear )? ( null ): ( CreateValueListFormat( 
				new int[] { 0, 1 }, 
				new String[] { "Linear", "Audio" } ) );
		TRIM					= ( clear )?( null ): ( new L6SimpleFormat( 2, "dB", true ) );
	}
  
	/**
	 * The loop walks nums only. A strs array shorter than nums throws
	 * ArrayIndexOutOfBoundsException, extra labels are ignored, and an empty nums gives a format
	 * with no pairs. This overload passes 3 to the association format constructor, while the int
	 * overload uses the default constructor.
	 */
	protected static L6AssociationFormat CreateValueListFormat( float[] nums, Object[] strs )
	{
		L6AssociationFormat fmt = new L6AssociationFormat( 3 );

		for ( int i=0; i<nums.length; i++ )
		{
			fmt.AddObjectValuePair( nums[i], strs[i] );
		}
		return fmt;
	}
  
	protected static L6AssociationFormat CreateValueListFormat( int[] nums, Object[] strs )
	{
		L6AssociationFormat fmt = new L6AssociationFormat();

		for ( int i=0; i<nums.length; i++ )
		{
			fmt.AddObjectValuePair( nums[i], strs[i] );
		}
		return fmt;
	}
}
