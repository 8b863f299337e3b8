/*
 * Wraps a Graphics for drawing. The canvas binds one with setGraphics before each render, and
 * every instance drawing method then forwards to it, so those methods need setGraphics to have
 * been called first. Fonts are picked by an index into FONT_SIZES.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws through the Graphics that the canvas binds for each paint.
 */
public final class Painter {
	/**
	 * Index 0 is small, 1 medium and 2 large; any other index throws
	 * ArrayIndexOutOfBoundsException in getFont.
	 */
	private static final int[] FONT_SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
	private Graphics graphics;

	public final void setGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public final Graphics getGraphics() {
		return this.graphics;
	}

	/**
	 * Looks up a plain system-face font of the indexed size on each call, so stringWidth works
	 * with no Graphics bound.
	 */
	private static Font getFont(int fontIndex) {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, FONT_SIZES[fontIndex]);
	}

	public static final int stringWidth(int fontIndex, String text) {
		return getFont(fontIndex).stringWidth(text);
	}

	public final void setFont(int fontIndex) {
		this.graphics.setFont(getFont(fontIndex));
	}

	public final void setColor(int rgb) {
		this.graphics.setColor(rgb);
	}

	public final void setColorRgb(int r, int g, int b) {
		this.graphics.setColor(r, g, b);
	}

	public final void fillRect(int x, int y, int w, int h) {
		this.graphics.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		this.graphics.drawRect(x, y, w, h);
	}

	public final void setClip(int x, int y, int w, int h) {
		this.graphics.setClip(x, y, w, h);
	}

	public final void drawText(String text, int x, int y, int anchor) {
		this.graphics.drawString(text, x, y, anchor);
	}

	public final void drawRgb(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
		this.graphics.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
	}

	// A missing image (its resource absent) draws nothing.
	public final void drawImage(SpriteImage image, int x, int y, int anchor) {
		if (image != null) {
			this.graphics.drawImage(image.getImage(), x, y, anchor);
		}
	}

	/**
	 * Unlike drawImage, this method has no null check, so image must not be null.
	 */
	public final void drawRegion(SpriteImage image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		this.graphics.drawRegion(image.getImage(), sx, sy, w, h, transform, x, y, anchor);
	}
}
