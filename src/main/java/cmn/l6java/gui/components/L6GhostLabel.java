/*
 * An L6ImageLabel that reports no point as inside it, so mouse events reach the components beneath
 * it.
 */
package cmn.l6java.gui.components;

import cmn.l6java.gui.L6Image;

import java.awt.Point;

public class L6GhostLabel extends L6ImageLabel {

	public L6GhostLabel() {
		setOpaque(false);
	}

	public L6GhostLabel(L6Image img) {
		super(img);
	}

	public boolean contains(int x, int y) {
		return false;
	}

	public boolean contains(Point p) {
		return false;
	}
}
