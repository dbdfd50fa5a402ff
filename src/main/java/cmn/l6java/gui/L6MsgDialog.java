/*
 * Shows a message in a dialog with a single OK button, built on L6SimpleDialog. All three
 * constructors pass true as the third superclass argument and then run Init, which sets the
 * message, adds the button and packs. The static ShowMsg and ShowAlert helpers choose a
 * constructor from the runtime type of the parent and differ only in whether Alert is called
 * before Show. ShowThreaded calls Show from a new thread through run.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Thread;
import cmn.l6java.gui.dialogs.L6SimpleDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;

public class L6MsgDialog extends L6SimpleDialog implements Runnable {
	/**
	 * Used as both the button text and its command string.
	 */
	private static final String kOK = "OK";

	//Type is JOptionPane.XXX_MESSAGE, -1 for none
	public L6MsgDialog(Dialog parentDialog,String title,String message,int type) {
		super(parentDialog,title,true);
		Init(message,type);
	}

	public L6MsgDialog(Frame parentFrame,String title,String message,int type) {
		super(parentFrame,title,true);
    Init(message,type);
	}

	public L6MsgDialog(Component parent,String title,String message,int type) {
		super(parent,title,true);
    Init(message,type);
	}

	private void Init(String message,int type) {
		getRootPane().setWindowDecorationStyle(JRootPane.INFORMATION_DIALOG);
		SetMessageHTML(message,type,5);

		//Buttons
		AddDefaultButton(kOK,kOK);
		// Packing after the button is added sizes the dialog to fit both the message and the
		// button.
		pack();
	}

	public void Show() {
		ShowDialog();
	}

	public void Hide() {
		hide();
	}

	//Show the dialog on another thread, unless it is already visible
	public void ShowThreaded() {
		// Returns at once if the dialog is already showing, so no second thread is started for it.
		if (isVisible() == true) return;
		new L6Thread(this,"L6MSGDialog thread").start();
	}

	//Support for threaded dialogs
	public void run() {
		Show();
	}
	
	/* Static methods */

	//Shows a modal dialog.
	public static void ShowAlert(Object parent,String title,String msg) {
		ShowMsg(parent,title,-1,msg,true);
	}
	public static void ShowMsg(Object parent,String title,String msg) {
		ShowMsg(parent,title,-1,msg,false);
	}
	//Type is JOptionPane.XXX_MESSAGE, -1 for none
	public static void ShowMsg(Object parent,String title,int type,String msg) {
		ShowMsg(parent,title,type,msg,false);
	}
	public static void ShowAlert(Object parent,String title,int type,String msg) {
		ShowMsg(parent,title,type,msg,true);
	}
	public static void ShowMsg(Object parent,String title,int type,String msg,boolean isAlert) {
		L6MsgDialog dlg = null;
		
		// Dialog and Frame are tested before Component because both are Components; in the other
		// order they would go to the generic constructor.
		if (parent instanceof Dialog) dlg = new L6MsgDialog((Dialog)parent,title,msg,type);
		else if (parent instanceof Frame) dlg = new L6MsgDialog((Frame)parent,title,msg,type);
		else if (parent instanceof Component) dlg = new L6MsgDialog((Component)parent,title,msg,type);
		else dlg = new L6MsgDialog(JOptionPane.getRootFrame(),title,msg,type);

		// This flag is the only difference between the ShowAlert and ShowMsg overloads.
		if (isAlert) dlg.Alert();
		dlg.Show();
	}
}
