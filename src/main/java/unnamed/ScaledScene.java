package unnamed;

import java.util.Vector;

/**
 * Building type 6: once built, each one raises what every Barracks pays by half (see scale).
 */
public final class ScaledScene extends Building implements Renderable {
	private static int BASE_HP = 100;
	private static Vector built = new Vector();
	private Equipment equipment = new Equipment();
	private DeathHandler deathHandler = new DeathHandler();
	private HealthBar healthBar;

	/**
	 * The pay raised by half for every built ScaledScene: 25 with two of them gives 50.
	 */
	public static int scale(int amount) {
		return amount + amount * built.size() / 2;
	}

	public ScaledScene() {
		this.healthBar = new HealthBar(this);
		this.equipment.setBuilding(this);
		this.equipment.setHealthBar(this.healthBar);
		this.deathHandler.setTicker(this.getTicker());
		this.deathHandler.setHealthBar(this.healthBar);
	}

	public final void onStart() {
		this.healthBar.getStats().setMax(BASE_HP + (GameTables.isUnlocked(24) ? 150 : 0) + (SpawnQueue.isFull(5) ? 30 : 0));
		this.healthBar.getStats().fillToMax();
		this.getCursor().getAnimation().setLooping(true);
	}

	public final void onUpdate() {
		// onUpdate runs only once the building is built, so this counts built ones only.
		if (!built.contains(this)) {
			built.addElement(this);
		}
		this.deathHandler.check();
	}

	public final void onRelease() {
		built.removeElement(this);
		this.equipment.clear();
		this.healthBar.kill();
		this.healthBar = null;
	}

	public final void onDraw(Painter painter, int x, int y) {
		this.healthBar.draw(painter, x - (getHalfCellWidth() - 2), y, getHalfCellWidth() - 2 << 1, 3);
	}

	public final Equipment getEquipment() {
		return this.equipment;
	}
}
