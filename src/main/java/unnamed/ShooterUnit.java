/*
 * Runs a unit whose attack is a TargetTracker fed by the unit's own TargetSelector. It plays sound
 * 15 on each tick while a target is tracked, and also when it is hit while holding no target.
 */
package unnamed;

public final class ShooterUnit extends SceneBase implements ActorListener
{
    private TargetSelector selector = new TargetSelector(this);

    private TargetTracker tracker = new TargetTracker();

    public ShooterUnit()
    {
        this.tracker.setSelector(selector);
        setAttack(this.tracker);

        getHealthBar().setListener(this);
    }

    protected final void onUpdate()
    {
        if(this.tracker.hasTarget())
        {
            MusicPlayer.playWav("15");
        }
    }

    protected final void dispose()
    {
        // The selector is nulled, so init must not run after dispose.
        selector.release();
        selector = null;
    }

    protected final void init()
    {
        super.init();
        // The offset is applied after the base init runs.
        selector.setOffset(0, 26);
    }

    public final void onDamage(WorldSource source, int amount)
    {
        getHealthBar().getStats().addValue(-amount);

        if(!tracker.hasTarget())
        {
            MusicPlayer.playWav("15");
        }
    }
}
