/*
 * An image- or text-drawn toggle control that mirrors a boolean parameter held in an
 * L6ControlCore. Clicks reach SendPressedState in one of two ways: through the normal Swing action
 * path in actionPerformed, or, in instant mode, straight from processMouseEvent on press.
 * SendPressedState writes the selected state, XORed with the polarity flag, into the core and
 * notifies its listeners. Update works the other way, reading the core's value back into the
 * selection, tooltip and label. paint chooses among up to four images from the model's selected
 * and pressed state, and uses Swing's own painting only for text buttons.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;
import cmn.l6java.patch.L6ParamDefinition;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

public class L6ToggleButton
	extends JToggleButton
	implements IL6Control, ActionListener
{
	//============================= Private Fields

    private static final String			kPRESSED = "pressed";
    /**
     * Created in Setup and handed out through GetCore; holds the parameter value that this button
     * reads and writes.
     */
    private L6ControlCore				m_core;
    private L6Image 					m_up_image;
	private L6Image						m_down_image;
	private L6Image 					m_pressed_image;
	private L6Image 					m_pressed_down_image;
	/**
	 * Applied by XOR in both SendPressedState and Update; when true, a selected button stores
	 * false in the core and a stored true shows as unselected.
	 */
	private boolean 					m_reverse_polarity = false;
	/**
	 * When true, the toggle happens on mouse press and actionPerformed ignores actions; Setup
	 * turns it on whenever there is no pressed image.
	 */
	private boolean 					m_instant = false;
	private boolean 					m_enabled = true;
	/**
	 * True only between a mouse press and its release in instant mode, so paint can show the
	 * pressed image while the button is held.
	 */
	private boolean						m_instant_pressed = false;
	private boolean						m_is_text = false;
	private String						m_text = null;
	
	//============================= Public Members
	
	public static final int				UP_DOWN = 0;
	/**
	 * Layouts for the image array constructor; each name lists the order of images in the array.
	 */
	public static final int				UP_PRESSED_DOWN = 1;
	public static final int				UP_PRESSED_DOWN_DOWNPRESSED = 2;
    public static final int             UP_INSTANT_DOWN = 3;
	public static final int				UP_PRESSED_DOWNPRESSED_DOWN = 4;
	
	//============================= L6ToggleButton

	public L6ToggleButton(L6Image up_image, L6Image pressed_image, L6Image down_image)
	{
		this(up_image, pressed_image, down_image, null);
	}

	public L6ToggleButton(L6Image images[], int type)
	{
		if (images != null)
		{
			// Each branch maps array slots to up, pressed, down and pressed-down; e.g.
			// UP_PRESSED_DOWNPRESSED_DOWN with {a,b,c,d} gives up a, pressed b, down d,
			// pressed-down c. If the array is shorter than the layout needs, or type matches no
			// layout, no branch runs.
			if (type == UP_DOWN && images.length>=2) Setup(images[0],images[1],images[1],images[0]);
			else if (type == UP_INSTANT_DOWN && images.length>=2) { Setup(images[0],null,images[1],null); SetInstant(true); }
			else if (type == UP_PRESSED_DOWN && images.length>=3) Setup(images[0],images[1],images[2],images[1]);
			else if (type == UP_PRESSED_DOWN_DOWNPRESSED && images.length>=4) Setup(images[0],images[1],images[2],images[3]);
			else if (type == UP_PRESSED_DOWNPRESSED_DOWN && images.length>=4) Setup(images[0],images[1],images[3],images[2]);
		}
		else Setup(null,null,null,null);
	}
	
	public L6ToggleButton(L6Image up_image, L6Image pressed_image, L6Image down_image, L6Image pressed_down_image)
	{
		Setup(up_image, pressed_image, down_image, pressed_down_image);
	}

	public L6ToggleButton(String text)
	{
		Setup(null,null,null,null);
		
		m_is_text = true;
		m_text = text;
		setText(m_text);
	}
	
	public L6ToggleButton()
	{
		Setup(null,null,null,null);
		m_is_text = true;
	}
	
	/**
	 * The constructors share this setup; the up image, when present, sets the size, and that size
	 * also becomes the preferred size.
	 */
	private void Setup(L6Image up_image, L6Image pressed_image, L6Image down_image, L6Image pressed_down_image)
	{
		setActionCommand(kPRESSED);
		addActionListener(this);
	
		m_up_image = up_image;
		m_pressed_image = pressed_image;
		m_down_image = down_image;
		m_pressed_down_image = pressed_down_image;
		
		if (m_up_image != null)
		{
			setSize(m_up_image.Width(), m_up_image.Height());
		}
		
		m_core = new L6ControlCore(this);
		
		setOpaque(false);
		
		// With no pressed image there is nothing to show while the button is held, so it toggles
		// on press instead.
		SetInstant(pressed_image == null);
		
		setPreferredSize(getSize());
	}
    
	/**
	 * In instant mode, press and release are consumed here, so JToggleButton never sees them and
	 * never fires its own action; all other events go to Swing.
	 */
	protected void processMouseEvent(MouseEvent e)
	{
		boolean consumed = false;
		switch(e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				if (m_instant)
				{
					m_instant_pressed = true;
					setSelected(!isSelected());
					SendPressedState();
					consumed = true;					
					repaint();
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (m_instant)
				{
					m_instant_pressed = false;
					consumed = true;
					repaint();
				}
				break;
		}
		
		if (!consumed)
			super.processMouseEvent(e);
	}
	
	public void SetReversePolarity(boolean reverse_polarity)
	{
		m_reverse_polarity = reverse_polarity;
	}
	
	public void SetInstant(boolean is_instant)
	{
		m_instant = is_instant;
	}

    public void actionPerformed(ActionEvent e)
    {
        // Instant mode has already sent the state on mouse press, so sending again here would
        // notify listeners twice.
        if ((!m_instant) && e.getActionCommand().equals(L6ToggleButton.kPRESSED))
			SendPressedState();
    }
	
	private void SendPressedState()
	{
		// Example: selected with reverse polarity on gives true ^ true, so the core receives
		// false.
		GetCore().SetBooleanValue(isSelected() ^ m_reverse_polarity,false);
		GetCore().NotifyChangeListeners();		
	}	
    
    public void paint(Graphics g)
    {
		// The pressed image shows while the model is pressed, whether selected or not, or while an
		// instant press is held; the pressed-down image replaces it when the button is selected.
		// Without any image and without text mode, nothing is drawn.
		if (m_pressed_image != null && ((!getModel().isSelected() && getModel().isPressed()) || (m_instant_pressed) || (getModel().isSelected() && getModel().isPressed())))
		{
			if (getModel().isSelected() && m_pressed_down_image != null)
			{
				g.drawImage(m_pressed_down_image.getImage(),0,0,null);
			}
			else
			{
				g.drawImage(m_pressed_image.getImage(),0,0,null);
			}
		}
		else if (m_down_image != null && getModel().isSelected())
			g.drawImage(m_down_image.getImage(),0,0,null);
		else if (m_up_image != null)
			g.drawImage(m_up_image.getImage(),0,0,null);
		else if (m_is_text)
			super.paint(g);
    }
    
	//============================= IL6Control
    
    public Component GetComponent()
    {
        return this;
    }
    
    public L6ControlCore GetCore()
    {
    	return m_core;
    }
    
    public void Update()
    {
    	L6ParamDefinition param_def = GetCore().GetParamDefinition();
    	String param_name = param_def == null ? null : param_def.GetName();
    	
    	// A text button with no fixed text shows the parameter name, which is null when there is
    	// no definition.
    	if (m_is_text)
    	{
    		if (m_text != null)
	    		setText(m_text);
	    	else setText(param_name);
	    }
    	
     	setToolTipText(param_name);
    	
    	// load values
    	setSelected(GetCore().GetBooleanValue() ^ m_reverse_polarity);
    	repaint();
    }
    
    public Dimension getPreferredSize()
    {
    	// With an up image, the preferred, minimum and maximum sizes all equal that image, so
    	// layouts cannot stretch the button.
    	if (m_up_image != null)
    		return new Dimension(m_up_image.Width(),m_up_image.Height());

		return super.getPreferredSize();
    }

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}
	
}
