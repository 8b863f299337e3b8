package unnamed;

public final class Wall extends Building implements Renderable {
	private static int duration = 300;
	private HealthBar owner2;
	private Equipment controller = new Equipment();
	private DeathHandler panel = new DeathHandler();

	public Wall() {
		// The hits are recorded at construction, not in onEnter.
		SpawnQueue.recordHit(9);
		SpawnQueue.recordHit(2);
		SpawnQueue.recordHit(1);
		this.owner2 = new HealthBar(this);
		this.controller.setItem(this);
		this.controller.setTarget(this.owner2);
		this.panel.setHandle(this.getTicker());
		this.panel.setUnit(this.owner2);
	}

	public final void onStart() {
		// With everything unlocked and slot 5 full, max is 300 + 150 + 50 + 30 = 530.
		int max = duration + (GameTables.isUnlocked(24) ? 150 : 0)
				+ (GameTables.isUnlocked(3) ? 50 : 0)
				+ (SpawnQueue.isFull(5) ? 30 : 0);
		this.owner2.getStats().setMax(max);
		this.owner2.getStats().fillToMax();
		this.fetch().getAnimation().setLooping(true);
	}

	public final void onUpdate() {
		this.panel.check();
		// Frames switch only on change, so setLooping(true) is not reissued every update.
		if (this.owner2.getStats().getRemaining() > this.owner2.getStats().getMax() / 2) {
			if (this.fetch().getAnimation().getSequence() != 1) {
				this.fetch().getAnimation().setSequence(1);
				this.fetch().getAnimation().setLooping(true);
			}
		} else {
			if (this.fetch().getAnimation().getSequence() != 0) {
				this.fetch().getAnimation().setSequence(0);
				this.fetch().getAnimation().setLooping(true);
			}
		}
	}

	public final void onRelease() {
		this.controller.clear();
		// Removes the unit from the shared list. onDraw must not run after this.
		this.owner2.kill();
		this.owner2 = null;
	}

	public final void onDraw(Painter g, int x, int y) {
		// The bar spans 2 * (tile size - 2), centred on x, and is 3 high.
		this.owner2.draw(g, x - (Building.getTileSize() - 2), y, 2
				* (Building.getTileSize() - 2), 3);
	}

	public final Equipment getEquipment() {
		return this.controller;
	}
}
