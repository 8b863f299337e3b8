/*
 * Tests the game's sound by driving it in an emulator and reading SoundManager's statics through
 * reflection, with one Emulator shared by all tests in name order. Before each test, running()
 * keeps that emulator if it is healthy and sits on the main menu or a level's pause menu, and
 * otherwise starts a new one. The track-rule tests hold the game loop's lock while they queue or
 * play a track and swap in a Stub player, so the loop cannot act on a half-prepared track. Each
 * frame or update call then moves the track through the states that the assertions read.
 */
package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

/**
 * The sound question, music and effects per screen, the options screen, and SoundManager's
 * track rules through Track. There is no audio device here, so players fail to open and tracks stay
 * silent; the rules tests give tracks a stub Player. The last test (by name) restarts with a file store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
	/**
	 * Class name used by every static read and call on the sound manager.
	 */
	private static final String SM = "unnamed.SoundManager";
	/**
	 * Shared by all tests; running() replaces it, and the last test stops it and sets it to null.
	 */
	private static Emulator e;

	// MicroEmulator keeps its files (and the file record store) under user.home: a temp dir.
	@BeforeClass
	public static void startGame() throws Exception {
		// Called before any emulator starts, so that its files and the file store go to the temp
		// dir.
		Emulator.useTempHome();
	}

	@AfterClass
	public static void stopGame() {
		try {
			if (e != null) {
				e.stop();
			}
		} finally {
			// In finally, so home is restored even when stop throws.
			Emulator.restoreHome();
		}
	}

	// Sound on, in-memory store, on the main menu or a level's pause menu (no sound of its own);
	// started again after a failure or the restart test.
	@Before
	public void running() throws Exception {
		// && binds tighter than ||, so the last part means the state is not 6 and is not 17 in
		// mode 5; for example, state 17 in mode 2 (mid-level) restarts the emulator.
		if (e == null || e.isDestroyed() || !e.errors().isEmpty() || e.state() != 6 && (e.state() != 17 || mode() != 5)) {
			if (e != null) {
				e.stop();
			}
			e = Emulator.toMainMenu(true);
		}
	}

	private static Object sm(String field) throws Exception {
		return e.staticField(SM, field);
	}

	private static String name(Object track) throws Exception {
		// A null track gives a null name, so name(sm("activeTrack")) works when nothing is active.
		return track == null ? null : (String) e.field(track, "name");
	}

	private static int state(Object track) throws Exception {
		// As the assertions read it: 0 not loaded, 2 loaded, 3 started, 4 closed.
		return ((Integer) e.field(track, "state")).intValue();
	}

	private static boolean looping(Object track) throws Exception {
		return ((Boolean) e.call(track, "isLooping")).booleanValue();
	}

	private static Object track(String name) throws Exception {
		// Linear search that returns the first track with this name, or null; a null result shows
		// the track was never requested.
		for (Object t : (Vector<?>) sm("tracks")) {
			if (name.equals(name(t))) {
				return t;
			}
		}
		return null;
	}

	// Also waits for the load (slow for MIDI: the loop stalls, and a key pressed then may be missed).
	private static void waitActive(final String name) {
		e.waitFor("active track " + name, 10000, () -> {
			Object t = sm("activeTrack");
			// Either loaded or started counts, because a track may be caught between its load
			// frame and its start frame.
			return name.equals(name(t)) && (state(t) == 2 || state(t) == 3);
		});
	}

	private static int mode() throws Exception {
		// As the tests use it: mode 2 is play, mode 5 the pause menu and mode 9 the options inside
		// a level.
		return ((Integer) e.field(e.callStatic("game.main.GameController", "getInstance"), "mode")).intValue();
	}

	private static Object lock() throws Exception {
		// The tests synchronize on this object to hold the game loop off between frames.
		return e.staticField("unnamed.SaveStore", "gameLoop");
	}

	/** A Player that records its calls; getState answers state, the method named fail throws. */
	private static final class Stub implements InvocationHandler {
		/**
		 * Method names in call order; the asserted sequences and counts depend on that order.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * Starts PREFETCHED so a track looks ready to start; a test sets CLOSED before it reports
		 * the end of media.
		 */
		int state = Player.PREFETCHED;
		String fail;
		/**
		 * A proxy that implements only Player, so every Player call goes through invoke.
		 */
		final Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class<?>[] { Player.class }, this);

		public synchronized Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			// Object methods are answered here without being recorded: equals by identity,
			// hashCode by identity hash and toString as "stub".
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0]
						: m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "stub";
			}
			calls.add(m.getName());
			// With fail left null, no name matches and nothing throws.
			if (m.getName().equals(fail)) {
				throw new MediaException(fail);
			}
			// int getters such as getState answer state, long getters answer 0, and any other call
			// returns null.
			return m.getReturnType() == int.class ? (Object) state : m.getReturnType() == long.class ? (Object) 0L : null;
		}

		synchronized int count(String method) {
			int n = 0;
			for (String c : calls) {
				n += c.equals(method) ? 1 : 0;
			}
			return n;
		}
	}

	// Under the loop's lock: plays name (a new track) as SoundManager.play does and hands it a
	// prefetched stub player.
	private static Object play(String name, boolean loop, Stub stub) throws Exception {
		// The loop cannot take pendingTrack before its player and state are replaced.
		synchronized (lock()) {
			e.callStatic(SM, "play", name, loop);
			Object t = sm("pendingTrack");
			e.setField(t, "player", stub.player);
			// State 2 marks the track as loaded, so a later frame starts the stub instead of
			// opening a real player.
			e.setField(t, "state", 2);
			return t;
		}
	}

	@Test
	public void jingleOnceThenMenuMusicWhichComesBackOnResume() throws Exception {
		assertTrue((Boolean) e.callStatic(SM, "isEnabled"));
		final Object jingle = track("/standard/sound.mid");
		assertNotNull("sound on plays the jingle", jingle);
		assertFalse(looping(jingle));
		// The jingle does not loop, so it is closed (state 4) when it ends and the menu music
		// takes over.
		e.waitFor("the jingle closed after it ended", 10000, () -> state(jingle) == 4);
		waitActive("/music/1.mid");
		Object menu = sm("activeTrack");
		assertTrue(looping(menu));

		// Pausing clears the active track and closes it; on resume the same track object must come
		// back.
		MIDletBridge.getMIDletAccess(e.midlet()).pauseApp();
		assertNull(sm("activeTrack"));
		assertEquals(4, state(menu));
		e.call(e.staticField("unnamed.SaveStore", "canvas"), "showNotify");
		waitActive("/music/1.mid");
		assertSame(menu, sm("activeTrack"));
		assertTrue(e.errors().isEmpty());
	}

	@Test
	public void levelMusicEffectsPauseAndOptionsFromThePauseMenu() throws Exception {
		e.waitMenuReady();
		e.selectMenu(1);
		e.waitForState(7, 2000);
		waitActive("/music/5.mid");
		Object story = sm("activeTrack");
		e.press(Emulator.FIRE);
		e.waitForState(8, 2000);
		e.frames(3);
		assertSame("the grid keeps the story's track", story, sm("activeTrack"));
		assertTrue(state(story) != 4);
		e.press(Emulator.FIRE);
		e.press(Emulator.FIRE);
		e.waitForState(16, 2000);
		assertNull("loading is silent", sm("activeTrack"));
		e.waitForState(17, 30000);
		e.skipTutorial();
		waitActive("/music/5.mid");
		// At most 40 presses to get past the level's start, so a stuck level fails on the
		// assertEquals below.
		for (int i = 0; i < 40 && mode() != 2; i++) {
			e.press(Emulator.FIRE);
		}
		assertEquals(2, mode());
		waitActive("/music/2.mid");
		assertTrue(looping(sm("activeTrack")));
		e.waitFor("the wave warning effect started", 30000, () -> {
			Object t = track("/music/7.wav");
			// The effect has started once it has left state 0 and the queue no longer holds it.
			return t != null && state(t) != 0 && !((Vector<?>) sm("queue")).contains(t);
		});

		e.press(Emulator.SOFT_RIGHT);
		assertEquals(5, mode());
		assertNull("the pause menu is silent", sm("activeTrack"));
		// Two steps down and FIRE open the options in mode 9; the emulator state stays 17.
		e.press(Emulator.DOWN);
		e.press(Emulator.DOWN);
		e.press(Emulator.FIRE);
		assertEquals(9, mode());
		assertEquals(17, e.state());
		// Each FIRE flips isEnabled, so two presses leave sound on.
		e.press(Emulator.FIRE);
		assertFalse((Boolean) e.callStatic(SM, "isEnabled"));
		e.press(Emulator.FIRE);
		assertTrue((Boolean) e.callStatic(SM, "isEnabled"));
		e.press(Emulator.SOFT_RIGHT);
		assertEquals("back returns to the pause menu", 5, mode());
		// Two steps up land on the resume item of the pause menu.
		e.press(Emulator.UP);
		e.press(Emulator.UP);
		e.press(Emulator.FIRE);
		assertEquals(2, mode());
		waitActive("/music/2.mid");

		// A chapter's last level plays 3.mid.
		Object progress = e.callStatic("game.main.Progress", "getInstance");
		// Position 5 is treated as a chapter's last level; pausing and resuming then selects
		// 3.mid.
		e.call(progress, "setPosition", 5);
		e.press(Emulator.SOFT_RIGHT);
		e.press(Emulator.FIRE);
		waitActive("/music/3.mid");
		// Reset, and left in the pause menu so that running() keeps the emulator for the next
		// test.
		e.call(progress, "setPosition", 0);
		e.press(Emulator.SOFT_RIGHT);
		assertEquals(5, mode());
		assertTrue(e.errors().isEmpty());
	}

	@Test
	public void nonLoopingTrackIsClosedWhenItEndsLoopingOneRestarts() throws Exception {
		// Clears any active track so that the stub track is the only one in play.
		synchronized (lock()) {
			e.callStatic(SM, "stop");
		}
		Stub once = new Stub();
		final Object t = play("/test/once.mid", false, once);
		e.waitFor("the track started", 2000, () -> state(t) == 3);
		e.frames(3);
		assertSame(t, sm("activeTrack"));
		assertEquals(1, once.count("start"));
		// Reports CLOSED before the end of media; the track must then be closed once and not
		// started again.
		once.state = Player.CLOSED;
		e.call(t, "playerUpdate", once.player, PlayerListener.END_OF_MEDIA, null);
		e.waitFor("the ended track cleared", 2000, () -> sm("activeTrack") == null);
		assertEquals(4, state(t));
		assertEquals(1, once.count("close"));
		assertEquals(1, once.count("start"));

		Stub loop = new Stub();
		final Object l = play("/test/loop.mid", true, loop);
		e.waitFor("the looping track started", 2000, () -> state(l) == 3);
		// A looping track restarts on the same player at the end of media: two starts and no
		// close.
		e.call(l, "playerUpdate", loop.player, PlayerListener.END_OF_MEDIA, null);
		e.waitFor("the looping track restarted", 2000, () -> loop.count("start") == 2);
		assertSame(l, sm("activeTrack"));
		assertEquals(0, loop.count("close"));
		synchronized (lock()) {
			e.callStatic(SM, "stop");
		}
		// stop closes the looping player exactly once.
		assertEquals(1, loop.count("close"));
	}

	@Test
	public void pendingTrackReplacesTheActiveOneUnlessItIsTheSame() throws Exception {
		synchronized (lock()) {
			e.callStatic(SM, "stop");
		}
		Stub a = new Stub();
		final Object ta = play("/test/a.mid", true, a);
		e.waitFor("a started", 2000, () -> state(ta) == 3);
		Stub b = new Stub();
		final Object tb = play("/test/b.mid", true, b);
		e.waitFor("b started", 2000, () -> state(tb) == 3);
		assertSame(tb, sm("activeTrack"));
		// The replaced track's player is started, stopped, deallocated and closed, in that order.
		assertEquals(Arrays.asList("start", "stop", "deallocate", "close"), a.calls.subList(a.calls.size() - 4, a.calls.size()));
		assertEquals(4, state(ta));

		synchronized (lock()) {
			// Playing the name that is already active keeps that track: no restart and no close.
			e.callStatic(SM, "play", "/test/b.mid", true);
		}
		e.frames(3);
		assertSame(tb, sm("activeTrack"));
		assertEquals(3, state(tb));
		assertEquals(1, b.count("start"));
		assertEquals(0, b.count("close"));
		synchronized (lock()) {
			e.callStatic(SM, "stop");
		}
	}

	// The loop is held off; each update call is one frame. Effects here have no file: they load
	// (silently) in one frame and start in a later one.
	@Test
	public void queuedEffectsKeepPriorityOrderOneStartPerFrame() throws Exception {
		// The whole test holds the lock, so the loop never runs and only the explicit update calls
		// advance frames.
		synchronized (lock()) {
			e.callStatic(SM, "stop");
			Vector<?> queue = (Vector<?>) sm("queue");
			queue.clear();
			e.callStatic(SM, "queue", "/test/x.wav", 0);
			e.callStatic(SM, "queue", "/test/dropped.wav", 0);
			Object x = track("/test/x.wav");
			// Priority is set after queueing, so it decides the order from the next update on.
			e.setField(x, "priority", 3);
			e.callStatic(SM, "update");
			// After one frame x is loaded (state 2) but still queued, and dropped.wav has left the
			// queue.
			assertEquals("one effect is taken per frame", Arrays.asList(x), queue);
			assertEquals(2, state(x));

			// Queueing x again does not add a second entry; only y remains after this frame.
			e.callStatic(SM, "queue", "/test/x.wav", 0);
			e.callStatic(SM, "queue", "/test/y.wav", 0);
			Object y = track("/test/y.wav");
			e.setField(y, "priority", 3);
			e.callStatic(SM, "update");
			assertEquals("x started, y (same priority) queued after it", Arrays.asList(y), queue);

			e.callStatic(SM, "queue", "/test/z.wav", 0);
			Object z = track("/test/z.wav");
			e.callStatic(SM, "update");
			assertEquals(Arrays.asList(y, z), queue);
			e.callStatic(SM, "queue", "/test/w.wav", 0);
			Object w = track("/test/w.wav");
			e.setField(w, "priority", 1);
			e.callStatic(SM, "update");
			// A higher number goes first: w (1) is placed ahead of z (0), while equal priorities
			// keep arrival order, as y after x shows.
			assertEquals("y started, w went ahead of the lower z", Arrays.asList(w, z), queue);
			e.callStatic(SM, "queue", "/test/x.wav", 0);
			// Re-queueing x sets its priority to the argument 0.
			assertEquals(0, e.field(x, "priority"));
			e.callStatic(SM, "update");
			assertEquals("w loads, the ready z starts, x (as loaded) waits behind it", Arrays.asList(w, x), queue);
			e.callStatic(SM, "update");
			// Two more frames start w and x and empty the queue.
			e.callStatic(SM, "update");
			assertTrue(queue.isEmpty());
		}
	}

	@Test
	public void silentFailingPlayerDoesNotStopTheGame() throws Exception {
		synchronized (lock()) {
			e.callStatic(SM, "stop");
		}
		Stub broken = new Stub();
		// The stub throws MediaException from start.
		broken.fail = "start";
		final Object t = play("/test/broken.mid", true, broken);
		e.waitFor("the failed start", 2000, () -> broken.count("start") == 1);
		e.frames(5);
		// The failed player is closed once and dropped, and the track stays in state 2 with no
		// retry over the next five frames.
		assertEquals("silent, taken as played", 2, state(t));
		assertNull(e.field(t, "player"));
		assertEquals(1, broken.count("start"));
		assertEquals(1, broken.count("close"));

		synchronized (lock()) {
			// There is no such file: the effect loads silently, reaches state 2 and leaves the
			// queue without being reopened.
			e.callStatic(SM, "queue", "/test/missing.wav", 0);
		}
		e.waitFor("the missing effect loaded and started", 2000, () -> track("/test/missing.wav") != null
				&& state(track("/test/missing.wav")) == 2 && ((Vector<?>) sm("queue")).isEmpty());
		e.frames(5);
		assertEquals("not reopened every frame", 2, state(track("/test/missing.wav")));
		assertSame(t, sm("activeTrack"));
		assertFalse(e.isDestroyed());
		assertTrue(e.errors().isEmpty());
		synchronized (lock()) {
			e.callStatic(SM, "stop");
		}
	}

	@Test
	public void volumeSurvivesARestartAndFireTogglesSound() throws Exception {
		e.stop();
		// A restart with sound off and the file store; nothing loads and the jingle is never
		// requested.
		e = Emulator.toMainMenu(false, "file");
		assertFalse("sound off", (Boolean) e.callStatic(SM, "isEnabled"));
		assertNull(track("/standard/sound.mid"));
		assertNull(sm("activeTrack"));
		for (Object t : (Vector<?>) sm("tracks")) {
			assertEquals("nothing loaded", 0, state(t));
		}
		Object music = e.callStatic("unnamed.MusicPlayer", "getInstance");
		// Volume level 1 is the starting level here.
		assertEquals(1, e.call(music, "getVolumeLevel"));

		e.selectMenu(5);
		e.waitForState(13, 2000);
		e.press(Emulator.FIRE);
		assertTrue((Boolean) e.callStatic(SM, "isEnabled"));
		e.press(Emulator.FIRE);
		assertFalse((Boolean) e.callStatic(SM, "isEnabled"));
		// The third FIRE turns sound back on; DOWN moves to the volume option.
		e.press(Emulator.FIRE);
		e.press(Emulator.DOWN);
		e.press(Emulator.FIRE);
		// Volume levels cycle 1, 2, 0: level 2 sets volume 100 and level 0 sets volume 50.
		assertEquals(2, e.call(music, "getVolumeLevel"));
		assertEquals(100, sm("volume"));
		e.press(Emulator.FIRE);
		assertEquals(0, e.call(music, "getVolumeLevel"));
		assertEquals(50, sm("volume"));
		e.press(Emulator.UP);
		assertEquals(0, e.gameField("optionIndex"));
		// Back returns to the main menu (state 6), where the menu music plays because sound is on.
		e.press(Emulator.SOFT_RIGHT);
		assertEquals(6, e.state());
		waitActive("/music/1.mid");

		e.stop();
		// The second restart reads the file store, so level 0 and volume 50 survive it.
		e = Emulator.toMainMenu(false, "file");
		assertEquals(0, e.call(e.callStatic("unnamed.MusicPlayer", "getInstance"), "getVolumeLevel"));
		assertEquals(50, sm("volume"));
		assertTrue(e.errors().isEmpty());
		e.stop();
		// Null so that stopGame does not stop this emulator again.
		e = null;
	}
}
