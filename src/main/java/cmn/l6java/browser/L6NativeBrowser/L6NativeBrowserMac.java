package cmn.l6java.browser.L6NativeBrowser;

import cmn.l6java.core.L6Dbg;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

/**
 * Swing HTML view (a JEditorPane, no native code) standing in for the platform's native browser on
 * hosts other than Windows.
 */
public class L6NativeBrowserMac
	extends JScrollPane
	implements L6NativeBrowser.NativeBrowserBase, HyperlinkListener, PropertyChangeListener
{
	// the view pages are shown in
	private JEditorPane m_pane = new JEditorPane();

	// handler we call callbacks on
	private L6NativeBrowser.NativeBrowserHandler m_handler = null;

	// URLs shown so far; the last one is the page on show
	private Vector m_history = new Vector();

	// constructor
	public L6NativeBrowserMac()
	{
		// Read-only: pages are only viewed, and links are followed through hyperlinkUpdate.
		m_pane.setEditable(false);
		m_pane.addHyperlinkListener(this);
		// the pane fires "page" once a page has loaded
		m_pane.addPropertyChangeListener("page", this);
		setViewportView(m_pane);
	}

	public void SetHandler(L6NativeBrowser.NativeBrowserHandler handler)
	{
		m_handler = handler;
	}

	// nothing native to free
	public void Destroy()
	{
	}

	public Component GetComponent()
	{
		return this;
	}

	// go to URL
	public boolean GoToURL(String url)
	{
		return Load(url, true);
	}

	// back
	public void GoBack()
	{
		// With fewer than two entries there is no earlier page to return to.
		if(m_history.size() < 2) return;
		// drop the page on show; Load puts the previous one back on
		m_history.remove(m_history.size() - 1);
		// This one is removed too, since Load with add_to_history puts it back on as the page on
		// show.
		Load((String)m_history.remove(m_history.size() - 1), true);
	}

	// forward (not supported: back drops the page it leaves)
	public void GoForward()
	{
	}

	// refresh
	public void Refresh()
	{
		if(m_history.isEmpty()) return;
		// the pane reloads only a page it does not hold already
		m_pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
		// False, because the URL is already the last history entry.
		Load((String)m_history.lastElement(), false);
	}

	// stop (not supported: the pane can't cancel a load)
	public void Stop()
	{
	}

	// set user-agent (not supported: the pane loads with Java's own user agent)
	public void SetUserAgentString(String str)
	{
	}

	// shows the page at url, reporting the start of the load
	private boolean Load(String url, boolean add_to_history)
	{
		try
		{
			// SetHandler must have been called before any load, or this throws. Progress 0 of 1 is
			// reported even when the load then fails.
			m_handler.OnProgress(0, 1);
			m_pane.setPage(new URL(url));
			// History grows only when setPage did not throw.
			if(add_to_history) m_history.add(url);
			return true;
		}
		catch(IOException e)
		{
			// The failure is logged only; the caller learns of it from the false result.
			L6Dbg.ex(e);
		}
		return false;
	}

	// a link was followed: the handler may refuse it
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		// Only clicks count, not the hover events the pane also sends. The handler may refuse the
		// URL.
		if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && m_handler.OnBrowseToURL(e.getURL().toExternalForm()))
			Load(e.getURL().toExternalForm(), true);
	}

	// a page has loaded
	public void propertyChange(PropertyChangeEvent e)
	{
		// Completes the 0 of 1 reported in Load.
		m_handler.OnProgress(1, 1);
	}
}
