/*
 * Displays a vertical, scrollable list of text items with one selected index, driven by keys and
 * pointer input. The constructor computes how many rows fit, and updateVisibleRange keeps the
 * window firstVisible..lastVisible around the selection; moveUp, moveDown, pointer presses and
 * drags change those indices and then call it. paintContent draws each visible row through
 * paintItem, and paintForeground draws two scroll arrows whose screen rectangles drawArrow records
 * for later hit tests. Items whose isSelected() returns true are skipped as selection targets, and
 * choices go to a ResultListener through onResult or onCancel. Static helpers compute list sizes
 * for callers that lay the list out.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemList extends Widget {
	protected ChoiceOptions style;
	protected TextItem[] items = null;
	protected int selected = 0;
	protected int firstVisible = 0;
	private int lastVisible;
	/**
	 * Number of single-line rows that fit in the inner height; computed once in the constructor
	 * and used as the window size by updateVisibleRange.
	 */
	private int visibleCount;
	private static Image arrowDownImage;
	private static Image arrowUpImage;
	private static int arrowWidth;
	private static int arrowHeight;
	/**
	 * Armed when a press lands on a selectable row; onPointerReleased needs it to fire onResult,
	 * and paintItem uses it to draw the pressed highlight. A drag step that scrolls, or leaving
	 * the widget, disarms it.
	 */
	private boolean pointerPressed = false;
	private boolean dragging = false;
	/**
	 * Y of the press, or of the last drag step that scrolled, so that movements shorter than one
	 * row add up until they reach a full row.
	 */
	private int dragY;
	/**
	 * Set by moveUp and moveDown and consumed once by paintForeground, which colours that arrow as
	 * active and then re-runs updateVisibleRange.
	 */
	private boolean scrollUpRequested = false;
	private boolean scrollDownRequested = false;
	/**
	 * Screen rectangles of the two arrows as last drawn by drawArrow; onPointerPressed tests
	 * against these, so they are only meaningful after a paint.
	 */
	private int downLeft;
	private int downRight;
	private int downTop;
	private int downBottom;
	private int upLeft;
	private int upRight;
	private int upTop;
	private int upBottom;
	/**
	 * Set by drawArrow when the window already touches that end of the list; onPointerPressed then
	 * ignores presses on that arrow.
	 */
	private boolean atTop;
	private boolean atBottom;
	private ResultListener listener;

	static {
		// Arrow size comes from the up image only; the down image is assumed to match.
		if (UiSettings.useMenuArrowImages) {
			arrowUpImage = AppUtil.loadImageOrNull("/res/arrow_up.png", true);
			arrowDownImage = AppUtil.loadImageOrNull("/res/arrow_down.png", true);
			if (arrowUpImage != null) {
				arrowWidth = arrowUpImage.getWidth();
				arrowHeight = arrowUpImage.getHeight();
			}
		}

		// If either image is missing, both arrows fall back to drawn shapes sized from
		// UiSettings.arrowSize: a size of 9 gives width 9 and height 9 / 2 + 9 % 2 = 5.
		if ((arrowUpImage == null) || (arrowDownImage == null)) {
			arrowHeight = (arrowWidth = UiSettings.arrowSize) / 2 + arrowWidth % 2;
		}
	}

	public ItemList(int width, int height, String[] items, ResultListener listener, ChoiceOptions style) {
		this(width, height, createItems(items, style), listener, style);
	}

	public ItemList(int width, int height, TextItem[] items, ResultListener listener, ChoiceOptions style) {
		this.items = items;
		this.width = width;
		this.height = height;
		this.style = style;
		this.listener = listener;
		clickable = true;
		focused = true;
		// Provisional value; updateVisibleRange below recomputes the visible window.
		lastVisible = (this.items.length - 1);
		borderLeft = (borderTop = UiSettings.menuHPadding);
		borderRight = (borderBottom = UiSettings.menuVPadding);
		// Space taken by the arrow row at the bottom is removed before counting rows when arrows
		// are enabled.
		int innerHeight = getInnerHeight();
		if (style.dirty) {
			innerHeight -= arrowHeight + style.columns;
		}
		// With 100 inner pixels, an offset of 4 and an extent of 26, (100 + 4) / 26 = 4 rows fit;
		// the offset is added back because the last row needs no trailing gap.
		visibleCount = ((innerHeight + style.offset) / style.getExtent());
		// Advances the initial selection past leading items whose isSelected() is true, widening
		// the provisional window when it reaches its end; if every item is flagged the selection
		// falls back to 0. An empty array leaves selected at 0 and lastVisible at -1.
		while ((selected < this.items.length) && (this.items[selected].isSelected())) {
			selected += 1;
			if (selected == lastVisible) {
				lastVisible += 1;
			}
		}
		if (selected == this.items.length) {
			selected = 0;
		}
		updateVisibleRange();
		refresh();
	}

	public final ChoiceOptions getStyle() {
		return style;
	}

	public final int getSelected() {
		return selected;
	}

	public final void setSelected(int selected) {
		this.selected = selected;
	}

	public final int getBorderColor() {
		// A list that reports itself selectable draws its border in the highlight colour.
		return isSelectable() ? getHighlightColor() : super.getBorderColor();
	}

	/**
	 * Recomputes the visible range so that the selected item stays in view.
	 */
	public final void updateVisibleRange() {
		// With no items there is no window to compute, and indexing items[selected] below would
		// fail.
		if (items.length < 1) {
			return;
		}
		int offset = 0;
		// When items may wrap, the extra lines of the selected item shrink the window: a selection
		// spanning 3 lines with 4 rows visible leaves a span of 2.
		if (style.selected) {
			offset = items[selected].countLines(visibleCount, contentWidth()) - 1;
		}
		int span = (visibleCount - offset);
		// When the selection is above the end of the window, firstVisible is kept and lastVisible
		// recomputed from it and clamped to the list; if the selection is still below the window
		// it becomes the last row. When the window reaches the list end, firstVisible is pulled
		// back so the window stays full where possible.
		if (selected < lastVisible) {
			lastVisible = (firstVisible + span - 1);
			if (lastVisible > items.length - 1) {
				lastVisible = (items.length - 1);
			}
			if (selected > lastVisible) {
				lastVisible = selected;
				firstVisible = (lastVisible - (span - 1));
				if (firstVisible < 0) {
					firstVisible = 0;
				}
			}
			if (lastVisible == items.length - 1) {
				firstVisible = (lastVisible - (span - 1));
				if (firstVisible < 0) {
					firstVisible = 0;
				}
			}
		} else {
			// Selection at or past the end of the window: it becomes the last row. With 10 items,
			// a span of 4 and selected 6, firstVisible = 6 - 3 = 3 and lastVisible = 3 + 3 = 6.
			lastVisible = selected;
			firstVisible = (lastVisible - (span - 1));
			if (firstVisible < 0) {
				firstVisible = 0;
			}
			lastVisible = (firstVisible + span - 1);
			if (lastVisible > items.length - 1) {
				lastVisible = items.length - 1;
			}
		}
	}

	@Override
	public final void paintContent(Graphics g, boolean foreground) {
		int x = getContentX();
		int y = getContentY();
		if (style.visible) {
			// Leaves room on the left for the selection marker that paintItem draws.
			x += style.markerWidth + style.markerSpacing;
		}
		g.setColor(getForeground());
		int xPos = x;
		// Rows are painted from a y one font height below the top; paintItem places the marker and
		// highlight above this y.
		int yPos = y + style.bounds.getHeight();
		for (int content = firstVisible; content <= lastVisible; content++) {
			// On pointer devices each row after the first is preceded by a 1-pixel separator,
			// which is why the size and hit-test code add 1 per row.
			if ((content != 0) && (Widget.display.hasPointerEvents())) {
				// separator line that fades out towards both ends
				int offshoot = getContentX();
				int i = yPos - style.bounds.getHeight() - style.offset / 2;
				int widthMinusThirdWidth = getInnerWidth();
				g.setColor(getForeground());
				// Solid line over the middle third of the inner width.
				g.drawLine(offshoot + widthMinusThirdWidth / 3, i, offshoot + widthMinusThirdWidth - widthMinusThirdWidth / 3, i);
				// Outer thirds fade from the background colour toward the foreground: the blend
				// factor 256 * 3 * np / width runs from 0 at the edges up to just under 256 where
				// the solid part begins.
				for (int np = 0; np < widthMinusThirdWidth / 3; np++) {
					int offset = 256 * 3 * np / widthMinusThirdWidth;
					g.setColor(UiHelper.blendColors(getForeground(), getBackground(), offset));
					g.fillRect(offshoot + np, i, 1, 1);
					g.fillRect(offshoot + widthMinusThirdWidth - np, i, 1, 1);
				}
				yPos += 1;
			}
			// paintItem returns the height used, so wrapped items push the following rows down.
			yPos += paintItem(g, content, xPos, yPos, contentWidth());
		}
	}

	protected final void paintForeground(Graphics g, boolean foreground) {
		// Arrows sit side by side at the bottom centre, separated by arrowSpacer and lifted by
		// style.columns from the bottom edge.
		if (style.dirty) {
			int xPos = width / 2 + getAbsoluteX();
			int yPos = getAbsoluteY() + height - style.columns;
			int up = xPos - UiSettings.arrowSpacer / 2;
			// Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, which drawArrow treats as the down
			// arrow: it sits left of centre, lights up after moveDown and counts as at the edge
			// when the last item is visible.
			drawArrow(g, up, yPos, 40, scrollDownRequested, lastVisible == items.length - 1);
			int down = xPos + UiSettings.arrowSpacer / 2;
			// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, the up arrow, right of centre.
			drawArrow(g, down, yPos, 36, scrollUpRequested, firstVisible == 0);

			// Flags are cleared before repainting so the immediate repaint does not loop back
			// here.
			if (scrollUpRequested || scrollDownRequested) {
				scrollUpRequested = false;
				scrollDownRequested = false;
				updateVisibleRange();
				GameScreen.instance.repaintNow();
			}
		}
	}

	private void drawArrow(Graphics g, int xPos, int yPos, int anchor, boolean selected,
	                       boolean atEdge) {
		// Direction is decided by the anchor alone.
		boolean up = anchor == (Graphics.BOTTOM | Graphics.LEFT);
		if (up) {
			atTop = atEdge;
		} else {
			atBottom = atEdge;
		}

		Image arrowImage = up ? arrowUpImage : arrowDownImage;
		if (arrowImage != null) {
			// With images, an arrow at the edge of the list is not drawn and its rectangle keeps
			// its previous values; atTop or atBottom stops presses on it.
			if (!atEdge) {
				g.drawImage(arrowImage, xPos, yPos, anchor);
				// The up arrow is anchored at its bottom-left corner, so its box extends right and
				// up from the point; the down arrow's bottom-right anchor makes its box extend
				// left and up.
				if (up) {
					upLeft = xPos;
					upRight = xPos + arrowImage.getWidth();
					upTop = yPos - arrowImage.getHeight();
					upBottom = yPos;
				} else {
					downLeft = xPos - arrowImage.getWidth();
					downRight = xPos;
					downTop = yPos - arrowImage.getHeight();
					downBottom = yPos;
				}
			}
		} else {
			int color = getForeground();
			// Without images, the arrow is always drawn; the active colour after a key move takes
			// precedence over the edge colour.
			if (atEdge) {
				color = getHighlightColor();
			}
			if (selected) {
				color = getBorderColor();
			}
			UiHelper.drawDirectionalWipe(g, xPos, yPos, arrowWidth, arrowHeight, anchor, up ? 0 : 1, color);
			if (up) {
				upLeft = xPos;
				upRight = xPos + arrowWidth;
				upTop = yPos - arrowHeight;
				upBottom = yPos;
			} else {
				downLeft = xPos - arrowWidth;
				downRight = xPos;
				downTop = yPos - arrowHeight;
				downBottom = yPos;
			}
		}
	}

	/**
	 * Refreshes all cached position data.
	 */
	public final void refresh() {
		super.refresh();
		updateVisibleRange();
	}

	/**
	 * Handles key presses.
	 */
	public final void handleKey(int keyCode) {
		// The back key cancels without a repaint; the clear key is ignored.
		if (keyCode == UiSettings.backKeyCode) {
			if (listener != null) {
				listener.onCancel();
			}
			return;
		}
		else if (keyCode == UiSettings.clearKeyCode) {
			return;
		}
		int gameAction = Widget.display.getGameAction(keyCode);
		switch (gameAction) {
			case Canvas.UP:
				moveUp();
				break;
			case Canvas.LEFT:
				// LEFT and RIGHT act only when the style enables them, while FIRE always acts; a
				// selected index of -1, as setItems leaves for an empty list, turns a choice into
				// a cancel.
				if ((listener != null) && (style.keyEnabled)) {
					listener.onCancel();
				}
				break;
			case Canvas.RIGHT:
				if ((listener != null) && (style.keyEnabled)) {
					if (selected == -1) {
						listener.onCancel();
					} else {
						listener.onResult(this);
					}
				}
				break;
			case Canvas.FIRE:
				if (listener != null) {
					if (selected == -1) {
						listener.onCancel();
					} else {
						listener.onResult(this);
					}
				}
				break;
			case Canvas.DOWN:
				moveDown();
		}

		if (Widget.display != null) {
			Widget.display.repaintNow();
		}
	}

	/**
	 * Handles click actions and caches relevant coordinates.
	 */
	public void onPointerPressed(int x, int y) {
		if (containsPoint(x, y)) {
			if (style.dirty) {
				// A press on the up arrow moves the window up by one row; if that pushes the
				// selection below the window, the walk goes from the new last row upward to the
				// first selectable row, and if it stops on a flagged row the selection is left
				// unchanged.
				if ((x >= upLeft) && (x <= upRight) && (y >= upTop) && (y <= upBottom)) {
					if (!atTop) {
						firstVisible -= 1;
						lastVisible -= 1;
						if (selected > lastVisible) {
							int sel = lastVisible;
							while ((sel > firstVisible) && (items[sel].isSelected())) {
								sel -= 1;
							}
							if (!items[sel].isSelected()) {
								selected = sel;
							}
						}
						refresh();
						Widget.display.repaintNow();
					}
					pointerPressed = false;
					return;
				}
				// Mirror of the up arrow: the window moves down one row and the selection, if now
				// above the window, moves to the first selectable row from the new top.
				if ((x >= downLeft) && (x <= downRight) && (y >= downTop) && (y <= downBottom)) {
					if (!atBottom) {
						firstVisible += 1;
						lastVisible += 1;
						if (selected < firstVisible) {
							int sel = firstVisible;
							while ((sel < lastVisible) && (items[sel].isSelected())) {
								sel += 1;
							}
							if (!items[sel].isSelected()) {
								selected = sel;
							}
						}
						refresh();
						Widget.display.repaintNow();
					}
					pointerPressed = false;
					return;
				}
			}

			// Rows are assumed to be one line high here. With a font height of 12, offset 4 and
			// pointer padding 1, a row is 17 pixels, so a press 40 pixels below the content top
			// hits row firstVisible + 2.
			int itemHeight = style.bounds.getHeight() + (style.offset);
			int itemPadding = (style.pointerEnabled) ? 1 : 0;
			int item = firstVisible + (y - getContentY()) / (itemHeight + itemPadding);
			if (item <= lastVisible) {
				// Flagged rows ignore presses; a selectable row becomes the selection and arms
				// both the release and the drag handling.
				if (!items[item].isSelected()) {
					selected = item;
					refresh();
					if (Widget.display != null) {
						Widget.display.repaintNow();
					}
					pointerPressed = true;
					dragging = true;
					dragY = y;
				}
			}
		} else {
			pointerPressed = false;
		}
	}

	public final void onPointerInput(int x, int y) {
		onPointerPressed(x, y);
	}

	public void onPointerReleased(int x, int y) {
		// A result is reported only if the release lands on the same selected row while the press
		// is still armed, so a drag that scrolled never fires.
		if ((containsPoint(x, y)) && (pointerPressed)) {
			int itemHeight = style.bounds.getHeight() + style.offset;
			int itemPadding = (style.pointerEnabled) ? 1 : 0;
			int item = firstVisible + (y - getContentY()) / (itemHeight + itemPadding);
			if ((item == selected) && (listener != null)) {
				listener.onResult(this);
			}
		}
		pointerPressed = false;
		dragging = false;
		refresh();
		if (Widget.display != null) {
			Widget.display.repaintNow();
		}
	}

	/**
	 * Unlike onPointerReleased, this only disarms the press and drag without reporting a result,
	 * and asks for a normal repaint instead of an immediate one.
	 */
	public final void forwardReleased(int x, int y) {
		if (containsPoint(x, y)) {
			pointerPressed = false;
			dragging = false;
		}
		refresh();
		Widget.display.repaint();
	}

	public final void onPointerDragged(int x, int y) {
		if (containsPoint(x, y)) {
			if (dragging) {
				int itemHeight = style.bounds.getHeight() + style.offset;
				int itemPadding = (style.pointerEnabled) ? 1 : 0;
				// Moving the pointer up scrolls toward later items: dragY 100, y 60 and 17-pixel
				// rows give 40 / 17 = 2 rows. Integer division drops partial rows, and dragY is
				// reset only when a step is applied.
				int translation = (dragY - y) / (itemHeight + itemPadding);
				if (translation != 0) {
					firstVisible = Math.max(0, firstVisible + translation);
					lastVisible = Math.min(items.length, lastVisible + translation);
					// The window is shifted first, then updateVisibleRange clamps it around the
					// selection.
					updateVisibleRange();
					pointerPressed = false;
					dragY = y;
					refresh();
					Widget.display.repaintNow();
				}
			}
		} else if (pointerPressed) {
			pointerPressed = false;
			refresh();
			Widget.display.repaintNow();
		}
	}

	public final void forwardDragged(int x, int y) {
		onPointerDragged(x, y);
	}

	/**
	 * Computes the height of an ItemList with the given number of items.
	 */
	public static int computeItemOffset(int itemCount, ChoiceOptions style) {
		// Lists whose items wrap reserve one extra row.
		if (style.selected) {
			itemCount += 1;
		}
		// Padding on both sides plus each row, minus the gap after the last row, plus the arrow
		// row when arrows are shown. With padding 3, 5 rows, font height 12, offset 4 and pointer
		// events: 6 + 5 * 17 - 4 = 87.
		return 2 * UiSettings.menuVPadding + itemCount
				* (style.bounds.getHeight() + style.offset + ((Widget.display.hasPointerEvents()) ? 1 : 0))
				- style.offset
				+ ((style.dirty) ? arrowHeight + style.columns : 0);
	}

	/**
	 * Computes the height for the given number of items, limited to the
	 * maximum item height.
	 */
	public static int computeScrollOffset(int itemCount, ChoiceOptions style) {
		return clampOffset(itemCount, style, CollapsibleItem.maxHeight());
	}

	/**
	 * Computes the height for a scrolling list with at most the given
	 * number of items, reduced item by item until it fits into max.
	 */
	public static int clampOffset(int itemCount, ChoiceOptions style, int max) {
		if (style.selected) {
			itemCount += 1;
		}
		// Same height as computeItemOffset, except the arrow row also takes half the offset.
		int itemHeight = 2 * UiSettings.menuVPadding + itemCount
				* (style.bounds.getHeight() + style.offset + ((Widget.display.hasPointerEvents()) ? 1 : 0))
				- style.offset
				+ ((style.dirty) ? arrowHeight + style.columns + style.offset / 2 : 0);

		// Drops whole rows until the height fits: 87 with 17-pixel rows and a maximum of 60
		// becomes 70, then 53.
		while (itemHeight > max) {
			itemHeight -= style.bounds.getHeight() + style.offset + (Widget.display.hasPointerEvents() ? 1 : 0);
		}
		return itemHeight;
	}

	/**
	 * Computes the ideal width for a menu with the given contents and font.
	 */
	public static int computeWidth(TextFont font, String title, String[] options, ChoiceOptions style) {
		int width = 0;
		for (int i = 0; i < options.length; i++) {
			if (style.bounds.stringWidth(options[i]) > width) {
				width = style.bounds.stringWidth(options[i]);
			}
		}
		if (title != null) {
			// The title is clipped with the title font but measured with the given font.
			String clipped = UiHelper.truncateToWidth(title, UiSettings.titleFont, CollapsibleItem.maxWidth());
			if (font.stringWidth(clipped) > width) {
				width = font.stringWidth(clipped);
			}
		}
		// The total adds both paddings, the marker column and its spacing, 2 more pixels and a
		// platform-specific adjustment.
		return 2 * UiSettings.menuHPadding + width + style.markerWidth + style.markerSpacing + 2 + UiSettings.menuWidgetWidthMod;
	}


	/**
	 * Computes the ideal width for an ItemList with the given content and font.
	 */
	public static int computeItemsWidth(TextItem[] options, ChoiceOptions style) {
		int width = 0;
		for (int i = 0; i < options.length; i++) {
			width = Math.max(width, options[i].measureWidth(style));
		}
		return 2 * UiSettings.menuHPadding + width + style.markerWidth + style.markerSpacing + 2;
	}

	/**
	 * Moves the selected index up, and scrolls the list if need be.  Cycles
	 * to the end of the list if the first item is currently selected and
	 * wrapping is enabled.
	 */
	protected synchronized void moveUp() {
		// Works on copies so the fields change together only after the loop has found a selectable
		// item.
		int sel = this.selected;
		int first = this.firstVisible;
		int last = this.lastVisible;

		do {
			// At the top, wrapping jumps to the last item and makes it the window end; without
			// wrapping the selection returns to where it started, which ends the loop when that
			// item is selectable.
			if (sel == 0) {
				if (style.enabled) {
					last = sel = items.length - 1;
				} else {
					sel = this.selected;
				}
			} else {
				// Moving above the window's first row pulls the window up with the selection.
				if (sel == first) {
					first -= 1;
				}
				sel -= 1;
			}
		}
		while (items[sel].isSelected());

		this.selected = sel;
		this.firstVisible = first;
		this.lastVisible = last;

		scrollUpRequested = true;

		// The candidate window is only a starting point; updateVisibleRange turns it into the
		// final one around the new selection.
		updateVisibleRange();
		refresh();
	}

	/**
	 * Moves the selected index down, and scrolls the list if need be.  Cycles
	 * to the beginning of the list if the last item is currently selected and
	 * wrapping is enabled.
	 */
	protected synchronized void moveDown() {
		int sel = this.selected;
		int first = this.firstVisible;
		int last = this.lastVisible;

		do {
			// At the bottom, wrapping returns to the first item and resets the window start;
			// without wrapping the selection stays where it started.
			if (sel == items.length - 1) {
				if (style.enabled) {
					sel = 0;
					first = 0;
				} else {
					sel = this.selected;
				}
			} else {
				// Moving past the window's last row extends the window by one.
				if (sel == lastVisible) {
					last += 1;
				}
				sel += 1;
			}
		}
		while (items[sel].isSelected());

		this.selected = sel;
		this.firstVisible = first;
		this.lastVisible = last;

		scrollDownRequested = true;

		updateVisibleRange();
		refresh();
	}

	public final synchronized void setSelectedIndex(int sel) {
		this.selected = sel;
	}

	public final int getSelectedIndex() {
		return selected;
	}

	/**
	 * Changes the contents of this ItemList with the given options of the
	 * same type.
	 */
	public void setItems(String[] options) {
		TextItem[] texts = createItems(options, style);
		// Keeps the selection within the new array; an empty array leaves it at -1.
		if (selected >= texts.length) {
			selected = texts.length - 1;
		}
		this.items = texts;
		updateVisibleRange();
		refresh();
	}

	private int contentWidth() {
		int width = getInnerWidth();
		if (style.visible) {
			// Matches the left offset in paintContent, so wrapping uses the width actually left
			// for text.
			width = width - style.markerWidth - style.markerSpacing;
		}
		return width;
	}

	private static TextItem[] createItems(String[] options, ChoiceOptions style) {
		TextItem[] texts = new TextItem[options.length];
		for (int i = 0; i < options.length; i++) {
			// Each string becomes a TextItem with no second value and the false flag, sharing the
			// list's style.
			texts[i] = new TextItem(options[i], null, false, style);
		}
		return texts;
	}

	/**
	 * Paints the item at the given index and on the specified line, and
	 * returns the height it used.
	 */
	private int paintItem(Graphics gfx, int i, int x, int y, int wrapWidth) {
		TextItem item = items[i];
		int lines = 1;
		int x2 = x;
		if (style.selected) {
			// With wrapping, the row's height in lines decides the size of the pressed highlight
			// band.
			lines = item.countLines(visibleCount, wrapWidth);
		}
		int labelHeight;
		// The selected row is marked only if the settings always show it or a press is in
		// progress.
		if ((i == selected) && (UiSettings.menuShowSelected || pointerPressed)) {
			if (style.visible) {
				// Marker is centred vertically on the first text line, in the column left of the
				// text.
				int checkX = x2 - style.markerWidth - style.markerSpacing;
				int checkY = y - style.bounds.getHeight() / 2 - style.markerHeight / 2;
				if (style.image != null) {
					gfx.drawImage(style.image, checkX, checkY, Graphics.TOP | Graphics.LEFT);
				} else {
					gfx.setColor(getBorderColor());
					gfx.fillRect(checkX, checkY, style.markerWidth, style.markerHeight);
				}
			}
			// During a press on a pointer device the row gets a filled band across the full width
			// of the parent, and text is drawn in the theme's colours.
			if ((Widget.display.hasPointerEvents()) && (pointerPressed)) {
				int bgColor = (isSelectable()) ? getHighlightColor() : (style.active) ? display.theme.selectedBackground : display.theme.background;
				gfx.setColor(bgColor);
				gfx.fillRect(parent.getAbsoluteX(),
						y - style.bounds.getHeight() - style.offset / 2,
						parent.width,
						lines * (style.bounds.getHeight()) + style.offset);
				gfx.setColor((style.active) ? display.theme.selectedForeground : display.theme.foreground);
				labelHeight = item.paintWrapped(gfx, x2, y, wrapWidth, visibleCount, true, isSelectable(), style.selected);
				// The returned height includes the row gap, which paintContent adds to its running
				// y.
				return labelHeight + style.offset;
			} else {
				// Without a press, the colour shows whether the item is flagged or the style is
				// active.
				if (item.isSelected()) {
					gfx.setColor(getHighlightColor());
				} else if (style.active) {
					gfx.setColor(getBorderColor());
				} else {
					gfx.setColor(getForeground());
				}
				labelHeight = item.paintWrapped(gfx, x2, y, wrapWidth, visibleCount, true, isSelectable(), style.selected);
				return labelHeight + style.offset;
			}
		} else {
			// Unselected rows use the highlight colour for flagged items and the foreground for
			// the rest.
			if (item.isSelected()) {
				gfx.setColor(getHighlightColor());
			} else {
				gfx.setColor(getForeground());
			}
			labelHeight = item.paintWrapped(gfx, x2, y, wrapWidth, visibleCount, false, isSelectable(), style.selected);
			return labelHeight + style.offset;
		}
	}
}
