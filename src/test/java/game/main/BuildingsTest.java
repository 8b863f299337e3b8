package game.main;

import static game.main.Emulator.DOWN;
import static game.main.Emulator.FIRE;
import static game.main.Emulator.LEFT;
import static game.main.Emulator.RIGHT;
import static game.main.Emulator.SOFT_RIGHT;
import static game.main.Emulator.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Buildings built by sheep, their work, repair and sale, and the shots, in level 1 of a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingsTest {
	private static Emulator e;

	/** New game, first level, through its story by fire to its tutorial (GameController mode 4). */
	@BeforeClass
	public static void toLevel() throws Exception {
		e = Emulator.toMainMenu();
		e.selectMenu(1);
		e.waitForState(7, 5000);
		for (int i = 0; i < 20 && e.state() != 17; i++) {
			e.press(FIRE);
			e.frames(3);
			if (e.state() == 16) {
				e.waitForState(17, 20000);
			}
		}
		for (int i = 0; i < 20 && mode() == 0; i++) {
			e.press(FIRE);
		}
		assertEquals("the tutorial", 4, mode());
	}

	@AfterClass
	public static void stop() {
		e.stop();
	}

	private static Object gc() throws Exception {
		return e.staticField("game.main.GameController", "instance");
	}

	private static int mode() throws Exception {
		return i(e.field(gc(), "mode"));
	}

	private static int score() throws Exception {
		return i(e.field(gc(), "score"));
	}

	private static int i(Object o) {
		return ((Integer) o).intValue();
	}

	private static boolean b(Object o) {
		return ((Boolean) o).booleanValue();
	}

	private static Object make(String cls, Object... args) throws Throwable {
		Class<?>[] types = new Class<?>[args.length];
		for (int k = 0; k < args.length; k++) {
			types[k] = args[k] instanceof Integer ? int.class : e.gameClass("unnamed.WorldSource");
		}
		return MethodHandles.lookup().findConstructor(e.gameClass(cls), MethodType.methodType(void.class, types))
				.invokeWithArguments(args);
	}

	private static Object map() throws Exception {
		return e.call(gc(), "getTileMap");
	}

	private static Object owner(Object cell) throws Exception {
		return e.call(e.call(map(), "getTile", cell), "getOwner");
	}

	private static Object tile(int col, int row) throws Throwable {
		return e.call(map(), "getTile", make("unnamed.Point", col, row));
	}

	private static int at(Object o, String axis) throws Exception {
		return i(e.call(e.call(e.call(o, "getCursor"), "getPosition"), axis));
	}

	/** The first field of that type (e.g. the building's HealthBar or Session). */
	private static Object part(Object o, String type) throws Exception {
		for (java.lang.reflect.Field f : o.getClass().getDeclaredFields()) {
			if (f.getType().getSimpleName().equals(type)) {
				f.setAccessible(true);
				return f.get(o);
			}
		}
		return null;
	}

	/** The health bar (a HealthBar) of a sheep, monster or building. */
	private static Object bar(Object o) throws Exception {
		Object bar = part(o, "HealthBar");
		return bar != null ? bar : e.call(o, "getHealthBar");
	}

	private static Object stats(Object o) throws Exception {
		return e.call(bar(o), "getStats");
	}

	private static int hp(Object o) throws Exception {
		return i(e.call(stats(o), "getValue"));
	}

	private static Object sheep(int k) throws Exception {
		return e.call(e.field(gc(), "cardPlacer"), "get", k);
	}

	private static Object card(int type) throws Throwable {
		Object card = make("unnamed.Battle");
		e.call(card, "setType", type);
		e.call(card, "start");
		return card;
	}

	/** A building of that card type at the cell, finished as a sheep finishes it (ActorBase). */
	private static Object build(int type, int col, int row) throws Throwable {
		Object card = card(type);
		Object building = e.call(card, "createBuilding");
		e.call(tile(col, row), "attach", building);
		e.call(building, "setCard", card);
		while (!b(e.call(building, "isBuilt"))) {
			e.call(building, "advanceBuild");
		}
		e.call(e.call(building, "getCursor"), "setSide", 2);
		return building;
	}

	/** A monster of that spawn kind standing dx pixels right of the cell's left edge. */
	private static Object spawn(int kind, int col, int row, int dx) throws Throwable {
		return e.call(e.field(gc(), "monsterSpawner"), "spawn", kind, i(e.call(map(), "toPixelX", col)) + dx,
				i(e.call(map(), "toPixelY", row)));
	}

	private static void remove(Object o) throws Exception {
		if (e.registered(o)) {
			e.call(e.call(o, "getTicker"), "remove");
		}
	}

	/** One game tick of the world (the registry's pass), as GameController runs it in play. */
	private static void tick(int n) throws Exception {
		for (int k = 0; k < n; k++) {
			e.call(e.callStatic("unnamed.EntityRegistry", "getInstance"), "advance");
		}
	}

	/** Removes every building, monster and shot. */
	private static void clear() throws Exception {
		for (Object t : e.entities()) {
			for (String c : new String[] { "Building", "Shot", "SpriteUnit" }) {
				if (e.gameClass("unnamed." + c).isInstance(e.field(t, "owner"))) {
					e.call(t, "remove");
				}
			}
		}
		tick(1);
	}

	private interface Body {
		void run() throws Throwable;
	}

	/**
	 * Runs body on a cleared field under the game loop's lock, so only the body's ticks move the
	 * world; addScore counts (mode 2) and the game is left in its pause menu (mode 5).
	 */
	private static void frozen(Body body) throws Throwable {
		if (mode() == 2) {
			e.press(SOFT_RIGHT);
		}
		assertEquals(5, mode());
		synchronized (e.staticField("unnamed.SaveStore", "gameLoop")) {
			clear();
			e.setField(gc(), "mode", 2);
			try {
				body.run();
			} finally {
				clear();
				e.setField(gc(), "mode", 5);
			}
		}
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void a_tutorialBarracksIsBuiltRepairedAndSold() throws Throwable {
		Object target = e.field(gc(), "tutorialTarget");
		Object cursor = e.field(gc(), "cursorCell");
		boolean built = false;
		boolean repaired = false;
		int refund = -1;
		long end = System.currentTimeMillis() + 120000;
		while (mode() == 4) {
			int step = i(e.field(gc(), "tutorialStep"));
			int popup = i(e.field(gc(), "popupMode"));
			assertTrue("tutorial stuck at step " + step, System.currentTimeMillis() < end);
			if (step == 2) {
				int dx = i(e.call(target, "getX")) - i(e.call(cursor, "getX"));
				int dy = i(e.call(target, "getY")) - i(e.call(cursor, "getY"));
				e.press(dy > 0 ? DOWN : dy < 0 ? UP : dx > 0 ? RIGHT : LEFT);
			} else if (step == 4 && !built) {
				checkBuild(owner(target));
				built = true;
			} else if (step == 6 && !repaired) {
				// The repair: the idle ShooterUnit walks out and restores 1 health a tick.
				final Object sheep = ((Vector<?>) e.field(gc(), "repairers")).elementAt(0);
				final Object barracks = owner(target);
				assertTrue(b(e.call(sheep, "isBusy")));
				e.waitFor("the Barracks repaired", 30000, () -> b(e.call(stats(barracks), "isFull")));
				e.waitFor("the sheep home", 10000, () -> !b(e.call(sheep, "isBusy")));
				repaired = true;
			} else if (step == 7 && popup == 2 && i(e.field(gc(), "actionChoice")) == 0) {
				e.press(DOWN);
			} else if (step == 7 && popup == 2) {
				int before = score();
				e.press(FIRE);
				refund = score() - before;
				assertNull("sold", owner(target));
			} else if (step < 0 || popup != 0) {
				e.press(FIRE);
			} else if (step == 0 && b(e.call(e.call(e.field(gc(), "textPager"), "currentPage"), "atEnd"))) {
				e.frames(2);
				if (i(e.field(gc(), "tutorialStep")) == 0) {
					e.press(FIRE);
				}
			} else {
				e.frames(1);
			}
		}
		assertTrue(built && repaired);
		assertEquals("half the Barracks' 50 back", 25, refund);
		assertEquals(2, mode());
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	/** A card just placed at a cell: a free sheep walks out and builds it over its build time (20). */
	private static void checkBuild(final Object building) throws Exception {
		assertEquals("Barracks", building.getClass().getSimpleName());
		int busy = b(e.call(sheep(0), "isBusy")) ? 0 : 1;
		final Object sheep = sheep(busy);
		assertTrue(b(e.call(sheep, "isBusy")));
		// In play (not in the tutorial) the sheep's HUD slot flags it busy.
		Object[] slots = (Object[]) e.field(gc(), "slotIndicators");
		final Object slot = slots == null ? null : slots[busy];
		assertTrue("HUD slot shows busy", slot == null || b(e.call(slot, "isVisible")));
		// The lifetime runs down only while the sheep works at the cell.
		final boolean[] seen = new boolean[3];
		e.waitFor("the Barracks built", 30000, () -> {
			int phase = i(e.field(sheep, "phase"));
			int life = i(e.call(building, "getBuildTimeLeft"));
			seen[0] |= phase == 1 && life == 20;
			seen[1] |= phase == 1 && life < 20;
			seen[2] |= phase == 2 && life > 0 && life < 20;
			return life == 0;
		});
		assertTrue("untouched while walking", seen[0] && !seen[1]);
		assertTrue("builds up while worked", seen[2]);
		e.waitFor("the sheep home", 10000, () -> !b(e.call(sheep, "isBusy")));
		e.waitFor("the HUD slot idle", 5000, () -> slot == null || !b(e.call(slot, "isVisible")));
	}

	@Test
	public void b_inPlayBarracksPaysAndTowerShootsItsRow() throws Throwable {
		// Card 0 is the Barracks (50), card 1 the tower (100); the monsters walk in row 0.
		assertEquals(100, score());
		Object cursor = e.field(gc(), "cursorCell");
		while (i(e.call(cursor, "getY")) < 1) {
			e.press(DOWN);
		}
		e.press(FIRE);
		e.press(FIRE);
		final Object barracks = owner(cursor);
		assertEquals(50, score());
		checkBuild(barracks);
		// Barracks pays 25 points every 101 ticks.
		e.waitFor("the first pay", 20000, () -> score() == 75);
		e.waitFor("the second pay", 20000, () -> score() == 100);
		e.press(UP);
		e.press(FIRE);
		e.press(RIGHT);
		e.press(FIRE);
		final Object tower = owner(cursor);
		assertEquals("GameStage", tower.getClass().getSimpleName());
		e.waitFor("the tower built", 30000, () -> b(e.call(tower, "isBuilt")));
		final Object spawner = e.field(gc(), "monsterSpawner");
		e.waitFor("a monster in the row shot", 30000, () -> {
			for (int k = 0; k < i(e.call(spawner, "size")); k++) {
				Object m = e.call(spawner, "get", k);
				int lost = i(e.call(stats(m), "getMax")) - hp(m);
				if (lost > 0) {
					assertEquals("only the tower's shots (20) hit", 0, lost % 20);
					return true;
				}
			}
			return false;
		});
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void c_buildTimeAndRechargeFollowTheCardTable() throws Throwable {
		// CARD_DATA: {cost, build time, recharge} per card type.
		final int[][] table = { { 100, 30, 100 }, { 80, 20, 80 }, { 50, 20, 0 }, { 100, 30, 200 }, { 50, 20, 200 },
				{ 150, 30, 150 }, { 50, 30, 0 }, { 200, 40, 180 }, { 20, 20, 600 }, { 200, 40, 300 }, { 180, 30, 200 } };
		frozen(() -> {
			// Unlock 22 lets any free sheep take any card.
			e.callStatic("unnamed.GameTables", "unlock", 22);
			try {
				for (int type = 0; type < table.length; type++) {
					Object card = card(type);
					assertEquals(table[type][0], i(e.call(card, "getCost")));
					e.setField(gc(), "score", 1000);
					assertTrue(b(e.call(e.field(gc(), "cardPlacer"), "tryPlaceCard", card, tile(3, 2))));
					assertEquals(1000 - table[type][0], score());
					Object building = e.call(tile(3, 2), "getOwner");
					Object sheep = null;
					for (int k = 0; sheep == null; k++) {
						if (e.field(e.field(sheep(k), "actorAction"), "building") == building) {
							sheep = sheep(k);
						}
					}
					int work = 0;
					int recharge = b(e.call(card, "isRecharged")) ? 0 : -1;
					for (int t = 1; t < 2000 && (b(e.call(sheep, "isBusy")) || recharge < 0); t++) {
						tick(1);
						work += i(e.field(sheep, "phase")) == 2 ? 1 : 0;
						if (recharge < 0 && b(e.call(card, "isRecharged"))) {
							recharge = t;
						}
					}
					assertEquals("build ticks of type " + type, table[type][1], work);
					assertEquals("recharge of type " + type, table[type][2], recharge);
					assertTrue(b(e.call(building, "isBuilt")));
					remove(building);
					e.call(e.call(card, "getTicker"), "remove");
					tick(1);
				}
			} finally {
				e.callStatic("unnamed.GameTables", "lock", 22);
			}
		});
	}

	@Test
	public void d_shootersFireOneShotAVolleyAtTheirCooldown() throws Throwable {
		// type, cooldown (idle ticks before a volley), shot class, damage
		final Object[][] shooters = { { 0, 20, "Sprinter", 20 }, { 1, 12, "MoveState2", 10 }, { 7, 30, "Dash", 3 },
				{ 9, 25, "MoveState", 30 }, { 5, 10, "PanelActor", 3 } };
		frozen(() -> {
			for (Object[] s : shooters) {
				Object building = build((Integer) s[0], 1, 2);
				Object session = part(building, "Session");
				Object monster = spawn(4, 3, 2, 20);
				int hp = hp(monster);
				Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
				List<Integer> idles = new ArrayList<Integer>();
				List<Integer> shots = new ArrayList<Integer>();
				int idle = 0;
				int fresh = 0;
				boolean was = false;
				for (int t = 0; t < 400 && idles.size() < 3; t++) {
					tick(1);
					for (Object tk : e.entities()) {
						Object o = e.field(tk, "owner");
						if (o != null && o.getClass().getSimpleName().equals(s[2]) && e.call(o, "getParent") == session
								&& seen.put(o, Boolean.TRUE) == null) {
							fresh++;
						}
					}
					boolean active = b(e.call(session, "isActive"));
					if (active && !was) {
						idles.add(idle);
						if (idles.size() > 1) {
							shots.add(fresh);
						}
						fresh = 0;
					}
					idle = active ? 0 : idle + 1;
					was = active;
				}
				// The cooldown counts from the build, and after a volley from the tick that ends it.
				int cd = (Integer) s[1];
				assertEquals(s[2] + " idle ticks", "[" + cd + ", " + (cd + 1) + ", " + (cd + 1) + "]", idles.toString());
				assertEquals(s[2] + " shots a volley", "[1, 1]", shots.toString());
				assertTrue(s[2] + " hit", hp(monster) < hp);
				assertEquals(s[2] + " damage", 0, (hp - hp(monster)) % (Integer) s[3]);
				remove(building);
				remove(monster);
				tick(60);
			}
		});
	}

	@Test
	public void e_buildingAtZeroHealthIsRemovedAndItsBarShows() throws Throwable {
		frozen(() -> {
			Object painter = make("unnamed.Painter");
			Image image = Image.createImage(240, 320);
			e.call(painter, "setGraphics", image.getGraphics());
			int[] rgb = new int[40];
			for (int type : new int[] { 0, 1, 2, 3, 5, 6, 7, 9, 10 }) {
				Object building = build(type, 2, 2);
				Object health = bar(building);
				int max = i(e.call(stats(building), "getMax"));
				e.call(stats(building), "setValue", max / 2);
				image.getGraphics().fillRect(0, 0, 240, 320);
				e.call(building, "draw", painter, 0, 0);
				// A bar 36 px wide left of the centre, filled to its health, red-green by share.
				// At half health red and green are both 102.
				image.getRGB(rgb, 0, 40, at(building, "getX") - 18, at(building, "getY"), 40, 1);
				assertEquals(type + " bar colour", 102 << 16 | 102 << 8, rgb[0] & 0xFFFFFF);
				assertEquals(type + " bar end", 102 << 16 | 102 << 8, rgb[17] & 0xFFFFFF);
				assertEquals(type + " bar rest", 0, rgb[19] & 0xFFFFFF);
				e.call(health, "notifyDamage", null, max / 2);
				tick(1);
				assertNull(type + " cell freed", e.call(tile(2, 2), "getOwner"));
				assertFalse(e.registered(building));
				assertFalse(((Vector<?>) e.callStatic("unnamed.HealthBar", "getAll")).contains(health));
			}
		});
	}

	@Test
	public void f_eachShotKindHitsTheFirstInItsWayAndLeaves() throws Throwable {
		frozen(() -> {
			for (int kind = 0; kind < 8; kind++) {
				// Kinds 2, 6 and 7 are the monsters' shots, flying left at buildings.
				boolean left = kind == 2 || kind == 6 || kind == 7;
				Object source = left ? spawn(4, 6, 2, 20) : build(2, 1, 2);
				Object near = left ? build(2, 3, 2) : spawn(4, 3, 2, 20);
				Object far = left ? build(2, 0, 2) : spawn(4, 9, 2, 0);
				Object session = make("unnamed.Session", source);
				e.call(session, "setDamage", 7);
				e.call(e.call(session, "getSelector"), "setTarget", bar(near));
				int nearHp = hp(near);
				int farHp = hp(far);
				Object shot = e.callStatic("unnamed.Shot", "create", kind, at(source, "getX"), at(source, "getY") - 20, session);
				int x0 = at(shot, "getX");
				boolean moved = false;
				for (int t = 0; t < 200 && e.registered(shot); t++) {
					tick(1);
					moved |= e.registered(shot) && at(shot, "getX") != x0;
				}
				assertFalse(kind + " left the world", e.registered(shot));
				int lost = nearHp - hp(near);
				assertTrue(kind + " hit: " + lost, lost > 0 && lost % 7 == 0);
				assertEquals(kind + " hit the first only", farHp, hp(far));
				remove(near);
				remove(far);
				tick(1);
				if (kind != 4 && kind != 6) {
					assertTrue(kind + " moved", moved);
					// With nothing in the row it flies to the edge of the grid and leaves.
					shot = e.callStatic("unnamed.Shot", "create", kind, at(source, "getX"), at(source, "getY") - 20, session);
					int last = 0;
					for (int t = 0; t < 200 && e.registered(shot); t++) {
						last = at(shot, "getX");
						tick(1);
					}
					assertFalse(kind + " left the grid", e.registered(shot));
					assertTrue(kind + " off the grid at " + last, left ? last < 20 : last > 400);
				}
				remove(source);
				tick(1);
			}
		});
	}

	@Test
	public void g_barracksMineMenuSceneAndWallAtWork() throws Throwable {
		frozen(() -> {
			// Barracks pays 25 every 101 ticks, and half as much again for each built ScaledScene.
			build(2, 0, 2);
			e.setField(gc(), "score", 0);
			int[] pays = { 25, 37, 50 };
			for (int k = 0; k < pays.length; k++) {
				int before = score();
				tick(101);
				assertEquals("pay with " + k + " ScaledScene", pays[k], score() - before);
				build(6, 1 + k, 2);
			}
			// The blast (MenuScene, 80) and the mine (its monster dies at once) go off on a monster
			// at their cell, then leave.
			for (Object[] s : new Object[][] { { 4, 80 }, { 8, 350 } }) {
				Object building = build((Integer) s[0], 1, 1);
				Object monster = spawn(4, 1, 1, 20);
				int hp = hp(monster);
				for (int t = 0; t < 100 && e.registered(building); t++) {
					tick(1);
				}
				assertFalse(s[0] + " left", e.registered(building));
				assertNull(e.call(tile(1, 1), "getOwner"));
				assertEquals(s[0] + " damage", hp - (Integer) s[1], e.registered(monster) ? hp(monster) : 0);
				remove(monster);
				tick(1);
			}
			// The wall StrongWall takes the hit; with unlock 8 the hitting monster loses 10.
			Object wall = build(10, 1, 1);
			Object monster = spawn(4, 4, 1, 20);
			for (int unlocked = 0; unlocked < 2; unlocked++) {
				int hp = hp(monster);
				int wallHp = hp(wall);
				e.call(bar(wall), "notifyDamage", monster, 20);
				assertEquals(wallHp - 20, hp(wall));
				assertEquals(hp - 10 * unlocked, hp(monster));
				e.callStatic("unnamed.GameTables", "unlock", 8);
			}
			e.callStatic("unnamed.GameTables", "lock", 8);
		});
	}
}
