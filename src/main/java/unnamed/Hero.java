package unnamed;

public final class Hero extends SpriteUnit implements Listener, SpeedModifier, ActorListener {

    // Handlers
    private DamageBonus filter;

    public Hero() {
        this.filter = new DamageBonus(this);

        HomingSkill world = new HomingSkill(this.getInventory());
        PositionProbe skill = new PositionProbe(7);
        world.setSkill(skill);
        this.setMovement(world);
        this.getAttack().setSkill(skill);

        // Initialize
        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
    }

    @Override
    public final void onUpdate() {
        if (GameTables.isUnlocked(18)) {
            this.tick();
        }

        // Combines row and Y: row 2 with Y 40 gives 20000 + 2000 + 40 + 1 = 22041. Rows stay apart
        // only while Y stays below 7999.
        this.getTicker().setOrder((this.fetch().getRow() * 10000) + 0x07D0 + this.fetch().getPosition().getY() + 0x0001);
    }

    @Override
    protected final void loadSize() {
        super.loadSize();
    }

    @Override
    protected final void drawExtra(Painter handle, int cx, int cy) {
        // Intentionally left empty.
    }

    @Override
    public final void onActorAction(WorldSource item, int value) {
        // The strip (PanelActor) never lowers health, but still reaches the bomb, dash and slow
        // checks below.
        if ((item instanceof PanelActor) == false) {
            this.getHealthBar().getStats().addValue(-value);
            if (this.getHealthBar().getStats().getValue() <= 0) {
                // Plays on every hit but the strip's while the value is at or below zero, not only the
                // first one.
                MusicPlayer.playWav("21");
            }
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
    public final void onHit(HealthBar item) {
        // Sounds only for units owned by a Building whose health this hit emptied.
        if (item.getOwner() instanceof Building && item.getStats().getValue() <= 0) {
            MusicPlayer.playWav("25");
        }
    }

    @Override
    public final void onHit(WorldSource item) {
        // Method intentionally left empty.
    }
    
}
