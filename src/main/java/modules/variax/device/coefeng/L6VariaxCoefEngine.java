/*
 * Wraps a native library that turns a VWPatch description into a hardware patch byte buffer of
 * HW_PATCH_SIZE bytes. Init reads data/definitions.xml from the class path and streams each listed
 * body and pickup definition file into native code. Entries with a non-negative ID are also
 * recorded in Java lists, which GetLoadedBodyModelDefs and GetLoadedPickupModelDefs expose as
 * cached arrays. CreateHWPatch first edits the caller's patch in place, setting an alternate
 * pickup-combo sweep ID and possibly a larger load capacitance, then lets native code fill the
 * buffer. ClearDefinitions empties the Java lists and the native store together, so both reflect
 * the same load.
 */
package modules.variax.device.coefeng;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.io.xml.L6StructuredXMLDocument;
import cmn.l6java.io.xml.L6XMLParser;
import cmn.l6java.utils.L6StaticUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class L6VariaxCoefEngine
{
   
   /**
    * Default load values copied into every new VWPatch: 350 pF of capacitance and 1 MΩ of
    * resistance.
    */
   private static final float LOAD_CAPATITANCE = 350e-12f;
   private static final float LOAD_RESISTANCE = 1e6f;
   
   public static final int TAPER_LINEAR = 0;
   public static final int TAPER_LOG = 1;
   
   public static final int HW_PATCH_SIZE = 3276;
   public static final float MICROFARAD = 1e-6f;
   public static final float NANOFARAD = 1e-9f;
   public static final float K_OHMS = 1000f;
   
   /**
    * Values compared against the third column of PICKUP_COMBO_TABLE, chosen from
    * VWPatch.m_series_pickups.
    */
   private static final int COMBO_PAR = 0;
   private static final int COMBO_SER = 1;
   
   // rows of: pickup A model, pickup B model, combo type (COMBO_PAR/COMBO_SER), alternate sweep ID
   private static final int PICKUP_COMBO_TABLE[];
   
   /**
    * Definitions that loaded successfully with a non-negative model ID, kept in load order. They
    * back the arrays returned to callers.
    */
   private Vector m_body_ldefs = new Vector();
   private Vector m_pickup_ldefs = new Vector();
   private LoadedDefinition m_body_ldef_array[] = null;
   private LoadedDefinition m_pickup_ldef_array[] = null;

   /**
    * Set whenever a list changes so the matching getter rebuilds its cached array on the next
    * call.
    */
   private boolean m_rebuild_body_array = true;
   private boolean m_rebuild_pickup_array = true;
   
   /**
    * Lazily cached Class lookups, resolved through classForName on first use.
    */
   static Class engineClass;
   static Class assetsClass;
   
   /**
    * Timing harness: builds 100 patches for one fixed description and prints the average
    * milliseconds per call. It calls the native builder directly, so ApplyHacks is not applied
    * here.
    */
   public static void main(String args[])
   {
      L6VariaxCoefEngine engine;
      VWPatch patch = new VWPatch();
      int j;
      
      engine = new L6VariaxCoefEngine();
      // Passing -1 as the sub ID, it loads all definitions and then initialises native code for
      // that device.
      engine.Init(-1);

      patch.m_pickup1_enabled = true;
      patch.m_pickup2_enabled = false;
      patch.m_pickup1_modelID = 100;
      patch.m_pickup2_modelID = 12345;
      patch.m_body_modelID = 51380227;
      patch.m_pickup1_position = 2.3f;
      patch.m_pickup2_position = 2.3f;
      patch.m_pickup1_angle = 0;
      patch.m_pickup2_angle = 0f;

      byte buf[] = new byte[HW_PATCH_SIZE];
      
      System.out.println("Creating patch...");
      int loops = 100;
      float avg_time;
      
      long timer = System.currentTimeMillis();
      
      for(j=0;j<loops;j++)
      {
         engine.nativeCreateHWPatch(buf,patch);
      }
      avg_time = ((float)(System.currentTimeMillis() - timer)/(float)loops);
      
      System.out.println("done. avgtime = "+avg_time);
   }
   
   private native void nativeCreateHWPatch(byte patch[], VWPatch patch_desc);
   private native void nativeClearAllDefs();
   private native void nativeInitForDevice(int device_sub_id);
   private native boolean nativeLoadBodyDef(InputStream def, int modelID);
   private native boolean nativeLoadPickupDef(InputStream def, int modelID);
   private native boolean nativeGetPickupDefaults(int MID, VWPickupDefaults dest);
   
   /**
    * Picks the library file by platform and stops via L6Dbg.halt if it cannot be loaded. Every
    * native method above depends on this succeeding.
    */
   static
   {
      String libname;
      if(L6StaticUtils.IsWindows())
         libname = "L6VariaxCoefEngine.jnilib.win";
      else
         libname = "L6VariaxCoefEngine.jnilib.mac";
         
      if(L6StaticUtils.LoadLibrary(engineClass != null ? engineClass : (engineClass = classForName("modules.variax.device.coefeng.L6VariaxCoefEngine")), libname) == false)
         L6Dbg.halt("Could not load L6VariaxCoefEngine native library!");
      // Eleven rows of four ints (44 values), read by ApplyHacks as length/4 rows. The first two
      // rows list the same two pickups and differ only in the combo column, so series versus
      // parallel selects a different sweep ID.
      PICKUP_COMBO_TABLE = (new int[] {
             0x3110001, 0x3110000, 0x00, -2, 
             0x3110001, 0x3110000, 0x01, -3, 
             0x3110003, 0x3110002, 0x00, -4, 
             0x3110004, 0x3110003, 0x00, -5, 
             0x3118009, 0x3118008, 0x00, -6, 
             0x3118001, 0x3118000, 0x00, -7, 
             0x3110006, 0x3110005, 0x00, -8, 
             0x311000B, 0x311000A, 0x00, -9, 
             0x311000F, 0x311000E, 0x00, -10, 
             0x3118003, 0x3118002, 0x00, -11, 
             0x3118005, 0x3118004, 0x00, -12
      });
   }
   
   public L6VariaxCoefEngine()
   {
   }
   
   /**
    * Returns false, without touching native device state, when the definitions index cannot be
    * found or read.
    */
   public boolean Init(int variax_sub_id)
   {
      if(LoadDefinitions() == false)
         return false;
      nativeInitForDevice(variax_sub_id);
      return true;
   }
   
   /**
    * Marks both cached arrays stale so the getters never return entries from a previous load.
    */
   private void ClearDefinitions()
   {
      m_body_ldefs.removeAllElements();
      m_pickup_ldefs.removeAllElements();
      m_rebuild_body_array = true;
      m_rebuild_pickup_array = true;
      
      nativeClearAllDefs();
   }

   /**
    * Each call starts from an empty state. Returns false only when the index resource is missing
    * or reading it throws. A definition file that fails to load, or an element with no file
    * attribute, is skipped and does not change the true result.
    */
   public boolean LoadDefinitions()
   {
      ClearDefinitions();
      
      Class cls = getClass();
      // The path has no leading slash, so getResourceAsStream resolves it relative to this class's
      // package.
      String def_file_path = "data/definitions.xml";

      L6XMLParser parser = new L6XMLParser();
      L6StructuredXMLDocument def_doc = new L6StructuredXMLDocument();
      InputStream in;

      if((in = cls.getResourceAsStream(def_file_path)) == null)
      {
         return false;
      }
         
      try
      {
         parser.Parse(new InputStreamReader(in),def_doc);
         in.close();
      }
      catch(IOException e)
      {
         L6Dbg.ex(e);
         return false;
      }

      // If there is no definitions element, nothing is loaded but the method still returns true.
      L6StructuredXMLDocument.Element defs_elem = def_doc.FindElement("definitions");
      if(defs_elem != null)
      {
         int i, num_sub;

         num_sub = defs_elem.GetNumSubElements();
         for(i=0;i<num_sub;i++)
         {
            L6StructuredXMLDocument.Element sub_elem;
            sub_elem = defs_elem.GetSubElement(i);
            String file = sub_elem.GetAttribute("file");
            String id = sub_elem.GetAttribute("ID");
            String name = sub_elem.GetAttribute("name");
            int mid = -1;
            
            // The ID is resolved in three ways. "0x1A" is parsed as hex (26), and "42" as decimal.
            // Any other text is looked up as a public static int field of that name on L6Assets.
            // If that lookup fails, the error is logged and mid stays -1.
            if(id != null)
            {
               // allow ID to be a hex string, a decimal string, or an asset identifier
               // for integers preceeded by 0x denoting hex
               if(id != null)
               {
                  boolean is_hex = id.startsWith("0x");
                  // After the prefix is stripped, text that is not valid hex falls through to the
                  // asset lookup under the stripped name.
                  if(is_hex)
                     id = id.substring(2);
                  try // parse int
                  {
                     mid = is_hex ? Integer.parseInt(id, 16) : Integer.parseInt(id);
                  }
                  catch(NumberFormatException nfe)
                  {
                     try // not an int, try direct asset identifier
                     {
                        Class assets_cls;

                        assets_cls = (assetsClass != null ? assetsClass : (assetsClass = classForName("cmn.l6java.L6SP.L6Assets")));
                        mid = assets_cls.getField(id).getInt(null);
                     }
                     catch(Exception exc2)
                     {
                        L6Dbg.pl("Invalid asset identifier: "+id+" ("+exc2+")");   
                     }
                  }
               }
               else
                  mid = -1;
            }
            if(file != null)
            {
               // Only elements named body or pickup are loaded. Any other element name is skipped.
               if("body".equals(sub_elem.GetName()))
                  LoadBodyDef(cls, file, mid, name);
               else if("pickup".equals(sub_elem.GetName()))
                  LoadPickupDef(cls, file, mid, name);
            }
         }
      }

      return true;
   }

   /**
    * Returns the same array instance on every call until a definition is added or the lists are
    * cleared.
    */
   public LoadedDefinition[] GetLoadedBodyModelDefs()
   {
      if(m_rebuild_body_array)
      {
         m_body_ldef_array = (LoadedDefinition[])m_body_ldefs.toArray(new LoadedDefinition[m_body_ldefs.size()]);
         m_rebuild_body_array = false;
      }
      
      return m_body_ldef_array;
   }

   public LoadedDefinition[] GetLoadedPickupModelDefs()
   {
      if(m_rebuild_pickup_array)
      {
         m_pickup_ldef_array = (LoadedDefinition[])m_pickup_ldefs.toArray(new LoadedDefinition[m_pickup_ldefs.size()]);
         m_rebuild_pickup_array = false;
      }
      
      return m_pickup_ldef_array;
   }
   
   /**
    * Returns null when native code reports no defaults for this model ID. Otherwise it returns the
    * object native code filled in.
    */
   public VWPickupDefaults GetPickupDefaults(int MID)
   {
      VWPickupDefaults vwpd = new VWPickupDefaults();
      
      return nativeGetPickupDefaults(MID, vwpd) ? vwpd : null;
   }

   /**
    * The stream is handed to native code even when mid is negative. Such a definition is loaded
    * natively but never listed, because only IDs of 0 or more are recorded. A missing resource is
    * logged by name and returns false, and an IOException also yields false.
    */
   public boolean LoadBodyDef(Class cls, String file, int mid, String name)
   {
      try
      {
         InputStream in;
         
         if((in = cls.getResourceAsStream(file)) == null)
         {
            L6Dbg.pl("Could not find body model file '"+name+"'");
            return false;
         }
         boolean load_success = nativeLoadBodyDef(in, mid);
         in.close();
         if(load_success)
         {
            if(mid >= 0)
            {
               m_body_ldefs.add(new LoadedDefinition(name, mid));
               m_rebuild_body_array = true;
            }

         }
         return load_success;
      }
      catch(IOException e)
      {
      }
      
      return false;
   }

   /**
    * Mirrors LoadBodyDef for pickups, with the same rules for missing resources, negative IDs and
    * IOException.
    */
   public boolean LoadPickupDef(Class cls, String file, int mid, String name)
   {
      try
      {
         InputStream in;
         
         if((in = cls.getResourceAsStream(file)) == null)
         {
            L6Dbg.pl("Could not find pickup model file '"+name+"'");
            return false;
         }
         boolean load_success = nativeLoadPickupDef(in, mid);
         in.close();
         if(load_success)
         {
            if(mid >= 0)
            {
               m_pickup_ldefs.add(new LoadedDefinition(name, mid));
               m_rebuild_pickup_array = true;
            }
         }
         return load_success;
      }
      catch(IOException e)
      {
      }  
      return false;
   }

   /**
    * Helpers that resolve the file under data/bodies/ or data/pickups/ and record the definition
    * with a null name.
    */
   private boolean LoadBodyDef(String file, int modelID)
   {
      return LoadBodyDef(getClass(), "data/bodies/"+file, modelID, null);
   }
   
   private boolean LoadPickupDef(String file, int modelID)
   {
      return LoadPickupDef(getClass(), "data/pickups/"+file, modelID, null);
   }   
   
   /**
    * Mutates the caller's patch. The sweep ID is reset to -1 first, so a value left over from an
    * earlier call never survives.
    */
   private void ApplyHacks(VWPatch patch)
   {
      // alternate sweeps for pickup combos
      patch.m_alt_pickup_sweepID = -1;
      if(patch.m_pickup1_enabled && patch.m_pickup2_enabled)
      {
         int i;
         // The loop does not stop at a match, so the last matching row wins. For example, with
         // both pickups enabled, their IDs 0x3110000 and 0x3110001 in either order, and
         // m_series_pickups true, only the second row matches and the sweep ID becomes -3.
         for(i=0;i<PICKUP_COMBO_TABLE.length/4;i++)
         {
            int pickup1, pickup2, combo_type, pickup_sweep_id, combo_series, request_series;
            
            pickup1 = patch.m_pickup1_modelID;
            pickup2 = patch.m_pickup2_modelID;
            pickup_sweep_id = PICKUP_COMBO_TABLE[(i*4)+0];
            combo_type = PICKUP_COMBO_TABLE[(i*4)+1];
            combo_series = patch.m_series_pickups ? COMBO_SER : COMBO_PAR;
            request_series = PICKUP_COMBO_TABLE[(i*4)+2];
            if((((pickup1 == pickup_sweep_id) && (pickup2 == combo_type)) || 
                ((pickup1 == combo_type) && (pickup2 == pickup_sweep_id))) && (combo_series == request_series))
               patch.m_alt_pickup_sweepID = PICKUP_COMBO_TABLE[(i*4)+3]; 
         }
      }

      // alternate load capacitance for certain pickup models; the larger one wins
      float pickup1_loadcap = (patch.m_pickup1_enabled ? GetAltLoadCapacitance(patch.m_pickup1_modelID) : -1);
      // A disabled or unlisted pickup yields -1. If neither value is positive, m_load_c keeps
      // whatever the patch already held.
      float pickup2_loadcap = (patch.m_pickup2_enabled ? GetAltLoadCapacitance(patch.m_pickup2_modelID) : -1);
      
      if((pickup1_loadcap > 0) || (pickup2_loadcap > 0))
      {
         // The larger value wins. For example, 525e-12 against -1 gives 525e-12, and 525e-12
         // against 875e-12 gives 875e-12.
         if(pickup1_loadcap > pickup2_loadcap)
            patch.m_load_c = pickup1_loadcap;
         else
            patch.m_load_c = pickup2_loadcap;
      }
   }
   
   /**
    * Returns 525 pF or 875 pF for the listed model IDs, and -1 for any other ID.
    */
   private float GetAltLoadCapacitance(int mid)
   {
      switch(mid)
      {
         case 0x311000A:
         case 0x311000B:
         case 0x311000E:
         case 0x311000F:
         case 0x3118004:
         case 0x3118005:
            return 525e-12f;
            
         case 0x3110012:
         case 0x3110013:
            return 875e-12f;
            
         default:
      }
      
      return -1;
   }
   
   /**
    * Writes into the caller's buffer. The other overload allocates HW_PATCH_SIZE bytes for the
    * same call. Both overloads apply ApplyHacks before the native call.
    */
   public void CreateHWPatch(byte[] hw_patch_dest, VWPatch patch_desc)
   {
      ApplyHacks(patch_desc);
      nativeCreateHWPatch(hw_patch_dest, patch_desc);
   }
   
   public byte[] CreateHWPatch(VWPatch patch_desc)
   {
      byte buf[] = new byte[HW_PATCH_SIZE];
      
      ApplyHacks(patch_desc);
      nativeCreateHWPatch(buf, patch_desc);

      return buf;
   }
   
   /**
    * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError whose cause is
    * the original exception, so callers need no try block.
    */
   static Class classForName(String s)
   {                                                                 
      try
      {
         return Class.forName(s);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(classnotfoundexception);
      } 
   }

   /**
    * Mutable description of one patch, read by native code. Fields are public, and ApplyHacks
    * writes m_alt_pickup_sweepID and m_load_c.
    */
   public static class VWPatch
   {
      public boolean m_use_existing_12str;
      public boolean m_is_acoustic;
      public int m_body_modelID;
      public boolean m_pickup1_enabled;
      public boolean m_pickup2_enabled;
      public int m_pickup1_modelID;
      public int m_pickup2_modelID;
      public int m_alt_pickup_sweepID;
      public float m_pickup1_position;
      public float m_pickup2_position;
      public float m_pickup1_angle;
      public float m_pickup2_angle;
      public float m_pickup1_level;
      public float m_pickup2_level;
      public boolean m_pickup1_phasereverse;
      public boolean m_pickup2_phasereverse;
      public int m_vol_knob_taper;
      public boolean m_series_pickups;
      public float m_vol_knob_resistance;
      public float m_tone_knob_resistance;
      public float m_tone_knob_capacitance;
      public float m_load_c;
      public float m_load_r;
      public boolean m_alt_tune_enable;
      public float m_string1_tune;
      public float m_string2_tune;
      public float m_string3_tune;
      public float m_string4_tune;
      public float m_string5_tune;
      public float m_string6_tune;
      public float m_string1_mix;
      public float m_string2_mix;
      public float m_string3_mix;
      public float m_string4_mix;
      public float m_string5_mix;
      public float m_string6_mix;
      public float m_string1_delay;
      public float m_string2_delay;
      public float m_string3_delay;
      public float m_string4_delay;
      public float m_string5_delay;
      public float m_string6_delay;
      public float m_tone_knob_position;
      public boolean m_save_tone_knob;
      public int m_tone_knob_function;
      public boolean m_force_sitar;
      public float m_drone1_tune;
      public float m_drone2_tune;
      public float m_drone3_tune;
      public float m_drone4_tune;
      public float m_drone5_tune;
      public float m_trim;
      
      public int m_block_mask;

      // defaults          
      public VWPatch()
      {
         m_use_existing_12str = false;
         m_is_acoustic = false;
         // An ID of -1 marks a body or pickup as not chosen.
         m_body_modelID = -1;
         m_pickup1_enabled = false;
         m_pickup2_enabled = false;
         m_pickup1_modelID = -1;
         m_pickup2_modelID = -1;
         m_alt_pickup_sweepID = -1;
         m_pickup1_position = 0;
         m_pickup2_position = 0;
         m_pickup1_angle = 0;
         m_pickup2_angle = 0;
         m_pickup1_level = 0;
         m_pickup2_level = 0;
         m_pickup1_phasereverse = false;
         m_pickup2_phasereverse = false;
         m_vol_knob_taper = L6VariaxCoefEngine.TAPER_LINEAR;
         m_series_pickups = false;
         m_vol_knob_resistance = 500000.f;
         m_tone_knob_resistance = 500000.f;
         // 22 × 1e-9 gives 22 nF.
         m_tone_knob_capacitance = 22.0f * NANOFARAD;
         m_load_c = LOAD_CAPATITANCE;
         m_load_r = LOAD_RESISTANCE;
         
         m_alt_tune_enable = false;
         
         m_string1_tune = 0;
         m_string2_tune = 0;
         m_string3_tune = 0;
         m_string4_tune = 0;
         m_string5_tune = 0;
         m_string6_tune = 0;
         
         m_string1_mix = 0;
         m_string2_mix = 0;
         m_string3_mix = 0;
         m_string4_mix = 0;
         m_string5_mix = 0;
         m_string6_mix = 0;
         
         m_string1_delay = 0;
         m_string2_delay = 0;
         m_string3_delay = 0;
         m_string4_delay = 0;
         m_string5_delay = 0;
         m_string6_delay = 0;
         
         m_tone_knob_position = 1;
         
         m_save_tone_knob = false;
         
         m_tone_knob_function = 1;
         
         m_force_sitar = false;
         
         m_drone1_tune = 220;
         m_drone2_tune = 220;
         m_drone3_tune = 220;
         m_drone4_tune = 220;
         m_drone5_tune = 220;
         
         m_trim = 0;
         
         // -1 has every bit set.
         m_block_mask = -1;
      }
   }

   /**
    * Filled in by native code through GetPickupDefaults. The constructor leaves every flag false
    * and every position and angle at 0.
    */
   public static class VWPickupDefaults
   {
      public boolean m_has_bridge;
      public boolean m_has_middle;
      public boolean m_has_neck;
      
      public float m_bridge_pos;
      public float m_middle_pos;
      public float m_neck_pos;
      
      public float m_bridge_angle;
      public float m_middle_angle;
      public float m_neck_angle;
      
      public VWPickupDefaults()
      {
         m_has_bridge = m_has_middle = m_has_neck = false;
         m_bridge_pos = m_middle_pos = m_neck_pos = 0.f;
         m_bridge_angle = m_middle_angle = m_neck_angle = 0.f;
      }   
   }
   
   /**
    * Name and ID of one listed definition. The name is null when it came through the private
    * file-only loaders.
    */
   public static class LoadedDefinition
   {
      public String name;
      public int modelID;
      
      public LoadedDefinition(String name, int modelID)
      {
         this.name = name;
         this.modelID = modelID;
      }
   }
}
