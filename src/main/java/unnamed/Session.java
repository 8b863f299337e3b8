package unnamed;

import java.util.Vector;

/**
 * The damage context of a world object: its target selector, its cooldown and the damage each hit deals.
 */
public final class Session {
	private WorldSource owner;
	private TargetSelector selector;
	private ValueRange cooldown = new ValueRange();
	private int damage;
	private boolean active;
	private boolean disposed;

	public Session(WorldSource owner) {
		this.owner = owner;
		this.selector = new TargetSelector(owner);
	}

	public final Cursor getOwnerCursor() {
		return this.owner.getCursor();
	}

	public final TargetSelector getSelector() {
		return this.selector;
	}

	/**
	 * The cooldown: its max is the period in ticks.
	 */
	public final ValueRange getCooldown() {
		return this.cooldown;
	}

	/**
	 * The damage of one hit.
	 */
	public final void setDamage(int priority) {
		this.damage = priority;
	}

	public final int getDamage() {
		return this.damage;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Deals the damage to the selector's current target, if there is one.
	 */
	public final void hit() {
		HealthBar target = this.selector.getTarget();
		if (target != null) {
			target.notifyDamage(this.owner, this.damage);
		}
	}

	/**
	 * Deals the damage to every unit of the other side whose position lies in the rectangle.
	 */
	public final void notifyInRect(int left, int top, int right, int bottom) {
		Vector all = HealthBar.getAll();
		for (int i = all.size() - 1; i >= 0; i--) {
			HealthBar u = (HealthBar) all.elementAt(i);
			Point p = u.getOwnerCursor().getPosition();
			if (u.getOwnerCursor().getSide() * this.getOwnerCursor().getSide() < 0
					&& left <= p.getX() && p.getX() <= right && top <= p.getY() && p.getY() <= bottom) {
				u.notifyDamage(this.owner, this.damage);
			}
		}
	}

	/**
	 * Drops the owner and the selector; only isDisposed may be called afterwards.
	 */
	public final void dispose() {
		this.disposed = true;
		this.selector.release();
		this.selector = null;
		this.owner = null;
		this.cooldown = null;
	}

	public final boolean isDisposed() {
		return this.disposed;
	}
}
