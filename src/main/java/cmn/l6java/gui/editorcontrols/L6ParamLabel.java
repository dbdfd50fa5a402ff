/*
 * Shows a parameter's formatted value as a label and lets the user edit it in place. A
 * double-click lays a borderless JTextField over the label inside the parent container. Enter
 * commits the typed text through the control core, while Escape or loss of focus discards it.
 * Update redraws the text from the core, adding an optional prefix and stripping units when asked,
 * and closes any open edit first.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.gui.components.L6SimpleLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Interface to object in the Params panel of the editor
 *
 */

public class L6ParamLabel
    extends L6SimpleLabel
    implements IL6Control
{
    private L6ControlCore m_core;
    private JTextField m_textfield; 
    /**
     * When true, Update asks the core for the same stripped form that the edit field starts with.
     */
    private boolean m_stripformat;

    // text to prepended to the label
    private String    m_prefix_text=null;

    /**
     * Cleared by SetEditable(false) so that double-clicks are ignored; StartEdit can still be
     * called directly.
     */
    private boolean m_editable=true;
	
    public L6ParamLabel()
    {
        this(false);
    }
	
    public L6ParamLabel(boolean stripformat)
    {
        m_stripformat=stripformat;
        m_core=new L6ControlCore(this); 
        m_textfield=new JTextField();
        m_textfield.setOpaque(false);
        m_textfield.setBorder(null);

        this.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if( m_editable && e.getClickCount()>=2 )
                        StartEdit();
                }
            }
            );

        m_textfield.addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if( e.getKeyCode()==e.VK_ENTER )
                        EndEdit(true, true);
                    else if( e.getKeyCode()==e.VK_ESCAPE )
                        EndEdit(false, true);
                }
            }
            );

        m_textfield.addFocusListener(
            new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    // Leaving the field counts as a cancel, so clicking elsewhere drops the typed
                    // text rather than committing it.
                    EndEdit(false, true);
                }
            }
            );
    }

    public void StartEdit()
    {
        m_textfield.setFont(this.getFont());
        m_textfield.setForeground(this.getForeground());
        m_textfield.setBackground(this.getBackground());
        m_textfield.setBounds(getBounds());

        // A negative align maps to LEFT, a positive one to RIGHT and zero to CENTER, so the field
        // lines up its text the way the label does.
        int align=GetTextAlign();
        int swingalign;

        if( align<0 )
            swingalign=SwingConstants.LEFT;
        else if( align>0 )
            swingalign=SwingConstants.RIGHT;
        else
            swingalign=SwingConstants.CENTER;

        m_textfield.setHorizontalAlignment(swingalign);
        m_textfield.setText(GetCore().GetFormattedValue(1, false));
        // Selecting all of the text lets the first keystroke replace the old value.
        m_textfield.setSelectionStart(0);
        m_textfield.setSelectionEnd(m_textfield.getText().length());

        // The label's own text is blanked so that it does not show through the transparent field.
        SetText("");
        m_textfield.setVisible(true);

        Container parent=getParent();

        // Index 0 puts the field on top of its siblings in the parent's z-order. With no parent
        // the field is never shown, though IsEditing still reports true.
        if( parent != null )
            parent.add(m_textfield, 0);

        m_textfield.requestFocus();
        m_textfield.repaint();
    }

    public void EndEdit(boolean set, boolean notify)
    {
        // If the core rejects the string, the method beeps and leaves the field open so the user
        // can correct it. A cancel keeps success true and just closes the field.
        boolean success=true;

        if( set ) {

            success=GetCore().SetFormattedValue(m_textfield.getText(), false, false);

            if( success ) {

                // Update runs here while the field is still visible, so it first closes the edit
                // through EndEdit(false, false) and then redraws.
                if( notify )
                    Update();

                GetCore().NotifyChangeListeners();
            }
        }

        if( success ) {

            m_textfield.setVisible(false);

            if( getParent() != null )
                getParent().remove(m_textfield);

            if( notify )
                Update();
        }
        else
            Toolkit.getDefaultToolkit().beep();
    }

    public boolean IsEditing()
    {
        return m_textfield.isVisible();
    }

    public void SetEditable(boolean editable)
    {
        m_editable=editable;
    }

    // return a reference to this component
    public Component GetComponent() { return this; }
	
    // return a reference to this component's core
    public L6ControlCore GetCore() { return m_core; }
	
    // strip formatting (i.e units) from display
    public void SetStripFormat(boolean stripformat)
    {
        m_stripformat=stripformat;
    }

    // can prepend text to the label
    public void SetPrefixText(String text)
    {
        m_prefix_text=text;
    }
	
    // called when the state of the editor changes
    public void Update() 
    {
        // An open edit is dropped without committing, so the fresh value replaces it.
        if( IsEditing() ) 
            EndEdit(false, false);

        GetCore().GetParamDefinition();
        String text=GetCore().GetFormattedValue(m_stripformat ? 1:0, false);

        if( m_prefix_text != null )
            text=m_prefix_text+text;

        SetText(text);
        repaint();
    }
}
