/*
 * Configures and launches a desktop editor for a guitar device family on top of the L6EditorApp
 * framework. A static initializer fills in the shared application configuration and file
 * extensions before main hands control to Launch. The overridden hooks supply the icon, splash
 * screen, about box, help, first-run dialog and file associations that the framework asks for. Two
 * extra menu commands back up and restore tuning preset data on the connected device, routed
 * through OnAction. ProcessDebugCommand adds console commands that dump patches, report DSP usage,
 * edit a transcoder block mask and stream a code file to the device as MIDI sysex on a background
 * thread.
 */
package dalritor;

import cmn.l6java.app.L6App;
import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Globals;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MenuBar;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.patch.L6ToneInfoPanel;
import cmn.l6java.io.L6FileChooser;
import cmn.l6java.io.L6ToneFileFilter;
import cmn.l6java.midi.L6MIDIDeviceInfo;
import cmn.l6java.midi.L6MIDIManager;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import line6editbase.app.L6CustomToneWebInterface;
import line6editbase.app.L6DebugNexus;
import line6editbase.app.L6EditorApp;
import line6editbase.app.L6EditorAppAboutDialog;
import line6editbase.app.L6EditorAppConfig;
import line6editbase.app.L6EditorAppHelp;
import line6editbase.app.L6EditorAppPreferencesDialog;
import line6editbase.app.L6EditorAppSplash;

import modules.variax.device.L6VariaxDevice;
import modules.variax.device.L6VariaxMIDITranscoder;
import modules.variaxacoustic.device.L6VariaxAcousticDevice;

public class L6DalriTor extends L6EditorApp
{
	
/**
 * Runs once, when the class loads, so the configuration is in place before main calls Launch; the
 * two Update calls come after the fields above are assigned so that they see the final values.
 */
static
{
	L6EditorAppConfig.APP_NAME = "Variax Workbench";
	L6EditorAppConfig.VERSIONSTRING = "1.75";
	L6EditorAppConfig.BUILD = 121;
	L6EditorAppConfig.BUILDSTRING = "1.75 release - build 121 - Mon Jul  9 07:38:12 PDT 2012";
	L6EditorAppConfig.RELEASE = true;
	L6EditorAppConfig.SECRETWORD = "smtdc";
	L6EditorAppConfig.APP_CLASSNAME = L6DalriTor.class.getName();
	L6EditorAppConfig.APP_ID = 0x7D010003;
	L6EditorAppConfig.ENABLE_TEMPLATES = false;
	L6EditorAppConfig.ENABLE_TIPS = false;
	L6EditorAppConfig.UpdateConfigFromVersionInfo();
	L6EditorAppConfig.UpdateDependantClasses();
	
	L6Globals.TONESTR = "Model";
	// These extensions are the same strings listed again in GetFileTypeAssociations, so the two
	// places must be changed together.
	L6ToneFileFilter.DEFAULT_PATCH_EXT = "vwm";
	L6ToneFileFilter.DEFAULT_BUNDLE_EXT = "vwb";
	
	L6CustomToneWebInterface.SetDispatchPage("/dispatch/workbench.html");
}

public static void main(String[] args)
{
	L6EditorApp.Launch(args);
}

protected L6Image GetAppIcon()
{
	return new L6Image(this.getClass(),"images/icon.png");
}

protected L6EditorAppSplash GetAppSplash(L6ProgressSignal signal, L6EditorAppSplash.SplashKeyHandler keyhandler)
{
	return new Splash(signal, keyhandler);
}

/**
 * The splash reuses the base splash behaviour and only supplies three images plus the pixel
 * positions of the progress bar, message line and version box laid over the background image.
 */
private class Splash extends L6EditorAppSplash
{
	public Splash(L6ProgressSignal signal, L6EditorAppSplash.SplashKeyHandler keyhandler)
	{
		super(signal, keyhandler
			, new L6Image(L6DalriTor.class,"images/splash/bg.png")
			, new L6Image(L6DalriTor.class,"images/splash/bar.png")
			, new L6Image(L6DalriTor.class,"images/splash/bar_ind.png")
		);
		SetProgressBarLocation(10, 196);
		SetMessageY(216);
		SetVersionInfoRect(317, 6, 130, 154);
	}
}

protected L6EditorAppAboutDialog CreateAboutInstance()
{
	return new L6VariaxWorkbenchAboutDialog();
}


protected void ShowHelp(L6PreferenceManager prefs, String page)
{
	L6EditorAppHelp.ShowInstance(L6VariaxWorkbenchHelp.class, prefs, page);
}

/**
 * After the base constructor runs, the tone info panel's default meta rows are replaced with two
 * rows, Author and Notes, each read by a SimpleMetaFormatter keyed by a four-character tag.
 */
public L6DalriTor(File workingdir, File appdir)
{
	super(workingdir, appdir
	);
	
	//init meta display fields: override defaults in L6ToneInfoPanel
	L6ToneInfoPanel.MetaDisplayEntry etyInfo[] =
	{
		new L6ToneInfoPanel.MetaDisplayEntry(0, "Author:", new L6ToneInfoPanel.SimpleMetaFormatter("IAUT", 0x0002)),
		new L6ToneInfoPanel.MetaDisplayEntry(1, "Notes:",  new L6ToneInfoPanel.SimpleMetaFormatter("ICMT", 0x0002)),
	}; 
	L6ToneInfoPanel.SetDefaultMetaDisplayEntries(etyInfo);
	
}

protected int ShowFirstRunDialog()
{
	FirstRunDialog frd = new FirstRunDialog(this);
	return frd.Show();
}

/**
 * Modal setup dialog that shows a paged set of help images and two buttons; its result code is
 * what ShowFirstRunDialog hands back to the framework.
 */
private static class FirstRunDialog extends L6Dialog
{

private static final String kRUN_MONKEY = "rmky";
private static final String kCONTINUE = "cont";
	
/**
 * Defaults to 3, the same code Continue sets, so the dialog reports 3 unless the exit-for-monkey
 * path picks 2.
 */
private int m_result = 3;
private L6DalriTor m_app = null;
	
public FirstRunDialog(L6DalriTor app)
{
	// The last argument makes the dialog modal, which is why Show can read m_result right after
	// show() returns.
	super((Frame)null, "Variax Workbench Setup", true);
	SetWidgetClosable(false);
	
	m_app = app;
	
	L6Panel pnlOuter = GetPanel();
	pnlOuter.setOpaque(true);
	pnlOuter.setBackground(new Color(0x00E59B00));
	pnlOuter.SetBorderLayout(5, 5);
	
	L6Panel pnlButtons = L6Panel.CreateFlowPanel(1, 20, 5, true);
	
	// Five pages share the same top and bottom description images and differ only in their click
	// image and middle image; page 0 is shown first.
	L6VariaxWorkbenchHelp.OldSetupPage helpPageMgr = new L6VariaxWorkbenchHelp.OldSetupPage(GetImage("1stsetup_top.gif"), null);
	
	L6Image imgDescTop = GetImage("1stsetup_Pg2_top.gif");
	L6Image imgDescBot = GetImage("1stsetup_Pg2_bottom.gif");
	helpPageMgr.AddPage(GetImage("1stsetup_clickVUI.gif"), imgDescTop, GetImage("1stsetup_Pg2_VUI.gif"), imgDescBot);
	helpPageMgr.AddPage(GetImage("1stsetup_clickVetta.gif"), imgDescTop, GetImage("1stsetup_Pg2_Vetta.gif"), imgDescBot);
	helpPageMgr.AddPage(GetImage("1stsetup_clickXTLive.gif"), imgDescTop, GetImage("1stsetup_Pg2_XTLive.gif"), imgDescBot);
	helpPageMgr.AddPage(GetImage("1stsetup_clickX3LivePro.gif"), imgDescTop, GetImage("1stsetup_Pg2_X3LivePro.gif"), imgDescBot);
	helpPageMgr.AddPage(GetImage("1stsetup_clickHD.gif"), imgDescTop, GetImage("1stsetup_Pg2_HD.gif"), imgDescBot);
	helpPageMgr.ShowPage(0);
	pnlOuter.Add(helpPageMgr, "Center");
	pnlOuter.Add(pnlButtons, "South");
	
	pnlButtons.Add(SetDefaultButton(new L6ActionButton("Run Line 6 Monkey", this, kRUN_MONKEY)));
	pnlButtons.Add(new L6ActionButton("Continue", this, kCONTINUE));
	
	pack();
	setLocationRelativeTo(null);
}
	
/**
 * Blocks inside show() until OnAction calls hide(), then returns the code stored by the button
 * that was pressed.
 */
public int Show()
{
	show();
	return m_result;
}

public void OnAction(ActionEvent e)
{
	String cmd = e.getActionCommand();
	// The commands are compared by reference; this matches because each button was built with
	// these same String constants.
	if(cmd == kCONTINUE)
	{
		m_result = 3;
		hide();
	}
	else if(cmd == kRUN_MONKEY)
	{
		// When OPT_EXIT_FOR_MONKEY is set the dialog closes with code 2 and leaves the next step
		// to the caller; otherwise the helper runs straight away and the dialog stays open.
		if(OPT_EXIT_FOR_MONKEY)
		{
			m_result = 2;
			hide();
		}
		else
		{
			m_app.RunL6Monkey(false);
		}
	}
}

/**
 * Every help image is loaded from the images/help folder relative to L6DalriTor's class location.
 */
public L6Image GetImage(String name)
{
	return new L6Image(L6DalriTor.class,"images/help/"+name);
}
	
}

private static final String kBACKUP_ALT_TUNE = "backup-alttune", kRESTORE_ALT_TUNE = "restore-alttune";

/**
 * Adds a submenu with two items whose action commands are the kBACKUP_ALT_TUNE and
 * kRESTORE_ALT_TUNE constants, so a click comes back through OnAction with those exact String
 * objects.
 */
protected void AddExtraMenuItems(AppMenuBar menubar, ActionListener al, ActionListener mil, Window owner, boolean slave)
{
	L6MenuBar.Menu submenu = menubar.AddMenu("Tyler", 0x59);
	submenu.AddItem("Back Up Alt-Tune Presets", al, kBACKUP_ALT_TUNE);
	submenu.AddItem("Restore Alt-Tune Presets", al, kRESTORE_ALT_TUNE);
}

protected void UpdateCommandsEnabled()
{
	super.UpdateCommandsEnabled();
	// alt-tune transfer is only offered for one specific device ID
	boolean tunable = m_device_and_editor_ok && m_device.IsConnected(false) && !m_busy && (m_device.GetDeviceID() == L6ProductConstants.VARIAX_TYLER);
	// Both items share one flag, so they are always enabled or disabled together after the base
	// class has updated its own commands.
	SetMenuBarItemsEnabled(kBACKUP_ALT_TUNE, tunable);
	SetMenuBarItemsEnabled(kRESTORE_ALT_TUNE, tunable);
}

/**
 * Returns silently when the device is of another type; an IOException from writing the file
 * propagates to OnAction's handler.
 */
private void BackupAltTune() throws IOException
{
	if(!(GetDevice() instanceof L6VariaxDevice)) return;
	
	L6VariaxDevice device = (L6VariaxDevice)GetDevice();
	
	byte tuningData[] = device.GetTuningPresets();
	
	// A null array means the read from the device failed, so an alert is shown and no file dialog
	// opens.
	if(tuningData == null)
	{
		L6MsgDialog.ShowAlert(null, "Error", "Failed reading tuning preset data from guitar!");
		return;
	}
	
	File defaultdir = m_librarian.GetHomeDir();
	L6FileChooser fc = new L6FileChooser(null, defaultdir, 2, new TuningFileFilter(), false, false);
	fc.SetTitle("Backup alt tuning presets");
	File out = fc.Show();
	// A null result means the chooser was cancelled, and nothing is written.
	if(out != null)
	{
		FileOutputStream ostr = new FileOutputStream(out);
		ostr.write(tuningData);
		ostr.flush();
		ostr.close();
	}
}

/**
 * Reverse of BackupAltTune: reads a whole file chosen by the user and sends its bytes to the
 * device unchanged.
 */
private void RestoreAltTune() throws FileNotFoundException, IOException
{
	if(!(GetDevice() instanceof L6VariaxDevice)) return;
	
	L6VariaxDevice device = (L6VariaxDevice)GetDevice();
	
	File defaultdir = m_librarian.GetHomeDir();
	L6FileChooser fc = new L6FileChooser(null, defaultdir, 0, new TuningFileFilter(), false, false);
	fc.SetTitle("Backup alt tuning presets");
	File in = fc.Show();
	if(in != null)
	{
		// The buffer is sized from the file's length, so a 512-byte file gives a 512-byte array
		// that is filled by a single read call.
		byte tuningData[] = new byte[(int)in.length()];
		FileInputStream istr = new FileInputStream(in);
		istr.read(tuningData);
		istr.close();
	
		// StoreTuningPresets reports failure by returning false rather than by throwing, so the
		// alert is the only sign the store failed.
		if(!device.StoreTuningPresets(tuningData))
		{
			L6MsgDialog.ShowAlert(null, "Error", "Failed storing tuning preset data to guitar!");
		}
	}
}

/**
 * Handles the two tuning commands itself and passes every other command to the base class; any
 * exception from either path, including the IOExceptions above, goes to HandleAppException instead
 * of escaping the event thread.
 */
public void OnAction(ActionEvent e)
{
	try
	{
		String cmd = e.getActionCommand();
		
		if(cmd == kBACKUP_ALT_TUNE)
		{
			BackupAltTune();
		}
		else if(cmd == kRESTORE_ALT_TUNE)
		{
			RestoreAltTune();
		}
		else
		{
			super.OnAction(e);
		}
	}
	catch(Exception ex)
	{
		HandleAppException(this, ex, null);
	}
}

protected L6EditorAppPreferencesDialog.AssociationDef[] GetFileTypeAssociations()
{

	// The first two entries use the model and bundle extensions set in the static block; the
	// collection entry adds a third type.
	return new L6EditorAppPreferencesDialog.AssociationDef[]
	{
		new L6EditorAppPreferencesDialog.AssociationDef("Variax Workbench Model (.vwm)","vwm","Variax Model",null,0),
		new L6EditorAppPreferencesDialog.AssociationDef("Variax Bundle (.vwb)","vwb","Variax Bundle","Bundle.ico",0),
		new L6EditorAppPreferencesDialog.AssociationDef("Line 6 Tone Collection (.l6c)","l6c","Line 6 Tone Collection","Collection.ico",0),
	};
}

/**
 * Filter for tuning files: shows directories and names ending in .tuning, compared
 * case-insensitively.
 */
public static class TuningFileFilter extends L6FileChooser.Filter
{
	public boolean AcceptFileChooserFile(File f)
	{
		if(f.isDirectory()) return true;
		String s = f.getName();
		s = s.toLowerCase();
		return s.endsWith(".tuning");
	}
	
	public String GetFileChooserFilterDescription()
	{
		return "Tuning preset files";
	}
	
	/**
	 * Appends the extension when it is missing, so a save as "presets" becomes "presets.tuning",
	 * while "A.TUNING" already passes the lowercase check and is kept as typed.
	 */
	public File ModifyFileChooserSaveFile(File f)
	{
		if(!AcceptFileChooserFile(f))
		{
			return new File(f.getParentFile(), f.getName()+".tuning");
		}
		else 
		{
			return f;
		}
	}
	
}
	
/**
 * Returns true when the command is one of the four handled here, and false otherwise so that the
 * caller can try other handlers.
 */
public boolean ProcessDebugCommand(String cmd, String[] args) {
	
	if(cmd.equals("dump_patches") || cmd.equals("dump_patches_bb"))
	{
		File out = new L6FileChooser(null, GetExternalAppDir(), 2, (L6FileChooser.Filter)null, true, false).Show();
		if(out != null)
		{

			// Dumps the device patch manager's bundle by default; the _bb variant swaps in the
			// bundle from the attached bundle browser. Devices of any other type get no dump.
			L6Bundle bundle = GetDevice().GetPatchManager().GetBundle();
			boolean bb = cmd.equals("dump_patches_bb");
			if(bb)
			{
				bundle = m_librarian.GetAttachedBundleBrowser().GetBundle();
			}

			L6Device device = GetDevice();
			if(device instanceof L6VariaxDevice)
			{
				((L6VariaxDevice)GetDevice()).DumpAllPatchesToBinFile(out, bundle);
			}
			else if(device instanceof L6VariaxAcousticDevice)
			{
				((L6VariaxAcousticDevice)GetDevice()).DumpAllPatchesToBinFile(out, bundle);
			}

		}
	}
	else if(cmd.equals("dspbw")) {
		
		float bandwidth = ((L6VariaxDevice)GetDevice()).GetDSPUsage();
		// Usage is a fraction scaled to a whole percent and truncated, so 0.456 prints as 45%.
		L6Dbg.pl("DSP bandwidth usage: "+((int)(bandwidth*100))+"%");
		
	}
	else if(cmd.equals("blockmask")) {
		
		L6Panel pnl = L6Panel.CreateVerticalFlowPanel(0, 0,0, false);
		
		// Reflection builds one checkbox for each public int field whose name starts with
		// VX_BLOCKID, ticked when that field's bits are set in the current mask; each box keeps
		// the field's value as its action command.
		Field flds[] = L6VariaxMIDITranscoder.class.getFields();
		for(int i=0; i<flds.length; i++) {
			String fieldname = flds[i].getName();
			if(flds[i].getType() == Integer.TYPE && fieldname.startsWith("VX_BLOCKID")) {
				JCheckBox cb = new JCheckBox(fieldname);
				int fieldIntValue = 0;
				try {
					fieldIntValue = flds[i].getInt(null);
					cb.setSelected((L6VariaxMIDITranscoder.OPT_BLOCK_MASK & fieldIntValue) != 0);
					cb.setActionCommand(Integer.toString(fieldIntValue));
					pnl.add(cb);
				} catch(IllegalAccessException iae) {
					L6Dbg.out.println(iae);
				}
			}
		}
		
		int result = JOptionPane.showConfirmDialog(L6DebugNexus.GetConsole(), pnl, "Block Mask", JOptionPane.OK_CANCEL_OPTION);
		if(result == JOptionPane.OK_OPTION) {
			// On OK the mask is reset to all ones and then each unticked box clears its bits, so
			// unticking a field worth 0x4 leaves 0xFFFFFFFB; Cancel leaves the mask as it was.
			L6VariaxMIDITranscoder.OPT_BLOCK_MASK = 0xFFFFFFFF;
			int n = pnl.getComponentCount();
			for(int i=0; i<n; i++) {
				// The cast holds because the loop above added only checkboxes to this panel.
				JCheckBox cb = (JCheckBox)pnl.getComponent(i);
				if(!cb.isSelected()) {
					try {
						L6VariaxMIDITranscoder.OPT_BLOCK_MASK &= (~Integer.parseInt(cb.getActionCommand()));
					} catch(NumberFormatException nfe) {
						L6Dbg.out.println(nfe);
					}
				}
			}
			
		}
	}
	else if(cmd.equals("upload_code")) {
		GetDevice().GetDeviceID();
		File file = new L6FileChooser(null, GetExternalAppDir(), 0, (L6FileChooser.Filter)null, true, false).Show();
		if(file != null) {
		
		// The transfer runs on its own thread so that the long send and the waits do not block the
		// caller; failures are only logged through L6Dbg.ex.
		Runnable downloader = new Runnable() {
			public void run() {
				try {
					L6MIDIManager mm = GetDevice().GetMIDIManager();
					
					RandomAccessFile raf = new RandomAccessFile(file, "r");
					// The first 4 bytes are a signature, and each later 4-byte int becomes one
					// word: a 404-byte file gives (404 - 4) / 4 = 100 words and a 6 + 600 + 6 =
					// 612-byte buffer.
					int words = ((int)raf.length() - 4 /*skip sig*/) / 4;
					
					// word count header + one 6-nibble group per word + checksum
					byte data[] = new byte[6 + (words * 6) + 6];
					
					int i = 0, chksum = 0;
					
					// Reading the signature also moves the file pointer past it, so the word loop
					// starts at the first word.
					if(raf.readInt() != 0xA4A4A4A4) throw new IOException("Invalid code sig!");
					
					// header: word count + 1, as six 4-bit nibbles, low first
					data[i++] = (byte)((words + 1) & 0xF);
					// With 100 words the header value 101 is 0x65, sent as the nibbles 5, 6, 0, 0,
					// 0, 0.
					data[i++] = (byte)((words + 1) >> 4 & 0xF);
					data[i++] = (byte)((words + 1) >> 8 & 0xF);
					data[i++] = (byte)((words + 1) >> 12 & 0xF);
					data[i++] = (byte)((words + 1) >> 16 & 0xF);
					data[i++] = (byte)((words + 1) >> 20 & 0xF);
					
					for(int j=0; j<words; j++) {
						int iword = raf.readInt(), opc=0, opa=0, opb=0;
						// take the upper 24 bits and swap their outer bytes
						iword >>= 8;
						iword &= 0x00FFFFFF;
						opc = (iword >> 16) & 0x000000FF;
						opb = (iword) & 0x0000FF00;
						opa = (iword << 16) & 0x00FF0000;
						// Example: the int 0x11223344 shifts to 0x112233, which gives opc 0x11,
						// opb 0x2200 and opa 0x330000, so the word becomes 0x332211 and is sent as
						// the nibbles 1, 1, 2, 2, 3, 3.
						iword = opc | opb | opa;
						chksum += iword;
						// The checksum is the sum of the swapped words kept to 24 bits, and it is
						// sent low nibble first like each word.
						chksum &= 0x00FFFFFF;
						data[i++] = (byte)(iword & 0xF); iword >>= 4;
						data[i++] = (byte)(iword & 0xF); iword >>= 4;
						data[i++] = (byte)(iword & 0xF); iword >>= 4;
						data[i++] = (byte)(iword & 0xF); iword >>= 4;
						data[i++] = (byte)(iword & 0xF); iword >>= 4;
						data[i++] = (byte)(iword & 0xF); iword >>= 4;
					}
					
					data[i++] = (byte)(chksum & 0xF); chksum >>= 4;
					data[i++] = (byte)(chksum & 0xF); chksum >>= 4;
					data[i++] = (byte)(chksum & 0xF); chksum >>= 4;
					data[i++] = (byte)(chksum & 0xF); chksum >>= 4;
					data[i++] = (byte)(chksum & 0xF); chksum >>= 4;
					data[i++] = (byte)(chksum & 0xF); chksum >>= 4;
					
					raf.close();
					
					// The manager is locked and its dispatch thread suspended for the whole
					// transfer, so that no other MIDI traffic is mixed into the sysex stream. Both
					// are undone when the transfer ends, whether it completes or fails.
					mm.Lock();
					try {
					mm.SuspendMIDIDispatchThread();
					
					L6MIDIDeviceInfo v = mm.GetDeviceInfo(true);
					System.out.println("Dev ID = 0x"+L6StaticUtils.HexInt32(v.GetID())+" vers = "+v.GetVersion());
					
					System.out.println("Sending...");
					// This message is opened with the standard sysex start byte 0xF0 and is not
					// closed; the data chunks that follow continue it until the lone 0xF7 end byte
					// sent after the loop.
					mm.SendSysex(new byte[] { (byte)0xF0,0x00,0x01,0x0C,0x07,0x00,0x60 }, true, false, false);
					
					int sent=0;
					byte packet[] = new byte[256];
					int remain = data.length, lastfd=0, count=0;
					String rule = "|0%---------------------------------------------------------100%|";
					int rulestrlen = rule.length();
					System.out.println(rule);
					// Sends the buffer in chunks of at most 256 bytes, 612 bytes going out as 256,
					// 256 and 100, and pauses after each chunk by the length divided by 3 and
					// rounded up, 86 for a full chunk.
					while(remain > 0) {
						int sz = remain;
						byte thispack[] = packet;
						if(sz >= packet.length) {
							sz = packet.length;
							System.arraycopy(data, sent, thispack, 0, sz);
						}
						else {
							thispack = new byte[sz];
							System.arraycopy(data, sent, thispack, 0, sz);
						}
						mm.SendSysex(thispack, true, false, false);
						mm.Pause((int)((thispack.length+2)/3));
						sent += sz;
						remain -= sz;
						count += sz;
						// Maps progress onto the width of the rule string and prints one star per
						// newly reached step, so the stars fill the rule exactly when count
						// reaches data.length.
						int fd = rulestrlen * count / data.length;
						if(fd > lastfd) {
							for(int k=lastfd; k<fd; k++) {
								System.out.print("*");
								System.out.flush();
							}
							lastfd = fd;
						}
					}
					System.out.println();
					
					mm.SendSysex(new byte[] { (byte)0xF7 }, true, false, false);
					
					// Waits for the device's reply, with 5000 passed as the limit, and dumps
					// whatever comes back before the pause and the second device info query.
					byte resp[] = mm.WaitForSysexData(5000);
					System.out.println("Response: ");
					L6StaticUtils.Dump(resp, true);
					
					mm.Pause(5000);
					System.out.println("Code update done.");
					v = mm.GetDeviceInfo(true);
					System.out.println("Dev ID = 0x"+L6StaticUtils.HexInt32(v.GetID())+" vers = "+v.GetVersion());
					
					} finally {
						mm.ResumeMIDIDispatchThread();
						mm.Unlock();
					}
					
					((L6EditorApp)L6App.GetAppInstance()).TryConnectToDevice();
					
				} catch(Exception e) {
					L6Dbg.ex(e);
				}
			}
		};
		
		new Thread(downloader).start();
		
		}
	}
	else return false;
	
	return true;
}


}
