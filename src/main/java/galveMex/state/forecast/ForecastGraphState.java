/*
 * Renders forecast data into fixed-size panel images and shows them as a horizontally scrolling
 * strip on a location panel. The dispatchers first size each panel with maxHourlyWidth or
 * maxOutlookWidth and computeHourlyHeight or computeOutlookHeight, then draw the panels with
 * renderHourlyImages or renderOutlookImages, and finally pass the images to the constructor. The
 * static fonts and spacers are shared by the measuring and drawing methods, so the computed
 * heights match the drawn layout. Once the state is shown, onStart adds the back and view
 * commands, and handleCommand either returns to the parent or opens requestUrl.
 */
package galveMex.state.forecast;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;
import galveMex.UiConfig;

import unnamed.AppScreen;
import unnamed.AppUtil;
import unnamed.BaseScreen;
import unnamed.ConnectionInfo;
import unnamed.GameScreen;
import unnamed.HttpRequest;
import unnamed.IconEntry;
import unnamed.ImageListRecord;
import unnamed.MessageDialog;
import unnamed.Metrics;
import unnamed.NetRequest;
import unnamed.ScrollPanel;
import unnamed.TextBlock;
import unnamed.TextFont;
import unnamed.TitleBarScreen;
import unnamed.UiHelper;
import unnamed.UiSettings;
import unnamed.Widget;

/**
 * Shows rendered forecast panels in a scrolling strip.
 */
public final class ForecastGraphState extends AppScreen {
	private TitleBarScreen screen;
	/**
	 * Kept as a field so that detachView can stop any scroll still running before the screen is
	 * removed.
	 */
	private ScrollPanel graphView;
	/**
	 * This spacer and topMargin are used by the height formulas and by both render methods, so a
	 * change here affects the measured heights and the drawn layout alike.
	 */
	private static final int gap = UiConfig.fcstRowSpacer;
	private static final int topMargin = UiConfig.fcstDescSpacer;
	/**
	 * Indexes 0 to 7 run clockwise from north; compassPoint maps any other index to a fallback
	 * string.
	 */
	private static final String[] COMPASS_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
	private String requestUrl;
	/**
	 * The same font objects are used to measure widths, sum heights and draw text, so measured and
	 * drawn sizes agree.
	 */
	private static final TextFont hourFont = UiSettings.smallFont;
	private static final TextFont highFont = UiSettings.boldLargeFont;
	private static final TextFont lowFont = UiSettings.boldFont;
	private static final TextFont tempFont = UiSettings.boldLargeFont;
	private static final TextFont detailFont = UiSettings.smallFont;

	/**
	 * Sizes the strip from the tallest and widest image, then places it either straight into the
	 * panel body or inside a title block, depending on how tall the images are.
	 */
	public ForecastGraphState(BaseScreen parentScreen, String graphTitle, Image[] images,
		String resourceUrl) {
		super(parentScreen);
		requestUrl = resourceUrl;
		final int imageHeightMax = UiHelper.maxImageHeight(images);
        final int panelWidth = UiHelper.maxImageWidth((Image[]) images);
        screen = GalveMexMidlet.createLocationPanel(UiConfig.forecastThemeStyle);
        // The body's inner size is passed on as the margin values for the title block and the
        // scroll panel.
        int leftMarginThemePanel =  screen.getBody().getInnerWidth();
        int topMarginThemePanel = screen.getBody().getInnerHeight();
        final TextBlock block =
        		new TextBlock(graphTitle, 1, 0, 0, leftMarginThemePanel,
        			topMarginThemePanel);
		// When the tallest image is taller than the title block, the block is left out and the
		// strip fills the body. Otherwise the block is added and the strip is sized from the
		// block's inner dimensions and nested inside it.
		if ((imageHeightMax > block.getInnerHeight())) {
            	 graphView =buildGraphView( images, panelWidth, leftMarginThemePanel, topMarginThemePanel);
				screen.getBody().addAligned(graphView, 3);
		} else {
				screen.getBody().addChild(block);
				final int topMargin = block.getInnerHeight();
                graphView = buildGraphView( images, panelWidth, block.getInnerWidth(), topMargin);
				block.addAligned(graphView, 3);
		}
	}



	/**
	 * Builds a snapping scroll panel over the images and then sizes its borders, its thumb and its
	 * width. computeScrollLimits runs last because it depends on every dimension set before it.
	 */
	private static ScrollPanel buildGraphView(Image[] images, final int panelWidth,
		int leftMargin, int topMargin
			) {
		final int arrowSize = UiSettings.arrowSize;
        ScrollPanel scrollPanel =new ScrollPanel(0, 0, leftMargin,
        		topMargin, images, panelWidth ,
        		0);
                scrollPanel.setSnapEnabled(true);
                // Half of the vertical space left over after the tallest image and the arrow. For
                // example, a height of 120, images 80 high and an arrow of 10 give (120 - 80 - 10)
                // / 2 = 15.
                int borderBottom = ((scrollPanel.getHeight2() - UiHelper.maxImageHeight(images) - arrowSize) / 2);
                scrollPanel.setBorderRight(borderBottom);
                scrollPanel.setBorderBottom(arrowSize);
                scrollPanel.setThumbLayout( arrowSize, (leftMargin / 2) - arrowSize,
                                (leftMargin / 2) - arrowSize,
                                scrollPanel.getHeight2() - arrowSize);
		if ((panelWidth > 0)) {
			// Trims the width so that the inner width holds a whole number of panels. For example,
			// an inner width of 230 and panels 48 wide give 230 % 48 = 38, so the width shrinks by
			// 38. Skipped when panelWidth is 0, to avoid a division by zero.
			scrollPanel.setWidth(scrollPanel.getWidth2() - (scrollPanel.getInnerWidth() % panelWidth));
		}
		scrollPanel.computeScrollLimits();
		return scrollPanel;
	}

	protected final void onStart() {
		((GameScreen) display).addCommand(AppUtil.backCommand);
		((GameScreen) display).addCommand(AppUtil.viewCommand);
	}

	protected final void onStop() {
		((GameScreen) display).removeCommand(AppUtil.backCommand);
		((GameScreen) display).removeCommand(AppUtil.viewCommand);
	}

	protected final void attachView() {
		((GameScreen) display).pushScreen(screen);
	}

	protected final void detachView() {
		// Stops any scroll that is still animating before the screen leaves the display.
		graphView.stopScrolling();
		((GameScreen) display).removeScreen(screen);
	}

	public final boolean handleCommand(Command command, Widget widget) {
		if (AppUtil.isDismissCommand(command)) {
			// The back or dismiss command returns to the screen that opened this state.
			display.pushState(parent);
			return true;
		}
		if (command == AppUtil.viewCommand) {
			// The view command fetches the resource URL given at construction and opens the result
			// as a new screen, with this state as its parent.
			HttpRequest request = new HttpRequest();
			request.setUrl(requestUrl);
			openScreen(this, request, true);
			return true;
		}
		return false;
	}

	public final void onStateEntered(NetRequest response) {
		// Help responses open a dialog; all others, a reply without a "req" entry too, go to the
		// default handling.
		if (ServiceActions.getHelpMmlAction.equals(response.get("req", null))) {
			try {
				ImageListRecord data = new ImageListRecord();
				// The response body is parsed into a title and images for the dialog. A parse
				// failure goes to handleError instead of showing a dialog.
				data.parse(((HttpRequest) response).stateName());
				display.pushState(new MessageDialog(this, AppStrings.dialogTitle,
					 data.title, data.images));
			} catch (IOException e) {
				handleError(e, response);
			}
		} else {
			super.onStateEntered(response);
		}

	}


	/**
	 * Draws the precipitation bar at (xPos, yPos). A probability of 5 or less gets the empty icon
	 * only. Higher values get the base icon with the fill icon clipped to prob percent of its
	 * width, using the night icon set when isNightTime is set.
	 */
	private static void drawPopBar(Graphics g, int xPos, int yPos, int prob, ForecastIcons icons,
		boolean isNightTime) {
		int fillBarWidth = icons.fillIcon.getWidth();
		int popBarHeight = icons.fillIcon.getHeight();
		if ((prob <= 5)) {
			if (isNightTime) {
				g.drawImage(icons.nightEmptyIcon, xPos, yPos, (Graphics.LEFT | Graphics.TOP));
			} else {
				g.drawImage(icons.emptyIcon, xPos, yPos, (Graphics.LEFT | Graphics.TOP));
			}
			return;
		}
		if (isNightTime) {
			g.drawImage(icons.nightBaseIcon, xPos, yPos, (Graphics.LEFT | Graphics.TOP));
		} else {
			g.drawImage(icons.baseIcon, xPos, yPos, (Graphics.LEFT | Graphics.TOP));
		}
		// The caller's clip is saved here so that it can be restored once the partial fill has
		// been drawn.
		int clipLeft = g.getClipX();
		int clipTop = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// For example, a fill icon 40 wide and prob 55 give 40 * 55 / 100 = 22 visible pixels.
		// Integer division truncates, and values above 100 clip wider than the icon.
		int fillImageWidth = (((int) (fillBarWidth * prob)) / 100);
		g.setClip(xPos + icons.offsetX, yPos + icons.offsetY, fillImageWidth, popBarHeight);
		g.drawImage(icons.fillIcon, xPos + icons.offsetX, yPos + icons.offsetY, (Graphics.LEFT | Graphics.TOP));
		g.setClip(clipLeft, clipTop, clipWidth, clipHeight);
	}

	/**
	 * Adds up the same rows that renderHourlyImages draws: hour label, top margin, icon,
	 * temperature, detail line and precipitation bar, each followed by a spacer, plus 2 pixels.
	 * The outlook variant below swaps the temperature and detail rows for the high and low rows.
	 */
	public static int computeHourlyHeight(int fcstIconHeight, int popBaseIconHeight) {
		return hourFont.getHeight() + topMargin + fcstIconHeight + gap + tempFont.getHeight() + gap
			+ detailFont.getHeight() + gap + popBaseIconHeight + gap + 2;
	}

	public static int computeOutlookHeight(int fcstIconHeight, int popBaseIconHeight) {
		return hourFont.getHeight() + topMargin + fcstIconHeight + gap + highFont.getHeight() + gap
			+ lowFont.getHeight() + gap + popBaseIconHeight + gap + 2;
	}

	/**
	 * Returns the image of the last entry whose index equals code, or null when no entry matches.
	 * Callers draw a placeholder square when the result is null.
	 */
	private static Image findIcon(IconEntry[] conditions, int code) {
		int i = 0;
		Image iconResult = null;
		for (i = 0; i < conditions.length; i++) {
			if ((conditions[i].index == code)) {
				iconResult = conditions[i].image;
			}
		}
		return iconResult;
	}

	/**
	 * Draws one imageWidth by imageHeight image per metrics entry. Each image has an hour label
	 * above a bordered box holding the condition icon, the temperature, the wind direction and
	 * value, and the precipitation bar. The margin sets the box width and the size of the
	 * placeholder square.
	 */
	public static Image[] renderHourlyImages(Metrics[] metrics, IconEntry[] conditions, ForecastIcons popIcons,
		int bgColor, int fgColor, final int imageWidth, final int imageHeight, int margin) {
		int i = 0;
		Image[] images = new Image[metrics.length];
		for (i = 0; i < metrics.length; i++) {
			final Metrics metricsItem = metrics[i];
			// A marginLeft of 1 marks a night slot. Night slots get a black fill with light text;
			// all other slots get a white fill with dark text.
			final boolean isNightTime = (metricsItem.marginLeft == 1);
			images[i] =
				Image.createImage(imageWidth, imageHeight);
			Graphics g = images[i].getGraphics();
			if (isNightTime) {
				g.setColor(0);
			} else {
				g.setColor(0xffffff);
			}
			g.fillRect(0, 0, images[i].getWidth(), images[i].getHeight());
			int xPos = 0;
			int yPos = 0;
			// The box is centred. For example, an image width of 48 and a margin of 44 give
			// borderXPos = 24 - 22 = 2 and borderXPos2 = 2 + 44 + 1 = 47.
			int borderXPos = imageWidth / 2 - margin / 2;
			int borderXPos2 = borderXPos + margin + 1;
			int y = 1;
			String temperature = Integer.toString(metricsItem.marginRight) + "\u00b0";
			g.setColor(fgColor);
			yPos = y;
			yPos += hourFont.getHeight() + topMargin;
			// yPos2 marks the top edge of the box, just below the hour label row. It is used later
			// to clear the surroundings and to draw the border.
			final int yPos2 = yPos;
			xPos = 1 + (imageWidth / 2);
			// The icon code combines both fields: marginLeft 1 and marginTop 5 look up code 105.
			final Image iconImage1 = findIcon(conditions, (100 * metricsItem.marginLeft) + metricsItem.marginTop);
			if (iconImage1 != null) {
				g.drawImage(iconImage1, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
				yPos += iconImage1.getHeight() + gap;
			} else {
				// With no icon, a black square of size margin is drawn with centred placeholder
				// text. The temperature is also replaced by the placeholder, so no value is shown
				// without its condition.
				g.setColor(0);
				g.fillRect(1 + ((imageWidth - margin) / 2), yPos, margin,
					margin);
				g.setColor(0xffffff);
				tempFont.drawText(g, AppStrings.placeholder, imageWidth / 2, yPos + (margin / 2),
					(Graphics.HCENTER | Graphics.VCENTER));
				yPos += margin + gap;
				temperature = AppStrings.placeholder;
			}
			// The temperature colour is the inverse of the background chosen above, so the text
			// stays readable on both night and day fills.
			if (isNightTime) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0);
			}
			xPos = 1 + (imageWidth / 2);
			tempFont.drawText(g, temperature, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
			yPos += tempFont.getHeight() + gap;
			if (isNightTime) {
				g.setColor(0xad7ccb);
			} else {
				g.setColor(0x512f63);
			}
			xPos = 1 + (imageWidth / 2);
			String variationDetail = compassPoint(metricsItem.columns)+" "+Integer.toString(metricsItem.spacing);
			if (iconImage1 == null) {
				detailFont.drawText(g, AppStrings.placeholder, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
			} else {
				// If "direction value" is wider than the box minus 4 pixels of padding, the two
				// parts are drawn separately, aligned left and right inside the box. Otherwise
				// they are drawn as one centred string.
				if ((detailFont.stringWidth(variationDetail) > borderXPos2 - borderXPos - 4)) {
					detailFont.drawText(g, compassPoint(metricsItem.columns), borderXPos + 2, yPos, (Graphics.LEFT | Graphics.TOP));
					detailFont.drawText(g, Integer.toString(metricsItem.spacing), borderXPos2 - 2, yPos, (Graphics.RIGHT | Graphics.TOP));
				} else {
					detailFont.drawText(g, variationDetail, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
				}
			}
			yPos += detailFont.getHeight() + gap;
			xPos = 1 + (imageWidth / 2 - popIcons.getBaseWidth() / 2);
			drawPopBar(g, xPos, yPos, metricsItem.marginBottom, popIcons, isNightTime);
			int yPos3 = yPos + popIcons.getBaseHeight();
			// Paints the theme background over everything outside the box: above yPos2, to the
			// left of borderXPos, to the right of borderXPos2, and below yPos3. This leaves only
			// the box contents.
			g.setColor(bgColor);
			g.fillRect(0, 0, imageWidth, yPos2);
			g.fillRect(0, yPos2, borderXPos, imageHeight);
			g.fillRect(borderXPos2, yPos2, imageWidth - borderXPos2, imageHeight);
			g.fillRect(0, yPos3, imageWidth, imageHeight - yPos3);
			g.setColor(fgColor);
			String title = metricsItem.title;
			xPos = 1 + (imageWidth / 2);
			yPos = y;
			// The hour label is drawn after the clearing step, because that step paints over the
			// top band.
			hourFont.drawText(g, title, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
			g.setColor(fgColor);
			g.drawRect(borderXPos, yPos2, borderXPos2 - borderXPos, yPos3 - yPos2);
			g.setColor(bgColor);
			// Clearing the four corner pixels to the background gives the border rounded-looking
			// corners.
			g.fillRect(borderXPos, yPos2, 1, 1);
			g.fillRect(borderXPos2, yPos2, 1, 1);
			g.fillRect(borderXPos, yPos3, 1, 1);
			g.fillRect(borderXPos2, yPos3, 1, 1);
		}
		return images;
	}

	/**
	 * Draws one image per outlook entry with a label, icon, high and low temperatures and a
	 * daytime precipitation bar. The box width follows the icon's width when the icon exists and
	 * falls back to margin when it does not.
	 */
	public static Image[] renderOutlookImages(ConnectionInfo[] connections, IconEntry[] conditions,
		ForecastIcons popIcons, int bgColor, int fgColor, final int imageWidth, final int imageHeight,
			int margin) {
		int i = 0;
		final int colorHigh = 0x990000;
		final int colorLow = 0x99;
		Image[] images = new Image[connections.length];
		for (i = 0; i < connections.length; i++) {
			final ConnectionInfo connectionItem = connections[i];
			images[i] =
				Image.createImage(imageWidth, imageHeight);
			Graphics g = images[i].getGraphics();
			g.setColor(0xffffff);
			g.fillRect(0, 0, images[i].getWidth(), images[i].getHeight());
			int xPos = 0;
			int yPos = 0;
			int imageMargin = 0;
			int imageWidth2 = 0;
			int y = 1;
			String conditionHigh = Integer.toString(connectionItem.rank) + "\u00b0";
			String conditionLow = Integer.toString(connectionItem.start) + "\u00b0";
			g.setColor(fgColor);
			yPos = y;
			yPos += hourFont.getHeight() + topMargin;
			final int yPos2 = yPos;
			xPos = 1 + (imageWidth / 2);
			Image iconImage = findIcon(conditions, connectionItem.count);
			if (iconImage != null) {
				g.drawImage(iconImage, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
				// The box's left edge and width come from the icon, so the border fits the drawn
				// image rather than the panel margin.
				imageMargin = imageWidth / 2 - iconImage.getWidth() / 2;
				imageWidth2 = iconImage.getWidth();
				yPos += iconImage.getHeight() + gap;
			} else {
				imageMargin = imageWidth / 2 - margin / 2;
				imageWidth2 = margin;
				g.setColor(0);
				g.fillRect(1 + ((imageWidth - margin) / 2), yPos, margin,
					margin);
				g.setColor(0xffffff);
				tempFont.drawText(g, AppStrings.placeholder, imageWidth / 2, yPos + (margin / 2),
					(Graphics.HCENTER | Graphics.VCENTER));
				yPos += margin + gap;
				conditionHigh = AppStrings.placeholder;
				conditionLow = AppStrings.placeholder;
			}
			// Highs are drawn in dark red (0x990000) and lows in dark blue (0x000099), whatever
			// the theme colours are.
			g.setColor(colorHigh);
			xPos = 1 + (imageWidth / 2);
			highFont.drawText(g, conditionHigh, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
			yPos += highFont.getHeight() + gap;
			g.setColor(colorLow);
			xPos = 1 + (imageWidth / 2);
			lowFont.drawText(g, conditionLow, xPos, yPos, (Graphics.HCENTER | Graphics.TOP));
			yPos += lowFont.getHeight() + gap;
			xPos = 1 + (imageWidth / 2 - popIcons.getBaseWidth() / 2);
			// Outlook panels always use the day icon set, because false is passed for isNightTime.
			drawPopBar(g, xPos, yPos, connectionItem.end, popIcons, false);
			int imageHeight2 = yPos + popIcons.getBaseHeight();
			// Right edge of the box. For example, imageMargin 10 and an icon 28 wide give 10 + 28
			// + 1 = 39.
			int xPos4 = imageMargin + imageWidth2 + 1;
			g.setColor(bgColor);
			g.fillRect(0, 0, imageWidth, yPos2);
			g.fillRect(0, yPos2, imageMargin, imageHeight);
			g.fillRect(xPos4, yPos2, imageWidth - (xPos4), imageHeight);
			g.fillRect(0, imageHeight2, imageWidth, imageHeight - (imageHeight2));
			g.setColor(fgColor);
			xPos = 1 + (imageWidth / 2);
			hourFont.drawText(g, connectionItem.label, xPos, 1, (Graphics.HCENTER | Graphics.TOP));
			g.drawRect(imageMargin, yPos2, xPos4 - imageMargin, imageHeight2 - yPos2);
			g.setColor(bgColor);
			g.fillRect(imageMargin, yPos2, 1, 1);
			g.fillRect(xPos4, yPos2, 1, 1);
			g.fillRect(imageMargin, imageHeight2, 1, 1);
			g.fillRect(xPos4, imageHeight2, 1, 1);
		}
		return images;
	}

	/**
	 * Returns the direction for indexes 0 to 7. Negative or larger keys return
	 * AppStrings.unknownDirection instead of throwing.
	 */
	private static String compassPoint(final int key) {
		String result = AppStrings.unknownDirection;
		if (key > -1 && key < COMPASS_POINTS.length) {
			result = COMPASS_POINTS[key];
		}
		return result;
	}

	/**
	 * Returns the widest of minWidth, each hour label, each temperature with its degree sign, and
	 * each value-plus-direction string, all measured in the fonts used for drawing. An empty array
	 * returns minWidth.
	 */
	public static int maxHourlyWidth(Metrics[] metrics, int minWidth) {
		int maxWidth = minWidth;
		int i = 0;
		for (i = 0; i < metrics.length; i++) {
			maxWidth = Math.max(maxWidth, hourFont.stringWidth(metrics[i].title));
			maxWidth = Math.max(maxWidth, tempFont.stringWidth(Integer.toString(metrics[i].marginRight)+"\u00b0"));
			maxWidth = Math.max(maxWidth, detailFont.stringWidth(Integer.toString(metrics[i].spacing)+ " "+compassPoint(metrics[i].columns)));
		}
		return maxWidth;
	}

	/**
	 * Same as maxHourlyWidth but measures the label and the high and low temperature strings in
	 * their own fonts.
	 */
	public static int maxOutlookWidth(ConnectionInfo[] connections, int minWidth) {
		int maxWidth = minWidth;
		int i = 0;
		for (i = 0; i < connections.length; i++) {
			maxWidth = Math.max(maxWidth, hourFont.stringWidth(connections[i].label));
			maxWidth = Math.max(maxWidth, highFont.stringWidth(Integer.toString(connections[i].rank)+"\u00b0"));
			maxWidth = Math.max(maxWidth, lowFont.stringWidth(Integer.toString(connections[i].start)+"\u00b0"));
		}
		return maxWidth;
	}
}
