package game.main;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode inside the test JVM, at 240x320 with the
 * descriptor of src/main/jad. The game is loaded by MicroEmulator's MIDlet class loader, so its
 * classes (and their statics) are NOT the ones the test itself sees: reach them only through
 * this class (gameClass, staticField, field, call, ...).
 */
public final class Emulator {
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	/** Key code of digit key d ('0' to '9'). */
	public static int num(int d) {
		return '0' + d;
	}

	/** A condition polled by waitFor; reflection errors may be thrown. */
	public interface Condition {
		boolean test() throws Exception;
	}

	private final MIDlet midlet;
	private final ClassLoader loader;
	private final List<Throwable> errors = new ArrayList<Throwable>();
	// The emulator whose errors the one appender collects. Logger's appender list is not thread
	// safe: adding or removing while a MIDlet thread logs throws there, so it is added once, before
	// any MIDlet runs.
	// (Until start has made it, the errors go to starting, whose lock guards all these lists.)
	private static volatile Emulator current;
	private static final List<Throwable> starting = new ArrayList<Throwable>();
	static {
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent event) {
				if (event.getThrowable() != null) {
					synchronized (starting) {
						(current != null ? current.errors : starting).add(event.getThrowable());
					}
				}
			}
		});
	}

	private Emulator(MIDlet midlet) {
		this.midlet = midlet;
		this.loader = midlet.getClass().getClassLoader();
	}

	/** Starts the game with an empty in-memory record store. */
	public static Emulator start() {
		return start("memory");
	}

	/** Starts the game; rms is "memory" or "file" (MicroEmulator's --rms). */
	public static Emulator start(String rms) {
		String jad = new File("src/main/jad/game.jad").getAbsolutePath();
		Emulator.current = null;
		synchronized (starting) {
			starting.clear();
		}
		Headless.main(new String[] { "--rms", rms, "--resizableDevice", "240", "320", "--propertiesjad", jad,
				"game.main.MIDlet" });
		MIDlet current = MIDletBridge.getCurrentMIDlet();
		if (current == null || !"game.main.MIDlet".equals(current.getClass().getName())) {
			throw new IllegalStateException("MicroEmulator did not start game.main.MIDlet: " + current);
		}
		if (current.getClass().getClassLoader() == Emulator.class.getClassLoader()) {
			throw new IllegalStateException("game.main.MIDlet was not loaded by MicroEmulator's MIDlet class loader");
		}
		Emulator emulator = new Emulator(current);
		synchronized (starting) {
			emulator.errors.addAll(starting);
			Emulator.current = emulator;
		}
		return emulator;
	}

	/** Starts with memory RMS, answers the sound question with sound off and walks to the main menu. */
	public static Emulator toMainMenu() {
		return toMainMenu(false);
	}

	/**
	 * Starts with memory RMS, answers the sound question (sound on: left soft key, off: right), waits
	 * through loading, skips the opening with the right soft key (and any key on its prompt) and returns
	 * once the main menu (state 6) takes keys.
	 */
	public static Emulator toMainMenu(boolean sound) {
		return toMainMenu(sound, "memory");
	}

	/** As toMainMenu(sound), with the given record store (rms as for start(rms)). */
	public static Emulator toMainMenu(boolean sound, String rms) {
		final Emulator e = start(rms);
		e.waitFor("the sound question", 20000, new Condition() {
			public boolean test() throws Exception {
				return ((Integer) e.staticField("unnamed.SplashScreen", "state")).intValue() == 2;
			}
		});
		e.press(sound ? SOFT_LEFT : SOFT_RIGHT);
		e.waitForState(5, 30000);
		long end = System.currentTimeMillis() + 30000;
		while (e.stateOrMinus() == 5 && System.currentTimeMillis() < end) {
			e.press(SOFT_RIGHT);
		}
		e.waitForState(6, 1000);
		e.waitMenuReady();
		return e;
	}

	/**
	 * On a level's screen (state 17), before its text is fired through: enters the level as one
	 * already seen, so no tutorial waits for its steps (LevelsTest plays them).
	 */
	public void skipTutorial() throws Exception {
		setField(callStatic("game.main.Progress", "getInstance"), "frontier", false);
	}

	/** Waits until the main-menu cursor is back on its resting sequence (keys count again). */
	public void waitMenuReady() {
		waitFor("the main-menu cursor", 5000, new Condition() {
			public boolean test() throws Exception {
				return state() == 6 && ((Integer) call(gameField("cursor"), "getSequence")).intValue() == 1;
			}
		});
	}

	/** On the main menu: moves the highlight to entry (GameMain's case menuIndex + 1, 1 to 7) and presses fire. */
	public void selectMenu(int entry) throws Exception {
		while (((Integer) gameField("menuIndex")).intValue() + 1 != entry) {
			waitMenuReady();
			press(RIGHT);
		}
		waitMenuReady();
		press(FIRE);
	}

	/**
	 * Ends the game as its destroyApp does (sets the quit flag: the loop ends and calls
	 * notifyDestroyed), waits for that, and stops the game's loader thread, which never ends by
	 * itself. Calling destroyApp through MicroEmulator instead would drop the MIDlet context at
	 * once and let the still running loop's notifyDestroyed hit the next started MIDlet.
	 */
	public void stop() {
		try {
			if (!isDestroyed()) {
				callStatic("unnamed.SaveStore", "requestQuit");
				long end = System.currentTimeMillis() + 5000;
				while (!isDestroyed() && System.currentTimeMillis() < end) {
					sleep(20);
				}
				// The loop is dead (e.g. an exception ended it): destroy through MicroEmulator.
				if (!isDestroyed() && MIDletBridge.getMIDletContext(midlet) != null) {
					MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getClassLoader() == loader) {
					try {
						Thread.class.getMethod("stop").invoke(t);
					} catch (Throwable ignored) {
						// Thread.stop is gone on newer JDKs; the thread then spins until the JVM ends.
					}
				}
			}
		}
	}

	/** True once the MIDlet has called notifyDestroyed (MicroEmulator then shows its launcher). */
	public boolean isDestroyed() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	public MIDlet midlet() {
		return midlet;
	}

	/** The class loader holding the game's classes. */
	public ClassLoader loader() {
		return loader;
	}

	/** Throwables that MicroEmulator logged since start (e.g. an exception that ended a game thread). */
	public List<Throwable> errors() {
		synchronized (starting) {
			return new ArrayList<Throwable>(errors);
		}
	}

	/** Milliseconds per game frame (SaveStore's frame time; 66 until the loop has set it). */
	public long frameTime() {
		try {
			long t = ((Long) staticField("unnamed.SaveStore", "frameTimeMillis")).longValue();
			return t > 0 ? t : 66;
		} catch (Exception e) {
			return 66;
		}
	}

	// The display the key goes to; null once the MIDlet is destroyed.
	private DisplayAccess display() {
		if (isDestroyed() || MIDletBridge.getMIDletContext(midlet) == null) {
			return null;
		}
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		return display == null || display.getCurrent() == null ? null : display;
	}

	private DisplayAccess currentDisplay() {
		DisplayAccess display = display();
		if (display == null) {
			throw new IllegalStateException("the MIDlet has no current Displayable (not started, or destroyed)");
		}
		return display;
	}

	/** Presses keyCode, holds it for 3 frames, releases it and waits 2 frames. */
	public void press(int keyCode) {
		press(keyCode, 3);
	}

	/** Presses keyCode, holds it for the given number of frames, releases it and waits 2 frames. */
	public void press(int keyCode, int frames) {
		currentDisplay().keyPressed(keyCode);
		sleep(frames * frameTime());
		DisplayAccess display = display();
		if (display != null) {
			display.keyReleased(keyCode);
		}
		sleep(2 * frameTime());
	}

	/** A touch at (x, y), held for 3 frames. */
	public void tap(int x, int y) {
		currentDisplay().pointerPressed(x, y);
		sleep(3 * frameTime());
		DisplayAccess display = display();
		if (display != null) {
			display.pointerReleased(x, y);
		}
		sleep(2 * frameTime());
	}

	/**
	 * Draws one frame as the canvas does (GameMain.render through a Painter, under the loop's lock)
	 * into a 240x320 image and returns its pixels (0xAARRGGBB). Unlike the canvas's own paint,
	 * whose exceptions MicroEmulator only prints, an exception here reaches the caller.
	 */
	public int[] screen() throws Exception {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
		Object painter = newInstance("unnamed.Painter");
		call(painter, "setGraphics", image.getGraphics());
		synchronized (staticField("unnamed.SaveStore", "gameLoop")) {
			call(gameMain(), "render", painter);
		}
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	/** Waits for the given number of frames. */
	public void frames(int frames) {
		sleep(frames * frameTime());
	}

	/** Polls the condition every 10 ms; throws AssertionError after timeoutMillis. */
	public void waitFor(String what, long timeoutMillis, Condition condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		Exception last = null;
		while (true) {
			try {
				if (condition.test()) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				AssertionError error = new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what
						+ " (GameMain state " + stateOrMinus() + ", errors " + errors() + ")");
				if (last != null) {
					error.initCause(last);
				}
				throw error;
			}
			sleep(10);
		}
	}

	/** Waits until GameMain's state equals state. */
	public void waitForState(final int state, long timeoutMillis) {
		waitFor("GameMain state " + state, timeoutMillis, new Condition() {
			public boolean test() throws Exception {
				return state() == state;
			}
		});
	}

	/** GameMain.instance.state (the screen number). */
	public int state() throws Exception {
		return ((Integer) field(gameMain(), "state")).intValue();
	}

	private int stateOrMinus() {
		try {
			return state();
		} catch (Exception e) {
			return -1;
		}
	}

	/** The running GameMain (its static instance), or null before the MIDlet made one. */
	public Object gameMain() throws Exception {
		return staticField("game.main.GameMain", "instance");
	}

	/** A field of the running GameMain. */
	public Object gameField(String name) throws Exception {
		return field(gameMain(), name);
	}

	/** The game's class of that name, as loaded by the MIDlet class loader. */
	public Class<?> gameClass(String className) throws ClassNotFoundException {
		return Class.forName(className, true, loader);
	}

	/** A static field (any visibility) of a game class. */
	public Object staticField(String className, String name) throws Exception {
		return findField(gameClass(className), name).get(null);
	}

	/** A field (any visibility, declared here or in a superclass) of a game object. */
	public Object field(Object target, String name) throws Exception {
		return findField(target.getClass(), name).get(target);
	}

	/** Sets a field (any visibility) of a game object. */
	public void setField(Object target, String name, Object value) throws Exception {
		findField(target.getClass(), name).set(target, value);
	}

	/** A new instance of a game class, made by its constructor (any visibility) with that argument count. */
	public Object newInstance(String className, Object... args) throws Exception {
		for (java.lang.reflect.Constructor<?> c : gameClass(className).getDeclaredConstructors()) {
			if (c.getParameterTypes().length == args.length) {
				c.setAccessible(true);
				try {
					return MethodHandles.lookup().unreflectConstructor(c).invokeWithArguments(args);
				} catch (Exception e) {
					throw e;
				} catch (Error e) {
					throw e;
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			}
		}
		throw new NoSuchMethodException(className + ".<init>/" + args.length);
	}

	/** Calls a static method (any visibility) of a game class, chosen by name and argument count. */
	public Object callStatic(String className, String method, Object... args) throws Exception {
		return invoke(findMethod(gameClass(className), method, args.length), null, args);
	}

	/** Calls a method (any visibility) of a game object, chosen by name and argument count. */
	public Object call(Object target, String method, Object... args) throws Exception {
		return invoke(findMethod(target.getClass(), method, args.length), target, args);
	}

	// Through a method handle: Method.invoke would, after some calls, generate an accessor class
	// that the MIDlet class loader cannot load.
	private static Object invoke(Method m, Object target, Object[] args) throws Exception {
		MethodHandle handle = MethodHandles.lookup().unreflect(m);
		if (target != null) {
			handle = handle.bindTo(target);
		}
		try {
			return handle.invokeWithArguments(args);
		} catch (Exception e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(type.getName() + "." + name);
	}

	private static Method findMethod(Class<?> type, String name, int arity) throws NoSuchMethodException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == arity) {
					m.setAccessible(true);
					return m;
				}
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + "/" + arity);
	}

	private static String realHome;
	private static File tempHome;

	/** Points user.home, where MicroEmulator keeps its file record store, at a new temp dir. */
	public static void useTempHome() throws java.io.IOException {
		tempHome = java.nio.file.Files.createTempDirectory("rms").toFile();
		realHome = System.getProperty("user.home");
		System.setProperty("user.home", tempHome.getPath());
	}

	/** Gives user.home back and deletes the temp dir of useTempHome. */
	public static void restoreHome() {
		System.setProperty("user.home", realHome);
		delete(tempHome);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** The game's EntityRegistry entries (Tickers). */
	public java.util.Vector<?> entities() throws Exception {
		return (java.util.Vector<?>) field(staticField("unnamed.EntityRegistry", "instance"), "entities");
	}

	/** True while o has an entry in the game's EntityRegistry. */
	public boolean registered(Object o) throws Exception {
		for (Object t : entities()) {
			if (field(t, "owner") == o) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
