package unnamed;

import java.util.Vector;

import game.main.Progress;

/**
 * Achievement progress, index 0..10: 0..6 collect the level positions that met their condition
 * (full at 8), 7..10 keep running totals in counts[0..3] (full at 100). limits, needsEvent and
 * eventCounts share the index.
 */
public final class SpawnQueue {
	public static Vector[] queues = new Vector[7];
	public static int[] counts = new int[4];
	private static final int[] limits = new int[] { 8, 8, 8, 8, 8, 8, 8, 100,
			100, 100, 100 };
	private static final boolean[] needsEvent = new boolean[] { true, false,
			false, false, false, false, false, true, true, true, true };
	private static int[] eventCounts = new int[11];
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

	public static void recordEvent(int index) {
		eventCounts[index]++;
	}

	public static void clearEvents() {
		for (int i = 0; i < eventCounts.length; i++) {
			eventCounts[i] = 0;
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

	public static void addEventCounts() {
		for (int i = 0; i < counts.length; i++) {
			int index = queues.length + i;

			if (isFull(index)) {
				continue;
			}
			// Slots that need the event advance only if it happened this level, the others only if
			// it did not.
			if (!needsEvent[index] && eventCounts[index] > 0) {
				continue;
			}
			if (needsEvent[index] && eventCounts[index] <= 0) {
				continue;
			}
			// Clamped to the limit: 95 plus 10 events gives 100.
			counts[i] = Math.min(limits[index], counts[i] + eventCounts[index]);
			if (isFull(index)) {
				// Added only on the step that fills the slot, since full slots were skipped above.
				readyList.addElement(new Integer(index));
			}
		}
	}

	public static void addLevelToQueues() {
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
			if (!needsEvent[i] && eventCounts[i] > 0) {
				continue;
			}
			if (needsEvent[i] && eventCounts[i] <= 0) {
				continue;
			}
			queues[i].addElement(new Integer(Progress.getInstance().getPosition()));
			if (isFull(i)) {
				readyList.addElement(new Integer(i));
			}
		}
	}
}
