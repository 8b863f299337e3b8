package unnamed;

import game.main.GameController;

/**
 * A shot that flies along its row the way it faces (as MoveState2 does), hits the first unit of the other
 * side in x-20..x+6 (mirrored when facing left), or bursts on a closed Unit cell, then plays row 1 and leaves.
 */
abstract class Projectile extends Shot {
	private Mover handler;
	private int speed;

	Projectile(int speed) {
		this.handler = new Mover(this);
		this.speed = speed;
	}

	public final void onRelease() {
		this.handler.release();
		this.handler = null;
	}

	public final void onSpawn() {
		this.getSession().getHolder().setOffset(-20, 6);
		this.handler.getVelocity().setX(this.speed);
		this.handler.setDirection(this.getCursor().getDirection());
		this.getCursor().getAnimation().setLooping(true);
	}

	public final void act() {
		if (this.getCursor().getAnimation().getSequence() == 1) {
			if (this.getCursor().getAnimation().isFinished()) {
				this.getTimer().remove();
			}
			return;
		}

		this.getSession().getHolder().findTarget();
		if (this.getSession().getHolder().getTarget() != null) {
			this.getSession().hit();
			this.burst();
			return;
		}

		this.handler.moveTowardTarget();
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
