package cmn.l6java.app;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Signal;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6RepaintManager;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.utils.L6EmbeddedUtils;
import cmn.l6java.utils.L6JavaContext;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** base class for an application
 * 
 */
public abstract class L6App implements ActionListener, IL6ErrorHandler, L6PreferenceManager.PreferenceListener
{
	// static singleton
	private static LauncherBootstrap g_launcher_bootstrap = null;
	/**
	 * Set by every constructor call, so the most recently built app wins.
	 */
	private static L6App g_app_instance = null;
	
	private boolean m_has_shut_down = false;
	
	// preferences
	private L6PreferenceManager m_prefs;

	private L6Signal m_shutdown_signal = new L6Signal();
	
	// application directories

	// m_internal_basedir is the root of the JAR file
	private File m_internal_basedir = null;
	// m_external_basedir is the 'real' directory where the application
	//   was launched from
	private File m_external_basedir = null;
	// the app data dir is a per-user configuration directory (stores CFG
	//   files, userdata, etc...
	private File m_app_data_dir = null;

	// constructor
	//  - app_data_dir: per-user configuration directory
	//  - cfgfile: name of the config file
	//  - temp_dir: temporary directory (null for the default one)
	public L6App( File app_data_dir, String cfgfile, File temp_dir )
	{
		// let the magic happen...
		g_app_instance = this;
	
		// configure application directories
		m_app_data_dir = app_data_dir;
		m_internal_basedir = L6StaticUtils.GetInternalBaseDir(getClass());
		m_external_basedir = L6StaticUtils.GetExternalBaseDir(getClass());
		
		// if a temp_dir wasn't specified, use the default one
		if(temp_dir == null)
		{
			// The default temp dir is named after the concrete subclass, e.g. "MyApp_temp" under
			// java.io.tmpdir.
			String tdir = System.getProperty("java.io.tmpdir");
			File f = new File(tdir, getClass().getName() + "_temp");
			temp_dir = f;
		}
		L6StaticUtils.SetTempDir(temp_dir, true);
		
		// clean the temp_dir of any garbage left behind
		if(temp_dir.exists())
		{
			// if it's NOT a directory, try to delete it
			if(!temp_dir.isDirectory())
			{
				// A plain file with the temp dir's name is removed so the path can be used as a
				// directory.
				temp_dir.delete();
			}
			else
			{
				// looks like it's there, so clear it
				L6FileUtils.DeleteDirectoryNoPlatformChecking(temp_dir);
			}
		}

		// make sure the directories are set correctly
		String os_str = "unknown";
		// Only 0 and 1 are named; any other OS type is logged as "unknown".
		switch(L6StaticUtils.GetOSType())
		{
		case 0: os_str = "Mac OS X"; break;
		case 1: os_str = "Windows"; break;
		}
		
		String mode_str = "normal";
		switch(L6JavaContext.GetContext())
		{
			case 1:
				mode_str = "jar";
				break;
			case 2:
				mode_str = "embedded";
				break;
		}
		
		// Logged before the fallback below, so a missing base dir shows up in this line as null or
		// its original path.
		L6Dbg.pl("Running from " + m_external_basedir + " in " + mode_str + " mode on " + os_str + " (" + System.getProperty("os.name") + ")" );
		// Both base dirs fall back to the user's home directory, so the getters below never return
		// null or a missing path.
		if(m_external_basedir == null || !m_external_basedir.exists())
			m_external_basedir = new File(System.getProperty("user.home"));
		if(m_internal_basedir == null || !m_internal_basedir.exists())
			m_internal_basedir = new File(System.getProperty("user.home"));
		
		

		// read prefs		
		File pref_file = new File(m_app_data_dir, cfgfile);

		String pref_path = pref_file == null ? null : pref_file.toString();
		// ok
		m_prefs = new L6PreferenceManager(pref_file, "Configuration", true);
		
		// A missing config file is not an error: defaults are written to create it.
		try
		{
			m_prefs.Load();
		}
		catch( FileNotFoundException e )
		{
			try
			{
				m_prefs.Save();
			}
			catch(java.io.IOException e2)
			{
				// couldn't create configuration file, complain to user
				L6Dbg.ex(e2, 3, "Error creating config file! (" + pref_path + ")" );
				// Called during construction, so the subclass's HandleException runs before the
				// subclass constructor body.
				HandleException( this, e2,
					"Could not create configuration file! (" + pref_path + ")" );
			}
		}
		catch(java.io.IOException e)
		{
			// load failed, complain to user
			L6Dbg.ex(e, 3, "Error loading config file! (" + pref_path + ")" );
			HandleException( this, e, "Could not load configuration file! (" + pref_path + ")" );
		}	
	}

	// singleton get
	public static L6App GetAppInstance() { return g_app_instance; }
	
	// set system properties used by Java on launch (must be called before you
	//  have made any AWT calls, otherwise they won't pick up the values)
	protected static void SetSystemProperties(String exec_name)
	{
		if(L6StaticUtils.IsMacOS())
		{
			System.setProperty( "com.apple.mrj.application.apple.menu.about.name", exec_name );			
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.showGrowBox", "false");
			System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
		}
		// Runs on every platform, not just Mac OS.
		Toolkit.getDefaultToolkit().setDynamicLayout(true);		
	}

	protected void Shutdown()
	{
		// save config
		try
		{
			// A failed save is reported but does not stop the shutdown signal or launcher
			// shutdown.
			m_prefs.Save();
		}
		catch(java.io.IOException e)
		{
			// save failed, complain to user
			L6Dbg.ex(e, 3, "Error saving config file!");
			HandleException( this, e, "Could not save configuration file!" );
		}

		FireShutdownSignal();
		
		// if we're being launched emebdded, tell the launcher to quit too
		if(L6EmbeddedUtils.IsRunningEmbedded())
		{
			L6EmbeddedUtils.ShutdownLauncher();
		}
		
		m_has_shut_down = true;
	}

	// ----
	// shutdown signal
	private void FireShutdownSignal()
	{
		m_shutdown_signal.Fire();
	}

	// ----
	// general error handling
	
	// full error handling
	//  - source: object (probably a component) that generated the error
	//  - e: throwable that occured
	//  - extra: brief description of the error
	public abstract void HandleException( Object source, Throwable e, String extra );

	// ----------------------
	// global error handlers
	public static void HandleGlobalException(Exception e)
	{
		L6MsgDialog.ShowMsg(null, "Error", "A global exception occured:\n" + e);
		L6Dbg.ex(e, 2);
	}
	
	// ----------------------
	// entry point for launching the application
	/**
	 * base class used for the launcher bootstrap
	 */
	public static abstract class LauncherBootstrap {
		public abstract L6App OnLaunch(String[] args);
		public abstract String GetAppName();
	}

	// launch method
	public static Object Launch(String[] args)
	{
		try
		{
			// Launch does nothing and returns null unless SetLauncherBootstrap was called first.
			if(g_launcher_bootstrap == null) return null;

			// register exception handler
			L6Dbg.RegisterAWTExceptionHandler();	// <-- AWT errors
			
			// register properties
			SetSystemProperties(g_launcher_bootstrap.GetAppName());

			// set look & feel
			L6StaticUtils.SetOSLookandFeel();

			// register our custom repaint manager
			L6RepaintManager.RegisterInstance();

			return g_launcher_bootstrap.OnLaunch(args);
		}
		catch(Exception e)
		{
			HandleGlobalException(e);
		}
		
		return null;
	}

	// called from windows -- passes in a path to a file that needs to be opened
	public void OnWinOpenFile(String fname)
	{
		// A null file name is passed on as a null File.
		File f = fname == null ? null : new File(fname);
		OnOpenFileFromShell(f);
	}
	
	// called when the shell asks the application to open a file
	public abstract boolean OnOpenFileFromShell(File f);
	
	// set bootstrap
	protected static void SetLauncherBootstrap(LauncherBootstrap bs)
	{
		g_launcher_bootstrap = bs;
	}
	
	// ----------------------
	// action performed
	public abstract void OnAction(ActionEvent ev);
	public void actionPerformed(ActionEvent ev )
	{
		try
		{
			// Exceptions from OnAction are logged and swallowed so they do not reach the AWT event
			// thread.
			OnAction(ev);
		}
		catch(Exception e)
		{
			L6Dbg.ex(e);
		}
	}
	
	/**
	 * @return preference manager for this application
	 */
	public L6PreferenceManager GetPrefs()
	{
		return m_prefs;
	}

	// ----------------------
	// application directory implementation
	public File GetInternalAppFile(String f) { return new File(m_internal_basedir, f); }
	public File GetInternalAppDir() { return m_internal_basedir; }
	public File GetExternalAppFile(String f) { return new File(m_external_basedir, f); }
	public File GetExternalAppDir() { return m_external_basedir; }
	public File GetAppDataDir() { return m_app_data_dir; }
	public File GetAppDataFile(String f) { return new File(m_app_data_dir, f); }
}
