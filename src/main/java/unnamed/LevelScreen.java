package unnamed;

public final class LevelScreen extends SceneBase implements ActorListener {

    private static int basePriority = 30;
    private static int baseActive = 25;

    private Session session;

    public LevelScreen() {
        this.session = new Session(this);

        TurnController controller = new TurnController();
        controller.setStage(this.session);
        this.setAttack(controller);
        // Registers for onActorAction so that hits reduce this screen's count.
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

        this.session.getHolder().setOffset(0, 26);
        this.session.setPriority(basePriority);
        this.session.getList().setMax(baseActive);
    }

    @Override
    public final void onActorAction(WorldSource item, int value) {
        // Each hit subtracts its value; a negative value raises the count.
        this.getHealthBar().getStats().addValue(-value);
        MusicPlayer.playWav("23");
    }

}
