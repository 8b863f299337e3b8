package unnamed;

import game.main.GameController;

public final class PlayerTurnScene extends SpriteUnit implements SpeedModifier, ActorListener {
	public PlayerTurnScene() {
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
	 * A mine only removes the monster. Every other source except the strip (PanelActor) also
	 * lowers health by amount.
	 */
	public final void onDamage(WorldSource source, int damage) {
		if (source instanceof Mine) {
			this.getTicker().remove();
		} else {
			if (!(source instanceof PanelActor)) {
				this.getHealthBar().getStats().addValue(-damage);
			}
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

	/**
	 * Scales x to 125% when the occupant is an inactive Unit and to 150% when it is active. With
	 * 18 unlocked and the slow window open, it then takes 3/4. Truncated example: 10 becomes 12, then 9.
	 */
	public final void adjustSpeed(Point velocity) {
		Controller occupant;
		if ((occupant = GameController.getInstance().getTileMap().getTileAtPixel(this.getCursor().getPosition())) != null
				&& occupant instanceof Unit) {
			Unit unit = (Unit) occupant;
			if (!unit.isActive()) {
				velocity.setX(velocity.getX() * 125 / 100);
			} else {
				velocity.setX(velocity.getX() * 150 / 100);
			}
		}
		if (GameTables.isUnlocked(18) && this.isSlowed()) {
			velocity.setX(velocity.getX() * 3 / 4);
		}
	}
}
