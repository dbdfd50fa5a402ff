/*
 * Associates parameter values with arbitrary objects, so a value can be shown or converted as its
 * object and an object can be turned back into its value. Each AddObjectValuePair stores one
 * ObjectValuePair in two maps: m_entries, keyed by a copy of the value, and m_object_map, keyed by
 * the object. Value-to-object lookups (ToObject, ToString, Quantize) all go through FindPair under
 * the current fuzzy mode, while FromObject uses m_object_map. Each pair records its insertion
 * position, which compare uses to restore insertion order.
 */
package cmn.l6java.patch;

import cmn.l6java.core.L6ValueUnionRef;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

@SuppressWarnings({"rawtypes", "unchecked"})
public class L6AssociationFormat extends L6ParamFormat implements Comparator 
{
   /** maps L6ValueUnionRef's to an ObjectValuePair		*/
   private HashMap m_entries = new HashMap();			
   /** maps an object to an ObjectValuePair		*/
   private HashMap m_object_map = new HashMap();			

   // Lookup modes for FindPair: EXACT is a hash lookup, and the FUZZY_SNAP modes scan every pair
   // for the closest value below, above or on either side.
   public static final int EXACT = 0;
   public static final int FUZZY_SNAP_LOW = 1;
   public static final int FUZZY_SNAP_HIGH = 2;
   public static final int FUZZY_SNAP_NEAREST = 3;

   protected int m_fuzzy_mode = EXACT;
   // Off by default; only Quantize reads it.
   private boolean m_quantize = false;

   public L6AssociationFormat()
   {
      this( EXACT );
   }

   public L6AssociationFormat( int fuzzy_mode )
   {
      m_fuzzy_mode = fuzzy_mode;
   }

   public void SetFuzzyMode( int mode )
   {
      m_fuzzy_mode = mode;
   }

   public void SetQuantized( boolean quantize )
   {
      m_quantize = quantize;
   }

   // The lookup uses m_fuzzy_mode, as set by the constructor or SetFuzzyMode.
   public ObjectValuePair GetPairForValue( L6ValueUnionRef value, int mode )
   {
      return FindPair( value, m_fuzzy_mode );
   }

   public Collection GetAllPairs()
   {
      return m_entries.values();
   }

   // Copies the pairs and sorts them with this class's compare, which gives the order they were
   // added in, since each pair's order is the entry count at the time it was added.
   public Vector GetAllPairsOrdered()
   {
      Collection c = m_entries.values();
      Vector v = new Vector(c.size());
      v.addAll(c);
      
      Collections.sort(v, this);
      
      return v;
   }

   public Object ToObject( L6ValueUnionRef value, int mode )
   {
      ObjectValuePair pair = FindPair( value, m_fuzzy_mode );
      return ( pair == null ? null : pair.object );
   }

   // A pair passed in directly is copied out without a map lookup; any other object must have been
   // registered through AddObjectValuePair, otherwise false is returned and dest_value is left as
   // it was.
   public boolean FromObject( Object object, L6ValueUnionRef dest_value )
   {
      if( object instanceof ObjectValuePair )
      {
         dest_value.Copy( ((ObjectValuePair)object).value );
         return true;
      }

      ObjectValuePair pair = (ObjectValuePair)m_object_map.get(object);
      if( pair != null )
      {
         dest_value.Copy( pair.value );
         return true;
      }
      return false;  // no mapping exists?
   }

   public boolean FromString( String str, L6ValueUnionRef dest_value, L6ParamDefinition param_def )
   {
      return false;  // not yet implemented
   }

   public String ToString( L6ValueUnionRef value, L6ParamDefinition param_def, int mode )
   {
      ObjectValuePair pair = FindPair( value, m_fuzzy_mode );
      // Falls back to the raw value's text when no pair matches or when the matched pair holds a
      // null object.
      return ( pair == null || pair.object == null ? value.toString() : pair.object.toString() );
   }

   protected ObjectValuePair FindPair( L6ValueUnionRef value, int fuzzy_mode )
   {
      if( fuzzy_mode == EXACT )
      {
         return (ObjectValuePair)m_entries.get(value);
      }
      else
      {
         // A negative min_diff marks that no candidate has been found yet, so the first qualifying
         // pair is taken; if no pair qualifies, the result is null. With pairs at 0, 5 and 10 and
         // v = 7, LOW picks 5 (diff 2), HIGH picks 10 (diff 3) and NEAREST picks 5.
         float min_diff = -1.0f;
         ObjectValuePair closest = null;
         float v = value.GetAsFloat();
         
         Vector values = new Vector(m_entries.values());
         
         for( int i=0; i<values.size(); i++ )
         {
            ObjectValuePair check_pair = (ObjectValuePair)values.get(i);
            if( check_pair == null )
            {
               continue;
            }

            float diff = v - check_pair.value.GetAsFloat();
            if( fuzzy_mode == FUZZY_SNAP_NEAREST )
            {
               if( diff < 0.0f )
               {
                  diff = -diff;
               }
               // The <= lets a later pair in HashMap iteration order win a tie, for example v = 5
               // between pairs at 0 and 10.
               if( (diff <= min_diff) || (min_diff<0) )
               {
                  min_diff = diff;
                  closest = check_pair;
               }
            }
            else if( fuzzy_mode == FUZZY_SNAP_LOW )
            {
               if( diff >= 0.0f )
               {
                  if( (diff <= min_diff) || (min_diff<0) )
                  {
                     min_diff = diff;
                     closest = check_pair;
                  }
               }
            }
            else if( fuzzy_mode == FUZZY_SNAP_HIGH )
            {
               // Negating turns the difference into pair value minus v, so only pairs at or above
               // v qualify.
               diff = -diff;
               if( diff >= 0.0f )
               {
                  if( (diff <= min_diff) || (min_diff<0) )
                  {
                     min_diff = diff;
                     closest = check_pair;
                  }
               }
            }
         }
         return closest;
      }
   }

   public void RemoveAllObjectValuePairs()
   {
      m_entries.clear();
      m_object_map.clear();
   }

   public ObjectValuePair AddObjectValuePair( L6ValueUnionRef value, Object object )
   {
      // The order is the entry count before insertion, so the first pair gets 0. A value that is
      // already present replaces its m_entries entry without growing the map, while the old pair
      // stays in m_object_map under its object.
      ObjectValuePair pair = new ObjectValuePair( value, object, m_entries.size() );

      // need to create a new L6ValueUnionRef, since the value could change after the pair is created:
      L6ValueUnionRef new_ref = new L6ValueUnionRef();
      new_ref.Copy( value );
      
      m_entries.put( new_ref, pair );
      m_object_map.put( object, pair );
      return pair;
   }

   public ObjectValuePair AddObjectValuePair( int value, Object object )
   {
      ObjectValuePair pair = new ObjectValuePair( value, object, m_entries.size() );
      L6ValueUnionRef union_ref = new L6ValueUnionRef();
      union_ref.SetInt( value );

      m_entries.put( union_ref, pair );
      m_object_map.put( object, pair );
      return pair;
   }

   public ObjectValuePair AddObjectValuePair( float value, Object object )
   {
      ObjectValuePair pair = new ObjectValuePair( value, object, m_entries.size() );
      L6ValueUnionRef union_ref = new L6ValueUnionRef();
      union_ref.SetFloat( value );

      m_entries.put( union_ref, pair );
      m_object_map.put( object, pair );
      return pair;
   }

   // The array follows HashMap iteration order, not insertion order; GetAllPairsOrdered sorts by
   // order.
   public ObjectValuePair GetObjectValuePairs()[]
   {
      ObjectValuePair pairs[] = new ObjectValuePair[m_entries.size()];
      
      Vector values = new Vector(m_entries.values());
      
      for( int i=0; i<values.size(); i++ )
      {
         pairs[i] = (ObjectValuePair)values.get(i);
      }
      
      return pairs;
   }

   public static ObjectValuePair CreatePair( int value, Object object, int index )
   {
      return new ObjectValuePair( value, object, index );
   }

   public void Quantize( L6ValueUnionRef value, L6ParamDefinition param_def )
   {
      if( m_quantize )
      {
         // GetPairForValue looks up with m_fuzzy_mode, so with FUZZY_SNAP_NEAREST and pairs at 0
         // and 10, a value of 6 is overwritten with 10; with no match the value is unchanged.
         ObjectValuePair pair = GetPairForValue( value, EXACT );
         if( pair != null )
         {
            value.Copy( pair.value );
         }
      }
   }
   
   public int compare(Object a, Object b)
   {
      // Arguments that are not both pairs compare as equal.
      if( (a instanceof ObjectValuePair) &&
          (b instanceof ObjectValuePair) )
      {
         ObjectValuePair oa = (ObjectValuePair)a;
         ObjectValuePair ob = (ObjectValuePair)b;
         
         return ( oa.order < ob.order )
            ? -1
            : ( oa.order > ob.order )
               ? 1
               : 0;
      }
      return 0;
   }

   // Holds its own copy of the value, separate from the key copy that m_entries uses.
   public static class ObjectValuePair {
      public Object object;
      public L6ValueUnionRef value;
      public int order = 0;

      public ObjectValuePair( L6ValueUnionRef value, Object object, int order )
      {
         this.order = order;
         this.value = new L6ValueUnionRef();
         this.value.Copy( value );
         this.object = object;
      }

      public ObjectValuePair( int value, Object object, int order )
      {
         this.order = order;
         this.value = new L6ValueUnionRef( value );
         this.object = object;
      }

      public ObjectValuePair( float value, Object object, int order )
      {
         this.order = order;
         this.value = new L6ValueUnionRef( value );
         this.object = object;
      }

      @Override
      public int hashCode()
      {
         return value.hashCode();
      }
   }
}
