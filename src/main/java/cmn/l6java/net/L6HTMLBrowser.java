/*
 * Shows HTML pages in a read-only Swing editor pane inside a panel, with optional Back and Home
 * buttons and a history of up to 32 URLs. A link click reaches hyperlinkUpdate, which asks the
 * BrowserHandler through OnLoadPage whether to load it, and only on true does Go set the page and
 * append the URL to the history. Back drops the current entry and goes to the one before it, which
 * Go appends again as the new current entry. main builds a demo frame whose handler prints the
 * data of certain URLs instead of showing them.
 */
package cmn.l6java.net;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class L6HTMLBrowser extends L6Panel implements HyperlinkListener, ActionListener
{
	private static final String kBACK = "back";
	private static final String kHOME = "home";

	private JEditorPane htmlPane;
	/**
	 * Visited URLs, oldest first; after a successful Go the last element is the page on screen.
	 */
	private Vector m_history = new Vector(32);
	private URL home_url;
	/**
	 * Asked about every clicked link; OnLoadPage calls it without a null check, so it must be set.
	 */
	private BrowserHandler m_handler;

	public static void main(String args[])
	{
		L6StaticUtils.SetOSLookandFeel();
		L6Frame f = new L6Frame.DefaultFrame("Browser Test", 2) {

			public void OnClose(WindowEvent e)
			{
				System.exit(0);
			}
		};
		BrowserHandler h = new BrowserHandler() {
			
			public boolean OnLoadPage(URL url)
			{
				// Links under this prefix are fetched and printed, and false keeps the pane on the
				// current page; any other link returns true and loads.
				if(url.toExternalForm().startsWith("http://sample-site.example/getdata/"))
				{
					try
					{
						byte[] data = L6NetUtils.GetURLData(url);
						System.out.println(new String(data));
					}
					catch(IOException ex)
					{
						System.out.println(ex);
					}
					return false;
				}
				return true;
			}
		};
		L6HTMLBrowser b = new L6HTMLBrowser("http://www.sample-site.example", true, h);
		b.SetSize(700, 500);
		f.setContentPane(b);
		f.pack();
		f.show();
	}

	/**
	 * Parses the home URL, puts it in the history and loads it into the pane. A bad or unreachable
	 * home URL is only logged, and then the pane is never added.
	 */
	public L6HTMLBrowser(String home_url_string, boolean show_extra_controls, BrowserHandler h)
	{
		SetBorderLayout();
		m_handler = h;
		try
		{
			home_url = new URL(home_url_string);
			// The history starts with home, so a Back after one click returns home.
			m_history.add(home_url);
			htmlPane = new JEditorPane(home_url);
			htmlPane.setEditable(false);
			htmlPane.addHyperlinkListener(this);
			JScrollPane scroller = new JScrollPane(htmlPane);
			Add(scroller, BorderLayout.CENTER);

			if(show_extra_controls)
			{
				L6Panel b = new L6Panel();
				b.SetFlowLayout(FlowLayout.CENTER, 25, 5);
				b.SetSize(300, 35);
				b.Add(new L6ActionButton("Back", this, kBACK));
				b.Add(new L6ActionButton("Home", this, kHOME));
				Add(b, BorderLayout.NORTH);
			}
		}
		catch(IOException e)
		{
			L6Dbg.pl("Error creating browser!");
			L6Dbg.ex(e, 3);
		}
	}

	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		if(cmd == kBACK)
			Back();
		else if(cmd == kHOME)
			Home();
	}

	public void hyperlinkUpdate(HyperlinkEvent ev)
	{
		// Only clicks (ACTIVATED) navigate; hover events (ENTERED and EXITED) are ignored.
		if(ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			URL url = ev.getURL();
			if(OnLoadPage(url))
				Go(url);
		}
	}

	private void Error(String msg)
	{
		L6MsgDialog.ShowMsg(this, "Error", msg);
	}

	public boolean Home()
	{
		return Go(home_url);
	}

	public void SetHome(URL url)
	{
		// Only changes where Home goes; the history and current page stay as they are.
		home_url = url;
	}

	public void SetHome(String url)
	{
		try
		{
			home_url = new URL(url);
		}
		catch(MalformedURLException ex)
		{
			// A malformed string is logged and the previous home is kept.
			L6Dbg.ex(ex, 1);
		}
	}

	public boolean Go(URL url)
	{
		return Go(url, true);
	}

	public boolean Go(URL url, boolean add_to_history)
	{
		try
		{
			// setPage throws before the history is touched, so a failed load leaves the history
			// unchanged and shows an error dialog.
			htmlPane.setPage(url);
			if(add_to_history)
			{
				m_history.add(url);
				// With 32 entries, adding a 33rd removes the oldest, so the 32 most recent remain.
				if(m_history.size() > 32)
					m_history.removeElementAt(0);
			}
			return true;
		}
		catch(IOException e)
		{
			L6Dbg.ex(e, 1);
			Error("Could not open page: " + url.toExternalForm() + ": " + e);
		}
		return false;
	}

	/**
	 * Needs the current and the previous entry; both are removed and Go adds the previous back, so
	 * [home, A, B] becomes [home, A] showing A. The handler is not asked here.
	 */
	public boolean Back()
	{
		if(m_history.size() < 2)
			return false;
		m_history.remove(m_history.size() - 1);
		URL url = (URL)m_history.remove(m_history.size() - 1);
		return Go(url);
	}
	
	/**
	 * Public, so a subclass can replace the handler's decision.
	 */
	public boolean OnLoadPage(URL url)
	{
		return m_handler.OnLoadPage(url);
	}
	
	/**
	 * Returns true to let the browser open the link, or false to stay on the current page.
	 */
	public static interface BrowserHandler {
		
		public boolean OnLoadPage(URL url);
	}
}
