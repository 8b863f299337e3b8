package unnamed;

public final class MapClickAction extends Component2 {
	/**
	 * Always returns null. When d().a() yields a cell, an Actor is created there only if the
	 * target's owner is an Actor2. o().h() still runs either way.
	 */
	public final Actor3 locate() {
		short[] grid;
		if ((grid = this.getOwner().getOwner().d().a(0, 0,
				this.getOwner().getOwner().b().getX(),
				this.getOwner().getOwner().b().getY())) != null) {
			if (this.getOwner().o().d().getTarget() != null
					&& this.getOwner().o().d().getTarget().getOwner() instanceof Actor2) {
				Actor.create(grid[0], grid[1],
						this.getOwner().o().d().getTarget().getState().g());
			}
			this.getOwner().o().h();
		}
		return null;
	}
}
