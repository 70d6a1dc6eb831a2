/*
 * Checks map data against a model of how the player moves. Each stage in LEVELS is loaded under
 * Main.lock and searched from its landing cell for a reachable exit, and on the world map each
 * door is checked reachable and then boarded from three drop points. The search runs breadth-first
 * over cells the player can stand in, judged by the SOLID and PLATFORM bits of getTileFlags, and
 * the exit checks ask whether any reached cell lies in a box around an actor.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class MapsTest {
    static final int[] LEVELS = {11, 12, 13, 21, 22, 23, 24, 31, 32, 33, 34, 41, 42, 43, 44, 51, 52, 53, 54, 61, 62,
            63, 64, 71, 72, 73, 74, 81, 82, 83, 84, 91, 92, 93, 94, 1001, 1002, 1003, 1004};
    /**
     * Bits of getTileFlags: SOLID blocks a cell, and SOLID or PLATFORM below a cell gives it a
     * floor.
     */
    static final int SOLID = 0x100, PLATFORM = 0x2000;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.toMap();
    }

    static boolean passable(int x, int y) {
        // Rows above the map count as open, so jumps may pass the top edge.
        return y < 0 || (GameWorld.getTileFlags(x, y) & SOLID) == 0;
    }

    static boolean standable(int x, int y) {
        // Standable means inside the columns, between row -1 and the second-to-last row so a row
        // below exists, open itself, and with a solid or platform tile beneath; row -1 allows
        // standing on a floor in row 0.
        return x >= 0 && x < GameWorld.mapWidth && y >= -1 && y < GameWorld.mapHeight - 1 && passable(x, y)
                && (GameWorld.getTileFlags(x, y + 1) & (SOLID | PLATFORM)) != 0;
    }

    /** Cells the player can stand in, from the landing spot, by walking, jumping up to two rows and falling. */
    static boolean[][] reach(int sx, int sy) {
        int w = GameWorld.mapWidth, h = GameWorld.mapHeight;
        boolean[][] seen = new boolean[w][h + 1];
        // Falls from the landing spot to the first floor: a start at (1, 0) above a floor in row 9
        // ends at (1, 8).
        while (sy < h - 1 && !standable(sx, sy)) {
            sy++;
        }
        assertTrue("no floor under the landing spot", standable(sx, sy));
        Vector todo = new Vector();
        seen[sx][sy] = true;
        todo.addElement(new int[] {sx, sy});
        // Cells are taken from the front of the vector and marked seen before they are queued, so
        // none is queued twice.
        while (!todo.isEmpty()) {
            int[] c = (int[]) todo.elementAt(0);
            todo.removeElementAt(0);
            // From each cell every column up to three away and every row of the map is tried.
            for (int dx = -3; dx <= 3; dx++) {
                for (int y = 0; y < h; y++) {
                    int x = c[0] + dx, dy = y - c[1], adx = Math.abs(dx);
                    // Up to two rows up within one column, one row up within two columns, and any
                    // drop within three; from (5, 8), (7, 7) is reached but (7, 6) is not.
                    boolean jump = dy >= -2 && (adx <= 1 || dy >= -1 && adx <= 2 || dy >= 0);
                    // x is clamped only to read seen; standable rejects columns outside the map,
                    // so the write below only gets valid columns.
                    if (jump && !seen[Math.max(0, Math.min(w - 1, x))][y] && standable(x, y)) {
                        seen[x][y] = true;
                        todo.addElement(new int[] {x, y});
                    }
                }
            }
        }
        return seen;
    }

    /**
     * Clamps the box to the map and returns true at the first reached cell inside it.
     */
    static boolean canStandNear(boolean[][] seen, int x0, int x1, int yTop, int yBottom) {
        for (int x = Math.max(0, x0); x <= Math.min(GameWorld.mapWidth - 1, x1); x++) {
            for (int y = Math.max(0, yTop); y <= yBottom && y < GameWorld.mapHeight; y++) {
                if (seen[x][y]) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void everyMapLoadsAndItsExitIsReachable() {
        for (int level : LEVELS) {
            boolean exit = false;
            // under the loop's lock, so the running game changes no tile while the map is walked
            synchronized (Main.lock) {
                GameWorld.enterLevel(level, -1);
                assertTrue("map " + level, GameWorld.mapWidth >= 8 && GameWorld.mapHeight >= 10);
                // tileMap is flat, one entry per cell, so its length must be width times height.
                assertEquals(GameWorld.mapWidth * GameWorld.mapHeight, GameWorld.tileMap.length);
                // Each stage is searched from column 1, row 0, falling to the floor below.
                boolean[][] seen = reach(1, 0);
                for (int i = 0; i < GameWorld.enemyList.size(); i++) {
                    Actor a = (Actor) GameWorld.enemyList.elementAt(i);
                    int x = a.posX >> 16, row = a.posY >> 16;
                    // Kinds 14 and 15 count as an exit with a reached cell from two columns left
                    // to three right and three rows above to one below; kind 4 needs one within a
                    // column and up to three rows above.
                    if (a.kind == 14 || a.kind == 15) {
                        exit |= canStandNear(seen, x - 2, x + 3, row - 3, row + 1);
                    } else if (a.kind == 4) {
                        exit |= canStandNear(seen, x - 1, x + 1, (a.posY >> 16) - 3, a.posY >> 16);
                    }
                }
            }
            assertTrue("exit of level " + level, exit);
        }
    }

    /** Drops the player onto each door of the map at its left, middle and right from 1.5 rows above. */
    @Test
    public void everyDoorOfTheMapIsReachedAndBoardedFromAbove() throws Exception {
        // Unlocks stages 11, 21 and so on up to 91, so the map's doors can be boarded.
        for (int i = 11; i < 100; i += 10) {
            GameWorld.unlockedFlags[i] = true;
        }
        LevelTest.enter(-1);
        // Searched from the player's cell on the freshly entered map.
        boolean[][] seen = reach(GameWorld.player.posX >> 16, GameWorld.player.posY >> 16);
        Vector doors = new Vector();
        for (int i = 0; i < GameWorld.enemyList.size(); i++) {
            Actor a = (Actor) GameWorld.enemyList.elementAt(i);
            if (a.kind == 14 || a.kind == 15) {
                int x = a.posX >> 16, row = a.posY >> 16;
                assertTrue("door " + a.timer, canStandNear(seen, x, x + 1, row - 2, row));
                // Doors are kept by kind and timer, not by reference, because each enterLevel
                // below builds new actors and the door must be found again.
                doors.addElement(new long[] {a.kind, a.timer});
            }
        }
        assertEquals(13, doors.size());
        for (int i = 0; i < doors.size(); i++) {
            long[] id = (long[]) doors.elementAt(i);
            for (int edge = 0; edge <= 2; edge++) {
                Actor door;
                synchronized (Main.lock) {
                    UiItem.current = null;
                    GameWorld.levelSelectOpen = GameWorld.levelIntroOpen = false;
                    // Reloading the map gives every drop a fresh world with no rider on any door.
                    GameWorld.enterLevel(-1, -1);
                    door = LevelTest.find((int) id[0], id[1]);
                    Actor p = GameWorld.player;
                    // Edges 0, 1 and 2 put the player at the door's left, centre and right: with a
                    // door two tiles wide (131072) and a player one (65536), offsets are 0, 32768
                    // and 65536.
                    p.posX = door.posX + (door.width - p.width) * edge / 2;
                    // 98304 is 1.5 rows in 16.16 units above the door's top.
                    p.posY = door.posY - door.height - 98304;
                    p.velX = p.velY = 0;
                    p.grounded = false;
                }
                boolean last = edge == 2;
                boolean[] in = new boolean[1];
                // the first two riders are let go at once, so their door takes no one in while the map is reset
                assertTrue(Emulator.waitFor(60000, () -> {
                    synchronized (Main.lock) {
                        in[0] = door.rider == GameWorld.player;
                        if (in[0] && !last) {
                            door.rider = null;
                        }
                        // The wait also ends when the player lands anywhere; only boarding makes
                        // the next assertion pass.
                        return in[0] || GameWorld.player.grounded;
                    }
                }));
                assertTrue("door " + id[1] + " edge " + edge, in[0]);
            }
            // The third rider is kept, so boarding opens the stage page or the intro card.
            assertTrue(Emulator.waitFor(60000, () -> GameWorld.levelSelectOpen || GameWorld.levelIntroOpen));
        }
    }
}
