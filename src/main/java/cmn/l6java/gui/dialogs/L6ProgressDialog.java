/*
 * Dialog that shows a progress bar and a status line for a long operation, fed by an
 * L6ProgressSignal. Show starts an inner task that makes the dialog visible, and waits until it
 * is. The task's Monitor loop waits on the progress signal and copies its maximum, value and
 * message into the widgets. Hide closes and disposes the dialog, then stops the task.
 */
package cmn.l6java.gui.dialogs;

import cmn.l6java.core.L6MonitoredTask;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.core.L6Signal;
import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6Panel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class L6ProgressDialog extends L6Dialog {

	private static final String kCANCEL = "cancel";
	private ProgressTask m_task = null;
	private L6ProgressSignal m_signal = null;
	private JProgressBar m_progress_bar = new JProgressBar();
	private JLabel m_status_label = new JLabel();
	private L6ProgressDialog m_this = this;
	private L6Signal m_visible_signal = new L6Signal(false);
	
	public L6ProgressDialog(Frame frame, String title, boolean modal, L6ProgressSignal signal) {
		
		super(frame, title, modal);
		
		// The user cannot close the dialog; it goes away only through Hide.
		SetWidgetClosable(false);
		
		m_task = new ProgressTask(title);
		
		m_signal = signal;
		
		L6Panel panel = GetPanel();
		panel.SetGridBagLayout();
	
		L6GridBagConstraints constraints = new L6GridBagConstraints();
		constraints.Size(1,1);
		constraints.Insets(10,10,10,10);
		constraints.Fill(true,true);
		constraints.Weight(1.0,1.0);
		
		constraints.Pos(0,0);
		panel.Add(m_progress_bar, constraints);

		constraints.Pos(0,1);
		panel.Add(m_status_label, constraints);
		
		m_progress_bar.setMinimum(0);
		m_progress_bar.setStringPainted(true);
		m_progress_bar.setString("");
	
		m_status_label.setPreferredSize(new Dimension(300, 50));
		m_status_label.setHorizontalAlignment(SwingConstants.CENTER);
		
		pack();
		
		// A null argument centers the dialog on the screen.
		setLocationRelativeTo(null); 
		
		setResizable(false);
		
		setModal(modal);
		
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		}
	
	public void OnAction(ActionEvent ae) {
		}
	
	public void Show() {
		m_visible_signal.Reset();
		// The task is told whether Show was called on the Swing event thread, and that decides how
		// Task opens the dialog.
		m_task.Start(SwingUtilities.isEventDispatchThread());
		// Blocks until Task has fired, then polls every 25 ms until the dialog is actually
		// visible; an interrupt ends the wait early.
		m_visible_signal.Wait();
		for(;;) {
			if(!isVisible()) {
				try { Thread.sleep(25); } catch (InterruptedException e) { break; } }
			else
				break;
			}
		}
	
	public void Hide() {
		hide();
		dispose();
		m_task.Stop();
		}

	
	private class ProgressTask extends L6MonitoredTask {
		
		private boolean m_caller_is_dispatch = false;
		
		public ProgressTask(String name) {
			super(name);
			}

		public void Start(boolean caller_is_dispatch) {
			m_caller_is_dispatch = caller_is_dispatch;
			super.Start();
			}

		public void Task() {
			// Fired before showing, because a modal show may not return until the dialog closes,
			// and Show would wait forever.
			m_visible_signal.Fire();
			if(m_caller_is_dispatch)
				ShowInThisThread();
			else
				show();
			}
		
		public void Final() {
			}

		public void Monitor() {
	
			// Without a signal, the bar and label are never updated.
			if(m_signal == null)
				return;
			
			for(;;) {
	
				if(IsMonitorStopping())
					break;
	
				// Each wake-up of the signal triggers one refresh; the stop check is made only
				// between waits.
				m_signal.Wait();
					
				m_progress_bar.setMaximum(m_signal.GetMaxProgress());
				m_progress_bar.setValue(m_signal.GetValue());
				m_status_label.setText(m_signal.GetMessage());
				m_this.repaint();
				}
			}

		}
		
	
	}
