package line6editbase.app;

import cmn.l6java.app.L6App;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Globals;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6ActionListenerThread;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MenuBar;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.dialogs.L6ProgressDialog;
import cmn.l6java.gui.patch.L6BundleBrowser;
import cmn.l6java.gui.patch.L6PatchTree;
import cmn.l6java.io.L6FileBrowser;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.patch.L6PatchUtils;
import cmn.l6java.resources.L6CommonResources;
import cmn.l6java.utils.L6EmbeddedUtils;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import line6editbase.editor.L6Editor;

import modules.variax.device.L6VariaxDevice;
import modules.variax.editor.L6VariaxEditor;
import modules.variaxacoustic.device.L6VariaxAcousticDevice;
import modules.variaxacoustic.editor.L6VariaxAcousticEditor;

/**
 * Base of the editor application. Launch creates the application class named by
 * L6EditorAppConfig.APP_CLASSNAME and starts it: splash, shared resources and MIDI, the first-run
 * dialog, the main window (the librarian: the home folder and the guitar's bundle), then the
 * guitar and its editor. Every window gets an AppMenuBar with the application's commands.
 */
public abstract class L6EditorApp extends L6App implements L6Editor.EditorHandler, L6DebugNexus.DebugCommandHandler,
	L6Device.DeviceConnectionStatusListener
{
	/**
	 * When set, the first-run dialog's updater button closes the dialog (result 2) and the
	 * application quits to run the updater; otherwise the updater starts beside the dialog.
	 */
	public static boolean OPT_EXIT_FOR_MONKEY = false;

	protected L6Device m_device = null;
	protected boolean m_device_and_editor_ok = false;
	protected boolean m_busy = false;
	protected Librarian m_librarian = null;

	private L6Editor m_editor = null;
	private L6MIDIManager m_midi_manager = null;
	private File m_working_dir;
	private Vector m_menubars = new Vector();
	private L6ActionListenerThread m_action_thread = null;

	private static final String PREFKEY_FIRST_RUN_DONE = "app.first_run_done";

	private static final String kNEW = "new", kOPEN = "open", kSAVE = "save", kSAVEAS = "saveas", kSAVEBUNDLE = "savebundle";
	private static final String kPREFS = "prefs", kQUIT = "quit", kRECONNECT = "reconnect";
	private static final String kHELP_SETUP = "help-setup", kHELP_TONELOCKER = "help-tonelocker", kHELP_EDITOR = "help-editor";
	private static final String kCONSOLE = "console", kABOUT = "about";

	/**
	 * Starts the application; returns it, or null if it could not start.
	 */
	public static Object Launch(String[] args)
	{
		SetLauncherBootstrap(new LauncherBootstrap()
		{
			public L6App OnLaunch(String[] args)
			{
				L6Dbg.RedirectStdout();
				if (!L6StaticUtils.RegisterApp(L6EditorAppConfig.APP_NAME))
				{
					L6MsgDialog.ShowAlert(null, L6EditorAppConfig.APP_NAME, L6EditorAppConfig.APP_NAME + " is already running.");
					return null;
				}
				File appdir = GetUserDir(L6PlatformUtils.GetApplicationDataDirectory());
				File workingdir = GetUserDir(L6PlatformUtils.GetUserDocumentsDirectory());
				L6EditorApp app;
				try
				{
					app = (L6EditorApp)Class.forName(L6EditorAppConfig.APP_CLASSNAME)
						.getConstructor(new Class[] { File.class, File.class }).newInstance(new Object[] { workingdir, appdir });
				}
				catch (Exception e)
				{
					throw new RuntimeException("Could not create " + L6EditorAppConfig.APP_CLASSNAME, e);
				}
				app.Start(args);
				return app;
			}

			public String GetAppName()
			{
				return L6EditorAppConfig.APP_NAME;
			}
		});
		return L6App.Launch(args);
	}

	// the application's folder inside a per-user folder (the home folder if there is none)
	private static File GetUserDir(File base)
	{
		File dir = new File((base == null) ? new File(System.getProperty("user.home")) : base, L6EditorAppConfig.APP_NAME);
		dir.mkdirs();
		return dir;
	}

	/**
	 * workingdir: the user's folder for models and bundles; appdir: where the preferences live.
	 * Builds no windows: the subclass configures shared classes after this.
	 */
	public L6EditorApp(File workingdir, File appdir)
	{
		super(appdir, L6EditorAppConfig.APP_NAME + ".cfg", null);
		m_working_dir = workingdir;
	}

	private void Start(String[] args)
	{
		L6Dbg.SetErrorHandler(this);
		L6Frame.SetDefaultIcon(GetAppIcon());
		
		L6ProgressSignal progress = new L6ProgressSignal(100);
		L6EditorAppSplash splash = GetAppSplash(progress, null);
		splash.Show();
		if (L6EmbeddedUtils.IsRunningEmbedded())
			L6EmbeddedUtils.HideLauncherSplash();
		progress.SetMessage("Loading resources...");
		L6CommonResources.Load(progress);
		progress.SetMessage("Opening MIDI...");
		L6MIDIJava.Static_Init(0);
		progress.SetValue(progress.GetMaxProgress());
		splash.Close();
		
		if (!GetPrefs().GetBooleanProperty(PREFKEY_FIRST_RUN_DONE, false))
		{
			int result = ShowFirstRunDialog();
			GetPrefs().SetBooleanProperty(PREFKEY_FIRST_RUN_DONE, true);
			GetPrefs().TrySave();
			if (result == 2)
			{
				RunL6Monkey(true);
				return;
			}
		}
		
		m_action_thread = new L6ActionListenerThread(this, "App action thread");
		m_action_thread.Start();
		m_librarian = new Librarian();
		m_librarian.setVisible(true);
		TryConnectToDevice();
		for (int i = 0; i < args.length; i++)
			OnOpenFileFromShell(new File(args[i]));
	}

	protected abstract L6Image GetAppIcon();
	protected abstract L6EditorAppSplash GetAppSplash(L6ProgressSignal signal, L6EditorAppSplash.SplashKeyHandler keyhandler);
	protected abstract L6EditorAppAboutDialog CreateAboutInstance();
	protected abstract void ShowHelp(L6PreferenceManager prefs, String page);
	/** @return 3 to continue, 2 to quit and run the updater */
	protected abstract int ShowFirstRunDialog();
	/** Adds the subclass's menus to each window's menu bar; slave is true for the editor's. */
	protected abstract void AddExtraMenuItems(AppMenuBar menubar, ActionListener al, ActionListener mil, Window owner, boolean slave);
	protected abstract L6EditorAppPreferencesDialog.AssociationDef[] GetFileTypeAssociations();

	public L6Device GetDevice()
	{
		return m_device;
	}

	//////////////////////////////////////////////////////////////////////
	// Guitar and editor
	//////////////////////////////////////////////////////////////////////

	/**
	 * Closes the guitar and editor in use, then looks for the guitar on the MIDI interfaces and
	 * opens it with the editor of its family, after reading its banks. Without a guitar the
	 * editor works offline.
	 */
	public synchronized void TryConnectToDevice()
	{
		SetBusy(true);
		L6ProgressSignal progress = new L6ProgressSignal(1);
		L6ProgressDialog dialog = new L6ProgressDialog(m_librarian, "Connecting", false, progress);
		dialog.Show();
		try
		{
			CloseDeviceAndEditor();
			progress.SetMessage("Looking for the guitar...");
			if (m_midi_manager == null)
				m_midi_manager = new L6MIDIManager();
			int id = OpenDevicePort();
			if (!L6ProductConstants.IsVariax(id) && !L6ProductConstants.IsVariaxAcoustic(id))
			{
				m_midi_manager.Close();
				if (id != -1)
					L6MsgDialog.ShowAlert(m_librarian, "Unsupported device", "The connected device is not supported. "
						+ L6EditorAppConfig.APP_NAME + " works offline.");
				id = L6ProductConstants.VARIAX_500_700;
			}
			if (L6ProductConstants.IsVariaxAcoustic(id))
				m_device = new L6VariaxAcousticDevice(m_midi_manager, id);
			else
				m_device = new L6VariaxDevice(m_midi_manager, id);
			m_device.AddDeviceConnectionStatusListener(this);
			boolean connected = m_device.Init();
			if (m_device.GetConnectionStatus(false) == L6Device.WRONG_FIRMWARE_VERSION
				&& L6Dialog.ShowYesNo(m_librarian, "Firmware", "The guitar's firmware is too old for " + L6EditorAppConfig.APP_NAME
					+ ". Do you want to run the updater?"))
				RunL6Monkey(false);
			if (connected)
				ReadDeviceBanks(progress);
			m_librarian.AttachBundle(m_device.GetPatchManager().GetBundle());
			progress.SetMessage("Loading the editor...");
			CreateEditor(progress);
		}
		finally
		{
			dialog.Hide();
			SetBusy(false);
		}
	}

	// opens the first MIDI interface a guitar answers on; returns the guitar's ID, -1 for none
	private int OpenDevicePort()
	{
		m_midi_manager.GetMIDIEngine().SetPreferredDeviceList(new int[] { L6ProductConstants.VARIAX_500_700,
			L6ProductConstants.VARIAX_300_600, L6ProductConstants.VARIAX_TYLER, L6ProductConstants.VARIAX_ACOUSTIC });
		L6MIDIJava.L6HWDevice interfaces[] = L6MIDIJava.GetL6HWDevices(true);
		for (int i = 0; i < interfaces.length; i++)
		{
			if (m_midi_manager.Open(interfaces[i]) && m_midi_manager.GetMIDIEngine().HasFoundDevice())
				return m_midi_manager.GetCurrentDeviceID();
		}
		return -1;
	}

	// the guitar's banks into the device bundle, so that the bundle shows what the guitar holds
	private void ReadDeviceBanks(L6ProgressSignal progress)
	{
		L6PatchManager manager = m_device.GetPatchManager();
		L6Bundle bundle = manager.GetBundle();
		int patches = 0;
		for (int i = 0; i < bundle.NumBanks(); i++)
			patches += bundle.GetBank(i).NumPatches();
		progress.SetMaxProgress(patches);
		try
		{
			for (int i = 0; i < bundle.NumBanks(); i++)
			{
				progress.SetMessage("Reading bank " + (i + 1) + " of " + bundle.NumBanks() + "...");
				manager.RequestBank(i, progress);
			}
		}
		catch (L6MIDIException e)
		{
			HandleAppException(this, e, "Could not read the guitar's banks!");
		}
	}

	private void CreateEditor(L6ProgressSignal progress)
	{
		final L6Editor editor;
		int steps;
		if (m_device instanceof L6VariaxAcousticDevice)
		{
			L6VariaxAcousticEditor acoustic = new L6VariaxAcousticEditor(this, this, GetPrefs(), m_device);
			steps = acoustic.GetInitMaxProgress();
			editor = acoustic;
		}
		else
		{
			L6VariaxEditor electric = new L6VariaxEditor(this, this, GetPrefs(), m_device);
			steps = electric.GetInitMaxProgress();
			editor = electric;
		}
		editor.SetEditorMenuBar(new AppMenuBar(editor, true));
		progress.SetMaxProgress(steps);
		progress.SetValue(0);
		if (!editor.Init(progress))
		{
			m_menubars.remove(editor.getJMenuBar());
			editor.Destroy();
			L6MsgDialog.ShowAlert(m_librarian, "Error", "The editor could not be started!");
			return;
		}
		m_editor = editor;
		m_device_and_editor_ok = true;
		// after the GUI the editor builds on the event thread during Init
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				editor.setVisible(true);
			}
		});
	}

	private void CloseDeviceAndEditor()
	{
		m_device_and_editor_ok = false;
		if (m_editor != null)
		{
			m_menubars.remove(m_editor.getJMenuBar());
			m_editor.Destroy();
			m_editor = null;
		}
		if (m_device != null)
		{
			m_device.RemoveDeviceConnectionStatusListener(this);
			m_device.Destroy();
			m_device = null;
		}
	}

	private void SetBusy(boolean busy)
	{
		m_busy = busy;
		if (m_editor != null)
			m_editor.SetBusy(busy);
		UpdateCommands();
	}

	public void OnDeviceConnectionStatusChanged(L6Device device, boolean connected)
	{
		UpdateCommands();
	}

	public void OnEditorMetaDataChanged(L6Editor editor)
	{
		UpdateLibrarian();
	}

	public void OnEditorBundleStructureChanged(L6Editor editor)
	{
		UpdateLibrarian();
	}

	public void OnEditorCloseRequest(L6Editor editor)
	{
		Quit();
	}

	private void UpdateLibrarian()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_librarian.GetAttachedBundleBrowser().Update();
			}
		});
	}

	//////////////////////////////////////////////////////////////////////
	// Commands
	//////////////////////////////////////////////////////////////////////

	/** Enables each command only when it can run; called when the guitar, editor or busy state changes. */
	protected void UpdateCommandsEnabled()
	{
		boolean idle = !m_busy;
		boolean editing = m_device_and_editor_ok && idle;
		SetMenuBarItemsEnabled(kNEW, editing);
		SetMenuBarItemsEnabled(kOPEN, idle);
		SetMenuBarItemsEnabled(kSAVE, editing);
		SetMenuBarItemsEnabled(kSAVEAS, editing);
		SetMenuBarItemsEnabled(kSAVEBUNDLE, editing);
		SetMenuBarItemsEnabled(kRECONNECT, idle);
	}

	private void UpdateCommands()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				UpdateCommandsEnabled();
			}
		});
	}

	/** Sets the item of this command in every window's menu bar. */
	protected void SetMenuBarItemsEnabled(String command, boolean enabled)
	{
		for (int i = 0; i < m_menubars.size(); i++)
			((AppMenuBar)m_menubars.get(i)).SetItemEnabled(command, enabled);
	}

	public void OnAction(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		try
		{
			// compared by reference: the menu items carry these very strings
			if (cmd == kNEW)
				m_editor.EditPatch(new L6Patch(m_device.GetDefaultPatch(), "New " + L6Globals.TONESTR, m_device.GetDeviceID(),
					m_device.GetDeviceVersion()), 0, null);
			else if (cmd == kOPEN)
				Open();
			else if (cmd == kSAVE)
				SaveModel(false);
			else if (cmd == kSAVEAS)
				SaveModel(true);
			else if (cmd == kSAVEBUNDLE)
				m_librarian.GetAttachedBundleBrowser().Save(true);
			else if (cmd == kPREFS)
			{
				if (new L6EditorAppPreferencesDialog(m_librarian, GetPrefs(), GetFileTypeAssociations()).Show())
					GetPrefs().TrySave();
			}
			else if (cmd == kQUIT)
				Quit();
			else if (cmd == kRECONNECT)
				TryConnectToDevice();
			else if (cmd == kHELP_SETUP)
				ShowHelp(GetPrefs(), "setup");
			else if (cmd == kHELP_TONELOCKER)
				ShowHelp(GetPrefs(), "tonelocker");
			else if (cmd == kHELP_EDITOR)
				ShowHelp(GetPrefs(), "editor1");
			else if (cmd == kCONSOLE)
				L6DebugNexus.OpenConsole(this);
			else if (cmd == kABOUT)
				CreateAboutInstance().show();
		}
		catch (Exception e)
		{
			HandleAppException(this, e, null);
		}
	}

	private void Open()
	{
		L6FileChooser chooser = new L6FileChooser(m_librarian, m_librarian.GetHomeDir(), L6FileChooser.LOAD,
			new L6ToneFileFilter.MultiTypeFileFilter(L6ToneFileFilter.MultiTypeFileFilter.ALL, 0, L6Globals.TONESTR + ", bundle and collection files"),
			false, false);
		File file = chooser.Show();
		if (file != null)
			OpenFile(file);
	}

	/**
	 * A model goes to the editor; a bundle or collection opens in a window of its own.
	 */
	private boolean OpenFile(File file)
	{
		Object ob;
		try
		{
			ob = L6PatchUtils.LoadPatchObject(file);
		}
		catch (IOException e)
		{
			HandleAppException(this, e, "Could not open " + file.getName());
			return false;
		}
		if (ob instanceof L6Patch && m_editor != null)
		{
			m_editor.EditPatch((L6Patch)ob, 2, file);
			return true;
		}
		if (ob instanceof L6Bundle)
		{
			L6BundleBrowser browser = new L6BundleBrowser((L6Bundle)ob, file, m_librarian, m_librarian);
			browser.SetDefaultDirectory(m_librarian.GetHomeDir());
			browser.MoveToFrame();
			return true;
		}
		L6MsgDialog.ShowAlert(m_librarian, "Open", file.getName() + " could not be opened here.");
		return false;
	}

	public boolean OnOpenFileFromShell(File f)
	{
		return OpenFile(f);
	}

	// a new model or a model file becomes that file; a guitar slot or bundle entry stays what it is
	private void SaveModel(boolean save_as) throws IOException
	{
		L6Patch patch = m_editor.GetCurrentPatch();
		int mode = m_editor.GetEditMode();
		File file = (mode == 2) ? m_editor.GetCurrentFile() : null;
		if (save_as || file == null)
		{
			File start = (file != null) ? file : new File(m_librarian.GetHomeDir(), patch.GetName() + "." + L6ToneFileFilter.DEFAULT_PATCH_EXT);
			L6FileChooser chooser = new L6FileChooser(m_editor, start, L6FileChooser.SAVE_ASKOVERWRITE, new L6ToneFileFilter.PatchFileFilter(), false, false);
			chooser.SetTitle("Save " + L6Globals.TONESTR);
			file = chooser.Show();
			if (file == null)
				return;
		}
		L6IFFUtils.SaveFile(file, patch);
		if (mode == 0 || mode == 2)
			m_editor.EditPatch(patch, 2, file);
	}

	/**
	 * Starts the external updater, the command line in the system property updater.command; with
	 * exit the application then quits.
	 */
	public void RunL6Monkey(boolean exit)
	{
		String command = System.getProperty("updater.command");
		try
		{
			if (command == null)
				throw new IOException("No updater is set up (updater.command).");
			new ProcessBuilder(command.trim().split(" +")).inheritIO().start();
		}
		catch (IOException e)
		{
			HandleAppException(this, e, "Could not start the updater!");
		}
		if (exit)
			Quit();
	}

	/**
	 * Asks to save the open bundles and collections, then closes the editor, the guitar and MIDI
	 * and exits.
	 */
	protected void Quit()
	{
		L6BundleBrowser browsers[] = L6BundleBrowser.BundleBrowserMap.GetOpenBundleBrowsers();
		for (int i = 0; i < browsers.length; i++)
		{
			if (m_librarian != null && browsers[i] != m_librarian.GetAttachedBundleBrowser() && !browsers[i].AskClose())
				return;
		}
		CloseDeviceAndEditor();
		if (m_midi_manager != null)
			m_midi_manager.Shutdown();
		L6MIDIJava.Static_Destroy();
		Shutdown();
		System.exit(0);
	}

	public void HandleException(Object source, Throwable e, String extra)
	{
		HandleAppException(source, e, extra);
	}

	/** Logs the error and shows it. Also called while L6App is constructed, before any window exists. */
	protected void HandleAppException(Object src, Throwable e, String msg)
	{
		if (msg != null)
			L6Dbg.pl(msg);
		e.printStackTrace(L6Dbg.out);
		L6MsgDialog.ShowAlert((src instanceof Component) ? src : null, "Error", ((msg != null) ? msg + "\n" : "") + e);
	}

	public void OnPreferenceChanged(L6PreferenceManager prefs, String key)
	{
	}

	public void OnPreferencesLoaded(L6PreferenceManager prefs)
	{
	}

	//////////////////////////////////////////////////////////////////////
	// Windows
	//////////////////////////////////////////////////////////////////////

	/**
	 * The menus of one window. Commands that talk to the guitar or show a file chooser run on the
	 * application's action thread, the others on the event thread.
	 */
	public class AppMenuBar extends L6MenuBar
	{
		public AppMenuBar(Window owner, boolean slave)
		{
			L6MenuBar.Menu file = AddMenu("File", KeyEvent.VK_F);
			file.AddItem("New " + L6Globals.TONESTR, KeyEvent.VK_N, KeyEvent.VK_N, m_action_thread, kNEW);
			file.AddItem("Open...", KeyEvent.VK_O, KeyEvent.VK_O, m_action_thread, kOPEN);
			file.AddItem("Save " + L6Globals.TONESTR, KeyEvent.VK_S, KeyEvent.VK_S, m_action_thread, kSAVE);
			file.AddItem("Save " + L6Globals.TONESTR + " As...", KeyEvent.VK_A, -1, m_action_thread, kSAVEAS);
			file.AddItem("Save Guitar Bundle As...", KeyEvent.VK_B, -1, m_action_thread, kSAVEBUNDLE);
			file.AddSeparator();
			file.AddItem("Preferences...", KeyEvent.VK_P, -1, L6EditorApp.this, kPREFS);
			file.AddSeparator();
			file.AddItem("Quit", KeyEvent.VK_Q, KeyEvent.VK_Q, L6EditorApp.this, kQUIT);
			L6MenuBar.Menu guitar = AddMenu("Guitar", KeyEvent.VK_G);
			guitar.AddItem("Reconnect", KeyEvent.VK_R, -1, m_action_thread, kRECONNECT);
			AddExtraMenuItems(this, m_action_thread, L6EditorApp.this, owner, slave);
			L6MenuBar.Menu help = AddMenu("Help", KeyEvent.VK_H);
			help.AddItem("Setup Help", KeyEvent.VK_S, -1, L6EditorApp.this, kHELP_SETUP);
			help.AddItem("Librarian Help", KeyEvent.VK_L, -1, L6EditorApp.this, kHELP_TONELOCKER);
			help.AddItem("Editor Help", KeyEvent.VK_E, -1, L6EditorApp.this, kHELP_EDITOR);
			help.AddSeparator();
			help.AddItem("Debug Console", KeyEvent.VK_D, -1, L6EditorApp.this, kCONSOLE);
			help.AddItem("About " + L6EditorAppConfig.APP_NAME, KeyEvent.VK_A, -1, L6EditorApp.this, kABOUT);
			AddWindowsMenu(KeyEvent.VK_W, owner, false);
			m_menubars.add(this);
		}
	}

	/**
	 * The main window: the files of the home folder beside the bundle of the guitar. Models open
	 * in the editor; bundles and collections in windows of their own.
	 */
	protected class Librarian extends L6Frame implements L6FileBrowser.FileBrowserHandler, L6BundleBrowser.BundleBrowserHandler,
		L6PatchTree.BundleStructureValidator
	{
		private L6FileBrowser m_file_browser;
		private L6BundleBrowser m_bundle_browser = null;
		private JScrollPane m_bundle_pane = new JScrollPane();

		public Librarian()
		{
			super(L6EditorAppConfig.APP_NAME, WindowConstants.DO_NOTHING_ON_CLOSE);
			setJMenuBar(new AppMenuBar(this, false));
			m_file_browser = new L6FileBrowser(this, new L6ToneFileFilter.MultiTypeFileFilter(L6ToneFileFilter.MultiTypeFileFilter.ALL, 0,
				L6Globals.TONESTR + ", bundle and collection files"));
			m_file_browser.SetDefaultDir(m_working_dir);
			m_file_browser.GoToDefaultDir();
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_file_browser), m_bundle_pane);
			split.setResizeWeight(0.5);
			GetPanel().SetSize(600, 450);
			GetPanel().Add(split, "Center");
			pack();
		}

		public File GetHomeDir()
		{
			return m_file_browser.GetDefaultDir();
		}

		/** @return the browser of the guitar's bundle */
		public L6BundleBrowser GetAttachedBundleBrowser()
		{
			return m_bundle_browser;
		}

		private void AttachBundle(L6Bundle bundle)
		{
			if (m_bundle_browser != null)
				m_bundle_browser.Destroy();
			m_bundle_browser = new L6BundleBrowser(bundle, null, this, this);
			m_bundle_browser.SetDefaultDirectory(GetHomeDir());
			m_bundle_browser.SetParentWindow(this);
			m_bundle_pane.setViewportView(m_bundle_browser.GetTreeComponent());
		}

		public void OnClose(WindowEvent e)
		{
			Quit();
		}

		public void OnDestroy()
		{
		}

		public void OnFileBrowserOpenFile(L6FileBrowser browser, File file, boolean double_click)
		{
			OpenFile(file);
		}

		public void OnFileBrowserChangeDirectory(L6FileBrowser browser, File dir)
		{
		}

		public void OnFileBrowserSelectFile(L6FileBrowser browser, File file)
		{
		}

		public boolean OnFileBrowserKeyPressed(L6FileBrowser browser, KeyEvent e)
		{
			return false;
		}

		/** A guitar slot is edited on the guitar; any other patch as a patch of its bundle. */
		public void OnBundleBrowserEdit(L6BundleBrowser browser, L6Patch patch, boolean edit)
		{
			if (m_editor == null)
				return;
			if (browser == m_bundle_browser)
			{
				L6PatchPath path = new L6PatchPath(browser.GetBundle(), patch);
				m_editor.EditDevicePatch(path.GetBankIndex(), path.GetPatchIndex());
			}
			else
			{
				m_editor.EditPatch(patch, 3, null);
			}
		}

		public void OnBundleBrowserStateChanged(L6BundleBrowser browser)
		{
		}

		public void OnBundleBrowserSelectionChanged(L6BundleBrowser browser)
		{
		}

		public boolean OnBundleBrowserToFrame(L6BundleBrowser browser)
		{
			return browser != m_bundle_browser;
		}

		public void OnBundleBrowserDestroyed(L6BundleBrowser browser)
		{
		}

		public Object OnBundleBrowserGetObjectForFile(File file)
		{
			try
			{
				return L6PatchUtils.LoadPatchObject(file);
			}
			catch (IOException e)
			{
				HandleAppException(this, e, "Could not read " + file.getName());
				return null;
			}
		}

		public String OnBundleBrowserOnGetFileExtForPatchTreeObject(L6BundleBrowser browser, Object ob)
		{
			return L6ToneFileFilter.GetDefaultExtensionForObject(ob);
		}

		// In the guitar's bundle a changed slot no longer matches the guitar, and a renamed bank is
		// renamed on the guitar; the bundle is fixed, so the tree itself keeps its shape.
		public boolean ValidateSwap(L6PatchPath source, L6PatchPath target)
		{
			MarkChanged(source);
			MarkChanged(target);
			return true;
		}

		public boolean ValidateReplace(L6Patch source, L6PatchPath target)
		{
			MarkChanged(target);
			return true;
		}

		public boolean ValidateReplace(L6PatchBank source, L6PatchPath target)
		{
			MarkChanged(target);
			return true;
		}

		public boolean ValidateChangeBankStructure(L6Bundle owner, L6PatchBank source, Vector new_patches)
		{
			return true;
		}

		public boolean ValidateChangeBundleStructure(L6Bundle source, Vector new_banks, boolean leave_banks_dirty)
		{
			return true;
		}

		public boolean ValidateRename(L6PatchPath source, String new_name)
		{
			if (!IsGuitarBundle(source) || source.IsValidPatchIndex())
				MarkChanged(source);
			else
			{
				try
				{
					m_device.GetPatchManager().RenameBank(source.GetBankIndex(), new_name);
				}
				catch (L6MIDIException e)
				{
					HandleAppException(this, e, "Could not rename the bank on the guitar!");
				}
				BundleChanged();
			}
			return true;
		}

		private boolean IsGuitarBundle(L6PatchPath path)
		{
			return (m_device != null) && (path.GetBundle() == m_device.GetPatchManager().GetBundle());
		}

		private void MarkChanged(L6PatchPath path)
		{
			if (!IsGuitarBundle(path))
				return;
			L6PatchManager manager = m_device.GetPatchManager();
			if (path.IsValidPatchIndex())
				manager.SetPatchSynchronized(path.GetBankIndex(), path.GetPatchIndex(), false);
			else
				for (int i = 0; i < path.GetBank().NumPatches(); i++)
					manager.SetPatchSynchronized(path.GetBankIndex(), i, false);
			BundleChanged();
		}

		// the editor is told once the tree has made the change it validates
		private void BundleChanged()
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (m_editor != null)
						m_editor.BundleStructureChanged();
				}
			});
		}
	}
}
