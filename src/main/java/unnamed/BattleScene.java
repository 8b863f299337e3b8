package unnamed;

import game.main.Progress;

public final class BattleScene extends Building implements Renderable {
    private Equipment equipment = new Equipment();
    private HealthBar healthBar;
    private Session camera;
    private AttackPlanner sceneTimer = new AttackPlanner();
    private DeathHandler deathHandler = new DeathHandler();
    private static int hudOffsetY = 12;
    private static int hudSpeedBase = 100;
    private static int hudOffsetBase = 10;

    public BattleScene() {
    	SpawnQueue.recordEvent(7);
    	SpawnQueue.recordEvent(2);
    	
        this.camera = new Session(this);
        this.healthBar = new HealthBar(this);
        this.equipment.setItem(this);
        this.equipment.setTarget(this.healthBar);
        this.sceneTimer.setContext(this.camera);
        this.sceneTimer.setMode(1);
        
        this.deathHandler.setHealthBar(this.healthBar);
        this.deathHandler.setTicker(this.getTicker());
        
        this.camera.getHolder().setFilter(new ProbeResolver());
    }

    public final void onStart() {
        // Offset 252 in phase one and 180 in phase two, but only while unlock 16 is off. Otherwise
        // 361.
        if (Progress.getInstance().isPhaseOne() && !GameTables.isUnlocked(16)) {
            this.camera.getHolder().setOffset(0, 252);
        }
        else if (Progress.getInstance().isPhaseTwo() && !GameTables.isUnlocked(16)) {
            this.camera.getHolder().setOffset(0, 180);
        }
        else {
            this.camera.getHolder().setOffset(0, 361);
        }
        // Priority is 10, plus 50 with unlock 23, plus 5 per active condition. With everything on
        // it is 70.
        if (GameTables.isUnlocked(23))
            this.camera.setPriority(hudOffsetBase + 50 + (GameTables.isUnlocked(1) ? 5 : 0) + (SpawnQueue.isFull(7) ? 5 : 0));
        else
            this.camera.setPriority(hudOffsetBase + 0 + (GameTables.isUnlocked(1) ? 5 : 0) + (SpawnQueue.isFull(7) ? 5 : 0));
        if (GameTables.isUnlocked(19))
            this.camera.getList().setMax(hudOffsetY + -5);
        else
            this.camera.getList().setMax(hudOffsetY + 0);
        // Capacity is 100, plus 150 with unlock 24, plus 30 when queue 5 is full. Both give 280.
        if (GameTables.isUnlocked(24))
            this.healthBar.getStats().setMax(hudSpeedBase + 150 + (SpawnQueue.isFull(5) ? 30 : 0));
        else
            this.healthBar.getStats().setMax(hudSpeedBase + 0 + (SpawnQueue.isFull(5) ? 30 : 0));
        // Runs after setMax so the stat starts full at the new capacity.
        this.healthBar.getStats().fillToMax();
        this.getCursor().getAnimation().setLooping(true);
    }

    public final void onUpdate() {
        this.sceneTimer.plan();
        this.deathHandler.check();
    }

    /**
     * Nulls healthBar and camera, so onStart, onUpdate and onDraw must not run after this.
     */
    public final void onRelease() {
        this.equipment.clear();
        this.camera.dispose();
        this.healthBar.kill();
        this.healthBar = null;
        this.camera = null;
    }

    public final void onDraw(Painter painter, int x, int y) {
        // The shift binds looser than the minus, so the width is (tileSize - 2) * 2. Tile size 10
        // gives x - 8 and width 16.
        this.healthBar.draw(painter, x - (this.getTileSize() - 2), y, this.getTileSize() - 2 << 1, 3);
    }

    public final Equipment getEquipment() {
        return this.equipment;
    }
}
