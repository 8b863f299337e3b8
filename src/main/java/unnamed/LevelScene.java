package unnamed;

public final class LevelScene
    extends Building
    implements Renderable, Filter
{
    private static int dropDelay = 10;

    private static int startCoins = 100;

    private static int startLives = 3;

    private Session board;

    private Equipment equipment = new Equipment();

    private HealthBar healthBar;

    private AttackPlanner timerBar = new AttackPlanner();

    private DeathHandler deathHandler = new DeathHandler();

    private ProbeResolver filter = new ProbeResolver();

    public LevelScene()
    {
        SpawnQueue.recordEvent(7);
        SpawnQueue.recordEvent(2);

        board = new Session(this);
        healthBar = new HealthBar(this);

        equipment.setItem(this);
        equipment.setTarget(healthBar);

        timerBar.setContext(board);
        timerBar.setMode(4);

        deathHandler.setHealthBar(healthBar);
        deathHandler.setTicker(getTicker());

        // This scene filters what the board's holder sees; see accepts.
        board.getHolder().setFilter(this);
    }
    
    public final void onStart()
    {
        // The range runs from 13 to 120, or to 160 with unlock 4.
        board.getHolder().setOffset(13,
                120
                +  ((GameTables.isUnlocked(4))
                    ? 40
                    : 0));

        // The priority is 3, or 8 when queue 7 is full.
        board.setPriority(
            startLives
            + ((SpawnQueue.isFull(7))
                ? 5
                : 0));

        board.getList().setMax(dropDelay);

        // 100, plus 150 with unlock 24, plus 30 when queue 5 is full, gives up to 280. Filled
        // afterwards.
        healthBar.getStats().setMax(
            startCoins
            + ((GameTables.isUnlocked(24))
                ? 150
                : 0)
            + ((SpawnQueue.isFull(5))
                ? 30
                : 0));
        healthBar.getStats().fillToMax();

        getCursor().getAnimation().setLooping(true);
    }

    public final void onUpdate()
    {
        timerBar.plan();

        // The animation follows the pending entry. It is deactivated while that entry is dead. On
        // reactivation Z is stepped first, and the animation is left as is when nothing is
        // pending.
        if(timerBar.getPending() != null)
        {
            if(timerBar.getPending().isDead())
            {
                if(getCursor().getAnimation().isPaused())
                {
                    getCursor().getAnimation().setPaused(false);
                }
            }
            else
            {
                if(!getCursor().getAnimation().isPaused())
                {
                    getCursor().getAnimation().setFrame(getCursor().getAnimation().getFrame() + 1);
                    getCursor().getAnimation().setPaused(true);
                }
            }
        }

        deathHandler.check();
    }
    
    /**
     * Both fields are nulled, so onDraw must not run after onRelease.
     */
    public final void onRelease()
    {
        equipment.clear();

        healthBar.kill();
        healthBar = null;

        board.dispose();
        board = null;
    }

    public final void onDraw(Painter painter, int x, int y)
    {
        // Same bar layout as elsewhere: tileSize-2 on each side of x, 3 px tall.
        healthBar.draw(
            painter,
            x - (Building.getTileSize() - 2),
            y,
            ((Building.getTileSize() - 2) << 1),
            3);
    }

    public final Equipment getEquipment()
    {
        return equipment;
    }

    public final int[] resolveRange(int[] range, int start, int end)
    {
        return filter.resolveRange(range, start, end);
    }
    
    public final boolean accepts(WorldSource source)
    {
        // Every source except a PlayerTurnScene is accepted.
        if(source instanceof PlayerTurnScene)
        {
            return false;
        }

        return true;
    }
}
