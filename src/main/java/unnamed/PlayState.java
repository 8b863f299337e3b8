package unnamed;

import game.main.GameController;

/**
 * A monster's base behaviour: it walks its lane toward the left edge, attacks (its ActionBase) what its
 * selector finds in reach, staggers, and leaves the world at zero health. It makes the IdCounter its
 * wrappers share.
 */
public final class PlayState extends Component {
	private int walkState;
	private int staggerState;

	public PlayState() {
		this.setStates(new IdCounter());
		this.walkState = this.getStates().nextId();
		this.staggerState = this.getStates().nextId();
	}

	// Walks again, with animation row 0 looping; refused while a wrapper holds the state counter locked.
	private void walk() {
		if (this.getStates().select(this.walkState)) {
			this.getOwner().getCursor().getAnimation().setSequence(0);
			this.getOwner().getCursor().getAnimation().setLooping(true);
		}
	}

	public final void onEnter() {
		this.walk();
	}

	public final void endState() {
		this.walk();
	}

	public final void endSkill() {
		this.walk();
	}

	public final void resumeWalk() {
		this.walk();
	}

	/**
	 * True while the base walks (or waits for its cooldown) and no attack is under way: the wrappers act only
	 * then.
	 */
	public final boolean isWalking() {
		return this.getStates().getSelected() == this.walkState && this.getOwner().getAttack().isFinished();
	}

	/**
	 * While an attack is under way the monster is guarded: a stunning hit breaks the attack off instead.
	 */
	public final boolean isGuarded() {
		return this.getStates().getSelected() == this.walkState && !this.getOwner().getAttack().isFinished();
	}

	public final void breakGuard() {
		this.getOwner().getAttack().reset();
		this.walk();
	}

	/**
	 * True while the base is not in charge: staggered, or held by a wrapper.
	 */
	public final boolean isLocked() {
		return this.getStates().getSelected() != this.walkState;
	}

	/**
	 * Staggers: the monster stands while animation row status plays once. Only a walking monster
	 * staggers.
	 */
	public final void stagger(int row) {
		if (this.isWalking() && this.getStates().select(this.staggerState)) {
			this.getOwner().getCursor().getAnimation().setSequence(row);
		}
	}

	/**
	 * Sets the attack cooldown; 0 makes the monster wait a whole cooldown before its next attack.
	 */
	public final void setCharge(int charge) {
		this.getOwner().getSession().getCooldown().setValue(charge);
	}

	public final void advance() {
		Entity owner = this.getOwner();
		Session session = owner.getSession();
		LevelState animation = owner.getCursor().getAnimation();

		// At zero health the monster leaves the world and its list, so the enemy count drops.
		if (owner.getHealthBar().getStats().getValue() <= 0) {
			owner.getTicker().remove();
			GameController.getInstance().flashEnemyCount();
			return;
		}

		if (this.getStates().getSelected() == this.walkState) {
			// A strike lands this tick when the attack is under way and this is the first tick of a
			// frame that carries a hit point.
			boolean strike = !owner.getAttack().isFinished() && animation.getTick() == 0 && animation.getPoint(0, 0,
					owner.getCursor().getPosition().getX(), owner.getCursor().getPosition().getY()) != null;
			HealthBar target = session.getSelector().getTarget();
			owner.getAttack().update();
			if (strike && target != null && this.getListener() != null) {
				this.getListener().onHit(target);
			}

			if (owner.getAttack().isFinished()) {
				session.getSelector().findTarget();
				if (session.getSelector().getTarget() == null) {
					owner.getMover().advance();
					// Past the left edge the monster breaks through: the level is lost.
					if (owner.getCursor().getPosition().getX() <= 0) {
						GameController.getInstance().startGameOver();
					}
				}
			}
		}
		else if (this.getStates().getSelected() == this.staggerState && animation.isFinished()) {
			this.walk();
		}
	}
}
