package game.main;

import static game.main.Emulator.FIRE;
import static game.main.Emulator.RIGHT;
import static game.main.Emulator.SOFT_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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

/** Monsters spawn, walk, attack, take hits and die; one past the left edge ends the level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonstersTest {
	private static Emulator e;
	private static List<Object> cards = new ArrayList<Object>();

	/** Main menu; the game loop ticks every 20 ms instead of 66 so that monsters cross a level quickly. */
	@BeforeClass
	public static void start() throws Exception {
		e = Emulator.toMainMenu();
		e.callStatic("unnamed.SaveStore", "setFrameTime", 20L);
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

	private static int i(Object o) {
		return ((Integer) o).intValue();
	}

	private static Object make(String cls, Object... args) throws Throwable {
		Class<?>[] types = new Class<?>[args.length];
		for (int k = 0; k < args.length; k++) {
			types[k] = int.class;
		}
		return MethodHandles.lookup().findConstructor(e.gameClass(cls), MethodType.methodType(void.class, types))
				.invokeWithArguments(args);
	}

	private static Object map() throws Exception {
		return e.call(gc(), "getTileMap");
	}

	private static Object spawner() throws Exception {
		return e.field(gc(), "monsterSpawner");
	}

	/** The y a monster walks on in that lane. */
	private static int line(int row) throws Exception {
		return i(e.call(map(), "toPixelY", row)) + i(e.call(map(), "getRowOffset"));
	}

	private static Object pos(Object o) throws Exception {
		return e.call(e.call(o, "getCursor"), "getPosition");
	}

	private static int x(Object o) throws Exception {
		return i(e.call(pos(o), "getX"));
	}

	private static int y(Object o) throws Exception {
		return i(e.call(pos(o), "getY"));
	}

	/** Health of a monster, sheep or building. */
	private static int hp(Object o) throws Exception {
		for (java.lang.reflect.Field f : o.getClass().getDeclaredFields()) {
			if (f.getType().getSimpleName().equals("HealthBar")) {
				f.setAccessible(true);
				return i(e.call(e.call(f.get(o), "getStats"), "getValue"));
			}
		}
		return i(e.call(e.call(e.call(o, "getHealthBar"), "getStats"), "getValue"));
	}

	/** The row of its sprite that the monster plays: 0 walk, 1 attack, 2 stagger, 3 to 5 flee. */
	private static int anim(Object m) throws Exception {
		return i(e.call(e.call(e.call(m, "getCursor"), "getAnimation"), "getSequence"));
	}

	private static boolean alive(Object m) throws Exception {
		return ((Boolean) e.call(spawner(), "contains", m)).booleanValue();
	}

	private static void tick(int n) throws Exception {
		for (int k = 0; k < n; k++) {
			e.call(e.callStatic("unnamed.EntityRegistry", "getInstance"), "advance");
		}
	}

	/** A monster of that spawn kind made by MonsterSpawner, dx pixels right of the cell's left edge. */
	private static Object spawn(int kind, int col, int row, int dx) throws Exception {
		return e.call(spawner(), "spawn", kind, i(e.call(map(), "toPixelX", col)) + dx, i(e.call(map(), "toPixelY", row)));
	}

	/** A hit of the given source, as a shot or building deals it. */
	private static void hit(Object m, Object source, int damage) throws Exception {
		e.call(e.call(m, "getHealthBar"), "notifyDamage", source, damage);
	}

	/** A shot of that class, out of the world: only its kind matters to the monster hit. */
	private static Object shot(String cls) throws Throwable {
		Object s = make("unnamed." + cls);
		e.call(e.call(s, "getTicker"), "remove");
		return s;
	}

	/** A finished building of that card type at the cell, as a sheep leaves it. */
	private static Object build(int type, int col, int row) throws Throwable {
		Object card = make("unnamed.Battle");
		cards.add(card);
		e.call(card, "setType", type);
		e.call(card, "start");
		Object building = e.call(card, "createBuilding");
		e.call(e.call(map(), "getTile", make("unnamed.Point", col, row)), "attach", building);
		e.call(building, "setCard", card);
		while (!((Boolean) e.call(building, "isBuilt")).booleanValue()) {
			e.call(building, "advanceBuild");
		}
		e.call(e.call(building, "getCursor"), "setSide", 2);
		return building;
	}

	private interface Body {
		void run() throws Throwable;
	}

	/** Runs body in the paused level under the game loop's lock, in a world without monsters, buildings or shots. */
	private static void frozen(Body body) throws Throwable {
		if (mode() == 2) {
			e.press(SOFT_RIGHT);
		}
		assertEquals(5, mode());
		synchronized (e.staticField("unnamed.SaveStore", "gameLoop")) {
			try {
				clear();
				body.run();
			} finally {
				clear();
				for (Object card : cards) {
					e.call(e.call(card, "getTicker"), "remove");
				}
				cards.clear();
				tick(1);
				e.callStatic("unnamed.GameTables", "lock", 18);
			}
		}
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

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

	/** Fire through the level's text and any tutorial pages into play. */
	private static void toPlay() throws Exception {
		e.waitForState(17, 20000);
		for (int k = 0; k < 20 && mode() != 2; k++) {
			e.press(FIRE);
		}
		assertEquals(2, mode());
	}

	@Test
	public void a_waveIsFoughtToItsEnd() throws Throwable {
		e.selectMenu(1);
		e.waitForState(7, 5000);
		for (int k = 0; k < 5 && e.state() != 16; k++) {
			e.press(FIRE);
		}
		e.waitForState(17, 20000);
		e.skipTutorial();
		toPlay();
		// Level 1, wave 0: two monsters of kind 0 on lane 0. The tower (card 1) goes on column 2 of that lane
		// once the first has walked 50 px: the first then falls just short of it, the second strikes it.
		final Map<Object, int[]> seen = new IdentityHashMap<Object, int[]>();
		final Emulator.Condition watch = () -> {
			for (int k = i(e.call(spawner(), "size")) - 1; k >= 0; k--) {
				Object m = e.call(spawner(), "get", k);
				int[] s = seen.get(m);
				if (s == null) {
					seen.put(m, s = new int[] { x(m), y(m), i(e.call(e.call(m, "getCursor"), "getKind")), 0, 0 });
				}
				s[3] = x(m);
				s[4] = hp(m);
			}
			return true;
		};
		e.press(RIGHT);
		e.press(RIGHT);
		e.waitFor("a monster walking in", 20000, () -> watch.test() && i(e.call(spawner(), "size")) > 0
				&& x(e.call(spawner(), "get", 0)) <= 370);
		e.press(FIRE);
		e.press(RIGHT);
		e.press(FIRE);
		final Object tower = e.call(e.call(map(), "getTile", e.field(gc(), "cursorCell")), "getOwner");
		assertEquals("GameStage", tower.getClass().getSimpleName());
		final Object sheep = e.call(e.field(gc(), "cardPlacer"), "get", 0);
		final int[] lowest = { 999, 999 };
		PrintStream err = System.err;
		ByteArrayOutputStream painted = new ByteArrayOutputStream();
		System.setErr(new PrintStream(painted, true));
		try {
			e.waitFor("wave 0 over", 60000, () -> {
				watch.test();
				lowest[0] = Math.min(lowest[0], e.registered(tower) ? hp(tower) : 0);
				lowest[1] = Math.min(lowest[1], hp(sheep));
				return i(e.field(gc(), "currentWave")) == 1;
			});
		} finally {
			System.setErr(err);
		}
		assertEquals(2, seen.size());
		int spawnX = i(e.call(map(), "getGridWidth"));
		for (Map.Entry<Object, int[]> m : seen.entrySet()) {
			int[] s = m.getValue();
			assertEquals("kind", 0, s[2]);
			assertTrue("appears at the row's point " + s[0], s[0] <= spawnX && s[0] > spawnX - 10);
			assertEquals("on lane 0", line(0), s[1]);
			assertTrue("walked left", s[3] < s[0] - 50);
			assertTrue("was hit", s[4] < 120);
			assertFalse("died", alive(m.getKey()));
			assertTrue("left its health", ((Boolean) e.call(e.call(m.getKey(), "getHealthBar"), "isDead")).booleanValue());
		}
		assertTrue("a monster struck the tower or its builder", lowest[0] < 120 || lowest[1] < 80);
		assertEquals("enemy count", 0, i(e.call(spawner(), "size")));
		assertTrue("lane 0 empty", ((Vector<?>[]) e.field(gc(), "laneMonsters"))[0].isEmpty());
		assertFalse("health bars painted", painted.toString().contains("Entity.draw"));
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void b_monsterPastTheLeftEdgeEndsTheLevel() throws Throwable {
		// Wave 1 walks lane 1, where nothing stands.
		e.waitFor("a monster at the left edge", 60000, () -> mode() != 2);
		assertTrue("game over (startGameOver)", ((Boolean) e.field(gc(), "isGameOver")).booleanValue());
		boolean atEdge = false;
		for (int k = 0; k < i(e.call(spawner(), "size")); k++) {
			atEdge |= x(e.call(spawner(), "get", k)) <= 0;
		}
		assertTrue(atEdge);
		e.waitFor("the end text", 10000, () -> mode() == 0);
		for (int k = 0; k < 10 && e.state() == 17; k++) {
			e.press(FIRE);
		}
		e.waitForState(8, 20000);
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void c_dropInMonsterLandsOnItsLane() throws Throwable {
		// Level 3 (unlocked here): its grid starts 36 px down, so a monster dropping in from y 0 is above it.
		for (int k = 0; k < 30 && e.state() != 8; k++) {
			if (e.state() == 6) {
				e.selectMenu(1);
			}
			e.press(FIRE);
		}
		e.setField(e.callStatic("game.main.Progress", "getInstance"), "unlockedLevel", 3);
		if (i(e.gameField("focusMode")) == 0) {
			e.press(FIRE);
		}
		for (int k = 0; k < 5 && i(e.gameField("rowIndex")) != 2; k++) {
			e.press(RIGHT);
		}
		e.press(FIRE);
		toPlay();
		Vector<Object> rows = (Vector<Object>) e.field(gc(), "spawnList");
		rows.addElement(new int[] { 0, 360, 80, 7, 0, i(e.field(gc(), "currentWave")) });
		final Object[] m = new Object[1];
		e.waitFor("kind 7", 5000, () -> {
			for (int k = 0; k < i(e.call(spawner(), "size")); k++) {
				Object o = e.call(spawner(), "get", k);
				m[0] = o.getClass().getSimpleName().equals("PlayerScene") ? o : m[0];
			}
			return m[0] != null;
		});
		assertTrue("drops from above", y(m[0]) < line(2));
		// On landing it turns into kind 0 (its look too) and walks.
		e.waitFor("landed", 5000, () -> i(e.call(e.call(m[0], "getCursor"), "getKind")) == 0);
		assertEquals(line(2), y(m[0]));
		int x = x(m[0]);
		e.waitFor("walking", 5000, () -> x(m[0]) < x);
		assertTrue(e.errors().toString(), e.errors().isEmpty());
	}

	@Test
	public void d_speedFollowsCellsAndTheSlowWindow() throws Throwable {
		frozen(() -> {
			// Speed v in 1/100 px a tick (kind 0: 67); 70% of it on a closed Unit cell, 85% on an open one.
			Object[] m = new Object[3];
			Object[] cells = new Object[3];
			for (int r = 0; r < 3; r++) {
				m[r] = spawn(0, 7, r, 39);
				cells[r] = make("unnamed.Point", 7, r);
			}
			int v = i(e.call(e.call(e.call(m[0], "getMover"), "getVelocity"), "getX"));
			// The full (green) health bar sits at the frame rect and moves with the view's offset.
			Image image = Image.createImage(240, 320);
			Object painter = make("unnamed.Painter");
			e.call(painter, "setGraphics", image.getGraphics());
			e.call(m[0], "draw", painter, -200, 7);
			Object rect = e.field(m[0], "offset");
			int[] rgb = new int[1];
			image.getRGB(rgb, 0, 1, x(m[0]) - 200 + i(e.call(rect, "getX")), y(m[0]) + 7 + i(e.call(rect, "getY")), 1, 1);
			assertEquals(0xFF00, rgb[0] & 0xFFFFFF);
			Object gate1 = e.call(map(), "getTile", cells[1]);
			Object gate2 = e.call(map(), "getTile", cells[2]);
			e.call(map(), "setTile", cells[1], make("unnamed.Unit", 0));
			e.call(map(), "setTile", cells[2], make("unnamed.Unit", 1));
			try {
				tick(30);
			} finally {
				e.call(map(), "setTile", cells[1], gate1);
				e.call(map(), "setTile", cells[2], gate2);
			}
			int start = i(e.call(map(), "toPixelX", 7)) + 39;
			assertEquals(v * 30 / 100, start - x(m[0]));
			assertEquals(v * 70 / 100 * 30 / 100, start - x(m[1]));
			assertEquals(v * 85 / 100 * 30 / 100, start - x(m[2]));
			// Sprinter, MoveState and MoveState2 hits open the 20-tick slow window (3/4 speed) only with unlock 18.
			hit(m[1], shot("Sprinter"), 1);
			assertFalse((Boolean) e.call(m[1], "isSlowed"));
			e.callStatic("unnamed.GameTables", "unlock", 18);
			hit(m[0], shot("Dash"), 1);
			assertFalse("Dash opens none", (Boolean) e.call(m[0], "isSlowed"));
			Object slowed = spawn(0, 7, 4, 39);
			hit(slowed, shot("MoveState2"), 1);
			assertTrue((Boolean) e.call(slowed, "isSlowed"));
			tick(20);
			// The window closes on the 20th tick, which is walked at full speed.
			assertEquals((19 * (v * 3 / 4) + v) / 100, start - x(slowed));
			assertFalse((Boolean) e.call(slowed, "isSlowed"));
			tick(20);
			assertEquals((19 * (v * 3 / 4) + 21 * v) / 100, start - x(slowed));
		});
	}

	@Test
	public void e_hitSourcesByKind() throws Throwable {
		frozen(() -> {
			Object mine = build(8, 0, 4);
			for (int kind = 0; kind < 12; kind++) {
				Object m = spawn(kind, 7, kind % 3, 0);
				int full = hp(m);
				// The strip (PanelActor) spares kind 6 and the three boss-like kinds 9 to 11.
				hit(m, shot("PanelActor"), 10);
				boolean spared = kind == 6 || kind >= 9;
				assertEquals("kind " + kind, spared ? full : full - 10, hp(m));
				hit(m, shot("Sprinter"), 10);
				assertEquals("kind " + kind, spared ? full - 10 : full - 20, hp(m));
				// A mine removes kinds 0 to 8 whatever their health; the others only take its damage.
				hit(m, mine, 100);
				tick(1);
				assertEquals("kind " + kind + " after the mine", kind >= 9, alive(m));
				clear();
			}
		});
	}

	@Test
	public void f_dashBreaksAnAttackOrStaggers() throws Throwable {
		frozen(() -> {
			Object tower = build(0, 4, 0);
			Object attacker = spawn(0, 4, 0, 40);
			Object walker = spawn(0, 7, 1, 0);
			Object flasher = spawn(5, 7, 2, 0);
			tick(22);
			assertTrue("attack under way", (Boolean) e.call(e.call(attacker, "getPlayState"), "isGuarded"));
			assertEquals(1, anim(attacker));
			Object dash = shot("Dash");
			for (Object m : new Object[] { attacker, walker, flasher }) {
				hit(m, dash, 3);
			}
			assertFalse("attack broken off", (Boolean) e.call(e.call(attacker, "getPlayState"), "isGuarded"));
			assertEquals(0, anim(attacker));
			assertEquals("stagger", 2, anim(walker));
			assertEquals("kind 5 flashes instead", 0, anim(flasher));
			assertTrue((Boolean) e.field(flasher, "pendingFlash"));
			int x = x(walker);
			for (int k = 0; k < 20 && anim(walker) == 2; k++) {
				assertEquals("stands while staggered", x, x(walker));
				tick(1);
			}
			tick(5);
			assertTrue("walks again", x(walker) < x);
			assertEquals("no strike", 120, hp(tower));
			// A MenuScene hit restarts the attack cooldown.
			Object session = e.call(walker, "getSession");
			assertTrue(i(e.call(e.call(session, "getCooldown"), "getValue")) > 0);
			hit(walker, build(4, 0, 3), 1);
			assertEquals(0, i(e.call(e.call(session, "getCooldown"), "getValue")));
		});
	}

	@Test
	public void g_combatAndArenaFleeBelowHalfOnceTheirPhaseAllows() throws Throwable {
		frozen(() -> {
			Object tower = build(0, 0, 4);
			Object early = spawn(9, 7, 0, 0);
			Object combat = spawn(9, 7, 1, 0);
			Object arena = spawn(11, 7, 2, 0);
			Object hero = spawn(10, 7, 3, 0);
			e.call(early, "setPhase", 0);
			e.call(combat, "setPhase", 2);
			e.call(arena, "setPhase", 4);
			tick(5);
			hit(combat, tower, 100);
			tick(1);
			assertEquals("340 - 100 is not below half", 0, anim(combat));
			for (Object m : new Object[] { early, combat, arena, hero }) {
				hit(m, tower, hp(m) / 2 + 100);
			}
			for (Object m : new Object[] { combat, arena }) {
				assertEquals("untargetable", 0, i(e.call(e.call(m, "getCursor"), "getSide")));
				assertEquals(3, anim(m));
			}
			int x = x(combat);
			for (int k = 0; k < 100 && (alive(combat) || alive(arena)); k++) {
				tick(1);
				assertTrue(!alive(combat) || x(combat) >= x);
			}
			assertFalse("ran off to the right", alive(combat) || alive(arena));
			assertTrue(alive(early) && alive(hero));
			assertEquals(0, anim(early));
			assertEquals(-1, i(e.call(e.call(early, "getCursor"), "getSide")));
		});
	}

	@Test
	public void h_arenaChangesLaneEveryThreeCells() throws Throwable {
		frozen(() -> {
			// Phase 0 (wave 0) turns down after three cells, 2 up, 4 keeps the lane; a taken cell below puts
			// the turn a cell later.
			Object down = spawn(11, 7, 1, 0);
			Object up = spawn(11, 7, 1, 0);
			Object straight = spawn(11, 7, 1, 0);
			Object blocked = spawn(11, 6, 3, 0);
			int start = x(blocked);
			build(2, 3, 4);
			e.call(down, "setPhase", 0);
			e.call(up, "setPhase", 2);
			e.call(straight, "setPhase", 4);
			e.call(blocked, "setPhase", 0);
			int turn = 0;
			for (int k = 0; k < 340; k++) {
				tick(1);
				if (turn == 0 && y(blocked) != line(3)) {
					turn = x(blocked);
				}
			}
			assertEquals(line(2), y(down));
			assertEquals(line(0), y(up));
			assertEquals(line(1), y(straight));
			assertEquals(line(4), y(blocked));
			assertEquals(start - 160, turn);
		});
	}

	@Test
	public void i_bossThrowsAtABuildingAndRangedMonstersShoot() throws Throwable {
		frozen(() -> {
			Object far = build(0, 1, 4);
			// The Barracks stands next to the boss's column, where it does not look.
			Object near = build(2, 6, 1);
			int full = hp(near);
			Object hero = spawn(10, 7, 0, 0);
			Object ranger = spawn(2, 7, 1, 0);
			Object thrown = null;
			for (int k = 0; k < 200 && hp(far) == 120; k++) {
				tick(1);
				for (Object t : e.entities()) {
					Object o = e.field(t, "owner");
					thrown = o.getClass().getSimpleName().equals("Attacker") ? o : thrown;
				}
			}
			assertNotNull("the boss threw", thrown);
			assertEquals("boss damage", 120 - 70, hp(far));
			assertEquals(0, anim(hero));
			assertTrue("the ranger shot the Barracks", hp(near) < full);
		});
	}
}
