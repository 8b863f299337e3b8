package unnamed;

public final class AttackPlanner {
	private Session context;
	private Actor3 pending;
	private int mode;

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setContext(Session context) {
		this.context = context;
	}

	/**
	 * While active, it creates an Actor3 whenever the holder yields a cell and stops once l()
	 * holds. While inactive, it searches only when the list's e() is 0 and otherwise calls b(1).
	 */
	public final void plan() {
		if (this.context.isActive()) {
			short[] grid;
			if ((grid = this.context.getCurrent().getHolder()
					.a(0, 0, this.context.getCurrent().b().getX(),
							this.context.getCurrent().b().getY())) != null) {
				this.pending = Actor3.create(this.mode, grid[0],
						grid[1], this.context);
			}
			if (this.context.getCurrent().getHolder().l()) {
				this.context.setActive(false);
				// Leaving the active state drops the pending actor.
				this.pending = null;
				this.context.getCurrent().getHolder().c(0);
				this.context.getCurrent().getHolder().b(true);
			}
			return;
		}
		if (this.context.getList().e() == 0) {
			this.context.getHolder().findTarget();
			if (this.context.getHolder().getTarget() != null) {
				this.context.getList().a(0);
				this.context.setActive(true);
				this.context.getCurrent().getHolder().c(1);
			}
		} else {
			this.context.getList().b(1);
		}
	}

	public final Actor3 getPending() {
		return this.pending;
	}
}
