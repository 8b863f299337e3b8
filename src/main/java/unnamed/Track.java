package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound of SoundManager: a media Player with its own state, 0 nothing loaded, 1 realized,
 * 2 ready, 3 started, 4 closed. A sound that cannot be played stays silent at 2.
 */
public final class Track implements PlayerListener {
	public String name;
	public int priority;
	private Player player;
	private volatile int state;
	private boolean looping;

	public static Track create(String path) {
		Track track = new Track();
		track.name = path;
		return track;
	}

	public int getState() {
		return state;
	}

	/**
	 * A new player is never CLOSED unless it failed to open; MicroEmulator's WAV player is left out,
	 * as it always reports CLOSED.
	 */
	public void load() {
		release();
		try {
			boolean wav = name.endsWith(".wav");
			InputStream in = SaveStore.openResourceStream(name);
			if (in != null) {
				player = Manager.createPlayer(in, wav ? "audio/x-wav" : "audio/midi");
			}
			if (player != null && (wav || player.getState() != Player.CLOSED)) {
				player.addPlayerListener(this);
				player.realize();
				state = 1;
				return;
			}
		} catch (Exception e) {
		}
		fail();
	}

	public void prefetch() {
		try {
			if (player != null) {
				player.prefetch();
			}
			state = 2;
		} catch (Exception e) {
			fail();
		}
	}

	/**
	 * The state is set first, since a very short sound may end before start returns.
	 */
	public void start() {
		if (player == null) {
			return;
		}
		try {
			state = 3;
			player.start();
		} catch (Exception e) {
			fail();
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
		if (state == 3) {
			state = 2;
		}
	}

	public void deallocate() {
		try {
			if (player != null) {
				player.deallocate();
			}
		} catch (Exception e) {
		}
		if (state == 2 || state == 3) {
			state = 1;
		}
	}

	/**
	 * Also ends a silent track, so the next load tries the resource again.
	 */
	public void close() {
		release();
		state = 4;
	}

	public void setVolume(int volume) {
		try {
			if (player != null) {
				VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
				if (control != null) {
					control.setLevel(volume);
				}
			}
		} catch (Exception e) {
		}
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * A player that ended is ready again if it went back to PREFETCHED, else (MicroEmulator closes
	 * it) it must be loaded again. Events of a released player are ignored.
	 */
	public void playerUpdate(Player p, String event, Object data) {
		if (p != player) {
			return;
		}
		if (PlayerListener.END_OF_MEDIA.equals(event)) {
			state = p.getState() == Player.PREFETCHED ? 2 : 4;
		} else if (PlayerListener.CLOSED.equals(event)) {
			state = 4;
		}
	}

	private void fail() {
		release();
		state = 2;
	}

	private void release() {
		Player old = player;
		player = null;
		if (old != null) {
			try {
				old.close();
			} catch (Exception e) {
			}
		}
	}
}
