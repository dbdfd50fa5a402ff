/*
 * Callback reporting a control change together with the L6ParamRouter passed alongside it.
 */
package cmn.l6java.gui.editorcontrols;

public interface IL6RouterListener {
    void OnControlChange(L6ParamRouter router, IL6Control control);
}
