/*
 * Drags a knob upward from zero and checks that its value moved and that its value label got the
 * parameter format's text for the new value.
 */
package cmn.l6java.gui.editorcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.paramformats.L6SimpleFormat;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class L6KnobTest
{
	@Test
	public void ValueLabelShowsTheDraggedValue()
	{
		L6Knob knob = new L6Knob(null);
		String text[] = { null };
		knob.SetValueLabel(new L6SimpleLabel()
		{
			public void SetText(String s) { text[0] = s; }
		});
		// The range is 0 to 100 and the value starts at 0, so only a drag that changes the value
		// can pass.
		L6ParamDefinition def = new L6ParamDefinition("Tone", null, null, 0, 100, new L6SimpleFormat());
		knob.GetCore().SetParam(def, 0, false);
		// The drag begins at the origin and ends 50 pixels higher, at y -50.
		MouseEvent e = new MouseEvent(knob, MouseEvent.MOUSE_DRAGGED, 0, 0, 0, -50, 1, false);
		knob.OnBeginMouseDrag(0, 0, e);
		knob.OnMouseDrag(0, -50, e);
		assertNotEquals(0, knob.GetCore().GetIntValue());
		// The expected text comes from the same format call, so this checks that the label is fed,
		// not how values are written.
		assertEquals(def.GetFormat().ToString(knob.GetCore().GetValueRef(), def, 1), text[0]);
	}
}
