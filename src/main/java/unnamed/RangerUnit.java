package unnamed;

public final class RangerUnit
    extends SpriteUnit
    implements Listener, SceneHooks
{
    private DamageBonus weapon = new DamageBonus(this);

    /**
     * Uses PositionProbe(2) targeting, and both health objects report back to this unit.
     */
    public RangerUnit()
    {
        this.setPlayState(getInventory());
        getTargeting().setStrategy(new PositionProbe(2));

        getHealth().setListener(this);
        getHealthBar().setListener(this);
    }

    /**
     * The delay window only advances while unlock 18 is held.
     */
    public final void onUpdate()
    {
        if(Unlocks.isUnlocked(18))
        {
            tick();
        }
    }
    
    protected final void loadSize()
    {
        super.loadSize();
    }

    protected final void drawOverlay(Painter painter, int x, int y) {}

    public final void onActorAction(WorldSource source, int degree)
    {
        // Damage is taken first, even from a Defeat source, which then only removes the life
        // timer.
        getHealthBar().getStats().addValue(-degree);

        if(source instanceof Defeat)
        {
            getLifeTimer().remove();
            return;
        }

        if(source instanceof MenuScene)
        {
            getInventory().setCharge(0);
        }

        if(source instanceof Dash)
        {
            // A guard breaks instead of the status being set. Only an unguarded unit gets status
            // 2.
            if(getInventory().isGuarded())
            {
                getInventory().breakGuard();
            }
            else
            {
                getInventory().setStatus(2);
            }
        }

        // With unlock 18 these movers restart the delay window.
        if(Unlocks.isUnlocked(18)
           && (source instanceof MoveState
           || source instanceof MoveState2
           || source instanceof Sprinter))
        {
            resetDelay();
        }
    }

    public final void applyDefenseBonus(Point buffer)
    {
        weapon.apply(buffer);

        if(Unlocks.isUnlocked(18)
           && hasItems())
        {
            // While the window is open, X is reduced to three quarters, rounded down: 9 becomes 6.
            buffer.setX((buffer.getX() * 3) / 4);
        }
    }
}
