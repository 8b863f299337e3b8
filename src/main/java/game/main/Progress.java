/*
 * Keeps a singleton record of level progress: the selected position, how many of 18 levels are
 * open, and flags for the newest unlocked level and the all-cleared reward. position splits into
 * chapters of six steps, and each pair of steps forms a phase. advance opens the next level only
 * when the player is on the last open one. load and save move the "towerdefense" record together
 * with volume, points, item unlocks and spawn queues held in other classes, and both must keep the
 * same field order.
 */
package game.main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import unnamed.GameTables;
import unnamed.MusicPlayer;
import unnamed.SaveStore;
import unnamed.SpawnQueue;

/**
 * Level progress lives here. position is the 0-based selected level and unlockedLevel is how many
 * levels are open. Only unlockedLevel is persisted in the "towerdefense" record.
 */
public final class Progress {

	private static Progress instance;
	private int position;
	private int levelCount;
	private int unlockedLevel;
	/**
	 * True while the highest open level has not been entered yet. advance sets it on unlock and
	 * refreshFrontier clears it.
	 */
	private boolean frontierUnplayed;
	/**
	 * Snapshot of isFrontier(position) taken by refreshFrontier and returned by isAtFrontier.
	 */
	private boolean frontier;
	private boolean saveExists;
	private boolean rewardGiven;
	private boolean allCleared;

	public static Progress getInstance() {
		if (Progress.instance == null) {
			Progress.instance = new Progress();
		}
		return Progress.instance;
	}

	public Progress() {
		this.position = 0;
		this.levelCount = 18;
		this.unlockedLevel = 1;
		this.frontierUnplayed = true;
	}

	public final void setPosition(final int position) {
		this.position = position;
	}

	public final int getPosition() {
		return this.position;
	}

	public final boolean isPhaseOne() {
		// Steps 2 and 3 of a chapter are phase one and steps 4 and 5 are phase two. For example,
		// position 9 is step 3, and 3/2 = 1.
		return (this.position % 6) / 2 == 1;
	}

	public final boolean isPhaseTwo() {
		return (this.position % 6) / 2 == 2;
	}

	public final int getChapter() {
		return this.position / 6;
	}

	public final int getStep() {
		return this.position % 6;
	}

	public final boolean isLastStep() {
		return this.position % 6 == 5;
	}

	public final int getUnlockedLevel() {
		return this.unlockedLevel;
	}

	/**
	 * Records whether the current position is the not-yet-entered frontier, then marks the
	 * frontier as entered if position is the last open level.
	 */
	public final void refreshFrontier() {
		// ... before frontierUnplayed is cleared, so it reflects the state on entry.
		if (this.isFrontier(this.position)) {
			this.frontier = true;
		} else {
			this.frontier = false;
		}
		if (this.unlockedLevel - 1 == this.position) {
			this.frontierUnplayed = false;
		}
	}

	public final void advance() {
		// Only finishing the last open level unlocks another. At unlockedLevel 18, finishing
		// position 17 sets allCleared instead.
		if (this.position == this.unlockedLevel - 1) {
			if (this.unlockedLevel < this.levelCount) {
				++this.unlockedLevel;
				this.frontierUnplayed = true;
			} else {
				this.allCleared = true;
			}
		}
	}

	public final boolean isUnlocked(final int level) {
		// level is 0-based, so with unlockedLevel 1 only level 0 is open.
		return this.unlockedLevel > level;
	}

	public final boolean isFrontier(final int level) {
		return this.frontierUnplayed && this.unlockedLevel > 0
				&& this.unlockedLevel == level + 1;
	}

	public final boolean isAtFrontier() {
		return this.frontier;
	}

	public final boolean hasSave() {
		return this.saveExists;
	}

	/**
	 * Returns true at most once per cleared run. allCleared is not saved, so after a load it stays
	 * false until advance reaches the end again, while rewardGiven is saved.
	 */
	public final boolean claimReward() {
		if (!this.allCleared) {
			return false;
		}
		if (this.rewardGiven) {
			return false;
		}
		this.rewardGiven = true;
		return true;
	}

	/**
	 * Clears unlocks, flags and the shared item and queue tables, but leaves position and volume
	 * as they are.
	 */
	public final void reset() {
		this.unlockedLevel = 1;
		this.frontierUnplayed = true;
		GameTables.resetUnlocks();
		SpawnQueue.resetQueues();
		this.saveExists = false;
		this.rewardGiven = false;
		this.allCleared = false;
	}

	public final void load() {
		byte[] record;
		// A missing or empty record returns without changing any state.
		if ((record = SaveStore.readRecord("towerdefense")) == null
				|| record.length == 0) {
			return;
		}
		try {
			// saveExists is set before parsing, so it stays true if reading fails partway. Fields
			// already read keep their new values.
			this.saveExists = true;
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					record);
			final DataInputStream dataInputStream = new DataInputStream(
					byteArrayInputStream);
			MusicPlayer.getInstance().setVolumeLevel(dataInputStream.readByte());
			// The read order mirrors save: volume, unlockedLevel, two flags, points, item flags,
			// queues, then counts.
			this.unlockedLevel = dataInputStream.readByte();
			this.frontierUnplayed = dataInputStream.readBoolean();
			this.rewardGiven = dataInputStream.readBoolean();
			GameTables.setPoints(dataInputStream.readInt());
			// A count byte above 127 reads as negative, so its loop runs zero times.
			for (byte unlockCount = dataInputStream.readByte(), i = 0; i < unlockCount; ++i) {
				if (dataInputStream.readBoolean()) {
					GameTables.unlock(i);
				} else {
					GameTables.lock(i);
				}
			}
			for (byte queueCount = dataInputStream.readByte(), j = 0; j < queueCount; ++j) {
				// Each listed queue is emptied before its saved entries are added, so queues past
				// queueCount keep their current contents.
				SpawnQueue.queues[j].removeAllElements();
				for (byte queueSize = dataInputStream.readByte(), k = 0; k < queueSize; ++k) {
					SpawnQueue.queues[j].addElement(new Integer(dataInputStream
							.readByte()));
				}
			}
			for (byte countsLength = dataInputStream.readByte(), l = 0; l < countsLength; ++l) {
				SpawnQueue.counts[l] = dataInputStream.readByte();
			}
			dataInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void save() {
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeByte(MusicPlayer.getInstance()
					.getVolumeLevel());
			dataOutputStream.writeByte(this.unlockedLevel);
			dataOutputStream.writeBoolean(this.frontierUnplayed);
			dataOutputStream.writeBoolean(this.rewardGiven);
			dataOutputStream.writeInt(GameTables.getPoints());
			dataOutputStream.writeByte(GameTables.getItemCount());
			for (int i = 0; i < GameTables.getItemCount(); ++i) {
				dataOutputStream.writeBoolean(GameTables.isUnlocked(i));
			}
			dataOutputStream.writeByte(SpawnQueue.queues.length);
			for (int j = 0; j < SpawnQueue.queues.length; ++j) {
				dataOutputStream.writeByte(SpawnQueue.queues[j].size());
				for (int k = 0; k < SpawnQueue.queues[j].size(); ++k) {
					// Entries are stored as single bytes, so an entry round-trips only if it fits
					// in a byte.
					dataOutputStream.writeByte(((Integer) SpawnQueue.queues[j]
							.elementAt(k)).byteValue());
				}
			}
			dataOutputStream.writeByte(SpawnQueue.counts.length);
			for (int l = 0; l < SpawnQueue.counts.length; ++l) {
				dataOutputStream.writeByte(SpawnQueue.counts[l]);
			}
			SaveStore.writeRecord("towerdefense",
					byteArrayOutputStream.toByteArray());
			dataOutputStream.close();
			// saveExists is set only if the write did not throw.
			this.saveExists = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
