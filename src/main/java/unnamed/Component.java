package unnamed;

/**
 * A link of a monster's behaviour chain: the base PlayState, or a ScreenWrapper around it. All links of a
 * chain share one IdCounter, whose selected id says which link is in charge.
 */
public abstract class Component {
	private IdCounter states;
	private Entity owner;
	private Listener listener;

	public final IdCounter getStates() {
		return this.states;
	}

	public final void setStates(IdCounter world) {
		this.states = world;
	}

	public void setOwner(Entity owner) {
		this.owner = owner;
	}

	public final Entity getOwner() {
		return this.owner;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public final Listener getListener() {
		return this.listener;
	}

	/**
	 * The base (PlayState) walks again; a wrapper does nothing.
	 */
	public void resumeWalk() {
	}

	/** Starts the behaviour, when the monster is set up. */
	public abstract void onEnter();

	/** One tick of behaviour. */
	public abstract void advance();

	/** Hands the monster back to its base behaviour (after an attack skill). */
	public abstract void endSkill();

	/** Hands the monster back to its base behaviour (after a timed or drop-in state). */
	public abstract void endState();

	/** Whether the base walks with no attack under way, so a wrapper may take over. */
	public abstract boolean isWalking();
}
