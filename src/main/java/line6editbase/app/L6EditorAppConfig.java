package line6editbase.app;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.L6BugReporter;

/**
 * Configuration of the application. The application class fills these fields in its static
 * initialiser, then calls UpdateConfigFromVersionInfo and UpdateDependantClasses.
 */
public class L6EditorAppConfig
{
	public static String APP_NAME = null;
	public static String VERSIONSTRING = null;
	public static int BUILD = 0;
	public static String BUILDSTRING = null;
	public static boolean RELEASE = false;
	public static String SECRETWORD = null;
	public static String APP_CLASSNAME = null;
	public static int APP_ID = 0;
	public static boolean ENABLE_TEMPLATES = false;
	public static boolean ENABLE_TIPS = false;

	private L6EditorAppConfig()
	{
	}

	/**
	 * Takes the version fields of the class VersionInfo in the package of APP_CLASSNAME. Its secret
	 * word is a build-template value and is taken only when the application set none of its own.
	 * Without such a class the values set by the application stay.
	 */
	public static void UpdateConfigFromVersionInfo()
	{
		// pkg keeps the trailing dot: "a.b.App" gives "a.b.", so "a.b.VersionInfo" is looked up. A
		// name without a dot gives an empty pkg. APP_CLASSNAME must be set before this runs, since
		// it is read outside the try.
		String pkg = APP_CLASSNAME.substring(0, APP_CLASSNAME.lastIndexOf('.') + 1);
		try
		{
			Class info = Class.forName(pkg + "VersionInfo");
			VERSIONSTRING = (String)info.getField("VERSIONSTRING").get(null);
			BUILD = info.getField("BUILD").getInt(null);
			BUILDSTRING = (String)info.getField("BUILDSTRING").get(null);
			RELEASE = info.getField("RELEASE").getBoolean(null);
			// A secret word the application set before this call wins over the one in VersionInfo.
			if (SECRETWORD == null)
				SECRETWORD = (String)info.getField("SECRETWORD").get(null);
		}
		catch (Exception e)
		{
			// A missing class, a missing field or a wrong type is only logged. Fields read before
			// the failure keep their new values.
			L6Dbg.pl("No version info for " + APP_CLASSNAME + ": " + e);
		}
	}

	/**
	 * Hands the configuration to the shared classes that report it. Runs before the application
	 * sets its file extensions, so it must not touch them.
	 */
	public static void UpdateDependantClasses()
	{
		// Reads BUILDSTRING, so call this after UpdateConfigFromVersionInfo.
		L6BugReporter.SetAppInfoString(APP_NAME + " " + BUILDSTRING);
	}
}
