package unnamed;

import game.main.GameController;

public final class PlayerTurnScene extends SpriteUnit implements Listener, ActorListener {
	public PlayerTurnScene() {
		this.a(this.d());
		this.k().a(new MapClickAction());
		this.n().a(this);
		this.m().a(this);
	}

	public final void tickPlayerTurn() {
		if (GameTables.isUnlocked(18)) {
			this.c();
		}
	}

	protected final void update() {
		super.update();
	}

	protected final void paintOverlay(Painter g, int x, int y) {
	}

	/**
	 * Sources of type d only trigger p().g(). Every other source except f also passes -amount to
	 * m().e().b.
	 */
	public final void onActorAction(WorldSource source, int amount) {
		if (source instanceof d) {
			this.p().g();
		} else {
			if (!(source instanceof f)) {
				this.m().e().b(-amount);
			}
			if (source instanceof i) {
				this.d().a(0);
			}
			if (source instanceof cs) {
				if (this.d().k()) {
					this.d().j();
				} else {
					this.d().b(2);
				}
			}
			if (GameTables.isUnlocked(18)
					&& (source instanceof am || source instanceof MoveState2 || source instanceof cx)) {
				this.e_();
			}
		}
	}

	/**
	 * Scales x to 125% when the occupant is an inactive Unit and to 150% when it is active. With
	 * 18 unlocked and b() true, it then takes 3/4. Truncated example: 10 becomes 12, then 9.
	 */
	public final void applyBonus(Point grid) {
		Controller c;
		if ((c = GameController.getInstance().getTileMap().c(this.a().b())) != null
				&& c instanceof Unit) {
			Unit u = (Unit) c;
			if (!u.isActive()) {
				grid.setX(grid.getX() * 125 / 100);
			} else {
				grid.setX(grid.getX() * 150 / 100);
			}
		}
		if (GameTables.isUnlocked(18) && this.b()) {
			grid.setX(grid.getX() * 3 / 4);
		}
	}
}
