/*
 * Contract for an editor control exposing its core, an Update hook and its component.
 */
package cmn.l6java.gui.editorcontrols;

import java.awt.Component;

public interface IL6Control {
    L6ControlCore GetCore();
    void Update();
    Component GetComponent();
}
