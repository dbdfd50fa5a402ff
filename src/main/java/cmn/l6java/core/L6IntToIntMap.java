/*
 * Maps int keys to int values by separate chaining over a power-of-two array of Vector bins.
 * HashFunction mixes each key and BinForHash masks it into a bin index, which Put, Get and Remove
 * all share. Put appends without replacing, so duplicate keys can coexist.
 */
package cmn.l6java.core;

import java.util.Vector;

/** Object L6IntToIntMap provides a hash store which maps integer
 *  keys to integer values.
 */
public class L6IntToIntMap {
    private class Entry {
        public int key;
        public int val;
    }
    
    private Vector[] m_bins = null;

    public L6IntToIntMap(int num_bins, int default_bucket_size) {
        // Rounds the bin count up to a power of two, for example 100 becomes 128, so the mask in
        // BinForHash covers every bin even when the hash is negative.
        int power = 1;
        while (power < num_bins) power <<= 1;
        m_bins = new Vector[power];
        for (int i = 0; i < power; i++) m_bins[i] = new Vector(default_bucket_size);
    }
    
    // 32-bit full avalancing
    public int HashFunction(int a) {
    	a = a + ~(a<<9);
    	a = a ^ (a>>>14);
    	a = a + (a<<4);
    	a = a ^ (a>>>10);
	    return a;
    }
    
    private Vector BinForHash(int key) {
        return m_bins[HashFunction(key) & (m_bins.length-1)];
    }

    public void Put(int key, int val) {
        Entry entry = new Entry();
        entry.key = key;
        entry.val = val;
        BinForHash(key).add(entry);
    }
    
    /**
     * Because values are primitive, a missing key is signalled by returning the caller's dflt
     * rather than null.
     */
    public int Get(int key, int dflt) {
        Vector bin = BinForHash(key);
        int size = bin.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry)bin.get(i);
            if (entry != null && entry.key == key) return entry.val;
        }
        return dflt;
    }
    
    public void Clear() {
        for (int i = 0; i < m_bins.length; i++) m_bins[i].removeAllElements();
    }
    
    public void Remove(int key) {
        Vector bin = BinForHash(key);
        int size = bin.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry)bin.get(i);
            if (entry != null && entry.key == key) {
                // Only the first matching entry is removed; any later duplicate of the key then
                // becomes what Get returns.
                bin.remove(i);
                return;
            }
        }
    }
}
