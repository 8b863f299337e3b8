package unnamed;

import game.main.GameController;

public final class PlayerTurnScene extends SpriteUnit implements SpeedModifier, ActorListener {
	public PlayerTurnScene() {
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
	 * A mine only removes the monster. Every other source except the strip (PanelActor) also
	 * lowers health by amount.
	 */
	public final void onActorAction(WorldSource source, int amount) {
		if (source instanceof Mine) {
			this.getTicker().remove();
		} else {
			if (!(source instanceof PanelActor)) {
				this.getHealthBar().getStats().addValue(-amount);
			}
			if (source instanceof MenuScene) {
				this.getInventory().setCharge(0);
			}
			if (source instanceof Dash) {
				if (this.getInventory().isGuarded()) {
					this.getInventory().breakGuard();
				} else {
					this.getInventory().setStatus(2);
				}
			}
			if (GameTables.isUnlocked(18)
					&& (source instanceof MoveState || source instanceof MoveState2 || source instanceof Sprinter)) {
				this.resetDelay();
			}
		}
	}

	/**
	 * Scales x to 125% when the occupant is an inactive Unit and to 150% when it is active. With
	 * 18 unlocked and the slow window open, it then takes 3/4. Truncated example: 10 becomes 12, then 9.
	 */
	public final void adjustSpeed(Point grid) {
		Controller c;
		if ((c = GameController.getInstance().getTileMap().getTileAtPixel(this.fetch().getPosition())) != null
				&& c instanceof Unit) {
			Unit u = (Unit) c;
			if (!u.isActive()) {
				grid.setX(grid.getX() * 125 / 100);
			} else {
				grid.setX(grid.getX() * 150 / 100);
			}
		}
		if (GameTables.isUnlocked(18) && this.hasItems()) {
			grid.setX(grid.getX() * 3 / 4);
		}
	}
}
