package unnamed;

/**
 * Shot kind 5: the Turret's stunning shot.
 */
public final class Dash extends Projectile {
	public Dash() {
		super(10);
	}
}
