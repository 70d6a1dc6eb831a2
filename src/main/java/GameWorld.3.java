import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class GameWorld extends SoundCanvas implements Runnable, ItemListener {
    // Width and height of the screen
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static boolean flag1 = false;
    public static long lastTime;
    public static int deathCounter = 0;
    private static UiItem menu1 = null;
    public static boolean pausedFlag = false;
    public static String[] strings;

    // Images
    public static Image bg;
    public static Image cursorImage;
    public static Image frameImage;
    public static boolean hasFocus;
    public static int levelWidth;
    public static int levelHeight;
    public static int difficulty;
    public static final String[] langCodes;
    public static byte flagIndex;
    public static UiItem menu2;
    private byte[] bytesBuf = new String("Example Games").getBytes();
    public static boolean needsRepaint;
    public static boolean mixingSupported;
    private static UiItem menu3;
    public static boolean flag3;
    public static byte[] tileImageIndex;
    public static byte[] tileActorFlags;
    public static Image[] tileImages;
    public static Image[] caveTileImages;
    public static Image[] actorImages;
    public static Image[] itemFrames;
    public static Image[] caveTileImagesAlt;
    public static Image[] bossFrames;
    public static Image[] iconFrames;
    public static byte[] keyTable;
    public static Image[] digitImages;
    public static Image[] backgroundFrames;
    public static Image[] backgroundLayers;
    public static Image[] buttonFrames;
    public static Image extrasOverlay;
    public static Image[] sequenceFrames;
    public static Image[] markerFrames;
    public static Image[] cutFrames;
    public static Image[] numberFrames;
    public static Image[] textFrames;
    public static Image[] shadowFrames;
    public static Image[] fxFrames2;
    public static Image enemyImage;
    public static Image enemyAltImage;
    public static Image[] smokeFrames;
    public static Image[] coinFrames;
    public static Image[] gemFrames;
    public static Image[] cloudImages2;
    public static Image[] enemyPairFrames;
    public static Image[] signImages;
    public static Image[] shadowFrames2;
    public static Image[] spikeFrames;
    public static Image extrasSprite;
    public static Image[] cloudImages;
    public static Image extrasImage;
    public static Image cursorFrame;
    public static Image extrasIcon;
    public static Image aboutImage;
    public static Image bgImage;
    public static Image extrasBadge;
    public static Image blackBgImage;
    public static Image extrasMarker;
    public static Image[] oneBasedFrames;
    public static Image[] enemyImages;
    public static Image[] aboutMenuFrames;
    public static Image[] smallFrames;
    public static Image[] alphaFrames;
    public static Image[] pipeFrames;
    public static Image[] cannonFrames;
    public static Image[] mineFrames;
    public static Image[] sparkFrames;

    public static ParticleSystem bossSprite;
    public static ParticleSystem dummySprite;
    public static ParticleSystem fxCoin;
    public static ParticleSystem cursorRenderer;
    public static ParticleSystem dialogBox;
    public static ParticleSystem effectRenderer;
    public static ParticleSystem fxPuff;
    public static ParticleSystem aboutMenu;
    public static ParticleSystem creditMenu;
    public static boolean[] completedLevels;

    public static int[] pendingIndices;
    public static int[] cellCodes;
    public static long frameAccumulator;
    public static boolean backupFlip;
    public static int[] ammoCounts;
    public static boolean autoFire;
    public static int[] levelSet;
    public static int[] healthMax;
    public static int[] energyLevel;
    public static int[] healthMax2;
    public static int[] musicOnFlag;
    public static boolean invincible;
    public static String pendingScene;
    public static int currentLevel;
    public static int imageMode;
    public static byte[] tileMap;
    public static int coinCount;
    public static int score;
    public static int x;
    public static int mapWidth;
    public static int mapHeight;
    public static long lastDamageTime;
    public static final int[] zeroArray;
    public static long frameTime;
    public static Actor player2;
    public static Actor[] enemies;
    public static Random random;
    public static boolean attractMode;
    public static int comboMultiplier;
    public static int fadeAmount;
    public static int fadeMax;
    public static int spawnX;
    public static int menuPage;
    public static int mapColumns;
    public static long introDuration;
    public static boolean cameraLocked;
    public static boolean dialogOpen;
    public static boolean helpOpen;
    public static boolean exitRequested2;
    public static boolean ceilingHit;
    public static int currentMenuId;
    public static boolean autoSteer;
    public static Vector entities;
    public static DataInputStream dataStream;
    private static final byte[][] codeTable;
    public static int fontSpacing;
    public static byte fontHeight;

    public static void pauseGame() {
        pauseNow();
    }

    public void showNotify() {
    }

    public static void resumeGame() {
        // pausedFlag makes pause and resume idempotent, so repeated calls release or reload sounds
        // only once. Both run under Main.lock.
        synchronized (Main.lock) {
            if (pausedFlag) {
                if (musicOnFlag[0] != 0) {
                    SoundCanvas.loadSounds(mixingSupported);
                }
                // Music restarts only when energyLevel[0] is on and healthMax[0] is positive.
                if (energyLevel[0] != 0 && healthMax[0] > 0) {
                    playMusic();
                }
                // lastTime is reset so the time spent paused is not fed into the next tick as one
                // huge dt.
                lastTime = System.currentTimeMillis();
                resetFlags();
                needsRepaint = true;
                pausedFlag = false;
            }
        }
    }

    public static void pauseNow() {
        synchronized (Main.lock) {
            if (!pausedFlag) {
                pausedFlag = true;
                SoundCanvas.releaseSounds();
                if (energyLevel[0] != 0) {
                    SoundCanvas.stopMusic();
                }
            }
        }
    }

    public static void resetState() {
        UiItem.current = null;
        pendingScene = null;
        energyLevel[0] = 0;
        musicOnFlag[0] = 0;
        UiItem.active = false;
        // Allocated only once; a map loaded later replaces it with an exactly sized array.
        if (tileMap == null) tileMap = new byte[3500];
    }

    public static Image[] loadImages(int count) {
        Image[] arr = new Image[count];
        for (int i = 0; i < count; i++) arr[i] = readImage();
        return arr;
    }

    public static Image copyImage(Image image) {
        // Returns the same reference; no copy is made.
        return image;
    }


    public static void waitForLoadStep() {
        // Repaints, then polls every 20 ms until levelHeight reaches the levelWidth value captured
        // here. If nothing sets levelHeight to that value, this never returns.
        int initialLevel = levelWidth;
        ((Canvas) Main.canvas).repaint();
        ((Canvas) Main.canvas).serviceRepaints();

        do sleepMillis(20L);
        while (initialLevel != levelHeight);
    }

    public static void loadAssets() {
        levelWidth = 0;
        hasFocus = true;
        waitForLoadStep();

        // Each splash image is dropped and garbage-collected before the next load, so only one
        // full-screen image is held at a time.
        bg = loadImage("/p.png");
        levelWidth = 3;
        waitForLoadStep();

        System.currentTimeMillis();
        bg = null;
        System.gc();
        sleepMillis(3000);

        // Show publisher screen
        bg = loadImage("/publisher.png");
        levelWidth = 1;
        waitForLoadStep();

        long introStart = System.currentTimeMillis();
        bg = null;
        System.gc();

        // Images are read in the order they are stored in each resource. The counts and read order
        // must match the file, or every later image shifts.
        cursorImage = loadImage("/title_aplha.png");
        openResource("/enemies_flip.res");
        textFrames = loadImages(3);
        enemyImage = readImage();
        enemyAltImage = readImage();
        enemyPairFrames = loadImages(2);
        coinFrames = loadImages(4);
        smokeFrames = loadImages(4);
        gemFrames = loadImages(5);
        cloudImages2 = loadImages(5);
        signImages = loadImages(5);
        shadowFrames2 = loadImages(2);
        spikeFrames = loadImages(3);
        closeResource();

        openResource("/bg.res");
        try {
            // This skips a leading int, then fills the 60-byte keyTable. A short or missing
            // resource is ignored and leaves the table as it was.
            dataStream.readInt();
            dataStream.readFully(keyTable);
        } catch (Throwable e) {
        }

        backgroundFrames = loadImages(6);
        digitImages = loadImages(10);
        closeResource();

        // Each splash stays up at least 2000 ms including load time. For example, if loading took
        // 700 ms, the sleep is 1300 ms.
        long minDuration = 2000L;
        long elapsed = System.currentTimeMillis() - introStart;

        if (minDuration - elapsed > 0) {
            sleepMillis(minDuration - elapsed);
        }

        bg = loadImage("/mobileinteraction.png");
        levelWidth = 2;
        waitForLoadStep();
        long instructTime = System.currentTimeMillis();
        bg = null;
        System.gc();
        openResource("/mojo_flip.res");
        bossFrames = loadImages(19);
        closeResource();
        openResource("/umbrella_flip.res");
        iconFrames = loadImages(19);
        closeResource();
        frameImage = loadImage("/mojo_big.png");
        elapsed = System.currentTimeMillis() - instructTime;

        if (minDuration - elapsed > 0) {
            sleepMillis(minDuration - elapsed);
        }
    }

    public static void loadScenery() {
        openResource("/tileset_extra.res");
        actorImages = loadImages(15);
        itemFrames = loadImages(23);
        closeResource();
        tileImages = new Image[tileImageIndex.length];

        for (int i = 0; i < tileImageIndex.length; i++) {
            byte tile = tileImageIndex[i];

            // A tile index of -1 means the tile has no image. Both tile arrays are bounded by
            // itemFrames.length (23).
            if (tile != -1 && tile < itemFrames.length) {
                if (tileActorFlags[i] != 0)
                    tileImages[i] = actorImages[tile];
                else
                    tileImages[i] = itemFrames[tile];
            }
        }

        openResource("/tilesetCave_extra.res");
        numberFrames = loadImages(3);
        caveTileImagesAlt = loadImages(23);
        closeResource();
        caveTileImages = new Image[tileImageIndex.length];

        for (int i = 0; i < tileImageIndex.length; i++) {
            byte tile = tileImageIndex[i];

            if (tile != -1 && tile < itemFrames.length) {
                if (tileActorFlags[i] != 0)
                    caveTileImages[i] = actorImages[tile];
                else
                    caveTileImages[i] = caveTileImagesAlt[tile];
            }
        }

        openResource("/bg_cave.res");
        backgroundLayers = loadImages(10);
        closeResource();
        openResource("/sunset.res");
        buttonFrames = loadImages(6);
        closeResource();
        openResource("/alpha.res");
        cannonFrames = loadImages(1);
        alphaFrames = loadImages(9);
        pipeFrames = loadImages(4);
        closeResource();
        openResource("/extras.res");
        cloudImages = loadImages(6);
        extrasImage = readImage();
        cursorFrame = readImage();
        extrasIcon = readImage();
        aboutImage = readImage();
        bgImage = readImage();
        extrasBadge = readImage();
        blackBgImage = readImage();
        // These three frames are stored at 1..3, leaving index 0 null.
        Image[] tmp2 = loadImages(3);
        // Slot 0 stays empty; the frames are indexed from 1
        oneBasedFrames = new Image[4];
        oneBasedFrames[1] = tmp2[0];
        oneBasedFrames[2] = tmp2[1];
        oneBasedFrames[3] = tmp2[2];
        extrasMarker = readImage();
        enemyImages = loadImages(5);
        aboutMenuFrames = loadImages(5);
        smallFrames = loadImages(3);
        mineFrames = loadImages(4);
        shadowFrames = loadImages(4);
        extrasSprite = readImage();
        fxFrames2 = loadImages(5);
        extrasOverlay = readImage();
        sequenceFrames = loadImages(7);
        markerFrames = loadImages(4);
        sparkFrames = loadImages(5);
        closeResource();
        openResource("/cut.res");
        cutFrames = loadImages(10);
        closeResource();
        fxCoin = new ParticleSystem(8, 5, 0, 10);
        fxCoin.frames = cloudImages;
        cursorRenderer = new ParticleSystem(9, 6, 0, 20);
        cursorRenderer.frames = alphaFrames;
        dialogBox = new ParticleSystem(9, 6, 0, 20);
        dialogBox.frames = alphaFrames;
        aboutMenu = new ParticleSystem(11, 0, 0, 4);
        aboutMenu.frames = aboutMenuFrames;
        creditMenu = new ParticleSystem(6, 4, 0, 20);
        creditMenu.frames = mineFrames;
        effectRenderer = new ParticleSystem(3, 5, 0, 20);
        fxPuff = new ParticleSystem(14, 0, 0, 2);
        bossSprite = new ParticleSystem(10, 8, 0, 20);
        bossSprite.frames = enemyImages;
        dummySprite = new ParticleSystem(9, 6, 0, 20);
        dummySprite.frames = alphaFrames;
        // The actors and menus are built only after all frames above are loaded.
        initEnemies();
        buildMenus();

        SoundCanvas.loadSounds(mixingSupported);
        waitForLoadStep();
    }

    public static void buildMenus() {
        Object item = null;
        Object item1 = null;

        menu1 = UiItem.newListContainer(0, (short) -1, (short) 25, null, -1, -1, null);
        UiItem innerMenu = UiItem.newListContainer(0, (short) -1, (short) 28, null, -1, -1, null);
        UiItem textMenu = UiItem.newListContainer(0, (short) -1, (short) 26, null, -1, -1, null);
        menu3 = UiItem.newListContainer(0, (short) -1, (short) 14, null, -1, -1, null);

        textMenu.addChild(UiItem.newTextItem((short) 22, 17, -1, Main.canvas), false, 0, 0, 17);
        textMenu.addChild(UiItem.newTextItem((short) 17, 8, 0, Main.canvas), false, 0, 0, 17);
        textMenu.addChild(UiItem.newTextItem((short) 15, 8, 1, Main.canvas), false, 0, 0, 17);

        textMenu.addChild(UiItem.newTextItem((short) 16, 8, 2, Main.canvas), false, 0, 0, 17);

        UiItem item2 = menu3;

        // Each toggle is added to menu3 first and then to innerMenu, so both menus get their own
        // item bound to the same shared int[] setting. The add order sets the display order.
        for (int s = 0; s < 2; s++) {
            item2.addChild(UiItem.newToggleItem((short) 35, energyLevel, 9, -1, Main.canvas), false, 0, 0, 17);
            item2 = innerMenu;
        }

        item2 = menu3;

        for (int s = 0; s < 2; s++) {
            item2.addChild(UiItem.newToggleItem((short) 38, musicOnFlag, 11, -1, Main.canvas), false, 0, 0, 17);
            item2 = innerMenu;
        }

        item2 = menu3;

        for (int s = 0; s < 2; s++) {
            item2.addChild(UiItem.newToggleItem((short) 40, levelSet, -1, -1, null), false, 0, 0, 17);
            item2 = innerMenu;
        }

        menu3.addChild(UiItem.newWrapperItem((short) 26, textMenu, -1, -1, null), false, 0, 0, 17);

        menu3.addChild(UiItem.newTextItem((short) 25, 14, -1, Main.canvas), false, 0, 0, 17);

        menu3.addChild(UiItem.newTextItem((short) 43, 1, -1, Main.canvas), false, 0, fontHeight / 2, 17);

        // The menu2 entry is added only when flagIndex is over 1, so menu2 must already be built
        // by then.
        if (flagIndex > 1)
            innerMenu.addChild(UiItem.newWrapperItem((short) 27, menu2, -1, -1, null), false, 0, 0, 17);

        // On screens shorter than 128 px this entry is left out.
        if (screenHeight >= 128)
            innerMenu.addChild(UiItem.newTextItem((short) 1, 13, -1, Main.canvas), false, 0, fontSpacing, 17);

        menu1.addChild(UiItem.newTextItem((short) 29, 7, -1, Main.canvas), false, 0, 0, 17);

        menu1.addChild(UiItem.newWrapperItem((short) 28, innerMenu, -1, -1, null), false, 0, 0, 17);

        menu1.addChild(UiItem.newWrapperItem((short) 26, textMenu, -1, -1, null), false, 0, 0, 17);

        menu1.addChild(UiItem.newTextItem((short) 30, 2, -1, Main.canvas), false, 0, fontSpacing, 17);
    }

    public static void stopMusic2() {
        SoundCanvas.stopMusic();
    }

    public static void playMusic() {
        if (energyLevel[0] != 0) {
            // imageMode 0 selects the forest track and any other mode the cave track.
            SoundCanvas.queueMusic((imageMode == 0) ? "/forrest.mid" : "/cave.mid");
            SoundCanvas.resumeMusic();
            ((SoundCanvas) Main.canvas).tick(501L);
        }
    }

    public static void drawEnergyBar(Graphics g) {
        int barWidth = 125;
        int chunk = barWidth / 25;
        int x = (screenWidth - barWidth) / 2;
        int y = screenHeight - 16;
        g.setColor(6170374);
        g.fillRect(x, y, barWidth, 8);
        // Integer division snaps the fill to 25 steps of 5 px. For example, difficulty 127 gives
        // 127*25/254 = 12, then 12*125/25 = 60 px; difficulty 254 fills all 125 px.
        int energy = difficulty * 25 / 254 * barWidth / 25;
        g.setColor(16775643);
        g.fillRect(x, y, energy, 2);
        g.setColor(16767065);
        g.fillRect(x, y + 2, energy, 4);
        g.setColor(16750877);
        g.fillRect(x, y + 8 - 2, energy, 2);
        g.setColor(0);

        // Black divider lines every 5 px match the 25 fill steps.
        for (int i = 0; i < barWidth; i += chunk)
            g.drawLine(x + i, y, x + i, y + 8);
    }


    public static void tickFrame(long dt) {
        if (dt > 200L) dt = 200L;

        // While a menu is showing outside a transition, only the menu animates and the game does
        // not advance.
        if (currentLevel != -1 && UiItem.current != null && !attractMode) {
            UiItem.current.updateAnimation(dt);
            needsRepaint = true;

            return;
        }

        try {
            frameAccumulator += dt;

            if (!UiItem.active) {
                // Simulation time is cut into steps of at most 80 ms. A backlog over 160 ms is
                // capped and run as three 53 ms steps, so 159 ms in all and the remainder is
                // dropped. For example, 120 ms runs as two 60 ms steps.
                if (frameAccumulator > 160L) {
                    frameAccumulator = 160L;
                    updateGame(53L);
                    updateGame(53L);
                    updateGame(53L);
                } else if (frameAccumulator > 80L) {
                    updateGame(frameAccumulator / 2L);
                    updateGame(frameAccumulator / 2L);
                } else {
                    updateGame(frameAccumulator);
                }
            }

            // The accumulator is cleared even while a dialog blocks updates, so time spent in a
            // dialog is not replayed afterwards.
            frameAccumulator = 0L;

            if (UiItem.current != null) UiItem.current.updateAnimation(dt);

            needsRepaint = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void exitApp() {
        try {
            // destroyApp runs before notifyDestroyed, and failures are ignored so exit is still
            // attempted.
            Main.instance.destroyApp(true);
            ((MIDlet) Main.instance).notifyDestroyed();
        } catch (Exception ex) {
        }
    }

    public void onDialogResult(int result, int option) {
        UiItem.active = false;

        // Only result 100 with option 0 exits; any other answer just closes the dialog.
        if (result == 100 && option == 0) {
            exitApp();
        }
    }

    public static void saveRecord() {
        RecordStore rc = null;
        // Saves alternate between two record stores. Each save deletes and rewrites only one of
        // them, so the other keeps the previous save if this write is interrupted.
        String rcName = (backupFlip) ? "MOJOBACKUP" : "MOJO";
        backupFlip = !backupFlip;

        try {
            RecordStore.deleteRecordStore(rcName);
        } catch (Throwable ignored) {
        }

        try {
            rc = RecordStore.openRecordStore(rcName, true);
        } catch (Throwable e) {
        }

        if (rc != null) {
            try {
                // The field order and counts written here must match loadRecord exactly. With 110
                // completed-level flags and 100 cell codes, a record is 2 + 6*4 + 110 + 100*4 =
                // 536 bytes.
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(outStream);
                out.writeBoolean(autoFire);
                out.writeBoolean(invincible);
                out.writeInt(ammoCounts[0]);
                out.writeInt(levelSet[0]);
                out.writeInt(healthMax[0]);
                out.writeInt(healthMax2[0]);
                out.writeInt(coinCount);
                out.writeInt(score);

                for (int i = 0; i < completedLevels.length; i++)
                    out.writeBoolean(completedLevels[i]);

                for (int i = 0; i < cellCodes.length; i++)
                    out.writeInt(cellCodes[i]);

                byte[] recBuff = outStream.toByteArray();
                rc.addRecord(recBuff, 0, recBuff.length);
            } catch (Throwable e) {
            }

            try {
                rc.closeRecordStore();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void loadRecord() {
        try {
            // A missing DefaultLang property throws here and is ignored. The loop does not break,
            // so the last matching code wins: "en" appears twice and resolves to index 1. A saved
            // record read below overrides this index.
            String defaultLang = ((MIDlet) Main.instance).getAppProperty("DefaultLang").trim().toLowerCase();

            for (int i = 0; i < langCodes.length; i++) {
                if (defaultLang.equals(langCodes[i])) {
                    ammoCounts[0] = i;
                    invincible = true;
                }
            }

        } catch (Throwable ignored) {
        }

        RecordStore rc = null;
        long lastModified;

        try {
            rc = RecordStore.openRecordStore("MOJO", false);
            lastModified = rc.getLastModified();
            rc.closeRecordStore();
            rc = RecordStore.openRecordStore("MOJOBACKUP", false);

            // The newer of the two stores is read, and backupFlip is set so that the next save
            // overwrites the older one. If both saves fail partway, the other store still holds a
            // complete earlier save.
            if (rc.getLastModified() < lastModified) {
                rc.closeRecordStore();
                rc = RecordStore.openRecordStore("MOJO", false);
                backupFlip = true;
            } else {
                backupFlip = false;
            }
        } catch (Throwable e) {
        }

        // If no store could be opened, rc is null and the thrown exception is swallowed, so every
        // saved field keeps its static default.
        try {
            RecordEnumeration re = rc.enumerateRecords(null, null, false);
            byte[] data = rc.getRecord(re.nextRecordId());

            if (null != data) {
                DataInputStream inStream = new DataInputStream(new ByteArrayInputStream(data));
                autoFire = inStream.readBoolean();
                invincible = inStream.readBoolean();
                ammoCounts[0] = inStream.readInt();
                levelSet[0] = inStream.readInt();
                healthMax[0] = inStream.readInt();
                healthMax2[0] = inStream.readInt();
                coinCount = inStream.readInt();
                score = inStream.readInt();

                for (int i = 0; i < completedLevels.length; i++) {
                    completedLevels[i] = inStream.readBoolean();
                }

                for (int i = 0; i < cellCodes.length; i++) {
                    cellCodes[i] = inStream.readInt();
                }
            }

            rc.closeRecordStore();
        } catch (Throwable ignored) {
        }

    }


    /**
     * This reuses the first dead slot among the 10 actors. When all are alive, the spawn is
     * silently dropped.
     */
    public static void spawnParticle(byte kind, int x, int y, int dx, int dy) {
        for (int i = 0; i < enemies.length; i++) {
            Actor p = enemies[i];

            if (!p.alive) {
                p.posX = (x - 22937);
                p.posY = (y + 6553);
                p.velX = dx;
                p.velY = dy;
                p.kind = kind;
                p.passThrough = false;
                // Kind 19 lives 6 s and every other kind lives 3 s; updateParticles counts the
                // timer down by dt.
                p.timer = (kind == 19) ? 6000L : 3000L;
                p.facing = (dx < 0) ? (byte) 1 : (byte) 0;
                p.alive = true;
                p.visible = true;
                return;
            }
        }
    }

    public static void updateParticles(long dt) {
        for (int i = 0; i < enemies.length; i++) {
            Actor p = enemies[i];

            if (p.alive) {
                // The velocity is applied per 16 ms: a velY of 16 moves posY by dt units.
                p.posY += (dt * p.velY) >> 4;
                p.posX += (dt * p.velX) >> 4;

                // Positions use 65536 units per 32 screen pixels, so a posX of 65536 maps to
                // screenX 32.
                p.screenX = p.posX * 32 >> 16;
                p.screenY = p.posY * 32 >> 16;


                p.timer -= dt;
                if (p.timer < 0L) {
                    p.alive = false;
                    p.visible = false;
                }
            }
        }
    }

    public static void collideParticles() {
        for (int i = 0; i < enemies.length; i++) {
            Actor p = enemies[i];
            p.collideWith(player2);
        }
    }

    public static void paintParticles(Graphics g) {
        for (int i = 0; i < enemies.length; i++) {
            Actor p = enemies[i];
            p.paint(g);
        }
    }

    public static void initEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Actor((byte) 2, 0, 0, 45875, 13107, 0, false);
            enemies[i].alive = false;
        }
    }

    public static void loadMap(String scene) {
        pendingScene = scene;
        try {
            DataInputStream in =
                    new DataInputStream((((Object) Main.instance).getClass().getResourceAsStream(scene)));
            mapWidth = in.readInt();
            mapHeight = in.readInt();
            // The map is sized exactly from the header. Any read failure is swallowed, leaving a
            // partly filled or previous map while pendingScene already names the new scene.
            tileMap = new byte[mapWidth * mapHeight];
            in.readFully(tileMap);
            in.close();
            // Seeding with the scene name makes the same map decorate identically on every load.
            random.setSeed(scene.hashCode());
            randomizeTiles();
        } catch (Exception ex) {
        }
    }

    // Turns some 2x2 blocks of tile 12 into tiles 74-77, then the remaining tile 12 cells into a random tile 70-73
    public static void randomizeTiles() {

        // The loops stop one row and one column short so the 2x2 neighbours stay in bounds. About
        // half of the eligible blocks are replaced, because nextInt() is negative about half the
        // time. Replaced cells are no longer 12, so overlapping blocks cannot be claimed twice.
        // This pass must run before the single-tile pass below, which would otherwise consume
        // every 12.
        for (int y = 0; y < mapHeight - 1; y++) {
            int offset = y * mapWidth;

            for (int x = 0; x < mapWidth - 1; x++) {
                if (tileMap[offset + x] == 12 &&
                        tileMap[offset + x + 1] == 12 &&
                        tileMap[offset + x + mapWidth] == 12 &&
                        tileMap[offset + x + 1 + mapWidth] == 12 && random.nextInt() < 0) {
                    tileMap[offset + x] = 74;
                    tileMap[offset + x + 1] = 75;
                    tileMap[offset + x + mapWidth] = 76;
                    tileMap[offset + x + 1 + mapWidth] = 77;
                }
            }
        }

        for (int y = 0; y < mapHeight; y++) {
            int offset = y * mapWidth;

            for (int x = 0; x < mapWidth; x++)
                if (tileMap[offset + x] == 12)
                    tileMap[offset + x] = (byte) (70 + (random.nextInt() & 0x3));
        }
    }

    public static void startTransition(int mode, int sub, int next, int orient, boolean immediate) {
        UiItem.current = null;
        comboMultiplier = mode;
        fadeMax = 1500;
        // Mode 1 fades up from 0 and other modes fade down from fadeMax. With immediate set, the
        // fade starts one unit from its end, so it completes on the next update.
        fadeAmount = (mode == 1) ? 0 : fadeMax;
        spawnX = sub;
        menuPage = next;
        mapColumns = orient;
        if (immediate) fadeAmount = (mode == 1) ? (fadeMax - 1) : 1;
        attractMode = true;
        exitRequested2 = false;
        cameraLocked = false;
        dialogOpen = false;
        ceilingHit = false;
        helpOpen = false;
    }

    public static void applyTransition() {
        attractMode = false;
        // spawnX, stored by startTransition, selects which action runs when the fade finishes.
        switch (spawnX) {
            case 1:
                ceilingHit = true;
                return;
            case 2:
                currentMenuId = -1;
                cameraLocked = true;
                return;
            case 3:
                dialogOpen = true;
                return;
            case 4:
                comboMultiplier = 0;
                attractMode = true;
                // Case 4 enters the level and then immediately chains a new mode -1 transition, so
                // the new level fades in.
                enterLevel(menuPage, mapColumns);
                startTransition(-1, 0, -1, -1, false);
                return;
            case 5:
                helpOpen = true;
                return;
            case 6:
                exitRequested2 = true;
                return;
            case 7:
                loadScene(deathCounter);
                return;
        }
    }

    static {
        // member initialization order
        GameWorld.screenHeight = 0;
        GameWorld.strings = new String[53];
        GameWorld.hasFocus = false;
        // The position in this array is what gets stored in ammoCounts[0].
        langCodes = new String[]{"en", "en", "de", "es", "fr", "sv", "it"};
        GameWorld.flagIndex = 0;
        GameWorld.needsRepaint = true;
        GameWorld.mixingSupported = false;
        GameWorld.flag3 = true;
        GameWorld.keyTable = new byte[60];
        GameWorld.lastTime = 0L;
        // These array lengths fix the save record layout; changing them makes older records
        // misread.
        GameWorld.completedLevels = new boolean[110];
        GameWorld.pendingIndices = new int[100];
        GameWorld.cellCodes = new int[100];
        GameWorld.frameAccumulator = 0L;
        GameWorld.backupFlip = false;
        GameWorld.ammoCounts = new int[1];
        GameWorld.autoFire = true;
        GameWorld.levelSet = new int[]{1};
        GameWorld.healthMax = new int[]{50};
        GameWorld.energyLevel = new int[1];
        GameWorld.healthMax2 = new int[]{50};
        GameWorld.musicOnFlag = new int[1];
        GameWorld.coinCount = 3;
        // Long.MIN_VALUE puts the last damage time as far back as possible.
        GameWorld.lastDamageTime = Long.MIN_VALUE;
        zeroArray = new int[]{0};
        GameWorld.enemies = new Actor[10];
        GameWorld.random = new Random();
        GameWorld.comboMultiplier = 1;
        GameWorld.fadeMax = 1500;
        GameWorld.introDuration = 3000L;
        GameWorld.currentMenuId = -1;
        GameWorld.autoSteer = false;
        codeTable = new byte[][]{{48, 43}, {49}, {50}, {51}, {52}, {53}, {54}, {55}, {56}, {57}};
    }
}
