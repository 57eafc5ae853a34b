/*
 * Clips one child widget inside a fixed-size pane and moves it by an offset, scrolled by keys,
 * pointer drags, arrow taps or an animated page task. Every scroll goes through setScroll, which
 * clamps the offset to the range derived from the child and arrow sizes, places the child at base
 * position minus offset and repaints. The static arrow frames are shared by all panes and must be
 * built by initArrows before a scrolling pane paints. With buffered scrolling on, paintOverlay
 * keeps an offscreen image, shifts it with copyArea after a scroll and repaints only the uncovered
 * strips.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ScrollView provide a viewport for scrolling containing child.
 * 
 */
public final class ScrollView extends WidgetContainer {

	private static SpriteFrame upArrowLeft;
	private static SpriteFrame upArrowRight;

	private static SpriteFrame arrowStartA;
	private static SpriteFrame arrowStartB;

	/**
	 * Builds the four shared arrow frames; the second size is half of arrowSize rounded up, so
	 * arrowSize 7 gives 4. The first two get arrowSize then that half, the last two the reverse.
	 * Until this runs the size helpers report 0, and paintForeground would fail on a null frame.
	 */
	public static void initArrows(final int activeColor, final int disabledColor, final int arrowSize) {
		upArrowLeft  = new SpriteFrame(0, arrowSize, arrowSize / 2 + (arrowSize % 2), activeColor, 0xA0A0A0, disabledColor);
		upArrowRight = new SpriteFrame(1, arrowSize, arrowSize / 2 + (arrowSize % 2), activeColor, 0xA0A0A0, disabledColor);
		arrowStartA  = new SpriteFrame(2, arrowSize / 2 + (arrowSize % 2), arrowSize, activeColor, 0xA0A0A0, disabledColor);
		arrowStartB  = new SpriteFrame(3, arrowSize / 2 + (arrowSize % 2), arrowSize, activeColor, 0xA0A0A0, disabledColor);
	}

	/**
	 * Passes alignment modes 0 and 1: horizontal scrolling is off, and vertical scrolling turns on
	 * only when the child overflows.
	 */
	public ScrollView(final Widget content, final int itemSize, final int scrollW, final int scrollH) {
		this(content, itemSize, scrollW, scrollH, 0, 1);
	}

	/**
	 * Forwards to the full constructor with 0 and 1 as the alignment modes.
	 */
	private ScrollView(final Widget newView, final int itemSize, final int scrollW, final int scrollH, final int viewX, final int viewY) {
		this(newView, itemSize, itemSize, scrollW, scrollH, 0, 1);
	}

	private ScrollView(final Widget newView, final int itemW, final int itemH, final int scrollW, final int scrollH, final int viewX, final int viewY) {
		super(0);
		itemHeight = itemH;
		itemWidth = itemW;
		scrollUnit = AppConfig.scrollLines;
		alignModeX = viewX;
		alignModeY = viewY;
		scrollY = 0;
		scrollX = 0;
		view = newView;
		scrollable = true;
		autoScrollPos = 0;
		autoScrollSpeed = 1;
		focused = true;
		passKeys = true;
		active = true;
		// The child's starting position becomes the origin that the scroll offset is subtracted
		// from in setScroll.
		baseX = newView.getPosX();
		baseY = newView.getPosY();
		setWidth(scrollW);
		setHeight(scrollH);
		addChild(newView);

		// Run while both arrow flags are still false: getArrowsWidth already counts the horizontal
		// arrow frames because sideX is RIGHT, but getArrowsHeight returns 0 here, so the vertical
		// test compares only baseY plus child height with the pane height.
		needsScrollX = (alignModeX == 3 || ((alignModeX >= 1) && getContentWidth() + getArrowsWidth() > width));
		showArrowsX = (alignModeX == 2 || needsScrollX);

		needsScrollY = (alignModeY == 3 || ((alignModeY >= 1) && baseY + view.height + getArrowsHeight() > height));
		showArrowsY = (alignModeY == 2 || needsScrollY);

		// Ensure pane is wide enough if scrolling vertically.
		if (showArrowsY) {
			needsScrollX |= (alignModeX >= 1 && getContentWidth() + getArrowsWidth() > getWidth2());
			showArrowsX |= needsScrollX;
		}

		// Add in margin and padding offsets to inner dimensions.
		if (sideX == Graphics.BOTTOM || sideY == Graphics.BOTTOM) {
			// sideX and sideY are only set by their initializers, to RIGHT and BOTTOM, so of these
			// four only the paddingTop branch runs; it now sees showArrowsY and reserves the arrow
			// strip height.
			paddingTop = getArrowsHeight();
		}

		if (sideX == Graphics.TOP || sideY == Graphics.TOP) {
			marginTop = getArrowsHeight();
		}

		if (sideX == Graphics.LEFT || sideY == Graphics.LEFT) {
			marginLeft = getArrowsWidth();
		}

		if (sideY == Graphics.RIGHT) {
			paddingLeft = getArrowsWidth();
		}
	}

	/**
	 * Step sizes in pixels for one key press, multiplied by scrollUnit, the configured line count.
	 */
	private int itemWidth;
	private int itemHeight;

	/**
	 * Offset of the child from its base position, kept between 0 and the getMaxScroll values and
	 * guarded by scrollLock.
	 */
	private int scrollY;
	private int scrollX;
	private int scrollUnit;
	private Widget view;
	private int baseX;
	private int baseY;

	// 1 and up scroll when the content overflows; 2 always shows the arrows,
	// 3 always scrolls.
	private int alignModeX;
	private int alignModeY;

	// Sides the arrows are drawn on, as Graphics anchor values.
	private int sideX = Graphics.RIGHT;
	private int sideY = Graphics.BOTTOM;

	// Show arrows if: scrolling enabled, or pager active.
	private boolean showArrowsX;
	private boolean showArrowsY;
	private boolean needsScrollX;
	private boolean needsScrollY;
	private boolean scrollable;

	// True while drawing into the offscreen buffer.
	private boolean drawingBuffered;
	/**
	 * Region being repainted while drawingBuffered is set; dirtyWidth and dirtyHeight hold right
	 * and bottom coordinates, not sizes, as fillRegion shows.
	 */
	private int dirtyX;
	private int dirtyY;
	private int dirtyWidth;
	private int dirtyHeight;
	private Image offscreenImage;

	// Protects scrollX and scrollY against concurrent modification.
	private final Object scrollLock = new Object();
	private boolean repaintLeft = false;
	private boolean autoHide = true;
	private boolean pendingRepaint = false;
	/**
	 * Screen positions of the two vertical arrows, set by paintForeground and used for tap tests;
	 * they stay 0 until the first paint with vertical scrolling.
	 */
	private int leftArrowX;
	private int leftArrowY;
	private int rightArrowX;
	private int rightArrowY;

	/**
	 * Set by setScroll from the direction of the requested move and cleared by paintForeground
	 * after drawing, so an arrow shows highlighted for one paint.
	 */
	private volatile boolean scrollChangedX;
	private volatile boolean scrollChangedXPositive;
	private volatile boolean scrollChangedY;
	private volatile boolean scrollChangedYPositive;
	/**
	 * Last pointer position during a drag; each drag event scrolls by the difference and then
	 * moves this point.
	 */
	private int dragStartX;
	private int dragStartY;
	private boolean dragging = false;
	/**
	 * Scroll offset at which the offscreen buffer was last brought up to date; paintOverlay shifts
	 * the buffer by the difference from the current offset.
	 */
	private int bufferOriginX;
	private int bufferOriginY;
	private TimerTask autoScrollTask;
	/**
	 * Pixels covered so far by the animated page scroll, and the step it moves at; see
	 * nextAutoScrollStep.
	 */
	private int autoScrollPos;

	private int autoScrollSpeed;

	private int getArrowsHeight() {
		// Return height offset for arrows
		int size = 0;

		// The first test needs sideX to be BOTTOM or TOP, which the fixed RIGHT never is, so only
		// the vertical arrows count, adding frame height plus 6 once showArrowsY is true; with
		// frames whose getY is 4, 10 pixels are reserved.
		if ((showArrowsX && sideX == Graphics.BOTTOM) || sideX == Graphics.TOP) {
			size = Math.max(0,
					Math.max((arrowStartA != null ? arrowStartA.getY() : 0), (arrowStartB != null ? arrowStartB.getY() : 0)) + 6);
		}
		if ((showArrowsY && sideY == Graphics.BOTTOM) || sideY == Graphics.TOP) {
			size = Math.max(size, Math.max(getLeftArrowHeight(), getRightArrowHeight()) + 6);
		}

		return size;
	}

	private int getArrowsWidth() {
		// Return width offset for arrows.
		int size = 0;

		// With sideX fixed at RIGHT the first test always holds, so the horizontal frame width
		// plus 6 is reserved even when showArrowsX is false; the second test never holds because
		// sideY is BOTTOM.
		if ((showArrowsX && sideX == Graphics.LEFT) || sideX == Graphics.RIGHT) {
			size = Math.max(0,
					Math.max(arrowStartA != null ? arrowStartA.getX() : 0, (arrowStartB != null ? arrowStartB.getX() : 0)) + 6);
		}
		if ((showArrowsY && sideY == Graphics.LEFT) || sideY == Graphics.RIGHT) {
			size = Math.max(size, Math.max(getLeftArrowWidth(), getRightArrowWidth()) + 6);
		}

		return size;
	}

	private static int getLeftArrowWidth() {
		return (upArrowLeft != null) ? upArrowLeft.getX() : 0;
	}

	private static int getRightArrowWidth() {
		return (upArrowRight != null) ? upArrowRight.getX() : 0;
	}

	private static int getLeftArrowHeight() {
		return (upArrowLeft != null) ? upArrowLeft.getY() : 0;
	}

	private static int getRightArrowHeight() {
		return (upArrowRight != null) ? upArrowRight.getY() : 0;
	}

	private int getContentWidth() {
		return baseX + view.width;
	}

	private int getScrollX() {
		synchronized (scrollLock) {
			return scrollX;
		}
	}

	private int getScrollY() {
		synchronized (scrollLock) {
			return scrollY;
		}
	}

	private int getMaxScrollX() {
		return showArrowsX ? Math.max(0, view.width - width + getArrowsWidth() + baseX) : 0;
	}

	/**
	 * Returns 0 when arrows are hidden, otherwise the overflow plus the arrow strip: a 300-pixel
	 * child in a 100-pixel pane with a 10-pixel strip and baseY 0 can scroll by 210.
	 */
	public final int getMaxScrollY() {
		return showArrowsY ? Math.max(0, view.height - height + getArrowsHeight() + baseY) : 0;
	}

	private void setScroll(final int newX, final int newY) {
		boolean oldChangedX = false;
		boolean oldChangedXPositive = false;
		boolean oldChangedY = false;
		boolean oldChangedYPositive = false;

		synchronized (scrollLock) {
			// Direction flags compare against the old offset before clamping, so a request of -30
			// while at 0 still marks a move toward the start.
			if (UiSettings.arrowPaneHighlight) {
				oldChangedX = scrollChangedX = (newX < scrollX);
				oldChangedXPositive = scrollChangedXPositive = (newX > scrollX);
				oldChangedY = scrollChangedY = (newY < scrollY);
				oldChangedYPositive = scrollChangedYPositive = (newY > scrollY);
			}

			// Clamp to 0..max; the child is then placed at base minus offset, so baseY 0 and
			// scrollY 40 put it at y -40.
			if (newX < 0) {
				scrollX = 0;
			} else {
				if (newX > getMaxScrollX()) {
					scrollX = getMaxScrollX();
				} else {
					scrollX = newX;
				}
			}

			if (newY < 0) {
				scrollY = 0;
			} else {
				if (newY > getMaxScrollY()) {
					scrollY = getMaxScrollY();
				} else {
					scrollY = newY;
				}
			}

			view.setPosX(baseX - scrollX);
			view.setPosY(baseY - scrollY);
		}

		requestRepaint();
		// Cleared before the synchronous repaint so that paint skips the copy-and-patch path in
		// paintOverlay; refresh at the end sets it again when buffering.
		dirty = false;
		Widget.display.repaintNow();

		// paintForeground clears the direction flags once it draws them, so they are written back
		// here and stay set for the repaint that refresh requests.
		if (UiSettings.arrowPaneHighlight) {
			scrollChangedX = oldChangedX;
			scrollChangedXPositive = oldChangedXPositive;
			scrollChangedY = oldChangedY;
			scrollChangedYPositive = oldChangedYPositive;
		}

		refresh();
	}

	public final void scrollBy(final int deltaX, final int deltaY) {
		// Reads each offset under the lock, then lets setScroll clamp the sum.
		setScroll(getScrollX() + deltaX, getScrollY() + deltaY);
	}

	private void scrollUp() {
		scrollBy(0, -itemHeight * scrollUnit);
	}

	private void scrollDown() {
		scrollBy(0, itemHeight * scrollUnit);
	}

	/**
	 * Handle key events.
	 */
	public final void handleKey(final int keyCode) {
		// With device key codes on, space pages down and t, T, 40 or 2 jump to the top; both
		// return before the game-action switch.
		if (AppConfig.useBbKeyCodes) {
			if (keyCode == UiSettings.spaceKeyCode) {
				scrollToEnd();
				Widget.display.repaintNow();
				return;
			}

			if (keyCode == 't' || keyCode == 'T' || keyCode == 40 || keyCode == '2') {
				setScroll(getScrollX(), 0);
				return;
			}
		}

		switch (Widget.display.getGameAction(keyCode)) {
		case Canvas.UP:
			scrollUp();
			break;
		case Canvas.DOWN:
			scrollDown();
			break;
		case Canvas.FIRE:
			Widget.sendCommand(AppUtil.infoCommand);
			break;
		// Without horizontal scrolling, right and left page the text down and up, but only when
		// device key codes are off; left otherwise sends the back command when the pane is
		// scrollable.
		case Canvas.RIGHT:
			if (showArrowsX) {
				scrollBy(itemWidth * scrollUnit, 0);
			} else if (showArrowsY && !AppConfig.useBbKeyCodes) {
				scrollToEnd();
			}
			break;
		case Canvas.LEFT:
			if (showArrowsX) {
				scrollBy(-itemWidth * scrollUnit, 0);
			} else if (showArrowsY && !AppConfig.useBbKeyCodes) {
				if (UiSettings.textPaging) {
					if (!UiSettings.animateTextPaging) {
						scrollBy(0, -(getInnerHeight() - itemHeight));
					} else {
						cancelAutoScroll();
						autoScrollPos = 0;
						autoScrollTask = createScrollTask(false);
						// Timer.schedule rejects a period of 0 or less, so the configured sleep is
						// raised to at least 1 ms.
						int ms = UiSettings.textPagingSleep;
						if (ms < 1) {
							ms = 1;
						}
						GameScreen.instance.timer.schedule(autoScrollTask, 0, ms);
					}
				}
			} else if (scrollable && !AppConfig.useBbKeyCodes) {
				Widget.sendCommand(AppUtil.backCommand);
			}
			break;
		}

		// Only reached for the space code when device key codes are off, since that case returns
		// earlier.
		if (keyCode == UiSettings.spaceKeyCode) {
			Widget.sendCommand(AppUtil.infoCommand);
		}

		Widget.display.repaintNow();
	}

	/**
	 * Scrolls when an arrow is tapped, otherwise starts dragging.
	 * 
	 */
	public final void onPointerPressed(final int x, final int y) {
		if (showArrowsX || showArrowsY) {
			final int rabsx = getAbsoluteX();
			final int rabsy = getAbsoluteY();

			if (containsPoint(x, y)) {
				// leftArrowX/Y mark where the frame drawn with the at-bottom state sits, so its
				// box uses that frame's size and a tap there scrolls down; the other box scrolls
				// up.
				if (x >= leftArrowX && x <= leftArrowX + getRightArrowWidth() && y >= leftArrowY && y <= leftArrowY + getRightArrowHeight()) {
					scrollDown();
				} else if (x >= rightArrowX && x <= rightArrowX + getLeftArrowWidth() && y >= rightArrowY
						&& y <= rightArrowY + getLeftArrowHeight()) {
					scrollUp();
				} else {
					// Drags start only inside the content area, which excludes the arrow strip:
					// with a 100-pixel pane and a 10-pixel strip, y may be at most 90 pixels below
					// the top.
					final int minY = rabsy;
					final int maxY = rabsy + height - getArrowsHeight();
					final int minX = rabsx;
					final int maxX = rabsx + width - getArrowsWidth();

					if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
						dragging = true;
						dragStartX = x;

						dragStartY = y;
						// Let pointerDragged perform all scrolling.
					}
				}
			}
		}
	}

	public final void onPointerReleased(final int x, final int y) {
		dragging = false;
		refresh();
		Widget.display.repaintNow();
	}

	public final void onPointerDragged(int x, int y) {
		if (!dragging) {
			return;
		}

		if (dragging) {
			// The offset moves opposite to the finger: dragging up by 20 pixels gives dragStartY -
			// y = 20 and scrolls 20 further down.
			scrollBy(dragStartX - x, dragStartY - y);
			dragStartX = x;
			dragStartY = y;
		}
	}

	/**
	 * Paint scroll pane.
	 */
	public final void paintContent(final Graphics g, final boolean pressed) {
		// The pane draws nothing itself here; the child is painted through paintOverlay.
		requestRepaint();
	}

	// Draws the scroll arrows and clears the arrow highlight flags.
	public final void paintForeground(final Graphics g, final boolean pressed) {

		if (needsScrollX || needsScrollY) {
			setClipToBounds(g);

			int top = 0;
			synchronized (scrollLock) {
				top = getArrowsHeight();
				getArrowsWidth();
			}

			final int leftSide = getAbsoluteX();
			final int rightSide = leftSide + getWidth2();
			final int topSide = getAbsoluteY();
			final int bottomSide = topSide + getHeight2();
			final int centerX = leftSide + (getWidth2() / 2);
			final int centerY = topSide + (getHeight2() / 2);
			boolean atLeft = getScrollX() <= 0;
			boolean atRight = getScrollX() >= getMaxScrollX();

			boolean atTop = getScrollY() <= 0;
			boolean atBottom = getScrollY() >= getMaxScrollY();

			// Both axes scrolling from the same side is rejected with a RuntimeException.
			if (sideX == sideY && needsScrollX && needsScrollY) {
				throw new RuntimeException("SAME SIDE ALIGNMENT NOT SUPPORTED YET: OOPS!");
			}

			if (needsScrollX) {
				switch (sideX) {
				case Graphics.LEFT:
					arrowStartA.draw(g, leftSide, centerY, Graphics.BOTTOM | Graphics.LEFT, atLeft, scrollChangedX);
					arrowStartB.draw(g, leftSide, centerY, Graphics.TOP | Graphics.LEFT, atRight, scrollChangedXPositive);
					break;
				case Graphics.RIGHT:
					arrowStartA.draw(g, rightSide, centerY, Graphics.BOTTOM | Graphics.RIGHT, atLeft, scrollChangedX);
					arrowStartB.draw(g, rightSide, centerY, Graphics.TOP | Graphics.RIGHT, atRight, scrollChangedXPositive);
					break;
				case Graphics.TOP:
					arrowStartA.draw(g, centerX, topSide, Graphics.TOP | Graphics.RIGHT, atLeft, scrollChangedX);
					arrowStartB.draw(g, centerX, topSide, Graphics.TOP | Graphics.LEFT, atRight, scrollChangedXPositive);
					break;
				case Graphics.BOTTOM:
					arrowStartA.draw(g, centerX, bottomSide, Graphics.BOTTOM | Graphics.RIGHT, atLeft, scrollChangedX);
					arrowStartB.draw(g, centerX, bottomSide, Graphics.BOTTOM | Graphics.LEFT, atRight, scrollChangedXPositive);
					break;
				}
			}

			if (needsScrollY) {
				switch (sideY) {
				case Graphics.BOTTOM:
					g.setColor(getHighlightColor());
					// A separator line in the highlight colour marks the top of the arrow strip.
					g.drawLine(leftSide, bottomSide - top, rightSide, bottomSide - top);
					// Arrows sit on either side of the centre, arrowSpacer apart and 3 pixels
					// above the bottom: centre 120, spacer 10 and 7-pixel frames put one at x 125
					// and the other at x 108. Other sides leave the positions unchanged.
					rightArrowX = centerX + (UiSettings.arrowSpacer / 2);
					rightArrowY = bottomSide - 3 - getLeftArrowHeight();
					leftArrowX = centerX - (UiSettings.arrowSpacer / 2) - getLeftArrowWidth();
					leftArrowY = bottomSide - 3 - getRightArrowHeight();
					break;
				}
				upArrowLeft.draw(g, rightArrowX, rightArrowY, Graphics.TOP | Graphics.LEFT, atTop, scrollChangedY);
				upArrowRight.draw(g, leftArrowX, leftArrowY, Graphics.TOP | Graphics.LEFT, atBottom, scrollChangedYPositive);
			}

			// Clears the highlight and requests another paint plus a GameScreen tick, so the next
			// frame draws the arrows unhighlighted.
			if (scrollChangedX || scrollChangedXPositive || scrollChangedY || scrollChangedYPositive) {
				scrollChangedX = false;
				scrollChangedXPositive = false;
				scrollChangedY = false;
				scrollChangedYPositive = false;
				requestRepaint();
				GameScreen.instance.runTick();
			}
		}
	}

	public final void refresh() {
		// In buffered mode refresh only marks the pane dirty so paintOverlay can patch the buffer,
		// instead of passing the refresh to the superclass.
		if (needsOffscreenBuffer()) {
			dirty = true;
			requestRepaint();
		} else {
			super.refresh();
		}
	}

	private boolean needsOffscreenBuffer() {
		return UiSettings.doubleBufferedScrolling && !view.isSuspended() && autoHide;
	}

	protected final boolean paintOverlay(final Graphics g, final boolean pressed) {
		// Buffering applies only when the setting is on, the child is not suspended and the
		// display does not buffer by itself.
		if (needsOffscreenBuffer() && !Widget.display.isDoubleBuffered()) {
			// Recreate the buffer when missing or resized.
			if (offscreenImage == null || offscreenImage.getWidth() != getInnerWidth() || offscreenImage.getHeight() != getInnerHeight()) {
				// createImage rejects zero sizes.
				offscreenImage = Image.createImage(Math.max(1, getInnerWidth()), Math.max(1, getInnerHeight()));
				// A new buffer holds none of the child's pixels, so the child is asked to refresh.
				view.refresh();
			}

			synchronized (scrollLock) {
				// getAbsoluteX() and getAbsoluteY() return
				// zero while drawing is buffered.
				drawingBuffered = true;

				if (view.isDirty()) {
					// Full redraw: the dirty region is the whole pane, cleared to the background
					// before the children paint, and the buffer origin then matches the current
					// offset.
					dirtyY = 0;
					dirtyX = 0;
					dirtyWidth = getWidth2();
					dirtyHeight = getHeight2();

					final Graphics g2 = offscreenImage.getGraphics();
					setClipToBounds(g2);

					g2.setColor(getBackground());
					g2.fillRect(0, 0, dirtyWidth, dirtyHeight);

					super.paintOverlay(g2, pressed);

					bufferOriginX = scrollX;
					bufferOriginY = scrollY;
				} else if (dirty) {
					// Scroll patch: copyArea shifts the old pixels by the scroll change and the
					// four fillRegion calls repaint what was uncovered. Scrolling down 30 in a
					// 100-pixel buffer gives top -30 and bottom 70, so only the third call,
					// covering rows 70 to 100, is non-empty.
					final int dx = scrollX - bufferOriginX;
					final int dy = scrollY - bufferOriginY;
					if (dx != 0 || dy != 0) {
						final int w = offscreenImage.getWidth();
						final int h = offscreenImage.getHeight();
						final Graphics g2 = offscreenImage.getGraphics();

						g2.setClip(0, 0, w, h);
						g2.copyArea(0, 0, w, h, -dx, -dy, Graphics.TOP | Graphics.LEFT);

						bufferOriginX = scrollX;
						bufferOriginY = scrollY;

						final int left = -dx;
						final int top = -dy;
						final int right = w - dx;
						final int bottom = h - dy;

						// Repaint the strips uncovered by the copy.
						view.refresh();
						fillRegion(g2, pressed, 0, 0, right, top);
						fillRegion(g2, pressed, right, 0, w, bottom);
						fillRegion(g2, pressed, left, bottom, w, h);
						fillRegion(g2, pressed, 0, top, left, h);
					}
				}

				drawingBuffered = false;
			}

			setClipToBounds(g);

			// drawingBuffered is false again, so the buffer lands at the real screen position plus
			// the margins.
			g.drawImage(offscreenImage, getAbsoluteX() + marginLeft, getAbsoluteY() + marginTop, Graphics.LEFT | Graphics.TOP);
		} else {
			return super.paintOverlay(g, pressed);
		}

		return true;
	}

	private void fillRegion(final Graphics g, final boolean pressed, final int xa, final int ya, final int xb, final int yb) {
		// Skips empty or inverted rectangles; otherwise it stores the rectangle for the edge
		// overrides, sets the clip from the bounds, clears the rectangle and repaints the
		// children.
		if (xb > xa && yb > ya) {
			dirtyX = xa;
			dirtyY = ya;
			dirtyWidth = xb;
			dirtyHeight = yb;

			setClipToBounds(g);
			g.setColor(getBackground());
			g.fillRect(xa, ya, xb - xa, yb - ya);
			super.paintOverlay(g, pressed);
		}
	}

	/**
	 * While drawingBuffered is set these report 0, so positions computed from the absolute origin
	 * during buffered painting are relative to the buffer.
	 */
	public final int getAbsoluteX() {
		return drawingBuffered ? 0 : super.getAbsoluteX();
	}

	public final int getAbsoluteY() {
		return drawingBuffered ? 0 : super.getAbsoluteY();
	}

	/**
	 * In buffered drawing the edges come from the dirty rectangle, adjusted by the margin and
	 * padding offsets.
	 */
	protected final int getLeftEdge() {
		return drawingBuffered ? (dirtyX - marginLeft) : super.getLeftEdge();
	}

	protected final int getTopEdge() {
		return drawingBuffered ? (dirtyY - marginTop) : super.getTopEdge();
	}

	protected final int getRightEdge() {
		return drawingBuffered ? (dirtyWidth + paddingLeft) : super.getRightEdge();
	}

	protected final int getBottomEdge() {
		return drawingBuffered ? (dirtyHeight + paddingTop) : super.getBottomEdge();
	}

	private void scrollToEnd() {
		// Pages down by one pane less one item, keeping one line of overlap: inner height 100 and
		// item height 12 move 88 pixels. Does nothing unless text paging is on.
		if (!UiSettings.textPaging) {
			return;
		}
		if (!UiSettings.animateTextPaging) {
			scrollBy(0, getInnerHeight() - itemHeight);
		} else {
			cancelAutoScroll();
			autoScrollPos = 0;
			autoScrollTask = createScrollTask(true);
			int ms = UiSettings.textPagingSleep;
			if (ms < 1) {
				ms = 1;
			}
			GameScreen.instance.timer.schedule(autoScrollTask, 0, ms);
		}
	}

	private TimerTask createScrollTask(final boolean end) {
		return new PageScrollTask(this, end);
	}

	/**
	 * Cancels and drops the running page task; both paging paths call it before starting a new
	 * one.
	 */
	private void cancelAutoScroll() {
		if (UiSettings.animateTextPaging && autoScrollTask != null) {
			autoScrollTask.cancel();
			autoScrollTask = null;
		}
	}

	/**
	 * Package-level accessors over private paging and scroll state.
	 */
	static int getAutoScrollSpeed(final ScrollView scrollView) {
		return scrollView.autoScrollSpeed;
	}

	static void stopAutoScroll(final ScrollView scrollView) {
		scrollView.cancelAutoScroll();
	}

	static int setAutoScrollSpeed(final ScrollView scrollView, final int speed) {
		scrollView.autoScrollSpeed = speed;
		return speed;
	}

	// Speeds up over the first half of the page, then finishes it or slows down.
	static int nextAutoScrollStep(final ScrollView scrollView) {
		// Acceleration stops once the next step would pass half the page distance, (inner height -
		// item height) / 2, and this branch leaves pos unchanged. With half 50, step 2, pos 45 and
		// speed 7, 45+7+2 is not below 50, so the remaining 5 is doubled: pos becomes 55 and 17 is
		// returned. Later calls subtract step from the speed, never below 0.
		int step = UiSettings.textPagingMultiplier;
		if (step < 1) {
			step = 1;
		}
		if (scrollView.autoScrollPos + scrollView.autoScrollSpeed + step < (scrollView.getInnerHeight() - scrollView.itemHeight) / 2) {
			scrollView.autoScrollSpeed += step;
		} else {
			if (scrollView.autoScrollPos <= (scrollView.getInnerHeight() - scrollView.itemHeight) / 2) {
				final int rest = (scrollView.getInnerHeight() - scrollView.itemHeight) / 2 - scrollView.autoScrollPos;
				scrollView.autoScrollPos += rest * 2;
				return rest * 2 + scrollView.autoScrollSpeed;
			}
			scrollView.autoScrollSpeed -= step;
			if (scrollView.autoScrollSpeed < 0) {
				scrollView.autoScrollSpeed = 0;
			}
		}
		return scrollView.autoScrollSpeed;
	}

	static int getScrollYOf(final ScrollView scrollView) {
		return scrollView.scrollY;
	}

	static int setAutoScrollPos(final ScrollView scrollView, final int pos) {
		scrollView.autoScrollPos = pos;
		return pos;
	}

	static int getAutoScrollPos(final ScrollView scrollView) {
		return scrollView.autoScrollPos;
	}

	static Widget getView(final ScrollView scrollView) {
		return scrollView.view;
	}
}
