package cmn.l6java.core;

/**
 * Stripped down implementation of Object References.
 */
public class L6ObjectRef
{
	// member variables
	private Object m_ref = null;
	
	/**
	 * Creates a new instance with a null reference.
	 */
	public L6ObjectRef() {
		this.m_ref = null;
	}

	/**
	 * Creates a new instance with an initial reference to an object.
	 */
	public L6ObjectRef(Object ref) {
		this.m_ref = ref;
	}
	
	/**
	 * Returns the object this reference refers to, if none returns null.
	 * 
	 * @return an object
	 */
	public final Object Get() {
		return this.m_ref;
	}
	
	/**
	 * Sets the reference of this L6ObjectRef to the specified object.
	 * 
	 * @param ref
	 */
	public final void Set(Object ref) {
		this.m_ref = ref;
	}
	
	/**
	 * Returns a string representation of this reference, which will give some idea
	 * of the reference it is currently pointing to.
	 */
	public String toString() {
		// The label is added even when the reference is null, so the text never reads as a bare
		// "null".
		return new StringBuffer().append("L6ObjectRef -> ").
			append((this.m_ref == null)? "null" : this.m_ref.toString()).toString();
	}
}
