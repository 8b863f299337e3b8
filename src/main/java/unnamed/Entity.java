package unnamed;

/**
 * The common base of sheep (SceneBase) and monsters (SpriteUnit): state, health, movement, attack and registry entry.
 */
public abstract class Entity implements WorldSource, Tickable {
	private Ticker ticker = new Ticker(this);
	private Cursor cursor = new Cursor();
	private HealthBar healthBar = new HealthBar(this);
	private Mover mover = new Mover(this);
	private Session session = new Session(this);
	private ActionBase attack = new ActionBase();
	private Component movement;
	private UnitAction action;
	private ItemList list;
	private int speed;
	private boolean enabled = true;
	private boolean visible = true;

	protected Entity() {
		this.attack.setOwner(this);
	}

	public final Cursor getCursor() {
		return this.cursor;
	}

	public final HealthBar getHealthBar() {
		return this.healthBar;
	}

	/**
	 * The mover: walks toward its target position and takes the SpeedModifier listener.
	 */
	public final Mover getMover() {
		return this.mover;
	}

	public final Session getSession() {
		return this.session;
	}

	public final Ticker getTicker() {
		return this.ticker;
	}

	/**
	 * The movement component chain (a PlayState, possibly wrapped).
	 */
	public final void setMovement(Component movement) {
		this.movement = movement;
		movement.setOwner(this);
	}

	public final Component getMovement() {
		return this.movement;
	}

	public final void setAttack(ActionBase attack) {
		this.attack = attack;
		attack.setOwner(this);
	}

	public final ActionBase getAttack() {
		return this.attack;
	}

	public final void setAction(UnitAction action) {
		this.action = action;
		action.setUnit(this);
	}

	public final UnitAction getAction() {
		return this.action;
	}

	/**
	 * Starts the set action: the entity leaves home and is drawn.
	 */
	public final void startAction() {
		this.enabled = true;
		this.setVisible(true);
		this.action.prepare();
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final int getSpeed() {
		return this.speed;
	}

	public final void setList(ItemList list) {
		this.list = list;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * A sheep is busy while it is out on a job.
	 */
	public final boolean isBusy() {
		return this.enabled;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
		this.ticker.setVisible(visible);
	}

	public final boolean isVisible() {
		return this.visible;
	}

	/**
	 * Restarts the attack (switched on, not under way); called at spawn and when a drop-in monster lands.
	 */
	public void reset() {
		this.attack.reset();
	}

	/**
	 * Release: leaves its list and drops its parts.
	 */
	public final void release() {
		this.dispose();
		if (this.list != null) {
			this.list.remove(this);
		}
		this.healthBar.kill();
		this.session.dispose();
		this.cursor.dispose();
		this.list = null;
		this.ticker = null;
	}

	/**
	 * Set up: runs the init hook and joins its list.
	 */
	public final void start() {
		this.init();
		if (this.list != null) {
			this.list.add(this);
		}
	}

	public void advance() {
		this.cursor.getAnimation().advance();
		this.onUpdate();
	}

	public final void draw(Painter painter, int x, int y) {
		if (!this.visible) {
			return;
		}
		this.cursor.getAnimation().paintTiles(painter, this.cursor.getPosition().getX() + x, this.cursor.getPosition().getY() + y);
		this.drawExtra(painter, x, y);
		this.drawHealthBar(painter, x, y);
	}

	/**
	 * Per-tick hook.
	 */
	protected abstract void onUpdate();

	/**
	 * Init hook, run from start().
	 */
	protected void init() {
	}

	/**
	 * Release hook, run first in release().
	 */
	protected void dispose() {
	}

	/**
	 * Extra drawing between the sprite and the health bar.
	 */
	protected void drawExtra(Painter painter, int x, int y) {
	}

	/**
	 * Draws the health bar.
	 */
	protected void drawHealthBar(Painter painter, int x, int y) {
	}
}
