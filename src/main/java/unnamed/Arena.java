package unnamed;

import game.main.GameController;

public final class Arena extends SpriteUnit implements Listener, SpeedModifier, Tickable {

    // Handlers
    private Filter filter;
    private Walker walker;
    private LaneMover mover;
    private ValueRange phase;
    /**
     * Allowed phase values; index 0 to 2 selects direction and start position in setPhase.
     */
    private int[] phases = { 0, 2, 4 };

    public Arena() {
        this.filter = new Filter(this);
        // Walker is built around the mover, and the mover around the slot.
        this.mover = new LaneMover(this.getSlot());
        this.walker = new Walker(this.mover);
        this.phase = new ValueRange();
        this.phase.setMax(2);
        this.setWorld(this.walker);
        this.getAttack().setSkill(new MapClickAction());

        // Initialize
        this.getStats().setListener(this);
        this.getMenu().setListener(this);
    }

    public final void setPhase(int value) {
        for (int i = 0; i < this.phases.length; ++i) {
            // A value not listed leaves phase, direction and position unchanged.
            if (this.phases[i] != value) {
                continue;
            }

            this.phase.setValue(i);

            // Index 0 has no return: the checks below run but cannot match, and the loop breaks.
            if (this.phase.getValue() == 0) {
                this.mover.setDirection(8);
                // Starts three speed steps back from the cursor: cursor X 100 with speed 4 gives
                // 88.
                int amount = this.getCursor().getPosition().getX() - (GameController.getInstance().getStats().getSpeed() * 3);
                this.getStats().getPosition().setX(amount);
                this.getStats().getPosition().setY(this.getCursor().getPosition().getY());
            }
            if (this.phase.getValue() == 1) {
                // Index 1 starts at the same spot but sets direction 4.
                this.mover.setDirection(4);
                int amount = this.getCursor().getPosition().getX() - (GameController.getInstance().getStats().getSpeed() * 3);
                this.getStats().getPosition().setX(amount);
                this.getStats().getPosition().setY(this.getCursor().getPosition().getY());

                return;
            }

            if (this.phase.getValue() == 2) {
                // Index 2 uses direction 0, which moves to no neighbour row, and starts at X 0.
                this.mover.setDirection(0);
                this.getStats().getPosition().setX(0);
                this.getStats().getPosition().setY(this.getCursor().getPosition().getY());

                return;
            }
            // Reached only after index 0, since the other matches return first.
            break;
        }
    }

    @Override
    public final void refresh() {
        if (GameTables.isUnlocked(18)) {
            this.startIdle();
        }

        this.getSprite().setTime((this.getCursor().getRow() * 10000) + 0x07D0 + this.getCursor().getPosition().getY() + 0x0001);
    }

    @Override
    protected final void setup() {
        super.setup();

        // Runs after base setup so that vertical velocity starts equal to horizontal.
        this.getStats().getVelocity().setY(this.getStats().getVelocity().getX());
    }

    @Override
    protected final void drawExtra(Painter handle, int cx, int cy) {
        // Method intentionally left empty.
    }

    @Override
    public final void onHit(WorldSource item, int value) {
        if ((item instanceof Bullet) == false) {
            this.getMenu().getStats().addValue(-value);
            if (this.getMenu().getStats().getValue() <= 0) {
                // Plays on every non-bullet hit while the value is at or below zero.
                MusicPlayer.playWav("21");
            }
        }

        // From phase level 1 on, a hit leaving the value under half the max starts the walk.
        // Integer division puts the limit for a max of 101 at 50.
        if (this.phase.getLevel() > 0 && this.getMenu().getStats().getValue() < (this.getMenu().getStats().getMax() / 2)) {
            this.walker.startWalk();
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
    public final void onHit(WorldSource item) {
        
    }

    @Override
    public final void onHit(Unit2 item) {
        if (item.getOwner() instanceof Actor2 && item.getStats().getValue() < 0) {
            MusicPlayer.playWav("24");
        }
    }
    
}
