package line6editbase.app;

import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Signal;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.L6ProgressBar;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Borderless start-up window: a background image with a progress bar, the progress message and
 * the version, all following an L6ProgressSignal. The application places the parts.
 */
public class L6EditorAppSplash extends JWindow implements L6Signal.SignalListener
{
	/** Receives the keys pressed while the splash has the focus. */
	public interface SplashKeyHandler
	{
		public void OnSplashKeyPressed(L6EditorAppSplash splash, KeyEvent e);
	}

	private L6ProgressSignal m_signal;
	private L6ProgressBar m_progress_bar;
	private JLabel m_message = new JLabel("", SwingConstants.CENTER);
	private JLabel m_version;

	/**
	 * bar is the progress bar's background, bar_ind the part that fills it. A null keyhandler
	 * leaves the keys alone.
	 */
	public L6EditorAppSplash(L6ProgressSignal signal, final SplashKeyHandler keyhandler, L6Image bg, L6Image bar, L6Image bar_ind)
	{
		m_signal = signal;
		L6Panel panel = new L6Panel();
		panel.SetAbsoluteLayout();
		panel.SetBackgroundNoWindowFix(bg, true);
		setContentPane(panel);
		
		m_progress_bar = new L6ProgressBar(bar, bar_ind);
		// Every part starts at 0,0. SetProgressBarLocation, SetMessageY and SetVersionInfoRect
		// move them once the application knows the layout.
		panel.Add(m_progress_bar, 0, 0, bar.Width(), bar.Height());
		// The message spans the full background width, 16 px high, with centred text.
		panel.Add(m_message, 0, 0, bg.Width(), 16);
		// Reads the configuration now, so UpdateConfigFromVersionInfo must have run before the
		// splash is built.
		m_version = new JLabel("<html>" + L6EditorAppConfig.APP_NAME + "<br>Version " + L6EditorAppConfig.VERSIONSTRING
			+ "<br>Build " + L6EditorAppConfig.BUILD + "</html>");
		m_version.setVerticalAlignment(SwingConstants.TOP);
		// Zero size until SetVersionInfoRect gives the version label its bounds.
		panel.Add(m_version, 0, 0, 0, 0);
		
		if (keyhandler != null)
		{
			addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					keyhandler.OnSplashKeyPressed(L6EditorAppSplash.this, e);
				}
			});
		}
		pack();
		setLocationRelativeTo(null);
		// Registered last, once every part it updates exists.
		m_signal.AddListener(this);
	}

	protected void SetProgressBarLocation(int x, int y)
	{
		m_progress_bar.setLocation(x, y);
	}

	protected void SetMessageY(int y)
	{
		m_message.setLocation(0, y);
	}

	protected void SetVersionInfoRect(int x, int y, int w, int h)
	{
		m_version.setBounds(x, y, w, h);
	}

	/** Fired on the loading thread; the window follows on the event thread. */
	public void OnSignal(L6Signal signal)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Reads the signal's state when the update runs, so several queued updates all
				// show the latest values.
				m_progress_bar.SetProgress(m_signal.GetNormalizedProgress());
				m_message.setText(m_signal.GetMessage());
			}
		});
	}

	public void Show()
	{
		setVisible(true);
	}

	public void Close()
	{
		// Unregistered first, so later signals queue no updates for the disposed window.
		m_signal.RemoveListener(this);
		dispose();
	}
}
