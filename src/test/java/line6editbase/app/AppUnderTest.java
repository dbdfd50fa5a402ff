package line6editbase.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cmn.l6java.app.L6App;
import cmn.l6java.device.L6Device;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import line6editbase.editor.L6Editor;

/**
 * Starts the program once per test JVM, as its start command does, on the stand-in guitar, and
 * drives its windows: menu commands, dialogs and file choosers, the way a user would.
 */
public class AppUnderTest
{
	private static L6EditorApp g_app = null;

	/**
	 * The running program with the stand-in guitar of this setting connected (started, or
	 * reconnected through the Guitar menu, when needed) and its editor shown.
	 */
	public static synchronized L6EditorApp Connect(String device) throws Exception
	{
		System.setProperty("standin.device", device);
		// One program per JVM: later calls reuse it and reconnect only when the guitar differs, so
		// test classes share it.
		if (g_app == null)
		{
			// the program's temp folder and single-instance lock go to a fresh folder
			System.setProperty("java.io.tmpdir", Files.createTempDirectory("app-test").toString());
			// The start class runs on a thread of its own, so this thread can answer the first-run
			// dialog, which may be modal.
			Thread main = new Thread(() -> dalritor.L6DalriTor.main(new String[0]), "main");
			main.start();
			// the first-run dialog appears unless the program ran before under this HOME
			while (main.isAlive())
			{
				Dialog setup = Find(Dialog.class, L6EditorAppConfig.APP_NAME + " Setup");
				if (setup != null)
					Click(Find(setup, AbstractButton.class, "Continue"));
				// The loop ends only when the start method returns; until then a setup dialog is
				// looked for every 50 ms.
				main.join(50);
			}
			g_app = (L6EditorApp)L6App.GetAppInstance();
		}
		L6Device dev = g_app.GetDevice();
		// Integer.decode takes the "0x" form, so "0x70000" compares as 0x70000. A closed port, for
		// example after Release, also forces a reconnect.
		if (!dev.GetMIDIManager().IsOpen() || !dev.IsConnected(false) || dev.GetDeviceID() != Integer.decode(device))
		{
			final L6Device before = g_app.GetDevice();
			Command("reconnect");
			// The new device object must differ from the one before; a reconnect that kept the old
			// one would wait here until the 30 s timeout.
			WaitUntil(() -> !g_app.m_busy && g_app.m_device_and_editor_ok && g_app.GetDevice() != before);
			assertEquals((int)Integer.decode(device), g_app.GetDevice().GetDeviceID());
		}
		WaitUntil(() -> Editor() != null);
		OnEDT(() -> g_app.m_librarian.setVisible(true));
		return g_app;
	}

	/**
	 * Closes the program's MIDI port and hides the windows, so that tests after these don't meet
	 * the program; Connect brings it back.
	 */
	public static void Release() throws Exception
	{
		g_app.GetDevice().GetMIDIManager().Close();
		OnEDT(() ->
		{
			for (Window w : Window.getWindows())
				w.setVisible(false);
		});
	}

	/** The shown editor of the connected guitar. */
	public static L6Editor Editor()
	{
		// Matching the device object skips an editor still shown for the guitar connected before.
		for (Window w : Window.getWindows())
			if (w instanceof L6Editor && w.isVisible() && ((L6Editor)w).GetDevice() == g_app.GetDevice())
				return (L6Editor)w;
		return null;
	}

	/** Picks the main window's menu item of this command; it must be enabled. */
	public static void Command(String command) throws Exception
	{
		Command(g_app.m_librarian.getJMenuBar(), command);
	}

	public static void Command(JMenuBar bar, String command) throws Exception
	{
		AbstractButton item = null;
		// Only items placed directly in a top menu are searched; an item inside a submenu is not
		// found.
		for (int i = 0; i < bar.getMenuCount() && item == null; i++)
			for (Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof AbstractButton && command.equals(((AbstractButton)c).getActionCommand()))
					item = (AbstractButton)c;
		assertNotNull(command, item);
		final AbstractButton found = item;
		// Commands may stay disabled while the program is busy, and clicking a disabled item does
		// nothing.
		WaitUntil(() -> found.isEnabled());
		Click(item);
	}

	/** Presses the button on the event thread without waiting, since it may open a modal dialog. */
	public static void Click(AbstractButton button)
	{
		// invokeAndWait would block this thread for as long as a modal dialog opened by the click
		// stays up.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/** Waits for a file chooser, picks the file in it and approves. */
	public static void Choose(File file) throws Exception
	{
		JFileChooser chooser = WaitFor(JFileChooser.class, null);
		// Both calls run on the event thread, where Swing components may be changed.
		SwingUtilities.invokeLater(() ->
		{
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Returning before the chooser closes could let the next step find this chooser again.
		WaitUntil(() -> !chooser.isShowing());
	}

	/** Waits for a shown component of this type (with this text or title, if not null). */
	public static <T> T WaitFor(Class<T> type, String text) throws Exception
	{
		WaitUntil(() -> Find(type, text) != null);
		return Find(type, text);
	}

	public static <T> T Find(Class<T> type, String text)
	{
		for (Window w : Window.getWindows())
		{
			// Hidden windows are skipped, so a hidden dialog does not hide a later shown one of
			// the same type.
			T t = w.isShowing() ? Find(w, type, text) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	public static <T> T Find(Component c, Class<T> type, String text)
	{
		if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(Text(c))))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
			{
				T t = Find(child, type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Only buttons and dialogs have a text here; with a non-null text, no other component ever
	 * matches.
	 */
	private static String Text(Component c)
	{
		if (c instanceof AbstractButton)
			return ((AbstractButton)c).getText();
		if (c instanceof Dialog)
			return ((Dialog)c).getTitle();
		return null;
	}

	public static void WaitUntil(BooleanSupplier done) throws Exception
	{
		// Polls every 50 ms for at most 30 s, then fails the test with "timed out".
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * Blocks until r has run; do not use it for something that opens a modal dialog.
	 */
	public static void OnEDT(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}
}
