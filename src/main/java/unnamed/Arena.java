package unnamed;

import game.main.GameController;

public final class Arena extends SpriteUnit implements Listener, SpeedModifier, ActorListener {

    // Handlers
    private DamageBonus filter;
    private Walker walker;
    private LaneMover mover;
    private ValueRange phase;
    /**
     * Allowed phase values; index 0 to 2 selects direction and start position in setPhase.
     */
    private int[] phases = { 0, 2, 4 };

    public Arena() {
        this.filter = new DamageBonus(this);
        // Walker is built around the mover, and the mover around the slot.
        this.mover = new LaneMover(this.getInventory());
        this.walker = new Walker(this.mover);
        this.phase = new ValueRange();
        this.phase.setMax(2);
        this.setMovement(this.walker);
        this.getAttack().setSkill(new MapClickAction());

        // Initialize
        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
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
                int amount = this.fetch().getPosition().getX() - (GameController.getInstance().getTileMap().getStepX() * 3);
                this.getMover().getPosition().setX(amount);
                this.getMover().getPosition().setY(this.fetch().getPosition().getY());
            }
            if (this.phase.getValue() == 1) {
                // Index 1 starts at the same spot but sets direction 4.
                this.mover.setDirection(4);
                int amount = this.fetch().getPosition().getX() - (GameController.getInstance().getTileMap().getStepX() * 3);
                this.getMover().getPosition().setX(amount);
                this.getMover().getPosition().setY(this.fetch().getPosition().getY());

                return;
            }

            if (this.phase.getValue() == 2) {
                // Index 2 uses direction 0, which moves to no neighbour row, and starts at X 0.
                this.mover.setDirection(0);
                this.getMover().getPosition().setX(0);
                this.getMover().getPosition().setY(this.fetch().getPosition().getY());

                return;
            }
            // Reached only after index 0, since the other matches return first.
            break;
        }
    }

    @Override
    public final void onUpdate() {
        if (GameTables.isUnlocked(18)) {
            this.tick();
        }

        this.getTicker().setOrder((this.fetch().getRow() * 10000) + 0x07D0 + this.fetch().getPosition().getY() + 0x0001);
    }

    @Override
    protected final void loadSize() {
        super.loadSize();

        // Runs after base setup so that vertical velocity starts equal to horizontal.
        this.getMover().getVelocity().setY(this.getMover().getVelocity().getX());
    }

    @Override
    protected final void drawExtra(Painter handle, int cx, int cy) {
        // Method intentionally left empty.
    }

    @Override
    public final void onActorAction(WorldSource item, int value) {
        if ((item instanceof PanelActor) == false) {
            this.getHealthBar().getStats().addValue(-value);
            if (this.getHealthBar().getStats().getValue() <= 0) {
                // Plays on every hit but the strip's while the value is at or below zero.
                MusicPlayer.playWav("21");
            }
        }

        // From phase level 1 on, a hit leaving the value under half the max starts the walk.
        // Integer division puts the limit for a max of 101 at 50.
        if (this.phase.getValue() > 0 && this.getHealthBar().getStats().getValue() < (this.getHealthBar().getStats().getMax() / 2)) {
            this.walker.startWalk();
        }

        if (item instanceof MenuScene) {
            this.getInventory().setCharge(0);
        }

        if (item instanceof Dash) {
            // An attack is broken off; otherwise the monster staggers (row 2).
            if (this.getInventory().isGuarded()) {
                this.getInventory().breakGuard();
            }
            else {
                this.getInventory().setStatus(2);
            }
        }

        // Only these three shots open the slow window, and only while flag 18 is unlocked.
        if (GameTables.isUnlocked(18) && (item instanceof MoveState || item instanceof MoveState2 || item instanceof Sprinter)) {
            this.resetDelay();
        }
    }

    @Override
    public final void adjustSpeed(Point item) {
        this.filter.adjustSpeed(item);
        if (GameTables.isUnlocked(18) && this.hasItems()) {
            // Three quarters using integer division: 10 becomes 7.
            item.setX((item.getX() * 3) / 4);
        }
    }

    @Override
    public final void onHit(WorldSource item) {
        
    }

    @Override
    public final void onHit(HealthBar item) {
        if (item.getOwner() instanceof Building && item.getStats().getValue() <= 0) {
            MusicPlayer.playWav("24");
        }
    }
    
}
