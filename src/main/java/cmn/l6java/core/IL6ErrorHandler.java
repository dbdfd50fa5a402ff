/*
 * Callback for reporting an exception together with its source object and a message.
 */
package cmn.l6java.core;

public interface IL6ErrorHandler {
	public void HandleException(Object who,Throwable e,String message);
}
