package unnamed;

/**
 * Shot kind 2: the ranger monster's arrow.
 */
public final class Roamer extends Projectile {
	public Roamer() {
		super(5);
	}
}
