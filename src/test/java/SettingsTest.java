/*
 * Saves non-default settings and progress, overwrites every saved field with other values, then
 * runs initialize and checks that each value comes back and that startup goes to loading instead
 * of the first-launch question.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
        // Waiting for the title screen lets startup finish before the test changes shared state.
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_TITLE));
    }

    @Test
    public void aRestartReadsTheOnlySaveAndSkipsTheSoundQuestion() throws Exception {
        synchronized (Main.lock) {
            // the first save of a fresh phone: no backup store exists yet
            GameWorld.firstLaunch = false;
            GameWorld.languageChoice[0] = 1;
            GameWorld.vibrationOn[0] = 0;
            GameWorld.musicVolume[0] = 0;
            GameWorld.soundVolume[0] = 100;
            GameWorld.lives = 5;
            GameWorld.score = 77;
            GameWorld.unlockedFlags[22] = true;
            GameWorld.levelRanks[21] = 0x03000102;
            GameWorld.saveRecord();

            // Each field gets a value unlike the saved one, so every assertion below can only pass
            // if initialize reloads it.
            GameWorld.firstLaunch = true;
            GameWorld.languageChoice[0] = 0;
            GameWorld.vibrationOn[0] = 1;
            GameWorld.musicVolume[0] = 50;
            GameWorld.soundVolume[0] = 50;
            GameWorld.lives = 3;
            GameWorld.score = 0;
            GameWorld.unlockedFlags[22] = false;
            GameWorld.levelRanks[21] = 0;
            Main.game.initialize();
        }
        // Loading is expected because the restored firstLaunch is false.
        assertEquals(GameWorld.ST_LOADING, GameWorld.renderMode);
        assertFalse(GameWorld.firstLaunch);
        assertEquals(1, GameWorld.languageChoice[0]);
        assertEquals("Play", GameWorld.strings[29]);
        assertEquals(0, GameWorld.vibrationOn[0]);
        assertEquals(0, GameWorld.musicVolume[0]);
        assertEquals(100, GameWorld.soundVolume[0]);
        // Sound on and music off match the restored volumes of 100 and 0.
        assertEquals(1, GameWorld.soundOn[0]);
        assertEquals(0, GameWorld.musicOn[0]);
        assertEquals(5, GameWorld.lives);
        assertEquals(77, GameWorld.score);
        assertTrue(GameWorld.unlockedFlags[22]);
        assertEquals(0x03000102, GameWorld.levelRanks[21]);
    }
}
