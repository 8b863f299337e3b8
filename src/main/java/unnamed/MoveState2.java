package unnamed;

import game.main.GameController;

public final class MoveState2 extends Shot {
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
		this.getBody().getHolder().setOffset(-20, 6);
		this.handler.getVelocity().setX(5);
		this.handler.setDirection(this.fetch().getDirection());
		this.fetch().getAnimation().setLooping(true);
	}

	/**
	 * In state 1 this only waits for the animation to finish. Otherwise it stops on finding a target or when an
	 * inactive Unit occupies the probed tile.
	 */
	public final void act() {
		if (this.fetch().getAnimation().getSequence() == 1) {
			if (this.fetch().getAnimation().isFinished()) {
				this.getTimer().remove();
			}
			return;
		}

		this.getBody().getHolder().findTarget();

		if (this.getBody().getHolder().getTarget() != null) {
			this.getBody().hit();
			this.fetch().getAnimation().setSequence(1);
			this.fetch().setSide(0);
			return;
		}

		this.handler.moveTowardTarget();
		// Point.ORIGIN is shared and overwritten here before the lookup.
		Point.ORIGIN.setX(this.fetch().getPosition().getX() - GameController.getInstance().getTileMap().getStepX() / 2);
		Point.ORIGIN.setY(this.fetch().getRow());

		Controller c = GameController.getInstance().getTileMap().getTileAtPixel(Point.ORIGIN);

		if (c instanceof Unit) {
			Unit u = (Unit) c;
			if (!u.isActive()) {
				this.fetch().getAnimation().setSequence(1);
				this.fetch().setSide(0);
			}
		}
	}

	public final void paint(Painter g, int x, int y) {
		this.fetch().getAnimation().paintTiles(g, this.fetch().getPosition().getX() + x, this.fetch().getPosition().getY() + y);
	}
}
