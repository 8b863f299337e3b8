/*
 * Runs a polling background thread that performs one loading stage per request. A caller picks the
 * stage with setStage and then calls request. The run loop sees pending, does that stage's work,
 * then clears pending, so isPending reads false once the work is done. Stage 0 resets and reloads
 * Progress and opens the loading screen data and soft-key touch areas. Stage 1 builds the dimming
 * shade, menu sprite map, arrows, movers and opening scene. Stages 2 and 3 swap sprite map images
 * 26..34 and 35..50 against each other, and all results go into GameMain through its static
 * setters.
 */
package game.main;

import unnamed.DataFile;
import unnamed.LevelState;
import unnamed.TouchArea;

import javax.microedition.lcdui.game.Sprite;

// 后台加载线程，负责在 GameMain 主循环之外加载资源。
final class LoaderThread extends Thread {

	/**
	 * Selects the branch that run executes. It is read only once pending is seen, so it must be
	 * set before request.
	 */
	private volatile int stage;
	/**
	 * Set by request and cleared by run after the stage's work. It is volatile so the polling
	 * thread and callers see each other's writes.
	 */
	private volatile boolean pending;
	private GameMain game;

	LoaderThread(final GameMain game) {
		this.game = game;
	}

	public final void setStage(final int stage) {
		this.stage = stage;
	}

	public final void request() {
		this.pending = true;
	}

	public final boolean isPending() {
		return this.pending;
	}

	public final void run() {
		super.run();
		while (true) {
			if (this.pending) {
				switch (this.stage) {
				case 0:
					Progress.getInstance().reset();
					Progress.getInstance().load();
					GameMain.setLoadingData(game, new DataFile());
					GameMain.getLoadingData(game).open("/loading/loading.dat", null,
							null);
					GameMain.setLeftSoftArea(game, new TouchArea(0, 280, 40, 40,
							1));
					GameMain.setRightSoftArea(game, new TouchArea(200, 280, 40, 40,
							2));
					break;
				case 1:
					GameMain.setShadePixels(game, new int[4800]);
					for (int i = 0; i < GameMain.getShadePixels(this.game).length; ++i) {
						// Every pixel is 0xAA000000, black at alpha 170: the dimming shade.
						GameMain.getShadePixels(this.game)[i] = -1442840576;
					}
					GameMain.setSpriteMap(game, new DataFile());
					GameMain.getSpriteMap(game).open("/menu/menu.dat", null,
							new int[0]);
					GameController.getInstance().loadSpriteSheets();
					// Images from 35 up to the map's image count are loaded here. Stage 2 later
					// unloads 35..50 in favour of 26..34, and stage 3 reverses that.
					for (int i = 35; i < GameMain.getSpriteMap(this.game)
							.getImageCount(); ++i) {
						GameMain.getSpriteMap(this.game).loadImage(i);
					}
					// Arrows and movers are built once and reused on later stage-1 runs.
					if (GameMain.getArrows(this.game) == null) {
						GameMain.setArrows(this.game, new LevelState[2]);
						for (int j = 0; j < GameMain.getArrows(this.game).length; ++j) {
							GameMain.getArrows(this.game)[j] = new LevelState(
									GameMain.getSpriteMap(this.game));
							GameMain.getArrows(this.game)[j].setSprite(20);
							// Arrow j gets sequence 2*j, so the two arrows use sequences 0 and 2.
							GameMain.getArrows(this.game)[j].setSequence(0 + (j
									<< 1));
						}
					}
					if (GameMain.getMovers(this.game) == null) {
						GameMain.setMovers(this.game, new LevelState[2]);
						for (int k = 0; k < GameMain.getMovers(this.game).length; ++k) {
							GameMain.getMovers(this.game)[k] = new LevelState(
									GameMain.getSpriteMap(this.game));
							GameMain.getMovers(this.game)[k].setSprite(0);
							GameMain.getMovers(this.game)[k].setSequence(0);
							GameMain.getMovers(this.game)[k].setLooping(true);
						}
					}
					// This sits outside the null check, so the second mover is mirrored on every
					// stage-1 run, even when reused.
					GameMain.getMovers(this.game)[1].setTransform(Sprite.TRANS_MIRROR);
					OpeningScene.getInstance().load();
					break;
				case 2:
					for (int l = 35; l < 51; ++l) {
						GameMain.getSpriteMap(this.game).unload(l);
					}
					// Collecting between the unload and load loops gives the VM a chance to
					// reclaim the old images before new ones are allocated.
					System.gc();
					for (int n = 26; n < 35; ++n) {
						GameMain.getSpriteMap(this.game).loadImage(n);
					}
					GameController.getInstance().loadLevel();
					break;
				case 3:
					for (int n2 = 26; n2 < 35; ++n2) {
						GameMain.getSpriteMap(this.game).unload(n2);
					}
					System.gc();
					for (int n3 = 35; n3 < 51; ++n3) {
						GameMain.getSpriteMap(this.game).loadImage(n3);
					}
					break;
				}
				// pending clears only after the stage's work, so isPending stays true for its
				// whole duration. A stage number with no case just clears it.
				this.pending = false;
			}
			// Yielding on every pass lets other threads run while this loop polls.
			Thread.yield();
		}
	}
}
