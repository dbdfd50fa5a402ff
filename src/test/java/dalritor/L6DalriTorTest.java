/*
 * Drives the running application through menu commands, file choosers and the debug console
 * against the guitar StandInGuitar.Get() returns, checking the files and device state each command
 * produces. Debug types a console command and returns at once; WaitForDebugCommand then blocks
 * until the input field empties. ConsoleText cuts the output down to what followed that command.
 * Each test connects first, and Release frees the shared application after the last test.
 */
package dalritor;

import static line6editbase.app.AppUnderTest.Choose;
import static line6editbase.app.AppUnderTest.Click;
import static line6editbase.app.AppUnderTest.Command;
import static line6editbase.app.AppUnderTest.Editor;
import static line6editbase.app.AppUnderTest.Find;
import static line6editbase.app.AppUnderTest.WaitFor;
import static line6editbase.app.AppUnderTest.WaitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cmn.l6java.device.L6Device;
import cmn.l6java.utils.L6Console;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import line6editbase.app.AppUnderTest;

import modules.variax.device.L6VariaxMIDITranscoder;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.standin.StandInGuitar;

public class L6DalriTorTest
{
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	@AfterClass
	public static void Release() throws Exception
	{
		AppUnderTest.Release();
	}

	@Test(timeout = 120000)
	public void RestoresAndBacksUpAltTunePresets() throws Exception
	{
		AppUnderTest.Connect("0x70005");
		// Twelve presets of 36 bytes make 432 bytes in all.
		byte presets[] = new byte[12 * 36];
		for (int i = 0; i < presets.length; i++)
			presets[i] = (byte)((i * 7 + 3) & 0x7F);
		File in = m_dir.newFile("in.tuning");
		Files.write(in.toPath(), presets);
		Command("restore-alttune");
		Choose(in);
		// The test waits for the last preset, bytes 396 to 431, before checking all twelve.
		WaitUntil(() -> Arrays.equals(Arrays.copyOfRange(presets, 11 * 36, 12 * 36), StandInGuitar.Get().GetTuningPreset(11)));
		for (int i = 0; i < 12; i++)
			assertArrayEquals(Arrays.copyOfRange(presets, i * 36, i * 36 + 36), StandInGuitar.Get().GetTuningPreset(i));

		File saved = new File(m_dir.getRoot(), "out.tuning");
		Command("backup-alttune");
		// The chosen name has no extension, yet the check reads out.tuning, so the backup adds it.
		Choose(new File(m_dir.getRoot(), "out"));
		// The backup counts as done once the file reaches 432 bytes.
		WaitUntil(() -> saved.length() == presets.length);
		assertArrayEquals(presets, Files.readAllBytes(saved.toPath()));
	}

	// types the line into the debug console; the field empties when the command is done
	private static L6Console Debug(String line) throws Exception
	{
		Command("console");
		L6Console console = WaitFor(L6Console.class, null);
		JTextField field = Find(console, JTextField.class, null);
		// The text is set on the event thread first, and Enter is queued after it so the command
		// runs with the new text.
		AppUnderTest.OnEDT(() -> field.setText(line));
		SwingUtilities.invokeLater(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
			KeyEvent.VK_ENTER, '\n')));
		return console;
	}

	private static void WaitForDebugCommand(L6Console console) throws Exception
	{
		JTextField field = Find(console, JTextField.class, null);
		WaitUntil(() -> field.getText().isEmpty());
	}

	// what the console shows since the command was typed
	private static String ConsoleText(L6Console console, String command)
	{
		String text = Find(console, JTextArea.class, null).getText();
		// If the command is not in the text, lastIndexOf gives -1 and the whole text is returned.
		return text.substring(Math.max(0, text.lastIndexOf("> " + command)));
	}

	@Test(timeout = 120000)
	public void DumpsTheGuitarsPatchesAndTheAttachedBrowsers() throws Exception
	{
		AppUnderTest.Connect("0x70000");
		File dump = new File(m_dir.getRoot(), "dump.bin"), dump_bb = new File(m_dir.getRoot(), "dump_bb.bin");
		L6Console console = Debug("dump_patches");
		Choose(dump);
		WaitForDebugCommand(console);
		Debug("dump_patches_bb");
		Choose(dump_bb);
		WaitForDebugCommand(console);
		// Each dump must be non-empty and a multiple of 60 bytes.
		assertTrue(dump.length() > 0 && dump.length() % 60 == 0);
		assertArrayEquals(Files.readAllBytes(dump.toPath()), Files.readAllBytes(dump_bb.toPath()));
	}

	@Test(timeout = 120000)
	public void PrintsTheDSPUsage() throws Exception
	{
		AppUnderTest.Connect("0x70000");
		Command("new");
		WaitUntil(() -> Used(StandInGuitar.Get().GetEditBuffer()) > 0);
		L6Console console = Debug("dspbw");
		WaitForDebugCommand(console);
		int words[] = StandInGuitar.Get().GetEditBuffer();
		// The calculation follows integer steps: with 30 of 60 words used, 30 * 127 / 60 = 63,
		// then 63 / 127 * 100 = 49.6, truncated to 49.
		int percent = (int)((Used(words) * 127 / words.length) / 127.0f * 100);
		assertTrue(ConsoleText(console, "dspbw").contains("DSP bandwidth usage: " + percent + "%"));
	}

	private static int Used(int words[])
	{
		int used = 0;
		for (int w : words)
			if (w != 0)
				used++;
		return used;
	}

	@Test(timeout = 120000)
	public void ClearsTheBlocksUntickedInTheBlockMask() throws Exception
	{
		AppUnderTest.Connect("0x70000");
		// OPT_BLOCK_MASK is static, so the finally block restores it for later tests.
		int mask = L6VariaxMIDITranscoder.OPT_BLOCK_MASK;
		try
		{
			L6Console console = Debug("blockmask");
			Dialog dialog = WaitFor(Dialog.class, "Block Mask");
			Click(Find(dialog, JCheckBox.class, "VX_BLOCKID_Reverb"));
			WaitUntil(() -> !Find(dialog, JCheckBox.class, "VX_BLOCKID_Reverb").isSelected());
			Click(Find(dialog, AbstractButton.class, "OK"));
			WaitForDebugCommand(console);
			// Unticking one block clears only its bit and leaves every other bit set.
			assertEquals(~L6VariaxMIDITranscoder.VX_BLOCKID_Reverb, L6VariaxMIDITranscoder.OPT_BLOCK_MASK);
		}
		finally
		{
			L6VariaxMIDITranscoder.OPT_BLOCK_MASK = mask;
		}
	}

	@Test(timeout = 120000)
	public void UploadsCodeAndReconnects() throws Exception
	{
		AppUnderTest.Connect("0x70000");
		L6Device before = Editor().GetDevice();
		File code = m_dir.newFile("code.bin");
		// Three big-endian ints are written, 12 bytes in all.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(code));
		out.writeInt(0xA4A4A4A4);
		out.writeInt(0x12345600);
		out.writeInt(0x00ABCD00);
		out.close();
		L6Console console = Debug("upload_code");
		Choose(code);
		WaitUntil(() -> ConsoleText(console, "upload_code").contains("Code update done."));
		// the guitar answers 0 when the checksum that closes the upload matches its words
		assertTrue(ConsoleText(console, "upload_code").contains("F0 00 01 0C 07 00 60 00 F7"));
		// A different device object shows the app reconnected after the upload.
		WaitUntil(() -> Editor() != null && Editor().GetDevice() != before);
	}
}
