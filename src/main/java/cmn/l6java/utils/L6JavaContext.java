package cmn.l6java.utils;

/**
 * Used to resolve what the context of the program is.
 * The context is one of these: NORMAL, JAR, EMBEDDED. Embedded is set when the system property "l6java.embedded" is "true".
 */
public class L6JavaContext
{
	public static final int NORMAL = 0;	// run from a plain class directory.
	public static final int JAR = 1; // run from a jar file.
	public static final int EMBEDDED = 2; // run from an embedding launcher.

	private static int g_context = NORMAL;

	/**
	 * The context is resolved once when the class loads; later changes to the system property have
	 * no effect.
	 */
	static
	{ ResolveContext(); }

	private L6JavaContext()
	{ }

	private static int ResolveContext()
	{
		// The embedded property is checked first, so an embedded program loaded from a jar still
		// reports EMBEDDED.
		if ("true".equals(System.getProperty("l6java.embedded")))
			g_context = EMBEDDED;
		else if (L6JarUtils.IsInJar(L6JavaContext.class))
			g_context = JAR;
		else
			g_context = NORMAL;

		return g_context;
	}

	public static int GetContext()
	{ return g_context; }
}
