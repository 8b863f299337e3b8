package unnamed;

import game.main.GameController;

/**
 * A shot that flies along its row the way it faces (as MoveState2 does), hits the first unit of the other
 * side in x-20..x+6 (mirrored when facing left), or bursts on a closed Unit cell, then plays row 1 and leaves.
 */
abstract class Projectile extends Shot {
	private Mover mover;
	private int speed;

	Projectile(int speed) {
		this.mover = new Mover(this);
		this.speed = speed;
	}

	public final void onRelease() {
		this.mover.release();
		this.mover = null;
	}

	public final void onSpawn() {
		this.getSession().getSelector().setOffset(-20, 6);
		this.mover.getVelocity().setX(this.speed);
		this.mover.setDirection(this.getCursor().getDirection());
		this.getCursor().getAnimation().setLooping(true);
	}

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
			this.burst();
			return;
		}

		this.mover.moveAlongDirection();
		// Point.ORIGIN is shared scratch.
		Point.ORIGIN.setX(this.getCursor().getPosition().getX());
		Point.ORIGIN.setY(this.getCursor().getRow());
		Controller c = GameController.getInstance().getTileMap().getTileAtPixel(Point.ORIGIN);
		if (c instanceof Unit && !((Unit) c).isActive()) {
			this.burst();
		}
	}

	private void burst() {
		this.getCursor().getAnimation().setSequence(1);
		this.getCursor().setSide(0);
	}

	public final void paint(Painter g, int x, int y) {
		this.getCursor().getAnimation().paintTiles(g, this.getCursor().getPosition().getX() + x, this.getCursor().getPosition().getY() + y);
	}
}
