package unnamed;

/**
 * A TargetSelector's filter: it may change the search window and refuse candidates.
 */
public interface Filter {
	public abstract int[] resolveRange(int[] window, int row, int facing);

	public abstract boolean accepts(WorldSource source);
}
