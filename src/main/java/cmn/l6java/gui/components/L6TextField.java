/*
 * Single-line text field that caps its length, tells registered listeners about every document
 * change, and can act as a combo box editor. Its own document checks the cap on inserts, while
 * setText chops incoming text first and raises m_adjusting, so listeners are told those changes
 * were not made by the user. Selecting all text on focus is off until SetSelectOnFocus turns it
 * on.
 */
package cmn.l6java.gui.components;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class L6TextField extends JTextField implements ComboBoxEditor, FocusListener {
	
	private static final boolean CHOP_SETTEXT = true;

	private boolean m_adjusting = false;
	private Vector m_listeners = new Vector();
	private boolean m_select_on_focus = false;
	/**
	 * -1 means no limit; any other value caps the character count and also sets the visible column
	 * count.
	 */
	private int m_maxlen = -1;
	
	public L6TextField(String text, int maxlen) {
		super();
		m_maxlen = maxlen;
		if(m_maxlen != -1)
			setColumns(m_maxlen);
		// Installed before the initial setText so that text already passes through the length
		// check and the change notifications.
		setDocument(new CustomDocument());
		if(text != null)
			setText(text);
		addFocusListener(this);
		}

	public L6TextField(int maxlen) {
		this(null, maxlen);
		}
	
	public L6TextField() {
		this(-1);
		}
		
	private void OnDocumentChanged() {
		// Changes made inside setText are reported with user_change false; typing and pasting are
		// reported with true.
		NotifyChangeListeners(!m_adjusting);
		}
	
	private void NotifyChangeListeners(boolean user_change) {
		for(int i = 0 ; i < m_listeners.size() ; i++)
			((TextFieldListener)m_listeners.get(i)).OnTextFieldChanged(this, user_change);
		}
	
	public void AddTextFieldListener(TextFieldListener listener) {
		m_listeners.add(listener);
		}
	
	public void RemoveTextFieldListener(TextFieldListener listener) {
		m_listeners.remove(listener);
		}
	
	public void setText(String text) {
	
		// With m_maxlen 5, "abcdefgh" becomes "abcde" before it reaches the document.
		if(CHOP_SETTEXT &&
			m_maxlen != -1 &&
			text != null &&
			text.length() > m_maxlen)
			text = text.substring(0, m_maxlen);
			
		// The flag is raised only around the call itself, so document events fired during
		// super.setText see it set.
		synchronized(this) {
			m_adjusting = true;
			super.setText(text);
			m_adjusting = false;
			}
		}
		
	public void SetSelectOnFocus(boolean val) {
		m_select_on_focus = val;
		}
		
	public void focusGained(FocusEvent e) {
		if(m_select_on_focus)
			selectAll();
		}
	
	public void focusLost(FocusEvent e) {
		}

	//
	// ComboBoxEditor methods
	//
	
	public Component getEditorComponent() {
		return this;
		}
	
	public Object getItem() {
		return getText();
		}
	
	public void setItem(Object anObject) {
		// A null item stays null; any other item is shown by its toString.
		setText(anObject==null ? null : anObject.toString());
		}
	
		
	// *** Inner class - document model for L6TextField *** //
	private class CustomDocument extends PlainDocument implements DocumentListener {
		public CustomDocument() {
			addDocumentListener(this);
			}
		
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
	
			// Unlimited fields skip both the null check and the length test.
			if(m_maxlen == -1) {
				super.insertString(offset, str, a);
				return;
				}
	
			if (str==null) 
				return;
				
			String life_is_grand = getText(0, getLength());
			if (CHOP_SETTEXT) {
				// The test adds the whole current text to the insert; an insert that would go over
				// the cap is not inserted, and a beep sounds instead.
				if ((life_is_grand.length() + str.length()) <= m_maxlen) 
					super.insertString(offset, str, a);
				else {
					str = str.substring(0,m_maxlen-life_is_grand.length());
					Toolkit.getDefaultToolkit().beep();
					}
				}
			}
			
		public void changedUpdate(DocumentEvent e) {
			OnDocumentChanged();
			}
		
		public void insertUpdate(DocumentEvent e) {
			OnDocumentChanged();
			}
		
		public void removeUpdate(DocumentEvent e) {
			OnDocumentChanged();
			}
		}
		
	public interface TextFieldListener {
		public void OnTextFieldChanged(L6TextField jtextfield, boolean user_change);
		}
	
	}
