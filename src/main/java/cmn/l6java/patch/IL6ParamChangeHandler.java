/*
 * Declares boolean callbacks for one parameter change and for bracketing a batch of changes.
 */
package cmn.l6java.patch;

public interface IL6ParamChangeHandler
{
   /** Called when a param changes */
   public boolean OnHandleParamChange( int handle, int param_id, int value );
   public boolean OnBeginMultipleParamChanges();
   public boolean OnEndMultipleParamChanges();
}
