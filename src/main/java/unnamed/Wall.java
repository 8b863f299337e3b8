package unnamed;

public final class Wall extends Building implements Renderable {
	private static int BASE_HP = 300;
	private HealthBar healthBar;
	private Equipment equipment = new Equipment();
	private DeathHandler deathHandler = new DeathHandler();

	public Wall() {
		// The events are recorded at construction, not in onStart.
		SpawnQueue.recordEvent(9);
		SpawnQueue.recordEvent(2);
		SpawnQueue.recordEvent(1);
		this.healthBar = new HealthBar(this);
		this.equipment.setBuilding(this);
		this.equipment.setHealthBar(this.healthBar);
		this.deathHandler.setTicker(this.getTicker());
		this.deathHandler.setHealthBar(this.healthBar);
	}

	public final void onStart() {
		// With everything unlocked and slot 5 full, max is 300 + 150 + 50 + 30 = 530.
		int max = BASE_HP + (GameTables.isUnlocked(24) ? 150 : 0)
				+ (GameTables.isUnlocked(3) ? 50 : 0)
				+ (SpawnQueue.isFull(5) ? 30 : 0);
		this.healthBar.getStats().setMax(max);
		this.healthBar.getStats().fillToMax();
		this.getCursor().getAnimation().setLooping(true);
	}

	public final void onUpdate() {
		this.deathHandler.check();
		// Frames switch only on change, so setLooping(true) is not reissued every update.
		if (this.healthBar.getStats().getRemaining() > this.healthBar.getStats().getMax() / 2) {
			if (this.getCursor().getAnimation().getSequence() != 1) {
				this.getCursor().getAnimation().setSequence(1);
				this.getCursor().getAnimation().setLooping(true);
			}
		} else {
			if (this.getCursor().getAnimation().getSequence() != 0) {
				this.getCursor().getAnimation().setSequence(0);
				this.getCursor().getAnimation().setLooping(true);
			}
		}
	}

	public final void onRelease() {
		this.equipment.clear();
		// Removes the health bar from the shared list. onDraw must not run after this.
		this.healthBar.kill();
		this.healthBar = null;
	}

	public final void onDraw(Painter g, int x, int y) {
		// The bar spans 2 * (half cell width - 2), centred on x, and is 3 high.
		this.healthBar.draw(g, x - (Building.getHalfCellWidth() - 2), y, 2
				* (Building.getHalfCellWidth() - 2), 3);
	}

	public final Equipment getEquipment() {
		return this.equipment;
	}
}
