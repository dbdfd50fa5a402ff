package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class L6JarUtils
{
	/**
	 * Pairs a jar entry with its destination file, so extraction can start after all entries have
	 * been listed.
	 */
	private static class EntryPair
	{
		public ZipEntry zipentry;
		public File file;
		public EntryPair(ZipEntry zipentry, File file)
		{
			this.zipentry = zipentry;
			this.file = file;
		}
	}


	private L6JarUtils()
	{ }

	public static boolean IsInJar(Class refclass)
	{
		// Only "%20" is decoded; other URL escapes in the code source path stay encoded.
		String urlpath = refclass.getProtectionDomain().getCodeSource().getLocation().getFile().replaceAll("%20", " ");
		// A code source that is a regular file is taken to be a jar; a class directory is not.
		return (new File(urlpath)).isFile();
	}

	/** Returns the directory containing the jar file this class was loaded from.
	  * If this class file is not loaded within a jar file, returns null. */
	public static File GetBaseDirectory()
	{
		return GetBaseDirectory(L6JarUtils.class);
	}

	public static File GetBaseDirectory(Class refclass)
	{
		File f = new File(refclass.getProtectionDomain().getCodeSource().getLocation().getFile().replaceAll("%20", " "));
		return (f.isFile() ? f.getParentFile() : null);
	}

	public static JarFile GetJarFile(Class refclass)
	{
		File f = new File(refclass.getProtectionDomain().getCodeSource().getLocation().getFile().replaceAll("%20", " "));
		if (f.isFile() == false) return null;
		try
		{
			return new JarFile(f);
		}
		catch (IOException e)
		{ L6Dbg.pl("Error reading jar file!"); }
		return null;
	}

	/** @param localprefix The path inside the jar file that you want to extract. If it is a directory, you will also get that directory in the extraction.
	  * @param dest_dir The directory that the file will get extracted to.
	  * @return Returns false if the jar file could not be read; failures on single entries are only logged.
	  * Note: If you make localprefix="" for example, then the ROOT jar directory (".") will be sent into dest_dir. */
	public static boolean Extract(Class refclass, String localprefix, File dest_dir)
	{ return Extract(refclass, localprefix, dest_dir, true); }

	/** @param localprefix The path inside the jar file that you want to extract. If it is a file, you WILL get that file in the extraction.
	  * @param preparent Specifies wether or not to include the parent (ie "foo" in "/foo/") in the filename.
	  * @param dest_dir The directory that the file will get extracted to.
	  * @return Returns false if the jar file could not be read; failures on single entries are only logged.
	  * Note: If you make localprefix="" then the ROOT jar directory (".") will be sent into dest_dir. */
	public static boolean Extract(Class refclass, String localprefix, File dest_dir, boolean preparent)
	{
		try
		{
			// GetJarFile returns null outside a jar; the NullPointerException from entries() is
			// then caught below and the method returns false.
			JarFile jarfile = GetJarFile(refclass);
                        Vector vec = new Vector();
			Enumeration e = jarfile.entries();
			while (e.hasMoreElements())
			{
				ZipEntry current = (ZipEntry)e.nextElement();
				String current_filename = current.getName();

				if (current_filename.startsWith(localprefix))
				{
					String relative_path = GetRelativeJarPath(localprefix, current_filename, preparent);
					File newfile = new File(dest_dir, relative_path);
					// Targets that already exist are skipped, so earlier extractions are never
					// overwritten.
					if (newfile.exists() == false)
                                                vec.add(new EntryPair(current, newfile));
				}

			}

                        for (int i=0; i < vec.size(); i++)
                        {
                            EntryPair pair = (EntryPair)vec.get(i);
                            if (Extract(jarfile, pair) == false)
                                    L6Dbg.pl("Error: could not extract jar entry '"+pair.zipentry.getName()+"'  to file  '"+pair.file+"'");
                        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private static boolean Extract(JarFile jarfile, EntryPair pair)
	{
		try
		{
			if (pair.zipentry.isDirectory())
				return pair.file.mkdir();

			// Parent directories are created here because a file entry can come before its
			// directory entry, or that entry may be missing.
			if (pair.file.getParentFile().exists() == false)
			{
				if (pair.file.getParentFile().mkdirs() == false)
					return false;
			}

			InputStream is = new BufferedInputStream(jarfile.getInputStream(pair.zipentry));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(pair.file));
			for (;;)
			{
				byte buffer[] = new byte[2048];
				int len = is.read(buffer);
				// A zero-length read also stops the copy; this cannot happen with a non-empty
				// buffer.
				if (len <= 0)
					break;
				os.write(buffer, 0, len);
			}
			os.flush();
			os.close();
			is.close();
		}
		catch (IOException e)
		{
			L6Dbg.ex(e, 1);
			return false;
		}

		return true;
	}

	private static String GetParentPath(String path)
	{
		if (path.length() < 1)
			return "";
		int index = path.lastIndexOf('/');
		// A trailing slash is ignored, so the parent of "a/b/" is "a", and "b/" has the parent "".
		if (index == path.length()-1) // Trailing slash
			index = path.substring(0, path.length()-1).lastIndexOf('/');
		if (index == -1)
			return "";
		else return path.substring(0, index);
	}

	private static String GetRelativeJarPath(String jarprefix, String fullpath, boolean preparent)
	{ return fullpath.substring((preparent ? GetParentPath(jarprefix).length() : jarprefix.length())); }
}
