package unnamed;

public final class AttackPlanner {
	private Session session;
	private Shot lastShot;
	private int shotKind;

	public final void setShotKind(int mode) {
		this.shotKind = mode;
	}

	public final void setSession(Session context) {
		this.session = context;
	}

	/**
	 * While active, it creates a Shot whenever the animation yields a point and stops once it
	 * has finished. While inactive, it searches only when the cooldown is full and otherwise counts it up.
	 */
	public final void plan() {
		if (this.session.isActive()) {
			short[] point;
			if ((point = this.session.getOwnerCursor().getAnimation()
					.getPoint(0, 0, this.session.getOwnerCursor().getPosition().getX(),
							this.session.getOwnerCursor().getPosition().getY())) != null) {
				this.lastShot = Shot.create(this.shotKind, point[0],
						point[1], this.session);
			}
			if (this.session.getOwnerCursor().getAnimation().isFinished()) {
				this.session.setActive(false);
				// Leaving the active state forgets the last shot.
				this.lastShot = null;
				this.session.getOwnerCursor().getAnimation().setSequence(0);
				this.session.getOwnerCursor().getAnimation().setLooping(true);
			}
			return;
		}
		if (this.session.getCooldown().getRemaining() == 0) {
			this.session.getSelector().findTarget();
			if (this.session.getSelector().getTarget() != null) {
				this.session.getCooldown().setValue(0);
				this.session.setActive(true);
				this.session.getOwnerCursor().getAnimation().setSequence(1);
			}
		} else {
			this.session.getCooldown().addValue(1);
		}
	}

	public final Shot getLastShot() {
		return this.lastShot;
	}
}
