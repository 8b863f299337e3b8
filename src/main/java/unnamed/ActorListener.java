package unnamed;

/**
 * Takes the hits dealt to a HealthBar: the source and the damage.
 */
public interface ActorListener {
	public abstract void onDamage(WorldSource source, int damage);
}
