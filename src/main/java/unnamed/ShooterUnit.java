package unnamed;

public final class ShooterUnit extends Walker implements SceneHooks
{
    private TargetSelector weapon = new TargetSelector(this);

    private TargetTracker targeter = new TargetTracker();

    public ShooterUnit()
    {
        this.targeter.setSelector(weapon);
        setTracker(this.targeter);

        getHealth().setListener(this);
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

    protected final void onExit()
    {
        // The weapon is nulled, so onLayout must not run after exit.
        weapon.dispose();
        weapon = null;
    }

    protected final void onLayout()
    {
        super.onLayout();
        weapon.setOffset(0, 26);
    }

    public final void onActorAction(WorldSource source, int degree)
    {
        getHealth().getStats().addValue(-degree);

        if(!targeter.hasTarget())
        {
            MusicPlayer.playWav("15");
        }
    }
}
