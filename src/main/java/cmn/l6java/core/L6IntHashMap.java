/*
 * Maps int keys to objects by separate chaining. HashFunction mixes each key, and BinForHash masks
 * the result to pick one Vector bin from a power-of-two array. Put, Get and Remove all locate keys
 * through BinForHash, so they agree on which bin holds a key.
 */
package cmn.l6java.core;

import java.util.Vector;

/** Object L6IntHashMap provides a hash store which allows for
 *  map-like access based on integer keys to any associated object.
 */
public class L6IntHashMap {
    private class Entry {
        public int key;
        public Object obj;
    }
    
    private Vector[] m_bins = null;

    public L6IntHashMap(int num_bins, int default_bucket_size) {
        // Rounds the bin count up to a power of two, for example 10 becomes 16, so that masking
        // with length-1 can reach every bin; 0 or 1 gives a single bin.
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
    
    /**
     * Never replaces an existing entry: putting a key twice keeps both, and Get returns the
     * earlier one.
     */
    public void Put(int key, Object obj) {
        Entry entry = new Entry();
        entry.key = key;
        entry.obj = obj;
        BinForHash(key).add(entry);
    }
    
    /**
     * Returns null both for an absent key and for a key stored with a null object.
     */
    public Object Get(int key) {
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
    
    public void Remove(int key) {
        Vector bin = BinForHash(key);
        int size = bin.size();
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry)bin.get(i);
            if (entry != null && entry.key == key) {
                // Deletes only the first matching entry, so a duplicate key stays visible
                // afterwards.
                bin.remove(i);
                return;
            }
        }
    }
}
