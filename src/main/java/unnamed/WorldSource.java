package unnamed;

/**
 * Anything that can deal or take a hit: it exposes its Cursor (position, side, row).
 */
public interface WorldSource {
	public abstract Cursor getCursor();
}
