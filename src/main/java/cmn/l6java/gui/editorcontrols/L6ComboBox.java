/*
 * Turns mouse, key and wheel input into selections of the pairs in a popup JList. Input reaches
 * the lists through Select or ScrollSelect, which write the chosen value into the core and notify
 * it. Update then rebuilds the list data and derives the shown pair back from the core's current
 * value. Visibility is tracked only through the PopupMenuListener callbacks. Showing the popup
 * and, off the event dispatch thread, setting the list model are posted with invokeLater. Both run
 * under this instance's monitor, so m_current_list_data can be ahead of the JList's model for a
 * short time.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.gui.L6Image;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A combo box control (a label with a drop-down list) for L6Java.
 * <br>The list shows the object/value pairs of the linked param's L6AssociationFormat,
 * or the pairs given with SetListDataOverride. Selecting an entry sets the pair's value
 * on the control core and notifies its change listeners; the displayed entry is the
 * pair's object (as text, as an image, or drawn by a ComboBoxListRenderer).
 */
public class L6ComboBox extends JLabel implements
    IL6Control, PopupMenuListener, ListCellRenderer,
    KeyListener, MouseWheelListener {
    /**
     * The selection component is painted into the label area by paintComponent and can be asked
     * for with a null pair when nothing matches the core value. The list component replaces the
     * default cell renderer for pair entries.
     */
    public interface ComboBoxListRenderer {
        public Component GetComboBoxSelectionRendererComponent(
            L6AssociationFormat.ObjectValuePair pair);
        
        public Component GetComboBoxListRendererComponent(
            JList list, L6AssociationFormat.ObjectValuePair pair, int a_index, boolean isSelected);
    }

    /**
     * When true and UpdateListData runs off the event dispatch thread, setListData is posted with
     * invokeLater; otherwise it is called on the current thread.
     */
    public static boolean OPT_BLUE_SYNC_LIST_UPDATE = true;
    /**
     * When true, the deferred part of ShowPopup rebuilds the list data right before the menu is
     * shown.
     */
    public static boolean OPT_BLUE_FORCE_LIST_UPDATE = false;
    /**
     * Switches on the console output of __DBG and __DBGTHREADID.
     */
    public static boolean OPT_BLUE_THREAD_ID = false;
    
    /**
     * One label shared by every instance for cells without a custom renderer;
     * getListCellRendererComponent resets its opacity, colours, icon and text on each call, and
     * only the font is set once here.
     */
    private static JLabel g_default_renderer = new JLabel();
    static {
        g_default_renderer.setFont(new Font("Arial", Font.PLAIN, 11));
    }

    L6ControlCore m_core;
    protected JPopupMenu m_popup_menu;
    protected JScrollPane m_popup_scroll_pane;
    protected JList m_popup_list;
    /**
     * -1 means ShowPopup sizes the popup from the list cells; any other value is a fixed popup
     * height.
     */
    protected int m_height = -1;
    protected L6Image m_closed_icon;
    protected L6Image m_pressed_icon;
    protected L6Image m_open_icon;
    private Object m_displayed_object = null;
    /**
     * Holds a copy of the selected pair's value, and 0 when no pair matches; Select passes this
     * same object to the core.
     */
    private L6ValueUnionRef m_displayed_value = new L6ValueUnionRef(0);
    /**
     * Looked up in m_current_list_data with indexOf, so a pair not in the current list gives index
     * -1.
     */
    L6AssociationFormat.ObjectValuePair m_selected_pair = null;
    /**
     * True from a press that opens the popup until the release, and picks the pressed arrow icon.
     */
    private boolean m_pressed = false;
    /**
     * Set and cleared only by the popup's become-visible and become-invisible callbacks, not by
     * ShowPopup itself, because the menu is shown later on the event dispatch thread.
     */
    private boolean m_open = false;
    /**
     * Set when the mouse is dragged on the label; it lets a release on the label commit the entry
     * under the pointer and lets drags inside the list move the highlight.
     */
    private boolean m_dragging = false;
    private ComboBoxListRenderer m_renderer = null;
    private boolean m_show_arrow = true;
    /**
     * Gets the focus back when the popup is hidden.
     */
    private Component m_current_popup_parent = null;
    private L6AssociationFormat.ObjectValuePair[] m_list_data_override = null;
    private int m_pref_width = -1;
    /**
     * Replaced as a whole by UpdateListData, never changed in place; ScrollSelect steps through
     * it.
     */
    private Vector m_current_list_data = new Vector();
    /**
     * Gives the Runnable in ShowPopup the same monitor that UpdateListData locks with
     * synchronized(this).
     */
    private L6ComboBox m_this = this;
    private boolean m_antialiased = false;
    
    private boolean m_use_renderer_for_list = true;
    private boolean m_use_renderer_for_sel = true;

    /**
     * Creates the control with the arrow icons for the closed, pressed and open states.
     */
    public L6ComboBox(L6Image closed_icon, L6Image pressed_icon,
        L6Image open_icon) {
        // The core is bound to this control, so the core can reach it through GetComponent and
        // Update.
        m_core = new L6ControlCore(this);
        m_closed_icon = closed_icon;
        m_pressed_icon = pressed_icon;
        m_open_icon = open_icon;

        setFocusable(true);

        setIcon(m_closed_icon);

        Object[] noitems = new Object[0];

        m_popup_list = new JList(noitems);
        m_popup_scroll_pane = new JScrollPane(m_popup_list);
        m_popup_menu = new JPopupMenu();

        m_popup_list.setFocusable(true);
        m_popup_list.setCellRenderer(this);
        m_popup_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_popup_scroll_pane.setFocusable(false);
        m_popup_scroll_pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        m_popup_menu.add(m_popup_scroll_pane);
        m_popup_list.setBorder(null);
        // With all four arguments null the list colours stay as they are, but the scroll pane
        // still gets its 2 pixel border in the list background colour.
        SetPopupColors(null, null, null, null);

        m_popup_menu.setBorder(BorderFactory.createLineBorder(Color.black, 1));

        m_popup_menu.addPopupMenuListener(this);

        // Hovering highlights the entry under the pointer without committing it; drags inside the
        // list move the highlight only while a drag that began on the label is in progress.
        m_popup_list.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent e) {
                    int index = m_popup_list.locationToIndex(e.getPoint());
                    m_popup_list.setSelectedIndex(index);
                }
                public void mouseDragged(MouseEvent e) {
                    if (m_dragging) {
                        int index = m_popup_list.locationToIndex(e.getPoint());
                        m_popup_list.setSelectedIndex(index);
                    }
                }
            });

        // A click in the list commits the highlighted entry and hides the popup.
        m_popup_list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    Select();
                    m_dragging = false;
                }
            });

        addKeyListener(this);
        addMouseWheelListener(this);

        m_popup_list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    Select();
                }
            }
        });

        // keys typed while the popup menu has focus go to the list
        m_popup_menu.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                m_popup_list.dispatchEvent(e);
            }
        });
        
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                m_dragging = false;
            }
            // A press opens a closed popup and closes an open one; the arrow shows pressed until
            // the release.
            public void mousePressed(MouseEvent e) {
                if (!m_open) {
                    m_pressed = true;
                    m_dragging = false;
                    ShowPopup();
                    UpdateArrowIcon();
                } else {
                    m_dragging = false;
                    HidePopup();
                }
            }
            // A drag that started on the label and ends while the popup is open commits the entry
            // under the pointer when it is inside the popup, and otherwise is passed on to the
            // list.
            public void mouseReleased(MouseEvent e) {
                m_pressed = false;
                if (m_open && m_dragging && isVisible()) {
                    // The label-relative point is moved to screen coordinates so it can be
                    // compared with the popup's screen rectangle.
                    Point p = getLocationOnScreen();
                    Point q = e.getPoint();
                    q.translate(p.x, p.y);

                    boolean overPopup = IsPtInPopup(q);

                    p = m_popup_scroll_pane.getViewport().getViewPosition();
                    int y = m_popup_menu.getLocationOnScreen().y -
                        getLocationOnScreen().y;
                    // Shifts the event into list coordinates: with the popup 20 pixels below the
                    // label's top and the view scrolled to 40, y becomes 40 - 20 - 3 = 17, so an
                    // event at y 30 lands on list y 47.
                    y = (int)(p.getY() - y - 3);
                    e.translatePoint((int)p.getX(), y);

                    if (overPopup) {
                        Select();
                    } else {
                        m_popup_list.dispatchEvent(e);
                    }
                }
                m_dragging = false;
                UpdateArrowIcon();
                repaint();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // Dragging opens the popup if needed; because the show is deferred, the menu may
                // not be visible yet on the first drag events, and those are skipped by the
                // visibility check.
                m_dragging = true;
                if (!m_open) {
                    ShowPopup();
                }
                if (m_popup_menu.isVisible() && isVisible()) {
                    Point p = getLocationOnScreen();
                    Point q = e.getPoint();
                    q.translate(p.x, p.y);
                    boolean overPopup = IsPtInPopup(q);

                    // translate the event into the list's coordinates
                    p = m_popup_scroll_pane.getViewport().getViewPosition();
                    int y = m_popup_menu.getLocationOnScreen().y -
                            getLocationOnScreen().y;
                    y = (int) (p.getY() - y - 3);
                    e.translatePoint((int) p.getX(), y);

                    // Only moves the highlight; the commit happens on release.
                    if (overPopup) {
                        int index = m_popup_list.locationToIndex(e.getPoint());
                        m_popup_list.setSelectedIndex(index);
                    }
                }
            }
        });

        UpdateArrowIcon();
    }
    
    /**
     * implements KeyListener
     */
    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_SPACE || code == KeyEvent.VK_ENTER) {
            ShowPopup();
        }
        else if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) {
            ScrollSelect(code == KeyEvent.VK_UP ? -1 : 1);
        }
    }

    /**
     * implements KeyListener
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * implements KeyListener
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * implements MouseWheelListener
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Elsewhere the full rotation is used, so a rotation of 3 moves three entries. On macOS it
        // is clamped to one step, so -3 becomes -1.
        int x = e.getWheelRotation();
        
        boolean isosx = L6StaticUtils.IsMacOS();
        
        // on macOS move by at most one entry per event
        if (isosx) {
            if (x < 0) x = -1;
            else if (x > 0) x = 1;
        }
        
        ScrollSelect(x);
    }
    
    /**
     * Steps from the current pair's index and clamps to 0 to size-1. With no current pair the
     * index is -1, so +1 and -1 both end at entry 0. An empty list gives -1 and nothing is
     * selected, and null entries are skipped. A hit commits through Select(pair).
     */
    private void ScrollSelect(int delta) {

        int anchor = m_current_list_data.indexOf(m_selected_pair);
        anchor += delta;
        
        int maxIndex = m_current_list_data.size();
            
        if (anchor < 0)
            anchor = 0;
        else if (anchor >= maxIndex)
            anchor = maxIndex - 1;
        
        if (anchor >= 0)
        {
            L6AssociationFormat.ObjectValuePair pair = (L6AssociationFormat.ObjectValuePair)(m_current_list_data.get(anchor));
            if (pair != null)
                Select(pair);
        }
    }

    /**
     * The test is inclusive on all four edges of the popup's on-screen rectangle.
     */
    private boolean IsPtInPopup(Point q) {
        Point p = m_popup_menu.getLocationOnScreen();
        int x2 = p.x + m_popup_menu.getWidth();
        int y2 = p.y + m_popup_menu.getHeight();
        if (q.x >= p.x && q.x <= x2 && q.y >= p.y && q.y <= y2) {
            return true;
        } else {
            return false;
        }
    }

    public void SetRenderer(ComboBoxListRenderer renderer) {
        SetRenderer(renderer, true, true);
    }
    
    /**
     * The flags choose separately whether the renderer draws the label's selection, the list
     * cells, or both.
     */
    public void SetRenderer(ComboBoxListRenderer renderer, boolean use_for_selection, boolean use_for_list) {
        m_renderer = renderer;
        m_use_renderer_for_sel = use_for_selection;
        m_use_renderer_for_list = use_for_list;
    }

    /**
     * Takes effect at the next UpdateArrowIcon call.
     */
    public void SetComboArrowShown(boolean b) {
        m_show_arrow = b;
    }

    /**
     * -1 restores the height computed from the cells.
     */
    public void SetMaxHeight(int a_height) {
        m_height = a_height;
    }

    protected void ShowPopup() {
        // Places the popup directly below the label, aligned with its left edge.
        ShowPopup(GetComponent(), 0, getHeight());
    }

    /**
     * The size is taken from the list model as it is when this is called. An empty list has no
     * cell bounds, so nothing is shown, though the parent is already stored. The show itself is
     * deferred to the event dispatch thread under the instance lock.
     */
    public void ShowPopup(Component a_parent, int a_x, int a_y) {

        __DBGTHREADID("ShowPopup");
        
        m_current_popup_parent = a_parent;

        int height = m_height,
                width = getWidth();
        Rectangle rect = m_popup_list.getCellBounds(0,
                m_popup_list.getModel().getSize() - 1);

        if (rect == null) {
            return;
        }

        // Width is at least the cells' width plus 6: a label 80 wide with cells 120 wide gives
        // 126. A width set with SetListWidth replaces both.
        if (width < rect.getWidth() + 6) {
            width = (int) rect.getWidth() + 6;
        }

        if (m_pref_width != -1) {
            width = m_pref_width;
        }

        if (height == -1) {
            // Without a fixed height the popup is as tall as all cells plus 7, so the whole list
            // fits.
            height = (int) rect.getHeight() + 6 + 1;
        }
        
        m_popup_menu.setPreferredSize(new Dimension(width, height));

        // The invoker is cleared here; show sets it to a_parent again.
        m_popup_menu.setInvoker(null);
        m_current_popup_parent.requestFocus();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                __DBG("ShowPopup run (presync)");
                synchronized(m_this) {
                    __DBG("ShowPopup run (postsync)");

                    if (OPT_BLUE_FORCE_LIST_UPDATE)
                        UpdateListData();
                    
                    __DBG("ShowPopup run (post UpdateListData)");

                    m_popup_list.requestFocus();
                    m_popup_list.invalidate();
                    m_popup_list.validate();
                    
                    // Scrolls the list so the highlighted entry is in view when the popup opens.
                    m_popup_list.ensureIndexIsVisible(m_popup_list.getSelectedIndex());

                    m_popup_menu.show(a_parent, a_x, a_y);
                    __DBG("ShowPopup run end");
                }
            }
        });
    }

    /**
     * -1 restores the width computed in ShowPopup.
     */
    public void SetListWidth(int a_width) {
        m_pref_width = a_width;
    }

    protected void HidePopup() {
        // Hiding fires popupMenuWillBecomeInvisible, which clears m_open and m_dragging.
        m_popup_menu.setVisible(false);
        if (m_current_popup_parent != null)
            m_current_popup_parent.requestFocus();
        m_current_popup_parent = null;
    }

    /**
     * The popup is hidden before committing; with no highlighted entry, or one that is not a pair,
     * Select(null) is used.
     */
    protected void Select() {
        Object obj = m_popup_list.getSelectedValue();
        HidePopup();
        if (obj instanceof L6AssociationFormat.ObjectValuePair) {
            Select((L6AssociationFormat.ObjectValuePair) obj);
        } else {
            Select(null);
        }
    }

    /**
     * A non-null pair is written into the core without the core's flag and listeners are notified.
     * A null pair only clears the local display and leaves the core alone. Update then rederives
     * the selection from the core value, so a null selection is overwritten whenever that value
     * still matches a pair.
     */
    protected void Select(L6AssociationFormat.ObjectValuePair obj) {
        if (obj == null) {
            m_selected_pair = null;
            m_displayed_value.SetInt(0);
            m_displayed_object = null;
        } else {
            m_selected_pair = obj;
            m_displayed_value.Copy(m_selected_pair.value);
            m_displayed_object = m_selected_pair.object;
            
            GetCore().SetValue(m_displayed_value, false);
            GetCore().NotifyChangeListeners();
        }
        Update();
    }

    /**
     * A non-null array takes precedence over the format's pairs; null brings back the format's
     * list.
     */
    public void SetListDataOverride(L6AssociationFormat.ObjectValuePair[] list_data_override) {
        m_list_data_override = list_data_override;
        Update();
    }

    /**
     * When no override is set and the core's format is missing or not an L6AssociationFormat, it
     * returns and leaves both the stored list and the JList unchanged. Otherwise the new list is
     * stored at once. It reaches the JList directly or through invokeLater, depending on the
     * thread and OPT_BLUE_SYNC_LIST_UPDATE.
     */
    protected void UpdateListData() {
        __DBGTHREADID("UpdateListData");
        Vector list = null;
        synchronized(this) {
            __DBG("UpdateListData (postsync)");
            if (m_list_data_override == null) {
                // get list of all pairs from GetCore().GetFormat()
                L6ParamFormat format = GetCore().GetFormat();
                if (format == null)
                {
                    return;
                }
                if (!(format instanceof L6AssociationFormat)) {
                    return;
                }
                list = (((L6AssociationFormat) format).GetAllPairsOrdered());
            }
            
            // Copies the override into a new Vector of the same length and order, growing it one
            // slot per entry.
            if (list == null) {
                list = new Vector();
                for (int i = 0; i < m_list_data_override.length; i++) {
                    int idx = i;
                    if (idx < 0) {
                        idx = 0;
                    }
                    if (idx >= list.size()) {
                        list.setSize(idx + 1);
                    }
                    list.set(idx, m_list_data_override[i]);
                }
            }
            m_current_list_data = list;
            if (OPT_BLUE_SYNC_LIST_UPDATE && !SwingUtilities.isEventDispatchThread())
            {
                // setListData must run on the event dispatch thread
                final Vector pairs = list; 
                try {
                    __DBG("UpdateListData invokeLater");
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                __DBG("UpdateListData run setListData");
                                m_popup_list.setListData(pairs);
                            }
                        });
                } catch (Exception e) {
                    L6Dbg.ex(e);
                }
            }
            else
            {
                __DBG("UpdateListData setListData (no invoke)");
                m_popup_list.setListData(list);
            }
        }
    }

    public Component GetComponent() {
        return this;
    }

    public L6ControlCore GetCore() {
        return m_core;
    }

    /**
     * The steps run in a fixed order: rebuild the list data, set the tooltip to the parameter
     * name, find the pair for the core value, set the label text, highlight that pair in the list,
     * and refresh the arrow.
     */
    public void Update() {
        
        UpdateListData();
        
        L6ParamDefinition param = GetCore().GetParamDefinition();

        setToolTipText((param == null) ? null : param.GetName());

        L6ParamFormat f = GetCore().GetFormat();
        L6AssociationFormat format =
            (f instanceof L6AssociationFormat) ? (L6AssociationFormat) f : null;
        L6ValueUnionRef value = GetCore().GetValueRef();
        if (value != null) {
            if (format != null) {
                // With an association format the pair comes from the format, even when an override
                // is set; the override is searched only when there is no such format.
                m_selected_pair = format.GetPairForValue(value, 0);
            } else if (m_list_data_override != null) {
                m_selected_pair = null;
                for (int i = 0; i < m_list_data_override.length; i++) {
                    // The first override entry whose value equals the core value wins.
                    if (m_list_data_override[i].value.equals(value)) {
                        m_selected_pair = m_list_data_override[i];
                        break;
                    }
                }
            } else {
                m_selected_pair = null;
            }
            
            if (m_selected_pair != null) {
                m_displayed_value.Copy(m_selected_pair.value);
                m_displayed_object = m_selected_pair.object;
            } else {
                m_displayed_value.SetInt(0);
                m_displayed_object = null;
            }
        } else {
            m_displayed_value.SetInt(0);
            m_displayed_object = null;
        }

        if (m_renderer == null) {
            if (m_displayed_object != null) {
                setText(m_displayed_object.toString());
            } else {
                // With no matching pair the raw value is shown in hex: 26 shows as "0x1a", and a
                // missing value as "0x0".
                setText("0x" + Integer.toHexString(value == null ? 0 : value.GetAsInt()));
            }
        } else {
            // With a renderer the text is cleared, so paintComponent draws the selection with the
            // renderer component.
            setText(null);
        }

        // Passing true scrolls the list so the selected pair is visible.
        m_popup_list.setSelectedValue(m_selected_pair, true);

        UpdateArrowIcon();

        repaint();
    }

    public void SetAntialiased(boolean val) {
        m_antialiased = val;
        repaint();
    }
    
    /**
     * A custom renderer draws the selection over the painted label. An L6Image object is drawn by
     * hand after the arrow icon, and any other object is drawn as the label's text.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (m_antialiased) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }

        if (m_renderer != null && m_use_renderer_for_sel) {
            super.paintComponent(g);
            Component comp = m_renderer.GetComboBoxSelectionRendererComponent(m_selected_pair);
            if (comp != null) {
                // The renderer component starts after the icon and the gap: an icon 12 wide with a
                // gap of 4 puts it at x 16 with width getWidth() - 16.
                int lpad = getIcon() == null ? 0 : getIcon().getIconWidth() + getIconTextGap();
                int tpad = 0;
                int width = getWidth() - lpad;
                int height = getHeight()-tpad;
                g.translate(lpad, tpad);
                comp.setBounds(0, 0, width, height);
                comp.paint(g);
                g.translate(-lpad, -tpad);
            }
        } else if (m_displayed_object != null) {
            // The label's text is not painted here; the background is filled only when an icon is
            // present and the label is opaque, and both the icon and the image are centred
            // vertically.
            if (m_displayed_object instanceof L6Image) {
                int xoff = 0;
                
                if (getBorder() != null) {
                    xoff += getBorder().getBorderInsets(this).left;
                }
                
                if (getIcon() != null) {
                    if (isOpaque()) {
                        g.setColor(getBackground());
                        g.fillRect(0, 0, getWidth(), getHeight());
                    }
                    getIcon().paintIcon(this, g, xoff,
                        getHeight() / 2 - getIcon().getIconHeight() / 2);
                    xoff += getIcon().getIconWidth();
                }
                
                L6Image image = (L6Image) m_displayed_object;
                image.paintIcon(this, g, xoff + getIconTextGap(),
                    getHeight() / 2 - image.Height() / 2);
            } else {
                super.paintComponent(g);
            }
        } else {
            super.paintComponent(g);
        }
    }

    /**
     * With the arrow hidden no icon is set; otherwise pressed takes priority over open, and open
     * over closed.
     */
    private void UpdateArrowIcon() {
        setIcon(m_show_arrow ? (m_pressed ? m_pressed_icon : (m_open ?
                m_open_icon : m_closed_icon)) : null);
    }

    public void repaint() {
        super.repaint();
    }

    // PopupMenuListener

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        m_open = false;
        m_dragging = false;
        UpdateArrowIcon();
        repaint();
    }

    /**
     * The pair is highlighted again on opening, because the list data may have been replaced since
     * the last Update.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        m_open = true;
        UpdateArrowIcon();
        m_popup_list.setSelectedValue(m_selected_pair, true);
        repaint();
    }

    /**
     * A null argument keeps that colour. The scroll pane border is always rebuilt in the list's
     * current background colour.
     */
    public void SetPopupColors(Color a_bg, Color a_fg, Color a_sel_bg,
        Color a_sel_fg) {
        if (a_bg != null) {
            m_popup_list.setBackground(a_bg);
        }
        if (a_fg != null) {
            m_popup_list.setForeground(a_fg);
        }
        if (a_sel_bg != null) {
            m_popup_list.setSelectionBackground(a_sel_bg);
        }
        if (a_sel_fg != null) {
            m_popup_list.setSelectionForeground(a_sel_fg);
        }
        m_popup_scroll_pane.setBorder(BorderFactory.createLineBorder(m_popup_list.getBackground(),
                2));
    }

    /**
     * Also changes the popup height that ShowPopup computes from the cell bounds.
     */
    public void SetPopupFixedCellHeight(int a_val) {
        m_popup_list.setFixedCellHeight(a_val);
    }

    // ListCellRenderer

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {

        Component renderer;

        // Pairs go to the custom list renderer when one is set and enabled for the list. Otherwise
        // a pair is unwrapped to its object. A Component object is returned as it is, an Icon is
        // shown as an icon, any other object as its text, and null as an empty cell.
        if (m_renderer != null && value instanceof L6AssociationFormat.ObjectValuePair && m_use_renderer_for_list) {
            renderer = m_renderer.GetComboBoxListRendererComponent(list, (L6AssociationFormat.ObjectValuePair) value, index, isSelected);
        } else {
            if (value != null && value instanceof L6AssociationFormat.ObjectValuePair) {
                value = ((L6AssociationFormat.ObjectValuePair) value).object;
            }
            if (value instanceof Component) {
                return (Component)(value);
            }
            g_default_renderer.setOpaque(true);
            // Colours follow the list's selection colours for the highlighted entry and its normal
            // colours otherwise.
            g_default_renderer.setForeground(isSelected ? m_popup_list.getSelectionForeground() :
                    m_popup_list.getForeground());
            g_default_renderer.setBackground(isSelected ? m_popup_list.getSelectionBackground() :
                    m_popup_list.getBackground());
            if (value instanceof Icon) {
                g_default_renderer.setIcon((Icon) value);
                g_default_renderer.setText(null);
            } else if (value != null) {
                g_default_renderer.setIcon(null);
                g_default_renderer.setText(value.toString());
            } else {
                g_default_renderer.setIcon(null);
                g_default_renderer.setText(null);
            }
            renderer = g_default_renderer;
        }

        if (renderer != null)
        {
            // Laid out before returning, so the list measures and paints the component with its
            // current icon or text.
            renderer.invalidate();
            renderer.validate();
        }
        
        return renderer;
    }

    private final void __DBGTHREADID(String msg)
    {
        // The identity hash in hex tells apart the messages of different instances.
        String ref = Integer.toHexString(System.identityHashCode(this));
        if (L6ComboBox.OPT_BLUE_THREAD_ID)
        {
            System.out.println(ref + ": " + msg + ": " + Thread.currentThread().getName());
        }
    }
    
    private final void __DBG(String msg)
    {
        String ref = Integer.toHexString(System.identityHashCode(this));
        if (L6ComboBox.OPT_BLUE_THREAD_ID)
        {
            System.out.println(ref + ": " + msg);
        }
    }

}
