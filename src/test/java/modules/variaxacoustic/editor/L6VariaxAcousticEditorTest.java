/*
 * Drives the acoustic editor's window through EditorFixture, which starts the app on device
 * 0x70001 before each test; the app is released once after the class. A typical step finds a
 * control by its parameter id, clicks it toward the side away from its current value so that a
 * change is certain, waits until the editor's parameter changes, and then checks the guitar with
 * AssertGuitar. Other steps send messages from StandInGuitar and wait for the editor to follow, or
 * move patches between the editor and the bundle through the send and get menus.
 */
package modules.variaxacoustic.editor;

import static org.junit.Assert.assertEquals;

import cmn.l6java.gui.components.L6ImageLabel;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Slider;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.patch.L6AssociationFormat.ObjectValuePair;
import cmn.l6java.patch.L6ParamMap;
import line6editbase.app.AppUnderTest;
import line6editbase.editor.EditorFixture;
import modules.variaxacoustic.device.L6VariaxAcousticMIDITranscoder;
import stubs.standin.StandInGuitar;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** The acoustic editor's jobs, through its window, on the stand-in guitar (device 0x70001). */
public class L6VariaxAcousticEditorTest
{
	private static final int BODY = 13631488, SHAMISEN = 68157454, TRANSPOSE1 = 2097408;
	private EditorFixture f;

	@Before
	public void Start() throws Exception
	{
		f = EditorFixture.Start("0x70001");
	}

	@AfterClass
	public static void Release() throws Exception
	{
		AppUnderTest.Release();
	}

	private L6ParamMap Map() { return f.m_editor.GetParamMap(); }

	private void PickBody(int body) throws Exception
	{
		f.Click(f.Control(L6ComboBox.class, BODY));
		// Selects the combo item whose value bits equal body; other item types are skipped.
		f.Pick(i -> i instanceof ObjectValuePair && ((ObjectValuePair)i).value.GetBits() == body);
		f.WaitFor(() -> f.Param(BODY) == body);
		f.AssertGuitar(BODY);
	}

	@Test
	public void BodyAndExoticBody() throws Exception
	{
		// Picks whichever of the two body values is not current, so the pick always causes a
		// change.
		int body = f.Param(BODY) == 68157440 ? 68157441 : 68157440;
		PickBody(body);
		f.Control(L6Slider.class, TRANSPOSE1); // the tuning shows

		PickBody(SHAMISEN);
		L6Slider drone = f.Control(L6Slider.class, 2097152);
		float level = f.FloatParam(2097152);
		// Clicks at 1/5 of the width when the level is above 0.5, otherwise at 4/5, so the value
		// moves; e.g. 0.7 leads to a click near the left.
		f.Click(drone, level > 0.5f ? drone.getWidth() / 5 : drone.getWidth() * 4 / 5, drone.getHeight() / 2);
		f.WaitFor(() -> f.FloatParam(2097152) != level);
		// The guitar must hold slider 1's CC as the float times 127, truncated; e.g. 0.5 gives 63.
		f.WaitFor(() -> StandInGuitar.Get().GetCC(L6VariaxAcousticMIDITranscoder.CC_SLIDER1) == (int)(f.FloatParam(2097152) * 127f));
	}

	@Test
	public void MicCompressionAndReverb() throws Exception
	{
		L6Slider slider = f.Control(L6Slider.class, 2097665);
		float before = f.FloatParam(2097665);
		f.Click(slider, before > 0.5f ? slider.getWidth() / 5 : slider.getWidth() * 4 / 5, slider.getHeight() / 2);
		f.WaitFor(() -> f.FloatParam(2097665) != before);
		f.AssertGuitar(2097665);
		boolean reverb = f.m_editor.GetBooleanParam(2097667);
		f.Click(f.Control(L6ToggleButton.class, 2097667));
		f.WaitFor(() -> f.m_editor.GetBooleanParam(2097667) != reverb);
		f.AssertGuitar(2097667);

		// the mic position knob on the guitar moves the slider
		L6Slider mic = f.Control(L6Slider.class, 2097665);
		// Sends the end opposite to the current value so the slider has to move: 0 becomes 0.0f
		// and 127 becomes 1.0f, both exact, hence the zero tolerance below.
		int cc = f.FloatParam(2097665) > 0.5f ? 0 : 127;
		StandInGuitar.Get().Send(new byte[] { (byte)0xB0, 79, (byte)cc });
		f.WaitFor(() -> mic.GetCore().GetFloatValue() == cc / 127f);
		assertEquals(cc / 127f, f.FloatParam(2097665), 0f);

		// a drag with Ctrl held, then on without it: the slider stays where Ctrl was let go
		int x = mic.getWidth() / 5, y = mic.getHeight() / 2;
		int button = InputEvent.BUTTON1_DOWN_MASK, ctrl = button | InputEvent.CTRL_DOWN_MASK;
		f.Mouse(mic, MouseEvent.MOUSE_PRESSED, x, y, 1, button);
		// The drag starts just after the press with Ctrl held and then moves a further 50 pixels;
		// the value after Settle is the one expected to stay.
		f.Mouse(mic, MouseEvent.MOUSE_DRAGGED, x + 1, y, 0, ctrl);
		f.Mouse(mic, MouseEvent.MOUSE_DRAGGED, x + 51, y, 0, ctrl);
		f.Settle();
		float held = mic.GetCore().GetFloatValue();
		f.Mouse(mic, MouseEvent.MOUSE_DRAGGED, x + 51, y, 0, button);
		f.Mouse(mic, MouseEvent.MOUSE_RELEASED, x + 51, y, 1, button);
		f.Settle();
		assertEquals(held, mic.GetCore().GetFloatValue(), 0.01f);
	}

	@Test
	public void AlternateTuningAndPitchEditsFromTheGuitar() throws Exception
	{
		PickBody(68157440);
		boolean on = f.m_editor.GetBooleanParam(15728896);
		f.Click(f.Control(L6ToggleButton.class, 15728896));
		f.WaitFor(() -> f.m_editor.GetBooleanParam(15728896) != on);
		f.AssertGuitar(15728896);
		// Moves the transpose in the direction away from its sign, so a value above 0 gets a flat
		// and anything else a sharp.
		int t = f.Param(TRANSPOSE1) > 0 ? -1 : 1;
		f.Click(f.Button(t > 0 ? "shrp" : "flat"));
		f.WaitFor(() -> f.Param(TRANSPOSE1 + 5) == t);
		f.AssertGuitar(TRANSPOSE1);

		// the guitar leaves its pitch edit mode: its pitches come back into the editor
		f.m_editor.SetIntParam(TRANSPOSE1, 0, false, false);
		// Op 0x48 with data 0, the same message as Sysex(0x48, 0) in the device test.
		StandInGuitar.Get().Send(new byte[] { (byte)0xF0, 0, 1, 0x0C, 7, 1, 0x48, 0, (byte)0xF7 });
		f.WaitFor(() -> f.Param(TRANSPOSE1) == t);
	}

	@Test
	public void ClipIndicatorShowsAClipFromTheGuitar() throws Exception
	{
		StandInGuitar.Get().Send(new byte[] { (byte)0xF0, 0, 1, 0x0C, 7, 1, 0x28, (byte)0xF7 });
		// The clip label is found by its fixed position in the window.
		L6ImageLabel clip = f.Find(L6ImageLabel.class, l -> l.getX() == 790 && l.getY() == 8);
		f.WaitFor(() -> !clip.isShowing());
	}

	@Test
	public void SendToAndGetFromTheBundle() throws Exception
	{
		PickBody(SHAMISEN);
		ChooseSlot("send", 5);
		// Waits until the bundle and the guitar agree on slot 5, then reads the bank back to check
		// the body stored there.
		f.WaitFor(() -> f.m_editor.GetPatchManager().IsPatchSynchronized(0, 5));
		assertEquals(SHAMISEN, Map().GetParamValueInt(f.m_editor.GetPatchManager().RequestBank(0, null).GetPatch(5), BODY));

		// The bundle's slot 6 is changed first, so getting it must carry this body into the editor
		// and onto the guitar.
		Map().SetParamValueInt(f.m_editor.GetPatchManager().GetPatch(0, 6), BODY, 68157441);
		ChooseSlot("get", 6);
		f.WaitFor(() -> f.Param(BODY) == 68157441);
		f.AssertGuitar(BODY);
	}

	private void ChooseSlot(String button, int slot) throws Exception
	{
		f.Click(f.Button(button));
		JMenu bank = (JMenu)f.Text(f.m_editor.GetPatchManager().GetBundle().GetBank(0).GetName());
		f.Move(bank);
		f.WaitFor(() -> bank.getPopupMenu().isShowing());
		// The popup's component index is used as the slot number, so the menu must list the slots
		// in order from index 0.
		f.Click(bank.getPopupMenu().getComponent(slot));
		f.Click(f.Text("Yes"));
	}
}
