/*
 * Maps flat integer parameter IDs onto the models and model parameters held by a patch. An ID
 * packs a group in bits 16 to 23 and a flag in bits 24 to 31. GetParam and SetParam first resolve
 * the group to a model in a fixed slot through GetModelForGroup, which also stores the ID's
 * definition from L6VariaxParamDefs in a holder. Flagged IDs are answered from the model's id or
 * enabled state. Other IDs are translated by a per-group accessor into a per-model parameter code.
 * Static helpers at the end classify pickup and body IDs by fixed values.
 */
package modules.variax.device;

import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6Model;
import cmn.l6java.patch.L6ModelParam;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;

/**
 * Each instance holds only two scratch holders, while the class-wide definition table is set up in
 * the constructor and released in finalize.
 */
public class L6VariaxParamMap extends L6ParamMap
{

    // group IDs
    public static final int BODY_GROUP = 0x10000;
    public static final int PICKUP1_GROUP = 0x20000;
    public static final int PICKUP2_GROUP = 0x30000;
	public static final int WIRING_GROUP = 0x40000;
	public static final int TUNING_GROUP = 0x50000;
	/**
	 * Every group value fits inside the 0x00FF0000 mask used by GetModelForGroup, and SYSTEM_GROUP
	 * fills the mask's whole width. An ID whose group bits match none of these six is rejected.
	 */
	public static final int SYSTEM_GROUP = 0xFF0000;

    // bit-flags marking the model id and enable pseudo-params
    public static final int MODELPARAM_FLAG = 0x1000000;
    /**
     * Both flags sit in the top byte, outside the group mask. GetParam and SetParam compare the
     * whole top byte against one flag at a time, so an ID carrying both flags, or any other
     * top-byte bit, matches neither branch and falls through to the ordinary parameter lookup.
     */
    public static final int ENABLEPARAM_FLAG = 0x2000000;

    // Pseudo-params
    public static final int PICKUP1_MODEL = (PICKUP1_GROUP | MODELPARAM_FLAG);
    /**
     * Works out to 0x2020001. The group bits 0x20000 select the first pickup model, and the flag
     * 0x2000000 sends the ID down the enable branch, where the low 0x01 is never looked at.
     */
    public static final int PICKUP1_ENABLE = (PICKUP1_GROUP | ENABLEPARAM_FLAG | 0x01);
    /**
     * Ordinary IDs have a zero top byte, so only their low bits tell them apart within a group;
     * this one is 0x20002.
     */
    public static final int PICKUP1_POSITION = (PICKUP1_GROUP | 0x02);
    public static final int PICKUP1_ANGLE = (PICKUP1_GROUP | 0x03);
    public static final int PICKUP1_LEVEL = (PICKUP1_GROUP | 0x04);
    public static final int PICKUP2_MODEL = (PICKUP2_GROUP | MODELPARAM_FLAG);
    public static final int PICKUP2_ENABLE = (PICKUP2_GROUP | ENABLEPARAM_FLAG | 0x01);
    public static final int PICKUP2_POSITION = (PICKUP2_GROUP | 0x02);
    public static final int PICKUP2_ANGLE = (PICKUP2_GROUP | 0x03);
    public static final int PICKUP2_LEVEL = (PICKUP2_GROUP | 0x04);
    public static final int PICKUP2_PHASEREVERSE = (PICKUP2_GROUP | 0x05);
    /**
     * Only the second pickup has phase-reverse and series entries. Both pickups still share the
     * codes in GetPickupParam because each pickup has its own model slot.
     */
    public static final int PICKUP2_SERIES = (PICKUP2_GROUP | 0x06);
	
	/**
	 * Works out to 0xFF0000, the system group with zero low bits.
	 */
	public static final int TRIM = (SYSTEM_GROUP | 0x00);
	public static final int BODY_MODEL = (BODY_GROUP | MODELPARAM_FLAG);
	public static final int VOLUME_KNOB_RESISTANCE = (WIRING_GROUP| 0x00);
	public static final int VOLUME_KNOB_TAPER = (WIRING_GROUP| 0x01);
	public static final int TONE_KNOB_RESISTANCE = (WIRING_GROUP| 0x02);
	public static final int TONE_KNOB_CAPACITANCE = (WIRING_GROUP| 0x03);
	public static final int TONE_KNOB_POSITION = (WIRING_GROUP| 0x04);
    public static final int TONE_KNOB_SAVE_POSITION = (WIRING_GROUP| 0x05);
	/**
	 * Has no low bits, so the enable flag alone routes it to the tuning model's enabled state
	 * rather than to any string parameter.
	 */
	public static final int ALT_TUNING_ENABLE = (TUNING_GROUP| ENABLEPARAM_FLAG);
	public static final int STRING1_TUNING = (TUNING_GROUP| 0x01);
	public static final int STRING2_TUNING = (TUNING_GROUP| 0x02);
	public static final int STRING3_TUNING = (TUNING_GROUP| 0x03);
	public static final int STRING4_TUNING = (TUNING_GROUP| 0x04);
	public static final int STRING5_TUNING = (TUNING_GROUP| 0x05);
	public static final int STRING6_TUNING = (TUNING_GROUP| 0x06);
	public static final int STRING1_DETUNE = (TUNING_GROUP| 0x07);
	public static final int STRING2_DETUNE = (TUNING_GROUP| 0x08);
	public static final int STRING3_DETUNE = (TUNING_GROUP| 0x09);
	public static final int STRING4_DETUNE = (TUNING_GROUP| 0x0a);
	public static final int STRING5_DETUNE = (TUNING_GROUP| 0x0b);
	public static final int STRING6_DETUNE = (TUNING_GROUP| 0x0c);
	public static final int STRING1_MIX = (TUNING_GROUP| 0x0d);
	public static final int STRING2_MIX = (TUNING_GROUP| 0x0e);
	public static final int STRING3_MIX = (TUNING_GROUP| 0x0f);
	public static final int STRING4_MIX = (TUNING_GROUP| 0x10);
	public static final int STRING5_MIX = (TUNING_GROUP| 0x11);
	public static final int STRING6_MIX = (TUNING_GROUP| 0x12);
	public static final int STRING_SPREAD = (TUNING_GROUP| 0x13);
   
    // Model mappings for the pseudo-slots

    // Model slot IDs
    private static final int SLOT_PICKUP1 = 0x2010001;
    private static final int SLOT_PICKUP2 = 0x2010002;
    private static final int SLOT_BODY = 0x2010003;
    private static final int SLOT_WIRING = 0x2010004;
    /**
     * Each group gets its own slot, which GetOrCreateModel passes both to patch.GetModel and to
     * the L6Model constructor.
     */
    private static final int SLOT_SYSTEM = 0x2010000;
	private static final int SLOT_TUNING = 0x2010005;
	
	// param groups
	private static final int PIDTYPE_KNOB = 0x100000;
	/**
	 * The codes below are all built on PIDTYPE_PATCH and are only meaningful within one model. The
	 * same number can mean different things in different models; for example, 0x200000 is both
	 * pickup position and volume knob resistance.
	 */
	private static final int PIDTYPE_PATCH = 0x200000;
	
	// pickup knobs
	private static final int PID_PICKUP_POSITION = (PIDTYPE_PATCH | 0x00);
	private static final int PID_PICKUP_ANGLE = (PIDTYPE_PATCH | 0x01);
	private static final int PID_PICKUP_REVERSEPHASE = (PIDTYPE_PATCH | 0x02);
	private static final int PID_PICKUP_LEVEL = (PIDTYPE_PATCH | 0x03);
	private static final int PID_PICKUP_SERIES = (PIDTYPE_PATCH | 0x04);

	// knobs
	private static final int PID_VOLKNOB_RESISTANCE = (PIDTYPE_PATCH | 0x00);
	private static final int PID_VOLKNOB_TAPER = (PIDTYPE_PATCH | 0x01);
	private static final int PID_TONEKNOB_RESISTANCE = (PIDTYPE_PATCH | 0x02);
	private static final int PID_TONEKNOB_CAPACITANCE = (PIDTYPE_PATCH | 0x03);
	private static final int PID_TONEKNOB_POSITION = (PIDTYPE_PATCH | 0x04);
	private static final int PID_TONEKNOB_SAVE_POSITION = (PIDTYPE_PATCH | 0x05);

	// settings
	private static final int PID_TRIM = (PIDTYPE_PATCH | 0x00);

	// tunings
	private static final int PID_STRING1_TUNING = (PIDTYPE_PATCH | 0x00);
	/**
	 * String codes run from 0x00 to 0x12 in the order tuning, detune, mix, spread. Each is one
	 * below the low bits of the matching public ID, because the public string IDs start at 0x01
	 * while ALT_TUNING_ENABLE has low bits 0x00.
	 */
	private static final int PID_STRING2_TUNING = (PIDTYPE_PATCH | 0x01);
	private static final int PID_STRING3_TUNING = (PIDTYPE_PATCH | 0x02);
	private static final int PID_STRING4_TUNING = (PIDTYPE_PATCH | 0x03);
	private static final int PID_STRING5_TUNING = (PIDTYPE_PATCH | 0x04);
	private static final int PID_STRING6_TUNING = (PIDTYPE_PATCH | 0x05);
	private static final int PID_STRING1_DETUNE = (PIDTYPE_PATCH | 0x06);
	private static final int PID_STRING2_DETUNE = (PIDTYPE_PATCH | 0x07);
	private static final int PID_STRING3_DETUNE = (PIDTYPE_PATCH | 0x08);
	private static final int PID_STRING4_DETUNE = (PIDTYPE_PATCH | 0x09);
	private static final int PID_STRING5_DETUNE = (PIDTYPE_PATCH | 0x0a);
	private static final int PID_STRING6_DETUNE = (PIDTYPE_PATCH | 0x0b);
	private static final int PID_STRING1_MIX = (PIDTYPE_PATCH | 0x0c);
	private static final int PID_STRING2_MIX = (PIDTYPE_PATCH | 0x0d);
	private static final int PID_STRING3_MIX = (PIDTYPE_PATCH | 0x0e);
	private static final int PID_STRING4_MIX = (PIDTYPE_PATCH | 0x0f);
	private static final int PID_STRING5_MIX = (PIDTYPE_PATCH | 0x10);
	private static final int PID_STRING6_MIX = (PIDTYPE_PATCH | 0x11);
	private static final int PID_STRING_SPREAD = (PIDTYPE_PATCH | 0x12);

    /**
     * Reused on every call. They stand in for null arguments in GetParam, carry the definition
     * from GetModelForGroup to SetParam, and back the int-returning GetParam and
     * GetParamDefinition. Their contents are therefore overwritten by the next call on this
     * instance.
     */
    private L6ValueUnionRef m_temp_valref = new L6ValueUnionRef();
    private L6ObjectRef m_temp_defref = new L6ObjectRef();

    // constructor and destructor

    public L6VariaxParamMap()
    {
        // Locking on the definitions class keeps this Init from overlapping another map's Init or
        // Destroy.
        synchronized(L6VariaxParamDefs.class)
        {
            L6VariaxParamDefs.Init();
        }
    }

    /**
     * Runs when the garbage collector reclaims the map, and releases the definitions under the
     * same class lock that the constructor used.
     */
    public void finalize()
    {
        synchronized(L6VariaxParamDefs.class)
        {
            L6VariaxParamDefs.Destroy();
        }
    }

    // device overides

    public boolean GetParam(L6Patch patch,int paramID,L6ValueUnionRef valRef,L6ObjectRef defRef)
    {
        int group = (paramID & 0x00FF0000);
        int flag = (paramID & 0xFF000000);

        // Null holders are swapped for the scratch ones so that the lookup below can always write
        // into them. A caller that passed null gets nothing back through that argument.
        if (defRef == null)
        {
            defRef = m_temp_defref;
        }
        if (valRef == null)
        {
            valRef = m_temp_valref;
        }

        // Reading is not free of side effects: GetModelForGroup forces creation, so a missing
        // model is built and loaded into the patch here. An unknown group yields null, and the
        // method returns false.
        L6Model model = GetModelForGroup(patch, paramID, defRef);
        if (model == null)
        {
            return false;
        }

        // is this a request for a model id ?
        if (flag == MODELPARAM_FLAG)
        {
            // Model-id and enable requests are answered from the model itself and never reach the
            // parameter lookup.
            valRef.SetInt(model.GetID());
            return true;
        }

        // is this a request for a model enable state ?
        if (flag == ENABLEPARAM_FLAG)
        {
            valRef.SetBoolean(model.IsEnabled());
            return true;
        }

        // The lookup is also forced, so a mapped parameter that is missing from the model is added
        // before its value is read. An ID with no mapping in its group returns false.
        L6ModelParam param = GetModelParamForGroup(model, paramID);
        if (param == null)
        {
            return false;
        }
        // The stored value is copied as raw bits. The caller decides whether to read it as an int
        // or a float from the definition placed in defRef.
        valRef.SetBits(param.GetValue());
        return true;
    }

    public boolean SetParam(L6Patch patch,int paramID,int value)
    {
        int group = (paramID & 0x00FF0000);
        int flag = (paramID & 0xFF000000);

        // Always uses the scratch definition holder, because the definition is needed further down
        // to record the value's type.
        L6Model model = GetModelForGroup(patch, paramID, m_temp_defref);
        if (model == null)
        {
            return false;
        }

        // is this a request for a model id ?
        if (flag == MODELPARAM_FLAG)
        {
            model.SetID(value);
            return true;
        }

        // is this a request for a model enable state ?
        if (flag == ENABLEPARAM_FLAG)
        {
            // Any non-zero value enables the model; for example, 2 counts as enabled.
            model.SetEnabled((value != 0));
            return true;
        }

        L6ModelParam param = GetModelParamForGroup(model, paramID);
        // Holds null when GetParamDef has no entry for this ID.
        L6ParamDefinition def = (L6ParamDefinition) (m_temp_defref.Get());

        if (param == null)
        {
            return false;
        }
        // The bits are stored unchanged, and the type tag decides how they are read: 1 for a float
        // definition, 0 for anything else, including a missing definition.
        param.SetValueBits(value);
        if (def == null)
        {
            param.SetValueType(0);
        }
        else if (def.IsFloat())
        {
            param.SetValueType(1);
        }
        else
        {
            param.SetValueType(0);
        }
        return true;
    }

    public int GetParam(L6Patch patch,int paramID)
    {
        // A failed lookup returns 0, which a caller cannot tell apart from a stored value of 0.
        if (GetParam(patch, paramID, m_temp_valref, m_temp_defref))
        {
            return (m_temp_valref.GetBits());
        }
        return 0;
    }

    public L6ParamDefinition GetParamDefinition(L6Patch patch,int paramID)
    {
        // The definition comes back only if the whole lookup succeeds. PICKUP1_MODEL returns its
        // definition through the model-id branch, but an ID whose parameter lookup fails returns
        // null even when GetParamDef knows it.
        if (GetParam(patch, paramID, m_temp_valref, m_temp_defref))
        {
            return (L6ParamDefinition) (m_temp_defref.Get());
        }
        return null;
    }

    // private helpers

    // returns the model for the param's group, creating it if missing.
    // defRef (if not null) is updated to point to the param's definition
    // so SetParam() can set the model param's value type
    private L6Model GetModelForGroup(L6Patch patch,int paramID,L6ObjectRef defRef)
    {
        L6Model model = null;
        // Masks out the group bits; for example, STRING3_DETUNE, 0x50009, gives 0x50000 and picks
        // the tuning model. Any other group leaves model null and defRef untouched, so the holder
        // may still contain the previous call's definition.
        switch ((paramID & 0x00FF0000))
        {
			case BODY_GROUP:
                model = GetBodyModel(patch, true);
                if (defRef != null && model != null)
                {
                    // GetParamDef returns null for IDs missing from its table, and that null is
                    // stored here, replacing any earlier definition.
                    defRef.Set(GetParamDef(model, paramID));
                }
                break;
				
			case PICKUP1_GROUP:
                model = GetPickup1Model(patch, true);
                if (defRef != null && model != null)
                {
                    defRef.Set(GetParamDef(model, paramID));
                }
                break;


            case PICKUP2_GROUP:
                model = GetPickup2Model(patch, true);
                if (defRef != null && model != null)
                {
                    defRef.Set(GetParamDef(model, paramID));
                }
                break;

            case WIRING_GROUP:
                model = GetWiringModel(patch, true);
                if (defRef != null && model != null)
                {
                    defRef.Set(GetParamDef(model, paramID));
                }
                break;
				
			case TUNING_GROUP:
                model = GetTuningModel(patch, true);
                if (defRef != null && model != null)
                {
                    defRef.Set(GetParamDef(model, paramID));
                }
                break;
				
				
			case SYSTEM_GROUP:
                model = GetSystemModel(patch, true);
                if (defRef != null && model != null)
                {
                    defRef.Set(GetParamDef(model, paramID));
                }
                break;

        }
        return model;
    }

    private L6ModelParam GetModelParamForGroup(L6Model model,int paramID)
    {
        L6ModelParam param = null;
        // Both pickup groups share GetPickupParam, which tells them apart by the full ID; the
        // model passed in is already the one from the matching slot.
        switch ((paramID & 0x00FF0000))
        {
			case BODY_GROUP:
                param = GetBodyParam(model, paramID, true);
                break;
				
			case PICKUP1_GROUP:
                param = GetPickupParam(model, paramID, true);
                break;


            case PICKUP2_GROUP:
                param = GetPickupParam(model, paramID, true);
                break;
				
			case WIRING_GROUP:
                param = GetWiringParam(model, paramID, true);
                break;
				
			case TUNING_GROUP:
                param = GetTuningParam(model, paramID, true);
                break;
				
			case SYSTEM_GROUP:
                param = GetSystemParam(model, paramID, true);
                break;

        }
        return param;
    }

    private L6ParamDefinition GetParamDef(L6Model model,int paramID)
    {
        // Matches the full ID, including the flag and low bits, so group and flag must both agree.
        // Any ID not listed returns null.
        switch (paramID)
        {
            case PICKUP1_POSITION:
                return L6VariaxParamDefs.PICKUP1_POSITION;
            case PICKUP1_ANGLE:
                return L6VariaxParamDefs.PICKUP1_ANGLE;

            case PICKUP1_LEVEL:
                return L6VariaxParamDefs.PICKUP1_LEVEL;

            case PICKUP2_POSITION:
                return L6VariaxParamDefs.PICKUP2_POSITION;
            case PICKUP2_ANGLE:
                return L6VariaxParamDefs.PICKUP2_ANGLE;
			case PICKUP2_LEVEL:
                return L6VariaxParamDefs.PICKUP2_LEVEL;
            case PICKUP2_PHASEREVERSE:
                return L6VariaxParamDefs.PICKUP2_PHASEREVERSE;
				
			case PICKUP2_SERIES:
                return L6VariaxParamDefs.PICKUP2_SERIES;

            case VOLUME_KNOB_RESISTANCE:
                return L6VariaxParamDefs.VOLUME_KNOB_RESISTANCE;

            case VOLUME_KNOB_TAPER:
                return L6VariaxParamDefs.VOLUME_KNOB_TAPER;

			case TONE_KNOB_RESISTANCE:
                return L6VariaxParamDefs.TONE_KNOB_RESISTANCE;

			case TONE_KNOB_CAPACITANCE:
                return L6VariaxParamDefs.TONE_KNOB_CAPACITANCE;

			case TONE_KNOB_POSITION:
                return L6VariaxParamDefs.TONE_KNOB_POSITION;

			case TONE_KNOB_SAVE_POSITION:
                return L6VariaxParamDefs.TONE_KNOB_SAVE_POSITION;

			case STRING1_TUNING:
                return L6VariaxParamDefs.STRING1_TUNING;
			case STRING2_TUNING:
                return L6VariaxParamDefs.STRING2_TUNING;
			case STRING3_TUNING:
                return L6VariaxParamDefs.STRING3_TUNING;
			case STRING4_TUNING:
                return L6VariaxParamDefs.STRING4_TUNING;
			case STRING5_TUNING:
                return L6VariaxParamDefs.STRING5_TUNING;
			case STRING6_TUNING:
                return L6VariaxParamDefs.STRING6_TUNING;
			case STRING1_DETUNE:
                return L6VariaxParamDefs.STRING1_DETUNE;
			case STRING2_DETUNE:
                return L6VariaxParamDefs.STRING2_DETUNE;
			case STRING3_DETUNE:
                return L6VariaxParamDefs.STRING3_DETUNE;
			case STRING4_DETUNE:
                return L6VariaxParamDefs.STRING4_DETUNE;
			case STRING5_DETUNE:
                return L6VariaxParamDefs.STRING5_DETUNE;
			case STRING6_DETUNE:
                return L6VariaxParamDefs.STRING6_DETUNE;
			case STRING1_MIX:
                return L6VariaxParamDefs.STRING1_MIX;
			case STRING2_MIX:
                return L6VariaxParamDefs.STRING2_MIX;
			case STRING3_MIX:
                return L6VariaxParamDefs.STRING3_MIX;
			case STRING4_MIX:
                return L6VariaxParamDefs.STRING4_MIX;
			case STRING5_MIX:
                return L6VariaxParamDefs.STRING5_MIX;
			case STRING6_MIX:
                return L6VariaxParamDefs.STRING6_MIX;
			case STRING_SPREAD:
                return L6VariaxParamDefs.STRING_SPREAD;
			 
			case TRIM:
                return L6VariaxParamDefs.TRIM;
			case BODY_MODEL:
                return L6VariaxParamDefs.BODY_MODEL;

            case PICKUP1_MODEL:
                return L6VariaxParamDefs.PICKUP1_MODEL;
            case PICKUP2_MODEL:
                return L6VariaxParamDefs.PICKUP2_MODEL;

            case PICKUP1_ENABLE:
                return L6VariaxParamDefs.PICKUP1_ENABLE;
            case PICKUP2_ENABLE:
                return L6VariaxParamDefs.PICKUP2_ENABLE;
			case ALT_TUNING_ENABLE:
                return L6VariaxParamDefs.ALT_TUNING_ENABLE;
        }
        return null;
    }

    // model accessors - these create the model if missing and forced
    public L6Model GetPickup1Model(L6Patch patch,boolean force)
    {
        // The public model accessors differ only in slot and in the updateAmp argument: body,
        // wiring and system pass true, while the pickups and tuning pass false. With force false
        // they return null for a missing model instead of creating one.
        return GetOrCreateModel(patch, SLOT_PICKUP1, force, 0, false, 0);
    }


    public L6Model GetPickup2Model(L6Patch patch,boolean force)
    {
        return GetOrCreateModel(patch, SLOT_PICKUP2, force, 0, false, 0);
    }

    public L6Model GetBodyModel(L6Patch patch,boolean force)
    {
        return GetOrCreateModel(patch, SLOT_BODY, force, 0, true, 0);
    }

    public L6Model GetWiringModel(L6Patch patch,boolean force)
    {
        return GetOrCreateModel(patch, SLOT_WIRING, force, 0, true, 0);
    }
	
	public L6Model GetTuningModel(L6Patch patch, boolean force)
    {
        return GetOrCreateModel(patch, SLOT_TUNING, force, 0, false, 0);
    }

    public L6Model GetSystemModel(L6Patch patch,boolean force)
    {
        return GetOrCreateModel(patch, SLOT_SYSTEM, force, 0, true, 0);
    }

    // looks up the model in the given slot, creating and loading it if missing and forced
    private L6Model GetOrCreateModel(L6Patch patch, int slot, boolean force, int id, boolean updateAmp, int key)
    {
        // A model already in the slot is returned as it is, whatever force says.
        L6Model model = patch.GetModel(slot);
        if (model == null && force)
        {
            // New models always start with id 0 and key 0. A later SetParam with a MODELPARAM_FLAG
            // ID sets the model's id.
            model = new L6Model(id, slot, updateAmp, key);
            patch.LoadModel(model);
        }
        return model;
    }

    // param accessors - these create the param if missing and forced
	private L6ModelParam GetPickupParam(L6Model model,int paramID,boolean force)
    {
        if (model == null)
        {
            return null;
        }

        int val = -1;
		int pid;
        switch (paramID)
        {
            // IDs for pickup 1 and pickup 2 map to the same codes because each pickup has its own
            // model. Flagged pickup IDs are answered earlier in GetParam and SetParam and never
            // reach this switch.
            case PICKUP1_POSITION:
				pid=PID_PICKUP_POSITION;break;
			case PICKUP1_ANGLE:
				pid=PID_PICKUP_ANGLE;break;
			case PICKUP1_LEVEL:
				pid=PID_PICKUP_LEVEL;break;
			case PICKUP2_POSITION:
				pid=PID_PICKUP_POSITION;break;
			case PICKUP2_ANGLE:
				pid=PID_PICKUP_ANGLE;break;
			case PICKUP2_LEVEL:
				pid=PID_PICKUP_LEVEL;break;
			case PICKUP2_PHASEREVERSE:
				pid=PID_PICKUP_REVERSEPHASE;break;
			case PICKUP2_SERIES:
				pid=PID_PICKUP_SERIES;break;
           
			default:
                return null;
        }
        return model.FindParam(pid, force);
    }

    private L6ModelParam GetBodyParam(L6Model model,int paramID,boolean force)
    {
        if (model == null)
        {
            return null;
        }
        int val = -1;
        // Every body ID falls to the default branch, so body requests succeed only through the
        // model-id flag, as BODY_MODEL does.
        switch (paramID)
        {

            default:
                return null;
        }
    }
	
	private L6ModelParam GetWiringParam(L6Model model, int paramID, boolean force)
    {
        if (model == null)
        {
            return null;
        }
        int val = -1;
		int pid;
		// The low bits of each wiring ID equal the low bits of its code; for example,
		// TONE_KNOB_POSITION, 0x40004, maps to 0x200004.
		switch (paramID)
        {
            case VOLUME_KNOB_RESISTANCE:
				pid = PID_VOLKNOB_RESISTANCE;break;
            case VOLUME_KNOB_TAPER:
				pid = PID_VOLKNOB_TAPER;break;
			case TONE_KNOB_RESISTANCE:
				pid = PID_TONEKNOB_RESISTANCE;break;
			case TONE_KNOB_CAPACITANCE:
				pid = PID_TONEKNOB_CAPACITANCE;break;
			case TONE_KNOB_POSITION:
				pid = PID_TONEKNOB_POSITION;break;
			case TONE_KNOB_SAVE_POSITION:
				pid = PID_TONEKNOB_SAVE_POSITION;break;
            default:
                return null;
        }
        return model.FindParam(pid,force);
    }

	private L6ModelParam GetTuningParam(L6Model model, int paramID, boolean force)
    {
        if (model == null)
        {
            return null;
        }
        int val = -1;
		int pid;
		// Each public ID maps to the code one below its low bits; for example, STRING6_MIX,
		// 0x50012, maps to 0x200011.
		switch (paramID)
        {
            case STRING1_TUNING:
				pid = PID_STRING1_TUNING;break;
			case STRING2_TUNING:
				pid = PID_STRING2_TUNING;break;
			case STRING3_TUNING:
				pid = PID_STRING3_TUNING;break;
			case STRING4_TUNING:
				pid = PID_STRING4_TUNING;break;
			case STRING5_TUNING:
				pid = PID_STRING5_TUNING;break;
			case STRING6_TUNING:
				pid = PID_STRING6_TUNING;break;
			case STRING1_DETUNE:
				pid = PID_STRING1_DETUNE;break;
			case STRING2_DETUNE:
				pid = PID_STRING2_DETUNE;break;
			case STRING3_DETUNE:
				pid = PID_STRING3_DETUNE;break;
			case STRING4_DETUNE:
				pid = PID_STRING4_DETUNE;break;
			case STRING5_DETUNE:
				pid = PID_STRING5_DETUNE;break;
			case STRING6_DETUNE:
				pid = PID_STRING6_DETUNE;break;
			case STRING1_MIX:
				pid = PID_STRING1_MIX;break;
			case STRING2_MIX:
				pid = PID_STRING2_MIX;break;
			case STRING3_MIX:
				pid = PID_STRING3_MIX;break;
			case STRING4_MIX:
				pid = PID_STRING4_MIX;break;
			case STRING5_MIX:
				pid = PID_STRING5_MIX;break;
			case STRING6_MIX:
				pid = PID_STRING6_MIX;break;
			case STRING_SPREAD:
				pid = PID_STRING_SPREAD;break;
            default:
                return null;
        }
        return model.FindParam(pid,force);
    }
    

    private L6ModelParam GetSystemParam(L6Model model, int paramID, boolean force)
    {
        if (model == null)
        {
            return null;
        }
        int val = -1;
		int pid;
        // TRIM is the only system parameter, and any other ID in the system group returns null.
        switch (paramID)
        {
			 
			case TRIM:
				pid=PID_TRIM;
			break;
			
            default:
                return null;
        }
        return model.FindParam(pid,force);
    }

    // variax specific helper methods

	// every parameter is treated as real-time
    public static boolean IsRealTimeParameter(int paramID)
    {
        return true;
    }

    public static boolean IsHumbucker(int pickupID)
    {
        // Keeps bits 12 to 23 and compares them with one fixed pattern, so only the low 12 bits
        // and the top byte may vary. For example, 0x3118005 gives 0x118000 and is true, while
        // 0x3119000 gives 0x119000 and is false.
        return ((pickupID & 0xFFF000) == 0x118000);
    }

    public static boolean IsAcousticBody(int bodyID)
    {
        // Matches exactly against eight fixed IDs; any other value, including 0, is false.
        switch (bodyID)
        {
            case 0x3100012:
            case 0x3100013:
            case 0x3100014:
            case 0x3100015:
            case 0x3100016:
            case 0x3100017:
            case 0x310001A:
            case 0x310001B:
                return true;
        }
        return false;
    }

    public static boolean IsSitarBody(int bodyID)
    {
        return (bodyID == 0x3100018);
    }

    public static boolean Is12StringBody(int bodyID)
    {
        // Two of these three IDs, 0x3100013 and 0x3100015, are also in IsAcousticBody's list, so
        // one body can satisfy both checks.
        switch (bodyID)
        {
            case 0x310000D:
            case 0x3100013:
            case 0x3100015:
                return true;
        }
        return false;
    }
}
