package line6editbase.editor;

import static org.junit.Assert.assertEquals;

import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import line6editbase.app.AppUnderTest;

/**
 * The program, started from its start class on the stand-in guitar, with the editor of that
 * guitar on a new model; drives the editor window with the pointer.
 */
public class EditorFixture
{
	/**
	 * Set once by Start to the editor shown for the connected guitar.
	 */
	public L6Editor m_editor;

	/** device_id picks the stand-in guitar. */
	public static EditorFixture Start(String device_id) throws Exception
	{
		AppUnderTest.Connect(device_id);
		// Every fixture begins on a new model, so a test doesn't inherit the previous test's
		// edits.
		AppUnderTest.Command("new");
		EditorFixture f = new EditorFixture();
		AppUnderTest.WaitUntil(() -> AppUnderTest.Editor() != null && AppUnderTest.Editor().GetEditMode() == 0);
		f.m_editor = AppUnderTest.Editor();
		// Lets the new model's controls lay out before the first pointer event.
		f.Idle();
		return f;
	}

	//////////////////////////////////////////////////////////////////////
	// The pointer: mouse events handed to the component on the event thread
	//////////////////////////////////////////////////////////////////////
	public void Move(Component c) throws Exception
	{
		// Enter before move, as a real pointer does; some controls react to the move only after
		// the enter.
		Mouse(c, MouseEvent.MOUSE_ENTERED, c.getWidth() / 2, c.getHeight() / 2, 0);
		Mouse(c, MouseEvent.MOUSE_MOVED, c.getWidth() / 2, c.getHeight() / 2, 0);
		Idle();
	}

	public void Click(Component c) throws Exception
	{
		Click(c, c.getWidth() / 2, c.getHeight() / 2);
	}

	public void Click(Component c, int x, int y) throws Exception
	{
		Drag(c, x, y, 0, 0);
	}

	/** Presses at x, y of c, drags by dx, dy and releases. */
	public void Drag(Component c, int x, int y, int dx, int dy) throws Exception
	{
		Mouse(c, MouseEvent.MOUSE_ENTERED, x, y, 0);
		Mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0);
		Mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 1);
		// Ten steps of the whole offset, in integers; for dx = 40: 4, 8, ..., 40. With no offset,
		// no drag events are sent.
		for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++)
			Mouse(c, MouseEvent.MOUSE_DRAGGED, x + dx * i / 10, y + dy * i / 10, 0);
		// Released at the end point; a click follows only when the pointer did not move.
		Mouse(c, MouseEvent.MOUSE_RELEASED, x + dx, y + dy, 1);
		if (dx == 0 && dy == 0)
			Mouse(c, MouseEvent.MOUSE_CLICKED, x, y, 1);
		Idle();
	}

	/** Types the text at the end of the field's text. */
	public void Type(javax.swing.JTextField field, String text) throws Exception
	{
		// Caret at the end, so the typed characters append.
		SwingUtilities.invokeAndWait(() -> field.setCaretPosition(field.getText().length()));
		// Events are queued in order; Idle below waits until they have been handled.
		for (char ch : text.toCharArray())
			SwingUtilities.invokeLater(() -> field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED,
				System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, ch)));
		Idle();
	}

	private void Mouse(Component c, int id, int x, int y, int clicks)
	{
		// Enter and move carry no button; press, drag, release and click carry button 1 held.
		Mouse(c, id, x, y, clicks, (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_ENTERED) ? 0 : InputEvent.BUTTON1_DOWN_MASK);
	}

	/** One mouse event with these modifiers (e.g. a button and Ctrl held). */
	public void Mouse(Component c, int id, int x, int y, int clicks, int mods)
	{
		// later, not and-wait: the event may open a modal dialog
		SwingUtilities.invokeLater(() ->
		{
			// getLocationOnScreen throws when the component is not showing, so such events are
			// dropped.
			if (!c.isShowing())
				return; // e.g. a menu item after its click
			Point p = c.getLocationOnScreen();
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, p.x + x, p.y + y, clicks, false, MouseEvent.BUTTON1));
		});
	}

	public void Idle() throws Exception
	{
		// The sleep lets work posted from other threads reach the event queue; the empty
		// invokeAndWait then returns only after every event queued before it.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Idle, then until the controls' notify thread waits on an empty queue: a control's listeners run there. */
	public void Settle() throws Exception
	{
		Idle();
		// A control's listeners, and so writes to the guitar, run on that thread; it counts as
		// settled only when it is waiting and not inside ProcessQueueRunnable.
		WaitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().equals("L6ControlCore notify thread")
			&& e.getKey().getState() == Thread.State.WAITING
			&& java.util.Arrays.stream(e.getValue()).noneMatch(s -> s.getClassName().endsWith("ProcessQueueRunnable"))));
	}

	public void WaitFor(BooleanSupplier condition) throws Exception
	{
		AppUnderTest.WaitUntil(condition);
	}

	//////////////////////////////////////////////////////////////////////
	// Finding components on screen
	//////////////////////////////////////////////////////////////////////
	/** The showing control of that class bound to the parameter. */
	public <T> T Control(Class<T> type, int param_id) throws Exception
	{
		// type must implement IL6Control, or the cast in the test throws.
		return Find(type, c -> ((IL6Control)c).GetCore().GetID() == param_id);
	}

	public AbstractButton Button(String command) throws Exception
	{
		return Find(AbstractButton.class, b -> command.equals(b.getActionCommand()));
	}

	public AbstractButton Text(String text) throws Exception
	{
		return AppUnderTest.WaitFor(AbstractButton.class, text);
	}

	public interface Test<T> { boolean Is(T c); }

	/** Clicks the first row that passes in a shown list (a drop-down's, say); returns its item. */
	public Object Pick(Test<Object> item) throws Exception
	{
		JList list = Find(JList.class, l -> Row(l, item) != -1);
		int row = Row(list, item);
		// x = 5 and 3 px below the row's top keep the click inside that row.
		Click(list, 5, list.indexToLocation(row).y + 3);
		return list.getModel().getElementAt(row);
	}

	private static int Row(JList list, Test<Object> item)
	{
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (item.Is(list.getModel().getElementAt(i)))
				return i;
		return -1;
	}

	/** The first showing component of that class that passes, in any window; waits for it. */
	public <T> T Find(Class<T> type, Test<T> test) throws Exception
	{
		WaitFor(() -> FindNow(type, test) != null);
		return FindNow(type, test);
	}

	private <T> T FindNow(Class<T> type, Test<T> test)
	{
		for (Window w : Window.getWindows())
		{
			T c = Find(w, type, test);
			if (c != null)
				return c;
		}
		return null;
	}

	/**
	 * Only the children are tested, never parent itself, so a window is never returned.
	 */
	private <T> T Find(Container parent, Class<T> type, Test<T> test)
	{
		for (Component c : parent.getComponents())
		{
			if (c.isShowing() && type.isInstance(c) && test.Is(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container)
			{
				T found = Find((Container)c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////
	// The patch being edited and what the guitar holds
	//////////////////////////////////////////////////////////////////////
	public int Param(int id)
	{
		return m_editor.GetParam(id);
	}

	public float FloatParam(int id)
	{
		return m_editor.GetFloatParam(id);
	}

	/** The guitar's edit buffer as a patch. */
	public L6Patch Guitar() throws Exception
	{
		return m_editor.GetPatchManager().GetEditBufferFromDevice();
	}

	/** The guitar holds the parameter's value of the patch being edited. */
	public void AssertGuitar(int id) throws Exception
	{
		// Without Settle, the guitar may not yet hold the value just set in the editor.
		Settle();
		L6ParamMap map = m_editor.GetParamMap();
		L6Patch patch = m_editor.GetCurrentPatch(), guitar = Guitar();
		if (map.GetParamDefinition(patch, id).IsFloat())
			assertEquals(map.GetParamValueFloat(patch, id), map.GetParamValueFloat(guitar, id), 0.01f);
		else
			assertEquals(map.GetParam(patch, id), map.GetParam(guitar, id));
	}

}
