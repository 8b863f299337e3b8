package unnamed;

/**
 * Monster kind 8: a melee unit, stats in MonsterSpawner.spawnTable row 8.
 */
public final class MageUnit
    extends SpriteUnit
    implements SpeedModifier, ActorListener
{
    private DamageBonus weapon = new DamageBonus(this);

    public MageUnit()
    {
        setWorld(getInventory());
        getAttack().setSkill(new MapClickAction());

        getStatus().setListener(this);
        getHealthBar().setListener(this);
    }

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
            if(getInventory().isGuarded())
            {
                getInventory().breakGuard();
            }
            else
            {
                getInventory().setStatus(2);
            }
        }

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
            buffer.setX((buffer.getX() * 3) / 4);
        }
    }
}
