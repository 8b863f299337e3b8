package unnamed;

/**
 * The level grid: cols x rows cells of step pixels from an origin, each holding a Controller or nothing.
 * Pixel values are world pixels; callers subtract the scroll offset themselves.
 */
public final class TileMap {
	private int cols;
	private int rows;
	private int stepX;
	private int stepY;
	private int originX;
	private int originY;
	private Controller[][] tiles = new Controller[0][0];

	/**
	 * Also drops every controller, so it must run before setTile.
	 */
	public final void setCellCount(Dimensions size) {
		this.cols = size.getWidth();
		this.rows = size.getHeight();
		this.tiles = new Controller[this.cols][this.rows];
	}

	public final void setGridStep(Dimensions step) {
		this.stepX = step.getWidth();
		this.stepY = step.getHeight();
	}

	public final void setOrigin(Point origin) {
		this.originX = origin.getX();
		this.originY = origin.getY();
	}

	/**
	 * The column count.
	 */
	public final int getColumns() {
		return this.cols;
	}

	/**
	 * The row count.
	 */
	public final int getRows() {
		return this.rows;
	}

	public final int getStepX() {
		return this.stepX;
	}

	public final int getStepY() {
		return this.stepY;
	}

	public final int getOriginX() {
		return this.originX;
	}

	public final int getOriginY() {
		return this.originY;
	}

	/**
	 * The right edge of the world: the origin plus every column.
	 */
	public final int getGridWidth() {
		return this.originX + this.cols * this.stepX;
	}

	public final int getGridHeight() {
		return this.originY + this.rows * this.stepY;
	}

	/**
	 * How far below a row's top edge a unit stands; less than a step, so it stays in its row.
	 */
	public final int getRowOffset() {
		return this.stepY * 3 / 4;
	}

	public final int toPixelX(int col) {
		return this.originX + col * this.stepX;
	}

	public final int toPixelY(int row) {
		return this.originY + row * this.stepY;
	}

	public final int cellsToPixelsX(int n) {
		return n * this.stepX;
	}

	public final int cellsToPixelsY(int n) {
		return n * this.stepY;
	}

	/**
	 * The top-left pixel of a cell, as a new point.
	 */
	public final Point toPixelPoint(Point cell) {
		return new Point(toPixelX(cell.getX()), toPixelY(cell.getY()));
	}

	/**
	 * The cell under a pixel, as a new point. The division truncates, so the step just left of or above the
	 * origin still gives cell 0 (a monster dropping in from the top of the screen counts in lane 0).
	 */
	public final Point getGridPoint(Point pixel) {
		return new Point((pixel.getX() - this.originX) / this.stepX, (pixel.getY() - this.originY) / this.stepY);
	}

	/**
	 * The top-left pixel of the cell under a pixel, as a new point.
	 */
	public final Point snapToCell(Point pixel) {
		return toPixelPoint(getGridPoint(pixel));
	}

	/**
	 * Null for an empty cell or one outside the grid.
	 */
	public final Controller getTile(Point cell) {
		if (cell.getX() < 0 || cell.getX() >= this.cols || cell.getY() < 0 || cell.getY() >= this.rows) {
			return null;
		}
		return this.tiles[cell.getX()][cell.getY()];
	}

	public final Controller getTileAtPixel(Point pixel) {
		return getTile(getGridPoint(pixel));
	}

	/**
	 * The cell is copied, so the caller may reuse its point.
	 */
	public final void setTile(Point cell, Controller tile) {
		this.tiles[cell.getX()][cell.getY()] = tile;
		tile.setTileMap(this);
		tile.getCell().copyFrom(cell);
	}

	public final void clear() {
		for (int x = 0; x < this.tiles.length; x++) {
			for (int y = 0; y < this.tiles[x].length; y++) {
				if (this.tiles[x][y] != null) {
					this.tiles[x][y].detach();
					this.tiles[x][y] = null;
				}
			}
		}
	}
}
