import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.toMap();
    }

    @Before
    public void closeEverything() {
        UiItem.current = null;
        UiItem.showHelp = false;
        UiItem.clearHistory();
    }

    private static UiItem selected(UiItem list) {
        return (UiItem) ((java.util.Vector) list.os[1]).elementAt(list.ia[1]);
    }

    @Test
    public void softKeysOpenAndCloseTheMainMenuAndPlayClosesIt() {
        Main.game.keyPressed(-6);
        UiItem main = UiItem.current;
        assertNotNull(main);
        Main.game.keyPressed(-7);
        assertNull(UiItem.current);
        Main.game.keyPressed(-6);
        assertSame(main, UiItem.current);
        main.ia[1] = 0;
        main.handleInput(-5, -5);
        assertNull(UiItem.current);
    }

    @Test
    public void optionsHoldTheTogglesAndBackReturns() {
        Main.game.keyPressed(-6);
        UiItem main = UiItem.current;
        main.ia[1] = 1;
        main.handleInput(-5, -5);
        UiItem options = UiItem.current;
        assertNotSame(main, options);
        // the third toggle flips the saved vibration setting
        int before = GameWorld.levelSet[0];
        options.ia[1] = 2;
        options.handleInput(-5, -5);
        assertEquals(1 - before, GameWorld.levelSet[0]);
        options.ia[1] = 3;
        options.handleInput(-5, -5);
        assertSame(main, UiItem.current);
    }

    @Test
    public void musicAndSoundExcludeEachOtherWithoutMixing() {
        GameWorld.mixingSupported = false;
        GameWorld.energyLevel[0] = 0;
        GameWorld.musicOnFlag[0] = 1;
        Main.game.onItemAction(null, 11, -1);
        assertEquals(100, GameWorld.healthMax2[0]);
        GameWorld.energyLevel[0] = 1;
        Main.game.onItemAction(null, 9, -1);
        assertEquals(100, GameWorld.healthMax[0]);
        assertEquals(0, GameWorld.musicOnFlag[0]);
        assertEquals(0, GameWorld.healthMax2[0]);
        GameWorld.musicOnFlag[0] = 1;
        Main.game.onItemAction(null, 11, -1);
        assertEquals(0, GameWorld.energyLevel[0]);
        assertEquals(0, GameWorld.healthMax[0]);
    }

    @Test
    public void helpEntriesOpenADialogThatScrollsAndCloses() {
        Main.game.onItemAction(null, 8, 0);
        assertTrue(UiItem.showHelp);
        assertSame(GameWorld.strings[18], UiItem.text);
        UiItem.handleKey(-2, -2);
        assertEquals(1, UiItem.textOffset);
        UiItem.handleKey(-1, -1);
        assertEquals(0, UiItem.textOffset);
        Main.game.keyPressed(-5);
        assertFalse(UiItem.showHelp);
    }

    @Test
    public void storyReplaysTheFirstScene() {
        Main.game.onItemAction(null, 17, -1);
        assertEquals(GameWorld.ST_ENTER_LEVEL, GameWorld.renderMode);
        assertEquals(0, GameWorld.deathCounter);
        Main.game.keyPressed(-5);
        assertEquals(1, GameWorld.deathCounter);
        Main.game.keyPressed(-5);
        assertEquals(GameWorld.ST_GAMEPLAY, GameWorld.renderMode);
    }

    @Test
    public void exitDialogCloseButtonKeepsTheGameRunning() {
        Main.game.onItemAction(null, 2, -1);
        assertTrue(UiItem.showHelp);
        Main.game.keyPressed(-4);
        Main.game.keyPressed(-5);
        assertFalse(UiItem.showHelp);
        assertNotNull(Main.instance);
    }

    @Test
    public void pauseMenuInALevelGoesBackToTheMapOrResumes() throws Exception {
        synchronized (Main.lock) {
            GameWorld.enterLevel(11, -1);
        }
        Main.game.keyPressed(-6);
        assertNotNull(UiItem.current);
        Main.game.onItemAction(null, 1, -1);
        assertNull(UiItem.current);
        Main.game.keyPressed(-6);
        Main.game.onItemAction(null, 14, -1);
        assertTrue(Emulator.waitFor(5000, () -> GameWorld.currentLevel == -1 && !GameWorld.attractMode));
        assertNotNull(UiItem.current);
    }

    @Test
    public void wrapTextEndsWhenTheLastWordDoesNotFit() {
        int width = GameWorld.stringWidth("aaaa bbbb");
        short[] lines = GameWorld.wrapText(width, "aaaa bbbb cccc");
        assertEquals(4, lines.length);
    }
}
