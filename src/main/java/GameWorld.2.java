import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameWorld extends SoundCanvas implements Runnable, UiListener {

    // --- 游戏状态枚举 ---
    static final byte ST_INIT = -1;      // 空状态，不做任何更新和绘制
    static final byte ST_TITLE = 1;      // 启动时的声音选择画面
    static final byte ST_GAMEPLAY = 2;   // 游戏进行中
    static final byte ST_MENU = 4;       // 菜单界面
    static final byte ST_LOADING = 6;    // 加载资源
    static final byte ST_INIT_GAME = 7;  // 开场过渡动画
    static final byte ST_ENTER_LEVEL = 8;// 剧情图片与滚动文字

    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static Image[] cloudImages2;
    public static Image[] spikeFrames;

    public static boolean needRedraw = false;
    public static boolean hasFocus = false;

    public static long frameStartTime;
    public static long lastFrameTime;
    public static long frameDelta;
    static long lastKeyTime = Long.MIN_VALUE;
    public static final String[] langPaths = {"/chs", "/english", "/deutsch", "/espanol", "/francais", "/svenska", "/italiano"};

    public static int[] pendingIndices = new int[100];

    public static boolean paused = false;

    private byte[] bytesBuf = new String("\u793a\u4f8b\u6587\u5b57").getBytes();

    public static int deathCounter = 0;
    public static Image logoImage = null;
    public static String errorMessage = null;
    public static short[] scrollLines = null;
    public static int mapWidthIndex = 0;

    public static Image backgroundImage;
    public static Image cursorImage;
    public static Image frameImage;

    public static int[] healthMax = {50};
    public static int[] healthMax2 = {50};
    public static int[] energyLevel = {0};
    public static int[] musicOnFlag = {0};

    public static int levelWidth;
    public static int levelHeight;

    public static int currentLevel = 0;
    public static boolean autoFire = true;

    public static boolean needsRepaint = true;

    public static int renderMode = -1;
    public static int difficulty = 0;

    public static UiItem stageMenu;

    private static UiItem lastTarget = null;
    public static boolean invincible = false;

    public static boolean bossActive2 = false;

    public static boolean mixingSupported = false;

    public static boolean autoSteer = false;
    public static Vector entities = null;

    private static UiItem secondaryPanel = null;

    public static final int[] emptyArray = new int[]{0};

    public static boolean loaded = false;
    public static String[] strings = new String[53];
    public static long fadeDuration = 3000L;
    public static long maxFrameInterval = 3000L;
    public static boolean musicEnabled = true;
    public static int screenX;
    public static int screenY;
    public static int fadeProgress;
    public static final String[] introScenePaths = {"/scene_intro_01.png", "/scene_intro_02.png", "/scene_first.png",
            "/scene_secound.png", "/scene_rescue.png"};
    public static boolean active = true;
    public static byte[] spriteSheetA;
    public static byte[] spriteSheetB;
    public static byte[] spriteSheetC;
    public static Image[] extraImages;
    public static int[] ammoCounts = {0};
    public static byte[] saveBuffer;
    public static boolean holding = false;
    public static boolean introDone = false;
    public static boolean backHeld = false;
    public static int posX = 0;
    public static int scrollX = 0;
    public static int posY = 0;
    public static long savedTime;
    public static boolean attractMode = false;
    public static int menuPage;
    public static int mapColumns;
    public static long delayMillis = 3000L;
    public static boolean cameraLocked = false;
    public static boolean dialogOpen = false;
    public static boolean helpOpen = false;
    public static boolean exitRequested2 = false;
    public static int exitCode = -1;
    public static boolean ceilingHit = false;
    public static String defaultEncoding = "UTF-8";
    public static int fontIndex;
    public static byte fontHeight;
    public static byte fontStyle;
    public static boolean busy = false;
    public static boolean cancelled = false;
    public static boolean completed = false;
    private static byte[] oneByte = new byte[1];

    private String[] encodingNames = {"UTF-8", "UTF8", "utf8", "utf-8", "ｕｔｆ－８", "ｕｔｆ８", "ＵＴＦ８", "ＵＴＦ－８"};
    public static byte flagIndex;
    private static byte[] encodedKeys;
    private static String[] charsetNames;
    private static final byte[][] codeTable;

    public GameWorld() {
        // These fields are static, so constructing another GameWorld resets shared state.
        this.difficulty = 0;
        // 1. 强制初始状态为“待机/重置”
        this.renderMode = -1;
        // 2. 停止所有可能还在运行的状态标志
        this.needRedraw = false;
        this.hasFocus = false;
        // 3. 重置计时器
        this.fadeDuration = 3000L;
        this.maxFrameInterval = 3000L;
        this.paused = false;
        this.bossActive2 = false;
    }

    public void initialize() {
        try {
            // Mixing counts as supported only when the property value has exactly four characters:
            // "true" qualifies, "false" does not. A missing property or a thrown exception leaves
            // it false.
            String expectedLengthStr = System.getProperty("supports.mixing");
            if (expectedLengthStr != null) {
                int expectedLength = expectedLengthStr.length();
                if (expectedLength == 4) {
                    this.mixingSupported = true;
                }
            }
        } catch (Exception e) {
        }
        allocateFonts(2); // 分配 2 个字体槽位
        chooseFont(0, 0xFFFFFF, 32); // 字体0：白色
        chooseFont(1, 0xFFFFFF, 16); // 字体1：白色
        selectFont(0); // 默认选择字体0
        loadRecord();
        // ammoCounts[0] is the language index into langPaths, so whatever loadRecord leaves there
        // picks the text file. loadRecord has to run before this line.
        loadText(ammoCounts[0]);
        resetState();
        openResource("/data");
        // The arrays are read in file order, so reordering these calls misreads /data.
        this.saveBuffer = readByteArray();
        spriteSheetA = readByteArray();
        spriteSheetC = readByteArray();
        spriteSheetB = readByteArray();
        ParticleSystem.sineTable = readIntArray();
        closeResource();
        // The static initializer sets flagIndex to 0, which takes this branch.
        if (flagIndex <= 1 || invincible) {
            startGame();
        } else {
            setState(ST_MENU);
        }
    }

    public static void startGame() {
        // autoFire true marks the first launch, which shows the sound choice screen. Later
        // launches restore music and sound from the saved volumes.
        if (autoFire) {
            // 首次启动：先显示声音选择画面
            setState(ST_TITLE);
        } else {
            if (!autoFire) {
                // 根据音量 (healthMax) 决定是否开启音乐
                if (healthMax[0] != 0) {
                    energyLevel[0] = 1;
                }
                // 播放音乐
                playMusic();
                // 根据音效音量 (healthMax2) 决定是否开启音效
                if (healthMax2[0] != 0) {
                    musicOnFlag[0] = 1;
                }
            }
            // 进入加载状态
            setState(ST_LOADING);
        }
    }

    public void tickRepaint() {
        ++difficulty;
        if (difficulty > 254) {
            difficulty = 254;
        }
        long l = System.currentTimeMillis();
        // Repaints at most once every 300 ms until difficulty reaches its 254 cap, after which
        // every call repaints. lastKeyTime starts at Long.MIN_VALUE, so the first call always
        // repaints.
        if (difficulty == 254 || (lastKeyTime + 300) < l) {
            ((Canvas) Main.game).repaint();
            ((Canvas) Main.game).serviceRepaints();
            lastKeyTime = l;
        }
    }

    public void detectIso88591Encoding() {
        // Takes the first ISO-8859-1 alias the platform accepts. If none is accepted,
        // defaultEncoding becomes null and strings decode with the platform default.
        for (int i = 0; i < charsetNames.length; ++i) {
            try {
                new String(encodedKeys, charsetNames[i]);
                defaultEncoding = charsetNames[i];
                return;
            } catch (Throwable exc) {
            }
        }
        defaultEncoding = null;
    }

    public void setUTF8Encoding() {
        // There is no break, so each accepted alias overwrites the last and the final accepted
        // name wins. If none is accepted, defaultEncoding is left unchanged.
        for (int i = 0; i < encodingNames.length; ++i) {
            try {
                String str = new String(bytesBuf, encodingNames[i]);
                System.out.println(" setUTF8Encoding s=" + str);
                defaultEncoding = encodingNames[i];
            } catch (Throwable exc) {
            }
        }
    }

    public void loadText(int langIndex) {
        this.ammoCounts[0]= langIndex;
        byte[] chunk = new byte[1000];
        try {
            DataInputStream dataInputStream = new DataInputStream(Main.instance.getClass().getResourceAsStream(langPaths[langIndex]));
            // The first long, written in base 36, names the text encoding. Any other tag keeps the
            // current defaultEncoding.
            String string = Long.toString(dataInputStream.readLong(), 36);
            if (string.equals("utf8")) {
                setUTF8Encoding();
            } else if (string.equals("iso88951")) {
                detectIso88591Encoding();
            }
            // Reads exactly 53 strings, each prefixed by a two-byte length. chunk only grows, so
            // the longest string fixes its size.
            for (int i = 0; i < 53; ++i) {
                int trueLength = dataInputStream.readShort();
                if (chunk.length < trueLength) {
                    chunk = new byte[trueLength];
                }
                dataInputStream.readFully(chunk, 0, trueLength);
                if (defaultEncoding != null) {
                    strings[i] = new String(chunk, 0, trueLength, defaultEncoding);
                    continue;
                }
                strings[i] = new String(chunk, 0, trueLength);
            }
            dataInputStream.close();
        } catch (Exception exc) {
            // Any failure retries once with language 0, which also resets ammoCounts[0] to 0. If
            // that fails too, strings keep their earlier values.
            if (langIndex != 0) {
                this.loadText(0);
            }
        }
        try {
            ((MIDlet) Main.instance).getAppProperty("MIDlet-Version").trim();
            strings[20] = new StringBuffer().append(strings[20]).append(strings[21]).toString();
        } catch (Exception exc2) {
        }
        // Reset here so the next frameDelta does not include the time spent loading text.
        frameStartTime = System.currentTimeMillis();
    }

    public void startThread() {
        new Thread(this).start();
        needsRepaint = true;
    }

    // 渲染和逻辑
    /**
     * 设置游戏主渲染状态
     *
     * @param state 要设置的新状态
     */
    public static void setState(int state) {
        // Flags are reset before the mode changes, and a repaint is requested so the new state is
        // drawn on the next frame.
        resetFlags();
        renderMode = state;
        needsRepaint = true;
    }

    public void run() {
        frameStartTime = System.currentTimeMillis();
        do {
            try {
                lastFrameTime = frameStartTime;
                frameStartTime = System.currentTimeMillis();
                frameDelta = frameStartTime - lastFrameTime;
                // Keep-alive fires when the gap since the last frame, taken modulo one minute,
                // exceeds 3 s and the game is not paused. A 4000 ms gap triggers it; a 61000 ms
                // gap (1000 after the modulo) does not.
                if (frameDelta % 60000L > 3000L && !paused) {
                    keepAlive();
                    this.repaint();
                }
                // frameDelta includes the previous sleep, so the wait shrinks as the measured gap
                // grows. A gap of 50 ms or more only yields.
                long sleep = 50L - frameDelta;
                if (sleep <= 0L) {
                    Thread.yield();
                } else {
                    sleepMillis(sleep);
                }
                // Blocks here while paused. Setting bossActive2 releases this wait and also ends
                // the outer loop, which stops the thread.
                while (paused && !bossActive2) {
                    sleepMillis(100L);
                }
                // Updates run under Main.lock, the same lock onItemAction and gameplay key
                // handling take, so menu actions never interleave with a tick.
                synchronized (Main.lock) {
                    if (!paused) {
                        updateState(renderMode);
                    }
                }
                if (UiItem.active && UiItem.paused) {
                    needsRepaint = true;
                }
                if (!paused) {
                    if (needsRepaint) {
                        needsRepaint = false;
                        repaint();
                    }
                    serviceRepaints();
                }
            } catch (Throwable th) {
            }
        } while (!bossActive2);
    }

    public static void updateState(int state) {
        switch (state) {
            case 2 -> {
                updateIntro(frameDelta);
                needsRepaint = true;
            }
            case 4 -> {
                stageMenu.updateAnimation(frameDelta);
                needsRepaint = true;
            }
            case 6 -> {
                loadAssets();
                screenX = 0;
                fadeProgress = 0;
                screenY = 1000;
                frameStartTime = System.currentTimeMillis();
                if (energyLevel[0] != 0 && healthMax[0] > 0) {
                    playMusic();
                }
                setState(7);
            }
            case 7 -> {
                // Both values at 0 ends the transition. Otherwise screenX moves toward screenY by
                // frameDelta each tick and is clamped at the target. Going from 0 to 1000 at 50 ms
                // frames takes 20 ticks.
                if (screenX == 0 && screenY == 0) {
                    resetGame();
                    startNewGame();
                } else {
                    if (screenX < screenY) {
                        screenX = (int) ((long) screenX + frameDelta);
                        if (screenX > screenY) {
                            screenX = screenY;
                        }
                    } else if (screenX > screenY) {
                        screenX = (int) ((long) screenX - frameDelta);
                        if (screenX < screenY) {
                            screenX = screenY;
                        }
                    }

                    scrollX = (int) ((long) scrollX + 5000L * frameDelta);
                    needsRepaint = true;
                    // Once fully open, fadeProgress counts up to 5000 ms. At the cap screenY drops
                    // to 0, so the bars close again and the next 0/0 tick starts the game.
                    if (screenX == 1000 && screenY == 1000) {
                        fadeProgress = (int) ((long) fadeProgress + frameDelta);
                        if (fadeProgress > 5000) {
                            fadeProgress = 5000;
                            screenY = 0;
                        }
                    }
                }
            }
            case 8 -> {
                if (musicEnabled) {
                    // Auto-scroll adds 40 units per millisecond, which is 2000 per 50 ms frame, or
                    // about 33 frames per line. Holding the -2 key adds five times that and the -1
                    // key rewinds, clamped at 0.
                    mapWidthIndex = (int) ((long) mapWidthIndex + 40L * frameDelta);
                }

                if (backHeld) {
                    mapWidthIndex = (int) ((long) mapWidthIndex + 200L * frameDelta);
                } else if (introDone) {
                    mapWidthIndex = (int) ((long) mapWidthIndex - 200L * frameDelta);
                    if (mapWidthIndex < 0) {
                        mapWidthIndex = 0;
                    }
                }

                needsRepaint = true;
            }
        }

        if (energyLevel[0] != 0) {
            ((SoundCanvas) Main.game).tick(frameDelta);
        }
    }


    public static void startNewGame() {
        setState(ST_INIT);
        enterLevel(-1, -1);
        UiItem.pushScreen(lastTarget);
        // On first launch, clear the flag and save it before the intro scenes. Otherwise go
        // straight to gameplay.
        if (autoFire) {
            autoFire = false;
            saveRecord();
            frameStartTime = System.currentTimeMillis();
            loadScene(0);
        } else {
            setState(ST_GAMEPLAY);
        }
    }

    public void updateScreenSize() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        Actor.updateViewSize();
    }

    public void paint(Graphics g) {
        renderFrame(g);
    }

    private void renderFrame(Graphics graphics) {
        enterFullScreen();

        // screenWidth 0 means the size has not been read yet, so the first paint fills it in.
        if (screenWidth == 0) {
            this.updateScreenSize();
        }

        // Undo any translation left on the Graphics so drawing starts at the screen origin.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        Graphics graphics2 = graphics;
        drawState(graphics, renderMode);

        if (paused) {
            drawString(graphics, strings[14], screenWidth / 2, (screenHeight - fontHeight) / 2, 17);
        }
    }

    public static void drawState(Graphics g, int renderMode) {
        switch (renderMode) {
            // Anchors are Graphics constants: 17 is HCENTER|TOP, 20 is LEFT|TOP, 24 is RIGHT|TOP,
            // and 3 is HCENTER|VCENTER.
            case ST_TITLE: {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawString(g, strings[8], screenWidth / 2, screenHeight / 2 - fontHeight / 2, 17);
                drawString(g, strings[52], fontHeight / 2, screenHeight - fontHeight * 3 / 2, 20);
                drawString(g, strings[31], screenWidth - fontHeight / 2, screenHeight - fontHeight * 3 / 2, 24);
                return;
            }
            case ST_GAMEPLAY:{
                // A failing game paint is swallowed so dialogs and panels are still drawn over it.
                try {
                    if (!UiItem.active || !UiItem.inPaint) {
                        paintGame(g);
                    }
                } catch (Exception ex) {
                }

                if (!paused && !attractMode) {
                    if (UiItem.active) {
                        UiItem.paintDialog(g);
                        return;
                    }

                    if (UiItem.current != null) {
                        UiItem item = UiItem.current;
                        int width = screenWidth;
                        int height = item.length;
                        if (width > screenWidth) {
                            width = screenWidth;
                        }

                        // The top margin is 21 px in portrait and 16 in landscape. cursorImage is
                        // drawn only when it fits above the item; otherwise the item moves up 16
                        // px.
                        int top = screenHeight > screenWidth ? 21 : 16;
                        if (cursorImage != null && screenHeight - top - cursorImage.getHeight() - item.length > 0) {
                            g.drawImage(cursorImage, screenWidth / 2, 32 + top, 3);
                            top += cursorImage.getHeight();
                        } else {
                            top -= 16;
                        }

                        item.setBounds((screenWidth - width) / 2, top, width, height);
                        item.paintItem(g);
                    }
                }

                return;

            }
            case ST_MENU: {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                stageMenu.setBounds(0, fontHeight, screenWidth, screenHeight - fontHeight * 2);
                stageMenu.paintItem(g);
                return;
            }

            case ST_LOADING: {
                if (levelWidth == 0 || backgroundImage != null) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (backgroundImage != null) {
                    // levelWidth 3 paints a white backdrop behind the image instead of black.
                    if (levelWidth == 3) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }
                    g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, 3);
                }
                levelHeight = levelWidth;
                return;
            }
            case ST_INIT_GAME: {
                drawTransition2(g);
                return;
            }
            case ST_ENTER_LEVEL: {
                drawScrollList(g);
                return;
            }
            default:
        }
    }

    public static void drawScrollList(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int top = 16;
        if (logoImage != null) {
            drawFrame(g, -32, top + 4, screenWidth + 64, logoImage.getHeight() - 8);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, screenWidth / 2, top, 17);
            top += logoImage.getHeight();
            top += 8;
        }

        int remaining = screenHeight - top;
        // mapWidthIndex is a 16.16 fixed-point line offset where 65536 is one line. With
        // fontHeight 16, a value of 131072 scrolls 32 pixels.
        int scroll = mapWidthIndex * fontHeight >> 16;
        // scrollLines.length / 2 is taken as the line count. 20 entries at fontHeight 16 give a
        // limit of 10*16 + 8 = 168 pixels.
        int maxScroll = scrollLines.length / 2 * fontHeight + fontHeight / 2;
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        if (scroll > maxScroll) {
            scroll = maxScroll;
            // The clamp is written back so holding fast-forward cannot push the offset past the
            // end and delay a rewind.
            mapWidthIndex = (maxScroll << 16) / fontHeight;
        }
        int boxY = top + 19;
        int boxWidth = screenWidth - 38;
        int boxHeight = screenHeight - boxY - 19;
        drawFrame(g, 19, boxY, boxWidth, boxHeight);
        g.setClip(19, boxY, boxWidth, boxHeight);

        int replacePan = fontHeight / 4;
        // Text starts at the bottom edge of the box (boxY + boxHeight) and moves up as scroll
        // grows.
        drawWrappedLines(g, errorMessage, scrollLines, 0, 19 + replacePan, boxY - scroll + boxHeight, boxWidth - replacePan * 2, boxHeight * 10, false);
    }

    public static void loadScene(int sceneIndex) {
        // Drop the previous scene image and collect first, so the old image can be reclaimed
        // before the next one is decoded.
        if (logoImage != null) {
            logoImage = null;
            System.gc();
        }

        deathCounter = sceneIndex;
        logoImage = loadImage(introScenePaths[sceneIndex]);
        mapWidthIndex = 0;
        musicEnabled = true;
        // Scenes 0 to 4 read texts 44 to 48, in step with introScenePaths.
        errorMessage = strings[44 + sceneIndex];
        int panding = fontHeight / 4;
        int font = selectFont(1);
        // This wrap width must match the box in drawScrollList: 19 px margins on each side plus
        // fontHeight / 4 padding. Wrapping is measured with font 1, and the caller's font is
        // restored afterwards.
        scrollLines = wrapText(screenWidth - 38 - panding * 2, errorMessage);
        selectFont(font);
        setState(ST_ENTER_LEVEL);
    }

    public static void drawTransition2(Graphics graphics) {
        if (screenX > 0) {
            paintSky(graphics);

            if (fadeProgress > 0 && fadeProgress < 5000) {
                // imageX sweeps from -160 to screenWidth + 160 as fadeProgress goes from 0 to
                // 5000. On a 240 px screen, 2500 gives 2500*560/5000 - 160 = 120, the centre.
                int imageX = fadeProgress * (screenWidth + 320) / 5000 - 160;
                int baseY = screenHeight / 2;

                if (fadeProgress < 2500) {
                    // Below 2500 this index stays within 0..63. The other lookups are masked with
                    // 255, so sineTable needs at least 256 entries.
                    baseY += 32 - ParticleSystem.sineTable[fadeProgress * 64 / 2500] * 32 / 256;
                }

                int imageY = baseY
                        - ParticleSystem.sineTable[fadeProgress / 4 & 255] * 32 / 3000
                        - ParticleSystem.sineTable[fadeProgress / 7 & 255] * 32 / 10000;

                if (imageX > 0) {
                    graphics.setClip(0, 0, imageX, screenHeight);
                    if (cursorImage != null) {
                        graphics.drawImage(cursorImage, screenWidth / 2, screenHeight / 2, 3);
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }

                graphics.drawImage(frameImage, imageX, imageY, 3);
            }

            graphics.setColor(0);
            // At screenX 1000 barHeight is 64, which leaves a 128 px band open around the vertical
            // centre. At 0 the bars meet.
            int barHeight = screenX * 32 * 2 / 1000;
            graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - barHeight);
            graphics.fillRect(0, screenHeight / 2 + barHeight, screenWidth, screenHeight / 2 - barHeight + 1);

        } else if (frameImage != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (fadeProgress > 0 && screenY == 0) {
            // Moves cursorImage from y = 64 at screenX 0 to the screen centre at screenX 1000.
            int cursorY = screenX * screenHeight / 2 / 1000 + (1000 - screenX) * 32 * 2 / 1000;

            if (cursorImage != null) {
                graphics.drawImage(cursorImage, screenWidth / 2, cursorY, 3);
            }

            if (screenX == 0 && frameImage != null) {
                graphics.drawImage(frameImage, screenWidth / 2, screenHeight / 2 + 32, 3);
            }
        }

        if (screenX == 0 && screenY == 0) {
            paintPlay(graphics);
        }
    }



    public void onItemAction(UiItem item, int action, int param) {
        synchronized (Main.lock) {
            switch (action) {
                case 1:
                    UiItem.current = null;
                    break;
                case 2:
                    UiItem.current = null;
                    UiItem.showDialog(strings[42], 52, 31, false, 100, Main.game);
                    break;
                case 7:
                    UiItem.current = null;
                    break;
                case 8:
                    UiItem.showDialog(strings[18 + param], 32, -1, false, -1, Main.game);
                    break;
                case 9:
                    if (energyLevel[0] == 0) {
                        stopMusic2();
                        healthMax[0] = 0;
                    } else {
                        playMusic();
                        targetLevel = 100;
                        healthMax[0] = 100;
                        // 不支持混音时，音乐和音效不能同时开启
                        if (!mixingSupported && musicOnFlag[0] != 0) {
                            musicOnFlag[0] = 0;
                            // Without mixing, turning music on forces sound off. The nested call
                            // ends after one level because the flag is zeroed first, so case 11
                            // takes its off branch.
                            onItemAction(null, 11, -1);
                        }
                    }
                    break;
                case 11:
                    if (musicOnFlag[0] == 0) {
                        healthMax2[0] = 0;
                    } else {
                        healthMax2[0] = 100;
                        loadSounds(mixingSupported);
                        // 不支持混音时，音乐和音效不能同时开启
                        if (!mixingSupported && energyLevel[0] != 0) {
                            energyLevel[0] = 0;
                            // The same rule in reverse: the nested case 9 sees energyLevel 0 and
                            // stops music.
                            onItemAction(null, 9, -1);
                        }
                    }
                    break;
                case 13:
                    UiItem.popScreen(lastTarget);
                    break;
                case 14:
                    UiItem.current = null;
                    startTransition(1, 4, -1, exitCode, cameraLocked);
                    UiItem.clearHistory();
                    UiItem.pushScreen(lastTarget);
                    break;
                case 16:
                    startTransition(1, 4, param, -1, true);
                    break;
                case 17:
                    loadScene(0);
                    break;
            }
        }
    }

    /**
     * Maps typed characters to game key codes in both cases: 'Q' (81) and 'q' (113) both give -7,
     * and space (32) gives 48. Unlisted codes pass through unchanged.
     */
    public static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case 32:
                return 48;
            case 33:
            case 47:
            case 49:
            case 81:
            case 87:
            case 113:
            case 119:
                return -7;
            case 50:
            case 84:
            case 89:
            case 90:
            case 116:
            case 121:
            case 122:
                return -1;
            case 51:
            case 58:
            case 63:
            case 79:
            case 80:
            case 111:
            case 112:
                return -6;
            case 52:
            case 68:
            case 70:
            case 100:
            case 102:
                return -3;
            case 53:
            case 71:
            case 72:
            case 103:
            case 104:
                return -5;
            case 54:
            case 74:
            case 75:
            case 106:
            case 107:
                return -4;
            case 56:
            case 66:
            case 86:
            case 98:
            case 118:
                return -2;
            case 69:
            case 82:
            case 101:
            case 114:
                return 49;
            case 73:
            case 85:
            case 105:
            case 117:
                return 51;
            default:
                return keyCode;
        }
    }


    protected void keyPressed(int keyCode) {
        // Any key while paused only resumes, and the key itself is discarded.
        if (paused) {
            resumeGame();
            return;
        }
        int mapped = mapKeyCode(keyCode);
        if (UiItem.active) {
            UiItem.handleKey(keyCode, mapped);
            return;
        }
        switch (renderMode) {
            case ST_TITLE:
                if (mapped == -7 || mapped == -3) {
                    // The left choice turns music and sound off and saves. The right choice
                    // enables music, and enables sound only when mixing is supported.
                    energyLevel[0] = musicOnFlag[0] = healthMax[0] = healthMax2[0] = 0;
                    saveRecord();
                    setState(ST_LOADING);
                    break;
                } else if (mapped == -6 || mapped == -4) {
                    System.out.println(33333333);
                    energyLevel[0] = 1;
                    if (mixingSupported) {
                        musicOnFlag[0] = 1;
                    } else {
                        healthMax2[0] = 0;
                    }
                    setState(ST_LOADING);

                }
                break;
            case ST_GAMEPLAY:
                System.out.println("选择  keyCode "+keyCode +" currentLevel ="+currentLevel);
                if (!attractMode&& !ceilingHit && !cameraLocked && !dialogOpen && !exitRequested2 && !helpOpen) {
                    // Panel toggling compares the raw keyCode, so letter keys mapped to -6 or -7
                    // do not open or close it. It applies only when no blocking flag is set.
                    if (currentLevel == -1) {
                        if ( UiItem.current == null && keyCode == -6) {
                            System.out.println("1  keyCode "+keyCode);
                            UiItem.clearHistory();
                            UiItem.pushScreen(lastTarget);
                            return;
                        }
                        if (keyCode == -7 && UiItem.current != null) {
                            System.out.println("fffffffffffff  keyCode "+keyCode);
                            UiItem.popScreen((UiItem)null);
                            return;
                        }
                    }
                    if (currentLevel != -1) {
                        if (UiItem.current == null && keyCode == -6) {
                            System.out.println("tester===="+currentLevel);
                            if (UiItem.current == null) {
                                UiItem.clearHistory();
                                UiItem.pushScreen(secondaryPanel);
                            }
                            return;
                        }
                        if (UiItem.current != null && keyCode == -7) {
                            System.out.println("ffssssssssf===="+currentLevel);
                            System.out.println("keyCode2222===="+keyCode);
                            UiItem.popScreen((UiItem)null);
                            return;
                        }
                    }
                }
                if (UiItem.current != null) {
                    System.out.println("关闭");
                    UiItem.current.handleInput(keyCode, mapped);
                    return;
                }
                synchronized (Main.lock) {
                    handleKey(keyCode, mapped);
                }
                break;
            case ST_MENU:
                stageMenu.handleInput(keyCode, mapped);
                break;
            case ST_INIT_GAME:
                if (mapped == -5) {
                    // Skip: zeroing screenX and screenY makes the next update start the game.
                    // fadeProgress 1 keeps the closing overlay in drawTransition2 active.
                    screenY = 0;
                    screenX = 0;
                    fadeProgress = 1;
                }
                break;
            case ST_ENTER_LEVEL:
                if (mapped == -5 || keyCode == -6) {
                    System.out.println(444444444);
                    // Scene 0 leads to scene 1. Scene 1 goes straight to gameplay, and other
                    // scenes start a transition first.
                    if (deathCounter == 0) {
                        loadScene(1);
                    } else {
                        logoImage = null;
                        System.gc();
                        if (deathCounter != 1) {
                            startTransition(-1, 4, menuPage, mapColumns, true);
                        }
                        setState(ST_GAMEPLAY);
                    }
                } else if (mapped == -2) {
                    backHeld = true;
                    musicEnabled = false;
                } else if (mapped == -1) {
                    introDone = true;
                    musicEnabled = false;
                }
                break;
        }
        needsRepaint = true;
    }

    /**
     * Releasing only clears the hold flag. Auto-scroll stays off until the next loadScene.
     */
    protected void keyReleased(int keyCode) {
        if (UiItem.active) {
            return;
        }
        int mapped = mapKeyCode(keyCode);
        if (renderMode == ST_ENTER_LEVEL) {
            if (mapped == -1) {
                introDone = false;
            } else if (mapped == -2) {
                backHeld = false;
            }
        } else if (renderMode == ST_GAMEPLAY) {
            releaseKey(keyCode, mapped);
        }
    }

    public void sizeChanged(int w, int h) {
        this.updateScreenSize();
    }

    public void hideNotify() {
        // Losing visibility pauses the game, and the next key press resumes it.
        this.pauseGame();
    }

    static {
        flagIndex = 0;
        charsetNames = new String[]{"ISO8859-1", "ISO8859_1", "ISO-8859-1", "ISO_8859_1", "8859_1", "8859-1"};
        encodedKeys = new byte[]{97, 98, 99, -27, -28, -10};
        codeTable = new byte[][]{new byte[]{48, 43}, new byte[]{49}, new byte[]{50}, new byte[]{51}, new byte[]{52}, new byte[]{53}, new byte[]{54}, new byte[]{55}, new byte[]{56}, new byte[]{57}};
    }
}
