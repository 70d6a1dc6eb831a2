import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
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
        Emulator.waitFor(5000, () -> loopThread() != null);
        Thread loop = loopThread();
        assertNotNull(loop);
        Main.game.onItemAction(null, 2, -1);
        assertTrue(UiItem.showHelp);
        Main.game.keyPressed(-5);
        assertTrue(GameWorld.exiting);
        assertNull(Main.instance);
        loop.join(2000);
        assertFalse(loop.isAlive());
    }
}
