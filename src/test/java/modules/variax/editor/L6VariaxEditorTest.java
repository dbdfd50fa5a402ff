package modules.variax.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6ToggleActionButton;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ToggleButton;
import cmn.l6java.patch.L6AssociationFormat.ObjectValuePair;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchManager;
import line6editbase.app.AppUnderTest;
import line6editbase.editor.EditorFixture;
import line6editbase.editor.L6MetaPanelBase;
import modules.variax.device.L6VariaxDevice;
import modules.variax.device.coefeng.L6VariaxCoefEngine;
import stubs.standin.StandInGuitar;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSlider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** The electric editor's jobs, through its window, on the stand-in guitar (device 0x70005). */
public class L6VariaxEditorTest
{
	private static final int BODY = 16842752, STRAT = 51380227, RIC12 = 51380237, PICKUP1 = 33685505, PICKUP2 = 33751041;
	private EditorFixture f;

	@Before
	public void Start() throws Exception
	{
		f = EditorFixture.Start("0x70005");
	}

	@AfterClass
	public static void Release() throws Exception
	{
		AppUnderTest.Release();
	}

	private L6ParamMap Map() { return f.m_editor.GetParamMap(); }

	private void Tab(int x) throws Exception
	{
		// Tab buttons are matched only by placement: the given x and a y of 132.
		f.Click(f.Find(L6ActionButton.class, b -> b.getX() == x && b.getY() == 132));
	}

	@Test
	public void BodyModelFromTheList() throws Exception
	{
		Tab(449);
		L6ComboBox combo = f.Control(L6ComboBox.class, BODY);
		f.Move(combo);
		// Hovering the combo must put its name in the status bar; Find waits for that label to
		// show.
		f.Find(JLabel.class, l -> "Body Model".equals(l.getText())); // the status bar
		int before = f.Param(BODY);
		f.Click(combo);
		// Picks the first list row whose value differs from the current body, so the change can be
		// seen.
		int body = ((ObjectValuePair)f.Pick(i -> i instanceof ObjectValuePair && ((ObjectValuePair)i).value.GetBits() != before)).value.GetBits();
		f.WaitFor(() -> f.Param(BODY) == body);
		assertEquals(body, Map().GetParamValueInt(f.Guitar(), BODY));
	}

	@Test
	public void PickupsDraggedRotatedAndPreset() throws Exception
	{
		f.m_editor.SetIntParam(BODY, STRAT, false, true);
		L6PickupControl p1 = f.Find(L6PickupControl.class, p -> p.GetPositionInterface().GetCore().GetID() == 131074);
		float pos = f.FloatParam(131074), angle = f.FloatParam(131075);
		int cx = p1.GetImageCenterPos(), cy = p1.getHeight() / 2;
		// Dragging 40 pixels right from the pickup image's centre moves its position. Pressing 36
		// pixels right of the new centre and dragging up 30 turns it instead.
		f.Drag(p1, cx, cy, 40, 0);
		f.WaitFor(() -> f.FloatParam(131074) != pos);
		f.AssertGuitar(131074);
		f.Drag(p1, p1.GetImageCenterPos() + 36, cy, 0, -30);
		f.WaitFor(() -> f.FloatParam(131075) != angle);
		f.AssertGuitar(131075);

		f.Click(f.Button("p1pre"));
		f.Click(f.Find(javax.swing.JComboBox.class, c -> true));
		f.Pick(i -> "Neck".equals(i.toString()));
		f.Click(f.Text("OK"));
		// The Neck preset must load the body's neck defaults from the coefficient engine. The
		// angle parameter equals the default times 45, so a default of 0.5 expects 22.5.
		L6VariaxCoefEngine.VWPickupDefaults defs = ((L6VariaxDevice)f.m_editor.GetDevice()).GetCoefEngine().GetPickupDefaults(STRAT);
		f.WaitFor(() -> Math.abs(f.FloatParam(131074) - defs.m_neck_pos) < 0.001f);
		assertEquals(defs.m_neck_angle * 45f, f.FloatParam(131075), 0.001f);
		f.AssertGuitar(131074);
		f.AssertGuitar(131075);
	}

	@Test
	public void WiringAndToneKnob() throws Exception
	{
		Tab(703);
		int pot = f.Param(262146);
		f.Click(f.Control(L6ComboBox.class, 262146));
		f.Pick(i -> i instanceof ObjectValuePair && ((ObjectValuePair)i).value.GetBits() != pot);
		f.WaitFor(() -> f.Param(262146) != pot);
		f.AssertGuitar(262146);

		L6Knob knob = f.Control(L6Knob.class, 262148);
		if (!f.m_editor.GetBooleanParam(262149)) // "save tone knob" enables the knob
			f.Click(f.Control(L6ToggleButton.class, 262149));
		f.WaitFor(() -> f.m_editor.GetBooleanParam(262149));
		float tone = f.FloatParam(262148);
		// Drags down when the tone is above 0.5 and up otherwise, choosing by which half the value
		// lies in so that it can change.
		f.Drag(knob, knob.getWidth() / 2, knob.getHeight() / 2, 0, tone > 0.5f ? 30 : -30);
		f.WaitFor(() -> f.FloatParam(262148) != tone);
		f.AssertGuitar(262149);
		// The knob value reaches the guitar as controller 79, scaled to 0..127 and truncated: a
		// tone of 0.5 expects 63.
		assertEquals((int)(f.FloatParam(262148) * 127f), StandInGuitar.Get().GetCC(79));
	}

	// The guitar's tone knob changes the model, and its slot's sync mark, only while tone-knob saving is on.
	@Test
	public void ToneKnobFromTheGuitarFollowsToneKnobSaving() throws Exception
	{
		EditBank(3);
		L6PatchManager pm = f.m_editor.GetPatchManager();
		assertTrue(pm.IsPatchSynchronized(3, 1));
		float tone = f.FloatParam(262148);
		// Sends the end of the range far from the current value, 0 when the tone is above 0.5 and
		// 127 otherwise, so an accepted change must differ.
		byte cc = (byte)(tone > 0.5f ? 0 : 127);
		AppUnderTest.OnEDT(() -> f.m_editor.SetBooleanParam(262149, false, false));
		StandInGuitar.Get().Send(new byte[] { (byte)0xB0, 79, cc });
		// Only a fixed pause is possible here, since the check is that nothing changes.
		f.Idle();
		assertEquals(tone, f.FloatParam(262148), 0f);
		assertTrue(pm.IsPatchSynchronized(3, 1));

		AppUnderTest.OnEDT(() -> f.m_editor.SetBooleanParam(262149, true, false));
		StandInGuitar.Get().Send(new byte[] { (byte)0xB0, 79, cc });
		// With saving on, the same message changes the tone and clears the sync mark of bank 3,
		// slot 1.
		f.WaitFor(() -> f.FloatParam(262148) != tone);
		assertFalse(pm.IsPatchSynchronized(3, 1));
	}

	// Turning pickup 2 off while pickup 1 is off turns pickup 1 on; both switches show what is stored.
	@Test
	public void PickupSwitchesKeepOnePickupOn() throws Exception
	{
		// The body and both pickup switches are set on the event thread before the tab is opened.
		AppUnderTest.OnEDT(() ->
		{
			f.m_editor.SetIntParam(BODY, STRAT, false, true);
			f.m_editor.SetBooleanParam(PICKUP2, true, true);
			f.m_editor.SetBooleanParam(PICKUP1, false, true);
		});
		Tab(577);
		L6ToggleButton p1 = f.Control(L6ToggleButton.class, PICKUP1), p2 = f.Control(L6ToggleButton.class, PICKUP2);
		f.Click(p2);
		f.WaitFor(() -> f.m_editor.GetBooleanParam(PICKUP1) && !f.m_editor.GetBooleanParam(PICKUP2));
		// The switches' own stored bits must match the parameters: 1 for pickup 1 and 0 for pickup
		// 2.
		assertEquals(1, p1.GetCore().GetValueRef().GetBits());
		assertEquals(0, p2.GetCore().GetValueRef().GetBits());
		f.AssertGuitar(PICKUP1);
		f.AssertGuitar(PICKUP2);
	}

	@Test
	public void AlternateTuningShiftAndPresets() throws Exception
	{
		boolean on = f.m_editor.GetBooleanParam(33882112);
		f.Click(f.Control(L6ToggleButton.class, 33882112));
		f.WaitFor(() -> f.m_editor.GetBooleanParam(33882112) != on);
		// t is the value of 327681 before the shift. One sharp must raise both 327681 and 327686
		// by one, and two flats then bring 327686 to t - 1.
		int t = f.Param(327681);
		f.Click(f.Button("sharp"));
		f.WaitFor(() -> f.Param(327686) == t + 1);
		assertEquals(t + 1, f.Param(327681));
		f.Click(f.Button("flat"));
		f.Click(f.Button("flat"));
		f.WaitFor(() -> f.Param(327686) == t - 1);
		f.AssertGuitar(327681);
		f.AssertGuitar(33882112);

		f.Click(f.Button("tunepre"));
		L6VariaxTuningPresets.Preset preset = (L6VariaxTuningPresets.Preset)f.Pick(i -> i instanceof L6VariaxTuningPresets.Preset);
		f.Click(f.Text("Load Selected Tuning"));
		f.Click(f.Text("Done"));
		// The loaded preset must set all six values, 327681 to 327686.
		for (int i = 0; i < 6; i++)
			assertEquals(preset.GetTuning(i), f.Param(327681 + i));
		f.AssertGuitar(327686);
	}

	@Test
	public void TwelveStringMixLockAndDetune() throws Exception
	{
		f.m_editor.SetIntParam(BODY, RIC12, false, true);
		// Clicks the first showing toggle action button whose command is not autoctrls. After
		// that, dragging mix knob 327698 must move all six values, 327693 to 327698, together.
		f.Click(f.Find(L6ToggleActionButton.class, b -> !"autoctrls".equals(b.getActionCommand())));
		L6Knob mix = f.Control(L6Knob.class, 327698);
		float m = f.FloatParam(327698);
		f.Drag(mix, 5, 5, 0, m > 0.5f ? 30 : -30);
		f.WaitFor(() -> f.FloatParam(327693) != m);
		for (int id = 327694; id <= 327698; id++)
			assertEquals(f.FloatParam(327693), f.FloatParam(id), 0f);
		f.AssertGuitar(327693);

		L6Knob detune = f.Control(L6Knob.class, 327690);
		float d = f.FloatParam(327690);
		f.Drag(detune, 5, 5, 0, -20);
		f.WaitFor(() -> f.FloatParam(327690) != d);
		f.AssertGuitar(327690);
	}

	@Test
	public void StringVolumeDialogWritesTheGuitar() throws Exception
	{
		int[] before = StandInGuitar.Get().GetStringVolumes();
		f.Click(f.Find(JMenu.class, m -> "Editor".equals(m.getText())));
		f.Click(f.Text("String Volume Setup"));
		JSlider s = f.Find(JSlider.class, x -> true);
		f.Click(s, s.getWidth() / 2, s.getHeight() - 5);
		f.Click(f.Text("OK"));
		f.WaitFor(() -> !Arrays.equals(before, StandInGuitar.Get().GetStringVolumes()));
	}

	@Test
	public void BankPopupAndSelectorPositions() throws Exception
	{
		EditBank(1);
		String name = f.m_editor.GetPatchManager().GetBundle().GetBank(1).GetName();
		f.Find(JLabel.class, l -> ("Editing bank: " + name).equals(l.getText()));

		// Changes bank 1, slot 2 only in the bundle. Selecting position 3 loads that slot, so the
		// editor and the guitar's edit buffer must both show RIC12.
		Map().SetParamValueInt(f.m_editor.GetPatchManager().GetPatch(1, 2), BODY, RIC12);
		f.Click(f.Button("selpos3"));
		f.WaitFor(() -> f.m_editor.GetCurrentPatchIndex() == 2);
		assertEquals(RIC12, f.Param(BODY));
		assertEquals(RIC12, Map().GetParamValueInt(f.Guitar(), BODY));
	}

	// picked in the status label's bank popup
	private void EditBank(int bank) throws Exception
	{
		// Clicking the status label opens a popup whose items are the bank names; the wait makes
		// sure the bank index has switched.
		f.Click(f.Find(JLabel.class, l -> l.getText() != null && l.getText().startsWith("Editing")));
		f.Click(f.Text(f.m_editor.GetPatchManager().GetBundle().GetBank(bank).GetName()));
		f.WaitFor(() -> f.m_editor.GetCurrentBankIndex() == bank);
	}

	@Test
	public void NameAndAuthorFields() throws Exception
	{
		// The name and author fields are told apart only by their y positions, 65 and 90.
		L6MetaPanelBase.TextFieldMetaControl name = f.Find(L6MetaPanelBase.TextFieldMetaControl.class, t -> t.getY() == 65);
		L6MetaPanelBase.TextFieldMetaControl author = f.Find(L6MetaPanelBase.TextFieldMetaControl.class, t -> t.getY() == 90);
		f.Type(name, "X");
		f.Type(author, "Me");
		L6Patch patch = f.m_editor.GetCurrentPatch();
		// Typing appends, so the name must end in X and the window title must end with the whole
		// name. The author text is stored as the IAUT tag.
		f.WaitFor(() -> patch.GetName().endsWith("X") && f.m_editor.getTitle().endsWith(patch.GetName()));
		assertEquals(author.getText(), patch.GetMeta().GetTag("IAUT"));
		assertTrue(author.getText().endsWith("Me"));
	}

	@Test
	public void SendToAndGetFromTheBundle() throws Exception
	{
		f.m_editor.SetIntParam(BODY, RIC12, false, true);
		// Sends the edited model to bank 1, slot 2 and waits for its sync mark. RequestBank then
		// reads the bank back to check the body stored there.
		ChooseInBank2("send", 2);
		f.WaitFor(() -> f.m_editor.GetPatchManager().IsPatchSynchronized(1, 2));
		assertEquals(RIC12, Map().GetParamValueInt(f.m_editor.GetPatchManager().RequestBank(1, null).GetPatch(2), BODY));

		// Changes bank 1, slot 3 only in the bundle, then gets it into the editor, which must also
		// send it to the guitar's edit buffer.
		Map().SetParamValueInt(f.m_editor.GetPatchManager().GetPatch(1, 3), BODY, STRAT);
		ChooseInBank2("get", 3);
		f.WaitFor(() -> f.Param(BODY) == STRAT);
		assertEquals(STRAT, Map().GetParamValueInt(f.Guitar(), BODY));
	}

	private void ChooseInBank2(String button, int slot) throws Exception
	{
		// The button opens a menu of banks. Hovering bank 1's entry opens its slots, the item at
		// index slot is clicked and the confirmation is answered Yes.
		f.Click(f.Button(button));
		String name = f.m_editor.GetPatchManager().GetBundle().GetBank(1).GetName();
		JMenu bank = (JMenu)f.Text(name);
		f.Move(bank);
		f.WaitFor(() -> bank.getPopupMenu().isShowing());
		f.Click(bank.getPopupMenu().getComponent(slot));
		f.Click(f.Text("Yes"));
	}
}
