/*
 * A JButton that draws exactly one state icon itself, so that a separate "pressed while selected"
 * image can be shown alongside the usual normal, pressed, selected and rollover images.
 * Constructors accept text, explicit icons, one L6Image split by L6ImageLoader.CreateImageGrid, or
 * an already split L6Image array. Each icon-based path removes the fill and the border and, when a
 * normal icon exists, sizes the button to it. paintComponent asks GetCurrentIcon, which reads the
 * button model, for the image to draw and falls back to standard JButton painting when no icon
 * applies.
 */
package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;

import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

public class L6ActionButton extends JButton {
	/**
	 * Each IMGARRAY mode fixes how many images the array holds and which state each index fills,
	 * in order; for example, mode 1 uses index 0 as normal, 1 as pressed and 2 as selected.
	 */
	public static final int		IMGARRAY_UP_DOWN						= 0;
	public static final int		IMGARRAY_UP_PRESSED_DOWN				= 1;
	public static final int		IMGARRAY_UP_PRESSED_DOWN_OVER			= 2;
	public static final int		IMGARRAY_UP_PRESSED_DOWNPRESSED_DOWN	= 3;
	public static final int		IMGARRAY_UP_PRESSED_DOWN_DOWNPRESSED	= 4;

	public static final boolean ENABLE_PAINT_FOCUS						= false;
	/**
	 * When this is null, GetCurrentIcon falls back to the ordinary pressed icon.
	 */
	private Icon				m_pressed_selected_icon					= null;// Shown while pressed
																				// and selected

	public L6ActionButton(String text, ActionListener listener,
			String cmd_string) {
		this.setText(text);
		this.setActionCommand(cmd_string);
		this.addActionListener(listener);
	}

	/**
	 * The pressed image doubles as the selected image, so a selected button looks held down.
	 * closed must not be null, because its size sets the bounds.
	 */
	public L6ActionButton(Icon closed, Icon pressed, ActionListener listener,
			String cmd_string) {
		this.setActionCommand(cmd_string);
		this.addActionListener(listener);
		this.setIcon(closed);
		this.setPressedIcon(pressed);
		this.setSelectedIcon(pressed);
		this.setContentAreaFilled(false);
		this.setBounds(0, 0, closed.getIconWidth(), closed.getIconHeight());
		this.setRolloverEnabled(false);
		this.setBorder(null);
	}

	/**
	 * Reuses the two-icon setup, then shows over while hovering, whether the button is selected or
	 * not.
	 */
	public L6ActionButton(Icon closed, Icon over, Icon pressed,
			ActionListener listener, String cmd_string) {
		this(closed, pressed, listener, cmd_string);
		this.setRolloverIcon(over);
		this.setRolloverSelectedIcon(over);
		this.setRolloverEnabled(true);
		this.setBorder(null);
	}

	/**
	 * up_selected fills the pressed-while-selected slot and psel the selected slot. Bounds are set
	 * only when pc is non-null.
	 */
	public L6ActionButton(Icon pc, Icon ps, Icon up_selected, Icon psel,
			ActionListener listener, String cmd_string) {
		this.setActionCommand(cmd_string);
		this.addActionListener(listener);
		this.setContentAreaFilled(false);
		this.setRolloverEnabled(false);

		this.setIcon(pc);
		this.setPressedIcon(ps);
		this.m_pressed_selected_icon = up_selected;
		this.setSelectedIcon(psel);

		this.setBorder(null);
		if (this.getIcon() != null)
			this.setBounds(0, 0, this.getIcon().getIconWidth(), this.getIcon().getIconHeight());
	}

	/***************************************************************************
	 * Using L6Image requires icon to be specified in an L6Image array collection
	 */
	public L6ActionButton(L6Image icons, int array_mode, ActionListener listener, String cmd_string) {
		InitWithImgArray(icons, null, array_mode, listener, cmd_string);
	}

	public L6ActionButton(L6Image[] icons, int array_mode, ActionListener listener, String cmd_string) {
		InitWithImgArray(null, icons, array_mode, listener, cmd_string);
	}

	/**
	 * When big_img is given, it is split and replaces iarray. An unknown mode or a null array
	 * leaves every icon unset, so the button paints as a plain JButton. An array shorter than the
	 * mode needs throws ArrayIndexOutOfBoundsException.
	 */
	private void InitWithImgArray(L6Image big_img, L6Image[] iarray,
			int array_mode, ActionListener listener, String cmd_string) {
		this.setActionCommand(cmd_string);
		this.addActionListener(listener);
		this.setContentAreaFilled(false);
		this.setRolloverEnabled(false);

		switch (array_mode) {
			case IMGARRAY_UP_DOWN: {
				if (big_img != null)
					iarray = L6ImageLoader.CreateImageGrid(big_img, 1, 2);
				if (iarray != null) {
					this.setIcon(iarray[0]);
					this.setPressedIcon(iarray[1]);
					this.setSelectedIcon(iarray[1]);
				}
			}
				break;
			case IMGARRAY_UP_PRESSED_DOWN: {
				if (big_img != null)
					iarray = L6ImageLoader.CreateImageGrid(big_img, 1, 3);
				if (iarray != null) {
					this.setIcon(iarray[0]);
					this.setPressedIcon(iarray[1]);
					this.setSelectedIcon(iarray[2]);
				}
			}
				break;
			// This is the only array mode that enables rollover. Its fourth image is the hover
			// icon.
			case IMGARRAY_UP_PRESSED_DOWN_OVER: {
				if (big_img != null)
					iarray = L6ImageLoader.CreateImageGrid(big_img, 1, 4);
				if (iarray != null) {
					this.setIcon(iarray[0]);
					this.setPressedIcon(iarray[1]);
					this.setSelectedIcon(iarray[2]);
					this.setRolloverIcon(iarray[3]);
					this.setRolloverEnabled(true);
				}
			}
				break;
			// This mode and the next differ only in the order of the selected and pressed-selected
			// images at indexes 2 and 3.
			case IMGARRAY_UP_PRESSED_DOWNPRESSED_DOWN: {
				if (big_img != null)
					iarray = L6ImageLoader.CreateImageGrid(big_img, 1, 4);
				if (iarray != null) {
					this.setIcon(iarray[0]);
					this.setPressedIcon(iarray[1]);
					this.m_pressed_selected_icon = iarray[2];
					this.setSelectedIcon(iarray[3]);
				}
			}
				break;
			case IMGARRAY_UP_PRESSED_DOWN_DOWNPRESSED: {
				if (big_img != null)
					iarray = L6ImageLoader.CreateImageGrid(big_img, 1, 4);
				if (iarray != null) {
					this.setIcon(iarray[0]);
					this.setPressedIcon(iarray[1]);
					this.setSelectedIcon(iarray[2]);
					this.m_pressed_selected_icon = iarray[3];
				}
			}
				break;
		} // end: switch(array_mode)

		this.setBorder(null);
		if (this.getIcon() != null)
			this.setBounds(0, 0, this.getIcon().getIconWidth(), this.getIcon().getIconHeight());

	}

	/**
	 * Draws the chosen icon at 0,0 with no text, border or focus ring.
	 */
	public void paintComponent(Graphics g) {
		if (this.getIcon() == null) {
			super.paintComponent(g);
		} else {
			Icon current_icon = GetCurrentIcon();
			if (current_icon == null)
				super.paintComponent(g);
			else
				current_icon.paintIcon(this, g, 0, 0);
		}
	}

	/**
	 * States are checked by priority: disabled, then pressed and armed, then rollover, then
	 * selected, else normal. For example, a selected button held down under the mouse takes the
	 * pressed branch and gets m_pressed_selected_icon when it is set.
	 */
	private Icon GetCurrentIcon() {
		Icon rv = getIcon();
		if (rv == null)
			return null;

		if (!isEnabled()) {
			if (isSelected()) {
				rv = getDisabledSelectedIcon();
			}else{
				rv = getDisabledIcon();
			}
		}else if (this.model.isPressed() && model.isArmed()) {
			if ((m_pressed_selected_icon != null) && isSelected()) {
				rv = m_pressed_selected_icon;
			}else{
				rv = getPressedIcon();
			}
		}else if (isRolloverEnabled() && model.isRollover()) {
			if (model.isSelected()) {
				rv = getRolloverSelectedIcon();
			}else{
				rv = getRolloverIcon();
			}
		}else if (model.isSelected()) {
			rv = getSelectedIcon();
		}
		return rv;
	}

}// END-OF-CLASS
