package cmn.l6java.patch;

import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueRange;
import cmn.l6java.core.L6ValueUnionRef;

import java.util.Vector;

/**
Abstract class that manages the mapping of parameters to method calls.  One needs to implement the SetParam/GetParam/GetParamDefinition
methods to create a concrete mapping semantic.
*/
public abstract class L6ParamMap
{
	private boolean m_can_create_templates = false;
	
	public L6ParamMap()
	{
		this(false);
	}
	
	public L6ParamMap(boolean can_create_templates)
	{
		m_can_create_templates = can_create_templates;
	}
	
	public void Destroy()
	{
		// stub
	}
	
	public boolean CanCreateTemplates()
	{
		return m_can_create_templates;
	}
	
	/** set a parameter with an integer value (which might represent a floating point value */
	public abstract boolean SetParam(L6Patch patch, int param_id, int val);
	
	/** get a parameter as an integer (which might ultimately be a float that has some complicated mapping */
	public abstract int GetParam(L6Patch patch, int param_id);
	
	/** get a static param definition that must be a descendant of L6ParamDefinition. */
	public abstract L6ParamDefinition GetParamDefinition(L6Patch patch, int param_id);
	
	/** get a param value together with its definition */
	public abstract boolean GetParam(L6Patch patch, int param_id, L6ValueUnionRef ret_val, L6ObjectRef ret_def);
	
	// MAPPING UTILS //////////////////////////////////////////////////////////////////
	
	/** returns an array of ints that represents the param IDs.  The default implementation is to return null */
	public int[] GetAllParamIDs()
	{
		// default is to return null and let subclasses implement this method
		return null;
	}
	
	public void InitPatch(L6Patch p)
	{
		// stub to allow derived class to not implement this method
	}
	
	/**
		Default type-specific writers/readers.  Can be overridden by derived classes.
	*/
	
	/** set an integer param value. default is to just forward to SetParam */
	public boolean SetParamValueInt(L6Patch patch, int param_id, int val)
	{
		return SetParam(patch,param_id,val);
	}
	
	/** set a float param value. default is to just forward to SetParam */
	public boolean SetParamValueFloat(L6Patch patch, int param_id, float val)
	{
		// Float values travel through SetParam as their raw int bits.
		return SetParam(patch,param_id,Float.floatToIntBits(val));
	}
	
	/** set a boolean param value. default is to just forward to SetParam */
	public boolean SetParamValueBoolean(L6Patch patch, int param_id, boolean val)
	{
		return SetParam(patch,param_id,val?1:0);
	}
	
	/** get an integer param value. default is to just forward to GetParam */
	public int GetParamValueInt(L6Patch patch, int param_id)
	{
		return GetParam(patch,param_id);
	}
	
	/** get a float param value. default is to just forward to GetParam */
	public float GetParamValueFloat(L6Patch patch, int param_id)
	{
		return Float.intBitsToFloat(GetParam(patch,param_id));
	}
	
	/** get a boolean param value. default is to just forward to GetParam */
	public boolean GetParamValueBoolean(L6Patch patch, int param_id)
	{
		return (GetParam(patch,param_id)!=0);
	}
	
	/** randomize a set of parameters. amount = amount can mutate the parameter. floats_only = if true, then don't mutate non-float parameters. */
	public void Randomize(L6Patch patch, int[] param_ids, float amount, boolean floats_only)
	{
		// A null list means every ID from GetAllParamIDs; if that is also null nothing happens.
		if (param_ids==null)
		{
			param_ids = GetAllParamIDs();
		}
		
		if (param_ids == null)
			return;
		
		// reused for every param
		L6ValueUnionRef vr = new L6ValueUnionRef();
		L6ObjectRef ret_def = new L6ObjectRef();
		
		for (int i = 0; i < param_ids.length; i++)
		{
			int pid = param_ids[i];
			// The return value is ignored; a missing definition is caught by the null check that
			// follows.
			GetParam(patch,pid,vr,ret_def);
			
			L6ParamDefinition pdef = (L6ParamDefinition) ret_def.Get();
			
			if (pdef == null)
				continue;
			
			L6ValueRange vrange = pdef.GetRange();
			
			if (vrange == null)
				continue;
			
			// Booleans flip to a random value with chance amount; when floats_only is set they
			// fall through and are left alone.
			if (vrange.IsBoolean() && !floats_only)
			{
				if (Math.random() < amount)
				{
					SetParamValueBoolean(patch,pid,Math.random() < 0.5);
				}
				continue;
			}
			else if (vrange.IsFloat())
			{
				// A uniform offset in [-amount, amount] is mapped through DeNormalize without
				// offset, added to the value, then bounded to the range.
				float f = vr.GetAsFloat() + vrange.DeNormalize((float)((Math.random()*2-1)*(amount)),false);
				
				vr.SetFloat(f); // convert value to float in-place
				vrange.Bound(vr); // modifies the float value in-place
				SetParamValueFloat(patch,pid,vr.GetAsFloat());
				
				continue;
			}
			else if (!floats_only)
			{
				
				// if this is a dictionary (a bunch of very fixed values or some special cases), then use that
				if (pdef.GetFormat() instanceof L6AssociationFormat)
				{
					if (Math.random() < amount)
					{
						Vector v = ((L6AssociationFormat)pdef.GetFormat()).GetAllPairsOrdered();
						int n = v.size();
						if (n > 0)
						{
							// Picks a pair index by rounding a uniform in [0, n-1], so the first
							// and last entries come up half as often as the others.
							L6AssociationFormat.ObjectValuePair ovp = (L6AssociationFormat.ObjectValuePair) (v.get((int)(Math.round(Math.random() * (n-1)))));
							if (ovp != null)
								SetParam(patch,pid,ovp.value.GetBits());
						}
					}
				}
				// otherwise, randomly offset the int value
				else
				{
					// The offset is scaled by DeNormalize before the sum is cast to int.
					vr.SetInt( (int) (vr.GetAsInt() + vrange.DeNormalize( (float)((Math.random()*2-1)*(amount)) ,false)) );
					vrange.Bound(vr); // modifies the int value in-place
					SetParamValueInt(patch,pid,vr.GetAsInt());
				}
				
				continue;
			}
		}
	}
	
	
	// UTIL STATICS FOR OTHER DEVICE DRIVERS TO USE
	
	public static L6Model GetPrePostModel(L6Patch patch, int slot_id, int def_slot_id)
	{
		L6Model m = patch.GetModel(slot_id);
		if (m == null)
			return patch.GetModel(def_slot_id);
		return m;
	}
	
	public static boolean GetPrePostModelEnabled(L6Patch patch, int slot_id, int def_slot_id)
	{
		// Checks the slots the other way round from GetPrePostModel: the default slot is tested
		// first.
		L6Model m = patch.GetModel(def_slot_id); // this is the default ID
		if (m != null)
			return m.IsEnabled();
		
		m = patch.GetModel(slot_id);
		if (m != null)
			return m.IsEnabled();
		
		
		return false;
	}
	
	/**
	 * Returns the first slot in the list whose model has this ordinal, or -1.
	 */
	public static int GetSlotForOrdinal(L6Patch patch, int ordinal, int[] slot_id)
	{
		for (int i = 0; i < slot_id.length; i++)
		{
			int slot = slot_id[i];
			L6Model m = patch.GetModel(slot);
			if (m != null)
			{
				if (m.GetOrdinal() == ordinal)
					return slot;
			}
		}
		return -1;
	}
	
	public static int GetSlotIndexForOrdinal(L6Patch patch, int ordinal, int[] slot_id)
	{
		for (int i = 0; i < slot_id.length; i++)
		{
			L6Model m = patch.GetModel(slot_id[i]);
			if (m != null)
			{
				if (m.GetOrdinal() == ordinal)
					return i;
			}
		}
		return -1;
	}
	
	public static int GetModelIndex(L6Patch patch, int slot, int[] models)
	{
		L6Model m = patch.GetModel(slot);
		if (m == null)
			return -1;
		
		int id = m.GetID();
		// Scans from the end, so the highest index wins when an ID appears more than once.
		for (int i = models.length; i-- > 0; )
		{
			if (models[i] == id)
				return i;
		}
		return -1;
	}
	
	/** this returns the model index for the ID inscribed in the given model, with respect to the cooresponding ID-array */
	public static int GetModelIndex(L6Model model, int[] models)
	{
		if (model == null) return -1;
		
		int id = model.GetID();
		for (int i = models.length; i-- > 0; )
		{
			if (models[i] == id)
				return i;
		}
		return -1;
	}
	
	/** this sets the model ID inscribed in the given model, using the given model index (to be referenced w.r.t. the ID-array) */
	public static void SetModelIndex(L6Model model, int[] models, int model_index)
	{
		if (model == null) return;
		
		// An index out of range leaves the model's ID unchanged.
		if (model_index < 0 || model_index >= models.length)
			return;
		
		model.SetID(models[model_index]);
	}
	
	public static int GetModelIndex(int model_id, int[] models)
	{
		for (int i = models.length; i-- > 0; )
		{
			if (models[i] == model_id)
				return i;
		}
		return -1;
	}
	
	/**
		Template handling - derived classes can override these methods to
		create a set of template items from the given patch or template,
		apply them to a patch, and build templates from them.
	*/
	
	public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromPatch(L6Patch patch)
	{
		return new L6PatchTemplate.TemplateItem[0];
	}
	
	public L6PatchTemplate.TemplateItem[] GetTemplateItemsFromTemplate(L6PatchTemplate pt)
	{
		return new L6PatchTemplate.TemplateItem[0];
	}
	
	/** apply the given template items to the given patch.  The default does nothing. */
	public void ApplyTemplateItems(L6Patch patch, L6PatchTemplate pt, L6PatchTemplate.TemplateItem[] selected_items)
	{
		return; // do nothing
	};
	
	public L6PatchTemplate CreateTemplate(L6Patch patch, L6PatchTemplate.TemplateItem[] items)
	{
		return new L6PatchTemplate();
	}
}
