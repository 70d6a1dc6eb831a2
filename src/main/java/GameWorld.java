/*
 * Runs a tile-based platform game on a MIDP canvas. A game thread (run) advances the state held in
 * renderMode about every 50 ms under Main.lock while paint draws that state, so each state has a
 * branch in updateState and another in drawState. initialize loads settings, text and packed data,
 * then startGame leads through the sound choice, splash loading, the opening animation and the
 * story screens into gameplay. Levels come from loadLevel's map plus createSprite calls, and
 * updateGame moves the player, enemies and camera. Overlay panels change only through
 * startTransition and applyTransition, almost all state is static, and progress is saved to two
 * alternating record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * As a SoundCanvas it draws and plays audio. As a Runnable it is the body of the game thread that
 * startThread creates. As an ItemListener it receives menu actions in onItemAction, and the action
 * numbers it switches on are the ones buildMenus and getLevelSelectMenu hand to each item.
 */
public class GameWorld extends SoundCanvas implements Runnable, ItemListener {
    public static String messageStr = "";
    public static final boolean DEBUG_SHOW_MISSED_TILES = false;
    public static long startTime = 0L;
    public static String inputText = "";
    public static String statusText = "";
    public static int splashStep = 0;
    public static int shownSplashStep = 0;
    public static int leftShiftCount = 0;
    public static int alertCoolTime = 0;
    public static int comboKills = 0;
    public static String cjtcKey = "";
    public static boolean playing = false;
    public static short[] keyRemapArray = new short[32];
    public static long enemyKillTime = 0L;
    public static int iJudgeCTC = 0;
    public static int charCode = 0;
    public static boolean isPausing = false;
    public static long lastShowTime;
    public static long deadTimer;
    public static int iFocus = 0;
    public static Image imgAlert = null;
    public static String prompt1 = null;
    public static short[] keyMapBuffer = null;
    public static int recCharCode = 0;
    public static boolean wildPlaying = true;
    public static int m_iLastPressKey = -1;
    public static int m_iKeyPressed = -1;
    private static UiItem focusItemWC = null;
    public static boolean gameOver = false;
    public static boolean isPassed = false;
    public static boolean isLevUp = false;
    public static boolean isShowHelpHitBombs = false;
    public static boolean isSceneShow = false;
    public static long lastGameTime = 0L;
    public static long playingTimeCount = 0L;
    public static String[] textStrings = new String[53];
    public static Image m_btnRetry;
    public static Image m_btnRet;
    public static Image imgGameOver;
    public static boolean back = false;
    public static boolean isCTC = false;
    public static int centerX;
    public static int centerY;
    public static int hitCount = 0;
    public static long hardDuration = 3000L;
    public static long keyRepeatDelay = 3000L;
    static long enemyCollideLastTime = Long.MIN_VALUE;
    // language names, resource folders and locale codes share one index
    public static final String[] m_MenuOption2 = {"\u7b80\u4f53\u4e2d\u6587", "English", "Deutsch", "Espa\u00f1ol",
            "Fran\u00e7ais", "Svenska", "Italiano"};
    public static final String[] lanPaths = {"/chs", "/english", "/deutsch", "/espanol", "/francais", "/svenska", "/italiano"};
    public static final String[] lanCodes = {"en", "en", "de", "es", "fr", "sv", "it"};
    public static byte[] languageFlags = new byte[7];
    public static byte languageIndex = 0;
    public static Image[] languageIcons = new Image[7];
    public static UiItem menuCB;
    private static byte[] mappingKey = {97, 98, 99, -27, -28, -10};
    private static String[] charsetData = {"ISO8859-1", "ISO8859_1", "ISO-8859-1", "ISO_8859_1", "8859_1", "8859-1"};
    private String tmp = new String("\u793a\u4f8b\u5de5\u4f5c\u5ba4");
    private byte[] bt = new String("\u793a\u4f8b\u5de5\u4f5c\u5ba4").getBytes();
    private String[] encodingData = {"UTF-8", "UTF8", "utf8", "utf-8", "\uff55\uff54\uff46\uff0d\uff18",
            "\uff55\uff54\uff46\uff18", "\uff35\uff34\uff26\uff18", "\uff35\uff34\uff26\uff0d\uff18"};
    public static boolean encodingSupported = true;
    public static int introIndex;
    public static int introOffsetX;
    public static int introOffsetY;
    public static final String[] logoPath = {"/scene_intro_01.png", "/scene_intro_02.png", "/scene_first.png",
            "/scene_secound.png", "/scene_rescue.png"};
    public static Image introImage = null;
    public static boolean introShown = false;
    public static int introStep = 0;
    public static int introCounter = 0;
    private static UiItem popupItem = null;
    public static boolean firstRun = true;
    public static byte[] fBuffer;
    public static byte[] gBuffer;
    public static byte[] fontBuffer;
    public static Image[] mapResource;
    public static Image[] equip;
    public static Image[] text;
    public static Image[] iconEffect;
    public static Image[] keys;
    public static Image[] menu_logo;
    public static Image[] cloud;
    public static Image[] spike;
    public static Image[] mapWater;
    public static Image[] m_hithookStones;
    public static Image[] wing;
    public static Image m_btnReplay;
    public static Image[] m_bats;
    public static Image[] m_carrySpray;
    public static Image[] m_balls;
    public static Image[] hurtEffect;
    public static Image[] forestTileImages;
    public static Image[] puffImages;
    public static Image[] titleFrames;
    public static Image titleIcon;
    public static Image m_btnMenu;
    public static Image[] settingFrames;
    public static Image[] bonus;
    public static Image[] arrowFrames;
    public static Image[] altDoorImages;
    public static Image[] starFrames;
    public static Image[] bubbleFrames;
    public static Image[] explosionFrames;
    public static Image[] segmentImages;
    public static Image menuImage;
    public static Image[] digitFrames;
    public static Image kill;
    public static Image hurt;
    public static Image item0;
    public static Image item1;
    public static Image item2;
    public static Image item3;
    public static Image proBar;
    public static Image iBackground;
    public static Image[] barFrames;
    public static Image[] umbrellaImages;
    public static Image[] doorFrames;
    public static Image[] trapFrames;
    public static Image[] playerImages;
    public static Image[] npcFrames;
    public static Image[] effectFrames;
    public static Image[] fireFrames;
    public static Image[] waterFrames;
    /**
     * nextLevels, parTimes and comboTargets hold 100 entries each on one shared index, the same length
     * as wingList and thinkingIdle. For example, index 11 gives code 12, duration 35000 and attack
     * 14. parTimes and comboTargets are non-zero at exactly the same indices, and nextLevels is
     * non-zero at each of those as well.
     */
    public static int[] nextLevels = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 13, 21, 0, 0, 0, 0, 0, 0, 0, 22, 23, 24, 31, 0, 0, 0,
            0, 0, 0, 32, 33, 34, 35, 41, 0, 0, 0, 0, 0, 42, 43, 44, 51, 0, 0, 0, 0, 0, 0, 52, 53, 54, 61, 0, 0, 0, 0, 0,
            0, 62, 63, 64, 65, 71, 0, 0, 0, 0, 0, 72, 73, 74, 81, 0, 0, 0, 0, 0, 0, 82, 83, 84, 91, 0, 0, 0, 0, 0, 0,
            92, 93, 94, 95, 96, 0, 0, 0, 0};
    public static boolean[] m_dropItemState = new boolean[110];
    public static int[] wingList = new int[100];
    /**
     * Par times in milliseconds. showBonuses passes the table value as the condition and the
     * measured time as the limit. With 35000 at index 11, a finish up to 35000 ms gives rank 3 and
     * up to 38889 ms gives rank 2, since 38889 * 90 / 100 = 35000. Up to 43751 ms gives rank 1,
     * since 43751 * 80 / 100 = 35000. Anything slower earns no time rank.
     */
    public static int[] parTimes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 35000, 35000, 40000, 0, 0, 0, 0, 0, 0, 0, 35000, 35000,
            55000, 40000, 0, 0, 0, 0, 0, 0, 60000, 45000, 65000, 40000, 0, 0, 0, 0, 0, 0, 50000, 50000, 60000, 40000, 0,
            0, 0, 0, 0, 0, 35000, 35000, 50000, 40000, 0, 0, 0, 0, 0, 0, 60000, 45000, 55000, 45000, 0, 0, 0, 0, 0, 0,
            60000, 50000, 45000, 45000, 0, 0, 0, 0, 0, 0, 60000, 60000, 70000, 65000, 0, 0, 0, 0, 0, 0, 40000, 85000,
            65000, 100000, 0, 0, 0, 0, 0};
    /**
     * Combo targets are ranked in 20 percent steps because upgradeRank receives offset 24 for
     * them. With 14 at index 11, a best combo of 14 or more gives rank 3. A combo of 11 or more
     * gives rank 2 (14 * 80 / 100 = 11), and 8 or more gives rank 1 (14 * 60 / 100 = 8).
     */
    public static int[] comboTargets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14, 19, 8, 0, 0, 0, 0, 0, 0, 0, 10, 18, 15, 42, 0, 0, 0,
            0, 0, 0, 17, 12, 19, 14, 0, 0, 0, 0, 0, 0, 12, 12, 13, 37, 0, 0, 0, 0, 0, 0, 14, 11, 19, 16, 0, 0, 0, 0, 0,
            0, 36, 17, 17, 37, 0, 0, 0, 0, 0, 0, 11, 23, 15, 24, 0, 0, 0, 0, 0, 0, 27, 19, 20, 13, 0, 0, 0, 0, 0, 0, 22,
            24, 13, 16, 0, 0, 0, 0, 0};
    public static int[] thinkingIdle = new int[100];
    public static long timeCount = 0L;
    public static boolean castPause = false;
    public static boolean castPause2 = false;
    public static int[] magic = {0};
    public static boolean showProb = true;
    public static int[] magicLevelHolder = {1};
    public static int[] energyLevelHolder = {1};
    public static int[] oxygenHolder = {50};
    public static int[] gemCountHolder = {0};
    public static int[] hpMaxHolder = {50};
    public static int[] addOxygenHolder = {0};
    public static boolean saveInfoSuccess = false;
    // offset tables, one per screen size
    public static final int[] UMBRELLA_POSES = {0, -12, -24, -1, 1, 0, -1, 0, 0, -1, 0, 0, 1, 33, -2, -1, 0, 0, 4, -11, -9, 14, -11,
            -10, 2, -4, -12, 11, -5, -41, 11, -5, -42, 11, -5, -42, 3, 12, -7, 12, 13, -10, 13, 31, 8, 13, 31, 8, 4,
            -14, -7, 14, -15, -9, 4, -11, -10, 14, -11, -12, 5, -22, -13, 14, -6, -14, 4, -3, -11, 14, -5, -13, 4, -6,
            -9, 14, -7, -12, 6, -6, -11, 16, -6, -13, 7, -6, -11, 17, -4, -14, 7, -6, -11, 17, -4, -12, 6, -4, -11, 16,
            -4, -12, 8, 18, 11, 18, 21, 9, 9, -7, 32, 9, -7, 32, 19, 8, -23, -1, 0, 0, -1, 0, 0, -1, 0, 0, 20, -33, -2,
            -1, 0, 0, 23, 11, -9, 33, 12, -11, 21, 4, -12, 30, 4, -40, 30, 4, -42, 30, 4, -42, 22, -13, -6, 31, -7, -7,
            32, -31, 8, 32, -31, 8, 23, 14, -8, 33, 15, -11, 23, 11, -11, 33, 13, -13, 24, -24, -11, 33, 5, -13, 23, 3,
            -11, 33, 4, -12, 23, 5, -10, 33, 5, -11, 25, 5, -12, 35, 5, -12, 26, 5, -12, 36, 5, -13, 26, 4, -10, 36, 4,
            -12, 25, 4, -11, 35, 5, -13, 27, -16, 10, 37, -19, 10, 28, 8, 32, 28, 8, 32};
    public static final int[] SHOOT_ANIM_Y = {0, -2, -12, -1, 0, 0, -1, 0, 0, -1, 0, 0, 1, 22, -1, -1, 0, 0, 4, -6, -7, 14, -9,
            -8, 2, -4, -8, 11, -3, -25, 11, -4, -26, 11, -4, -26, 3, 8, -6, 12, 6, -7, 13, 21, 4, 13, 21, 5, 4, -10, -8,
            14, -11, -8, 4, -9, -9, 14, -9, -10, 5, -11, -8, 14, -6, -10, 4, -6, -7, 14, -7, -9, 4, -6, -5, 14, -9, -8,
            6, -7, -6, 16, -8, -10, 7, -7, -7, 17, -8, -9, 7, -9, -6, 17, -7, -9, 6, -7, -7, 16, -7, -10, 8, 12, 9, 18,
            12, 7, 9, -2, 15, 9, -2, 15, 19, 5, -12, -1, 0, 0, -1, 0, 0, -1, 0, 0, 20, -22, -1, -1, 0, 0, 23, 6, -7, 33,
            7, -8, 21, 5, -11, 30, 3, -25, 30, 3, -26, 30, 3, -26, 22, -8, -6, 31, -5, -7, 32, -21, 4, 32, -21, 4, 23,
            10, -7, 33, 9, -7, 23, 9, -9, 33, 9, -9, 24, 15, -8, 33, 0, -10, 23, 5, -7, 33, 4, -9, 23, 4, -8, 33, 4, -8,
            25, 3, -8, 35, 5, -9, 26, 6, -9, 36, 4, -9, 26, 4, -7, 36, 4, -8, 25, 2, -8, 35, 5, -9, 27, -12, 8, 37, -13,
            6, 28, 3, 14, 28, 3, 14};
    public static final int[] goA = {0, -3, -12, -1, 0, 0, -1, 0, 0, -1, 0, 0, 1, 16, 0, -1, 0, 0, 4, -8, -7, 14, -7, -6,
            2, -5, -9, 11, -1, -20, 11, -2, -21, 11, -2, -21, 3, 7, -6, 12, 6, -7, 13, 15, 3, 13, 15, 3, 4, -8, -7, 14,
            -7, -7, 4, -9, -7, 14, -7, -7, 5, -10, -6, 14, -2, -6, 4, -4, -6, 14, -4, -7, 4, -5, -5, 14, -6, -6, 6, -6,
            -6, 16, -7, -7, 7, -7, -6, 17, -7, -7, 7, -8, -6, 17, -6, -7, 6, -7, -7, 16, -7, -9, 8, 9, 8, 18, 10, 7, 9,
            -3, 17, 9, -3, 17, 19, 2, -12, -1, 0, 0, -1, 0, 0, -1, 0, 0, 20, -17, 0, -1, 0, 0, 23, 6, -7, 33, 6, -6, 21,
            5, -6, 30, 1, -20, 30, 1, -21, 30, 1, -21, 22, -8, -6, 31, -5, -7, 32, -16, 3, 32, -16, 3, 23, 7, -7, 33, 9,
            -6, 23, 9, -8, 33, 9, -6, 24, 9, -6, 33, 2, -6, 23, 4, -6, 33, 3, -4, 23, 4, -6, 33, 5, -5, 25, 5, -5, 35,
            5, -6, 26, 6, -6, 36, 4, -7, 26, 5, -5, 36, 5, -6, 25, 4, -6, 35, 5, -6, 27, -9, 8, 37, -10, 7, 28, 3, 17,
            28, 3, 17};
    public static final int[] goB = {0, -3, -6, -1, 0, 0, -1, 0, 0, -1, 0, 0, 1, 11, 0, -1, 0, 0, 4, -5, -5, 14, -4, -4,
            2, -4, -4, 11, -2, -13, 11, -2, -14, 11, -2, -14, 3, 6, -3, 12, 6, -3, 13, 11, 2, 13, 11, 2, 4, -5, -5, 14,
            -4, -4, 4, -6, -6, 14, -4, -4, 5, -9, -4, 14, -4, -4, 4, -4, -4, 14, -4, -4, 4, -5, -4, 14, -4, -4, 6, -6,
            -5, 16, -4, -4, 7, -5, -5, 17, -4, -4, 7, -7, -5, 17, -4, -4, 6, -6, -6, 16, -5, -4, 8, 7, 5, 18, 7, 5, 9,
            -2, 13, 9, -2, 13, 19, 3, -5, -1, 0, 0, -1, 0, 0, -1, 0, 0, 20, -12, 0, -1, 0, 0, 23, 5, -6, 33, 5, -4, 21,
            3, -5, 30, 1, -14, 30, 1, -14, 30, 1, -14, 22, -5, -3, 31, -5, -2, 32, -11, 2, 32, -11, 2, 23, 5, -3, 33, 5,
            -5, 23, 5, -5, 33, 5, -4, 24, 6, -4, 33, 4, -5, 23, 4, -3, 33, 4, -5, 24, 7, -3, 33, 4, -5, 25, 5, -4, 35,
            4, -5, 26, 5, -4, 36, 4, -5, 26, 5, -4, 36, 3, -5, 25, 4, -5, 35, 4, -5, 27, -7, 5, 37, -7, 5, 28, 3, 13,
            28, 3, 13};
    public static byte[] recordData;
    public static long invincibleUntil = 0L;
    public static String prompt2 = null;
    public static int wei = 0;
    public static boolean top = false;
    public static int sect = 0;
    public static boolean invincibleActive = false;
    public static boolean endFall = false;
    public static boolean empty = false;
    public static long magicTimer = 0L;
    public static boolean stun = false;
    public static long itemTimer = 0L;
    public static int bgX;
    public static int allScreenX1;
    public static int m_backX;
    public static int m_backWidth;
    public static boolean joyPad = false;
    public static long holdDuration = 1500L;
    public static long pressStartTime = -1L;
    public static long releaseTime = -1L;
    public static boolean upBubble = false;
    public static boolean select = false;
    public static boolean back2 = false;
    public static boolean confirmDead = false;
    public static boolean win = false;
    public static boolean battle = false;
    public static boolean bonusTime = false;
    public static boolean seeJi = false;
    public static boolean starSwimming = false;
    public static boolean inject = false;
    public static boolean fire = false;
    public static boolean continueGame = false;
    public static byte[] saveBuffer;
    public static Vector enemyList = new Vector();
    public static Vector playerList = new Vector();
    public static Vector particleList = new Vector();
    public static Vector npcList = new Vector();
    public static long time = 0L;
    public static int lifeCount = 3;
    public static int alertTime = 3;
    public static int trigger = 0;
    public static int selectedIndex = -1;
    public static int wings = 0;
    public static int mel = 0;
    public static int wing0 = 0;
    public static int wing1 = 0;
    public static int wing2 = 0;
    public static int wing3 = 0;
    public static int bullets = 0;
    public static int bullets2 = 0;
    public static int newrec = 0;
    public static int gemCount = 0;
    public static int lastDirection = -1;
    public static long lastAttackTime = Long.MIN_VALUE;
    public static Image[] m_btnFrames;
    /**
     * Flag word per tile id, read through getTileFlags. This class tests four bits. 0x100000 is a
     * wall ahead for updateWander and a drop-through floor in updatePlayer, and
     * paintForegroundTiles never redraws such tiles. 0x100 is a head-height obstacle for
     * updateWander. 0x80000 starts the foreground redraw near the player, and 0x400000 is counted
     * into blockTotal. For example 4456704 is 0x440100, so it carries 0x400000 and 0x100, while
     * 1048576 is 0x100000 alone.
     */
    public static final int[] itemFlags = {1048576, 1056768, 1056768, 1056768, 1048576, 4456704, 256, 256, 256, 256, 4456704,
            256, 1048576, 256, 256, 256, 256, 256, 256, 256, 1048576, 1048576, 1048576, 1048576, 256, 4456704, 4456704,
            262400, 256, 4456704, 262400, 262400, 4456704, 4456704, 4456704, 2359552, 2359552, 2359552, 2359552,
            2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 0, 0, 0, 0, 0, 256, 256, 0, 0, 0, 2359552, 0, 0, 0, 0,
            2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 1048576, 1048576,
            1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 256, 4456704, 4456704, 4456704,
            4456704, 4456704, 4456704, 524288, 524288, 524288, 4456704, 4456704, 4456704, 4456704, 4456704, 256,
            4456704, 1048576, 1048576, 1048576, 262400};
    public static final int[] scoreHolder = {0};
    public static boolean canMove = true;
    public static boolean moveMap = false;
    public static boolean land = false;
    public static boolean door = false;
    public static long timer1;
    public static long invincibleSparkTimer = 0L;
    public static boolean machineMan = false;
    public static int playerX;
    public static int playerY;
    public static long pfallTimer = 0L;
    public static int melirus = 0;
    public static int targetIndex = -1;
    public static int targetX = -1;
    public static int targetY = -1;
    public static Actor[] enemyArray = new Actor[10];
    public static byte[] keyBytes = new byte[4];
    public static byte[] inputBytes = new byte[4];
    public static Random random = new Random();
    public static boolean timeRun = false;
    public static int stundyState = 1;
    public static int earTime = 0;
    public static int addOxygenFlag = 0;
    public static int swimInterval = 1500;
    public static int energy;
    public static int energyMax;
    public static long swimTime = 3000L;
    public static long hurtTimer;
    public static int shakeX;
    public static int shakeY;
    public static boolean enemyDead = false;
    public static boolean snakeXY = false;
    public static boolean enemyInv = false;
    public static boolean phurt2 = false;
    public static int menuSelection = -1;
    public static int cursor;
    public static int keyCode;
    public static long endTime;
    public static long nowTime;
    public static int role;
    public static int gunList;
    public static int playingState;
    public static int sceneId;
    public static boolean dead = false;
    public static boolean overturnMap = false;
    public static long swimTimer;
    public static int heroImageX;
    public static int heroImageY;
    public static int cameraSpeed;
    public static UiItem menuGS = null;
    public static int focusIndex = -1;
    public static String titleText = null;
    public static int scrollOffset = 0;
    public static int lastFocus = -1;
    public static Actor dummyActor = new Actor((byte) 1, 0, 0, 0, 0, 0, false);
    // colour gradients, brightest first
    private static final int[] fadeColors = {5556470, 5093612, 4762339, 4365273, 3968463, 3571142, 3239869, 2843059, 2445993,
            2114720, 1717655, 1320845, 923779, 592250, 327796, 327790, 262240, 327770, 262227, 262220, 196677, 196663,
            131119, 131113, 131106, 65564, 65556, 65549, 6, 0};
    private static final int[] fadeColorsRed = {15623998, 14380881, 13136737, 11761008, 10319229, 8810632, 7235985, 5595287,
            3822492, 2114720, 1717655, 1320845, 923779, 592250, 327796, 327790, 262240, 327770, 262227, 262220, 196677,
            196663, 131119, 131113, 131106, 65564, 65556, 65549, 6, 0};
    public static long startTime2 = 0L;
    public static long currentTime1 = 0L;
    public static boolean needRepaint = true;
    public static boolean upSpecial = false;
    public static int flashCount = 0;
    public static Actor targetActor = null;
    public static Vector dropList = null;
    public static Vector messageList = null;
    public static int messageIndex = 0;
    public static boolean messageShowing = false;
    public static int messageX = 0;
    public static int messageY = 0;
    public static DataInputStream dataInput;
    private static byte[] readBuffer = null;
    // characters of the digit keys in numeric mode
    private static final byte[][] INT_STRINGS = {{48, 43}, {49}, {50}, {51}, {52}, {53}, {54}, {55}, {56}, {57}};
    public static final byte[][][] keyLayouts = {INT_STRINGS, INT_STRINGS};
    // characters of the digit keys in text mode, lower case then upper case
    public static final byte[][][] charcodePartition = {{{43, 48, 47, 92, 38, 61, 64, 36, -93, 37},
            {32, 46, 44, 63, 33, 49, 45, 95, 58, 59, 40, 41}, {97, 98, 99, 50, -27, -28}, {100, 101, 102, 51, -23},
            {103, 104, 105, 52}, {106, 107, 108, 53}, {109, 110, 111, 54, -10}, {112, 113, 114, 115, 55},
            {116, 117, 118, 56, -4}, {119, 120, 121, 122, 57}},
            {{43, 48, 47, 92, 38, 61, 64, 36, -93, 37}, {32, 46, 44, 63, 33, 49, 45, 95, 58, 59, 40, 41},
            {65, 66, 67, 50, -59, -60}, {68, 69, 70, 51, -55}, {71, 72, 73, 52}, {74, 75, 76, 53},
            {77, 78, 79, 54, -42}, {80, 81, 82, 83, 55}, {84, 85, 86, 56, -36}, {87, 88, 89, 90, 57}}};
    private static Font font;
    public static String textEncodingOption = "UTF-8";
    private static Font[] fonts;
    public static int fontIndex = -1;


    // --- 游戏状态枚举 ---
    static final byte ST_INIT = -1;      // 空状态，不做任何更新和绘制
    static final byte ST_TITLE = 1;      // 启动时的声音选择画面
    static final byte ST_GAMEPLAY = 2;   // 游戏进行中
    static final byte ST_MENU = 4;       // 菜单界面
    static final byte ST_LOADING = 6;    // 加载资源
    static final byte ST_INIT_GAME = 7;  // 开场过渡动画
    static final byte ST_ENTER_LEVEL = 8;// 剧情图片与滚动文字

    /**
     * Both stay 0 until the first paint, when renderFrame calls updateScreenSize; sizeChanged
     * refreshes them later. selectFont compares the font against screenHeight / 10, so a font
     * selected before the first paint is measured against 0.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    public static Image[] bossImages;
    public static Image[] doorImages;

    public static boolean needRedraw = false;
    public static boolean hasFocus = false;

    /**
     * Start time in ms of the current loop pass. paintMap and drawStringShadowed also use it as
     * their animation clock. loadText, the loading branch of updateState, startNewGame, enterLevel
     * and resumeGame reset it, so time spent loading or paused is not fed into the next
     * frameDelta.
     */
    public static long frameStartTime;
    public static long lastFrameTime;
    /**
     * Milliseconds between the last two loop passes, used as dt by updateState. tickFrame clamps
     * it to 200 before game logic sees it.
     */
    public static long frameDelta;
    static long lastLoadRepaint = Long.MIN_VALUE;
    public static final String[] langPaths = {"/chs", "/english", "/deutsch", "/espanol", "/francais", "/svenska", "/italiano"};

    public static int[] pendingIndices = new int[100];

    public static boolean paused = false;

    private byte[] bytesBuf = new String("\u793a\u4f8b\u6587\u5b57").getBytes();

    /**
     * Story screen number from 0 to 4. loadScene uses it to pick introScenePaths[storyScene] and
     * strings[44 + storyScene]. updateState(int, int) sets 2, 3 or 4 after a boss level, and
     * updateApproach sets 4.
     */
    public static int storyScene = 0;
    public static Image storyImage = null;
    public static String storyText = null;
    /**
     * Line ranges from wrapText for storyText, two shorts per line (start and end). Its length
     * divided by 2 is the line count that drawStory scrolls through.
     */
    public static short[] scrollLines = null;
    public static int storyScroll = 0;

    public static Image backgroundImage;
    public static Image titleLogoImage;
    public static Image bigHeroImage;

    /**
     * One-element arrays, so the menu toggles built in buildMenus and this class share each value
     * by reference. musicOn and soundOn are the on/off switches. The volumes start at 50 and are
     * set to 0 or 100 by the toggles and the title screen, and saveRecord stores them.
     */
    public static int[] musicVolume = {50};
    public static int[] soundVolume = {50};
    public static int[] musicOn = {0};
    public static int[] soundOn = {0};

    /**
     * Id of the level being played. -1 is the level pick map, 11 to 95 are the numbered levels,
     * 666 is the boost stage and ids above 1000 are bonus levels. enterLevel sets it just before
     * loadLevel runs.
     */
    public static int currentLevel = 0;
    public static boolean firstLaunch = true;

    /**
     * Set by updates and key handling. run clears it and calls repaint once per pass, so several
     * changes in one pass cause only one repaint.
     */
    public static boolean needsRepaint = true;

    /**
     * Current state for updateState and drawState. Change it only through setState, which also
     * clears the held-key flags and asks for a repaint.
     */
    public static int renderMode = ST_INIT;
    /**
     * Count of images read since start, advanced by tickRepaint and capped at 254. drawLoadingBar
     * scales its fill against 254.
     */
    public static int loadProgress = 0;

    public static UiItem stageMenu;

    private static UiItem lastTarget = null;
    /**
     * True when the language came from the DefaultLang property or from the save. With it set,
     * initialize goes straight to startGame.
     */
    public static boolean languageChosen = false;

    public static boolean stopRequested = false;

    /**
     * Whether music and sound effects may play together. When it is false, onItemAction and the
     * title screen keep at most one of musicOn and soundOn switched on.
     */
    public static boolean mixingSupported = false;

    public static boolean goalTouched = false;
    public static Vector entities = null;

    private static UiItem secondaryPanel = null;

    public static final int[] emptyArray = new int[]{0};

    public static boolean loaded = false;
    public static String[] strings = new String[53];
    public static long fadeDuration = 3000L;
    public static long maxFrameInterval = 3000L;
    /**
     * Story text scrolls by itself while this is true. The first up or down press on a story
     * screen turns it off for that screen, and loadScene turns it back on.
     */
    public static boolean storyAutoScroll = true;
    /**
     * openingAmount is how far the opening bars are open, from 0 to 1000, and it chases
     * openingTarget in updateState. fadeProgress times the hero's fly-by from 0 to 5000 ms once
     * the bars are fully open.
     */
    public static int openingAmount;
    public static int openingTarget;
    public static int fadeProgress;
    public static final String[] introScenePaths = {"/scene_intro_01.png", "/scene_intro_02.png", "/scene_first.png",
            "/scene_secound.png", "/scene_rescue.png"};
    public static boolean active = true;
    public static byte[] spriteSheetA;
    public static byte[] tileAfterHit;
    public static byte[] spriteSheetC;
    public static Image[] extraImages;
    public static int[] languageChoice = {0};
    public static boolean holding = false;
    public static boolean upKeyPressed = false;
    public static boolean downKeyHeld = false;
    public static int posX = 0;
    /**
     * Camera left edge in pixels as 16.16 fixed point, eased by updateCamera. paintGame translates
     * by -(scrollX >> 16), and the background layers take their parallax offsets from it. During
     * the opening it is pushed forward so the sky drifts.
     */
    public static int scrollX = 0;
    public static int posY = 0;
    public static long savedTime;
    /**
     * Wipe state. transitionActive blocks input and world updates while the wipe runs.
     * transitionLevel and transitionEntry are the level id and entry door that applyTransition
     * passes to enterLevel.
     */
    public static boolean transitionActive = false;
    public static int transitionLevel;
    public static int transitionEntry;
    public static long delayMillis = 3000L;
    /**
     * Panel flags. paintGame draws at most one of them, checking results, game over, level select,
     * retry and intro in that order, and startTransition clears all five.
     */
    public static boolean levelSelectOpen = false;
    public static boolean retryOpen = false;
    public static boolean levelIntroOpen = false;
    public static boolean gameOverOpen = false;
    /**
     * Door id through which the level pick was left, set in updateState(int, int). The way back to
     * the pick uses it as the entry, so the player reappears at that door.
     */
    public static int returnDoor = -1;
    public static boolean resultsOpen = false;
    public static String defaultEncoding = "UTF-8";
    /**
     * Height of the selected font in pixels, refreshed by selectFont. Most text layout offsets in
     * this class are multiples of it.
     */
    public static byte fontHeight;
    public static byte fontStyle;
    public static boolean busy = false;
    public static boolean cancelled = false;
    public static boolean completed = false;
    private static byte[] oneByte = new byte[1];

    private String[] encodingNames = {"UTF-8", "UTF8", "utf8", "utf-8", "ｕｔｆ－８", "ｕｔｆ８", "ＵＴＦ８", "ＵＴＦ－８"};
    /**
     * Compared against 1 in initialize and buildMenus. At its static value 0, initialize calls
     * startGame and buildMenus leaves out the wrapper for menu2.
     */
    public static byte flagIndex;
    private static byte[] encodedKeys;
    private static String[] charsetNames;

    /**
     * Every field set here is static, so constructing another instance rewinds this shared state
     * for all code that reads it.
     */
    public GameWorld() {
        this.loadProgress = 0;
        // 强制初始状态为“待机/重置”
        this.renderMode = ST_INIT;
        // 停止所有可能还在运行的状态标志
        this.needRedraw = false;
        this.hasFocus = false;
        // 重置计时器
        this.fadeDuration = 3000L;
        this.maxFrameInterval = 3000L;
        this.paused = false;
        this.stopRequested = false;
    }

    public void initialize() {
        try {
            // MMAPI reports supports.mixing as "true" or "false", so only a four-character value,
            // that is "true", turns mixing on. A missing property or any exception leaves
            // mixingSupported false.
            String expectedLengthStr = System.getProperty("supports.mixing");
            if (expectedLengthStr != null) {
                int expectedLength = expectedLengthStr.length();
                if (expectedLength == 4) {
                    this.mixingSupported = true;
                }
            }
        } catch (Exception e) {
        }
        // fontCache must exist before chooseFont fills its slots. selectFont(0) then sets
        // fontHeight, fontBaseline and fontSpacing, which later layout and wrapping read.
        allocateFonts(2); // 分配 2 个字体槽位
        chooseFont(0, 0xFFFFFF, 32); // 字体0：白色
        chooseFont(1, 0xFFFFFF, 16); // 字体1：白色
        selectFont(0); // 默认选择字体0
        loadRecord();
        // languageChoice[0] is the language index into langPaths, so whatever loadRecord leaves there
        // picks the text file. loadRecord has to run before this line.
        loadText(languageChoice[0]);
        resetState();
        // /data holds length-prefixed blocks read in a fixed order: save buffer, tile image index,
        // shared-tile flags, tile after hit and sine table. Reordering these calls would hand each
        // block to the wrong field, and a failed read leaves null in that field.
        openResource("/data");
        this.saveBuffer = readByteArray();
        tileImageIndex = readByteArray();
        sharedTileFlags = readByteArray();
        tileAfterHit = readByteArray();
        ParticleSystem.sineTable = readIntArray();
        closeResource();
        // flagIndex at its static value 0 always passes this test. The ST_MENU screen is reached
        // only when flagIndex is above 1 and no language has been chosen.
        if (flagIndex <= 1 || languageChosen) {
            startGame();
        } else {
            setState(ST_MENU);
        }
    }

    /**
     * Chooses between the sound choice screen and direct loading. In both cases the real loading
     * starts on a later game tick, in updateState's ST_LOADING branch.
     */
    public static void startGame() {
        // firstLaunch true marks the first launch, which shows the sound choice screen. Later
        // launches restore music and sound from the saved volumes.
        if (firstLaunch) {
            // 首次启动：先显示声音选择画面
            setState(ST_TITLE);
        } else {
            if (!firstLaunch) {
                // 根据音量 (musicVolume) 决定是否开启音乐
                if (musicVolume[0] != 0) {
                    musicOn[0] = 1;
                }
                // 播放音乐
                playMusic();
                // 根据音效音量 (soundVolume) 决定是否开启音效
                if (soundVolume[0] != 0) {
                    soundOn[0] = 1;
                }
            }
            // 进入加载状态
            setState(ST_LOADING);
        }
    }

    public void tickRepaint() {
        // readImage calls this once per image, so loadProgress counts the images read, up to 254.
        ++loadProgress;
        if (loadProgress > 254) {
            loadProgress = 254;
        }
        long l = System.currentTimeMillis();
        // Repaints at most once every 300 ms until loadProgress reaches its 254 cap, after which
        // every call repaints. lastLoadRepaint starts at Long.MIN_VALUE, so the first call always
        // repaints.
        if (loadProgress == 254 || (lastLoadRepaint + 300) < l) {
            Main.game.repaint();
            Main.game.serviceRepaints();
            lastLoadRepaint = l;
        }
    }

    public void detectIso88591Encoding() {
        // Tries each charset name on the sample bytes in encodedKeys. The first name the platform
        // accepts becomes defaultEncoding. If every name throws, defaultEncoding ends as null and
        // loadText decodes with the platform default charset.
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
        // A name the platform does not accept throws and is skipped without touching
        // defaultEncoding.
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
        this.languageChoice[0]= langIndex;
        // Reused buffer for every string. It starts at 1000 bytes and is replaced by a bigger one
        // only when a string is longer than it.
        byte[] chunk = new byte[1000];
        try {
            DataInputStream dataInputStream = new DataInputStream(Main.instance.getClass().getResourceAsStream(langPaths[langIndex]));
            // The file opens with a long whose base-36 text names the encoding of the strings that
            // follow, such as "utf8". Exactly 53 strings come next, each a short byte count
            // followed by that many bytes.
            String string = Long.toString(dataInputStream.readLong(), 36);
            if (string.equals("utf8")) {
                setUTF8Encoding();
            } else if (string.equals("iso88951")) {
                detectIso88591Encoding();
            }
            for (int i = 0; i < 53; ++i) {
                int trueLength = dataInputStream.readShort();
                if (chunk.length < trueLength) {
                    chunk = new byte[trueLength];
                }
                dataInputStream.readFully(chunk, 0, trueLength);
                // With no usable charset found, the bytes are decoded with the platform default
                // charset.
                if (defaultEncoding != null) {
                    strings[i] = new String(chunk, 0, trueLength, defaultEncoding);
                    continue;
                }
                strings[i] = new String(chunk, 0, trueLength);
            }
            dataInputStream.close();
        } catch (Exception exc) {
            // Any failure retries once with language 0, which also resets languageChoice[0] to 0. If
            // that fails too, strings keep their earlier values. The retry already appends text 21.
            if (langIndex != 0) {
                this.loadText(0);
                return;
            }
        }
        try {
            // getAppProperty returns null when the MIDlet-Version attribute is absent, so trim
            // throws and the append below is skipped. With the attribute present, text 21 is
            // appended to text 20.
            Main.instance.getAppProperty("MIDlet-Version").trim();
            strings[20] = new StringBuffer().append(strings[20]).append(strings[21]).toString();
        } catch (Exception exc2) {
        }
        frameStartTime = System.currentTimeMillis();
    }

    public void startThread() {
        // Starts run on a new thread. Each call starts another loop over the same static state, so
        // it belongs in one place only.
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
        // Clearing the held-key flags here means a key still held during a state change must be
        // pressed again before it counts.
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
                if (frameDelta % 60000L > 3000L && !paused) {
                    pauseGame();
                    this.repaint();
                }
                // Aims at one pass per 50 ms. frameDelta includes the previous sleep, so a 30 ms
                // gap gives a 20 ms sleep, and a gap of 50 ms or more only yields.
                long sleep = 50L - frameDelta;
                if (sleep <= 0L) {
                    Thread.yield();
                } else {
                    sleepMillis(sleep);
                }
                // Blocks here while paused. Setting stopRequested releases this wait and also ends
                // the outer loop, which stops the thread.
                while (paused && !stopRequested) {
                    sleepMillis(100L);
                }
                // The gameplay key path and onItemAction take the same lock, so input is never
                // handled in the middle of an update.
                synchronized (Main.lock) {
                    if (!paused) {
                        updateState(renderMode);
                    }
                }
                // Keeps repainting while a dialog with a busy bar is showing so that the bar
                // animates.
                if (UiItem.dialogShowing && UiItem.showBusyBar) {
                    needsRepaint = true;
                }
                if (!paused) {
                    if (needsRepaint) {
                        needsRepaint = false;
                        repaint();
                    }
                    // Waits for the pending paint to finish before the next pass, so painting and
                    // updating take turns instead of overlapping.
                    serviceRepaints();
                }
            } catch (Throwable th) {
            }
        } while (!stopRequested);
    }

    public static void updateState(int state) {
        switch (state) {
            case ST_GAMEPLAY -> {
                tickFrame(frameDelta);
                needsRepaint = true;
            }
            case ST_MENU -> {
                stageMenu.updateAnimation(frameDelta);
                needsRepaint = true;
            }
            // loadAssets holds this thread for several seconds of splash screens. Only after it
            // returns does the opening start from 0 toward 1000.
            case ST_LOADING -> {
                loadAssets();
                openingAmount = 0;
                fadeProgress = 0;
                openingTarget = 1000;
                frameStartTime = System.currentTimeMillis();
                // Music starts here only when it is switched on and its volume is above 0.
                if (musicOn[0] != 0 && musicVolume[0] > 0) {
                    playMusic();
                }
                setState(ST_INIT_GAME);
            }
            case ST_INIT_GAME -> {
                // Both values at 0 ends the transition. Otherwise openingAmount moves toward openingTarget by
                // frameDelta each tick and is clamped at the target. Going from 0 to 1000 at 50 ms
                // frames takes 20 ticks.
                if (openingAmount == 0 && openingTarget == 0) {
                    loadScenery();
                    startNewGame();
                } else {
                    if (openingAmount < openingTarget) {
                        openingAmount = (int) ((long) openingAmount + frameDelta);
                        if (openingAmount > openingTarget) {
                            openingAmount = openingTarget;
                        }
                    } else if (openingAmount > openingTarget) {
                        openingAmount = (int) ((long) openingAmount - frameDelta);
                        if (openingAmount < openingTarget) {
                            openingAmount = openingTarget;
                        }
                    }

                    // Moves the camera by 5000 * dt, about 3.8 px per 50 ms frame (250000 /
                    // 65536), so paintSky's layers drift during the opening.
                    scrollX = (int) ((long) scrollX + 5000L * frameDelta);
                    needsRepaint = true;
                    // Once fully open, fadeProgress counts up to 5000 ms. At the cap openingTarget drops
                    // to 0, so the bars close again and the next 0/0 tick starts the game.
                    if (openingAmount == 1000 && openingTarget == 1000) {
                        fadeProgress = (int) ((long) fadeProgress + frameDelta);
                        if (fadeProgress > 5000) {
                            fadeProgress = 5000;
                            openingTarget = 0;
                        }
                    }
                }
            }
            // Scrolls in 16.16 lines. Auto-scroll adds 40 * dt, about 0.61 lines per second, and
            // holding down adds a further 200 * dt. Up subtracts 200 * dt and stops at 0, while
            // drawStory clamps the far end.
            case ST_ENTER_LEVEL -> {
                if (storyAutoScroll) {
                    storyScroll = (int) ((long) storyScroll + 40L * frameDelta);
                }

                if (downKeyHeld) {
                    storyScroll = (int) ((long) storyScroll + 200L * frameDelta);
                } else if (upKeyPressed) {
                    storyScroll = (int) ((long) storyScroll - 200L * frameDelta);
                    if (storyScroll < 0) {
                        storyScroll = 0;
                    }
                }

                needsRepaint = true;
            }
        }

        // The sound canvas tick runs in every state, not only in gameplay, for as long as
        // musicOn[0] is set.
        if (musicOn[0] != 0) {
            Main.game.tick(frameDelta);
        }
    }


    /**
     * Builds the level pick with the main menu on top. ST_INIT is set first, so neither update nor
     * draw code runs while enterLevel rebuilds the sprites.
     */
    public static void startNewGame() {
        setState(ST_INIT);
        enterLevel(-1, -1);
        UiItem.pushScreen(mainMenu);
        if (firstLaunch) {
            firstLaunch = false;
            // Saving stores firstLaunch as false, so the sound choice and the opening story appear
            // only on the first run.
            saveRecord();
            frameStartTime = System.currentTimeMillis();
            // Story scene 0 follows. keyPressed chains it to scene 1, which then enters gameplay
            // at the level pick built above.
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

        // 0 means the canvas has never been measured, so the first paint measures it.
        if (screenWidth == 0) {
            this.updateScreenSize();
        }

        // Cancels any translation left on the Graphics so that all drawing starts from the screen
        // origin.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        Graphics graphics2 = graphics;
        drawState(graphics, renderMode);

        // While paused, text 14 is centred over whatever the state drew. The next key press
        // resumes.
        if (paused) {
            drawString(graphics, strings[14], screenWidth / 2, (screenHeight - fontHeight) / 2, 17);
        }
    }

    public static void drawState(Graphics g, int renderMode) {
        switch (renderMode) {
            // Sound choice screen: text 8 in the centre, and the two choices' labels in the bottom
            // corners, text 52 on the left and text 31 on the right. keyPressed reads the answer.
            case ST_TITLE: {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawString(g, strings[8], screenWidth / 2, screenHeight / 2 - fontHeight / 2, 17);
                drawString(g, strings[52], fontHeight / 2, screenHeight - fontHeight * 3 / 2, 20);
                drawString(g, strings[31], screenWidth - fontHeight / 2, screenHeight - fontHeight * 3 / 2, 24);
                return;
            }
            case ST_GAMEPLAY:{
                try {
                    // The scene is skipped when a dialog is showing and UiItem.dialogPainted is
                    // set. Exceptions from painting the scene are swallowed so the overlays below
                    // still draw.
                    if (!UiItem.dialogShowing || !UiItem.dialogPainted) {
                        paintGame(g);
                    }
                } catch (Exception ex) {
                }

                // Menus and dialogs are not drawn while paused or during a wipe.
                if (!paused && !transitionActive) {
                    if (UiItem.dialogShowing) {
                        UiItem.paintDialog(g);
                        return;
                    }

                    if (UiItem.current != null) {
                        UiItem item = UiItem.current;
                        int width = screenWidth;
                        int height = item.pixelHeight;
                        if (width > screenWidth) {
                            width = screenWidth;
                        }

                        // The top margin is 21 px in portrait and 16 in landscape. titleLogoImage is
                        // drawn only when it fits above the item; otherwise the item moves up 16
                        // px.
                        int top = screenHeight > screenWidth ? 21 : 16;
                        if (titleLogoImage != null && screenHeight - top - titleLogoImage.getHeight() - item.pixelHeight > 0) {
                            g.drawImage(titleLogoImage, screenWidth / 2, 32 + top, 3);
                            top += titleLogoImage.getHeight();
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
                // The menu gets the whole screen except one text line at the top and one at the
                // bottom.
                stageMenu.setBounds(0, fontHeight, screenWidth, screenHeight - fontHeight * 2);
                stageMenu.paintItem(g);
                return;
            }

            case ST_LOADING: {
                // Step 0 paints plain black, which is the first handshake waitForLoadStep waits
                // for before any image loads.
                if (splashStep == 0 || splashImage != null) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                }
                if (splashImage != null) {
                    // splashStep 3 paints a white backdrop behind the image instead of black.
                    if (splashStep == 3) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                    }
                    g.drawImage(splashImage, screenWidth / 2, screenHeight / 2, 3);
                }
                // Records which step was actually painted. waitForLoadStep polls this value to
                // learn that the screen has caught up with the loader.
                shownSplashStep = splashStep;
                return;
            }
            case ST_INIT_GAME: {
                drawOpening(g);
                return;
            }
            case ST_ENTER_LEVEL: {
                drawStory(g);
                return;
            }
            default:
        }
    }

    public static void drawStory(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int top = 16;
        if (storyImage != null) {
            // The frame behind the image runs 32 px past each screen edge, so only its top and
            // bottom borders show.
            drawFrame(g, -32, top + 4, screenWidth + 64, storyImage.getHeight() - 8);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(storyImage, screenWidth / 2, top, 17);
            top += storyImage.getHeight();
            top += 8;
        }

        int remaining = screenHeight - top;
        // storyScroll is a 16.16 fixed-point line offset where 65536 is one line. With
        // fontHeight 16, a value of 131072 scrolls 32 pixels.
        int scroll = storyScroll * fontHeight >> 16;
        // Furthest scroll in pixels. With 10 lines and fontHeight 16 it is 10 * 16 + 8 = 168.
        int maxScroll = scrollLines.length / 2 * fontHeight + fontHeight / 2;
        if (maxScroll < 0) {
            maxScroll = 0;
        }

        if (scroll > maxScroll) {
            scroll = maxScroll;
            // Writing the clamp back stops storyScroll from growing past the end, so scrolling up
            // responds at once. For 168 px and fontHeight 16 it becomes 688128.
            storyScroll = (maxScroll << 16) / fontHeight;
        }
        int boxY = top + 19;
        int boxWidth = screenWidth - 38;
        int boxHeight = screenHeight - boxY - 19;
        drawFrame(g, 19, boxY, boxWidth, boxHeight);
        g.setClip(19, boxY, boxWidth, boxHeight);

        int replacePan = fontHeight / 4;
        // Lines start at the bottom edge of the box (boxY + boxHeight) and rise as scroll grows,
        // so the text enters from below.
        drawWrappedText(g, storyText, scrollLines, 0, 19 + replacePan, boxY - scroll + boxHeight, boxWidth - replacePan * 2, boxHeight * 10, false);
    }

    public static void loadScene(int sceneIndex) {
        // The old image is released before the new one loads so both are never held at the same
        // time.
        if (storyImage != null) {
            storyImage = null;
            System.gc();
        }

        storyScene = sceneIndex;
        storyImage = loadImage(introScenePaths[sceneIndex]);
        storyScroll = 0;
        storyAutoScroll = true;
        // Scenes 0 to 4 use texts 44 to 48.
        storyText = strings[44 + sceneIndex];
        int panding = fontHeight / 4;
        int font = selectFont(1);
        // This wrap width must match the box in drawStory: 19 px margins on each side plus
        // fontHeight / 4 padding. Wrapping is measured with font 1, and the caller's font is
        // restored afterwards.
        scrollLines = wrapText(screenWidth - 38 - panding * 2, storyText);
        selectFont(font);
        setState(ST_ENTER_LEVEL);
    }

    /**
     * Draws the opening: the sky between two black bars that open with openingAmount, the hero
     * flying across during fadeProgress, and the title logo sliding into place while the bars
     * close.
     */
    public static void drawOpening(Graphics graphics) {
        if (openingAmount > 0) {
            paintSky(graphics);

            if (fadeProgress > 0 && fadeProgress < 5000) {
                // The hero goes from x = -160 at fadeProgress 0 to screenWidth + 160 at 5000. On a
                // 240 px screen, 2500 gives 2500 * 560 / 5000 - 160 = 120, the centre.
                int imageX = fadeProgress * (screenWidth + 320) / 5000 - 160;
                int baseY = screenHeight / 2;

                if (fadeProgress < 2500) {
                    // During the first 2500 ms the table index runs from 0 to 63, adding a 32 px
                    // offset shaped by the first 64 entries of the table.
                    baseY += 32 - ParticleSystem.sineTable[fadeProgress * 64 / 2500] * 32 / 256;
                }

                // Two more wobbles at different rates are layered on, and the & 255 masks keep
                // both indices between 0 and 255.
                int imageY = baseY
                        - ParticleSystem.sineTable[fadeProgress / 4 & 255] * 32 / 3000
                        - ParticleSystem.sineTable[fadeProgress / 7 & 255] * 32 / 10000;

                if (imageX > 0) {
                    // Clipping to the left of the hero shows the logo only where the hero has
                    // already passed.
                    graphics.setClip(0, 0, imageX, screenHeight);
                    if (titleLogoImage != null) {
                        graphics.drawImage(titleLogoImage, screenWidth / 2, screenHeight / 2, 3);
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }

                graphics.drawImage(bigHeroImage, imageX, imageY, 3);
            }

            graphics.setColor(0);
            // At openingAmount 1000 barHeight is 64, which leaves a 128 px band open around the vertical
            // centre. At 0 the bars meet.
            int barHeight = openingAmount * 32 * 2 / 1000;
            graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - barHeight);
            graphics.fillRect(0, screenHeight / 2 + barHeight, screenWidth, screenHeight / 2 - barHeight + 1);

        } else if (bigHeroImage != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        // While the bars close after the fly-by, fadeProgress is non-zero and openingTarget is 0,
        // so the logo and hero are drawn over the bars.
        if (fadeProgress > 0 && openingTarget == 0) {
            // Moves titleLogoImage from y = 64 at openingAmount 0 to the screen centre at openingAmount 1000.
            int logoY = openingAmount * screenHeight / 2 / 1000 + (1000 - openingAmount) * 32 * 2 / 1000;

            if (titleLogoImage != null) {
                graphics.drawImage(titleLogoImage, screenWidth / 2, logoY, 3);
            }

            if (openingAmount == 0 && bigHeroImage != null) {
                graphics.drawImage(bigHeroImage, screenWidth / 2, screenHeight / 2 + 32, 3);
            }
        }

        // The bar shows while loadScenery runs, since the 0/0 update starts it and its readImage
        // calls repaint.
        if (openingAmount == 0 && openingTarget == 0) {
            drawLoadingBar(graphics);
        }
    }



    /**
     * Handles menu and dialog actions numbered as in buildMenus. 1 and 7 close the menu, 2 asks to
     * quit, 8 opens help text 18 + param, 9 and 11 switch music and sound, 13 goes back to the
     * main menu, 14 returns to the level pick, 16 enters level param from the level list and 17
     * replays story scene 0.
     */
    public void onItemAction(UiItem item, int action, int param) {
        synchronized (Main.lock) {
            switch (action) {
                case 1:
                    UiItem.current = null;
                    break;
                case 2:
                    UiItem.current = null;
                    // Result code 100 comes back to onDialogResult, where option 0 exits.
                    UiItem.beginDialog(strings[42], 52, 31, false, 100, Main.game);
                    break;
                case 7:
                    UiItem.current = null;
                    break;
                case 8:
                    // The dialog uses text 18, 19 or 20. loadText may already have appended text
                    // 21 to text 20.
                    UiItem.beginDialog(strings[18 + param], 32, -1, false, -1, Main.game);
                    break;
                case 9:
                    // Music follows musicOn: 0 stops it and zeroes the volume, while any other
                    // value plays it and sets the volume to 100.
                    if (musicOn[0] == 0) {
                        stopMusic2();
                        musicVolume[0] = 0;
                    } else {
                        playMusic();
                        targetLevel = 100;
                        musicVolume[0] = 100;
                        // 不支持混音时，音乐和音效不能同时开启
                        if (!mixingSupported && soundOn[0] != 0) {
                            soundOn[0] = 0;
                            // The nested call re-enters Main.lock, which Java allows on the same
                            // thread. With soundOn now 0 it zeroes the sound volume.
                            onItemAction(null, 11, -1);
                        }
                    }
                    break;
                case 11:
                    if (soundOn[0] == 0) {
                        soundVolume[0] = 0;
                    } else {
                        soundVolume[0] = 100;
                        // Sound effects are loaded only when sound is switched on. Without mixing,
                        // turning sound on turns music off just below.
                        loadSounds(mixingSupported);
                        // 不支持混音时，音乐和音效不能同时开启
                        if (!mixingSupported && musicOn[0] != 0) {
                            musicOn[0] = 0;
                            // The same rule in reverse: the nested case 9 sees musicOn 0 and
                            // stops music.
                            onItemAction(null, 9, -1);
                        }
                    }
                    break;
                case 13:
                    UiItem.popScreen(mainMenu);
                    break;
                case 14:
                    UiItem.current = null;
                    // Fades out and enters the level pick (action 4) at returnDoor. The last
                    // argument is levelSelectOpen, so coming from the level list the wipe finishes
                    // at once.
                    startTransition(1, 4, -1, returnDoor, levelSelectOpen);
                    UiItem.clearHistory();
                    UiItem.pushScreen(mainMenu);
                    break;
                case 16:
                    // Fades out at once and enters level param at its default start, because the
                    // entry is -1.
                    startTransition(1, 4, param, -1, true);
                    break;
                case 17:
                    loadScene(0);
                    break;
            }
        }
    }

    /**
     * Folds keyboard character codes onto the codes the game reads. Digits and letters become
     * directions (-1 up, -2 down, -3 left, -4 right) or -5 fire, and some become -6 or -7, the two
     * title choices. Space becomes 48 (umbrella), and some letters become 49 or 51, a jump to the
     * left or right. For example '4' (52) and 'd' (100) both give -3. Codes with no entry, such as
     * device key codes, come back unchanged.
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
        // A press while paused only resumes the game, and the key is not passed on.
        if (paused) {
            resumeGame();
            return;
        }
        int mapped = mapKeyCode(keyCode);
        if (UiItem.dialogShowing) {
            // A dialog takes every key and receives both the raw and the mapped code.
            UiItem.handleKey(keyCode, mapped);
            return;
        }
        switch (renderMode) {
            case ST_TITLE:
                // Choice -7 or -3 switches all audio off and saves that at once. Choice -6 or -4
                // turns music on, and sound too when mixing is supported.
                if (mapped == -7 || mapped == -3) {
                    musicOn[0] = soundOn[0] = musicVolume[0] = soundVolume[0] = 0;
                    saveRecord();
                    setState(ST_LOADING);
                    break;
                } else if (mapped == -6 || mapped == -4) {
                    System.out.println(33333333);
                    musicOn[0] = 1;
                    if (mixingSupported) {
                        soundOn[0] = 1;
                    } else {
                        // Without mixing, sound stays off because its volume is zeroed, and the
                        // loading branch then starts music only.
                        soundVolume[0] = 0;
                    }
                    setState(ST_LOADING);

                }
                break;
            case ST_GAMEPLAY:
                System.out.println("选择  keyCode "+keyCode +" currentLevel ="+currentLevel);
                // Menu keys apply only with no panel or wipe active. At the level pick raw -6
                // opens the main menu, inside a level it opens the pause menu, and raw -7 closes
                // the open menu.
                if (!transitionActive&& !resultsOpen && !levelSelectOpen && !retryOpen && !gameOverOpen && !levelIntroOpen) {
                    if (currentLevel == -1) {
                        if ( UiItem.current == null && keyCode == -6) {
                            System.out.println("1  keyCode "+keyCode);
                            UiItem.clearHistory();
                            UiItem.pushScreen(mainMenu);
                            return;
                        }
                        if (keyCode == -7 && UiItem.current != null) {
                            System.out.println("fffffffffffff  keyCode "+keyCode);
                            UiItem.popScreen(null);
                            return;
                        }
                    }
                    if (currentLevel != -1) {
                        if (UiItem.current == null && keyCode == -6) {
                            System.out.println("tester===="+currentLevel);
                            if (UiItem.current == null) {
                                UiItem.clearHistory();
                                UiItem.pushScreen(pauseMenu);
                            }
                            return;
                        }
                        if (UiItem.current != null && keyCode == -7) {
                            System.out.println("ffssssssssf===="+currentLevel);
                            System.out.println("keyCode2222===="+keyCode);
                            UiItem.popScreen(null);
                            return;
                        }
                    }
                }
                // With a menu open every other key goes to it, so gameplay sees no input.
                if (UiItem.current != null) {
                    System.out.println("关闭");
                    UiItem.current.handleInput(keyCode, mapped);
                    return;
                }
                synchronized (Main.lock) {
                    // Gameplay input writes the same fields the game thread updates, so it runs
                    // under the same lock.
                    handleKey(keyCode, mapped);
                }
                break;
            case ST_MENU:
                stageMenu.handleInput(keyCode, mapped);
                break;
            case ST_INIT_GAME:
                if (mapped == -5) {
                    // Skip: zeroing openingAmount and openingTarget makes the next update start the game.
                    // fadeProgress 1 keeps the closing overlay in drawOpening active.
                    openingTarget = 0;
                    openingAmount = 0;
                    fadeProgress = 1;
                }
                break;
            case ST_ENTER_LEVEL:
                // Scene 0 is followed by scene 1, and any later scene releases its image and
                // returns to gameplay. Scenes 2 to 4 also start a wipe into transitionLevel at
                // transitionEntry. Scene 1 returns to the level pick that startNewGame already
                // built.
                if (mapped == -5 || keyCode == -6) {
                    System.out.println(444444444);
                    if (storyScene == 0) {
                        synchronized (Main.lock) {
                            loadScene(1);
                        }
                    } else {
                        storyImage = null;
                        System.gc();
                        if (storyScene != 1) {
                            startTransition(-1, 4, transitionLevel, transitionEntry, true);
                        }
                        setState(ST_GAMEPLAY);
                    }
                } else if (mapped == -2) {
                    downKeyHeld = true;
                    storyAutoScroll = false;
                } else if (mapped == -1) {
                    upKeyPressed = true;
                    storyAutoScroll = false;
                }
                break;
        }
        // Every key press asks for a repaint so feedback shows without waiting for a game update.
        needsRepaint = true;
    }

    protected void keyReleased(int keyCode) {
        // Key releases are ignored while a dialog is showing.
        if (UiItem.dialogShowing) {
            return;
        }
        int mapped = mapKeyCode(keyCode);
        if (renderMode == ST_ENTER_LEVEL) {
            if (mapped == -1) {
                upKeyPressed = false;
            } else if (mapped == -2) {
                downKeyHeld = false;
            }
        } else if (renderMode == ST_GAMEPLAY) {
            releaseKey(keyCode, mapped);
        }
    }

    public void sizeChanged(int w, int h) {
        this.updateScreenSize();
    }

    /**
     * The platform calls this when the canvas is hidden. showNotify does nothing, so when the
     * canvas comes back the game stays paused until a key is pressed.
     */
    public void hideNotify() {
        this.pauseGame();
    }


    public static boolean flag1 = false;
    public static long lastTime;
    /**
     * Root menu pushed at the level pick. updateCamera lifts the view while this menu is current.
     */
    private static UiItem mainMenu = null;
    public static boolean pausedFlag = false;

    // Images
    public static Image splashImage;
    /**
     * Assigned in the static block. The position of a code is the language index, and indices 0
     * and 1 share "en".
     */
    public static final String[] langCodes;
    public static UiItem menu2;
    private static UiItem pauseMenu;
    public static boolean flag3;
    /**
     * Per tile id, read from /data: the frame within a tile set (-1 for none), and whether the
     * shared set supplies that frame.
     */
    public static byte[] tileImageIndex;
    public static byte[] sharedTileFlags;
    public static Image[] tileImages;
    public static Image[] caveTileImages;
    public static Image[] sharedTileImages;
    public static Image[] caveTileSetImages;
    /**
     * Three rows of 20 far-scenery ids read from /bg.res and drawn by paintSky.
     */
    public static byte[] farTileLayout;
    public static Image[] farTileImages;
    public static Image[] forestLayers;
    public static Image[] caveLayers;
    public static Image[] sunsetLayers;
    public static Image timeIcon;
    public static Image[] heatParticleFrames;
    public static Image[] altDecorImages;
    public static Image[] frameImages;
    public static Image[] shotImages;
    public static Image[] cannonImages;
    public static Image springBaseImage;
    public static Image springTopImage;
    public static Image[] jetImages;
    public static Image[] walkerImages;
    public static Image[] crawlerImages;
    public static Image[] signImages;
    public static Image[] bulletImages;
    public static Image doorArrowImage;
    public static Image[] debrisImages;
    public static Image emptyHealthIcon;
    public static Image healthIcon;
    public static Image lifeIcon;
    public static Image hudDigits;
    public static Image scoreIcon;
    public static Image menuKeyIcon;
    public static Image blackBgImage;
    public static Image hazardImage;
    public static Image[] rankIcons;
    public static Image[] puffParticleFrames;
    public static Image[] popFrames;
    public static Image[] goalImages;
    public static Image[] alphaFrames;
    public static Image[] pipeFrames;
    public static Image[] shieldImages;
    public static Image[] dustFrames;
    public static Image[] decorImages;

    public static ParticleSystem backdropPuffs;
    public static ParticleSystem rankSparkles;
    public static ParticleSystem debrisEffects;
    public static ParticleSystem glowEffects;
    public static ParticleSystem extraLifeSparkles;
    public static ParticleSystem hitEffects;
    public static ParticleSystem comboEffects;
    public static ParticleSystem popEffects;
    public static ParticleSystem dustEffects;
    public static boolean[] completedLevels;
    /**
     * Time handed to tickFrame's step splitting. tickFrame sets it back to 0 on every call.
     */
    public static long frameAccumulator;
    /**
     * Chooses which record store saveRecord writes next. It flips on every save, and loadRecord
     * sets it so the older store is overwritten first.
     */
    public static boolean backupFlip;
    /**
     * One-element array shared with the vibration toggles in buildMenus, and stored by saveRecord.
     */
    public static int[] vibrationOn;
    public static String pendingScene;
    public static byte[] tileMap;
    public static int x;
    public static final int[] zeroArray;
    public static long frameTime;
    /**
     * The actor in slot 0 of playerList, set by createSprite for id 1536.
     */
    public static Actor player;
    /**
     * Set by startTransition. applyTransition runs the matching action when the wipe ends.
     */
    public static int transitionAction;
    /**
     * The single open resource stream. openResource replaces it, so resources are read one at a
     * time and closed before the next one opens.
     */
    public static DataInputStream dataStream;
    public static int fontSpacing;

    // Set by destroyApp once the MIDlet is leaving.
    public static boolean exiting = false;

    public static void cleanup() {
        // Frees what destroyApp leaves held once the music has stopped.
        SoundCanvas.releaseSounds();
    }

    public static void pauseGame() {
        pauseNow();
    }

    public void showNotify() {
    }

    public static void resumeGame() {
        // paused makes pause and resume idempotent, so repeated calls release or reload sounds
        // only once. Both run under Main.lock.
        synchronized (Main.lock) {
            if (paused) {
                if (soundOn[0] != 0) {
                    SoundCanvas.loadSounds(mixingSupported);
                }
                // Music restarts only when musicOn[0] is on and musicVolume[0] is positive.
                if (musicOn[0] != 0 && musicVolume[0] > 0) {
                    playMusic();
                }
                // frameStartTime is reset so the time spent paused is not fed into the next tick as
                // one huge dt.
                frameStartTime = System.currentTimeMillis();
                // Keys pressed before the pause are forgotten.
                resetFlags();
                needsRepaint = true;
                paused = false;
            }
        }
    }

    public static void pauseNow() {
        synchronized (Main.lock) {
            if (!paused) {
                paused = true;
                // Sounds are released on every pause, and resumeGame reloads them only when
                // soundOn is set.
                SoundCanvas.releaseSounds();
                if (musicOn[0] != 0) {
                    SoundCanvas.stopMusic();
                }
            }
        }
    }

    public static void resetState() {
        // Clears menus, dialogs and both audio switches. loadRecord has already run, and startGame
        // turns music and sound back on from the saved volumes.
        UiItem.current = null;
        pendingScene = null;
        musicOn[0] = 0;
        soundOn[0] = 0;
        UiItem.dialogShowing = false;
        // A 3500-byte default map is made only once. loadMap replaces it with an array of exactly
        // width by height.
        if (tileMap == null) tileMap = new byte[3500];
    }

    /**
     * Reads count images in a row from the open resource. A failed image leaves null in its slot,
     * and the rest are still attempted.
     */
    public static Image[] loadImages(int count) {
        Image[] arr = new Image[count];
        for (int i = 0; i < count; i++) arr[i] = readImage();
        return arr;
    }

    /**
     * Returns the same instance; no copy is made.
     */
    public static Image copyImage(Image image) {
        return image;
    }


    public static void waitForLoadStep() {
        // Repaints, then polls every 20 ms until shownSplashStep reaches the splashStep value captured
        // here. If nothing sets shownSplashStep to that value, this never returns.
        int awaitedStep = splashStep;
        Main.game.repaint();
        Main.game.serviceRepaints();

        do sleepMillis(20L);
        while (awaitedStep != shownSplashStep);
    }

    /**
     * Shows three splash screens while loading sprite resources. Each splashStep change is
     * followed by waitForLoadStep, so an image is on screen before the slow loading behind it
     * starts.
     */
    public static void loadAssets() {
        splashStep = 0;
        hasFocus = true;
        waitForLoadStep();

        splashImage = loadImage("/p.png");
        splashStep = 3;
        waitForLoadStep();

        System.currentTimeMillis();
        splashImage = null;
        System.gc();
        sleepMillis(3000);

        // Show publisher screen
        splashImage = loadImage("/publisher.png");
        splashStep = 1;
        waitForLoadStep();

        long introStart = System.currentTimeMillis();
        splashImage = null;
        System.gc();

        titleLogoImage = loadImage("/title_aplha.png");
        // Each count must match the resource's layout. A different count shifts every later read
        // onto the wrong image.
        openResource("/enemies_flip.res");
        puffImages = loadImages(3);
        springBaseImage = readImage();
        springTopImage = readImage();
        crawlerImages = loadImages(2);
        segmentImages = loadImages(4);
        jetImages = loadImages(4);
        walkerImages = loadImages(5);
        bossImages = loadImages(5);
        signImages = loadImages(5);
        bulletImages = loadImages(2);
        doorImages = loadImages(3);
        closeResource();

        openResource("/bg.res");
        try {
            // This skips a leading int, then fills the 60-byte farTileLayout. A short or missing
            // resource is ignored and leaves the table as it was.
            dataStream.readInt();
            dataStream.readFully(farTileLayout);
        } catch (Throwable e) {
        }

        forestLayers = loadImages(6);
        farTileImages = loadImages(10);
        closeResource();

        // The publisher screen stays at least 2000 ms in total. If loading took 700 ms, the thread
        // sleeps another 1300.
        long minDuration = 2000L;
        long elapsed = System.currentTimeMillis() - introStart;

        if (minDuration - elapsed > 0) {
            sleepMillis(minDuration - elapsed);
        }

        splashImage = loadImage("/mobileinteraction.png");
        splashStep = 2;
        waitForLoadStep();
        long instructTime = System.currentTimeMillis();
        splashImage = null;
        System.gc();
        openResource("/mojo_flip.res");
        // 19 frames each for the player and the umbrella. Both files are read in full before the
        // second minimum wait.
        playerImages = loadImages(19);
        closeResource();
        openResource("/umbrella_flip.res");
        umbrellaImages = loadImages(19);
        closeResource();
        bigHeroImage = loadImage("/mojo_big.png");
        elapsed = System.currentTimeMillis() - instructTime;

        if (minDuration - elapsed > 0) {
            sleepMillis(minDuration - elapsed);
        }
    }

    /**
     * Loads tile sets, backgrounds, HUD images and effects, then builds the per-tile lookup
     * tables, the particle systems, the shot pool and the menus, and finally loads sounds. It runs
     * on the game thread from the opening state, and each readImage repaints the loading bar.
     */
    public static void loadScenery() {
        openResource("/tileset_extra.res");
        sharedTileImages = loadImages(15);
        forestTileImages = loadImages(23);
        closeResource();
        // One image per tile id. tileImageIndex gives the frame within a set, and sharedTileFlags
        // chooses the shared set instead of the forest set.
        tileImages = new Image[tileImageIndex.length];

        for (int i = 0; i < tileImageIndex.length; i++) {
            byte tile = tileImageIndex[i];

            // A tile index of -1 means the tile has no image. Both tile arrays are bounded by
            // forestTileImages.length (23).
            if (tile != -1 && tile < forestTileImages.length) {
                if (sharedTileFlags[i] != 0)
                    tileImages[i] = sharedTileImages[tile];
                else
                    tileImages[i] = forestTileImages[tile];
            }
        }

        openResource("/tilesetCave_extra.res");
        altDoorImages = loadImages(3);
        caveTileSetImages = loadImages(23);
        closeResource();
        // The same lookup for cave levels: shared frames are reused and only the other ids switch
        // to the cave set. enterLevel and loadLevel choose which array becomes activeImages.
        caveTileImages = new Image[tileImageIndex.length];

        for (int i = 0; i < tileImageIndex.length; i++) {
            byte tile = tileImageIndex[i];

            if (tile != -1 && tile < forestTileImages.length) {
                if (sharedTileFlags[i] != 0)
                    caveTileImages[i] = sharedTileImages[tile];
                else
                    caveTileImages[i] = caveTileSetImages[tile];
            }
        }

        openResource("/bg_cave.res");
        caveLayers = loadImages(10);
        closeResource();
        openResource("/sunset.res");
        sunsetLayers = loadImages(6);
        closeResource();
        openResource("/alpha.res");
        shieldImages = loadImages(1);
        alphaFrames = loadImages(9);
        pipeFrames = loadImages(4);
        closeResource();
        openResource("/extras.res");
        debrisImages = loadImages(6);
        emptyHealthIcon = readImage();
        healthIcon = readImage();
        lifeIcon = readImage();
        hudDigits = readImage();
        scoreIcon = readImage();
        menuKeyIcon = readImage();
        blackBgImage = readImage();
        Image[] tmp2 = loadImages(3);
        // Slot 0 stays empty; the frames are indexed from 1
        rankIcons = new Image[4];
        rankIcons[1] = tmp2[0];
        rankIcons[2] = tmp2[1];
        rankIcons[3] = tmp2[2];
        hazardImage = readImage();
        puffParticleFrames = loadImages(5);
        popFrames = loadImages(5);
        goalImages = loadImages(3);
        dustFrames = loadImages(4);
        shotImages = loadImages(4);
        doorArrowImage = readImage();
        cannonImages = loadImages(5);
        timeIcon = readImage();
        heatParticleFrames = loadImages(7);
        altDecorImages = loadImages(4);
        decorImages = loadImages(5);
        closeResource();
        openResource("/cut.res");
        frameImages = loadImages(10);
        closeResource();
        // Each particle system gets its frames right after construction, from images loaded above.
        // hitEffects and comboEffects receive no frames here.
        debrisEffects = new ParticleSystem(8, 5, 0, 10);
        debrisEffects.frames = debrisImages;
        glowEffects = new ParticleSystem(9, 6, 0, 20);
        glowEffects.frames = alphaFrames;
        extraLifeSparkles = new ParticleSystem(9, 6, 0, 20);
        extraLifeSparkles.frames = alphaFrames;
        popEffects = new ParticleSystem(11, 0, 0, 4);
        popEffects.frames = popFrames;
        dustEffects = new ParticleSystem(6, 4, 0, 20);
        dustEffects.frames = dustFrames;
        hitEffects = new ParticleSystem(3, 5, 0, 20);
        comboEffects = new ParticleSystem(14, 0, 0, 2);
        backdropPuffs = new ParticleSystem(10, 8, 0, 20);
        backdropPuffs.frames = puffParticleFrames;
        rankSparkles = new ParticleSystem(9, 6, 0, 20);
        rankSparkles.frames = alphaFrames;
        // Fills the ten enemyShots slots that spawnShot, updateShots and clearSprites work with.
        initShots();
        // Menus are built after the fonts are chosen, because buildMenus uses fontHeight and
        // fontSpacing for its gaps.
        buildMenus();

        SoundCanvas.loadSounds(mixingSupported);
        // After loadAssets, splashStep and shownSplashStep already match, so this repaints and
        // returns after one 20 ms sleep.
        waitForLoadStep();
    }

    /**
     * Builds the main menu, its settings and help submenus, and the pause menu. The int after each
     * item's text id is the action number onItemAction receives. A param of 0, 1 or 2 on the help
     * items selects text 18, 19 or 20.
     */
    public static void buildMenus() {
        Object item = null;
        Object item1 = null;

        mainMenu = UiItem.newListContainer(0, (short) -1, (short) 25, null, -1, -1, null);
        UiItem innerMenu = UiItem.newListContainer(0, (short) -1, (short) 28, null, -1, -1, null);
        UiItem textMenu = UiItem.newListContainer(0, (short) -1, (short) 26, null, -1, -1, null);
        pauseMenu = UiItem.newListContainer(0, (short) -1, (short) 14, null, -1, -1, null);

        // Help menu: item 22 replays the opening story (action 17), and items 17, 15 and 16 open
        // help texts 18, 19 and 20 (action 8 with param 0 to 2).
        textMenu.addChild(UiItem.newTextItem((short) 22, 17, -1, Main.game), false, 0, 0, 17);
        textMenu.addChild(UiItem.newTextItem((short) 17, 8, 0, Main.game), false, 0, 0, 17);
        textMenu.addChild(UiItem.newTextItem((short) 15, 8, 1, Main.game), false, 0, 0, 17);

        textMenu.addChild(UiItem.newTextItem((short) 16, 8, 2, Main.game), false, 0, 0, 17);

        UiItem item2 = pauseMenu;

        // Each toggle is added to pauseMenu first and then to innerMenu, so both menus get their own
        // item bound to the same shared int[] setting. The add order sets the display order.
        for (int s = 0; s < 2; s++) {
            item2.addChild(UiItem.newToggleItem((short) 35, musicOn, 9, -1, Main.game), false, 0, 0, 17);
            item2 = innerMenu;
        }

        item2 = pauseMenu;

        for (int s = 0; s < 2; s++) {
            item2.addChild(UiItem.newToggleItem((short) 38, soundOn, 11, -1, Main.game), false, 0, 0, 17);
            item2 = innerMenu;
        }

        item2 = pauseMenu;

        for (int s = 0; s < 2; s++) {
            // No listener is given, so flipping vibrationOn[0] is all this toggle does here, and
            // saveRecord keeps the value.
            item2.addChild(UiItem.newToggleItem((short) 40, vibrationOn, -1, -1, null), false, 0, 0, 17);
            item2 = innerMenu;
        }

        // The pause menu reuses the same help submenu object as the main menu.
        pauseMenu.addChild(UiItem.newWrapperItem((short) 26, textMenu, -1, -1, null), false, 0, 0, 17);

        pauseMenu.addChild(UiItem.newTextItem((short) 25, 14, -1, Main.game), false, 0, 0, 17);

        // Item 43 closes the pause menu (action 1), while item 25 above fades back to the level
        // pick (action 14).
        pauseMenu.addChild(UiItem.newTextItem((short) 43, 1, -1, Main.game), false, 0, fontHeight / 2, 17);

        if (flagIndex > 1)
            innerMenu.addChild(UiItem.newWrapperItem((short) 27, menu2, -1, -1, null), false, 0, 0, 17);

        // The back item (action 13) is added only on screens at least 128 px tall, which needs
        // screenHeight to be measured by an earlier paint.
        if (screenHeight >= 128)
            innerMenu.addChild(UiItem.newTextItem((short) 1, 13, -1, Main.game), false, 0, fontSpacing, 17);

        // Main menu: item 29 closes it (action 7), then come the settings and help submenus, and
        // item 30 asks to quit (action 2).
        mainMenu.addChild(UiItem.newTextItem((short) 29, 7, -1, Main.game), false, 0, 0, 17);

        mainMenu.addChild(UiItem.newWrapperItem((short) 28, innerMenu, -1, -1, null), false, 0, 0, 17);

        mainMenu.addChild(UiItem.newWrapperItem((short) 26, textMenu, -1, -1, null), false, 0, 0, 17);

        mainMenu.addChild(UiItem.newTextItem((short) 30, 2, -1, Main.game), false, 0, fontSpacing, 17);
    }

    public static void stopMusic2() {
        SoundCanvas.stopMusic();
    }

    public static void playMusic() {
        if (musicOn[0] != 0) {
            // Cave levels set imageMode to 1 in loadLevel before enterLevel calls this, so the
            // track matches the level.
            SoundCanvas.queueMusic((imageMode == 0) ? "/forrest.mid" : "/cave.mid");
            SoundCanvas.resumeMusic();
            Main.game.tick(501L);
        }
    }

    public static void drawLoadingBar(Graphics g) {
        int barWidth = 125;
        int chunk = barWidth / 25;
        int x = (screenWidth - barWidth) / 2;
        int y = screenHeight - 16;
        g.setColor(6170374);
        // Bar frame: 125 px wide and 8 px high, centred 16 px above the bottom edge.
        g.fillRect(x, y, barWidth, 8);
        // Integer division snaps the fill to 25 steps of 5 px. For example, loadProgress 127 gives
        // 127*25/254 = 12, then 12*125/25 = 60 px; loadProgress 254 fills all 125 px.
        int energy = loadProgress * 25 / 254 * barWidth / 25;
        g.setColor(16775643);
        g.fillRect(x, y, energy, 2);
        g.setColor(16767065);
        g.fillRect(x, y + 2, energy, 4);
        g.setColor(16750877);
        g.fillRect(x, y + 8 - 2, energy, 2);
        g.setColor(0);

        // Black dividers every 5 px split the bar into the same 25 steps that the fill snaps to.
        for (int i = 0; i < barWidth; i += chunk)
            g.drawLine(x + i, y, x + i, y + 8);
    }


    public static void tickFrame(long dt) {
        // A stall longer than 200 ms counts as 200 ms, so one late frame cannot move actors too
        // far.
        if (dt > 200L) dt = 200L;

        // Inside a level an open menu freezes the world and only the menu animates. At the level
        // pick the world keeps running under the menu.
        if (currentLevel != -1 && UiItem.current != null && !transitionActive) {
            UiItem.current.updateAnimation(dt);
            needsRepaint = true;

            return;
        }

        try {
            frameAccumulator += dt;

            if (!UiItem.dialogShowing) {
                // Splits the time into steps of at most 80 ms. Above 160 ms it runs three 53 ms
                // steps, above 80 ms two halves (120 gives two 60 ms steps), and otherwise one
                // step.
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

            // Time that was not simulated is dropped, including all of it while a dialog is
            // showing.
            frameAccumulator = 0L;

            if (UiItem.current != null) UiItem.current.updateAnimation(dt);

            needsRepaint = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void exitApp() {
        try {
            Main.instance.destroyApp(true);
            Main.instance.notifyDestroyed();
        } catch (Exception ex) {
        }
    }

    public void onDialogResult(int result, int option) {
        UiItem.dialogShowing = false;

        // 100 is the id given to the quit dialog in onItemAction case 2. Any other answer only
        // closes the dialog.
        if (result == 100 && option == 0) {
            exitApp();
        }
    }

    /**
     * Saves progress and settings as one record. Saves alternate between two stores: the chosen
     * one is deleted and rewritten while the other still holds the previous save, so a save that
     * stops halfway leaves that older copy readable.
     */
    public static void saveRecord() {
        RecordStore rc = null;
        String rcName = (backupFlip) ? "MOJOBACKUP" : "MOJO";
        backupFlip = !backupFlip;

        try {
            // Deleting first leaves the store with exactly one record, the one loadRecord reads
            // back.
            RecordStore.deleteRecordStore(rcName);
        } catch (Throwable ignored) {
        }

        try {
            rc = RecordStore.openRecordStore(rcName, true);
        } catch (Throwable e) {
        }

        if (rc != null) {
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(outStream);
                // Layout, which loadRecord reads back in the same order: two booleans, six ints,
                // unlockedFlags.length booleans and levelRanks.length ints. With 110 flags and 100
                // ranks that is 2 + 24 + 110 + 400 = 536 bytes.
                out.writeBoolean(firstLaunch);
                out.writeBoolean(languageChosen);
                out.writeInt(languageChoice[0]);
                out.writeInt(vibrationOn[0]);
                out.writeInt(musicVolume[0]);
                out.writeInt(soundVolume[0]);
                out.writeInt(lives);
                out.writeInt(score);

                for (int i = 0; i < unlockedFlags.length; i++)
                    out.writeBoolean(unlockedFlags[i]);

                for (int i = 0; i < levelRanks.length; i++)
                    out.writeInt(levelRanks[i]);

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

    /**
     * Restores settings and progress from the newer of the two stores and sets backupFlip so the
     * next save overwrites the older one. A missing store or a short record leaves the fields not
     * read at their current values.
     */
    public static void loadRecord() {
        try {
            String defaultLang = Main.instance.getAppProperty("DefaultLang").trim().toLowerCase();

            // The loop has no break, so the last matching code wins: "en" matches index 0 and then
            // 1, leaving languageChoice[0] at 1. A missing DefaultLang makes trim throw, and the
            // loop is skipped.
            for (int i = 0; i < langCodes.length; i++) {
                if (defaultLang.equals(langCodes[i])) {
                    languageChoice[0] = i;
                    languageChosen = true;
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

            // Reads whichever store changed last. When the backup is older, the primary is read
            // and the next save goes to the backup. Otherwise the backup is read and the next save
            // goes to the primary.
            if (rc.getLastModified() < lastModified) {
                rc.closeRecordStore();
                rc = RecordStore.openRecordStore("MOJO", false);
                backupFlip = true;
            } else {
                backupFlip = false;
            }
        } catch (Throwable e) {
            // Before the first backup exists the first store holds the only save, so it is read
            // and the next save goes to the backup.
            try {
                rc = RecordStore.openRecordStore("MOJO", false);
                backupFlip = true;
            } catch (Throwable e2) {
                rc = null;
            }
        }

        try {
            RecordEnumeration re = rc.enumerateRecords(null, null, false);
            // Only the first record returned by the enumeration is read.
            byte[] data = rc.getRecord(re.nextRecordId());

            if (null != data) {
                DataInputStream inStream = new DataInputStream(new ByteArrayInputStream(data));
                // Fields come in saveRecord's order. A record that ends early throws EOFException,
                // which is caught, so the fields not yet read keep their values.
                firstLaunch = inStream.readBoolean();
                languageChosen = inStream.readBoolean();
                languageChoice[0] = inStream.readInt();
                vibrationOn[0] = inStream.readInt();
                musicVolume[0] = inStream.readInt();
                soundVolume[0] = inStream.readInt();
                lives = inStream.readInt();
                score = inStream.readInt();

                for (int i = 0; i < unlockedFlags.length; i++) {
                    unlockedFlags[i] = inStream.readBoolean();
                }

                for (int i = 0; i < levelRanks.length; i++) {
                    levelRanks[i] = inStream.readInt();
                }
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                // rc is null when no store opened, and the exception that causes is caught here.
                rc.closeRecordStore();
            } catch (Throwable closed) {
            }
        }

    }


    /**
     * Activates the first free shot in the enemyShots pool. When all ten are alive the new shot is
     * dropped.
     */
    public static void spawnShot(byte kind, int x, int y, int dx, int dy) {
        for (int i = 0; i < enemyShots.length; i++) {
            Actor p = enemyShots[i];

            if (!p.alive) {
                // Positions are in tiles as 16.16 fixed point. The shot starts 22937 (about 0.35
                // tile) left of x and 6553 (0.1 tile) below y.
                p.posX = (x - 22937);
                p.posY = (y + 6553);
                p.velX = dx;
                p.velY = dy;
                p.kind = kind;
                p.collidable = false;
                // Kind 19 lives 6 s and every other kind lives 3 s; updateShots counts the
                // timer down by dt.
                p.timer = (kind == 19) ? 6000L : 3000L;
                p.facing = (dx < 0) ? (byte) 1 : (byte) 0;
                p.alive = true;
                p.visible = true;
                return;
            }
        }
    }

    public static void updateShots(long dt) {
        for (int i = 0; i < enemyShots.length; i++) {
            Actor p = enemyShots[i];

            if (p.alive) {
                // Velocity is scaled by dt >> 4, so velX 1600 over 50 ms moves 80000 >> 4 = 5000
                // units, about 0.08 tile.
                p.posY += (dt * p.velY) >> 4;
                p.posX += (dt * p.velX) >> 4;

                // Tile 16.16 to pixels: multiply by 32 px per tile and drop the fraction. posX
                // 98304 (1.5 tiles) gives 48 px.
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

    public static void collideShots() {
        for (int i = 0; i < enemyShots.length; i++) {
            enemyShots[i].collideWith(player);
        }
    }

    public static void paintShots(Graphics g) {
        for (int i = 0; i < enemyShots.length; i++) {
            enemyShots[i].paint(g);
        }
    }

    public static void initShots() {
        for (int i = 0; i < enemyShots.length; i++) {
            enemyShots[i] = new Actor((byte) 2, 0, 0, 45875, 13107, 0, false);
            enemyShots[i].alive = false;
        }
    }

    /**
     * Replaces tileMap with the map file: a width int, a height int, then width * height tile ids
     * row by row. Any failure is swallowed and leaves the previous map in place.
     */
    public static void loadMap(String scene) {
        pendingScene = scene;
        try {
            DataInputStream in =
                    new DataInputStream(Main.instance.getClass().getResourceAsStream(scene));
            mapWidth = in.readInt();
            mapHeight = in.readInt();
            tileMap = new byte[mapWidth * mapHeight];
            in.readFully(tileMap);
            in.close();
            // Seeding with the file name's hash makes randomizeTiles give the same result every
            // time this map loads.
            random.setSeed(scene.hashCode());
            randomizeTiles();
        } catch (Exception ex) {
        }
    }

    // Turns some 2x2 blocks of tile 12 into tiles 74-77, then the remaining tile 12 cells into a random tile 70-73
    public static void randomizeTiles() {

        for (int y = 0; y < mapHeight - 1; y++) {
            int offset = y * mapWidth;

            for (int x = 0; x < mapWidth - 1; x++) {
                // random.nextInt() < 0 holds about half the time. Blocks are tested left to right
                // and top to bottom, and a replaced block no longer holds 12, so replaced blocks
                // never overlap.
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

    /**
     * Starts a circular wipe. Mode 1 covers the screen as fadeAmount rises from 0 to fadeMax, and
     * mode -1 uncovers it as fadeAmount falls from fadeMax. sub is the applyTransition action run
     * at the end, and next and orient are the level and entry it uses.
     */
    public static void startTransition(int mode, int sub, int next, int orient, boolean immediate) {
        UiItem.current = null;
        wipeDirection = mode;
        fadeMax = 1500;
        fadeAmount = (mode == 1) ? 0 : fadeMax;
        transitionAction = sub;
        transitionLevel = next;
        transitionEntry = orient;
        // immediate starts one unit from the end, so the next updateTransition finishes the wipe
        // and applies its action.
        if (immediate) fadeAmount = (mode == 1) ? (fadeMax - 1) : 1;
        transitionActive = true;
        // Starting a wipe closes every panel; the action decides which one, if any, opens
        // afterwards.
        gameOverOpen = false;
        levelSelectOpen = false;
        retryOpen = false;
        resultsOpen = false;
        levelIntroOpen = false;
    }

    public static void applyTransition() {
        transitionActive = false;
        // transitionAction, stored by startTransition, selects which action runs when the fade finishes.
        switch (transitionAction) {
            case 1:
                resultsOpen = true;
                return;
            case 2:
                // -1 makes getLevelSelectMenu rebuild the list for the new page.
                levelSelectPage = -1;
                levelSelectOpen = true;
                return;
            case 3:
                retryOpen = true;
                return;
            case 4:
                wipeDirection = 0;
                transitionActive = true;
                // Case 4 enters the level and then immediately chains a new mode -1 transition, so
                // the new level fades in. A menu pushed after the first transition (Main menu)
                // stays open across the chained one.
                UiItem menu = UiItem.current;
                enterLevel(transitionLevel, transitionEntry);
                startTransition(-1, 0, -1, -1, false);
                UiItem.current = menu;
                return;
            case 5:
                levelIntroOpen = true;
                return;
            case 6:
                gameOverOpen = true;
                return;
            case 7:
                // storyScene was set by updateState(int, int) or updateApproach before this wipe
                // started.
                loadScene(storyScene);
                return;
        }
    }

    static {
        // member initialization order
        GameWorld.screenHeight = 0;
        GameWorld.strings = new String[53];
        GameWorld.hasFocus = false;
        // The position in this array is what gets stored in languageChoice[0].
        langCodes = new String[]{"en", "en", "de", "es", "fr", "sv", "it"};
        GameWorld.flagIndex = 0;
        GameWorld.needsRepaint = true;
        GameWorld.mixingSupported = false;
        GameWorld.flag3 = true;
        GameWorld.farTileLayout = new byte[60];
        GameWorld.lastTime = 0L;
        GameWorld.completedLevels = new boolean[110];
        GameWorld.pendingIndices = new int[100];
        GameWorld.levelRanks = new int[100];
        GameWorld.frameAccumulator = 0L;
        GameWorld.backupFlip = false;
        GameWorld.languageChoice = new int[1];
        GameWorld.firstLaunch = true;
        // Vibration defaults to on and both volumes to 50 until loadRecord replaces them.
        GameWorld.vibrationOn = new int[]{1};
        GameWorld.musicVolume = new int[]{50};
        GameWorld.musicOn = new int[1];
        GameWorld.soundVolume = new int[]{50};
        GameWorld.soundOn = new int[1];
        GameWorld.lives = 3;
        GameWorld.highlightUntil = Long.MIN_VALUE;
        zeroArray = new int[]{0};
        // Field initializers and static blocks run in source order, so enemyShots gets another new
        // Actor[10] from its declaration further down, which replaces this array. The same holds
        // for lives, levelRanks, wipeDirection, fadeMax, introDuration, levelSelectPage and
        // highlightUntil, whose declarations with initializers come after this block.
        GameWorld.enemyShots = new Actor[10];
        GameWorld.random = new Random();
        GameWorld.wipeDirection = 1;
        GameWorld.fadeMax = 1500;
        GameWorld.introDuration = 3000L;
        GameWorld.levelSelectPage = -1;
        GameWorld.goalTouched = false;
        charsetNames = new String[]{"ISO8859-1", "ISO8859_1", "ISO-8859-1", "ISO_8859_1", "8859_1", "8859-1"};
        encodedKeys = new byte[]{97, 98, 99, -27, -28, -10};
    }

    public static boolean paused2 = false;

    public static final int MAX_LEVELS = 110;
    public static Image coinIcon;
    public static Image dialogImage;
    public static Image[] chestFrames;

    /**
     * Indexed by level id. markLevelDone sets entries through nextLevels, doors read them for
     * their facing, level lists read them for locked entries, and saveRecord stores all 110.
     */
    public static boolean[] unlockedFlags = new boolean[MAX_LEVELS];
    /**
     * Per-level packed icon bytes read by drawResults and drawLevelSelect.
     */
    public static int[] levelRanks = new int[100];

    public static int[] backgroundShown = { 1 };
    public static boolean bossActive = false;

    /**
     * 0 selects forest tiles and music and 1 selects cave. enterLevel resets it to 0 and loadLevel
     * sets 1 for cave levels.
     */
    public static int imageMode = 0;
    public static boolean sunsetLevel = false;

    /**
     * When both are set and the player leaves a level, updateState(int, int) detours through level
     * 666, and updateGame grows boostTimer while they stay set.
     */
    public static boolean boostHeld = false;
    public static boolean boostArmed = false;

    public static long boostTimer = 0;

    /**
     * Checkpoint data. checkpointX and checkpointY are the player's 16.16 tile position to
     * restore, and the tile fields below name the marker cell that gets tile 28 again on re-entry.
     */
    public static boolean checkpointReached = false;
    public static int checkpointX;
    public static int checkpointY;

    public static int checkpointTileX;
    public static int checkpointTileY;

    public static boolean leftKeyHeld = false;
    public static boolean rightKeyHeld = false;
    public static boolean fireKeyHeld = false;

    public static boolean swipeKeyPressed = false;
    public static boolean shieldKeyHeld = false;
    public static boolean cheatEnabled = false;
    public static boolean fireKeyPressed = false;
    public static boolean jumpKeyPressed = false;
    public static boolean downKeyPressed = false;
    public static boolean umbrellaKeyPressed = false;
    public static Vector decorList = new Vector();
    public static Vector contactList = new Vector();

    /**
     * Milliseconds of live play in the current level, advanced by updateGame. levelStartTime and
     * levelEndTime hold values of it.
     */
    public static long levelClock = 0;

    /**
     * Reset to 3 by enterLevel. drawTopBar shows three slots that fill while it is above each slot
     * index.
     */
    public static int playerHealth = 3;

    /**
     * Can drop below 0. Displays clamp it at 0, and enterLevel raises it to 1 when it reaches 0,
     * or at the pick when it is 0 or below.
     */
    public static int lives = 3;
    public static int scrollY = 0;
    public static int keyCount = 0;

    public static int targetScrollX = 0;
    public static int targetScrollY = 0;

    public static int mapWidth = 0;
    public static int mapHeight = 0;

    /**
     * Tile images for the current level, either tileImages or caveTileImages. paintMap,
     * paintForegroundTiles and drawRetry draw from it.
     */
    public static Image[] activeImages;

    public static boolean flagSet = false;

    public static boolean mapLoaded = false;
    public static boolean playerDied = false;

    /**
     * Milliseconds left before breakBlock clears the block placed by placeTile; 0 means nothing is
     * pending.
     */
    public static long placedTileTimer = 0;

    /**
     * Score tier for addScore: every 5 levels add one to the multiplier.
     */
    public static int comboLevel = 0;
    /**
     * Help panel to show this frame, or -1. updateGame resets it before objects act.
     */
    public static int helpSignId = -1;
    /**
     * Pool of ten enemy shots. spawnShot reuses slots whose alive flag is false.
     */
    public static Actor[] enemyShots = new Actor[10];
    /**
     * 1 while covering and -1 while uncovering. applyTransition case 4 sets 0 before chaining a
     * new wipe.
     */
    public static int wipeDirection = 1;
    /**
     * Progress of the wipe from 0 to fadeMax. drawTransition turns it into degrees.
     */
    public static int fadeAmount = 0;
    public static int fadeMax = 1500;
    public static int savedTarget;
    public static int savedEntry;
    public static long levelStartTime;
    public static int levelScore;
    public static int maxCombo;
    public static int blockTotal;
    /**
     * Results values shown so far, in 16.16. updateFinish rolls them toward the real values, and
     * handleKey can jump them there.
     */
    public static long shownTime;
    public static int shownBlocks;
    public static int comboCount;
    public static int shownCombo;
    public static UiItem levelSelectMenu = null;
    /**
     * Base level id of the cached level list, or -1 to force a rebuild.
     */
    public static int levelSelectPage = -1;
    /**
     * Cache for formatLevel: the label built last and the level and mode it was built for.
     */
    public static String levelLabel = null;
    public static int labelLevel = 0;
    public static int labelMode = -1;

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

    /**
     * Only indices 1 to 99 are accepted. saveRecord runs only when the flag is newly set, so
     * repeated unlocks of the same id do not save again. levelEndTime is reset even when nothing
     * new is unlocked.
     */
    public static void markLevelDone(int index) {
        if (index > 0 && index < 100) {
            levelEndTime = levelClock;
            // nextLevels maps a finished level to the one it unlocks: 11 unlocks 12, 13 unlocks 21
            // and 24 unlocks 31.
            int unlockId = nextLevels[index];
            if (!unlockedFlags[unlockId]) {
                unlockedFlags[unlockId] = true;
                saveRecord();
            }
        }
    }

    /**
     * Picks what happens when the player leaves toward targetState, then starts the wipe. The
     * actions for applyTransition are 1 results, 2 level list, 3 retry, 4 enter directly, 5 level
     * intro, 6 game over and 7 story. A move from level 11 to 12 keeps the default 1, so the
     * results panel opens first.
     */
    public static void updateState(int targetState, int entryDirection) {
        boolean sameLevel = false;
        int transitionMode = 1;

        // Entering a bonus level from elsewhere shows its intro first. returnDoor keeps the bonus
        // id, which matches that bonus door on the pick.
        if (targetState > 1000 && currentLevel != targetState) {
            returnDoor = targetState;
            transitionMode = 5;

        } else if (currentLevel == -1 && targetState != -1 && (targetState % 10 == 1)) {
            // From the pick, an id ending in 1 (11, 21 and so on up to 91) opens that world's
            // level list instead of a level.
            returnDoor = targetState;
            transitionMode = 2;

        } else if (targetState == -1) {
            // When leaving to -1, the entry direction is taken from returnDoor, the value recorded
            // when the level was entered through mode 5 or mode 2.
            entryDirection = returnDoor;

            // With no lives left, game over is shown. After a boss level the matching story scene
            // plays, and leaving a bonus level always goes straight to the pick. Otherwise the
            // results panel opens.
            if (lives <= 0) {
                transitionMode = 6;
            } else if (bossActive) {
                if (currentLevel == 35) {
                    storyScene = 2;
                }
                if (currentLevel == 65) {
                    storyScene = 3;
                }
                if (currentLevel == 95) {
                    storyScene = 4;
                }
                transitionMode = 7;
            }
            if (currentLevel > 1000) {
                transitionMode = 4;
            }

        } else if (targetState == currentLevel) {
            // Re-entering the same level opens the retry panel, and sameLevel makes the wipe
            // immediate.
            transitionMode = 3;
            sameLevel = true;
        }

        // This runs after the branch chain so that the detour to level 666 overrides whatever mode
        // was chosen above. The real target and entry are stashed in savedTarget and savedEntry.
        if (boostArmed && boostHeld && currentLevel != 666 && !playerDied && UiItem.current == null && currentLevel != -1) {
            savedTarget = targetState;
            savedEntry = entryDirection;
            targetState = 666;
            transitionMode = 1;
        } else if (currentLevel == 666) {
            targetState = savedTarget;
            entryDirection = savedEntry;
            transitionMode = (targetState == -1) ? 4 : 5;
        }

        // Every exit fades out first (mode 1), and the action chosen above runs when the screen is
        // covered.
        startTransition(1, transitionMode, targetState, entryDirection, sameLevel);
    }

    /**
     * Rebuilds the world for levelIndex. It clears sprites, resets per-level state and creates the
     * player, then loads the level, places the player at the entry door and snaps the camera. Any
     * exception is swallowed, but music and the frame clock are still restarted.
     */
    public static void enterLevel(int levelIndex, int entryDirection) {
        try {
            clearSprites();

            mapLoaded = false;
            playerDied = false;
            flagSet = false;
            Actor.umbrellaOpen = false;
            Actor.umbrellaOpenTime = 0;
            playerHealth = 3;
            // A player with 0 lives still enters with one.
            if (lives == 0) {
                lives++;
            }
            bossActive = false;
            goalTouched = false;
            boostHeld = false;
            boostArmed = false;
            boostTimer = 0;
            placedTileTimer = 0;
            comboLevel = 0;
            helpSignId = -1;

            // 0x0600 is 1536, the player case in createSprite, which sets player. It must follow
            // clearSprites so the player lands in an empty playerList.
            int playerType = 0x0600;
            createSprite(playerType, 1, -3, 0, 0);

            /* Preserve drag/continue data when re-entering same level */
            if (currentLevel == levelIndex && checkpointReached && lives >= 0) {
                // A retry of the same level after reaching a checkpoint puts the player back at
                // the checkpoint; any other entry forgets the checkpoint.
                player.posX = checkpointX;
                player.posY = checkpointY;
            } else {
                checkpointReached = false;
            }
            if (!checkpointReached) {
                // The level clock restarts unless play resumes from a checkpoint.
                levelClock = 0;
            }

            if (levelIndex == -1 && lives <= 0) {
                lives = 1;
            }

            // Set after the checkpoint test above, which needs the previous level id.
            currentLevel = levelIndex;

            imageMode = 0;
            activeImages = tileImages;
            sunsetLevel = false;

            // imageMode, activeImages and sunsetLevel are set to forest values first, so only cave
            // or sunset levels change them.
            loadLevel(levelIndex);

            /* Apply restored checkpoint tile on loaded map */
            if (checkpointReached) {
                // loadLevel reloads the map file, so the checkpoint marker tile 28 is written back
                // into it.
                tileMap[checkpointTileY * mapWidth + checkpointTileX] = 28;
            }

            /* Place the player at the gate or portal matching the entry */
            if (entryDirection != -1) {
                for (int i = enemyList.size() - 1; i >= 0; i--) {
                    Actor spawn = (Actor) enemyList.elementAt(i);
                    // Doors are kinds 14 and 15, and their timer holds the level id given as a in
                    // createSprite, so the search finds the door leading to the level just left.
                    // For example, returning with entry 21 lands beside the pick door at 20,16.
                    if ((spawn.kind == 14 || spawn.kind == 15) && spawn.timer == entryDirection) {
                        // Centred on the door horizontally and half a tile (32768) below its
                        // position, hidden, with the door's rider set to the player.
                        player.posX = spawn.posX + (spawn.width - player.width) / 2;
                        player.posY = spawn.posY + 32768;
                        player.screenX = (player.posX * 32) >> 16;
                        player.screenY = (player.posY * 32) >> 16;
                        spawn.rider = player;
                        player.visible = false;
                        player.velY = -0x0271;
                        player.velX = 2000;
                        spawn.bounceFactor = 1;
                        break;
                    }
                }
            }
            // Places the camera so the player sits mid-screen; posX * 32 turns tile 16.16 into
            // pixel 16.16. A player at tile 10 (655360) on a 240 px screen gives (320 - 120) <<
            // 16, a left edge at 200 px.
            setViewport((player.posX * 32)
                    - ((screenWidth / 2) << 16),
                    (player.posY * 32)
                    - ((screenHeight / 2) << 16));

            // With dt 0 the easing keeps scrollX and scrollY unchanged, and only the map-edge
            // clamps apply.
            updateCamera(0);
            countSpecialCells();

        } catch (Throwable t) {
        }
        playMusic();
        frameStartTime = System.currentTimeMillis();
    }

    /**
     * blockTotal becomes the number of cells with flag bit 0x00400000. The status panel shows it as
     * the total in the collected ratio.
     */
    public static void countSpecialCells() {
        blockTotal = 0;

        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                int flags = getTileFlags(x, y);
                if ((flags & 0x00400000) != 0) {
                    blockTotal++;
                }
            }
        }

        // When resuming a drag, the timers keep their values instead of restarting from
        // levelClock.
        if (!checkpointReached) {
            levelEndTime = levelClock;
            levelStartTime = levelClock;
        }
        maxCombo = 0;
        levelScore = 0;
        hitCount = 0;
        shownCombo = 0;
        comboCount = 0;
        shownBlocks = 0;
        shownTime = 0;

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
        Vector targetList = enemyList;
        int facing = 0;
        long timer = 0;

        // Ids are multiples of 256. Each case sets the kind and two values in hundredths of a tile
        // that are turned into 16.16 below. Ids not listed keep kind 1 with zero values.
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
                // This value scales with a.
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
                // Doors keep their target level id in timer, and enterLevel matches entries
                // against it.
                timer = a;
                facing = b;
                targetList = enemyList;
                if (facing == 0 && a < 100) {
                    // Doors placed with facing 0 and a target below 100 take facing 1 once that
                    // target is unlocked. On the pick only the first door and the bonus doors are
                    // placed with facing 1 already.
                    facing = (unlockedFlags[a]) ? 1 : 0;
                }
                break;

            case 4096:
                kind = 16;
                velX = 100 * a;
                velY = 300;
                // velY / 100 is 3 here, so these actors sit three tiles below the given row.
                y = y + (velY / 100);
                bounceFactor = -1;
                targetList = enemyList;
                break;

            case 4352:
                kind = 17;
                velX = 200;
                velY = 100;
                bounceFactor = -1;
                targetList = decorList;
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

        // Hundredths of a tile to 16.16: 50 becomes 32768 (half a tile) and 95 becomes 62259.
        velX = (velX * 0x10000) / 100;
        velY = (velY * 0x10000) / 100;

        // The y position is one unit above the cell's top edge, so row 15 gives 983039.
        Actor s = new Actor((byte) kind, x << 16, (y << 16) - 1, velX, velY, bounceFactor, grounded);
        s.facing = (byte) facing;
        s.timer = timer;

        // Fall-through is intended: these enemy ids are also added to contactList, then marked
        // grounded, then added to targetList. The grounded value chosen in the first switch is
        // therefore overridden for them.
        switch (entityId) {

            case 1536:
                // The player always occupies slot 0 of playerList, so re-creating it replaces the
                // old entry instead of adding a second one.
                if (playerList.size() == 0) {
                    playerList.addElement(s);
                } else {
                    playerList.setElementAt(s, 0);
                }
                player = s;
                player.actors = contactList;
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
            // 6144 has no case in the first switch, so it is created as kind 1 with zero values,
            // and it is still added to contactList.
            case 6144:
                contactList.addElement(s);
            case 1792:
            case 4096:
            case 4608:
                s.grounded = true;
            default:
                targetList.addElement(s);
                break;

            case 4352:
                // Moves the decoration half a tile right and half a tile up, both in 16.16 tiles
                // and in pixels (16 px).
                s.posX += 32768;
                s.posY -= 32768;
                s.screenX += 16;
                s.screenY -= 16;
                s.grounded = true;
                targetList.addElement(s);
                break;

            case 6400:
                // a becomes the initial state. This kind goes into both lists and keeps the
                // grounded value from the first switch.
                s.state = (byte) a;
                contactList.addElement(s);
                targetList.addElement(s);
                break;

        }

        return s;
    }

    /**
     * Snaps the camera: current and target scroll get the same value, so no easing happens.
     * gemCount and keyCount receive the top-left tile; for example a 200 px scroll gives tile 6.
     */
    public static void setViewport(int scrollXValue, int scrollYValue) {
        scrollX = scrollXValue;
        targetScrollX = scrollXValue;
        scrollY = scrollYValue;
        targetScrollY = scrollYValue;
        gemCount = (scrollX >> 16) / 32;
        keyCount = (scrollY >> 16) / 32;

        updateCamera(100L);
    }

    public static void setViewOffset(int offset1, int offset2) {
        targetScrollX = offset1;
        targetScrollY = offset2;
    }

    public static void clearSprites() {
        enemyList.removeAllElements();
        playerList.removeAllElements();
        contactList.removeAllElements();
        decorList.removeAllElements();
        System.gc();

        // Assumes all ten slots of enemyShots already hold Actors; a null slot would throw here.
        for (int i = 0; i < 10; i++) {
            enemyShots[i].alive = false;
            enemyShots[i].visible = false;
        }
        resetFlags();
    }

    /**
     * Clears every input flag. setState, clearSprites and resumeGame call it so that no key stays
     * held across a change of screen.
     */
    public static void resetFlags() {
        swipeKeyPressed = false;
        shieldKeyHeld = false;
        fireKeyHeld = false;
        rightKeyHeld = false;
        leftKeyHeld = false;
        downKeyHeld = false;
        upKeyPressed = false;
        downKeyPressed = false;
        jumpKeyPressed = false;
        fireKeyPressed = false;
        cheatEnabled = false;
        umbrellaKeyPressed = false;
    }

    public static void drawPanelBackdrop(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (bigHeroImage != null) {
            // Puffs are drawn in screen coordinates; updateBackdrop spawns and moves them.
            backdropPuffs.render(graphics, 0, 0, 0, 0);
            if (!gameOverOpen) {
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on heroImageX, heroImageY.
                graphics.drawImage(bigHeroImage, heroImageX, heroImageY, 3);
            }
        }
    }

    public static void drawResults(Graphics graphics) {

        drawPanelBackdrop(graphics);

        // currentLevel must be 0 to 99 here because levelRanks has 100 entries. Bits 24 to 31
        // select the count-row icon, bits 8 to 15 the collected-row icon, and bits 0 to 7 the
        // time-row icon. For example, 0x02000103 gives 2, 1 and 3.
        int packed = levelRanks[currentLevel];

        // Title: the level label in mode 0.
        drawString(graphics, formatLevel(currentLevel, 0), screenWidth / 2, fontSpacing, Graphics.TOP | Graphics.HCENTER);

        // Rows start one text line plus 32 px down and are 35 px apart. Values are right-aligned
        // 80 px right of centre, with the rank icon 10 px beyond them.
        int y = fontHeight + 32;
        int rightOffsetY = -fontHeight / 2;
        int left = screenWidth / 2 - 80;
        int right = screenWidth / 2 + 80;

        byte b = (byte) (packed >> 24);
        byte ic = (byte) (packed >> 8);
        byte hp = (byte) (packed >> 0);
        int icon = 0;

        /* ===== time ===== */
        graphics.drawImage(timeIcon, left + 16, y, Graphics.VCENTER | Graphics.HCENTER);

        // shownTime holds milliseconds in 16.16 form; formatTime turns them into text.
        drawString(graphics, formatTime((int) (shownTime >> 16)),
                right,
                y + rightOffsetY,
                Graphics.RIGHT | Graphics.TOP);

        // Icons 1 to 3 index rankIcons directly, and 0 means no rank is drawn.
        icon = hp >> 0 & 0xFF;
        if (icon != 0) {
            graphics.drawImage(rankIcons[icon],
                    right + 10,
                    y,
                    Graphics.LEFT | Graphics.VCENTER);
        }

        y = y + 35;

        /* ===== collected / total ===== */
        graphics.drawImage(sharedTileImages[0],
                left,
                y,
                Graphics.LEFT | Graphics.VCENTER);

        drawString(graphics,
                formatRatio(shownBlocks >> 16, blockTotal),
                right,
                y + rightOffsetY,
                Graphics.RIGHT | Graphics.TOP);

        icon = ic >> 0 & 0xFF;
        if (icon != 0) {
            graphics.drawImage(rankIcons[icon],
                    right + 10,
                    y,
                    Graphics.LEFT | Graphics.VCENTER);
        }

        y = y + 35;

        /* ===== count ===== */
        drawString(graphics, strings[3], left, y + rightOffsetY, Graphics.LEFT | Graphics.TOP);

        drawString(graphics,
                intToString(shownCombo >> 16),
                right,
                y + rightOffsetY,
                Graphics.RIGHT | Graphics.TOP);

        icon = b >> 0 & 0xFF;
        if (icon != 0) {
            graphics.drawImage(rankIcons[icon],
                    right + 10,
                    y,
                    Graphics.LEFT | Graphics.VCENTER);
        }

        y = y + 35;

        boolean hasMinus = boostHeld;
        boolean hasPlus = boostArmed;

        if (hasMinus) {
            graphics.drawImage(sharedTileImages[5],
                    screenWidth / 2 - 21,
                    y,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        if (hasPlus) {
            graphics.drawImage(sharedTileImages[6],
                    screenWidth / 2 + 21,
                    y,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        rankSparkles.render(graphics, 0, 0, 0, 0);
    }

    public static UiItem getLevelSelectMenu(int baseKey) {
        boolean allowLocked;
        if (levelSelectPage != baseKey) {
            levelSelectPage = baseKey;

            levelSelectMenu = UiItem.newListContainer(0, (short) 0, (short) 0, null, -1, -1, null);

            for (int i = 0; i < 6; i++) {
                int levelKey = baseKey + i;
                // Slots whose nextLevels entry is 0 get no menu line.
                if (nextLevels[levelKey] == 0) {
                    continue;
                }
                allowLocked = !unlockedFlags[levelKey] && i != 0;

                levelSelectMenu.addChild(UiItem.newLabelItem(formatLevel(levelKey, 2), 0x10, levelKey, Main.game),
                        allowLocked,
                        0,
                        4,
                        17);
            }
            levelSelectMenu.addChild(UiItem.newLabelItem(strings[1], 14, -1, Main.game),
                    false,
                    0,
                    fontSpacing,
                    17);
            return levelSelectMenu;

        }
        return levelSelectMenu;
    }

    public static void drawLevelSelect(Graphics graphics) {
        drawPanelBackdrop(graphics);
        drawString(graphics, formatLevel(transitionLevel, 1), screenWidth / 2, fontSpacing, 17);

        UiItem menu = getLevelSelectMenu(transitionLevel);
        menu.setBounds(0,
                fontHeight + 32,
                screenWidth,
                screenHeight);
        menu.paintItem(graphics);

        int rightOffsetX = screenWidth / 2 + 80;
        int rowY = fontHeight + 32 + fontSpacing + 4;
        for (int level = transitionLevel; level < transitionLevel + 5; level++) {
            int packed = levelRanks[level];
            byte b = (byte) (packed >> 24);
            byte ic = (byte) (packed >> 8);
            byte hp = (byte) (packed >> 0);
            int icon = 0;
            icon = hp >> 0 & 0xFF;
            if (icon != 0) {
                graphics.drawImage(rankIcons[icon],
                        rightOffsetX + 10 - 56,
                        rowY,
                        Graphics.LEFT | Graphics.VCENTER);
            }
            icon = ic >> 0 & 0xFF;
            if (icon != 0) {
                graphics.drawImage(rankIcons[icon],
                        rightOffsetX + 10 - 28,
                        rowY,
                        Graphics.LEFT | Graphics.VCENTER);
            }
            icon = b >> 0 & 0xFF;
            if (icon != 0) {
                graphics.drawImage(rankIcons[icon],
                        rightOffsetX + 10,
                        rowY,
                        Graphics.LEFT | Graphics.VCENTER);
            }
            rowY += fontHeight + 4;
        }
    }

    public static void drawGameOver(Graphics graphics) {

        drawPanelBackdrop(graphics);

        drawString(graphics, strings[13], screenWidth >> 1, (screenHeight >> 1) - fontHeight * 3 / 2, Graphics.TOP | Graphics.HCENTER);
        drawString(graphics, strings[23], screenWidth >> 1, (screenHeight >> 1) + fontHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawRetry(Graphics graphics) {
        drawLevelIntro(graphics);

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
        if (checkpointReached) {
            int cursorX = screenWidth >> 1;
            int cursorY = (screenHeight * 3 / 4) - fontHeight * 2;
            graphics.drawImage(activeImages[28],
                    cursorX,
                    cursorY,
                    Graphics.HCENTER | Graphics.VCENTER);
            // Shifts the map so the centre of the 32-pixel cell at checkpointTileX, checkpointTileY lands on
            // cursorX, cursorY. For column 5 and cursorX 120, shiftX = 120 - 16 - 160 = -56. The
            // translation is undone right after.
            int shiftX = cursorX - (32 >> 1) - checkpointTileX * 32;
            int shiftY = cursorY - (32 >> 1) - checkpointTileY * 32;
            graphics.translate(shiftX, shiftY);
            glowEffects.render(graphics, 0, 0, 0, 0);
            graphics.translate(-shiftX, -shiftY);
        }

    }

    public static void drawLevelIntro(Graphics graphics) {
        drawPanelBackdrop(graphics);

        // Out of a level, with transitionLevel below 1000, the number shown comes from transitionEntry.
        int levelNumber = (currentLevel == -1 && transitionLevel < 1000) ? transitionEntry : transitionLevel;
        drawString(graphics, formatLevel(levelNumber, 0),
                screenWidth >> 1,
                (screenHeight >> 2) - (fontHeight >> 1),
                Graphics.TOP | Graphics.HCENTER);

        int livesX = (screenWidth >> 1) - (32 >> 1);
        int livesY = (screenHeight >> 2) + fontHeight * 2;
        graphics.drawImage(lifeIcon,
                livesX,
                livesY,
                Graphics.HCENTER | Graphics.VCENTER);

        livesX += 16;
        // lives can go negative, so the display is clamped at 0.
        int livesValue = (lives < 0) ? 0 : lives;

        livesX += drawDigits(graphics,
                livesX,
                livesY,
                hudDigits,
                livesValue,
                2,
                6,
                false);
    }

    public static void paintGame(Graphics graphics) {

        graphics.setClip(0, 0, screenWidth, screenHeight);

        if (resultsOpen) {
            drawResults(graphics);
            return;
        }
        if (gameOverOpen) {
            drawGameOver(graphics);
            return;
        }
        if (levelSelectOpen) {
            drawLevelSelect(graphics);
            return;
        }
        if (retryOpen) {
            drawRetry(graphics);
            return;
        }
        if (levelIntroOpen) {
            drawLevelIntro(graphics);
            return;
        }

        if (imageMode == 1 && backgroundShown[0] != 0) {
            drawCaveBackground(graphics);
        } else if (backgroundShown[0] != 0) {
            paintSky(graphics);
        } else {
            graphics.setColor((imageMode == 1 ? 0x101010 : 0x59D5FF));
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        graphics.translate(-(scrollX >> 16), -(scrollY >> 16));

        paintMap(graphics);

        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), screenWidth, screenHeight);
        graphics.translate(0, 1);

        popEffects.render(graphics, 0, 0, 0, 0);
        paintObjects(graphics, enemyList, 0);

        paintObjects(graphics, playerList, 1);

        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), screenWidth, screenHeight);

        glowEffects.render(graphics, 0, 0, 0, 0);

        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), screenWidth, screenHeight);

        player.paint(graphics);

        if (playerHealth > 0) {
            paintForegroundTiles(graphics);
        }

        debrisEffects.render(graphics, 0, 0, 0, 0);

        paintObjects(graphics, decorList, 0);

        paintShots(graphics);

        hitEffects.render(graphics, 0, 0, 0, 0);

        dustEffects.render(graphics, 0, 0, 0, 0);

        comboEffects.render(graphics, 0, 0, 0, 0);

        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

        if (helpSignId != -1 && UiItem.current == null) {
            drawHelpSign(graphics);
        }

        if (UiItem.current == null && !UiItem.dialogShowing) {
            drawTopBar(graphics);
            if (bossActive) {
                drawBossHealthBar(graphics);
            }
        }

        if (transitionActive) {
            drawTransition(graphics);
        }

    }

    public static String formatLevel(int level, int mode) {
        if (labelLevel != level || labelMode != mode) {
            labelLevel = level;
            labelMode = mode;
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

        int diameter = (screenWidth > screenHeight) ? screenWidth : screenHeight;
        diameter *= 2;

        int progress = (fadeAmount * 360) / fadeMax;

        if (progress >= 360) {

            graphics.fillRect(0, 0, screenWidth, screenHeight);

        } else if (wipeDirection == 1) {

            graphics.fillArc(
                    (screenWidth - diameter) / 2,
                    (screenHeight - diameter) / 2,
                    diameter, diameter,
                    0,
                    progress
            );

        } else {

            graphics.fillArc(
                    (screenWidth - diameter) / 2,
                    (screenHeight - diameter) / 2,
                    diameter, diameter,
                    360 - progress,
                    progress
            );
        }
    }

    public static int layoutMode = 0;
    public static Image backgroundImage2;
    public static Image[] bonusImages;
    public static Image[] hudIcons;
    public static Image emptyLifeIcon;
    public static Image flameFrame;
    public static Image menuButtonImage;
    public static Image overlayImage;
    public static Image[] keyFrames;
    public static Image[] barImages;
    public static Image[] bridgeFrames;
    public static int score = 0;
    public static int cameraPan = -1;
    public static int cameraRefY = -1;
    public static Actor defaultSprite = new Actor((byte) 1, 0, 0, 0, 0, 0, false);

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x00F6EDD2);
        g.fillRect(x - 4, y - 4, w + 8, h + 8);
        g.setClip(x - 32, y - 4, w + 64, h + 8);
        int step = frameImages[8].getHeight();
        int startY = y - 4;

        for (int py = startY; py < y + h + 8; py += step) {
            g.drawImage(frameImages[8], x - 4, py, Graphics.TOP | Graphics.LEFT);
            g.drawImage(frameImages[9], x + w + 4, py, Graphics.TOP | Graphics.RIGHT);
        }

        step = frameImages[3].getHeight();
        startY = y;

        for (int py = startY; py < startY + h; py += step) {
            g.drawImage(frameImages[3], x, py, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(frameImages[4], x + w, py, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x - 32, y - 32, w + 64, h + 64);
        g.drawImage(frameImages[0], x, y, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(frameImages[2], x + w, y, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(frameImages[5], x, y + h, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(frameImages[7], x + w, y + h, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y - 32, w, h + 64);
        startY = y;
        step = frameImages[1].getWidth();
        int endX = x + w;

        for (int px = x; px < endX; px += step) {
            g.drawImage(frameImages[1], px, startY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(frameImages[6], px, startY + h, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0x00CF812A);
        g.fillRect(x, y, w - 1, h - 1);
        g.setColor(0x00EFA22C);
        g.fillRect(x, y, w - 1, 4);
        g.setColor(0x00E09123);
        g.drawRect(x, y + 4, w, h - 1 - 4);
        int offset = 0;
        int thickness = 0;

        // Two passes: the second one shifts the stripes by one pixel in a darker color.
        for (int pass = 0; pass < 2; pass++) {
            g.drawRect(x, y + h * 30 / 100 + offset, 32 / (3 - offset), thickness);
            g.drawRect(x, y + h * 55 / 100 + offset, 32 / (4 - offset), thickness);
            g.drawRect(x, y + h * 75 / 100 + offset, 32 / (3 - offset), thickness);
            g.drawRect(x + w - 32 / (2 - offset), y + h * 25 / 100 + offset, 32 / (2 - offset), thickness);
            g.drawRect(x + w - 32 / (4 - offset), y + h * 45 / 100 + offset, 32 / (4 - offset), thickness);
            g.drawRect(x + w - 32 / (3 - offset), y + h * 80 / 100 + offset, 32 / (3 - offset), thickness);
            g.setColor(0x00B5601B);
            offset--;
        }

        g.drawRect(x - 1, y - 1, w, h);
        g.fillRect(x, y + h - 2, w, 2);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawHelpSign(Graphics g) {
        int startX = g.getTranslateX();
        int startY = g.getTranslateY();
        int sceneWidth = 192;
        int sceneHeight = 128;

        int deltaY = player.posY - cameraRefY;
        if (deltaY < 0) {
            deltaY = -deltaY;
        }

        deltaY = 32 * deltaY / 65536;

        int offsetX = -(screenWidth * cameraPan >> 16);
        int baseY = 21;
        offsetX += screenWidth / 2;
        baseY -= deltaY;
        g.translate(offsetX, baseY);
        drawPanel(g, -sceneWidth / 2, 0, sceneWidth, sceneHeight);
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        // The preview sprites share the actor attach state, so it is saved and restored around them.
        boolean attachedBackup = Actor.umbrellaOpen;
        long timerBackup = Actor.umbrellaOpenTime;
        Actor.umbrellaOpen = false;
        Actor.umbrellaOpenTime = 0L;

        switch (helpSignId) {
            case 1:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 48);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 64);
                drawImageAt(g, sharedTileImages[0], 0, 96);
                drawImageAt(g, debrisImages[0], 48, 72);
                drawImageAt(g, debrisImages[1], 74, 72);
                drawImageAt(g, debrisImages[2], 56, 88);
                drawImageAt(g, debrisImages[0], 72, 88);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 16, 64);
                break;
            case 2:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 0, 48);
                drawSprite(g, 10, (byte) 1, -1, 0, (byte) 1, -32, 96);
                drawSprite(g, 10, (byte) 10, -1, 0, (byte) 1, 64, 80);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, 64, 64);
                drawImageAt(g, signImages[0], -64, 32);
                break;
            case 3:
                drawSprite(g, 10, (byte) 1, -1, 0, (byte) 1, -56, 96);
                defaultSprite.timer = 175L;
                drawSprite(g, 1, (byte) 5, 0, -1, (byte) 0, -72, 96);
                defaultSprite.timer = 0L;
                drawSprite(g, 10, (byte) 10, -1, 0, (byte) 1, 58, 80);
                drawSprite(g, 1, (byte) 5, 1, 0, (byte) 0, 32, 96);
                drawImageAt(g, signImages[2], -48, 32);
                break;
            case 4:
                drawSprite(g, 1, (byte) 14, 0, 0, (byte) 0, -48, 96);
                defaultSprite.timer = 1800L;
                drawSprite(g, 5, (byte) 5, -1, 0, (byte) 1, 48, 96);
                defaultSprite.timer = 0L;
                drawImageAt(g, bulletImages[0], 0, 80);
                drawImageAt(g, signImages[3], -48, 32);
                break;
            case 5:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -48, 96);
                Actor.umbrellaOpen = true;
                Actor.umbrellaOpenTime = 200L;
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, 48, 96);
                drawImageAt(g, signImages[0], -48, 32);
                drawImageAt(g, signImages[0], 48, 32);
                break;
            case 6:
                defaultSprite.height = 0;
                drawSprite(g, 6, (byte) 1, 0, 1, (byte) 0, 0, 112);
                drawSprite(g, 6, (byte) 1, 0, 1, (byte) 0, 64, 112);
                drawImageAt(g, puffParticleFrames[0], -16, 96);
                drawImageAt(g, puffParticleFrames[1], 16, 64);
                drawImageAt(g, puffParticleFrames[0], 54, 80);
                drawImageAt(g, puffParticleFrames[2], 80, 48);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 96);
                Actor.umbrellaOpen = true;
                Actor.umbrellaOpenTime = 200L;
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 0, 96);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, 64, 64);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[0], 0, 32);
                break;
            case 7:
                drawImageAt(g, tileImages[2], -64, 64);
                drawImageAt(g, tileImages[2], 0, 64);
                drawImageAt(g, tileImages[2], 64, 64);
                drawImageAt(g, tileImages[2], -64, 96);
                drawImageAt(g, tileImages[2], 0, 96);
                drawImageAt(g, tileImages[2], 64, 96);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 64);
                drawSprite(g, 1, (byte) 0, 0, 0, (byte) 0, 0, 48);
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 64, 64);
                drawImageAt(g, signImages[0], -64, 16);
                drawImageAt(g, signImages[1], 64, 16);
                break;
            case 8:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 96);
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, -16, 64);
                drawImageAt(g, puffImages[2], 32, 80);
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 32, 88);
                drawImageAt(g, puffImages[0], 32, 96);
                drawImageAt(g, signImages[0], -64, 32);
                break;
            case 9:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 88);
                Actor.umbrellaOpen = true;
                Actor.umbrellaOpenTime = 200L;
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 0, 88);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, 64, 64);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[0], 0, 32);
                g.setClip(-screenWidth * 3, 0, screenWidth * 7, 112);
                drawImageAt(g, springBaseImage, 0, 112);
                drawImageAt(g, springBaseImage, 64, 112);
                break;
            case 10:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 48);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 72);
                drawImageAt(g, sharedTileImages[1], 0, 96);
                drawImageAt(g, sharedTileImages[2], 64, 102);
                drawImageAt(g, signImages[0], 64, 88);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 16, 64);
                break;
            case 11:
                drawString(g, strings[4], 0, 4, 17);
                g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 56);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 72);
                drawImageAt(g, sharedTileImages[3], 0, 96);
                drawImageAt(g, sharedTileImages[4], 64, 102);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 16, 64);
                break;
            case 12:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, -16, 48);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 32, 72);
                drawImageAt(g, sharedTileImages[7], -16, 96);
                drawImageAt(g, sharedTileImages[7], 32, 96);
                drawImageAt(g, sharedTileImages[0], 64, 80);
                drawImageAt(g, alphaFrames[2], 56, 72);
                drawImageAt(g, alphaFrames[5], 70, 64);
                drawImageAt(g, alphaFrames[8], 72, 90);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 0, 64);
                break;
            case 13:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 48);
                drawImageAt(g, sharedTileImages[9], 0, 96);
                drawImageAt(g, debrisImages[0], 48, 64);
                drawImageAt(g, debrisImages[1], 74, 64);
                drawImageAt(g, debrisImages[2], 56, 80);
                drawImageAt(g, debrisImages[0], 72, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 104);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 16, 64);
                break;
            case 14:
                drawImageAt(g, sharedTileImages[9], -32, 80);
                defaultSprite.timer = 175L;
                drawSprite(g, 1, (byte) 5, 0, -1, (byte) 0, -72, 96);
                defaultSprite.timer = 0L;
                drawImageAt(g, debrisImages[0], 40, 80);
                drawImageAt(g, debrisImages[1], 66, 80);
                drawImageAt(g, debrisImages[2], 48, 96);
                drawImageAt(g, debrisImages[0], 64, 96);
                drawSprite(g, 1, (byte) 5, 1, 0, (byte) 0, 32, 96);
                drawImageAt(g, signImages[2], -48, 32);
                break;
            case 15:
                drawSprite(g, 1, (byte) 0, 0, 0, (byte) 0, -48, 96);
                Actor.umbrellaOpen = true;
                Actor.umbrellaOpenTime = 200L;
                drawSprite(g, 1, (byte) 0, 0, 0, (byte) 0, 48, 96);
                drawImageAt(g, signImages[4], 0, 32);
                break;
            case 16:
                defaultSprite.posX = 1;
                defaultSprite.height = 124518;
                defaultSprite.width = 39321;
                defaultSprite.spriteWidth = 19;
                defaultSprite.timer = 0L;
                defaultSprite.kind = 12;
                drawSprite(g, 12, (byte) 1, -1, 0, (byte) 1, -8, 96);
                defaultSprite.timer = 1L;
                drawSprite(g, 12, (byte) 1, -1, 0, (byte) 1, 56, 160);
                defaultSprite.timer = 0L;
                defaultSprite.height = 0;
                defaultSprite.spriteHeight = 0;
                defaultSprite.width = 0;
                defaultSprite.spriteWidth = 0;
                defaultSprite.kind = 1;
                drawImageAt(g, puffParticleFrames[0], 54, 80);
                drawImageAt(g, puffParticleFrames[2], 80, 48);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 96);
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 0, 64);
                drawSprite(g, 1, (byte) 0, 0, 0, (byte) 0, 64, 96);
                drawImageAt(g, signImages[0], -64, 32);
                break;
            default:
                break;
        }

        Actor.umbrellaOpen = attachedBackup;
        Actor.umbrellaOpenTime = timerBackup;
        offsetX = g.getTranslateX();
        baseY = g.getTranslateY();
        g.translate(-offsetX + startX, -baseY + startY);
    }

    public static void drawImageAt(Graphics g, Image img, int dx, int dy) {
        g.drawImage(img, dx, dy, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void drawSprite(Graphics g, int kind, byte state, int vx, int vy, byte facing, int dx, int dy) {
        defaultSprite.state = state;
        defaultSprite.velX = vx;
        defaultSprite.velY = vy;
        defaultSprite.facing = facing;
        g.translate(dx, dy);

        switch (kind) {
            case 1:
                defaultSprite.paintPlayer(g);
                break;
            case 4:
                defaultSprite.paintEffects(g);
                break;
            case 5:
                defaultSprite.paintWalker(g);
                break;
            case 6:
                defaultSprite.paintBody(g);
                break;
            case 7:
                defaultSprite.paintSpring(g);
                break;
            case 10:
                defaultSprite.paintCrawler(g);
                break;
            case 12:
                defaultSprite.paintTurret(g);
                break;
            case 14:
            case 15:
                defaultSprite.paintDoor(g);
                break;
            case 16:
                defaultSprite.paintHazard(g);
                break;
            default:
                break;
        }

        g.translate(-dx, -dy);
    }

    public static void drawBossHealthBar(Graphics g) {
        if (Actor.hitsLeft <= 0) {
            return;
        }

        int x = (screenWidth - 128) / 2;
        int y = screenHeight - 10 - 21;
        int w = 128 * Actor.hitsLeft / 5;
        g.setColor(0x00FF6142);
        g.fillRect(x, y, w, 6);
        g.setColor(0x00FFA16D);
        g.fillRect(x, y + 2, w, 2);
        g.setColor(0x00F1283F);
        g.fillRect(x, y + 6, w, 3);
        g.setColor(0x00FFFFFF);
        g.drawRoundRect(x, y - 1, 128, 10, 1, 1);
        g.drawImage(pipeFrames[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(bossImages[4], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void drawCornerButtons(Graphics g) {
        int rightX = 4;
        int rightY = screenHeight - 4;
        int rightAnchor = Graphics.BOTTOM | Graphics.LEFT;
        int leftX = screenWidth - 4;
        int leftY = screenHeight - 4;
        int leftAnchor = Graphics.BOTTOM | Graphics.RIGHT;
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        g.drawImage(blackBgImage, leftX, leftY, leftAnchor);
        g.drawImage(menuKeyIcon, rightX, rightY, rightAnchor);
    }

    public static void drawTopBar(Graphics g) {
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        int x;
        boolean showCoins = layoutMode == 1;
        int y = 16;

        if (showCoins) {
            x = 64;
        } else {
            x = 16;
        }

        g.drawImage(lifeIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        x += 16;

        int shownLives = lives;
        if (shownLives < 0) {
            shownLives = 0;
        }

        int paintedW = drawDigits(g, x, y, hudDigits, shownLives, 2, Graphics.VCENTER | Graphics.LEFT, false);
        x += paintedW;
        x += 16;

        for (int i = 0; i < 3; i++) {
            // Up to three icons are shown: filled while playerHealth exceeds the slot index, empty
            // otherwise.
            Image frame = playerHealth > i ? healthIcon : emptyHealthIcon;
            g.drawImage(frame, x, y, Graphics.HCENTER | Graphics.VCENTER);
            x += frame.getWidth() + 1;
        }

        if (layoutMode == 2) {
            x = screenWidth - 64;
        } else {
            x = screenWidth - 8;
        }

        // The right group is laid out leftward: each drawDigits returns its width and x moves left
        // by it. The score then sits left of shownLives*100, and the image sits left of the score.
        paintedW = drawDigits(g, x, y, hudDigits, shownLives * 100, 4, Graphics.VCENTER | Graphics.RIGHT, false);
        x -= paintedW;
        paintedW = drawDigits(g, x, y, hudDigits, score, 4, Graphics.VCENTER | Graphics.RIGHT, true);
        x -= paintedW;
        g.drawImage(scoreIcon, x - 2, y, Graphics.VCENTER | Graphics.RIGHT);

        if (extraLifeSparkles.active) {
            g.translate(x, y);
            extraLifeSparkles.render(g, 0, 0, 0, 0);
            g.translate(-x, -y);
        }

        drawCornerButtons(g);
    }

    // Draws a number from a sheet of 11 glyphs (digits 0-9 and one extra glyph); returns the width used.
    public static int drawDigits(Graphics g, int x, int y, Image digitSheet, int value, int maxDigits, int anchor, boolean reverse) {
        int digitWidth = digitSheet.getWidth() / 11;
        int digitHeight = digitSheet.getHeight();

        if ((anchor & Graphics.RIGHT) != 0) {
            x -= (digitWidth + 1) * maxDigits;
            if (reverse) {
                x -= digitWidth + 1;
            }
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= (digitWidth + 1) * maxDigits / 2;
            if (reverse) {
                x -= (digitWidth + 1) / 2;
            }
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= digitHeight;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= digitHeight / 2;
        }

        int mask = 1;

        for (int i = 1; i < maxDigits; i++) {
            mask *= 10;
        }

        for (int i = 0; i < maxDigits; i++) {
            int digit = value / mask;

            if (mask > 0) {
                value %= mask;
            }

            mask /= 10;
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - digit * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            x += digitWidth + 1;
        }

        if (reverse) {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - 10 * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            maxDigits++;
        }

        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        return maxDigits * (digitWidth + 1) + 1;
    }

    public static void drawCaveBackground(Graphics g) {
        g.setColor(0x00C20000);
        g.fillRect(0, screenHeight - 64, screenWidth, 64);
        int y = screenHeight - 64;

        for (int layer = 0; layer < 5; layer++) {
            Image bg = caveLayers[layer];
            int w = bg.getWidth();
            int h = bg.getHeight();

            if (layer != 4) {
                int px = (int) (-scrollX * 10L / (20 + layer * 8)) >> 16;

                for (px %= w; px < screenWidth; px += w) {
                    g.drawImage(bg, px, y, Graphics.LEFT | Graphics.BOTTOM);
                }
            } else {
                g.setColor(0x00000000);
                g.fillRect(0, 64, screenWidth, y - 64);
                int doubleW = w * 2;
                int px = (int) (-scrollX * 10L / (20 + layer * 8)) >> 16;

                for (px %= doubleW; px < screenWidth; px += doubleW) {
                    g.drawImage(bg, px, y, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(bg, px + w, y - h / 3, Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            y -= h;
        }

        y += 56;
        int px = ((int) (-scrollX * 10L / 52L) >> 16) % 224;

        for (; px < screenWidth; px += 224) {
            g.drawImage(caveLayers[5], px, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(caveLayers[5], px + 96, y + 8, Graphics.LEFT | Graphics.BOTTOM);
        }

        y += 10;
        px = ((int) (-scrollX * 10L / 36L) >> 16) % 128;

        for (; px < screenWidth; px += 128) {
            g.drawImage(caveLayers[6], px + 96, y + 16, Graphics.LEFT | Graphics.BOTTOM);
        }

        y = 0;

        for (int layer = 0; layer < 3; layer++) {
            Image bg = caveLayers[layer + 7];
            int w = bg.getWidth();
            int h = bg.getHeight();
            px = (int) (-scrollX * 10L / (20 + layer * 8)) >> 16;

            for (px %= w; px < screenWidth; px += w) {
                g.drawImage(bg, px, y, Graphics.LEFT | Graphics.TOP);
            }

            y += h;
        }
    }

    private byte[] keyTableTmp = new String("示例工作室").getBytes();
    public static Image[] groundImages;
    public static Image panelImage;
    public static Image backdropImage;
    public static boolean boostActive = false;
    public static long checkpointSparkTimer = 0;
    public static boolean jumpPressed = false;
    public static boolean downHeld = false;
    public static boolean upPressed = false;
    public static boolean toggleRequested = false;
    public static long levelEndTime = 0;
    public static int highlightTile = -1;
    public static long highlightUntil = Long.MIN_VALUE;
    public static boolean awaitingLanding = true;
    public static boolean savedUmbrellaOpen = false;
    public static boolean jumpQueued = false;
    public static int placedTileX;
    public static int placedTileY;
    public static int previewProgress = 0;
    public static long introDuration = 3000;
    public static long introTime;
    public static long finishTime;
    public static boolean finished = false;
    public static boolean resultsShown = false;
    private static final int[] skyBandColors = new int[]{5556470, 5093612, 4762339, 4365273, 3968463, 3571142, 3239869, 2843059, 2445993,
            2114720, 1717655, 1320845, 923779, 592250, 327796, 327790, 262240, 327770, 262227, 262220, 196677, 196663,
            131119, 131113, 131106, 65564, 65556, 65549, 6, 0};
    private static final int[] sunsetBandColors = new int[]{15623998, 14380881, 13136737, 11761008, 10319229, 8810632, 7235985, 5595287,
            3822492, 2114720, 1717655, 1320845, 923779, 592250, 327796, 327790, 262240, 327770, 262227, 262220, 196677,
            196663, 131119, 131113, 131106, 65564, 65556, 65549, 6, 0};
    public static long umbrellaToggleWait = 0;
    public static long wanderPause = 0;
    public static boolean wanderRight = true;
    public static Vector auxList = null;

    public static void paintSky(Graphics g) {
        int dy = 0; // 星空和颜色条带的整体下移量
        if (boostTimer != 0) { // 画背景颜色条带和星光
            int a[] = sunsetLevel ? sunsetBandColors : skyBandColors; // 条带颜色表
            dy = (int) (boostTimer * screenHeight * 2 / 15000);

            int c = 0; // 颜色索引
            int bandHei = (screenHeight * 2 + a.length - 1) / a.length; // 每个条带的高度
            for (int y = dy - bandHei; y > -bandHei; y -= bandHei) {
                if (y < screenHeight) { // 画该条带
                    g.setColor(a[c]);
                    g.fillRect(0, y, screenWidth, bandHei);
                }
                c++;
            }
            int ey = dy - screenHeight * 2;
            int tx = -(scrollX >> 16) * 32 >> 7; // 星空X偏移
            int cloudColor = 55621; // 星点位置与亮度的伪随机种子
            for (int y = 0; y < screenWidth / 2; y++) { // 共 screenWidth/2 颗星
                int rt = tx + cloudColor % (screenWidth * 2); // 星点X坐标
                cloudColor *= 98773;
                int m = ey + cloudColor % screenHeight; // 星点Y坐标
                cloudColor *= 22483;
                int f = (cloudColor & 0x63) + 64 + 128 - m * 128 / screenHeight; // 星点的亮度,上边亮下边暗
                f = Math.min(f, 255);
                cloudColor *= 93377;
                g.setColor((f << 16) + (f << 8) + f); // RGB三色亮度统一
                g.drawLine(rt, m, rt, m); // 画一个像素
            }
            if (dy > screenHeight) return; // 地面部分已移出屏幕
            g.translate(0, dy); // 其余内容随条带一起下移
        }
        int groundHeight = screenHeight > screenWidth ? 64 : 32; // 地面底色区域高度
        int groundSkyHSL = sunsetLevel ? 1800347 : 6868490; // 地面底色
        int groundColor = sunsetLevel ? 16735531 : 5887487; // 天空颜色
        g.setColor(groundSkyHSL);
        g.fillRect(0, screenHeight - groundHeight, screenWidth, groundHeight);

        int posY = screenHeight - groundHeight; // 当前层的底部位置

        int groundLayers = sunsetLevel ? 4 : 6; // 地面风景层数
        Image groundImgs[] = sunsetLevel ? sunsetLayers : forestLayers; // 地面风景图
        for (int l = 0; l < groundLayers; l++) {
            Image image = groundImgs[l];
            int layoutWidth = image.getWidth();
            int layoutHeight = image.getHeight();
            for (int x = (int) (-scrollX * 10L / (20 + l * 8) >> 16) % layoutWidth; // 视差偏移, 越靠上的层移动越慢
                 x < screenWidth;
                 x += layoutWidth) {
                g.drawImage(image, x, posY, Graphics.LEFT | Graphics.BOTTOM);
            }
            posY -= layoutHeight; // 下一层画在本层上方
        }
        if (sunsetLevel) {
            int x = (int) (-scrollX * 10L / 76 >> 16); // 最远层X偏移
            Image image = sunsetLayers[5];
            int bgWidth = image.getWidth();
            for (x %= bgWidth; x < screenWidth; x += bgWidth) {
                g.drawImage(image, x, posY, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawImage(sunsetLayers[4], screenWidth / 2, posY, Graphics.HCENTER | Graphics.BOTTOM); // 居中的图片
            posY -= image.getHeight();
        } else {
            int x = (int) (-scrollX * 10L / 76 >> 16); // 最远层X偏移
            for (int j = 0; j < 3; j++) { // 由下到上画3排图块
                int m = 20 - x / 32 % 20; // 当前列在 farTileLayout 中的位置
                for (int n = x % 32; n < screenWidth; n += 32) {
                    g.drawImage(farTileImages[farTileLayout[m % 20 + (2 - j) * 20] % 10], n, posY, Graphics.LEFT | Graphics.BOTTOM);
                    m++;
                }
                posY -= 32;
            }
        }
        g.setColor(groundColor);
        g.fillRect(0, 0, screenWidth, posY + 1); // 天空部分

        if (boostTimer != 0) g.translate(0, -dy); // 恢复平移
    }

    public static void paintMap(Graphics g) {
        int x1 = (scrollX >> 16) / 32; // x左上
        int y1 = (scrollY >> 16) / 32; // y左上
        int x2 = x1 + (screenWidth + 32 - 1) / 32; // x右下
        int y2 = y1 + (screenHeight + 32 - 1) / 32; // y右下
        if (x2 > mapWidth - 1) x2 = mapWidth - 1;
        if (y2 > mapHeight - 1) y2 = mapHeight - 1;
        int ichSelect = 0; // 是否遇到被顶起的块
        int selectX = 0; // 被顶起块的X像素
        int selectY = 0; // 被顶起块的Y像素
        for (int y = y1; y <= y2; y++) {
            int idx = y * mapWidth + x1;
            int px = x1 * 32;
            int py = y * 32;
            for (int x = x1; x <= x2; x++) {
                if (idx >= 0 && idx < tileMap.length) {
                    int ii = tileMap[idx] & 0xFF; // 取块Id
                    if (idx == highlightTile) { // 被顶起的块稍后单独画
                        ichSelect = 1;
                        selectX = px;
                        selectY = py;
                    } else if (ii != 0x14) {
                        g.drawImage(activeImages[ii], px, py, Graphics.TOP | Graphics.LEFT);
                    }
                }
                px += 32;
                idx++;
            }
        }
        if (ichSelect != 0) { // 画被顶起的块
            // The tile id of the cell above is drawn into the bumped cell first, behind the moving
            // tile. This needs highlightTile to be at least mapWidth, or the index goes negative.
            int ii = tileMap[highlightTile - mapWidth] & 0xFF; // 上一块id
            if (ii != 0x14) {
                g.drawImage(activeImages[ii], selectX, selectY, Graphics.TOP | Graphics.LEFT);
            }
            if (highlightUntil >= frameStartTime) {
                // The offset shrinks to zero as frameStartTime reaches highlightUntil. At 1024 ms
                // before that moment it is a full 32-pixel tile; at 512 ms it is 16.
                selectY += (highlightUntil - frameStartTime) * 32L / 1024; // 块的偏移
            }
            g.drawImage(activeImages[tileMap[highlightTile] & 0xFF], selectX, selectY, Graphics.TOP | Graphics.LEFT);
            if (highlightUntil < frameStartTime) { // 动画结束
                highlightTile = -1;
            }
        }
    }

    public static void paintForegroundTiles(Graphics g) {
        // 角色周围有标记的块时, 把角色附近的块重画在角色之上
        int tx = player.posX - 8192 >> 16; // 取最近块x
        int ty = (player.posY - player.height) - 8192 >> 16; // 取最近块y
        if ((getTileFlags(tx, ty) & 0x80000) != 0
                || (getTileFlags(tx + 1, ty) & 0x80000) != 0
                || (getTileFlags(tx, ty + 1) & 0x80000) != 0
                || (getTileFlags(tx + 1, ty + 1) & 0x80000) != 0) {
            for (int x = -1; x < 3; x++) {
                int px = (tx + x) * 32;
                for (int y = 0; y < 2; y++) {
                    int py = (ty + y) * 32 - 1;
                    int idx = (ty + y) * mapWidth + (tx + x);
                    if (idx >= 0 && idx < tileMap.length) {
                        int ii = tileMap[idx] & 0xFF; // 取块Id
                        if (ii != 0x14 && (itemFlags[ii] & 0x100000) == 0) {
                            g.drawImage(activeImages[ii], px, py, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
    }

    public static void paintObjects(Graphics g, Vector v, int start) {
        for (int i = v.size() - 1; i >= start; i--) {
            ((Actor) v.elementAt(i)).paint(g);
        }
    }

    public static void addScore(int score2) {
        int k = score2 * (1 + comboLevel / 5); // 按连击等级加成
        score += k;
        levelScore += k;
        // At most one extra life per call. With lives 3 the threshold is 300; 300 is then
        // taken off, and the next threshold is 400.
        if (score / 100 >= lives) { // 分数够了就加一条命
            score -= lives * 100;
            lives++;
            extraLifeSparkles.spawn(9, 0, 0, 4096, 4096, 48, 48, 16, 16, 700, 300, 0, 9);
        }
    }

    public static void breakBlock() {
        if (tileMap[placedTileY * mapWidth + placedTileX] != 0x14) {
            setTile(placedTileX, placedTileY, 0x14);
            dustEffects.spawn(10, (placedTileX << 16) + 32768, (placedTileY << 16) + 32768, 28672, 28672, 0, 0, 5000, 5000, 400, 199, -300, 200);
            if (player.velX == 0) {
                player.grounded = false;
            }
        }
    }

    public static void updateBackdrop(long dt) {
        long t1 = introTime;
        introTime += dt;
        // 0x1FF makes a 512 ms cycle, with one spawn per cycle when introTime reaches 255. A
        // single dt over 512 can skip a spawn.
        if ((t1 & 0x1FF) < 255 && (introTime & 0x1FF) >= 255) {
            backdropPuffs.spawn(
                    1, 65536 * screenWidth / 64, 65536 * screenHeight / 32,
                    65536 * screenWidth / 64, 0,
                    0, -100,
                    100, 100,
                    5000, 500, 0, 0);
        }
        backdropPuffs.update(dt);
        rankSparkles.update(dt);
        int rx = -64;
        int ry = screenHeight / 2 + 64;
        heroImageX = screenWidth / 2;
        heroImageY = 96;
        if (introTime < introDuration) { // 开场时从偏移位置移到中心
            heroImageX += rx;
            heroImageY += ry;
            heroImageX -= rx * introTime / introDuration;
            heroImageY -= ry * introTime / introDuration;
        }
        heroImageX += (ParticleSystem.sineTable[(int) (introTime / 20) & 0xFF] * 32) / 1024; // 叠加周期晃动
        heroImageX += (ParticleSystem.sineTable[(int) (introTime / 90) & 0xFF] * 32) / 256;
        heroImageY += (ParticleSystem.sineTable[(int) (introTime / 80) & 0xFF] * 32) / 256;
    }

    public static boolean upgradeRank(int selectId, int offset, int condition, int level) {
        // Each rank is one byte of levelRanks at the given bit offset. It only ever rises, and true
        // is returned only when it did.
        int oldRank = (levelRanks[selectId] >> offset) & 0xFF; // 取原排名
        int wPercent = offset == 24 ? 20 : 10; // 每级的百分比宽度
        int newRank = 0;
        if (condition >= level) {
            newRank = 3;
        } else if (condition >= level * (100 - wPercent) / 100) {
            newRank = 2;
        } else if (condition >= level * (100 - wPercent * 2) / 100) {
            newRank = 1;
        }
        if (newRank != 0 && newRank > oldRank) {
            levelRanks[selectId] &= 0xFFFFFFFF ^ (0xFF << offset); // 先清掉排名
            levelRanks[selectId] |= newRank << offset; // 再设置新排名
            return true;
        } else {
            return false;
        }
    }

    public static void showBonuses() {
        // Limited to 1 to 99 because levelRanks holds 100 entries. This runs every results frame.
        // Each check passes only once its counter has finished rolling, and the stored rank then
        // blocks a repeat, so each sparkle spawns once per improvement.
        if (currentLevel > 0 && currentLevel < 100) { // 有效关卡
            long dt = levelEndTime - levelStartTime; // 本关用时
            int y = fontHeight + 16;
            int x = screenWidth / 2 + 80;
            // For time the arguments are swapped: the parTimes value is the condition and the
            // elapsed time is the level. A finish at or under the table value therefore earns rank
            // 3.
            if (((shownTime >> 16) == dt) && upgradeRank(currentLevel, 0, parTimes[currentLevel], (int) dt)) {
                rankSparkles.spawn(7, (x + 32) * 65536 / 32, (y + 16) * 65536 / 32, 0, 0, 0, 0, 100, 100, 1200, 300, 0, 9);
            }
            if (((shownBlocks >> 16) == hitCount) && upgradeRank(currentLevel, 8, shownBlocks >> 16, blockTotal)) {
                rankSparkles.spawn(7, (x + 32) * 65536 / 32, (y + 16 + 35) * 65536 / 32, 0, 0, 0, 0, 100, 100, 1200, 300, 0, 9);
            }
            if (((shownCombo >> 16) == maxCombo) && upgradeRank(currentLevel, 24, shownCombo >> 16, comboTargets[currentLevel])) {
                rankSparkles.spawn(7, (x + 32) * 65536 / 32, (y + 16 + 70) * 65536 / 32, 0, 0, 0, 0, 100, 100, 1200, 300, 0, 9);
            }
        }
    }

    public static void updateTransition(long dt) { // 预览模式
        if (previewProgress > 0) {
            previewProgress -= dt;
            if (previewProgress < 0) {
                previewProgress = 0;
            }
        } else {
            fadeAmount += dt * 3 / 2 * wipeDirection;
            if (wipeDirection == 1 && fadeAmount > fadeMax) { // 区间[0,fadeMax]
                fadeAmount = fadeMax;
                applyTransition();
            } else if (wipeDirection == -1 && fadeAmount <= 0) { // 换向
                applyTransition();
            }
        }
    }

    public static void updateFinish(long dt) {
        long tx = (levelEndTime - levelStartTime) << 16;
        int ty = hitCount << 16;
        int tz = levelScore << 16;
        int aw = maxCombo << 16;
        if (shownTime < tx) { // 依次滚动显示各项结果
            long d = tx - shownTime;
            shownTime += dt * (100000 + d / 1000);
            if (shownTime > tx) {
                shownTime = tx;
            }
        } else if (shownBlocks < ty) {
            shownBlocks += dt * 2000;
            if (shownBlocks > ty) {
                shownBlocks = ty;
            }
        } else if (shownCombo < aw) {
            shownCombo += dt * 1000;
            if (shownCombo > aw) {
                shownCombo = aw;
            }
        } else {
            finished = true;
        }
        showBonuses();
    }

    public static void updateGame(long dt) {
        if (paused) {
            return;
        }
        if (retryOpen || resultsOpen || levelIntroOpen || gameOverOpen || levelSelectOpen) {
            updateBackdrop(dt);
        } else {
            if (!transitionActive) {
                introTime = 0;
                heroImageY = screenHeight * 2;
            }
        }
        if (checkpointReached) { // 按住时每200毫秒生成一个光标特效
            checkpointSparkTimer += dt;
            if (checkpointSparkTimer > 200) {
                checkpointSparkTimer -= 200;
                glowEffects.spawn(1, (checkpointTileX << 16) + 32768, (checkpointTileY << 16) + 32768, 0, 0, 0, 0, 75, 75, 1000, 200, 0, 9);
            }
        }
        glowEffects.update(dt);
        if (resultsOpen) {
            updateFinish(dt);
            return;
        }
        if (retryOpen || levelIntroOpen || gameOverOpen || levelSelectOpen) {
            return;
        }
        finished = false;
        if (boostHeld && boostArmed && boostTimer < 15000) {
            boostTimer += dt;
            if (boostTimer > 15000) {
                boostTimer = 15000;
            }
        }
        comboEffects.update(dt);
        extraLifeSparkles.update(dt);
        if (transitionActive) {
            updateTransition(dt);
            return;
        }
        levelClock += dt;
        if (placedTileTimer > 0) { // 延时破坏方块
            placedTileTimer -= dt;
            if (placedTileTimer <= 0) {
                placedTileTimer = 0;
                breakBlock();
            }
        }
        updatePlayer(dt);
        player.updatePhysics(dt);
        debrisEffects.update(dt);
        hitEffects.update(dt);
        dustEffects.update(dt);
        popEffects.update(dt);
        updateCamera(dt);
        helpSignId = -1;
        updateObjects(dt, enemyList, 0);
        tickObjects(dt, decorList, 0);
        updateShots(dt);
        collideShots();
        collideWithPlayer(enemyList);
    }

    public static void collideWithPlayer(Vector v) {
        for (int i = v.size() - 1; i >= 0; i--) {
            ((Actor) v.elementAt(i)).collideWith(player);
        }
    }

    public static void tickObjects(long dt, Vector v, int start) {
        for (int i = v.size() - 1; i >= start; i--) {
            ((Actor) v.elementAt(i)).act(dt);
        }
    }

    public static void updateObjects(long dt, Vector v, int start) {
        for (int i = v.size() - 1; i >= start; i--) {
            Actor o = ((Actor) v.elementAt(i));
            o.act(dt);
            o.move(dt);
        }
    }

    public static void updateWander(long dt) {
        if (umbrellaToggleWait <= 0) {
            // Wait of 5000 to 21383 ms between toggles of Actor.umbrellaOpen. The mask keeps the
            // random part non-negative.
            umbrellaToggleWait = 5000 + (ParticleSystem.random.nextInt() & 0x3FFF);
        }
        if (player.grounded) {
            umbrellaToggleWait -= dt;
            if (umbrellaToggleWait <= 0) {
                Actor.umbrellaOpen = !Actor.umbrellaOpen;
                return;
            }
            if (wanderPause > 0) {
                wanderPause -= dt;
            } else {
                int fx = wanderRight ? 32768 + player.width : -32768;
                if ((getTileFlags(player.posX + fx >> 16,
                        player.posY + 16384 >> 16) & 0x100000) != 0) { // 前方有障碍时掉头
                    wanderRight = !wanderRight;
                    wanderPause = 1000 + (ParticleSystem.random.nextInt() & 0xFFF);
                    return;
                }
                if ((getTileFlags(player.posX + fx >> 16,
                        player.posY - 16384 >> 16) & 0x100) != 0) {
                    wanderRight = !wanderRight;
                    wanderPause = 1000 + (ParticleSystem.random.nextInt() & 0xFFF);
                    return;
                }
                player.velX = wanderRight ? 1500 : -1500;
            }
        }
    }

    public static void updateApproach(long dt) {
        // Aims for a point 0.625 tile left of goalActor, with a dead zone of an eighth of a tile
        // either side.
        int offset = Actor.goalActor.posX - player.posX - 40960;
        if (offset < -8192) {
            player.velX = -1500;
        } else if (offset > 8192) {
            player.velX = 1500;
        } else {
            player.velX = 0;
            player.facing = 0;
            long t1 = Actor.goalActor.timer;
            Actor.goalActor.timer -= dt;
            if (Actor.goalActor.timer <= -2000 && t1 > -2000) {
                storyScene = 4;
                startTransition(1, 7, -1, returnDoor, false);
            }
        }
    }

    public static void updatePlayer(long dt) {
        if (goalTouched) {
            updateApproach(dt);
            return;
        }
        if (player.grounded) {
            if (awaitingLanding) { // 首次落地时开始计时
                if (!checkpointReached) {
                    levelStartTime = levelClock;
                }
                addScore(0);
            }
            awaitingLanding = false;
        }
        if (UiItem.current != null && currentLevel == -1) { // 演示时自动行走
            updateWander(dt);
            return;
        }
        if (player.posY > (mapHeight + 4) << 16) { // 掉出地图
            player.onHit();
            return;
        } else if (awaitingLanding) {
            return;
        }
        if ((player.state == 4 && player.grounded) || player.timer > 500) {
            return;
        }
        if (shieldKeyHeld) {
            if (player.state != 14) {
                player.state = 14;
                player.timer = 150 + dt;
            }
            return;
        } else if (player.state == 14) {
            player.state = 1;
        }
        if (downKeyPressed) {
            downKeyPressed = false;
            if (!player.grounded) {
                if (player.state == 13) {
                    player.state = 4;
                } else {
                    player.state = 13;
                    Actor.umbrellaOpen = false;
                }
            }
        }
        if (downKeyHeld && player.grounded
                && (getTileFlags(player.posX >> 16, (player.posY + 1) >> 16) & 0x100000) != 0
                && (getTileFlags((player.posX + player.width - 1) >> 16, (player.posY + 1) >> 16) & 0x100000) != 0) {
            player.posY++; // 脚下两侧都是该类块时向下穿过
            player.grounded = false;
        }
        if (swipeKeyPressed || fireKeyPressed) {
            fireKeyPressed = false;
            swipeKeyPressed = false;
            if (player.state != 5) {
                player.state = 5;
                player.timer = 350;
                Actor.umbrellaOpen = false;
            }
        }
        if (leftKeyHeld) { // 向左加速
            if (player.grounded && player.velX > 0) {
                dustEffects.spawn((int) dt / 20, player.posX + player.width / 2, player.posY, player.width / 4, 0, 8000, 0, 4000, 1000, 400, 199, -300, 200);
            }
            if (player.state == 2) {
                player.state = 4;
                player.velY -= 5000;
                player.grounded = false;
            } else if (player.state == 0) {
                player.state = 1;
            }
            if (player.state == 3) {
                player.accelerate((int) (-10 * dt), -1500, 1500);
            } else {
                player.accelerate((int) (-10 * dt), -3600, 3600);
            }
        } else if (rightKeyHeld) { // 向右加速
            if (player.grounded && player.velX < 0) {
                dustEffects.spawn((int) dt / 20, player.posX + player.width / 2, player.posY, player.width / 4, 0, -8000, 0, 4000, 1000, 400, 199, -300, 200);
            }
            if (player.state == 2) {
                player.state = 4;
                player.velY -= 5000;
                player.grounded = false;
            } else if (player.state == 0) {
                player.state = 1;
            }
            if (player.state == 3) {
                player.accelerate((int) (10 * dt), -1500, 1500);
            } else {
                player.accelerate((int) (10 * dt), -3600, 3600);
            }
        }
        if (umbrellaKeyPressed) {
            if (player.state == 13) {
                player.state = 4;
            }
            Actor.umbrellaOpen = !Actor.umbrellaOpen;
            if (!Actor.umbrellaOpen) {
                savedUmbrellaOpen = false;
            }
            umbrellaKeyPressed = false;
        }
        // upKeyPressed is cleared only inside this block, so a press made in state 2 is kept until
        // that state ends.
        if ((upKeyPressed || jumpKeyPressed || jumpQueued) && player.state != 2) {
            if (player.grounded) { // 起跳
                if (jumpQueued) {
                    Actor.umbrellaOpen = false;
                    jumpQueued = false;
                }
                if (player.rider != null) {
                    player.velY = -625 + player.rider.weight * 5;
                } else {
                    player.velY = -625;
                    savedUmbrellaOpen = Actor.umbrellaOpen;
                }
                player.grounded = false;
            } else if (jumpKeyPressed) {
                if (player.state == 13) {
                    player.state = 4;
                }
                Actor.umbrellaOpen = !Actor.umbrellaOpen;
                if (!Actor.umbrellaOpen) {
                    savedUmbrellaOpen = false;
                }
                if (Actor.umbrellaOpen) { // 落地后再起跳一次
                    // jumpQueued doubles as a queued jump. It passes the jump test above on the
                    // next grounded frame and is cleared there.
                    jumpQueued = true;
                }
            }
            upKeyPressed = false;
        }
        jumpKeyPressed = false;
    }

    /**
     * 获取指定格子的块属性标志
     *
     * @param x 格子x
     * @param y 格子y
     * @return 块属性标志
     */
    public static int getTileFlags(int x, int y) {
        // Out-of-map cells therefore return itemFlags[0].
        return itemFlags[getTileIndex(x, y)];
    }

    /**
     * 获取指定格子的块id
     *
     * @param x 格子x
     * @param y 格子y
     * @return 块id, 越界时为0
     */
    public static int getTileIndex(int x, int y) {
        int index = y * mapWidth + x;
        if (index >= 0 && index < tileMap.length) {
            return (tileMap[index] & 0xFF);
        } else {
            return 0;
        }
    }

    public static Image[] images;

    /**
     * Builds the level with id i. Most cases load a map resource first and then place sprites with
     * createSprite. The ids are -1, labels grouped in tens (11-13, 21-24, 31-35, 41-44, 51-54,
     * 61-65, 71-74, 81-84, 91-95), 666 and 1001-1004. This method only ever sets bossActive,
     * sunsetLevel and the boost flags to true, and imageMode to 1. It never clears them, so values
     * from an earlier call persist unless they are reset elsewhere before the next call.
     */
    public static void loadLevel(int i) {
        switch (i) {
        case -1:
            loadMap("/level_pick");
            createSprite(1536, 16, 15, 1, 0);
            createSprite(2560, 23, 22, 1, 0);
            createSprite(2816, 39, 19, 0, 0);
            createSprite(2816, 26, 27, 0, 0);
            createSprite(3584, 14, 15, 11, 1);
            createSprite(3584, 20, 16, 21, 0);
            createSprite(3584, 25, 17, 31, 0);
            createSprite(3584, 31, 14, 41, 0);
            createSprite(3584, 36, 22, 51, 0);
            createSprite(3584, 29, 25, 61, 0);
            createSprite(3584, 16, 23, 71, 0);
            createSprite(3840, 10, 24, 81, 0);
            createSprite(3840, 5, 27, 91, 0);
            createSprite(3584, 21, 6, 1002, 1);
            createSprite(3584, 36, 6, 1001, 1);
            createSprite(3584, 18, 29, 1003, 1);
            createSprite(3584, 2, 5, 1004, 1);
            break;

        case 11:
            loadMap("/level_01");
            createSprite(3072, 25, 12, 0, 1);
            createSprite(3072, 40, 10, 0, 1);
            createSprite(3072, 67, 5, 0, 1);
            createSprite(3072, 85, 8, 0, 1);

            createSprite(4608, 17, 11, 2, 0);
            createSprite(4608, 50, 12, 1, 0);
            createSprite(4608, 81, 9, 3, 0);

            createSprite(4352, 32, 11, 0, 0);
            createSprite(3584, 95, 7, 12, 1);
            break;

        case 12:
            loadMap("/level_02");
            createSprite(2816, 58, 12, 0, 0);

            createSprite(3072, 41, 11, 0, 1);

            createSprite(3072, 69, 11, 0, 0);
            createSprite(3072, 81, 5, 0, 1);
            createSprite(3072, 88, 12, 0, 1);
            createSprite(3072, 98, 10, 0, 1);

            createSprite(4608, 13, 6, 5, 0);

            createSprite(4608, 44, 12, 11, 0);

            createSprite(4608, 69, 11, 10, 0);

            createSprite(4352, 61, 12, 0, 0);

            createSprite(3584, 103, 9, 13, 1);

            break;

        case 13:
            // sunsetLevel is set before loadMap, here and in cases 32, 43, 51, 53, 65, 72, 73 and
            // 83. All other cases leave its current value untouched.
            sunsetLevel = true;
            loadMap("/level_03");
            createSprite(2560, 39, 12, 1, 0);
            createSprite(2816, 47, 12, 0, 0);
            createSprite(2560, 90, 12, 1, 0);
            createSprite(2560, 54, 12, 1, 0);
            createSprite(2560, 72, 12, 1, 0);
            createSprite(2816, 77, 10, 0, 0);

            createSprite(3072, 9, 12, 0, 1);
            createSprite(3072, 15, 12, 0, 1);
            createSprite(3072, 20, 6, 0, 1);

            createSprite(3072, 50, 12, 0, 1);
            createSprite(3072, 69, 12, 0, 1);

            createSprite(4608, 18, 6, 7, 0);

            createSprite(4608, 37, 12, 6, 0);
            createSprite(4608, 59, 10, 15, 0);

            createSprite(1792, 98, 7, 0, 0);
            break;

        case 21:
            loadMap("/level_04");
            createSprite(2816, 48, 11, 0, 0);
            createSprite(2816, 82, 12, 0, 0);

            createSprite(2304, 38, 6, 0, 1);
            createSprite(3072, 42, 13, 0, 1);
            createSprite(2304, 54, 12, 0, 1);
            createSprite(2304, 69, 12, 0, 1);

            createSprite(2304, 89, 9, 0, 0);
            createSprite(2304, 35, 6, 0, 1);

            createSprite(4608, 8, 9, 12, 0);
            createSprite(4608, 28, 6, 4, 0);

            createSprite(3840, 101, 10, 22, 1);
            break;

        case 22:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_05");
            createSprite(4096, 7, 12, 6, 0);

            createSprite(2304, 19, 13, 0, 1);
            createSprite(2304, 18, 6, 0, 1);

            createSprite(3072, 24, 8, 0, 1);
            createSprite(2304, 25, 12, 0, 1);
            createSprite(2304, 39, 11, 0, 1);
            createSprite(3072, 60, 12, 0, 0);

            createSprite(3072, 76, 12, 0, 1);

            createSprite(4352, 14, 10, 0, 0);
            createSprite(4352, 30, 9, 0, 0);
            createSprite(4352, 73, 10, 0, 0);

            createSprite(3584, 96, 8, 23, 1);
            break;

        case 23:
            loadMap("/level_31");
            createSprite(2304, 11, 7, 0, 1);
            createSprite(2304, 14, 6, 0, 1);
            createSprite(2304, 27, 9, 0, 0);

            createSprite(3072, 22, 8, 0, 1);
            createSprite(2816, 27, 9, 0, 0);
            createSprite(3072, 45, 6, 0, 1);

            createSprite(3072, 64, 8, 0, 1);
            createSprite(4864, 71, 9, 0, 0);
            createSprite(3072, 93, 6, 0, 1);
            createSprite(3072, 108, 9, 0, 1);

            createSprite(2304, 110, 7, 0, 1);
            createSprite(2816, 110, 7, 0, 0);
            createSprite(3072, 119, 7, 0, 1);

            createSprite(4608, 65, 8, 16, 0);
            createSprite(4352, 36, 7, 0, 0);
            createSprite(3584, 148, 4, 24, 1);
            break;

        case 24:
            loadMap("/level_06");
            createSprite(2816, 10, 15, 0, 0);
            createSprite(2816, 32, 14, 0, 0);

            createSprite(2560, 37, 14, 1, 0);

            createSprite(2304, 19, 15, 0, 1);

            createSprite(3072, 47, 5, 0, 1);
            createSprite(3072, 73, 11, 0, 1);
            createSprite(2304, 92, 13, 0, 1);

            createSprite(4352, 39, 12, 0, 0);
            createSprite(1792, 97, 11, 0, 0);
            break;

        case 31:
            loadMap("/level_09");
            createSprite(2816, 39, 15, 0, 0);
            createSprite(2816, 42, 11, 0, 0);
            createSprite(2560, 48, 13, 1, 0);
            createSprite(2560, 61, 11, 1, 0);
            createSprite(2816, 69, 14, 0, 0);
            createSprite(2560, 101, 12, 1, 0);
            createSprite(2560, 122, 14, 1, 0);

            createSprite(2304, 20, 4, 0, 1);
            createSprite(2304, 29, 15, 0, 1);
            createSprite(2304, 32, 15, 0, 1);

            createSprite(3072, 26, 10, 0, 0);
            createSprite(3072, 38, 8, 0, 0);
            createSprite(2304, 54, 12, 0, 0);

            createSprite(2304, 79, 14, 0, 1);
            createSprite(2304, 81, 12, 0, 1);
            createSprite(3072, 113, 6, 0, 1);
            createSprite(3072, 131, 15, 0, 1);
            createSprite(3328, 9, 9, 0, 1);
            createSprite(3328, 31, 5, 0, 1);
            createSprite(3328, 36, 15, 0, 1);
            createSprite(3328, 67, 10, 0, 1);

            createSprite(3072, 73, 4, 0, 1);
            createSprite(3328, 74, 14, 0, 1);
            createSprite(3328, 82, 5, 0, 1);
            createSprite(4352, 32, 13, 0, 0);
            createSprite(3584, 148, 5, 32, 1);
            break;

        case 32:
            sunsetLevel = true;
            loadMap("/level_08");
            createSprite(2560, 35, 7, 1, 0);
            createSprite(2816, 87, 11, 0, 0);

            createSprite(3072, 8, 10, 0, 1);
            createSprite(2304, 44, 12, 0, 1);
            createSprite(2304, 46, 12, 0, 1);
            createSprite(3072, 36, 14, 0, 1);
            createSprite(3072, 59, 15, 0, 1);

            createSprite(2304, 88, 13, 0, 1);

            createSprite(3328, 26, 11, 0, 1);
            createSprite(3328, 36, 7, 0, 1);
            createSprite(3328, 86, 13, 0, 1);

            createSprite(3840, 97, 9, 33, 1);
            break;

        case 33:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_26");
            createSprite(4096, 19, 19, 4, 0);
            createSprite(2304, 37, 9, 0, 1);
            createSprite(4096, 34, 22, 7, 0);
            createSprite(4096, 62, 19, 7, 0);
            createSprite(4096, 10, 23, 3, 0);
            createSprite(3328, 6, 23, 0, 1);
            createSprite(3328, 29, 10, 0, 0);
            createSprite(3328, 55, 12, 0, 1);
            createSprite(3328, 63, 11, 0, 1);
            createSprite(4608, 8, 23, 9, 0);
            createSprite(4352, 65, 16, 0, 0);
            createSprite(3584, 65, 7, 34, 1);
            break;

        case 34:
            loadMap("/level_07");
            createSprite(2560, 9, 12, 1, 0);
            createSprite(2560, 55, 11, 1, 0);
            createSprite(2560, 76, 13, 1, 0);
            createSprite(2560, 71, 14, 1, 0);
            createSprite(2560, 97, 14, 1, 0);
            createSprite(2560, 98, 9, 1, 0);
            createSprite(2304, 33, 12, 0, 1);
            createSprite(2304, 91, 5, 0, 1);

            createSprite(3328, 7, 14, 0, 1);
            createSprite(3328, 12, 14, 0, 1);
            createSprite(3328, 18, 2, 0, 1);
            createSprite(3328, 27, 13, 0, 1);
            createSprite(3328, 42, 14, 0, 1);
            createSprite(3328, 60, 4, 0, 1);
            createSprite(3328, 83, 6, 0, 1);

            createSprite(3584, 93, 5, 35, 1);
            break;

        case 35:
            loadMap("/boss_04");
            bossActive = true;
            createSprite(5376, 21, 3, 0, 1);
            break;

        case 41:
            loadMap("/level_11");
            createSprite(2560, 25, 15, 1, 0);
            createSprite(2560, 14, 12, 1, 0);
            createSprite(2560, 60, 11, 2, 0);
            createSprite(2816, 58, 13, 0, 0);
            createSprite(2560, 75, 16, 0, 0);
            createSprite(2560, 78, 16, 0, 0);
            createSprite(2560, 81, 16, 0, 0);

            createSprite(2816, 89, 12, 0, 0);
            createSprite(3072, 56, 15, 0, 1);
            createSprite(3072, 65, 15, 0, 1);
            createSprite(2304, 100, 8, 0, 1);
            createSprite(3328, 20, 4, 0, 1);
            createSprite(3328, 52, 6, 0, 1);
            createSprite(3328, 57, 7, 0, 1);
            createSprite(3328, 96, 11, 0, 1);

            createSprite(4608, 8, 10, 13, 0);
            createSprite(4608, 19, 14, 14, 0);
            createSprite(4352, 50, 13, 0, 0);
            createSprite(3584, 95, 3, 42, 1);
            break;

        case 42:
            loadMap("/level_12");
            createSprite(2560, 29, 15, 1, 0);
            createSprite(2816, 25, 9, 0, 0);
            createSprite(2560, 74, 13, 1, 0);
            createSprite(2560, 52, 11, 1, 0);

            createSprite(2304, 11, 12, 0, 1);
            createSprite(2304, 28, 15, 0, 1);

            createSprite(3072, 43, 14, 0, 1);
            createSprite(3072, 61, 14, 0, 1);

            createSprite(2304, 97, 10, 0, 1);

            createSprite(3072, 33, 3, 0, 1);
            createSprite(3072, 69, 7, 0, 0);

            createSprite(3328, 7, 14, 0, 1);
            createSprite(3328, 28, 5, 0, 1);
            createSprite(3328, 51, 11, 0, 1);

            createSprite(3584, 91, 6, 43, 1);
            break;

        case 43:
            sunsetLevel = true;
            loadMap("/level_24");
            createSprite(2304, 20, 10, 0, 1);
            createSprite(2304, 15, 6, 0, 0);
            createSprite(2304, 31, 13, 0, 1);
            createSprite(2304, 27, 8, 0, 1);
            createSprite(2304, 24, 13, 0, 0);
            createSprite(2304, 54, 11, 0, 1);

            createSprite(3072, 46, 13, 0, 1);
            createSprite(3072, 63, 14, 0, 1);

            createSprite(2304, 61, 10, 0, 0);
            createSprite(2304, 66, 12, 0, 1);

            createSprite(3072, 71, 15, 0, 0);

            createSprite(2816, 83, 13, 0, 0);

            createSprite(3840, 98, 6, 44, 1);
            break;

        case 44:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_15");
            createSprite(4096, 1, 13, 6, 0);
            createSprite(4096, 14, 15, 3, 0);
            createSprite(4096, 21, 15, 10, 0);
            createSprite(2816, 9, 13, 0, 0);
            createSprite(4096, 37, 15, 7, 0);
            createSprite(4096, 44, 15, 5, 0);
            createSprite(4096, 49, 15, 6, 0);
            createSprite(4096, 55, 15, 6, 0);
            createSprite(4096, 61, 15, 6, 0);
            createSprite(2816, 68, 13, 0, 0);
            createSprite(2816, 69, 10, 0, 0);
            createSprite(4096, 71, 15, 6, 0);
            createSprite(4096, 77, 15, 6, 0);
            createSprite(4096, 83, 15, 6, 0);
            createSprite(4096, 89, 15, 5, 0);
            createSprite(2304, 34, 10, 0, 1);
            createSprite(2304, 55, 9, 0, 1);
            createSprite(3328, 10, 13, 0, 1);
            createSprite(3328, 52, 15, 0, 1);
            createSprite(3328, 69, 13, 0, 1);
            createSprite(3328, 82, 15, 0, 0);
            createSprite(4352, 86, 13, 0, 0);
            createSprite(1792, 97, 11, 0, 0);
            break;

        case 51:
            sunsetLevel = true;
            loadMap("/level_13");
            createSprite(2560, 82, 12, 1, 0);
            createSprite(2816, 32, 14, 0, 0);
            createSprite(2816, 54, 14, 0, 0);
            createSprite(3072, 61, 9, 0, 1);
            createSprite(3072, 59, 3, 0, 1);
            createSprite(2304, 54, 3, 0, 1);
            createSprite(2304, 70, 2, 0, 1);
            createSprite(3072, 72, 15, 0, 1);
            createSprite(3072, 87, 7, 0, 1);
            createSprite(3328, 76, 6, 0, 0);
            createSprite(3328, 95, 7, 0, 1);
            createSprite(3584, 95, 5, 52, 1);
            break;

        case 52:
            loadMap("/level_14");
            createSprite(3072, 17, 7, 0, 0);
            createSprite(3072, 17, 7, 0, 0);
            createSprite(3072, 33, 14, 0, 1);
            createSprite(2560, 50, 15, 1, 0);
            createSprite(3072, 52, 15, 0, 1);
            createSprite(2304, 70, 6, 0, 1);
            createSprite(2304, 74, 4, 0, 1);
            createSprite(2304, 87, 9, 0, 1);
            createSprite(3072, 90, 12, 0, 1);
            createSprite(2816, 4, 11, 0, 0);
            createSprite(3328, 84, 12, 0, 1);
            createSprite(3584, 97, 9, 53, 1);
            break;

        case 53:
            sunsetLevel = true;
            loadMap("/level_25");
            createSprite(2304, 10, 13, 0, 1);
            createSprite(3072, 17, 5, 0, 1);
            createSprite(4864, 41, 14, 0, 1);
            createSprite(3072, 81, 10, 0, 1);
            createSprite(2816, 27, 14, 0, 0);
            createSprite(3328, 22, 9, 0, 1);
            createSprite(3328, 49, 9, 0, 1);
            createSprite(3840, 98, 11, 54, 1);
            break;

        case 54:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_16");
            createSprite(4096, 4, 15, 8, 0);
            createSprite(2816, 13, 14, 0, 0);
            createSprite(4096, 16, 12, 4, 0);
            createSprite(4096, 28, 14, 6, 0);
            createSprite(4096, 34, 14, 6, 0);
            createSprite(4096, 44, 14, 5, 0);
            createSprite(4096, 57, 14, 5, 0);
            createSprite(4096, 62, 14, 5, 0);
            createSprite(2816, 56, 14, 0, 0);
            createSprite(2816, 42, 14, 0, 0);

            createSprite(4096, 70, 15, 6, 0);
            createSprite(4096, 80, 15, 6, 0);
            createSprite(4096, 86, 15, 7, 0);

            createSprite(2304, 10, 11, 0, 1);
            createSprite(2304, 18, 5, 0, 0);
            createSprite(2816, 43, 10, 0, 0);

            createSprite(3328, 33, 9, 0, 1);
            createSprite(3328, 52, 7, 0, 1);
            createSprite(3328, 52, 12, 0, 1);

            createSprite(5120, 92, 8, 0, 1);

            createSprite(4352, 61, 13, 0, 0);
            createSprite(1792, 97, 8, 0, 0);
            break;

        case 61:
            loadMap("/level_10");
            createSprite(2560, 11, 49, 1, 0);
            createSprite(2304, 8, 47, 0, 1);
            createSprite(2560, 22, 45, 1, 0);
            createSprite(2560, 7, 12, 1, 0);
            createSprite(2816, 21, 31, 0, 0);
            createSprite(2304, 10, 36, 0, 0);
            createSprite(3328, 17, 42, 0, 1);
            createSprite(3328, 6, 34, 0, 0);
            createSprite(3328, 15, 15, 0, 0);
            createSprite(3328, 13, 5, 0, 0);
            createSprite(3584, 22, 6, 62, 1);
            break;

        case 62:
            loadMap("/level_28");
            createSprite(2304, 11, 17, 0, 1);
            createSprite(3072, 7, 17, 0, 1);
            createSprite(3072, 19, 17, 0, 1);
            createSprite(2816, 19, 15, 0, 0);
            createSprite(2560, 4, 11, 1, 0);
            createSprite(3072, 10, 6, 0, 1);
            createSprite(2304, 16, 5, 0, 1);
            createSprite(2304, 27, 7, 0, 1);
            createSprite(4864, 47, 12, 0, 1);
            createSprite(2304, 68, 13, 0, 1);
            createSprite(3072, 79, 14, 0, 1);
            createSprite(2816, 81, 18, 0, 0);
            createSprite(3840, 88, 5, 63, 1);
            break;

        case 63:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_18");
            createSprite(4096, 4, 22, 7, 0);
            createSprite(4096, 14, 22, 6, 0);
            createSprite(2816, 21, 22, 0, 0);
            createSprite(2816, 21, 19, 0, 0);
            createSprite(2816, 21, 16, 0, 0);
            createSprite(2816, 21, 13, 0, 0);
            createSprite(2816, 13, 13, 0, 0);
            createSprite(2304, 7, 9, 0, 0);

            createSprite(5120, 23, 3, 0, 1);
            createSprite(5120, 37, 12, 0, 1);
            createSprite(3840, 31, 18, 64, 1);
            createSprite(4352, 5, 20, 0, 0);
            createSprite(4352, 9, 20, 0, 0);
            break;

        case 64:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_19");
            createSprite(4096, 10, 15, 3, 0);
            createSprite(2816, 16, 14, 0, 0);
            createSprite(2816, 18, 14, 0, 0);
            createSprite(2816, 20, 14, 0, 0);
            createSprite(2816, 22, 14, 0, 0);
            createSprite(2816, 24, 14, 0, 0);
            createSprite(2816, 26, 14, 0, 0);
            createSprite(2816, 26, 11, 0, 0);
            createSprite(2816, 26, 8, 0, 0);

            createSprite(2816, 37, 14, 0, 0);
            createSprite(4096, 41, 14, 4, 0);
            createSprite(4096, 47, 14, 2, 0);

            createSprite(4096, 51, 11, 2, 0);
            createSprite(4096, 55, 9, 7, 0);

            createSprite(4096, 86, 15, 4, 0);
            createSprite(4096, 94, 14, 2, 0);

            createSprite(3072, 34, 4, 0, 1);
            createSprite(3072, 74, 13, 0, 1);

            createSprite(2304, 77, 10, 0, 1);
            createSprite(3328, 83, 14, 0, 0);
            createSprite(3328, 91, 14, 0, 0);

            createSprite(3584, 97, 11, 65, 1);
            break;

        case 65:
            sunsetLevel = true;
            loadMap("/boss_04");
            bossActive = true;
            createSprite(4864, 16, 8, 0, 0);
            createSprite(5632, 18, 4, 0, 1);
            break;

        case 71:
            loadMap("/level_21");
            createSprite(4864, 4, 14, 0, 0);

            createSprite(2304, 33, 14, 0, 1);
            createSprite(2304, 43, 15, 0, 1);
            createSprite(2304, 50, 15, 0, 1);
            createSprite(2304, 70, 15, 0, 0);
            createSprite(2304, 61, 6, 0, 0);
            createSprite(2304, 81, 4, 0, 0);
            createSprite(2304, 89, 7, 0, 0);

            createSprite(3328, 44, 9, 0, 1);
            createSprite(3328, 63, 13, 0, 1);
            createSprite(3328, 73, 12, 0, 0);
            createSprite(3328, 19, 14, 0, 1);
            createSprite(3328, 103, 15, 0, 1);
            createSprite(3328, 96, 15, 0, 0);
            createSprite(3328, 106, 3, 0, 0);
            createSprite(4352, 43, 13, 0, 0);
            createSprite(3584, 112, 3, 72, 1);
            break;

        case 72:
            sunsetLevel = true;
            loadMap("/level_27");
            createSprite(2304, 8, 17, 0, 1);
            createSprite(2304, 11, 10, 0, 0);
            createSprite(2304, 21, 5, 0, 1);
            createSprite(3072, 25, 3, 0, 1);

            createSprite(4864, 34, 16, 0, 1);
            createSprite(2304, 62, 17, 0, 1);
            createSprite(2304, 76, 16, 0, 1);
            createSprite(3072, 74, 18, 0, 1);
            createSprite(3072, 82, 14, 0, 1);
            createSprite(2816, 82, 12, 0, 0);

            createSprite(3328, 50, 15, 0, 1);
            createSprite(3328, 58, 17, 0, 1);

            createSprite(3584, 83, 4, 73, 1);
            break;

        case 73:
            sunsetLevel = true;
            loadMap("/level_22");
            createSprite(3072, 8, 14, 0, 1);
            createSprite(2304, 17, 14, 0, 1);
            createSprite(2304, 25, 9, 0, 1);
            createSprite(3072, 45, 14, 0, 1);
            createSprite(2304, 48, 14, 0, 1);
            createSprite(2304, 56, 6, 0, 1);
            createSprite(2304, 66, 2, 0, 1);
            createSprite(3072, 72, 3, 0, 1);
            createSprite(3072, 101, 9, 0, 1);
            createSprite(2816, 104, 10, 0, 0);
            createSprite(2816, 104, 14, 0, 0);

            createSprite(3328, 23, 11, 0, 1);
            createSprite(3328, 19, 5, 0, 0);
            createSprite(3328, 71, 14, 0, 1);
            createSprite(3328, 85, 14, 0, 1);

            createSprite(3840, 117, 5, 74, 1);
            break;

        case 74:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_17");
            createSprite(4096, 32, 14, 3, 0);
            createSprite(4096, 38, 15, 5, 0);
            createSprite(4096, 43, 15, 6, 0);
            createSprite(4096, 49, 15, 6, 0);
            createSprite(4096, 55, 15, 6, 0);
            createSprite(4096, 61, 15, 6, 0);
            createSprite(4096, 67, 15, 6, 0);
            createSprite(4096, 73, 15, 3, 0);
            createSprite(4096, 85, 15, 7, 0);
            createSprite(3072, 8, 13, 0, 1);
            createSprite(2304, 13, 11, 0, 1);
            createSprite(3072, 24, 14, 0, 1);
            createSprite(3072, 63, 13, 0, 1);
            createSprite(3072, 67, 15, 0, 1);
            createSprite(3072, 80, 13, 0, 1);
            createSprite(2816, 20, 13, 0, 0);
            createSprite(1792, 97, 10, 0, 0);
            break;

        case 81:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_29");
            createSprite(4096, 9, 15, 6, 0);
            createSprite(4096, 15, 15, 5, 0);
            createSprite(4096, 25, 11, 5, 0);
            createSprite(4096, 30, 11, 6, 0);
            createSprite(4096, 47, 18, 6, 0);
            createSprite(4096, 53, 18, 7, 0);
            createSprite(4096, 64, 18, 8, 0);

            createSprite(2816, 85, 15, 0, 0);
            createSprite(2304, 7, 6, 0, 0);
            createSprite(3072, 21, 11, 0, 1);
            createSprite(2304, 23, 6, 0, 0);
            createSprite(3072, 45, 18, 0, 1);
            createSprite(2304, 53, 5, 0, 0);
            createSprite(2304, 79, 4, 0, 1);
            createSprite(2304, 87, 17, 0, 1);
            createSprite(3072, 83, 18, 0, 1);

            createSprite(4352, 12, 12, 0, 0);
            createSprite(4352, 71, 16, 0, 0);

            createSprite(3584, 88, 11, 82, 1);
            break;

        case 82:
            loadMap("/level_23");
            createSprite(3072, 27, 14, 0, 1);
            createSprite(2304, 22, 14, 0, 0);
            createSprite(2304, 37, 6, 0, 1);
            createSprite(3072, 46, 15, 0, 0);
            createSprite(3072, 74, 11, 0, 0);
            createSprite(2304, 97, 9, 0, 1);
            createSprite(2304, 88, 6, 0, 0);
            createSprite(2304, 83, 4, 0, 0);

            createSprite(3328, 9, 14, 0, 1);
            createSprite(3328, 10, 5, 0, 1);
            createSprite(3328, 46, 9, 0, 1);
            createSprite(3328, 80, 11, 0, 1);
            createSprite(3328, 95, 13, 0, 1);

            createSprite(3584, 93, 3, 83, 1);
            break;

        case 83:
            sunsetLevel = true;
            loadMap("/level_32");
            createSprite(2304, 12, 13, 0, 1);
            createSprite(3072, 8, 13, 0, 1);

            createSprite(4864, 29, 11, 0, 0);
            createSprite(3072, 53, 9, 0, 1);
            createSprite(3072, 63, 12, 0, 1);
            createSprite(2304, 66, 10, 0, 1);

            createSprite(3328, 17, 8, 0, 1);
            createSprite(3840, 118, 10, 84, 1);
            break;

        case 84:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_20");
            createSprite(2304, 5, 14, 0, 1);
            createSprite(2304, 8, 14, 0, 1);
            createSprite(3072, 28, 13, 0, 1);

            createSprite(2304, 73, 5, 0, 0);
            createSprite(2304, 71, 14, 0, 0);
            createSprite(2304, 93, 11, 0, 1);

            createSprite(3328, 10, 8, 0, 0);
            createSprite(3328, 19, 12, 0, 1);
            createSprite(3328, 15, 4, 0, 1);
            createSprite(3328, 37, 13, 0, 1);
            createSprite(3328, 33, 5, 0, 1);
            createSprite(1792, 97, 7, 0, 0);
            break;

        case 91:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_30");
            createSprite(4096, 3, 16, 4, 0);
            createSprite(4096, 9, 16, 4, 0);
            createSprite(4096, 13, 16, 5, 0);
            createSprite(4096, 53, 16, 5, 0);
            createSprite(4096, 60, 16, 8, 0);

            createSprite(2816, 72, 10, 0, 0);
            createSprite(2304, 11, 13, 0, 1);
            createSprite(2304, 21, 10, 0, 1);
            createSprite(2304, 26, 8, 0, 1);
            createSprite(2304, 5, 6, 0, 0);
            createSprite(3072, 27, 8, 0, 0);
            createSprite(3072, 33, 8, 0, 0);
            createSprite(3072, 39, 8, 0, 0);
            createSprite(2304, 72, 12, 0, 1);
            createSprite(2304, 78, 6, 0, 1);

            createSprite(2816, 50, 11, 0, 0);

            createSprite(3328, 51, 11, 0, 1);
            createSprite(3328, 8, 3, 0, 1);
            createSprite(3328, 18, 3, 0, 1);
            createSprite(3328, 42, 15, 0, 1);
            createSprite(3840, 87, 6, 92, 1);
            break;

        case 92:
            imageMode = 1;
            activeImages = caveTileImages;

            loadMap("/level_34");
            createSprite(4096, 16, 9, 5, 0);
            createSprite(2816, 38, 7, 0, 0);
            createSprite(4096, 59, 9, 9, 0);
            createSprite(4096, 101, 9, 6, 0);
            createSprite(2816, 125, 8, 0, 0);
            createSprite(4096, 138, 9, 4, 0);

            createSprite(2304, 15, 9, 0, 1);
            createSprite(2304, 25, 5, 0, 1);
            createSprite(3072, 23, 6, 0, 1);
            createSprite(3072, 38, 9, 0, 1);
            createSprite(2304, 45, 3, 0, 1);
            createSprite(3072, 50, 7, 0, 0);
            createSprite(2304, 71, 5, 0, 1);
            createSprite(2304, 100, 9, 0, 1);
            createSprite(3072, 132, 5, 0, 1);
            createSprite(3072, 135, 9, 0, 0);

            createSprite(3328, 96, 9, 0, 1);
            createSprite(3328, 63, 9, 0, 1);
            createSprite(3328, 109, 6, 0, 1);

            createSprite(4352, 137, 7, 0, 0);
            createSprite(3840, 148, 3, 93, 1);
            break;

        case 93:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/level_33");
            createSprite(2816, 28, 13, 0, 0);
            createSprite(2816, 28, 10, 0, 0);
            createSprite(4096, 43, 14, 5, 0);
            createSprite(2816, 41, 9, 0, 0);
            createSprite(2304, 15, 8, 0, 1);
            createSprite(2304, 10, 8, 0, 1);
            createSprite(3072, 20, 13, 0, 1);
            createSprite(2304, 42, 9, 0, 0);
            createSprite(2304, 46, 3, 0, 1);
            createSprite(2304, 62, 4, 0, 1);
            createSprite(3072, 67, 7, 0, 0);
            createSprite(3072, 85, 6, 0, 1);

            createSprite(3328, 8, 14, 0, 1);
            createSprite(3328, 13, 3, 0, 0);
            createSprite(3328, 25, 2, 0, 1);
            createSprite(3328, 58, 6, 0, 1);
            createSprite(4352, 43, 12, 0, 0);

            createSprite(3840, 92, 10, 94, 1);
            break;

        case 94:
            imageMode = 1;
            activeImages = caveTileImages;

            loadMap("/level_35");
            createSprite(4096, 10, 15, 6, 0);
            createSprite(4096, 16, 15, 4, 0);
            createSprite(4096, 20, 15, 4, 0);
            createSprite(2816, 33, 12, 0, 0);
            createSprite(3328, 17, 15, 0, 1);
            createSprite(3328, 27, 8, 0, 0);
            createSprite(3328, 33, 12, 0, 1);
            createSprite(3328, 34, 5, 0, 0);
            createSprite(3328, 33, 2, 0, 1);
            createSprite(3328, 76, 8, 0, 1);
            createSprite(4352, 18, 13, 0, 0);
            createSprite(3584, 81, 4, 95, 1);
            break;

        case 95:
            loadMap("/boss_03");
            bossActive = true;
            createSprite(1536, 3, -2, 0, 0);
            createSprite(5888, 28, 9, 0, 1);
            break;

        case 666:
            // no map file: the map is filled with tile 20 and a single tile 55 is placed
            createSprite(1536, 10, -5, 1, 0);
            mapWidth = 20;
            mapHeight = 150;
            for (int i2 = 0; i2 < tileMap.length; i2++) {
                tileMap[i2] = 20;
            }
            tileMap[mapWidth * 5 + 10] = 55;
            boostTimer = 15000L;
            boostArmed = true;
            boostHeld = true;
            break;

        case 1001:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/bonus_01");
            createSprite(2816, 14, 14, 0, 0);
            createSprite(2816, 23, 26, 0, 0);
            createSprite(2816, 23, 23, 0, 0);
            createSprite(2816, 23, 20, 0, 0);
            createSprite(2816, 23, 17, 0, 0);
            createSprite(2816, 12, 22, 0, 0);
            createSprite(2816, 16, 21, 0, 0);
            createSprite(1792, 24, 11, 0, 0);
            break;

        case 1002:
            loadMap("/bonus_02");
            createSprite(1792, 29, 5, 0, 0);
            break;

        case 1003:
            imageMode = 1;
            activeImages = caveTileImages;
            loadMap("/bonus_03");
            createSprite(4096, 0, 11, 6, 0);
            createSprite(4096, 22, 15, 8, 0);
            createSprite(1792, 30, 4, 0, 0);
            break;

        case 1004:
            loadMap("/bonus_07");
            createSprite(1536, 9, -2, 0, 0);
            createSprite(2816, 1, 12, 0, 0);
            createSprite(2816, 1, 9, 0, 0);
            createSprite(1792, 23, 21, 0, 0);
            break;

        default:
            break;
        }
    }

	public static String[] texts = new String[53];
	public static Image currentImage;
	public static int[] valueTable = new int[100];
	public static int viewMode = 0;
	public static int bestScore = 0;
	public static int stageScore;
	public static int stageBonus;
	public static boolean showingResults = false;
	public static Vector objects = null;

	public static void placeTile(int x, int y, int tile) {
		int i = y * mapWidth + x;
		if (i >= 0 && i < tileMap.length && tileMap[i] == 20) {
			tileMap[i] = (byte) (tile & 255);
			placedTileX = x;
			placedTileY = y;
			placedTileTimer = 2000L;

			glowEffects.spawn(9, (x << 16) + 32768, (y << 16) + 32768, +0x3000,
					+0x3000, 3 << 4, 3 << 4, 4 << 2, 4 << 2, 700, 300, 0, 9);
		}
	}

	public static void setTile(int x, int y, int id) {
		int i = y * mapWidth + x;
		if (i >= 0 && i < tileMap.length) {
			tileMap[i] = (byte) (id & 255);
		}
	}

	public static void updateCamera(long dt) {
		int yOffset = 0, lookAhead = player.facing == 0 ? 2400000 : -2400000, lookAhead2 = 0;
		int targetViewX = ((player.posX + player.width / 2) << 5) - (screenWidth / 2 << 16)
				+ (player.velX << 5) * 40 + lookAhead;
		int targetViewY = (player.posY << 5) - ((screenHeight / 2) << 16) + ((player.velY << 5) * 10 << 4);
		if (currentLevel == 666 || UiItem.current == mainMenu) {
			yOffset = (UiItem.current == mainMenu ? -1 : 1) << 16 + 6;
			targetViewX -= lookAhead;
		}
		if (helpSignId != -1) {
			yOffset = yOffset - (((1 << 17) - (cameraPan > 0 ? cameraPan : -cameraPan)) << 5);
		}
		if (Actor.umbrellaOpen && !player.grounded) {
			lookAhead2 = 1 << 16 + 5;
		}
		setViewOffset(targetViewX, targetViewY + yOffset + lookAhead2);
		// Eases scroll toward targetScrollX/targetScrollY over 500 ms; for example, with dt=100,
		// scrollX=0 and a target of 1000 the result is 200.
		scrollX = (int) (((500L - dt) * scrollX + dt * targetScrollX) / 500L);
		scrollY = (int) (((500L - dt) * scrollY + dt * targetScrollY) / 500L);
		if (scrollX < 1) {
			scrollX = 1;
		}
		if (scrollY < 1) {
			scrollY = 1;
		}

		int maxScrollX = (mapWidth << 5) - screenWidth << 16;
		if (scrollX > maxScrollX) {
			scrollX = maxScrollX - 1;
		}

		int maxScrollY = (mapHeight << 5) - screenHeight << 16;
		if (scrollY > maxScrollY) {
			scrollY = maxScrollY - 1;
		}

	}

	public static void handleKey(int code, int action) {
		shieldKeyHeld = false;
		if (resultsOpen) {
			if (action == -5 || code == -6) {
				System.out.println(11222222);
				if (!finished) {
					shownTime = (levelEndTime - levelStartTime) << 16;
					shownBlocks = hitCount << 16;
					shownCombo = maxCombo << 16;
					showBonuses();
					saveRecord();
					finished = true;
				} else {
					startTransition(-1, transitionLevel == -1 ? 4 : 5, transitionLevel, transitionEntry, true);
				}
			}
			return;
		}
		if (levelIntroOpen || gameOverOpen) {
			if (action == -5 || code == -6) {
				System.out.println(111111111);
				startTransition(-1, 4, transitionLevel, transitionEntry, true);
			}
			return;
		}

		if (levelSelectOpen) {
			levelSelectMenu.handleInput(code, action);
			return;
		}
		if (retryOpen) {

			if (action == -5 || action == -3 || code == -7) {
				startTransition(-1, 4, -1, returnDoor, true);
			} else if (action == -4 || code == -6) {
				startTransition(-1, 4, currentLevel, -1, true);
			}
			return;
		}
		if (bestScore != 0 && action == -5) {
			bestScore = 1;
		}
		if (transitionActive) {
			return;
		}

		if (code == 35) {
			swipeKeyPressed = true;
		}
		System.out.println("222222222 keyCode=" + code);

		if (action == -3) {
			leftKeyHeld = true;
		} else if (action == -4) {
			rightKeyHeld = true;
		} else if (action == -1 || (code == -13 || code == -14)) {
			upKeyPressed = true;
			jumpKeyPressed = true;
		} else if (action == -2 || (code == -14 || code == -13)) {
			downKeyHeld = true;
			downKeyPressed = true;
		} else if (action == -5) {

			// Fires only when the player timer is under 200 and the key is not already down;
			// releaseKey clears fireKeyHeld, so one press triggers once.
			if (player.timer < 200L && !fireKeyHeld) {
				fireKeyPressed = true;
				fireKeyHeld = true;
			}
		} else if (code == 49 || action == 49) {
			upKeyPressed = true;
			jumpKeyPressed = true;
			leftKeyHeld = true;
		} else if (code == 51 || action == 51) {
			upKeyPressed = true;
			jumpKeyPressed = true;
			rightKeyHeld = true;
		} else if (code == 42 || code == -7 || action == 42) {
			shieldKeyHeld = true;
		} else if (code == 48 || action == 48) {
			umbrellaKeyPressed = true;
		}
	}

	public static void releaseKey(int code, int action) {
		// Cleared before every release, so shieldKeyHeld only lasts while a press handler sets it
		// again.
		shieldKeyHeld = false;
		if (action == -3) {
			leftKeyHeld = false;
		} else if (action == -4) {
			rightKeyHeld = false;
		} else if (action == -1) {
			upKeyPressed = false;
		} else if (action == -2) {
			downKeyHeld = false;
		} else if (action == -5) {
			fireKeyHeld = false;
		} else if (code == 42 || action == 42 || code == -6) {
			shieldKeyHeld = false;
		} else if (action == 49 || code == 49) {
			leftKeyHeld = false;
		} else if (action == 51 || code == 51) {
			rightKeyHeld = false;
		}
	}

	public static void openResource(String name) {
		dataStream = new DataInputStream(Main.instance.getClass().getResourceAsStream(name));
	}

	public static void closeResource() {
		try {
			dataStream.close();
			dataStream = null;
			readBuffer = null;
			System.gc();
		} catch (Throwable e) {
		}
	}

	public static byte[] readByteArray() {
		byte[] array = null;

		try {
			array = new byte[dataStream.readInt()];
			dataStream.readFully(array);
		} catch (Throwable e) {
		}

		return array;
	}

	public static int[] readIntArray() {
		int[] array = null;

		try {
			int count = dataStream.readInt() / 4;
			array = new int[count];
			for (int i = 0; i < count; ++i) {
				array[i] = dataStream.readInt();
			}

			return array;
		} catch (Throwable e) {
		}

		return array;
	}

	public static Image readImage() {
		Image image = null;

		try {
			int length = dataStream.readInt();
			if (readBuffer == null || readBuffer.length < length) {
				readBuffer = null;
				readBuffer = new byte[length];
			}

			dataStream.readFully(readBuffer, 0, length);
			image = Image.createImage(readBuffer, 0, length);
		} catch (Throwable e) {
		}

		Main.game.tickRepaint();
		return image;
	}

	public static final void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	public static Image loadImage(String filename) {
		Image newImage = null;
		try {
			newImage = Image.createImage(filename);
		} catch (Throwable t) {
		}
		return newImage;
	}

	/**
	 * Splits text into lines no wider than maxWidth; returns start/end index pairs, one pair per line.
	 * A backslash forces a line break.
	 */
	public static final short[] wrapText(int maxWidth, String text) {
		if (text == null) {
			return null;
		}
		int lineWidth = 0;
		int lineStart = 0;
		int wordWidth = 0;
		int spare = 0;
		int pos = 0;
		int lineCount = 0;
		// Every line moves the start on by at least one character, so a pair per character plus one
		// always fits; the result is trimmed to the pairs actually used.
		short[] ranges = new short[text.length() * 2 + 2];
		while (lineStart < text.length()) {
			char ch = text.charAt(pos);
			if (ch != '\\' && ch >= 'A' && ch <= 'z') {
				int end = pos;
				while (end < text.length() && ch >= 'A' && ch <= 'z' && text.charAt(end) != '\\') {
					ch = text.charAt(end++);
					wordWidth += charWidth(ch);
				}
				if (lineWidth + wordWidth <= maxWidth) {
					lineWidth += wordWidth;
					pos = end;
				} else {
					lineWidth = 0;
					ranges[lineCount * 2] = (short) lineStart;
					ranges[lineCount * 2 + 1] = (short) pos;
					lineCount++;
					lineStart = pos;
				}
				wordWidth = 0;
			} else if (ch == ' ' && lineCount != 0 && lineWidth == 0) {
				// skip a leading space on a wrapped line
				pos++;
				lineStart = pos;
			} else if (ch != '\\') {
				if (lineWidth + charWidth(ch) <= maxWidth) {
					lineWidth += charWidth(ch);
					pos++;
				} else {
					lineWidth = 0;
					ranges[lineCount * 2] = (short) lineStart;
					ranges[lineCount * 2 + 1] = (short) pos;
					lineCount++;
					lineStart = pos;
				}
			} else {
				lineWidth = 0;
				ranges[lineCount * 2] = (short) lineStart;
				ranges[lineCount * 2 + 1] = (short) pos;
				pos++;
				lineCount++;
				lineStart = pos;
			}
			System.out.println("");
			if (pos <= text.length() - 1) {
				continue;
			}
			if (lineStart < pos) {
				int unusedEnd = 0;
				ranges[lineCount * 2] = (short) lineStart;
				ranges[lineCount * 2 + 1] = (short) pos;
				lineCount++;
			}
			break;
		}
		System.out.println("used = " + lineCount * 2);
		short[] result = new short[lineCount * 2];
		System.arraycopy(ranges, 0, result, 0, lineCount * 2);
		for (int i = 0; result != null && i < result.length; i++) {
			System.out.println("       ret =" + result[i] + ":" + result[i + 1] + "="
					+ text.substring(result[i], result[i + 1]));
			i++;
		}
		return result;
	}

	public static int drawWrappedText(Graphics g, String text, short[] lines, int firstLine, int x, int y, int width,
			int height, boolean centered) {
		byte lineHeight = fontHeight;
		int clipY = g.getClipY();
		int clipBottom = clipY + g.getClipHeight();
		int offsetY = 0;
		int spacing = 2;
		int total = lines.length / 2;
		int count = lines.length / 2 - firstLine;
		if (count > total) {
			count = total;
		}
		if (centered) {
			int centerX = x + (width >>> 1);
			for (int line = firstLine; line < count + firstLine; line++) {
				int lineY = y + offsetY + (line - firstLine) * lineHeight;
				if (lineY + fontHeight > clipY && lineY < clipBottom) {
					int halfWidth = substringWidth(text, lines[line * 2], lines[line * 2 + 1] - lines[line * 2]) >>> 1;
					drawStringRange(g, text, lines[line * 2], lines[line * 2 + 1], centerX - halfWidth, lineY, 20);
				}
			}
			return count;
		}
		for (int line = firstLine; line < count + firstLine; line++) {
			int lineY = y + offsetY + (line - firstLine) * lineHeight;
			if (lineY + fontHeight > clipY && lineY < clipBottom) {
				drawStringRange(g, text, lines[line * 2], lines[line * 2 + 1], x, lineY, 20);
			}
		}
		return count;
	}

	public static void drawFrame(Graphics g, int x, int y, int w, int h, int fillColor, int outerColor,
			int innerColor, int borderColor, Image image, int imageX, int imageY) {
		g.setClip(x, y, w, h);
		if (fillColor != -1) {
			g.setColor(fillColor);
			g.fillRect(x, y, w - 1, h - 1);
		}
		g.setColor(borderColor);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(outerColor);
		g.setClip(x, y, w, h);
		// clipped so that only the top and left edges show
		g.drawRect(x, y, w + 1, h + 1);
		g.setColor(innerColor);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void drawBox(Graphics g, int x, int y, int w, int h, int fillColor, int outerColor,
			int innerColor, int borderColor) {
		drawFrame(g, x, y, w, h, fillColor, outerColor, innerColor, borderColor, null, 0, 0);
	}

	private static Font currentFont;

	private static Font[] fontCache;

	public static final void allocateFonts(int count) {
		fontCache = new Font[count];
	}

	public static final void chooseFont(int index, int face, int desiredHeight) {
		int unusedHeight = 0;
		Font font = fontCache[index] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int height;
		int maxHeight = height = fontCache[index].getHeight();
		boolean fontSupported = SoundCanvas.supportsFont(font);

		if (!fontSupported) {
			maxHeight = 0;
		}
		if (maxHeight > desiredHeight && fontSupported) {
			return;
		}

		Font candidate = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int candidateHeight = candidate.getHeight();
		fontSupported = SoundCanvas.supportsFont(candidate);

		if (!fontSupported) {
			maxHeight = 0;
		}
		if (maxHeight < desiredHeight && fontSupported) {
			maxHeight = candidateHeight;
			fontCache[index] = candidate;
		}

		Font lastCandidate = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		int lastHeight = lastCandidate.getHeight();
		fontSupported = SoundCanvas.supportsFont(lastCandidate);
		if (!fontSupported)
			maxHeight = 0;
		if (maxHeight < desiredHeight && fontSupported) {
			int maxHeight1 = lastHeight;
			fontCache[index] = lastCandidate;
		}

	}

	public static final int selectFont(int index) {
		if (index == fontIndex) {
			return index;
		}
		int previousFace = fontIndex;

		fontIndex = index;
		currentFont = fontCache[index];
		fontHeight = (byte) currentFont.getHeight();
		fontBaseline = (byte) currentFont.getBaselinePosition();
		fontSpacing = (fontHeight > screenHeight / 10) ? (fontHeight / 3) : (fontHeight / 2);

		return previousFace;
	}

	public static final int stringWidth(String str) {
		return (str == null) ? 0 : currentFont.stringWidth(str);
	}

	public static final int substringWidth(String str, int offset, int len) {
		return (str == null) ? 0 : currentFont.substringWidth(str, offset, len);
	}

	public static final int charWidth(char ch) {
		return currentFont.charWidth(ch);
	}
	public static byte fontBaseline;
	public static boolean glowEnabled = false;
	public static boolean grayText = false;
	public static boolean doubleHeightText = false;
	public static boolean disableSoftkeyLabels = false;

	/** Draws str from offset up to end with an outline and a vertical colour gradient. */
	private static final int drawStringShadowed(Graphics g, String str, int offset, int end, int x, int y, int anchor) {
		g.setFont(currentFont);
		int w = currentFont.stringWidth(str);
		int len = end - offset;
		if (renderMode == ST_ENTER_LEVEL) {
			g.setColor(0);
			g.drawSubstring(str, offset, len, x, y, anchor);
		} else {
			if (UiItem.dialogShowing && !UiItem.drawingButtons) {
				g.setColor(0);
				g.drawSubstring(str, offset, len, x, y, anchor);
			} else {
				g.setColor(glowEnabled ? ((128 + (ParticleSystem.sineTable[(int) frameStartTime / 2 & 255] / 2)) << 16)
						: 0);
				int anchorX = x;
				g.setClip(anchorX - screenWidth, y - fontHeight, screenWidth * 3, fontHeight * 3);
				g.drawSubstring(str, offset, len, x, y - 1, anchor);
				g.drawSubstring(str, offset, len, x - 1, y, anchor);
				g.drawSubstring(str, offset, len, x + 1, y, anchor);
				g.drawSubstring(str, offset, len, x, y + 1, anchor);

				if (grayText) {
					g.setColor(0x808080);
				} else if (glowEnabled) {
					g.drawSubstring(str, offset, len, x, y + 2, anchor);
					g.drawSubstring(str, offset, len, x + 1, y + 2, anchor);
					g.setColor(0xffffff);
				} else {
					g.setColor(0xfff9db);

					if (doubleHeightText) {
						g.setClip(anchorX - screenWidth, y - fontHeight, screenWidth * 3, fontHeight * 2 + fontHeight / 3);
					} else {
						g.setClip(anchorX - screenWidth, y - fontHeight, screenWidth * 3, fontHeight + fontHeight / 3);
					}
				}

				g.drawSubstring(str, offset, len, x, y, anchor);
				if (!glowEnabled && !grayText && !doubleHeightText) {
					g.setColor(0xffd859);
					g.setClip(anchorX - screenWidth, y + fontHeight / 3, screenWidth * 3, fontHeight / 3);
					g.drawSubstring(str, offset, len, x, y, anchor);
					g.setColor(0xff991d);
					g.setClip(anchorX - screenWidth, y + fontHeight / 3 * 2, screenWidth * 3, fontHeight);
					g.drawSubstring(str, offset, len, x, y, anchor);
				}

				g.setClip(0, 0, screenWidth, screenHeight);
			}
		}
		return w;
	}

	public static final int drawString(Graphics g, String str, int x, int y, int anchor) {
		return (str == null) ? 0 : drawStringShadowed(g, str, 0, str.length(), x, y, anchor);
	}

	public static final int drawStringRange(Graphics g, String str, int offset, int end, int x, int y, int anchor) {
		return (str == null) ? 0 : drawStringShadowed(g, str, offset, end, x, y, anchor);
	}
}
