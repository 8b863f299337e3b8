package unnamed;

import game.main.GameController;

public final class MoveState2 extends Actor3 {
	private Mover handler;

	public MoveState2() {
		this.handler = new Mover(this);
	}

	public final void onRelease() {
		this.handler.release();
		this.handler = null;
	}

	public final void onSpawn() {
		MusicPlayer.playWav("17");
		// The search window is x-20..x+6 when facing via bit 2, and mirrored otherwise.
		this.j().d().setOffset(-20, 6);
		this.handler.getSpeed().a(5);
		this.handler.setDirection(this.a().c());
		this.a().d().b(true);
	}

	/**
	 * In state 1 this only waits for l(). Otherwise it stops on finding a target or when an
	 * inactive Unit occupies the probed tile.
	 */
	public final void act() {
		if (this.a().d().d() == 1) {
			if (this.a().d().l()) {
				this.k().g();
			}
			return;
		}

		this.j().d().findTarget();

		if (this.j().d().getTarget() != null) {
			this.j().h();
			this.a().d().c(1);
			this.a().c(0);
			return;
		}

		this.handler.moveTowardTarget();
		// Point.ORIGIN is shared and overwritten here before the lookup.
		Point.ORIGIN.setX(this.a().b().a() - GameController.getInstance().getTileMap().g() / 2);
		Point.ORIGIN.setY(this.a().g());

		Controller c = GameController.getInstance().getTileMap().c(Point.ORIGIN);

		if (c instanceof Unit) {
			Unit u = (Unit) c;
			if (!u.isActive()) {
				this.a().d().c(1);
				this.a().c(0);
			}
		}
	}

	public final void paint(Painter g, int x, int y) {
		this.a().d().a(g, this.a().b().a() + x, this.a().b().b() + y);
	}
}
