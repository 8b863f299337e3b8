/*
 * A sprite unit that receives damage from its own health bar. Damage always lowers health, then
 * the source kind decides the rest: remove the ticker, clear charge, break guard or stagger, or
 * open a slow window. With entry 18 unlocked, updates tick that window and speed takes 3/4 while
 * slowed.
 */
package unnamed;

public class EnemyTurnScene extends SpriteUnit implements SpeedModifier, ActorListener {
	private DamageBonus cellSlowdown = new DamageBonus(this);

	/**
	 * Registering as the health bar's listener sends damage to onDamage instead of the bar's own
	 * subtraction.
	 */
	public EnemyTurnScene() {
		this.setMovement(this.getPlayState());
		this.getAttack().setSkill(new MapClickAction());
		this.getMover().setListener(this);
		this.getHealthBar().setListener(this);
	}

	public final void onUpdate() {
		if (GameTables.isUnlocked(18)) {
			this.tickSlowWindow();
		}
	}

	protected final void loadSize() {
		super.loadSize();
	}

	protected final void drawExtra(Painter g, int x, int y) {
	}

	/**
	 * Health drops for every source, the mine included, before branching.
	 */
	public final void onDamage(WorldSource source, int damage) {
		this.getHealthBar().getStats().addValue(-damage);
		if (source instanceof Mine) {
			this.getTicker().remove();
		} else {
			if (source instanceof MenuScene) {
				this.getPlayState().setCharge(0);
			}
			if (source instanceof Dash) {
				if (this.getPlayState().isGuarded()) {
					this.getPlayState().breakGuard();
				} else {
					this.getPlayState().stagger(2);
				}
			}
			if (GameTables.isUnlocked(18)
					&& (source instanceof MoveState || source instanceof MoveState2 || source instanceof Sprinter)) {
				this.openSlowWindow();
			}
		}
	}

	public final void adjustSpeed(Point velocity) {
		this.cellSlowdown.adjustSpeed(velocity);
		if (GameTables.isUnlocked(18) && this.isSlowed()) {
			// Applied after the tile slowdown: 10 becomes 7 on an inactive Unit tile, then 5.
			velocity.setX(velocity.getX() * 3 / 4);
		}
	}
}
