/*
 * Maps long keys to objects by separate chaining over a power-of-two array of Vector bins.
 * HashFunction reduces each key through two mixing rounds, and BinForHash masks the result into a
 * bin index shared by Put, Get and Remove. Put appends without replacing existing entries.
 */
package cmn.l6java.core;

import java.util.Vector;

public class L6LongHashMap {
    private class Entry {
        public long key;
        public Object obj;
    }
    
    private Vector[] m_bins = null;

    public L6LongHashMap(int num_bins, int default_bucket_size) {
        int power = 1;
        while (power < num_bins) power <<= 1;
        m_bins = new Vector[power];
        for (int i = 0; i < power; i++) m_bins[i] = new Vector(default_bucket_size);
    }
    
    // 32-bit full avalancing
    public long HashFunction(long a) {
    	a = a + ~(a<<9);
    	a = a ^ (a>>>14);
    	a = a + (a<<4);
    	a = a ^ (a>>>10);
    	// Keeps only the upper 32 bits of the first round's result, sign-extended, so the second
    	// round starts from a value within int range.
    	a = (a>>32);

    	a = a + ~(a<<9);
    	a = a ^ (a>>>14);
    	a = a + (a<<4);
    	a = a ^ (a>>>10);
	    return a;
    }
    
    private Vector BinForHash(long key) {
        // Masking before the int cast keeps the index inside the bin array whatever sign or size
        // the long hash has.
        return m_bins[(int)(HashFunction(key) & (m_bins.length-1))];
    }
    
    /**
     * A key put twice keeps both entries; Get and Remove act on the earlier one.
     */
    public void Put(long key, Object obj) {
        Entry entry = new Entry();
        entry.key = key;
        entry.obj = obj;
        BinForHash(key).add(entry);
    }
    
    public Object Get(long key) {
        Vector bin = BinForHash(key);
        int size = bin.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry)bin.get(i);
            if (entry != null && entry.key == key) return entry.obj;
        }
        return null;
    }
    
    public void Clear() {
        for (int i = 0; i < m_bins.length; i++) m_bins[i].removeAllElements();
    }
    
    public void Remove(long key) {
        Vector bin = BinForHash(key);
        int size = bin.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry)bin.get(i);
            if (entry != null && entry.key == key) {
                bin.remove(i);
                return;
            }
        }
    }
}
