/*
 * Checks pausing inside stage 11: pauseApp sets paused, clears the first sound slot and halts
 * levelClock, a key press resumes play, and hideNotify pauses again. A second test enters a cave
 * and a forest stage and waits for the music each switches to.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.toMap();
        // Closes any menu left after boot, so key presses reach play.
        UiItem.current = null;
    }

    @Test
    public void pausingStopsTheGameAndSoundAndAKeyResumesIt() throws Exception {
        GameWorld.musicOn[0] = 1;
        GameWorld.musicVolume[0] = 100;
        LevelTest.enter(11);
        Main.instance.pauseApp();
        assertTrue(GameWorld.paused);
        assertNull(SoundCanvas.sounds[0]);
        long clock = GameWorld.levelClock;
        // 300 ms spans many waits of the loop, so an unchanged clock shows it is halted.
        Thread.sleep(300);
        assertEquals(clock, GameWorld.levelClock);
        Emulator.press(-4);
        assertFalse(GameWorld.paused);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.levelClock > clock));
        assertEquals(0, GameWorld.player.velX);
        Emulator.onHost(() -> Main.game.hideNotify());
        assertTrue(GameWorld.paused);
        Emulator.press(-5);
        assertFalse(GameWorld.paused);
    }

    @Test
    public void musicFollowsTheScenery() throws Exception {
        GameWorld.musicOn[0] = 1;
        GameWorld.musicVolume[0] = 100;
        LevelTest.enter(22);
        assertTrue(Emulator.waitFor(60000, () -> "/cave.mid".equals(SoundCanvas.currentMusic)));
        LevelTest.enter(11);
        assertTrue(Emulator.waitFor(60000, () -> "/forrest.mid".equals(SoundCanvas.currentMusic)));
    }
}
