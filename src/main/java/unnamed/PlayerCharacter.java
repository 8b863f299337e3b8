package unnamed;

public final class PlayerCharacter extends SpriteUnit implements SpeedModifier, ActorListener {
    private LevelState flash;
    private DamageBonus cellSlowdown;
    private boolean  pendingFlash = false;

    public PlayerCharacter() {
        this.cellSlowdown = new DamageBonus(this);
        this.setMovement(this.getPlayState());
        this.getAttack().setSkill(new PositionProbe(6));
        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
    }

    /**
     * Advances the flash sprite only while a flash is pending. The slow-window tick runs only with
     * unlock 18.
     */
    public final void onUpdate() {
        if (this.pendingFlash) {
            this.flash.advance();
        }
    	if (GameTables.isUnlocked(18))
    		tickSlowWindow();
    }

    /**
     * The flash sprite exists only after this runs, and onUpdate and drawSprite rely on it once
     * pendingFlash is set.
     */
    protected final void loadSize() {
        super.loadSize();
        this.flash = new LevelState(this.getCursor().getAnimation().getSheet());
        this.flash.setSprite(12);
        this.flash.setSequence(4);
        this.flash.setLooping(true);
    }

    protected final void drawExtra(Painter painter, int x, int y) {
    }

    protected final void drawHealthBar(Painter painter, int x, int y) {
        // Painted once, over the monster's sprite (Entity.draw paints that first) and under the
        // health bar. It is then cleared until the next qualifying hit.
        if (this.pendingFlash) {
            this.flash.paintTiles(painter, this.getCursor().getPosition().getX() + x, this.getCursor().getPosition().getY() + y);
            this.pendingFlash = false;
        }
        super.drawHealthBar(painter, x, y);
    }

    public final void onDamage(WorldSource source, int damage) {
        // Health drops before the source checks. A mine then only removes the monster and skips
        // every later check.
        this.getHealthBar().getStats().addValue(-damage);
        if (source instanceof Mine) {
            this.getTicker().remove();
            return;
        }
        if (source instanceof Dash && !this.getPlayState().isGuarded() && !this.getPlayState().isLocked()) {
            this.pendingFlash = true;
        }
        if (source instanceof MenuScene) {
            this.getPlayState().setCharge(0);
        }
        if(GameTables.isUnlocked(18) && (source instanceof MoveState || source instanceof MoveState2  || source instanceof Sprinter))
            this.openSlowWindow();
    }

    /**
     * The bonus is applied first. Then, with unlock 18 and the slow window open, X is cut to three
     * quarters, so 40 becomes 30.
     */
    public final void adjustSpeed(Point velocity) {
        this.cellSlowdown.adjustSpeed(velocity);
        if (GameTables.isUnlocked(18) && isSlowed())
    		velocity.setX(velocity.getX() * 3 / 4);
    }
}
