/*
 * GridBagConstraints subclass whose Clear methods reset every layout field, using a per-instance
 * default Insets. Its setters return the same object so they can be chained, and one instance can
 * be reused from cell to cell. Clear starts over from the defaults, while each setter changes only
 * the fields it names.
 */
package cmn.l6java.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 *  An extension to java.awt.GridBagConstraints which provides setter methods
 *  that return "this" object, so you can string them up in one go.
 *
 *  In addition, default insets can be set, so it's easier to manage.
 *  Having that said, you can set the default insets so that left & right
 *  are always 0 and then just explicitly set the top & bottom insets
 *  throughout the screen layout.
 *
 */
public class L6GridBagConstraints extends GridBagConstraints {
	private static final Insets g_def_insets = new Insets(0,0,0,0);

	/**
	 * Starts as the shared zero Insets; SetDefaultInsets takes effect only at the next Clear.
	 */
	private Insets m_def_insets = g_def_insets;

	public L6GridBagConstraints() {
		super();
		Clear();
	}

	public void SetDefaultInsets(Insets insets) {
		m_def_insets = insets;
	}

	public void SetDefaultInsets(int top, int left, int bottom, int right) {
		m_def_insets = new Insets(top, left, bottom, right);
	}

	/**
	 * Resets to GridBagConstraints defaults except insets, which take the instance default.
	 */
	public void Clear() {
		gridx = 0;
		gridy = 0;
		gridwidth = 1;
		gridheight = 1;
		weightx = 0;
		weighty = 0;
		anchor = CENTER;
		fill = NONE;
		ipadx = 0;
		ipady = 0;
		// Assigns the same Insets object rather than a copy, so these constraints and the default
		// share it.
		insets = m_def_insets;
	}

	public void Clear(int x, int y) {
		Clear();
		this.gridx = x;
		this.gridy = y;
	}

	public void Clear(int x, int y, int width, int height) {
		Clear();
		this.gridx = x;
		this.gridy = y;
		this.gridwidth = width;
		this.gridheight = height;
	}

	public void Clear(int x, int y, int width, int height,
			double weightx, double weighty) {
		Clear();
		this.gridx = x;
		this.gridy = y;
		this.gridwidth = width;
		this.gridheight = height;
		this.weightx = weightx;
		this.weighty = weighty;
	}

	public L6GridBagConstraints Pos(int x, int y) {
		this.gridx = x;
		this.gridy = y;
		return this;
	}

	public L6GridBagConstraints Pos(int x, int y, int width, int height) {
		this.gridx = x;
		this.gridy = y;
		this.gridwidth = width;
		this.gridheight = height;
		return this;
	}

	public L6GridBagConstraints Size(int width, int height) {
		this.gridwidth = width;
		this.gridheight = height;
		return this;
	}

	public L6GridBagConstraints Weight(double weightx, double weighty) {
		this.weightx = weightx;
		this.weighty = weighty;
		return this;
	}

	public L6GridBagConstraints Insets(Insets insets) {
		this.insets = insets;
		return this;
	}

	public L6GridBagConstraints Insets(int top, int left, int bottom, int right) {
		// Builds a new Insets, so the default object is left untouched.
		insets = new Insets(top, left, bottom, right);
		return this;
	}

	public L6GridBagConstraints Anchor(int anchor) {
		this.anchor = anchor;
		return this;
	}
	
	public L6GridBagConstraints Fill(int fill) {
		this.fill = fill;
		return this;
	}

	public L6GridBagConstraints IPad(int ipadx, int ipady) {
		this.ipadx = ipadx;
		this.ipady = ipady;
		return this;
	}

	public L6GridBagConstraints Anchor(int horiz, int vert) {
		// The horizontal sign adds 0 when negative (west), 16 when zero and 32 when positive
		// (east); the vertical sign adds 0 when negative (north), 1 when zero and 2 when positive
		// (south). For example, horiz 1 and vert -1 give 32, NORTHEAST, while 0 and 0 give 17,
		// CENTER. Every sign pair lands on a listed case.
		int key = 0;
		key = (horiz==0)?key|16:((horiz<0)?key:key|32);
		key = (vert==0)?key|1:((vert<0)?key:key|2);
		switch (key) {
			case 0:
				anchor = NORTHWEST;
				break;
			case 1:
				anchor = WEST;
				break;
			case 2:
				anchor = SOUTHWEST;
				break;
			case 16:
				anchor = NORTH;
				break;
			case 17:
				anchor = GridBagConstraints.CENTER;
				break;
			case 18:
				anchor = SOUTH;
				break;
			case 32:
				anchor = NORTHEAST;
				break;
			case 33:
				anchor = EAST;
				break;
			case 34:
				anchor = SOUTHEAST;
				break;
			default:
				anchor = GridBagConstraints.CENTER;
				break;
		}
		return this;
	}

	public L6GridBagConstraints Fill(boolean horiz, boolean vert) {
		if (horiz&&vert)
			fill = BOTH;
		else if (horiz)
			fill = HORIZONTAL;
		else if (vert)
			fill = VERTICAL;
		else
			fill = NONE;
		return this;
	}

}
