package unnamed;

/**
 * Takes the hits dealt to a HealthBar: the source and the damage.
 */
public interface ActorListener {
	public abstract void onActorAction(WorldSource source, int amount);
}
