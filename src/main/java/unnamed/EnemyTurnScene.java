package unnamed;

public final class EnemyTurnScene extends SpriteUnit implements Listener, ActorListener {
	private DamageBonus damageBonus = new DamageBonus(this);

	public EnemyTurnScene() {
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
	 * The m().e().b call runs for every source, d and f included, before branching.
	 */
	public final void onActorAction(WorldSource owner, int hpDelta) {
		this.m().e().b(-hpDelta);
		if (owner instanceof d) {
			this.p().g();
		} else {
			if (owner instanceof i) {
				this.d().a(0);
			}
			if (owner instanceof cs) {
				if (this.d().k()) {
					this.d().j();
				} else {
					this.d().b(2);
				}
			}
			if (GameTables.isUnlocked(18)
					&& (owner instanceof am || owner instanceof MoveState2 || owner instanceof cx)) {
				this.e_();
			}
		}
	}

	/**
	 * DamageBonus runs before the 3/4 step. For an active occupant, 100 becomes 85, then 63.
	 */
	public final void applyBonus(Point grid) {
		this.damageBonus.applyBonus(grid);
		if (GameTables.isUnlocked(18) && this.b()) {
			grid.setX(grid.getX() * 3 / 4);
		}
	}
}
