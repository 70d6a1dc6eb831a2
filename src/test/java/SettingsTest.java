import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_TITLE));
    }

    @Test
    public void aRestartReadsTheOnlySaveAndSkipsTheSoundQuestion() throws Exception {
        synchronized (Main.lock) {
            // the first save of a fresh phone: no backup store exists yet
            GameWorld.autoFire = false;
            GameWorld.ammoCounts[0] = 1;
            GameWorld.levelSet[0] = 0;
            GameWorld.healthMax[0] = 0;
            GameWorld.healthMax2[0] = 100;
            GameWorld.coinCount = 5;
            GameWorld.score = 77;
            GameWorld.unlockedFlags[22] = true;
            GameWorld.cellCodes[21] = 0x03000102;
            GameWorld.saveRecord();

            GameWorld.autoFire = true;
            GameWorld.ammoCounts[0] = 0;
            GameWorld.levelSet[0] = 1;
            GameWorld.healthMax[0] = 50;
            GameWorld.healthMax2[0] = 50;
            GameWorld.coinCount = 3;
            GameWorld.score = 0;
            GameWorld.unlockedFlags[22] = false;
            GameWorld.cellCodes[21] = 0;
            Main.game.initialize();
        }
        assertEquals(GameWorld.ST_LOADING, GameWorld.renderMode);
        assertFalse(GameWorld.autoFire);
        assertEquals(1, GameWorld.ammoCounts[0]);
        assertEquals("Play", GameWorld.strings[29]);
        assertEquals(0, GameWorld.levelSet[0]);
        assertEquals(0, GameWorld.healthMax[0]);
        assertEquals(100, GameWorld.healthMax2[0]);
        assertEquals(1, GameWorld.musicOnFlag[0]);
        assertEquals(0, GameWorld.energyLevel[0]);
        assertEquals(5, GameWorld.coinCount);
        assertEquals(77, GameWorld.score);
        assertTrue(GameWorld.unlockedFlags[22]);
        assertEquals(0x03000102, GameWorld.cellCodes[21]);
    }
}
