package unnamed;

public final class Combat extends SpriteUnit implements Listener, SpeedModifier, Tickable {

    // Handlers
    private Filter filter;
    private Walker walker;
    private ValueRange phase;
    /**
     * Allowed phase values; setPhase stores their index, 0 to 2, which fits the max of 2.
     */
    private int[] phases = { 0, 2, 3 };

    public Combat() {
        this.filter = new Filter(this);
        this.walker = new Walker(this.getSlot());
        this.phase = new ValueRange();
        this.phase.setMax(2);
        this.setWorld(this.walker);
        this.getAttack().setSkill(new MapClickAction());

        // Initialize
        this.getStats().setListener(this);
        this.getMenu().setListener(this);
        this.getTimer().setListener(this);
    }

    public final void setPhase(int value) {
        // A value not listed leaves the phase unchanged.
        for (int i = 0; i < this.phases.length; ++i) {
            if (this.phases[i] == value) {
                this.phase.setValue(i);
                return;
            }
        }
    }

    @Override
    public final void refresh() {
        if (GameTables.isUnlocked(18)) {
            this.startIdle();
        }

        // Row 1 with Y 30 gives 10000 + 2000 + 30 + 1 = 12031. Rows stay apart only while Y stays
        // below 7999.
        this.getSprite().setTime((this.getCursor().getRow() * 10000) + 0x07D0 + this.getCursor().getPosition().getY() + 0x0001);
    }

    @Override
    protected final void setup() {
        super.setup();
    }

    @Override
    protected final void drawExtra(Painter handle, int cx, int cy) {
        // Method intentionally left empty.
    }

    @Override
    public final void onHit(WorldSource item, int value) {
        // Bullets skip the damage but still go through every check below.
        if ((item instanceof Bullet) == false) {
            this.getMenu().getStats().addValue(-value);
            if (this.getMenu().getStats().getValue() <= 0) {
                MusicPlayer.playWav("21");
            }
        }

        // From phase level 1 on, any hit that leaves the value under half the max starts the walk.
        // A max of 101 uses 50 as the limit.
        if (this.phase.getLevel() > 0 && this.getMenu().getStats().getValue() < (this.getMenu().getStats().getMax() / 2)) {
            // Runs on every such hit, so startWalk can be called repeatedly.
            this.walker.startWalk();
        }

        if (item instanceof Shield) this.getSlot().setValue(0);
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
    public final void onHit(WorldSource item) {
        
    }

    @Override
    public final void onHit(Unit2 item) {
        // Sounds only for units owned by an Actor2 whose value is below zero.
        if (item.getOwner() instanceof Actor2 && item.getStats().getValue() < 0) {
            MusicPlayer.playWav("26");
        }
    }

}
