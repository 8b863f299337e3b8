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
 * levels are open. Both are persisted in the "towerdefense" record.
 */
public final class Progress {

	private static Progress instance;
	private int position;
	private int levelCount;
	private int unlockedLevel;
	private boolean canPlay;
	private boolean frontier;
	private boolean loaded;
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
		this.canPlay = true;
	}

	public final void setPosition(final int position) {
		this.position = position;
	}

	public final int getPosition() {
		return this.position;
	}

	public final boolean isPhaseOne() {
		final Progress progress = this;
		// Six steps per chapter, in pairs: steps 2-3 are phase one and steps 4-5 are phase two.
		// For example, position 9 gives step 3, which is phase one.
		return (progress.position % 6) / 2 == 1;
	}

	public final boolean isPhaseTwo() {
		final Progress progress = this;
		return (progress.position % 6) / 2 == 2;
	}

	public final int getChapter() {
		return this.position / 6;
	}

	public final int getStep() {
		return this.position % 6;
	}

	public final boolean isLastStep() {
		final Progress progress = this;
		return progress.position % 6 == 5;
	}

	public final int getUnlockedLevel() {
		return this.unlockedLevel;
	}

	public final void refreshFrontier() {
		// frontier is computed before canPlay is cleared, so it reflects the state on entry.
		if (this.isFrontier(this.position)) {
			this.frontier = true;
		} else {
			this.frontier = false;
		}
		if (this.unlockedLevel - 1 == this.position) {
			this.canPlay = false;
		}
	}

	public final void advance() {
		// Only finishing the highest unlocked level opens another. At levelCount 18 it sets
		// allCleared instead.
		if (this.position == this.unlockedLevel - 1) {
			if (this.unlockedLevel < this.levelCount) {
				++this.unlockedLevel;
				this.canPlay = true;
			} else {
				this.allCleared = true;
			}
		}
	}

	public final boolean isUnlocked(final int n) {
		// n is 0-based, so with unlockedLevel 1 only level 0 is open.
		return this.unlockedLevel > n;
	}

	public final boolean isFrontier(final int n) {
		return this.canPlay && this.unlockedLevel > 0
				&& this.unlockedLevel == n + 1;
	}

	public final boolean isAtFrontier() {
		return this.frontier;
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * This returns true at most once after all levels are cleared. rewardGiven is saved, but
	 * allCleared is not.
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

	public final void reset() {
		this.unlockedLevel = 1;
		this.canPlay = true;
		GameTables.resetUnlocks();
		SpawnQueue.resetQueues();
		this.loaded = false;
		this.rewardGiven = false;
		this.allCleared = false;
	}

	public final void load() {
		byte[] array;
		// A missing or empty record leaves the defaults from the constructor or reset untouched.
		if ((array = SaveStore.readRecord("towerdefense")) == null
				|| array.length == 0) {
			return;
		}
		try {
			// loaded is set before parsing, so it stays true if reading fails partway. Fields
			// already read keep their new values.
			this.loaded = true;
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					array);
			final DataInputStream dataInputStream = new DataInputStream(
					byteArrayInputStream);
			// The read order must match save exactly. Each list is prefixed by a one-byte count.
			MusicPlayer.getInstance().setVolumeLevel(dataInputStream.readByte());
			this.unlockedLevel = dataInputStream.readByte();
			this.canPlay = dataInputStream.readBoolean();
			this.rewardGiven = dataInputStream.readBoolean();
			GameTables.setPoints(dataInputStream.readInt());
			for (byte b = dataInputStream.readByte(), b2 = 0; b2 < b; ++b2) {
				if (dataInputStream.readBoolean()) {
					GameTables.unlock(b2);
				} else {
					GameTables.lock(b2);
				}
			}
			for (byte b3 = dataInputStream.readByte(), b4 = 0; b4 < b3; ++b4) {
				// A saved count larger than queues or counts throws, and the exception is caught
				// below.
				SpawnQueue.queues[b4].removeAllElements();
				for (byte b5 = dataInputStream.readByte(), b6 = 0; b6 < b5; ++b6) {
					SpawnQueue.queues[b4].addElement(new Integer(dataInputStream
							.readByte()));
				}
			}
			for (byte b7 = dataInputStream.readByte(), b8 = 0; b8 < b7; ++b8) {
				SpawnQueue.counts[b8] = dataInputStream.readByte();
			}
			dataInputStream.close();
		} catch (Exception ex) {
			final Exception ex2 = ex;
			ex2.printStackTrace();
		}
	}

	public final void save() {
		try {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeByte(MusicPlayer.getInstance()
					.getVolumeLevel());
			// writeByte keeps only the low 8 bits and readByte sign-extends, so stored values must
			// stay within -128..127.
			dataOutputStream.writeByte(this.unlockedLevel);
			dataOutputStream.writeBoolean(this.canPlay);
			dataOutputStream.writeBoolean(this.rewardGiven);
			dataOutputStream.writeInt(GameTables.getPoints());
			dataOutputStream.writeByte(GameTables.unlockCount());
			for (int i = 0; i < GameTables.unlockCount(); ++i) {
				dataOutputStream.writeBoolean(GameTables.isUnlocked(i));
			}
			dataOutputStream.writeByte(SpawnQueue.queues.length);
			for (int j = 0; j < SpawnQueue.queues.length; ++j) {
				dataOutputStream.writeByte(SpawnQueue.queues[j].size());
				for (int k = 0; k < SpawnQueue.queues[j].size(); ++k) {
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
			// loaded is set only if the write did not throw.
			this.loaded = true;
		} catch (Exception ex) {
			final Exception ex2 = ex;
			ex2.printStackTrace();
		}
	}
}
