package unnamed;

import game.main.Progress;

public final class GameStage extends Building implements Renderable {

    private static int baseActive = 20;
    private static int baseHealth = 120;
    private static int basePriority = 20;

    // Entities
    private Equipment equipment;

    private AttackPlanner timer;
    private DeathHandler deathHandler;
    private Session session;
    private HealthBar healthBar;

    public GameStage() {
        this.equipment = new Equipment();
        this.timer = new AttackPlanner();
        this.deathHandler = new DeathHandler();

        // These hits are recorded at construction, before the session and health bar exist.
        SpawnQueue.recordEvent(7);
        SpawnQueue.recordEvent(2);
        this.session = new Session(this);
        this.healthBar = new HealthBar(this);

        this.equipment.setItem(this);
        this.equipment.setTarget(this.healthBar);
        this.timer.setContext(this.session);
        this.timer.setMode(0);

        this.deathHandler.setHealthBar(this.healthBar);
        this.deathHandler.setTicker(this.getTicker());

        this.session.getHolder().setFilter(new ProbeResolver());
    }

    @Override
    public final void onStart() {
        // The phase picks the position only while flag 16 is locked. Otherwise it is always 361.
        if (Progress.getInstance().isPhaseOne() && GameTables.isUnlocked(16) == false) {
            this.session.getHolder().setOffset(0, 252);
        }
        else if (Progress.getInstance().isPhaseTwo() && GameTables.isUnlocked(16) == false) {
            this.session.getHolder().setOffset(0, 180);
        }
        else {
            this.session.getHolder().setOffset(0, 361);
        }

        // Base 20; with flag 23 and queue 7 full the priority is 20 + 50 + 5 = 75.
        int amount = basePriority + (GameTables.isUnlocked(23) ? 50 : 0) + (SpawnQueue.isFull(7) ? 5 : 0);
        this.session.setPriority(amount);

        // Base 20 minus 5 per unlocked flag, so both flags give 10.
        amount = baseActive + (GameTables.isUnlocked(0) ? -5 : 0) + (GameTables.isUnlocked(19) ? -5 : 0);
        this.session.getList().setMax(amount);

        // Base 120; both bonuses give 120 + 150 + 30 = 300. The max is set before filling so the
        // health bar starts full.
        amount = baseHealth + (GameTables.isUnlocked(24) ? 150 : 0) + (SpawnQueue.isFull(5) ? 30 : 0);
        this.healthBar.getStats().setMax(amount);
        this.healthBar.getStats().fillToMax();
        this.getCursor().getAnimation().setLooping(true);
    }

    @Override
    public final void onUpdate() {
        this.timer.plan();
        // Checked after the timer, so the death check sees this update's state.
        this.deathHandler.check();
    }

    @Override
    public final void onRelease() {
        this.equipment.clear();

        this.session.dispose();
        this.healthBar.kill();

        // Unit and session are nulled, so onUpdate and onDraw must not run after onRelease.
        this.healthBar = null;
        this.session = null;
    }

    @Override
    public final void onDraw(Painter handle, int cx, int cy) {
        // Centred on cx with width (halfWidth - 2) * 2 and height 3: halfWidth 10 gives x = cx - 8
        // and width 16.
        this.healthBar.draw(handle, cx - (Building.getTileSize() - 0x0002), cy, (Building.getTileSize() - 0x0002) << 0x0001, 0x0003);
    }

    @Override
    public final Equipment getEquipment() {
        return this.equipment;
    }

}
