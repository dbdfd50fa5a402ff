/*
 * Builds and tears down a shared set of parameter definitions for a modelled guitar's body,
 * pickups, tone and volume knobs, level trim and alternate string tuning. Each definition is tied
 * to a display format from L6VariaxParamFormats. Callers pair Init with Destroy, and a counter
 * lets only the first Init create the objects and only the Destroy that brings the count back to
 * zero null them. Formats must exist before definitions are built, so Init starts the format class
 * first and Destroy clears the definitions before the formats. Outside an Init/Destroy span the
 * public fields hold null.
 */
package modules.variax.device;

import cmn.l6java.patch.L6ParamDefinition;

public class L6VariaxParamDefs
{
	/**
	 * Passed as the description argument of every definition in Set, so none of them is given
	 * description text.
	 */
	private static final String	NEEDS_DESC	= null;

	/**
	 * Number of Init calls not yet matched by Destroy; Set runs only when the count moves away
	 * from or back to zero.
	 */
	private static int			m_inited	= 0;

	/**
	 * The class holds only static state, so no instance is ever created.
	 */
	private L6VariaxParamDefs()
	{
	}

	public static void Init() 
	{
		// Only a caller that finds the count at zero builds objects; later callers just count, so
		// all of them share the same definition instances. For example, Init, Init, Destroy leaves
		// the count at 1 and the fields untouched.
		if ( m_inited<=0 )
		{
			// Formats are started first because every definition takes a format field as its last
			// argument, and that field would still be null otherwise.
			L6VariaxParamFormats.Init();
			Set( false );
		}
		m_inited++;
	}

	public static void Destroy()
	{
		// This guard keeps the counter from going negative when Destroy is called more often than
		// Init.
		if ( m_inited>0 )
		{
			m_inited--;
		}
		// Reached when the last matching Destroy brings the count to zero, and also when Destroy
		// is called with the count already at zero, in which case the clearing runs again.
		if ( m_inited==0 )
		{
	    	// Definitions are nulled before the formats they refer to are cleared, the reverse of
	    	// the order used in Init.
	    	Set( true );
			L6VariaxParamFormats.Destroy();
		}
	}
	
	/**
	 * Every definition field holds null until Init runs Set(false), and again after the final
	 * Destroy, so code reading them must run between those calls.
	 */
	public static L6ParamDefinition BODY_MODEL = null;
	
    public static L6ParamDefinition PICKUP1_MODEL = null;
    public static L6ParamDefinition PICKUP1_ENABLE = null;
    public static L6ParamDefinition PICKUP1_POSITION = null;
    public static L6ParamDefinition PICKUP1_ANGLE = null;
    public static L6ParamDefinition PICKUP1_LEVEL = null;
    public static L6ParamDefinition PICKUP2_MODEL = null;
    public static L6ParamDefinition PICKUP2_ENABLE = null;
    public static L6ParamDefinition PICKUP2_POSITION = null;
    public static L6ParamDefinition PICKUP2_ANGLE = null;
    public static L6ParamDefinition PICKUP2_LEVEL = null;
    public static L6ParamDefinition PICKUP2_PHASEREVERSE = null;
    public static L6ParamDefinition PICKUP2_SERIES = null;
    public static L6ParamDefinition TONE_KNOB_RESISTANCE = null;
    public static L6ParamDefinition TONE_KNOB_CAPACITANCE = null;
    public static L6ParamDefinition TONE_KNOB_POSITION = null;
    public static L6ParamDefinition TONE_KNOB_SAVE_POSITION = null;
    public static L6ParamDefinition VOLUME_KNOB_RESISTANCE = null;
    public static L6ParamDefinition VOLUME_KNOB_TAPER = null;
    public static L6ParamDefinition TRIM = null;

    public static L6ParamDefinition ALT_TUNING_ENABLE = null;
	public static L6ParamDefinition STRING1_TUNING = null;
	public static L6ParamDefinition STRING2_TUNING = null;
	public static L6ParamDefinition STRING3_TUNING = null;
	public static L6ParamDefinition STRING4_TUNING = null;
	public static L6ParamDefinition STRING5_TUNING = null;
	public static L6ParamDefinition STRING6_TUNING = null;
	public static L6ParamDefinition STRING1_DETUNE = null;
	public static L6ParamDefinition STRING2_DETUNE = null;
	public static L6ParamDefinition STRING3_DETUNE = null;
	public static L6ParamDefinition STRING4_DETUNE = null;
	public static L6ParamDefinition STRING5_DETUNE = null;
	public static L6ParamDefinition STRING6_DETUNE = null;
	public static L6ParamDefinition STRING1_MIX = null;
	public static L6ParamDefinition STRING2_MIX = null;
	public static L6ParamDefinition STRING3_MIX = null;
	public static L6ParamDefinition STRING4_MIX = null;
	public static L6ParamDefinition STRING5_MIX = null;
	public static L6ParamDefinition STRING6_MIX = null;
	public static L6ParamDefinition STRING_SPREAD = null;
	
	/**
	 * When clear is true, every field is set to null. When it is false, each field gets a fresh
	 * definition built from two label strings, the shared description, a lower and an upper
	 * number, and a format.
	 */
	private static void Set( boolean clear )
	{
		// Shared by both pickup position definitions, so the two pickups cover the same 0.1 to 9.5
		// span, shown with a double-quote suffix.
		final float minPosition = 0.1f;
		final float maxPosition = 9.5f;

		// Model definitions pass 0 for both numbers and use association formats that the format
		// class creates with no entries.
		BODY_MODEL = ( clear ) ? ( null) : ( new L6ParamDefinition( "Body Model", "Body", L6VariaxParamDefs.NEEDS_DESC, 0, 0, L6VariaxParamFormats.BODY_MODEL ) );
		
		PICKUP1_MODEL = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 1 Model", "Pickup", L6VariaxParamDefs.NEEDS_DESC, 0, 0, L6VariaxParamFormats.PICKUP_MODEL ) );
		// On/off style definitions use 0 and 1 as their numbers, matching the two labels of a
		// two-state format.
		PICKUP1_ENABLE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 1 Enable", "Enable", L6VariaxParamDefs.NEEDS_DESC, 0, 1, L6VariaxParamFormats.ENABLE ) );
		PICKUP1_POSITION = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 1 Position", "Position", L6VariaxParamDefs.NEEDS_DESC, minPosition, maxPosition, L6VariaxParamFormats.PICKUP_POSITION ) );
		// Both pickups share identical angle and level spans: -45 to 45 for angle and -18 to 6 for
		// level.
		PICKUP1_ANGLE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 1 Angle", "Angle", L6VariaxParamDefs.NEEDS_DESC, -45.0f, 45.0f, L6VariaxParamFormats.PICKUP_ANGLE ) );
		PICKUP1_LEVEL = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 1 Level", "Level", L6VariaxParamDefs.NEEDS_DESC, -18.0f, 6.0f, L6VariaxParamFormats.PICKUP_LEVEL ) );
		PICKUP2_MODEL = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 2 Model", "Pickup", L6VariaxParamDefs.NEEDS_DESC, 0, 0, L6VariaxParamFormats.PICKUP_MODEL ) );
		PICKUP2_ENABLE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 2 Enable", "Enable", L6VariaxParamDefs.NEEDS_DESC, 0, 1, L6VariaxParamFormats.ENABLE ) );
		PICKUP2_POSITION = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 2 Position", "Position", L6VariaxParamDefs.NEEDS_DESC, minPosition, maxPosition, L6VariaxParamFormats.PICKUP_POSITION ) );
		PICKUP2_ANGLE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 2 Angle", "Angle", L6VariaxParamDefs.NEEDS_DESC, -45.0f, 45.0f, L6VariaxParamFormats.PICKUP_ANGLE ) );
		PICKUP2_LEVEL = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup 2 Level", "Level", L6VariaxParamDefs.NEEDS_DESC, -18.0f, 6.0f, L6VariaxParamFormats.PICKUP_LEVEL ) );
		// Phase and series settings exist only under PICKUP2 names, and their labels carry no
		// pickup number.
		PICKUP2_PHASEREVERSE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Pickup Phase", "Phase", L6VariaxParamDefs.NEEDS_DESC, 0, 1, L6VariaxParamFormats.PICKUP_PHASE ) );
		PICKUP2_SERIES = ( clear ) ? ( null) : ( new L6ParamDefinition( "Dual Pickup Configuration", "Config", L6VariaxParamDefs.NEEDS_DESC, 0, 1, L6VariaxParamFormats.PICKUP_CONFIG ) );

		// Capacitance and resistance definitions pass 0 for both numbers; their selectable values
		// come from the value-list formats built in L6VariaxParamFormats.
		TONE_KNOB_CAPACITANCE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Tone Capacitance", "Cap", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 0.0f, L6VariaxParamFormats.TONE_KNOB_CAPACITANCE ) );
		TONE_KNOB_RESISTANCE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Tone Knob Resistance", "Resistance", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 0.0f, L6VariaxParamFormats.TONE_KNOB_RESISTANCE ) );
		// Tone position spans 0 to 1 and is shown through the shared PERCENT format, like the
		// string mix definitions.
		TONE_KNOB_POSITION = ( clear ) ? ( null) : ( new L6ParamDefinition( "Tone Knob Position", "Tone", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 1.0f, L6VariaxParamFormats.PERCENT ) );
		TONE_KNOB_SAVE_POSITION = ( clear ) ? ( null) : ( new L6ParamDefinition( "Save Tone Knob Position", "Save Tone", L6VariaxParamDefs.NEEDS_DESC, 0, 1, L6VariaxParamFormats.SAVETONE ) );

		VOLUME_KNOB_RESISTANCE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Volume Knob Resistance", "Resistance", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 0.0f, L6VariaxParamFormats.VOL_KNOB_RESISTANCE ) );
		VOLUME_KNOB_TAPER = ( clear ) ? ( null) : ( new L6ParamDefinition( "Volume Knob Taper", "Taper", L6VariaxParamDefs.NEEDS_DESC, 0, 1, L6VariaxParamFormats.TAPER ) );
		
		// Trim spans -20 to 6, one step wider at the low end than the pickup levels, and its
		// format shows two decimals with a dB suffix.
		TRIM = ( clear ) ? ( null) : ( new L6ParamDefinition( "Level Trim", "Trim", L6VariaxParamDefs.NEEDS_DESC, -20.0f, 6.0f, L6VariaxParamFormats.TRIM ) );
		
		ALT_TUNING_ENABLE = ( clear ) ? ( null) : ( new L6ParamDefinition( "Alt tuning enable", "Enable", L6VariaxParamDefs.NEEDS_DESC, 0, 1, L6VariaxParamFormats.ENABLE ) );
		// The STRINGn fields are labelled in reverse order, so field index n gets the label 7 - n.
		// For example, STRING1 is labelled "String 6" and STRING6 is labelled "String 1".
		STRING1_TUNING = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 6 tuning", "Tuning", L6VariaxParamDefs.NEEDS_DESC, -12, 12, L6VariaxParamFormats.SEMITONES ) );
		STRING2_TUNING = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 5 tuning", "Tuning", L6VariaxParamDefs.NEEDS_DESC, -12, 12, L6VariaxParamFormats.SEMITONES ) );
		STRING3_TUNING = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 4 tuning", "Tuning", L6VariaxParamDefs.NEEDS_DESC, -12, 12, L6VariaxParamFormats.SEMITONES ) );
		STRING4_TUNING = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 3 tuning", "Tuning", L6VariaxParamDefs.NEEDS_DESC, -12, 12, L6VariaxParamFormats.SEMITONES ) );
		STRING5_TUNING = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 2 tuning", "Tuning", L6VariaxParamDefs.NEEDS_DESC, -12, 12, L6VariaxParamFormats.SEMITONES ) );
		STRING6_TUNING = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 1 tuning", "Tuning", L6VariaxParamDefs.NEEDS_DESC, -12, 12, L6VariaxParamFormats.SEMITONES ) );
		// Detune spans -100 to 100 and uses the two-decimal CENTS format rather than CENTS_LOWRES.
		STRING1_DETUNE = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 6 detune", "Detune", L6VariaxParamDefs.NEEDS_DESC, -100.0f, 100.0f, L6VariaxParamFormats.CENTS ) );
		STRING2_DETUNE = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 5 detune", "Detune", L6VariaxParamDefs.NEEDS_DESC, -100.0f, 100.0f, L6VariaxParamFormats.CENTS ) );
		STRING3_DETUNE = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 4 detune", "Detune", L6VariaxParamDefs.NEEDS_DESC, -100.0f, 100.0f, L6VariaxParamFormats.CENTS ) );
		STRING4_DETUNE = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 3 detune", "Detune", L6VariaxParamDefs.NEEDS_DESC, -100.0f, 100.0f, L6VariaxParamFormats.CENTS ) );
		STRING5_DETUNE = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 2 detune", "Detune", L6VariaxParamDefs.NEEDS_DESC, -100.0f, 100.0f, L6VariaxParamFormats.CENTS ) );
		STRING6_DETUNE = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 1 detune", "Detune", L6VariaxParamDefs.NEEDS_DESC, -100.0f, 100.0f, L6VariaxParamFormats.CENTS ) );
		STRING1_MIX = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 6 mix", "Mix", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 1.0f, L6VariaxParamFormats.PERCENT ) );
		STRING2_MIX = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 5 mix", "Mix", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 1.0f, L6VariaxParamFormats.PERCENT ) );
		STRING3_MIX = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 4 mix", "Mix", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 1.0f, L6VariaxParamFormats.PERCENT ) );
		STRING4_MIX = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 3 mix", "Mix", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 1.0f, L6VariaxParamFormats.PERCENT ) );
		STRING5_MIX = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 2 mix", "Mix", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 1.0f, L6VariaxParamFormats.PERCENT ) );
		STRING6_MIX = ( clear ) ? ( null) : ( new L6ParamDefinition( "String 1 mix", "Mix", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 1.0f, L6VariaxParamFormats.PERCENT ) );
		// Spread uses the same PERCENT format as the mix definitions but spans 0 to 25 instead of
		// 0 to 1.
		STRING_SPREAD = ( clear ) ? ( null) : ( new L6ParamDefinition( "String Spread", "Spread", L6VariaxParamDefs.NEEDS_DESC, 0.0f, 25.0f, L6VariaxParamFormats.PERCENT ) );
	}
}
