/*
 * Static helpers for file names, deletion and copy/move, plus modal dialogs for overwrite, rename
 * and new-folder prompts. The name helpers handle extensions and build collision-free names such
 * as "copy of x" or "x [2]". CopyMoveFile and CopyMoveFolder call each other through
 * CopyMoveFilesInto to walk a tree. One CopyInfo is passed down the whole walk and carries the
 * operation, the overwrite answer, whether to keep asking, and a cancel result that stops the
 * remaining siblings. Progress is counted in whole kilobytes: SetMaxCopyProgress sets the total,
 * and each file adds its size divided by 1024.
 */
package cmn.l6java.io;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Signal;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.io.File;

public class L6FileUtils {

	/**
	 * Overwrite choice codes returned by the yes/no form of AskOverwrite: a yes answer gives 2 and
	 * a no answer gives 1, matching the 2/1 codes that ApplyConfirmResult reads as YES/NO.
	 */
	public static final int	ASK_OVERWRITE		= 2;
	public static final int	FORCE_OVERWRITE	= 1;
	public static final int	DONT_OVERWRITE		= 0;

  private static final int COPY_NOP = 0x01;  // no operation
  private static final int COPY_OK = 0x02;   // still good to go
  private static final int COPY_FAIL = 0x04; // do not copy this file for some reason
  private static final int COPY_YESALL = 0x08;
  private static final int COPY_NOALL = 0x10;
  private static final int COPY_CANCEL = 0x20;

  /**
   * Nine characters counted as illegal in a file name; both HasIllegalChars and PrepareFileName
   * scan against this set.
   */
  private static final String ILLEGALCHARS = "/\\?*\"<>|:";

  public static boolean HasIllegalChars (File f) {
    return HasIllegalChars(f.getName());
	}
  
	/**
	 * Compares every character of the name with every illegal character and returns on the first
	 * match, so an empty name gives false.
	 */
	public static boolean HasIllegalChars (String name) {
    int num_illegal = ILLEGALCHARS.length();
    int l = name.length();
    for (int s=0; s<l; ++s) {
      for (int i=0; i<num_illegal; ++i) {
        if ((ILLEGALCHARS.charAt(i) == name.charAt(s))) {
          return true;
        }
      }
    }
    return false;  
  }


  /**
   * Replaces illegal characters first and then appends the extension unless the name already ends
   * with it.
   */
  public static String PrepareFileName (String name, String ext) {
    return AddExtension(PrepareFileName(name), ext);
  }

  
  /**
   * With incr false the path may already exist; with incr true the name is bumped with " [n]"
   * until no file of that name exists.
   */
  public static File PrepareFileName (File dir, String name, String ext, boolean incr) {
    File f = new File(dir, AddExtension(PrepareFileName(name), ext));
    if (!incr)
      return f;

    while (f.exists())
      f = GetNextIncrementalFile(f);
    return f;
  }


  /**
   * Builds the next name in a " [n]" series: "report.txt" becomes "report [1].txt", and "report
   * [3].txt" becomes "report [4].txt". The extension comes back lowercased, so "Photo.JPG" becomes
   * "Photo [1].jpg".
   */
  private static File GetNextIncrementalFile (File f) {
    String ext = GetFileExtension(f);
    String name = GetNameWithoutExtension(f);
    // Default result when the name has no usable bracketed number.
    String out = name + " [1]";

    if (name == null)
      return null;

    if (name.endsWith("]")) {
      int left = name.lastIndexOf('[');
      // Requires at least one character between '[' and the final ']', so "x[]" falls through to
      // the default "x[] [1]".
      if ((left != -1) && (left < (name.length()-2))) {
        String snum = name.substring(left+1, name.length()-1); // number between the brackets
        int i = -1;
        try {
          // A non-numeric bracket such as "x [a]" makes parseInt throw, and the name keeps the
          // default result "x [a] [1]".
          i = Integer.parseInt(snum) + 1;
          out = name.substring(0, left+1) + Integer.toString(i) + "]";
        }
        catch (NumberFormatException ex) {
          // do nothing
        }
      }
    }

    if (ext != null)
      out += "."+ext;

    return new File(f.getParentFile(), out);
  }


  /**
   * Applies GetNextIncrementalFile repeatedly until a name is found that does not exist on disk.
   */
  public static File GetNextNonexistentIncrementalFile (File f) {
    while (f.exists())
      f = GetNextIncrementalFile(f);
    return f;
  }


  /**
   * Sanitises a name by swapping each illegal character for '_', so "a/b:c" becomes "a_b_c"; the
   * length is unchanged.
   */
  public static String PrepareFileName (String name) {
    int l = name.length();
    StringBuffer buff = new StringBuffer(l);
    char c;
    boolean illegal = false;
    int num_illegal = ILLEGALCHARS.length();
    for (int s=0; s<l; ++s) {
      illegal = false;
      c = name.charAt(s);
      // The inner loop stops at the first match via the illegal flag.
      for (int i=0; (i<num_illegal) && !illegal; ++i) {
        if ((ILLEGALCHARS.charAt(i) == c))
          illegal = true;
      }
      if (illegal)
        buff.append('_');
      else
        buff.append(c);
    }
    return buff.toString();
  }


	public static String GetFileExtension (File f) {
		return GetFileExtension(f.getName());
	}


	/**
	 * Takes the text after the last dot, lowercased, or null when there is no dot;
	 * "archive.tar.GZ" gives "gz" and "notes." gives "".
	 */
	public static String GetFileExtension (String path) {
		int i = path.lastIndexOf(".");
  	if (i == -1)
  		return null;
  	else {
  		int n = path.length();
  		return path.substring(i+1, n).toLowerCase();
		}
  }


	public static String GetNameWithoutExtension (File f) {
		return GetNameWithoutExtension(f.getName());
	}


	/**
	 * Drops everything from the last dot on; a name with no dot comes back unchanged.
	 */
	public static String GetNameWithoutExtension (String s) {
		int i = s.lastIndexOf(".");
		if (i == -1)
			return s;
		else
			return s.substring(0, i);
	}


	/**
	 * The check is case-insensitive: ("a.TXT", "txt") stays "a.TXT", while ("a", "txt") becomes
	 * "a.txt". The extension is appended in the caller's case.
	 */
	public static String AddExtension (String name, String ext) {
		if (ext == null)
			return name;
		else {
			String lower_ext = ext.toLowerCase();
			if (!name.toLowerCase().endsWith("."+lower_ext))
        return (name + "." + ext);
			return name;
		}
  }


	/**
	 * Null input comes back as null; otherwise the same parent is kept and only the name gets the
	 * extension.
	 */
	public static File AddExtension (File f, String ext) {
		if (f == null)
			return f;
		String name = f.getName();
		if (name == null)
			return f;
		else
			return new File(f.getParentFile(), AddExtension(name, ext));
	}


	/**
	 * Strips the last extension and adds new_ext, so ("data.csv", "txt") gives "data.txt"; a null
	 * new_ext just removes the extension.
	 */
	public static File ReplaceExtension (File f, String new_ext) {
		return new File(f.getParentFile(), AddExtension(GetNameWithoutExtension(f), new_ext));
  }


	public static boolean FileExists (String s) {
		return (new File(s)).exists();
  }


	public static boolean IsWritable (String s) {
		return (new File(s)).canWrite();
  }


	public static String NameFromPath (String path) {
		return (new File(path)).getName();
  }
  
  public static String GetParentPath (String path) {
  	return (new File(path)).getParent();
  }


  /**
   * Returns the given path if it is free. Otherwise "a.txt" becomes "copy of a.txt", and if that
   * is taken the numbered series follows: "copy of a [1].txt", then "[2]" and so on.
   */
  private static File FindAltCopyFile (File f) {
    if (!f.exists())
      return f;
    else {
      // A name already starting with "copy of " is numbered directly instead of getting a second
      // prefix.
      if (f.getName().startsWith("copy of ")) {
        f = GetNextNonexistentIncrementalFile(f);
      }
      else {
        f = new File(f.getParentFile(), "copy of "+f.getName());
        if (f.exists())
          f = GetNextNonexistentIncrementalFile(f);
      }
      return f;
    }
  }



  // check if the 'parent' argument is in the path of 'test'
  public static boolean IsParentOf (File parent, File test) {
    String t = test.getAbsolutePath();
    String p = parent.getAbsolutePath();
    
    if ((t != null) && (p != null)) {
      // Prefix test on absolute paths with trailing separators added, so "/a/bc" does not count
      // as inside "/a/b".
      if (!p.endsWith(File.separator))
        p = p + File.separator;
      if (!t.endsWith(File.separator))
        t = t + File.separator;
      // A path counts as inside itself: "/a/b" against "/a/b" compares "/a/b/" with "/a/b/" and
      // gives true.
      return t.startsWith(p);
    }
    
    else
      return false;
  }


  // be careful with this!
	public static boolean DeleteDirectory (File dir) {
		// Only directories that pass IsDeletable are removed; a plain file passed here returns
		// false.
		if (!dir.isDirectory() || !IsDeletable(dir))
      return false;
    else {
      // A null listing (unreadable directory) is treated like an empty one, and only the directory
      // itself is deleted.
      File[] files = dir.listFiles();
      if (files == null || files.length == 0)
        return dir.delete();
      else {
        boolean ret = true;
        // The &= keeps going after a failed child, so as much as possible is removed while the
        // final result still reports any failure.
        for (int i=0; i<files.length; ++i) {
          if (files[i].isDirectory())
          	ret &= DeleteDirectory(files[i]);
          else
            ret &= files[i].delete();
        }
        // This delete fails if any child was left behind, which also makes the result false.
        ret &= dir.delete();
        return ret;
			}
		}
	}
  
  
  /**
   * Same recursive walk as DeleteDirectory, but each subdirectory is checked with
   * IsDeletableNoPlatformChecking.
   */
  public static boolean DeleteDirectoryNoPlatformChecking (File dir) {
    if (!dir.isDirectory() || !IsDeletableNoPlatformChecking(dir))
      return false;
    else {
      File[] files = dir.listFiles();
      if (files == null || files.length == 0)
        return dir.delete();
      else {
        boolean ret = true;
        for (int i=0; i<files.length; ++i) {
          if (files[i].isDirectory())
          	ret &= DeleteDirectoryNoPlatformChecking(files[i]);
          else
            ret &= files[i].delete();
        }
        ret &= dir.delete();
        return ret;
	    }
	  }
	}


  /**
   * Directories go through the recursive delete; plain files are deleted only if writable and not
   * a root, drive or system file.
   */
  public static boolean ForceDelete (File f) {
    if (f.isDirectory())
      return DeleteDirectory(f);
    else if (IsDeletable(f))
      return f.delete();
    else
      return false;
  }


  public static boolean MoveToRecycleBin (File f) {
    return L6PlatformUtils.MoveToRecycleBin(f);
  }


  /**
   * Null or read-only files are refused before the file-system instance is consulted. After that,
   * roots, drives and files reported as system files are refused.
   */
  public static boolean IsDeletable (File f) {
    if (f == null || !f.canWrite())
      return false;
    // last things last: allow only non-system files
    else {
      L6FileSystem fs = L6FileSystem.GetInstance();
      return !fs.isFileSystemRoot(f) && !fs.isDrive(f) && !fs.isRoot(f) && !L6PlatformUtils.IsSystemFile(f);
    }
	}
  
  
  public static boolean IsDeletableNoPlatformChecking (File f) {
    if (f == null || !f.canWrite())
      return false;
    // last things last: allow only non-system files
    else {
      L6FileSystem fs = L6FileSystem.GetInstance();
      return !fs.isFileSystemRoot(f) && !fs.isDrive(f) && !fs.isRoot(f) && !L6PlatformUtils.IsSystemFile(f);
    }
  }






  /**
   * Sets the bar maximum to the total size in whole KB, with a minimum of 1. For example, files
   * totalling 5000 bytes give 5000/1024 = 4.
   */
  private static void SetMaxCopyProgress (File[] files, L6ProgressSignal prog) {
    int max=0;
    for (int i=0; i<files.length; ++i) {
      max += GetFileSize(files[i]);
    }
    max = max/1024;
    // Keeps the maximum above zero when all sizes are under 1 KB or the list is empty.
    if (max <= 0)
      max = 1;
    prog.SetMaxProgress(max);
  }


  /**
   * Directory sizes are the recursive sum of their children; files use File.length().
   */
  private static long GetFileSize (File f) {
    long out = 0;
    if (f.isDirectory()) {
      File[] children = f.listFiles();
      for (int i=0; i<children.length; ++i) {
        out += GetFileSize(children[i]);
      }
    }
    else
      out = f.length();
    return out;
  }


  private static void IncCopyProgress (File f, L6ProgressSignal prog) {
    if (f == null || prog == null)
      return;
    // Adds the file's size in whole KB, so a file under 1024 bytes adds nothing.
    prog.Increment((int)(GetFileSize(f)/1024));
  }


	/**
	 * With yes_no_only the answer is 2 for yes and 1 for no; otherwise the multi-button dialog's
	 * code is returned with button 1 as default.
	 */
	public static int AskOverwrite (File srcfile, File dstfile, boolean yes_no_only) {
		String msg =
			"<center>Are you sure you want to overwrite\n<b>"+
			dstfile.getPath()+"</b>\nwith\n<b>"+srcfile.getPath()+"</b> ?</center>";
		if (yes_no_only) {
			if (L6Dialog.ShowYesNo(null, "Overwrite", msg))
				return ASK_OVERWRITE;
			else
				return FORCE_OVERWRITE;
		}
		else
			return L6Dialog.ShowMultiConfirm(javax.swing.JOptionPane.getRootFrame(), "Overwrite", msg, 1);
	}


  public static boolean AskOverwrite (File f1) {
    return L6Dialog.ShowYesNo(null, "Overwrite",
                              "<center>The file\n<b>"+
                              f1.getPath()+
                              "</b>\nalready exists! Are you sure you want to replace it?</center>");
	}


	/**
	 * Warns that copying merges into an existing folder of the same name and returns the
	 * multi-button dialog's code.
	 */
	public static int AskOverwriteFolder (File src, File dst) {
		String msg =
			"<center>The path\n<b>"+
			dst.getParent()+
			"</b>\nalready contains a folder named <b>"+
			src.getName()+
			"</b>. Are you sure you want to copy? Doing so will overwrite files in the destination folder that have the same name as those in the source folder.</center>";
    return L6Dialog.ShowMultiConfirm(javax.swing.JOptionPane.getRootFrame(), "Overwrite", msg, 1);
  }
  
  
  /**
   * The wording switches between file and folder depending on the source.
   */
  public static int AskMoveOverwrite (File src, File dst) {
    String msg = 
      "<center>The path\n<b>"+
      dst.getParent()+
      "</b>\nalready contains a "+((src.isDirectory())?("folder"):("file"))+" named <b>"+
      src.getName()+
      "</b>. Are you sure you want to move? Doing so will overwrite the destination "+((src.isDirectory())?("folder and all of it's contents."):("file."));
    return L6Dialog.ShowMultiConfirm(javax.swing.JOptionPane.getRootFrame(), "Overwrite", msg, 1);
  }
  
  
  /**
   * Both branches return codes that ApplyConfirmResult understands. The yes/no form maps to 2
   * (yes) or 1 (no), so it never produces the codes that stop further prompts.
   */
  private static int ShowConfirm (String title, String message, boolean yesallnoall, int default_btn) {
    if (yesallnoall) {
      return L6Dialog.ShowMultiConfirm(javax.swing.JOptionPane.getRootFrame(), title,
                                       message, default_btn);
    }
    else {
      return (L6Dialog.ShowYesNo(javax.swing.JOptionPane.getRootFrame(), title,
                                 message)) ? (2) : (1);
    }
  }
  
  
  /**
   * Decides whether an existing destination may be replaced and returns a CopyInfo result. A
   * missing destination gives YES immediately. With ask off, the preset copy.result is returned;
   * otherwise the user is prompted and the answer is stored in copy.
   */
  private static int MaybeAskOverwrite (File sfile, File dfile, CopyInfo copy, boolean force_dialog) {
    
    // diff messages when moving vs copying
    String operation_gerund = "";
    String operation_verb = ((copy.operation == CopyInfo.MOVE) ? ("move") : ("copy"));
    
    if (dfile.exists()) {
      // Every call site shown passes false for force_dialog, so here copy.ask alone decides
      // whether to prompt.
      if (force_dialog || copy.ask) {
        String msg;
        switch (copy.operation) {
          default:
            if (dfile.isDirectory()) {
              msg = "<center>The folder <b>"+
                dfile.getParentFile().getName()+"</b> already contains a subfolder named <b>"+
                sfile.getName()+"</b>. Are you sure you want to "+operation_verb+"? Doing so will overwrite files in the destination folder that have the same name as those in the source folder.</center>";
            }
            else {
              msg = "<center>Are you sure you want to overwrite\n<b>"+
                dfile.getName()+"</b>\nwith\n<b>"+sfile.getName()+"</b> ?</center>";
            }
            // copy.multi_file selects the dialog that offers yes-to-all and no-to-all instead of
            // plain yes/no.
            int rslt = ShowConfirm("Overwrite", msg, copy.multi_file, 1);
            return copy.ApplyConfirmResult(rslt);
        }
      }
      else
        return copy.result;
    }
    else
      return CopyInfo.YES;
  }


	/**
	 * Copies or moves each source into dstfolder under its own name. A failed item makes the
	 * result false but does not stop the loop; only a CANCEL result ends it early.
	 */
	public static boolean CopyMoveFilesInto (File[] sfiles, File dstfolder, CopyInfo copy, L6ProgressSignal prog,
                                           L6Signal cancel_sig) {
    // The flag is only ever turned on here, so once a batch has several items, nested calls keep
    // offering the to-all buttons.
    copy.multi_file |= (sfiles.length > 1);

		boolean ret = true;
    for (int i=0; i<sfiles.length; ++i) {
      File sub_dst = new File(dstfolder, sfiles[i].getName());
      if (!CopyMoveFile(sfiles[i], sub_dst, copy, prog, cancel_sig))
        ret = false;
			// copy.result becomes CANCEL when the user cancels an overwrite prompt, or when ask is
			// off and result was preset to CANCEL.
			if (copy.result == CopyInfo.CANCEL) {
				ret = false;
				break;
			}
    }
		return ret;
	}


	/**
	 * Copies or moves one file, or hands a directory to CopyMoveFolder. Items rejected by the
	 * filter, and same-path items that are not duplicated, count as success. A move is a single
	 * renameTo; a copy streams 1 KB blocks while advancing the progress bar and checking
	 * cancel_sig.
	 */
	public static boolean CopyMoveFile (File sfile, File dfile, CopyInfo copy, L6ProgressSignal prog, L6Signal cancel_sig) {
		
		// no file to copy common sense checks
		if (!copy.IsRelevantFile(sfile))
			return true;
		
    // if source and destination are the same path,
    // based on general preferences, we will ignore copying or
    // automatically generate "copy of" files
		if (sfile.getPath().equals(dfile.getPath())) {
		  // Only a copy into the same path gets a "copy of" name; a move onto itself is skipped.
		  if (copy.generate_copies_in_same_dir && (copy.operation == CopyInfo.COPY))
		    dfile = FindAltCopyFile(dfile);
		  else {
  			// The skipped file's size is still added, so the bar total from SetMaxCopyProgress is
  			// still reached.
  			IncCopyProgress(dfile, prog);
  			return true;
			}
		}
		
		// check the file status to prepare for copy/move
		if (sfile.isDirectory()) {
      // Folders make their own overwrite decisions, so no prompt is shown here for them.
      return CopyMoveFolder(sfile, dfile, copy, prog, cancel_sig);
		}
		else {
			// if destination exists, check copy status
			int dfile_status = MaybeAskOverwrite(sfile, dfile, copy, false);
			// With YES, an existing destination is either sidestepped with an alternate name or
			// removed first. An existing folder is removed only when delete_existing_folders is
			// set.
			if (dfile_status == CopyInfo.YES) {
        if (dfile.exists()) {
  				// if "generate alternate" names is selected
          if (copy.generate_alt_names) {
            dfile = FindAltCopyFile(dfile);
    			}
    			else if (dfile.isDirectory()) {
            if (copy.delete_existing_folders) {
      				if (!DeleteDirectory(dfile))
      					return false;
      			}
    			}
    			else {
    				// A failed delete of an existing destination file aborts this item before
    				// anything is written.
    				if (!dfile.delete())
    					return false;
          }
				}
			}
			else
				return false;
		}

    // actual copy/move
    // ====================================================================
    if (copy.operation == CopyInfo.MOVE)
      return sfile.renameTo(dfile);
		else {
			
	    // Copy path; any IOException is logged and the file's size is still added to the progress
	    // bar.
	    try {
				java.io.FileInputStream fin = new  java.io.FileInputStream(sfile);
				java.io.FileOutputStream fout = new java.io.FileOutputStream(dfile);
				if (fin == null || fout == null)
					return false;
				else {

		      int read;
		      boolean cancelled = false;
          // endval is where the bar should stand after this file, computed up front so the bar
          // lands on the same KB total SetMaxCopyProgress assumed.
          int oldval = prog.GetValue();
          int endval = oldval + (int)(GetFileSize(sfile)/1024);
          int kb_read = 0;
		      byte[] byte_buff = new byte[1024]; // should be same as progress bar increment
		      while ((read = fin.read(byte_buff)) != -1 && !cancelled) {
		        // Despite its name, kb_read counts bytes not yet reported; every full 1024 bytes
		        // triggers one Increment.
		        kb_read += read;
              
						// For a 2500-byte file this loop fires twice, and the remaining 452 bytes
						// are covered by the SetValue(endval) at the end.
						while (kb_read >= 1024) {
		          kb_read -= 1024;
		          prog.Increment();
		          // Yielding after each step gives other threads, such as the one painting the
		          // bar, a chance to run.
		          Thread.yield();
		        }
		        fout.write(byte_buff, 0, read);
		        // Cancellation is checked after each block is written, so at most one more block
		        // is copied after the signal fires.
		        if (cancel_sig.HasFired()) {
		          cancelled = true;
            }
				}
		      fin.close();
		      fout.close();

		      // A cancelled copy removes the partial destination and reports failure.
		      if (cancelled) {
		        dfile.delete();
		        return false;
          }
          
          prog.SetValue(endval);
					
					}

        return true;
				}

	    catch (java.io.IOException ex) {
	      L6Dbg.pl(ex.toString());
        IncCopyProgress(dfile, prog);
	      return false;
			}
		}
  }


  // copy or move the folder sfolder, with its contents, to dfolder
	private static boolean CopyMoveFolder (File sfolder, File dfolder, CopyInfo copy, L6ProgressSignal prog,
                                         L6Signal cancel_sig) {

    // some basic sanity checks
    if (!sfolder.isDirectory() || !sfolder.exists())
      return false;
      
		// no file to copy common sense checks
		if (!copy.IsRelevantFile(sfolder))
			return true;

    // check if source and dest are the same path; if so,
    // ignore or produce destination file with different name
    if (sfolder.getPath().equals(dfolder.getPath())) {
      // Same rule as for files: only copies into the same path get an alternate "copy of" name.
      if (copy.generate_copies_in_same_dir && (copy.operation == CopyInfo.COPY))
        dfolder = FindAltCopyFile(dfolder);
      else {
        IncCopyProgress(dfolder, prog);
        return true;
			}
		}

    // another quick check for whether src folder is ancestor of dst folder
    String spath = sfolder.getAbsolutePath();
    // Refuses to copy a folder into itself or any descendant. For example, copying /a to /a/b/a
    // compares parent "/a/b/" against "/a/", finds the prefix and stops before endless recursion.
    String dpath = dfolder.getParentFile().getAbsolutePath();
    if (!spath.endsWith(File.separator))
      spath = spath + File.separator;
    if (!dpath.endsWith(File.separator))
      dpath = dpath + File.separator;
    if (dpath.startsWith(spath)) {
      L6Dbg.pl("File copy recursion detected!");
      return false;
    }

		// if destination exists, check copy status
    int dfile_status = MaybeAskOverwrite(sfolder, dfolder, copy, false);

    // copy status is "yes," carry on
    if (dfile_status == CopyInfo.YES) {
      // delete destination if exists
			if (dfolder.exists()) {
        // if "generate alternate" names is selected
        if (copy.generate_alt_names) {
          dfolder = FindAltCopyFile(dfolder);
				}
        else if (dfolder.isDirectory()) {
          if (copy.delete_existing_folders) {
            if (!DeleteDirectory(dfolder))
              return false;
          }
				}
				else {
          if (!dfolder.delete())
            return false;
        }
			}
			
	    // A missing destination folder is either the renamed source (a move, finished here) or a
	    // new empty folder (a copy). An existing one is merged into child by child.
	    if (!dfolder.exists()) {
        if (copy.operation == CopyInfo.MOVE) {
          // A whole-folder move is one renameTo and needs no recursion, so progress is not
          // advanced for its contents.
          return sfolder.renameTo(dfolder);
				}
				else {
          boolean mkd = dfolder.mkdir();
          if (!mkd)
            return false;
				}
			}
		}
		
		// user did not select "yes" to overwrite destination
		else
			return false;

    // recurse
    // ================================================================
		File[] children = sfolder.listFiles();
		// Recurses into the children with the same CopyInfo, so "to all" answers and cancel carry
		// across the subtree.
		if (CopyMoveFilesInto(children, dfolder, copy, prog, cancel_sig)) {
			// After a merge-move the source folder is deleted; File.delete only succeeds if the
			// folder is now empty.
			if ((copy.operation == CopyInfo.MOVE) && sfolder.exists()) {
        return sfolder.delete();
			}
			else
				return true;
    }
    // CopyMoveFilesInto() failed
		else
			return false;
  }


	/**
	 * Shared state for one copy/move batch, read and updated by every level of the recursion.
	 */
	public static class CopyInfo {

		/**
		 * Answer codes stored in result and returned by ApplyConfirmResult and MaybeAskOverwrite.
		 */
		public static final int NO = -1;
		public static final int CANCEL = 0;
		public static final int YES = 1;

		// operation
		public static final int MOVE = 0;
		public static final int COPY = 1;

    /**
     * Chooses the yes/no-to-all dialog; set by CopyMoveFilesInto when a batch has more than one
     * item.
     */
    public boolean multi_file = false;
		public boolean ask = true;
			// will not ask unless this is set to true. if it is false,
			// result should contain 1 for "always overwrite" or -1 for
			// "never overwrite"
		public boolean delete_existing_folders = false;
      // if destination folder exists, automatically delete if true
		public boolean generate_alt_names = false;
      // for conflict, generate name like "copy of orig name" if true
		public boolean generate_copies_in_same_dir = true;
      // when source and destination are the same, generate an alternate name if true, otherwise ignore
      // does not apply to move operation
      
    public int operation = COPY;
      // move or copy
		public int result = CANCEL;
      // initial result if 'ask' is false
		public Filter filter = null;

		/**
		 * result only matters when ask is false, where it acts as the standing answer for every
		 * conflict.
		 */
		public CopyInfo (int operation, boolean ask, int result) {
      this.operation = operation;
			this.ask = ask;
			this.result = result;
		}

    // maps the confirm dialog answer to a copy result; 0 and 3 also stop asking
    public int ApplyConfirmResult (int ret) {
      // Maps the dialog code to a result: 0 gives NO (and stops asking), 1 gives NO, 2 gives YES,
      // 3 gives YES (and stops asking). Any other code, such as a closed dialog, gives CANCEL.
      switch (ret) {
        case 0:
          result = CopyInfo.NO;
          ask = false;
        break;
        case 1:
          result = CopyInfo.NO;
        break;
        case 2:
          result = CopyInfo.YES;
        break;
        case 3:
          result = CopyInfo.YES;
          ask = false;
        break;
        default:
          result = CopyInfo.CANCEL;
        break;
			}
      return result;
    }


    /**
     * Without a filter every file is relevant; a filter gets the CopyInfo too, so it can base its
     * decision on the batch settings.
     */
    public boolean IsRelevantFile (File f) {
      if (filter == null)
        return true;
      else
        return filter.CopyMoveFileFilterTest(f, this);
    }

    /**
     * Return false to skip a file; skipped files count as successfully handled.
     */
    public static interface Filter {
      public abstract boolean CopyMoveFileFilterTest (File f, CopyInfo copy);
    }

	}

  
  /**
   * Returns the validated new folder, or null on cancel or when mkdir fails. With make_real_folder
   * false the File is returned without creating anything.
   */
  public static File ShowCreateNewFolderDialog (java.awt.Frame parent, File curr_folder, boolean make_real_folder) {
    NewFileCheckDialog dialog = new NewFileCheckDialog(parent, "New Folder", "Enter a name for the new folder:",
                                                       "New Folder", null, curr_folder, null);
    String new_dirname = dialog.Show();
    if (new_dirname != null) {
      File nf = new File(curr_folder, new_dirname);
      if (!make_real_folder)
        return nf;
      else if (nf.mkdir())
        return nf;
      else {
        L6MsgDialog.ShowAlert(parent, "Error", "Could not create folder! (Unknown error)");
        return null;
      }
    }
    else
      return null;
  }


  /**
   * The dialog edits only the base name and re-appends the lowercased original extension. If the
   * user keeps the same name, the dialog result is null, so this method returns null.
   */
  public static File ShowRenameDialog (java.awt.Frame parent, File curr_file, boolean make_real_file) {
    String file_ext = GetFileExtension(curr_file);
    String file_name = GetNameWithoutExtension(curr_file);
    NewFileCheckDialog dialog = new NewFileCheckDialog(parent, "Rename", "Enter a new name for the file:",
                                                       file_name, curr_file, null, file_ext);
    String new_name = dialog.Show();
    if (new_name != null) {
      File nf = new File(curr_file.getParentFile(), new_name);
      // With make_real_file false the validated target is returned and the file is left untouched.
      if ((!make_real_file) || curr_file.renameTo(nf))
        return nf;
      else {
        L6MsgDialog.ShowAlert(parent, "Error", "Could not rename file! (Unknown error)");
        return null;
      }
    }
    else
      return null;
  }


  // used for rename and create folder
  static private class NewFileCheckDialog extends L6Dialog.CustomConfirmDialogBase {

    /**
     * m_result stays null unless OK accepted a new, legal, unused name.
     */
    private javax.swing.JTextField m_namefield = null;
    private String m_result = null;
    private File m_orig_file = null;
    private File m_create_parent_dir = null;
    private String m_def_ext = null;

    // for rename, create_parent_dir should be null, otherwise it should be parent folder of
    // new folder we're creating
    public NewFileCheckDialog (java.awt.Frame parent, String title, String msg, String def_name,
                               File orig_file, // for rename
                               File create_parent_dir, // for create folder
                               String def_ext) {

      // Exactly one of orig_file and create_parent_dir is expected to be non-null; it decides
      // which folder the entered name is checked against.
      super(parent, title);
      m_orig_file = orig_file;
      m_create_parent_dir = create_parent_dir;
      m_namefield = new javax.swing.JTextField(def_name, 32);
      m_def_ext = def_ext;

      Msg(msg);
      Obj(m_namefield);
      // Cancel and closing the window both give -1, so only OK (1) can produce a result.
      Btn("Cancel", -1);
      CloseRes(-1);
      Btn("OK", 1, true);
      SetFocusDefaultButton(false);

    }

    public String Show () {
      m_namefield.requestFocus();
      String s = m_namefield.getText();
      if (s != null) {
        // Selects the whole default text so typing replaces it.
        m_namefield.setSelectionStart(0);
        m_namefield.setSelectionEnd(s.length());
      }
      return (ShowConfirm() == 1) ? m_result : null;
    }
    
    /**
     * Validates on OK: an empty name, an existing target or illegal characters each show an alert
     * and return false. An accepted name, the unchanged original name, and Cancel return true.
     */
    protected boolean OnButton (CustomConfirmDialogButton btn, int btn_id) {
      if (btn_id == 1) {
        String name = m_namefield.getText();
        if (name == null || name.equals("")) {
          L6MsgDialog.ShowAlert(this, "Illegal Name", "You must enter a name!");
          return false;
        }
        else {
          // The fixed extension is appended before checks, so the existence and character tests
          // see the full final name.
          if (m_def_ext != null)
            name += "." + m_def_ext;
          File dest = null;
          // rename
          if (m_orig_file != null) {
            dest = new File(m_orig_file.getParentFile(), name);
            // Renaming to the same name is accepted with a null result, so the caller does
            // nothing.
            if (dest.equals(m_orig_file)) { // just click OK
              m_result = null;
              return true;
            }
          }
          // create folder
          else
            dest = new File(m_create_parent_dir, name);
          
          // file/folder already exists
          if (dest.exists()) {
            L6MsgDialog.ShowAlert(this, "Already Exists", "A file or folder with the name you have entered "+
                                  "already exists.");
            return false;
          }
          else if (L6FileUtils.HasIllegalChars(dest)) {
            L6MsgDialog.ShowAlert(this, "Illegal Name", "The name you have entered contains illegal characters.");
            return false;
          }
          else {
            m_result = name;
            return true;
          }
        }
      }
      // cancel
      else
        return true;
    }
	}

}
