package unnamed;

/**
 * Building type 8: a mine with no health bar. The first monster that comes within its reach sets it
 * off: the hit goes to that monster, the mine plays its blast (row 1) and is removed.
 */
public final class Mine extends Building {
	private static int DAMAGE = 100;
	private Session shooter;

	public Mine() {
		SpawnQueue.recordEvent(8);
		SpawnQueue.recordEvent(1);
		this.shooter = new Session(this);
	}

	public final void onStart() {
		this.shooter.getHolder().setOffset(-20, 6);
		this.shooter.setPriority(DAMAGE);
		this.getCursor().getAnimation().setLooping(true);
	}

	public final void onUpdate() {
		if (this.getCursor().getAnimation().getSequence() == 1) {
			if (this.getCursor().getAnimation().isFinished()) {
				this.getTicker().remove();
			}
			return;
		}

		this.shooter.getHolder().findTarget();
		if (this.shooter.getHolder().getTarget() != null) {
			MusicPlayer.playWav("20");
			this.shooter.hit();
			this.getCursor().getAnimation().setSequence(1);
		}
	}

	public final void onRelease() {
		this.shooter.dispose();
		this.shooter = null;
	}

	public final void onDraw(Painter painter, int x, int y) {
	}
}
