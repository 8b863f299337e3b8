package unnamed;

import java.util.Random;

/**
 * One shared random source, and clamping.
 */
public final class RandomUtil {
	private static final Random random = new Random();

	// Uniform in [0, n); 0 when n is not positive.
	public static final int nextBelow(int n) {
		if (n <= 0) {
			return 0;
		}
		return random.nextInt(n);
	}

	public static final int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}
}
