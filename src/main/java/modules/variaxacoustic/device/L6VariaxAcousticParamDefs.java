/*
 * Builds and holds the shared parameter definitions for the body, pitch and system parameters,
 * each with a long name, short name, description, bounds and display format. Init and Destroy keep
 * a reference count: the first Init builds the definitions and the Destroy that brings the count
 * to zero nulls them. The formats are built before the definitions and cleared after them, because
 * each definition receives a format object from L6VariaxAcousticParamFormats.
 */
package modules.variaxacoustic.device;

import cmn.l6java.patch.L6ParamDefinition;

public class L6VariaxAcousticParamDefs
{
	/**
	 * Passed as the description argument of every definition below, so every definition gets a
	 * null description.
	 */
	private static final String NEEDS_DESC = null;

	/**
	 * Number of unmatched Init calls; the public fields are non-null only while it is above zero.
	 * Neither method locks, and the parameter map synchronizes on this class around both calls.
	 */
	private static int m_inited = 0;

	/**
	 * Built with a null format; the parameter map's constructor attaches a list that labels each
	 * body model ID.
	 */
	public static L6ParamDefinition BODY_MODEL = null;
	
	// Exotic Params

	public static L6ParamDefinition BODY_PARAM_SETTLE_TIME = null;
    /**
     * Together with the settle time definition above, returned for body parameters 1 and 2 when
     * the body model ID is 0x0410000e; the two drone definitions below serve body ID 0x0410000f.
     */
    public static L6ParamDefinition BODY_PARAM_DETUNE = null;

    public static L6ParamDefinition BODY_PARAM_DRONE_LEVEL = null;
    public static L6ParamDefinition BODY_PARAM_DRONE_TUNING = null;
	
    // Pitch Params
    
	public static L6ParamDefinition ALT_TUNE_ENABLE = null;
	/**
	 * Each string has a transpose from -12 to 12 with integer bounds, a detune from -50 to 50 with
	 * float bounds in cents, and a mix from 0 to 1 shown as a percent.
	 */
	public static L6ParamDefinition STRING1_TRANSPOSE = null;
	public static L6ParamDefinition STRING2_TRANSPOSE = null;
	public static L6ParamDefinition STRING3_TRANSPOSE = null;
	public static L6ParamDefinition STRING4_TRANSPOSE = null;
	public static L6ParamDefinition STRING5_TRANSPOSE = null;
	public static L6ParamDefinition STRING6_TRANSPOSE = null;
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
	
	// System Params
	
	public static L6ParamDefinition TRIM = null;
	public static L6ParamDefinition MIC_POSITION = null;
	public static L6ParamDefinition COMP_AMOUNT = null;
	public static L6ParamDefinition REVERB_DEFEAT = null;

	private L6VariaxAcousticParamDefs(){}
	
	/**
	 * Every call increments the count, but only a call that finds it at zero or below builds
	 * anything. Two Init calls leave the count at 2 and build the fields once.
	 */
	public static void Init()
	{
		if(m_inited <= 0)
		{
			L6VariaxAcousticParamFormats.Init();
			Set(false);
		}
		m_inited++;
	}
	
	/**
	 * After two Init calls, the first Destroy leaves 1 and keeps the fields, and the second
	 * reaches 0 and clears them. A Destroy with the count already at 0 clears again.
	 */
	public static void Destroy()
	{
		if(m_inited > 0)
			m_inited--;
		if(m_inited == 0)
		{
			// Clears in the reverse order of Init: first the definitions, then the formats they
			// were built with.
			Set(true);
			L6VariaxAcousticParamFormats.Destroy();
		}
	}
	
	/**
	 * Builds every definition or nulls every field, depending on clear. The format fields must
	 * already be set before a build, because each definition receives whatever format reference
	 * the field holds at that moment.
	 */
	private static void Set(boolean clear)
	{
		
	    BODY_MODEL =  clear ? null :
		    new L6ParamDefinition("Body Model",  "Body", NEEDS_DESC, 0, 0, null);
		
		BODY_PARAM_SETTLE_TIME = clear ? null :
		    new L6ParamDefinition("Settle Time",  "Time", NEEDS_DESC, 0.f, 1.0f, L6VariaxAcousticParamFormats.PERCENT);
        
		BODY_PARAM_DETUNE = clear ? null :
		    new L6ParamDefinition("Detune",  "Detune", NEEDS_DESC, 0.f, 1.0f, L6VariaxAcousticParamFormats.PERCENT);
        
		BODY_PARAM_DRONE_LEVEL = clear ? null :
		    new L6ParamDefinition("Drone Level",  "Level", NEEDS_DESC, 0.f, 1.0f, L6VariaxAcousticParamFormats.PERCENT);
        
		BODY_PARAM_DRONE_TUNING = clear ? null :
		    new L6ParamDefinition("Drone Tuning",  "Tuning", NEEDS_DESC, 0.f, 1.0f, L6VariaxAcousticParamFormats.PERCENT);
		
		ALT_TUNE_ENABLE =  clear ? null : 
			new L6ParamDefinition("Alt Tune Enable", "Enable", NEEDS_DESC,
					0, 1, L6VariaxAcousticParamFormats.ENABLE);
		
		STRING1_TRANSPOSE =  clear ? null : 
			new L6ParamDefinition("String 1 Transpose", "Transpose", NEEDS_DESC,
					-12, 12, L6VariaxAcousticParamFormats.SEMITONES);

		STRING2_TRANSPOSE =  clear ? null : 
			new L6ParamDefinition("String 2 Transpose", "Transpose", NEEDS_DESC,
					-12, 12, L6VariaxAcousticParamFormats.SEMITONES);

		STRING3_TRANSPOSE =  clear ? null : 
			new L6ParamDefinition("String 3 Transpose", "Transpose", NEEDS_DESC,
					-12, 12, L6VariaxAcousticParamFormats.SEMITONES);

		STRING4_TRANSPOSE =  clear ? null : 
			new L6ParamDefinition("String 4 Transpose", "Transpose", NEEDS_DESC,
					-12, 12, L6VariaxAcousticParamFormats.SEMITONES);

		STRING5_TRANSPOSE =  clear ? null : 
			new L6ParamDefinition("String 5 Transpose", "Transpose", NEEDS_DESC,
					-12, 12, L6VariaxAcousticParamFormats.SEMITONES);

		STRING6_TRANSPOSE =  clear ? null : 
			new L6ParamDefinition("String 6 Transpose", "Transpose", NEEDS_DESC,
					-12, 12, L6VariaxAcousticParamFormats.SEMITONES);

		STRING1_DETUNE =  clear ? null : 
			new L6ParamDefinition("String 1 Detune", "Detune", NEEDS_DESC,
					-50.f, 50.f, L6VariaxAcousticParamFormats.CENTS);
		
		STRING2_DETUNE =  clear ? null : 
			new L6ParamDefinition("String 2 Detune", "Detune", NEEDS_DESC,
					-50.f, 50.f, L6VariaxAcousticParamFormats.CENTS);
		
		STRING3_DETUNE =  clear ? null : 
			new L6ParamDefinition("String 3 Detune", "Detune", NEEDS_DESC,
					-50.f, 50.f, L6VariaxAcousticParamFormats.CENTS);
		
		STRING4_DETUNE =  clear ? null : 
			new L6ParamDefinition("String 4 Detune", "Detune", NEEDS_DESC,
					-50.f, 50.f, L6VariaxAcousticParamFormats.CENTS);
		
		STRING5_DETUNE =  clear ? null : 
			new L6ParamDefinition("String 5 Detune", "Detune", NEEDS_DESC,
					-50.f, 50.f, L6VariaxAcousticParamFormats.CENTS);
		
		STRING6_DETUNE =  clear ? null : 
			new L6ParamDefinition("String 6 Detune", "Detune", NEEDS_DESC,
					-50.f, 50.f, L6VariaxAcousticParamFormats.CENTS);
		
		STRING1_MIX =  clear ? null : 
			new L6ParamDefinition("String 1 Mix", "Mix", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		STRING2_MIX =  clear ? null : 
			new L6ParamDefinition("String 2 Mix", "Mix", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		STRING3_MIX =  clear ? null : 
			new L6ParamDefinition("String 3 Mix", "Mix", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		STRING4_MIX =  clear ? null : 
			new L6ParamDefinition("String 4 Mix", "Mix", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		STRING5_MIX =  clear ? null : 
			new L6ParamDefinition("String 5 Mix", "Mix", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		STRING6_MIX =  clear ? null : 
			new L6ParamDefinition("String 6 Mix", "Mix", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		TRIM =  clear ? null : 
			new L6ParamDefinition("Trim", "Trim", NEEDS_DESC,
					-18.f, 6.f, L6VariaxAcousticParamFormats.DB);
		
		MIC_POSITION =  clear ? null : 
			new L6ParamDefinition("Microphone Position", "Mic Pos", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		COMP_AMOUNT =  clear ? null : 
			new L6ParamDefinition("Compression Amount", "Comp Amt", NEEDS_DESC,
					0.f, 1.f, L6VariaxAcousticParamFormats.PERCENT);

		REVERB_DEFEAT =  clear ? null : 
			new L6ParamDefinition("'Live' Mode Enable", "Enable", NEEDS_DESC,
					0, 1, L6VariaxAcousticParamFormats.ENABLE);
	}
}
