/*
 * Static Swing and AWT helpers for creating screen-compatible images, alpha compositing, centred
 * text and a stored default font. They also save and restore window bounds as preference strings,
 * decode colours and show components on the event dispatch thread. Two private Runnable singletons
 * do the thread work. ShowRunnable makes a component visible through invokeAndWait, and
 * AWTSuspender parks the dispatch thread on a signal so AWT dispatches no events until it is
 * resumed. Suspend and Resume nest by a count and must be called in pairs.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Signal;
import cmn.l6java.utils.L6PreferenceManager;
import cmn.l6java.utils.platform.L6PlatformUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class L6GUIUtils {

	private L6GUIUtils() {
	}

	public static BufferedImage CreateBufferedImage(int width, int height) {
		return CreateBufferedImage(width, height, -1);
	}

	// A transparency of -1 selects Transparency.TRANSLUCENT.
	public static BufferedImage CreateBufferedImage(
			int width, int height, int transparency) {
		BufferedImage retval = null;

		GraphicsEnvironment ge =
			GraphicsEnvironment.getLocalGraphicsEnvironment();

		if (transparency==-1) transparency = Transparency.TRANSLUCENT;

		// Takes the configuration of the default screen device, so the pixel layout matches that
		// screen.
		GraphicsDevice gd = ge.getDefaultScreenDevice();

		GraphicsConfiguration gc = gd.getDefaultConfiguration();

		retval = gc.createCompatibleImage(width, height, transparency);
		return retval;
	}

	private static Font g_default_font = null;

	public static void SetDefaultFont(Font font) {
		g_default_font = font;
	}

	public static Font GetDefaultFont() {
		return g_default_font;
	}

	// Freeze an AWT/Swing component's size.
	public static void FreezeComponentSize(JComponent component) {
		// Pins the current preferred size by setting it explicitly, so later content changes no
		// longer alter what layout managers are told.
		component.setPreferredSize(component.getPreferredSize());
	}

	public static AlphaComposite CreateAlphaComposite(float alpha) {
		return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
	}

	public static AlphaComposite ALPHA_COMPOSITE_50 = CreateAlphaComposite(0.5f);
	public static AlphaComposite ALPHA_COMPOSITE_30 = CreateAlphaComposite(0.3f);

	// Set composite on Graphics2D object before making a draw method call.
	// Returns previous composite so you can restore. 
	public static Composite SetComposite(Graphics g, Composite composite) {
		Graphics2D g2d = (Graphics2D)g;
		Composite comp = g2d.getComposite();
		g2d.setComposite(composite);
		return comp;
	}

	public static Composite SetComposite(Graphics2D gr2d, Composite composite) {
		Composite comp = gr2d.getComposite();
		gr2d.setComposite(composite);
		return comp;
	}

	public static void DrawCenteredText(Graphics gr,
			String text, int x, int y, int width, int height) {
		FontMetrics fm = gr.getFontMetrics();
		int strwidth = fm.stringWidth(text);
		int strheight = fm.getHeight();
		// The y passed to drawString is a baseline, so half the font height is added below the
		// centre. For y=0, height=20 and a font height of 14, drawy is 10 + 7 = 17. The halves are
		// integer-divided separately.
		int drawx = x + (width/2 - strwidth/2);
		int drawy = y + (height/2 + strheight/2);
		gr.drawString(text, drawx, drawy);
	}

	// These are for temporary suspension of AWT from dispatching events.

	private static AWTSuspender g_awt_suspender = new AWTSuspender();

	public static void SuspendAWT() {
		g_awt_suspender.Suspend();
	}

	public static void ResumeAWT() {
		g_awt_suspender.Resume();
	}

	public static void ShowInEventDispatchThread(Component comp) {
		// On the dispatch thread the component is shown directly, because invokeAndWait cannot be
		// called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			comp.setVisible(true);
			return;
		}
		g_showrunnable.Show(comp);
	}

	/**
	 * Runs on the dispatch thread and blocks it. run fires the done signal to release Suspend,
	 * then waits on the suspend signal until Resume fires it, then fires done again to release
	 * Resume.
	 */
	private static class AWTSuspender implements Runnable {
		private L6Signal m_suspend_signal = new L6Signal();
		private L6Signal m_suspend_done_signal = new L6Signal();

		private volatile int m_suspend_count = 0;

		public void run() {
			m_suspend_done_signal.Fire();
			m_suspend_signal.Wait();
			m_suspend_done_signal.Fire();
		}

		public synchronized void Suspend() {
			// Only the first Suspend from another thread posts the runnable and waits until the
			// dispatch thread is parked; nested calls just raise the count. Calls made on the
			// dispatch thread never post, since parking that thread would leave the waiting caller
			// stuck.
			if (m_suspend_count<=0 && !EventQueue.isDispatchThread()) {
				// Both signals are reset before posting, so fires left over from an earlier cycle
				// cannot release these waits early.
				m_suspend_signal.Reset();
				m_suspend_done_signal.Reset();
				Toolkit.getDefaultToolkit().getSystemEventQueue();
				EventQueue.invokeLater(this);
				m_suspend_done_signal.Wait();
			}
			m_suspend_count++;
		}

		public synchronized void Resume() {
			m_suspend_count--;
			// When the count is back at zero, firing the suspend signal lets run finish, and
			// waiting for done confirms the dispatch thread is free. With two Suspends and two
			// Resumes, the thread is parked by the first Suspend and released only by the second
			// Resume.
			if (m_suspend_count<=0 && !EventQueue.isDispatchThread()) {
				m_suspend_done_signal.Reset();
				m_suspend_signal.Fire();
				m_suspend_done_signal.Wait();
			}
		}
	}

	private static ShowRunnable g_showrunnable = new ShowRunnable();

	private static class ShowRunnable implements Runnable {
		volatile Component m_comp = null;
		private Object m_lock = new Object();

		public void Show(Component comp) {
			// One shared runnable holds the target in m_comp, so the lock keeps a second caller
			// from replacing the component before run reads it.
			synchronized (m_lock) {
				m_comp = comp;
				try {
					SwingUtilities.invokeAndWait(this);
				}
				catch (Exception e) {
					L6Dbg.ex(e);
				}
			}
		}

		public void run() {
			m_comp.setVisible(true);
		}
	}

	/**
	 * If bStore is true, stores current position in preferences under
	 * pcPrefName, or frame.getClass().getName()+".position" if pcPrefName
	 * is null. Otherwise, recalls window position if it has been stored.
	 * If bIncludeSize is true, size info is stored or applied as well.
	 */
	public static void StoreRecallWindowPositionPreference(
			boolean bStore,
			L6PreferenceManager pref_mgr,
			Frame frame,
			String pcPrefName,
			boolean bIncludeSize) {
		if (bStore)
			StoreWindowPositionPreference(pref_mgr, frame, pcPrefName, bIncludeSize);
		else
			RecallWindowPositionPreference(pref_mgr, frame, pcPrefName, bIncludeSize);
	}

	public static void StoreWindowPositionPreference(
			L6PreferenceManager pref_mgr,
			Frame frame,
			String pcPrefName,
			boolean bIncludeSize) {
		if (pcPrefName==null)
			pcPrefName = frame.getClass().getName()+".position";
		// Stored as "x,y" or "x,y,width,height", for example "10,20,640,480".
		StringBuffer sb = new StringBuffer(64);
		sb.append(frame.getX());
		sb.append(',');
		sb.append(frame.getY());
		if (bIncludeSize) {
			sb.append(',');
			sb.append(frame.getWidth());
			sb.append(',');
			sb.append(frame.getHeight());
		}
		pref_mgr.SetStringProperty(pcPrefName, sb.toString());
	}

	public static void RecallWindowPositionPreference(
			L6PreferenceManager pref_mgr,
			Frame frame,
			String pcPrefName,
			boolean bApplySize) {
		if (pcPrefName==null)
			pcPrefName = frame.getClass().getName()+".position";
		String pc_pref = pref_mgr.GetStringProperty(pcPrefName);
		if (pc_pref==null) return;
		boolean bSizeValid = false;
		boolean bPositionValid = false;
		int x = 0, y = 0, w = 0, h = 0;
		// Position and size are parsed in separate try blocks. For "10,abc,640,480" the bad y
		// token is consumed and the position is dropped, yet the next two tokens still give a size
		// of 640x480. A value with two tokens sets only the location.
		StringTokenizer st = new StringTokenizer(pc_pref, ",", false);
		try {
			if (st.hasMoreTokens()) {
				x = Integer.parseInt(st.nextToken());
				if (st.hasMoreTokens()) {
					y = Integer.parseInt(st.nextToken());
					bPositionValid = true;
				}
			}
		}
		catch (NumberFormatException e) {
			bPositionValid = false;
		}
		try {
			if (st.hasMoreTokens()) {
				w = Integer.parseInt(st.nextToken());
				if (st.hasMoreTokens()) {
					h = Integer.parseInt(st.nextToken());
					bSizeValid = true;
				}
			}
		}
		catch (NumberFormatException e) {
			bSizeValid = false;
		}
		if (bPositionValid)
			frame.setLocation(x, y);
		if (bSizeValid&&bApplySize)
			frame.setSize(w, h);
	}

	/**
	 * Return a decoded color, or the specified default if the string
	 * is null or cannot be decoded.
	 */
	public static Color DecodeColor(String color, Color default_color) {
		Color retval = default_color;
		if (color==null)
			retval = default_color;
		else {
			try {
				// Color.decode reads integer forms such as "#FF0000"; on failure the input is
				// logged and the default is kept.
				retval = Color.decode(color);
			} catch (NumberFormatException e) {
				L6Dbg.pl("Invalid color: "+color);
			}
		}
		return retval;
	}

	public static void ForceWindowToFront(Window window) {
		L6PlatformUtils.ForceWindowToFront(window);
	}
}
