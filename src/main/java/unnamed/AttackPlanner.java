package unnamed;

public final class AttackPlanner {
	private Session context;
	private Shot pending;
	private int mode;

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setContext(Session context) {
		this.context = context;
	}

	/**
	 * While active, it creates a Shot whenever the animation yields a point and stops once it
	 * has finished. While inactive, it searches only when the cooldown is full and otherwise counts it up.
	 */
	public final void plan() {
		if (this.context.isActive()) {
			short[] grid;
			if ((grid = this.context.getCurrent().getAnimation()
					.getPoint(0, 0, this.context.getCurrent().getPosition().getX(),
							this.context.getCurrent().getPosition().getY())) != null) {
				this.pending = Shot.create(this.mode, grid[0],
						grid[1], this.context);
			}
			if (this.context.getCurrent().getAnimation().isFinished()) {
				this.context.setActive(false);
				// Leaving the active state drops the pending actor.
				this.pending = null;
				this.context.getCurrent().getAnimation().setSequence(0);
				this.context.getCurrent().getAnimation().setLooping(true);
			}
			return;
		}
		if (this.context.getList().getRemaining() == 0) {
			this.context.getHolder().findTarget();
			if (this.context.getHolder().getTarget() != null) {
				this.context.getList().setValue(0);
				this.context.setActive(true);
				this.context.getCurrent().getAnimation().setSequence(1);
			}
		} else {
			this.context.getList().addValue(1);
		}
	}

	public final Shot getPending() {
		return this.pending;
	}
}
