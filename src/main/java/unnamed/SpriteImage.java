package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An immutable image loaded from a resource stream.
 */
public final class SpriteImage {
	private Image image;

	private SpriteImage(Image image) {
		this.image = image;
	}

	/**
	 * Returns null for a null stream (resource absent) or one that holds no image; the stream is
	 * closed.
	 */
	public static final SpriteImage fromStream(InputStream in) {
		if (in == null) {
			return null;
		}
		SpriteImage sprite = null;
		try {
			sprite = new SpriteImage(Image.createImage(in));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			in.close();
		} catch (Exception e) {
		}
		return sprite;
	}

	public static final SpriteImage loadResource(String path) {
		return fromStream(SaveStore.openResourceStream(path));
	}

	public final Image getImage() {
		return this.image;
	}

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}
}
