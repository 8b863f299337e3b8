package unnamed;

/**
 * Integer arithmetic that CLDC lacks.
 */
public final class MathUtil {

	public static final int power(int base, int exp) {
		int result = 1;
		for (int i = 0; i < exp; i++) {
			result *= base;
		}
		return result;
	}

	// Integer square root rounded down (Newton's method).
	public static final int isqrt(int n) {
		int x = n;
		int y = (x + 1) >>> 1;
		while (y < x) {
			x = y;
			y = (x + n / x) >>> 1;
		}
		return x;
	}
}
