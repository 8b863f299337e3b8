package unnamed;

/**
 * Building type 8: a mine with no health bar. The first monster that comes within its reach sets it
 * off: the hit goes to that monster, the mine plays its blast (row 1) and is removed.
 */
public final class Mine extends Building {
	private static int DAMAGE = 100;
	private Session session;

	public Mine() {
		SpawnQueue.recordEvent(8);
		SpawnQueue.recordEvent(1);
		this.session = new Session(this);
	}

	public final void onStart() {
		this.session.getSelector().setOffset(-20, 6);
		this.session.setDamage(DAMAGE);
		this.getCursor().getAnimation().setLooping(true);
	}

	public final void onUpdate() {
		if (this.getCursor().getAnimation().getSequence() == 1) {
			if (this.getCursor().getAnimation().isFinished()) {
				this.getTicker().remove();
			}
			return;
		}

		this.session.getSelector().findTarget();
		if (this.session.getSelector().getTarget() != null) {
			MusicPlayer.playWav("20");
			this.session.hit();
			this.getCursor().getAnimation().setSequence(1);
		}
	}

	public final void onRelease() {
		this.session.dispose();
		this.session = null;
	}

	public final void onDraw(Painter painter, int x, int y) {
	}
}
