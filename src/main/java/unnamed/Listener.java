package unnamed;

/**
 * onHit(HealthBar): this monster's strike landed on that health bar (PlayState, through the
 * behaviour chain's listener). onHit(WorldSource) is never called.
 */
public interface Listener {

    public void onHit(WorldSource item);

    public void onHit(HealthBar item);
    
}
