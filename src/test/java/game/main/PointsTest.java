/*
 * Drives the upgrade shop, the lottery, achievements and the new-game prompt through key presses.
 * It checks the points, unlocks and saved "towerdefense" record they change. One emulator with a
 * file record store under a temporary home serves the class. atMenu restarts it whenever the last
 * test left another state or logged errors, so every test begins at the ready main menu, state 6.
 * Points and unlocks are set directly through GameTables statics, and the record is read back raw
 * to check its byte layout.
 */
package game.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The upgrade shop, the lottery, achievements and the saved "towerdefense" record. */
public class PointsTest {
	private static final String T = "unnamed.GameTables";
	/**
	 * Shared across tests, but replaced by atMenu and by the restart inside
	 * buyingTakesThePriceAndSurvivesARestart.
	 */
	private static Emulator e;

	// MicroEmulator's file record store lives under user.home (read once per JVM): a temp dir.
	@BeforeClass
	public static void startGame() throws Exception {
		// Must run before the emulator starts, since the home directory is read only once per JVM.
		Emulator.useTempHome();
		e = Emulator.toMainMenu(false, "file");
	}

	@AfterClass
	public static void stopGame() {
		try {
			e.stop();
		} finally {
			// In finally so the home is restored even if stopping fails.
			Emulator.restoreHome();
		}
	}

	// A failed test may leave another screen: start again from the menu.
	@Before
	public void atMenu() throws Exception {
		if (e.state() != 6 || !e.errors().isEmpty()) {
			e.stop();
			e = Emulator.toMainMenu(false, "file");
		}
		e.waitMenuReady();
	}

	private int points() throws Exception {
		return ((Integer) e.callStatic(T, "getPoints")).intValue();
	}

	private boolean owned(int item) throws Exception {
		return ((Boolean) e.callStatic(T, "isUnlocked", item)).booleanValue();
	}

	private Object progress() throws Exception {
		return e.callStatic("game.main.Progress", "getInstance");
	}

	private byte[] record() throws Exception {
		return (byte[]) e.callStatic("unnamed.SaveStore", "readRecord", "towerdefense");
	}

	private boolean confirmVisible() throws Exception {
		return ((Boolean) e.gameField("confirmVisible")).booleanValue();
	}

	private int field(String name) throws Exception {
		return ((Integer) e.gameField(name)).intValue();
	}

	@Test
	public void buyingTakesThePriceAndSurvivesARestart() throws Exception {
		// Locking item 1 first makes the purchase possible even on a record where it was already
		// owned.
		e.callStatic(T, "lock", 1);
		e.callStatic(T, "setPoints", 1000);
		e.selectMenu(3);
		e.waitForState(9, 2000);
		e.press(Emulator.RIGHT);
		e.press(Emulator.RIGHT);
		e.press(Emulator.RIGHT);
		// Three right presses from page 0 stop at page 2, so the last page holds.
		assertEquals(2, field("pageIndex"));
		e.press(Emulator.LEFT);
		e.press(Emulator.LEFT);
		assertEquals(0, field("pageIndex"));
		e.press(Emulator.DOWN);
		e.press(Emulator.RIGHT);
		assertEquals(1, field("selectedItem"));
		e.press(Emulator.FIRE);
		assertTrue(confirmVisible());
		e.press(Emulator.FIRE);
		assertFalse(confirmVisible());
		assertTrue(owned(1));
		// 1000 - 850 gives item 1's price, 150.
		assertEquals(850, points());
		e.press(Emulator.SOFT_RIGHT);
		assertEquals(6, e.state());

		// Stopping and starting again reads the file record store back, proving the purchase was
		// saved.
		e.stop();
		e = Emulator.toMainMenu(false, "file");
		assertTrue(owned(1));
		assertEquals(850, points());
		e.selectMenu(1);
		e.waitForState(14, 1000);
		e.press(Emulator.SOFT_RIGHT);
		e.waitForState(6, 1000);
		assertTrue(e.errors().isEmpty());
	}

	// Back from the shop opened in the level grid's fourth column returns to the grid.
	@Test
	public void shopFromTheGridGoesBackToTheGrid() throws Exception {
		e.selectMenu(1);
		// Menu entry 1 may open state 14 first; one down there precedes the fire that reaches the
		// level grid, state 8.
		if (e.state() == 14) {
			e.press(Emulator.DOWN);
		}
		e.press(Emulator.FIRE);
		e.waitForState(8, 2000);
		for (int i = 0; i < 3; i++) {
			e.press(Emulator.DOWN);
		}
		e.press(Emulator.FIRE);
		e.waitForState(9, 1000);
		e.press(Emulator.SOFT_RIGHT);
		assertEquals(8, e.state());
		e.press(Emulator.SOFT_RIGHT);
		e.waitForState(6, 1000);
	}

	// Fire on item (page, index) in the shop: true if the confirm box opened (it is closed again).
	private boolean offered(int page, int index) throws Exception {
		e.setField(e.gameMain(), "pageIndex", page);
		// Items scroll in rows of 6: for index 11, 11 / 6 * 6 = 6 puts its row in view.
		e.setField(e.gameMain(), "pageScroll", index / 6 * 6);
		e.setField(e.gameMain(), "selectedItem", index);
		e.press(Emulator.FIRE);
		boolean open = confirmVisible();
		if (open) {
			// The right soft key closes the confirm box without buying, so points stay unchanged
			// between calls.
			e.press(Emulator.SOFT_RIGHT);
			assertFalse(confirmVisible());
		}
		return open;
	}

	@Test
	public void theShopRefusesOwnedTooDearAndBlockedItems() throws Exception {
		e.selectMenu(3);
		e.waitForState(9, 2000);
		e.callStatic(T, "setPoints", 10000);
		e.callStatic(T, "unlock", 0);
		assertFalse("owned", offered(0, 0));
		e.callStatic(T, "lock", 2);
		e.callStatic(T, "setPoints", 199);
		// Item 2 costs 200: 199 points are refused, and exactly 200 open the confirm box.
		assertFalse("too dear", offered(0, 2));
		e.callStatic(T, "setPoints", 200);
		assertTrue("just affordable", offered(0, 2));
		e.callStatic(T, "setPoints", 10000);
		e.callStatic(T, "lock", 9);
		e.callStatic(T, "lock", 25);
		// Item 25, index 11 on page 2, is only offered once item 9 is owned.
		assertFalse("item 25 without item 9", offered(2, 11));
		e.callStatic(T, "unlock", 9);
		assertTrue("item 25 with item 9", offered(2, 11));
		// No purchase was confirmed, so the 10000 points are untouched.
		assertEquals(10000, points());
		e.press(Emulator.SOFT_RIGHT);
		e.waitForState(6, 1000);
		assertTrue(e.errors().isEmpty());
	}

	// A seed whose rolls are 10 (roll again), then any at or above 10, then settle.
	private static long seedFor(int settle) {
		// Tries seeds from 0 upwards. The first roll must be exactly 10, and the rolls at or above
		// 10 after it are skipped. The seed is kept only if the first roll below 10 equals settle.
		for (long seed = 0;; seed++) {
			Random r = new Random(seed);
			int roll = r.nextInt(100);
			if (roll != 10) {
				continue;
			}
			while ((roll = r.nextInt(100)) >= 10) {
			}
			if (roll == settle) {
				return seed;
			}
		}
	}

	private int roll(int settle) throws Exception {
		// Reseeds the game's shared Random so the lottery started by the left soft key replays
		// exactly these rolls.
		e.call(e.staticField("unnamed.RandomUtil", "random"), "setSeed", seedFor(settle));
		e.press(Emulator.SOFT_LEFT);
		e.waitFor("the lottery to settle", 3000, new Emulator.Condition() {
			public boolean test() throws Exception {
				// Waits past subState 0 and 3; any other value is the settled result.
				return field("subState") != 3 && field("subState") != 0;
			}
		});
		return field("subState");
	}

	@Test
	public void theLotteryWins2000OrGivesTheSecondResult() throws Exception {
		e.callStatic(T, "setPoints", 300);
		e.selectMenu(3);
		e.waitForState(9, 2000);
		e.press(Emulator.RIGHT);
		e.press(Emulator.RIGHT);
		e.press(Emulator.DOWN);
		e.press(Emulator.RIGHT);
		e.press(Emulator.FIRE);
		e.waitForState(19, 1000);
		assertEquals(0, field("subState"));
		// Settling on 5 gives result 2, which leaves the 300 points unchanged.
		assertEquals(2, roll(5));
		assertEquals(300, points());
		e.press(Emulator.SOFT_RIGHT);
		assertEquals(9, e.state());
		e.press(Emulator.FIRE);
		e.waitForState(19, 1000);
		assertEquals(1, roll(4));
		// Settling on 4 gives result 1, the win: 300 + 2000 = 2300.
		assertEquals(2300, points());
		byte[] saved = record();
		// Points sit as a big-endian int in bytes 4 to 7 of the record.
		assertEquals(2300, ByteBuffer.wrap(saved).getInt(4));
		e.press(Emulator.SOFT_RIGHT);
		assertEquals(9, e.state());
		e.press(Emulator.SOFT_RIGHT);
		e.waitForState(6, 1000);
		assertTrue(e.errors().isEmpty());
	}

	@Test
	public void achievementsTurnPagesAndGoBack() throws Exception {
		int[] counts = (int[]) e.staticField("unnamed.SpawnQueue", "counts");
		counts[0] = 100;
		e.selectMenu(4);
		e.waitForState(10, 2000);
		e.press(Emulator.UP);
		// Up at category 0 stays at 0, and below down from 10 stays at 10, so the list clamps at
		// both ends.
		assertEquals(0, field("catIndex"));
		e.press(Emulator.DOWN);
		assertEquals(1, field("catIndex"));
		e.setField(e.gameMain(), "catIndex", 6);
		e.press(Emulator.DOWN);
		assertEquals(7, field("catIndex"));
		e.frames(3);
		e.setField(e.gameMain(), "catIndex", 10);
		e.press(Emulator.DOWN);
		assertEquals(10, field("catIndex"));
		e.press(Emulator.SOFT_RIGHT);
		e.waitForState(6, 1000);
		assertTrue(e.errors().isEmpty());
	}

	@Test
	public void aConfirmedNewGameResetsAndSaves() throws Exception {
		e.callStatic(T, "unlock", 3);
		// Item 3 and level 5 are saved first so the reset shows in both the tables and the record.
		e.setField(progress(), "unlockedLevel", 5);
		e.call(progress(), "save");
		e.selectMenu(1);
		e.waitForState(14, 1000);
		e.press(Emulator.UP);
		e.press(Emulator.FIRE);
		assertEquals(15, e.state());
		e.press(Emulator.FIRE);
		// Fire on the prompt as it opens declines, returning to state 14 with item 3 still owned.
		assertEquals("declined", 14, e.state());
		assertTrue(owned(3));
		e.press(Emulator.UP);
		e.press(Emulator.FIRE);
		e.press(Emulator.LEFT);
		// Left then fire confirms; the game reaches state 7 with the new game already saved.
		e.press(Emulator.FIRE);
		e.waitForState(7, 1000);
		assertFalse(owned(3));
		assertEquals(1, ((Integer) e.call(progress(), "getUnlockedLevel")).intValue());
		byte[] saved = record();
		assertEquals(1, saved[1]);
		// Unlock flags start at byte 9, one per item, so item 3's flag is byte 12; byte 1 holds
		// the unlocked level, here 1.
		assertEquals(0, saved[9 + 3]);
		e.press(Emulator.FIRE);
		e.waitForState(8, 1000);
		e.press(Emulator.SOFT_RIGHT);
		e.waitForState(6, 1000);
		assertTrue(e.errors().isEmpty());
	}

	@Test
	public void progressReadsBackItsRecordExactly() throws Exception {
		Object p = progress();
		// Each saved value is set away from its reset default so that a correct load can be told
		// apart from a fresh start.
		e.call(e.callStatic("unnamed.MusicPlayer", "getInstance"), "setVolumeLevel", 2);
		e.setField(p, "unlockedLevel", 7);
		e.setField(p, "frontierUnplayed", false);
		e.setField(p, "rewardGiven", true);
		e.callStatic(T, "setPoints", 123456);
		e.callStatic(T, "resetUnlocks");
		e.callStatic(T, "unlock", 2);
		e.callStatic(T, "unlock", 25);
		Object[] queues = (Object[]) e.staticField("unnamed.SpawnQueue", "queues");
		e.callStatic("unnamed.SpawnQueue", "resetQueues");
		e.call(queues[0], "addElement", 3);
		e.call(queues[6], "addElement", 5);
		e.call(queues[6], "addElement", 17);
		int[] counts = (int[]) e.staticField("unnamed.SpawnQueue", "counts");
		counts[1] = 100;
		counts[3] = 42;
		e.call(p, "save");
		byte[] written = record();

		e.call(p, "reset");
		e.callStatic(T, "setPoints", 0);
		e.call(e.callStatic("unnamed.MusicPlayer", "getInstance"), "setVolumeLevel", 0);
		// After reset, with zeroed points and volume, load must restore each value from the
		// record.
		e.call(p, "load");
		assertEquals(7, ((Integer) e.call(p, "getUnlockedLevel")).intValue());
		assertEquals(123456, points());
		assertTrue(owned(2) && owned(25) && !owned(3));
		assertEquals("[5, 17]", queues[6].toString());
		// The array fetched before load shows the loaded values, so load fills that array rather
		// than replacing it.
		assertEquals("[0, 100, 0, 42]", Arrays.toString(counts));
		e.call(p, "save");
		// Saving again must write identical bytes, so load and save are exact inverses for this
		// state.
		assertArrayEquals(written, record());
		// The sizes add to 51 bytes: four single bytes, the 4-byte points, one byte, 26 unlock
		// flags, then the remaining fields.
		assertEquals(1 + 1 + 1 + 1 + 4 + 1 + 26 + 1 + 7 + 3 + 1 + 4, written.length);
		// Byte 0 carries the volume level 2 set above.
		assertEquals(2, written[0]);
		assertEquals(1, written[3]);
		// Resets and saves again so later tests start from a fresh record instead of this one.
		e.call(p, "reset");
		e.call(p, "save");
	}
}
