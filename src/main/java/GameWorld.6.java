import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld extends SoundCanvas implements Runnable, ItemListener {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static long frameStartTime;
    public static int deathCounter = 0;
    public static boolean paused = false;
    private byte[] keyTableTmp = new String("示例工作室").getBytes();
    /**
     * Three rows of 20 entries, read by the tile strips in paintSky.
     */
    public static byte keyTable[] = new byte[60];
    public static Image[] digitImages;
    public static Image[] groundImages;
    public static Image[] buttonFrames;
    public static Image[] extraImages;
    public static Image panelImage;
    public static Image backdropImage;
    public static ParticleSystem bossSprite;
    public static ParticleSystem dummySprite;
    public static ParticleSystem fxCoin;
    public static ParticleSystem cursorRenderer;
    public static ParticleSystem dialogBox;
    public static ParticleSystem effectRenderer;
    public static ParticleSystem fxSpark;
    public static ParticleSystem aboutMenu;
    public static ParticleSystem creditMenu;
    public static int[] cellCodes = new int[100];
    public static int currentWeapon = 0;
    public static boolean levelLoaded = false;
    public static boolean boostHeld = false;
    public static boolean boostActive = false;
    public static long boostTimer = 0;
    public static boolean dragActive = false;
    public static long holdStartTime = 0;
    public static int cursorCol;
    public static int cursorRow;
    public static boolean actionDone = false;
    public static boolean confirmPending = false;
    public static boolean jumpPressed = false;
    public static boolean downHeld = false;
    public static boolean upPressed = false;
    public static boolean bonusActive = false;
    public static boolean actionTriggered = false;
    public static boolean confirmHeld = false;
    public static boolean backPressed = false;
    public static boolean toggleRequested = false;
    public static byte[] tileMap;
    public static Vector enemyList = new Vector();
    public static Vector effectList = new Vector();
    public static long elapsedTime = 0;
    public static int coinCount = 3;
    public static int score = 0;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    /**
     * -1 means no tile is being bumped; otherwise this is a cell index into tileMap.
     */
    public static int lastStage = -1;
    /**
     * The frameStartTime value at which the bump animation ends.
     */
    public static long lastDamageTime = Long.MIN_VALUE;
    public static Image[] activeImages;
    public static boolean firstLanding = true;
    public static boolean savedAttached = false;
    public static boolean bossDefeated = false;
    public static Actor player2;
    public static int cursorX;
    public static int cursorY;
    public static long bossStartTime = 0;
    public static int comboLevel = 0;
    public static int targetIndex = -1;
    public static boolean attractMode = false;
    public static int comboMultiplier = 1;
    public static int fadeAmount = 0;
    public static int previewProgress = 0;
    public static int fadeMax = 1500;
    public static long introDuration = 3000;
    public static long introTime;
    public static int cameraX;
    public static int cameraY;
    public static boolean dialogOpen = false;
    public static boolean helpOpen = false;
    public static boolean exitRequested2 = false;
    public static boolean ceilingHit = false;
    public static int exitCode = -1;
    public static long heroTimer;
    public static long finishTime;
    public static int hitCount;
    public static int effectIndex;
    public static int bulletIndex;
    public static int rankScore;
    public static boolean finished = false;
    public static boolean resultsShown = false;
    public static long scoreAnimX;
    public static int scoreAnimY;
    public static int bonusPoints;
    /**
     * One colour per sky band, with entry 0 for the lowest band. The 30 entries set the band count
     * in paintSky.
     */
    private static final int[] barrelCount = new int[]{5556470, 5093612, 4762339, 4365273, 3968463, 3571142, 3239869, 2843059, 2445993,
            2114720, 1717655, 1320845, 923779, 592250, 327796, 327790, 262240, 327770, 262227, 262220, 196677, 196663,
            131119, 131113, 131106, 65564, 65556, 65549, 6, 0};
    private static final int[] keyColorsAlt = new int[]{15623998, 14380881, 13136737, 11761008, 10319229, 8810632, 7235985, 5595287,
            3822492, 2114720, 1717655, 1320845, 923779, 592250, 327796, 327790, 262240, 327770, 262227, 262220, 196677,
            196663, 131119, 131113, 131106, 65564, 65556, 65549, 6, 0};
    public static long soundStartTime = 0;
    public static long soundEndTime = 0;
    public static boolean wanderRight = true;
    public static boolean autoSteer = false;
    public static Vector auxList = null;
    public static byte fontHeight;

    public static void paintSky(Graphics g) {
        int dy = 0; // 星空和颜色条带的整体下移量
        if (boostTimer != 0) { // 画背景颜色条带和星光
            int a[] = levelLoaded ? keyColorsAlt : barrelCount; // 条带颜色表
            // At the 15000 cap the bands have shifted by two screen heights, which keeps the band
            // loop within the 30 colours. A boostTimer above 15000 would index past the colour
            // table.
            dy = (int) (boostTimer * screenHeight * 2 / 15000);

            int c = 0; // 颜色索引
            // This is rounded up so the 30 bands always span at least twice the screen height.
            // With a height of 320, each band is (640 + 29) / 30 = 22 pixels.
            int bandHei = (screenHeight * 2 + a.length - 1) / a.length; // 每个条带的高度
            for (int y = dy - bandHei; y > -bandHei; y -= bandHei) {
                if (y < screenHeight) { // 画该条带
                    g.setColor(a[c]);
                    g.fillRect(0, y, screenWidth, bandHei);
                }
                c++;
            }
            int ey = dy - screenHeight * 2;
            // Pixel scroll (scrollX >> 16) times 32 over 128, so the stars drift at a quarter of
            // the scroll speed.
            int tx = -scrollX * 32 >> 23; // 星空X偏移
            int cloudColor = 55621; // 星点位置与亮度的伪随机种子
            for (int y = 0; y < screenWidth / 2; y++) { // 共 screenWidth/2 颗星
                int rt = tx + cloudColor % (screenWidth * 2); // 星点X坐标
                // The int products are meant to wrap, so the same seed gives the same star layout
                // every frame. A negative remainder can place a star outside the screen.
                cloudColor *= 98773;
                int m = ey + cloudColor % screenHeight; // 星点Y坐标
                cloudColor *= 22483;
                int f = (cloudColor & 0x63) + 64 + 128 - m * 128 / screenHeight; // 星点的亮度,上边亮下边暗
                cloudColor *= 93377;
                g.setColor((f << 16) + (f << 8) + f); // RGB三色亮度统一
                g.drawLine(rt, m, rt, m); // 画一个像素
            }
            // Returning before the translate leaves the Graphics origin untouched, so this path
            // needs no undo.
            if (dy > screenHeight) return; // 地面部分已移出屏幕
            g.translate(0, dy); // 其余内容随条带一起下移
        }
        int groundHeight = screenHeight > screenWidth ? 64 : 32; // 地面底色区域高度
        int groundSkyHSL = levelLoaded ? 1800347 : 6868490; // 地面底色
        int groundColor = levelLoaded ? 16735531 : 5887487; // 天空颜色
        g.setColor(groundSkyHSL);
        g.fillRect(0, screenHeight - groundHeight, screenWidth, groundHeight);

        int posY = screenHeight - groundHeight; // 当前层的底部位置

        int groundLayers = levelLoaded ? 4 : 6; // 地面风景层数
        Image groundImgs[] = levelLoaded ? buttonFrames : groundImages; // 地面风景图
        for (int l = 0; l < groundLayers; l++) {
            Image image = groundImgs[l];
            int layoutWidth = image.getWidth();
            int layoutHeight = image.getHeight();
            // Layer l moves at 10 / (20 + 8l) of the scroll: half speed for the lowest layer,
            // 10/60 for the sixth. The long product avoids int overflow. For non-negative scrollX
            // the remainder lies in (-width, 0], so the first copy starts at or left of the screen
            // edge.
            for (int x = (int) (-scrollX * 10L / (20 + l * 8) >> 16) % layoutWidth; // 视差偏移, 越靠上的层移动越慢
                 x < screenWidth;
                 x += layoutWidth) {
                g.drawImage(image, x, posY, Graphics.LEFT | Graphics.BOTTOM);
            }
            posY -= layoutHeight; // 下一层画在本层上方
        }
        if (levelLoaded) {
            // Same formula with divisor 76, about an eighth of the scroll, slower than every lower
            // layer.
            int x = (int) (-scrollX * 10L / 76 >> 16); // 最远层X偏移
            Image image = buttonFrames[5];
            int bgWidth = image.getWidth();
            for (x %= bgWidth; x < screenWidth; x += bgWidth) {
                g.drawImage(image, x, posY, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.drawImage(buttonFrames[4], screenWidth / 2, posY, Graphics.HCENTER | Graphics.BOTTOM); // 居中的图片
            posY -= image.getHeight();
        } else {
            int x = (int) (-scrollX * 10L / 76 >> 16); // 最远层X偏移
            for (int j = 0; j < 3; j++) { // 由下到上画3排图块
                // The column index wraps every 20 tiles of 32 pixels. Row (2 - j) is read, so the
                // bottom strip uses the last 20 entries.
                int m = 20 - x / 32 % 20; // 当前列在 keyTable 中的位置
                for (int n = x % 32; n < screenWidth; n += 32) {
                    byte b = keyTable[m % 20 + (2 - j) * 20];
                    g.drawImage(digitImages[b % 10], n, posY, Graphics.LEFT | Graphics.BOTTOM);
                    m++;
                }
                posY -= 32;
            }
        }
        g.setColor(groundColor);
        // The +1 overlaps the top layer by one pixel so no gap row shows between sky and scenery.
        g.fillRect(0, 0, screenWidth, posY + 1); // 天空部分

        if (boostTimer != 0) g.translate(0, -dy); // 恢复平移
    }

    public static void paintMap(Graphics g) {
        // scrollX and scrollY are pixels in 16.16 fixed point, and tiles are 32 pixels square.
        int x1 = (scrollX >> 16) / 32; // x左上
        int y1 = (scrollY >> 16) / 32; // y左上
        int x2 = x1 + (screenWidth + 32 - 1) / 32; // x右下
        int y2 = y1 + (screenHeight + 32 - 1) / 32; // y右下
        // Only the far edges are clamped. Cells left of or above the map are skipped by the index
        // test below.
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
                    if (idx == lastStage) { // 被顶起的块稍后单独画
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
            // tile. This needs lastStage to be at least mapWidth, or the index goes negative.
            int ii = tileMap[lastStage - mapWidth] & 0xFF; // 上一块id
            if (ii != 0x14) {
                g.drawImage(activeImages[ii], selectX, selectY, Graphics.TOP | Graphics.LEFT);
            }
            if (lastDamageTime >= frameStartTime) {
                // The offset shrinks to zero as frameStartTime reaches lastDamageTime. At 1024 ms
                // before that moment it is a full 32-pixel tile; at 512 ms it is 16.
                selectY += (lastDamageTime - frameStartTime) * 32L / 1024; // 块的偏移
            }
            int i2 = tileMap[lastStage] & 0xFF;
            g.drawImage(activeImages[i2], selectX, selectY, Graphics.TOP | Graphics.LEFT);
            if (lastDamageTime < frameStartTime) { // 动画结束
                // Cleared only after the last frame has been drawn at rest.
                lastStage = -1;
            }
        }
    }

    public static void paintCollisionTiles(Graphics g) {
        // 角色周围有标记的块时, 把角色附近的块重画在角色之上
        int tx = player2.posX - 8192 >> 16; // 取最近块x
        int ty = (player2.posY - player2.height) - 8192 >> 16; // 取最近块y
        if ((getTileFlags(tx, ty) & 0x80000) != 0
                || (getTileFlags(tx + 1, ty) & 0x80000) != 0
                || (getTileFlags(tx, ty + 1) & 0x80000) != 0
                || (getTileFlags(tx + 1, ty + 1) & 0x80000) != 0) {
            // Redraws columns tx - 1 to tx + 2 over two rows, one pixel higher, skipping empty
            // tiles and tiles with flag 0x100000.
            for (int x = -1; x < 3; x++) {
                int px = (tx + x) * 32;
                for (int y = 0; y < 2; y++) {
                    int py = (ty + y) * 32 - 1;
                    int idx = (ty + y) * mapWidth + (tx + x);
                    if (idx >= 0 && idx < tileMap.length) {
                        int ii = tileMap[idx] & 0xFF; // 取块Id
                        if (ii != 0x14 && (tileFlags[ii] & 0x100000) == 0) {
                            g.drawImage(activeImages[ii], px, py, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks from the end down to start, so earlier entries are drawn last and end up on top.
     */
    public static void paintObjects(Graphics g, Vector v, int start) {
        for (int i = v.size() - 1; i >= start; i--) {
            ((Actor) v.elementAt(i)).paint(g);
        }
    }

    public static void addScore(int score2) {
        // The multiplier grows by one every five combo levels: levels 0 to 4 give x1, 5 to 9 give
        // x2.
        int k = score2 * (1 + comboLevel / 5); // 按连击等级加成
        score += k;
        effectIndex += k;
        // At most one extra life per call. With coinCount 3 the threshold is 300; 300 is then
        // taken off, and the next threshold is 400.
        if (score / 100 >= coinCount) { // 分数够了就加一条命
            score -= coinCount * 100;
            coinCount++;
            dialogBox.spawn(9, 0, 0, 4096, 4096, 48, 48, 16, 16, 700, 300, 0, 9);
        }
    }

    public static void breakBlock() {
        int idx = cursorY * mapWidth + cursorX;
        if (tileMap[idx] != 0x14) {
            setTile(cursorX, cursorY, 0x14);
            // 32768 is half a tile in 16.16, which centres the burst on the broken cell.
            creditMenu.spawn(10, (cursorX << 16) + 32768, (cursorY << 16) + 32768, 28672, 28672, 0, 0, 5000, 5000, 400, 199, -300, 200);
            if (player2.velX == 0) {
                player2.grounded = false;
            }
        }
    }

    public static void updateCamera2(long dt) {
        long t1 = introTime;
        introTime += dt;
        // 0x1FF makes a 512 ms cycle, with one spawn per cycle when introTime crosses 255. A
        // single dt over 512 can skip a spawn.
        if ((t1 & 0x1FF) < 255 && (introTime & 0x1FF) > 255) {
            bossSprite.spawn(
                    1, 65536 * screenWidth / 64, 65536 * screenHeight / 32,
                    65536 * screenWidth / 64, 0,
                    0, -100,
                    100, 100,
                    5000, 500, 0, 0);
        }
        bossSprite.update(dt);
        dummySprite.update(dt);
        int rx = -64;
        int ry = screenHeight / 2 + 64;
        cameraX = screenWidth / 2;
        cameraY = 96;
        if (introTime < introDuration) { // 开场时从偏移位置移到中心
            cameraX += rx;
            cameraY += ry;
            // The camera moves linearly from (W/2 - 64, 96 + H/2 + 64) to (W/2, 96) over
            // introDuration. At 1500 of 3000 ms it is halfway.
            cameraX -= rx * introTime / introDuration;
            cameraY -= ry * introTime / introDuration;
        }
        // The & 0xFF keeps the index within 0 to 255, so the three sways repeat every 5120, 23040
        // and 20480 ms.
        cameraX += (ParticleSystem.sineTable[(int) (introTime / 20) & 0xFF] * 32) / 1024; // 叠加周期晃动
        cameraX += (ParticleSystem.sineTable[(int) (introTime / 90) & 0xFF] * 32) / 256;
        cameraY += (ParticleSystem.sineTable[(int) (introTime / 80) & 0xFF] * 32) / 256;
    }

    public static boolean upgradeRank(int selectId, int offset, int condition, int level) {
        // Each rank is one byte of cellCodes at the given bit offset. It only ever rises, and true
        // is returned only when it did.
        int oldRank = (cellCodes[selectId] >> offset) & 0xFF; // 取原排名
        // With level 100, offset 0 or 8 gives rank 3 at 100 or more, 2 at 90 and 1 at 80. Offset
        // 24 needs 100, 80 and 60.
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
            // The mask keeps every bit except the target byte. With offset 24 the shifted 0xFF is
            // negative, and the xor still clears just that byte.
            cellCodes[selectId] &= 0xFFFFFFFF ^ (0xFF << offset); // 先清掉排名
            cellCodes[selectId] |= newRank << offset; // 再设置新排名
            return true;
        } else {
            return false;
        }
    }

    public static void showBonuses() {
        // Limited to 1 to 99 because cellCodes holds 100 entries. This runs every results frame.
        // Each check passes only once its counter has finished rolling, and the stored rank then
        // blocks a repeat, so each sparkle spawns once per improvement.
        if (currentWeapon > 0 && currentWeapon < 100) { // 有效关卡
            long dt = finishTime - heroTimer; // 本关用时
            int y = fontHeight + 16;
            int x = screenWidth / 2 + 80;
            // For time the arguments are swapped: the speedTable value is the condition and the
            // elapsed time is the level. A finish at or under the table value therefore earns rank
            // 3.
            if (((scoreAnimX >> 16) == dt) && upgradeRank(currentWeapon, 0, speedTable[currentWeapon], (int) dt)) {
                dummySprite.spawn(7, (x + 32) * 65536 / 32, (y + 16) * 65536 / 32, 0, 0, 0, 0, 100, 100, 1200, 300, 0, 9);
            }
            if (((scoreAnimY >> 16) == hitCount) && upgradeRank(currentWeapon, 8, scoreAnimY >> 16, rankScore)) {
                dummySprite.spawn(7, (x + 32) * 65536 / 32, (y + 16 + 35) * 65536 / 32, 0, 0, 0, 0, 100, 100, 1200, 300, 0, 9);
            }
            if (((bonusPoints >> 16) == bulletIndex) && upgradeRank(currentWeapon, 24, bonusPoints >> 16, jumpTable[currentWeapon])) {
                dummySprite.spawn(7, (x + 32) * 65536 / 32, (y + 16 + 70) * 65536 / 32, 0, 0, 0, 0, 100, 100, 1200, 300, 0, 9);
            }
        }
    }

    public static void updatePreview(long dt) { // 预览模式
        if (fadeAmount > 0) {
            fadeAmount -= dt;
            if (fadeAmount < 0) {
                fadeAmount = 0;
            }
        } else {
            // Moves 1.5 units per ms in the current direction, so dt 20 adds 30.
            previewProgress += dt * 3 / 2 * comboMultiplier;
            if (comboMultiplier == 1 && previewProgress > fadeMax) { // 区间[0,fadeMax]
                previewProgress = fadeMax;
                reverseProgress();
            } else if (comboMultiplier == -1 && previewProgress <= 0) { // 换向
                reverseProgress();
            }
        }
    }

    public static void updateFinish(long dt) {
        // Targets are in 16.16. The rows roll up one at a time, and finished becomes true only
        // after all three have reached theirs.
        long tx = (finishTime - heroTimer) << 16;
        int ty = hitCount << 16;
        int tz = effectIndex << 16;
        int aw = bulletIndex << 16;
        if (scoreAnimX < tx) { // 依次滚动显示各项结果
            long d = tx - scoreAnimX;
            // The time row speeds up with the remaining distance, so long times still finish
            // quickly.
            scoreAnimX += dt * (100000 + d / 1000);
            if (scoreAnimX > tx) {
                scoreAnimX = tx;
            }
        } else if (scoreAnimY < ty) {
            // 2000 per ms in 16.16 is about one hit every 33 ms. The bonus row below runs at half
            // that speed.
            scoreAnimY += dt * 2000;
            if (scoreAnimY > ty) {
                scoreAnimY = ty;
            }
        } else if (bonusPoints < aw) {
            bonusPoints += dt * 1000;
            if (bonusPoints > aw) {
                bonusPoints = aw;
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
        // Overlays stop gameplay but keep the camera sway and the cursor effects running.
        if (dialogOpen || resultsShown || helpOpen || exitRequested2 || ceilingHit) {
            updateCamera2(dt);
        } else {
            if (!attractMode) {
                introTime = 0;
                cameraY = screenHeight * 2;
            }
        }
        if (dragActive) { // 按住时每200毫秒生成一个光标特效
            holdStartTime += dt;
            // Subtracting instead of resetting keeps the remainder, so the 200 ms cadence holds
            // across frames. At most one spawn happens per frame.
            if (holdStartTime > 200) {
                holdStartTime -= 200;
                cursorRenderer.spawn(1, (cursorCol << 16) + 32768, (cursorRow << 16) + 32768, 0, 0, 0, 0, 75, 75, 1000, 200, 0, 9);
            }
        }
        cursorRenderer.update(dt);
        if (resultsShown) {
            updateFinish(dt);
            return;
        }
        if (dialogOpen || helpOpen || exitRequested2 || ceilingHit) {
            return;
        }
        finished = false;
        // Capped at 15000 because paintSky maps that value to its full two-screen shift and
        // indexes its colour table by it.
        if (boostHeld && boostActive && boostTimer < 15000) {
            boostTimer += dt;
            if (boostTimer > 15000) {
                boostTimer = 15000;
            }
        }
        fxSpark.update(dt);
        dialogBox.update(dt);
        if (attractMode) {
            updatePreview(dt);
            return;
        }
        elapsedTime += dt;
        if (bossStartTime > 0) { // 延时破坏方块
            bossStartTime -= dt;
            if (bossStartTime <= 0) {
                bossStartTime = 0;
                breakBlock();
            }
        }
        // Input is applied before physics, and the camera follows the moved player. Collision
        // against the player runs last, after every object has moved.
        updatePlayer(dt);
        player2.updatePhysics(dt);
        fxCoin.update(dt);
        effectRenderer.update(dt);
        creditMenu.update(dt);
        aboutMenu.update(dt);
        updateCamera(dt);
        targetIndex = -1;
        updateObjects(dt, enemyList, 0);
        tickObjects(dt, effectList, 0);
        updateEffects(dt);
        updateExtras();
        updateAll(enemyList);
    }

    public static void updateAll(Vector v) {
        for (int i = v.size() - 1; i >= 0; i--) {
            ((Actor) v.elementAt(i)).collideWith(player2);
        }
    }

    public static void tickObjects(long dt, Vector v, int start) {
        for (int i = v.size() - 1; i >= start; i--) {
            ((Actor) v.elementAt(i)).act(dt);
        }
    }

    /**
     * The backward walk keeps the indices of unvisited entries valid if an entry removes itself
     * during act.
     */
    public static void updateObjects(long dt, Vector v, int start) {
        for (int i = v.size() - 1; i >= start; i--) {
            Actor o = ((Actor) v.elementAt(i));
            o.act(dt);
            o.move(dt);
        }
    }

    public static void updateWander(long dt) {
        if (soundStartTime <= 0) {
            // Wait of 5000 to 21383 ms between toggles of Actor.attached. The mask keeps the
            // random part non-negative.
            soundStartTime = 5000 + (ParticleSystem.random.nextInt() & 0x3FFF);
        }
        if (player2.grounded) {
            soundStartTime -= dt;
            if (soundStartTime <= 0) {
                // Returning leaves the counter at or below zero, so the next call draws a new
                // wait.
                Actor.attached = !Actor.attached;
                return;
            }
            if (soundEndTime > 0) {
                soundEndTime -= dt;
            } else {
                // Probe half a tile beyond the leading edge: right of posX + width, or left of
                // posX.
                int fx = wanderRight ? 32768 + player2.width : -32768;
                if ((getTileFlags(player2.posX + fx >> 16,
                        player2.posY + 16384 >> 16) & 0x100000) != 0) { // 前方有障碍时掉头
                    wanderRight = !wanderRight;
                    // Pause of 1000 to 5095 ms before walking again.
                    soundEndTime = 1000 + (ParticleSystem.random.nextInt() & 0xFFF);
                    return;
                }
                if ((getTileFlags(player2.posX + fx >> 16,
                        player2.posY - 16384 >> 16) & 0x100) != 0) {
                    wanderRight = !wanderRight;
                    soundEndTime = 1000 + (ParticleSystem.random.nextInt() & 0xFFF);
                    return;
                }
                player2.velX = wanderRight ? 1500 : -1500;
            }
        }
    }

    public static void updateApproach(long dt) {
        // Aims for a point 0.625 tile left of lastShot, with a dead zone of an eighth of a tile
        // either side.
        int offset = Actor.lastShot.posX - player2.posX - 40960;
        if (offset < -8192) {
            player2.velX = -1500;
        } else if (offset > 8192) {
            player2.velX = 1500;
        } else {
            player2.velX = 0;
            player2.facing = 0;
            long t1 = Actor.lastShot.timer;
            Actor.lastShot.timer -= dt;
            // t1 makes the transition fire only on the frame the timer crosses -2000, not on every
            // later frame.
            if (Actor.lastShot.timer <= -2000 && t1 > -2000) {
                deathCounter = 4;
                startTransition(1, 7, -1, exitCode, false);
            }
        }
    }

    public static void updatePlayer(long dt) {
        if (autoSteer) {
            updateApproach(dt);
            return;
        }
        if (player2.grounded) {
            // The level timer starts on the first grounded frame. addScore(0) only runs the
            // extra-life check.
            if (firstLanding) { // 首次落地时开始计时
                if (!dragActive) {
                    heroTimer = elapsedTime;
                }
                addScore(0);
            }
            firstLanding = false;
        }
        if (Scene.current != null && currentWeapon == -1) { // 演示时自动行走
            updateWander(dt);
            return;
        }
        // More than four tiles below the bottom row counts as falling out of the map.
        if (player2.posY > (mapHeight + 4) << 16) { // 掉出地图
            player2.onHit();
            return;
        } else if (firstLanding) {
            return;
        }
        if ((player2.state == 4 && player2.grounded) || player2.timer > 500) {
            return;
        }
        if (bonusActive) {
            if (player2.state != 14) {
                player2.state = 14;
                player2.timer = 150 + dt;
            }
            return;
        } else if (player2.state == 14) {
            player2.state = 1;
        }
        if (backPressed) {
            backPressed = false;
            if (!player2.grounded) {
                if (player2.state == 13) {
                    player2.state = 4;
                } else {
                    player2.state = 13;
                    Actor.attached = false;
                }
            }
        }
        if (downHeld && player2.grounded
                && (getTileFlags(player2.posX >> 16, (player2.posY + 1) >> 16) & 0x100000) != 0
                && (getTileFlags((player2.posX + player2.width - 1) >> 16, (player2.posY + 1) >> 16) & 0x100000) != 0) {
            // The test looks at the cells just under both foot corners. One fixed-point unit down,
            // with grounded cleared, starts the fall from there.
            player2.posY++; // 脚下两侧都是该类块时向下穿过
            player2.grounded = false;
        }
        if (upPressed || actionTriggered) {
            actionTriggered = false;
            upPressed = false;
            if (player2.state != 5) {
                player2.state = 5;
                player2.timer = 350;
                Actor.attached = false;
            }
        }
        if (actionDone) { // 向左加速
            // Dust appears only when the input opposes the current motion, one particle per 20 ms
            // of dt.
            if (player2.grounded && player2.velX > 0) {
                creditMenu.spawn((int) dt / 20, player2.posX + player2.width / 2, player2.posY, player2.width / 4, 0, 8000, 0, 4000, 1000, 400, 199, -300, 200);
            }
            if (player2.state == 2) {
                player2.state = 4;
                // A direction pressed in state 2 lowers velY by 5000 and leaves the ground.
                player2.velY -= 5000;
                player2.grounded = false;
            } else if (player2.state == 0) {
                player2.state = 1;
            }
            if (player2.state == 3) {
                // 10 units per ms, so dt 20 adds 200 per frame. The cap is ±1500 in state 3 and
                // ±3600 otherwise.
                player2.accelerate((int) (-10 * dt), -1500, 1500);
            } else {
                player2.accelerate((int) (-10 * dt), -3600, 3600);
            }
        } else if (confirmPending) { // 向右加速
            if (player2.grounded && player2.velX < 0) {
                creditMenu.spawn((int) dt / 20, player2.posX + player2.width / 2, player2.posY, player2.width / 4, 0, -8000, 0, 4000, 1000, 400, 199, -300, 200);
            }
            if (player2.state == 2) {
                player2.state = 4;
                player2.velY -= 5000;
                player2.grounded = false;
            } else if (player2.state == 0) {
                player2.state = 1;
            }
            if (player2.state == 3) {
                player2.accelerate((int) (10 * dt), -1500, 1500);
            } else {
                player2.accelerate((int) (10 * dt), -3600, 3600);
            }
        }
        if (toggleRequested) {
            if (player2.state == 13) {
                player2.state = 4;
            }
            Actor.attached = !Actor.attached;
            if (!Actor.attached) {
                savedAttached = false;
            }
            toggleRequested = false;
        }
        // jumpPressed is cleared only inside this block, so a press made in state 2 is kept until
        // that state ends.
        if ((jumpPressed || confirmHeld || bossDefeated) && player2.state != 2) {
            if (player2.grounded) { // 起跳
                if (bossDefeated) {
                    Actor.attached = false;
                    bossDefeated = false;
                }
                if (player2.rider != null) {
                    // A rider weakens the jump: weight 25 gives -625 + 125 = -500.
                    player2.velY = -625 + player2.rider.weight * 5;
                } else {
                    player2.velY = -625;
                    savedAttached = Actor.attached;
                }
                player2.grounded = false;
            } else if (confirmHeld) {
                if (player2.state == 13) {
                    player2.state = 4;
                }
                Actor.attached = !Actor.attached;
                if (!Actor.attached) {
                    savedAttached = false;
                }
                if (Actor.attached) { // 落地后再起跳一次
                    // bossDefeated doubles as a queued jump. It passes the jump test above on the
                    // next grounded frame and is cleared there.
                    bossDefeated = true;
                }
            }
            jumpPressed = false;
        }
        // This line is reached only past the early returns above, so a press arriving during them
        // stays pending.
        confirmHeld = false;
    }

    /**
     * 获取指定格子的块属性标志
     *
     * @param x 格子x
     * @param y 格子y
     * @return 块属性标志
     */
    public static int getTileFlags(int x, int y) {
        // Out-of-map cells therefore return tileFlags[0].
        return tileFlags[getTileIndex(x, y)];
    }

    /**
     * 获取指定格子的块id
     *
     * @param x 格子x
     * @param y 格子y
     * @return 块id, 越界时为0
     */
    public static int getTileIndex(int x, int y) {
        // The index is linear, so an x past the row end reads the next row. Only indices outside
        // the whole map give 0.
        int index = y * mapWidth + x;
        if (index >= 0 && index < tileMap.length) {
            return (tileMap[index] & 0xFF);
        } else {
            return 0;
        }
    }

}
