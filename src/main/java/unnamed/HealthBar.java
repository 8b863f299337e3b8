/*
 * Tracks one world object's health as a ValueRange and keeps each live bar in one shared static
 * list, which kill removes it from. Damage goes through a listener if one is set. Draw paints the
 * filled part in a colour that shifts between red and green.
 */
package unnamed;

import java.util.Vector;

public final class HealthBar {
	/**
	 * Created lazily by getAll; each constructor appends its bar to it.
	 */
	private static Vector all = null;
	private ValueRange stats = new ValueRange();
	private WorldSource owner;
	private ActorListener listener = null;
	private boolean dead;

	public static Vector getAll() {
		if (HealthBar.all == null) {
			HealthBar.all = new Vector();
		}
		return HealthBar.all;
	}

	public HealthBar(WorldSource owner) {
		this.owner = owner;
		HealthBar.getAll().addElement(this);
	}

	public final void setListener(ActorListener listener) {
		this.listener = listener;
	}

	public final WorldSource getOwner() {
		return this.owner;
	}

	/**
	 * With a listener, the delta is only forwarded and stats stay unchanged. Otherwise stats drop
	 * by damage.
	 */
	protected final void notifyDamage(WorldSource source, int damage) {
		if (this.listener != null) {
			this.listener.onDamage(source, damage);
		} else {
			this.stats.addValue(-damage);
		}
	}

	/**
	 * Afterwards getOwnerCursor, getStats and draw fail, because owner and stats are null.
	 */
	public final void kill() {
		this.dead = true;
		this.owner = null;
		this.stats = null;
		HealthBar.getAll().removeElement(this);
	}

	public final boolean isDead() {
		return this.dead;
	}

	public final ValueRange getStats() {
		return this.stats;
	}

	public final Cursor getOwnerCursor() {
		return this.owner.getCursor();
	}

	public final void draw(Painter g, int x, int y, int width, int barHeight) {
		// Both channels are rounded down to a multiple of 51, so each has six possible values;
		// value 60 of max 100 gives 153 / 51 * 51 = 153 green.
		int green = 255 * this.stats.getValue() / this.stats.getMax() / 51 * 51;
		int red = 255 * this.stats.getRemaining() / this.stats.getMax() / 51 * 51;
		int fillWidth = width * this.stats.getValue() / this.stats.getMax();
		g.setColorRgb(red, green, 0);
		g.fillRect(x, y, fillWidth, barHeight);
	}
}
