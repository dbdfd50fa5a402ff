/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cmn.l6java.core;

public class L6Hook {
}
