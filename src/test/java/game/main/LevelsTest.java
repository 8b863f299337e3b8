/*
 * Plays the game inside an Emulator and checks GameController's level rules. The tests press keys
 * and read or write game fields and methods by name through the emulator. Test methods run in name
 * order and share one emulator, so each starts from the state the previous one left. Test a plays
 * level 1 through to its results, and b opens level 7 and holds back its spawn rows. Tests c to f
 * act in that quiet level, and f leaves it; g then plays level 2 to a game over. Direct writes to
 * game state are made while holding the object that lock() returns.
 */
package game.main;

import static game.main.Emulator.DOWN;
import static game.main.Emulator.FIRE;
import static game.main.Emulator.LEFT;
import static game.main.Emulator.RIGHT;
import static game.main.Emulator.SOFT_RIGHT;
import static game.main.Emulator.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A level from the grid to its results, and the level rules of GameController. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {
	/**
	 * One emulator for the whole class, made in start and stopped in stop; no test resets it
	 * between methods.
	 */
	private static Emulator e;

	/** Main menu of a new game; the loop ticks every 20 ms instead of 66 to play faster. */
	@BeforeClass
	public static void start() throws Exception {
		e = Emulator.toMainMenu();
		e.callStatic("unnamed.SaveStore", "setFrameTime", 20L);
	}

	@AfterClass
	public static void stop() {
		e.stop();
	}

	/**
	 * Read anew on every call rather than cached, so a controller replaced by a restart is still
	 * the one inspected.
	 */
	private static Object gc() throws Exception {
		return e.staticField("game.main.GameController", "instance");
	}

	/**
	 * Unboxes a reflected value; a field or result that is not an Integer throws
	 * ClassCastException here.
	 */
	private static int i(Object o) {
		return ((Integer) o).intValue();
	}

	private static boolean b(Object o) {
		return ((Boolean) o).booleanValue();
	}

	private static int get(String field) throws Exception {
		return i(e.field(gc(), field));
	}

	private static int mode() throws Exception {
		return get("mode");
	}

	private static Object progress() throws Exception {
		return e.callStatic("game.main.Progress", "getInstance");
	}

	/**
	 * The static object that the tests synchronize on around every direct write to game fields, so
	 * that the write and the game loop's tick do not interleave.
	 */
	private static Object lock() throws Exception {
		return e.staticField("unnamed.SaveStore", "gameLoop");
	}

	private static Object map() throws Exception {
		return e.call(gc(), "getTileMap");
	}

	/**
	 * Builds the game's Point(col, row) by a method handle on the class the emulator supplies,
	 * then asks the tile map for that cell; test b shows that empty cells give null.
	 */
	private static Object tile(int col, int row) throws Throwable {
		Object p = MethodHandles.lookup()
				.findConstructor(e.gameClass("unnamed.Point"), MethodType.methodType(void.class, int.class, int.class))
				.invokeWithArguments(col, row);
		return e.call(map(), "getTile", p);
	}

	private static Object cursorTile() throws Throwable {
		Object c = e.field(gc(), "cursorCell");
		return tile(i(e.call(c, "getX")), i(e.call(c, "getY")));
	}

	/**
	 * Presses one arrow per step, with rows first and then columns, re-reading the cursor each
	 * time. For example, from (3, 1) to (0, 2) it presses DOWN once, then LEFT three times. After
	 * 20 presses it stops, and a later assertion catches the miss.
	 */
	private static void moveTo(int col, int row) throws Exception {
		Object c = e.field(gc(), "cursorCell");
		for (int n = 0; n < 20 && (i(e.call(c, "getX")) != col || i(e.call(c, "getY")) != row); n++) {
			int dx = col - i(e.call(c, "getX"));
			int dy = row - i(e.call(c, "getY"));
			e.press(dy > 0 ? DOWN : dy < 0 ? UP : dx > 0 ? RIGHT : LEFT);
		}
	}

	/** A key on the level grid, which reads keys only once its focus tween has run (3 ticks). */
	private static void gridKey(int key) {
		// Four frames cover the three-tick tween plus one, so the key is not dropped.
		e.frames(4);
		e.press(key);
	}

	/**
	 * Each row is an int[]; as these tests use it, index 4 counts ticks before the spawn and index
	 * 5 is the wave.
	 */
	private static Vector<?> spawnList() throws Exception {
		return (Vector<?>) e.field(gc(), "spawnList");
	}

	/** Fire on the cursor's cell, picks card k of the popup and fires again. */
	private static void place(int k) throws Exception {
		e.press(FIRE);
		// Fire on a free cell must open the card list (popup mode 1); a taken cell opens something
		// else.
		assertEquals("the card list", 1, get("popupMode"));
		// Only RIGHT is pressed, so this assumes the selector starts at or left of k; the cap of
		// 10 ends the loop if it never gets there.
		for (int n = 0; n < 10 && i(e.call(e.field(gc(), "cardSelector"), "getSelected")) < k; n++) {
			e.press(RIGHT);
		}
		e.press(FIRE);
	}

	/** A fire on the pager's page while it is still being written shows it whole and does not turn it. */
	private static void fireWhileWriting(Object pager) throws Exception {
		Object page = e.call(pager, "currentPage");
		assertFalse("still being written", b(e.call(page, "atEnd")));
		e.press(FIRE);
		assertSame("not turned", page, e.call(pager, "currentPage"));
		assertTrue("shown whole", b(e.call(page, "atEnd")));
	}

	/** Waits for the condition while the level is in play; fails if the level ended first. */
	private static void inPlay(String what, long ms, final Emulator.Condition c) throws Exception {
		// Stopping the wait also when mode leaves 2 makes a lost level fail at once on the next
		// assert, instead of waiting out the full timeout.
		e.waitFor(what, ms, () -> mode() != 2 || c.test());
		assertEquals(what + ": still in play", 2, mode());
	}

	@Test
	public void a_levelFromTheGridIsWonAndTheNextOneOpens() throws Throwable {
		e.selectMenu(1);
		e.waitForState(7, 5000);
		e.press(FIRE);
		e.waitForState(8, 5000);
		// From the grid, two fires start the first level.
		gridKey(FIRE);
		gridKey(FIRE);
		e.waitForState(17, 20000);
		// Mode 0 shows the level's text before play.
		assertEquals(0, get("mode"));
		assertEquals(9, i(e.call(map(), "getColumns")));
		assertEquals(3, i(e.call(map(), "getRows")));
		// The level's text (cut here into a page a line), then its tutorial (first level, first time):
		// fire turns a page shown whole, and shows whole a page still being written.
		Object intro = e.field(gc(), "textPager");
		// Changing the page size under the lock keeps the loop from laying out the pager halfway
		// through.
		synchronized (lock()) {
			e.call(intro, "setLinesPerPage", 1);
		}
		fireWhileWriting(intro);
		// After fireWhileWriting the page is whole, so this fire turns to page 1; the next fire
		// leaves the text for the tutorial, mode 4.
		e.press(FIRE);
		assertEquals(1, i(e.call(intro, "getIndex")));
		e.press(FIRE);
		assertEquals(4, mode());
		Object target = e.field(gc(), "tutorialTarget");
		Object pager = e.field(gc(), "textPager");
		boolean early = false;
		// A 60-second deadline bounds the loop; the asserts after it report where the tutorial got
		// stuck.
		long end = System.currentTimeMillis() + 60000;
		while (mode() == 4 && System.currentTimeMillis() < end) {
			int step = get("tutorialStep");
			int popup = get("popupMode");
			// The branches are chosen from the tutorial step and the popup. Step 2 needs the
			// cursor on the target cell. At step 7 the action list's first entry is passed over by
			// DOWN. Negative steps and open popups take a fire. Other states wait a frame.
			if (step == 2) {
				moveTo(i(e.call(target, "getX")), i(e.call(target, "getY")));
			} else if (step == 7 && popup == 2 && get("actionChoice") == 0) {
				e.press(DOWN);
			} else if (step < 0 || popup != 0) {
				e.press(FIRE);
			} else if (step == 0 && !early && i(e.call(pager, "getIndex")) == 3) {
				// Page 3 shown whole by an early fire still starts its step: place a Barracks.
				early = true;
				fireWhileWriting(pager);
				e.frames(2);
				assertEquals(-3, get("tutorialStep"));
				e.press(FIRE);
				assertEquals(3, get("tutorialStep"));
			} else if (step == 0 && b(e.call(e.call(pager, "currentPage"), "atEnd"))) {
				// A page with a scripted step turns it on (a negative step) a tick after it is all shown.
				Object page = e.call(pager, "currentPage");
				e.frames(2);
				if (get("tutorialStep") == 0 && e.call(pager, "currentPage") == page) {
					e.press(FIRE);
				}
			} else {
				e.frames(1);
			}
		}
		assertTrue("the early fire on page 3", early);
		// Page indexes start at 0, so index 7 is the eighth and last page.
		assertEquals("all 8 tutorial pages", 7, i(e.call(pager, "getIndex")));
		assertEquals(2, mode());
		// The level starts with 100 to spend.
		assertEquals(100, get("score"));
		// Points before the level are kept, so the results can be checked as this plus the bonus
		// total.
		int points = i(e.callStatic("unnamed.GameTables", "getPoints"));
		// A Barracks (card 0, 50) in the free row 2 pays for the towers (card 1, 100) of rows 0 and 1.
		moveTo(0, 2);
		// The Barracks costs 50 of the starting 100. Each tower needs 100, so each loop pass first
		// waits for the score to climb back.
		place(0);
		assertEquals("Barracks", e.call(cursorTile(), "getOwner").getClass().getSimpleName());
		assertEquals(50, get("score"));
		for (int row = 0; row < 2; row++) {
			inPlay("100 points", 30000, () -> get("score") >= 100);
			moveTo(0, row);
			place(1);
			assertEquals("GameStage", e.call(cursorTile(), "getOwner").getClass().getSimpleName());
		}
		// Wave 1 begins only after wave 0 has been played out.
		inPlay("wave 1", 30000, () -> get("currentWave") == 1);
		assertTrue("the wave warning played", get("waveWarning") == 1);
		e.waitFor("the results", 30000, () -> mode() != 2);
		assertEquals(10, mode());
		int[] bonuses = (int[]) e.field(gc(), "bonuses");
		// bonuses[0] is the total of entries 1 to 3.
		assertEquals(bonuses[1] + bonuses[2] + bonuses[3], bonuses[0]);
		assertEquals("bonuses added to the points", points + bonuses[0], i(e.callStatic("unnamed.GameTables", "getPoints")));
		final Object panel = e.field(gc(), "resultPanel");
		// SOFT_RIGHT is pressed only after the panel reports finished and shows sprite 15.
		e.waitFor("the results shown", 10000, () -> b(e.call(panel, "isFinished")) && i(e.call(panel, "getSprite")) == 15);
		e.press(SOFT_RIGHT);
		e.waitForState(8, 20000);
		// rowIndex counts from 0, so 1 is the second level.
		assertEquals("the grid shows level 2", 1, i(e.gameField("rowIndex")));
		assertEquals(2, i(e.call(progress(), "getUnlockedLevel")));
		// Byte 1 of the "towerdefense" record holds the highest open level, which is read straight
		// from storage.
		byte[] saved = (byte[]) e.callStatic("unnamed.SaveStore", "readRecord", "towerdefense");
		assertEquals("level 2 saved open", 2, saved[1]);
		// The emulator collects the game's errors, and each test ends by requiring there are none.
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void b_mapOfTheLevelIsLaidOutAndTheArmyChosen() throws Throwable {
		// Level 7 (7 cards, more than fit): its text, then the army choice (mode 1).
		e.setField(progress(), "unlockedLevel", 7);
		gridKey(SOFT_RIGHT);
		gridKey(DOWN);
		gridKey(FIRE);
		gridKey(FIRE);
		e.waitForState(17, 20000);
		// Positions count from 0, so 6 is level 7.
		assertEquals(6, i(e.call(progress(), "getPosition")));
		for (int k = 0; k < 5 && mode() != 1; k++) {
			e.press(FIRE);
		}
		assertEquals(1, mode());
		// spriteInfo row 3: origin (98, 36), step 40, 8 x 5 cells.
		assertEquals(8, i(e.call(map(), "getColumns")));
		assertEquals(5, i(e.call(map(), "getRows")));
		// With origin 98 and step 40, column 2 starts at 98 + 80 = 178; row 3 in the next line
		// starts at 36 + 120 = 156.
		assertEquals(98 + 40 * 2, i(e.call(map(), "toPixelX", 2)));
		assertEquals(36 + 40 * 3, i(e.call(map(), "toPixelY", 3)));
		// The map file read here has two skipped bytes, a width and a height as unsigned shorts,
		// then width × height shorts row by row.
		DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/map/demo_7.gms"));
		try {
			in.readUnsignedByte();
			in.readUnsignedByte();
			int w = in.readUnsignedShort();
			int h = in.readUnsignedShort();
			int[] kinds = new int[3];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					short cell = in.readShort();
					Object t = tile(x, y);
					String at = "cell " + x + "," + y;
					// Low byte 1 carries a controller; high byte 0 a Gate, 1 an active Unit, 2 an inactive one.
					if ((cell & 0xFF) != 1 || (cell >> 8) > 2) {
						assertNull(at, t);
						continue;
					}
					kinds[cell >> 8]++;
					assertEquals(at, cell >> 8 == 0 ? "Gate" : "Unit", t.getClass().getSimpleName());
					if (cell >> 8 > 0) {
						assertEquals(at, cell >> 8 == 1, b(e.call(t, "isActive")));
					}
				}
			}
			assertTrue("the map has every kind of cell", kinds[0] > 0 && kinds[1] > 0 && kinds[2] > 0);
			// A second section follows: two skipped bytes, a record count and a field count, then
			// records of ints. Only records whose field 0 is 0 should reach spawnList, and
			// lastWave is the largest field 5 among them.
			in.readUnsignedByte();
			in.readUnsignedByte();
			int records = in.readUnsignedShort();
			int fields = in.readUnsignedShort();
			Vector<int[]> rows = new Vector<int[]>();
			int last = 0;
			for (int r = 0; r < records; r++) {
				int[] row = new int[fields];
				for (int f = 0; f < fields; f++) {
					row[f] = in.readInt();
				}
				if (row[0] == 0) {
					rows.add(row);
					last = Math.max(last, row[5]);
				}
			}
			assertEquals("spawn rows", rows.size(), spawnList().size());
			for (int r = 0; r < rows.size(); r++) {
				assertArrayEquals(rows.get(r), (int[]) spawnList().get(r));
			}
			assertEquals(last, get("lastWave"));
		} finally {
			in.close();
		}
		// Any direction starts the picker; fire picks or drops; six picks ask to confirm; back clears them.
		Vector<?> picks = (Vector<?>) e.callStatic("unnamed.Battle", "getPickedCards");
		e.press(RIGHT);
		for (int k = 0; k < 6; k++) {
			assertFalse(b(e.field(gc(), "armyConfirm")));
			e.press(FIRE);
			// After each pick, RIGHT moves to the next card, so six different cards are picked;
			// armyConfirm must be false before each one.
			e.press(RIGHT);
		}
		assertTrue(b(e.field(gc(), "armyConfirm")));
		e.press(SOFT_RIGHT);
		assertEquals(0, picks.size());
		// Two fires on one card pick it and then drop it.
		e.press(FIRE);
		e.press(FIRE);
		assertEquals("picked twice is dropped", 0, picks.size());
		for (int k = 0; k < 6; k++) {
			e.press(FIRE);
			e.press(LEFT);
		}
		// With six picks made, this fire confirms the army and starts play.
		e.press(FIRE);
		assertEquals(2, mode());
		assertEquals(6, picks.size());
		// Rules tests below: the spawn rows wait.
		synchronized (lock()) {
			for (Object row : spawnList()) {
				((int[]) row)[4] += 100000;
			}
		}
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	/**
	 * Returns the first picked card of that type, or fails the test.
	 */
	private static Object pick(int type) throws Exception {
		Vector<?> picks = (Vector<?>) e.callStatic("unnamed.Battle", "getPickedCards");
		for (int k = 0; k < picks.size(); k++) {
			if (i(e.call(picks.get(k), "getType")) == type) {
				return picks.get(k);
			}
		}
		throw new AssertionError("no card of type " + type);
	}

	private static void select(Object card) throws Exception {
		Vector<?> picks = (Vector<?>) e.callStatic("unnamed.Battle", "getPickedCards");
		int at;
		// Steps the selector toward the card's index in the picked list; the cap of 10 bounds the
		// loop.
		for (int n = 0; n < 10 && (at = i(e.call(e.field(gc(), "cardSelector"), "getSelected"))) != picks.indexOf(card); n++) {
			e.press(at < picks.indexOf(card) ? RIGHT : LEFT);
		}
	}

	@Test
	public void c_placingIsRefusedWithoutPointsSheepOrRoom() throws Throwable {
		final Object tower = pick(0);
		final Object bomb = pick(4);
		// Both cards must be recharged so that recharge is not what refuses the placement.
		e.waitFor("both cards recharged", 10000, () -> b(e.call(tower, "isRecharged")) && b(e.call(bomb, "isRecharged")));
		int cost = i(e.call(tower, "getCost"));
		moveTo(1, 0);
		e.press(FIRE);
		select(tower);
		Vector<Object> sheep = new Vector<Object>();
		synchronized (lock()) {
			// One point short of the cost.
			e.setField(gc(), "score", cost - 1);
		}
		e.press(FIRE);
		assertEquals("too dear: the list stays", 1, get("popupMode"));
		assertNull(e.call(cursorTile(), "getOwner"));
		synchronized (lock()) {
			// Enabling every entry of cardPlacer leaves no sheep free. After the refused fire they
			// are disabled again, so the next fire places the tower.
			e.setField(gc(), "score", 1000);
			Object placer = e.field(gc(), "cardPlacer");
			for (int k = 0; k < i(e.call(placer, "size")); k++) {
				sheep.add(e.call(placer, "get", k));
				e.call(sheep.lastElement(), "setEnabled", true);
			}
		}
		e.press(FIRE);
		synchronized (lock()) {
			for (Object s : sheep) {
				e.call(s, "setEnabled", false);
			}
		}
		assertEquals("no free sheep: the list stays", 1, get("popupMode"));
		assertNull(e.call(cursorTile(), "getOwner"));
		assertEquals(1000, get("score"));
		e.press(FIRE);
		assertEquals(0, get("popupMode"));
		Object building = e.call(cursorTile(), "getOwner");
		assertNotNull(building);
		assertEquals(1000 - cost, get("score"));
		e.press(FIRE);
		assertTrue("a taken cell opens no card list", get("popupMode") != 1);
		// If the action list (popup mode 2) opened, SOFT_RIGHT closes it.
		if (get("popupMode") == 2) {
			e.press(SOFT_RIGHT);
		}
		synchronized (lock()) {
			// The tower is recharged directly, and tryPlaceCard is called directly, so the only
			// reason left to refuse is the taken cell.
			while (!b(e.call(tower, "isRecharged"))) {
				e.call(tower, "advanceRecharge");
			}
			assertFalse("a taken cell", b(e.call(e.field(gc(), "cardPlacer"), "tryPlaceCard", tower, cursorTile())));
			assertEquals(1000 - cost, get("score"));
		}
		// A rock or mud cell (Unit) takes only the bomb kind (category 1): card 4, not the tower.
		int[] unit = null;
		// The first Unit on the 8 × 5 map of level 7 is searched for, scanning row by row.
		for (int y = 0; unit == null && y < 5; y++) {
			for (int x = 0; x < 8; x++) {
				if (tile(x, y).getClass().getSimpleName().equals("Unit")) {
					unit = new int[] { x, y };
					break;
				}
			}
		}
		moveTo(unit[0], unit[1]);
		e.press(FIRE);
		select(tower);
		e.press(FIRE);
		assertEquals("no tower on a Unit", 1, get("popupMode"));
		select(bomb);
		e.press(FIRE);
		assertEquals(0, get("popupMode"));
		assertEquals("MenuScene", e.call(cursorTile(), "getOwner").getClass().getSimpleName());
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void d_sellingRefundsHalfTheCost() throws Throwable {
		moveTo(1, 0);
		final Object building = e.call(cursorTile(), "getOwner");
		// Selling is tried only after the tower is built.
		e.waitFor("the tower built", 10000, () -> b(e.call(building, "isBuilt")));
		int cost = i(e.call(e.call(building, "getCard"), "getCost"));
		int score = get("score");
		e.press(FIRE);
		assertEquals("the action list", 2, get("popupMode"));
		// DOWN moves to the action list's second entry.
		e.press(DOWN);
		e.press(FIRE);
		assertEquals(0, get("popupMode"));
		// Integer half, so a cost of 100 refunds 50, and an odd cost loses the half point.
		assertEquals(score + cost / 2, get("score"));
		assertNull("the cell is free", e.call(cursorTile(), "getOwner"));
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void e_nextWaveOnlyOnceItsRowsAndMonstersAreGone() throws Throwable {
		final Object spawner = e.field(gc(), "monsterSpawner");
		int wave;
		synchronized (lock()) {
			wave = get("currentWave");
			@SuppressWarnings("unchecked")
			Vector<Object> rows = (Vector<Object>) spawnList();
			// The spawn list is replaced under the lock. The first row comes due after 10 ticks in
			// this wave; the second, with a delay of 100000, belongs to the next wave.
			rows.removeAllElements();
			// A kind-0 monster of this wave in row 4 after 10 ticks, and one row of the next wave.
			rows.add(new int[] { 0, 320, 160, 0, 10, wave });
			rows.add(new int[] { 0, 320, 160, 0, 100000, wave + 1 });
		}
		// Only the first row spawns, leaving the next wave's row in the list.
		e.waitFor("the monster", 5000, () -> i(e.call(spawner, "size")) == 1);
		assertEquals(1, spawnList().size());
		e.frames(20);
		assertEquals("its monster still walks", wave, get("currentWave"));
		synchronized (lock()) {
			// Removing the monster's ticker removes it, and then the wave may advance.
			e.call(e.call(e.call(spawner, "get", 0), "getTicker"), "remove");
		}
		e.waitFor("the next wave", 5000, () -> get("currentWave") == wave + 1);
		e.frames(20);
		// The next wave's row has not spawned, so the wave count stays put.
		assertEquals("its row still counts down", wave + 1, get("currentWave"));
		assertEquals(2, mode());
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void f_pauseMenuResumesRestartsAndExits() throws Throwable {
		e.press(SOFT_RIGHT);
		assertEquals(5, mode());
		e.press(FIRE);
		assertEquals("resume", 2, mode());
		e.press(SOFT_RIGHT);
		// Each entry below pause selection 0 and back: restart prompt (opens on "no"), options, help, exit prompt.
		int[] modes = { 7, 9, 8, 6 };
		for (int k = 0; k < modes.length; k++) {
			e.press(DOWN);
			e.press(FIRE);
			assertEquals(modes[k], mode());
			e.press(k == 0 ? FIRE : SOFT_RIGHT);
			assertEquals(5, mode());
			assertEquals(k + 1, get("pauseSelection"));
		}
		// Three UPs go from selection 4 back to 1, the restart entry; LEFT then moves the prompt
		// to "yes".
		for (int k = 0; k < 3; k++) {
			e.press(UP);
		}
		e.press(FIRE);
		e.press(LEFT);
		e.press(FIRE);
		e.waitForState(17, 20000);
		assertEquals("the level again", 6, i(e.call(progress(), "getPosition")));
		// A restart sets the wave back to 0 and the score back to 100.
		assertEquals(0, get("currentWave"));
		assertEquals(100, get("score"));
		for (int k = 0; k < 20 && mode() != 1; k++) {
			e.press(FIRE);
		}
		e.press(RIGHT);
		for (int k = 0; k < 6; k++) {
			e.press(FIRE);
			e.press(RIGHT);
		}
		e.press(FIRE);
		assertEquals(2, mode());
		e.press(SOFT_RIGHT);
		// Four DOWNs go from selection 0 to the exit entry, which opens prompt mode 6.
		for (int k = 0; k < 4; k++) {
			e.press(DOWN);
		}
		e.press(FIRE);
		assertEquals(6, mode());
		e.press(LEFT);
		e.press(FIRE);
		e.waitForState(6, 20000);
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void g_gameOverListsAchievementsAndLeavesTheLevelLocked() throws Throwable {
		e.waitMenuReady();
		e.selectMenu(1);
		// The menu path differs from test a's, since a game is now under way.
		e.waitForState(14, 5000);
		e.press(FIRE);
		e.waitForState(8, 5000);
		// Level 2: no army to choose.
		gridKey(FIRE);
		gridKey(DOWN);
		gridKey(FIRE);
		e.waitForState(17, 20000);
		// Level 2 has no army choice, so fires lead straight from the text into play.
		for (int k = 0; k < 5 && mode() != 2; k++) {
			e.press(FIRE);
		}
		assertEquals(2, mode());
		// Points are noted here so the end of the test can show that a lost level adds nothing.
		int points = i(e.callStatic("unnamed.GameTables", "getPoints"));
		int[] counts = (int[]) e.staticField("unnamed.SpawnQueue", "counts");
		synchronized (lock()) {
			// One hit 7 short of its achievement; a tower records it.
			counts[0] = 99;
			e.callStatic("unnamed.SpawnQueue", "recordEvent", 7);
			// A monster in row 0 close to the left edge.
			@SuppressWarnings("unchecked")
			Vector<Object> rows = (Vector<Object>) spawnList();
			// Inserted at the front with delay 0 in wave 0, so this monster comes first; its x is
			// given against the map's origin.
			rows.insertElementAt(new int[] { 0, 20 - i(e.call(map(), "getOriginX")), 0, 0, 0, 0 }, 0);
		}
		e.waitFor("game over", 10000, () -> mode() != 2);
		// Mode 12 comes first and gives way to the achievement list, mode 11, on its own.
		assertEquals(12, mode());
		e.waitFor("the achievement list", 10000, () -> mode() != 12);
		assertEquals(11, mode());
		// One achievement is ready: the one set up above.
		assertEquals(1, ((Vector<?>) e.callStatic("unnamed.SpawnQueue", "getReadyList")).size());
		e.press(SOFT_RIGHT);
		assertEquals("the end text", 0, mode());
		e.press(FIRE);
		e.waitForState(8, 20000);
		assertEquals("back on level 2", 1, i(e.gameField("rowIndex")));
		// The open level is still 7, as test b set it, so losing level 2 opens nothing.
		assertEquals(7, i(e.call(progress(), "getUnlockedLevel")));
		assertEquals("no bonus", points, i(e.callStatic("unnamed.GameTables", "getPoints")));
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}
}
