package unnamed;

/**
 * A selection over count entries laid out in rows of a set column count, of which a set number of rows is visible.
 */
public final class GridSelector {
	private int count;
	private int rows;
	private int columns;
	private int selected;
	private int scrollRow;

	public final void setCount(int count) {
		this.count = count;
		if (this.selected >= count) {
			resetSelection();
		}
	}

	public final void setVisibleRows(int rows) {
		this.rows = rows;
	}

	public final void setVisibleColumns(int columns) {
		this.columns = columns;
	}

	public final int getRows() {
		return this.rows;
	}

	public final int getColumns() {
		return this.columns;
	}

	public final int getSelected() {
		return this.selected;
	}

	/**
	 * The first visible entry.
	 */
	public final int getStart() {
		return this.scrollRow * this.columns;
	}

	/**
	 * One past the last visible entry.
	 */
	public final int getEnd() {
		return Math.min(this.count, getStart() + this.rows * this.columns);
	}

	public final void reset() {
		this.count = 0;
		resetSelection();
	}

	public final void resetSelection() {
		this.selected = 0;
		this.scrollRow = 0;
	}

	/**
	 * Moves the selection one entry left or right, or one row up or down, and scrolls it into view.
	 */
	public final void update() {
		if (KeyInput.isPressed(260)) {
			if (this.selected - this.columns >= 0) {
				this.selected -= this.columns;
			}
		} else if (KeyInput.isPressed(16392)) {
			if (this.selected + this.columns < this.count) {
				this.selected += this.columns;
			}
		} else if (KeyInput.isPressed(1040)) {
			if (this.selected > 0) {
				this.selected--;
			}
		} else if (KeyInput.isPressed(4128)) {
			if (this.selected < this.count - 1) {
				this.selected++;
			}
		}
		if (this.columns > 0) {
			int row = this.selected / this.columns;
			if (row < this.scrollRow) {
				this.scrollRow = row;
			} else if (row >= this.scrollRow + this.rows) {
				this.scrollRow = row - this.rows + 1;
			}
		}
	}
}
