package unnamed;

/**
 * Splits text lines into pages of a fixed line count and turns them one at a time.
 */
public final class TextPager {
	private String[] lines;
	private TextPage[] pages = new TextPage[0];
	private int index;

	public TextPager(String[] lines) {
		this.lines = lines;
		setLinesPerPage(lines.length);
	}

	/**
	 * Re-cuts the pages with this many lines each, back at the first page.
	 */
	public final void setLinesPerPage(int linesPerPage) {
		int perPage = Math.max(1, linesPerPage);
		this.pages = new TextPage[Math.max(1, (this.lines.length + perPage - 1) / perPage)];
		for (int i = 0; i < this.pages.length; i++) {
			int count = Math.max(0, Math.min(perPage, this.lines.length - i * perPage));
			String[] part = new String[count];
			System.arraycopy(this.lines, i * perPage, part, 0, count);
			this.pages[i] = new TextPage(part);
		}
		this.index = 0;
		this.pages[0].setBox(1);
	}

	public final boolean isLastPage() {
		return this.index >= this.pages.length - 1;
	}

	/**
	 * Shows a page still being written whole; turns a page that is shown whole.
	 */
	public final void nextPage() {
		if (!currentPage().atEnd()) {
			currentPage().showAll();
		} else if (!isLastPage()) {
			this.pages[this.index].setBox(0);
			this.index++;
			this.pages[this.index].setBox(1);
		}
	}

	public final TextPage currentPage() {
		return this.pages[this.index];
	}

	public final int getIndex() {
		return this.index;
	}

	/**
	 * 0 is the previous page (null on the first), 1 the current page.
	 */
	public final TextPage getPage(int i) {
		if (i == 1) {
			return this.pages[this.index];
		}
		return this.index > 0 ? this.pages[this.index - 1] : null;
	}
}
