/*
 * Modal dialog that reports a caught throwable, with a short HTML summary on top and buttons to
 * show or hide a full text report, copy it to the clipboard, or continue. The constructor builds
 * both the summary and the report text once. After that the buttons only swap the report pane in
 * and out of the layout, copy the stored text, or hide the dialog. Because the dialog is modal,
 * the static Show returns only after the user dismisses it. A static app info string, shared by
 * every report, must be set through SetAppInfoString before a report is built for it to appear
 * there.
 */
package cmn.l6java.utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class L6BugReporter
	extends JDialog
	implements ActionListener
{
    /**
     * actionPerformed compares commands by reference, so each button must be given exactly these
     * constants.
     */
    private static final String kOK = "ok";
    private static final String kCOPY = "copy";
    private static final String kSHOW = "show";
    private static final String kHIDE = "hide";

    /**
     * The report pane is sized EXPANDED_W by half of EXPANDED_H, i.e. 600 by 200.
     */
    private static final int EXPANDED_W = 600;
    private static final int EXPANDED_H = 400;

    private Throwable 	m_err = null;
    private String 		m_msg = "An exception was caught.";
    private String 		m_stacktrace = null;
    private Thread 		m_thread = null;

    private JButton 		m_showhide = null;
    private JScrollPane 	m_dump_pane = null;
    private JButton 		m_ok = null;

    private String m_report_text = null;

    /**
     * Because it is static, a value set once applies to every report built afterwards. If it is
     * never set, the report line reads "App info: null".
     */
    private static String 	m_app_info_str = null;

    /**
     * Demo that throws a runtime exception, shows the reporter for it, and exits once the dialog
     * is dismissed.
     */
    public static void main (String[] args)
    {
	try
	{
	    L6StaticUtils.SetOSLookandFeel ();
	    throw new RuntimeException ("asdf!");
	}
	catch (Throwable exc)
	{
	    new L6BugReporter (null, exc, null, Thread.currentThread ()).Show ();
	    System.exit (0);
	}
    }



    /**
     *	Set application specific info.
     *	It is included in the report as a line like:
     *	<pre>
    App info: &lt;program&gt; &lt;version&gt; &lt;library&gt;-&lt;version&gt;
     *	</pre>
     *	Be sure to include the program's name/version and the name/version of any libraries your app uses.
     *
     *	@param str the program info string to include in the report
     */
    public static void SetAppInfoString (String str)
    {
	m_app_info_str = str;
    }

    /**
     *	Be sure to set the app info string
     */
    private L6BugReporter (Frame parent, Throwable t, String msg, Thread thread)
    {
	// true makes the dialog modal, which is what lets show block until the dialog is hidden.
	super (parent, "Error reporter", true);

	// Only one level of cause is unwrapped, and t must not be null.
	Throwable child = t.getCause ();
	if (child != null)
	    t = child;

	if (msg != null)
	    m_msg = msg;
	m_err = t;
	m_thread = thread;

	Container pane = getContentPane ();
	pane.setLayout (new BorderLayout (5, 5));

	// The summary is HTML so that the JLabel renders the bold labels and line breaks.
	String s = "<html><center><table><td>" + m_msg + "<br><br>"
		+ "<b>Type: </b>" + t.getClass ().getName () + "<br>"
		+ "<b>Message: </b>" + t.getMessage () + "<br>";

	pane.add (new JLabel (s), BorderLayout.NORTH);

	StringWriter sw = new StringWriter (512);
	PrintWriter pw = new PrintWriter (sw);

	t.printStackTrace (pw);
	m_stacktrace = sw.getBuffer ().toString ();

	// The writer is reused: clearing its buffer after saving the stack trace lets the report start
	// from an empty buffer.
	sw.getBuffer ().setLength (0);

	pw.println (m_msg);
	pw.println ();
	pw.println (m_err.getClass ().getName () + ": " + m_err.getMessage ());
	pw.println ("App info: " + m_app_info_str);
	pw.println ("Date: " + DateFormat.getInstance ().format (new Date ()));
	pw.println ("In thread: " + m_thread);
	pw.println ("OS: " + System.getProperty ("os.name") + " (" + System.getProperty ("os.version") +
		" " + System.getProperty ("os.arch") + ")");
	pw.println ("Java VM Version: " + System.getProperty ("java.version"));
	pw.println ("\nStack trace:\n");
	pw.println (m_stacktrace);

	m_report_text = sw.getBuffer ().toString ();

	JTextArea ta = new JTextArea (m_report_text);
	ta.setEditable (false);
	m_dump_pane = new JScrollPane (ta);
	// The pane is built now but added to the layout only when details are shown.
	m_dump_pane.setPreferredSize (new Dimension (EXPANDED_W, EXPANDED_H / 2));

	JPanel jp = new JPanel (new FlowLayout (FlowLayout.CENTER, 10, 5));
	m_ok = new JButton ("Continue");
	m_ok.setDefaultCapable (true);


	JButton copybutton = new JButton ("Copy report to clipboard");
	m_showhide = new JButton ("Show details");

	m_ok.addActionListener (this);
	copybutton.addActionListener (this);
	m_showhide.addActionListener (this);

	m_ok.setActionCommand (kOK);
	copybutton.setActionCommand (kCOPY);
	// The show/hide button starts with kSHOW and switches between kSHOW and kHIDE on each click,
	// so one button drives both states.
	m_showhide.setActionCommand (kSHOW);

	jp.add (m_showhide);
	jp.add (copybutton);
	jp.add (m_ok);
	pane.add (jp, BorderLayout.SOUTH);

	pane.add (Box.createHorizontalStrut (3), BorderLayout.WEST);
	pane.add (Box.createHorizontalStrut (3), BorderLayout.EAST);
	// pack sizes the dialog to the collapsed layout, and setLocationRelativeTo(null) centres it on
	// screen.
	pack ();
	setLocationRelativeTo (null);
	setResizable (false);
    }

    private void Show ()
    {
	show ();
    }

    /**
     * Dispatches on the clicked button's command. Continue hides the dialog, which returns control
     * from the blocking show.
     */
    public void actionPerformed (ActionEvent e)
    {
	String cmd = e.getActionCommand ();

	if (cmd == kOK)
	{
	    hide ();
	}
	else if (cmd == kCOPY)
	{
	    CopyToClipboard ();
	}
	else if (cmd == kSHOW)
	{
	    m_showhide.setActionCommand (kHIDE);
	    m_showhide.setText ("Hide details");


	    Container pane = getContentPane ();
	    pane.add (m_dump_pane, BorderLayout.CENTER);

	    int prev_w = this.getWidth ();
	    int prev_h = this.getHeight ();

	    pack ();

	    // Moving by half the size change keeps the dialog centred where it was, e.g. growing from
	    // 400 to 600 wide at x 300 moves it to x 200.
	    setLocation (getX () - (getWidth () - prev_w) / 2, getY () - (getHeight () - prev_h) / 2);

	    // Resizing is allowed only while details are shown.
	    setResizable (true);
	}
	else if (cmd == kHIDE)
	{
	    Container pane = getContentPane ();
	    pane.remove (m_dump_pane);

	    int prev_w = this.getWidth ();
	    int prev_h = this.getHeight ();

	    pack ();

	    // After pack shrinks the dialog the change is negative, so the same formula moves it back,
	    // e.g. 600 to 400 wide at x 200 returns it to x 300.
	    setLocation (getX () - (getWidth () - prev_w) / 2, getY () - (getHeight () - prev_h) / 2);

	    m_showhide.setText ("Show details");
	
	    m_showhide.setActionCommand (kSHOW);

	    setResizable (false);
	}
    }

    /**
     * Copies the full report, not just the stack trace, as plain text, with no clipboard owner
     * registered.
     */
    private void CopyToClipboard ()
    {
	String text = m_report_text;

	StringSelection sSel = new StringSelection (text);
	Toolkit.getDefaultToolkit ().getSystemClipboard ().setContents (sSel, null);
    }



    /**
     * On opening, Continue becomes the default button so Enter dismisses the dialog, and it takes
     * focus while the beep draws attention. Every event still reaches the superclass, so normal
     * window handling and listeners run.
     */
    protected void processWindowEvent (WindowEvent e)
    {
	switch (e.getID ())
	{
	case WindowEvent.WINDOW_OPENED:
	    getRootPane ().setDefaultButton (m_ok);
	    m_ok.requestFocus ();
	    toFront ();
	    Toolkit.getDefaultToolkit ().beep ();
	    break;
	}
	super.processWindowEvent (e);
    }

    /**
     * Builds and shows a report, blocking the calling thread until the dialog is dismissed. msg
     * may be null to keep the default message.
     */
    public static void Show (Frame parent, Throwable t, String msg, Thread thread)
    {
	new L6BugReporter (parent, t, msg, thread).Show ();
    }
}
