/*
 * Copies selected files from a source directory tree into an output directory, and the selection
 * comes from ".autojar" entry files found in the scanned directories. main turns the command line
 * into a source, a target and a recurse flag. Run resolves those paths, gathers AutoJarEntry pairs
 * of source file and destination subpath through the recursive ScanDir, then copies each source
 * into its subpath under the output. ScanDir first reads every entry file in a directory, which
 * can set the destination base, add files, start sub-scans, add extensions and fill an
 * EntryFilter. Only after that does it classify the directory's listing with that filter.
 */
package cmn.l6java.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class L6AutoJar
{

	public static void main (String[] args)
	{
		L6AutoJar ajar = new L6AutoJar ();
		String options = "";
		String dir = null;
		String target = null;
		int i = 0;

		// One argument is the target. Two are source and target. With three or more, the first is
		// an option string and any beyond the third are ignored. With none, both stay null and Run
		// falls back to "." and "./autojar".
		if (args.length == 1)
			target = args[i++];
		else if (args.length == 2)
		{
			dir = args[i++];
			target = args[i++];
		}
		else if (args.length >= 3)
		{
			options = args[i++];
			dir = args[i++];
			target = args[i++];
		}
		// options defaults to "" so this works for short argument lists. Any 'r' in the option
		// string, such as "-r", turns on recursion into directories that no rule matches.
		boolean option_recurse = (-1 != options.indexOf ('r'));

		ajar.Run (dir, target, option_recurse);
	}


	public L6AutoJar ()
	{
	}

	/**
	 * Paths beginning with "." are used as given, so "./src" or "../src" stay relative to the
	 * working directory. Any other path is placed under ".", so "src" becomes "./src".
	 */
	public File GetRelativeFile (String path)
	{
		File result;
		if (path.startsWith ("."))
			result = new File (path);
		else
			result = new File (".", path);
		return result;
	}


	public void Run (String src, String dst, boolean option_recurse)
	{
		File dir, out;
		String[] extensions = new String[0];

		try
		{
			if (src != null)
			{
				dir = GetRelativeFile (src);
			}
			else
			{
				dir = new File (".");
			}
			// The default output is an "autojar" directory inside the source directory, and a
			// given target replaces it entirely.
			out = new File (dir, "autojar");
			if (dst != null)
			{
				out = GetRelativeFile (dst);
			}

			// The output root is created before scanning, and each entry's subdirectory is created
			// below it in the loop.
			out.mkdirs ();

			// The top-level scan starts with an empty prefix and no extensions, so only entry-file
			// commands decide what is selected.
			Vector entries = ScanDir ("", dir, extensions, option_recurse);
			AutoJarEntry[] p = (AutoJarEntry[]) entries.toArray (new AutoJarEntry[entries.size ()]);

			for (int i = 0; i < p.length; i++)
			{
				File entry = p[i].source;
				// dest_path is the base that was in force when the entry was collected. An empty
				// base puts the copy directly in the output root.
				File tar = new File (out, p[i].dest_path);
				if (!tar.exists ())
					tar.mkdirs ();
				System.out.println (entry.getName () +
					"  --->  " + p[i].dest_path);
				Copy (entry, tar);
			}
		}
		catch (IOException exc)
		{
			// An IOException here can only come from reading an entry file during the scan, and it
			// ends the run before anything is copied.
			exc.printStackTrace ();
		}
	}

	/**
	 * Non-recursive listing of dir that uses only the given extension rules plus whatever its own
	 * ".autojar" file adds.
	 */
	public Vector ScanForFiles (File dir, String[] extensions) throws IOException
	{
		return ScanDir ("", dir, extensions, false);
	}

	/**
	 * Returns the entries for dir, with prefix as the starting destination base. A null listing,
	 * as for a missing directory or a plain file, yields an empty result.
	 */
	private Vector ScanDir (String prefix, File dir, String[] extensions, boolean option_recurse)
		throws IOException
	{

		File[] fs = dir.listFiles ();
		if (fs == null)
			fs = new File[0];
		EntryFilter flt = new EntryFilter (extensions);
		// base is local to this call, so a "base:" line changes the destination only for entries
		// collected later here and for the sub-scans started from here, never for the caller.
		String base = prefix;
		Vector result = new Vector ();

		// First pass: every entry file is read before any file is classified, so the rules it adds
		// to flt apply to the whole listing wherever the entry file sorts.
		for (int i = 0; i < fs.length; i++)
		{
			 if (fs[i].getName ().equals (".autojar"))
			 {

				/*
				 * Process an entry file
				 */
				System.out.println ("reading entry file: " + fs[i].getPath ());
				BufferedReader entryin = new BufferedReader (new FileReader (fs[i]));
				String cmd;
				cmd = entryin.readLine ();
				while (cmd != null)
				{
					if (cmd.startsWith ("base:"))
					{
						// The text after "base:" is used verbatim, e.g. "base:lib/ext" sends later
						// entries to lib/ext under the output.
						base = cmd.substring (5);
					}
					else if (cmd.startsWith ("add:."))
					{
						// Only paths starting with "." are taken as explicit paths, and
						// substring(4) keeps that dot, so "add:./doc/readme.txt" adds
						// dir/./doc/readme.txt. Other "add:" lines fall through to the filter as
						// name rules.
						result.add (
							new AutoJarEntry (
								new File (dir, cmd.substring (4)), base));
					}
					else if (cmd.startsWith ("scan:."))
					{
						// As with add, the leading "." stays, so "scan:./src" scans dir/./src into
						// base + separator + "src". This recurses fully regardless of
						// option_recurse.
						File p = new File (dir, cmd.substring (5));
						Vector pp = ScanDir (base + File.separator + p.getName (), p, extensions, true);
						result.addAll (pp);
					}
					else if (cmd.startsWith ("ext:"))
					{
						// extensions is rebuilt one element longer, so the caller's array is
						// untouched. flt was built from the earlier array, so a new extension
						// affects only sub-scans started after this line, not this directory's
						// filter.
						String e = cmd.substring (4);
						String[]  exts = new String[extensions.length +1];
						int j;
						for (j = 0; j < exts.length - 1; j++)
							exts[j] = extensions[j];
						exts[exts.length - 1] = e;
						extensions = exts;
					}
					else
					{
						// Any other line, including "add:name", "add:*.ext", "scan:name" and
						// "scan:*suffix", becomes a filter rule checked in file order after the
						// extension rules.
						flt.AddCmd (cmd);
					}
					cmd = entryin.readLine ();
				}
				entryin.close ();
			}
		}
		// Second pass: each listed entry, the ".autojar" file included, is classified by the first
		// matching rule.
		for (int i = 0; i < fs.length; i++)
		{
			int e = flt.GetAction (fs[i]);
			switch (e)
			{
				case EntryFilter.ADD:
				{
					result.add (new AutoJarEntry (fs[i], base));
					break;
				}
				case EntryFilter.SCAN:
				{
					if (fs[i].isDirectory ())
					{
						// Sub-scans pass true, so recursion below a matched directory is
						// unconditional. A plain file matched by a scan rule is skipped.
						Vector pp = ScanDir (base + File.separator + fs[i].getName (), fs[i], extensions, true);
						result.addAll (pp);
					}
					break;
				}
				default:
				{
					// Unmatched directories are descended into only with the 'r' option, and
					// unmatched files are never added.
					if (option_recurse)
					{
						if (fs[i].isDirectory ())
						{
							Vector pp = ScanDir (base + File.separator + fs[i].getName (), fs[i], extensions, true);
							result.addAll (pp);
						}
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Pairs a file to copy with the subpath of the output directory it is copied into.
	 */
	public static class AutoJarEntry
	{
		public AutoJarEntry (File source, String path)
		{
			this.source = source;
			// Forward slashes in a base are turned into the platform separator, so entry files can
			// use '/' everywhere.
			this.dest_path = path.replace ('/', File.separatorChar);
		}
		public File source;
		public String dest_path;
	}

	/**
	 * Returns the part of file_within's path after file's path when it starts with it, e.g. "a/b"
	 * within "a/b/c" gives "/c", and null otherwise. The test is a plain string prefix.
	 */
	private String GetRelativePath (File file, File file_within)
	{
		if (file_within.getPath ().indexOf (file.getPath ()) != 0)
			return null;
		return file_within.getPath ().substring (file.getPath ().length ());
	}

	/**
	 * Same plain string prefix test as above, applied to paths given as strings.
	 */
	private String GetRelativePath (String path, String path_within)
	{
		if (path_within.indexOf (path) != 0)
			return null;
		return path_within.substring (path.length ());
	}

	/**
	 * Copies src, whether a file or a whole directory, into dst_dir under its own name, replacing
	 * what is there. Copying a file onto its own path returns false without touching it.
	 */
	private static boolean Copy (File src, File dst_dir)
	{
		File dst = new File (dst_dir, src.getName ());
		if (src.getPath ().equals (dst.getPath ()))
			return false;

		if (dst.exists ())
			dst.delete ();
		try
		{
			if (src.isDirectory ())
			{

				File[] srces = src.listFiles ();
				// mkdir needs dst_dir to exist, which Run ensures by creating each entry's
				// directory first. If mkdir fails, the directory copy stops here.
				if (!dst.mkdir ())
					return false;
				boolean result = true;
				for (int i = 0; i < srces.length; i++)
					result |= Copy (srces[i], dst);
				return result;
			}
			else
			{
				InputStream in = new BufferedInputStream (new FileInputStream (src));
				OutputStream out = new BufferedOutputStream (new FileOutputStream (dst));
				if (in == null || out == null)
					return false;

				int br;
				// Bytes are moved in 1024-byte chunks until read returns -1 at end of file.
				byte[] buffer = new byte[1024];
				while ((br = in.read (buffer)) != -1)
					out.write (buffer, 0, br);
				in.close ();
				out.flush ();
				out.close ();
				return true;
			}
		}
		catch (IOException exc)
		{
			// Any I/O error while opening or copying ends the copy with false.
			return false;
		}
	}

	/**
	 * Deletes dir depth first, emptying each subdirectory before removing it and finally dir
	 * itself. A non-directory returns false at once.
	 */
	private static boolean DeleteDirectory (File dir)
	{
		boolean changed = true;
		if (!dir.isDirectory ())
			return false;
		File[] tmp = dir.listFiles ();
		// An empty or unlistable directory is deleted directly.
		if (tmp == null || tmp.length == 0)
			return dir.delete ();
		for (int i = 0; i < tmp.length; i++)
		{
			File f = tmp [i];

			if (f.isDirectory ())
				changed |= DeleteDirectory (f);
			else
				changed |= f.delete ();
		}
		changed |= dir.delete ();
		return changed;
	}

	/**
	 * Deletes f whether it is a single file or a directory tree.
	 */
	private static boolean ForceDelete (File f)
	{
		if (f.isDirectory ())
			return DeleteDirectory (f);
		else
			return f.delete ();
	}

	/**
	 * Ordered list of rule strings matched against file names, where the first rule that matches
	 * gives the action.
	 */
	public class EntryFilter
	{
		Vector flt = new Vector ();

		public static final int ADD = 1;
		public static final int SCAN = 2;

		public EntryFilter (String[] extensions)
		{
			// Each extension becomes a suffix rule, e.g. ".class" gives "add:*.class", and these
			// come before any entry-file rules.
			if (extensions != null)
			{
				for (int i = 0; i < extensions.length; i++)
					flt.add ("add:*" + extensions[i]);
			}
		}

		/**
		 * Returns ADD or SCAN when rule e matches f's name, or -1 otherwise. Rules shorter than
		 * two characters never match. For "scan:" the exact-name test runs before the suffix test,
		 * so "scan:*x" matches a name ending in "x" only after the exact test for "*x" fails.
		 */
		private int Try (String e, File f)
		{
			if (e == null)
				return -1;
			if (e.length () < 2)
				return -1;
			if (e.startsWith ("add:*") && f.getName ().endsWith (e.substring (5)))
				return ADD;
			if (e.startsWith ("add:") && f.getName ().equals (e.substring (4)))
				return ADD;
			if (e.startsWith ("scan:") && f.getName ().equals (e.substring (5)))
				return SCAN;
			if (e.startsWith ("scan:*") && f.getName ().endsWith (e.substring (6)))
				return SCAN;
			return -1;
		}

		public void AddCmd (String cmd)
		{
			flt.add (cmd);
		}

		/**
		 * Returns the action of the first matching rule in list order, or -1 when none match,
		 * which ScanDir treats as unmatched.
		 */
		public int GetAction (File dir)
		{
			for (int i = 0; i < flt.size (); i++)
			{
				int e = Try ((String) flt.get (i), dir);
				if (e != -1)
					return e;
			}
			return -1;
		}
	}
}
