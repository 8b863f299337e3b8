package unnamed;

import game.main.GameController;

/**
 * The upgrade items (price, owned), the points balance and the bonuses paid after a won level.
 */
public final class GameTables {
	/**
	 * Items per shop page; the last entry is the item count of all pages.
	 */
	public static int[] pageSizes = new int[] { 6, 8, 12, 26 };
	/**
	 * Item 15 is the lottery, which costs nothing.
	 */
	private static final int[] prices = new int[] { 100, 150, 200, 250, 300, 350, 400, 450, 500,
			550, 600, 650, 700, 750, 800, 0, 900, 950, 1000, 1050, 1100, 1150, 1200, 1250, 1300,
			1350 };
	private static boolean[] owned = new boolean[pageSizes[pageSizes.length - 1]];
	private static int points;

	public static int getPrice(int item) {
		return prices[item];
	}

	public static void unlock(int item) {
		owned[item] = true;
	}

	public static void lock(int item) {
		owned[item] = false;
	}

	public static boolean isUnlocked(int item) {
		return owned[item];
	}

	public static int getItemCount() {
		return owned.length;
	}

	public static void resetUnlocks() {
		for (int i = 0; i < owned.length; i++) {
			owned[i] = false;
		}
	}

	public static int getPoints() {
		return points;
	}

	public static void setPoints(int points) {
		GameTables.points = points;
	}

	/**
	 * Results row "score": the score left at the end, 50 above 1000, 20 above 500, else 10.
	 */
	public static int getScoreTier() {
		int score = GameController.getInstance().getScore();
		return score > 1000 ? 50 : score > 500 ? 20 : 10;
	}

	/**
	 * Results row "knockouts": fewer is better, 50 for none, 20 up to 5, else 10.
	 */
	public static int getKnockoutsTier() {
		int knockouts = GameController.getInstance().getKnockoutCount();
		return knockouts == 0 ? 50 : knockouts <= 5 ? 20 : 10;
	}

	/**
	 * Results row "buildings", the buildings placed: fewer is better, 50 up to 10, 20 up to 20, else
	 * 10.
	 */
	public static int getBuildingsTier() {
		int built = GameController.getInstance().getBuildCount();
		return built <= 10 ? 50 : built <= 20 ? 20 : 10;
	}
}
