package unnamed;

/**
 * Shot kind 0: the tower's (GameStage's) shot.
 */
public final class Sprinter extends Projectile {
	public Sprinter() {
		super(8);
	}
}
