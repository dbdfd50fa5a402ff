/*
 * Remembers one object through a WeakReference so later identity checks do not keep it alive; once
 * nothing is set or the object is collected, only a null argument matches.
 */
package cmn.l6java.core;

import java.lang.ref.WeakReference;

public class L6WeakInstanceChecker 
{
    //////////////////////////////////////////////////////////////////////
    // Instance data
    //////////////////////////////////////////////////////////////////////
    private WeakReference m_ref = null;

    public boolean IsSameInstance(Object obj)
    {
        return obj == GetObj();
    }

    public void SetInstance(Object obj)
    {
        m_ref = null;
        if (obj != null)
            m_ref = new WeakReference(obj);
    }

    private Object GetObj()
    {
        return m_ref == null ? null : m_ref.get();
    }
}
