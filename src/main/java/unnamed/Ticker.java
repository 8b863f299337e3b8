package unnamed;

/**
 * The EntityRegistry entry of one world object: it registers itself and advances, draws and releases its owner.
 */
public final class Ticker {
	private Tickable owner;
	private int order;
	private boolean expired;
	private boolean paused;
	private boolean visible = true;

	public Ticker(Tickable owner) {
		this.owner = owner;
		EntityRegistry.getInstance().register(this);
	}

	/**
	 * The draw order key: a higher order is drawn later, on top.
	 */
	public final void setOrder(int order) {
		this.order = order;
	}

	public final int getOrder() {
		return this.order;
	}

	/**
	 * Marks the owner for removal; the registry releases it at the end of its next pass.
	 */
	public final void remove() {
		this.expired = true;
	}

	public final boolean isExpired() {
		return this.expired;
	}

	public final void pause() {
		this.paused = true;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void start() {
		this.owner.start();
	}

	public final void advance() {
		this.owner.advance();
	}

	public final void paint(Painter painter, int x, int y) {
		this.owner.draw(painter, x, y);
	}

	public final void dispose() {
		this.expired = true;
		this.owner.release();
		this.owner = null;
	}
}
