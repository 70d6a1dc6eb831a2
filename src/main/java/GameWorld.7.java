import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Holds the current level as static state: the tile map and its size, the image sets, the entity
 * list and several flags. loadLevel overwrites parts of this state for each level. Because the
 * fields are static, all instances share them.
 */
public class GameWorld extends SoundCanvas implements Runnable, ItemListener {
    public static Image[] caveTileImages;
    public static Image[] images;
    public static boolean bossActive = false;
    public static int imageMode = 0;
    public static boolean levelLoaded = false;
    public static boolean boostHeld = false;
    public static boolean boostArmed = false;
    public static long boostTimer = 0L;
    /**
     * One byte per cell. Case 666 indexes it as row*mapWidth+column and writes it without
     * allocating it first.
     */
    public static byte[] tileMap;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    /**
     * Cave cases point this at caveTileImages. No case in loadLevel assigns any other array to it.
     */
    public static Image[] activeImages;
    public static Vector entities = null;

    /**
     * Builds the level with id i. Most cases load a map resource first and then place sprites with
     * createSprite. The ids are -1, labels grouped in tens (11-13, 21-24, 31-35, 41-44, 51-54,
     * 61-65, 71-74, 81-84, 91-95), 666 and 1001-1004. This method only ever sets bossActive,
     * levelLoaded and the boost flags to true, and imageMode to 1. It never clears them, so values
     * from an earlier call persist unless they are reset elsewhere before the next call.
     */
    public static void loadLevel(int i) {
        switch (i) {
        // The fourth arguments 11, 21, 31, ... 91 and 1001-1004 in this case equal the first case
        // label of each group and the four bonus case labels.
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
            // The fourth argument 12 equals the label of the next case. Most stages end with a
            // 3584 or 3840 call whose fourth argument names another case of this switch (13 in
            // case 12, 22 in case 21, and so on). Keep these values matched to existing labels
            // when adding or renumbering cases.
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
            // levelLoaded is set before loadMap, here and in cases 32, 43, 51, 53, 65, 72, 73 and
            // 83. All other cases leave its current value untouched.
            levelLoaded = true;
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

            // No call in this case passes another case label as its fourth argument. The same
            // holds for cases 24, 44, 54, 74, 84 and the bonus cases, each of which ends with a
            // 1792 call. The boss cases 35, 65 and 95 also carry no such label.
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
            // imageMode and activeImages are set before loadMap, so the cave image set is already
            // selected while the map loads. Every case that sets one also sets the other. Cases
            // that set neither keep whatever the previous call left.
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
            levelLoaded = true;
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
            // bossActive is set after loadMap, here and in the other boss cases 65 and 95. It is
            // only ever set to true.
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
            levelLoaded = true;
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
            levelLoaded = true;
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
            levelLoaded = true;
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
            levelLoaded = true;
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
            levelLoaded = true;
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
            levelLoaded = true;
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
            levelLoaded = true;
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
            // The third argument may be negative. The same 1536 sprite type is also placed with a
            // negative third argument in cases 666 and 1004.
            createSprite(1536, 3, -2, 0, 0);
            createSprite(5888, 28, 9, 0, 1);
            break;

        case 666:
            // no map file: the map is filled with tile 20 and a single tile 55 is placed
            createSprite(1536, 10, -5, 1, 0);
            // The createSprite call above runs before mapWidth and mapHeight are set, so it sees
            // the values left by the previous load.
            mapWidth = 20;
            mapHeight = 150;
            // This case never calls loadMap, so it reuses whatever tileMap array already exists; a
            // null tileMap throws NullPointerException here. The loop fills the whole array, which
            // may be longer than the 20*150 = 3000 cells the new size implies.
            for (int i2 = 0; i2 < tileMap.length; i2++) {
                tileMap[i2] = 20;
            }
            // mapWidth was set to 20 just above, so this index is 20*5+10 = 110 (row 5, column 10
            // when rows are mapWidth long). tileMap must therefore hold at least 111 entries.
            tileMap[mapWidth * 5 + 10] = 55;
            // The three boost fields are set only in this case. loadLevel never clears them, so
            // they stay set after a later call loads another level unless something else resets
            // them.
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

        // An unknown id loads no map and creates no sprites. tileMap, mapWidth, mapHeight and the
        // flags keep their earlier contents.
        default:
            break;
        }
    }

}
