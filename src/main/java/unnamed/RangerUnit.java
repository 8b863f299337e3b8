package unnamed;

public final class RangerUnit
    extends SpriteUnit
    implements SpeedModifier, ActorListener
{
    private DamageBonus weapon = new DamageBonus(this);

    /**
     * Uses PositionProbe(2) targeting, and both health objects report back to this unit.
     */
    public RangerUnit()
    {
        this.setMovement(getInventory());
        getAttack().setSkill(new PositionProbe(2));

        getMover().setListener(this);
        getHealthBar().setListener(this);
    }

    /**
     * The delay window only advances while unlock 18 is held.
     */
    public final void onUpdate()
    {
        if(GameTables.isUnlocked(18))
        {
            tick();
        }
    }
    
    protected final void loadSize()
    {
        super.loadSize();
    }

    protected final void drawExtra(Painter painter, int x, int y) {}

    public final void onActorAction(WorldSource source, int degree)
    {
        // Damage is taken first, even from a mine, which then only removes the monster.
        getHealthBar().getStats().addValue(-degree);

        if(source instanceof Mine)
        {
            getTicker().remove();
            return;
        }

        if(source instanceof MenuScene)
        {
            getInventory().setCharge(0);
        }

        if(source instanceof Dash)
        {
            // An attack is broken off instead of a stagger. Only a unit not attacking staggers
            // (row 2).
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
        if(GameTables.isUnlocked(18)
           && (source instanceof MoveState
           || source instanceof MoveState2
           || source instanceof Sprinter))
        {
            resetDelay();
        }
    }

    public final void adjustSpeed(Point buffer)
    {
        weapon.adjustSpeed(buffer);

        if(GameTables.isUnlocked(18)
           && hasItems())
        {
            // While the window is open, X is reduced to three quarters, rounded down: 9 becomes 6.
            buffer.setX((buffer.getX() * 3) / 4);
        }
    }
}
