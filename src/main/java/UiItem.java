/*
 * Builds and drives a key-driven menu UI. List containers (type 1) hold child items stacked
 * vertically and track a selected index plus a 16.16 scroll target, which paintItem uses to keep
 * the selection in view. Keys reach a container's selected child first and then up/down
 * navigation, which skips disabled children. Wrapper items push another screen onto a static
 * 10-slot ring history that popScreen walks back. One modal dialog lives in static fields:
 * beginDialog sets it up, paintDialog draws it and handleKey drives it. Painting needs setBounds
 * called first, and the static clip fields carry a container's bounds to its children during one
 * paint pass.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class serves every widget kind, chosen by type, with per-type data in intData and objectData. The statics
 * hold a 10-slot screen history and the state of a single modal dialog.
 */
public class UiItem
{
	public static int counter = 0;
	public static int INDENT_DIVISOR = 6;
	/**
	 * Index of the child paintList is currently painting.
	 */
	public static int item_index = 0;
	/**
	 * Bounds copied from intData[7..10] by paintItem; paintList narrows them before children read
	 * them.
	 */
	public static int clipX;
	public static int clipY;
	public static int clipWidth;
	public static int clipHeight;
	/**
	 * Screen shown now; set by pushScreen and popScreen.
	 */
	public static UiItem current = null;
	/**
	 * In shown code only entry [1] is read: 1 widens child indents by the selected image.
	 */
	public static final int[][] layouts = new int[][] { { 1, 0, 1, 0 } };

	// int slots: [0] layout, [1] selected index, [3] scroll target, [4]/[5] scroll extents,
	// [6] scroll offset, [7..10] bounds
	public int[] intData;
	public Object[] objectData;
	/**
	 * Indexed by type: a list (1) gets 11 ints and 3 objects, a checkbox (7) no ints and 1 object;
	 * a size of 0 leaves the array null.
	 */
	private static final int[] intDataSizes = new int[] { 0, 11, 0, 0, 0, 5, 0, 0, 1, 0 };
	private static final int[] objectDataSizes = new int[] { 0, 3, 1, 2, 1, 2, 2, 1, 2, 2 };

	byte type;
	UiItem parent;
	boolean active = false;
	boolean disabled = false;
	/**
	 * Vertical pixel offset inside the parent list, set by addChild.
	 */
	short position;
	/**
	 * Pixels added to the anchor x in getAnchorX.
	 */
	short indent;
	/**
	 * Graphics anchor flags read by getAnchorX and drawString.
	 */
	int alignment;
	/**
	 * Index into GameWorld.strings.
	 */
	short labelIndex;
	/**
	 * For a list this grows with every child added.
	 */
	short pixelHeight = 0;
	short pixelWidth = 0;
	int actionCode;
	int actionParam;
	ItemListener listener;

	/**
	 * -1 means empty; otherwise the slot of the newest entry.
	 */
	public static int historyTop = -1;
	/**
	 * -1 when empty, 0 with a single entry, so popScreen steps back only from 1 up.
	 */
	public static int backSteps = -1;
	public static UiItem[] historySlots = new UiItem[10];

	public static Image imageLeft = null;
	public static Image imageRight = null;
	public static Image imageSelected = null;
	public static Image imageFocus = null;
	public static Image imageNormal = null;
	public static Image imageDefault = null;

	/**
	 * True only while paintDialog draws the button labels.
	 */
	static boolean drawingButtons = false;
	static boolean dialogShowing = false;
	static String dialogText;
	/**
	 * String indexes for the buttons; -1 means no button.
	 */
	static int button1Text;
	static int button2Text;
	/**
	 * 0 or 1, toggled by handleKey.
	 */
	static int selectedButton = 0;
	static int dialogAction;
	static ItemListener dialogListener;
	/**
	 * Two shorts per wrapped row, so row count is length / 2.
	 */
	static short[] textRows;
	/**
	 * First visible row of the dialog text.
	 */
	static int textOffset;
	static boolean showBusyBar = false;
	static boolean dialogPainted = false;
	public static boolean fullUpdate = false;

	/**
	 * Unlike popScreen, this does not request a repaint.
	 */
	public static void pushScreen(UiItem item)
	{
		addToHistory(item);
		current = item;
	}

	public static void addToHistory(UiItem screen)
	{
		// if previous one is the same, don't add it
		if (historyTop > -1 && historySlots[historyTop] == screen) return;
		// History is a ring of 10 slots, and an eleventh push overwrites the oldest. backSteps
		// counts the pops that can step back and is capped at the 9 older slots.
		historyTop = (historyTop + 1) % 10;
		// From empty, the first push gives historyTop 0 and backSteps 0, so a pop then falls back
		// to the default screen.
		backSteps++;
		historySlots[historyTop] = screen;
		if (backSteps >= 9)
		{
			backSteps = 9;
		}
	}

	/**
	 * Slot contents stay in place and are overwritten by later pushes.
	 */
	public static void clearHistory()
	{
		backSteps = -1;
		historyTop = -1;
	}

	public static void popScreen(UiItem defaultScreen)
	{
		if (backSteps <= 0)
		{
			current = defaultScreen;
			// defaultScreen is not recorded, so the next push starts a fresh ring.
			clearHistory();
		}
		else
		{
			--backSteps;
			// Adding 10 before the modulo keeps the index non-negative: slot 0 wraps to 9.
			historyTop = (historyTop + 10 - 1) % 10;
			current = historySlots[historyTop];
		}

		Main.game.repaint();
	}

	/**
	 * Text is rewrapped only when a different String reference arrives, since the check compares
	 * identity, not content.
	 */
	public static void beginDialog(String _text, int button1, int button2, boolean _showBusyBar, int _action, ItemListener listener)
	{
		dialogShowing = true;
		button1Text = button1;
		button2Text = button2;
		showBusyBar = _showBusyBar;
		dialogAction = _action;
		dialogListener = listener;
		selectedButton = 0;
		textOffset = 0;

		if (dialogText != _text)
		{
			dialogText = _text;
			// Wrapping uses font 1, the font paintDialog draws with, and restores the caller's
			// font after.
			int oldFont = GameWorld.selectFont(1);
			textRows = GameWorld.wrapText(GameWorld.screenWidth - 64 - 3, _text);
			GameWorld.selectFont(oldFont);
		}

		dialogPainted = false;
		Main.game.repaint();
	}

	public static void paintDialog(Graphics g)
	{
		dialogPainted = true;
		int oldFont = GameWorld.selectFont(1);

		// After the 16 below, the box is screenWidth - 48 wide and centred: width 240 gives w 192
		// at x 24.
		int w = GameWorld.screenWidth - 32;
		// One font height per row plus 4: 6 rows at fontHeight 16 give 100.
		int h = GameWorld.fontHeight * textRows.length / 2 + 4;

		w -= 16;

		int x = (GameWorld.screenWidth - w) / 2;
		// y ends at 32.
		int y = 16;
		y = 16 + y;
		// Two extra font heights make room for the button row.
		if (button1Text != -1 || button2Text != -1)
		{
			h += GameWorld.fontHeight * 2;
		}
		// Clamps the box so its bottom sits 28 px above the screen bottom: screenHeight 200 gives
		// h 140.
		if (y + h + 32 > GameWorld.screenHeight)
		{
			h = (GameWorld.screenHeight - y - 32) + 4;
		}
		// Text area excludes the padding and the button row.
		int textH = h - 4;
		if (button1Text != -1 || button2Text != -1)
			textH -= GameWorld.fontHeight * 2;

		// Stops scrolling past the end: 12 rows, fontHeight 16 and textH 100 reset any offset of 7
		// or more to (208 - 100) / 16 = 6.
		if (((textRows.length/2 - textOffset) + 1) * GameWorld.fontHeight < textH) textOffset = ((textRows.length/2 + 1) * GameWorld.fontHeight - textH) / GameWorld.fontHeight;

		GameWorld.drawFrame(g, x, y, w, h);

		// paint text
		g.setClip(x, y, w, textH);
		// Inset 5 px each side; the clip keeps text off the buttons.
		GameWorld.drawWrappedText(g, dialogText, textRows, textOffset, x + 5, y, w - 10, h, false);
		g.setClip(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);

		// draw buttons
		int buttons_prop_y = (y + h - GameWorld.fontHeight * 3 / 2);
		g.setColor(12544269);
		drawingButtons = true;
		// Two buttons sit at a quarter and three quarters of the width, the selected one glowing.
		if (button1Text != -1 && button2Text != -1)
		{
			GameWorld.glowEnabled = selectedButton == 0;
			GameWorld.drawString(g, GameWorld.strings[button1Text], x + w / 4, buttons_prop_y, Graphics.HCENTER | Graphics.TOP);
			GameWorld.glowEnabled = selectedButton == 1;
			GameWorld.drawString(g, GameWorld.strings[button2Text], x + w * 3 / 4, buttons_prop_y, Graphics.HCENTER | Graphics.TOP);
			GameWorld.glowEnabled = false;
		}
		else if (button1Text != -1)
		{
			GameWorld.glowEnabled = true;
			GameWorld.drawString(g, GameWorld.strings[button1Text], x + w / 2, buttons_prop_y, Graphics.HCENTER | Graphics.TOP);
			GameWorld.glowEnabled = false;
		}
		drawingButtons = false;

		// scroll bar
		if (textH < textRows.length/2 * GameWorld.fontHeight)
		{
			g.setClip(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);
			// The thumb is the visible share of the track: textH 100 over totalH 192 gives 52, and
			// offset 6 places its top 6*16*100/192 = 50 px down.
			int totalH = textRows.length/2 * GameWorld.fontHeight;
			int prop_x = x + w - 4;
			int prop_h = textH * textH / totalH;
			int prop_y = y + 2 + (textOffset * GameWorld.fontHeight * textH / totalH);

			g.setColor(9474192);
			g.fillRect(prop_x, y + 2, 2, textH);

			g.setColor(0);
			g.fillRect(prop_x, prop_y, 2, prop_h);
		}

		if (showBusyBar)
		{
			g.setClip(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);

			// A block a sixth of the width slides along a strip under the box.
			int arrow_w = w / 6;
			int arrow_h = (GameWorld.fontHeight / 3);
			GameWorld.drawBox(g, x, y + h + 4, w, arrow_h + 4, 16767065, 16775643, 16767065, 16750877);

			g.setColor(0x000000);
			// Clip hides the block where it passes beyond the strip.
			g.setClip(x + 2, 0, w - 4, GameWorld.screenHeight);
			// Position moves with GameWorld.frameStartTime and wraps modulo w + arrow_w, so the
			// block re-enters from the left.
			g.fillRect(x - arrow_w + (int)(GameWorld.frameStartTime * GameWorld.screenWidth & 0xffffffL) / 2000 % (w + arrow_w), y + h + 6, arrow_w, arrow_h);
		}

		GameWorld.selectFont(oldFont);
	}

	public static void handleKey(int rawKey, int mappedKey)
	{
		// -3 / -4: left / right
		if (button2Text != -1)
		{
			if (mappedKey == -3 || mappedKey == -4)
			{
				// XOR flips between 0 and 1; only with a second button.
				selectedButton ^= 1;
			}
		}

		// -5: fire, -1 / -2: up / down
		if (button1Text != -1 && mappedKey == -5)
		{
			// Fire reports only when a first button exists; with a listener, dialogShowing is not
			// cleared here.
			if (dialogListener != null) dialogListener.onDialogResult(dialogAction, selectedButton);
			else dialogShowing = false;
		}
		else if (mappedKey == -1)
		{
			if (textOffset > 0) textOffset--;
		}
		else if (mappedKey == -2)
		{
			// No upper bound here; paintDialog's clamp pulls the offset back on the next paint.
			textOffset++;
		}
	}

	/**
	 * Must run after objectData is filled, since both computations read it.
	 */
	private void computeSizes()
	{
		pixelWidth = (short)computeWidth();
		pixelHeight = (short)computeHeight();
	}

	/**
	 * Arrays are sized by type, so members touching intData (setBounds, paintItem) suit only types
	 * with enough slots, such as the list.
	 */
	private UiItem(byte _type, short text, int act, int param, ItemListener listener)
	{
		if (objectDataSizes[_type] > 0) objectData = new Object[objectDataSizes[_type]];
		if (intDataSizes[_type] > 0) intData = new int[intDataSizes[_type]];

		type = _type;
		labelIndex = text;
		actionCode = act;
		actionParam = param;
		this.listener = listener;
	}

	public static UiItem newListContainer(int layout, short text, short titleIndex, UiItem selectedItem, int act, int param, ItemListener listener)
	{
		// For a list, objectData[0] is the title, objectData[1] the child Vector and objectData[2] the selected item.
		// intData[0] must index layouts, which holds only entry 0.
		UiItem item = new UiItem((byte)1, text, act, param, listener);
		item.intData[0] = layout;
		// -1 leaves objectData[0] null, so the width is only the padding.
		if (titleIndex != -1) item.objectData[0] = GameWorld.strings[titleIndex];
		// Sets the given item's parent to this list; navigation uses intData[1], which starts at
		// 0.
		item.objectData[2] = selectedItem;
		if (selectedItem != null) selectedItem.parent = item;
		item.objectData[1] = new Vector();

		item.active = true;
		// Gives width 12 plus the title width and base height 4; addChild grows both.
		item.computeSizes();
		return item;
	}

	public static UiItem newWrapperItem(short text, UiItem screen, int act, int param, ItemListener listener)
	{
		UiItem item = new UiItem((byte)6, text, act, param, listener);
		// objectData[1] is the screen pushed when this item fires; objectData[0] is its label.
		item.objectData[1] = screen;
		item.objectData[0] = GameWorld.strings[text];
		item.computeSizes();
		return item;
	}

	public static UiItem newTextItem(short text, int act, int param, ItemListener listener)
	{
		UiItem item = new UiItem((byte)2, text, act, param, listener);
		if (text == 29) System.out.println("__________________________" + GameWorld.strings[text] + ";");

		// The label is also kept by index in labelIndex.
		item.objectData[0] = GameWorld.strings[text];
		item.computeSizes();
		return item;
	}

	public static UiItem newLabelItem(String text, int act, int param, ItemListener listener)
	{
		// For text not in the strings table; labelIndex is 0.
		UiItem item = new UiItem((byte)2, (short)0, act, param, listener);
		item.objectData[0] = text;
		item.computeSizes();
		return item;
	}

	public static UiItem newToggleItem(short text, int[] state, int act, int param, ItemListener listener)
	{
		UiItem item = new UiItem((byte)7, text, act, param, listener);
		// Element [0] of the caller's array is flipped in place, so the caller sees each toggle; 1
		// draws the check mark.
		item.objectData[0] = state;
		item.computeSizes();
		return item;
	}

	public void addChild(UiItem child, boolean disabled, int indentChars, int rowGap, int childAlign)
	{
		// Precondition: this is a list, whose intData[0] picks the layout and objectData[1] holds
		// the children.
		int[] layout = layouts[this.intData[0]];
		Vector itemList = (Vector)objectData[1];
		child.parent = this; // link child to screen

		child.disabled = disabled;
		child.alignment = childAlign;

		boolean skipDisabled = false;
		if (itemList.isEmpty()) // this is the first item - set it selected
		{
			// The first child is selected, matching intData[1], which starts at 0.
			child.active = true;
			child.position = 0;

			// Scroll extents are 16.16 fixed point, like intData[3].
			this.intData[4] = this.intData[5] = child.pixelHeight << 16;
		}
		else
		{
			UiItem previousItem = (UiItem)itemList.lastElement();
			// Children stack vertically: a previous item at 20 with height 12 and rowGap 2 puts
			// this one at 34.
			child.position = (short)(previousItem.position + previousItem.pixelHeight); // align to below the previous item
			// A selected disabled previous child hands the selection to the new one at the end: a
			// disabled first child moves it to index 1.
			if (previousItem.disabled && previousItem.active) skipDisabled = true;
		}

		// The gap is added for the first child too, so it sits at rowGap.
		child.position += rowGap;

		child.indent = (short)indentChars;

		// The image part of the indent is not counted in pixelWidth below.
		if (layout[1] == 1 && imageSelected != null) child.indent += imageSelected.getWidth() / INDENT_DIVISOR;
		itemList.addElement(child);

		// Height builds on the base 4 from computeHeight.
		pixelHeight += child.pixelHeight + rowGap;
		// Width only widens; the indent in characters is added as pixels here.
		int newWidth = child.pixelWidth + indentChars;
		if (pixelWidth < newWidth) pixelWidth = (short)newWidth;

		if (skipDisabled) setSelectedIndex(intData[1] + 1);
	}

	public void selectNext()
	{
		moveSelection(1);
	}

	public void selectPrevious()
	{
		moveSelection(-1);
	}

	// modifies selected item ID
	public void moveSelection(int diff)
	{
		// Steps by diff with wraparound until a child that isn't disabled is found; the loop body
		// runs up to size + 2 times.
		int newIndex = intData[1];
		Vector itemList = (Vector)objectData[1];

		int size = itemList.size();
		if (size == 0) return;
		int i = size;
		do
		{
			// Adding size keeps a negative step in range: index 0, diff -1, size 5 gives 4.
			newIndex = (short)((newIndex + itemList.size() + diff) % itemList.size());
			if (!((UiItem)itemList.elementAt(newIndex)).disabled) break;
		}
		while (i-- >= 0);

		setSelectedIndex(newIndex);
	}

	/**
	 * Clears the old child's active flag and sets the new one's; index must lie inside the child
	 * Vector.
	 */
	public void setSelectedIndex(int index)
	{
		Vector itemList = (Vector)objectData[1];
		((UiItem)itemList.elementAt(intData[1])).active = false;

		intData[1] = (short)index;

		UiItem selected = (UiItem)itemList.elementAt(index);
		selected.active = true;
		// parent is this list, set in addChild, so these feed paintItem's scrolling.
		selected.parent.intData[3] = selected.position << 16;	// where to scroll
		selected.parent.intData[5] = selected.pixelHeight << 16;	// height of the selected item
	}

	/**
	 * Returns the width of the item in pixels.
	 */
	public int computeWidth()
	{
		String str = null;
		// 12 px of padding before any text or box.
		int width = 12;
		switch (type)
		{
			case 1: // list
				str = (String)objectData[0];
				break;
			case 2: // text
				str = (String)objectData[0];
				break;
			case 3: // horizontal list
				// Label plus the widest of its values.
				int labelWidth = width + GameWorld.stringWidth(GameWorld.strings[labelIndex]);
				short[] values = (short[])objectData[0];
				int maxValWidth = 0;
				for (int i = 0; i < values.length; i++)
				{
					int w = GameWorld.stringWidth(GameWorld.strings[values[i]]);
					if (w > maxValWidth) maxValWidth = w;
				}
				return labelWidth + maxValWidth;
			case 4: // line
				return width + (GameWorld.fontHeight - 1) / 2 * 10;
			case 5:
			case 7: // checkbox
				// Room for the box only; a checkbox adds no text width.
				width += GameWorld.fontHeight * 3 / 2;
				break;
			case 6: // wrapper item
				str = (String)objectData[0];
				break;
			case 8: // selection
				// This type stores its own width in intData[0].
				return intData[0];
			case 9: // image item
				// Image width plus the caption in objectData[1].
				str = (String)objectData[1];
				Image img = (Image)objectData[0];
				if (img != null) width += img.getWidth();
				break;
			default:
				// Other types use the label at labelIndex, if any.
				if (labelIndex != -1) width += GameWorld.stringWidth(GameWorld.strings[labelIndex]);
				return width;
		}
		if (str != null) width += GameWorld.stringWidth(str);
		return width;
	}

	/**
	 * Returns the height of the item in pixels.
	 */
	public int computeHeight()
	{
		int height = GameWorld.fontHeight;
		switch (type)
		{
			case 4: // line
				// A line item is a third taller than text.
				height = (GameWorld.fontHeight * 4 / 3);
				return height;
			case 1: // list
				// This is the base height; addChild adds each child's height to pixelHeight.
				return 4;
			case 9: // image item
				Image img = (Image)objectData[0];
				height = 0;
				if (img != null) height = img.getHeight();
				// At least one font height, also when no image is set.
				if (height < GameWorld.fontHeight) height = GameWorld.fontHeight;
				return height;
			case 8: // selection
				short[] valueText = (short[])objectData[1];
				// One font height per value pair.
				return valueText == null ? GameWorld.fontHeight : GameWorld.fontHeight * (valueText.length / 2);
			default:
				return height;
		}
	}

	/**
	 * Repaints while the selected item is of type 5 and its animation slot is set.
	 */
	public void updateAnimation(long time)
	{
		// This works only for list containers, which keep the child Vector in objectData[1].
		UiItem selItem = (UiItem)((Vector)objectData[1]).elementAt(intData[1]);
		if (selItem != null && selItem.type == 5)
		{
			// Type 5 has five int slots, so [4] is its last.
			if (selItem.intData[4] != 0) Main.game.repaint();
		}
	}

	/**
	 * Must precede paintItem; only a list has slots 7 to 10.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		intData[7] = x;
		intData[8] = y;
		intData[9] = width;
		intData[10] = height;
	}

	public int paintItem(Graphics g)
	{
		// Copies bounds into the static clip fields the children read during this pass.
		clipX = intData[7];
		clipY = intData[8];
		clipWidth = intData[9];
		clipHeight = intData[10];

		int scrollTarget = intData[3];

		// intData[3] and intData[5] are 16.16 fixed point, and >> 16 gives pixels. With clipHeight 100 and
		// the target at 110 with height 12, the bottom is 122 > 96, so the offset becomes 96-122 =
		// -26.
		int bottomPoint = (scrollTarget + intData[5]) >> 16;

		if (bottomPoint > clipHeight - 4)
		{
			// scroll up so the bottom of the target item stays visible
			int change = clipHeight - 4 - bottomPoint;
			// Only moves the offset further up.
			if (change < intData[6]) intData[6] = (short)change;
		}

		// The visible window's top is at -intData[6], and the target starts above it.
		if ((scrollTarget >> 16) < -intData[6])
		{
			// scroll down so the top of the target item stays visible
			int change = -(scrollTarget >> 16);
			// Only moves it down: target at 10 with offset -26 makes the offset -10.
			if (change > intData[6]) intData[6] = (short)change;
		}

		// The translation is undone before the softkey labels so they stay fixed at the bottom.
		if (intData[6] != 0) g.translate(0, intData[6]);
		int drawY = paintContent(g);
		if (intData[6] != 0) g.translate(0, -intData[6]);
		if (!GameWorld.disableSoftkeyLabels)
		{
			GameWorld.doubleHeightText = true;
			int oldFont = GameWorld.selectFont(1);

			int arrowY = GameWorld.screenHeight - 1 - GameWorld.fontHeight;

			// Left label at the bottom; the right one shows string 1 while back steps remain, else
			// string 5, and is skipped in ST_MENU mode.
			GameWorld.drawString(g, GameWorld.strings[49], GameWorld.fontHeight / 3, arrowY, Graphics.TOP | Graphics.LEFT);
			if (GameWorld.renderMode != GameWorld.ST_MENU)
			{
				GameWorld.drawString(g, GameWorld.strings[backSteps > 0 ? 1 : 5], GameWorld.screenWidth - GameWorld.fontHeight / 3, arrowY, Graphics.TOP | Graphics.RIGHT);
			}

			GameWorld.selectFont(oldFont);
			GameWorld.doubleHeightText = false;
		}
		return drawY;
	}

	public int paintContent(Graphics g)
	{
		// Set per item so drawString calls inside pick them up; reset after.
		GameWorld.glowEnabled = active;
		GameWorld.grayText = disabled;
		switch (type)
		{
			case 1: // list
				paintList(g);
				break;
			case 2: // text
			case 6: // wrapper item
				paintLabel(g);
				break;
			case 7: // checkbox
				paintCheckbox(g);
				break;
			default:
				break;
		}
		GameWorld.grayText = false;
		GameWorld.glowEnabled = false;
		// clipY is returned unchanged.
		return clipY;
	}

	public void paintCheckbox(Graphics g)
	{
		int itemHeight = GameWorld.fontHeight * 9 / 10;
		int rightX = getAnchorX();
		int y = clipY + position;
		// The box sits left of the anchor by half of drawString's return value plus 1.5 box
		// heights.
		int x = (rightX - GameWorld.drawString(g, GameWorld.strings[labelIndex], rightX, y, alignment) / 2) -
				(itemHeight * 3 / 2);
		// Centres the box inside a font row.
		int checkboxY = y + (GameWorld.fontHeight - itemHeight) / 2;

		GameWorld.drawBox(g, x, checkboxY, itemHeight, itemHeight, -1, 11579568, 6316128, 0);
		if (((int[])objectData[0])[0] == 1)
		{
			g.setColor(0x00ff00);
			// A green check mark drawn as a fan of lines, half a box high.
			for (int i = 0; i < itemHeight/2; i++)
			{
				g.drawLine(x, checkboxY + itemHeight/3, x + (itemHeight/2), checkboxY + (itemHeight/2) + i);
				g.drawLine(x + (itemHeight), checkboxY, x + (itemHeight/2), checkboxY + (itemHeight/2) + i);
			}
		}
	}

	private void paintList(Graphics g)
	{
		int moveDiff = intData[6];

		// Cancels paintItem's scroll translation so the clip lands on the list's screen area; the
		// clip at 619 sets the same area in translated coordinates.
		g.translate(0, -moveDiff);
		// 2 px inset on each side.
		clipX += 2;
		clipWidth -= 4;
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.translate(0, moveDiff);

		Vector items = (Vector)objectData[1];
		int size = items.size();

		int itemHeight = 0;
		UiItem item = null;

		g.setClip(clipX, clipY - moveDiff, clipWidth, clipHeight);
		for (int i = 0; i < size; i++)
		{
			item = (UiItem)items.elementAt(i);
			itemHeight = item.pixelHeight;
			// Paints only children overlapping the visible window: with moveDiff -26 and
			// clipHeight 100, positions 26 to 126.
			if (item.position + itemHeight >= -moveDiff && item.position < clipHeight - moveDiff)
			{
				item_index = i;
				item.paintContent(g);
				itemHeight += item.position;
			}
		}

		if (item != null)
		{
			int scrollOffset = -moveDiff;

			int scrollLength = pixelHeight;
			if (scrollLength > clipHeight)
			{
				// Undoes the scroll so the bar stays fixed on screen.
				g.translate(0, -moveDiff);
				g.setClip(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);

				// The bar is the visible share and its top follows the scrolled share. For
				// clipHeight 100, pixelHeight 200 and 50 scrolled, the bar is 50 and its top is
				// clipY + 50*50/100 = clipY + 25. The enclosing check keeps scrollLength -
				// clipHeight above zero.
				int barHeight = clipHeight * clipHeight / scrollLength;
				int barTop = clipY + (clipHeight - barHeight) * scrollOffset / (scrollLength - clipHeight);

				g.setColor(6780003);
				// Track in the right 4 px of the clip.
				g.fillRect(clipX + clipWidth - 4, clipY, 4, clipHeight);

				g.setColor(12544269);
				g.fillRect(clipX + clipWidth - 4, barTop, 4, barHeight);

				g.translate(0, moveDiff);
			}
		}
	}

	public int getAnchorX()
	{
		// Clip x 10, indent 0, width 200: HCENTER gives 110, RIGHT 206, otherwise 14.
		int anchorX = clipX + indent;
		if ((alignment & Graphics.RIGHT) != 0) anchorX += clipWidth - 4;
		else if ((alignment & Graphics.HCENTER) != 0) anchorX += clipWidth / 2;
		else anchorX += 4;
		return anchorX;
	}

	private void paintLabel(Graphics g)
	{
		int anchorX = getAnchorX();

		// Vertical place is the clip top plus the child's position.
		int anchorY = clipY + position;
		GameWorld.drawString(g, (String)objectData[0], anchorX, anchorY, alignment);
	}

	/**
	 * Returns true when the key was consumed; types 3, 4 and 5 consume nothing.
	 */
	public boolean handleInput(int rawKey, int mappedKey)
	{
		boolean result = false;

		switch (type)
		{
			case 1: // list
				result = handleListInput(rawKey, mappedKey);
				break;
			case 7: // checkbox
				result = handleToggleInput(rawKey, mappedKey);
				break;
			case 6: // wrapper item
				result = handleNavInput(rawKey, mappedKey);
				break;
			case 2:
			case 8:
			case 9:
				result = handlePressInput(rawKey, mappedKey);
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * @return boolean true if item interpreted the given input
	 */
	private boolean handleListInput(int rawKey, int mappedKey)
	{
		boolean handled = false;
		Vector itemList = (Vector)objectData[1];
		// The selected child sees the key first, so a checkbox takes fire before the list tries
		// up/down.
		if (!itemList.isEmpty() && ((UiItem)itemList.elementAt(intData[1])).handleInput(rawKey, mappedKey)) return true;
		// -1: up, -2: down
		if (mappedKey == -1)
		{
			selectPrevious();
			handled = true;
		}
		else if (mappedKey == -2)
		{
			selectNext();
			handled = true;
		}
		return handled;
	}

	private boolean handleToggleInput(int rawKey, int mappedKey)
	{
		boolean handled = false;
		// Fire or raw key -6 triggers this; the listener runs after the toggle and sees the new
		// value.
		if (mappedKey == -5 || rawKey == -6)
		{
			handled = true;
			System.out.println(111112346);
			((int[])objectData[0])[0] ^= 1; // toggle value between 0 and 1
			if (listener != null) listener.onItemAction(this, actionCode, actionParam);
		}
		return handled;
	}

	private boolean handleNavInput(int rawKey, int mappedKey)
	{
		boolean handled = false;
		if (mappedKey == -5 || rawKey == -6)
		{
			handled = true;
			System.out.println("11111222222211");
			// The screen is pushed before the listener runs, so current has already changed; no
			// repaint is requested here.
			pushScreen((UiItem)objectData[1]);
			if (listener != null) listener.onItemAction(this, actionCode, actionParam);
		}
		return handled;
	}

	private boolean handlePressInput(int rawKey, int mappedKey)
	{
		boolean handled = false;
		if (mappedKey == -5 || rawKey == -6)
		{
			handled = true;
			System.out.println(11111189);
			// Only notifies the listener; the item itself holds no state to change.
			if (listener != null) listener.onItemAction(this, actionCode, actionParam);
		}
		return handled;
	}
}
