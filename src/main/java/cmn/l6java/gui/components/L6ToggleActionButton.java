/*
 * Toggle button that can be drawn entirely from icons, given singly, as an array or as one strip,
 * with a layout constant saying which image plays which role. When an icon is set, paintComponent
 * skips the usual button painting and draws only the icon that GetCurrentIcon picks.
 * GetCurrentIcon checks the enabled, pressed, rollover and selected states in that order.
 * SetInverted flips how the selected state is read, and m_pressed_selected_icon gives a separate
 * image for pressing a button that reads as selected.
 */
package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6ImageLoader;

import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class L6ToggleActionButton extends JToggleButton {
	
	/**
	 * Image order for each kind: UP_DOWN is up, down; UP_PRESSED_DOWN is up, pressed, selected;
	 * UP_PRESSED_DOWN_OVER adds rollover as the fourth image; UP_PRESSED_DOWNPRESSED_DOWN is up,
	 * pressed, pressed while selected, selected.
	 */
	public static final int IMGARRAY_UP_DOWN			= 0;
	public static final int IMGARRAY_UP_PRESSED_DOWN	= 1;
	public static final int IMGARRAY_UP_PRESSED_DOWN_OVER	= 2;
	public static final int IMGARRAY_UP_PRESSED_DOWNPRESSED_DOWN	= 3;
	/**
	 * Shown instead of the pressed icon when the button is pressed while it reads as selected;
	 * with up/down icons this is the up icon, so pressing a down button previews it going up.
	 */
	private Icon m_pressed_selected_icon = null;
	private static final boolean ENABLE_PAINT_FOCUS = false;
	private boolean m_inverted = false;

	private L6ToggleActionButton() {
		super();
		}
	
	public L6ToggleActionButton(String text, ActionListener listener, String action_command) {
		this();
		setText(text);
		setActionCommand(action_command);
		addActionListener(listener);
		}
	
	public L6ToggleActionButton(Icon up_icon, Icon down_icon, ActionListener listener, String action_command) {
		this();
		setActionCommand(action_command);
		addActionListener(listener);
		setIcon(up_icon);
		setPressedIcon(down_icon);
		setSelectedIcon(down_icon);
		m_pressed_selected_icon = up_icon;
		setContentAreaFilled(false);
		// The button takes the size of the up icon, placed at 0,0.
		setBounds(0,0,m_pressed_selected_icon.getIconWidth(),m_pressed_selected_icon.getIconHeight());
		setRolloverEnabled(false);
		setBorder(null);
		}
	
	public L6ToggleActionButton(Icon up_icon, Icon over_icon, Icon down_icon, ActionListener listener, String action_command) {
		this(up_icon, down_icon, listener, action_command);
		setRolloverIcon(over_icon);
		setRolloverSelectedIcon(over_icon);
		setRolloverEnabled(true);
		setBorder(null);
		}
	
	public L6ToggleActionButton(L6Image[] img_array, int image_array_kind, ActionListener listener, String action_command) {
		this(img_array, null, image_array_kind, listener, action_command);
		}
	
	public L6ToggleActionButton(L6Image cross_strip, int image_array_kind, ActionListener listener, String action_command) {
		this(null, cross_strip, image_array_kind, listener, action_command);
		}
	
	/**
	 * The public constructors pass either an array or a strip and leave the other null. When no
	 * array is given, one is built from the strip with L6ImageLoader.CreateImageGrid, asking for
	 * 2, 3 or 4 images as the kind needs. A kind outside the four constants sets no icons.
	 */
	private L6ToggleActionButton(L6Image[] img_array, L6Image cross_strip, int image_array_kind, ActionListener listener, String action_command) {
		this();
		setActionCommand(action_command);
		addActionListener(listener);
		setContentAreaFilled(false);
		setRolloverEnabled(false);
		switch(image_array_kind) {
			case IMGARRAY_UP_DOWN:
				if(img_array == null)
					img_array = L6ImageLoader.CreateImageGrid(cross_strip, 1, 2);
				if(img_array!= null) {
					setIcon(img_array[0]);
					setPressedIcon(img_array[1]);
					m_pressed_selected_icon = img_array[0];
					setSelectedIcon(img_array[1]);
				}
				break;
			case IMGARRAY_UP_PRESSED_DOWN:
				if(img_array == null)
					img_array = L6ImageLoader.CreateImageGrid(cross_strip, 1, 3);
				if(img_array!= null) {
					setIcon(img_array[0]);
					setPressedIcon(img_array[1]);
					setSelectedIcon(img_array[2]);
					}
				break;
			case IMGARRAY_UP_PRESSED_DOWN_OVER:
				if(img_array == null)
					img_array = L6ImageLoader.CreateImageGrid(cross_strip, 1, 4);
				if(img_array!= null) {
					setIcon(img_array[0]);
					setPressedIcon(img_array[1]);
					setSelectedIcon(img_array[2]);
					setRolloverIcon(img_array[3]);
					setRolloverEnabled(true);
					}
				break;
			case IMGARRAY_UP_PRESSED_DOWNPRESSED_DOWN:
				if(img_array == null)
					img_array = L6ImageLoader.CreateImageGrid(cross_strip, 1, 4);
				if(img_array!= null) {
					setIcon(img_array[0]);
					setPressedIcon(img_array[1]);
					m_pressed_selected_icon = img_array[2];
					setSelectedIcon(img_array[3]);
					}
				break;
			}
		setBorder(null);
		// The button is sized to the up icon only when one was set; otherwise its bounds are left
		// alone.
		if(getIcon() != null) 
			setBounds(0,0,getIcon().getIconWidth(),getIcon().getIconHeight());
		}
	
	public void SetAsToggle() {
		ActionListener[] listeners = getActionListeners();
		// AbstractButton keeps the action command in the model, so it is read before the model is
		// replaced and set again on the new one.
		String action_command = getActionCommand();
		for(int i = 0 ; i < listeners.length ; i++)
			removeActionListener(listeners[i]);
		// The listeners are taken off before the fresh ToggleButtonModel is installed and put back
		// afterwards, in the same order.
		setModel(new ToggleButtonModel());
		for(int i = 0 ; i < listeners.length ; i++)
			addActionListener(listeners[i]);
		setActionCommand(action_command);
		}
	
	public void SetInverted(boolean val) {
		m_inverted = val;
		repaint();
		}
	
	public void paintComponent(Graphics g) {
		// Without an icon the button paints as a normal toggle button; super is also used when the
		// icon chosen for the current state is null.
		if(getIcon() == null)
			super.paintComponent(g);
		else {
			Icon icon = GetCurrentIcon();
			if(icon == null)
				super.paintComponent(g);
			else
				icon.paintIcon(this, g, 0, 0);
			}
		}
	
	private Icon GetCurrentIcon() {
	
		Icon icon = getIcon();
		
		if(icon == null)
			return null;

		if(!isEnabled()) {
			if(isSelected())
				icon = getDisabledSelectedIcon();
			else
				icon = getDisabledIcon();
			}

		else if(model.isPressed() && model.isArmed()) {
			// XOR with m_inverted: when m_inverted is true, a selected button is treated as not
			// selected and an unselected one as selected.
			if(m_pressed_selected_icon != null && isSelected() ^ m_inverted)
				icon = m_pressed_selected_icon;
			else
				icon = getPressedIcon();
			}
		
		else if(isRolloverEnabled() && model.isRollover()) {
			// Rollover is checked only after the pressed state, so a pressed and armed button
			// never shows its rollover image.
			if(model.isSelected() ^ m_inverted)
				icon = getRolloverSelectedIcon();
			else
				icon = getRolloverIcon();
			}

		else if(model.isSelected() ^ m_inverted)
			icon = getSelectedIcon();
			
		return icon;
		}
	
	}
