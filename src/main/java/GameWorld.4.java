import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld extends SoundCanvas implements Runnable, ItemListener {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static boolean paused2 = false;

    public static long frameStartTime;

    public static int deathCounter = 0;

    public static String[] strings = new String[53];

    public static Image frameImage;
    public static boolean active = true;

    public static final int MAX_LEVELS = 110;

    public static Image[] tileImages;
    public static Image[] actorImages;
    public static Image[] cloudImages2;
    public static Image cursorFrame;
    public static Image coinIcon;
    public static Image aboutImage;
    public static Image dialogImage;
    public static Image[] chestFrames;

    public static ParticleSystem bossSprite;
    public static ParticleSystem dummySprite;
    public static ParticleSystem fxCoin;
    public static ParticleSystem cursorRenderer;
    public static ParticleSystem effectRenderer;
    public static ParticleSystem fxSpark;
    public static ParticleSystem aboutMenu;
    public static ParticleSystem creditMenu;

    public static boolean[] unlockedFlags = new boolean[MAX_LEVELS];

    public static int[] pendingIndices = new int[100];
    /**
     * Per-level packed icon bytes read by drawStatusPanel and drawLevelSelect.
     */
    public static int[] cellCodes = new int[100];

    public static int[] armorLevels = { 1 };

    public static int currentLevel = 0;
    public static boolean bossActive = false;

    public static int imageMode = 0;
    public static boolean levelLoaded = false;

    public static boolean boostHeld = false;
    public static boolean boostArmed = false;

    public static long boostTimer = 0;

    public static boolean dragActive = false;
    public static int savedX;
    public static int savedY;

    public static int cursorCol;
    public static int cursorRow;

    public static boolean actionDone = false;
    public static boolean confirmPending = false;
    public static boolean introDone = false;
    public static boolean backHeld = false;
    public static boolean actionPending = false;

    public static boolean levelComplete = false;
    public static boolean bonusActive = false;
    public static boolean cheatEnabled = false;
    public static boolean actionTriggered = false;
    public static boolean confirmHeld = false;
    public static boolean backPressed = false;
    public static boolean goalReached = false;

    public static byte[] tileMap;

    public static Vector enemyList = new Vector();
    public static Vector bulletList = new Vector();
    public static Vector effectList = new Vector();
    public static Vector effectList2 = new Vector();

    public static long bossStartTime = 0;

    public static int flashTimer = 3;

    public static int coinCount = 3;

    public static int scrollX = 0;
    public static int scrollY = 0;

    public static int gemCount = 0;
    public static int keyCount = 0;

    public static int doorCount = 0;
    public static int stageCoins = 0;

    public static int mapWidth = 0;
    public static int mapHeight = 0;

    public static Image[] activeImages;

    public static boolean flagSet = false;

    public static boolean mapLoaded = false;
    public static boolean bgmEnabled = false;

    public static Actor player2;

    public static long cursorTimer = 0;

    public static int comboLevel = 0;
    public static int currentWeapon = -1;
    public static Actor[] enemies = new Actor[10];

    public static boolean attractMode = false;
    public static int comboMultiplier = 1;
    public static int fadeAmount = 0;
    public static int fadeMax = 1500;
    public static int menuPage;
    public static int mapColumns;
    public static int cameraX;
    public static int cameraY;
    public static boolean cameraLocked = false;
    public static boolean dialogOpen = false;
    public static boolean helpOpen = false;
    public static boolean exitRequested2 = false;
    public static int exitCode = -1;
    public static int savedState;
    public static int heroIndex;
    public static long heroTimer;
    public static long elapsedTime;
    public static int hitCount;
    public static int effectIndex;
    public static int bulletIndex;
    public static int rankScore;
    public static boolean ceilingHit = false;
    public static long scoreAnimX;
    public static int scoreAnimY;
    public static int comboCount;
    public static int bonusPoints;
    public static UiItem currentMenu = null;
    public static int currentMenuId = -1;
    public static String levelLabel = null;
    public static int cycleIndex = 0;
    public static int labelKey2 = -1;
    public static boolean autoSteer = false;
    public static Vector entities = null;

    private static final byte[][] codeTable = {
        { 0x30, 0x2B }, // '0' or '+'
        { 0x31 }, // '1'
        { 0x32 }, // '2'
        { 0x33 }, // '3'
        { 0x34 }, // '4'
        { 0x35 }, // '5'
        { 0x36 }, // '6'
        { 0x37 }, // '7'
        { 0x38 }, // '8'
        { 0x39 }, // '9'
    };

    public static int fontSpacing;
    public static byte fontHeight;

    /**
     * Only indices 1 to 99 are accepted. saveRecord runs only when the flag is newly set, so
     * repeated unlocks of the same id do not save again. elapsedTime is reset even when nothing
     * new is unlocked.
     */
    public static void unlockItem(int index) {
        if (index > 0 && index < 100) {
            elapsedTime = bossStartTime;
            int unlockId = levelTileTypes[index];
            if (!unlockedFlags[unlockId]) {
                unlockedFlags[unlockId] = true;
                saveRecord();
            }
        }
    }

    /**
     * Chooses a transition mode for a move to targetState, where -1 means leaving the current
     * level. Mode 1 is the default.
     */
    public static void updateState(int targetState, int entryDirection) {
        boolean sameLevel = false;
        int transitionMode = 1;

        if (targetState > 1000 && currentLevel != targetState) {
            exitCode = targetState;
            transitionMode = 5;

        } else if (currentLevel == -1 && targetState != -1 && (targetState % 10 == 1)) {
            exitCode = targetState;
            transitionMode = 2;

        } else if (targetState == -1) {
            // When leaving to -1, the entry direction is taken from exitCode, the value recorded
            // when the level was entered through mode 5 or mode 2.
            entryDirection = exitCode;

            if (coinCount <= 0) {
                transitionMode = 6;
            } else if (bossActive) {
                if (currentLevel == 35) {
                    deathCounter = 2;
                }
                if (currentLevel == 65) {
                    deathCounter = 3;
                }
                if (currentLevel == 95) {
                    deathCounter = 4;
                }
                transitionMode = 7;
            }
            // A level above 1000 forces mode 4, even when the coin or boss rules above have
            // already picked a mode.
            if (currentLevel > 1000) {
                transitionMode = 4;
            }

        } else if (targetState == currentLevel) {
            transitionMode = 3;
            sameLevel = true;
        }

        // This runs after the branch chain so that the detour to level 666 overrides whatever mode
        // was chosen above. The real target and entry are stashed in savedState and heroIndex.
        if (boostArmed && boostHeld && currentLevel != 666 && !bgmEnabled && UiItem.current == null && currentLevel != -1) {
            savedState = targetState;
            heroIndex = entryDirection;
            targetState = 666;
            transitionMode = 1;
        } else if (currentLevel == 666) {
            targetState = savedState;
            entryDirection = heroIndex;
            transitionMode = (targetState == -1) ? 4 : 5;
        }

        startTransition(1, transitionMode, targetState, entryDirection, sameLevel);
    }

    public static void enterLevel(int levelIndex, int entryDirection) {
        try {
            clearSprites();

            mapLoaded = false;
            bgmEnabled = false;
            flagSet = false;
            Actor.attached = false;
            Actor.attachTime = 0;
            flashTimer = 3;
            if (coinCount == 0) {
                coinCount++;
            }
            bossActive = false;
            autoSteer = false;
            boostHeld = false;
            boostArmed = false;
            boostTimer = 0;
            cursorTimer = 0;
            comboLevel = 0;
            currentWeapon = -1;

            // 0x0600 is 1536, the player case in createSprite, which sets player2. It must follow
            // clearSprites so the player lands in an empty bulletList.
            int playerType = 0x0600;
            createSprite(playerType, 1, -3, 0, 0);

            /* Preserve drag/continue data when re-entering same level */
            if (currentLevel == levelIndex && dragActive && coinCount >= 0) {
                player2.posX = savedX;
                player2.posY = savedY;
            } else {
                dragActive = false;
            }
            if (!dragActive) {
                bossStartTime = 0;
            }

            if (levelIndex == -1 && coinCount <= 0) {
                coinCount = 1;
            }

            currentLevel = levelIndex;

            imageMode = 0;
            activeImages = tileImages;
            levelLoaded = false;

            loadLevel(levelIndex);

            /* Apply restored cursor tile on loaded map */
            if (dragActive) {
                // Row-major cell index; with mapWidth 40, row 3 and column 5 give 3 * 40 + 5 =
                // 125.
                int idx = cursorRow * mapWidth + cursorCol;
                tileMap[idx] = 28;
            }

            /* Place the player at the gate or portal matching the entry */
            if (entryDirection != -1) {
                // The scan runs from the end of the list and stops at the first match, so the last
                // gate or portal in enemyList whose timer equals entryDirection wins. Kinds 14 and
                // 15 get their timer from parameter a in createSprite.
                for (int i = enemyList.size() - 1; i >= 0; i--) {
                    Actor spawn = (Actor) enemyList.elementAt(i);
                    if ((spawn.kind == 14 || spawn.kind == 15) && spawn.timer == entryDirection) {
                        // Centres the player horizontally on the spawn. posY is then moved down by
                        // 32768, which is half a unit.
                        player2.posX = spawn.posX + (spawn.width - player2.width) / 2;
                        player2.posY = spawn.posY + 32768;
                        // Screen pixels use 32 pixels per unit; for example, posX = 3 << 16 gives
                        // (196608 * 32) >> 16 = 96.
                        player2.screenX = (player2.posX * 32) >> 16;
                        player2.screenY = (player2.posY * 32) >> 16;
                        spawn.rider = player2;
                        player2.visible = false;
                        player2.velY = -0x0271;
                        player2.velX = 2000;
                        spawn.bounceFactor = 1;
                        break;
                    }
                }
            }
            // Puts the player at the screen centre, with scroll values in 16.16 pixels. A player
            // at 320 px on a 240 px wide screen gives a scroll of 200 px.
            setViewport((player2.posX * 32)
                    - ((screenWidth / 2) << 16),
                    (player2.posY * 32)
                    - ((screenHeight / 2) << 16));

            updateView(0);
            countSpecialCells();

        } catch (Throwable t) {
        }
        playMusic();
        frameStartTime = System.currentTimeMillis();
    }

    /**
     * rankScore becomes the number of cells with flag bit 0x00400000. The status panel shows it as
     * the total in the collected ratio.
     */
    public static void countSpecialCells() {
        rankScore = 0;

        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                int flags = getTileFlags(x, y);
                if ((flags & 0x00400000) != 0) {
                    rankScore++;
                }
            }
        }

        // When resuming a drag, the timers keep their values instead of restarting from
        // bossStartTime.
        if (!dragActive) {
            elapsedTime = bossStartTime;
            heroTimer = bossStartTime;
        }
        bulletIndex = 0;
        effectIndex = 0;
        hitCount = 0;
        bonusPoints = 0;
        comboCount = 0;
        scoreAnimY = 0;
        scoreAnimX = 0;

    }

    /**
     * Spawns a gameplay entity on the map grid.
     *
     * @param entityId Entity type id.
     * @param x Map cell X (tile units).
     * @param y Map cell Y (tile units).
     * @param a Extra parameter A (entity-specific).
     * @param b Extra parameter B (entity-specific).
     */
    public static Actor createSprite(int entityId, int x, int y, int a, int b) {

        int kind = 1;
        int velX = 0;
        int velY = 0;
        int bounceFactor = 0;
        boolean grounded = false;
        Vector targetList = null;
        int facing = 0;
        long timer = 0;

        switch (entityId) {

            case 1536:
                kind = 1;
                velX = 50;
                velY = 95;
                bounceFactor = 1;
                grounded = true;
                facing = b;
                break;

            case 1792:
                kind = 4;
                velX = 100;
                velY = 300;
                bounceFactor = -1;
                targetList = enemyList;
                break;

            case 2304:
                kind = 5;
                velX = 80;
                velY = 90;
                bounceFactor = -1;
                grounded = true;
                facing = b;
                targetList = enemyList;
                break;

            case 2560:
                kind = 6;
                velX = 90;
                velY = 100 * a;
                bounceFactor = -1;
                facing = b;
                targetList = enemyList;
                break;

            case 2816:
                kind = 7;
                velX = 90;
                velY = 120;
                bounceFactor = -1;
                facing = b;
                targetList = enemyList;
                break;

            case 3072:
                kind = 10;
                velX = 160;
                velY = 99;
                bounceFactor = -1;
                grounded = true;
                facing = b;
                targetList = enemyList;
                break;

            case 3328:
            case 5120:
                kind = (entityId == 3328) ? 11 : 18;
                velX = 170;
                velY = 90;
                bounceFactor = -1;
                grounded = true;
                facing = b;
                targetList = enemyList;
                break;

            case 3584:
            case 3840:
                kind = (entityId == 3584) ? 14 : 15;
                velX = 200;
                velY = 100;
                bounceFactor = -1;
                timer = a;
                facing = b;
                targetList = enemyList;
                if (facing == 0 && a < 100) {
                    facing = (unlockedFlags[a]) ? 1 : 0;
                }
                break;

            case 4096:
                kind = 16;
                velX = 100 * a;
                velY = 300;
                y = y + (velY / 100);
                bounceFactor = -1;
                targetList = enemyList;
                break;

            case 4352:
                kind = 17;
                velX = 200;
                velY = 100;
                bounceFactor = -1;
                targetList = effectList;
                break;

            case 4608:
                kind = 3;
                velX = 100;
                velY = 200;
                bounceFactor = 0;
                timer = a;
                targetList = enemyList;
                break;

            case 4864:
                kind = 12;
                velX = 60;
                velY = 90;
                bounceFactor = -1;
                grounded = true;
                facing = b;
                targetList = enemyList;
                break;

            case 5376:
            case 5632:
            case 5888:
                kind = (entityId == 5376) ? 23 : (entityId == 5632) ? 24 : 25;
                velX = 80;
                velY = 190;
                bounceFactor = -1;
                grounded = false;
                facing = b;
                targetList = enemyList;
                break;

            case 6400:
                kind = 20;
                velX = 95;
                velY = 90;
                bounceFactor = -1;
                grounded = true;
                facing = b;
                targetList = enemyList;
                break;

            case 6656:
                kind = 21;
                velX = 95;
                velY = 95;
                bounceFactor = -1;
                grounded = true;
                facing = b;
                targetList = enemyList;
                break;

            default:
                break;
        }

        // Speeds above are in hundredths of a unit and become 16.16 fixed point here; for example,
        // 50 * 65536 / 100 = 32768, which is 0.5 unit per step.
        velX = (velX * 0x10000) / 100;
        velY = (velY * 0x10000) / 100;

        // Map cells become 16.16 positions, and y is set one fixed-point step above the cell's top
        // edge.
        Actor s = new Actor((byte) kind, x << 16, (y << 16) - 1, velX, velY, bounceFactor, grounded);
        s.facing = (byte) facing;
        s.timer = timer;

        // Fall-through is intended: these enemy ids are also added to effectList2, then marked
        // grounded, then added to targetList. The grounded value chosen in the first switch is
        // therefore overridden for them.
        switch (entityId) {

            case 1536:
                // The player always occupies slot 0 of bulletList, so re-creating it replaces the
                // old entry instead of adding a second one.
                if (bulletList.size() == 0) {
                    bulletList.addElement(s);
                } else {
                    bulletList.setElementAt(s, 0);
                }
                player2 = s;
                player2.actors = effectList2;
                break;

            case 2304:
            case 2560:
            case 2816:
            case 3072:
            case 3328:
            case 3584:
            case 3840:
            case 4864:
            case 5120:
            case 5376:
            case 5632:
            case 5888:
            case 6144:
                effectList2.addElement(s);
            case 1792:
            case 4096:
            case 4608:
                s.grounded = true;
            default:
                targetList.addElement(s);
                break;

            // This offsets the actor by half a unit (32768) in posX and posY, and by 16 pixels in
            // screenX and screenY.
            case 4352:
                s.posX += 32768;
                s.posY -= 32768;
                s.screenX += 16;
                s.screenY -= 16;
                s.grounded = true;
                targetList.addElement(s);
                break;

            case 6400:
                s.state = (byte) a;
                effectList2.addElement(s);
                targetList.addElement(s);
                break;

        }

        return s;
    }

    /**
     * Sets both the scroll and the view offset to the same values. gemCount and keyCount are the
     * top-left cell; scrollX = 200 << 16 gives 200 / 32 = 6.
     */
    public static void setViewport(int scrollXValue, int scrollYValue) {
        scrollX = scrollXValue;
        doorCount = scrollXValue;
        scrollY = scrollYValue;
        stageCoins = scrollYValue;
        gemCount = (scrollX >> 16) / 32;
        keyCount = (scrollY >> 16) / 32;

        updateCamera(100L);
    }

    /**
     * Changes only the view offset; scrollX and scrollY are left as they are.
     */
    public static void setViewOffset(int offset1, int offset2) {
        doorCount = offset1;
        stageCoins = offset2;
    }

    public static void clearSprites() {
        enemyList.removeAllElements();
        bulletList.removeAllElements();
        effectList2.removeAllElements();
        effectList.removeAllElements();
        System.gc();

        // Assumes all ten slots of enemies already hold Actors; a null slot would throw here.
        for (int i = 0; i < 10; i++) {
            enemies[i].alive = false;
            enemies[i].visible = false;
        }
        resetFlags();
    }

    public static void resetFlags() {
        levelComplete = false;
        bonusActive = false;
        actionPending = false;
        confirmPending = false;
        actionDone = false;
        backHeld = false;
        introDone = false;
        backPressed = false;
        confirmHeld = false;
        actionTriggered = false;
        cheatEnabled = false;
        goalReached = false;
    }

    public static void drawBackground(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (frameImage != null) {
            bossSprite.render(graphics, 0, 0, 0, 0);
            if (!exitRequested2) {
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on cameraX, cameraY.
                graphics.drawImage(frameImage, cameraX, cameraY, 3);
            }
        }
    }

    public static void drawStatusPanel(Graphics graphics) {

        drawBackground(graphics);

        // currentLevel must be 0 to 99 here because cellCodes has 100 entries. Bits 24 to 31
        // select the count-row icon, bits 8 to 15 the collected-row icon, and bits 0 to 7 the
        // time-row icon. For example, 0x02000103 gives 2, 1 and 3.
        int packed = cellCodes[currentLevel];

        drawString(graphics, formatLevel(currentLevel, 0), screenWidth / 2, fontSpacing, Graphics.TOP | Graphics.HCENTER);

        int y = fontHeight + 32;
        int rightOffsetY = -fontHeight / 2;
        int left = screenWidth / 2 - 80;
        int right = screenWidth / 2 + 80;

        byte b = (byte) (packed >> 24);
        byte ic = (byte) (packed >> 8);
        byte hp = (byte) (packed >> 0);
        int icon = 0;

        /* ===== time ===== */
        graphics.drawImage(dialogImage, left + 16, y, Graphics.VCENTER | Graphics.HCENTER);

        // scoreAnimX holds milliseconds in 16.16 form; formatTime turns them into text.
        drawString(graphics, formatTime((int) (scoreAnimX >> 16)),
                right,
                y + rightOffsetY,
                Graphics.RIGHT | Graphics.TOP);

        // The byte is sign-extended and then masked, so the index is 0 to 255. Zero means no icon.
        icon = hp >> 0 & 0xFF;
        if (icon != 0) {
            graphics.drawImage(chestFrames[icon],
                    right + 10,
                    y,
                    Graphics.LEFT | Graphics.VCENTER);
        }

        y = y + 35;

        /* ===== collected / total ===== */
        graphics.drawImage(actorImages[0],
                left,
                y,
                Graphics.LEFT | Graphics.VCENTER);

        drawString(graphics,
                formatRatio(scoreAnimY >> 16, rankScore),
                right,
                y + rightOffsetY,
                Graphics.RIGHT | Graphics.TOP);

        icon = ic >> 0 & 0xFF;
        if (icon != 0) {
            graphics.drawImage(chestFrames[icon],
                    right + 10,
                    y,
                    Graphics.LEFT | Graphics.VCENTER);
        }

        y = y + 35;

        /* ===== count ===== */
        drawString(graphics, strings[3], left, y + rightOffsetY, Graphics.LEFT | Graphics.TOP);

        drawString(graphics,
                intToString(comboCount >> 16),
                right,
                y + rightOffsetY,
                Graphics.RIGHT | Graphics.TOP);

        icon = b >> 0 & 0xFF;
        if (icon != 0) {
            graphics.drawImage(chestFrames[icon],
                    right + 10,
                    y,
                    Graphics.LEFT | Graphics.VCENTER);
        }

        y = y + 35;

        boolean hasMinus = boostHeld;
        boolean hasPlus = boostArmed;

        if (hasMinus) {
            graphics.drawImage(actorImages[5],
                    screenWidth / 2 - 21,
                    y,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        if (hasPlus) {
            graphics.drawImage(actorImages[6],
                    screenWidth / 2 + 21,
                    y,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        dummySprite.render(graphics, 0, 0, 0, 0);
    }

    public static UiItem getMenu(int baseKey) {
        boolean allowLocked;
        // A page is built once per baseKey and reused until a different baseKey is requested.
        if (currentMenuId != baseKey) {
            currentMenuId = baseKey;

            currentMenu = UiItem.newListContainer(0, (short) 0, (short) 0, null, -1, -1, null);

            for (int i = 0; i < 6; i++) {
                int levelKey = baseKey + i;
                // Slots whose levelTileTypes entry is 0 get no menu line.
                if (levelTileTypes[levelKey] == 0) {
                    continue;
                }
                // The first level of a page is never shown as locked.
                allowLocked = !unlockedFlags[levelKey] && i != 0;

                currentMenu.addChild(UiItem.newLabelItem(formatLevel(levelKey, 2), 0x10, levelKey, Main.game),
                        allowLocked,
                        0,
                        4,
                        17);
            }
            currentMenu.addChild(UiItem.newLabelItem(strings[1], 14, -1, Main.game),
                    false,
                    0,
                    fontSpacing,
                    17);
            return currentMenu;

        }
        return currentMenu;
    }

    public static void drawLevelSelect(Graphics graphics) {
        drawBackground(graphics);
        // 17 is TOP | HCENTER.
        drawString(graphics, formatLevel(menuPage, 1), screenWidth / 2, fontSpacing, 17);

        UiItem menu = getMenu(menuPage);
        menu.setBounds(0,
                fontHeight + 32,
                screenWidth,
                screenHeight);
        menu.paintItem(graphics);

        int rightOffsetX = screenWidth / 2 + 80;
        int rowY = fontHeight + 32 + fontSpacing + 4;
        // Icons are drawn for five levels per page, in the same time, collected and count order as
        // the status panel, using columns 56 and 28 pixels apart.
        for (int level = menuPage; level < menuPage + 5; level++) {
            int packed = cellCodes[level];
            byte b = (byte) (packed >> 24);
            byte ic = (byte) (packed >> 8);
            byte hp = (byte) (packed >> 0);
            int icon = 0;
            icon = hp >> 0 & 0xFF;
            if (icon != 0) {
                graphics.drawImage(chestFrames[icon],
                        rightOffsetX + 10 - 56,
                        rowY,
                        Graphics.LEFT | Graphics.VCENTER);
            }
            icon = ic >> 0 & 0xFF;
            if (icon != 0) {
                graphics.drawImage(chestFrames[icon],
                        rightOffsetX + 10 - 28,
                        rowY,
                        Graphics.LEFT | Graphics.VCENTER);
            }
            icon = b >> 0 & 0xFF;
            if (icon != 0) {
                graphics.drawImage(chestFrames[icon],
                        rightOffsetX + 10,
                        rowY,
                        Graphics.LEFT | Graphics.VCENTER);
            }
            rowY += fontHeight + 4;
        }
    }

    public static void drawTitle(Graphics graphics) {

        drawBackground(graphics);

        drawString(graphics, strings[13], screenWidth >> 1, (screenHeight >> 1) - fontHeight * 3 / 2, Graphics.TOP | Graphics.HCENTER);
        drawString(graphics, strings[23], screenWidth >> 1, (screenHeight >> 1) + fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawResult(Graphics graphics) {
        drawPause(graphics);

        drawString(graphics,
                strings[51],
                screenWidth >> 1,
                (screenHeight * 3 / 4) - (fontHeight >> 1),
                Graphics.TOP | Graphics.HCENTER);

        drawString(graphics,
                strings[52],
                fontHeight / 2,
                screenHeight - (3 * fontHeight / 2),
                Graphics.TOP | Graphics.LEFT);
        drawString(graphics,
                strings[31],
                (screenWidth - fontHeight / 2),
                screenHeight - (3 * fontHeight / 2),
                Graphics.TOP | Graphics.RIGHT);
        if (dragActive) {
            int cursorX = screenWidth >> 1;
            int cursorY = (screenHeight * 3 / 4) - fontHeight * 2;
            graphics.drawImage(activeImages[28],
                    cursorX,
                    cursorY,
                    Graphics.HCENTER | Graphics.VCENTER);
            // Shifts the map so the centre of the 32-pixel cell at cursorCol, cursorRow lands on
            // cursorX, cursorY. For column 5 and cursorX 120, shiftX = 120 - 16 - 160 = -56. The
            // translation is undone right after.
            int shiftX = cursorX - (32 >> 1) - cursorCol * 32;
            int shiftY = cursorY - (32 >> 1) - cursorRow * 32;
            graphics.translate(shiftX, shiftY);
            cursorRenderer.render(graphics, 0, 0, 0, 0);
            graphics.translate(-shiftX, -shiftY);
        }

    }

    public static void drawPause(Graphics graphics) {
        drawBackground(graphics);

        // Out of a level, with menuPage below 1000, the number shown comes from mapColumns.
        int levelNumber = (currentLevel == -1 && menuPage < 1000) ? mapColumns : menuPage;
        drawString(graphics, formatLevel(levelNumber, 0),
                screenWidth >> 1,
                (screenHeight >> 2) - (fontHeight >> 1),
                Graphics.TOP | Graphics.HCENTER);

        int livesX = (screenWidth >> 1) - (32 >> 1);
        int livesY = (screenHeight >> 2) + fontHeight * 2;
        graphics.drawImage(coinIcon,
                livesX,
                livesY,
                Graphics.HCENTER | Graphics.VCENTER);

        livesX += 16;
        // coinCount can go negative, so the display is clamped at 0.
        int livesValue = (coinCount < 0) ? 0 : coinCount;

        livesX += drawDigits(graphics,
                livesX,
                livesY,
                aboutImage,
                livesValue,
                2,
                6,
                false);
    }

    public static void paintGame(Graphics graphics) {

        graphics.setClip(0, 0, screenWidth, screenHeight);

        // Only one full-screen panel is drawn per frame, chosen in this order of precedence.
        if (ceilingHit) {
            drawStatusPanel(graphics);
            return;
        }
        if (exitRequested2) {
            drawTitle(graphics);
            return;
        }
        if (cameraLocked) {
            drawLevelSelect(graphics);
            return;
        }
        if (dialogOpen) {
            drawResult(graphics);
            return;
        }
        if (helpOpen) {
            drawPause(graphics);
            return;
        }

        if (imageMode == 1 && armorLevels[0] != 0) {
            drawBackground2(graphics);
        } else if (armorLevels[0] != 0) {
            paintSky(graphics);
        } else {
            graphics.setColor((imageMode == 1 ? 0x101010 : 0x59D5FF));
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        // Switches to map coordinates: the scroll values are 16.16 pixels, so only the integer
        // part is used.
        graphics.translate(-(scrollX >> 16), -(scrollY >> 16));

        paintMap(graphics);

        // After translation, the clip origin is the negative translate, so this rectangle still
        // covers exactly the screen.
        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), screenWidth, screenHeight);
        // Everything drawn after this sits one pixel lower than the map.
        graphics.translate(0, 1);

        aboutMenu.render(graphics, 0, 0, 0, 0);
        paintObjects(graphics, enemyList, 0);

        paintObjects(graphics, bulletList, 1);

        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), screenWidth, screenHeight);

        cursorRenderer.render(graphics, 0, 0, 0, 0);

        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), screenWidth, screenHeight);

        player2.paint(graphics);

        if (flashTimer > 0) {
            paintCollisionTiles(graphics);
        }

        fxCoin.render(graphics, 0, 0, 0, 0);

        paintObjects(graphics, effectList, 0);

        paintParticles(graphics);

        effectRenderer.render(graphics, 0, 0, 0, 0);

        creditMenu.render(graphics, 0, 0, 0, 0);

        fxSpark.render(graphics, 0, 0, 0, 0);

        // Returns to screen coordinates for the overlays drawn below.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

        if (currentWeapon != -1 && UiItem.current == null) {
            drawScene(graphics);
        }

        if (UiItem.current == null && !UiItem.active) {
            drawTopBar(graphics);
            if (bossActive) {
                drawProgressBar(graphics);
            }
        }

        if (attractMode) {
            drawTransition(graphics);
        }

    }

    /**
     * The last level and mode pair is cached so the string is only rebuilt when either changes.
     * Mode 0 gives strings[24] + level / 10 + strings[6] + level % 10, mode 1 only the first part,
     * and mode 2 only strings[41] + level % 10. Level 666 and levels above 1000 use strings[2].
     */
    public static String formatLevel(int level, int mode) {
        if (cycleIndex != level || labelKey2 != mode) {
            cycleIndex = level;
            labelKey2 = mode;
            if (level == 666 || level > 1000) {
                levelLabel = strings[2];
            } else {
                if (mode <= 1) {
                    levelLabel = strings[24] + (level / 10);
                }
                if (mode != 1) {
                    String suffix = strings[mode == 0 ? 6 : 41] + ((level % 10));
                    if (mode == 2) {
                        levelLabel = suffix;
                    } else {
                        levelLabel += suffix;
                    }
                }
            }
        }
        return levelLabel;
    }

    /**
     * Seconds are always two digits and minutes are unbounded; 125000 ms gives "2m05s".
     */
    public static String formatTime(int elapsedMs) {

        int totalMinutes = elapsedMs / (1000 * 60);
        int remainingTenSeconds = (elapsedMs - totalMinutes * 60 * 1000) / (1000 * 10);
        int remainingSeconds = (elapsedMs - totalMinutes * 60 * 1000 - remainingTenSeconds * 10 * 1000) / 1000;

        return totalMinutes + "m" + remainingTenSeconds + "" + remainingSeconds + "s";
    }

    public static String formatRatio(int part, int total) {
        return "" + part + "/" + total;
    }

    public static String intToString(int value) {
        return value + "";
    }

    public static void drawTransition(Graphics graphics) {

        graphics.setClip(0, 0, screenWidth, screenHeight);

        graphics.setColor(0);

        // The diameter is twice the longer side, so the circle covers the screen corners.
        int diameter = (screenWidth > screenHeight) ? screenWidth : screenHeight;
        diameter *= 2;

        // Degrees of the wipe; fadeMax must not be 0. With fadeMax 1500, a fadeAmount of 750 gives
        // 180.
        int progress = (fadeAmount * 360) / fadeMax;

        if (progress >= 360) {

            graphics.fillRect(0, 0, screenWidth, screenHeight);

        } else if (comboMultiplier == 1) {

            // The wipe grows from 0 degrees counterclockwise.
            graphics.fillArc(
                    (screenWidth - diameter) / 2,
                    (screenHeight - diameter) / 2,
                    diameter, diameter,
                    0,
                    progress
            );

        } else {

            // The arc always ends at 360 degrees, so it grows from the other side.
            graphics.fillArc(
                    (screenWidth - diameter) / 2,
                    (screenHeight - diameter) / 2,
                    diameter, diameter,
                    360 - progress,
                    progress
            );
        }
    }

}
