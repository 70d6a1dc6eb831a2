import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * All game state is kept in static fields, so every instance and every thread shares one copy.
 * Creating a new instance does not reset any of them.
 */
public class GameWorld extends SoundCanvas implements Runnable, GameConstants {
    public static String messageStr = "";
    /**
     * This field is a constant, so classes that read it copy its value in when they are built.
     * Changing it means rebuilding those classes too.
     */
    public static final boolean DEBUG_SHOW_MISSED_TILES = false;
    public static long startTime = 0L;
    public static String inputText = "";
    public static String statusText = "";
    public static int levelWidth = 0;
    public static int levelHeight = 0;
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
    public static long holdStartTime;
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
    /**
     * Long.MIN_VALUE stands for "never". now - Long.MIN_VALUE overflows and comes out negative, so
     * an elapsed-time check must handle this value separately.
     */
    static long enemyCollideLastTime = Long.MIN_VALUE;
    // language names, resource folders and locale codes share one index
    public static final String[] m_MenuOption2 = {"\u7b80\u4f53\u4e2d\u6587", "English", "Deutsch", "Espa\u00f1ol",
            "Fran\u00e7ais", "Svenska", "Italiano"};
    public static final String[] lanPaths = {"/chs", "/english", "/deutsch", "/espanol", "/francais", "/svenska", "/italiano"};
    public static final String[] lanCodes = {"en", "en", "de", "es", "fr", "sv", "it"};
    /**
     * This array is sized 7 to match m_MenuOption2, lanPaths and lanCodes, as is languageIcons.
     * Adding a language means growing all five arrays together.
     */
    public static byte[] languageFlags = new byte[7];
    /**
     * This value indexes the language tables and must stay within 0 to 6.
     */
    public static byte languageIndex = 0;
    public static Image[] languageIcons = new Image[7];
    public static UiItem menuCB;
    /**
     * These are the same byte values as the lower-case rows of charcodePartition for keys 2 and 6
     * (97, 98, 99, -27, -28 and -10), so a change to either table means checking the other. The
     * negative entries are signed bytes for codes above 127.
     */
    private static byte[] mappingKey = {97, 98, 99, -27, -28, -10};
    private static String[] charsetData = {"ISO8859-1", "ISO8859_1", "ISO-8859-1", "ISO_8859_1", "8859_1", "8859-1"};
    private String tmp = new String("\u793a\u4f8b\u5de5\u4f5c\u5ba4");
    /**
     * getBytes() with no argument uses the platform default encoding, so the length and content of
     * bt can differ from one device to another.
     */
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
    public static byte[] tileMap = new byte[60];
    public static Image[] spike;
    public static Image[] mapWater;
    public static Image[] m_hithookStones;
    public static Image[] wing;
    public static Image m_btnReplay;
    public static Image[] m_bats;
    public static Image[] m_carrySpray;
    public static Image[] m_balls;
    public static Image[] hurtEffect;
    public static Image[] itemFrames;
    public static Image[] textFrames;
    public static Image[] titleFrames;
    public static Image titleIcon;
    public static Image m_btnMenu;
    public static Image[] settingFrames;
    public static Image[] bonus;
    public static Image[] arrowFrames;
    public static Image[] numberFrames;
    public static Image[] starFrames;
    public static Image[] bubbleFrames;
    public static Image[] explosionFrames;
    public static Image[] coinFrames;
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
    public static Image[] iconFrames;
    public static Image[] doorFrames;
    public static Image[] trapFrames;
    public static Image[] bossFrames;
    public static Image[] npcFrames;
    public static Image[] effectFrames;
    public static Image[] fireFrames;
    public static Image[] waterFrames;
    public static Animation playerAnim;
    public static Animation enemyAnim;
    public static Animation bossAnim;
    public static Animation npcAnim;
    public static Animation itemAnim;
    public static Animation effectAnim;
    public static Animation bulletAnim;
    public static Animation explosionAnim;
    public static Animation uiAnim;
    /**
     * stageCodes, wingDura and wingAtt hold 100 entries each on one shared index, the same length
     * as wingList and thinkingIdle. For example, index 11 gives code 12, duration 35000 and attack
     * 14. wingDura and wingAtt are non-zero at exactly the same indices, and stageCodes is
     * non-zero at each of those as well.
     */
    public static int[] stageCodes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 13, 21, 0, 0, 0, 0, 0, 0, 0, 22, 23, 24, 31, 0, 0, 0,
            0, 0, 0, 32, 33, 34, 35, 41, 0, 0, 0, 0, 0, 42, 43, 44, 51, 0, 0, 0, 0, 0, 0, 52, 53, 54, 61, 0, 0, 0, 0, 0,
            0, 62, 63, 64, 65, 71, 0, 0, 0, 0, 0, 72, 73, 74, 81, 0, 0, 0, 0, 0, 0, 82, 83, 84, 91, 0, 0, 0, 0, 0, 0,
            92, 93, 94, 95, 96, 0, 0, 0, 0};
    public static boolean[] m_dropItemState = new boolean[110];
    public static int[] wingList = new int[100];
    public static int[] wingDura = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 35000, 35000, 40000, 0, 0, 0, 0, 0, 0, 0, 35000, 35000,
            55000, 40000, 0, 0, 0, 0, 0, 0, 60000, 45000, 65000, 40000, 0, 0, 0, 0, 0, 0, 50000, 50000, 60000, 40000, 0,
            0, 0, 0, 0, 0, 35000, 35000, 50000, 40000, 0, 0, 0, 0, 0, 0, 60000, 45000, 55000, 45000, 0, 0, 0, 0, 0, 0,
            60000, 50000, 45000, 45000, 0, 0, 0, 0, 0, 0, 60000, 60000, 70000, 65000, 0, 0, 0, 0, 0, 0, 40000, 85000,
            65000, 100000, 0, 0, 0, 0, 0};
    public static int[] wingAtt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14, 19, 8, 0, 0, 0, 0, 0, 0, 0, 10, 18, 15, 42, 0, 0, 0,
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
    public static final int[] SHOOT_ANIM_X = {0, -12, -24, -1, 1, 0, -1, 0, 0, -1, 0, 0, 1, 33, -2, -1, 0, 0, 4, -11, -9, 14, -11,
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
    public static long invTimer = 0L;
    public static String prompt2 = null;
    public static int wei = 0;
    public static boolean top = false;
    public static int sect = 0;
    public static boolean starUp = false;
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
    /**
     * These lists are static and shared with the thread this Runnable runs on. Each Vector call is
     * synchronized on its own, but walking a list while another thread changes it still needs the
     * list locked for the whole loop.
     */
    public static Vector enemyList = new Vector();
    public static Vector bulletList = new Vector();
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
    /**
     * This field uses the same Long.MIN_VALUE sentinel as enemyCollideLastTime, and subtracting it
     * from a current time overflows in the same way.
     */
    public static long lastAttackTime = Long.MIN_VALUE;
    public static Image[] m_btnFrames;
    /**
     * Every value is an OR of single bits. For example, 4456704 = 0x400000 | 0x40000 | 0x100,
     * 2359552 = 0x200000 | 0x40000 | 0x100 and 1056768 = 0x100000 | 0x2000. An entry of 0 sets no
     * bit.
     */
    public static final int[] itemFlags = {1048576, 1056768, 1056768, 1056768, 1048576, 4456704, 256, 256, 256, 256, 4456704,
            256, 1048576, 256, 256, 256, 256, 256, 256, 256, 1048576, 1048576, 1048576, 1048576, 256, 4456704, 4456704,
            262400, 256, 4456704, 262400, 262400, 4456704, 4456704, 4456704, 2359552, 2359552, 2359552, 2359552,
            2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 0, 0, 0, 0, 0, 256, 256, 0, 0, 0, 2359552, 0, 0, 0, 0,
            2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 2359552, 1048576, 1048576,
            1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 1048576, 256, 4456704, 4456704, 4456704,
            4456704, 4456704, 4456704, 524288, 524288, 524288, 4456704, 4456704, 4456704, 4456704, 4456704, 256,
            4456704, 1048576, 1048576, 1048576, 262400};
    /**
     * final fixes only the array reference, so scoreHolder[0] can still change. As with the other
     * one-element holders, passing the array lets a method update the value its caller reads.
     */
    public static final int[] scoreHolder = {0};
    public static boolean canMove = true;
    public static boolean moveMap = false;
    public static boolean land = false;
    public static boolean door = false;
    public static long timer1;
    public static long effectTimer = 0L;
    public static boolean machineMan = false;
    public static Actor player;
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
    public static int energyLevel;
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
    public static int cameraX;
    public static int cameraY;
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
    /**
     * This table has the same 30 entries as fadeColors from index 9 (2114720) onward, and only the
     * first nine steps differ. Any index from 9 to 29 therefore gives the same colour in both
     * tables. 15623998 = 0xEE673E.
     */
    private static final int[] fadeColorsRed = {15623998, 14380881, 13136737, 11761008, 10319229, 8810632, 7235985, 5595287,
            3822492, 2114720, 1717655, 1320845, 923779, 592250, 327796, 327790, 262240, 327770, 262227, 262220, 196677,
            196663, 131119, 131113, 131106, 65564, 65556, 65549, 6, 0};
    public static long startTime2 = 0L;
    public static long currentTime1 = 0L;
    public static boolean needRepaint = true;
    public static boolean upSpecial = false;
    public static int flashCount = 0;
    public static int flashTimer = 0;
    public static Actor targetActor = null;
    /**
     * These lists stay null until they are assigned, and any use before then throws
     * NullPointerException.
     */
    public static Vector effectList = null;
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
    /**
     * Both entries refer to the very same INT_STRINGS array, so a change made through either index
     * shows through the other.
     */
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
}
