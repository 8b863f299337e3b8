package unnamed;

public final class LevelScreen extends SceneBase implements ActorListener {

    private static int BASE_DAMAGE = 30;
    private static int BASE_COOLDOWN = 25;

    private Session session;

    public LevelScreen() {
        this.session = new Session(this);

        TurnController controller = new TurnController();
        controller.setSession(this.session);
        this.setAttack(controller);
        // Registers for onDamage so that hits reduce its health.
        this.getHealthBar().setListener(this);
    }

    @Override
    protected final void onUpdate() {
        // Method intentionally left empty.
    }

    @Override
    protected final void dispose() {
        this.session.dispose();
        // Session is nulled here, so init must not run after dispose.
        this.session = null;
    }

    @Override
    protected final void init() {
        super.init();

        this.session.getSelector().setOffset(0, 26);
        this.session.setDamage(BASE_DAMAGE);
        this.session.getCooldown().setMax(BASE_COOLDOWN);
    }

    @Override
    public final void onDamage(WorldSource source, int amount) {
        // Each hit subtracts its value; a negative value raises its health.
        this.getHealthBar().getStats().addValue(-amount);
        MusicPlayer.playWav("23");
    }

}
