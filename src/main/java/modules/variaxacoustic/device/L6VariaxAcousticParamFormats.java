/*
 * Creates and holds the shared display formats for the acoustic parameters: an Off/On toggle, a
 * percent format, and numeric formats with semitone, cent and dB suffixes. The definitions class
 * calls Init before building its definitions and Destroy after clearing them. Helpers build
 * value-to-label list formats, and a nested format turns transposition values into note names.
 */
package modules.variaxacoustic.device;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.patch.paramformats.L6FormatPercent;
import cmn.l6java.patch.paramformats.L6SimpleFormat;
import cmn.l6java.patch.paramformats.L6TwoStateFormat;

public class L6VariaxAcousticParamFormats
{
	public static L6ParamFormat ENABLE = null;
	public static L6ParamFormat PERCENT = null;
	public static L6SimpleFormat SEMITONES = null;
	public static L6SimpleFormat CENTS = null;
	public static L6SimpleFormat CENTS_LOWRES = null;
	public static L6SimpleFormat DB = null;

	private static boolean m_inited = false;

	/**
	 * The positive-prefix calls run only on the build path, because on the clear path the fields
	 * have just been set to null.
	 */
	private static void Set(boolean clear)
	{
		ENABLE			= clear ? null : new L6TwoStateFormat("Off","On");
		
		PERCENT 	= clear ? null : new L6FormatPercent(0);
		
		SEMITONES		= clear ? null : new L6SimpleFormat(0, " semitones");
		CENTS			= clear ? null : new L6SimpleFormat(2, " cents");
		CENTS_LOWRES	= clear ? null : new L6SimpleFormat(0, " cents");
		DB 				= clear ? null : new L6SimpleFormat(1, "dB");
		
		if (!clear)
		{
			SEMITONES.EnablePositivePrefix();
			DB.EnablePositivePrefix();
			CENTS.EnablePositivePrefix();
			CENTS_LOWRES.EnablePositivePrefix();
		}
	}
	
	/**
	 * Pairs values[i] with strings[i]; if strings is shorter than values, the loop throws
	 * ArrayIndexOutOfBoundsException. This float version passes 3 to the format constructor, while
	 * the int version below uses the no-argument constructor.
	 */
	protected static L6AssociationFormat CreateValueListFormat(
			float[] values, Object[] strings)
	{
		L6AssociationFormat fmt = new L6AssociationFormat(3);

		for (int i=0; i < values.length; i++)
			fmt.AddObjectValuePair(values[i], strings[i]);

		return fmt;
	}
	
	protected static L6AssociationFormat CreateValueListFormat(
			int[] values, Object[] strings)
	{
		L6AssociationFormat fmt = new L6AssociationFormat();

		for (int i=0; i < values.length; i++)
			fmt.AddObjectValuePair(values[i], strings[i]);

		return fmt;
	}

	private L6VariaxAcousticParamFormats(){}
	
	/**
	 * There is no count here: every Init rebuilds all formats, and every Destroy clears them.
	 */
	public static void Init()
	{
		Set(false);
		m_inited = true;
	}
	
	public static void Destroy()
	{
		m_inited = false;
		Set(true);
	}
	
	/**
	 * Names the note reached by adding an integer value to a base note index into NOTES.
	 * FromString returns false for any input, so text is never parsed back into a value.
	 */
	public static class NoteTransposeFormat extends L6ParamFormat
	{
		public static final int A_FLAT = 0;
		public static final int A = 1;
		public static final int B_FLAT = 2; // Or A#
		public static final int B = 3;
		public static final int C = 4;
		public static final int D_FLAT = 5; // Or C#
		public static final int D = 6;
		public static final int E_FLAT = 7; // Or D#
		public static final int E = 8;
		public static final int F = 9;
		public static final int G_FLAT = 10; // Or F#
		public static final int G = 11;
		
		private static final String[] NOTES =
			{"Ab", "A", "Bb", "B", "C", "C#", "D", "Eb", "E", "F", "F#", "G"};
		
		private int m_base_note = A_FLAT;
		
		public NoteTransposeFormat(int base_note)
		{
			this.m_base_note = base_note;
		}
		
		@Override
		public boolean FromString(String s, L6ValueUnionRef v,
				L6ParamDefinition param)
		{
			return false;
		}

		@Override
		public String ToString(L6ValueUnionRef v,
				L6ParamDefinition param, int flags)
		{
			// Adds the base note, clamps the sum at -48, then wraps it into 0..11. With base A (1)
			// and value -14, the sum is -13; adding 12 twice gives 11, which is G. With value -100
			// and base Ab, the sum is clamped to -48 and wraps to 0, which is Ab.
			int value = v.GetAsInt();
			
			value += m_base_note;
			if (value < -12*4)
				value = -12*4;
			while (value < 0)
				value += 12;
			value %= 12;
			
			return NOTES[value];
		}
	}
}
