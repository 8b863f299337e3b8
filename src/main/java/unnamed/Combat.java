package unnamed;

public final class Combat extends SpriteUnit implements Listener, SpeedModifier, ActorListener {

    private DamageBonus cellSlowdown;
    private Walker walker;
    private ValueRange phase;
    /**
     * Allowed phase values; setPhase stores their index, 0 to 2, which fits the max of 2.
     */
    private int[] phases = { 0, 2, 3 };

    public Combat() {
        this.cellSlowdown = new DamageBonus(this);
        this.walker = new Walker(this.getPlayState());
        this.phase = new ValueRange();
        this.phase.setMax(2);
        this.setMovement(this.walker);
        this.getAttack().setSkill(new MapClickAction());

        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
        this.getMovement().setListener(this);
    }

    public final void setPhase(int wave) {
        // A value not listed leaves the phase unchanged.
        for (int i = 0; i < this.phases.length; ++i) {
            if (this.phases[i] == wave) {
                this.phase.setValue(i);
                return;
            }
        }
    }

    @Override
    public final void onUpdate() {
        if (GameTables.isUnlocked(18)) {
            this.tickSlowWindow();
        }

        // Row 1 with Y 30 gives 10000 + 2000 + 30 + 1 = 12031. Rows stay apart only while Y stays
        // below 7999.
        this.getTicker().setOrder((this.getCursor().getRow() * 10000) + 0x07D0 + this.getCursor().getPosition().getY() + 0x0001);
    }

    @Override
    protected final void loadSize() {
        super.loadSize();
    }

    @Override
    protected final void drawExtra(Painter handle, int cx, int cy) {
        // Method intentionally left empty.
    }

    @Override
    public final void onDamage(WorldSource source, int damage) {
        // The strip (PanelActor) skips the damage, but its hits still go through every check below.
        if (!(source instanceof PanelActor)) {
            this.getHealthBar().getStats().addValue(-damage);
            if (this.getHealthBar().getStats().getValue() <= 0) {
                MusicPlayer.playWav("21");
            }
        }

        // From phase level 1 on, any hit that leaves the value under half the max starts the flight.
        // A max of 101 uses 50 as the limit.
        if (this.phase.getValue() > 0 && this.getHealthBar().getStats().getValue() < (this.getHealthBar().getStats().getMax() / 2)) {
            // Runs on every such hit, so startFlee can be called repeatedly.
            this.walker.startFlee();
        }

        if (source instanceof MenuScene) this.getPlayState().setCharge(0);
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
    public final void onHit(WorldSource item) {
        
    }

    @Override
    public final void onHit(HealthBar item) {
        // Sounds only when the struck health bar is a Building's and this hit emptied it.
        if (item.getOwner() instanceof Building && item.getStats().getValue() <= 0) {
            MusicPlayer.playWav("26");
        }
    }

}
