package unnamed;

public final class StrongWall
    extends Building
    implements Renderable, ActorListener
{
    private static int BASE_HP = 500;

    private HealthBar healthBar;

    private Equipment equipment = new Equipment();

    private DeathHandler deathHandler = new DeathHandler();

    /**
     * The health bar must exist before the repair job and death handler are wired to it.
     */
    public StrongWall()
    {
        SpawnQueue.recordEvent(9);
        SpawnQueue.recordEvent(1);
        SpawnQueue.recordEvent(2);

        healthBar = new HealthBar(this);

        this.equipment.setBuilding(this);
        this.equipment.setHealthBar(this.healthBar);

        this.deathHandler.setTicker(this.getTicker());
        this.deathHandler.setHealthBar(this.healthBar);
        this.healthBar.setListener(this);
    }
    
    public final void onStart()
    {
        // 500, plus 150 with unlock 24, plus 30 when queue 5 is full, gives up to 680. Filled
        // afterwards so the scene starts at max.
        this.healthBar.getStats().setMax(
            StrongWall.BASE_HP
            + ((GameTables.isUnlocked(24))
              ? 150
              : 0)
            + ((SpawnQueue.isFull(5))
              ? 30
              : 0));

        this.healthBar.getStats().fillToMax();

        getCursor().getAnimation().setLooping(true);
    }

    public final void onUpdate()
    {
        deathHandler.check();

        // Row 1 while above half, row 0 otherwise; setLooping is set only on a change. With max
        // 500, 251 gives row 1 and 250 gives row 0.
        if(healthBar.getStats().getValue()
        > healthBar.getStats().getMax() / 2)
        {
            if(getCursor().getAnimation().getSequence() != 1)
            {
                getCursor().getAnimation().setSequence(1);
                getCursor().getAnimation().setLooping(true);
            }
        }
        else if(getCursor().getAnimation().getSequence() != 0)
        {
            getCursor().getAnimation().setSequence(0);
            getCursor().getAnimation().setLooping(true);
        }
    }

    /**
     * The health bar is nulled, so onDraw and onDamage must not run after onRelease.
     */
    public final void onRelease()
    {
        equipment.clear();

        this.healthBar.kill();
        this.healthBar = null;
    }

    public final void onDraw(Painter painter, int x, int y)
    {
        // The bar spans halfCellWidth-2 on each side of x and is 3 px tall. A half cell width of
        // 16 gives x-14 and width 28.
        this.healthBar.draw(
            painter,
            x - (Building.getHalfCellWidth() - 2),
            y,
            ((Building.getHalfCellWidth() - 2) << 1),
            3);
    }

    public final Equipment getEquipment()
    {
        return equipment;
    }

    public final void onDamage(WorldSource source, int damage)
    {
        this.healthBar.getStats().addValue(-damage);

        // With unlock 8, a SpriteUnit source also loses 10 from its own health bar.
        if(GameTables.isUnlocked(8)
           && source instanceof SpriteUnit)
        {
            SpriteUnit u = (SpriteUnit)source;
            u.getHealthBar().getStats().addValue(-10);
        }
    }
}
