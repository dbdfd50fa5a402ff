/*
 * Line-wrapping, non-opaque JTextArea that reports every document change to registered
 * TextAreaListeners, with a flag separating user edits from setText calls. CustomDocument listens
 * to itself and calls OnDocumentChanged for each insert, remove or attribute change. setText
 * raises m_adjusting around the replacement, so those notifications carry false. Tab and Shift+Tab
 * move the focus instead of inserting a tab.
 */
package cmn.l6java.gui.components;

public class L6TextArea extends javax.swing.JTextArea {


    public interface TextAreaListener {

        void OnTextAreaChanged(L6TextArea a_caller, boolean a_user_initiated);

    } // interface TextAreaListener


    /**
     * True only while setText runs.
     */
    private boolean m_adjusting = false;
    private java.util.Vector m_listeners = new java.util.Vector();


    private class CustomDocument extends javax.swing.text.PlainDocument implements javax.swing.event.DocumentListener {

        /**
         * -1 means no limit; the constructor passes -1.
         */
        private int m_maxlen;

        public CustomDocument(int a_maxlen) {
            super();
            m_maxlen = a_maxlen;
            // Listens to itself so each change reaches OnDocumentChanged.
            addDocumentListener(this);
        }


        public void insertString(int a_offset, String a_str, javax.swing.text.AttributeSet a_attset) throws javax.swing.text.BadLocationException {

            if (m_maxlen == -1) {
                super.insertString(a_offset, a_str, a_attset);
                return;
            }

            // A null string inserts nothing.
            if (a_str == null)
                return;

            String l_doc_text = getText(0, getLength());

            if (l_doc_text.length() + a_str.length() > m_maxlen) {
                // The truncated text is not inserted.
                a_str.substring(0, m_maxlen-l_doc_text.length());
            } else {
                super.insertString(a_offset, a_str, a_attset);
            }


        } // insertString (


        public void changedUpdate(javax.swing.event.DocumentEvent a_e) {
            OnDocumentChanged();
        }


        public void insertUpdate(javax.swing.event.DocumentEvent a_e) {
            OnDocumentChanged();
        }


        public void removeUpdate(javax.swing.event.DocumentEvent a_e) {
            OnDocumentChanged();
        }


    } // class CustomDocument


    public L6TextArea() {
        super();
        int l_maxlen = -1;
        setLineWrap(true);
        setDocument(new CustomDocument(l_maxlen));

        setOpaque(false);
        enableEvents(java.awt.event.KeyEvent.KEY_PRESSED);

    }


    // Tab and Shift+Tab move the focus out of the field instead of being typed.
    protected void processKeyEvent(java.awt.event.KeyEvent a_e) {

        switch (a_e.getID()) {
        case java.awt.event.KeyEvent.KEY_PRESSED:
            if (a_e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB) {
                // Shift held moves focus backward.
                if ((a_e.getModifiersEx() & java.awt.event.KeyEvent.SHIFT_DOWN_MASK) != 0) {
                    transferFocusBackward();
                } else {
                    transferFocus();
                }
                // Consumed so the JTextArea does not also insert the tab.
                a_e.consume();
            }
            break;
        }

        if (!a_e.isConsumed()) {
            super.processKeyEvent(a_e);
        }
    }


    private void OnDocumentChanged() {
        // The user-initiated flag is the inverse of m_adjusting.
        NotifyChangeListeners(!m_adjusting);
    }


    private void NotifyChangeListeners(boolean a_user_initiated) {
        // Listeners are called in registration order; size is re-read each pass, so a listener
        // added during notification is also called.
        for (int i = 0; i < m_listeners.size(); i++) {
            ((TextAreaListener)m_listeners.get(i)).OnTextAreaChanged(this, a_user_initiated);
        }
    }


    public void AddTextAreaListener(TextAreaListener a_listener) {
        m_listeners.add(a_listener);
    }


    public void RemoveTextAreaListener(TextAreaListener a_listener) {
        m_listeners.remove(a_listener);
    }


    public void setText(String a_text) {
        // The flag covers only notifications fired synchronously inside super.setText.
        synchronized(this) {
            m_adjusting = true;
            super.setText(a_text);
            m_adjusting = false;
        }
    }

} // class L6TextArea
