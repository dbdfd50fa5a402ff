/*
 * Turns press, drag and release events on one component into drag callbacks for a
 * MouseDragListener. The constructor registers the adapter as both mouse and motion listener on
 * that component. A press asks the listener for a drag mode, each drag event then reports a
 * running offset from the press point, and a release ends the drag and resets the mode.
 */
package cmn.l6java.gui;

import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

/** Mouse drag adapter. 
* Default action is to handle dragging for you, but you can ignore all the calls and instead use your own MouseDragListener interface.
*/
public class L6MouseDragAdapter extends MouseMotionAdapter implements MouseListener {
	/**
	 * Callbacks the adapter drives; the int returned from OnBeginMouseDrag decides how later drag
	 * and release events are handled.
	 */
	public interface MouseDragListener {
		public final static int NO_DRAG = 0;
		public final static int DRAG = 1;
		public final static int INVISIBLE_DRAG = 2;
		public int OnBeginMouseDrag(int x,int y,MouseEvent evt); //return drag mode; NO_DRAG if no drag
		public void OnEndMouseDrag(int x,int y,MouseEvent evt);
		public void OnMouseDrag(int dx,int dy,MouseEvent evt);
	}
	/* Members */
	protected int m_drag_mode = 0;
	/**
	 * Press point in component coordinates; every offset is measured from it.
	 */
	private int m_click_x,m_click_y;
	/**
	 * Press point in screen coordinates, where an invisible drag keeps putting the cursor back.
	 */
	private int m_screen_click_x,m_screen_click_y;
	/**
	 * Offset passed to OnMouseDrag, set to zero on each press.
	 */
	private int m_x,m_y;
	protected MouseDragListener m_listener;
	protected Component m_component;

	public L6MouseDragAdapter(Component cmp,MouseDragListener listener) {
		m_component = cmp;
		m_component.addMouseListener(this);
		m_component.addMouseMotionListener(this);
		m_listener = listener;
	}
	public void mouseClicked(MouseEvent evt) { }
	public void mouseEntered(MouseEvent evt) { }
	public void mouseExited(MouseEvent evt) { }
	public void mousePressed(MouseEvent evt) {
		//-Query OnBeginMouseDrag
		m_click_x = evt.getX();
		m_click_y = evt.getY();
		m_drag_mode = m_listener.OnBeginMouseDrag(m_click_x,m_click_y,evt);
		//-Init vars
		m_x = 0;
		m_y = 0;
		// The screen position is taken only at press time, so the cursor is returned to where the
		// press happened on screen.
		Point p = m_component.getLocationOnScreen();
		m_screen_click_x = m_click_x + p.x;
		m_screen_click_y = m_click_y + p.y;
		//-Perform action
		switch (m_drag_mode) {
			case MouseDragListener.INVISIBLE_DRAG:
				L6PlatformUtils.SetCursorVisible(m_component,false);
				break;
			case MouseDragListener.NO_DRAG:
				//nothing
				break;
		}
	}
	public void mouseReleased(MouseEvent evt) {
		switch (m_drag_mode) {
			case MouseDragListener.INVISIBLE_DRAG:
				// Falls through into the DRAG case, so an invisible drag restores and shows the
				// cursor at its press point and then also reports the end.
				L6PlatformUtils.SetCursorPosition(m_screen_click_x,m_screen_click_y);
				L6PlatformUtils.SetCursorVisible(m_component,true);
			case MouseDragListener.DRAG:
				m_listener.OnEndMouseDrag(evt.getX(),evt.getY(),evt);
				break;
			case MouseDragListener.NO_DRAG:
				//nothing
				break;
		}
		// Resetting the mode stops mouseDragged from updating offsets or moving the cursor until
		// the next press picks a new mode.
		m_drag_mode = MouseDragListener.NO_DRAG;
	}
	public void mouseDragged(MouseEvent evt) {
		switch (m_drag_mode) {
			case MouseDragListener.DRAG:
				// DRAG reports the total offset from the press point; for a press at x=10 and a
				// drag to x=25, dx is 15.
				m_x = evt.getX() - m_click_x;
				m_y = evt.getY() - m_click_y;
				break;
			case MouseDragListener.INVISIBLE_DRAG:
				// The cursor is moved back to the press point after every event, so each event's
				// offset is only the movement since the last one and is summed; for a press at 10
				// and events at 13 then 12, dx is 3 then 5.
				m_x += evt.getX() - m_click_x;
				m_y += evt.getY() - m_click_y;
				L6PlatformUtils.SetCursorPosition(m_screen_click_x,m_screen_click_y);
				break;
			case MouseDragListener.NO_DRAG:
				//nothing
				break;
		}
		// Called for every drag event whatever the mode; with NO_DRAG the offsets stay at the zero
		// set on press.
		m_listener.OnMouseDrag(m_x,m_y,evt);
	}
}
