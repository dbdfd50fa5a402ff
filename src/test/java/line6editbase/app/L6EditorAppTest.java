package line6editbase.app;

import static line6editbase.app.AppUnderTest.Choose;
import static line6editbase.app.AppUnderTest.Click;
import static line6editbase.app.AppUnderTest.Command;
import static line6editbase.app.AppUnderTest.Editor;
import static line6editbase.app.AppUnderTest.Find;
import static line6editbase.app.AppUnderTest.WaitFor;
import static line6editbase.app.AppUnderTest.WaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cmn.l6java.device.L6Device;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.gui.patch.L6BundleBrowser;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.patch.L6PatchUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import modules.variax.editor.L6VariaxEditor;
import modules.variaxacoustic.editor.L6VariaxAcousticEditor;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.standin.StandInGuitar;

public class L6EditorAppTest
{
	/**
	 * A fresh folder for each test, deleted by JUnit afterwards, so models and bundles saved by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	/**
	 * Runs once after every test of this class, leaving the port closed and the windows hidden for
	 * test classes run later in the same JVM.
	 */
	@AfterClass
	public static void Release() throws Exception
	{
		AppUnderTest.Release();
	}

	@Test(timeout = 120000)
	public void StartsToTheEditorOfEachFamilyWithTheGuitarsBanks() throws Exception
	{
		// Device 0x70001 brings up the acoustic family's editor, and the bundle must already hold
		// the guitar's names: slot index 2 of bank 0 is expected to read "Slot 3".
		L6EditorApp app = AppUnderTest.Connect("0x70001");
		assertTrue(Editor() instanceof L6VariaxAcousticEditor);
		L6Bundle bundle = app.GetDevice().GetPatchManager().GetBundle();
		assertEquals("Slot 3", bundle.GetBank(0).GetPatch(2).GetName());
		assertSame(bundle, app.m_librarian.GetAttachedBundleBrowser().GetBundle());

		// The new ID makes Connect reconnect, so the same program now shows the electric editor
		// and bank names read from that guitar.
		app = AppUnderTest.Connect("0x70000");
		assertTrue(Editor() instanceof L6VariaxEditor);
		assertEquals(StandInGuitar.Get().GetBankName(1), app.GetDevice().GetPatchManager().GetBundle().GetBank(1).GetName());
	}

	@Test(timeout = 120000)
	public void RenamingInTheGuitarsBundleReachesTheGuitar() throws Exception
	{
		L6EditorApp app = AppUnderTest.Connect("0x70000");
		L6PatchManager manager = app.GetDevice().GetPatchManager();
		L6PatchBank bank = manager.GetBundle().GetBank(2);
		// Renaming bank 2 through the librarian must write the name to the guitar and leave slot
		// 0's sync mark set.
		assertTrue(app.m_librarian.ValidateRename(new L6PatchPath(bank), "RIFFS"));
		assertEquals("RIFFS", StandInGuitar.Get().GetBankName(2));
		assertTrue(manager.IsPatchSynchronized(2, 0));
		// Renaming a patch of that bank, by contrast, clears the slot's sync mark.
		assertTrue(app.m_librarian.ValidateRename(new L6PatchPath(bank.GetPatch(0)), "LEAD"));
		assertFalse(manager.IsPatchSynchronized(2, 0));
	}

	@Test(timeout = 120000)
	public void OffersTheUpdaterForTooOldFirmware() throws Exception
	{
		L6EditorApp app = AppUnderTest.Connect("0x70000");
		System.setProperty("standin.version", "3.00");
		try
		{
			Command("reconnect");
			// Declining the updater offer must still end with an editor shown and the device
			// flagged with the wrong firmware.
			Click(Find(WaitFor(Dialog.class, "Firmware"), AbstractButton.class, "No"));
			WaitUntil(() -> !app.m_busy && Editor() != null);
			assertEquals(L6Device.WRONG_FIRMWARE_VERSION, app.GetDevice().GetConnectionStatus(false));
		}
		finally
		{
			System.clearProperty("standin.version");
		}
	}

	@Test(timeout = 120000)
	public void ShowsHelpPagesAboutAndPreferences() throws Exception
	{
		L6EditorApp app = AppUnderTest.Connect("0x70000");
		Command("help-tonelocker");
		L6EditorAppHelp help = WaitFor(L6EditorAppHelp.class, null);
		// The page is read from the tooltip of the help window's selected toggle button. The
		// second help command switches the window already open, so the test waits on the same
		// window.
		assertEquals("tonelocker", SelectedPage(help));
		Command("help-editor");
		WaitUntil(() -> "editor1".equals(SelectedPage(help)));
		Click(Find(help, AbstractButton.class, "Close"));
		WaitUntil(() -> !help.isShowing());

		Command("about");
		L6EditorAppAboutDialog about = WaitFor(L6EditorAppAboutDialog.class, null);
		AppUnderTest.OnEDT(() -> about.GetPanel().dispatchEvent(new MouseEvent(about.GetPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false)));
		WaitUntil(() -> !about.isShowing());
		// the close button closes it too
		Command("about");
		L6EditorAppAboutDialog again = WaitFor(L6EditorAppAboutDialog.class, null);
		AppUnderTest.OnEDT(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
		WaitUntil(() -> !again.isShowing());

		Command("prefs");
		L6EditorAppPreferencesDialog prefs = WaitFor(L6EditorAppPreferencesDialog.class, null);
		// Expects exactly three file-association boxes, for .vwm, .vwb and .l6c, in layout order.
		assertEquals("(.vwm)(.vwb)(.l6c)", FileTypeBoxes(prefs));
		Click(Find(prefs, AbstractButton.class, "OK"));
		WaitUntil(() -> !prefs.isShowing());
	}

	/** The file types of the association check boxes, in order. */
	private static String FileTypeBoxes(Container c)
	{
		// Walks the tree depth first. For a box labelled, say, "Models (.vwm)", the regex keeps
		// only the trailing "(.vwm)". Boxes whose text does not end in ")" add nothing.
		String types = "";
		for (Component child : c.getComponents())
			if (child instanceof JCheckBox && ((JCheckBox)child).getText().endsWith(")"))
				types += ((JCheckBox)child).getText().replaceAll(".*(\\(\\.\\w+\\))$", "$1");
			else if (child instanceof Container)
				types += FileTypeBoxes((Container)child);
		return types;
	}

	private static String SelectedPage(Container c)
	{
		// Depth first, returning the tooltip of the first selected toggle button found, or null
		// when none is selected.
		for (Component child : c.getComponents())
		{
			if (child instanceof L6ToggleActionButton && ((L6ToggleActionButton)child).isSelected())
				return ((L6ToggleActionButton)child).getToolTipText();
			String page = (child instanceof Container) ? SelectedPage((Container)child) : null;
			if (page != null)
				return page;
		}
		return null;
	}

	@Test(timeout = 120000)
	public void OpensAndSavesAModelAndABundle() throws Exception
	{
		AppUnderTest.Connect("0x70000");
		File model = new File(m_dir.getRoot(), "tone.vwm");
		Command("saveas");
		Choose(model);
		WaitUntil(() -> model.equals(Editor().GetCurrentFile()));
		// The file on disk must hold a patch with the model's name before it is reopened.
		String name = L6PatchUtils.LoadPatch(model).GetName();
		assertEquals(Editor().GetCurrentPatch().GetName(), name);
		Command("new");
		// Edit mode 0 follows the new command and mode 2 follows opening a model file, so the
		// later wait tells the reopened file apart from the new model.
		WaitUntil(() -> Editor().GetEditMode() == 0);
		Command("open");
		Choose(model);
		WaitUntil(() -> Editor().GetEditMode() == 2 && name.equals(Editor().GetCurrentPatch().GetName()));

		File bundle = new File(m_dir.getRoot(), "guitar.vwb");
		Command("savebundle");
		Choose(bundle);
		Command("open");
		Choose(bundle);
		L6BundleBrowser.BundleBrowserFrame frame = WaitFor(L6BundleBrowser.BundleBrowserFrame.class, null);
		File copy = new File(m_dir.getRoot(), "copy.vwb");
		// The bundle opens in its own browser window, and its save-as is picked from that frame's
		// menu bar, not the main window's.
		Command(frame.getJMenuBar(), "saveas");
		Choose(copy);
		// The title switching to the copy's name shows the save finished before the file is read
		// back.
		WaitUntil(() -> "Bundle: copy".equals(frame.getTitle()));
		L6Bundle read = (L6Bundle)L6PatchUtils.LoadPatchObject(copy);
		assertEquals(12, read.NumBanks());
		assertEquals(StandInGuitar.Get().GetBankName(1), read.GetBank(1).GetName());
		AppUnderTest.OnEDT(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		WaitUntil(() -> !frame.isShowing());
	}
}
