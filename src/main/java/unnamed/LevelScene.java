/*
 * Runs a building that fires kind 4 shots through an AttackPlanner and keeps its own health bar.
 * The constructor wires one Session and one HealthBar into the equipment, the planner and the
 * death handler. onStart sets targeting, damage, cooldown and health from unlocks and spawn
 * queues. Each tick plans shots, ties the building's animation to the last shot, and then lets the
 * death handler check health; PlayerTurnScene sources are hidden from its selector.
 */
package unnamed;

public final class LevelScene
    extends Building
    implements Renderable, Filter
{
    private static int BASE_COOLDOWN = 10;

    private static int BASE_HP = 100;

    private static int BASE_DAMAGE = 3;

    private Session session;

    private Equipment equipment = new Equipment();

    private HealthBar healthBar;

    private AttackPlanner shots = new AttackPlanner();

    private DeathHandler deathHandler = new DeathHandler();

    private ProbeResolver filter = new ProbeResolver();

    public LevelScene()
    {
        SpawnQueue.recordEvent(7);
        SpawnQueue.recordEvent(2);

        session = new Session(this);
        healthBar = new HealthBar(this);

        equipment.setBuilding(this);
        equipment.setHealthBar(healthBar);

        shots.setSession(session);
        shots.setShotKind(4);

        deathHandler.setHealthBar(healthBar);
        deathHandler.setTicker(getTicker());

        // This scene filters what the session's selector sees; see accepts.
        session.getSelector().setFilter(this);
    }
    
    public final void onStart()
    {
        // The selector offset Y is 120, or 160 with unlock 4.
        session.getSelector().setOffset(13,
                120
                +  ((GameTables.isUnlocked(4))
                    ? 40
                    : 0));

        // The damage is 3, or 8 when queue 7 is full.
        session.setDamage(
            BASE_DAMAGE
            + ((SpawnQueue.isFull(7))
                ? 5
                : 0));

        session.getCooldown().setMax(BASE_COOLDOWN);

        // Health max is 100, plus 150 with unlock 24, plus 30 when queue 5 is full, so at most
        // 280; the bar is filled after.
        healthBar.getStats().setMax(
            BASE_HP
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
        // Planning comes first, so a shot fired this tick is already the last shot checked below.
        shots.plan();

        // While the last shot lives, the animation steps one frame and holds. Once the shot is
        // dead it runs on. With no shot yet it is left as is.
        if(shots.getLastShot() != null)
        {
            if(shots.getLastShot().isDead())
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
                    // The frame is stepped once before pausing; the isPaused guard keeps it from
                    // stepping again on later ticks while the same shot lives.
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

        session.dispose();
        session = null;
    }

    public final void onDraw(Painter painter, int x, int y)
    {
        healthBar.draw(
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

    /**
     * Delegates to the ProbeResolver unchanged.
     */
    public final int[] resolveRange(int[] range, int start, int end)
    {
        return filter.resolveRange(range, start, end);
    }
    
    public final boolean accepts(WorldSource source)
    {
        // Only PlayerTurnScene sources are refused; any other source passes.
        if(source instanceof PlayerTurnScene)
        {
            return false;
        }

        return true;
    }
}
