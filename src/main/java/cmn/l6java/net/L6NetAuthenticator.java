/*
 * Asks the user for a username and password whenever Java networking requests credentials from the
 * default Authenticator. SetAsDefaultAuthenticator installs the one static instance for the whole
 * process. After that, each request builds a new two-field form, shows it with the requesting
 * prompt and host, and returns the typed credentials on OK. On Cancel or window close it returns
 * null, which offers no credentials.
 */
package cmn.l6java.net;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Panel;

import java.awt.Frame;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class L6NetAuthenticator extends Authenticator
{
	/**
	 * Created when the class loads and shared by every install.
	 */
	private static L6NetAuthenticator g_instance = new L6NetAuthenticator();
	
	public static void SetAsDefaultAuthenticator()
	{
		Authenticator.setDefault(g_instance);
	}
	
	protected PasswordAuthentication getPasswordAuthentication()
	{
		L6Panel p = L6Panel.CreateGridBagPanel(false);
		L6GridBagConstraints gbc = new L6GridBagConstraints();
		// Base constraints reused for every field; each Add below sets its own position, weight
		// and anchor.
		gbc.Weight(1.0, 1.0).Anchor(0, 0).Fill(true, true).Insets(3, 3, 3, 3);
		int r = 0;
		
		JTextField txt_user = new JTextField("", 24);
		JTextField txt_pass = new JPasswordField("", 24);
		txt_user.requestFocus();
		
		String msg = "Please enter your username and password for \"" + getRequestingPrompt() + "\" at \"" + getRequestingHost() + "\"";
		
		p.Add(new JLabel("User Name", SwingConstants.RIGHT), gbc.Pos(0, r, 1, 1).Weight(0.0, 0.0).Anchor(1, 0));
		p.Add(txt_user, gbc.Pos(1, r, 1, 1).Weight(1.0, 1.0).Anchor(-1, 0));
		++r;
		p.Add(new JLabel("Password", SwingConstants.RIGHT), gbc.Pos(0, r, 1, 1).Weight(0.0, 0.0).Anchor(1, 0));
		p.Add(txt_pass, gbc.Pos(1, r, 1, 1).Weight(1.0, 1.0).Anchor(-1, 0));
		
		// Cancel and closing the window both give -1; only OK gives 1.
		int n = L6Dialog.CustomConfirm((Frame)null, "Authentication").Msg(msg).Obj(p).Btn("Cancel", -1).CloseRes(-1).Btn("OK", 1, true).NoDefBtnFocus().ShowConfirm();
		if(n == 1)
		{
			String u = txt_user.getText();
			String p2 = txt_pass.getText();
			// A null text becomes empty so toCharArray, which PasswordAuthentication needs, cannot
			// fail.
			if(p2 == null)
				p2 = "";
			char[] ca = p2.toCharArray();
			return new PasswordAuthentication(u, ca);
		}
		return null;
	}
}
