import static org.junit.Assert.*;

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
        GameWorld.coinCount = 3;
        GameWorld.starUp = false;
        LevelTest.enter(11);
    }

    static Actor player() {
        return GameWorld.player2;
    }

    static void tap(int key, long hold) throws Exception {
        Main.game.keyPressed(key);
        Thread.sleep(hold);
        Main.game.keyReleased(key);
    }

    static void placeAbove(int x, int y) {
        synchronized (Main.lock) {
            player().posX = (x << 16) + 8192;
            player().posY = y << 16;
            player().velX = player().velY = 0;
            player().grounded = false;
        }
    }

    /** Presses down in the air until the player is in the ground pound. */
    static void pound() throws Exception {
        for (int i = 0; i < 10 && player().state != 13; i++) {
            tap(-2, 40);
        }
    }

    /** Drops onto the tile at (x, y) with a ground pound, pressing down once in the air. */
    static void stomp(int x, int y) throws Exception {
        placeAbove(x, y - 2);
        pound();
        assertEquals(13, player().state);
        Thread.sleep(900);
    }

    @Test
    public void keysMoveJumpOpenTheUmbrellaSwipeAndShield() throws Exception {
        int x = player().posX;
        tap(-4, 300);
        assertTrue(player().posX > x);
        assertTrue(Emulator.waitFor(2000, () -> player().grounded && player().velX == 0));
        x = player().posX;
        tap(-3, 300);
        assertTrue(Emulator.waitFor(2000, () -> player().grounded && player().velX == 0));
        assertTrue(player().posX < x);
        tap(-1, 60);
        assertTrue(Emulator.waitFor(500, () -> !player().grounded && player().velY < 0));
        tap(-1, 60);
        assertTrue(Actor.attached);
        assertTrue(Emulator.waitFor(3000, () -> player().grounded));
        boolean open = Actor.attached;
        tap(48, 40);
        assertTrue(Emulator.waitFor(500, () -> Actor.attached != open));
        Thread.sleep(600);
        tap(-5, 40);
        assertEquals(5, player().state);
        Thread.sleep(600);
        Main.game.keyPressed(42);
        assertTrue(Emulator.waitFor(500, () -> player().state == 14));
        Main.game.keyReleased(42);
        assertTrue(Emulator.waitFor(500, () -> player().state != 14));
        x = player().posX;
        tap(49, 60);
        assertTrue(Emulator.waitFor(500, () -> !player().grounded));
        assertTrue(Emulator.waitFor(3000, () -> player().grounded));
        assertTrue(player().posX < x);
    }

    @Test
    public void groundPoundBreaksBlocksAndLitBlocksPopTheirItems() throws Exception {
        GameWorld.enemyList.removeAllElements();
        stomp(44, 12);
        assertEquals(20, GameWorld.getTileIndex(44, 12));
        assertEquals(1, GameWorld.hitCount);
        int score = GameWorld.score;
        stomp(20, 12);
        assertEquals(80, GameWorld.getTileIndex(20, 12));
        assertTrue(Emulator.waitFor(3000, () -> GameWorld.score > score));
        GameWorld.flashTimer = 1;
        GameWorld.setTile(30, 12, 82);
        stomp(30, 12);
        assertTrue(Emulator.waitFor(3000, () -> GameWorld.flashTimer > 1));
        GameWorld.setTile(28, 12, 84);
        stomp(28, 12);
        assertTrue(Emulator.waitFor(3000, () -> GameWorld.starUp));
        int lives = GameWorld.coinCount;
        GameWorld.setTile(36, 12, 85);
        stomp(36, 12);
        assertTrue(Emulator.waitFor(3000, () -> GameWorld.coinCount == lives + 1));
    }

    @Test
    public void checkpointIsWhereTheNextTryStarts() throws Exception {
        stomp(52, 12);
        assertEquals(28, GameWorld.getTileIndex(52, 12));
        assertTrue(GameWorld.dragActive);
        LevelTest.loseAllHealth();
        assertTrue(Emulator.waitFor(8000, () -> GameWorld.dialogOpen));
        Main.game.keyPressed(-6);
        assertTrue(Emulator.waitFor(6000, () -> GameWorld.currentLevel == 11 && !GameWorld.attractMode));
        assertEquals(GameWorld.savedX, player().posX);
        assertEquals(28, GameWorld.getTileIndex(52, 12));
    }

    @Test
    public void enemiesAreStompedAndHurtThePlayer() throws Exception {
        Actor walker = LevelTest.find(10, -1);
        placeAbove(walker.posX >> 16, (walker.posY >> 16) - 3);
        synchronized (Main.lock) {
            player().posX = walker.posX;
        }
        pound();
        assertTrue(Emulator.waitFor(2000, () -> walker.state == 10 || !walker.alive));
        Actor other = LevelTest.find(10, -1);
        while (other != null && (other == walker || other.state == 10)) {
            GameWorld.enemyList.removeElement(other);
            other = LevelTest.find(10, -1);
        }
        Actor enemy = other;
        synchronized (Main.lock) {
            player().posX = enemy.posX;
            player().posY = enemy.posY;
            player().grounded = false;
        }
        assertTrue(Emulator.waitFor(2000, () -> GameWorld.flashTimer == 2));
        assertEquals(12, player().state);
    }

    @Test
    public void switchPlacesABridgeThatBreaksAgain() throws Exception {
        GameWorld.enemyList.removeAllElements();
        GameWorld.setTile(40, 12, 35);
        GameWorld.setTile(41, 12, 20);
        stomp(40, 12);
        assertEquals(60, GameWorld.getTileIndex(41, 12));
        placeAbove(5, 10);
        assertTrue(Emulator.waitFor(3000, () -> GameWorld.getTileIndex(41, 12) == 20));
    }

    @Test
    public void mushroomsBounceAndUpdraftsLiftTheUmbrella() throws Exception {
        LevelTest.enter(13);
        LevelTest.dropOnto(LevelTest.find(7, -1));
        assertTrue(Emulator.waitFor(2000, () -> player().velY <= -700));
        Actor updraft = LevelTest.find(6, -1);
        synchronized (Main.lock) {
            player().posX = updraft.posX;
            player().posY = updraft.posY - (3 << 16);
            player().velY = 0;
            player().grounded = false;
            Actor.attached = true;
        }
        assertTrue(Emulator.waitFor(2000, () -> player().velY < 0));
    }
}
