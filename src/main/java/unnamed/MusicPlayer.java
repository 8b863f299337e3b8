/*
 * Wraps SoundManager. A lazily made singleton holds the volume level, and static calls switch
 * sound on or off and play named files from /music/: MIDI through play, WAV through the queue.
 */
package unnamed;

public final class MusicPlayer {
	private static MusicPlayer instance;
	private int volumeLevel = 1;
	/**
	 * The level indexes this table, so only 0 to 2 are valid; the default level 1 maps to 70.
	 */
	private int[] volumeSteps = new int[] { 50, 70, 100 };

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	public static void setSoundEnabled(boolean enabled) {
		SoundManager.setEnabled(enabled);
		SoundManager.setQueueing(enabled);
	}

	public final void setVolumeLevel(int level) {
		volumeLevel = level;
		SoundManager.setVolume(volumeSteps[level]);
	}

	public final int getVolumeLevel() {
		return volumeLevel;
	}

	public static void playMidi(String name) {
		if (name.equals("")) {
			return;
		}
		SoundManager.play(new StringBuffer("/music/").append(name).append(".mid")
				.toString(), true);
	}

	public static void playWav(String name) {
		if (name.equals("")) {
			return;
		}
		String path = new StringBuffer("/music/").append(name).append(".wav")
				.toString();
		SoundManager.queue(path, 0);
	}
}
