package unnamed;

public final class Hero extends SpriteUnit implements Listener, SpeedModifier, ActorListener {

    private DamageBonus cellSlowdown;

    public Hero() {
        this.cellSlowdown = new DamageBonus(this);

        HomingSkill homing = new HomingSkill(this.getPlayState());
        PositionProbe skill = new PositionProbe(7);
        homing.setSkill(skill);
        this.setMovement(homing);
        this.getAttack().setSkill(skill);

        this.getMover().setListener(this);
        this.getHealthBar().setListener(this);
    }

    @Override
    public final void onUpdate() {
        if (GameTables.isUnlocked(18)) {
            this.tickSlowWindow();
        }

        // Combines row and Y: row 2 with Y 40 gives 20000 + 2000 + 40 + 1 = 22041. Rows stay apart
        // only while Y stays below 7999.
        this.getTicker().setOrder((this.getCursor().getRow() * 10000) + 0x07D0 + this.getCursor().getPosition().getY() + 0x0001);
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
    public final void onDamage(WorldSource source, int damage) {
        // The strip (PanelActor) never lowers health, but still reaches the MenuScene, Dash and
        // slow-shot checks below.
        if (!(source instanceof PanelActor)) {
            this.getHealthBar().getStats().addValue(-damage);
            if (this.getHealthBar().getStats().getValue() <= 0) {
                // Plays on every hit but the strip's while the value is at or below zero, not only the
                // first one.
                MusicPlayer.playWav("21");
            }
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
    public final void onHit(HealthBar item) {
        // Sounds only when the struck health bar is a Building's and this hit emptied it.
        if (item.getOwner() instanceof Building && item.getStats().getValue() <= 0) {
            MusicPlayer.playWav("25");
        }
    }

    @Override
    public final void onHit(WorldSource item) {
        // Method intentionally left empty.
    }
    
}
