/*
 * Swing component that draws a pickup image the user drags sideways to set a position value and
 * vertically to set an angle, while a double click toggles an enabled flag. The three values live
 * in L6ControlCore objects, and outside code reaches each one through an IL6Control inner class
 * whose Update recomputes the layout. SetImage pads the image into a square buffer, Update turns
 * the position value into drawing offsets, and paint rebuilds the rotated copy only when
 * m_recalc_image is set. Hovering picks MOVE near the image centre or ROTATE near its edge, and
 * L6MouseDragAdapter callbacks apply drags in that mode; a static field records the dragging
 * instance so other instances ignore hover meanwhile.
 */
package modules.variax.editor;

import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MouseDragAdapter;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.L6ControlCore;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class L6PickupControl extends JComponent implements L6MouseDragAdapter.MouseDragListener, MouseListener, MouseMotionListener
{
	/**
	 * Cached rotated copy of m_image_buffered; paint creates it on its first redraw and reuses it
	 * afterwards.
	 */
	private BufferedImage		m_current_transformed_image=null;
	private BufferedImage		m_image_buffered=null;
	/**
	 * Dirty flag for the rotated cache: Rotate sets it and paint clears it after redrawing.
	 */
	private boolean			m_recalc_image=true;
	private L6Image				m_image=null;
	private L6Image				m_rotate_image;
	private L6Image				m_move_image;
	protected L6ControlCore		m_core_position;
	protected L6ControlCore		m_core_angle;
	protected L6ControlCore		m_core_enable;
	protected L6MouseDragAdapter	m_drag_adapter;
	/**
	 * Kept by enter/exit events so that release and move handlers know whether to recompute the
	 * hover mode.
	 */
	boolean					m_mouse_inside=false;
	/**
	 * Normalized position and angle captured when a drag starts; each drag event adds its total
	 * offset to these rather than accumulating per event.
	 */
	protected float 			m_saved_position=0;
	protected float				m_saved_angle=0;
	private int				m_img_offset_x=0;
	private int				m_img_offset_y=0;
	private int				m_move_img_offset_x=0;
	private int				m_move_img_offset_y=0;
	protected boolean			m_precision_mode=false;
	/**
	 * The dy at which precision mode last toggled; the angle change is measured from here so
	 * pressing or releasing Ctrl does not make the angle jump.
	 */
	private int					m_saved_offset_y=0;
	
	private L6PickupControl		thiscontrol  = this;
	/**
	 * Translucency used for the pickup image while the enable core is false: alpha 0.5 on macOS
	 * and 0.4 elsewhere.
	 */
	private AlphaComposite		m_disabled_composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,L6StaticUtils.IsMacOS()?0.5f:0.4f);
	private IL6Control			m_positioninterface = new PositionInterface();
	private IL6Control			m_angleinterface = new AngleInterface();
	private IL6Control			m_enableinterface = new EnableInterface();
	private int				m_total_x_change=0;
	private int				m_saved_x=0;
	private boolean 			m_dragging=false;
	/**
	 * Hover modes; m_mode of -1 means neither, so no overlay icon is drawn and a drag changes no
	 * value.
	 */
	private final static int	ROTATE=1;
	private final static int	MOVE=0;
	private int					m_mode=-1;
	/**
	 * Shared by every instance: the control that is currently dragging, or null when none is.
	 */
	private static Object		g_current_drag_object = null;
	
	public L6PickupControl(L6Image image,L6Image rotate_image,L6Image move_image)
	{
		setFocusable(true);
		
		//create component cores
		m_core_position = new L6ControlCore(m_positioninterface);
		m_core_angle =  new L6ControlCore(m_angleinterface);
		m_core_enable=	new L6ControlCore(m_enableinterface);
		
		// The icons must be assigned before SetImage, because SetImage calls Update, which reads
		// m_move_image's size.
		m_rotate_image = rotate_image;
		m_move_image = move_image;
		
		SetImage(image);
		
		if(m_image!=null)
		{
			Rotate();
		}
		
		//add listeners
		m_drag_adapter = new L6MouseDragAdapter(this,this);
		addMouseListener(this);	
		addMouseMotionListener(this);	
	}
	
	public synchronized void SetImage(L6Image image)
	{
		m_image = image;
		int new_size;
		
		if(m_image!=null)
		{
			int w=m_image.Width();
			int h=m_image.Height();
			
			// The square side is the larger dimension times 1.15, truncated to int, leaving a
			// margin around the image for rotation; a 100x40 image gives a 115 square with the
			// image drawn at (7,37).
			if(w>h) new_size = w;
			else new_size = h;
			new_size*=1.15;
			
			m_image_buffered= L6GUIUtils.CreateBufferedImage(new_size,new_size);
			Graphics2D g = m_image_buffered.createGraphics();
			
			m_image.paintIcon(this,g,new_size/2-w/2,new_size/2-h/2);
			
			g.dispose();	
		}
		else
		{
			// A null image still gets a 1x1 buffer, so the later getWidth and getHeight calls keep
			// working.
			m_image_buffered= L6GUIUtils.CreateBufferedImage(1,1);
		}

		
		Update();
		return;
	}
	
	
	private synchronized void Rotate()
	{
		m_recalc_image=true;
		repaint();
	}
	
	public void UpdateImage()
	{
		Update();
	}
	
	private synchronized void Update()
	{
		Update(true);
	}
	
	private synchronized void Update(boolean rotate)
	{
		//get bounds of image
		
		int image_width=120;
		
		// Maps the normalized position over the width left after a fixed 120-pixel image width,
		// then shifts left by half the padding beyond 120; width 620, position 0.5 and a 138
		// buffer give 250 - 9 = 241.
		m_img_offset_x = (int)(
					(float)(getWidth() - image_width) *m_core_position.GetNormalizedValue())
					-((m_image_buffered.getWidth()-image_width)/2)
					;
					
		m_img_offset_y = (getHeight()/2) -(m_image_buffered.getHeight()/2);
		
		
		// Centres the overlay icon on the buffer's horizontal midpoint and on the component's
		// vertical midpoint.
		m_move_img_offset_x = m_img_offset_x+(m_image_buffered.getWidth()/2) - ( m_move_image.Width()/2);
		m_move_img_offset_y = (getHeight()/2) -( m_move_image.Height()/2);
	
		// Passing true marks the rotated cache dirty; a move only repaints, because translation
		// leaves the rotated pixels unchanged.
		if(rotate) Rotate(); else repaint();
	}
	
	public synchronized int GetImageCenterPos()
	{
		// X coordinate of the image centre in component coordinates.
		return m_img_offset_x + (m_image_buffered.getWidth()/2);
	}
	
	public synchronized void paint(Graphics _g)
	{
		Graphics2D g2d = (Graphics2D)((Graphics2D)_g);
		
		Composite oldcomposite=g2d.getComposite();

		
		// The translucent composite covers only the pickup image; it is restored at 210, so the
		// overlay icon is drawn opaque.
		if(m_core_enable.GetBooleanValue()==false)
			g2d.setComposite(m_disabled_composite);
		
		if(m_recalc_image)
		{
			// Treats the angle core's float value as degrees, converts it to radians and rotates
			// about the buffer centre.
			AffineTransform atf = AffineTransform.getRotateInstance(
									m_core_angle.GetFloatValue() * 3.14159 *2.0/360.0,
									m_image_buffered.getWidth()/2,
									m_image_buffered.getHeight()/2
									);
			
			AffineTransformOp op = new AffineTransformOp(atf, AffineTransformOp.TYPE_BILINEAR);
			
			if(m_current_transformed_image==null)
			{
				m_current_transformed_image = op.createCompatibleDestImage(m_image_buffered,ColorModel.getRGBdefault());
			}
			
			Graphics2D g2d2 = m_current_transformed_image.createGraphics();
			int ww = m_current_transformed_image.getWidth();
			int wh = m_current_transformed_image.getHeight();
			// Clears every pixel to transparent, because the reused cache would otherwise keep
			// pixels from the previous angle.
			for (int y = 0; y < wh; ++y)
			{
				for (int x = 0; x < ww; ++x)
				{
					m_current_transformed_image.setRGB(x,y,0);
				}
			}
			g2d2.drawImage(m_image_buffered, op, 0, 0);
			g2d2.dispose();
			m_recalc_image=false;
			
		}
		
		g2d.drawImage(
			m_current_transformed_image,
			null,
			m_img_offset_x,
			m_img_offset_y
			);
			
		
		g2d.setComposite(oldcomposite);
			
		if(m_mode == ROTATE)
			m_rotate_image.paintIcon(this,_g,m_move_img_offset_x,m_move_img_offset_y);
	
		else if( m_mode == MOVE)
			m_move_image.paintIcon(this,_g,m_move_img_offset_x,m_move_img_offset_y);
	}
	
	
	
	/**
	 * Swing hit-tests with contains, so only rotated-image pixels with alpha above 204 of 255
	 * count as inside. While this control drags, any point within the image bounds counts, so the
	 * drag is not lost over transparent corners; while another control drags, nothing counts.
	 */
	public synchronized boolean contains(int x,int y)
	{
		double xx = x - m_img_offset_x;
		double yy = y - m_img_offset_y;
		
		if(xx < 0 ) { return false; } 
		if(yy < 0)  { return false; }
		
		if(m_current_transformed_image==null) return false;
		
		if(xx < m_current_transformed_image.getWidth() &&
			yy < m_current_transformed_image.getHeight())
		
		{
			if( m_dragging) return true;
			
			if(g_current_drag_object!=null)
			{
				if(g_current_drag_object != this) return false;
			}
			
			if(m_current_transformed_image==null) return false;
			
			int rgb = m_current_transformed_image.getRGB((int)xx,(int)yy);
			// The alpha is the top byte of the ARGB value.
			int alpha = (rgb >>24) & 0xff;
			
			if(alpha > 204 )
			{
				return true;
			}
			
			else
			{
				return false;
			}

		}
		
		return false;
	}
	
	public synchronized boolean contains(Point p)
	{
		return contains((int)p.getX(), (int)p.getY());
	}
	
	//----
  	public synchronized void mouseClicked(MouseEvent e) 
   	{
   		//toggle enable on double click
   		if((e.getClickCount()%2)==0)
         	{
         		// Any even click count (2, 4, ...) flips the enable value, then listeners are
         		// notified explicitly.
         		boolean newtoggle =! ((boolean)m_core_enable.GetBooleanValue());
         		m_core_enable.SetBooleanValue(newtoggle,false);
         			
         		m_core_enable.NotifyChangeListeners();
         		
         		repaint();
         	}
   	}
	 public synchronized void mouseEntered(MouseEvent e) 
	 { 
	 	m_mouse_inside=true;
	 	if(g_current_drag_object!=null) return;
		
		UpdateMoveMode(e);
	}
   	public synchronized void mouseExited(MouseEvent e) 
  	{ 
  		m_mouse_inside=false;
  		// The mode is kept during a drag so the drag goes on acting after the pointer leaves.
  		if(m_dragging==true)
  			return;
  		
  		SetMode(-1);		
	}
   	public synchronized void mousePressed(MouseEvent e) 
    {
    }
    public synchronized void mouseReleased(MouseEvent e) 
	{
		if(m_mouse_inside)
		UpdateMoveMode(e);
		else
		SetMode(-1);
	}
	public synchronized void mouseDragged(MouseEvent e){}
	public synchronized void mouseMoved(MouseEvent e)
	{
		if (m_dragging) return;
		
		
		if(g_current_drag_object!=null) return;
		
		
		if(m_mouse_inside==false) return;
		
		UpdateMoveMode(e);
	}
	
	private synchronized void SetMode(int mode)
	{
		int old = m_mode;
		m_mode = mode;
		
		// Repaints only when the mode actually changes, which is what shows or hides the overlay
		// icon.
		if(m_mode != old)
			repaint();
	}
	
	private synchronized void UpdateMoveMode(java.awt.event.MouseEvent e)
	{
		if(contains(e.getX(),e.getY()) )
		{
			SetMode(GetModeForPosition(
				e.getX()-m_img_offset_x,
				e.getY()-m_img_offset_y)
				);
		}
		else
			SetMode(-1);
	}
	
	/**
	 * x and y are relative to the buffer origin. MOVE is chosen inside a circle of radius
	 * midheight/2 about the centre; with a 138 buffer the radius is 34.5, so a point 30 pixels
	 * from the centre is MOVE and one 40 pixels away is ROTATE.
	 */
	private synchronized int GetModeForPosition(int x,int y)
	{
		double midwidth=m_image_buffered.getWidth()/2;
		double midheight=m_image_buffered.getHeight()/2;
	
		double x_dist_from_mid = x - midwidth, y_dist_from_mid = y - midheight;
	
		double dist_sq = (x_dist_from_mid * x_dist_from_mid) +	(y_dist_from_mid * y_dist_from_mid);
		
		double max_mode1_dist_sq = midheight*0.5;
		max_mode1_dist_sq*=max_mode1_dist_sq;
		
		if(dist_sq < max_mode1_dist_sq)
		{
			return MOVE;
		}
		else
		{
			return ROTATE;
		}
	}

    //mouse drag
    public synchronized int OnBeginMouseDrag(int dx,int dy,MouseEvent e)
    {
    	// Snapshots the values that OnMouseDrag adds its deltas to.
    	m_saved_x = getX();
    	m_total_x_change = 0;
    	requestFocus();
    	m_saved_angle = m_core_angle.GetNormalizedValue();
    	m_saved_offset_y=0;
    	
    	// The cursor is set later on the event thread: horizontal resize for MOVE and vertical
    	// resize for ROTATE.
    	SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
			    //set the cursor for the current drag mode
				try
				{
					setCursor(Cursor.getPredefinedCursor(m_mode==MOVE?Cursor.E_RESIZE_CURSOR:Cursor.N_RESIZE_CURSOR));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	        }
	    });
	    m_dragging=true;
    	// Claims the shared drag slot, so other instances ignore hover until OnEndMouseDrag clears
    	// it.
    	g_current_drag_object=this;
    	m_saved_position = m_core_position.GetNormalizedValue();

        return 1;
    }
    public synchronized void OnEndMouseDrag(int dx,int dy,MouseEvent e)
    {
    	// Releases the drag claim; m_mode stays as it is until the next mouse event recomputes it.
    	m_dragging=false;
    	g_current_drag_object=null;
    	SwingUtilities.invokeLater(new Runnable()
    	{
        	public void run()
        	{
        		//restore cursor
		    	try
		    	{
		    		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
        	}
    	});
    }
    public synchronized void OnMouseDrag(int dx,int dy,MouseEvent e)
    {
		boolean old_mode = m_precision_mode;
		// Holding Ctrl during a drag selects precision mode.
		m_precision_mode = (e.getModifiersEx() & e.CTRL_DOWN_MASK) != 0;
	
		// On a toggle, the angle base is reset to its current value and dy is recorded, so later
		// angle changes count from this point.
		if(m_precision_mode != old_mode)
		{
			//if toggling precision then reset starting point
			m_saved_angle = m_core_angle.GetNormalizedValue();
			
			
			//save y offset
			m_saved_offset_y = dy;
			
		}
		
		
		// Horizontal travel is the component width minus the buffer width; width 638 with a 138
		// buffer gives 500, so dx 50 adds 0.1 to the saved position.
		float pe_w = (float)getWidth()- (float)m_image_buffered.getWidth();
		
		float delta = (float)dx / pe_w;
		
		float pos = m_saved_position + delta;
		
		if(pos < 0.0) pos = 0.0f;
		if(pos > 1.0) pos = 1.0f;
		
		float angle = m_saved_angle;
		
		// An upward drag (negative dy) raises the angle; 100 pixels cover the full range, or 1000
		// in precision mode. With dy -30 and no offset, dyy is 30 and the angle gains 0.3.
		float dyy = (float)-((dy-m_saved_offset_y) * (m_precision_mode?0.1:1.0));
				
		angle+=((float)dyy/100.0f);
		
		if(angle<0) angle=0;
		if(angle>1.0) angle=1.0f;
		
      	// Both values are computed, but only the one for the current hover mode is written and
      	// announced.
      	if(m_mode == ROTATE)
      	{
      		m_core_angle.SetNormalizedValue(angle,false);
      		
      		Update(true);
      		
      		m_core_angle.NotifyChangeListeners();
      	}
      	else 
      	if(m_mode==MOVE)
      	{
          	m_core_position.SetNormalizedValue(pos,false);
          	Update(false);
          	
      		m_core_position.NotifyChangeListeners();
      	}
    }

	//----
	
	
	public IL6Control GetPositionInterface()
	{
		return m_positioninterface;
	}
	
	public IL6Control GetAngleInterface()
	{
		return m_angleinterface;
	}
	
	public IL6Control GetEnableInterface()
	{
		return m_enableinterface;
	}
	
	/**
	 * Each adapter exposes this component with one of its cores; their Update recomputes the
	 * offsets and marks the rotated cache dirty.
	 */
	private class EnableInterface implements IL6Control
	{
		public java.awt.Component GetComponent()
		{
			return thiscontrol;
		}
		public L6ControlCore GetCore()
		{
			return m_core_enable;
		}
		public void Update()
		{
			thiscontrol.Update();
		}
	}
	private class AngleInterface implements IL6Control
	{
		public java.awt.Component GetComponent()
		{
			return thiscontrol;
		}
		public L6ControlCore GetCore()
		{
			return m_core_angle;
		}
		public void Update()
		{
			thiscontrol.Update();
		}
	}
	private class PositionInterface implements IL6Control
	{
		public java.awt.Component GetComponent()
		{
			return thiscontrol;
		}
		public L6ControlCore GetCore()
		{
			return m_core_position;
		}
		public void Update()
		{
			thiscontrol.Update();
		}
	}
	

}
