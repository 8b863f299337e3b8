package game.main;

import unnamed.DataFile;
import unnamed.KeyInput;
import unnamed.LevelState;
import unnamed.Painter;

public final class OpeningScene {

	// 开场演出场景
	private static OpeningScene instance;
	private DataFile dataFile;
	private int[] pixels;
	private LevelState[][] actors;
	private boolean done;
	private byte[][] keepCells;

	public static OpeningScene getInstance() {
		if (OpeningScene.instance == null) {
			OpeningScene.instance = new OpeningScene();
		}
		return OpeningScene.instance;
	}

	public OpeningScene() {
		this.actors = null;
		this.keepCells = new byte[][] { { 0, 1 }, { 0, 0 }, { 1, 2 }, {
				1, 0 }, { 1, 1 }, { 1, 12 } };
	}

	public final void load() {
		this.dataFile = new DataFile();
		this.dataFile.open("/op/opening.dat", null, null);
		final int count = this.dataFile.getLayerCount();
		this.actors = new LevelState[count][];
		for (int n = 0; n < count; ++n) {
			final int count2 = this.dataFile.getCellCount(n);
			this.actors[n] = new LevelState[count2];
			for (int n2 = 0; n2 < count2; ++n2) {
				(this.actors[n][n2] = new LevelState(this.dataFile)).setSprite(n);
				this.actors[n][n2].setSequence(n2);
			}
		}
		// Cells [1][0..2] and [1][14] start hidden and blocked, and update reveals them later.
		// Layer 1 needs at least 17 cells, because update reads [1][16].
		this.actors[1][0].setVisible(false);
		this.actors[1][0].setLooping(true);
		this.actors[1][1].setVisible(false);
		this.actors[1][1].setLooping(true);
		this.actors[1][2].setVisible(false);
		this.actors[1][2].setLooping(true);
		this.actors[1][14].setVisible(false);
		this.actors[1][14].setLooping(true);
		// 4800 = 60 x 80. This is one overlay tile, which draw repeats in a 4 x 4 grid.
		this.pixels = new int[4800];
		this.done = false;
	}

	public final void update() {
		boolean b = false;
		// Once key 2 sets b, the whole step runs again within this call. Only [1][16] starting to
		// move clears b.
		do {
			for (int row = 0; row < this.actors.length; ++row) {
				for (int col = 0; col < this.actors[row].length; ++col) {
					if (this.actors[row][col] != null) {
						this.actors[row][col].advance();
					}
				}
			}
			final int index = this.actors[0][1].getFrameCount();
			if (this.actors[0][1].getFrame() >= index - 5) {
				this.actors[1][0].setVisible(true);
				this.actors[1][1].setVisible(true);
				int n = this.actors[1][0].getWidth() - 2;
				int n2 = this.actors[1][1].getWidth() - 2;
				if (n < -360) {
					n += 360;
				}
				if (n2 < 0) {
					n2 += 360;
				}
				// Height runs from 5 - 4*10 = -35 at z = index-5 up to 5 at z = index-1.
				this.actors[1][0].setSize(n, 5 - (index
						- this.actors[0][1].getFrame() - 1) * 10);
				this.actors[1][1].setSize(n2, 5 - (index
						- this.actors[0][1].getFrame() - 1) * 10);
			}
			if (!this.done) {
				// When [1][7] moves, every cell not in keepCells is released, data entries from 6
				// up are unloaded, and pixels is dropped. After that, done stays true and this
				// block never runs again.
				if (this.actors[1][7].isFinished()) {
					this.pixels = null;
					this.done = true;
					for (int j = 0; j < this.actors.length; ++j) {
						for (int k = 0; k < this.actors[j].length; ++k) {
							boolean b2 = true;
							// keepCells must list every cell that drawStatic paints, since all
							// other cells become null.
							for (int l = 0; l < this.keepCells.length; ++l) {
								if (j == this.keepCells[l][0]
										&& k == this.keepCells[l][1]) {
									b2 = false;
									break;
								}
							}
							if (b2) {
								this.actors[j][k].release();
								this.actors[j][k] = null;
							}
						}
					}
					for (int n3 = this.dataFile.count() - 1; n3 >= 6; --n3) {
						this.dataFile.unload(n3);
					}
					this.dataFile.close();
					System.gc();
					return;
				}
				if (this.actors[1][7].getFrame() == this.actors[1][7].getFrameCount() - 6) {
					this.actors[1][7].setPaused(true);
				}
				if (this.actors[1][6].getFrame() == this.actors[1][6].getFrameCount() - 6) {
					this.actors[1][6].setPaused(true);
				}
				if (this.actors[1][3].getFrame() == 1) {
					this.actors[1][2].setVisible(true);
				}
				if (this.actors[0][4].getFrame() == this.actors[0][4].getFrameCount() - 3) {
					final int flagA = this.actors[0][4].getTick();
					if (flagA >= 0 && flagA < 4) {
						// Alpha is 255/(4-flagA) over white. flagA 0..3 gives 63, 85, 127, 255.
						for (int n4 = 255 / (4 - flagA), n5 = 0; n5 < this.pixels.length; ++n5) {
							this.pixels[n5] = (n4 << 24 | 0xFFFFFF);
						}
					}
				}
				if (this.actors[0][4].getFrame() == this.actors[0][4].getFrameCount() - 2) {
					final int flagA2 = this.actors[0][4].getTick();
					if (flagA2 > 0 && flagA2 <= 10) {
						// Alpha is 255*(10-flagA)/10. flagA 1 gives 229 and flagA 10 gives 0.
						for (int n6 = 255 * (10 - flagA2) / 10, n7 = 0; n7 < this.pixels.length; ++n7) {
							this.pixels[n7] = (n6 << 24 | 0xFFFFFF);
						}
					}
				}
				if (this.actors[1][14].isVisible()) {
					// While prompt [1][14] shows, key -1 stops [1][6] and [1][7] and hides the
					// prompt.
					if (KeyInput.isPressed(-1)) {
						this.actors[1][7].setPaused(false);
						this.actors[1][6].setPaused(false);
						this.actors[1][14].setVisible(false);
					}
				} else if (this.actors[1][16].isFinished()) {
					b = false;
					this.actors[1][14].setVisible(true);
				} else if (KeyInput.isPressed(2)) {
					b = true;
				}
			}
		} while (b);
	}

	public final boolean isDone() {
		return this.done;
	}

	public final void draw(final Painter painter) {
		for (int row = 0; row < this.actors.length; ++row) {
			for (int col = 0; col < this.actors[row].length; ++col) {
				if (this.actors[row][col] != null) {
					this.actors[row][col].paint(painter);
				}
			}
		}
		final Painter painter2 = painter;
		final OpeningScene openingScene = this;
		// The overlay is drawn only on the two frames where update fills pixels. The null check
		// covers the time after release.
		if (openingScene.pixels != null
				&& (openingScene.actors[0][4].getFrame() == openingScene.actors[0][4]
						.getFrameCount() - 3 || openingScene.actors[0][4].getFrame() == openingScene.actors[0][4]
						.getFrameCount() - 2)) {
			// Sixteen 60x80 tiles cover 240x320.
			for (int n = 0; n < 4; ++n) {
				for (int n2 = 0; n2 < 4; ++n2) {
					painter2.drawRgb(openingScene.pixels, 0, 60, n * 60,
							n2 * 80, 60, 80, true);
				}
			}
		}
	}

	/**
	 * This paints only cells kept in keepCells, so it still works after update has released the
	 * rest.
	 */
	public final void drawStatic(final Painter painter) {
		this.actors[0][0].paint(painter);
		this.actors[1][0].paint(painter);
		this.actors[1][1].paint(painter);
		this.actors[1][2].paint(painter);
	}
}
