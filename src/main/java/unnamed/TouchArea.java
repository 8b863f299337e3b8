package unnamed;

import java.util.Vector;

/**
 * A screen rectangle that acts as a soft key: mask 1 the left one, mask 2 the right one. Each
 * area registers itself, and the canvas looks touches up with find.
 */
public final class TouchArea {
	private static final int[] SOFT_KEY_CODES = { -6, -7 };
	private static Vector areas = new Vector();
	private int x;
	private int y;
	private int width;
	private int height;
	private int mask;

	public TouchArea(int x, int y, int width, int height, int mask) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.mask = mask;
		areas.addElement(this);
	}

	public final boolean contains(int px, int py) {
		return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
	}

	// The key code whose KeyInput bit is this area's mask.
	public final int getKeyCode() {
		return SOFT_KEY_CODES[this.mask - 1];
	}

	// The last registered area holding the point, or null.
	public static final TouchArea find(int px, int py) {
		for (int i = areas.size() - 1; i >= 0; i--) {
			TouchArea area = (TouchArea) areas.elementAt(i);
			if (area.contains(px, py)) {
				return area;
			}
		}
		return null;
	}
}
