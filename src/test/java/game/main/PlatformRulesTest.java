/*
 * Checks the platform rules the game relies on, against one shared MIDlet parked at the sound
 * question. The loop and sound must pause while the canvas is hidden or the screen is landscape,
 * and resume afterwards. Each key mask must read as pressed for one update and held until
 * released, and ValueRange must clamp and restart. The class setup starts the emulator once, and
 * every test reaches the game's statics through it by reflection. So each test must leave the
 * canvas current, the screen portrait and the keys reset for the next.
 */
package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Rules of the platform layer that the jobs rest on, in one MIDlet waiting at the sound question. */
public class PlatformRulesTest {
	/**
	 * Shared by all tests: set once in startToSoundQuestion and stopped in stop.
	 */
	private static Emulator e;

	@BeforeClass
	public static void startToSoundQuestion() {
		e = Emulator.start();
		e.waitFor("the sound question", 20000, new Emulator.Condition() {
			public boolean test() throws Exception {
				// SplashScreen state 2 is the sound question; the setup waits up to 20 s for it,
				// and no test answers it, so the MIDlet stays on that screen.
				return ((Integer) e.staticField("unnamed.SplashScreen", "state")).intValue() == 2;
			}
		});
	}

	@AfterClass
	public static void stop() {
		e.stop();
	}

	// SplashScreen.update stamps previousTime on every tick of the loop.
	private static long lastTick() throws Exception {
		return ((Long) e.staticField("unnamed.SplashScreen", "previousTime")).longValue();
	}

	private static boolean key(String method, int mask) throws Exception {
		return ((Boolean) e.callStatic("unnamed.KeyInput", method, Integer.valueOf(mask))).booleanValue();
	}

	@Test
	public void hidingTheCanvasPausesTheLoopAndShowingResumesIt() throws Exception {
		Display display = MIDletBridge.getMIDletAccess(e.midlet()).getDisplayAccess().getDisplay();
		// Kept so the same canvas can be made current again after the Form has hidden it.
		Displayable canvas = display.getCurrent();
		display.setCurrent(new Form("call"));
		e.frames(3);
		assertEquals("paused", Boolean.TRUE, e.staticField("unnamed.SaveStore", "suspended"));
		assertEquals("sound paused", Boolean.TRUE, e.staticField("unnamed.SoundManager", "paused"));
		// Taken after the pause has settled, so an unchanged value after four more frames shows
		// the loop stopped ticking.
		long tick = lastTick();
		e.frames(4);
		assertEquals("no tick while hidden", tick, lastTick());
		display.setCurrent(canvas);
		e.frames(3);
		assertEquals("resumed", Boolean.FALSE, e.staticField("unnamed.SaveStore", "suspended"));
		assertEquals("sound resumed", Boolean.FALSE, e.staticField("unnamed.SoundManager", "paused"));
		// The stamp must move past the one taken while the canvas was hidden.
		assertTrue("ticks again", lastTick() > tick);
		assertEquals("[]", e.errors().toString());
	}

	// Resizes the device screen and tells the canvas, as MicroEmulator's resizable window does.
	private static void resize(int w, int h) {
		J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		// Both the display and the paintable area change so the canvas reports the new size;
		// sizeChanged then tells it, and three frames let the loop react.
		d.setDisplayRectangle(new Rectangle(0, 0, w, h));
		d.setDisplayPaintable(new Rectangle(0, 0, w, h));
		MIDletBridge.getMIDletAccess(e.midlet()).getDisplayAccess().sizeChanged();
		e.frames(3);
	}

	@Test
	public void landscapePausesUntilPortraitAgain() throws Exception {
		try {
			// Width above height is landscape.
			resize(320, 240);
			assertEquals("paused", Boolean.TRUE, e.staticField("unnamed.SaveStore", "suspended"));
			long tick = lastTick();
			e.frames(3);
			assertEquals("no tick in landscape", tick, lastTick());
		} finally {
			// Restored in finally so the shared MIDlet is portrait again for later tests even when
			// an assertion fails.
			resize(240, 320);
		}
		assertEquals("resumed", Boolean.FALSE, e.staticField("unnamed.SaveStore", "suspended"));
		assertEquals("[]", e.errors().toString());
	}

	@Test
	public void eachPlayKeyIsPressedForExactlyOneTickWhileHeld() throws Exception {
		// Key codes of the README's keys and the masks the screens test them with.
		int[][] keys = { { Emulator.UP, 260 }, { Emulator.num(2), 260 }, { Emulator.DOWN, 16392 },
				{ Emulator.num(8), 16392 }, { Emulator.LEFT, 1040 }, { Emulator.num(4), 1040 },
				{ Emulator.RIGHT, 4128 }, { Emulator.num(6), 4128 }, { Emulator.FIRE, 2112 },
				{ Emulator.num(5), 2112 }, { Emulator.SOFT_LEFT, 1 }, { Emulator.SOFT_RIGHT, 2 } };
		// Under the loop's lock, so the loop neither latches nor reads these keys.
		synchronized (e.staticField("unnamed.SaveStore", "gameLoop")) {
			try {
				for (int[] k : keys) {
					String what = "key " + k[0];
					// Each round checks the full cycle. Down then update reads pressed and held,
					// and a second update keeps held only. Up then update clears both, and a fresh
					// down reads pressed again, so a held key fires once per press.
					e.callStatic("unnamed.KeyInput", "keyDown", Integer.valueOf(k[0]));
					e.callStatic("unnamed.KeyInput", "update");
					assertTrue(what, key("isPressed", k[1]) && key("isHeld", k[1]));
					e.callStatic("unnamed.KeyInput", "update");
					assertFalse(what + " pressed twice", key("isPressed", k[1]));
					assertTrue(what + " held", key("isHeld", k[1]));
					e.callStatic("unnamed.KeyInput", "keyUp", Integer.valueOf(k[0]));
					e.callStatic("unnamed.KeyInput", "update");
					assertFalse(what + " released", key("isHeld", k[1]) || key("isPressed", k[1]));
					e.callStatic("unnamed.KeyInput", "keyDown", Integer.valueOf(k[0]));
					e.callStatic("unnamed.KeyInput", "update");
					assertTrue(what + " pressed again", key("isPressed", k[1]));
					e.callStatic("unnamed.KeyInput", "keyUp", Integer.valueOf(k[0]));
					e.callStatic("unnamed.KeyInput", "update");
				}
			} finally {
				// Clears latched keys so the loop, once the lock is released, sees none of these
				// presses.
				e.callStatic("unnamed.KeyInput", "reset");
			}
		}
	}

	@Test
	public void valueRangeClampsFillsAndRestartsAsTheTweensUseIt() throws Exception {
		Object r = e.newInstance("unnamed.ValueRange");
		e.call(r, "setMax", Integer.valueOf(3));
		for (int i = 0; i < 3; i++) {
			assertEquals(Boolean.FALSE, e.call(r, "isFull"));
			e.call(r, "addValue", Integer.valueOf(1));
		}
		assertEquals(Boolean.TRUE, e.call(r, "isFull"));
		// A fourth add past max 3 stays at 3, with 0 remaining.
		e.call(r, "addValue", Integer.valueOf(1));
		assertEquals("clamped at max", 3, e.call(r, "getValue"));
		assertEquals(0, e.call(r, "getRemaining"));
		// Subtracting 5 from 3 stops at 0, leaving all 3 remaining.
		e.call(r, "addValue", Integer.valueOf(-5));
		assertEquals("clamped at 0", 0, e.call(r, "getValue"));
		assertEquals(3, e.call(r, "getRemaining"));
		e.call(r, "setValue", Integer.valueOf(2));
		// Raising the max after setValue(2) drops the value back to 0 instead of keeping 2.
		e.call(r, "setMax", Integer.valueOf(50));
		assertEquals("setMax restarts", 0, e.call(r, "getValue"));
		assertEquals(Boolean.FALSE, e.call(r, "isFull"));
	}
}
