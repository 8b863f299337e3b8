package unnamed;

public class KnightUnit
    extends SpriteUnit
    implements SpeedModifier, ActorListener
{
    private DamageBonus cellSlowdown = new DamageBonus(this);

    /**
     * Uses map-click targeting, and the mover and the health bar report back to this unit.
     */
    public KnightUnit()
    {
        setMovement(getPlayState());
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
            tickSlowWindow();
        }
    }
    
    protected final void loadSize()
    {
        super.loadSize();
    }

    protected final void drawExtra(Painter painter, int x, int y) {}

    public final void onDamage(WorldSource source, int damage)
    {
        // Damage is taken before the source checks, so a mine still deducts before the monster is
        // removed.
        getHealthBar().getStats().addValue(-damage);

        if(source instanceof Mine)
        {
            getTicker().remove();
            return;
        }

        if(source instanceof MenuScene)
        {
            getPlayState().setCharge(0);
        }

        if(source instanceof Dash)
        {
            // An attack is broken off by the Dash. Only a unit not attacking staggers (row 2).
            if(getPlayState().isGuarded())
            {
                getPlayState().breakGuard();
            }
            else
            {
                getPlayState().stagger(2);
            }
        }

        // With unlock 18 these shots restart the delay window instead of adding to it.
        if(GameTables.isUnlocked(18)
           && (source instanceof MoveState
           || source instanceof MoveState2
           || source instanceof Sprinter))
        {
            openSlowWindow();
        }
    }
    
    public final void adjustSpeed(Point velocity)
    {
        cellSlowdown.adjustSpeed(velocity);

        if(GameTables.isUnlocked(18)
           && isSlowed())
        {
            // While the window is open, X is cut to three quarters after the cell slowdown (DamageBonus), with
            // integer division: 10 becomes 7.
            velocity.setX((velocity.getX() * 3) / 4);
        }
    }
}
