package line6editbase.app;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6Image;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Modal about box over a background image; the subclass places its labels on GetPanel().
 * A click, Escape or the close button closes it.
 */
public class L6EditorAppAboutDialog extends L6Dialog
{
	/**
	 * Shows its lines one after the other, each centred with a dark drop shadow, while the label
	 * is on screen.
	 */
	public static class ShadowTextLabel extends JComponent implements ActionListener
	{
		private String m_lines[];
		private int m_line = 0;
		/**
		 * Fires every 1500 ms on the event thread. Each tick moves to the next line and wraps to
		 * the first after the last.
		 */
		private Timer m_timer = new Timer(1500, this);

		public ShadowTextLabel(String lines[])
		{
			// lines needs at least one entry, because paintComponent reads m_lines[0] before any
			// tick.
			m_lines = lines;
		}

		public void addNotify()
		{
			super.addNotify();
			// The timer runs only while the label is part of a displayed hierarchy. removeNotify
			// stops it, so a closed dialog leaves no timer still firing at the label.
			m_timer.start();
		}

		public void removeNotify()
		{
			m_timer.stop();
			super.removeNotify();
		}

		public void actionPerformed(ActionEvent e)
		{
			m_line = (m_line + 1) % m_lines.length;
			repaint();
		}

		protected void paintComponent(Graphics g)
		{
			String text = m_lines[m_line];
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			int x = (getWidth() - fm.stringWidth(text)) / 2;
			// Baseline that centres the glyph box vertically. For example, height 20, ascent 12
			// and descent 4 give y = 14, so the text spans 2 to 18 around the centre 10.
			int y = (getHeight() + fm.getAscent() - fm.getDescent()) / 2;
			// The shadow is drawn first, one pixel down and right, so the foreground text covers
			// it.
			g.setColor(Color.black);
			g.drawString(text, x + 1, y + 1);
			g.setColor(getForeground());
			g.drawString(text, x, y);
		}
	}

	public L6EditorAppAboutDialog(String title)
	{
		super(L6Frame.GetLastActiveWindow(), title, true);
		GetPanel().addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				Close();
			}
		});
	}

	/** Sizes the panel to the image at once, so the subclass can place labels by its size. */
	protected void SetBackground(L6Image bg)
	{
		GetPanel().SetBackgroundNoWindowFix(bg, true);
		pack();
	}

	protected ShadowTextLabel CreateAnimLabel(String lines[])
	{
		return new ShadowTextLabel(lines);
	}

	public void OnAction(ActionEvent e)
	{
	}
}
