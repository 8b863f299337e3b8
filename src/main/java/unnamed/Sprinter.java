package unnamed;

/**
 * Shot kind 0: the tower's (GameStage's) shot, the fastest.
 */
public final class Sprinter extends Projectile {
	public Sprinter() {
		super(8);
	}
}
