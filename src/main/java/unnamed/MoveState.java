package unnamed;

/**
 * Shot kind 3: MainScene's fire shot.
 */
public final class MoveState extends Projectile {
	public MoveState() {
		super(4);
	}
}
