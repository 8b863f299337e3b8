package unnamed;

public class KnightUnit
    extends SpriteUnit
    implements SpeedModifier, ActorListener
{
    private DamageBonus weapon = new DamageBonus(this);

    /**
     * Uses map-click targeting, and both health objects report back to this unit.
     */
    public KnightUnit()
    {
        setMovement(getInventory());
        getAttack().setSkill(new MapClickAction());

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
        // Damage is taken before the source checks, so a mine still deducts before the monster is
        // removed.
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
            // An attack is broken off by the Dash. Only a unit not attacking staggers (row 2).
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
            // While the window is open, X is cut to three quarters after the weapon bonus, with
            // integer division: 10 becomes 7.
            buffer.setX((buffer.getX() * 3) / 4);
        }
    }
}
