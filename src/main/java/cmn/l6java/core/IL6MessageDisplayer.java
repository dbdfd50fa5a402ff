/*
 * Single-method callback for anything that can be handed a text message.
 */
package cmn.l6java.core;

public interface IL6MessageDisplayer {
	public void SetMessage(String message);
}
