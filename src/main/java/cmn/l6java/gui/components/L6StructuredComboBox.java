/*
 * Combo-box-like control built on a JLabel. Pressing it, or Space while it has focus, opens a
 * popup holding the tree of MenuBranch and MenuLeaf items under m_root_menu. Activating a leaf
 * calls Select, which closes the popup, shows the leaf's object, stores its value in the
 * L6ControlCore and notifies the core's change listeners. In the other direction, Update first
 * lets UpdateStructure rebuild the menu (or hand that to the Handler) when the core's format
 * object changes, then reads the core's value, finds the matching pair in an L6AssociationFormat
 * and displays its object. Popup events keep m_open and m_pressed current, repaint turns them into
 * a state icon, and paintComponent draws that icon to the left of the text.
 */
package cmn.l6java.gui.components;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.L6ControlCore;
import cmn.l6java.patch.L6AssociationFormat;

import java.awt.Component;

public class L6StructuredComboBox extends javax.swing.JLabel implements javax.swing.event.PopupMenuListener, IL6Control {


    /**
     * An implementation receives the combo itself and can fill its menu through GetRootMenu().
     */
    public interface Handler {
        // Called instead of the default menu building whenever the format changes.
        void OnUpdateComboBoxStructure(L6StructuredComboBox a_combo);

    } // interface Handler


    private L6ControlCore   m_core = new L6ControlCore(this);
    /**
     * Pair matched by the last Update; null when there is no value, no association format or no
     * match.
     */
    private L6AssociationFormat.ObjectValuePair m_selected_pair = null;
    /**
     * Object shown as text and returned by GetSelectedValue.
     */
    private Object          m_displayed_object = null;
    private L6ValueUnionRef m_displayed_value = new L6ValueUnionRef();

    private Handler m_handler = null;

    protected int m_height = -1;
    protected L6Image m_closed_icon; // Icon shown when the popup is closed and nothing is pressed.
    protected L6Image m_pressed_icon; // Icon shown while the mouse is pressed on the component.
    protected L6Image m_open_icon; // Icon shown while the popup is open.

    private boolean m_pressed = false;
    private boolean m_open = false;
    private boolean m_dragging = false;

    /**
     * True while paintComponent runs, so repaint and revalidate ignore calls made by its own
     * setText and setIcon.
     */
    private boolean m_painting = false;
    /**
     * Chosen by repaint from the state flags: pressed wins over open, and open over closed.
     */
    private javax.swing.Icon m_current_state_icon = null;
    private java.util.Vector m_listeners = new java.util.Vector();
    /**
     * Format seen by the last UpdateStructure, compared by identity.
     */
    private cmn.l6java.patch.L6ParamFormat m_last_format = null;

    private javax.swing.JPopupMenu m_popup = null;
    /**
     * The root JMenu is not placed anywhere; only its popup menu serves as the dropdown, so items
     * added to the root appear in it.
     */
    private MenuBranch m_root_menu = new MenuBranch(null, null, null);

    public L6StructuredComboBox(Handler a_handler, L6Image a_closed_icon, L6Image a_pressed_icon, L6Image a_open_icon) {
        super();

        m_handler = a_handler;
        m_closed_icon = a_closed_icon;
        m_pressed_icon = a_pressed_icon;
        m_open_icon = a_open_icon;

        m_popup = m_root_menu.getPopupMenu();
        m_popup.addPopupMenuListener(this);
        m_popup.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black, 1));

        m_root_menu.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        setIcon(m_closed_icon);
        setFocusable(true);

        // Lets mouse and key events reach processEvent without registering listeners.
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.KEY_EVENT_MASK);

    } // L6StructuredComboBox (


    /**
     * Showing is queued with invokeLater, so it runs after the current event has been handled; the
     * popup opens just below the label's left edge.
     */
    protected void ShowPopup() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
           public void run() {
              m_popup.show(L6StructuredComboBox.this, 0, getHeight());
              m_popup.requestFocus();
           }
        });
    }


    /**
     * Same deferred showing, at any invoker and position.
     */
    public void ShowPopup(final Component a_invoker, final int a_x, final int a_y) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
           public void run() {
              m_popup.show(a_invoker, a_x, a_y);
              m_popup.requestFocus();
           }
        });
    }


    /**
     * The popup is hidden and the flags cleared first, so the repaint shows the closed state; a
     * null pair only closes the popup.
     */
    protected void Select(cmn.l6java.patch.L6AssociationFormat.ObjectValuePair a_pair) {

        m_popup.setVisible(false);
        m_open = false;
        m_pressed = false;

        // This is to eliminate the remaining focus rect if the same item is selected twice.
        requestFocus();
        repaint();

        if (a_pair != null) {
            // The text is updated before the core gets the value, so notified listeners already
            // see the new selection displayed.
            SetDisplayedObject(a_pair.object);

            // No auto-updating. We wait for the auto-preview to happen.
            GetCore().SetValue(a_pair.value, false);
            // We notify so that we get auto-preview and all side effects.
            GetCore().NotifyChangeListeners();
        }

    } // void Select (


    public Object TranslateDisplayedObject(Object a_object) {
        return a_object;
    }


    /**
     * Shows the object's toString and clears the label's own icon, while the state icon is painted
     * separately; null clears the text.
     */
    protected void SetDisplayedObject(Object a_object) {

        m_displayed_object = a_object;

        if (a_object != null) {
            setText(m_displayed_object.toString());
            setIcon(null);
        } else {
            setText(null);
            setIcon(null);
        }

        repaint();

    } // void SetDisplayedObject (


    /**
     * Changes only the display: unlike Select it neither writes the core's value nor notifies
     * anyone.
     */
    public void SetSelectedValue(Object a_object) {
        SetDisplayedObject(a_object);

    }


    public Object GetSelectedValue() {
        return m_displayed_object;
    }


    /**
     * A press opens the popup; drags and releases go to the MenuSelectionManager so a
     * press-drag-release over an item selects it. Every event then goes on to the JLabel's own
     * processing, since l_consumed stays false.
     */
    protected void processEvent(java.awt.AWTEvent a_event) {

        java.awt.event.KeyEvent l_ke  = null;
        java.awt.event.MouseEvent l_me = null;
        boolean l_consumed = false;

        switch (a_event.getID()) {

            case java.awt.event.MouseEvent.MOUSE_PRESSED:
                l_me = (java.awt.event.MouseEvent)a_event;
                m_pressed = true;
                m_dragging = false;
                ShowPopup();
                break;

            case java.awt.event.MouseEvent.MOUSE_RELEASED:
                l_me = (java.awt.event.MouseEvent)a_event;
                m_pressed = false;
                javax.swing.MenuSelectionManager.defaultManager().processMouseEvent(l_me);
                repaint();
                break;

            case java.awt.event.MouseEvent.MOUSE_DRAGGED:
                l_me = (java.awt.event.MouseEvent)a_event;
                m_dragging = true; // Mouse is not hovering.

                javax.swing.MenuSelectionManager.defaultManager().processMouseEvent(l_me);
                break;

            case java.awt.event.KeyEvent.KEY_PRESSED:

                l_ke  = (java.awt.event.KeyEvent)a_event;
                // While the popup is open, keys are forwarded to the menu selection.
                if (m_popup.isVisible()) {
                    javax.swing.MenuSelectionManager.defaultManager().processKeyEvent(l_ke);
                }
                // If the popup is closed, space opens it.
                else {
                    // Other keys do nothing while the popup is closed.
                    if (l_ke.getKeyCode() == java.awt.event.KeyEvent.VK_SPACE) {
                        ShowPopup();
                    }
                }
        }

        if (!l_consumed) {
            super.processEvent(a_event);
        }

    } // processEvent (


    /**
     * Paints twice: first the state icon alone, then the label's own icon and text shifted right
     * by the state icon's width plus 2, so a 12-pixel icon shifts them 14 pixels. The saved text
     * and icon are restored in between.
     */
    public void paintComponent(java.awt.Graphics g) {

        m_painting = true;

        String l_text = getText();
        javax.swing.Icon l_icon = getIcon();

        if (m_current_state_icon != null) {

            // Paint the state icon first, then the label's own icon and text
            // shifted to the right of it.
            setText(null);
            setIcon(m_current_state_icon);
            super.paintComponent(g);
            int l_shadow_x_offset = m_current_state_icon.getIconWidth() + 2;
            g.translate(l_shadow_x_offset, 0);

            setIcon(l_icon);
            setText(l_text);
            super.paintComponent(g);
            // Restores the origin for later painting with the same Graphics.
            g.translate(-l_shadow_x_offset, 0);

        } else {
            super.paintComponent(g);
        }

        m_painting = false;

    } // paintComponent (


    /**
     * Each repaint outside painting recomputes the state icon, so any flag change followed by
     * repaint updates it.
     */
    public void repaint() {
        if (m_painting) {
            return; // setText()/setIcon() inside paintComponent() must not trigger new repaints.
        }

        m_current_state_icon = m_pressed ? m_pressed_icon : (m_open ? m_open_icon : m_closed_icon);

        super.repaint();

    } // repaint (


    public void revalidate() {
        if (m_painting) {
            return; // setText()/setIcon() inside paintComponent() must not trigger revalidation.
        }
        super.revalidate();
    }


    public void popupMenuCanceled(javax.swing.event.PopupMenuEvent a_popup_menu_event) {
    }


    /**
     * Runs on every close, whether from a selection, a cancel or a click elsewhere.
     */
    public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent a_popup_menu_event) {
        m_open = false;
        m_pressed = false;
        repaint();
    }


    public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent a_popup_menu_event) {
        m_open = true;
        repaint();
    }


    public java.awt.Component GetComponent() {
        return this;
    }


    public L6ControlCore GetCore() {
        return m_core;
    }


    /**
     * The menu is rebuilt before the value is looked up, so it matches the current format; the
     * tooltip is the parameter definition's name.
     */
    public void Update() {

        UpdateStructure();

        cmn.l6java.patch.L6ParamDefinition l_param_def = GetCore().GetParamDefinition();

        // Get tooltip from param def.
        setToolTipText(l_param_def == null ? null : l_param_def.GetName());

        cmn.l6java.patch.L6ParamFormat l_format    = GetCore().GetFormat();
        // Any format other than an association format yields no pair, so the display is cleared.
        cmn.l6java.patch.L6AssociationFormat l_assoc_format = (l_format instanceof cmn.l6java.patch.L6AssociationFormat) ? (cmn.l6java.patch.L6AssociationFormat)l_format : null;

        L6ValueUnionRef l_value_ref = GetCore().GetValueRef();
        if (l_value_ref != null) {

            if (l_assoc_format != null) {
                m_selected_pair = l_assoc_format.GetPairForValue(l_value_ref, 0);
            } else {
                m_selected_pair = null;
            }

            if (m_selected_pair != null) {

                // Keeps its own copy of the matched pair's value.
                m_displayed_value.Copy(m_selected_pair.value);
                SetDisplayedObject(m_selected_pair.object);

            } else {
                // Not found. We just set the value and clear the object.

                m_displayed_value.SetInt(0); // No semantics for this, but if some checks are done we may break.
                SetDisplayedObject(null);

            } // if we were able to determine the pair based on the L6AssociationFormat
        } // if the core has a value
        else {
            // No value. We just set the value and clear the object.

                m_displayed_value.SetInt(0); // No semantics for this, but if some checks are done we may break.
                SetDisplayedObject(null);
        }

        repaint();

    } // Update (


    /**
     * Rebuilds only when the core returns a different format object; the same object, even if
     * changed inside, returns early. m_last_format starts null, so a core without a format never
     * rebuilds. With no Handler the root is emptied and refilled with one leaf per ordered pair.
     */
    public void UpdateStructure() {

            L6StructuredComboBox l_self = this;

            cmn.l6java.patch.L6ParamFormat l_format = l_self.GetCore().GetFormat();

            if (l_format == m_last_format) {
                // No change.
                return;
            }

            m_last_format = l_format;

            if (m_handler != null) {
                m_handler.OnUpdateComboBoxStructure(l_self);
            } else {

                l_self.GetRootMenu().RemoveAll();

                if (l_format instanceof cmn.l6java.patch.L6AssociationFormat) {
                    cmn.l6java.patch.L6AssociationFormat l_assoc_format = (cmn.l6java.patch.L6AssociationFormat)l_format;

                    java.util.Vector l_ordered_pairs = l_assoc_format.GetAllPairsOrdered();

                    for (int i = 0, l_count = l_ordered_pairs.size(); i < l_count; i++) {

                        cmn.l6java.patch.L6AssociationFormat.ObjectValuePair l_pair = (cmn.l6java.patch.L6AssociationFormat.ObjectValuePair)l_ordered_pairs.get(i);
                        // String.valueOf turns a null object into the caption "null"; the pair
                        // travels with the leaf for Select.
                        l_self.GetRootMenu().AddLeaf(String.valueOf(l_pair.object), null, l_pair);

                    } // for each pair
                } // if it is a association format

            } // no handler
    }


    public MenuBranch GetRootMenu() {
        return m_root_menu;
    }


    // Menu entry that selects its object/value pair when activated by mouse or Enter.
    public class MenuLeaf extends javax.swing.JMenuItem implements java.awt.event.ActionListener, java.awt.event.KeyListener {


        private Object         m_object = null;
        private MenuBranch     m_parent = null;
        /**
         * Action command set on this item so actionPerformed recognises its own events.
         */
        private String         kSELF = "self";
        private cmn.l6java.patch.L6AssociationFormat.ObjectValuePair m_pairdata = null;


        /**
         * Copies the parent's background and text position so nested items match the root, whose
         * text sits left of its icon.
         */
        MenuLeaf(MenuBranch a_parent, String a_text, javax.swing.Icon a_icon, cmn.l6java.patch.L6AssociationFormat.ObjectValuePair a_pairdata) {
            super(a_text);
            m_parent = a_parent;
            m_pairdata = a_pairdata;

            setIcon(a_icon);

            addActionListener(this);
            setActionCommand(kSELF);
            addKeyListener(this);

            if (m_parent != null) {
                setBackground(m_parent.getBackground());
                setHorizontalTextPosition(m_parent.getHorizontalTextPosition());
            }

        }


        public java.awt.Dimension getPreferredSize() {
            java.awt.Dimension l_d = super.getPreferredSize();
            // Fixed at 16 pixels high whatever the font.
            l_d.height =  16;
            return l_d;
        }


        public void paint(java.awt.Graphics a_graphics) {
            super.paint(a_graphics);
        }


        public void actionPerformed(java.awt.event.ActionEvent a_ae) {
            // The command is the one set in the constructor, so activating this item selects its
            // pair.
            if (a_ae.getActionCommand() == kSELF) {
                Select(m_pairdata);
            }
        }


        public void keyPressed(java.awt.event.KeyEvent a_ke) {

            switch (a_ke.getKeyCode()) {
                case java.awt.event.KeyEvent.VK_ENTER:
                    // Enter selects the focused item from the keyboard.
                    Select(m_pairdata);
                    break;
            }
        }


        public void keyReleased(java.awt.event.KeyEvent a_ke) {
        }


        public void keyTyped(java.awt.event.KeyEvent a_ke) {
        }


    } // class MenuLeaf


    /**
     * Submenu node; children copy its popup border, background and text position.
     */
    public class MenuBranch extends javax.swing.JMenu  {

        private int m_forced_width = -1;
        private MenuBranch m_parent = null;

        /**
         * A null parent, as for the root, inherits nothing.
         */
        MenuBranch(MenuBranch a_parent, String a_text, javax.swing.Icon a_icon) {
            super(a_text);
            m_parent = a_parent;

            setIcon(a_icon);

            if (m_parent != null) {
                getPopupMenu().setBorder(m_parent.getPopupMenu().getBorder());
                setBackground(m_parent.getBackground());
                setHorizontalTextPosition(m_parent.getHorizontalTextPosition());
            }
        }

        /**
         * Returns the new submenu so the caller can add items to it.
         */
        public MenuBranch AddBranch(String a_caption, javax.swing.Icon a_icon) {
            MenuBranch l_result = new MenuBranch(this, a_caption, a_icon);
            add(l_result);
            return l_result;
        }

        public MenuLeaf AddLeaf(String a_caption, javax.swing.Icon a_icon, cmn.l6java.patch.L6AssociationFormat.ObjectValuePair a_pairdata) {
            MenuLeaf l_result = new MenuLeaf(this, a_caption, a_icon, a_pairdata);
            add(l_result);
            return l_result;
        }

        public void RemoveAll() {
            removeAll();
        }


        /**
         * Fixed at 16 pixels high, like MenuLeaf.
         */
        public java.awt.Dimension getPreferredSize() {

            java.awt.Dimension l_d = super.getPreferredSize();

            l_d.height =  16;
            return l_d;
        }


    } // class MenuBranch


} // class L6StructuredComboBox
