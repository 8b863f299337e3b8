package unnamed;

import com.calvotor.mobile.framework.MFMain;

import game.main.GameMain;

/**
 * The game loop. It loads the save records and sound, hands the pending GameMain over, ticks it
 * once per frame until the quit flag is set, then ends the MIDlet.
 */
final class GameLoop implements Runnable {
	private static final long DEFAULT_FRAME_TIME = 66;

	public final void run() {
		SaveStore.loadRecords();
		SoundManager.init();
		if (SaveStore.getFrameTime() == 0) {
			SaveStore.setFrameTime(DEFAULT_FRAME_TIME);
		}
		while (!SaveStore.isQuitRequested()) {
			long start = System.currentTimeMillis();
			// The lock of pauseGame and resumeGame; nothing ticks while they run or while
			// suspended.
			synchronized (SaveStore.gameLoop) {
				GameMain pending = SaveStore.getPendingGame();
				if (pending != null) {
					SaveStore.setCurrentGame(pending);
					SaveStore.clearPendingGame();
					pending.startGame();
				}
				if (!SaveStore.isSuspended()) {
					KeyInput.update();
					SaveStore.getCurrentGame().update();
					SoundManager.update();
				}
			}
			// Outside the lock: the event thread that paints may be waiting for it in hideNotify.
			SaveStore.canvas.repaint();
			SaveStore.canvas.serviceRepaints();
			long wait = SaveStore.getFrameTime() - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		SaveStore.getCurrentGame().openLink();
		MFMain.getInstance().notifyDestroyed();
	}
}
