/*
 * Slows a sprite's x speed according to the unit on its tile: to 70% if that Unit is inactive, to
 * 85% if it is active, and unchanged on any other tile.
 */
package unnamed;

import game.main.GameController;

public final class DamageBonus implements SpeedModifier {
	private SpriteUnit owner;

	public DamageBonus(SpriteUnit owner) {
		this.owner = owner;
	}

	public final void adjustSpeed(Point velocity) {
		Controller occupant = GameController.getInstance().getTileMap()
				.getTileAtPixel(this.owner.getCursor().getPosition());
		if (occupant == null) {
			return;
		}
		if (occupant instanceof Unit) {
			Unit unit = (Unit) occupant;
			if (!unit.isActive()) {
				// Integer truncation: 10 becomes 7.
				velocity.setX(velocity.getX() * 70 / 100);
			} else {
				velocity.setX(velocity.getX() * 85 / 100);
			}
		}
	}
}
