package unnamed;

public final class RangerUnit
    extends SpriteUnit
    implements SpeedModifier, ActorListener
{
    private DamageBonus cellSlowdown = new DamageBonus(this);

    /**
     * Uses PositionProbe(2) targeting, and the mover and the health bar report back to this unit.
     */
    public RangerUnit()
    {
        this.setMovement(getPlayState());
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
        // Damage is taken first, even from a mine, which then only removes the monster.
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
            // An attack is broken off instead of a stagger. Only a unit not attacking staggers
            // (row 2).
            if(getPlayState().isGuarded())
            {
                getPlayState().breakGuard();
            }
            else
            {
                getPlayState().stagger(2);
            }
        }

        // With unlock 18 these shots restart the delay window.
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
            // While the window is open, X is reduced to three quarters, rounded down: 9 becomes 6.
            velocity.setX((velocity.getX() * 3) / 4);
        }
    }
}
