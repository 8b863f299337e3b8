package unnamed;

public class EnemyTurnScene extends SpriteUnit implements SpeedModifier, ActorListener {
	private DamageBonus damageBonus = new DamageBonus(this);

	public EnemyTurnScene() {
		this.setMovement(this.getInventory());
		this.getAttack().setSkill(new MapClickAction());
		this.getMover().setListener(this);
		this.getHealthBar().setListener(this);
	}

	public final void onUpdate() {
		if (GameTables.isUnlocked(18)) {
			this.tick();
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
	public final void onActorAction(WorldSource owner, int hpDelta) {
		this.getHealthBar().getStats().addValue(-hpDelta);
		if (owner instanceof Mine) {
			this.getTicker().remove();
		} else {
			if (owner instanceof MenuScene) {
				this.getInventory().setCharge(0);
			}
			if (owner instanceof Dash) {
				if (this.getInventory().isGuarded()) {
					this.getInventory().breakGuard();
				} else {
					this.getInventory().setStatus(2);
				}
			}
			if (GameTables.isUnlocked(18)
					&& (owner instanceof MoveState || owner instanceof MoveState2 || owner instanceof Sprinter)) {
				this.resetDelay();
			}
		}
	}

	/**
	 * DamageBonus runs before the 3/4 step. For an active occupant, 100 becomes 85, then 63.
	 */
	public final void adjustSpeed(Point grid) {
		this.damageBonus.adjustSpeed(grid);
		if (GameTables.isUnlocked(18) && this.hasItems()) {
			grid.setX(grid.getX() * 3 / 4);
		}
	}
}
