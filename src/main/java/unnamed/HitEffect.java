/*
 * Plays a one-shot spark animation at a point. create sets up the position, the animation and the
 * draw order. advance steps the animation each tick and removes the ticker once the animation
 * finishes. draw paints it offset by the caller's origin, and release drops its references.
 */
package unnamed;

import game.main.GameController;

/**
 * A spark played once where a monster's hit lands on a building, then removed.
 */
public final class HitEffect implements Tickable {
	private Ticker ticker = new Ticker(this);
	private LevelState animation;
	private Point position;

	public static void create(int x, int y, int row) {
		HitEffect effect = new HitEffect();
		effect.position = new Point(x, y);
		effect.animation = new LevelState(GameController.getInstance().getSpriteSheet(3));
		effect.animation.setSprite(7);
		effect.animation.setSequence(2);
		// The draw order puts the row in the ten-thousands plus 3001, so row 2 gives 23001, and
		// each row keeps its own band of 10000 orders.
		effect.ticker.setOrder(row * 10000 + 3000 + 1);
	}

	public final void release() {
		this.animation.release();
		this.animation = null;
		this.position = null;
		this.ticker = null;
	}

	public final void start() {
	}

	public final void advance() {
		this.animation.advance();
		if (this.animation.isFinished()) {
			this.ticker.remove();
		}
	}

	public final void draw(Painter painter, int x, int y) {
		this.animation.paintTiles(painter, this.position.getX() + x, this.position.getY() + y);
	}
}
