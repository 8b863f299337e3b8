package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

/**
 * A resource pack read from a text file: image slots, sprites made of sequences of frames, and text tables.
 */
public final class DataFile {
	// The MIDP transform that mirroring a region drawn with transform t gives.
	private static final int[] MIRRORED = { 2, 3, 0, 1, 5, 4, 7, 6 };
	private static final int TILES = 0;
	private static final int POINTS = 1;
	private static final int RECTS = 2;
	private String[] names;
	private SpriteImage[] images;
	private Frame[][][] frames;
	private String[][] texts;

	/**
	 * One frame: shown for duration + 1 ticks; lists[TILES] rows are {slot, sx, sy, w, h, dx, dy, transform},
	 * lists[POINTS] rows {x, y} and lists[RECTS] rows {x, y, w, h}, all relative to the draw origin.
	 */
	private static final class Frame {
		int duration;
		short[][][] lists = new short[3][0][];

		Frame(int duration) {
			this.duration = duration;
		}

		void add(int list, short[] row) {
			short[][] grown = new short[this.lists[list].length + 1][];
			System.arraycopy(this.lists[list], 0, grown, 0, this.lists[list].length);
			grown[grown.length - 1] = row;
			this.lists[list] = grown;
		}
	}

	/**
	 * Reads the pack at path, one record a line: "img path", "sprite", "seq", "frame duration",
	 * "tile slot sx sy w h dx dy transform", "pt x y", "rect x y w h", "table", "row text"; any other
	 * line (e.g. one starting with "#") is a comment. preload lists the image slots to load now; null
	 * loads them all. The second argument is unused (null at every call).
	 */
	public final void open(String path, Object unused, int[] preload) {
		Vector names = new Vector();
		Vector sprites = new Vector();
		Vector texts = new Vector();
		Vector sprite = null;
		Vector seq = null;
		Vector table = null;
		Frame frame = null;
		String text;
		try {
			InputStream in = SaveStore.openResourceStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			text = new String(bytes.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int space = line.indexOf(' ');
			String key = space < 0 ? line : line.substring(0, space);
			String rest = space < 0 ? "" : line.substring(space + 1);
			if (key.equals("img")) {
				names.addElement(rest);
			} else if (key.equals("sprite")) {
				sprites.addElement(sprite = new Vector());
			} else if (key.equals("seq")) {
				sprite.addElement(seq = new Vector());
			} else if (key.equals("frame")) {
				seq.addElement(frame = new Frame(parseShorts(rest)[0]));
			} else if (key.equals("tile")) {
				frame.add(TILES, parseShorts(rest));
			} else if (key.equals("pt")) {
				frame.add(POINTS, parseShorts(rest));
			} else if (key.equals("rect")) {
				frame.add(RECTS, parseShorts(rest));
			} else if (key.equals("table")) {
				texts.addElement(table = new Vector());
			} else if (key.equals("row")) {
				table.addElement(rest);
			}
		}
		this.names = new String[names.size()];
		names.copyInto(this.names);
		this.images = new SpriteImage[this.names.length];
		this.frames = new Frame[sprites.size()][][];
		for (int s = 0; s < this.frames.length; s++) {
			sprite = (Vector) sprites.elementAt(s);
			this.frames[s] = new Frame[sprite.size()][];
			for (int q = 0; q < this.frames[s].length; q++) {
				seq = (Vector) sprite.elementAt(q);
				this.frames[s][q] = new Frame[seq.size()];
				seq.copyInto(this.frames[s][q]);
			}
		}
		this.texts = new String[texts.size()][];
		for (int t = 0; t < this.texts.length; t++) {
			table = (Vector) texts.elementAt(t);
			this.texts[t] = new String[table.size()];
			table.copyInto(this.texts[t]);
		}
		for (int i = 0; i < (preload == null ? this.images.length : preload.length); i++) {
			this.loadImage(preload == null ? i : preload[i]);
		}
	}

	// Space-separated integers.
	private static short[] parseShorts(String text) {
		short[] values = new short[8];
		int n = 0;
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			if (end > start) {
				values[n++] = (short) Integer.parseInt(text.substring(start, end));
			}
		}
		short[] row = new short[n];
		System.arraycopy(values, 0, row, 0, n);
		return row;
	}

	/**
	 * open() has already read the whole file and closed its stream, so nothing is left to close; images,
	 * sprites and texts stay for the objects still drawing from them.
	 */
	public final void close() {
	}

	/**
	 * Unloads every image; sprites, texts and names stay, so the images can be loaded again.
	 */
	public final void release() {
		for (int i = 0; i < this.images.length; i++) {
			this.images[i] = null;
		}
	}

	// Number of image slots.
	public final int getImageCount() {
		return this.images.length;
	}

	public final String getName(int slot) {
		return this.names[slot];
	}

	/**
	 * Loads the image once and returns it; the same object until the slot is unloaded.
	 */
	public final SpriteImage loadImage(int slot) {
		if (this.images[slot] == null) {
			this.images[slot] = SpriteImage.fromStream(SaveStore.openResourceStream(this.names[slot]));
		}
		return this.images[slot];
	}

	public final void unload(int slot) {
		this.images[slot] = null;
	}

	public final void setSlot(int slot, SpriteImage image) {
		this.images[slot] = image;
	}

	// Number of sprites.
	public final int getSpriteCount() {
		return this.frames.length;
	}

	// Number of sequences of a sprite.
	public final int getSequenceCount(int sprite) {
		return this.frames[sprite].length;
	}

	// Number of frames of a sequence.
	public final int getFrameCount(int sprite, int seq) {
		return this.frames[sprite][seq].length;
	}

	// A frame past the end of its sequence is empty.
	private Frame frame(int sprite, int seq, int frame) {
		return frame < this.frames[sprite][seq].length ? this.frames[sprite][seq][frame] : null;
	}

	public final int getFrameLength(int sprite, int seq, int frame) {
		Frame f = this.frame(sprite, seq, frame);
		return f == null ? 0 : f.duration;
	}

	// Number of points of a frame.
	public final int getPointCount(int sprite, int seq, int frame) {
		Frame f = this.frame(sprite, seq, frame);
		return f == null ? 0 : f.lists[POINTS].length;
	}

	/**
	 * Draws the frame's tiles with the frame origin at (x, y). A non-null override[slot] replaces image
	 * slot; otherwise the slot's image is loaded if it is not, and a missing image draws nothing.
	 * transform 2 (TRANS_MIRROR) mirrors the frame about its origin. reserved is 0 at every call.
	 */
	public final void drawSprite(Painter painter, int x, int y, SpriteImage[] override, int sprite, int seq, int frame, int reserved, int transform) {
		Frame f = this.frame(sprite, seq, frame);
		if (f == null) {
			return;
		}
		short[][] tiles = f.lists[TILES];
		for (int i = 0; i < tiles.length; i++) {
			short[] t = tiles[i];
			SpriteImage image = override != null && override[t[0]] != null ? override[t[0]] : this.loadImage(t[0]);
			if (image == null) {
				continue;
			}
			if (transform == Sprite.TRANS_MIRROR) {
				int drawnWidth = t[7] < 4 ? t[3] : t[4];
				painter.drawRegion(image, t[1], t[2], t[3], t[4], MIRRORED[t[7]], x - t[5] - drawnWidth, y + t[6], 20);
			} else {
				painter.drawRegion(image, t[1], t[2], t[3], t[4], t[7], x + t[5], y + t[6], 20);
			}
		}
	}

	// A copy of row moved by (dx, dy), mirrored about the origin first for transform 2.
	private static short[] place(short[] row, int dx, int dy, int transform) {
		short[] placed = new short[row.length];
		System.arraycopy(row, 0, placed, 0, row.length);
		if (transform == Sprite.TRANS_MIRROR) {
			placed[0] = (short) (row.length > 2 ? -row[0] - row[2] : -row[0]);
		}
		placed[0] += dx;
		placed[1] += dy;
		return placed;
	}

	private short[][] list(int list, int sprite, int seq, int frame, int dx, int dy, int transform) {
		Frame f = this.frame(sprite, seq, frame);
		short[][] rows = f == null ? new short[0][] : f.lists[list];
		short[][] placed = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			placed[i] = place(rows[i], dx, dy, transform);
		}
		return placed;
	}

	/**
	 * The frame's points as {x, y} rows (anchors for child sprites, digits, cells and spawns), moved by
	 * (dx, dy). reserved1 and reserved2 are 0 at every call.
	 */
	public final short[][] getPoints(int sprite, int seq, int frame, int dx, int dy, int reserved1, int reserved2, int transform) {
		return this.list(POINTS, sprite, seq, frame, dx, dy, transform);
	}

	/**
	 * The frame's rectangles as {x, y, w, h} rows (text boxes, clip boxes, cell grids, hit boxes), moved
	 * by (dx, dy).
	 */
	public final short[][] getRectangles(int sprite, int seq, int frame, int dx, int dy, int reserved1, int reserved2, int transform) {
		return this.list(RECTS, sprite, seq, frame, dx, dy, transform);
	}

	// Point index of the frame moved by (dx, dy), or null when the frame has no such point.
	public final short[] getPoint(int sprite, int seq, int frame, int index, int dx, int dy, int reserved1, int reserved2, int transform) {
		short[][] rows = this.getPoints(sprite, seq, frame, dx, dy, reserved1, reserved2, transform);
		return index < rows.length ? rows[index] : null;
	}

	// Rectangle index of the frame moved by (dx, dy), or null when the frame has no such rectangle.
	public final short[] getRectangle(int sprite, int seq, int frame, int index, int dx, int dy, int reserved1, int reserved2, int transform) {
		short[][] rows = this.getRectangles(sprite, seq, frame, dx, dy, reserved1, reserved2, transform);
		return index < rows.length ? rows[index] : null;
	}

	public final String readText(int table, int row) {
		return this.texts[table][row];
	}

	// Number of rows of a text table.
	public final int getRowCount(int table) {
		return this.texts[table].length;
	}
}
