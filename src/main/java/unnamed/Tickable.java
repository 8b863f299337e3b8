package unnamed;

/**
 * Lifecycle callbacks plus a draw at an x, y position.
 */
public interface Tickable {
	public abstract void begin();

	public abstract void end();

	public abstract void pause();

	public abstract void draw(Painter g, int x, int y);
}
