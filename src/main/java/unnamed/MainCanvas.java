package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.main.GameMain;

/**
 * The full-screen canvas. It paints the current GameMain and feeds keys and soft-key touches to
 * KeyInput.
 */
final class MainCanvas extends Canvas {
	private int touchKey;

	MainCanvas() {
		SaveStore.setPainter(new Painter());
	}

	protected final void paint(Graphics g) {
		// Under the game loop's lock, so a frame never draws half-updated state.
		synchronized (SaveStore.gameLoop) {
			GameMain game = SaveStore.getCurrentGame();
			if (game != null) {
				Painter painter = SaveStore.getPainter();
				painter.setGraphics(g);
				game.render(painter);
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		KeyInput.keyDown(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		KeyInput.keyUp(keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		TouchArea area = TouchArea.find(x, y);
		if (area != null) {
			this.touchKey = area.getKeyCode();
			KeyInput.keyDown(this.touchKey);
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (this.touchKey != 0) {
			KeyInput.keyUp(this.touchKey);
			this.touchKey = 0;
		}
	}

	protected final void showNotify() {
		// A landscape canvas stays paused until sizeChanged sees portrait again.
		if (!SaveStore.isPaused()) {
			SaveStore.resumeGame();
		}
	}

	protected final void hideNotify() {
		SaveStore.pauseGame();
	}

	protected final void sizeChanged(int w, int h) {
		SaveStore.checkOrientation();
		if (!SaveStore.isPaused() && SaveStore.isSuspended()) {
			SaveStore.resumeGame();
		}
	}
}
