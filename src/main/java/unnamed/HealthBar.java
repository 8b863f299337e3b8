package unnamed;

import java.util.Vector;

public final class HealthBar {
	private static Vector units = null;
	private ValueRange stats = new ValueRange();
	private WorldSource owner;
	private ActorListener listener = null;
	private boolean dead;

	public static Vector getAll() {
		if (HealthBar.units == null) {
			HealthBar.units = new Vector();
		}
		return HealthBar.units;
	}

	/**
	 * Each instance registers itself in the shared list that TargetSelector scans. kill() removes
	 * it.
	 */
	public HealthBar(WorldSource a) {
		this.owner = a;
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
	 * by hpDelta.
	 */
	protected final void notifyDamage(WorldSource owner, int hpDelta) {
		if (this.listener != null) {
			this.listener.onDamage(owner, hpDelta);
		} else {
			this.stats.addValue(-hpDelta);
		}
	}

	/**
	 * Afterwards getState, getStats and draw fail, because owner and stats are null.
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

	public final Cursor getState() {
		return this.owner.getCursor();
	}

	public final void draw(Painter g, int x, int y, int width, int barHeight) {
		// Colours snap to multiples of 51: at 70 of 100, 178 becomes 153. A max of zero throws
		// ArithmeticException.
		int valH = 255 * this.stats.getValue() / this.stats.getMax() / 51 * 51;
		int valS = 255 * this.stats.getRemaining() / this.stats.getMax() / 51 * 51;
		int pos = width * this.stats.getValue() / this.stats.getMax();
		g.setColorRgb(valS, valH, 0);
		g.fillRect(x, y, pos, barHeight);
	}
}
