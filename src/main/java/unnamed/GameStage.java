package unnamed;

import game.main.Progress;

public final class GameStage extends Building implements Renderable {

    private static int BASE_COOLDOWN = 20;
    private static int BASE_HP = 120;
    private static int BASE_DAMAGE = 20;

    private Equipment equipment;

    private AttackPlanner shots;
    private DeathHandler deathHandler;
    private Session session;
    private HealthBar healthBar;

    public GameStage() {
        this.equipment = new Equipment();
        this.shots = new AttackPlanner();
        this.deathHandler = new DeathHandler();

        // These events are recorded at construction, before the session and health bar exist.
        SpawnQueue.recordEvent(7);
        SpawnQueue.recordEvent(2);
        this.session = new Session(this);
        this.healthBar = new HealthBar(this);

        this.equipment.setBuilding(this);
        this.equipment.setHealthBar(this.healthBar);
        this.shots.setSession(this.session);
        this.shots.setShotKind(0);

        this.deathHandler.setHealthBar(this.healthBar);
        this.deathHandler.setTicker(this.getTicker());

        this.session.getSelector().setFilter(new ProbeResolver());
    }

    @Override
    public final void onStart() {
        // The phase picks the reach only while unlock 16 is off. Otherwise it is always 361.
        if (Progress.getInstance().isPhaseOne() && !GameTables.isUnlocked(16)) {
            this.session.getSelector().setOffset(0, 252);
        }
        else if (Progress.getInstance().isPhaseTwo() && !GameTables.isUnlocked(16)) {
            this.session.getSelector().setOffset(0, 180);
        }
        else {
            this.session.getSelector().setOffset(0, 361);
        }

        // Base 20; with flag 23 and queue 7 full the damage is 20 + 50 + 5 = 75.
        int amount = BASE_DAMAGE + (GameTables.isUnlocked(23) ? 50 : 0) + (SpawnQueue.isFull(7) ? 5 : 0);
        this.session.setDamage(amount);

        // Base 20 minus 5 per unlocked flag, so both flags give 10.
        amount = BASE_COOLDOWN + (GameTables.isUnlocked(0) ? -5 : 0) + (GameTables.isUnlocked(19) ? -5 : 0);
        this.session.getCooldown().setMax(amount);

        // Base 120; both bonuses give 120 + 150 + 30 = 300. The max is set before filling so the
        // health bar starts full.
        amount = BASE_HP + (GameTables.isUnlocked(24) ? 150 : 0) + (SpawnQueue.isFull(5) ? 30 : 0);
        this.healthBar.getStats().setMax(amount);
        this.healthBar.getStats().fillToMax();
        this.getCursor().getAnimation().setLooping(true);
    }

    @Override
    public final void onUpdate() {
        this.shots.plan();
        // Checked after the timer, so the death check sees this update's state.
        this.deathHandler.check();
    }

    @Override
    public final void onRelease() {
        this.equipment.clear();

        this.session.dispose();
        this.healthBar.kill();

        // The health bar and session are nulled, so onUpdate and onDraw must not run after onRelease.
        this.healthBar = null;
        this.session = null;
    }

    @Override
    public final void onDraw(Painter handle, int cx, int cy) {
        // Centred on cx with width (halfWidth - 2) * 2 and height 3: halfWidth 10 gives x = cx - 8
        // and width 16.
        this.healthBar.draw(handle, cx - (Building.getHalfCellWidth() - 0x0002), cy, (Building.getHalfCellWidth() - 0x0002) << 0x0001, 0x0003);
    }

    @Override
    public final Equipment getEquipment() {
        return this.equipment;
    }

}
