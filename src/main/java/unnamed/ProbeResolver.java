package unnamed;

import game.main.GameController;

/**
 * A shooter's filter: the window ends at the grid's right edge and before the first closed Unit cell that
 * the shooter faces in its row.
 */
public final class ProbeResolver implements Filter {

	public final int[] resolveRange(int[] window, int row, int facing) {
		TileMap map = GameController.getInstance().getTileMap();
		window[1] = Math.min(window[1], map.getGridWidth());
		// Point.ORIGIN is shared scratch.
		Point.ORIGIN.setY(row);
		if ((facing & 2) > 0) {
			for (int x = window[0]; x <= window[1]; x += map.getStepX()) {
				Point.ORIGIN.setX(x);
				if (isClosed(map.getTileAtPixel(Point.ORIGIN))) {
					window[1] = map.snapToCell(Point.ORIGIN).getX();
					break;
				}
			}
		} else if ((facing & 1) > 0) {
			for (int x = window[1]; x >= window[0]; x -= map.getStepX()) {
				Point.ORIGIN.setX(x);
				if (isClosed(map.getTileAtPixel(Point.ORIGIN))) {
					window[0] = map.snapToCell(Point.ORIGIN).getX() + map.getStepX();
					break;
				}
			}
		}
		return window;
	}

	public final boolean accepts(WorldSource source) {
		return true;
	}

	private static boolean isClosed(Controller cell) {
		return cell instanceof Unit && !((Unit) cell).isActive();
	}
}
