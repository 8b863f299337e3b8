package unnamed;

public final class StrongWall
    extends Building
    implements Renderable, ActorListener
{
    private static int baseDuration = 500;

    private HealthBar view;

    private Equipment inputs = new Equipment();

    private DeathHandler timers = new DeathHandler();

    /**
     * The view must exist before inputs and timers are wired to it.
     */
    public StrongWall()
    {
        SpawnQueue.recordHit(9);
        SpawnQueue.recordHit(1);
        SpawnQueue.recordHit(2);

        view = new HealthBar(this);

        StrongWall self = this;

        self.inputs.setItem(self);
        self.inputs.setTarget(self.view);

        self.timers.setHandle(self.getTicker());
        self.timers.setUnit(self.view);
        self.view.setListener(self);
    }
    
    public final void onStart()
    {
        StrongWall self = this;
        // 500, plus 150 with unlock 24, plus 30 when queue 5 is full, gives up to 680. Filled
        // afterwards so the scene starts at max.
        self.view.getStats().setMax(
            StrongWall.baseDuration
            + ((GameTables.isUnlocked(24))
              ? 150
              : 0)
            + ((SpawnQueue.isFull(5))
              ? 30
              : 0));

        self = this;
        self.view.getStats().fillToMax();

        fetch().getAnimation().setLooping(true);
    }

    public final void onUpdate()
    {
        timers.check();

        // Row 1 while above half, row 0 otherwise; setLooping is set only on a change. With max
        // 500, 251 gives row 1 and 250 gives row 0.
        if(view.getStats().getValue()
        > view.getStats().getMax() / 2)
        {
            if(fetch().getAnimation().getSequence() != 1)
            {
                fetch().getAnimation().setSequence(1);
                fetch().getAnimation().setLooping(true);
            }
        }
        else if(fetch().getAnimation().getSequence() != 0)
        {
            fetch().getAnimation().setSequence(0);
            fetch().getAnimation().setLooping(true);
        }
    }

    /**
     * The view is nulled, so onDraw and onActorAction must not run after onRelease.
     */
    public final void onRelease()
    {
        inputs.clear();

        StrongWall self = this;
        self.view.kill();
        self.view = null;
    }

    public final void onDraw(Painter painter, int x, int y)
    {
        StrongWall self = this;
        // The bar spans tileSize-2 on each side of x and is 3 px tall. A tile size of 16 gives
        // x-14 and width 28.
        self.view.draw(
            painter,
            x - (Building.getTileSize() - 2),
            y,
            ((Building.getTileSize() - 2) << 1),
            3);
    }

    public final Equipment getEquipment()
    {
        return inputs;
    }

    public final void onActorAction(WorldSource source, int degree)
    {
        StrongWall self = this;
        self.view.getStats().addValue(-degree);

        // With unlock 8, a SpriteUnit source also loses 10 from its own health bar.
        if(GameTables.isUnlocked(8)
           && source instanceof SpriteUnit)
        {
            SpriteUnit u = (SpriteUnit)source;
            u.getHealthBar().getStats().addValue(-10);
        }
    }
}
