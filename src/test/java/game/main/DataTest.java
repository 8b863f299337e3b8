package game.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu screens opened from the running MIDlet, and the DataFile rules they rest on. */
public class DataTest {
	private static Emulator e;

	@BeforeClass
	public static void toMenu() {
		e = Emulator.toMainMenu();
	}

	@AfterClass
	public static void end() {
		if (e != null) {
			e.stop();
		}
	}

	private static int num(Object o) {
		return ((Integer) o).intValue();
	}

	private static int field(String name) throws Exception {
		return num(e.gameField(name));
	}

	private static int len(String name) throws Exception {
		return ((Object[]) e.gameField(name)).length;
	}

	private static void back(int state) {
		e.press(Emulator.SOFT_RIGHT);
		e.waitForState(state, 3000);
	}

	private static Object make(String cls, Object... args) throws Throwable {
		return MethodHandles.lookup().unreflectConstructor(e.gameClass(cls).getConstructors()[0]).invokeWithArguments(args);
	}

	private static Object menuData() throws Throwable {
		Object data = make("unnamed.DataFile");
		e.call(data, "open", "/menu/menu.dat", null, new int[0]);
		return data;
	}

	@Test
	public void menuEntriesHighlightAndOpenTheirScreens() throws Exception {
		e.selectMenu(7);
		back(6);
		for (int i = 0; i < 8; i++) {
			e.waitMenuReady();
			e.press(Emulator.RIGHT);
			assertEquals("right wraps from the last entry to the first", i % 7, field("menuIndex"));
		}
		e.waitMenuReady();
		e.press(Emulator.LEFT);
		assertEquals(6, field("menuIndex"));
		// Entry 1 is the story (its own test); 2 exit prompt, 3 upgrade shop, 4 categories, 5 options, 6 help, 7 about.
		int[] states = { 0, 3, 9, 10, 13, 11, 12 };
		for (int entry = 2; entry <= 7; entry++) {
			e.selectMenu(entry);
			e.waitForState(states[entry - 1], 3000);
			back(6);
		}
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void categoriesPageAndListsScroll() throws Exception {
		e.selectMenu(4);
		e.waitForState(10, 3000);
		int pages = len("categoryItems");
		for (int i = 1; i <= pages; i++) {
			e.press(Emulator.DOWN);
			assertEquals(Math.min(i, pages - 1), field("catIndex"));
		}
		e.press(Emulator.UP);
		assertEquals(pages - 2, field("catIndex"));
		back(6);
		String[] lists = { "helpLines", "aboutLines" };
		for (int k = 0; k < 2; k++) {
			e.selectMenu(6 + k);
			e.waitForState(11 + k, 3000);
			int last = len(lists[k]) - field("visibleCount");
			assertTrue("the list is longer than its box", last > 0);
			e.press(Emulator.DOWN, last + 5);
			assertEquals(last, field("listScroll"));
			e.press(Emulator.UP, last + 5);
			assertEquals(0, field("listScroll"));
			back(6);
		}
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void storyGridTransitionLevelAndBack() throws Exception {
		e.selectMenu(1);
		e.waitForState(7, 3000);
		int y = field("scrollY");
		e.frames(5);
		assertTrue("the story rises", field("scrollY") > y);
		e.press(Emulator.FIRE);
		e.waitForState(8, 3000);
		// Up/down step through the columns (rows go by one with up/down, by two with left/right);
		// the fourth column opens the upgrade shop, whose back key returns to the grid.
		for (int i = 0; i < 3; i++) {
			e.press(Emulator.DOWN);
		}
		assertEquals(3, field("columnIndex"));
		e.press(Emulator.FIRE);
		e.waitForState(9, 3000);
		back(8);
		for (int i = 0; i < 3; i++) {
			e.press(Emulator.UP);
		}
		e.press(Emulator.FIRE);
		assertEquals(0, field("rowIndex"));
		e.press(Emulator.DOWN);
		e.press(Emulator.FIRE);
		assertEquals("a locked level refuses fire", 8, e.state());
		e.press(Emulator.UP);
		e.press(Emulator.FIRE);
		e.waitForState(16, 3000);
		tipShown();
		e.waitForState(17, 20000);
		e.skipTutorial();
		final Object gc = e.callStatic("game.main.GameController", "getInstance");
		e.waitFor("play", 10000, new Emulator.Condition() {
			public boolean test() throws Exception {
				if (num(e.field(gc, "mode")) == 2) {
					return true;
				}
				e.press(Emulator.FIRE);
				return false;
			}
		});
		// Pause, last entry (leave), confirm: the transition then ends in the main menu.
		e.press(Emulator.SOFT_RIGHT);
		for (int i = 0; i < 4; i++) {
			e.press(Emulator.DOWN);
		}
		e.press(Emulator.FIRE);
		e.press(Emulator.LEFT);
		e.press(Emulator.FIRE);
		e.waitForState(16, 3000);
		tipShown();
		e.waitForState(6, 20000);
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	private static void tipShown() throws Exception {
		final Object[] tips = (Object[]) e.gameField("tips");
		final int tip = field("tipIndex");
		assertTrue(((Object[]) tips[tip]).length > 0);
		e.waitFor("the tip drawn", 2000, new Emulator.Condition() {
			public boolean test() throws Exception {
				return e.gameField("scrollItems") == tips[tip];
			}
		});
	}

	@Test
	public void pointAndRectangleListsOfAFrame() throws Throwable {
		Object data = menuData();
		// The transition banner: points place the ornaments, rectangles are the tip's text origin and clip box.
		short[][] points = (short[][]) e.call(data, "getPoints", 2, 2, 0, 0, 0, 0, 0, 0);
		short[][] rects = (short[][]) e.call(data, "getRectangles", 2, 2, 0, 0, 0, 0, 0, 0);
		assertTrue(points.length >= 2 && rects.length >= 2 && points[0].length == 2 && rects[0].length == 4);
		assertTrue("line height", rects[0][3] > 0);
		short[] p = (short[]) e.call(data, "getPoint", 2, 2, 0, 1, 10, 20, 0, 0, 0);
		assertArrayEquals(new short[] { (short) (points[1][0] + 10), (short) (points[1][1] + 20) }, p);
		short[] r = (short[]) e.call(data, "getRectangle", 2, 2, 0, 0, 10, 20, 0, 0, 0);
		assertEquals(rects[0][0] + 10, r[0]);
		assertEquals(rects[0][2], r[2]);
		r[0] = 999;
		assertEquals("single getters give a fresh copy", rects[0][0], ((short[]) e.call(data, "getRectangle", 2, 2, 0, 0, 0, 0, 0, 0, 0))[0]);
		assertNull(e.call(data, "getPoint", 2, 2, 0, points.length, 0, 0, 0, 0, 0));
		// Mirrored (transform 2) about the origin, as the second menu ornament is drawn.
		assertEquals(-points[0][0], ((short[]) e.call(data, "getPoint", 2, 2, 0, 0, 0, 0, 0, 0, 2))[0]);
		// A frame past its sequence's end is empty (LevelScene steps frames without bound).
		int past = num(e.call(data, "getFrameCount", 2, 2));
		assertEquals(0, ((short[][]) e.call(data, "getRectangles", 2, 2, past, 0, 0, 0, 0, 0)).length);
		assertEquals(0, num(e.call(data, "getPointCount", 2, 2, past)));
		// release() drops images only: a level reload reuses the same pack.
		Object image = e.call(data, "loadImage", 40);
		assertSame(image, e.call(data, "loadImage", 40));
		e.call(data, "release");
		assertTrue(e.call(data, "loadImage", 40) != image && num(e.call(data, "getSpriteCount")) >= 34);
	}

	@Test
	public void frameTimingAsLevelStatePlaysIt() throws Throwable {
		Object data = menuData();
		// Sprite 0 sequence 0: two frames of duration 2, each held 3 ticks.
		Object anim = make("unnamed.LevelState", data);
		e.call(anim, "setSprite", 0);
		e.call(anim, "setLooping", true);
		int[] z = new int[7];
		for (int i = 0; i < 7; i++) {
			z[i] = num(e.call(anim, "getFrame"));
			e.call(anim, "advance");
		}
		assertArrayEquals("looping", new int[] { 0, 0, 0, 1, 1, 1, 0 }, z);
		e.call(anim, "setSequence", 0);
		for (int i = 0; i < 6; i++) {
			assertTrue(!(Boolean) e.call(anim, "isFinished"));
			e.call(anim, "advance");
		}
		assertTrue("played once, it ends", (Boolean) e.call(anim, "isFinished"));
		assertEquals(1, num(e.call(anim, "getFrame")));
		// Battle sheets: a frame with a point spawns on every tick it shows (AttackPlanner), so it shows one tick.
		Object gc = e.callStatic("game.main.GameController", "getInstance");
		for (int sheet = 0; sheet < 4; sheet++) {
			Object sprites = e.call(gc, "getSpriteSheet", sheet);
			for (int s = 0; s < num(e.call(sprites, "getSpriteCount")); s++) {
				for (int q = 0; q < num(e.call(sprites, "getSequenceCount", s)); q++) {
					int frames = num(e.call(sprites, "getFrameCount", s, q));
					int pointFrames = 0;
					for (int f = 0; f < frames; f++) {
						pointFrames += num(e.call(sprites, "getPointCount", s, q, f)) > 0 ? 1 : 0;
					}
					Object a = make("unnamed.LevelState", sprites);
					e.call(a, "setSprite", s);
					e.call(a, "setSequence", q);
					int ticks = 0;
					// As a building plays a volley: advance, then AttackPlanner.plan() reads the point and stops once it ends.
					for (int i = 0; i < 200 && (i == 0 || !(Boolean) e.call(a, "isFinished")); i++) {
						e.call(a, "advance");
						ticks += e.call(a, "getPoint", 0, 0, 0, 0) != null ? 1 : 0;
					}
					assertEquals("sheet " + sheet + " sprite " + s + " seq " + q, pointFrames, ticks);
				}
			}
		}
	}

	@Test
	public void textRowsWrapWithinTheBoxes() throws Throwable {
		final Object data = menuData();
		// {sprite, seq, frame, rect, table, first row, rows (-1 all)}: every box the screens wrap text into.
		int[][] boxes = { { 3, 0, 0, 1, 2, 0, 1 }, { 6, 0, 1, 0, 6, 0, -1 }, { 6, 0, 0, 1, 7, 0, -1 },
				{ 8, 0, 0, 1, 1, 0, 1 }, { 9, 0, 0, 1, 1, 1, 1 }, { 5, 36, 0, 0, 4, 0, -1 }, { 29, 0, 0, 0, 11, 0, -1 },
				{ 2, 8, 0, 0, 12, 0, -1 }, { 27, 0, 0, 1, 2, 1, 1 }, { 27, 0, 0, 1, 1, 2, 1 }, { 11, 0, 0, 1, 8, 0, -1 }, { 11, 0, 0, 1, 10, 0, -1 },
				{ 11, 0, 0, 1, 1, 19, 1 }, { 12, 4, 0, 0, 9, 0, -1 } };
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			for (int[] b : boxes) {
				short[] box = (short[]) e.call(data, "getRectangle", b[0], b[1], b[2], b[3], 0, 0, 0, 0, 0);
				final int width = box[2];
				int rows = b[6] < 0 ? num(e.call(data, "getRowCount", b[4])) : b[6];
				for (int row = b[5]; row < b[5] + rows; row++) {
					final int t = b[4], r = row;
					Future<Object> wrapped = pool.submit(() -> e.callStatic("unnamed.TextLayout", "wrapLine", data, t, r, width));
					for (String line : (String[]) wrapped.get(2, TimeUnit.SECONDS)) {
						assertTrue("table " + t + " row " + r + ": " + line,
								num(e.callStatic("unnamed.Painter", "stringWidth", 0, line)) <= width);
					}
				}
			}
			// The help and about lists fill their boxes (their last scroll position is not negative).
			for (int s = 8; s <= 9; s++) {
				short[][] box = (short[][]) e.call(data, "getRectangles", s, 0, 0, 0, 0, 0, 0, 0);
				String[] lines = (String[]) e.callStatic("unnamed.TextLayout", "wrapLine", data, 1, s - 8, box[1][2]);
				assertTrue(lines.length >= box[1][3] / box[0][3]);
			}
			// A box narrower than one character takes one a line, punctuation too, and ends.
			e.setField(data, "texts", new String[][] { { "a.b" } });
			assertArrayEquals(new String[] { "a", ".", "b" },
					(String[]) pool.submit(() -> e.callStatic("unnamed.TextLayout", "wrapLine", data, 0, 0, 0)).get(2, TimeUnit.SECONDS));
		} finally {
			pool.shutdownNow();
		}
		// '|' breaks a line, "||" leaves an empty one; a long row wraps at the width.
		e.setField(data, "texts", new String[][] { { "ab|c||d", "aaaa bbbb cccc dddd eeee ffff gggg" } });
		assertArrayEquals(new String[] { "ab", "c", "", "d" }, (String[]) e.callStatic("unnamed.TextLayout", "wrapLine", data, 0, 0, 100));
		int w = num(e.callStatic("unnamed.Painter", "stringWidth", 0, "aaaa bbbb c"));
		assertEquals("aaaa bbbb cccc dddd eeee ffff gggg",
				String.join("", (String[]) e.callStatic("unnamed.TextLayout", "wrapLine", data, 0, 1, w)));
		assertTrue(((String[]) e.callStatic("unnamed.TextLayout", "wrapLine", data, 0, 1, w)).length >= 3);
	}
}
