package unnamed;

public final class Combat extends SpriteUnit implements Listener, SpeedModifier, ActorListener {

    // Handlers
    private DamageBonus filter;
    private Walker walker;
    private ValueRange phase;
    /**
     * Allowed phase values; setPhase stores their index, 0 to 2, which fits the max of 2.
     */
    private int[] phases = { 0, 2, 3 };

    public Combat() {
        this.filter = new DamageBonus(this);
        this.walker = new Walker(this.getInventory());
        this.phase = new ValueRange();
        this.phase.setMax(2);
        this.setMovement(this.walker);
        this.getAttack().setSkill(new MapClickAction());

        // Initialize
        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
        this.getMovement().setListener(this);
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
    public final void onUpdate() {
        if (GameTables.isUnlocked(18)) {
            this.tick();
        }

        // Row 1 with Y 30 gives 10000 + 2000 + 30 + 1 = 12031. Rows stay apart only while Y stays
        // below 7999.
        this.getTicker().setOrder((this.fetch().getRow() * 10000) + 0x07D0 + this.fetch().getPosition().getY() + 0x0001);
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
    public final void onActorAction(WorldSource item, int value) {
        // The strip (PanelActor) skips the damage, but its hits still go through every check below.
        if ((item instanceof PanelActor) == false) {
            this.getHealthBar().getStats().addValue(-value);
            if (this.getHealthBar().getStats().getValue() <= 0) {
                MusicPlayer.playWav("21");
            }
        }

        // From phase level 1 on, any hit that leaves the value under half the max starts the walk.
        // A max of 101 uses 50 as the limit.
        if (this.phase.getValue() > 0 && this.getHealthBar().getStats().getValue() < (this.getHealthBar().getStats().getMax() / 2)) {
            // Runs on every such hit, so startWalk can be called repeatedly.
            this.walker.startWalk();
        }

        if (item instanceof MenuScene) this.getInventory().setCharge(0);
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
        // Sounds only for units owned by a Building whose health this hit emptied.
        if (item.getOwner() instanceof Building && item.getStats().getValue() <= 0) {
            MusicPlayer.playWav("26");
        }
    }

}
