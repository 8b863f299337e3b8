package unnamed;

/**
 * A counter from 0 up to max. addValue clamps to that range; setValue does not.
 */
public final class ValueRange {
	private int value;
	private int max;

	public final void setValue(int value) {
		this.value = value;
	}

	public final void addValue(int delta) {
		this.value = RandomUtil.clamp(this.value + delta, 0, this.max);
	}

	public final int getValue() {
		return this.value;
	}

	public final int getLevel() {
		return this.value;
	}

	// A new max restarts the count at 0.
	public final void setMax(int max) {
		this.max = max;
		this.value = 0;
	}

	public final int getMax() {
		return this.max;
	}

	public final int getRemaining() {
		return this.max - this.value;
	}

	public final boolean isFull() {
		return this.value >= this.max;
	}

	public final void fillToMax() {
		this.value = this.max;
	}
}
