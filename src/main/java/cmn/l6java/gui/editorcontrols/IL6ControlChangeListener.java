/*
 * Callback handed the IL6Control whose change is being reported through OnControlChange.
 */
package cmn.l6java.gui.editorcontrols;

public interface IL6ControlChangeListener {
    void OnControlChange(IL6Control control);
}
