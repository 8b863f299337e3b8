package unnamed;

public final class MapClickAction extends AttackSkill {
	/**
	 * Always returns null. When the frame yields a hit point (on its first tick only, so one frame
	 * hits once), a hit effect is made there only if the target's owner is a Building; the
	 * session's hit runs either way.
	 */
	public final Shot fire() {
		short[] point;
		if (this.getOwner().getCursor().getAnimation().getTick() == 0 && (point = this.getOwner().getCursor().getAnimation().getPoint(0, 0,
				this.getOwner().getCursor().getPosition().getX(),
				this.getOwner().getCursor().getPosition().getY())) != null) {
			if (this.getOwner().getSession().getSelector().getTarget() != null
					&& this.getOwner().getSession().getSelector().getTarget().getOwner() instanceof Building) {
				HitEffect.create(point[0], point[1],
						this.getOwner().getSession().getSelector().getTarget().getOwnerCursor().getRow());
			}
			this.getOwner().getSession().hit();
		}
		return null;
	}
}
