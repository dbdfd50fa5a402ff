/*
 * Holds one patch: a set of models keyed by slot number, a name, a target device ID and version, a
 * metadata tag set and bank-related extra info. Patches can be built empty, for a device, or as
 * copies, and cloned. Model edits go through LoadModel, MoveModel and SwapModels, which keep each
 * model's own slot equal to its map key. An optional caller-supplied vector collects the models
 * that loads and moves push out. As an IFF form, reading fills the fields through the PINF chunk,
 * the PATC model list and the UNFO or INFO metadata containers, while WriteIFFContainer refreshes
 * the generated metadata and writes those parts back in that order.
 */
package cmn.l6java.patch;

import cmn.l6java.L6SP.L6Assets;
import cmn.l6java.core.IL6SafeCloneable;
import cmn.l6java.core.L6Buffer;
import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6Device;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.io.iff.IL6IFFChunk;
import cmn.l6java.io.iff.IL6IFFContainer;
import cmn.l6java.io.iff.IL6IFFWriter;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.utils.L6StaticUtils;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class L6Patch implements IL6IFFContainer, IL6SafeCloneable
{
    // patch file format version
    private static final int PATCH_FORMAT_VERSION  = 1;

    // defaults set from the app level
    private static String DEFAULT_CREATOR_APP_NAME;
    /**
     * Both defaults stay null and 0 until SetDefaultCreatorApp and SetDefaultCreatorAppVersion are
     * called, and Init copies them into each new patch's metadata, so they must be set before
     * patches are created.
     */
    private static int DEFAULT_CREATOR_APP_VERSION;
     
    // patch types
    public static final int PATCH             = 0;
    /**
     * These type values pick the IFF form code in GetIFFContainer_FourCharCode and decide whether
     * UpdateMetaNotesForSetup writes notes.
     */
    public static final int FX_SETUP          = 1;
    public static final int AMP_SETUP         = 2;

    //----------------------------
    protected int               m_type;

    // model list, keyed by slot
    protected HashMap           m_models;   

    // general info fields
    protected String            m_name;

    // target device
    protected int               m_target_device_MIDI_ID;
    /**
     * The constructors create this object and the rest of the class only changes its value through
     * Set, so it is never shared with another patch.
     */
    protected L6Version         m_target_device_version;

    // meta data
    protected L6MetaTagSet      m_meta;

    // patch metadata
    protected ExtraInfo         m_extra_info;

    // used for undo, patch<->bank cmd, etc
    protected Vector            m_displaced_models;


       

    //========================================================================
    //======     CTOR'S     ==================================================
    public L6Patch()
    {
        // Every constructor first puts each field in its empty state, so a later step such as
        // CopyFrom or Init always works on valid objects.
        m_type                  = PATCH;
        m_models                = new HashMap();
        m_name                  = "";
        m_target_device_MIDI_ID = -1;
        m_target_device_version = new L6Version( 0 );
        m_meta                  = new L6MetaTagSet( true );
        m_extra_info            = new ExtraInfo();
        m_displaced_models      = null;
 
        // Init writes the static creator defaults into the new meta set, so GetCreatorApp reports
        // the current application until it is overwritten.
        Init();
    }

    public L6Patch( int type )
    {
        m_type                  = PATCH;
        m_models                = new HashMap();
        m_name                  = "";
        m_target_device_MIDI_ID = -1;
        m_target_device_version = new L6Version( 0 );
        m_meta                  = new L6MetaTagSet( true );
        m_extra_info            = new ExtraInfo();
        m_displaced_models      = null;
 
        Init();
        // The type is set after Init, so the creator metadata is the same for every type.
        SetType( type );
    }

    public L6Patch( String name, L6Device target_device )
    {
        this( name, target_device.GetDeviceID(), target_device.GetDeviceVersion() );
    }

    public L6Patch( String name, int target_device_MIDI_ID, int target_device_version )
    {
        m_type                  = PATCH;
        m_models                = new HashMap();
        m_name                  = "";
        m_target_device_MIDI_ID = -1;
        m_target_device_version = new L6Version( 0 );
        m_meta                  = new L6MetaTagSet( true );
        m_extra_info            = new ExtraInfo();
        m_displaced_models      = null;
 
        Init();

        m_name                  = name;
        m_target_device_MIDI_ID = target_device_MIDI_ID;
        // Init runs before the name and target are set, so creator info comes from the defaults,
        // while name and device come from the arguments.
        SetTargetDeviceVersion( target_device_version );
    }

    public L6Patch( L6Patch src_patch, String name, int target_device_MIDI_ID, int target_device_version )
    {
        m_type                  = PATCH;
        m_models                = new HashMap();
        m_name                  = "";
        m_target_device_MIDI_ID = -1;
        m_target_device_version = new L6Version( 0 );
        m_meta                  = new L6MetaTagSet( true );
        m_extra_info            = new ExtraInfo();
        m_displaced_models      = null;

        // Init is not called here, so the creator info is whatever the source's cloned meta set
        // holds, and the meta set is null if the source's is null.
        CopyFrom( src_patch, true );

        m_name                  = name;
        m_target_device_MIDI_ID = target_device_MIDI_ID;
        SetTargetDeviceVersion( target_device_version );
    }

    public int GetType() { return m_type; }

    public void SetType( int type ) { m_type = type; }

    //========================================================================
    private void Init()
    {
        // start out by setting the creator info to the default.
        OverwriteCreatorInfo();
    }

    //--------------------------------------------------------------
    public  void    OverwriteCreatorInfo()
    {
        // A null default name or a version of 0 is passed through as it stands.
        SetCreatorApp( DEFAULT_CREATOR_APP_NAME );
        SetCreatorAppVersion( DEFAULT_CREATOR_APP_VERSION );
    }


    //========================================================================
    public  L6Model         GetModel( int slot )
    {
        // The slot is boxed because the map is keyed by Integer, and an empty slot gives null.
        return (L6Model) m_models.get( new Integer( slot ) );
    }

    public  Iterator        GetModelIterator()
    {
        return m_models.values().iterator();
    }

    /** 
        Enables "undo list" capture. When run, all future model load/move actions will add
        the displaced models to the supplied vector. This enables model displacement capture for
        bank edits, undo cmds, etc. Must be called with null to discontinue.
    */
    public  void    CaptureDisplaced( Vector displaced_models )
    {
        // Passing null turns capture off, and while capture is on each displacing call appends to
        // the caller's vector.
        m_displaced_models = displaced_models;
    }

    public  L6Model         LoadModel( L6Model model )
    {
        // always return displaced model

        Integer  slot_int        = new Integer( model.GetSlot() );

        // HashMap.put returns the model that was under this slot, or null if the slot was empty,
        // and that value is the return value.
        L6Model  displaced_model = (L6Model) m_models.put( slot_int, model );

        if ( m_displaced_models != null )
        {
            // A null entry is appended when the slot was empty.
            m_displaced_models.add( displaced_model );
        }
        
        return displaced_model;   
    }

    public  L6Model         LoadModel( L6Model model, int slot )
    {
        // The slot is set on the model before the put, so the map key and the model's own slot
        // always agree.
        model.SetSlot( slot );

        return LoadModel( model );
    }

    public  L6Model         UnloadModel( int slot )
    {
        Integer  slot_int = new Integer( slot );

        // Removed models are not added to the displaced vector, and the return value is null when
        // the slot was already empty.
        return (L6Model) m_models.remove( slot_int );
    }

    public  L6Model         UnloadModel( L6Model model )
    {
        // A null model returns null without touching the map, and a non-null model is removed by
        // its slot, even if that slot holds a different model object.
        if ( model == null ) return null;
        
        Integer  slot_int = new Integer( model.GetSlot() );

        return (L6Model) m_models.remove( slot_int );
    }

    public  boolean         MoveModel( int curr_slot, int dst_slot )
    {
        return MoveModel( curr_slot, dst_slot, true );
    }

    public  boolean         MoveModel( int curr_slot, int dst_slot, boolean displace )
    {
        Integer    curr_slot_int = new Integer( curr_slot );
        Integer    dst_slot_int  = new Integer( dst_slot );
        L6Model    prev_model_at_curr;
        L6Model    prev_model_at_dst = null;

        // no model exists at curr slot
        prev_model_at_curr = (L6Model) m_models.get( curr_slot_int );

        // A move from an empty slot changes nothing and returns false.
        if ( prev_model_at_curr == null )
        {
            return false;
        }

        // a model already exists at the target slot
        if ( m_models.get( dst_slot_int ) != null )
        {
            if ( displace == false )
            {
                // With displace false, an occupied destination cancels the move and leaves both
                // slots as they were.
                return false;
            }

            // displace model
            prev_model_at_dst = (L6Model) m_models.remove( dst_slot_int );

            if ( m_displaced_models != null )
            {
                // Only a model that was really in the destination is recorded, so no null entry is
                // added here.
                m_displaced_models.add( prev_model_at_dst );
            }
        }

        // move model to new slot
        prev_model_at_curr.SetSlot( dst_slot );
        // The old key is removed before the new one is put, and the model's slot is set first to
        // keep key and slot equal. For example, moving from 2 to 5 leaves the model under key 5
        // with GetSlot() returning 5.
        m_models.remove( curr_slot_int );
        m_models.put(    dst_slot_int, prev_model_at_curr );

        return true;
    }

    public  boolean         MoveModel( L6Model model, int dst_slot )
    {
        // containsValue scans every model, and a model not in this patch returns false.
        if ( m_models.containsValue( model ) == false )
        {
            return false;
        }

        // This overload swaps instead of displacing: a model already at dst_slot moves to the
        // given model's old slot, and nothing goes to the displaced vector.
        SwapModels( model.GetSlot(), dst_slot );

        return true;
    }

    public  void            SwapModels( int model_A_slot, int model_B_slot )
    {
        Integer  slot_int_A = new Integer( model_A_slot );
        Integer  slot_int_B = new Integer( model_B_slot );
        L6Model  model_A;
        L6Model  model_B;
        
        // Both models are removed before either is put back, so the first put cannot overwrite the
        // second model.
        model_A = (L6Model) m_models.remove( slot_int_A );
        model_B = (L6Model) m_models.remove( slot_int_B );

        // note: must update slots before adding values.
        if ( model_A != null )
        {
            // If model A is at slot 1 and model B at slot 2, A gets slot 2 and B slot 1. If only A
            // exists, it moves to slot 2 and slot 1 is left empty.
            model_A.SetSlot( model_B_slot );
        }

        if ( model_B != null )
        {
            model_B.SetSlot( model_A_slot );
        }

        // reinsert models under their swapped slots
        if ( model_A != null )
        {
            // When both slots are the same, B is null after A's removal, so A is simply put back
            // in its own slot.
            m_models.put( slot_int_B, model_A );
        }

        if ( model_B != null )
        {
            m_models.put( slot_int_A, model_B );
        }
    }

    public  boolean         IsModelLoaded( int slot )
    {
        L6Model model = GetModel( slot );

        // null => not loaded
        if ( model == null )
        {
            return false;
        }
       
        // model in slot => loaded
        return true;
    }
   
    public  void            UnloadAllModels()
    {
        // The displaced vector is not fed here, so cleared models are not captured.
        m_models.clear();
    }

    public  int             NumModels()
    {
        return m_models.size();
    }

    public  L6Model         FindModelInstance( int[] model_IDs, int[] model_slots, int instance_num )
    {
        // Slots are searched in array order, and the first model whose ordinal equals instance_num
        // and whose ID is any of model_IDs wins. With slots {4, 7}, IDs {10, 11} and instance 1, a
        // model in slot 7 with ID 11 and ordinal 1 is returned only if slot 4 does not also match.
        for( int slot_index = 0; slot_index < model_slots.length; slot_index++ )
        {
            L6Model model = GetModel( model_slots[slot_index] );

            if ( model != null && model.GetOrdinal() == instance_num )
            {
                for( int id_index = 0; id_index < model_IDs.length; id_index++ )
                {
                    if ( model.GetID() == model_IDs[id_index] )
                    {
                        return model;
                    }
                }
            }
        }

        // Empty arrays or no match give null.
        return null; // couldnt find it
    }
   
    //========================================================================
    public  L6MetaTagSet    GetMeta()
    {
        return m_meta;
    }

    public  L6MetaTagSet    GetValidMeta()
    {
        // A null meta set, left by SetMeta(null) or a copy from a patch without meta, is replaced
        // by a new set here, so the setters below always have a set to write into.
        if ( m_meta == null )
        {
            m_meta = new L6MetaTagSet( true );
        }

        return m_meta;
    }

    public  String          GetCreatorApp()
    {
        if ( m_meta == null )
        {
            // Unlike the setters, the getters do not create a meta set and report null or 0
            // instead.
            return null;
        }

        return L6PatchMetaTagWrapper.GetCreatorApp( m_meta );
    }

    public  int             GetCreatorAppVersion()
    {
        if ( m_meta == null )
        {
            return 0;
        }

        String ver_str = L6PatchMetaTagWrapper.GetCreatorAppVersionString( m_meta );

        if ( ver_str == null )
        {
            return 0;
        }

        // The stored tag is a version string, so it is parsed back into the int form, and a
        // missing tag gives 0.
        return L6Version.ParseVersionString( ver_str );
    }

    public  void   SetCreatorApp( String app_name )
    {
        L6PatchMetaTagWrapper.SetCreatorApp( GetValidMeta(), app_name );
    }

    public  void   SetCreatorAppVersion( int version )
    {
        // The int version is turned into a string before it is stored in the meta tags.
        L6PatchMetaTagWrapper.SetCreatorAppVersionString( GetValidMeta(), L6Version.ToString( version, true ) );
    }

    public  static  void   SetDefaultCreatorApp( String app_name ) { DEFAULT_CREATOR_APP_NAME = app_name; }

    public  static  void   SetDefaultCreatorAppVersion( int version ) { DEFAULT_CREATOR_APP_VERSION = version; }

    public  void    SetMeta( L6MetaTagSet meta_tag_set )
    {
        // The set is stored by reference, so later changes by the caller show up in this patch.
        m_meta = meta_tag_set;
    }

    public  String  GetName()
    {
        return m_name;
    }

    public  void    SetName( String name )
    {
        m_name = name;
    }

    public  int     GetTargetMIDIID()
    {
        return m_target_device_MIDI_ID;
    }

    public  void    SetTargetMIDIID( int MIDI_ID )
    {
        m_target_device_MIDI_ID = MIDI_ID;
    }

    public  L6Version   GetTargetDeviceVersion()
    {
        return m_target_device_version;
    }

    public  void    SetTargetDeviceVersion( int version )
    {
        // The existing version object is updated in place and not replaced.
        m_target_device_version.Set( version );
    }

    public Object clone()
    {
        // The no-argument constructor runs Init first, then CopyFrom replaces name, meta, models,
        // target and type, while extra info stays at its fresh defaults.
        L6Patch clone = new L6Patch();

        clone.CopyFrom( this, true );

        return clone;
    }

    public L6Patch Clone()
    {
        return (L6Patch) clone();
    }

    //========================================================================
    public  void    CopyFrom( L6Patch src_patch, boolean copy_meta )
    {
        // Copying from itself is skipped, because clearing m_models would otherwise empty the
        // source before its models are iterated.
        if ( src_patch == this )
        {
            return;
        }

        try 
        {
            // generic patch data.
            SetName( src_patch.GetName() );

            if ( copy_meta == true )
            {
                // The meta set is cloned, and a source with null meta leaves this patch with null
                // meta.
                SetMeta( src_patch.GetMeta() == null ? null: (L6MetaTagSet) src_patch.GetMeta().clone() );
            }

            m_models.clear();

            Iterator  model_iter = src_patch.m_models.values().iterator();

            // copy models from supplied patch
            while( model_iter.hasNext() )
            {
                L6Model  model        = (L6Model) model_iter.next();

                L6Model model_clone = (L6Model) model.clone();

                // Each clone goes through LoadModel, so it keeps its own slot as the key and any
                // active displaced capture sees the loads.
                LoadModel( model_clone );
            }
        }
        catch( CloneNotSupportedException ex )
        {
        }

        // These fields are outside the try block, so they are copied even when a model clone
        // throws and the rest of the model list is left uncopied.
        SetTargetMIDIID( src_patch.GetTargetMIDIID() );
        SetType(         src_patch.GetType()         );
        m_target_device_version.Set( src_patch.m_target_device_version );
    }

    public  void    CopyExtraInfoFrom( L6Patch src_patch )
    {
        // The parent bank is shared by reference with the source, while index and flags are copied
        // as values.
        m_extra_info.CopyFrom( src_patch.m_extra_info );
    }

    public  void    CopyModelDataFrom( L6Patch src_patch )
    {
        // Only the model list is replaced, and name, meta, type and target stay as they were. A
        // clone failure stops the copy at that model.
        try 
        {
            m_models.clear();

            Iterator  model_iter = src_patch.m_models.values().iterator();

            // copy models from supplied patch
            while( model_iter.hasNext() )
            {
                L6Model  model        = (L6Model) model_iter.next();

                L6Model model_clone = (L6Model) model.clone();

                LoadModel( model_clone );
            }
        }
        catch( CloneNotSupportedException ex )
        {
        }
    }

    //========================================================================
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append( "Patch: " );
        buffer.append( m_name );

        return buffer.toString();
    }

    public  void    UpdateGeneratedMetaData()
    {
        // Both steps write into the meta set through GetValidMeta, so they create one if it is
        // missing.
        UpdateMetaAmpName();
        UpdateMetaNotesForSetup();
    }

    public  void    UpdateMetaModifiedDateMetaToNow()
    {
        // The date is stored as milliseconds since the epoch.
        L6PatchMetaTagWrapper.SetDate( GetValidMeta(), System.currentTimeMillis() );
    }

    public  void    UpdateMetaAmpName()
    {
        String  amp_name = null;

        // The amp model is looked up under a fixed slot key chosen by device family, and its name
        // comes from the asset table for that device.
        if (     L6ProductConstants.IsSharcTone( m_target_device_MIDI_ID )
              || L6ProductConstants.IsPOD2( m_target_device_MIDI_ID )
            )
        {
            L6Model  amp_model = GetModel( 0x00030000 );

            if ( amp_model != null )
            {
                amp_name = L6Assets.GetAssetName( amp_model.GetID(), m_target_device_MIDI_ID );
            }
        }
        else if ( L6ProductConstants.IsVetta( m_target_device_MIDI_ID ) )
        {
            L6Model  pre_amp_model  = GetModel( 0x01030000 );
            L6Model  post_amp_model = GetModel( 0x01040000 );

            String   pre_amp_name  = null;
            String   post_amp_name = null;

            if ( pre_amp_model != null )
            {
                pre_amp_name = L6Assets.GetAssetName( pre_amp_model.GetID(), m_target_device_MIDI_ID );
            }

            if ( post_amp_model != null )
            {
                post_amp_name = L6Assets.GetAssetName( post_amp_model.GetID(), m_target_device_MIDI_ID );
            }

            // For this device family both names are joined with a comma, pre-amp first.
            amp_name = pre_amp_name + ", " + post_amp_name;        
        }

        // For devices outside the tested families amp_name is still null here, and that null is
        // what gets stored.
        L6PatchMetaTagWrapper.SetAmp( GetValidMeta(), amp_name );
    }

    /** 
        Generates the notes of amp setups: a read-only summary naming the cab model(s).
        Nothing is generated for other patch types.
    */
    public  void    UpdateMetaNotesForSetup()
    {
        String  notes = "";

        // Only amp setups write comments, and doing so replaces any existing comments. For an amp
        // setup on a device outside both families an empty string is stored.
        if ( GetType() == L6Patch.AMP_SETUP )
        {
            if (     L6ProductConstants.IsSharcTone( m_target_device_MIDI_ID )
                  || L6ProductConstants.IsPOD2( m_target_device_MIDI_ID )
                )
            {
                L6Model  cab_model = GetModel( 0x00030001 );

                if ( cab_model != null )
                {
                    notes += "Cab: " + L6Assets.GetAssetName( cab_model.GetID(), m_target_device_MIDI_ID );
                }
            }
            else if ( L6ProductConstants.IsVetta( m_target_device_MIDI_ID ) )
            {
                L6Model  pre_cab_model  = GetModel( 0x01030001 );
                L6Model  post_cab_model = GetModel( 0x01040001 );

                String   pre_cab_name  = null;
                String   post_cab_name = null;

                if ( pre_cab_model != null )
                {
                    pre_cab_name = L6Assets.GetAssetName( pre_cab_model.GetID(), m_target_device_MIDI_ID );
                }

                if ( post_cab_model != null )
                {
                    post_cab_name = L6Assets.GetAssetName( post_cab_model.GetID(), m_target_device_MIDI_ID );
                }

                notes += "Cab: " + pre_cab_name + ", " + post_cab_name;        
            }        

            L6PatchMetaTagWrapper.SetComments( GetValidMeta(), notes );
        }
        else if ( GetType() == L6Patch.FX_SETUP )
        {
            // no notes are generated for fx setups
        }
    }

    /**
        Returns the temp param with the given id from the temp model in slot -1,
        or null if there is no temp model.
    */
    public  L6ModelParam    GetTempParam( int pid )
    {
        // Slot -1 holds the temp model, kept in the same map as the regular models.
        L6Model   model = GetModel( -1 );

        if ( model == null )
        {
            return null;
        }

        // The false argument makes FindParam look the param up without creating it, unlike
        // CreateTempParam.
        return model.FindParam( pid, false );
    }

    /**
        Returns the temp param with the given id, creating the temp model and the param if needed.
    */
    public  L6ModelParam    CreateTempParam( int pid )
    {
        L6Model   model = GetModel( -1 );

        if ( model == null )
        {
            // The new temp model is loaded through LoadModel, so an active displaced capture
            // receives a null entry for the empty slot.
            model = new L6Model( -1, -1, true, 0 );

            LoadModel( model, -1 );
        }

        return model.FindParam( pid, true );
    }

    final public  ExtraInfo     GetExtraInfo()
    {
        return m_extra_info;
    }
    
    final public  void          SetTranslatedFlag()
    {
        // The flag is one bit in m_flags: with flags 0 this gives 1, and ClearTranslatedFlag ANDs
        // with ~1 so that only that bit is cleared.
        m_extra_info.m_flags |= ExtraInfo.FLAG_WAS_TRANSLATED;
    }

    final public  void          ClearTranslatedFlag()
    {
        m_extra_info.m_flags &= ~ExtraInfo.FLAG_WAS_TRANSLATED;
    }
    
    final public  boolean       GetTranslatedFlag()
    {
        return ( ( m_extra_info.m_flags & ExtraInfo.FLAG_WAS_TRANSLATED ) != 0 );
    }

    //======================================================================
    // IL6IFFContainer
    //======================================================================
    public  int              AddIFFChunk( int fcc, L6Buffer buffer )
    {
        // The PINF chunk's reader writes straight into this patch's name, target ID and version,
        // because the inner class changes the outer fields.
        if ( fcc == L6IFF_FCC.PINF )
        {
            PINF_Chunk  chunk = new PINF_Chunk();

            chunk.ReadIFFChunk( buffer );
            
            return 2;
        }
        
        return 1;
    }

    public  IL6IFFContainer   AddIFFContainer( int fcc )
    {
        if ( fcc == L6IFF_FCC.PATC )
        {
            // Models are cleared as the PATC list opens, and the container clears them again when
            // it closes, before it installs the models it read.
            m_models.clear();
            
            return new PATC_Container();
        }
        else if ( fcc == L6IFF_FCC.UNFO )
        {
            // flush current meta data
            m_meta = new L6MetaTagSet( true );

            return m_meta;
        }
        else if ( fcc == L6IFF_FCC.INFO )
        {
            // flush current meta data
            m_meta = new L6MetaTagSet( false );

            return m_meta;
        }
            
        // Any other nested container code gets null.
        return null;
    }

    public  int              GetIFFContainer_FourCharCode()
    {
        switch( m_type )
        {
            case PATCH:
                return L6IFF_FCC.L6PA;

            case FX_SETUP:            
                return L6IFF_FCC.L6FS;
            
            case AMP_SETUP:           
                return L6IFF_FCC.L6AS;
        }

        // A type outside the three constants is written as a flat patch form.
        return L6IFF_FCC.L6PA; // default to flat patch        
    }

    public  IL6IFFContainer   CloseIFFContainer()
    {
        // Closing returns this patch itself, because nothing is buffered at this level.
        return this;
    }
    
    public  int             GetIFFContainer_Type()
    {
        return L6IFF_FCC.FORM;
    }

    public  void            WriteIFFContainer( IL6IFFWriter writer )
    {
        // update metadata
        UpdateGeneratedMetaData();

        // update last modification date
        UpdateMetaModifiedDateMetaToNow();
       
        // The parts are written in the order header chunk, model list, then metadata.
        writer.WriteChunk( new PINF_Chunk() );

        writer.WriteContainer( new PATC_Container() );
            
        if ( m_meta != null )
        {
            writer.WriteContainer( m_meta );
        }
        else
        {
            // The new empty set is written but not stored in m_meta.
            writer.WriteContainer( new L6MetaTagSet( true ) );
        }
    }

    //======================================================================
    //======================================================================

    public  void    Dump( PrintStream output_stream, String prepend_str, boolean verbose )
    {
        output_stream.print( prepend_str );
        output_stream.println( "Patch" );

        output_stream.print( prepend_str );
        output_stream.println( "|--Name: '" + GetName() + "'" );

        output_stream.print( prepend_str );
        output_stream.println( "|--Target dev ID = 0x" + Integer.toHexString( GetTargetMIDIID() ) );

        output_stream.print( prepend_str );
        output_stream.println( "|--Target dev version = " + m_target_device_version );
        
        output_stream.print( prepend_str );
        output_stream.println( "|--# of models: " + NumModels() );

        output_stream.print( prepend_str );
        output_stream.println( "|--Model List" );

        Iterator  model_iter = GetModelIterator();

        while( model_iter.hasNext() )
        {
            L6Model  model = (L6Model) model_iter.next();

            if ( model == null )
            {
                output_stream.print( prepend_str );
                output_stream.println( "  null model in patch! wtf???");
            }
            else
            {
                // Each model is dumped with a deeper prefix, so the output reads as a tree under
                // the patch's fields.
                model.Dump( output_stream, prepend_str + "|  |", verbose );
            }
        }

        output_stream.println();
    }

    //============================================================
    //============================================================
    //============================================================
    /**
      Private internal patch file header.
    */
    private class PINF_Chunk implements IL6IFFChunk
    {
        public int  GetIFFChunk_FourCharCode()
        {
            return L6IFF_FCC.PINF;
        }

        public boolean ReadIFFChunk( L6Buffer buf )
        {
            // The fields are read in the same fixed order that WriteIFFChunk writes them: format
            // version, target ID, a 32-character Unicode name, then the device version.
            int  format_version = buf.Read32();
            
            if ( format_version != PATCH_FORMAT_VERSION )
            {
            }
            
            m_target_device_MIDI_ID = buf.Read32();
            // The name is read as a fixed-width field, and ZeroTerminate is applied to the result
            // before it is stored.
            m_name                  = L6StaticUtils.ZeroTerminate( buf.ReadUnicodeString( 32 ) );

            // read device version as a single 32bit value
            m_target_device_version.Set( buf.Read32() );

            return true;
        }

        public void WriteIFFChunk( L6Buffer buf )
        {
            // The current format version is always written, whatever version was read.
            buf.Write32( PATCH_FORMAT_VERSION );
            buf.Write32( m_target_device_MIDI_ID );
            buf.WriteUnicodeString( m_name, 32 );
        
            // write a single 32bit version bitfield
            buf.Write32( m_target_device_version.GetInt() );
        }

    }

    //============================================================
    //============================================================
    //============================================================
    private class PATC_Container implements IL6IFFContainer 
    {
        /**
         * Models are collected here while the list is read and are installed into the patch only
         * when the container closes.
         */
        private Vector    m_temp_model_vector = new Vector();

        public int  GetIFFContainer_FourCharCode()
        {
            return L6IFF_FCC.PATC;
        }

        public int     GetIFFContainer_Type()
        {
            return L6IFF_FCC.LIST;
        }

        public IL6IFFContainer   AddIFFContainer( int fcc )
        {
            if ( fcc == L6IFF_FCC.MODL )
            {
                // Each MODL container gets a new empty model that the reader then fills, and other
                // nested codes get null.
                L6Model model = new L6Model( 0, 0, false, 0 );

                m_temp_model_vector.add( model );
                
                return model;
            }
            
            return null;
        }

        public  int     AddIFFChunk( int fcc, L6Buffer buffer )
        {
            // Chunks directly inside the model list are ignored.
            return 1;
        }

        public IL6IFFContainer   CloseIFFContainer()
        {
            // flush existing model set
            m_models.clear();

            // load up and install new models in temp model vector
            for( int index = 0; index < m_temp_model_vector.size(); index++ )
            {
                L6Model model = (L6Model) m_temp_model_vector.get( index );

                // load model to it's defined slot
                Integer  integer = new Integer( model.GetSlot() );
                // Models are put straight into the map under the slot they read, skipping
                // LoadModel and displaced capture, so a later model with the same slot replaces an
                // earlier one.
                m_models.put( integer, model );
            }
            
            // The vector is emptied so the same container does not install these models again.
            m_temp_model_vector.clear();

            return this;
        }

        public void  WriteIFFContainer( IL6IFFWriter writer )
        {
            // All models are written in the map's iteration order, which does not follow slot
            // order.
            writer.WriteObjects( m_models.values().iterator() );
        }
    }

    //==================================================================================
    //==================================================================================
    //==================================================================================
    public class ExtraInfo
    {
        /**
         * This is a bit mask for m_flags.
         */
        public  static final int  FLAG_WAS_TRANSLATED = 1;

        public L6PatchBank       m_parent_bank;
        public int               m_index_into_parent_bank;

        // flags. contains bitfld of flags as defined above
        public int               m_flags;
        

        public  ExtraInfo()
        {
            m_parent_bank            = null;
            // An index of -1 and a null bank mean the patch has no parent bank.
            m_index_into_parent_bank = -1;

            m_flags = 0;
        }

        /**
            Resets the parent bank link and the flags.
        */
        public void  Invalidate()
        {
            // This puts every field back to the constructor values.
            m_index_into_parent_bank = -1;
            m_parent_bank            = null;

            m_flags = 0;
        }

        /**
            Copies src extra info.
        */
        public  void  CopyFrom( ExtraInfo edi )
        {
            // The bank is shared by reference, so both objects point at the same bank.
            m_parent_bank            = edi.m_parent_bank;
            m_index_into_parent_bank = edi.m_index_into_parent_bank;

            m_flags = edi.m_flags;
        }
    }
}
