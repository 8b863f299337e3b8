package unnamed;

public final class LevelScreen extends SceneBase implements Tickable {

    private static int basePriority = 30;
    private static int baseActive = 25;

    private Session session;

    public LevelScreen() {
        this.session = new Session(this);

        TurnController controller = new TurnController();
        controller.setStage(this.session);
        this.setStage(controller);
        // Registers for onHit so that hits reduce this screen's count.
        this.getStats().setListener(this);
    }

    @Override
    protected final void onStart() {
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

        this.session.getTarget().setPosition(0, 26);
        this.session.setPriority(basePriority);
        this.session.getList().setActive(baseActive);
    }

    @Override
    public final void onHit(WorldSource item, int value) {
        // Each hit subtracts its value; a negative value raises the count.
        this.getStats().getCount().addValue(-value);
        MusicPlayer.playWav("23");
    }

}
