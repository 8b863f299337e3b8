package unnamed;

public final class TutorialScene extends SceneBase implements ActorListener {
	private static int startX = 15;
	private static int startY = 15;
	private Session cursor = new Session(this);

	public TutorialScene() {
		TurnController panel = new TurnController();
		panel.setStage(this.cursor);
		this.a(panel);
		this.n().a(this);
	}

	protected final void onLayout() {
	}

	/**
	 * The cursor is null afterwards, so onEnter must not follow.
	 */
	protected final void onDispose() {
		this.cursor.dispose();
		this.cursor = null;
	}

	protected final void onEnter() {
		super.onEnter();
		// The window is 0..26 past x, or mirrored before it.
		this.cursor.getHolder().setOffset(0, 26);
		this.cursor.setPriority(startX);
		this.cursor.getList().c(startY);
	}

	public final void onActorAction(WorldSource owner, int hpDelta) {
		this.n().e().b(-hpDelta);
		// Every hit plays sound "19".
		MusicPlayer.playWav("19");
	}
}
