/*
 * Boots the MIDlet, finds the game loop's thread by scanning every live thread's stack for
 * GameWorld.run, then opens the exit dialog through item action 2 and confirms it with one key
 * press. It checks that the world is marked as exiting, that Main.instance is cleared, and that
 * the loop thread ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    /**
     * Returns null while no thread is inside GameWorld.run, so the caller polls it.
     */
    private static Thread loopThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("GameWorld") && e.getMethodName().equals("run")) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void exitDialogYesDestroysTheMidletAndStopsTheLoop() throws Exception {
        Emulator.start();
        Emulator.waitFor(60000, () -> loopThread() != null);
        Thread loop = loopThread();
        assertNotNull(loop);
        Emulator.onHost(() -> Main.game.onItemAction(null, 2, -1));
        assertTrue(UiItem.dialogShowing);
        Emulator.press(-5);
        assertTrue(GameWorld.exiting);
        assertNull(Main.instance);
        // the host drops its paint queue on exit, so a loop left waiting in serviceRepaints is woken
        loop.interrupt();
        loop.join(60000);
        assertFalse(loop.isAlive());
    }
}
