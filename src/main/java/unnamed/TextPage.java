package unnamed;

/**
 * One page of a TextPager, revealed a few characters per draw.
 */
public final class TextPage {
	private static final int CHARS_PER_DRAW = 2;

	private String[] lines;
	private int length;
	private int shown;
	private int box;

	public TextPage(String[] lines) {
		this.lines = lines;
		for (int i = 0; i < lines.length; i++) {
			this.length += lines[i].length();
		}
	}

	final void setBox(int box) {
		this.box = box;
	}

	/**
	 * The dialog box the page is shown in: 0 for the previous page, 1 for the current one.
	 */
	public final int getBox() {
		return this.box;
	}

	/**
	 * The indicator frame drawn at the box: 2 while the text runs, 3 once it is all shown.
	 */
	public final int getIndicatorFrame() {
		return atEnd() ? 3 : 2;
	}

	final void showAll() {
		this.shown = this.length;
	}

	public final boolean atEnd() {
		return this.shown >= this.length;
	}

	/**
	 * The lines as far as revealed; each call reveals a few more characters.
	 */
	public final String[] visibleLines() {
		this.shown = Math.min(this.length, this.shown + CHARS_PER_DRAW);
		String[] visible = new String[this.lines.length];
		int left = this.shown;
		for (int i = 0; i < this.lines.length; i++) {
			visible[i] = this.lines[i].substring(0, Math.min(left, this.lines[i].length()));
			left = Math.max(0, left - this.lines[i].length());
		}
		return visible;
	}
}
