package unnamed;

/**
 * Moves its owner's position: shots along direction bits (1 -x, 2 +x, 4 -y, 8 +y), walkers toward a target point.
 */
public final class Mover {
	private WorldSource owner;
	private Point velocity = new Point();
	private Point target = new Point();
	private Point step = new Point();
	private int direction;
	private SpeedModifier listener;
	private int scale = 1;
	private Point rest = new Point();

	public Mover(WorldSource owner) {
		this.owner = owner;
	}

	public final void release() {
		this.owner = null;
		this.listener = null;
	}

	/**
	 * The distance moved per tick on each axis.
	 */
	public final Point getVelocity() {
		return this.velocity;
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * The point a walker walks to.
	 */
	public final Point getTarget() {
		return this.target;
	}

	public final void setListener(SpeedModifier listener) {
		this.listener = listener;
	}

	/**
	 * Velocity units per pixel for advance: monsters use 100, so their velocity is in hundredths of a pixel.
	 */
	public final void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * One tick along the direction bits.
	 */
	public final void moveAlongDirection() {
		Point p = this.owner.getCursor().getPosition();
		if ((this.direction & 1) != 0) {
			p.setX(p.getX() - this.velocity.getX());
		}
		if ((this.direction & 2) != 0) {
			p.setX(p.getX() + this.velocity.getX());
		}
		if ((this.direction & 4) != 0) {
			p.setY(p.getY() - this.velocity.getY());
		}
		if ((this.direction & 8) != 0) {
			p.setY(p.getY() + this.velocity.getY());
		}
	}

	/**
	 * One tick toward the target, at the velocity the listener leaves; it stops on the target.
	 */
	public final void advance() {
		this.step.copyFrom(this.velocity);
		if (this.listener != null) {
			this.listener.adjustSpeed(this.step);
		}
		Point p = this.owner.getCursor().getPosition();
		this.rest.setX(this.rest.getX() + this.step.getX());
		this.rest.setY(this.rest.getY() + this.step.getY());
		this.step.setX(this.rest.getX() / this.scale);
		this.step.setY(this.rest.getY() / this.scale);
		this.rest.setX(this.rest.getX() % this.scale);
		this.rest.setY(this.rest.getY() % this.scale);
		p.setX(p.getX() + Math.max(-this.step.getX(), Math.min(this.step.getX(), this.target.getX() - p.getX())));
		p.setY(p.getY() + Math.max(-this.step.getY(), Math.min(this.step.getY(), this.target.getY() - p.getY())));
	}

	/**
	 * Whether the walker stands on its target.
	 */
	public final boolean isAtTarget() {
		return this.owner.getCursor().getPosition().isSameAs(this.target);
	}
}
