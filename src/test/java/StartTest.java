/*
 * Drives a first launch through emulator key presses, from the title through two story scenes into
 * gameplay, waiting on shared GameWorld state between steps.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    @Test
    public void firstLaunchGoesFromTheSoundQuestionThroughTheStoryToTheMap() throws Exception {
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_TITLE));
        Emulator.press(-4);
        // splash screens, loading bar and the opening wipe, skipped with fire once it runs
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_INIT_GAME));
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_ENTER_LEVEL));
        assertEquals(0, GameWorld.storyScene);
        assertTrue(GameWorld.scrollLines.length > 0);
        // Capturing the scroll position and waiting for it to grow shows the story text scrolls
        // with no key pressed.
        int before = GameWorld.storyScroll;
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.storyScroll > before));
        Emulator.press(-5);
        // The scene check right after the press expects the press to take effect before it
        // returns.
        assertEquals(1, GameWorld.storyScene);
        Emulator.press(-5);
        assertEquals(GameWorld.ST_GAMEPLAY, GameWorld.renderMode);
        assertEquals(-1, GameWorld.currentLevel);
        assertEquals(254, GameWorld.loadProgress);
        assertNotNull(UiItem.current);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.player.grounded));
    }
}
