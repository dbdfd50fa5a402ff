/*
 * Checks that, when change notification is queued on the event thread, the listener reads the
 * value current when it finally runs rather than the value at the moment it was queued.
 */
package cmn.l6java.gui.editorcontrols;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class L6ControlCoreTest
{
	@Test
	public void ValueSetAfterTheNotificationWasQueuedIsKept() throws Exception
	{
		L6ControlCore core = new L6ControlAdapter(null).GetCore();
		// Starting at -1, outside the set values, shows whether the listener ran at all.
		float seen[] = { -1 };
		core.AddChangeListener(c -> seen[0] = c.GetCore().GetNormalizedValue());
		int mode = L6ControlCore.ASYNC_NOTIFY_MODE;
		// the queue is drained on the event thread once this task is done
		SwingUtilities.invokeAndWait(() ->
		{
			// The global mode is switched only for this task and restored before it ends, so other
			// tests keep their mode.
			L6ControlCore.ASYNC_NOTIFY_MODE = L6ControlCore.ASYNC_AWT_IDLE;
			core.SetNormalizedValue(0.25f, false);
			core.NotifyChangeListeners();
			core.SetNormalizedValue(0.75f, false);
			L6ControlCore.ASYNC_NOTIFY_MODE = mode;
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(0.75f, core.GetNormalizedValue(), 0);
		assertEquals(0.75f, seen[0], 0);
	}
}
