/*
 * A shot that travels along its cursor's direction. Each act first looks for a target; on a hit it
 * switches to sequence 1. Otherwise it moves and probes the tile half a step back from its x,
 * stopping on an inactive Unit. Sequence 1 is the ending state, whose finished animation removes
 * the ticker.
 */
package unnamed;

import game.main.GameController;

public final class MoveState2 extends Shot {
	private Mover mover;

	public MoveState2() {
		this.mover = new Mover(this);
	}

	public final void onRelease() {
		this.mover.release();
		// The mover is null afterwards, so act must not run again.
		this.mover = null;
	}

	public final void onSpawn() {
		MusicPlayer.playWav("17");
		// Reaches 20 behind and 6 ahead of x, depending on the direction bit the selector reads.
		this.getSession().getSelector().setOffset(-20, 6);
		this.mover.getVelocity().setX(5);
		this.mover.setDirection(this.getCursor().getDirection());
		this.getCursor().getAnimation().setLooping(true);
	}

	/**
	 * In state 1 this only waits for the animation to finish. Otherwise it stops on finding a target or when an
	 * inactive Unit occupies the probed tile.
	 */
	public final void act() {
		if (this.getCursor().getAnimation().getSequence() == 1) {
			if (this.getCursor().getAnimation().isFinished()) {
				this.getTicker().remove();
			}
			return;
		}

		this.getSession().getSelector().findTarget();

		if (this.getSession().getSelector().getTarget() != null) {
			this.getSession().hit();
			this.getCursor().getAnimation().setSequence(1);
			this.getCursor().setSide(0);
			return;
		}

		this.mover.moveAlongDirection();
		// Reuses the shared Point.ORIGIN as the probe point, overwriting it on each call.
		Point.ORIGIN.setX(this.getCursor().getPosition().getX() - GameController.getInstance().getTileMap().getStepX() / 2);
		Point.ORIGIN.setY(this.getCursor().getRow());

		Controller c = GameController.getInstance().getTileMap().getTileAtPixel(Point.ORIGIN);

		if (c instanceof Unit) {
			Unit u = (Unit) c;
			if (!u.isActive()) {
				this.getCursor().getAnimation().setSequence(1);
				this.getCursor().setSide(0);
			}
		}
	}

	public final void paint(Painter g, int x, int y) {
		this.getCursor().getAnimation().paintTiles(g, this.getCursor().getPosition().getX() + x, this.getCursor().getPosition().getY() + y);
	}
}
