/*
 * Swing frame base that gives each frame the default icon, a replaceable L6Panel content pane,
 * close and destroy hooks and an entry in the windows menu. A nested plain AWT frame gets the
 * icon, the menu entry and activation tracking too. Both kinds route window events through
 * InterceptWindowActivation, which records the last activated window in shared static state and
 * asks L6Dialog to re-show a top modal. Subclasses implement OnClose, called on a close request,
 * and OnDestroy, called from dispose.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 *  Represents a simple frame. It adds 'show' and 'close' semantics to JFrame and provides
 *  additional functionality to it.
 *
 */
public abstract class L6Frame extends JFrame {
	/**
	 * Concrete frame with empty hooks, for use without subclassing; it also makes Show public.
	 */
	public static class DefaultFrame extends L6Frame {
		public DefaultFrame(int iDefaultCloseOperation) {
			super(iDefaultCloseOperation);
		}

		public DefaultFrame(String pcTitle, int iDefaultCloseOperation) {
			super(pcTitle, iDefaultCloseOperation);
		}

		public void OnClose(WindowEvent e) {
		}

		public void OnDestroy() {
		}

		public void Show() {
			super.Show();
		}
	}

	/**
	 * Plain AWT frame that gets the default icon only if one was set before it was built, plus the
	 * windows menu entry and activation tracking.
	 */
	public static class AWTFrame extends Frame {
		public AWTFrame() {
			super();
			if (g_default_icon!=null)
				setIconImage(g_default_icon);
			L6MenuBar.AddToWindowsMenu(this);
			enableEvents(WindowEvent.WINDOW_ACTIVATED);
			enableEvents(WindowEvent.WINDOW_DEACTIVATED);
		}

		public void processWindowEvent(WindowEvent e) {
			super.processWindowEvent(e);
			InterceptWindowActivation(e);
		}

		public void dispose() {
			if (g_last_active_window==this) {
				g_last_active_window = null;
			}
			super.dispose();
		}
	}

	private L6Panel m_panel;
	private static Image g_default_icon = null;

	/**
	 * Shared by all frames; it is set on activation and cleared by a dispose whose frame it still
	 * names.
	 */
	private static Window g_last_active_window = null;

	public static void SetDefaultIcon(Image default_icon) {
		g_default_icon = default_icon;
	}

	public static void SetDefaultIcon(ImageIcon default_icon) {
		SetDefaultIcon((default_icon==null)?null:default_icon.getImage());
	}

	public void SetIcon(ImageIcon icon) {
		setIconImage((icon==null)?null:icon.getImage());
	}

	public static synchronized Window GetLastActiveWindow() {
		return g_last_active_window;
	}

	public static synchronized void SetLastActiveWindow(Window window) {
		g_last_active_window = window;
	}

	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		InterceptWindowActivation(e);
	}

	/**
	 * The event source is cast to Window, so only events from a Window belong here; deactivation
	 * leaves the record as it is.
	 */
	public static void InterceptWindowActivation(WindowEvent e) {
		if (e.getID()==WindowEvent.WINDOW_ACTIVATED) {
			g_last_active_window = (Window)e.getSource();
			L6Dialog.MaybeShowTopModal();
		}
		else if (e.getID()==WindowEvent.WINDOW_DEACTIVATED) {
		}
	}

	public L6Frame(int iDefaultCloseOperation) {
		m_panel = new L6Panel();
		// The default icon only reaches frames built after SetDefaultIcon; frames that already
		// exist keep their icon.
		if (g_default_icon!=null) {
			setIconImage(g_default_icon);
		}
		RegisterCloseListener();
		this.setContentPane(m_panel);
		this.setDefaultCloseOperation(iDefaultCloseOperation);
		L6MenuBar.AddToWindowsMenu(this);
	}

	public L6Frame(String pcTitle, int iDefaultCloseOperati) {
		super(pcTitle);
		m_panel = new L6Panel();
		if (g_default_icon!=null) {
			setIconImage(g_default_icon);
		}
		RegisterCloseListener();
		this.setContentPane(m_panel);
		this.setDefaultCloseOperation(iDefaultCloseOperati);
		L6MenuBar.AddToWindowsMenu(this);
	}

	public abstract void OnClose(WindowEvent e);
	public abstract void OnDestroy();

	/**
	 * @return Returns the m_panel.
	 */
	public L6Panel GetPanel() {
		return m_panel;
	}

	public void SetPanel(L6Panel panel) {
		m_panel = panel;
		this.setContentPane(panel);
	}

	public int GetPanelWidth() {
		return m_panel.getWidth();
	}

	public int GetPanelHeight() {
		return m_panel.getHeight();
	}

	private void RegisterCloseListener() {
		// Exceptions from OnClose are logged, not propagated, and JFrame still applies the default
		// close operation afterwards.
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				try {
					OnClose(e);
				} catch (Exception ex) {
					L6Dbg.ex(ex);
				}
			}
		});
	}

	protected void Show() {
		L6GUIUtils.ShowInEventDispatchThread(this);
	}

	/**
	 * Hiding keeps the frame reusable through Show; passing true also disposes it, which runs
	 * OnDestroy.
	 */
	public void Close(boolean bDestroy) {
		hide();
		if (bDestroy)
			dispose();
	}

	public void dispose() {
		if (g_last_active_window==this) {
			g_last_active_window = null;
		}
		// OnDestroy runs before super.dispose, while the frame is still displayable.
		OnDestroy();
		super.dispose();
	}

	public void toFront() {
		super.toFront();
		L6GUIUtils.ForceWindowToFront(this);
	}

	public void SetMinimized(boolean bMinimized) {
		int iExtendedState = getExtendedState();
		// Clearing ICONIFIED first keeps the other state bits: state 7 (MAXIMIZED_BOTH 6 plus
		// ICONIFIED 1) restores to 6 and stays maximized.
		iExtendedState&=~Frame.ICONIFIED;
		setExtendedState((bMinimized)?(iExtendedState|Frame.ICONIFIED):
			iExtendedState);
	}

	public static void SetMinimized(Frame frame, boolean bMinimized) {
		int iExtendedState = frame.getExtendedState();
		iExtendedState&=~Frame.ICONIFIED;
		frame.setExtendedState((bMinimized)?(iExtendedState|Frame.ICONIFIED):
			iExtendedState);
	}

	public void CenterOnScreen() {
		setLocationRelativeTo(null);
	}

	
}
