package cmn.l6java.utils;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * A class that stores a vector of weak references.
 * <BR><BR>
 * All references are weak in that they do not prevent the objects from being garbage-collected.
 * References to objects that have been garbage-collected are removed when Get() finds a collected object,
 * as well as on a call to Purge()
 *
 */
public class L6WeakRefVector
 {
  Vector m_refs=new Vector();

  public void Add(Object o)
   { m_refs.add(new WeakReference(o)); }

  /** returns the object of the weak ref at the given index
      @param c the index
      @return the object or null if that object has been gc'ed */
  public Object Get(int c)
   {
    WeakReference wr = (WeakReference)m_refs.get(c);
    Object o = wr==null?null:wr.get();
    // A collected entry makes the whole vector get purged, which shifts indexes, so callers
    // looping by index can skip items after a null result.
    if(o==null)
     { Purge(); }
    return o;
   }

  public final int Size()
   { return m_refs.size(); }

  public void Purge()
   {
    WeakReference wr=null;
    for(int i=0;i<m_refs.size();i++)
     {
      wr = (WeakReference)m_refs.get(i);
      // The index is stepped back after a removal so the element that slides into slot i is
      // checked too.
      if(wr.get()==null)
       { m_refs.remove(i--); }
     }
   }

  /** removes a specific object from this weak ref vector
      @param o the ref to the object to remove */
  public void Remove(Object o)
   {
    WeakReference wr = null;
    for(int i=0;i<m_refs.size();i++)
     {
      wr=(WeakReference)m_refs.get(i);
      // Matching is by reference, and only the first match is removed. Passing null removes the
      // first entry whose object has already been collected.
      if(wr.get()==o)
       {
        m_refs.remove(i);
        return;
       }
     }
   }

  public void Clear()
   { m_refs=new Vector(); }
 }
