package unnamed;

public final class TargetSelector {
	private static int[] scratchBuffer = new int[2];
	private WorldSource owner;
	private HealthBar target;
	private int nearOffset;
	private int farOffset;
	private Filter filter;

	public TargetSelector(WorldSource owner) {
		this.owner = owner;
	}

	public final void setFilter(Filter filter) {
		this.filter = filter;
	}

	public final void release() {
		this.owner = null;
		this.target = null;
	}

	private Cursor getOwnerCursor() {
		return this.owner.getCursor();
	}

	public final void setOffset(int nearOffset, int farOffset) {
		this.nearOffset = nearOffset;
		this.farOffset = farOffset;
	}

	public final int getNearOffset() {
		return this.nearOffset;
	}

	public final int getFarOffset() {
		return this.farOffset;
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
	 * Clears the old pick, then keeps the living unit nearest in x to its owner. Ties go to the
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
		if ((this.getOwnerCursor().getDirection() & 2) > 0) {
			min = this.getOwnerCursor().getPosition().getX() + this.nearOffset;
			max = this.getOwnerCursor().getPosition().getX() + this.farOffset;
		} else if ((this.getOwnerCursor().getDirection() & 1) > 0) {
			min = this.getOwnerCursor().getPosition().getX() - this.farOffset;
			max = this.getOwnerCursor().getPosition().getX() - this.nearOffset;
		}
		if (this.filter != null) {
			scratchBuffer[0] = min;
			scratchBuffer[1] = max;
			// The filter may return a different array, and later searches then use it. The buffer
			// is static, so all selectors share it.
			scratchBuffer = this.filter.resolveRange(scratchBuffer, this.getOwnerCursor().getRow(), this.getOwnerCursor().getDirection());
			min = scratchBuffer[0];
			max = scratchBuffer[1];
		}
		for (int i = 0; i < HealthBar.getAll().size(); i++) {
			HealthBar candidate;

			// The product is negative only when the two getSide() values have opposite signs, so a zero
			// side never matches.
			if ((candidate = (HealthBar) HealthBar.getAll().elementAt(i)) != null && (this.filter == null || this.filter.accepts(candidate.getOwner()))
					&& candidate.getStats().getValue() > 0 && candidate.getOwnerCursor().getSide() * this.getOwnerCursor().getSide() < 0
					&& candidate.getOwnerCursor().getRow() == this.getOwnerCursor().getRow() && min <= candidate.getOwnerCursor().getPosition().getX()
					&& candidate.getOwnerCursor().getPosition().getX() <= max) {
				if (this.getTarget() == null) {
					this.target = candidate;
				} else if (Math.abs(this.getOwnerCursor().getPosition().getX() - this.getTarget().getOwnerCursor().getPosition().getX()) > Math
						.abs(this.getOwnerCursor().getPosition().getX() - candidate.getOwnerCursor().getPosition().getX())) {
					this.target = candidate;
				} else if (Math.abs(this.getOwnerCursor().getPosition().getX() - this.getTarget().getOwnerCursor().getPosition().getX()) == Math
						.abs(this.getOwnerCursor().getPosition().getX() - candidate.getOwnerCursor().getPosition().getX())
						&& Math.abs(this.getTarget().getOwnerCursor().getSide()) < Math.abs(candidate.getOwnerCursor().getSide())) {
					this.target = candidate;
				}
			}
		}
	}
}
