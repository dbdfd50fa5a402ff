/*
 * A combo-box look-alike made from a JLabel that shows the chosen value and a JPopupMenu holding a
 * scrolling JList of choices. Pressing the label opens the popup below it, or hides it if it is
 * already open. Dragging from the label forwards translated drag events into the list, so one
 * press, drag and release picks an item. Select copies the list selection into m_displayed_object,
 * hides the popup and notifies the ComboBoxListeners. The label icon follows m_pressed and m_open,
 * which the mouse handlers and the popup callbacks update before repainting. The class also
 * renders the list cells, passing each value through the overridable TranslateDisplayedObject.
 */
package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class L6ActionComboBox extends JLabel implements PopupMenuListener,
		ListCellRenderer {

	protected JPopupMenu		m_popup_menu;							// This is the actual pop up menu.
	protected JScrollPane		m_popup_scroll_pane;					// The menu's scroll pane.
	protected JList				m_popup_list;							// The list contained inside the
																		// scroll pane;

	protected int				m_height			= -1;				// The height of the menu.  -1 sizes the menu to fit the list.

	/**
	 * repaint chooses one of these three label icons: idle, mouse held, or popup open.
	 */
	protected L6Image			m_closed_icon;
	protected L6Image			m_pressed_icon;
	protected L6Image			m_open_icon;

	/**
	 * Changed only through SetDisplayedObject, so hovering the list moves its highlight without
	 * changing this value.
	 */
	private Object				m_displayed_object	= null;

	private boolean				m_pressed			= false;
	private boolean				m_open				= false;
	/**
	 * Set only by a drag that starts on the label. mouseReleased reads it to decide whether
	 * releasing the mouse commits the hovered row.
	 */
	private boolean				m_dragging			= false;

	/**
	 * Holds ComboBoxListener entries. A listener added twice is notified twice.
	 */
	private Vector				m_listeners			= new Vector();

	/**
	 * One static JLabel serves as the cell renderer for every instance. Its colors, icon and text
	 * are reset for each cell before it is returned.
	 */
	private static JLabel	m_renderer			 = new JLabel();

	public L6ActionComboBox(L6Image closed_icon, L6Image pressed_icon,
			L6Image open_icon, Object preload_data) {
		m_closed_icon = closed_icon;
		m_pressed_icon = pressed_icon;
		m_open_icon = open_icon;

		this.setIcon(m_closed_icon);

		Object[] data = new Object[0];
		m_popup_list = new JList(data);
		m_popup_scroll_pane = new JScrollPane(m_popup_list);
		m_popup_menu = new JPopupMenu();

		// The list and scroll pane are not focusable, so focus stays on the popup menu, which
		// forwards key presses to the list.
		m_popup_list.setFocusable(false);
		m_popup_list.setCellRenderer(this);

		m_popup_scroll_pane.setFocusable(false);
		m_popup_scroll_pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		m_popup_menu.add(m_popup_scroll_pane);

		m_popup_list.setBorder(null);
		// With all arguments null, the default list colors are kept, but the scroll pane border is
		// still built to match the list background.
		this.SetPopupColors(null, null, null, null);

		m_popup_menu.setBorder(BorderFactory.createLineBorder(Color.black, 1));

		m_popup_menu.addPopupMenuListener(this);

		m_popup_list.addMouseMotionListener(new MouseMotionAdapter() {

			// Hovering moves the list selection, so the highlighted row follows the pointer, and
			// Select later reads that row.
			public void mouseMoved(MouseEvent e) {
				int index = m_popup_list.locationToIndex(e.getPoint());
				m_popup_list.setSelectedIndex(index);
			}

			public void mouseDragged(MouseEvent e) {
				int index = m_popup_list.locationToIndex(e.getPoint());
				m_popup_list.setSelectedIndex(index);
			}

		});

		m_popup_list.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				Select();
				m_dragging = false;
			}

		});

		m_popup_list.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					Select();
				}
			}
		});

		m_popup_menu.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				m_popup_list.dispatchEvent(e);
			}
		});

		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				m_dragging = false;
			}
			
			// A press toggles the popup. Hiding it fires popupMenuWillBecomeInvisible, which
			// clears m_open.
			public void mousePressed(MouseEvent e) {
				if (!m_open) {
					m_pressed = true;
					m_dragging = false;

					ShowPopup();
				}else{
					m_dragging = false;
					m_popup_menu.setVisible(false);
				}
			}
			
			public void mouseReleased(MouseEvent e) {
				m_pressed = false;

				// Commits only after a drag from the label while the popup is open, so a plain
				// press leaves the popup open for a later click.
				if (m_open && m_dragging) {
					Select();
				}
				m_dragging = false;
				repaint();
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				m_dragging = true;
				if (!m_open) {
					ShowPopup();
				}

				if (m_popup_menu.isVisible()) {
					Point scrollpaneviewatpoint = m_popup_scroll_pane.getViewport().getViewPosition();

					// popup_loc_y is the popup's top edge measured from the label's top. Drag
					// points above it are still over the label and are not forwarded.
					int popup_loc_y = m_popup_menu.getLocationOnScreen().y
							- getLocationOnScreen().y;

					boolean list_has_input = (e.getY() >= popup_loc_y);

					// Converts to list coordinates by adding the viewport scroll offset and
					// subtracting the popup offset and 3 more pixels. For example, a popup 20
					// pixels down, a view scrolled to 40 and a mouse at 50 give 50 + 40 − 20 − 3 =
					// 67.
					e.translatePoint((int) scrollpaneviewatpoint.getX(),
							(int) scrollpaneviewatpoint.getY() - popup_loc_y - 3);
					if (list_has_input) {
						m_popup_list.dispatchEvent(e);
					}
				}
			}
		});

		// Only a Vector or an Object[] is loaded. Any other value, including null, leaves the list
		// empty.
		if (preload_data instanceof Vector) {
			this.SetData((Vector) preload_data);
		}else if (preload_data instanceof Object[]) {
			this.SetData((Object[]) preload_data);
		}
	}

	/**
	 * Sizes the popup from the bounds of all cells: the width is at least the label's width, or
	 * the cells' width plus 6, and the height is the cells' height plus 6 unless m_height is set.
	 * For example, an 80-pixel label with 100×60 of cells gives a 106×66 popup.
	 */
	protected void ShowPopup() {
		int newheight = m_height;
		int newwidth = this.getWidth();

		Rectangle dimensions = m_popup_list.getCellBounds(
				0,
				m_popup_list.getModel().getSize() - 1);
		// An empty list gives null bounds, so the popup never opens.
		if (dimensions == null)
			return; // No data, no menu :)

		if (newwidth < dimensions.getWidth() + 6) {
			newwidth = (int) dimensions.getWidth() + 6;
		}

		if (newheight == -1) {
			newheight = (int) dimensions.getHeight() + 6;
		}

		m_popup_menu.setPreferredSize(new Dimension(newwidth, newheight));
		m_popup_menu.setInvoker(null);

		// Showing is queued on the event thread, so it runs after the current mouse event. m_open
		// turns true only when popupMenuWillBecomeVisible fires.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_popup_menu.show(
						L6ActionComboBox.this,
						0,
						L6ActionComboBox.this.getHeight());
				m_popup_menu.requestFocus();
			}
		});

	}

	/**
	 * When nothing is highlighted, this gets null, which clears the label text and notifies
	 * listeners with null.
	 */
	protected void Select() {
		Object selected_obj = m_popup_list.getSelectedValue();

		SetDisplayedObject(selected_obj);
		m_popup_menu.setVisible(false);
		this.requestFocus();

		OnSelectionChanged(selected_obj);
	}

	public void SetData(Object[] data) {
		m_popup_list.setListData(data);
	}

	public void SetData(Vector data) {
		m_popup_list.setListData(data);
	}

	private void OnSelectionChanged(Object new_selection) {
		this.NotifyComboChangeListeners();
	}

	/**
	 * Each listener gets this combo and m_displayed_object, which Select has already updated
	 * before the notification.
	 */
	private void NotifyComboChangeListeners() {
		for (int i = 0; i < m_listeners.size(); ++i) {
			((ComboBoxListener) m_listeners.get(i)).OnComboBoxSelectionChanged(
					this,
					m_displayed_object);
		}
	}

	public void AddComboBoxListener(ComboBoxListener l) {
		m_listeners.add(l);
	}

	public void RemoveComboBoxListener(ComboBoxListener l) {
		m_listeners.remove(l);
	}

	/**
	 * The identity hook used by both the label painting and the list cells. An L6Image result is
	 * drawn as an image, and a Component result is used as the cell itself.
	 */
	public Object TranslateDisplayedObject(Object in_obj) {
		return in_obj;
	}

	protected void SetDisplayedObject(Object obj_to_display) {
		m_displayed_object = obj_to_display;
		if (obj_to_display != null) {
			this.setText(obj_to_display.toString());
		}else{
			this.setText(null);
		}
		repaint();
	}

	/**
	 * Sets the label and scrolls the list to obj without notifying listeners.
	 */
	public void SetSelectedValue(Object obj) {
		SetDisplayedObject(obj);
		m_popup_list.setSelectedValue(obj, true);
	}

	public Object GetSelectedValue() {
		return m_displayed_object;
	}

	// ///////////////////////////////////////////////////////////////////
	// / J-C-B-LABEL-STUFF
	// ///////////////////////////////////////////////////////////////////
	public void paintComponent(Graphics g) {
		// When the translated value is an L6Image, this fills the background if opaque, draws the
		// state icon vertically centered after the left border inset, then draws the image one
		// icon-text gap further right. Other values use JLabel's painting of the text set by
		// SetDisplayedObject.
		Object icon = TranslateDisplayedObject(m_displayed_object);

		if (icon != null) {
			if (icon instanceof L6Image) {
				int offx = 0;
				if (this.getBorder() != null) {
					offx += this.getBorder().getBorderInsets(this).left;
				}

				if (this.getIcon() != null) {
					if (this.isOpaque()) {
						g.setColor(this.getBackground());
						g.fillRect(0, 0, getWidth(), getHeight());
					}
					getIcon().paintIcon(
							this,
							g,
							offx,
							getHeight() / 2 - getIcon().getIconHeight() / 2);
					offx += getIcon().getIconWidth();
				}

				L6Image L6ImgObj = (L6Image) icon;
				L6ImgObj.paintIcon(this, g, offx
						+ this.getIconTextGap(), getHeight() / 2
						- L6ImgObj.Height() / 2);
			}else{
				super.paintComponent(g);
			}
		}else{
			super.paintComponent(g);
		}
	}

	/**
	 * Every repaint resyncs the state icon, with the pressed state taking priority over the open
	 * state. The null check skips the update until the constructor has created the popup.
	 */
	public void repaint() {
		if (m_popup_menu != null)
			setIcon(m_pressed? m_pressed_icon
					: (m_open ? m_open_icon : m_closed_icon));
		super.repaint();
	}

	// ///////////////////////////////////////////////////////////////////
	// / POPUP LISTENERS
	// ///////////////////////////////////////////////////////////////////
	public void popupMenuCanceled(PopupMenuEvent ev) {
	}
	
	/**
	 * Runs however the popup is hidden, whether by Select, a second press or a click elsewhere, so
	 * the flags always reset.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
		m_open = false;
		m_dragging = false;
		repaint();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
		m_open = true;
		repaint();
	}

	/**
	 * A null argument leaves that color unchanged. The 2-pixel border uses the list background so
	 * the list looks padded.
	 */
	public void SetPopupColors(Color bkgrd, Color frgrd, Color sel_bkgrd,
			Color sel_frgrd) {
		if (bkgrd != null)
			m_popup_list.setBackground(bkgrd);

		if (frgrd != null)
			m_popup_list.setForeground(frgrd);

		if (sel_bkgrd != null)
			m_popup_list.setSelectionBackground(sel_bkgrd);

		if (sel_frgrd != null)
			m_popup_list.setSelectionForeground(sel_frgrd);

		m_popup_scroll_pane.setBorder(BorderFactory.createLineBorder(
				m_popup_list.getBackground(),
				2));
	}

	// ///////////////////////////////////////////////////////////////////
	// / LIST CELL RENDERER COMMANDS
	// ///////////////////////////////////////////////////////////////////
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// A Component is returned as-is. Otherwise the shared label takes the list's normal or
		// selection colors and shows an Icon without text, or any other value by its toString.
		Object list_value_to_display = TranslateDisplayedObject(value);

		if (list_value_to_display instanceof Component) {
			return (Component) list_value_to_display;
		}

		m_renderer.setOpaque(true);

		m_renderer.setForeground(isSelected? m_popup_list.getSelectionForeground()
				: m_popup_list.getForeground());
		m_renderer.setBackground(isSelected? m_popup_list.getSelectionBackground()
				: m_popup_list.getBackground());
		if (list_value_to_display instanceof Icon) {
			m_renderer.setIcon((Icon) list_value_to_display);
			m_renderer.setText(null);
		}else if (list_value_to_display != null) {
			m_renderer.setIcon(null);
			m_renderer.setText(list_value_to_display.toString());
		}else{
			m_renderer.setIcon(null);
			m_renderer.setText(null);
		}

		return m_renderer;
	}

	/**
	 * combo_self lets one listener serve several combos.
	 */
	public interface ComboBoxListener {
		public void OnComboBoxSelectionChanged(Object combo_self,
				Object selection);
	}
}
