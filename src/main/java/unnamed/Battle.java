package unnamed;

public final class Battle extends SpriteUnit implements Listener, SpeedModifier, Tickable {

    // Handlers
    private Filter filter;

    public Battle() {
        this.filter = new Filter(this);

        HomingSkill world = new HomingSkill(this.getSlot());
        PositionProbe skill = new PositionProbe(7);
        world.setSkill(skill);
        this.setWorld(world);
        this.getAttack().setSkill(skill);

        // Initialize
        this.getStats().setListener(this);
        this.getMenu().setListener(this);
    }

    @Override
    public final void refresh() {
        if (GameTables.isUnlocked(18)) {
            this.startIdle();
        }

        // Combines row and Y: row 2 with Y 40 gives 20000 + 2000 + 40 + 1 = 22041. Rows stay apart
        // only while Y stays below 7999.
        this.getSprite().setTime((this.getCursor().getRow() * 10000) + 0x07D0 + this.getCursor().getPosition().getY() + 0x0001);
    }

    @Override
    protected final void setup() {
        super.setup();
    }

    @Override
    protected final void drawExtra(Painter handle, int cx, int cy) {
        // Intentionally left empty.
    }

    @Override
    public final void onHit(WorldSource item, int value) {
        // Bullets never lower the menu value, but still reach the shield, explosion and cancel
        // checks below.
        if ((item instanceof Bullet) == false) {
            this.getMenu().getStats().addValue(-value);
            if (this.getMenu().getStats().getValue() <= 0) {
                // Plays on every non-bullet hit while the value is at or below zero, not only the
                // first one.
                MusicPlayer.playWav("21");
            }
        }

        if (item instanceof Shield) {
            this.getSlot().setValue(0);
        }
        if (item instanceof Explosion) {
            // A full slot gains nothing; otherwise it gains 2 per explosion.
            if (this.getSlot().isFull()) {
                this.getSlot().getInner();
            }
            else {
                this.getSlot().addValue(2);
            }
        }

        // Only fire, bomb or lightning cancel the action, and only while flag 18 is unlocked.
        if (GameTables.isUnlocked(18) && (item instanceof Fire || item instanceof Bomb || item instanceof Lightning)) {
            this.onCancelAction();
        }
    }

    @Override
    public final void adjustSpeed(Point item) {
        this.filter.apply(item);
        if (GameTables.isUnlocked(18) && this.isIdle()) {
            // Three quarters using integer division: 10 becomes 7.
            item.setX((item.getX() * 3) / 4);
        }
    }
    
    @Override
    public final void onHit(Unit2 item) {
        // Sounds only for units owned by an Actor2 whose value is below zero.
        if (item.getOwner() instanceof Actor2 && item.getStats().getValue() < 0) {
            MusicPlayer.playWav("25");
        }
    }

    @Override
    public final void onHit(WorldSource item) {
        // Method intentionally left empty.
    }
    
}
