package unnamed;

public final class PlayerCharacter extends SpriteUnit implements SpeedModifier, ActorListener {
    private LevelState sprite;
    private DamageBonus animator;
    private boolean  pendingFlash = false;

    public PlayerCharacter() {
        this.animator = new DamageBonus(this);
        this.setMovement(this.getInventory());
        this.getAttack().setSkill(new PositionProbe(6));
        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
    }

    /**
     * Advances the flash sprite only while a flash is pending. The base tick runs only with unlock
     * 18.
     */
    public final void onUpdate() {
        if (this.pendingFlash) {
            this.sprite.advance();
        }
    	if (GameTables.isUnlocked(18))
    		tick();
    }

    /**
     * The flash sprite exists only after this runs, and onUpdate and drawSprite rely on it once
     * pendingFlash is set.
     */
    protected final void loadSize() {
        super.loadSize();
        this.sprite = new LevelState(this.fetch().getAnimation().getSheet());
        this.sprite.setSprite(12);
        this.sprite.setSequence(4);
        this.sprite.setLooping(true);
    }

    protected final void drawExtra(Painter painter, int x, int y) {
    }

    protected final void drawSprite(Painter painter, int x, int y) {
        // Painted once, before the base sprite so it sits underneath. It is then cleared until the
        // next qualifying hit.
        if (this.pendingFlash) {
            this.sprite.paintTiles(painter, this.fetch().getPosition().getX() + x, this.fetch().getPosition().getY() + y);
            this.pendingFlash = false;
        }
        super.drawSprite(painter, x, y);
    }

    public final void onActorAction(WorldSource source, int damage) {
        // Health drops before the source checks. A mine then only removes the monster and skips
        // every later check.
        this.getHealthBar().getStats().addValue(-damage);
        if (source instanceof Mine) {
            this.getTicker().remove();
            return;
        }
        if (source instanceof Dash && !this.getInventory().isGuarded() && !this.getInventory().isLocked()) {
            this.pendingFlash = true;
        }
        if (source instanceof MenuScene) {
            this.getInventory().setCharge(0);
        }
        if(GameTables.isUnlocked(18) && (source instanceof MoveState || source instanceof MoveState2  || source instanceof Sprinter))
            this.resetDelay();
    }

    /**
     * The bonus is applied first. Then, with unlock 18 and items held, X is cut to three quarters,
     * so 40 becomes 30.
     */
    public final void adjustSpeed(Point damage) {
        this.animator.adjustSpeed(damage);
        if (GameTables.isUnlocked(18) && hasItems())
    		damage.setX(damage.getX() * 3 / 4);
    }
}
