/*
 * Reads and writes parameters stored in a patch by integer ID, across three models kept in the
 * patch: body, pitch and system. Each ID packs a type in bits 20-23, a group in bits 8-15 and an
 * index in the low byte. The group picks the model, which is created in the patch when missing.
 * The type decides whether the call touches the model ID, its enabled flag, or a parameter found
 * by type plus index. Definitions come from the shared definitions class, whose count each
 * instance raises in its constructor and lowers in finalize.
 */
package modules.variaxacoustic.device;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.patch.L6AssociationFormat;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

public class L6VariaxAcousticParamMap extends L6ParamMap
{
	/**
	 * Type codes are compared against param_id & MASK_PIDTYPE. KNOB is 0x100000, PATCH is 0x200000
	 * and MODEL is 0xD00000. SLOT is 0xE00000, and ENABLE adds bit 20 to make 0xF00000, which
	 * fills the whole type mask.
	 */
	private static final int PIDTYPE_KNOB = 1 << 20;
	private static final int PIDTYPE_PATCH = 2 << 20;
	private static final int PIDTYPE_SLOT = 7 << 21;
	private static final int PIDTYPE_MODEL = 13 << 20;
	private static final int PIDTYPE_ENABLE = PIDTYPE_SLOT | (1 << 20);	
	
	public static final int GROUP_BODY = 0 << 8;
	public static final int GROUP_PITCH = 1 << 8;
	public static final int GROUP_SYSTEM = 2 << 8;
	
	public static final int MASK_PIDTYPE = 0x00F00000;
	/**
	 * Keeps type and index but drops the group, because the group has already chosen the model.
	 * For example, STRING1_DETUNE is 0x100106 and becomes the key 0x100006.
	 */
	public static final int MASK_PID = 0x00F000FF;
	public static final int MASK_GROUP = 0x0000FF00;
	
	// Knob Assignments
	public static final int BODY_MODEL =				PIDTYPE_MODEL;
	
    /**
     * BODY_MODEL above has group bits 0, so it routes to the body model. The two body parameters
     * get their definitions from GetBodyParamDef, chosen by the current body model ID.
     */
    public static final int BODY_PARAM_1 =				PIDTYPE_PATCH | GROUP_BODY | 0x00;
    public static final int BODY_PARAM_2 =				PIDTYPE_PATCH | GROUP_BODY | 0x01;
	
	public static final int ALT_TUNE_ENABLE =			PIDTYPE_ENABLE | GROUP_PITCH | 0x00;
	public static final int STRING1_TRANSPOSE =			PIDTYPE_PATCH | GROUP_PITCH | 0x00;
	public static final int STRING2_TRANSPOSE =			PIDTYPE_PATCH | GROUP_PITCH | 0x01;
	public static final int STRING3_TRANSPOSE =			PIDTYPE_PATCH | GROUP_PITCH | 0x02;
	public static final int STRING4_TRANSPOSE =			PIDTYPE_PATCH | GROUP_PITCH | 0x03;
	public static final int STRING5_TRANSPOSE =			PIDTYPE_PATCH | GROUP_PITCH | 0x04;
	public static final int STRING6_TRANSPOSE =			PIDTYPE_PATCH | GROUP_PITCH | 0x05;
	public static final int STRING1_DETUNE =			PIDTYPE_KNOB | GROUP_PITCH | 0x06;
	public static final int STRING2_DETUNE =			PIDTYPE_KNOB | GROUP_PITCH | 0x07;
	public static final int STRING3_DETUNE =			PIDTYPE_KNOB | GROUP_PITCH | 0x08;
	public static final int STRING4_DETUNE =			PIDTYPE_KNOB | GROUP_PITCH | 0x09;
	public static final int STRING5_DETUNE =			PIDTYPE_KNOB | GROUP_PITCH | 0x0A;
	public static final int STRING6_DETUNE =			PIDTYPE_KNOB | GROUP_PITCH | 0x0B;
	public static final int STRING1_MIX =				PIDTYPE_KNOB | GROUP_PITCH | 0x0C;
	public static final int STRING2_MIX =				PIDTYPE_KNOB | GROUP_PITCH | 0x0D;
	public static final int STRING3_MIX =				PIDTYPE_KNOB | GROUP_PITCH | 0x0E;
	public static final int STRING4_MIX =				PIDTYPE_KNOB | GROUP_PITCH | 0x0F;
	public static final int STRING5_MIX =				PIDTYPE_KNOB | GROUP_PITCH | 0x10;
	public static final int STRING6_MIX =				PIDTYPE_KNOB | GROUP_PITCH | 0x11;
	
	public static final int TRIM =						PIDTYPE_PATCH | GROUP_SYSTEM | 0x00;
	public static final int MIC_POSITION =				PIDTYPE_PATCH | GROUP_SYSTEM | 0x01;
	public static final int COMP_AMOUNT =				PIDTYPE_PATCH | GROUP_SYSTEM | 0x02;
	public static final int REVERB_DEFEAT =				PIDTYPE_PATCH | GROUP_SYSTEM | 0x03;
	
	
	/**
	 * Sixteen body IDs, 0x04100000 through 0x0410000f. The constructor labels each one with its
	 * asset name, and the static Is...Body methods classify subsets of the same IDs.
	 */
	int[] BODY_MODELS =
	{
			0x04100000 | 0x00,
			0x04100000 | 0x01,
			0x04100000 | 0x02,
			0x04100000 | 0x03,
			0x04100000 | 0x04,
			0x04100000 | 0x05,
			0x04100000 | 0x06,
			0x04100000 | 0x07,
			0x04100000 | 0x08,
			0x04100000 | 0x09,
			0x04100000 | 0x0a,
			0x04100000 | 0x0b,
			0x04100000 | 0x0c,
			0x04100000 | 0x0d,
			0x04100000 | 0x0e,
			0x04100000 | 0x0f,	
	};
	
	
	public L6VariaxAcousticParamMap()
	{
		// The definitions' count is an unlocked static, so Init runs under the class lock;
		// finalize takes the same lock for Destroy.
		synchronized(L6VariaxAcousticParamDefs.class)
		{
			L6VariaxAcousticParamDefs.Init();
		}
		
		// Each instance builds a fresh ID-to-name list and sets it on the one shared BODY_MODEL
		// definition, replacing any list an earlier instance set.
		L6AssociationFormat bodyModels = new L6AssociationFormat();
		
		for(int i = 0; i < BODY_MODELS.length; i++)
		{
			bodyModels.AddObjectValuePair(BODY_MODELS[i], 
					L6Assets.GetAssetName(BODY_MODELS[i], L6ProductConstants.VARIAX_ACOUSTIC));
		}

		L6VariaxAcousticParamDefs.BODY_MODEL.SetFormat(bodyModels);
	}
	
	/**
	 * Lowers the definitions' count when this map is finalized. The last map to be finalized nulls
	 * the shared definitions for all readers.
	 */
	@Override
	public void finalize()
	{
		synchronized(L6VariaxAcousticParamDefs.class)
		{
			L6VariaxAcousticParamDefs.Destroy();
		}
	}
	
	/**
	 * Scratch holders used when a caller passes null and by the two-argument helpers. Each call
	 * overwrites them, so their contents hold only until the next call on this instance.
	 */
	private L6ValueUnionRef m_temp_valref = new L6ValueUnionRef();
	private L6ObjectRef m_temp_defref = new L6ObjectRef();
	
	/**
	 * Returns false if the group matches no model or no parameter comes back for the
	 * type-plus-index key. Finding the model creates it in the patch when missing, so even a read
	 * can add a model. For example, 0xF00100 routes to the pitch model and, being the ENABLE type,
	 * returns its enabled flag.
	 */
	public boolean GetParam(
			L6Patch patch, int param_id, 
			L6ValueUnionRef valRef, L6ObjectRef paramDefRef)
	{
		int PIDgroup = param_id & MASK_GROUP;
		int PIDtype = param_id & MASK_PIDTYPE;
		
		if(paramDefRef == null)
			paramDefRef = m_temp_defref;
		
		if(valRef == null)
			valRef = m_temp_valref;

		L6Model model = GetModelForGroup(patch, param_id, paramDefRef);
		
		if(model == null)
			return false;

		if(PIDtype == PIDTYPE_MODEL)
		{
			valRef.SetInt(model.GetID());			
			return true;			
		}
			
		if(PIDtype == PIDTYPE_ENABLE)
		{
			valRef.SetBoolean(model.IsEnabled());
			return true;
		}

		L6ModelParam altParam = GetModelParamForGroup(model, param_id);
		
		if(altParam == null)
			return false;
		
		valRef.SetBits(altParam.GetValue());
		return true;
	}
	
	/**
	 * val is stored through SetValueBits, the same form the two-argument GetParam returns from
	 * GetBits. The value type becomes float only when the definition reports IsFloat; otherwise,
	 * including when there is no definition, it is int.
	 */
	public boolean SetParam(L6Patch patch, int param_id, int val)
	{
		int PIDgroup = param_id & MASK_GROUP;
		int PIDtype = param_id & MASK_PIDTYPE;

		L6Model model = GetModelForGroup(patch, param_id, m_temp_defref);
		
		if(model == null)
			return false;

		if(PIDtype == PIDTYPE_MODEL)
		{
			model.SetID(val);
			return true;
		}
			
		if(PIDtype == PIDTYPE_ENABLE)
		{
			model.SetEnabled(val != 0);
			return true;
		}
			
		L6ModelParam param = GetModelParamForGroup(model, param_id);
		L6ParamDefinition newDef = (L6ParamDefinition) m_temp_defref.Get();
		
		if(param == null)
			return false;
		
		param.SetValueBits(val);
		
		// Value type: 0 = int, 1 = float
		if(newDef == null)
			param.SetValueType(0);
		else if(newDef.IsFloat())
			param.SetValueType(1);
		else
			param.SetValueType(0);
			
		return true;		
	}
		
	/**
	 * Returns 0 both when the lookup fails and when the stored bits are 0; the four-argument form
	 * tells the two apart by its return value.
	 */
	public int GetParam(L6Patch patch, int param_id)
	{
		if(GetParam(patch, param_id, m_temp_valref, m_temp_defref))
			return m_temp_valref.GetBits();
		else
			return 0;	// Need invalid value
	}
	
	/**
	 * Returns null on a failed lookup, and also on a successful one for an ID with no listed
	 * definition, such as a body parameter on a non-exotic body.
	 */
	public L6ParamDefinition GetParamDefinition(
			L6Patch patch, int param_id)
	{
		if(GetParam(patch, param_id, m_temp_valref, m_temp_defref))
			return (L6ParamDefinition) m_temp_defref.Get();
		else
			return null;	
	}
	
	/**
	 * An unlisted group leaves model null, so callers return false. paramDefRef is written only
	 * when a model is found, so on failure it keeps its earlier contents.
	 */
	private L6Model GetModelForGroup(
			L6Patch patch, int param_id, L6ObjectRef paramDefRef)
	{
		int PIDgroup = param_id & MASK_GROUP;
		
		L6Model model = null;
		
		switch(PIDgroup)
		{
		case GROUP_BODY:
			model = GetBodyModel(patch, true);
			break;	
		case GROUP_PITCH:
			model = GetPitchModel(patch, true);
			break;
		case GROUP_SYSTEM:
			model = GetSystemModel(patch, true);
			break;
		}
		
		if(paramDefRef != null && model != null)
			paramDefRef.Set(GetParamDef(model, param_id));
		
		return model;
	}
	
	
	private L6ModelParam GetModelParamForGroup(
			L6Model model, int param_id)
	{
		int ref_id = param_id & MASK_PID;
			
		if(model == null)
			return null;
		
		return model.FindParam(ref_id, true);
	}
	
	/**
	 * Matches the full ID, group included, while the parameter lookup drops the group; IDs not
	 * listed give null.
	 */
	private L6ParamDefinition GetParamDef(
			L6Model model, int param_id)
	{
		L6ParamDefinition def = null;
		
		switch(param_id)
		{
		case ALT_TUNE_ENABLE: def = L6VariaxAcousticParamDefs.ALT_TUNE_ENABLE; break;
		case STRING1_TRANSPOSE: def = L6VariaxAcousticParamDefs.STRING1_TRANSPOSE; break;
		case STRING2_TRANSPOSE: def = L6VariaxAcousticParamDefs.STRING2_TRANSPOSE; break;
		case STRING3_TRANSPOSE: def = L6VariaxAcousticParamDefs.STRING3_TRANSPOSE; break;
		case STRING4_TRANSPOSE: def = L6VariaxAcousticParamDefs.STRING4_TRANSPOSE; break;
		case STRING5_TRANSPOSE: def = L6VariaxAcousticParamDefs.STRING5_TRANSPOSE; break;
		case STRING6_TRANSPOSE: def = L6VariaxAcousticParamDefs.STRING6_TRANSPOSE; break;
		case STRING1_DETUNE: def = L6VariaxAcousticParamDefs.STRING1_DETUNE; break;
		case STRING2_DETUNE: def = L6VariaxAcousticParamDefs.STRING2_DETUNE; break;
		case STRING3_DETUNE: def = L6VariaxAcousticParamDefs.STRING3_DETUNE; break;
		case STRING4_DETUNE: def = L6VariaxAcousticParamDefs.STRING4_DETUNE; break;
		case STRING5_DETUNE: def = L6VariaxAcousticParamDefs.STRING5_DETUNE; break;
		case STRING6_DETUNE: def = L6VariaxAcousticParamDefs.STRING6_DETUNE; break;
		case STRING1_MIX: def = L6VariaxAcousticParamDefs.STRING1_MIX; break;
		case STRING2_MIX: def = L6VariaxAcousticParamDefs.STRING2_MIX; break;
		case STRING3_MIX: def = L6VariaxAcousticParamDefs.STRING3_MIX; break;
		case STRING4_MIX: def = L6VariaxAcousticParamDefs.STRING4_MIX; break;
		case STRING5_MIX: def = L6VariaxAcousticParamDefs.STRING5_MIX; break;
		case STRING6_MIX: def = L6VariaxAcousticParamDefs.STRING6_MIX; break;
		case BODY_PARAM_1:
		case BODY_PARAM_2:
			def = GetBodyParamDef(model, param_id);
			break;
		case TRIM: def = L6VariaxAcousticParamDefs.TRIM; break;
		case MIC_POSITION: def = L6VariaxAcousticParamDefs.MIC_POSITION; break;
		case COMP_AMOUNT: def = L6VariaxAcousticParamDefs.COMP_AMOUNT; break;
		case REVERB_DEFEAT: def = L6VariaxAcousticParamDefs.REVERB_DEFEAT; break;
		case BODY_MODEL: def = L6VariaxAcousticParamDefs.BODY_MODEL; break;
		}
		
		return def;
	}
	
	/**
	 * Only body IDs 0x0410000e and 0x0410000f define the two body parameters; every other body
	 * gives null.
	 */
	private L6ParamDefinition GetBodyParamDef(L6Model model,
			int param_id)
	{
		L6ParamDefinition def = null;
		
		switch(model.GetID())
		{
		case 0x0410000e:	// Exotic
			switch(param_id)
			{
			case BODY_PARAM_1: def = L6VariaxAcousticParamDefs.BODY_PARAM_SETTLE_TIME; break;
			case BODY_PARAM_2: def = L6VariaxAcousticParamDefs.BODY_PARAM_DETUNE; break;
			}
			
			break;
			
		case 0x0410000f:	// Exotic
			switch(param_id)
			{
			case BODY_PARAM_1: def = L6VariaxAcousticParamDefs.BODY_PARAM_DRONE_LEVEL; break;
			case BODY_PARAM_2: def = L6VariaxAcousticParamDefs.BODY_PARAM_DRONE_TUNING; break;
			}
			
			break;
		}
		
		return def;
	}

	
	/**
	 * The body, pitch and system getters differ only in the model ID they pass; a missing model is
	 * created in slot 0, enabled, with flags 0.
	 */
	private L6Model GetBodyModel(L6Patch patch, boolean create)
	{
		return GetOrCreateModel(patch,
				33619971, create,
				0, true, 0);	
	}
	
	private L6Model GetPitchModel(L6Patch patch, boolean create)
	{
		return GetOrCreateModel(patch,
				33619973, create,
				0, true, 0);	
	}
	
	private L6Model GetSystemModel(L6Patch patch, boolean create)
	{
		return GetOrCreateModel(patch,
				33619968, create,
				0, true, 0);	
	}

	/**
	 * When the model is absent and create is true, the new model is loaded into the patch, so
	 * later lookups find the same object.
	 */
	private L6Model GetOrCreateModel(L6Patch patch, int modid,
			boolean create, int slot, boolean enabled, int flags)
	{
		L6Model model;
		
		model = patch.GetModel(modid);
		if (model == null && create)
		{
			model = new L6Model(slot, modid, enabled, flags);
			patch.LoadModel(model);
		}

		return model;
	}
	
	public static boolean Is12StringBody(int bodyId)
	{
		switch(bodyId)
		{
		case 0x04100008:
		case 0x04100009:
		case 0x0410000d:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * 0x0410000d is both 12-string and non-transposable, and the two exotic bodies are also
	 * non-transposable. Any other ID, including one outside BODY_MODELS, counts as transposable.
	 */
	public static boolean IsTransposableBody(int bodyId)
	{
		switch(bodyId)
		{
		case 0x0410000d:
		case 0x0410000e:
		case 0x0410000f:
			return false;
		default:
			return true;
		}
	}
	
	public static boolean IsExoticBody(int bodyId)
	{
		switch(bodyId)
		{
		case 0x0410000e:
		case 0x0410000f:
			return true;
		default:
			return false;
		}
	}
	
}
