/*
 * Redeclares clone on a Cloneable subtype so it can be called through this interface.
 */
package cmn.l6java.core;

public interface IL6SafeCloneable extends Cloneable {
	Object clone() throws CloneNotSupportedException;
}
