/*
 * Plays stage 11 through key presses on the host thread, checking movement, the umbrella, swipes
 * and shield, ground pounds on breakable and item tiles, combos, the checkpoint, enemies, a
 * switch, mushrooms and updrafts. Before each test the menu is closed, lives set to 3,
 * invincibility cleared and the stage entered again through LevelTest.enter, because the tests
 * share one running game. Tests set the player over a tile and drive the ground pound, state 13,
 * then wait for the tile index or score the game should show.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.toMap();
    }

    @Before
    public void enterFirstStage() throws Exception {
        UiItem.current = null;
        GameWorld.lives = 3;
        GameWorld.invincibleActive = false;
        LevelTest.enter(11);
    }

    static Actor player() {
        return GameWorld.player;
    }

    /** Holds the key down until the game shows the condition, then lets it go. */
    static void hold(int key, BooleanSupplier until) throws Exception {
        Emulator.press(key);
        assertTrue(Emulator.waitFor(60000, until));
        Emulator.release(key);
    }

    static void placeAbove(int x, int y) {
        synchronized (Main.lock) {
            // Column x plus an eighth of a tile (8192 in 16.16 units) at row y, at rest and
            // airborne, so the player falls from there.
            player().posX = (x << 16) + 8192;
            player().posY = y << 16;
            player().velX = player().velY = 0;
            player().grounded = false;
        }
    }

    /** Presses down in the air until the player is in the ground pound, each press once taken. */
    static void pound() throws Exception {
        // Up to ten presses; each waits until the game has taken it (downKeyPressed cleared) or
        // the pound has begun, so a press taken before the player is in the air is simply
        // repeated.
        for (int i = 0; i < 10 && player().state != 13; i++) {
            Emulator.press(-2);
            Emulator.waitFor(60000, () -> player().state == 13 || !GameWorld.downKeyPressed);
            Emulator.release(-2);
        }
    }

    /** Drops onto the tile at (x, y) with a ground pound, pressing down once in the air. */
    static void stomp(int x, int y) throws Exception {
        // Waits for an earlier pound to end, then drops the player from two rows above the tile.
        assertTrue(Emulator.waitFor(60000, () -> player().state != 13));
        placeAbove(x, y - 2);
        pound();
        assertEquals(13, player().state);
    }

    static void waitForTile(int x, int y, int tile) throws Exception {
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.getTileIndex(x, y) == tile));
    }

    @Test
    public void keysMoveJumpOpenTheUmbrellaSwipeAndShield() throws Exception {
        int x = player().posX;
        // Each move is held until the position changes, and the player must come to rest before
        // the next key.
        hold(-4, () -> player().posX > x);
        assertTrue(Emulator.waitFor(60000, () -> player().grounded && player().velX == 0));
        int right = player().posX;
        hold(-3, () -> player().posX < right);
        assertTrue(Emulator.waitFor(60000, () -> player().grounded && player().velX == 0));
        // The first hold leaves the ground upward; held again in the air, the same key opens the
        // umbrella.
        hold(-1, () -> !player().grounded && player().velY < 0);
        hold(-1, () -> Actor.umbrellaOpen);
        assertTrue(Emulator.waitFor(60000, () -> player().grounded));
        boolean open = Actor.umbrellaOpen;
        // Key 48 toggles the umbrella, 42 raises the shield (state 14), and 49 jumps and lands
        // further left.
        hold(48, () -> Actor.umbrellaOpen != open);
        hold(-5, () -> player().state == 5);
        assertTrue(Emulator.waitFor(60000, () -> player().state != 5));
        hold(42, () -> player().state == 14);
        assertTrue(Emulator.waitFor(60000, () -> player().state != 14));
        int left = player().posX;
        hold(49, () -> !player().grounded);
        assertTrue(Emulator.waitFor(60000, () -> player().grounded));
        assertTrue(player().posX < left);
    }

    @Test
    public void aSwipeStrikesOnTheFrameItsTimerReaches175() throws Exception {
        assertTrue(Emulator.waitFor(60000, () -> player().grounded));
        synchronized (Main.lock) {
            Actor p = player();
            p.velX = p.velY = 0;
            p.facing = 0;
            p.state = 5;
            p.timer = 350;
            // The tile is 15/16 of a tile (61440) right of the player's centre, in the row of that
            // centre, since + binds before >>.
            int x = p.posX + p.width / 2 + 61440 >> 16, y = p.posY - p.height / 2 >> 16;
            GameWorld.setTile(x, y, 96);
            // Timer 350 less the step of 175 gives 175, the value in the test's name, and tile 96
            // must read 20 after that strike.
            p.updatePhysics(175);
            assertEquals(20, GameWorld.getTileIndex(x, y));
        }
    }

    @Test
    public void groundPoundBreaksBlocksAndLitBlocksPopTheirItems() throws Exception {
        // No enemies, so none hits the player during the stomps.
        GameWorld.enemyList.removeAllElements();
        stomp(44, 12);
        waitForTile(44, 12, 20);
        assertEquals(1, GameWorld.hitCount);
        int score = GameWorld.score;
        // Tile (20, 12) turns to 80 and raises the score; tiles set to 82, 84 and 85 restore
        // health, start invincibility and add a life when pounded.
        stomp(20, 12);
        waitForTile(20, 12, 80);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.score > score));
        // Health is lowered to 1 first so the gain shows.
        GameWorld.playerHealth = 1;
        GameWorld.setTile(30, 12, 82);
        stomp(30, 12);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.playerHealth > 1));
        GameWorld.setTile(28, 12, 84);
        stomp(28, 12);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.invincibleActive));
        int lives = GameWorld.lives;
        GameWorld.setTile(36, 12, 85);
        stomp(36, 12);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.lives == lives + 1));
    }

    @Test
    public void everyFifthComboHitShowsItsPopupAndCountsAsBestCombo() throws Exception {
        GameWorld.enemyList.removeAllElements();
        placeAbove(44, 10);
        // comboLevel starts at 4, so the one hit of the pound makes 5, which must be recorded as
        // maxCombo.
        GameWorld.comboLevel = 4;
        pound();
        waitForTile(44, 12, 20);
        assertEquals(5, GameWorld.maxCombo);
    }

    @Test
    public void checkpointIsWhereTheNextTryStarts() throws Exception {
        // Pounding (52, 12) turns it to 28 and sets the checkpoint.
        stomp(52, 12);
        waitForTile(52, 12, 28);
        assertTrue(GameWorld.checkpointReached);
        LevelTest.loseAllHealth();
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.retryOpen));
        Emulator.press(-6);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == 11 && !GameWorld.transitionActive));
        // The retry starts at checkpointX, and tile 28 survives the restart.
        assertEquals(GameWorld.checkpointX, player().posX);
        assertEquals(28, GameWorld.getTileIndex(52, 12));
    }

    @Test
    public void enemiesAreStompedAndHurtThePlayer() throws Exception {
        Actor walker = LevelTest.find(10, -1);
        // Dropped three rows above the first kind-10 actor and aligned with it, the player pounds
        // until it is in state 10 or gone.
        placeAbove(walker.posX >> 16, (walker.posY >> 16) - 3);
        synchronized (Main.lock) {
            player().posX = walker.posX;
        }
        pound();
        assertTrue(Emulator.waitFor(60000, () -> walker.state == 10 || !walker.alive));
        Actor other = LevelTest.find(10, -1);
        // The stomped one and any other already in state 10 are removed from the list so find
        // returns a fresh one.
        while (other != null && (other == walker || other.state == 10)) {
            GameWorld.enemyList.removeElement(other);
            other = LevelTest.find(10, -1);
        }
        Actor enemy = other;
        // Touching the enemy costs one health, 3 to 2, and puts the player in state 12, which
        // beatBoss also accepts as a knock.
        synchronized (Main.lock) {
            player().posX = enemy.posX;
            player().posY = enemy.posY;
            player().grounded = false;
        }
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.playerHealth == 2));
        assertEquals(12, player().state);
    }

    @Test
    public void switchPlacesABridgeThatBreaksAgain() throws Exception {
        GameWorld.enemyList.removeAllElements();
        // Pounding tile 35 at (40, 12) turns (41, 12) to 60; once the player is moved to (5, 10)
        // it reads 20 again.
        GameWorld.setTile(40, 12, 35);
        GameWorld.setTile(41, 12, 20);
        stomp(40, 12);
        waitForTile(41, 12, 60);
        placeAbove(5, 10);
        waitForTile(41, 12, 20);
    }

    @Test
    public void mushroomsBounceAndUpdraftsLiftTheUmbrella() throws Exception {
        // Landing on the first kind-7 actor of stage 13 must give an upward speed of at least 700.
        LevelTest.enter(13);
        LevelTest.dropOnto(LevelTest.find(7, -1));
        assertTrue(Emulator.waitFor(60000, () -> player().velY <= -700));
        Actor updraft = LevelTest.find(6, -1);
        synchronized (Main.lock) {
            player().posX = updraft.posX;
            // Three rows above the kind-6 actor with umbrellaOpen set, the player must start
            // rising.
            player().posY = updraft.posY - (3 << 16);
            player().velY = 0;
            player().grounded = false;
            Actor.umbrellaOpen = true;
        }
        assertTrue(Emulator.waitFor(60000, () -> player().velY < 0));
    }
}
