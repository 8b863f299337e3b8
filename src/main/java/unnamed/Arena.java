package unnamed;

import game.main.GameController;

public final class Arena extends SpriteUnit implements Listener, SpeedModifier, ActorListener {

    private DamageBonus cellSlowdown;
    private Walker walker;
    private LaneMover laneMover;
    private ValueRange phase;
    /**
     * Allowed phase values; index 0 to 2 selects direction and start position in setPhase.
     */
    private int[] phases = { 0, 2, 4 };

    public Arena() {
        this.cellSlowdown = new DamageBonus(this);
        // The Walker wraps the LaneMover, which wraps the base PlayState.
        this.laneMover = new LaneMover(this.getPlayState());
        this.walker = new Walker(this.laneMover);
        this.phase = new ValueRange();
        this.phase.setMax(2);
        this.setMovement(this.walker);
        this.getAttack().setSkill(new MapClickAction());

        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
    }

    public final void setPhase(int wave) {
        for (int i = 0; i < this.phases.length; ++i) {
            // A value not listed leaves phase, direction and position unchanged.
            if (this.phases[i] != wave) {
                continue;
            }

            this.phase.setValue(i);

            // Index 0 has no return: the checks below run but cannot match, and the loop breaks.
            if (this.phase.getValue() == 0) {
                this.laneMover.setDirection(8);
                // The mover's target starts three cells (step X) left of the monster: X 100 with a
                // step of 4 gives 88.
                int targetX = this.getCursor().getPosition().getX() - (GameController.getInstance().getTileMap().getStepX() * 3);
                this.getMover().getTarget().setX(targetX);
                this.getMover().getTarget().setY(this.getCursor().getPosition().getY());
            }
            if (this.phase.getValue() == 1) {
                // Index 1 starts at the same spot but sets direction 4.
                this.laneMover.setDirection(4);
                int targetX = this.getCursor().getPosition().getX() - (GameController.getInstance().getTileMap().getStepX() * 3);
                this.getMover().getTarget().setX(targetX);
                this.getMover().getTarget().setY(this.getCursor().getPosition().getY());

                return;
            }

            if (this.phase.getValue() == 2) {
                // Index 2 uses direction 0, which moves to no neighbour row, and starts at X 0.
                this.laneMover.setDirection(0);
                this.getMover().getTarget().setX(0);
                this.getMover().getTarget().setY(this.getCursor().getPosition().getY());

                return;
            }
            // Reached only after index 0, since the other matches return first.
            break;
        }
    }

    @Override
    public final void onUpdate() {
        if (GameTables.isUnlocked(18)) {
            this.tickSlowWindow();
        }

        this.getTicker().setOrder((this.getCursor().getRow() * 10000) + 0x07D0 + this.getCursor().getPosition().getY() + 0x0001);
    }

    @Override
    protected final void loadSize() {
        super.loadSize();

        // Runs after base setup so that vertical velocity starts equal to horizontal.
        this.getMover().getVelocity().setY(this.getMover().getVelocity().getX());
    }

    @Override
    protected final void drawExtra(Painter painter, int cx, int cy) {
        // Method intentionally left empty.
    }

    @Override
    public final void onDamage(WorldSource source, int damage) {
        if (!(source instanceof PanelActor)) {
            this.getHealthBar().getStats().addValue(-damage);
            if (this.getHealthBar().getStats().getValue() <= 0) {
                // Plays on every hit but the strip's while the value is at or below zero.
                MusicPlayer.playWav("21");
            }
        }

        // From phase level 1 on, a hit leaving the value under half the max starts the flight.
        // Integer division puts the limit for a max of 101 at 50.
        if (this.phase.getValue() > 0 && this.getHealthBar().getStats().getValue() < (this.getHealthBar().getStats().getMax() / 2)) {
            this.walker.startFlee();
        }

        if (source instanceof MenuScene) {
            this.getPlayState().setCharge(0);
        }

        if (source instanceof Dash) {
            // An attack is broken off; otherwise the monster staggers (row 2).
            if (this.getPlayState().isGuarded()) {
                this.getPlayState().breakGuard();
            }
            else {
                this.getPlayState().stagger(2);
            }
        }

        // Only these three shots open the slow window, and only while flag 18 is unlocked.
        if (GameTables.isUnlocked(18) && (source instanceof MoveState || source instanceof MoveState2 || source instanceof Sprinter)) {
            this.openSlowWindow();
        }
    }

    @Override
    public final void adjustSpeed(Point velocity) {
        this.cellSlowdown.adjustSpeed(velocity);
        if (GameTables.isUnlocked(18) && this.isSlowed()) {
            // Three quarters using integer division: 10 becomes 7.
            velocity.setX((velocity.getX() * 3) / 4);
        }
    }

    @Override
    public final void onHit(WorldSource target) {
        
    }

    @Override
    public final void onHit(HealthBar target) {
        if (target.getOwner() instanceof Building && target.getStats().getValue() <= 0) {
            MusicPlayer.playWav("24");
        }
    }
    
}
