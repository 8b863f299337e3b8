/*
 * Plays the opening from /op/opening.dat as a grid of LevelState cells, one row per sprite and one
 * cell per sequence. load must run before update, draw or drawStatic, since they all index cells.
 * Each update advances every cell, scrolls two layer-1 cells in near the end of [0][1], and pauses
 * or resumes cells on key input. It also fills a white pixel buffer for a flash fade, and when
 * [1][7] finishes it frees most cells and sets done. draw paints the live cells plus the flash
 * overlay, while drawStatic paints four of the kept cells.
 */
package game.main;

import unnamed.DataFile;
import unnamed.KeyInput;
import unnamed.LevelState;
import unnamed.Painter;

public final class OpeningScene {

	// 开场演出场景
	private static OpeningScene instance;
	private DataFile dataFile;
	/**
	 * 4800 ints, which draw tiles as a 60x80 block. It is null once the scene ends.
	 */
	private int[] pixels;
	private LevelState[][] cells;
	private boolean done;
	/**
	 * {row, column} pairs that survive cleanup. After done, update still reads [0][1], [1][0] and
	 * [1][1], and drawStatic paints [0][0] and [1][0..2].
	 */
	private byte[][] keepCells;

	public static OpeningScene getInstance() {
		if (OpeningScene.instance == null) {
			OpeningScene.instance = new OpeningScene();
		}
		return OpeningScene.instance;
	}

	public OpeningScene() {
		this.cells = null;
		this.keepCells = new byte[][] { { 0, 1 }, { 0, 0 }, { 1, 2 }, {
				1, 0 }, { 1, 1 }, { 1, 12 } };
	}

	public final void load() {
		this.dataFile = new DataFile();
		this.dataFile.open("/op/opening.dat", null, null);
		final int layerCount = this.dataFile.getSpriteCount();
		this.cells = new LevelState[layerCount][];
		for (int n = 0; n < layerCount; ++n) {
			final int cellCount = this.dataFile.getSequenceCount(n);
			this.cells[n] = new LevelState[cellCount];
			for (int n2 = 0; n2 < cellCount; ++n2) {
				(this.cells[n][n2] = new LevelState(this.dataFile)).setSprite(n);
				this.cells[n][n2].setSequence(n2);
			}
		}
		// Cells [1][0..2] and [1][14] start hidden and looping, and update reveals them later.
		// Layer 1 needs at least 17 cells, because update reads [1][16].
		this.cells[1][0].setVisible(false);
		this.cells[1][0].setLooping(true);
		this.cells[1][1].setVisible(false);
		this.cells[1][1].setLooping(true);
		this.cells[1][2].setVisible(false);
		this.cells[1][2].setLooping(true);
		this.cells[1][14].setVisible(false);
		this.cells[1][14].setLooping(true);
		this.pixels = new int[4800];
		this.done = false;
	}

	public final void update() {
		boolean fastForward = false;
		// Once key 2 sets fastForward, the whole step runs again within this call. Only [1][16]
		// finishing clears it.
		do {
			for (int row = 0; row < this.cells.length; ++row) {
				for (int col = 0; col < this.cells[row].length; ++col) {
					if (this.cells[row][col] != null) {
						this.cells[row][col].advance();
					}
				}
			}
			// Within the last five frames of [0][1], each call moves both cells 2 pixels left.
			final int frameCount = this.cells[0][1].getFrameCount();
			if (this.cells[0][1].getFrame() >= frameCount - 5) {
				this.cells[1][0].setVisible(true);
				this.cells[1][1].setVisible(true);
				int x0 = this.cells[1][0].getX() - 2;
				int x1 = this.cells[1][1].getX() - 2;
				// The two cells wrap at different thresholds, [1][0] below -360 and [1][1] below
				// 0, each by adding 360. For example, x1 of -1 becomes 359.
				if (x0 < -360) {
					x0 += 360;
				}
				if (x1 < 0) {
					x1 += 360;
				}
				// y runs from 5 - 4*10 = -35 at frame frameCount-5 up to 5 at frame frameCount-1.
				this.cells[1][0].setPosition(x0, 5 - (frameCount
						- this.cells[0][1].getFrame() - 1) * 10);
				this.cells[1][1].setPosition(x1, 5 - (frameCount
						- this.cells[0][1].getFrame() - 1) * 10);
			}
			if (!this.done) {
				// When [1][7] finishes, every cell not in keepCells is released, data entries from 6
				// up are unloaded, and pixels is dropped. After that, done stays true and this
				// block never runs again.
				if (this.cells[1][7].isFinished()) {
					this.pixels = null;
					this.done = true;
					for (int j = 0; j < this.cells.length; ++j) {
						for (int k = 0; k < this.cells[j].length; ++k) {
							boolean discard = true;
							for (int l = 0; l < this.keepCells.length; ++l) {
								if (j == this.keepCells[l][0]
										&& k == this.keepCells[l][1]) {
									discard = false;
									break;
								}
							}
							if (discard) {
								this.cells[j][k].release();
								this.cells[j][k] = null;
							}
						}
					}
					// Images are unloaded from the last index down to 6, so images 0..5 stay
					// loaded.
					for (int n3 = this.dataFile.getImageCount() - 1; n3 >= 6; --n3) {
						this.dataFile.unload(n3);
					}
					this.dataFile.close();
					System.gc();
					// Returning skips the rest of this step and also leaves the fast-forward loop.
					return;
				}
				// [1][7] and [1][6] each pause six frames before their end. They resume only
				// through the prompt branch below.
				if (this.cells[1][7].getFrame() == this.cells[1][7].getFrameCount() - 6) {
					this.cells[1][7].setPaused(true);
				}
				if (this.cells[1][6].getFrame() == this.cells[1][6].getFrameCount() - 6) {
					this.cells[1][6].setPaused(true);
				}
				if (this.cells[1][3].getFrame() == 1) {
					this.cells[1][2].setVisible(true);
				}
				if (this.cells[0][4].getFrame() == this.cells[0][4].getFrameCount() - 3) {
					final int tick = this.cells[0][4].getTick();
					// The guard keeps 4 - tick above zero, so the division never divides by zero.
					if (tick >= 0 && tick < 4) {
						// Alpha is 255/(4-tick) over white. tick 0..3 gives 63, 85, 127, 255.
						for (int alpha = 255 / (4 - tick), i = 0; i < this.pixels.length; ++i) {
							this.pixels[i] = (alpha << 24 | 0xFFFFFF);
						}
					}
				}
				if (this.cells[0][4].getFrame() == this.cells[0][4].getFrameCount() - 2) {
					final int tick = this.cells[0][4].getTick();
					// tick 0 is skipped, which leaves the buffer as the previous fade left it.
					if (tick > 0 && tick <= 10) {
						// Alpha is 255*(10-tick)/10. tick 1 gives 229 and tick 10 gives 0.
						for (int alpha = 255 * (10 - tick) / 10, i = 0; i < this.pixels.length; ++i) {
							this.pixels[i] = (alpha << 24 | 0xFFFFFF);
						}
					}
				}
				if (this.cells[1][14].isVisible()) {
					// While prompt [1][14] shows, any key (mask -1) resumes [1][6] and [1][7] and
					// hides the prompt.
					if (KeyInput.isPressed(-1)) {
						this.cells[1][7].setPaused(false);
						this.cells[1][6].setPaused(false);
						this.cells[1][14].setVisible(false);
					}
				} else if (this.cells[1][16].isFinished()) {
					fastForward = false;
					this.cells[1][14].setVisible(true);
				} else if (KeyInput.isPressed(2)) {
					fastForward = true;
				}
			}
		} while (fastForward);
	}

	/**
	 * Becomes true in the same update that releases the cells, so callers can switch to drawStatic
	 * from then on.
	 */
	public final boolean isDone() {
		return this.done;
	}

	public final void draw(final Painter painter) {
		for (int row = 0; row < this.cells.length; ++row) {
			for (int col = 0; col < this.cells[row].length; ++col) {
				if (this.cells[row][col] != null) {
					this.cells[row][col].paint(painter);
				}
			}
		}
		// The overlay is drawn only on the two frames where update fills pixels. It is tiled 4 by
		// 4 in 60x80 blocks to cover 240x320.
		if (this.pixels != null
				&& (this.cells[0][4].getFrame() == this.cells[0][4]
						.getFrameCount() - 3 || this.cells[0][4].getFrame() == this.cells[0][4]
						.getFrameCount() - 2)) {
			for (int n = 0; n < 4; ++n) {
				for (int n2 = 0; n2 < 4; ++n2) {
					painter.drawRgb(this.pixels, 0, 60, n * 60,
							n2 * 80, 60, 80, true);
				}
			}
		}
	}

	/**
	 * Touches only kept cells, so it stays usable after done, when the other cells are null.
	 */
	public final void drawStatic(final Painter painter) {
		this.cells[0][0].paint(painter);
		this.cells[1][0].paint(painter);
		this.cells[1][1].paint(painter);
		this.cells[1][2].paint(painter);
	}
}
