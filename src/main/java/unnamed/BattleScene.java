/*
 * Sets up a building-side combat unit. The constructor wires one Session, HealthBar, Equipment,
 * AttackPlanner and DeathHandler together. onStart sizes damage, cooldown, health and the target
 * window from the Progress phase and GameTables unlocks. Each onUpdate plans shots and then checks
 * for death, and onRelease tears the parts down.
 */
package unnamed;

import game.main.Progress;

public final class BattleScene extends Building implements Renderable {
    private Equipment equipment = new Equipment();
    private HealthBar healthBar;
    private Session session;
    private AttackPlanner shots = new AttackPlanner();
    private DeathHandler deathHandler = new DeathHandler();
    /**
     * Shared, non-final base values that onStart adds its bonuses to, so a change here reaches
     * every instance.
     */
    private static int BASE_COOLDOWN = 12;
    private static int BASE_HP = 100;
    private static int BASE_DAMAGE = 10;

    public BattleScene() {
    	SpawnQueue.recordEvent(7);
    	SpawnQueue.recordEvent(2);
    	
        // The session and health bar take this scene as owner and are built before the parts below
        // are handed them.
        this.session = new Session(this);
        this.healthBar = new HealthBar(this);
        this.equipment.setBuilding(this);
        this.equipment.setHealthBar(this.healthBar);
        this.shots.setSession(this.session);
        this.shots.setShotKind(1);
        
        this.deathHandler.setHealthBar(this.healthBar);
        this.deathHandler.setTicker(this.getTicker());
        
        this.session.getSelector().setFilter(new ProbeResolver());
    }

    public final void onStart() {
        // The target window offset depends on phase only while unlock 16 is off: phase one gives
        // 252 and phase two gives 180. Any other case, including unlock 16, gives 361. Phase one
        // is tested first.
        if (Progress.getInstance().isPhaseOne() && !GameTables.isUnlocked(16)) {
            this.session.getSelector().setOffset(0, 252);
        }
        else if (Progress.getInstance().isPhaseTwo() && !GameTables.isUnlocked(16)) {
            this.session.getSelector().setOffset(0, 180);
        }
        else {
            this.session.getSelector().setOffset(0, 361);
        }
        // Damage is 10, plus 50 with unlock 23, plus 5 per active condition. With everything on
        // it is 70.
        if (GameTables.isUnlocked(23))
            this.session.setDamage(BASE_DAMAGE + 50 + (GameTables.isUnlocked(1) ? 5 : 0) + (SpawnQueue.isFull(7) ? 5 : 0));
        else
            this.session.setDamage(BASE_DAMAGE + 0 + (GameTables.isUnlocked(1) ? 5 : 0) + (SpawnQueue.isFull(7) ? 5 : 0));
        // Unlock 19 shortens the attack cooldown from 12 to 7.
        if (GameTables.isUnlocked(19))
            this.session.getCooldown().setMax(BASE_COOLDOWN + -5);
        else
            this.session.getCooldown().setMax(BASE_COOLDOWN + 0);
        // Health is 100, plus 150 with unlock 24, plus 30 when queue 5 is full. Both give 280.
        if (GameTables.isUnlocked(24))
            this.healthBar.getStats().setMax(BASE_HP + 150 + (SpawnQueue.isFull(5) ? 30 : 0));
        else
            this.healthBar.getStats().setMax(BASE_HP + 0 + (SpawnQueue.isFull(5) ? 30 : 0));
        // Runs after setMax so the stat starts full at the new capacity.
        this.healthBar.getStats().fillToMax();
        this.getCursor().getAnimation().setLooping(true);
    }

    public final void onUpdate() {
        this.shots.plan();
        this.deathHandler.check();
    }

    /**
     * Nulls healthBar and session, so onStart, onUpdate and onDraw must not run after this.
     */
    public final void onRelease() {
        this.equipment.clear();
        this.session.dispose();
        this.healthBar.kill();
        this.healthBar = null;
        this.session = null;
    }

    public final void onDraw(Painter painter, int x, int y) {
        // Shift binds looser than minus, so the width is (half width - 2) * 2, centred on x. A
        // half cell width of 20 gives a bar 36 wide and 3 high that starts 18 to the left of x.
        this.healthBar.draw(painter, x - (getHalfCellWidth() - 2), y, getHalfCellWidth() - 2 << 1, 3);
    }

    public final Equipment getEquipment() {
        return this.equipment;
    }
}
