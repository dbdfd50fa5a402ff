/*
 * Turns a mouse drag on a component into a stream of relative motion deltas while the cursor is
 * hidden. A press records the point and hides the cursor, each drag event reports its offset from
 * that point and warps the cursor back there, and a release puts the cursor back at the press
 * point and shows it.
 */
package cmn.l6java.gui;

import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class L6InvisibleCursorDragAdapter implements MouseListener, MouseMotionListener
{
        //  **** Local types ******************************************************
        public interface Listener
        {
                public void OnMouseDragged(int dx, int dy);
        }
        //  *** Local data ********************************************************
        private int m_x, m_y;
        /**
         * Press point in component coordinates; each drag event's offset is measured from here.
         */
        private int m_click_x, m_click_y;
        /**
         * The same point in screen coordinates, as SetCursorPosition takes, found on press from
         * the component's screen location.
         */
        private int m_screen_click_x, m_screen_click_y;
        private boolean m_dragging = false;
        private L6InvisibleCursorDragAdapter.Listener m_listener = null;
        private Component m_comp = null;
        
        /**
         * Attaches itself to c as both listener kinds during construction; this class offers no
         * way to detach.
         */
        public L6InvisibleCursorDragAdapter(Component c, L6InvisibleCursorDragAdapter.Listener l)
        {
                m_listener = l;
                Setup(c);
        }
        private void Setup(Component c)
        {
                m_comp = c;
                c.addMouseListener(this);
                c.addMouseMotionListener(this);
        }
        
        //  **** Methods **********************************************************
        public void mouseClicked(MouseEvent e) { }
        public void mouseDragged(MouseEvent e) {
                if (m_dragging)
                {
                        // m_x and m_y add up each move's offset from the press point. The cursor
                        // is then put back at that point, so the next event's offset is a fresh
                        // delta. Each delta is passed on to the listener set in the constructor.
                        int dx = e.getX() - m_click_x;
                        int dy = e.getY() - m_click_y;
                        m_x += dx;
                        m_y += dy;
                        if (m_listener != null)
                                m_listener.OnMouseDragged(dx, dy);
                        L6PlatformUtils.SetCursorPosition(m_screen_click_x, m_screen_click_y);
                }
        }
        public void mouseEntered(MouseEvent e) { }
        public void mouseExited(MouseEvent e) { }
        public void mouseMoved(MouseEvent e) { }
        public void mousePressed(MouseEvent e)
        {
                // Buffer click position
                m_dragging = true;
                m_click_x = e.getX(); m_click_y = e.getY();
                // Totals restart at each press, so m_x and m_y hold the offset built up since the
                // last press.
                m_x = 0; m_y = 0;
                Point p = m_comp.getLocationOnScreen();
                m_screen_click_x = m_click_x + p.x;
                m_screen_click_y = m_click_y + p.y;
                L6PlatformUtils.SetCursorVisible(m_comp, false);
        }
        /**
         * The cursor is moved before it is shown, so it reappears where the drag began rather than
         * where the hidden pointer was.
         */
        public void mouseReleased(MouseEvent e)
        {
                // Restore mouse
                L6PlatformUtils.SetCursorPosition(m_screen_click_x, m_screen_click_y);
                L6PlatformUtils.SetCursorVisible(m_comp, true);
                m_dragging = false;
        }
}
