import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveRecordTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    @Test
    public void loadRecordReadsBackWhatSaveRecordWrote() {
        synchronized (Main.lock) {
            GameWorld.autoFire = false;
            GameWorld.ammoCounts[0] = 3;
            GameWorld.levelSet[0] = 0;
            GameWorld.healthMax[0] = 100;
            GameWorld.healthMax2[0] = 0;
            GameWorld.coinCount = 7;
            GameWorld.score = 1234;
            GameWorld.unlockedFlags[12] = true;
            GameWorld.cellCodes[5] = 2;
            GameWorld.saveRecord();
            GameWorld.saveRecord();

            GameWorld.autoFire = true;
            GameWorld.ammoCounts[0] = 0;
            GameWorld.levelSet[0] = 1;
            GameWorld.healthMax[0] = 50;
            GameWorld.coinCount = 3;
            GameWorld.score = 0;
            GameWorld.unlockedFlags[12] = false;
            GameWorld.cellCodes[5] = 0;
            GameWorld.loadRecord();

            assertFalse(GameWorld.autoFire);
            assertEquals(3, GameWorld.ammoCounts[0]);
            assertEquals(0, GameWorld.levelSet[0]);
            assertEquals(100, GameWorld.healthMax[0]);
            assertEquals(0, GameWorld.healthMax2[0]);
            assertEquals(7, GameWorld.coinCount);
            assertEquals(1234, GameWorld.score);
            assertTrue(GameWorld.unlockedFlags[12]);
            assertEquals(2, GameWorld.cellCodes[5]);
        }
    }
}
