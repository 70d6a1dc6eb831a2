import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameWorld extends SoundCanvas implements Runnable, ItemListener {
    public static int layoutMode = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static String[] strings = new String[53];
    public static Image[] tileImages;
    public static Image[] actorImages;
    public static Image[] backgroundLayers;
    public static Image backgroundImage2;
    public static Image[] cutFrames;
    public static Image[] textFrames;
    public static Image[] signImages;
    public static Image[] extraImages;
    public static Image[] bonusImages;
    public static Image[] hudIcons;
    public static Image[] cloudImages;
    public static Image emptyLifeIcon;
    public static Image flameFrame;
    public static Image coinIcon;
    public static Image aboutImage;
    public static Image bgImage;
    public static Image menuButtonImage;
    public static Image overlayImage;
    public static Image[] enemyImages;
    public static Image[] keyFrames;
    public static Image[] barImages;
    public static Image[] bridgeFrames;
    public static DialogBox dialogBox;
    public static int flashTimer = 3;
    public static int coinCount = 3;
    public static int score = 0;
    public static int scrollX = 0;
    public static Actor player2;
    public static int currentWeapon = -1;
    public static int cameraPan = -1;
    public static int cameraRefY = -1;
    public static Actor defaultSprite = new Actor((byte) 1, 0, 0, 0, 0, 0, false);
    public static Vector entities = null;

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x00F6EDD2);
        g.fillRect(x - 4, y - 4, w + 8, h + 8);
        // The clip is widened by 32 px on each side so side pieces anchored outside the box are
        // not cut off.
        g.setClip(x - 32, y - 4, w + 64, h + 8);
        int step = cutFrames[8].getHeight();
        int startY = y - 4;

        // Tiles repeat by the image height. The last one may run past the bottom and is trimmed by
        // the clip.
        for (int py = startY; py < y + h + 8; py += step) {
            g.drawImage(cutFrames[8], x - 4, py, Graphics.TOP | Graphics.LEFT);
            g.drawImage(cutFrames[9], x + w + 4, py, Graphics.TOP | Graphics.RIGHT);
        }

        step = cutFrames[3].getHeight();
        startY = y;

        for (int py = startY; py < startY + h; py += step) {
            g.drawImage(cutFrames[3], x, py, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(cutFrames[4], x + w, py, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x - 32, y - 32, w + 64, h + 64);
        g.drawImage(cutFrames[0], x, y, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(cutFrames[2], x + w, y, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(cutFrames[5], x, y + h, Graphics.TOP | Graphics.RIGHT);
        g.drawImage(cutFrames[7], x + w, y + h, Graphics.TOP | Graphics.LEFT);
        // Top and bottom edge tiles are clipped to x..x+w, so a partial last tile cannot overlap
        // the corners.
        g.setClip(x, y - 32, w, h + 64);
        startY = y;
        step = cutFrames[1].getWidth();
        int endX = x + w;

        for (int px = x; px < endX; px += step) {
            g.drawImage(cutFrames[1], px, startY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(cutFrames[6], px, startY + h, Graphics.LEFT | Graphics.TOP);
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
            // Pass 0 draws left stripes 10, 8, 10 px wide and right stripes 16, 8, 10. Pass 1
            // draws 8, 6, 8 and 10, 6, 8. The left stripes sit at 30, 55 and 75 percent of the
            // height, the right ones at 25, 45 and 80.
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
        // The clip reset uses screen coordinates without the current translation.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawScene(Graphics g) {
        int startX = g.getTranslateX();
        int startY = g.getTranslateY();
        int sceneWidth = 192;
        int sceneHeight = 128;

        int deltaY = player2.posY - cameraRefY;
        if (deltaY < 0) {
            deltaY = -deltaY;
        }

        // Positions are 16.16 fixed point, so this is 32 px of lift per whole unit of vertical
        // distance. A player 2 units from cameraRefY (131072) raises the panel by 64 px.
        deltaY = 32 * deltaY / 65536;

        // cameraPan is a 16.16 fraction of the screen width. With 32768 (one half) and a 240 px
        // screen, offsetX is -120 + 120 = 0, so the panel centre sits at the left edge.
        int offsetX = -(screenWidth * cameraPan >> 16);
        int baseY = 21;
        offsetX += screenWidth / 2;
        baseY -= deltaY;
        // After this translate, x = 0 is the panel centre, so every preview offset below is
        // relative to it. The panel spans -96 to 96.
        g.translate(offsetX, baseY);
        drawPanel(g, -sceneWidth / 2, 0, sceneWidth, sceneHeight);
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        // The preview sprites share the actor attach state, so it is saved and restored around them.
        boolean attachedBackup = Actor.attached;
        long timerBackup = Actor.attachTime;
        Actor.attached = false;
        Actor.attachTime = 0L;

        // Only values 1 to 16 add a preview; any other value leaves the bare panel.
        switch (currentWeapon) {
            case 1:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 48);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 64);
                drawImageAt(g, actorImages[0], 0, 96);
                drawImageAt(g, cloudImages[0], 48, 72);
                drawImageAt(g, cloudImages[1], 74, 72);
                drawImageAt(g, cloudImages[2], 56, 88);
                drawImageAt(g, cloudImages[0], 72, 88);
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
                // defaultSprite is shared by every preview call, so a timer set for one sprite is
                // reset to 0 before the next.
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
                drawImageAt(g, bonusImages[0], 0, 80);
                drawImageAt(g, signImages[3], -48, 32);
                break;
            case 5:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -48, 96);
                Actor.attached = true;
                Actor.attachTime = 200L;
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, 48, 96);
                drawImageAt(g, signImages[0], -48, 32);
                drawImageAt(g, signImages[0], 48, 32);
                break;
            case 6:
                defaultSprite.height = 0;
                drawSprite(g, 6, (byte) 1, 0, 1, (byte) 0, 0, 112);
                drawSprite(g, 6, (byte) 1, 0, 1, (byte) 0, 64, 112);
                drawImageAt(g, enemyImages[0], -16, 96);
                drawImageAt(g, enemyImages[1], 16, 64);
                drawImageAt(g, enemyImages[0], 54, 80);
                drawImageAt(g, enemyImages[2], 80, 48);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 96);
                Actor.attached = true;
                Actor.attachTime = 200L;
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
                drawImageAt(g, textFrames[2], 32, 80);
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 32, 88);
                drawImageAt(g, textFrames[0], 32, 96);
                drawImageAt(g, signImages[0], -64, 32);
                break;
            case 9:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 88);
                Actor.attached = true;
                Actor.attachTime = 200L;
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 0, 88);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, 64, 64);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[0], 0, 32);
                // The clip stops at y = 112, so the two background images centred on that line
                // show only their upper half.
                g.setClip(-screenWidth * 3, 0, screenWidth * 7, 112);
                drawImageAt(g, backgroundImage2, 0, 112);
                drawImageAt(g, backgroundImage2, 64, 112);
                break;
            case 10:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 48);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 72);
                drawImageAt(g, actorImages[1], 0, 96);
                drawImageAt(g, actorImages[2], 64, 102);
                drawImageAt(g, keyFrames[0], 64, 88);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 16, 64);
                break;
            case 11:
                drawString(g, strings[4], 0, 4, 17);
                // The full-screen clip is restored after the text and before the sprites.
                g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 56);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 72);
                drawImageAt(g, actorImages[3], 0, 96);
                drawImageAt(g, actorImages[4], 64, 102);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 16, 64);
                break;
            case 12:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, -16, 48);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 32, 72);
                drawImageAt(g, actorImages[7], -16, 96);
                drawImageAt(g, actorImages[7], 32, 96);
                drawImageAt(g, actorImages[0], 64, 80);
                drawImageAt(g, bridgeFrames[2], 56, 72);
                drawImageAt(g, bridgeFrames[5], 70, 64);
                drawImageAt(g, bridgeFrames[8], 72, 90);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 0, 64);
                break;
            case 13:
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 0, 48);
                drawImageAt(g, actorImages[9], 0, 96);
                drawImageAt(g, cloudImages[0], 48, 64);
                drawImageAt(g, cloudImages[1], 74, 64);
                drawImageAt(g, cloudImages[2], 56, 80);
                drawImageAt(g, cloudImages[0], 72, 80);
                drawSprite(g, 1, (byte) 13, 0, 1, (byte) 0, 64, 104);
                drawImageAt(g, signImages[0], -64, 32);
                drawImageAt(g, signImages[1], 16, 64);
                break;
            case 14:
                drawImageAt(g, actorImages[9], -32, 80);
                defaultSprite.timer = 175L;
                drawSprite(g, 1, (byte) 5, 0, -1, (byte) 0, -72, 96);
                defaultSprite.timer = 0L;
                drawImageAt(g, cloudImages[0], 40, 80);
                drawImageAt(g, cloudImages[1], 66, 80);
                drawImageAt(g, cloudImages[2], 48, 96);
                drawImageAt(g, cloudImages[0], 64, 96);
                drawSprite(g, 1, (byte) 5, 1, 0, (byte) 0, 32, 96);
                drawImageAt(g, signImages[2], -48, 32);
                break;
            case 15:
                drawSprite(g, 1, (byte) 0, 0, 0, (byte) 0, -48, 96);
                Actor.attached = true;
                Actor.attachTime = 200L;
                drawSprite(g, 1, (byte) 0, 0, 0, (byte) 0, 48, 96);
                drawImageAt(g, signImages[4], 0, 32);
                break;
            case 16:
                // The turret preview needs its own size and kind fields. These are cleared back to
                // 0 and kind 1 afterwards rather than to the values held before, so the player
                // previews that follow see zeroed sizes.
                defaultSprite.posX = 1;
                defaultSprite.height = 124518;
                defaultSprite.width = 39321;
                defaultSprite.screenWidth = 19;
                defaultSprite.timer = 0L;
                defaultSprite.kind = 12;
                drawSprite(g, 12, (byte) 1, -1, 0, (byte) 1, -8, 96);
                defaultSprite.timer = 1L;
                drawSprite(g, 12, (byte) 1, -1, 0, (byte) 1, 56, 160);
                defaultSprite.timer = 0L;
                defaultSprite.height = 0;
                defaultSprite.screenHeight = 0;
                defaultSprite.width = 0;
                defaultSprite.screenWidth = 0;
                defaultSprite.kind = 1;
                drawImageAt(g, enemyImages[0], 54, 80);
                drawImageAt(g, enemyImages[2], 80, 48);
                drawSprite(g, 1, (byte) 4, 0, -1, (byte) 0, -64, 96);
                drawSprite(g, 1, (byte) 4, 0, 1, (byte) 0, 0, 64);
                drawSprite(g, 1, (byte) 0, 0, 0, (byte) 0, 64, 96);
                drawImageAt(g, signImages[0], -64, 32);
                break;
            default:
                break;
        }

        Actor.attached = attachedBackup;
        Actor.attachTime = timerBackup;
        offsetX = g.getTranslateX();
        baseY = g.getTranslateY();
        // This restores the translation saved on entry by undoing whatever translation is current.
        // Previews that leave an extra translate still return the Graphics to its entry state.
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
        // Each paint routine draws at the origin. It is moved to (dx, dy) here and moved back
        // after, so nested translations balance.
        g.translate(dx, dy);

        // Kinds without a case still set the sprite fields but draw nothing.
        switch (kind) {
            case 1:
                defaultSprite.paintPlayer(g);
                break;
            case 4:
                defaultSprite.paintAnim(g);
                break;
            case 5:
                defaultSprite.paintState(g);
                break;
            case 6:
                defaultSprite.paintBody(g);
                break;
            case 7:
                defaultSprite.paintShadow(g);
                break;
            case 10:
                defaultSprite.paintPair(g);
                break;
            case 12:
                defaultSprite.paintTurret(g);
                break;
            case 14:
            case 15:
                defaultSprite.paintCountdown(g);
                break;
            case 16:
                defaultSprite.paintHealthBar(g);
                break;
            default:
                break;
        }

        g.translate(-dx, -dy);
    }

    public static void drawProgressBar(Graphics g) {
        // Nothing is drawn once no hits remain, including the frame and icons.
        if (Actor.hitsLeft <= 0) {
            return;
        }

        int x = (screenWidth - 128) / 2;
        int y = screenHeight - 10 - 21;
        // hitsLeft is out of 5 on a 128 px bar. With 3 hits left the fill is 128*3/5 = 76 px.
        int w = 128 * Actor.hitsLeft / 5;
        g.setColor(0x00FF6142);
        g.fillRect(x, y, w, 6);
        g.setColor(0x00FFA16D);
        g.fillRect(x, y + 2, w, 2);
        g.setColor(0x00F1283F);
        g.fillRect(x, y + 6, w, 3);
        g.setColor(0x00FFFFFF);
        g.drawRoundRect(x, y - 1, 128, 10, 1, 1);
        // Both icons are centred on the bar's left end.
        g.drawImage(barImages[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(hudIcons[4], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void drawCornerButtons(Graphics g) {
        int rightX = 4;
        int rightY = screenHeight - 4;
        int rightAnchor = Graphics.BOTTOM | Graphics.LEFT;
        int leftX = screenWidth - 4;
        int leftY = screenHeight - 4;
        int leftAnchor = Graphics.BOTTOM | Graphics.RIGHT;
        // The clip is set to the whole screen in device coordinates, so the buttons draw whatever
        // the current translation.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        // The overlay goes in the bottom-right corner and the menu button in the bottom-left, each
        // 4 px from the edges.
        g.drawImage(overlayImage, leftX, leftY, leftAnchor);
        g.drawImage(menuButtonImage, rightX, rightY, rightAnchor);
    }

    public static void drawTopBar(Graphics g) {
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth, screenHeight);
        int x = 0;
        boolean showCoins = (x & (layoutMode == 1 ? 1 : 0)) != 0;
        int y = 16;

        if (showCoins) {
            x = 64;
        } else {
            x = 16;
        }

        g.drawImage(coinIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        x += 16;

        int coins = coinCount;
        // Clamped so the digit index in drawDigits stays at 0 or above.
        if (coins < 0) {
            coins = 0;
        }

        int paintedW = drawDigits(g, x, y, aboutImage, coins, 2, Graphics.VCENTER | Graphics.LEFT, false);
        x += paintedW;
        x += 16;

        for (int i = 0; i < 3; i++) {
            // Up to three icons are shown: filled while flashTimer exceeds the slot index, empty
            // otherwise.
            Image frame = flashTimer > i ? flameFrame : emptyLifeIcon;
            g.drawImage(frame, x, y, Graphics.HCENTER | Graphics.VCENTER);
            x += frame.getWidth() + 1;
        }

        x = 0 & (layoutMode == 2 ? 1 : 0);

        if (x != 0) {
            x = screenWidth - 64;
        } else {
            x = screenWidth - 8;
        }

        // The right group is laid out leftward: each drawDigits returns its width and x moves left
        // by it. The score then sits left of coins*100, and the image sits left of the score.
        paintedW = drawDigits(g, x, y, aboutImage, coins * 100, 4, Graphics.VCENTER | Graphics.RIGHT, false);
        x -= paintedW;
        paintedW = drawDigits(g, x, y, aboutImage, score, 4, Graphics.VCENTER | Graphics.RIGHT, true);
        x -= paintedW;
        g.drawImage(bgImage, x - 2, y, Graphics.VCENTER | Graphics.RIGHT);

        if (dialogBox.active) {
            g.translate(x, y);
            dialogBox.render(g, 0, 0, 0, 0);
            g.translate(-x, -y);
        }

        drawCornerButtons(g);
    }

    // Draws a number from a sheet of 11 glyphs (digits 0-9 and one extra glyph); returns the width used.
    public static int drawDigits(Graphics g, int x, int y, Image digitSheet, int value, int maxDigits, int anchor, boolean reverse) {
        // The sheet holds 11 equal glyphs side by side: digits 0 to 9, then the extra glyph at
        // index 10 used for the reverse mark. A 110 px wide sheet gives 10 px glyphs.
        int digitWidth = digitSheet.getWidth() / 11;
        int digitHeight = digitSheet.getHeight();

        if ((anchor & Graphics.RIGHT) != 0) {
            // With a right anchor, x moves to the left edge of the full field, so the last glyph
            // ends at the given x. The reverse glyph adds one more cell.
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

        // mask starts at 10^(maxDigits-1), so leading zeros are drawn. With maxDigits 4 and value
        // 1234, mask runs 1000, 100, 10, 1 and gives 1, 2, 3, 4.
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
            // Each glyph is drawn by clipping to one cell and shifting the whole sheet left by
            // digit*digitWidth. A negative value would give a negative index, which is why callers
            // clamp to 0 first.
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
        // The width includes one spacing pixel per cell plus one. Four 10 px digits return 45, or
        // 56 with the reverse glyph.
        return maxDigits * (digitWidth + 1) + 1;
    }

    public static void drawBackground2(Graphics g) {
        g.setColor(0x00C20000);
        g.fillRect(0, screenHeight - 64, screenWidth, 64);
        int y = screenHeight - 64;

        for (int layer = 0; layer < 5; layer++) {
            Image bg = backgroundLayers[layer];
            int w = bg.getWidth();
            int h = bg.getHeight();

            if (layer != 4) {
                // scrollX is 16.16 fixed point. It is multiplied as a long, so the 10x factor
                // cannot overflow int. Layer i scrolls at 10/(20+8i) of the camera: layer 0 at
                // 1/2, so 100 px of scroll moves it 50 px.
                int px = (int) (-scrollX * 10L / (20 + layer * 8)) >> 16;

                // For non-negative scrollX, px becomes a value in (-w, 0], so tiling from there
                // always covers 0 to screenWidth.
                for (px %= w; px < screenWidth; px += w) {
                    g.drawImage(bg, px, y, Graphics.LEFT | Graphics.BOTTOM);
                }
            } else {
                g.setColor(0x00000000);
                // Fills the gap between the top strip and the stacked hills with black before the
                // fourth layer is drawn over it.
                g.fillRect(0, 64, screenWidth, y - 64);
                int doubleW = w * 2;
                int px = (int) (-scrollX * 10L / (20 + layer * 8)) >> 16;

                // The fourth layer repeats every two widths. Its second copy is raised by a third
                // of its height to stagger the row.
                for (px %= doubleW; px < screenWidth; px += doubleW) {
                    g.drawImage(bg, px, y, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(bg, px + w, y - h / 3, Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            // Bottom layers stack upward, each drawn above the previous one.
            y -= h;
        }

        y += 56;
        // These two layers use fixed repeat periods of 224 and 128 px instead of the image width.
        // Their speeds are 10/52 and 10/36 of the camera.
        int px = ((int) (-scrollX * 10L / 52L) >> 16) % 224;

        for (; px < screenWidth; px += 224) {
            g.drawImage(backgroundLayers[5], px, y, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(backgroundLayers[5], px + 96, y + 8, Graphics.LEFT | Graphics.BOTTOM);
        }

        y += 10;
        px = ((int) (-scrollX * 10L / 36L) >> 16) % 128;

        for (; px < screenWidth; px += 128) {
            g.drawImage(backgroundLayers[6], px + 96, y + 16, Graphics.LEFT | Graphics.BOTTOM);
        }

        y = 0;

        // Top layers 7 to 9 stack downward from y = 0 and reuse the speeds of layers 0 to 2.
        for (int layer = 0; layer < 3; layer++) {
            Image bg = backgroundLayers[layer + 7];
            int w = bg.getWidth();
            int h = bg.getHeight();
            px = (int) (-scrollX * 10L / (20 + layer * 8)) >> 16;

            for (px %= w; px < screenWidth; px += w) {
                g.drawImage(bg, px, y, Graphics.LEFT | Graphics.TOP);
            }

            y += h;
        }
    }

}
