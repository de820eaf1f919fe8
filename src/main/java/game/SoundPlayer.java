/*
 * Plays one of three preloaded audio clips through a single shared MIDP Player, with all state
 * held in static fields behind a lazily created singleton. register must run first to store a
 * clip's bytes and MIME type in the next slot. play then builds, prefetches and starts a Player
 * for that slot, after stopping and closing whatever played before.
 */
package game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
	private static SoundPlayer instance;
	private static Player player;
	private static byte[][] clips;
	private static String[] mimeTypes;
	private static int currentIndex;
	private static int RESTARTABLE_A = 1;
	private static int RESTARTABLE_B = 2;
	private static int loadedCount;

	private SoundPlayer() {
		clips = new byte[3][];
		mimeTypes = new String[3];
		currentIndex = -1;
	}

	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public final void play(int soundIndex, int loopCount) {
		if (soundIndex >= 0 && soundIndex < 3) {
			// Slots 1 and 2 resume their existing player instead of rebuilding it while they are
			// still the current clip, and a failure to start closes that player.
			if (soundIndex == currentIndex && (soundIndex == RESTARTABLE_A || soundIndex == RESTARTABLE_B) && player != null) {
				try {
					player.start();
					return;
				} catch (Exception ex) {
					player.close();
					player = null;
					ex.printStackTrace();
					return;
				}
			}
			// If the slot holds no clip, the previous sound is still stopped and nothing new
			// plays.
			releasePlayer();
			ByteArrayInputStream inputStream = null;
			if (clips[soundIndex] != null) {
				try {
					inputStream = new ByteArrayInputStream(clips[soundIndex]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					player = Manager.createPlayer(inputStream, mimeTypes[soundIndex]);
					switch (player.getState()) {
					case Player.UNREALIZED:
						player.realize();
						player.prefetch();
						break;
					case Player.REALIZED:
						player.prefetch();
						break;
					}
					player.setLoopCount(loopCount);
					player.start();
					currentIndex = soundIndex;
					return;
				} catch (Exception ex) {
					if (player != null) {
						player.close();
					}
					player = null;
					ex.printStackTrace();
					return;
				}
			}
		}
	}

	public final void stop() {
		releasePlayer();
	}

	private static void releasePlayer() {
		if (player != null) {
			try {
				player.stop();
				player.close();
				player = null;
			} catch (Exception ex) {
				player.close();
				player = null;
				ex.printStackTrace();
			}
		}
		currentIndex = -1;
	}

	public final int register(String filePath) {
		int index = loadedCount++;
		String path = filePath;
		// The extension keeps its dot and is lower-cased, so "hit.WAV" gives ".wav" and the type
		// "audio/wav", while ".mid" maps to "audio/midi".
		String extension = path.substring(path.lastIndexOf('.')).toLowerCase();
		if (extension.equals(".mid")) {
			mimeTypes[index] = "audio/midi";
		} else {
			mimeTypes[index] = "audio/" + extension.substring(1);
		}
		if (extension.equals(".wav") || extension.equals(".amr") || extension.equals(".mid")) {
			clips[index] = ResourceLoader.getInstance().readResource(path);
		}
		return loadedCount - 1;
	}
}
