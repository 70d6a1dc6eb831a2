import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet once in MicroEmulator's headless host (memory record stores), so the
 * tests run the game's own code on the real javax.microedition classes.
 */
public final class Emulator {
    private static boolean started = false;

    private Emulator() {
    }

    /** Boots the MIDlet and waits until startApp has built the world. */
    public static synchronized void start(String... options) throws Exception {
        if (started) {
            return;
        }
        started = true;
        System.setProperty("java.awt.headless", "true");
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "Main";
        Headless.main(args);
        for (int i = 0; i < 200 && Main.game == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Plays the first launch the way a player does (sound on, skip wipe and story) up to the map. */
    public static void toMap() throws Exception {
        start();
        waitFor(5000, () -> GameWorld.renderMode == GameWorld.ST_TITLE);
        Main.game.keyPressed(-4);
        waitFor(30000, () -> GameWorld.renderMode == GameWorld.ST_INIT_GAME);
        Main.game.keyPressed(-5);
        waitFor(10000, () -> GameWorld.renderMode == GameWorld.ST_ENTER_LEVEL);
        Main.game.keyPressed(-5);
        Main.game.keyPressed(-5);
        waitFor(5000, () -> GameWorld.player2.grounded);
    }

    /** Waits up to the given time for the condition, checking every 20 ms. */
    public static boolean waitFor(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
