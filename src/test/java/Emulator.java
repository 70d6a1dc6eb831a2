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
        press(-4);
        waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_INIT_GAME);
        press(-5);
        waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_ENTER_LEVEL);
        press(-5);
        press(-5);
        waitFor(60000, () -> GameWorld.player.grounded);
    }

    /**
     * Runs the call on the host's event thread, where MicroEmulator hands the game its keys and
     * paints, and waits until it has run.
     */
    public static void onHost(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Main.display.callSerially(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.countDown();
        });
        if (!done.await(60, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new IllegalStateException("the host did not run the call");
        }
        if (thrown[0] != null) {
            throw new RuntimeException(thrown[0]);
        }
    }

    public static void press(int key) throws InterruptedException {
        onHost(() -> Main.game.keyPressed(key));
    }

    public static void release(int key) throws InterruptedException {
        onHost(() -> Main.game.keyReleased(key));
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
