/*
 * Exercises menus and dialogs on the map in one running game shared by all tests. Soft keys open
 * and close the main menu, Main.game.onItemAction is called on the host thread with action numbers
 * to reach options, help, story, exit and the pause menu, and entries are chosen by setting a
 * list's selected index in intData[1] before a confirm press. Before each test the open menu,
 * dialog and history are cleared. It also checks the music fade in SoundCanvas and the line breaks
 * of GameWorld.wrapText.
 */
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
    public void closeEverything() throws Exception {
        UiItem.current = null;
        UiItem.dialogShowing = false;
        UiItem.clearHistory();
    }

    /**
     * A list keeps its entries as a Vector in objectData[1] and the selected index in intData[1];
     * this returns the entry at that index.
     */
    private static UiItem selected(UiItem list) {
        return (UiItem) ((java.util.Vector) list.objectData[1]).elementAt(list.intData[1]);
    }

    @Test
    public void softKeysOpenAndCloseTheMainMenuAndPlayClosesIt() throws Exception {
        Emulator.press(-6);
        UiItem main = UiItem.current;
        assertNotNull(main);
        Emulator.press(-7);
        assertNull(UiItem.current);
        Emulator.press(-6);
        // Reopening brings back the same menu object, so it is kept and not rebuilt.
        assertSame(main, UiItem.current);
        // Entry 0 is chosen, and confirming it closes the menu.
        main.intData[1] = 0;
        Emulator.press(-5);
        assertNull(UiItem.current);
    }

    @Test
    public void optionsHoldTheTogglesAndBackReturns() throws Exception {
        Emulator.press(-6);
        UiItem main = UiItem.current;
        // Entry 1 of the main menu opens a different list, the options.
        main.intData[1] = 1;
        Emulator.press(-5);
        UiItem options = UiItem.current;
        assertNotSame(main, options);
        // the third toggle flips the saved vibration setting
        int before = GameWorld.vibrationOn[0];
        options.intData[1] = 2;
        Emulator.press(-5);
        assertEquals(1 - before, GameWorld.vibrationOn[0]);
        // Entry 3 returns to the very same main menu object.
        options.intData[1] = 3;
        Emulator.press(-5);
        assertSame(main, UiItem.current);
    }

    @Test
    public void musicAndSoundExcludeEachOtherWithoutMixing() throws Exception {
        // With mixing off, music (action 9) and sound (action 11) exclude each other: turning one
        // on sets its volume to 100 and turns the other off at volume 0.
        GameWorld.mixingSupported = false;
        GameWorld.musicOn[0] = 0;
        GameWorld.soundOn[0] = 1;
        Emulator.onHost(() -> Main.game.onItemAction(null, 11, -1));
        assertEquals(100, GameWorld.soundVolume[0]);
        GameWorld.musicOn[0] = 1;
        Emulator.onHost(() -> Main.game.onItemAction(null, 9, -1));
        assertEquals(100, GameWorld.musicVolume[0]);
        assertEquals(0, GameWorld.soundOn[0]);
        assertEquals(0, GameWorld.soundVolume[0]);
        GameWorld.soundOn[0] = 1;
        Emulator.onHost(() -> Main.game.onItemAction(null, 11, -1));
        assertEquals(0, GameWorld.musicOn[0]);
        assertEquals(0, GameWorld.musicVolume[0]);
    }

    @Test
    public void helpEntriesOpenADialogThatScrollsAndCloses() throws Exception {
        // Action 8 with argument 0 opens help entry 0, and the dialog shows the same object as
        // strings[18].
        Emulator.onHost(() -> Main.game.onItemAction(null, 8, 0));
        assertTrue(UiItem.dialogShowing);
        assertSame(GameWorld.strings[18], UiItem.dialogText);
        // Each scroll press moves textOffset by one line, down to 1 and back to 0.
        Emulator.press(-2);
        assertEquals(1, UiItem.textOffset);
        Emulator.press(-1);
        assertEquals(0, UiItem.textOffset);
        Emulator.press(-5);
        assertFalse(UiItem.dialogShowing);
    }

    @Test
    public void storyReplaysTheFirstScene() throws Exception {
        // Action 17 replays the story from scene 0; each confirm advances one scene, and after
        // scene 1 play resumes.
        Emulator.onHost(() -> Main.game.onItemAction(null, 17, -1));
        assertEquals(GameWorld.ST_ENTER_LEVEL, GameWorld.renderMode);
        assertEquals(0, GameWorld.storyScene);
        Emulator.press(-5);
        assertEquals(1, GameWorld.storyScene);
        Emulator.press(-5);
        assertEquals(GameWorld.ST_GAMEPLAY, GameWorld.renderMode);
    }

    @Test
    public void exitDialogCloseButtonKeepsTheGameRunning() throws Exception {
        Emulator.onHost(() -> Main.game.onItemAction(null, 2, -1));
        assertTrue(UiItem.dialogShowing);
        // The extra press first moves off the default choice, which ExitTest shows to be yes, so
        // the confirm lands on close.
        Emulator.press(-4);
        Emulator.press(-5);
        assertFalse(UiItem.dialogShowing);
        assertNotNull(Main.instance);
    }

    @Test
    public void pauseMenuInALevelGoesBackToTheMapOrResumes() throws Exception {
        synchronized (Main.lock) {
            // Entered under the lock like LevelTest.enter, but without waiting for the wipe.
            GameWorld.enterLevel(11, -1);
        }
        Emulator.press(-6);
        assertNotNull(UiItem.current);
        // Action 1 resumes and closes the menu; action 14 from the reopened menu leaves the stage
        // for the map, where a menu is open again.
        Emulator.onHost(() -> Main.game.onItemAction(null, 1, -1));
        assertNull(UiItem.current);
        Emulator.press(-6);
        Emulator.onHost(() -> Main.game.onItemAction(null, 14, -1));
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == -1 && !GameWorld.transitionActive));
        assertNotNull(UiItem.current);
    }

    @Test
    public void musicFadesOutStepByStep() throws Exception {
        // Music turned on through action 9 fades in until fadeLevel reaches 100.
        GameWorld.musicOn[0] = 1;
        Emulator.onHost(() -> Main.game.onItemAction(null, 9, -1));
        assertTrue(Emulator.waitFor(60000, () -> SoundCanvas.fadeLevel == 100));
        String old = SoundCanvas.currentMusic;
        // next always differs from the track playing, so queueMusic has a change to make.
        String next = "/cave.mid".equals(old) ? "/forrest.mid" : "/cave.mid";
        SoundCanvas.queueMusic(next);
        // the new track waits until the old one has faded out
        assertTrue(Emulator.waitFor(60000, () -> SoundCanvas.fadeLevel == 50 && SoundCanvas.currentMusic == old));
        assertTrue(Emulator.waitFor(60000, () -> SoundCanvas.fadeLevel == 100 && SoundCanvas.currentMusic == next));
        // a music volume of zero fades the music out and stops it
        GameWorld.musicVolume[0] = 0;
        assertTrue(Emulator.waitFor(60000, () -> SoundCanvas.musicPlayer == null));
    }

    @Test
    public void wrapTextEndsWhenTheLastWordDoesNotFitAndBreaksAtEveryBackslash() throws Exception {
        short[][] lines = new short[3][];
        // Runs on the host thread, where paint also measures text.
        Emulator.onHost(() -> {
            // The width fits only "aaaa bbbb", so "cccc" wraps: two lines, each a start and end
            // pair, four shorts.
            lines[0] = GameWorld.wrapText(GameWorld.stringWidth("aaaa bbbb"), "aaaa bbbb cccc");
            lines[1] = GameWorld.wrapText(GameWorld.stringWidth("aaaa bbbb cccc"), "aaaa\\bbbb cccc");
            // Three backslashes make four one-character lines, so eight shorts.
            lines[2] = GameWorld.wrapText(240, "1\\2\\3\\4");
        });
        assertEquals(4, lines[0].length);
        // Offsets are start and end pairs per line: "aaaa" is 0 to 4 and "bbbb cccc" 5 to 14, the
        // backslash at 4 being skipped.
        assertArrayEquals(new short[] {0, 4, 5, 14}, lines[1]);
        assertEquals(8, lines[2].length);
    }
}
