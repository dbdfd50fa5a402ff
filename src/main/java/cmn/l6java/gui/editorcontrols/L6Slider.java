/*
 * Draws a slider track from two end caps and a middle piece, which is either stretched or tiled. A
 * knob sits along the track at the core's normalized value. A mouse press jumps the knob to the
 * pointer, and a drag moves it, at one tenth of the speed while the control key is held. A
 * double-click can reset it to a set position. Each move goes to the core, and to the core's
 * change listeners when it took effect. Subclasses change how positions and values map to each
 * other by overriding GetNormalizedPositionFromValue and SetValueFromNormalizedPosition.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MouseDragAdapter;
import cmn.l6java.patch.L6ParamDefinition;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Slider
 * 
 */

public class L6Slider
extends JComponent
implements IL6Control,
L6MouseDragAdapter.MouseDragListener 
{
	protected boolean m_dragging;
	private boolean m_tile_center;

	// offset from mouse down from center of nob
	private int click_location;
	/**
	 * Pointer coordinate at which precision mode was last toggled; drag movement is measured from
	 * here.
	 */
	private int m_saved_offset=0;
	protected L6ControlCore m_core;
	private boolean m_vertical=false;

	protected boolean m_precision_mode=false;

	/**
	 * Last clamped drag position in 0..1, kept so that subclasses can draw the knob under the
	 * pointer while dragging.
	 */
	protected float m_internal_position=0;
	/**
	 * Subtracted from pointer coordinates before the knob position is worked out.
	 */
	private int m_mouse_drag_offset;

	private boolean m_doubleclick_sets_default;
	private float m_doubleclick_norm_default;

	private L6Image m_knob_image, m_cap_1, m_cap_2, m_center;

	public L6Slider(boolean vertical, L6Image knob_img, L6Image cap_1, L6Image cap_2, L6Image center)
	{
		m_dragging=false;
		m_tile_center=false;
		m_mouse_drag_offset=0;
		m_doubleclick_sets_default=false;
		m_doubleclick_norm_default=0.5f;
		m_core=new L6ControlCore(this);
		setFocusable(true);

		/* local mouse handler adapter*/
		new L6MouseDragAdapter(this, this);	

		m_knob_image=knob_img;
		m_cap_1=cap_1;
		m_cap_2=cap_2;
		m_center=center;

		m_vertical=vertical;

		// Only the cross-axis size is taken from the knob; the length along the track stays 0
		// until the owner sizes the slider.
		if( m_vertical )
			this.setSize(m_knob_image.Width(), 0);
		else
			this.setSize(0, m_knob_image.Height());

		enableEvents(MouseEvent.MOUSE_EVENT_MASK);
	}

	// return a reference to this component
	public Component GetComponent() { return this; }

	// return a reference to this component's core
	public L6ControlCore GetCore() { return m_core; }

	public void Update() 
	{
		L6ParamDefinition def=GetCore().GetParamDefinition();
		String name=null;

		if( def != null )
			name=def.GetName();

		this.setToolTipText(name);
		repaint();
	}

	public boolean IsVertical() { return m_vertical; }

	public void SetDragOffset(int offset)
	{
		m_mouse_drag_offset=offset;
	}

	public void SetDoubleClickDefault(boolean enable, float value)
	{
		m_doubleclick_sets_default=enable;
		m_doubleclick_norm_default=value;
	}

	public void paint(Graphics g) 
	{
		if( m_vertical ) {

			if( (m_center != null) && (m_cap_1 != null) && (m_cap_2 != null) ) {

				// gap is the track length left between the caps, which the middle piece is
				// stretched over or tiled into.
				int gap=getHeight()-(m_cap_1.Height()+m_cap_2.Height());
				int gap2=gap-m_center.Height();

				int x1=getWidth()/2-m_cap_1.Width()/2;
				int x2=getWidth()/2-m_center.Width()/2;

				g.drawImage(m_cap_1.getImage(), x1, 0, null);

				if( m_tile_center ) {

					int y=m_cap_1.Height();

					Rectangle old=g.getClipBounds();
					// Clipping to the gap keeps the last tile from drawing over the far cap.
					g.setClip(0,m_cap_1.Height(), getWidth(), gap);

					for( int i=0; i<gap2; i++ ) {

						g.drawImage(m_center.getImage(), x2, y, null);
						y+=m_center.Height();
					}

					g.setClip((int)old.getX(), (int)old.getY(), (int)old.getWidth(), (int)old.getHeight());
				}
				else
					g.drawImage(m_center.getImage(), x2, m_cap_1.Height(), m_center.Width(), gap, null);

				g.drawImage(m_cap_2.getImage(), x1, m_cap_1.Height()+gap, null);
			}

			// The knob travels the height minus its own height, so 0 puts it at the top and 1 at
			// the bottom. With a height of 100, a 20-pixel knob and value 0.5, it is drawn at
			// y=40.
			int y=(int)(GetNormalizedPositionFromValue()*(getHeight()-m_knob_image.Height()));
			g.drawImage(m_knob_image.getImage(), 0,y, null);
		}
		else{

			if( (m_center != null) && (m_cap_1 != null) && (m_cap_2 != null) ) {

				int gap=getWidth()-(m_cap_1.Width()+m_cap_2.Width());
				int gap2=gap-m_center.Width();

				int y1=getHeight()/2-m_cap_1.Height()/2;
				int y2=getHeight()/2-m_center.Height()/2;

				g.drawImage(m_cap_1.getImage(), 0, y1, null);

				if( m_tile_center ) {

					int x=m_cap_1.Width();
					Rectangle old=g.getClipBounds();
					g.setClip(m_cap_1.Width(),0, gap, getHeight());

					for( int i=0; i<gap2; i++ ) {

						g.drawImage(m_center.getImage(), x, y2, null);
						x+=m_center.Width();
					}

					g.setClip((int)old.getX(), (int)old.getY(), (int)old.getWidth(), (int)old.getHeight());
				}
				else
					g.drawImage(m_center.getImage(), m_cap_1.Width(), y2, gap, m_center.Height(), null);

				g.drawImage(m_cap_2.getImage(), m_cap_1.Width()+gap, y1, null);
			}

			m_knob_image.paintIcon(this, g,(int)(GetNormalizedPositionFromValue()*(getWidth()-m_knob_image.Width())),getHeight()/2-m_knob_image.Height()/2 );
		}
	}

	protected void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);

		switch( e.getID() ) {

		case MouseEvent.MOUSE_CLICKED:
			// This path notifies listeners even when the value did not change.
			if( (e.getClickCount()>=2) && m_doubleclick_sets_default ) {

				SetValueFromNormalizedPosition(m_doubleclick_norm_default);
				GetCore().NotifyChangeListeners();
			}

			break;

		}
	}	

	// let MouseDragAdapter handle this, too
	public int OnBeginMouseDrag(int x, int y, MouseEvent e) 
	{
		m_dragging=true;

		// knob requests focus on click to enable editing
		this.requestFocus();

		m_saved_offset=0;

		if( m_vertical ) {

			click_location=y-m_mouse_drag_offset;

			// must take image size into account when
			// determining knob location to preserve proper centering of knob
			// on click/drag by user
			float yy=(float)((y-m_mouse_drag_offset)-m_knob_image.Height()/2)/(getHeight()-m_knob_image.Height());

			setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));

			if( yy>1.0f )
				yy=1.0f;

			if( yy < 0.0f )
				yy=0.0f;

			m_internal_position=yy;
			SetValueFromNormalizedPosition(yy);
			repaint();
			GetCore().NotifyChangeListeners();
		}
		else{

			click_location=x-m_mouse_drag_offset;
			float xx=(float)((x-m_mouse_drag_offset)-m_knob_image.Width()/2)/(getWidth()-m_knob_image.Width());

			setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));

			if( xx>1.0f )
				xx=1.0f;

			if( xx < 0.0f )
				xx=0.0f;

			m_internal_position=xx;
			SetValueFromNormalizedPosition(xx);
			repaint();
			GetCore().NotifyChangeListeners();
		}

		return 1;
	}

	public void OnEndMouseDrag(int x, int y, MouseEvent e)
	{
		m_dragging=false;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}

	public void OnMouseDrag(int x, int y, MouseEvent e)
	{
		boolean old_state=m_precision_mode;

		// use control key for precision mode
		m_precision_mode=(e.getModifiersEx() & e.CTRL_DOWN_MASK) != 0 ? true:false;

		// reset delta when precision flag is toggled
		if( old_state != m_precision_mode ) {

			// On a toggle, click_location absorbs the movement made since the last reference point
			// at the old scale, and m_saved_offset becomes the new reference, so the knob does not
			// jump. Example: with precision off and m_saved_offset at 0, pressing control at y=30
			// adds 30 and stores 30. A later y=40 then adds only (40-30)*0.1=1.
			click_location+=(int)Math.round(((m_vertical ? y:x)-m_saved_offset)*(old_state ? 0.1:1.0));
			m_saved_offset=m_vertical ? y:x;
		}

		float v=0.0f;

		if( m_vertical ) {

			v=(float)(click_location+(y-m_saved_offset)*(m_precision_mode ? 0.1:1.0)-m_knob_image.Height()/2)/(getHeight()-m_knob_image.Height());
		}
		else{

			v=(float)(click_location+(x-m_saved_offset)*(m_precision_mode ? 0.1:1.0)-m_knob_image.Width()/2)/(getWidth()-m_knob_image.Width());
		}

		// Clamping keeps the position inside the track whatever the pointer does.
		if( v > 1.0f ) v=1.0f;
		if( v < 0.0f ) v=0.0f;

		m_internal_position=v;

		boolean changed=SetValueFromNormalizedPosition(v);

		repaint();

		// Listeners hear only of changes the subclass reports, which lets a snapping slider stay
		// quiet between stops.
		if( changed )
			GetCore().NotifyChangeListeners();
	}

	/* override these to disable autolayout for param panel */

	public Dimension getPreferredSize()
	{
		return new Dimension(getWidth(), getHeight());
	}

	public Dimension getMinimumSize()
	{
		// Needs both caps to be set. The minimum is the caps' combined width by the knob's height.
		return new Dimension(m_cap_1.Width()+m_cap_2.Width(), m_knob_image.Height());
	}

	// functions to be overriden by subclass
	
	protected float GetNormalizedPositionFromValue()
	{
		return GetCore().GetNormalizedValue();
	}

	protected boolean SetValueFromNormalizedPosition(float pos)
	{
		GetCore().SetNormalizedValue(pos, false);
		// Always reports a change; subclasses may return false when the value stays the same.
		return true;
	}

	protected boolean IsDragging()
	{
		return m_dragging;
	}
}
