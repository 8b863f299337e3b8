package unnamed;

/**
 * The repair job of a building: a sheep sent to it restores its health a little each tick until full.
 */
public final class Equipment {
	private Building item;
	private HealthBar target;
	private boolean pending;

	public final void setItem(Building item) {
		this.item = item;
	}

	public final void setTarget(HealthBar target) {
		this.target = target;
	}

	/**
	 * The building is gone: the job ends and any sheep on it goes home.
	 */
	public final void clear() {
		this.item = null;
		this.target = null;
		this.pending = false;
	}

	/**
	 * Where the sheep works: the building's cell.
	 */
	public final Point getPosition() {
		return this.item.getTarget().getPosition();
	}

	/**
	 * Nothing to repair: no building, or its health is full.
	 */
	public final boolean isEmpty() {
		return !canUse();
	}

	/**
	 * No sheep is on the job yet.
	 */
	public final boolean isAvailable() {
		return !this.pending;
	}

	public final void markPending() {
		this.pending = true;
	}

	public final boolean isPending() {
		return this.pending;
	}

	public final void clearPending() {
		this.pending = false;
	}

	public final boolean canUse() {
		return this.target != null && !this.target.isDead() && !this.target.getStats().isFull();
	}

	/**
	 * One tick of repair.
	 */
	public final void use() {
		if (canUse()) {
			this.target.getStats().addValue(1);
		}
	}
}
