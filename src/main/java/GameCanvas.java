import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends SoundCanvas implements Runnable, GameConstants {
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static long frameStartTime;
	public static int renderMode = -1;
	private static UiItem lastTarget = null;
	public static String[] texts = new String[53];
	public static Image[] images;
	public static Image currentImage;
	public static ParticleSystem cursorRenderer;
	public static int[] valueTable = new int[100];
	public static int currentLevel = 0;
	public static boolean actionDone = false;
	public static boolean confirmPending = false;
	public static boolean introDone = false;
	public static boolean backHeld = false;
	public static boolean actionPending = false;
	public static boolean levelComplete = false;
	public static boolean bonusActive = false;
	public static boolean actionTriggered = false;
	public static boolean confirmHeld = false;
	public static boolean backPressed = false;
	public static boolean goalReached = false;
	public static byte[] tileMap;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int viewMode = 0;
	public static int doorCount = 0;
	public static int stageCoins = 0;
	public static int mapWidth = 0;
	public static int mapHeight = 0;
	public static long startTime;
	public static Actor player2;
	public static int cursorX;
	public static int cursorY;
	public static long cursorTimer = 0L;
	public static int currentWeapon = -1;
	public static int cameraPan = -1;
	public static boolean attractMode = false;
	public static int bestScore = 0;
	public static int menuPage;
	public static int mapColumns;
	public static boolean cameraLocked = false;
	public static boolean dialogOpen = false;
	public static boolean helpOpen = false;
	public static boolean exitRequested2 = false;
	public static int exitCode = -1;
	public static long heroTimer;
	public static long frameTime;
	public static int stageScore;
	public static int stageBonus;
	public static int hitCount;
	public static boolean finished = false;
	public static boolean showingResults = false;
	public static long elapsedTime;
	public static int scoreAnimX;
	public static int scoreAnimY;
	public static int comboCount;
	public static UiItem currentMenu = null;
	public static Vector objects = null;
	private static byte[] oneByte = new byte[1];

	public static void placeTile(int x, int y, int tile) {
		int i = y * mapWidth + x;
		// Only a cell currently holding tile 20 can be overwritten; any other cell, or an index
		// off the map, is left unchanged.
		if (i >= 0 && i < tileMap.length && tileMap[i] == 20) {
			tileMap[i] = (byte) (tile & 255);
			cursorX = x;
			cursorY = y;
			cursorTimer = 2000L;

			// (x << 16) + 32768 is the centre of the tile in 16.16 fixed point, x + 0.5.
			cursorRenderer.spawn(9, (x << 16) + 32768, (y << 16) + 32768, +0x3000,
					+0x3000, 3 << 4, 3 << 4, 4 << 2, 4 << 2, 700, 300, 0, 9);
		}
	}

	public static void setTile(int x, int y, int id) {
		// Only the linear index is bounds-checked, so an x past mapWidth writes into the next row
		// rather than being rejected.
		int i = y * mapWidth + x;
		if (i >= 0 && i < tileMap.length) {
			tileMap[i] = (byte) (id & 255);
		}
	}

	public static void updateCamera(long dt) {
		// The view is pushed 2400000 ahead in the direction the player faces.
		int yOffset = 0, lookAhead = player2.facing == 0 ? 2400000 : -2400000, lookAhead2 = 0;
		int targetViewX = ((player2.posX + player2.width / 2) << 5) - (screenWidth / 2 << 16)
				+ (player2.velX << 5) * 40 + lookAhead;
		int targetViewY = (player2.posY << 5) - ((screenHeight / 2) << 16) + ((player2.velY << 5) * 10 << 4);
		if (currentLevel == 666 || UiItem.current == lastTarget) {
			// `+` binds tighter than `<<`, so this shifts by 22: the offset is -(1 << 22) or +(1
			// << 22).
			yOffset = (UiItem.current == lastTarget ? -1 : 1) << 16 + 6;
			targetViewX -= lookAhead;
		}
		// While a weapon is active, the view is lifted by (131072 - |cameraPan|) << 5.
		if (currentWeapon != -1) {
			yOffset = yOffset - (((1 << 17) - (cameraPan > 0 ? cameraPan : -cameraPan)) << 5);
		}
		if (Actor.attached && !player2.grounded) {
			lookAhead2 = 1 << 16 + 5;
		}
		setViewOffset(targetViewX, targetViewY + yOffset + lookAhead2);
		// Eases scroll toward doorCount/stageCoins over 500 ms; for example, with dt=100,
		// scrollX=0 and a target of 1000 the result is 200.
		scrollX = (int) (((500L - dt) * scrollX + dt * doorCount) / 500L);
		scrollY = (int) (((500L - dt) * scrollY + dt * stageCoins) / 500L);
		// Scroll values are kept at 1 or above.
		if (scrollX < 1) {
			scrollX = 1;
		}
		if (scrollY < 1) {
			scrollY = 1;
		}

		// Parsed as ((mapWidth * 32) - screenWidth) << 16; with mapWidth 20 and screenWidth 240,
		// that is 400 << 16.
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
		bonusActive = false;
		// Each mode below returns early, so the order sets priority: results screen, help/exit,
		// locked camera, dialog, then attract mode.
		if (showingResults) {
			if (action == -5 || code == -6) {
				System.out.println(11222222);
				// The first confirm converts the stage figures to 16.16 and saves the record; the
				// next confirm leaves the results screen.
				if (!finished) {
					elapsedTime = (frameTime - heroTimer) << 16;
					scoreAnimX = stageScore << 16;
					scoreAnimY = stageBonus << 16;
					comboCount = hitCount << 16;
					showBonuses();
					saveRecord();
					finished = true;
				} else {
					startTransition(-1, menuPage == -1 ? 4 : 5, menuPage, mapColumns, true);
				}
			}
			return;
		}
		if (helpOpen || exitRequested2) {
			if (action == -5 || code == -6) {
				System.out.println(111111111);
				startTransition(-1, 4, menuPage, mapColumns, true);
			}
			return;
		}

		if (cameraLocked) {
			currentMenu.handleInput(code, action);
			return;
		}
		if (dialogOpen) {

			if (action == -5 || action == -3 || code == -7) {
				startTransition(-1, 4, -1, exitCode, true);
			} else if (action == -4 || code == -6) {
				startTransition(-1, 4, currentLevel, -1, true);
			}
			return;
		}
		// A nonzero bestScore is reduced to 1 on the first fire press.
		if (bestScore != 0 && action == -5) {
			bestScore = 1;
		}
		if (attractMode) {
			return;
		}

		if (code == 35) {
			levelComplete = true;
		}
		System.out.println("222222222 keyCode=" + code);

		if (action == -3) {
			actionDone = true;
		} else if (action == -4) {
			confirmPending = true;
		} else if (action == -1 || (code == -13 || code == -14)) {
			introDone = true;
			confirmHeld = true;
		} else if (action == -2 || (code == -14 || code == -13)) {
			backHeld = true;
			backPressed = true;
		} else if (action == -5) {

			// Fires only when the player timer is under 200 and the key is not already down;
			// releaseKey clears actionPending, so one press triggers once.
			if (player2.timer < 200L && !actionPending) {
				actionTriggered = true;
				actionPending = true;
			}
		} else if (code == 49 || action == 49) {
			introDone = true;
			confirmHeld = true;
			actionDone = true;
		} else if (code == 51 || action == 51) {
			introDone = true;
			confirmHeld = true;
			confirmPending = true;
		} else if (code == 42 || code == -7 || action == 42) {
			bonusActive = true;
		} else if (code == 48 || action == 48) {
			goalReached = true;
		}
	}

	public static void releaseKey(int code, int action) {
		// Cleared before every release, so bonusActive only lasts while a press handler sets it
		// again.
		bonusActive = false;
		if (action == -3) {
			actionDone = false;
		} else if (action == -4) {
			confirmPending = false;
		} else if (action == -1) {
			introDone = false;
		} else if (action == -2) {
			backHeld = false;
		} else if (action == -5) {
			actionPending = false;
		} else if (code == 42 || action == 42 || code == -6) {
			bonusActive = false;
		} else if (action == 49 || code == 49) {
			actionDone = false;
		} else if (action == 51 || code == 51) {
			confirmPending = false;
		}
	}

	private static byte[] readBuffer = null;

	public static DataInputStream dataStream;

	public static void openResource(String name) {
		// getResourceAsStream returns null for a missing resource; the later reads then throw and
		// fall into their catch blocks.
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
			// The length is an int prefix; any read failure yields null or a partly filled array.
			array = new byte[dataStream.readInt()];
			dataStream.readFully(array);
		} catch (Throwable e) {
		}

		return array;
	}

	public static int[] readIntArray() {
		int[] array = null;

		try {
			// The prefix counts bytes, so 12 gives 3 ints; if reading fails partway, the partly
			// filled array is returned.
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
			// The buffer only grows, so later images reuse it until closeResource drops it.
			if (readBuffer == null || readBuffer.length < length) {
				readBuffer = null;
				readBuffer = new byte[length];
			}

			dataStream.readFully(readBuffer, 0, length);
			image = Image.createImage(readBuffer, 0, length);
		} catch (Throwable e) {
		}

		// Called even when decoding failed, in which case null is returned.
		Main.game.onImageLoaded();
		return image;
	}

	public static final void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null instead of throwing when the image cannot be loaded.
	 */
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
		// The buffer allows at most four times the width of the literal's first character per text
		// character, divided by maxWidth, plus two spare entries; the result is trimmed to the
		// pairs actually used.
		short[] ranges = new short[text.length() * charWidth("\u6253\u5927".charAt(0)) * 4 / maxWidth + 2];
		while (lineStart < text.length()) {
			char ch = text.charAt(pos);
			// Backslash lies between 'A' and 'z' in character order, so it has to be excluded here
			// to reach the line-break branch.
			if (ch != '\\' && ch >= 'A' && ch <= 'z') {
				int end = pos;
				while (end < text.length() && ch >= 'A' && ch <= 'z') {
					ch = text.charAt(end++);
					wordWidth += charWidth(ch);
				}
				if (lineWidth + wordWidth <= maxWidth) {
					lineWidth += wordWidth;
					pos = end;
				} else if (end < text.length()) {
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
		// Every line from firstLine to the end is drawn; the return value is that count, whether
		// or not a line was clipped away.
		int count = lines.length / 2 - firstLine;
		if (count > total) {
			count = total;
		}
		if (centered) {
			int centerX = x + (width >>> 1);
			for (int line = firstLine; line < count + firstLine; line++) {
				int lineY = y + offsetY + (line - firstLine) * lineHeight;
				// Lines wholly outside the current clip are not drawn.
				if (lineY + fontHeight > clipY && lineY < clipBottom) {
					int halfWidth = substringWidth(text, lines[line * 2], lines[line * 2 + 1] - lines[line * 2]) >>> 1;
					// Anchor 20 is Graphics.TOP | Graphics.LEFT, so centring is done by
					// subtracting half the measured width.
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
		// The clip is reset to the whole screen, so the caller's own clip is not restored.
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
		// Font.getFont(64, 0, 8) requests a proportional, plain, small font.
		Font font = fontCache[index] = Font.getFont(64, 0, 8);
		int height;
		int maxHeight = height = fontCache[index].getHeight();
		boolean fontSupported = SoundCanvas.supportsFont(font);

		if (!fontSupported) {
			maxHeight = 0;
		}
		if (maxHeight > desiredHeight && fontSupported) {
			return;
		}

		Font candidate = Font.getFont(64, 0, 8);
		int candidateHeight = candidate.getHeight();
		fontSupported = SoundCanvas.supportsFont(candidate);

		if (!fontSupported) {
			maxHeight = 0;
		}
		if (maxHeight < desiredHeight && fontSupported) {
			maxHeight = candidateHeight;
			fontCache[index] = candidate;
		}

		Font lastCandidate = Font.getFont(64, 0, 8);

		int lastHeight = lastCandidate.getHeight();
		fontSupported = SoundCanvas.supportsFont(lastCandidate);
		if (!fontSupported)
			maxHeight = 0;
		if (maxHeight < desiredHeight && fontSupported) {
			int maxHeight1 = lastHeight;
			fontCache[index] = lastCandidate;
		}

	}

	public static int fontIndex = -1;

	public static int fontSpacing;

	public static final int selectFont(int index) {
		if (index == fontIndex) {
			return index;
		}
		// Returns the previous index so the caller can restore it.
		int previousFace = fontIndex;

		fontIndex = index;
		currentFont = fontCache[index];
		fontHeight = (byte) currentFont.getHeight();
		fontBaseline = (byte) currentFont.getBaselinePosition();
		// With screenHeight 320 and fontHeight 36 (over 32), the spacing is 12; at a height of 30
		// it would be 15.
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

	public static byte fontHeight;
	public static byte fontBaseline;
	public static boolean glowEnabled = false;
	public static boolean grayText = false;
	public static boolean doubleHeightText = false;

	/** Draws str from offset up to end with an outline and a vertical colour gradient. */
	private static final int drawStringShadowed(Graphics g, String str, int offset, int end, int x, int y, int anchor) {
		g.setFont(currentFont);
		// Returns the width of the whole string, not just the drawn range.
		int w = currentFont.stringWidth(str);
		int len = end - offset;
		if (renderMode == 8) {
			g.setColor(0);
			g.drawSubstring(str, offset, len, x, y, anchor);
		} else {
			if (UiItem.active && !UiItem.drawingHighlight) {
				g.setColor(0);
				g.drawSubstring(str, offset, len, x, y, anchor);
			} else {
				// When glow is on, the outline pulses in the red channel, with the sine table
				// indexed by half the frame time modulo 256.
				g.setColor(glowEnabled ? ((128 + (ParticleSystem.sineTable[(int) frameStartTime / 2 & 255] / 2)) << 16)
						: 0);
				int anchorX = x;
				g.setClip(anchorX - screenWidth, y - fontHeight, screenWidth * 3, fontHeight * 3);
				// Drawing at four one-pixel offsets before the face gives the outline.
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
						// The three clip bands paint the face in three colours; with fontHeight
						// 18, the bands change at y+6 and y+12.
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
