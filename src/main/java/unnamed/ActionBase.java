package unnamed;

/**
 * A walker's attack. start() marks it under way; without a skill that lasts for the current update only,
 * with a skill (a monster's) it plays the owner's attack row and fires the skill until the row has played.
 */
public class ActionBase {
	private Entity owner;
	private AttackSkill skill;
	private boolean active = true;
	private boolean started;

	final void setOwner(Entity owner) {
		this.owner = owner;
	}

	protected final Entity getOwner() {
		return this.owner;
	}

	public final void setSkill(AttackSkill skill) {
		this.skill = skill;
		skill.setOwner(this.owner);
	}

	/**
	 * Whether the attack is switched on; pause switches it off and reset on again.
	 */
	public final boolean isActive() {
		return this.active;
	}

	public final void start() {
		this.started = true;
		if (this.skill != null) {
			this.owner.getCursor().getAnimation().setSequence(1);
		}
	}

	public final boolean isFinished() {
		return !this.started;
	}

	public final void pause() {
		this.active = false;
		this.started = false;
	}

	public final void reset() {
		this.active = true;
		this.started = false;
	}

	/**
	 * With a skill: while started, the skill runs every update (it acts on the frames that carry a point) and
	 * the attack ends with the row; otherwise the owner's Session counts its cooldown up to full and looks for a target.
	 */
	public void update() {
		if (this.skill == null) {
			this.started = false;
			return;
		}
		Session session = this.owner.getSession();
		LevelState animation = this.owner.getCursor().getAnimation();
		if (this.started) {
			this.skill.fire();
			if (animation.isFinished()) {
				this.started = false;
				animation.setSequence(0);
				animation.setLooping(true);
			}
		} else if (this.active) {
			if (session.getCooldown().getRemaining() == 0) {
				session.getSelector().findTarget();
				if (session.getSelector().getTarget() != null) {
					session.getCooldown().setValue(0);
					this.start();
				}
			} else {
				session.getCooldown().addValue(1);
			}
		}
	}
}
