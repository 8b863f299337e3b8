/*
 * Holds the static state of the app's run loop and its saved data. startCanvas creates the pending
 * game, shows the canvas and starts the loop thread. pauseGame and resumeGame toggle suspension
 * under a shared lock, and checkOrientation pauses whenever the screen is not in portrait. Saved
 * data lives in one in-memory Hashtable: loadRecords fills it from record 1 of the "rms" store,
 * and writeRecord rewrites that record in full on every write.
 */
package unnamed;

import com.calvotor.mobile.framework.MFMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import game.main.GameMain;

public final class SaveStore {
	private static Painter painter;
	private static boolean paused;
	private static boolean suspended;
	private static long frameTimeMillis;
	private static boolean quitRequested;
	private static GameMain currentGame;
	private static GameMain pendingGame;
	private static int counter;
	private static boolean flagK;
	private static boolean flagL;
	protected static Runnable gameLoop = new GameLoop();
	protected static MainCanvas canvas = new MainCanvas();
	private static String lastMessage;
	/**
	 * Seeds an empty store so that record 1 exists; read back as an int count, it holds no
	 * entries.
	 */
	private static final byte[] emptyRecord = new byte[4];
	private static Hashtable recordCache;
	private static RecordStore recordStore;

	private static final void vibrate(int milliseconds) {
		Display.getDisplay(MFMain.getInstance()).vibrate(milliseconds);
	}

	/**
	 * Failures from platformRequest are printed and swallowed.
	 */
	public static final void openUrl(String url, boolean flag) {
		try {
			MFMain.getInstance().platformRequest(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The canvas is made full screen and current before the thread running gameLoop starts.
	 */
	public static final void startCanvas() {
		// The game is only pending here; currentGame stays unchanged until setCurrentGame.
		pendingGame = MFMain.getInstance().createGame();
		paused = false;
		SaveStore.canvas.setFullScreenMode(true);
		Display.getDisplay(MFMain.getInstance()).setCurrent(SaveStore.canvas);
		new Thread(gameLoop).start();
	}

	public static final void pauseGame() {
		// Holds the same lock as resumeGame. suspended makes repeated calls no-ops until resumeGame
		// clears it.
		synchronized (gameLoop) {
			if (!suspended) {
				flagK = false;
				// A duration of 0 stops any vibration in progress.
				vibrate(0);
				KeyInput.reset();
				SoundManager.pause();
				suspended = true;
			}
		}
	}

	/**
	 * Does nothing unless pauseGame has set suspended.
	 */
	public static final void resumeGame() {
		synchronized (gameLoop) {
			if (suspended) {
				KeyInput.reset();
				SoundManager.resume();
				if (currentGame != null) {
					currentGame.onResume();
				}
				suspended = false;
			}
		}
	}

	public static final void requestQuit() {
		quitRequested = true;
	}

	public static final InputStream openResourceStream(String name) {
		InputStream stream = null;

		try {
			// Returns null when loading throws, and getResourceAsStream also yields null for a
			// missing resource.
			stream = Runtime.getRuntime().getClass().getResourceAsStream(name);
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("Error on loading: ").append(name).toString());
		}

		return stream;
	}

	public static final byte[] readRecord(String key) {
		// Reads only the cache, so loadRecords must have run first; an unknown key gives null.
		return (byte[]) recordCache.get(key);
	}

	public static final void writeRecord(String key, byte[] data) {
		// The cache is updated first, so readRecord sees the new data even if the store write
		// fails.
		recordCache.put(key, data);

		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;

		try {
			recordStore = RecordStore.openRecordStore("rms", true);

			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// Layout: the entry count, then for each entry its UTF key, byte length and bytes;
			// loadRecords reads them in the same order.
			dos.writeInt(recordCache.size());

			Enumeration keys = recordCache.keys();

			// Bounded by size but drawing keys from the enumeration, which matches only while the
			// table is not changed meanwhile.
			for (int i = 0; i < recordCache.size(); i++) {
				String k = (String) keys.nextElement();
				byte[] d = (byte[]) recordCache.get(k);

				dos.writeUTF(k);
				dos.writeInt(d.length);
				dos.write(d);
			}

			dos.flush();

			byte[] recordData = baos.toByteArray();

			// Overwrites record 1, the record that loadRecords creates when the store is empty.
			recordStore.setRecord(1, recordData, 0, recordData.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Closing sits outside the try, so it runs even after a failed write; errors here are
		// ignored.
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}

		try {
			dos.close();
		} catch (Exception e) {
		}

		try {
			baos.close();
		} catch (Exception e) {
		}
	}

	static void setPainter(Painter painter) {
		SaveStore.painter = painter;
	}

	static void clearPausedFlag() {
		paused = false;
	}

	static void clearSuspendedFlag() {
		suspended = false;
	}

	static void clearQuitRequest() {
		quitRequested = false;
	}

	static void setFrameTime(long timeMillis) {
		frameTimeMillis = timeMillis;
	}

	static void loadRecords() {
		// Loads only once; later calls keep the existing cache.
		if (recordCache == null) {
			recordCache = new Hashtable();

			DataInputStream dis = null;
			ByteArrayInputStream bais = null;

			try {
				recordStore = RecordStore.openRecordStore("rms", true);

				if (recordStore.getNumRecords() <= 0) {
					recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
				}

				byte[] data = recordStore.getRecord(1);

				bais = new ByteArrayInputStream(data);
				dis = new DataInputStream(bais);

				int count = dis.readInt();

				for (int i = 0; i < count; i++) {
					String key = dis.readUTF();
					int length = dis.readInt();
					byte[] bytes = new byte[length];

					int offset = 0;

					while ((offset = dis.read(bytes, offset, length - offset)) < length) {
					}

					recordCache.put(key, bytes);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}

			try {
				dis.close();
			} catch (Exception e) {
			}

			try {
				bais.close();
			} catch (Exception e) {
			}
		}
	}

	static void setFlagL() {
		flagL = true;
	}

	static void clearFlagK() {
		flagK = false;
	}

	static boolean isQuitRequested() {
		return quitRequested;
	}

	static GameMain getCurrentGame() {
		return currentGame;
	}

	static long getFrameTime() {
		return frameTimeMillis;
	}

	static String getLastMessage() {
		return lastMessage;
	}

	// Pauses the game whenever the canvas is not taller than it is wide.
	static void checkOrientation() {
		if (!(canvas.getWidth() < canvas.getHeight())) {
			// paused is set before pauseGame, which acts only if not already suspended.
			paused = true;
			pauseGame();
		} else {
			// Returning to portrait clears paused but leaves suspended for resumeGame to clear.
			paused = false;
		}
	}

	static boolean isPaused() {
		return paused;
	}

	static Painter getPainter() {
		return painter;
	}

	static boolean isFlagL() {
		return flagL;
	}

	static int zero() {
		return 0;
	}

	static long zeroLong() {
		return 0L;
	}

	static void resetCounter() {
		counter = 0;
	}

	static boolean alwaysFalse() {
		return false;
	}

	static void vibrateDefault() {
		// Half a second, since vibrate takes milliseconds.
		vibrate(500);
	}

	static GameMain getPendingGame() {
		return pendingGame;
	}

	static void setCurrentGame(GameMain game) {
		currentGame = game;
	}

	static void clearPendingGame() {
		pendingGame = null;
	}

	static boolean isSuspended() {
		return suspended;
	}
}
