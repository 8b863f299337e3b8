package unnamed;

public final class KnightUnit
    extends SpriteUnit
    implements Listener, SceneHooks
{
    private DamageBonus weapon = new DamageBonus(this);

    /**
     * Uses map-click targeting, and both health objects report back to this unit.
     */
    public KnightUnit()
    {
        setPlayState(getInventory());
        getTargeting().setStrategy(new MapClickAction());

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
        // Damage is taken before the source checks, so a Defeat source still deducts before the
        // life timer is removed.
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
            // An intact guard absorbs the Dash by breaking. Only an unguarded unit gets status 2.
            if(getInventory().isGuarded())
            {
                getInventory().breakGuard();
            }
            else
            {
                getInventory().setStatus(2);
            }
        }

        // With unlock 18 these movers restart the delay window instead of adding to it.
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
            // While the window is open, X is cut to three quarters after the weapon bonus, with
            // integer division: 10 becomes 7.
            buffer.setX((buffer.getX() * 3) / 4);
        }
    }
}
