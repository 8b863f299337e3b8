package unnamed;

/**
 * A sheep that can be sent to repair a building.
 */
public interface Controllable {
	public abstract boolean isBusy();

	public abstract void setItem(Equipment item);

	public abstract void startItemAction();
}
