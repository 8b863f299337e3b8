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
		while (!SaveStore.isFlagG()) {
			long start = System.currentTimeMillis();
			// The lock of pauseGame and resumeGame; nothing ticks while they run or while
			// suspended.
			synchronized (SaveStore.onPauseCallback) {
				GameMain pending = SaveStore.getPendingMidlet();
				if (pending != null) {
					SaveStore.setCurrentMidlet(pending);
					SaveStore.clearPendingMidlet();
					pending.startGame();
				}
				if (!SaveStore.isRunning()) {
					KeyInput.update();
					SaveStore.getCurrentMidlet().update();
					SoundManager.update();
				}
			}
			// Outside the lock: the event thread that paints may be waiting for it in hideNotify.
			SaveStore.onResumeCallback.repaint();
			SaveStore.onResumeCallback.serviceRepaints();
			long wait = SaveStore.getFrameTime() - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		SaveStore.getCurrentMidlet().showSplash();
		MFMain.getInstance().notifyDestroyed();
	}
}
