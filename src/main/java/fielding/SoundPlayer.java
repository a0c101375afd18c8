package fielding;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays the six game sounds, /sound0.mid to /sound5.mid
final class SoundPlayer {
	static Player players[] = new Player[6];

	SoundPlayer(GameScreen gamescreen) {
	}

	void init() {
		for (int id = 0; id < players.length; id++) {
			try {
				players[id] = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".mid"), "audio/midi");
				// Prefetched so that a later start need not load the file first.
				players[id].prefetch();
			} catch (Exception exception) {
				// A sound that cannot be made is left out
				players[id] = null;
			}
		}
	}

	void play(int id) {
		// A sound plays only while soundEnabled is exactly 1, and never for an id whose player
		// failed.
		if (GameScreen.soundEnabled == 1 && players[id] != null) {
			try {
				players[id].start();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Ignores soundEnabled, so a sound can still be stopped after sound is turned off.
	 */
	static void stop(int id) {
		if (players[id] != null) {
			try {
				players[id].stop();
			} catch (Exception exception) {
			}
		}
	}
}
