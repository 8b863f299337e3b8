package unnamed;

/**
 * Hit callbacks come in two kinds: one for world sources and one for units.
 */
public interface Listener {

    public void onHit(WorldSource item);

    public void onHit(HealthBar item);
    
}
