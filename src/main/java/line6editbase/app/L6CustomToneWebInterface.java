package line6editbase.app;

/**
 * The application's link to the online tone library: it keeps the server page that the library
 * dispatches the application to.
 */
public class L6CustomToneWebInterface
{
	/**
	 * null until SetDispatchPage is called.
	 */
	private static String g_dispatch_page = null;

	/**
	 * Static only; never instantiated.
	 */
	private L6CustomToneWebInterface()
	{
	}

	/** page: a server-relative path, e.g. "/dispatch/app.html" */
	public static void SetDispatchPage(String page)
	{
		g_dispatch_page = page;
	}
}
