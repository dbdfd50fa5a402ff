/*
 * Wraps a platform-specific browser component, picked at runtime by class name, in an AWT
 * container and forwards navigation calls to it. On Windows the Win implementation is loaded,
 * otherwise the Mac one; if loading fails the container stays empty. In that case, and after
 * Destroy, every forwarding method does nothing, and GoToURL returns false. The
 * NativeBrowserHandler gets URL-approval and progress callbacks from the implementation. main
 * builds a small demo frame with a button, the browser and a progress bar.
 */
package cmn.l6java.browser.L6NativeBrowser;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class L6NativeBrowser extends Container
	implements ComponentListener
{
	// optional user-agent line to send when connecting
	public static String OPT_USER_AGENT_STR = "Line6Edit";
	
	/**
	 * Contract each platform implementation fulfills; GetComponent supplies the AWT component that
	 * fills this container.
	 */
	public interface NativeBrowserBase
	{
		public boolean GoToURL(String url);
		public void GoForward();
		public void GoBack();
		public void Refresh();
		public void Stop();
		public void SetHandler(NativeBrowserHandler handler);
		public void SetUserAgentString(String str);
		public Component GetComponent();
		public void Destroy();
	}

	// callbacks from the native browser
	public interface NativeBrowserHandler
	{
		/**
		 * Returns whether navigation to url should proceed; the Windows implementation proceeds
		 * when no handler is set.
		 */
		public boolean OnBrowseToURL(String url);
		public void OnProgress(int prog, int max);
	}
	
	
	// platform-specific native browser we'll draw on
	private NativeBrowserBase m_base = null;

	// construct with handler
	public L6NativeBrowser(NativeBrowserHandler handler)
	{
		// BorderLayout with zero gaps lets the single CENTER child fill the whole container.
		setLayout(new BorderLayout(0,0));
		
		// create platform-specific native browser
		m_base = CreatePlatformBrowser();
		if(m_base != null) add(m_base.GetComponent(), BorderLayout.CENTER);
		
		// finish UI up
		SetHandler(handler);
		// The static default is read at construction, so changing OPT_USER_AGENT_STR later only
		// affects browsers built afterwards; the Windows implementation ignores it.
		SetUserAgentString(OPT_USER_AGENT_STR);
		invalidate();
		validate();
		
		// don't let anyone get focus on me
		setFocusable(false);
	}

	/**
	 * Paints only the children, leaving drawing of the browser area to the native child.
	 */
	public void paint(Graphics g)
	{
		paintComponents(g);
	}
	
	// creates the platform-specific browser implementation
	private NativeBrowserBase CreatePlatformBrowser()
	{
		NativeBrowserBase b = null;
		try
		{
			Class browserClass = null;
			// Picking the class by name means only the current platform's implementation, with its
			// native libraries, is ever loaded.
			if(L6StaticUtils.IsWindows())
			{
				// create instance of the win32 browser panel
				browserClass = Class.forName("cmn.l6java.browser.L6NativeBrowser.L6NativeBrowserWin");
			}
			else
			{
				// create instance of the mac browser panel
				browserClass = Class.forName("cmn.l6java.browser.L6NativeBrowser.L6NativeBrowserMac");
			}

			// check for no platform-implementation
			if(browserClass == null) return null;
			
			// create instance to use
			return (NativeBrowserBase)browserClass.newInstance();
		}
		catch(Exception e)
		{
			// Any lookup or instantiation failure is logged and the method falls through to return
			// null.
			L6Dbg.ex(e);
		}
		
		return null;
	}
	
	// cleanup and destroy native browser
	public void Destroy()
	{
		// Clearing m_base makes Destroy safe to call twice, for example explicitly and again from
		// finalize.
		if(m_base != null)
		{
			m_base.Destroy();
			m_base = null;
			removeAll();
		}
	}
	
	public void finalize()
	{
		Destroy();
	}

	public void GoBack()
	{
		if(m_base != null) m_base.GoBack();
	}

	public void GoForward()
	{
		if(m_base != null) m_base.GoForward();
	}

	public void Refresh()
	{
		if(m_base != null) m_base.Refresh();
	}
	
	public void Stop()
	{
		if(m_base != null) m_base.Stop();
	}
	
	public boolean GoToURL(String url)
	{
		// Returns false only when no implementation exists; otherwise the implementation's answer
		// is passed on.
		if(m_base != null) return m_base.GoToURL(url);
		return false;
	}
	
	public void SetHandler(NativeBrowserHandler handler)
	{
		if(m_base != null) m_base.SetHandler(handler);
	}
	
	public void SetUserAgentString(String str)
	{
		if(m_base != null) m_base.SetUserAgentString(str);
	}
	
	public void componentHidden(ComponentEvent arg0) { }
	public void componentMoved(ComponentEvent arg0) { }
	public void componentResized(ComponentEvent arg0) { }
	/**
	 * Re-validating on show lays the child out again at the container's current size.
	 */
	public void componentShown(ComponentEvent arg0)
	{
		// force resize of child
		invalidate();
		validate();
	}
	
	
	/////////////////
	public static void main(String[] args)
	{
		L6Frame.DefaultFrame frame = new L6Frame.DefaultFrame(JFrame.EXIT_ON_CLOSE);
		
		frame.GetPanel().SetBorderLayout();
		frame.GetPanel().setPreferredSize(new Dimension(800,600));
		
		final JProgressBar progress = new JProgressBar(0, 0, 1);
		
		NativeBrowserHandler h = new NativeBrowserHandler()
		{
			public boolean OnBrowseToURL(String url)
			{
				System.out.println("OnBrowseToURL(" + url + ")");
				return true;
			}
			
			// The maximum is set before the value so the value isn't clamped to the old maximum;
			// with max 1, setting 50 first would clamp it to 1.
			public void OnProgress(int p, int m)
			{
				progress.setMaximum(m);
				progress.setValue(p);
			}
		};
		L6NativeBrowser b = new L6NativeBrowser(h);
		JButton button = new JButton("Button");

		frame.GetPanel().Add(button, BorderLayout.NORTH);
		frame.GetPanel().Add(b, BorderLayout.CENTER);
		frame.GetPanel().Add(progress, BorderLayout.SOUTH);
		
		frame.pack();
		frame.Show();
		
		// Navigation is requested after Show, because the Windows implementation only creates its
		// native instance once it is added to a displayable parent; before that GoToURL does
		// nothing.
		b.GoToURL("http://browser-test.example");
	}
}
