/*
 * Lifecycle contract for objects that are started, advanced, drawn at an offset and released.
 */
package unnamed;

public interface Tickable {
	public abstract void release();

	public abstract void start();

	public abstract void advance();

	public abstract void draw(Painter g, int x, int y);
}
