/*
 * Sets up a shooter building. The constructor wires one Session, HealthBar, Equipment,
 * AttackPlanner and DeathHandler together. onStart sets the reach, damage, cooldown and max
 * health. onUpdate lets the planner fire and the death handler check on each update, and onRelease
 * tears down the parts the building owns.
 */
package unnamed;

import game.main.Progress;

/**
 * Building type 9: a shooter that fires MoveState shots (AttackPlanner mode 3) along its row.
 */
public final class MainScene extends Building implements Renderable {
	private static int BASE_DAMAGE = 30;
	private static int BASE_COOLDOWN = 25;
	private static int BASE_HP = 140;
	private Equipment equipment = new Equipment();
	private AttackPlanner shots = new AttackPlanner();
	private DeathHandler deathHandler = new DeathHandler();
	private Session session;
	private HealthBar healthBar;

	public MainScene() {
		SpawnQueue.recordEvent(10);
		SpawnQueue.recordEvent(2);
		SpawnQueue.recordEvent(1);
		this.session = new Session(this);
		this.healthBar = new HealthBar(this);
		this.equipment.setBuilding(this);
		this.equipment.setHealthBar(this.healthBar);
		this.shots.setSession(this.session);
		this.shots.setShotKind(3);
		this.deathHandler.setTicker(this.getTicker());
		this.deathHandler.setHealthBar(this.healthBar);
		this.session.getSelector().setFilter(new ProbeResolver());
	}

	public final void onStart() {
		// The same reach as the other shooters: 252 or 180 by phase while unlock 16 is off, else 361.
		if (Progress.getInstance().isPhaseOne() && !GameTables.isUnlocked(16)) {
			this.session.getSelector().setOffset(20, 252);
		} else if (Progress.getInstance().isPhaseTwo() && !GameTables.isUnlocked(16)) {
			this.session.getSelector().setOffset(20, 180);
		} else {
			this.session.getSelector().setOffset(20, 361);
		}

		this.session.setDamage(BASE_DAMAGE);
		this.session.getCooldown().setMax(BASE_COOLDOWN);
		// Max health is 140, plus 150 when unlock 24 is on and 30 when SpawnQueue.isFull(5); with
		// both, it is 320.
		this.healthBar.getStats().setMax(BASE_HP + (GameTables.isUnlocked(24) ? 150 : 0) + (SpawnQueue.isFull(5) ? 30 : 0));
		this.healthBar.getStats().fillToMax();
		this.getCursor().getAnimation().setLooping(true);
	}

	public final void onUpdate() {
		this.shots.plan();
		this.deathHandler.check();
	}

	public final void onRelease() {
		this.equipment.clear();
		this.healthBar.kill();
		this.healthBar = null;
		this.session.dispose();
		this.session = null;
	}

	public final void onDraw(Painter painter, int x, int y) {
		// The bar is centred on x and spans the cell less 2 pixels on each side. Because << binds
		// looser than -, the width is (half - 2) * 2: with a half cell width of 12 the bar starts
		// at x - 10 and is 20 wide and 3 tall.
		this.healthBar.draw(painter, x - (getHalfCellWidth() - 2), y, getHalfCellWidth() - 2 << 1, 3);
	}

	public final Equipment getEquipment() {
		return this.equipment;
	}
}
