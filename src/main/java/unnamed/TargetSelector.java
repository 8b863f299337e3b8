package unnamed;

public final class TargetSelector {
	private static int[] scratchBuffer = new int[2];
	private WorldSource board;
	private HealthBar target;
	private int offsetX;
	private int offsetY;
	private Filter filter;

	public TargetSelector(WorldSource board) {
		this.board = board;
	}

	public final void setFilter(Filter filter) {
		this.filter = filter;
	}

	public final void clearTarget() {
		this.board = null;
		this.target = null;
	}

	private Cursor getBoardState() {
		return this.board.fetch();
	}

	public final void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final int getOffsetY() {
		return this.offsetY;
	}

	public final void setTarget(HealthBar target) {
		this.target = target;
	}

	public final HealthBar getTarget() {
		if (this.target != null && this.target.isDead()) {
			return null;
		}
		return this.target;
	}

	/**
	 * Clears the old pick, then keeps the living unit nearest in x to this board. Ties go to the
	 * unit with the larger absolute getSide(). A dead current pick reads as null, so the next match
	 * replaces it.
	 */
	public final void findTarget() {
		this.target = null;
		int min = 0;
		int max = 0;

		// Bit 2 of getDirection() puts the window after x and bit 1 mirrors it before x. With x = 100 and
		// offsets 0, 26, the window is 100..126 or 74..100. With neither bit set, the window is
		// 0..0.
		if ((this.getBoardState().getDirection() & 2) > 0) {
			min = this.getBoardState().getPosition().getX() + this.offsetX;
			max = this.getBoardState().getPosition().getX() + this.offsetY;
		} else if ((this.getBoardState().getDirection() & 1) > 0) {
			min = this.getBoardState().getPosition().getX() - this.offsetY;
			max = this.getBoardState().getPosition().getX() - this.offsetX;
		}
		if (this.filter != null) {
			scratchBuffer[0] = min;
			scratchBuffer[1] = max;
			// The filter may return a different array, and later searches then use it. The buffer
			// is static, so all selectors share it.
			scratchBuffer = this.filter.resolveRange(scratchBuffer, this.getBoardState().getRow(), this.getBoardState().getDirection());
			min = scratchBuffer[0];
			max = scratchBuffer[1];
		}
		for (int i = 0; i < HealthBar.getAll().size(); i++) {
			HealthBar u;

			// The product is negative only when the two getSide() values have opposite signs, so a zero
			// side never matches.
			if ((u = (HealthBar) HealthBar.getAll().elementAt(i)) != null && (this.filter == null || this.filter.accepts(u.getOwner()))
					&& u.getStats().getValue() > 0 && u.getState().getSide() * this.getBoardState().getSide() < 0
					&& u.getState().getRow() == this.getBoardState().getRow() && min <= u.getState().getPosition().getX()
					&& u.getState().getPosition().getX() <= max) {
				if (this.getTarget() == null) {
					this.target = u;
				} else if (Math.abs(this.getBoardState().getPosition().getX() - this.getTarget().getState().getPosition().getX()) > Math
						.abs(this.getBoardState().getPosition().getX() - u.getState().getPosition().getX())) {
					this.target = u;
				} else if (Math.abs(this.getBoardState().getPosition().getX() - this.getTarget().getState().getPosition().getX()) == Math
						.abs(this.getBoardState().getPosition().getX() - u.getState().getPosition().getX())
						&& Math.abs(this.getTarget().getState().getSide()) < Math.abs(u.getState().getSide())) {
					this.target = u;
				}
			}
		}
	}
}
