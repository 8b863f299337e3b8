package unnamed;

public final class LevelScene
    extends Actor2
    implements Renderable, Filter
{
    private static int dropDelay = 10;

    private static int startCoins = 100;

    private static int startLives = 3;

    private Session board;

    private Equipment layers = new Equipment();

    private Unit2 sprites;

    private AttackPlanner timerBar = new AttackPlanner();

    private DeathHandler animator = new DeathHandler();

    private ProbeResolver filter = new ProbeResolver();

    public LevelScene()
    {
        SpawnQueue.recordHit(7);
        SpawnQueue.recordHit(2);

        board = new Session(this);
        sprites = new Unit2(this);

        layers.setItem(this);
        layers.setTarget(sprites);

        timerBar.setContext(board);
        timerBar.setMode(4);

        animator.setHealth(sprites);
        animator.setTimer(getTicker());

        // This scene filters what the board's holder sees; see accepts.
        board.getHolder().setFilter(this);
    }
    
    public final void onEnter()
    {
        // The range runs from 13 to 120, or to 160 with unlock 4.
        board.getHolder().setRange(13,
                120
                +  ((Unlocks.isUnlocked(4))
                    ? 40
                    : 0));

        // The priority is 3, or 8 when queue 7 is full.
        board.setPriority(
            startLives
            + ((SpawnQueue.isFull(7))
                ? 5
                : 0));

        board.getList().create(dropDelay);

        // 100, plus 150 with unlock 24, plus 30 when queue 5 is full, gives up to 280. Filled
        // afterwards.
        sprites.getStats().setMax(
            startCoins
            + ((Unlocks.isUnlocked(24))
                ? 150
                : 0)
            + ((SpawnQueue.isFull(5))
                ? 30
                : 0));
        sprites.getStats().fill();

        fetch().getAnimation().setBlocked(true);
    }

    public final void updateLevel()
    {
        timerBar.plan();

        // The animation follows the pending entry. It is deactivated while that entry is dead. On
        // reactivation Z is stepped first, and the animation is left as is when nothing is
        // pending.
        if(timerBar.getPending() != null)
        {
            if(timerBar.getPending().isDead())
            {
                if(fetch().getAnimation().isActive())
                {
                    fetch().getAnimation().setActive(false);
                }
            }
            else
            {
                if(!fetch().getAnimation().isActive())
                {
                    fetch().getAnimation().setZ(fetch().getAnimation().getZ() + 1);
                    fetch().getAnimation().setActive(true);
                }
            }
        }

        animator.update();
    }
    
    /**
     * Both fields are nulled, so paint must not run after dispose.
     */
    public final void dispose()
    {
        layers.clear();

        sprites.release();
        sprites = null;

        board.dispose();
        board = null;
    }

    public final void paint(Painter painter, int x, int y)
    {
        // Same bar layout as elsewhere: tileSize-2 on each side of x, 3 px tall.
        sprites.drawBar(
            painter,
            x - (Actor2.getTileSize() - 2),
            y,
            ((Actor2.getTileSize() - 2) << 1),
            3);
    }

    public final Equipment getSprite()
    {
        return layers;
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
