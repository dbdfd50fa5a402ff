/*
 * Holds one public, mutable shared string that any class can read or reassign.
 */
package cmn.l6java.core;

public class L6Globals {
    public static String TONESTR = "Tone";
}
