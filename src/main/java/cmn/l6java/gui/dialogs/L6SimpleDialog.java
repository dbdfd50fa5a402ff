/*
 * Shows a modal dialog with a message label at the top, a center panel the caller fills through
 * GetCenterPanel, and a row of buttons added with AddButton at the bottom. ShowDialog blocks until
 * the dialog is hidden, then returns the action command that OnAction stored, or null when the
 * dialog was closed without one. OnClose lets a window close go through only when the dialog was
 * built closeable.
 */
package cmn.l6java.gui.dialogs;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class L6SimpleDialog extends L6Dialog {
	public static void main(String[] args) { }

	private JLabel m_message_label;
	private L6Panel m_message_panel;
	private L6Panel m_center_panel;
	private L6Panel m_button_panel;
	
	/**
	 * Stays null until OnAction stores an action command; OnClose resets it to null, so ShowDialog
	 * returns null for a dismissed dialog.
	 */
	private String m_result_cmd;
	private boolean m_closeable;
	
	public L6SimpleDialog(Dialog i_parent,String i_title,boolean i_closeable) {
		super(i_parent,i_title,true);
		m_message_label = new JLabel();
		m_message_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,5,false);
		m_center_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,0,false);
		m_button_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,5,false);
		m_result_cmd = null;
		// Held false until InitSimpleDialog applies i_closeable as its last step, after the panels
		// are laid out.
		m_closeable = false;
		InitSimpleDialog(i_closeable);
	}

	public L6SimpleDialog(Frame i_parent,String i_title,boolean i_closeable) {
		super(i_parent,i_title,true);
		m_message_label = new JLabel();
		m_message_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,5,false);
		m_center_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,0,false);
		m_button_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,5,false);
		m_result_cmd = null;
		m_closeable = false;
		InitSimpleDialog(i_closeable);
	}

	public L6SimpleDialog(Component i_parent,String i_title,boolean i_closeable) {
		super(i_parent,i_title,true);
		m_message_label = new JLabel();
		m_message_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,5,false);
		m_center_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,0,false);
		m_button_panel = L6Panel.CreateFlowPanel(FlowLayout.CENTER,5,5,false);
		m_result_cmd = null;
		m_closeable = false;
		InitSimpleDialog(i_closeable);
	}

	private void InitSimpleDialog(boolean i_closeable) {
		// The window's close button does not hide the dialog by itself; OnClose's result is the
		// only close rule this class supplies.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		GetPanel().SetBorderLayout();
		m_message_panel.Add(m_message_label);
		GetPanel().Add(m_message_panel,BorderLayout.NORTH);
		GetPanel().Add(m_center_panel,BorderLayout.CENTER);
		GetPanel().Add(m_button_panel,BorderLayout.SOUTH);
		m_closeable = i_closeable;
	}
	
	public void SetMessage(String i_message) {
		m_message_label.setText(i_message);
	}
	
	public void SetMessageHTML(String i_message,int i_linewidth,int i_scale) {
		m_message_label.setText(L6StaticUtils.StringToTableHTML(i_message,i_linewidth,i_scale));
	}
	
	public L6Panel GetCenterPanel() {
		return m_center_panel;
	}
	
	public void AddButton(String i_button_label,String i_cmd) {
		AddButton(i_button_label,i_cmd,false);
	}

	public void AddDefaultButton(String i_button_label,String i_cmd) {
		AddButton(i_button_label,i_cmd,true);
	}

	public void AddButton(String i_button_label,String i_cmd,boolean i_is_default_button) {
		L6ActionButton new_button = new L6ActionButton(i_button_label,this,i_cmd);
		if (i_is_default_button) SetDefaultButton(new_button);
		// Buttons appear in the centered bottom row in the order they are added.
		m_button_panel.Add(new_button);
	}
	
	public String ShowDialog() {
		// show() on a modal dialog blocks until the dialog is hidden, so m_result_cmd is read only
		// after a button or a permitted close has ended it.
		show();
		return m_result_cmd;
	}
	
	public void OnAction(ActionEvent i_event_data) {
		// The event's action command becomes the result; hiding first releases the blocked show()
		// in ShowDialog, and dispose then frees the window.
		m_result_cmd = i_event_data.getActionCommand();
		hide();
		dispose();
	}
	
	public boolean OnClose(WindowEvent i_event_data) {
		if (m_closeable) {
			m_result_cmd = null;
			return true;
		} else {
			return false;
		}
	}
}
