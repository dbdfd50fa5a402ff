package cmn.l6java.gui.editorcontrols;

import static org.junit.Assert.assertEquals;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class L6ControlCoreTest
{
	@Test
	public void ValueSetAfterTheNotificationWasQueuedIsKept() throws Exception
	{
		IL6Control control = new IL6Control()
		{
			L6ControlCore m_core = new L6ControlCore(this);
			public L6ControlCore GetCore() { return m_core; }
			public void Update() { }
			public Component GetComponent() { return null; }
		};
		L6ControlCore core = control.GetCore();
		float seen[] = { -1 };
		core.AddChangeListener(c -> seen[0] = c.GetCore().GetNormalizedValue());
		int mode = L6ControlCore.ASYNC_NOTIFY_MODE;
		// the queue is drained on the event thread once this task is done
		SwingUtilities.invokeAndWait(() ->
		{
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
