package cmn.l6java.core;

/** IntVector is a low-level object which is used by the L6Java framework
 * to provide an extensible array of integers.  Access is not synchronized.
 * The backing array may be accessed directly through GetBackingArray, at
 * the caller's peril -- only the first GetSize() elements are valid.
 */
public class L6IntVector {
    /**
     * Must stay non-null; Expand and the accessors index it without checks.
     */
    private int[] m_array = null;                           // non-null
    private int m_size = 0;
    private boolean m_exponential_expansion = true;         // default
    private int m_linear_expansion_size = 32;               // default
    
    public L6IntVector(int initial_capacity) {
        m_array = new int[initial_capacity];
        m_size = 0;
    }
    
    /**
     * The copy is trimmed to new_size, so a smaller size drops elements; m_size is not changed
     * here.
     */
    protected void Expand(int new_size) {
        int old_size = m_array.length;
        if (new_size < old_size) old_size = new_size;
        int[] new_array = new int[new_size];
        System.arraycopy(m_array, 0, new_array, 0, old_size);
        m_array = new_array;
    }
    
    protected void Expand() {
        // Doubling from capacity 0 stays at 0; MaybeExpand's second step covers that case.
        if (m_exponential_expansion) Expand(m_array.length * 2);
        else Expand(m_array.length + m_linear_expansion_size);
    }
    
    protected boolean MaybeExpand(int amt) {
        if (amt+m_size > m_array.length) {
            Expand();
            // a single growth step may not be enough for large additions
            if (amt+m_size > m_array.length) Expand(amt+m_size);
            return true;
        } else return false;
    }
    
    public final int GetCapacity() { return m_array.length; }
    
    public final int GetSize() { return m_size; }
    
    /**
     * No bounds check against m_size; indices past the size but below capacity return stale
     * values.
     */
    public final int Get(int idx) { return m_array[idx]; }
    
    public final void Set(int idx, int obj) { m_array[idx] = obj; }
    
    public final int[] GetBackingArray() { return m_array; }
    
    public final int[] GetArrayCopy() {
        int[] array = new int[m_size];
        System.arraycopy(m_array, 0, array, 0, m_size);
        return array;
    }
    
    /** adds an integer value to the end of the IntVector */
    public int Add(int obj) {
        MaybeExpand(1);
        int ret;
        ret = m_size;
        m_array[m_size++] = obj;
        return ret;
    }
    
    /** adds a vector of integers to the end of this one */
    public int Add(L6IntVector obj) {
        int size = obj.GetSize();
        int idx = 0;
        int ret;
        MaybeExpand(size);
        ret = m_size;
        // Reads obj's elements one by one, so adding a vector to itself copies only its original
        // size.
        while (size-- > 0) {
            m_array[m_size++] = obj.Get(idx++);
        }
        return ret;
    }
    
    /** adds a backing array of integers to the end of this one */
    public int Add(int[] obj) {
        return Add(obj, 0, obj.length);
    }

    /** adds a backing array of integers to the end of this one */
    public int Add(int[] obj, int start_idx, int amt_to_copy) {
        MaybeExpand(amt_to_copy);
        int ret;
        ret = m_size;
        while (amt_to_copy-- > 0) {
            m_array[m_size++] = obj[start_idx++];
        }
        return ret;
    }
    
    /** inserts an integer value at the specified index, shifting up
      * the elements that are already there
      */
    public void Insert(int idx, int obj) {
        // Expansion happens before the index check, so a rejected insert can still grow capacity.
        MaybeExpand(1);
        // An out-of-range index is silently ignored; idx equal to m_size appends.
        if (idx < 0 || idx > m_size) return;
        System.arraycopy(m_array, idx, m_array, idx + 1, m_size - idx);
        m_array[idx] = obj;
        ++m_size;
    }
    
    /** deletes the specified index from the array, shifting elements
     *  down to fill empty space.  This will result in decreased size
     *  of the array.
     */
    public void Remove(int idx) {
        if (idx < 0 || idx >= m_size) return;
        System.arraycopy(m_array, idx+1, m_array, idx, m_size - idx - 1);
        --m_size;
    }
    
    /** removes the last element of the IntVector, by shifting the size
     *  of the array down by one, so that the next post occurs there.
     */
    public void Remove() { Remove(m_size-1); }
    
    /** clears the IntVector by setting the base size to zero, so that
     *  all contents are now invalid but still hanging around.
     */
    public void Clear() { m_size = 0; }
    
    /** reset capacity to newsize, clear vector */
    public void Clear(int newsize) {
        // If newsize is smaller than the old capacity, the array shrinks and old contents are
        // truncated.
        m_size=0;
        Expand(newsize);
    }
}
