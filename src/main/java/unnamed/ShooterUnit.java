package unnamed;

public final class ShooterUnit extends SceneBase implements ActorListener
{
    private TargetSelector weapon = new TargetSelector(this);

    private TargetTracker targeter = new TargetTracker();

    public ShooterUnit()
    {
        this.targeter.setSelector(weapon);
        setAttack(this.targeter);

        getHealthBar().setListener(this);
    }

    /**
     * Plays sound 15 on every update while a target is held. On a hit it plays only when there is
     * no target.
     */
    protected final void onUpdate()
    {
        if(this.targeter.hasTarget())
        {
            MusicPlayer.playWav("15");
        }
    }

    protected final void dispose()
    {
        // The weapon is nulled, so init must not run after dispose.
        weapon.clearTarget();
        weapon = null;
    }

    protected final void init()
    {
        super.init();
        weapon.setOffset(0, 26);
    }

    public final void onActorAction(WorldSource source, int degree)
    {
        getHealthBar().getStats().addValue(-degree);

        if(!targeter.hasTarget())
        {
            MusicPlayer.playWav("15");
        }
    }
}
