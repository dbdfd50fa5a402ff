package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Utility class used to manage an L6Java project manifest for programs running embedded.
 */
public class L6EmbeddedUtils
{
	/**
	 * Ordered list of resource names, with a cached array rebuilt lazily after the list changes.
	 */
	public static class EmbeddedManifest
	{
		private Vector m_names = new Vector(128);
		private String m_cached_array [] = null;

		private EmbeddedManifest()
		{ }

		/** Returns a list (actually a ref of an internal list) of all filenames contained in the manifest. */
		public synchronized String [] GetNames()
		{
			// The array is built once and handed out as-is; callers share it until AddNames resets
			// the cache.
			if (m_cached_array == null)
			{
				m_cached_array = new String[ m_names.size() ];
				m_cached_array = (String[])m_names.toArray(m_cached_array);
			}

			return m_cached_array;
		}

		private synchronized void AddNames(String []names)
		{
			for (int i=0; i < names.length; i++)
				m_names.add(names[i]);
			m_cached_array = null;
		}
	}

	private static EmbeddedManifest g_manifest = null;

	/** Tell the launcher running the embedded program to come to an end. */
	private native static void nativeShutdownLauncher();

	/** Tell the launcher running the embedded program to hide the splash (if there is one). */
	private native static void nativeHideSplash();

	protected native static Object nativeLoadModule(String modulename, String entrypointname);

	/** When false, files that already exist in the destination directory are not overwritten during extraction. */
	private static boolean OVERWRITE_EXISTING_EXTRACTED_FILES = false;

	private L6EmbeddedUtils()
	{ }

	/** Shutdown the launcher.
	 * <br>If the program is not running embedded, this method has no effect. */
	public static void ShutdownLauncher()
	{
		if (!IsRunningEmbedded()) return;
		try
		{
			nativeShutdownLauncher();
		}
		catch (Exception e)
		{ L6Dbg.pl("ShutdownLauncher failed!"); }
	}

	/** Tells the launcher to hide its splash screen, if there is one. */
	public static void HideLauncherSplash()
	{
		if (!IsRunningEmbedded()) return;
		try
		{
			nativeHideSplash();
		}
		catch (Exception e)
		{
			L6Dbg.ex(e);
		}
	}

	/** Adds the names given to a manifest that will be used if you are running embedded. */
	public static void AddManifestNames(String []names)
	{
		// The manifest is created on first use, so GetManifest() stays null until some names are
		// added.
		if (g_manifest == null) g_manifest = new EmbeddedManifest();
		g_manifest.AddNames(names);
	}

	/** Returns wether or not the program is running embedded.
	 * If this method returns true, GetBaseDirectory() gives the directory to use as the base of all resource paths. */
	public static boolean IsRunningEmbedded()
	{ return (L6JavaContext.GetContext() == L6JavaContext.EMBEDDED); }

	/** Extracts all manifest files found under the given base directory into dest_dir.
	 * @return Returns true if all were successfully loaded.
     **/
    public static boolean Extract(String basedir, File dest_dir)
    {
		// With no manifest there is nothing to extract, and the result is false.
		if (g_manifest == null) return false;
		String resources[] = g_manifest.GetNames();
        boolean success = true;
        for (int n=0; n < resources.length; n++)
		{
			String relativepath = GetRelativePath(basedir, resources[n]);
			if (relativepath != null)
			{
                // One failure makes the result false, but the remaining files are still extracted.
                success &= ExtractFile(basedir, relativepath, dest_dir);
			}
		}
        return success;
    }

    private static boolean ExtractFile(String basedir, String relativepath, File dest_dir)
    {
        File destfile = new File(dest_dir, relativepath);
		// A separator is added so "res" and "x.png" form "res/x.png"; an empty basedir is left as
		// is.
		basedir = FixPath(basedir, false);
		if (basedir.equals("") == false && basedir.endsWith("/") == false)
			basedir = basedir + "/";
        try
        {
           // Names ending in '/' stand for directories and are created, never copied.
           if (relativepath.endsWith("/")) // Directory resource file.
           {
              if (destfile.exists()) return true;
              return destfile.mkdirs();
           }
           if (destfile.exists() && OVERWRITE_EXISTING_EXTRACTED_FILES == false) return true;
           // getResourceAsStream returns null for a missing resource, which counts as a failure.
           InputStream is = L6EmbeddedUtils.class.getClassLoader().getResourceAsStream(basedir + relativepath);
           if (is == null) return false;
           FileOutputStream fos = new FileOutputStream(destfile);
           int total = 0;
		   byte buffer[] = new byte[1024];
           for (int readval=0; (readval = is.read(buffer)) != -1; )
           {
              fos.write(buffer, 0, readval);
           }
           is.close();
           fos.flush();
           fos.close();
        }
        catch (IOException e)
        {
           L6Dbg.ex(e, 1);
           return false;
        }
        return true;
    }


    private static String FixPath(String path, boolean addslash)
    {
		// Runs of two or more slashes become one, e.g. "a//b///c" becomes "a/b/c".
		String newpath = path.replaceAll("///*","/");
		if (addslash && newpath.endsWith("/") == false)
			newpath += "/";

		// A single leading "./" or "/" is removed so names compare as classloader-relative paths,
		// e.g. "/res/" becomes "res/".
		if (newpath.startsWith("./"))
			newpath = newpath.substring(2);
		else if (newpath.startsWith("/"))
			newpath = newpath.substring(1);
        return newpath;
    }

    /** Extracts the relative resource file name, or returns null if the requested filepath is not within the basedir. */
    private static String GetRelativePath(String basedir, String absresourcepath)
    {
		basedir = FixPath(basedir, true);
		absresourcepath = FixPath(absresourcepath, false);
		// The trailing slash added to basedir stops "res" from matching "resources/x".
		if (absresourcepath.startsWith(basedir))
			return absresourcepath.substring(basedir.length());
		else if (basedir.equals(""))
			return absresourcepath;
		else
			return null;
    }


	
	public static File GetBaseDirectory()
	{
		if (IsRunningEmbedded() == false) return null;
		String s = System.getProperty("l6java.embedded_basedir");
		return (s == null ? null : new File(s));
	}
	/** Returns null if no manifest names have been added. */
	public static EmbeddedManifest GetManifest()
	{ return g_manifest; }
}
