package unnamed;

public final class TutorialScene extends SceneBase implements ActorListener {
	private static int startX = 15;
	private static int startY = 15;
	private Session cursor = new Session(this);

	public TutorialScene() {
		TurnController panel = new TurnController();
		panel.setStage(this.cursor);
		this.setAttack(panel);
		this.getHealthBar().setListener(this);
	}

	protected final void onUpdate() {
	}

	/**
	 * The cursor is null afterwards, so init must not follow.
	 */
	protected final void dispose() {
		this.cursor.dispose();
		this.cursor = null;
	}

	protected final void init() {
		super.init();
		// The window is 0..26 past x, or mirrored before it.
		this.cursor.getHolder().setOffset(0, 26);
		this.cursor.setPriority(startX);
		this.cursor.getList().setMax(startY);
	}

	public final void onActorAction(WorldSource owner, int hpDelta) {
		this.getHealthBar().getStats().addValue(-hpDelta);
		// Every hit plays sound "19".
		MusicPlayer.playWav("19");
	}
}
