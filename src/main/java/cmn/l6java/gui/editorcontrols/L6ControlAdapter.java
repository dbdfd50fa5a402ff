/*
 * Wraps an existing component that is not itself an IL6Control. The new core is bound to the
 * adapter, not to the component. The component may be null, and then Update does nothing.
 */
package cmn.l6java.gui.editorcontrols;

import java.awt.Component;

/**
 * Links an arbitrary component to an L6ControlCore; Update repaints the component.
 */
public class L6ControlAdapter implements IL6Control {

    protected L6ControlCore m_core = null;
    protected Component m_component = null;
    
    public L6ControlAdapter(Component a_component) {
        m_core = new L6ControlCore(this);
        m_component = a_component;
    }

    public Component GetComponent() {
        return m_component;
    }

    public L6ControlCore GetCore() {
        return m_core;
    }

    public void Update() {
        Component component = GetComponent();
        if (component != null) {
            component.repaint();
        }
    }

}
