package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level map (/map/demo_N.gms), big-endian:
 * u8 count, then per short layer u8 id, u16 width, u16 height, width*height s16 (row-major);
 * u8 count, then per int layer u8 id, u16 records, u16 fields, records*fields s32.
 */
public final class MapLoader {
	private static int screenWidth;
	private static int screenHeight;

	private int[] shortIds = new int[0];
	private int[] shortWidths;
	private int[] shortHeights;
	private short[][] shortCells;
	private int[] intIds = new int[0];
	private int[][][] intRecords;

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * A missing or broken file leaves no layers.
	 */
	public final void load(String path) {
		unload();
		InputStream stream = getClass().getResourceAsStream(path);
		if (stream == null) {
			return;
		}
		DataInputStream in = new DataInputStream(stream);
		try {
			int count = in.readUnsignedByte();
			int[] ids = new int[count];
			shortWidths = new int[count];
			shortHeights = new int[count];
			shortCells = new short[count][];
			for (int i = 0; i < count; i++) {
				ids[i] = in.readUnsignedByte();
				shortWidths[i] = in.readUnsignedShort();
				shortHeights[i] = in.readUnsignedShort();
				shortCells[i] = new short[shortWidths[i] * shortHeights[i]];
				for (int j = 0; j < shortCells[i].length; j++) {
					shortCells[i][j] = in.readShort();
				}
			}
			shortIds = ids;
			count = in.readUnsignedByte();
			ids = new int[count];
			intRecords = new int[count][][];
			for (int i = 0; i < count; i++) {
				ids[i] = in.readUnsignedByte();
				intRecords[i] = new int[in.readUnsignedShort()][];
				int fields = in.readUnsignedShort();
				for (int r = 0; r < intRecords[i].length; r++) {
					intRecords[i][r] = new int[fields];
					for (int f = 0; f < fields; f++) {
						intRecords[i][r][f] = in.readInt();
					}
				}
			}
			intIds = ids;
		} catch (IOException e) {
			System.out.println("Error on loading: " + path);
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	public final void unload() {
		shortIds = new int[0];
		shortWidths = null;
		shortHeights = null;
		shortCells = null;
		intIds = new int[0];
		intRecords = null;
	}

	/**
	 * -1 when no short layer has this id.
	 */
	public final int findShortLayer(int id) {
		for (int i = 0; i < shortIds.length; i++) {
			if (shortIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A cell outside the layer, or a missing layer, reads as 0.
	 */
	private int getShort(int x, int y, int layer) {
		if (layer < 0 || layer >= shortIds.length || x < 0 || y < 0 || x >= shortWidths[layer] || y >= shortHeights[layer]) {
			return 0;
		}
		return shortCells[layer][y * shortWidths[layer] + x];
	}

	public final int getShortLow(int x, int y, int layer) {
		return getShort(x, y, layer) & 0xFF;
	}

	public final int getShortHigh(int x, int y, int layer) {
		return (getShort(x, y, layer) >> 8) & 0xFF;
	}

	/**
	 * -1 when no int layer has this id.
	 */
	public final int findIntLayer(int id) {
		for (int i = 0; i < intIds.length; i++) {
			if (intIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The records of a layer as int[record][field], read fresh by each load; a missing layer has none.
	 */
	public final int[][] getIntLayer(int layer) {
		if (layer < 0 || layer >= intIds.length) {
			return new int[0][];
		}
		return intRecords[layer];
	}
}
