package unnamed;

/**
 * Changes a walker's velocity for this tick, in place (x is the walking speed).
 */
public interface SpeedModifier {
	public abstract void adjustSpeed(Point velocity);
}
