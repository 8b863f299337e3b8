package unnamed;

/**
 * The repair job of a building: a sheep sent to it restores its health a little each tick until full.
 */
public final class Equipment {
	private Building building;
	private HealthBar healthBar;
	private boolean pending;

	public final void setBuilding(Building item) {
		this.building = item;
	}

	public final void setHealthBar(HealthBar target) {
		this.healthBar = target;
	}

	/**
	 * The building is gone: the job ends and any sheep on it goes home.
	 */
	public final void clear() {
		this.building = null;
		this.healthBar = null;
		this.pending = false;
	}

	/**
	 * Where the sheep works: the building's cell.
	 */
	public final Point getPosition() {
		return this.building.getTile().getPosition();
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
		return this.healthBar != null && !this.healthBar.isDead() && !this.healthBar.getStats().isFull();
	}

	/**
	 * One tick of repair.
	 */
	public final void use() {
		if (canUse()) {
			this.healthBar.getStats().addValue(1);
		}
	}
}
