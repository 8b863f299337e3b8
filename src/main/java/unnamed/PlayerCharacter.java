package unnamed;

public final class PlayerCharacter extends SpriteUnit implements Listener, Damageable {
    private LevelState sprite;
    private DamageBonus animator;
    private boolean  pendingFlash = false;

    public PlayerCharacter() {
        this.animator = new DamageBonus(this);
        this.setInventory(this.getInventory());
        this.getController().setProbe(new PositionProbe(6));
        this.getStatus().setListener(this);
        this.getStats().setListener(this);
    }

    /**
     * Advances the flash sprite only while a flash is pending. The base tick runs only with unlock
     * 18.
     */
    public final void tick2() {
        if (this.pendingFlash) {
            this.sprite.advance();
        }
    	if (GameTables.isUnlocked(18))
    		tick();
    }

    /**
     * The flash sprite exists only after this runs, and tick2 and drawSprite rely on it once
     * pendingFlash is set.
     */
    protected final void loadSize() {
        super.loadSize();
        this.sprite = new LevelState(this.getMotion().getAnimation().getImage());
        this.sprite.setX(12);
        this.sprite.setY(4);
        this.sprite.setBlocked(true);
    }

    protected final void paintBack(Painter painter, int x, int y) {
    }

    protected final void drawSprite(Painter painter, int x, int y) {
        // Painted once, before the base sprite so it sits underneath. It is then cleared until the
        // next qualifying hit.
        if (this.pendingFlash) {
            this.sprite.paintTiles(painter, this.getMotion().getPosition().getX() + x, this.getMotion().getPosition().getY() + y);
            this.pendingFlash = false;
        }
        super.drawSprite(painter, x, y);
    }

    public final void onCollide(WorldSource source, int damage) {
        // Health drops before the source checks. A DeathEvent then only flashes the timer and
        // skips every later check.
        this.getStats().getHealth().addValue(-damage);
        if (source instanceof DeathEvent) {
            this.getTimer().flash();
            return;
        }
        if (source instanceof MoveEvent && !this.getInventory().isBusy() && !this.getInventory().isLocked()) {
            this.pendingFlash = true;
        }
        if (source instanceof MenuScene) {
            this.getInventory().setSelection(0);
        }
        if(GameTables.isUnlocked(18) && (source instanceof MoveState || source instanceof MoveState2  || source instanceof ItemEvent))
            this.resetDelay();
    }

    /**
     * The bonus is applied first. Then, with unlock 18 and items held, X is cut to three quarters,
     * so 40 becomes 30.
     */
    public final void onDamage(Point damage) {
        this.animator.applyBonus(damage);
        if (GameTables.isUnlocked(18) && hasItems())
    		damage.setX(damage.getX() * 3 / 4);
    }
}
