/*
 * Runs the MIDlet from start to the main menu and out again, each test in its own emulator that is
 * stopped afterwards. A static listener on MicroEmulator's messages collects the URLs the MIDlet
 * asks the device to open. The list is cleared before each test, so an exit can be checked for
 * opening exactly one link or none. Game states are read as numbers through Emulator, with 6 the
 * main menu that the back presses return to.
 */
package game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Start to the main menu, and the two ways out. Each runs its own MIDlet. */
public class PlatformTest {
	// URLs the MIDlet asked the device to open (MicroEmulator's headless platformRequest reports them).
	private static final List<String> links = new ArrayList<String>();
	/**
	 * Set by each test; still null if a test fails before starting one, which stop checks.
	 */
	private Emulator e;

	@BeforeClass
	public static void listenForLinks() {
		// Registered once for the class; the listener outlives each test, so clearLinks empties
		// the list instead.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				if (text != null && text.indexOf("handle the following URL") >= 0) {
					// The message may arrive on a thread other than the test's, so the list is
					// only touched under its lock.
					synchronized (links) {
						links.add(text);
					}
				}
			}
		});
	}

	@Before
	public void clearLinks() {
		synchronized (links) {
			links.clear();
		}
	}

	@After
	public void stop() {
		if (e != null) {
			e.stop();
		}
	}

	private int splashState() throws Exception {
		return ((Integer) e.staticField("unnamed.SplashScreen", "state")).intValue();
	}

	private int menuIndex() throws Exception {
		return ((Integer) e.gameField("menuIndex")).intValue();
	}

	private void waitLinkAndEnd() {
		e.waitFor("the MIDlet to end and open the link", 3000, new Emulator.Condition() {
			public boolean test() {
				synchronized (links) {
					// Requires exactly one link together with the MIDlet's end, so an exit that
					// opened two would time out here.
					return e.isDestroyed() && links.size() == 1;
				}
			}
		});
	}

	@Test
	public void startsThroughSoundQuestionToMainMenu() throws Exception {
		e = Emulator.start();
		e.waitFor("the sound question", 20000, new Emulator.Condition() {
			public boolean test() throws Exception {
				return splashState() == 2;
			}
		});
		Canvas canvas = (Canvas) e.staticField("unnamed.SaveStore", "canvas");
		assertEquals(240, canvas.getWidth());
		assertEquals(320, canvas.getHeight());
		e.press(Emulator.FIRE);
		assertEquals("fire answers sound on", Boolean.TRUE, e.staticField("unnamed.SoundManager", "enabled"));
		e.waitForState(4, 10000);
		e.waitForState(5, 20000);
		long end = System.currentTimeMillis() + 20000;
		// Presses the right soft key until state 5 gives way or 20 s pass; the assertion below
		// then requires state 6.
		while (e.state() == 5 && System.currentTimeMillis() < end) {
			e.press(Emulator.SOFT_RIGHT);
		}
		assertEquals(6, e.state());
		e.waitMenuReady();
		e.press(Emulator.RIGHT);
		assertEquals(1, menuIndex());
		e.waitMenuReady();
		e.press(Emulator.LEFT);
		assertEquals(0, menuIndex());
		// The frame draws, and without the red debug line of a wrong MIDlet-Version.
		int[] screen = e.screen();
		// 240 * 20 pixels are the top 20 rows of the 240-wide screen; alpha is masked off so only
		// pure red fails.
		for (int i = 0; i < 240 * 20; i++) {
			assertTrue("red debug line at " + i, (screen[i] & 0xFFFFFF) != 0xFF0000);
		}
		assertEquals("[]", e.errors().toString());
	}

	@Test
	public void leavesThroughExitPromptAndLastScreen() throws Exception {
		e = Emulator.toMainMenu();
		// The no-argument toMainMenu leaves sound disabled, as answering the question with the
		// right soft key does.
		assertEquals("right soft key answers sound off", Boolean.FALSE, e.staticField("unnamed.SoundManager", "enabled"));
		e.press(Emulator.SOFT_RIGHT);
		// The right soft key on the menu opens state 18, and a second right soft key leaves it.
		assertEquals(18, e.state());
		e.press(Emulator.SOFT_RIGHT);
		assertEquals("back returns", 6, e.state());
		e.waitMenuReady();
		e.press(Emulator.SOFT_RIGHT);
		e.press(Emulator.FIRE);
		assertEquals("the prompt opens on No", 6, e.state());
		e.waitMenuReady();
		e.press(Emulator.SOFT_RIGHT);
		// Left moves the prompt off No before fire, which leads to the last screen, state 2.
		e.press(Emulator.LEFT);
		e.press(Emulator.FIRE);
		assertEquals(2, e.state());
		e.frames(2);
		// The last screen waits for a key instead of ending by itself.
		assertFalse(e.isDestroyed());
		e.press(Emulator.SOFT_LEFT);
		waitLinkAndEnd();
		assertEquals("[]", e.errors().toString());
	}

	@Test
	public void leavesThroughMenuEntry2() throws Exception {
		e = Emulator.toMainMenu(true);
		e.selectMenu(2);
		assertEquals(3, e.state());
		e.press(Emulator.SOFT_RIGHT);
		assertEquals("back returns", 6, e.state());
		e.selectMenu(2);
		e.press(Emulator.FIRE);
		assertEquals("choice 1 returns", 6, e.state());
		e.selectMenu(2);
		// The menu music is playing here, so the exit below must stop it.
		assertTrue("menu music plays", e.staticField("unnamed.SoundManager", "activeTrack") != null);
		e.press(Emulator.LEFT);
		e.press(Emulator.FIRE);
		waitLinkAndEnd();
		assertNull("sound stopped", e.staticField("unnamed.SoundManager", "activeTrack"));
		assertEquals("[]", e.errors().toString());
	}

	@Test
	public void lastScreenRightSoftKeyEndsWithoutLink() throws Exception {
		e = Emulator.start();
		e.waitForState(1, 10000);
		// Jumps straight to the last screen from state 1 by setting the game's state field.
		e.setField(e.gameMain(), "state", Integer.valueOf(2));
		e.frames(2);
		e.press(Emulator.SOFT_RIGHT);
		e.waitFor("the MIDlet to end", 3000, new Emulator.Condition() {
			public boolean test() {
				return e.isDestroyed();
			}
		});
		// A few more frames let any late link message arrive before checking that none came.
		e.frames(3);
		synchronized (links) {
			assertEquals("[]", links.toString());
		}
		assertEquals("[]", e.errors().toString());
	}
}
