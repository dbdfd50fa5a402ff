/*
 * Makes the slider jump between fixed stops, each pairing a normalized track position with a
 * value. Moving the knob picks the stop nearest the pointer position and writes its value to the
 * core only when that value differs. Drawing places the knob at the stop whose value is nearest
 * the core's value, except during a drag, when the knob follows the pointer.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.gui.L6Image;

import java.util.Vector;

/**
 * Snap Slider
 * A subclass of Slider which allows 'snapping' to a certain position based
 * on the underlying value (i.e Slider can have 3 stops but only 2 values
 * associated with those stops).
 * 
 */

public class L6SnapSlider
extends L6Slider
{
	private class ValuePair
	{
		public L6ValueUnionRef value;
		public float npos;
		
		public ValuePair(float npos, L6ValueUnionRef value) 
		{
			this.npos=npos;
			this.value=value;
		}
	}
	
	// list of ValuePair
	private Vector m_snap_positions;
	
	public L6SnapSlider(boolean vertical, L6Image knob_img, L6Image cap_1, L6Image cap_2, L6Image center)
	{
		super(vertical, knob_img, cap_1, cap_2, center);
		m_snap_positions=new Vector();
	}
	
	protected float GetNormalizedPositionFromValue()
	{
		// While dragging, the raw pointer position is drawn, so the knob slides freely and only
		// the value snaps.
		if( IsDragging() )
			return m_internal_position;
			
		ValuePair vp=FindClosestToValue(GetCore().GetValueRef());
		
		if( vp != null )
			return vp.npos;
			
		// With no stops added, the knob rests at 0.
		return 0.0f;
	}

	protected boolean SetValueFromNormalizedPosition(float pos)
	{
		// find value corresponding with new position
		// set if different

		L6ValueUnionRef cv=GetCore().GetValueRef();
		ValuePair vp=FindClosestToPosition(pos);
		boolean changed=false;

		if( vp != null ) {
		
			// Returning false for an unchanged value stops the base drag handler from notifying
			// listeners.
			if( !vp.value.equals(cv) ) {

				GetCore().SetValue(vp.value, false);

				changed=true;
			}
		}

		return changed;
	}
	
    // find snap pair closest to value
    private ValuePair FindClosestToValue(L6ValueUnionRef value)
    {
        float diff;
        float f=value.GetAsFloat();
        ValuePair found=null;
        // -1 marks that nothing has been chosen yet, so the first stop is always taken. When
        // distances are equal the earlier stop wins, because the test is strict.
        float min_diff=-1.0f;
        
        for( int i=0; i<m_snap_positions.size(); i++ ) {
        
            diff=((ValuePair)m_snap_positions.get(i)).value.GetAsFloat()-f;
        
            if( diff < 0 )
                diff=-diff;
                
            if( diff < min_diff || min_diff < 0 ) {
            
                min_diff=diff;
                found=(ValuePair)m_snap_positions.get(i);
            }
        }
        
        return found;
    }
	
	// find snap pair closest to normalized position
	private ValuePair FindClosestToPosition(float pos)
	{
		float diff;
		float f=pos;
		ValuePair found=null;
		float min_diff=-1.0f;
		
		// Example with stops at 0.0, 0.5 and 1.0: position 0.3 gives distances of 0.3, 0.2 and
		// 0.7, so the 0.5 stop is chosen.
		for( int i=0; i<m_snap_positions.size(); i++ ) {
		
			diff=((ValuePair)m_snap_positions.get(i)).npos-f;
		
			if( diff < 0 )
				diff=-diff;
				
			if( diff < min_diff || min_diff < 0 ) {
			
				min_diff=diff;
				found=(ValuePair)m_snap_positions.get(i);
			}
		}
		
		return found;
	}
	
	public void AddSnapPosition(float npos, L6ValueUnionRef value)
	{
		m_snap_positions.add(new ValuePair(npos, value));
	}

	public void AddSnapPosition(float npos, int i)
	{
		AddSnapPosition(npos, new L6ValueUnionRef(i));
	}

	public void AddSnapPosition(float npos, float f)
	{
		AddSnapPosition(npos, new L6ValueUnionRef(f));
	}
	
	// position is specified in pixels
	public void AddSnapPosition(int pos, L6ValueUnionRef value)
	{
		// Divides by the slider's length at the time of the call, so pixel stops must be added
		// after the slider has its final size.
		int size=IsVertical() ? getHeight() : getWidth();
		float f=(float)pos/size;
		AddSnapPosition(f, value);
	}

	public void AddSnapPosition(int npos, int i)
	{
		AddSnapPosition(npos, new L6ValueUnionRef(i));
	}

	public void AddSnapPosition(int npos, float f)
	{
		AddSnapPosition(npos, new L6ValueUnionRef(f));
	}
}
