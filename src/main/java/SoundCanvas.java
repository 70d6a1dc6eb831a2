/*
 * Holds one looping MIDI music player and a set of preloaded WAV effects in static state, plus
 * small drawing helpers. queueMusic records a track. tick, called with the elapsed time, lowers
 * fadeLevel by 10 for each 250 of accumulated time and switches to the queued track at zero
 * through playMusic and resumeMusic. It then raises fadeLevel toward GameWorld.musicVolume.
 * loadSounds must run before playSound finds any players.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundCanvas extends GameCanvas {
	public static final boolean debug = false;

	public static Player musicPlayer = null;
	public static String currentMusic;
	public static int fadeLevel = 0;
	private static String pendingMusic = null;
	public static int targetLevel = 0;
	public static long fadeTimer = 0;

	public SoundCanvas() {
		super(false);
	}

	/**
	 * Strings are compared by reference, so only a String object other than the current track
	 * queues a change.
	 */
	public static void queueMusic(String music) {
		if (music != currentMusic)
			pendingMusic = music;
	}
	
	public static void playMusic(String music) {
		if (currentMusic != music) {
			currentMusic = music;
			try {
				if (musicPlayer != null) {
					if (musicPlayer.getState() == Player.STARTED)
						musicPlayer.stop();
					musicPlayer.close();
				}
				// The previous player is stopped and closed before the new one is made;
				// currentMusic is set first, and any failure is swallowed.
				musicPlayer = Manager.createPlayer(Main.game.getClass().getResourceAsStream(music), "audio/midi");
				musicPlayer.prefetch();
				// A loop count of -1 repeats the track until it is stopped.
				musicPlayer.setLoopCount(-1);
				setVolume(musicPlayer, 0);
			}
			catch (Throwable e) { }
		}
	}
	
	public static void setVolume(Player p, int level) {
	}

	public void tick(long t) {
		try {
			if (pendingMusic != null) {
				// The fade toward a queued track only moves while the music volume setting is
				// above zero.
				if (GameWorld.musicVolume[0] > 0) {
					targetLevel = 0;
					// Starting from fadeLevel 30, the switch happens after three steps, once more
					// than 750 of time has built up.
					fadeTimer += t;
					if (fadeTimer > 250) {
						fadeTimer -= 250;
						fadeLevel -= 10;
						if (fadeLevel < 0)
							fadeLevel = 0;
						fadeMusic(fadeLevel);
						if (fadeLevel == 0) {
							playMusic(pendingMusic);
							resumeMusic();
							pendingMusic = null;
							targetLevel = GameWorld.musicVolume[0];
						}
					}
				}
			}
			else {
				targetLevel = GameWorld.musicVolume[0];
				if (targetLevel < fadeLevel) {
					fadeTimer += t;
					if (fadeTimer > 250) {
						fadeTimer -= 250;
						fadeLevel -= 10;
						// Reaching zero stops and closes the player and clears currentMusic, so
						// the same track is reloaded next time.
						if (fadeLevel == 0)
							stopMusic();
						else
							fadeMusic(fadeLevel);
					}
				}
			}
			if (targetLevel > fadeLevel) {
				fadeTimer += t;
				if (fadeTimer > 250) {
					fadeTimer -= 250;
					// From silence, the first step starts the player instead of changing the
					// volume.
					if (fadeLevel == 0) {
						fadeLevel += 10;
						resumeMusic();
					}
					else {
						fadeLevel += 10;
						fadeMusic(fadeLevel);
					}
				}
			}
		}
		catch (Throwable ignored) { }
	}

	public static void resumeMusic() {
		if (musicPlayer != null) {
			try {
				setVolume(musicPlayer, fadeLevel);
				musicPlayer.start();
				setVolume(musicPlayer, fadeLevel);
			}
			catch (Throwable t) { }
		}
	}

	public static void stopMusic() {
		if (musicPlayer != null) {
			// stop and close are tried separately, so close still runs when stop fails.
			try {
				musicPlayer.stop();
			}
			catch (Throwable t) { }
			try {
				musicPlayer.close();
			}
			catch (Throwable t) { }
			musicPlayer = null;
			currentMusic = null;
		}
	}

	public static void fadeMusic(int i) {
	}
	public static final String[] SOUND_FILES = {
		"/breakblock.wav",
		"/litblock.wav",
		"/killenemy.wav",
		"/bounceshroom.wav",
		"/checkpoint.wav"
	};
	public static final String WAV_TYPE = "audio/x-wav";
	public static Player[] sounds = new Player[SOUND_FILES.length];
	public static VolumeControl[] volumes = new VolumeControl[SOUND_FILES.length];
	private static boolean soundsLoaded = false;

	public static void loadSounds(boolean mixing) {
		if (soundsLoaded)
			return;
		// The flag is set before loading, so a failed load is not retried until releaseSounds
		// resets it; loading stops at the first failure and leaves later slots null.
		soundsLoaded = true;
		int loaded = 0;
		if (SOUND_FILES != null) {
			for (int i = 0; i < SOUND_FILES.length; i++) {
				try {
					if (sounds[i] == null)
						sounds[i] = Manager.createPlayer(Main.instance.getClass().getResourceAsStream(SOUND_FILES[i]), WAV_TYPE);
					sounds[i].prefetch();
					if (sounds[i].getState() != Player.PREFETCHED) {
						sounds[i].close();
						sounds[i] = null;
						return;
					}
					loaded++;
				}
				catch (Throwable e) {
					return;
				}
			}
		}
	}
	
	public static void playSound(int soundIndex, int volume) {
		// Effects play only when sound is on and either the device mixes audio or the music is off
		// or silent.
		if (GameWorld.soundOn[0] != 0
				&& (GameWorld.mixingSupported || GameWorld.musicOn[0] == 0 || GameWorld.musicVolume[0] <= 0)) {
			try {
				Player p = sounds[soundIndex];
				if (p != null) {
					try {
						// A failing stop is ignored so that start still runs.
						p.stop();
					}
					catch (Throwable t) { }
					p.start();
				}
			}
			catch (Throwable t)  { }
		}
	}

	public static void releaseSounds() {
		if (SOUND_FILES != null) {
			for (int i = 0; i < SOUND_FILES.length; i++) {
				try {
					sounds[i].close();
				}
				catch (Throwable t) { }
				sounds[i] = null;
			}
		}
		soundsLoaded = false;
	}

	public static void vibrate(int durationMs) {
		Main.display.vibrate(durationMs);
	}

	public void enterFullScreen() {
		setFullScreenMode(true);
	}

	public static void drawImageRegion(Graphics g, Image image, int x, int y, int anchor, int transform) {
		// Draws the whole image with the given transform.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Copies the pixels, alpha included, into a new image through a buffer of width*height ints.
	 */
	public static Image copyImage(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();

		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		return Image.createRGBImage(rgb, width, height, true);
	}

	public static boolean supportsFont(Font font) {
		return true;
	}
}
