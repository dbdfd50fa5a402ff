/*
 * Rotary knob drawn as a filmstrip of images chosen by a normalized 0 to 1 position. Vertical
 * mouse drags, delivered through L6MouseDragAdapter callbacks, and wheel steps change that
 * position. The position is pushed into the shared L6ControlCore, and change listeners are
 * notified only when the stored value bits actually change. Update pulls the value back from the
 * core to resync the image, tooltip and name label. OnBeginMouseDrag records a reference point
 * that each OnMouseDrag measures its offset from.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MouseDragAdapter;
import cmn.l6java.gui.components.L6SimpleLabel;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JLabel;

public class L6Knob extends JLabel implements IL6Control, L6MouseDragAdapter.MouseDragListener, MouseWheelListener {
    
    // Public knob settings
    public static float KNOB_RANGE_NORMAL = 100.0f;         // Knob rotation range in pixels
    public static float KNOB_RANGE_PRECISION = 1000.0f;     // Knob rotation range in precision mode in pixels
    /**
     * When a drag overshoots an end, the reference moves to the clipped point, so reversing
     * direction responds at once instead of first retracing the overshoot.
     */
    public static boolean DYNAMIC_CLIP = true;              // Knob gives effect as it has been dynamically clipped to its maximum rotation
    public static float MOUSE_SCROLL_WHEEL_STEP = 0.1f;     // How big step do mouse scroll wheel makes to parameter
    /**
     * Both wheel steps are in normalized units per notch.
     */
    public static float MOUSE_SCROLL_WHEEL_STEP_PRECISION = 0.03f;
    
    // Drag mode handed to the drag adapter
    private static int DRAG_MODE = L6StaticUtils.IsWindows() ? 2 : 1;
    
	protected L6ControlCore m_core;
	protected L6MouseDragAdapter m_drag_adapter;
	
    // State
	protected float m_internal_position = 0;
	/**
	 * m_saved_position and m_saved_offset_y form the reference pair that drag offsets are measured
	 * from; OnMouseDrag rebases both when the precision mode flips or the position clips.
	 */
	protected float m_saved_position = 0;
	protected boolean m_precision_mode = false;
	
	// Helpers
	protected boolean m_dragging = false;
	private int m_saved_offset_y = 0;
	
	L6Image[] m_images =null;
	
	private L6SimpleLabel m_name_label_link = null;
	private L6SimpleLabel m_value_label_link = null;
	private boolean m_use_caps_for_name = false;

	public L6Knob(L6Image[] images) {
		this.setFocusable(true);
        m_core = new L6ControlCore(this);
		m_images = images;
		if(m_images!=null){
		    setSize(m_images[0].Width(), m_images[0].Height());
		    SetFrame(0);
		}
        m_drag_adapter = new L6MouseDragAdapter(this, this);
		addMouseWheelListener(this);
	}
	
	public void SetNameLabel(L6SimpleLabel label, boolean use_caps){
		m_name_label_link = label;
		m_use_caps_for_name = use_caps;
	}
	public void SetValueLabel(L6SimpleLabel label){
		m_value_label_link = label;
	}
	
	public void SetCenterLocation(int x_center, int y_center){
	    setLocation(x_center - getWidth()/2, y_center - getHeight()/2);
	}
	
	/**
	 * Clamps frame to 0 to 1 and picks an image by truncation: with 10 images, 0.5 gives 4.5, so
	 * index 4; the last image shows only at exactly 1.
	 */
	public void SetFrame(float frame){
		if(m_images!=null && m_images.length!=0){
            if(frame<0) frame = 0;
            if(frame>1) frame = 1;
            this.setIcon(m_images[(int) (frame*(m_images.length-1))]);
		}
	}
	
	@Override
	public Component GetComponent() {
		return this;
	}

	@Override
	public L6ControlCore GetCore() {
		return m_core;
	}

	/**
	 * Does not touch the value label; only UpdateFromInternalPosition writes it.
	 */
	@Override
	public void Update() {
		
		m_internal_position = this.GetCore().GetNormalizedValue();
		
		SetFrame(m_internal_position);
		
		L6ParamDefinition pd = this.GetCore().GetParamDefinition();
        this.setToolTipText(pd==null?null:pd.GetName());

		if(m_name_label_link!=null){
		    if(pd!=null){
    			String name = m_use_caps_for_name? pd.GetShortName().toUpperCase(): pd.GetShortName();
    			m_name_label_link.SetText(name);
		    }
		    else m_name_label_link.SetText(null);
		}
		
	}
	
    public int OnBeginMouseDrag(int x, int y, MouseEvent e) {
        this.requestFocus();

        // The offset resets to 0, so the first drag distance is the adapter's y itself.
        m_saved_position = m_internal_position;
        m_saved_offset_y = 0;

        m_dragging = true;
        return DRAG_MODE;
    }

    public void OnEndMouseDrag(int x, int y, MouseEvent e) {
        m_dragging = false;
    }

    /**
     * Precision applies while Ctrl or Shift is held or while the middle or right button is down.
     */
    private boolean IsPrecisionMouseEvent(MouseEvent e){
        return (e.getModifiersEx() & (MouseEvent.CTRL_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK))!=0;
    }
    
    private boolean SetPrecisionModeFromMouseEvent(MouseEvent e){
        m_precision_mode = IsPrecisionMouseEvent(e);
        return m_precision_mode;
    }

    /**
     * Dragging up, toward smaller y, raises the value: starting at 0.2 in normal mode, y going
     * from 0 to -30 gives 0.2 + 30/100 = 0.5. If precision toggles mid-drag, the reference is
     * rebased to the current spot so the knob does not jump.
     */
    public void OnMouseDrag(int x, int y, MouseEvent e) {
        if (!isEnabled()) return;

        boolean saved_precision_mode = m_precision_mode;
        SetPrecisionModeFromMouseEvent(e);
        if(saved_precision_mode!=m_precision_mode){
            m_saved_position = m_internal_position;
            m_saved_offset_y = y;

        }

        float KNOB_RANGE = m_precision_mode ? KNOB_RANGE_PRECISION : KNOB_RANGE_NORMAL;

        m_internal_position = m_saved_position + (-(y - m_saved_offset_y) / KNOB_RANGE);
        if (m_internal_position < 0) {
            m_internal_position = 0;
            if(DYNAMIC_CLIP){
                m_saved_position = m_internal_position;
                m_saved_offset_y = y;
            }
        } else if (m_internal_position > 1) {
            m_internal_position = 1;
            if(DYNAMIC_CLIP){
                m_saved_position = m_internal_position;
                m_saved_offset_y = y;
            }
        }

        UpdateFromInternalPosition(true);
    }
    
    /**
     * The value is written to the core before formatting, so the label shows the new value;
     * listeners fire only if the stored bits changed, so tiny moves inside one value step stay
     * silent.
     */
    private void UpdateFromInternalPosition(boolean update_patch) {
        SetFrame(m_internal_position);

        int old_val = GetCore().GetValueRef().GetBits();
        GetCore().SetNormalizedValue(m_internal_position, false); // Set to core to be ready to send anytime

        if(m_value_label_link!=null){
            L6ParamFormat pf = GetCore().GetFormat();
            if(pf!=null){
                String value = pf.ToString(GetCore().GetValueRef(), GetCore().GetParamDefinition(), 1);
                m_value_label_link.SetText(value);
            }
        }

        int new_val = GetCore().GetValueRef().GetBits();
        if (update_patch) {
            if (old_val != new_val) {
                GetCore().NotifyChangeListeners();
            }
        }
    }

	/**
	 * Rotation is negated so wheel-up raises the value; on macOS each event counts as at most one
	 * notch. Two notches up in normal mode add 0.2.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
	    
	    int wheel_rotation = -e.getWheelRotation();
	    
	    SetPrecisionModeFromMouseEvent(e);
	    
	    if(L6StaticUtils.IsMacOS()){
    	    if(wheel_rotation<0) wheel_rotation = -1;
    	    else if(wheel_rotation>0) wheel_rotation = 1;
	    }
        
	    float MOUSE_SCROLL_WHEEL_STEP_REALPRESSION = m_precision_mode ? MOUSE_SCROLL_WHEEL_STEP_PRECISION : MOUSE_SCROLL_WHEEL_STEP;
	    
	    m_internal_position += wheel_rotation * MOUSE_SCROLL_WHEEL_STEP_REALPRESSION;
	    if (m_internal_position < 0) {
	        m_internal_position = 0;
	    } else if (m_internal_position > 1) {
            m_internal_position = 1;
	    }
        UpdateFromInternalPosition(true);
	}
	
    /**
     * Fixed size taken from the first image; m_images must be non-null and non-empty here.
     */
    @Override
    public Dimension getPreferredSize(){
        return new Dimension(m_images[0].Width(), m_images[0].Height());
    }

    @Override
    public Dimension getMinimumSize(){
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize(){
        return getPreferredSize();
    }
}
