package unnamed;

import java.util.Vector;

import game.main.Progress;

/**
 * Indices 0..6 are position queues and 7..10 map to counts[0..3]. limits, spawnFlags and hitCounts
 * share the 0..10 index.
 */
public final class SpawnQueue {
	public static Vector[] queues = new Vector[7];
	public static int[] counts = new int[4];
	private static final int[] limits = new int[] { 8, 8, 8, 8, 8, 8, 8, 100,
			100, 100, 100 };
	private static final boolean[] spawnFlags = new boolean[] { true, false,
			false, false, false, false, false, true, true, true, true };
	private static int[] hitCounts = new int[11];
	private static Vector readyList = new Vector();

	public static void resetQueues() {
		for (int i = 0; i < queues.length; i++) {
			if (queues[i] == null) {
				queues[i] = new Vector();
			} else {
				queues[i].removeAllElements();
			}
		}
		for (int i = 0; i < counts.length; i++) {
			counts[i] = 0;
		}
	}

	public static Vector getReadyList() {
		return readyList;
	}

	public static void recordHit(int index) {
		hitCounts[index]++;
	}

	public static void clearHits() {
		for (int i = 0; i < hitCounts.length; i++) {
			hitCounts[i] = 0;
		}
		readyList.removeAllElements();
	}

	/**
	 * resetQueues must have run, or queues[index] is null. Indices outside 0..10 are never full.
	 */
	public static boolean isFull(int index) {
		if (index >= 0 && index < queues.length) {
			return queues[index].size() >= limits[index];
		}
		if (index >= queues.length && index < limits.length) {
			return counts[index - queues.length] >= limits[index];
		}
		return false;
	}

	public static void fillReady() {
		for (int i = 0; i < counts.length; i++) {
			int queueIdx = queues.length + i;

			if (isFull(queueIdx)) {
				continue;
			}
			// Flagged slots advance only after hits, unflagged ones only while no hits were
			// recorded.
			if (!spawnFlags[queueIdx] && hitCounts[queueIdx] > 0) {
				continue;
			}
			if (spawnFlags[queueIdx] && hitCounts[queueIdx] <= 0) {
				continue;
			}
			// Clamped to the limit: 95 plus 10 hits gives 100.
			counts[i] = Math.min(limits[queueIdx], counts[i] + hitCounts[queueIdx]);
			if (isFull(queueIdx)) {
				// Added only on the step that fills the slot, since full slots were skipped above.
				readyList.addElement(new Integer(queueIdx));
			}
		}
	}

	public static void enqueueSpawns() {
		for (int i = 0; i < queues.length; i++) {
			if (isFull(i)) {
				continue;
			}
			boolean found = false;

			for (int j = 0; j < queues[i].size(); j++) {
				Integer pos = (Integer) queues[i].elementAt(j);

				// Each Progress position enters a given queue at most once.
				if (pos.intValue() == Progress.getInstance().getPosition()) {
					found = true;
					break;
				}
			}
			if (found) {
				continue;
			}
			if (!spawnFlags[i] && hitCounts[i] > 0) {
				continue;
			}
			if (spawnFlags[i] && hitCounts[i] <= 0) {
				continue;
			}
			queues[i].addElement(new Integer(Progress.getInstance().getPosition()));
			if (isFull(i)) {
				readyList.addElement(new Integer(i));
			}
		}
	}
}
