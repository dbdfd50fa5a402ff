/*
 * A lightweight component that paints one L6Image at its origin with no background. SetImage
 * stores the image and can resize the bounds and m_prefsize to match it. That single Dimension is
 * returned as the preferred, minimum and maximum size, so layouts hold the component at the
 * image's size.
 */
package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class L6ImageLabel extends JComponent {
	private L6Image	m_image		= null;
	private Dimension m_prefsize = new Dimension();

	public L6ImageLabel() {
	}

	public L6ImageLabel(int x, int y, L6Image img) {
		SetImage(img);
		this.setLocation(x, y);
	}

	public L6ImageLabel(L6Image img) {
		SetImage(img);
	}

	public void SetImage(L6Image img) {
		SetImage(img, true);
	}

	/**
	 * With a null image or update_size false, the old size is kept and only a repaint happens.
	 */
	public void SetImage(L6Image img, boolean update_size) {
		m_image = img;
		if (m_image != null && update_size) {
			this.setBounds(getX(), getY(), m_image.Width(), m_image.Height());
			m_prefsize.setSize(getWidth(), getHeight());
		}
		this.repaint();
	}

	public void paint(Graphics g) {
		if (m_image != null) {
			m_image.paintIcon(this, g, 0, 0);
		}
	}

	public Dimension getPreferredSize() {
		return m_prefsize;
	}

	public Dimension getMaximumSize() {
		return m_prefsize;
	}

	public Dimension getMinimumSize() {
		return m_prefsize;
	}
}
