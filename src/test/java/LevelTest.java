/*
 * Drives stage flow on one running game shared by all tests: stages are entered under Main.lock,
 * the player is placed on doors, lifts, bosses and shots, and the menus, saves and transitions
 * that follow are checked. Before each test closeMenus clears the open menu and its history and
 * restores three lives, because each test inherits the static state the one before it left. The
 * helpers for entering, finding actors, dropping the player and losing health are also used by
 * MapsTest, PauseTest and PlayTest.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LevelTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.toMap();
    }

    @Before
    public void closeMenus() throws Exception {
        UiItem.current = null;
        UiItem.clearHistory();
        GameWorld.lives = 3;
    }

    /**
     * Enters under the lock so the loop runs no frame on a half-loaded world, then waits until the
     * wipe has finished and the player no longer awaits landing.
     */
    static void enter(int level) throws Exception {
        synchronized (Main.lock) {
            GameWorld.enterLevel(level, -1);
        }
        assertTrue(Emulator.waitFor(60000, () -> !GameWorld.transitionActive && !GameWorld.awaitingLanding));
    }

    /**
     * Returns the first actor of that kind in the enemy list; a negative timer matches any actor,
     * otherwise the timer must equal it, which is how the door tests pick a door by the stage it
     * leads to, such as 11 or 1002.
     */
    static Actor find(int kind, long timer) {
        Vector v = GameWorld.enemyList;
        for (int i = 0; i < v.size(); i++) {
            Actor a = (Actor) v.elementAt(i);
            if (a.kind == kind && (timer < 0 || a.timer == timer)) {
                return a;
            }
        }
        return null;
    }

    /** Drops the player onto the top of an actor, the way a jump lands on it. */
    static void dropOnto(Actor a) {
        synchronized (Main.lock) {
            Actor p = GameWorld.player;
            // Centres the player over the actor; if the actor were two tiles wide (131072) and the
            // player one (65536), the offset would be 32768, half a tile.
            p.posX = a.posX + (a.width - p.width) / 2;
            // posY minus height is the actor's top, and 32768 is half a row in 16.16 units, so the
            // player starts half a row above it.
            p.posY = a.posY - a.height - 32768;
            p.velX = p.velY = 0;
            // Marked airborne so the loop lets the player fall the half row and land on the actor.
            p.grounded = false;
        }
    }

    @Test
    public void worldDoorOpensTheStagePageAndAStageWipesIn() throws Exception {
        enter(-1);
        dropOnto(find(14, 11));
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.levelSelectOpen));
        // the page is built by the first caller, so ask on the host's thread, where paint asks
        UiItem[] page = new UiItem[1];
        Emulator.onHost(() -> page[0] = GameWorld.getLevelSelectMenu(11));
        Vector items = (Vector) page[0].objectData[1];
        // The stage page has four entries: the first can always be chosen, and the second is
        // enabled exactly when stage 12 is unlocked.
        assertEquals(4, items.size());
        assertFalse(((UiItem) items.elementAt(0)).disabled);
        assertEquals(GameWorld.unlockedFlags[12], !((UiItem) items.elementAt(1)).disabled);
        // Confirming the default first entry starts stage 11; the wait covers the wipe through
        // transitionActive.
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == 11 && !GameWorld.transitionActive));
    }

    @Test
    public void bonusDoorShowsItsCardAndFireEnters() throws Exception {
        enter(-1);
        dropOnto(find(14, 1002));
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.levelIntroOpen));
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == 1002 && !GameWorld.transitionActive));
    }

    @Test
    public void exitDoorShowsResultsSavesAndUnlocksTheNextStage() throws Exception {
        // Cleared first so the check at the results screen proves the exit door itself unlocked
        // stage 12.
        GameWorld.unlockedFlags[12] = false;
        enter(11);
        dropOnto(find(14, 12));
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.resultsOpen));
        assertTrue(GameWorld.unlockedFlags[12]);
        Emulator.press(-5);
        assertTrue(GameWorld.finished);
        // shownCombo equals maxCombo shifted left 16, so it ends in 16.16 fixed point: a best
        // combo of 5 shows as 327680.
        assertEquals(GameWorld.shownCombo, GameWorld.maxCombo << 16);
        // Clearing the flag in memory and reloading the record proves the unlock was written to
        // the record store.
        GameWorld.unlockedFlags[12] = false;
        GameWorld.loadRecord();
        assertTrue(GameWorld.unlockedFlags[12]);
        // Past the results one press opens stage 12's intro card, and the next enters it.
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.levelIntroOpen));
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == 12 && !GameWorld.transitionActive));
    }

    /**
     * Three hits under the lock take the player from full health of 3 to none, which the retry and
     * game-over tests wait on.
     */
    static void loseAllHealth() {
        synchronized (Main.lock) {
            for (int i = 0; i < 3; i++) {
                GameWorld.player.takeDamage(0, -312);
            }
        }
    }

    @Test
    public void losingAllHealthOffersRetryThenGameOverReturnsToTheMap() throws Exception {
        enter(12);
        loseAllHealth();
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.retryOpen));
        // The lost try costs one life, from 3 to 2, before the retry screen opens.
        assertEquals(2, GameWorld.lives);
        Emulator.press(-6);
        // The retry restarts the same stage with health back at 3.
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == 12 && !GameWorld.transitionActive));
        assertEquals(3, GameWorld.playerHealth);
        // With one life left the next loss shows game over, and confirming returns to the map with
        // lives still at 1.
        GameWorld.lives = 1;
        loseAllHealth();
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.gameOverOpen));
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == -1 && !GameWorld.transitionActive));
        assertEquals(1, GameWorld.lives);
    }

    /** Waits for the condition with full health, as the boss and its shots hit a waiting player. */
    static boolean waitUnhurt(BooleanSupplier condition) throws Exception {
        return Emulator.waitFor(60000, () -> {
            // Health is refilled on every poll, so any hit taken while waiting never ends the
            // stage.
            GameWorld.playerHealth = 3;
            return condition.getAsBoolean();
        });
    }

    /** Swipes the boss until it is beaten, standing next to it and facing it wherever it is. */
    static void beatBoss(int kind) throws Exception {
        Actor boss = find(kind, -1);
        Actor p = GameWorld.player;
        // At most 40 tries; each waits for the boss to settle, sets the player beside it, swipes
        // and waits for the swipe to end or land, and the loop stops early once hitsLeft is 0.
        for (int tries = 0; tries < 40 && Actor.hitsLeft > 0; tries++) {
            // Kept so the last wait of the try can tell a landed hit by hitsLeft dropping below
            // it.
            int left = Actor.hitsLeft;
            // a hit lifts the boss a row; swipe once it is back on its perch (kind 24 flees to row 3)
            waitUnhurt(() -> boss.state != 5 && (boss.posY >= 3 << 16 || kind == 24));
            synchronized (Main.lock) {
                if (kind == 25 && Actor.hitsLeft == 1) {
                    // the last hit lands on the low patrol point, (29, 11)
                    boss.posX = 29 << 16;
                    boss.posY = 11 << 16;
                    boss.state = 2;
                    boss.timer = 1000;
                }
                // The player's right edge ends a quarter tile (16384) left of the boss's posX, and
                // the row is set so the two centres line up.
                p.posX = boss.posX - p.width - 16384;
                p.posY = boss.posY - boss.height / 2 + p.height / 2;
                p.velX = p.velY = 0;
                p.facing = 0;
                // Clearing timer and state drops any action in progress, so the next press starts
                // a fresh swipe.
                p.timer = 0;
                p.state = 0;
                p.collidable = true;
            }
            Emulator.press(-5);
            // a knock from the boss before the swipe makes this try miss
            waitUnhurt(() -> p.state == 5 || p.state == 12);
            Emulator.release(-5);
            // The try ends once the player leaves swipe state 5 or the boss has lost a hit.
            waitUnhurt(() -> p.state != 5 || Actor.hitsLeft < left);
        }
        assertEquals(0, Actor.hitsLeft);
        assertTrue(Emulator.waitFor(60000, () -> !boss.alive));
    }

    @Test
    public void aSpriteIdListedOnlyAmongTheEnemiesStillSpawns() throws Exception {
        synchronized (Main.lock) {
            assertTrue(GameWorld.enemyList.contains(GameWorld.createSprite(6144, 5, 5, 0, 0)));
        }
    }

    /**
     * Boss stages end in a story scene in ST_ENTER_LEVEL; its number is checked, and one press
     * leaves it for the map, level -1.
     */
    static void storyThenMap(int scene) throws Exception {
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_ENTER_LEVEL));
        assertEquals(scene, GameWorld.storyScene);
        Emulator.press(-5);
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.currentLevel == -1 && !GameWorld.transitionActive));
    }

    @Test
    public void bossesAreBeatenAndTheirStoryPlaysBeforeTheMap() throws Exception {
        // Each row holds a boss stage, its boss's actor kind and the story scene after it; stage
        // 95 is handled after the loop because its boss leaves a goal shot and no lift.
        int[][] bosses = {{35, 23, 2}, {65, 24, 3}};
        for (int[] b : bosses) {
            enter(b[0]);
            beatBoss(b[1]);
            // A beaten boss of these two stages leaves a kind-4 actor that the player boards to
            // reach the story.
            Actor lift = find(4, -1);
            assertNotNull(lift);
            dropOnto(lift);
            storyThenMap(b[2]);
        }
        enter(95);
        beatBoss(25);
        synchronized (Main.lock) {
            // The player is put in the air in state 13, the ground pound the PlayTest helpers wait
            // for, above column 20, and the test then waits for Actor.goalActor to be set.
            GameWorld.player.posX = (20 << 16) + 8192;
            GameWorld.player.posY = 5 << 16;
            GameWorld.player.grounded = false;
            GameWorld.player.state = 13;
        }
        assertTrue(Emulator.waitFor(60000, () -> Actor.goalActor != null));
        Actor shot = Actor.goalActor, p = GameWorld.player;
        // a player walks into the landed shot; one dropped on it while it falls stands on it and never touches it
        assertTrue(Emulator.waitFor(60000, () -> shot.kind == 26 && shot.grounded));
        synchronized (Main.lock) {
            // The player stands a quarter tile left of the landed shot on its row and walks into
            // it with the key held until goalTouched.
            p.posX = shot.posX - p.width - 16384;
            p.posY = shot.posY;
            p.velX = p.velY = 0;
            p.state = 0;
        }
        PlayTest.hold(-4, () -> GameWorld.goalTouched);
        storyThenMap(4);
    }
}
