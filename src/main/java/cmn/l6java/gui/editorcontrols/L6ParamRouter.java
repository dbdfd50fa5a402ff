/*
 * Keeps a map from parameter id to the control registered for that id and makes this router the
 * change listener of every registered control. Each change is then passed on to one
 * IL6RouterListener. Registering a control under an id that is already in use links the old and
 * new controls as peers, and the map then holds only the newest one. The UpdateControl methods
 * read each id's definition and raw value from a param map and patch, then push them into the
 * matching control's core.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Maps IL6Control components to parameter ids, so controls can be updated
 * from a patch, and relays control changes to an IL6RouterListener.
 * 
 */

public class L6ParamRouter
implements IL6ControlChangeListener
{
	/**
	 * Maps an Integer id to an IL6Control, with one entry per id, so a later registration replaces
	 * an earlier one.
	 */
	protected HashMap control_map;
	protected IL6RouterListener m_listener;
	
	public L6ParamRouter(IL6RouterListener listener) 
	{ 
		control_map=new HashMap();
		m_listener=listener;
	}
	
	public void AddControl(int id, IL6Control c)
	{
	    AddControl(id, c, true);
	}

    /**
     * link_peers is false for groups, which wire up their own peers.
     */
    private void AddControl(int id, IL6Control c, boolean link_peers)
	{
		c.GetCore().SetID(id);
		c.GetCore().AddChangeListener(this);
		Integer key=new Integer(id);

		// get any previous component, and make it and its peers peers with this one
		// (only do this when adding single controls, because multiple controls will sync anyway)
		
		if( link_peers ) {
		
	        // This lookup runs before the put below, so it finds the previous holder of the id.
	        IL6Control oc=(IL6Control)control_map.get(key);
	        if( oc != null ) {

	            IL6Control [] peers=oc.GetCore().GetPeers();

	            // Example: A and B share an id, so B is mapped and A is B's peer. Adding C makes A
	            // and B peers of C, and makes C a peer of each of them.
	            for( int i=0; i<peers.length; i++ ) {
	            
	                peers[i].GetCore().AddPeer(c);
	                c.GetCore().AddPeer(peers[i]);
	            }
	            
	            oc.GetCore().AddPeer(c);
                c.GetCore().AddPeer(oc);
	        }
		}
		
		control_map.put(key, c);
		c.Update();
	}
	
	public void UpdateControlsFromPatch(L6ParamMap pmap, L6Patch patch)
	{
        // Only the control currently mapped to each id is set here.
        Set ke=control_map.keySet();
        IL6Control oc=null;
        Iterator it=ke.iterator();
        L6ParamDefinition def=null;
        int id=-1;
        int value;

        while( it.hasNext() ) {
        
        	id=( (Integer)it.next() ).intValue();
            def=pmap.GetParamDefinition(patch, id);
            value=pmap.GetParam(patch, id);
            oc=GetControl(id);

            if( oc != null )
               oc.GetCore().SetParam(def, value, true);
        }
	}
	
    /**
     * Uses the id stored in the control's core, so the control need not be the one held in the
     * map.
     */
    public void UpdateControlFromPatch(L6ParamMap pmap, L6Patch patch, IL6Control ctrl)
    {
        L6ParamDefinition def=pmap.GetParamDefinition(patch,
            ctrl.GetCore().GetID());

        int value=pmap.GetParam(patch, ctrl.GetCore().GetID());
        ctrl.GetCore().SetParam(def, value, true);
    }

	public void UpdateControlFromPatch(L6ParamMap pmap, L6Patch patch, int cid)
	{
		IL6Control ctrl=GetControl(cid);
		
		if( ctrl == null )
			return;
			
        L6ParamDefinition def=pmap.GetParamDefinition(patch,
            ctrl.GetCore().GetID());

        int value=pmap.GetParam(patch, ctrl.GetCore().GetID());
        ctrl.GetCore().SetParam(def, value, true);
	}

	public void ChangeControl(int cid, int value)
	{
		IL6Control ctrl=GetControl(cid);
		
		if( ctrl == null )
			return;

        // Sets raw value bits without replacing the parameter definition.
        ctrl.GetCore().SetValueBits(value, true);
	}

	public void ChangeControl(int cid, L6ParamDefinition def, int value)
	{
		IL6Control ctrl=GetControl(cid);
		
		if( ctrl == null )
			return;

        ctrl.GetCore().SetParam(def, value, true);
	}

    public void AddControlGroup(int id, Vector v)
	{
        // Each member is registered without the single-control peer linking and then peered one
        // way with every other member. The outer loop supplies the reverse links, so three
        // controls end with two peers each. The map keeps the last member, and a control already
        // mapped to the id is not linked.
        for( int i=0; i<v.size(); i++ ) {

            AddControl(id, (IL6Control)v.get(i), false);

            // sync peers
                
            for( int j=0; j<v.size(); j++ ) {
                    
                if( i != j ) {
                       
                    IL6Control s=(IL6Control)v.get(i);
                    IL6Control p=(IL6Control)v.get(j);
                       
                    s.GetCore().AddPeer(p);
                }
            }
        }                                                     
	}

    /**
     * Same wiring as the Vector form.
     */
    public void AddControlGroup(int id, IL6Control [] v)
    {
        for( int i=0; i<v.length; i++ ) {

            AddControl(id, v[i], false);

            // sync peers
                
            for( int j=0; j<v.length; j++ ) {
                    
                if( i != j ) {
                       
                    IL6Control s=v[i];
                    IL6Control p=v[j];
                       
                    s.GetCore().AddPeer(p);
                }
            }
        }                                                     
    }
	
	public IL6Control GetControl(int id)
	{
		// -1 is the id GetID returns for a null control, so it never matches an entry.
		if( id == -1 )
			return null;
			
		return (IL6Control)control_map.get(new Integer(id));
	}

	public int GetID(IL6Control c) 
	{ 
		if( c==null )
			return -1;

		return c.GetCore().GetID(); 
	}
	
	public void OnControlChange(IL6Control c)
	{
		int id=GetID(c);
		
		NotifyListeners(c);
	}
	
	protected void NotifyListeners(IL6Control c)
	{
		if( m_listener==null )
			return;
			
		m_listener.OnControlChange(this, c);
	}
}
