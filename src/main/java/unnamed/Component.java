package unnamed;

/**
 * A link of a monster's behaviour chain: the base PlayState, or a ScreenWrapper around it. All links of a
 * chain share one IdCounter, whose selected id says which link is in charge.
 */
public abstract class Component {
	private IdCounter world;
	private Entity owner;
	private Listener listener;

	public final IdCounter getWorld() {
		return this.world;
	}

	public final void setWorld(IdCounter world) {
		this.world = world;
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
	public void pause() {
	}

	/** Starts the behaviour, when the monster is set up. */
	public abstract void onEnter();

	/** One tick of behaviour. */
	public abstract void onExit();

	/** Hands the monster back to its base behaviour (after an attack skill). */
	public abstract void onUpdate();

	/** Hands the monster back to its base behaviour (after a timed or drop-in state). */
	public abstract void onRender();

	/** Whether the base walks with no attack under way, so a wrapper may take over. */
	public abstract boolean isFinished();
}
