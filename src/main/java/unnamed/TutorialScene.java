/*
 * A scene whose attack is a TurnController driving its Session. init sets the session's selector
 * window to 0..26, damage to 15 and cooldown max to 15. Damage lowers health and plays sound 19.
 */
package unnamed;

public final class TutorialScene extends SceneBase implements ActorListener {
	private static int BASE_DAMAGE = 15;
	private static int BASE_COOLDOWN = 15;
	private Session session = new Session(this);

	public TutorialScene() {
		TurnController controller = new TurnController();
		controller.setSession(this.session);
		this.setAttack(controller);
		// As listener, onDamage replaces the health bar's own subtraction.
		this.getHealthBar().setListener(this);
	}

	protected final void onUpdate() {
	}

	/**
	 * The session is null afterwards, so init must not follow.
	 */
	protected final void dispose() {
		this.session.dispose();
		this.session = null;
	}

	protected final void init() {
		super.init();
		this.session.getSelector().setOffset(0, 26);
		this.session.setDamage(BASE_DAMAGE);
		this.session.getCooldown().setMax(BASE_COOLDOWN);
	}

	public final void onDamage(WorldSource source, int amount) {
		this.getHealthBar().getStats().addValue(-amount);
		MusicPlayer.playWav("19");
	}
}
