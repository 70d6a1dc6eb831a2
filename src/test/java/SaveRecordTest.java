/*
 * Saves twice under Main.lock, with score 1 and flag 12 cleared, then score 2 and flag 12 set, and
 * expects a load to restore the second save.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveRecordTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    @Test
    public void savesAlternateStoresAndLoadReadsTheNewer() throws Exception {
        synchronized (Main.lock) {
            GameWorld.score = 1;
            GameWorld.unlockedFlags[12] = false;
            GameWorld.saveRecord();
            Thread.sleep(20);
            GameWorld.score = 2;
            GameWorld.unlockedFlags[12] = true;
            GameWorld.saveRecord();
            // Clearing both fields means only loadRecord can bring back 2 and true.
            GameWorld.score = 0;
            GameWorld.unlockedFlags[12] = false;
            GameWorld.loadRecord();
        }
        assertEquals(2, GameWorld.score);
        assertTrue(GameWorld.unlockedFlags[12]);
        // the next save overwrites the older store
        assertFalse(GameWorld.backupFlip);
    }
}
