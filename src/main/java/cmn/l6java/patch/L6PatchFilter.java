package cmn.l6java.patch;

import cmn.l6java.device.L6Device;

import java.util.HashMap;
import java.util.Vector;

public class L6PatchFilter
{

	// SINGLETON 
	private static L6PatchFilter g_instance = new L6PatchFilter();

	// IMPLEMENTATION

	// always run first
	private Vector m_essential_translators = new Vector();
	// run after the essential ones unless skipped
	private Vector m_translators = new Vector(); 

	private L6PatchFilter() {}

	public static L6PatchFilter GetInstance() { return (g_instance); }


	// these translators will always be run first to the patch ... then if anyone else wants to change the translation we
	// do that
	public void AddEssentialTranslator(PatchTranslator t)
	{
		m_essential_translators.add(t);
	}

	//lower priority
	public void AddTranslator(PatchTranslator t)
	{
		m_translators.add(t);
	}

	public void RemoveTranslator(PatchTranslator t)
	{
		// Removes only from the regular list; essential ones need RemoveEssentialTranslator.
		m_translators.remove(t);
	}

	public void RemoveAllTranslators()
	{
		m_translators.removeAllElements();
	}

	public void RemoveEssentialTranslator(PatchTranslator t)
	{
		m_essential_translators.remove(t);
	}

	public void RemoveAllEssentialTranslators()
	{
		m_essential_translators.removeAllElements();
	}


	// will translate each PATCH with all translators
	// dest_device is the device we want to translate to
	// if skip_regular_translators is set we will only run the essential translators
	public L6Patch Translate(PatchTranslationInfo info, L6Patch patch, L6Device dest_device, boolean skip_regular_translators) 
		throws PatchTranslationException
	{
		// STAGE 1 . . . translate with essential transforms
		L6Patch p = patch;

		for (int i = 0; i < m_essential_translators.size(); i++)
		{
			PatchTranslator t = (PatchTranslator) m_essential_translators.get(i);
			p = t.TranslatePatch(info, p, dest_device);
			// Returning null stops the chain at once; later translators never run and the caller
			// gets null.
			if (p == null) return(null); //if we returned NULL we're cancelling translation
		}

		// STAGE 2 . . . translate with custom translations 

		if (!skip_regular_translators)
		{
			// Regular translators see the result of all essential ones, so they can refine or
			// override it.
			for (int i = 0; i < m_translators.size(); i++)
			{
				PatchTranslator t = (PatchTranslator) m_translators.get(i);
				p = t.TranslatePatch(info, p, dest_device);
				if (p == null) return(null); //if we returned NULL we're cancelling translation
			}
		}

		return(p);
	}


	public static interface PatchTranslator
	{

		// translates patch p for dest_device
		//
		// Output:
		//    returns the patch to hand on to the next translator on success
		//    returns null to abort the translation

		public L6Patch TranslatePatch(PatchTranslationInfo info, L6Patch p, L6Device dest_device) throws PatchTranslationException;

	}

	// information passed to PatchTranslators
	public static class PatchTranslationInfo
	{
		/**
		 * Keys are shared by all translators in a chain; each getter returns null or the default
		 * when the stored value has a different type.
		 */
		private HashMap properties = new HashMap(4);

		public StringBuffer message = new StringBuffer();
		public boolean warning_flag = false;
		public boolean translated_flag = false;

		public void Clear()
		{
			properties.clear();
			message.setLength(0);
			warning_flag = false;
			translated_flag = false;
		}

		public void SetPropertyString(String key, String value)
		{
			properties.put(key, value);
		}

		public String GetPropertyString(String key)
		{
			Object val = properties.get(key);
			if (val instanceof String)
			{
				return((String) val);
			}
			return(null);
		}

		public void SetPropertyInt(String key, int value)
		{
			properties.put(key, new Integer(value));
		}

		public int GetPropertyInt(String key, int default_value)
		{
			Object val = properties.get(key);
			if (val instanceof Integer)
			{
				return(((Integer) val).intValue());
			}
			return(default_value);
		}

		public void SetPropertyBoolean(String key, boolean value)
		{
			// Autoboxed to Boolean, so GetPropertyBoolean finds it.
			properties.put(key, value);
		}

		public boolean GetPropertyBoolean(String key, boolean default_value)
		{
			Object val = properties.get(key);
			if (val instanceof Boolean)
			{
				return(((Boolean) val).booleanValue());
			}
			return(default_value);
		}

		public void SetWarningFlag()
		{
			warning_flag = true;
		}

		public void SetTranslatedFlag()
		{
			translated_flag = true;
		}

	}


	public static class PatchTranslationException extends Exception
	{
		/**
		 * Never set; the message goes to Exception through super.
		 */
		private String m_message;

		public PatchTranslationException(String message)
		{
			super(message);
		}
	}




}
