package unnamed;

import java.util.Vector;

/**
 * The damage context of a world object: its target selector, its cooldown and the damage each hit deals.
 */
public final class Session {
	private WorldSource owner;
	private TargetSelector holder;
	private ValueRange list = new ValueRange();
	private int priority;
	private boolean active;
	private boolean disposed;

	public Session(WorldSource owner) {
		this.owner = owner;
		this.holder = new TargetSelector(owner);
	}

	public final Cursor getCurrent() {
		return this.owner.getCursor();
	}

	public final TargetSelector getHolder() {
		return this.holder;
	}

	/**
	 * The cooldown: its max is the period in ticks.
	 */
	public final ValueRange getList() {
		return this.list;
	}

	/**
	 * The damage of one hit.
	 */
	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return this.priority;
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
		HealthBar target = this.holder.getTarget();
		if (target != null) {
			target.notifyDamage(this.owner, this.priority);
		}
	}

	/**
	 * Deals the damage to every unit of the other side whose position lies in the rectangle.
	 */
	public final void notifyInRect(int left, int top, int right, int bottom) {
		Vector all = HealthBar.getAll();
		for (int i = all.size() - 1; i >= 0; i--) {
			HealthBar u = (HealthBar) all.elementAt(i);
			Point p = u.getState().getPosition();
			if (u.getState().getSide() * this.getCurrent().getSide() < 0
					&& left <= p.getX() && p.getX() <= right && top <= p.getY() && p.getY() <= bottom) {
				u.notifyDamage(this.owner, this.priority);
			}
		}
	}

	/**
	 * Drops the owner and the selector; only isDisposed may be called afterwards.
	 */
	public final void dispose() {
		this.disposed = true;
		this.holder.release();
		this.holder = null;
		this.owner = null;
		this.list = null;
	}

	public final boolean isDisposed() {
		return this.disposed;
	}
}
