/*
 * Shows forecast data in up to five views picked from a menu: sliding picture columns for the
 * 12-hour and 7-day series, paged label and value tables built from forecast.header, and one text
 * box that joins the forecast paragraphs. The constructor loads the meter icons, works out page
 * counts and, when wxScrollIncs is nonzero, starts a scroller thread running run(). begin() must
 * come before setItem(), since setItem() sizes the columns from bodyTop and contentBottom;
 * setItem() must come before onChange(), which fills the columns it allocates. In animated mode,
 * scrollForward and scrollBack only change pendingSteps under the object monitor and raise signal.
 * The thread then slides every column a few pixels per tick until each step lands, and command
 * handlers wait on signal before they rebuild a view.
 */
package phone;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.BooleanLatch;
import app.ui.Commands;
import app.ui.MenuText;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.ForecastPages;
import app.weather.Item;
import app.weather.SettingsStore;
import ui.ChoiceList;
import ui.Container;
import ui.ImageWidget;
import ui.LabelWidget;
import ui.Screen;
import ui.TextItem;
import ui.Widget;

/**
 * Screen showing the weather forecasts with optional scrolling columns.
 */
public final class WeatherForecastScreen extends ContentDisplay implements Runnable {
  /**
   * Set by setItem and cleared by clearReferences; it supplies the header fields, the two
   * per-entry lists, the icon table and the entry counts that every view reads.
   */
  private ForecastPages forecast;

  /**
   * Menu widget built in begin(); the ChoiceList it focuses is the list onChange, onFire and
   * onSelect act on.
   */
  private LabelWidget viewMenu;

  /** Maps menu positions to view ids */
  private int[] menuOrder = { 0, 1, 2, 3, 4 };

  /** Current view 7-day scroll mode */
  private boolean sevenDayMode = false;

  /** Current view is hourly scroll mode */
  private boolean hourlyMode = false;

  /** Current view is currents */
  private boolean currentsShown = false;

  /** Current view is almanac */
  private boolean almanacShown = false;

  /** Meter icons loaded from /res */
  private Image[] meterIcons;

  /**
   * Absolute-layout holder for the sliding columns, rebuilt by each setItem; children are placed
   * only through setX and setY.
   */
  private Container columnContainer;

  /**
   * Holds visibleColumns + 1 slots; the extra slot sits just past the right edge and holds either
   * a blank filler or a column sliding in or out.
   */
  private ImageWidget[] columns;

  /**
   * Created only in animated mode. True means scroll work is queued: the scroller thread waits for
   * true and lowers it once idle, and the UI handlers wait for false.
   */
  private BooleanLatch signal;

  /**
   * Signed queue of single-column scrolls: positive values are forward steps, negative values
   * backward ones. It is changed under the monitor and volatile because run() also reads it
   * outside the lock.
   */
  private volatile int pendingSteps;

  /**
   * Pixels moved per tick, a ceiling of one slot width over wxScrollIncs; a last tick that
   * overshoots is corrected in run().
   */
  private volatile int stepPixels;

  /**
   * Loop flag for the scroller thread; clearReferences sets it false and raises signal so the
   * thread can leave its wait.
   */
  private volatile boolean running;

  /**
   * Height of the first meter icon; it stays 0 when the icons failed to load, so rowHeight then
   * leaves no room for them.
   */
  private int iconHeight = 0;

  /**
   * Width of the current icon, used as both the width and the height of the icon box in each
   * column.
   */
  private int iconSize = 32;

  /**
   * Pixel height of every column image and of the container row, fixed in setItem.
   */
  private int rowHeight;

  /**
   * Pixel width of every column image: the widest text or icon need, minus 2, and at least the
   * meter icon width.
   */
  private int columnWidth;

  /**
   * Left inset of the icon box inside a column, centred unless the screen is small.
   */
  private int imageX;

  /**
   * Left inset of the meter icon inside a column; it is left unset when no meter icons loaded.
   */
  private int meterX;

  /**
   * Number of columns that fit between the arrows; configuration can override it.
   */
  private int visibleColumns;

  /**
   * X of each slot relative to columnContainer, visibleColumns + 1 entries; run() and the snap
   * loops align columns to these values.
   */
  private int[] columnOffsets;

  /**
   * Arrow size in pixels: 8 on small screens, 16 otherwise; it also sets the arrow hit boxes and
   * the side margins of the paged views.
   */
  private int markerSize;

  /**
   * Leftmost x of the left arrow triangle, whose tip points left from leftArrowX + markerSize / 2.
   */
  private int leftArrowX;

  /**
   * Top y of both arrows, so they line up vertically with the column row.
   */
  private int leftArrowY;

  /**
   * X where the right arrow's tallest line is drawn; the triangle grows rightward from here.
   */
  private int rightArrowX;

  /**
   * Top y of the right arrow, centred on the column row by setItem.
   */
  private int rightArrowY;

  /**
   * Y where view content starts: the header image height, or just below contentTop when there is
   * no masthead or the layout is wide.
   */
  private int bodyTop;

  /**
   * Height, not an absolute y, of the area below bodyTop that views may fill, with the footer and
   * margins taken off.
   */
  private int contentBottom;

  /**
   * Current page of the currents or almanac table, reset to 0 whenever either view is opened.
   */
  private int pageIndex;

  /**
   * Page count for the currents table, a ceiling of tabOrder length over rowsPerPage.
   */
  private int hourlyPageCount;

  /**
   * Page count for the almanac table, a ceiling of gridOrder length over itemsPerPage.
   */
  private int dailyPageCount;

  /**
   * Index of the first dailyForecasts entry shown in the 12-hour columns, counting only steps that
   * have been applied.
   */
  private int hourlyOffset;

  /**
   * Index of the first extendedForecasts entry shown in the 7-day columns.
   */
  private int dailyOffset;

  /**
   * True when wxScrollIncs is nonzero; it decides whether signal and the scroller thread exist and
   * whether scrolling is stepped or instant.
   */
  private boolean animated;

  /**
   * Rows per currents page, taken from the wide variant when the screen is landscape and size
   * changes are handled.
   */
  private int rowsPerPage;

  /**
   * Rows per almanac page, chosen the same way as rowsPerPage.
   */
  private int itemsPerPage;

  /**
   * Theme top image, placed at the origin and re-added on each base layout.
   */
  private ImageWidget headerColumn;

  /**
   * Theme bottom image aligned to the usable bottom; null when noFooter is set.
   */
  private ImageWidget footerColumn;

  /**
   * True when the screen width lies strictly between 125 and 150; it selects fixed widths, insets
   * and the three-column layout.
   */
  private boolean smallScreen;

  /**
   * Fills the whole usable display from the origin. Everything that depends on the item or the
   * theme is left to begin() and setItem().
   */
  public WeatherForecastScreen() {
    posX = 0;
    posY = 0;

    width = display.getWidth();
    height = display.getUsableHeight();

    // Only displays that report pointer events make this widget active, so touch presses reach
    // onPress.
    if (display.hasPointerEvents())
      active = true;

    // Animation is on whenever a nonzero number of increments per step is configured; the scroller
    // thread below depends on this same test.
    animated = AppConfig.wxScrollIncs != 0;

    // Loads meter0 to meter4. Any failed load drops the whole array to null and leaves iconHeight
    // at 0, and later code checks for null before drawing meters.
    try {
      meterIcons = new Image[5];

      for (int i = 0; i < meterIcons.length; i++) {
        String path = "/res/meter" + i + ".png";

        meterIcons[i] = Image.createImage(path);
      }

      // All meter icons are sized from the first one, for row height here and for column width and
      // centring in setItem.
      iconHeight = meterIcons[0].getHeight();
    } catch (IOException e) {
      meterIcons = null;
    }

    // getWidth3() is called twice; the flag is true only for widths 126 to 149.
    smallScreen = getWidth3() < 150 && getWidth3() > 125;

    /* Init paging state grids */
    pageIndex = 0;

    itemsPerPage = AppConfig.almItemsPerPage;
    rowsPerPage = AppConfig.fcstItemsPerPage;

    // In landscape with size handling on, the wide page sizes replace both defaults before the
    // page counts are derived.
    if (AppConfig.handleSizeChanged && getWidth3() > getHeight2()) {
      rowsPerPage = AppConfig.fcstItemsPerPageW;
      itemsPerPage = AppConfig.almItemsPerPageW;
    }

    // Ceiling division: for example, 9 tab entries at 4 rows per page gives 9 / 4 = 2, and the
    // remainder bumps it to 3 pages.
    hourlyPageCount = UiHelper.tabOrder.length / rowsPerPage;

    if (UiHelper.tabOrder.length % rowsPerPage != 0)
      hourlyPageCount++;

    // The same ceiling for the almanac: 7 grid entries at 3 per page gives 2, plus 1 for the
    // remainder, so 3 pages.
    dailyPageCount = UiHelper.gridOrder.length / itemsPerPage;

    if (UiHelper.gridOrder.length % itemsPerPage != 0)
      dailyPageCount++;

    // The latch starts false so the new thread blocks at once; running must be true before start()
    // or run() would exit immediately.
    if (AppConfig.wxScrollIncs != 0) {
      signal = new BooleanLatch(false);

      running = true;

      // Install a thread to run the scroller

      Thread runner;

      (runner = new Thread(this)).start();
    }
  }

  /**
   * Sets up the menu and the vertical bounds; it must run before setItem(), which uses bodyTop and
   * contentBottom.
   */
  public final void begin(final RequestWorker parent,
    final int index) {
    super.begin(parent, index);

    // With hourly data off, view id 2 is dropped, so menu positions 0 to 3 map to ids 0, 1, 3 and
    // 4 through menuOrder.
    if (!parent.data.hourlyEnabled) {
      /* Drop the 12-hour choice */
      menuOrder = new int[] { 0, 1, 3, 4 };
    }

    // Each menu label is looked up by view id, so the labels stay matched to menuOrder whether or
    // not id 2 was dropped.
    String[] choices = new String[menuOrder.length];

    for (int i = 0; i < menuOrder.length; i++)
      choices[i] = app.ui.MainScreen.forecastTabs[menuOrder[i]];

    viewMenu = screen.createMenuFull(app.ui.MainScreen.mapOptions[7], choices, this,
      false, true);

    // The menu is put on layer 8 of this widget, while onChange puts the widget itself on layer 7
    // when a view opens.
    viewMenu.setLayer(this, 8);

    // The theme supplies the header and footer images here, and the colours used later in
    // createColumn.
    BarImages theme = SettingsStore.getInstance().theme;

    headerColumn = new ImageWidget(theme.topImage, 0, 0, false);

    // The footer is only built when noFooter is off, so later uses of footerColumn check for null
    // or go through hasFooter.
    if (!AppConfig.noFooter)
      footerColumn = new ImageWidget(theme.bottomImage, 0,
        ((Screen)screen).getUsableHeight() - theme.bottomImage.getHeight(),
        false);

    // For example, a 20 px top image gives content starting at y 20 unless the masthead is hidden.
    bodyTop = theme.topImage.getHeight();

    // Without a masthead, or in a wide layout, the header image is skipped and content starts one
    // pixel under contentTop.
    if (AppConfig.fcstNoMast || isWideLayout())
      bodyTop = contentTop + 1;

    // contentBottom starts as the height left below bodyTop, for example 300 - 20 = 280.
    contentBottom = height - bodyTop;

    // The footer height is taken off only when the footer will actually be shown.
    if (footerColumn != null && hasFooter())
      contentBottom -= footerColumn.getHeight2();

    // The no-masthead layouts lose 3 more pixels, matching the 3 px frame insets used by the paged
    // and text views.
    if (AppConfig.fcstNoMast || isWideLayout())
      contentBottom -= 3;
  }

  /**
   * Checks if a forecast page footer should be shown.
   * 
   * @return true if the footer should be shown
   */
  private boolean hasFooter() {
    // True only when neither noFooter nor noFcstFooter is set and, if switchNoFooter is set, the
    // screen is portrait; a landscape screen then hides the footer.
    return !AppConfig.noFooter && !AppConfig.noFcstFooter &&
      (!AppConfig.switchNoFooter || ((Screen)screen).getWidth() < screen
        .getHeight());
  }

  /**
   * Checks if the forecast display is a wide layout (e.g., landscape).
   * 
   * @return true if the layout is wide
   */
  private boolean isWideLayout() {
    // Wide means fcstNoMastLs is set and the screen is strictly wider than it is tall; many layout
    // choices treat it like fcstNoMast.
    return AppConfig.fcstNoMastLs &&
      ((Screen)screen).getWidth() > screen.getHeight();
  }

  /**
   * Takes the forecast item and derives all column and arrow geometry from its text and icon
   * sizes, then rebuilds the base layout.
   */
  public final void setItem(final Item index) {
    /*
     * Register item pointer, current icon, maximum width and horizontal
     * scrolling column positions
     */
    super.setItem(index);
    // The item must be a ForecastPages, or this cast throws ClassCastException.
    forecast = (ForecastPages)index;
    // All forecast icons are assumed to share the current icon's width.
    iconSize = forecast.getCurrentIcon().getWidth();

    /* Collect the days of week and use widest */
    int maxWidth = 0;

    // Small screens skip measuring and use a fixed 37, which becomes 35 after the 2 px trim below.
    if (smallScreen)
      maxWidth = 37;
    else {
      // Other screens start from the icon width plus 8 and widen to fit each day's text.
      maxWidth = iconSize + 8;

      for (int i = 0; i < forecast.dailyForecasts.length; i++) {
        int width = 0;

        // A title that is null, empty or longer than 8 characters is measured as "N/A", matching
        // what createColumn draws for it.
        if (forecast.dailyForecasts[i].get(0) == null ||
          "".equals(forecast.dailyForecasts[i].get(0)) ||
          forecast.dailyForecasts[i].get(0).length() > 8)
          width = AppConfig.titleFont.stringWidth("N/A") + 4;
        else
          width = AppConfig.titleFont.stringWidth(forecast.dailyForecasts[i]
            .get(0)) +
            4;

        // Keeps the widest title so far; for example, titles 30 and 36 px wide with a 32 px icon
        // give max(40, 30, 36) = 40.
        if (width > maxWidth)
          maxWidth = width;

        /* Also fit the second value line */
        width = AppConfig.fcstWxWidgetFont.stringWidth(forecast.dailyForecasts[i]
          .get(5)) +
          6;

        // Field 5, the second value line, is also measured with 6 px of padding, since it is drawn
        // in the same column.
        if (width > maxWidth)
          maxWidth = width;
      }
    }

    // The 2 px trim applies to every path, for example 40 becomes a columnWidth of 38.
    maxWidth -= 2;
    columnWidth = maxWidth;

    /* Lastly the meter icons, and use widest */
    int mw = meterIcons == null ? 0 : meterIcons[0].getWidth();

    // Meter icons set a minimum width except on small screens. With the scan line fix on, odd
    // widths are then rounded up by one, for example 37 becomes 38.
    if (!smallScreen && columnWidth < mw)
      columnWidth = mw;

    /* If scan line fix required, prefer even pixel width */
    if (AppConfig.hasScanLineFix)
      columnWidth += columnWidth % 2;

    /* Now compute column height including side item text */
    rowHeight = AppConfig.titleFont.getHeight() +
      iconSize +
      AppConfig.fcstWxWidgetFont.getHeight() * 2 +
      iconHeight +
      6 +
      AppConfig.fontHeightMod * 3 +
      AppConfig.extraWxPanelH;

    // The row height just computed stacks the title bar, the icon, two value lines, the meter
    // icon, 6 px and configured font and panel extras; small screens take 2 px off.
    if (smallScreen)
      rowHeight -= 2;

    /* Position the frame */
    int titleHeight = AppConfig.wxPanelTitles ? LabelWidget.heightFor(1) : 0;
    // Centres the row in the space under the optional title line, for example 20 + 0 + (280 - 0 -
    // 120) / 2 - 1 = 99.
    int top = bodyTop + titleHeight +
      ((contentBottom - titleHeight) - rowHeight) / 2 - 1;

    // Landscape screens with size handling on move the row down by switchFcstMod.
    if (AppConfig.handleSizeChanged && getWidth3() > getHeight2())
      top += AppConfig.switchFcstMod;

    // Arrows are centred on this row midpoint.
    int rowCenter = top + rowHeight / 2; // center of frame (text vertically)

    /* Arrow marker size */
    markerSize = smallScreen ? 8 : 16;

    /* Compute arrow positions */
    rightArrowX = posX + width - markerSize / 2 - 2;

    // Screens narrower than 128 move the right arrow one pixel right.
    if (getWidth3() < 128)
      rightArrowX++;

    // For example, rowCenter 159 and a 16 px marker put the arrow top at 151.
    rightArrowY = rowCenter - markerSize / 2;
    leftArrowX = posX + 1;

    // Screens narrower than 129 put the left arrow flush with the left edge.
    if (getWidth3() < 129)
      leftArrowX = posX;

    // Both arrows share the same top y, so they stay level.
    leftArrowY = rightArrowY;

    /* Now compute total spacing and column positions */
    int innerWidth = width - markerSize - 2;

    // innerWidth is the width left after one marker and 2 px; screens narrower than 129 gain the
    // pixel given up by the flush left arrow.
    if (getWidth3() < 129)
      innerWidth++;

    // Fits columns with at least 2 px between them, for example 222 / (38 + 2) = 5.
    visibleColumns = innerWidth / (columnWidth + 2);

    // These overrides apply in order: 3 on small screens, then numVisiblePanels, then the
    // wide-screen count, and the last one that applies wins.
    if (smallScreen)
      visibleColumns = 3;

    if (AppConfig.numVisiblePanels != 0)
      visibleColumns = AppConfig.numVisiblePanels;

    if (AppConfig.handleSizeChanged && getWidth3() > getHeight2()) {
      if (AppConfig.numVisiblePanelsW != 0)
        visibleColumns = AppConfig.numVisiblePanelsW;
    }

    // One extra slot holds the filler or the column entering during a scroll.
    columns = new ImageWidget[visibleColumns + 1];

    /*
     * Now compute spacing between actual columns, using the remaining space to
     * even-space the columns
     */

    int spacing;

    // Leftover width is shared per column, for example (222 - 5 * 38) / 5 = 6.
    spacing = (innerWidth - visibleColumns * columnWidth) / visibleColumns;

    // The column shift is the spacing plus a configured margin; it is both the gap between columns
    // and the base of each step.
    int columnShift = spacing + AppConfig.fcstHorizMargMod;

    // On small screens the shift is kept at least 1, so columns never touch or overlap.
    if (smallScreen && columnShift < 1)
      columnShift = 1;

    // Visible span plus 2 px, for example 38 * 5 + 6 * 4 + 2 = 216.
    int totalWidth = columnWidth * visibleColumns + columnShift *
      (visibleColumns - 1);

    totalWidth += 2;

    if (getWidth3() < 129)
      totalWidth++;

    /* Now compute panel dims */
    columnContainer = new Container(leftArrowX + markerSize / 2 + columnShift / 2, top,
      totalWidth, rowHeight + 2);

    // The container was placed right of the left arrow's tip plus half a gap, and absolute layout
    // lets setX move each column freely.
    columnContainer.setAbsoluteLayout(0);

    // The slot offsets include the hidden one, for example a shift of 44 gives 0, 44, 88, 132, 176
    // and 220.
    columnOffsets = new int[visibleColumns + 1];

    for (int i = 0; i < columnOffsets.length; i++)
      columnOffsets[i] = i * (columnShift + columnWidth);

    // A ceiling of slot width over the increment count, for example (44 + 10 - 1) / 10 = 5 px per
    // tick; the last tick overshoots and is corrected in run().
    if (animated) {
      int incrementPix = columnWidth + columnShift;
      int ticksPerPost = (incrementPix + AppConfig.wxScrollIncs - 1) /
        AppConfig.wxScrollIncs;

      stepPixels = ticksPerPost;
    }

    /* Compute x adjustment to center the icon, and meter icons */
    imageX = (columnWidth - iconSize - 2) / 2;

    // Centres the meter icon, for example (38 - 1 - 30) / 2 = 3 for a 30 px wide meter.
    if (meterIcons != null)
      meterX = (columnWidth - 1 - meterIcons[0].getWidth()) / 2;

    // small screens use a fixed 1 pixel inset
    if (smallScreen) {
      // Small screens ignore centring and inset both images by 1 px.
      imageX = 1;
      meterX = 1;
    }

    // Passing true also installs the soft commands, so the menu is usable as soon as the item is
    // set.
    refreshLayout(true);
  }

  /**
   * Scroller thread body: it takes one queued step at a time, slides every column by stepPixels
   * per tick and snaps all slots once the queue is empty.
   */
  public final void run() {
    // Stays false while a column is between slots, so no new step starts before the current one
    // lands.
    boolean enabled = true;
    // -1 slides columns left for a forward step and 1 slides them right for a back step; the value
    // carries over between ticks.
    int direction = 0;

    while (running) {
      try {
        // Waits until signal reports true; an interrupt only restarts the loop.
        signal.waitUntilTrue(0);
      } catch (InterruptedException e) {
        continue;
      }

      // clearReferences clears running and raises the latch, so the thread leaves here instead of
      // touching released widgets.
      if (!running)
        break;

      // Starting a step calls shiftColumns, which loads the column entering view before the slide
      // begins.
      if (pendingSteps != 0 && enabled) {
        /* Load the next column for one pending step */

        synchronized (this) {
          // A forward step slides left, and shiftColumns(1) fills the hidden right slot first.
          if (pendingSteps > 0) {
            direction = -1;
            shiftColumns(1);
            pendingSteps--;
          } else if (pendingSteps < 0) {
            direction = 1;
            shiftColumns(-1);
            pendingSteps++;
          }
        }
      } else if (pendingSteps == 0 && enabled) {
        /*
         * No pending steps, so snap the columns to their offsets and clear the
         * signal
         */

        synchronized (this) {
          // When idle, every slot is snapped to its exact offset and the latch is lowered so
          // waiting handlers can go on; continue skips the sleep.
          for (int i = 0; i < visibleColumns + 1; i++)
            columns[i].setX(columnOffsets[i]);

          invalidate();

          display.repaint();

          signal.setValue(false);

          continue;
        }
      }

      // Pixels for this tick, signed by direction, for example -5 for a forward step.
      int stepSize = stepPixels * direction;
      int newOffset;

      /* Now shift all columns (including filler) by one step */

      synchronized (this) {
        // Every column, including the hidden slot, moves together so the spacing stays fixed.
        for (int i = 0; i < visibleColumns + 1; i++) {
          newOffset = columns[i].getX() + stepSize;

          columns[i].setX(newOffset);
        }
      }

      /*
       * Compare the lead column with its slot; once it has reached the slot,
       * align the columns on it and finish the step.
       */

      if (direction == 1) {
        // A back step ends when the first column reaches or passes slot 0; a negative delta means
        // it is still short.
        int delta = columns[0].getX() - columnOffsets[0];

        // Until it lands, enabled stays false, so later loops only slide and do not dequeue.
        if (delta < 0)
          enabled = false;
        else {
          /* Align the columns and drop the last one */

          enabled = true;

          // Overshoot is removed from the visible columns, for example a column at x 3 moves back
          // by 3 to 0.
          if (delta != 0) {
            synchronized (this) {
              for (int i = 0; i < visibleColumns; i++) {
                columns[i].setX(columns[i].getX() - delta);
              }
            }
          }

          // The column pushed past the right edge is taken out of the container.
          columnContainer.removeChild(columns[columns.length - 1]);
        }
      } else if (direction == -1) {
        // A forward step ends when the second column reaches slot 0; a positive delta means it
        // still has to slide.
        int delta = columns[1].getX() - columnOffsets[0];

        if (delta > 0)
          enabled = false;
        else {
          /*
           * Align the columns, drop the first one, move the rest down one slot
           * and add a blank column at the end
           */

          enabled = true;

          // The overshoot is removed from every column, for example x -1 gives a delta of -1, so
          // all move right by 1.
          if (delta != 0) {
            synchronized (this) {
              for (int i = 0; i < visibleColumns + 1; i++) {
                columns[i].setX(columns[i].getX() - delta);
              }
            }
          }

          // The column now left of the view is dropped, the rest move down one slot, and a blank
          // filler takes the hidden slot.
          synchronized (this) {
            columnContainer.removeChild(columns[0]);

            for (int i = 0; i < visibleColumns; i++)
              columns[i] = columns[i + 1];

            addBlankColumn();

            columnContainer.addChild(columns[visibleColumns]);
          }
        }
      }

      // Each tick repaints, so the slide is visible.
      invalidate();
      display.repaint();

      try {
        // Ticks are 30 ms apart, for example 9 ticks for a 44 px step at 5 px each is about 270 ms
        // plus drawing time.
        Thread.sleep(30);
      } catch (InterruptedException e) {
        continue;
      }
    }
  }

  /**
   * Rebuilds the base layout with header, menu and footer.
   * 
   * @param fullLayout
   *        also install the commands
   */
  private void refreshLayout(final boolean fullLayout) {
    // Removes all children, then re-adds the header and the menu; the footer is added last, only
    // when hasFooter allows it.
    clear();

    addChild(headerColumn);
    addChild(viewMenu);

    if (fullLayout) {
      // The OK command is added only when mapOKKey is set; onChange removes it again once a view
      // opens.
      if (AppConfig.mapOKKey)
        ((Displayable)display).addCommand(Commands.okCommand);

      // With javaVerifiedMenu set, the shared back command is removed.
      if (AppConfig.javaVerifiedMenu)
        ((Displayable)display).removeCommand(UiHelper.backCommand);

      ((Displayable)display).addCommand(Commands.menuCommand);
    }

    // The footer goes on last, so it draws over anything placed before it.
    if (hasFooter())
      addChild(footerColumn);
  }

  /**
   * Draws the optional frame and the scroll arrows; any exception during painting is caught and
   * ignored.
   */
  public final void paintContent(final Graphics g,
    final boolean flagged) {
    /* Pop this panel if its item is gone */

    try {
      // If the item was cleared while this widget is on top, it pops itself and drops the current
      // menu instead of painting.
      if (item == null && ((Screen)screen).peekWidget() == this) {
        ((Screen)screen).popAndRedraw();
        screen.setCurrentMenu((LabelWidget)null);
        return;
      }

      // The title and frame are drawn only in no-masthead or wide layouts, and only when focus is
      // not on the menu's list, that is, while a view is showing.
      if ((AppConfig.fcstNoMast || isWideLayout()) &&
        focused != viewMenu.getFocused()) {
        /* Refresh header bar and frame */
        paintTitle(g);

        // The frame spans the width less 6 px and the content height.
        frameWidth = width - 6;
        frameHeight = contentBottom;

        paintFrame(g);
      }

      /* Decide which scroll arrows to draw */

      boolean flagL = false;
      boolean flagR = false;

      // A left arrow shows when a column view has scrolled past entry 0 or a paged view is past
      // page 0.
      if (hourlyMode && hourlyOffset > 0 || sevenDayMode && dailyOffset > 0)
        flagL = true;
      /* Paging forecasts can move left, too */
      if (currentsShown && pageIndex > 0)
        flagL = true;
      if (almanacShown && pageIndex > 0)
        flagL = true;

      // A right arrow shows while entries remain past the view, for example dayCount 12 and 5
      // visible columns give arrows for offsets 0 to 6.
      if (hourlyMode && hourlyOffset < forecast.dayCount - visibleColumns ||
        sevenDayMode && dailyOffset < forecast.extendedCount - visibleColumns)
        flagR = true;

      /* Paging forecasts can move right, too */
      if (currentsShown && pageIndex < hourlyPageCount - 1)
        flagR = true;
      if (almanacShown && pageIndex < dailyPageCount - 1)
        flagR = true;

      // Both arrows use the accent colour.
      g.setColor(getAccentColor());

      if (flagL) {
        /* Draw the left arrow */

        int cx2 = leftArrowX + markerSize / 2;
        int cy2 = leftArrowY;

        // Draws one-pixel columns that start at markerSize - 2 px tall and shrink by 2, each one
        // pixel further out and one lower; with 16 this gives heights 14 down to 0.
        for (int i = markerSize; i > 0;) {
          i -= 2;
          g.fillRect(cx2--, cy2++, 1, i);
        }
      }

      // The right arrow mirrors the left one, growing rightward from rightArrowX.
      if (flagR) {
        /* Draw the right arrow */

        int cx2 = rightArrowX;
        int cy2 = rightArrowY;

        for (int i = markerSize; i > 0;) {
          i -= 2;
          g.fillRect(cx2++, cy2++, 1, i);
        }
      }
    } catch (Exception e) {
      // painting errors are ignored
    }
  }

  public final void onChange(final ChoiceList index) {
    // Lists other than the view menu are passed to the superclass.
    if (index != viewMenu.getFocused()) {
      super.onChange(index);

      return;
    }

    /* Reset all the view modes */
    hourlyMode = false;
    // All four view flags are cleared first, so only the view built below sets one again.
    sevenDayMode = false;
    currentsShown = false;
    almanacShown = false;

    /* Hide the menu */

    removeChild(viewMenu);

    /* Also hide the header bar when there is no masthead */
    if (AppConfig.fcstNoMast || isWideLayout())
      removeChild(headerColumn);

    // The footer is taken down when hasFooter says it should not show.
    if (footerColumn != null && !hasFooter())
      removeChild(footerColumn);

    /* Focus this panel */

    setFocused(this);

    // The widget moves to layer 7 and takes focus before the chosen view is built.
    setLayer(this, 7);

    /* Build the chosen view */

    switch (menuOrder[index.getIndex()]) {
      // Currents always open on their first page.
      case 0:
        /* CURRENTS */

        pageIndex = 0;
        buildCurrents(pageIndex);

        break;

      // The 12-hour view lays out dailyForecasts entries starting at entry 0.
      case 2:
        /*
         * 12-HOUR
         * 
         * The visible columns start at offset 0 and move as the user scrolls
         */

        hourlyMode = true;
      // The rebuild is locked against the scroller thread, which also moves the columns.
      synchronized (this) {
        // Any columns from an earlier view are cleared before the new ones are added.
        columnContainer.clear();

        if (AppConfig.wxPanelTitles)
          showTextPage("12-Hour");

        // Entries 0 to visibleColumns - 1 fill the visible slots, and the hidden slot gets a blank
        // filler.
        for (int i = 0; i < visibleColumns + 1; i++) {
          if (i < visibleColumns) {
            columns[i] = createColumn(i, true);
            columns[i].setY(0);
            columns[i].setX(columnOffsets[i]);
          } else
            addBlankColumn();

          columnContainer.addChild(columns[i]);
        }

        addChild(columnContainer);
      }

        break;

      // The almanac always opens on its first page.
      case 1:
        /* ALMANAC */

        pageIndex = 0;
        buildAlmanac(pageIndex);

        break;

      // The 7-day view lays out extendedForecasts entries starting at entry 0.
      case 3:
        /*
         * 7-DAY
         * 
         * At most seven columns are shown, starting at offset 0 and moving as
         * the user scrolls
         */

        sevenDayMode = true;
      synchronized (this) {
        columnContainer.clear();

        if (AppConfig.wxPanelTitles)
          showTextPage("7-Day");

        // At most 7 columns are shown, even when more would fit.
        int daysToShow = visibleColumns;

        if (daysToShow > 7)
          daysToShow = 7;

        int totalColumns = daysToShow;

        // The filler is added only when fewer than 7 columns show, as the blank goes in slot
        // visibleColumns, which then equals daysToShow.
        if (daysToShow < 7)
          totalColumns++;

        for (int i = 0; i < totalColumns; i++) {
          if (i < daysToShow) {
            columns[i] = createColumn(i, false);
            columns[i].setY(0);
            columns[i].setX(columnOffsets[i]);
          } else
            addBlankColumn();

          columnContainer.addChild(columns[i]);
        }

        addChild(columnContainer);
      }

        break;

      // Joins the paragraphs, each followed by a blank line, into one scrollable text box.
      case 4:
        /* Text forecast: join all paragraphs into one text box */

        StringBuffer outbuf = new StringBuffer();
        int i = 0;

        // With no paragraphs it returns at once, before the text box, OK command removal and
        // repaint below.
        if (forecast.textForecast.size() <= 0)
          return;

        // The first entry is always appended, and later ones until get returns null.
        do {
          outbuf.append(forecast.textForecast.get(i) + "\n\n");
          i++;
        } while (forecast.textForecast.get(i) != null);

        // The footer is re-added only when hasFooter allows it.
        if (footerColumn != null && hasFooter())
          addChild(footerColumn);

        // In the no-masthead and wide layouts the box is inset 3 px from the left, 5 px narrower
        // and 3 px shorter.
        int w = AppConfig.fcstNoMast || isWideLayout() ? getWidth3() - 5
          : getWidth3();
        int x = AppConfig.fcstNoMast || isWideLayout() ? posX + 3 : posX;
        int h = AppConfig.fcstNoMast || isWideLayout() ? contentBottom - 3
          : contentBottom;

        Container textBox = UiHelper.createTextChoiceBox(
          "Forecast Text", outbuf.toString(),
          x, bodyTop, w, h, true);

        // Focus goes to the text box's inner widget, so keys scroll the text.
        setFocused(textBox.getFocused());

        addChild(textBox);
    }

    ((Displayable)display).removeCommand(Commands.okCommand);

    // After any view is built, the OK command is removed and the screen is marked dirty and
    // repainted.
    invalidate();

    ((Screen)screen).markDirty();

    display.repaint();
  }

  public final boolean contains(final int x,
    final int y) {
    // The hit test grows the widget's bounds by pointerForgive on each side; x is taken from getX
    // and y from getAbsoluteY.
    return x >= getX() - AppConfig.pointerForgive &&
      y >= getAbsoluteY() - AppConfig.pointerForgive &&
      x <= getX() + width + AppConfig.pointerForgive &&
      y <= getAbsoluteY() + height + AppConfig.pointerForgive;
  }

  public final void onPress(final int x,
    final int y) {
    // Presses outside the widget are ignored.
    if (!contains(x, y))
      return;

    // check right arrow
    if (x >= rightArrowX - markerSize / 2 - AppConfig.pointerForgive &&
      x <= rightArrowX + markerSize + markerSize / 2 + AppConfig.pointerForgive &&
      y >= rightArrowY - markerSize / 2 - AppConfig.pointerForgive &&
      y <= rightArrowY + markerSize + markerSize / 2 +
        AppConfig.pointerForgive) {
      // The right arrow box runs from half a marker before to one and a half markers after the
      // arrow, plus forgiveness; for example, marker 16, forgiveness 4 and x 230 give 218 to 258.
      scrollForward();
      return;
    }

    // check left arrow
    if (x >= leftArrowX - markerSize / 2 - AppConfig.pointerForgive &&
      x <= leftArrowX + markerSize + markerSize / 2 +
        AppConfig.pointerForgive &&
      y >= leftArrowY - markerSize / 2 - AppConfig.pointerForgive &&
      y <= leftArrowY + markerSize + markerSize / 2 +
        AppConfig.pointerForgive)
      scrollBack();
  }

  /**
   * Moves the scroll offset and loads the column that becomes visible.
   * 
   * @param indexMod
   *        -1 (load 1st image) or 1 (load last image)
   */
  private void shiftColumns(final int indexMod) {
    // Moves the offset of the active column view and swaps the entering column into place, without
    // sliding anything.
    int newIndex = 0;

    // The offset changes before the entering column is made, so newIndex is already the new first
    // entry.
    if (hourlyMode) {
      hourlyOffset += indexMod;
      newIndex = hourlyOffset;
    } else if (sevenDayMode) {
      dailyOffset += indexMod;
      newIndex = dailyOffset;
    }

    // A back step takes the last column out, moves each column up one slot and makes a new first
    // column.
    if (indexMod == -1) {
      /*
       * Push columns right one slot and put the new first column one step left
       * of the first slot
       */

      columnContainer.removeChild(columns[columns.length - 1]);

      for (int i = columns.length - 1; i > 0; i--)
        columns[i] = columns[i - 1];

      int curIndex = newIndex;

      if (hourlyMode)
        columns[0] = createColumn(curIndex, true);
      else
        if (sevenDayMode)
          columns[0] = createColumn(curIndex, false);

      columns[0].setY(0);

      // The new column sits one slot left of slot 0, for example offsets 0 and 44 put it at -44,
      // ready to slide in.
      int step = columnOffsets[1] - columnOffsets[0];
      int newOffX = columnOffsets[0] - step;

      columns[0].setX(newOffX);

      columnContainer.addChild(columns[0]);
    } else
      if (indexMod == 1) {
        /* Replace the right-most column with the newly visible one */

        columnContainer.removeChild(columns[columns.length - 1]);

        // A forward step loads the entry that becomes the last visible one, for example offset 3
        // with 5 columns loads entry 7 into the hidden right slot.
        int curIndex = newIndex + visibleColumns - 1;

        if (hourlyMode)
          columns[columns.length - 1] = createColumn(curIndex, true);
        else
          if (sevenDayMode)
            columns[columns.length - 1] = createColumn(curIndex, false);

        columns[columns.length - 1].setY(0);
        // The new column sits in the hidden slot, just right of the visible ones.
        columns[columns.length - 1].setX(columnOffsets[columns.length - 1]);

        columnContainer.addChild(columns[columns.length - 1]);
      }
  }

  /**
   * Builds one page of currents rows from tabOrder and forecast.header, then adds it as a titled
   * panel.
   */
  private void buildCurrents(final int pIndex) {
    /* Init item arrays for selected items */
    int itemCount = rowsPerPage;
    TextItem[] header = new TextItem[itemCount];
    TextItem[] columnLeft = new TextItem[itemCount];
    TextItem[] columnRight = new TextItem[itemCount];

    /* Label column takes half the width */
    int columnSpacer = getWidth3() * 5 / 10;
    int ypos = 0;
    int z = 0;
    // Rows advance by the value font height plus fcstRowSpacer.
    int r = AppConfig.fcstWxWidgetFont.getHeight();

    // adjusted to page in flight, and clamped to true array size
    int start = rowsPerPage * pIndex;
    // The page range is clamped, for example 9 entries at 4 per page on page 2 gives 8 to 12, cut
    // to 8 to 9.
    int end = rowsPerPage * (pIndex + 1);

    if (end > UiHelper.tabOrder.length)
      end = UiHelper.tabOrder.length;

    // With fcstNoMast set, the panel is inset 3 px and made 5 px narrower and 3 px shorter.
    int contextWidth = AppConfig.fcstNoMast ? getWidth3() - 5 : getWidth3();
    int contextX = AppConfig.fcstNoMast ? posX + 3 : posX;
    int contextY = AppConfig.fcstNoMast ? contentBottom - 3 : contentBottom;

    int widthAdjusted = contextWidth;

    // Room is left for the arrows, for example markerSize 16 takes 6 px from the label column and
    // 16 px from the panel width.
    if (hourlyPageCount > 0) {
      columnSpacer -= markerSize / 2 - 2;
      widthAdjusted -= markerSize;
    }

    for (int i = start; i < end; i++) {
      // Each tabOrder id picks a row kind; row z uses slot z in all three arrays and sits at ypos.
      switch (UiHelper.tabOrder[i]) {
        // The label fills the label column, the value from field 4 is sized to its text, and the
        // unit starts at the value's width.
        case 0:
          /* TEMPERATURE */
          header[z] = new TextItem(MenuText.currentLabels[0], 0,
            ypos, columnSpacer,
            AppConfig.fcstPlainFont, 1);

          TextItem left = new TextItem(forecast.header.get(4), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(4)),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z] = left;

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          // Unit x is relative to the value container, so it follows the value text.
          columnRight[z] = new TextItem(" F", left.getWidth3(), ypos,
            getWidth3() -
              columnSpacer,
            AppConfig.fcstPlainFont, 0);

          break;

        case 1:
          /* WIND */
          header[z] = new TextItem(MenuText.currentLabels[1], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          // A "Calm" value shows without a unit.
          String sp = " mph";

          if ("Calm".equals(forecast.header.get(7)))
            sp = "";

          left = new TextItem(forecast.header.get(7), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(7)),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z] = left;

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          int winRightX = left.getX() + left.getWidth3();

          TextItem lastRight;

          // If the value, " mph" and the label column together exceed the panel width, the unit is
          // left out.
          if (left.getWidth3() +
            AppConfig.fcstPlainFont.stringWidth(" mph") + columnSpacer >
            widthAdjusted)
            lastRight = new TextItem("", winRightX, ypos,
              getWidth3() - winRightX,
              AppConfig.fcstPlainFont, 0);
          else
            lastRight = new TextItem(sp, winRightX, ypos, getWidth3() -
              winRightX,
              AppConfig.fcstPlainFont, 0);

          columnRight[z] = lastRight;

          break;

        case 2:
          /* HUMIDITY */
          header[z] = new TextItem(MenuText.currentLabels[2], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          left = new TextItem(forecast.header.get(6), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(6)),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z] = left;

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          columnRight[z] = new TextItem(" %", left.getWidth3(), ypos,
            getWidth3() -
              columnSpacer,
            AppConfig.fcstPlainFont, 0);

          break;

        case 3:
          /* PRESSURE */
          header[z] = new TextItem(MenuText.currentLabels[3], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          left = new TextItem(forecast.header.get(8), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(8)),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z] = left;

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          columnRight[z] = new TextItem(" in", left.getWidth3(), ypos,
            getWidth3() -
              columnSpacer,
            AppConfig.fcstPlainFont, 0);

          break;

        // A row whose label field is empty uses one empty item for label, value and unit.
        case 4:
          /* Label comes from the data; an empty label leaves a blank row */
          if ("".equals(forecast.header.get(19))) {
            TextItem zTxItem = new TextItem("", 0, 0, 0,
              AppConfig.fcstPlainFont, 1);

            header[z] = zTxItem;
            columnLeft[z] = zTxItem;
            columnRight[z] = zTxItem;
          } else {
            header[z] = new TextItem(forecast.header.get(19) + ": ", 0,
              ypos, columnSpacer,
              AppConfig.fcstPlainFont, 1);

            left = new TextItem(forecast.header.get(20), 0, ypos,
              AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(20)),
              AppConfig.fcstWxWidgetFont, 0);

            columnLeft[z] = left;

            columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

            columnRight[z] = new TextItem(" F", left.getWidth3(), ypos,
              getWidth3() -
                columnSpacer,
              AppConfig.fcstPlainFont, 0);
          }

          break;

        // Row kind 5 shows field 5 with no unit.
        case 5:
          header[z] = new TextItem(MenuText.currentLabels[5], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          columnLeft[z] = new TextItem(forecast.header.get(5), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(5)),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          break;

        // Row kind 6 shows field 21 with a " F" unit.
        case 6:
          header[z] = new TextItem(MenuText.currentLabels[6], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          left = new TextItem(forecast.header.get(21), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(21)),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z] = left;

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          columnRight[z] = new TextItem(" F", left.getWidth3(), ypos,
            getWidth3() -
              columnSpacer,
            AppConfig.fcstPlainFont, 0);

          break;

        case 7:
          header[z] = new TextItem(MenuText.currentLabels[7], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          UiHelper.parseIntPrefix(forecast.header.get(30), 1);

          String visibleText = null;

          left = new TextItem(visibleText, 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(visibleText),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z] = left;

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          break;

        // Row kind 8 shows field 27 with no unit.
        case 8:
          header[z] = new TextItem(MenuText.currentLabels[8], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          columnLeft[z] = new TextItem(forecast.header.get(27), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(27)),
            AppConfig.fcstWxWidgetFont, 0);

          columnLeft[z].setY(columnLeft[z].getY() + AppConfig.fcstValVertMod);

          break;
      }

      // For example, a 14 px font and 2 px spacer put rows at 0, 16, 32.
      ypos += r;
      ypos += AppConfig.fcstRowSpacer;

      // z counts rows on this page and indexes the arrays; slots past the last row stay null on a
      // short page.
      z++;
    }

    /* Self align the two columns */
    Container labelBox = new Container(0, 0, header, 0, 0);
    // Values and units share one container at columnSpacer, so unit x offsets are relative to the
    // value column.
    TextItem[] combined = new TextItem[columnLeft.length +
      columnRight.length];

    for (int i = 0; i < columnLeft.length; i++)
      combined[i] = columnLeft[i];

    for (int i = 0; i < columnRight.length; i++)
      combined[i + columnLeft.length] = columnRight[i];

    Container valueBox = new Container(columnSpacer, 0, combined, 0, 0);

    // The box leaves one label line of height for the panel title.
    Container boundingBox = new Container(0, 0, widthAdjusted, contentBottom -
      LabelWidget.heightFor(1));

    boundingBox.setAbsoluteLayout(0);

    boundingBox.addChild(labelBox);
    boundingBox.addChild(valueBox);

    String title = "Currents";
    // The panel starts half a marker in from the context edge, clear of the left arrow.
    LabelWidget panel = new LabelWidget(boundingBox, title,
      1, contextX + (markerSize / 2),
      bodyTop,
      widthAdjusted - AppConfig.arrowSpaceMod, contextY);

    panel.setAbsoluteLayout(0);
    // Setting the flag enables paging arrows and lets the scroll keys page this view.
    currentsShown = true;

    addChild(panel);
  }

  /**
   * Builds one almanac page from gridOrder and forecast.header, laid out like the currents page.
   */
  private void buildAlmanac(final int pIndex) {
    int itemCount = itemsPerPage;
    TextItem[] headers = new TextItem[itemCount];
    TextItem[] firstColumn = new TextItem[itemCount];
    TextItem[] secondColumn = new TextItem[itemCount];
    TextItem[] thirdColumn = new TextItem[itemCount];

    // The label column is half the width less fcstMidlineMod.
    int columnSpacer = (getWidth3() * 5 / 10) - AppConfig.fcstMidlineMod;
    int ypos = 0;
    int z = 0;
    int r = AppConfig.fcstWxWidgetFont.getHeight();

    int contextWidth = AppConfig.fcstNoMast ? getWidth3() - 5 : getWidth3();
    int contextX = AppConfig.fcstNoMast ? posX + 3 : posX;
    int contextY = AppConfig.fcstNoMast ? contentBottom - 3 : contentBottom;

    int widthAdjusted = contextWidth;

    // The arrow allowance here follows the almanac page count.
    if (dailyPageCount > 0) {
      columnSpacer -= markerSize / 2 - 2;
      widthAdjusted -= markerSize;
    }

    // The page range is clamped to gridOrder length, just as in the currents view.
    int start = itemsPerPage * pIndex;
    int end = itemsPerPage * (pIndex + 1);

    if (end > UiHelper.gridOrder.length)
      end = UiHelper.gridOrder.length;

    for (int i = start; i < end; i++) {
      switch (UiHelper.gridOrder[i]) {
        // The value comes from field 11; its suffix adds field 12 in parentheses unless that would
        // overflow the width, in which case only " F" is shown.
        case 0:
          headers[z] = new TextItem(app.ui.MainScreen.recordLabels[0], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          TextItem left = new TextItem(forecast.header.get(11), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(11)),
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z] = left;

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          TextItem last;

          if (left.getWidth3() +
            AppConfig.fcstPlainFont.stringWidth(" F(" +
              forecast.header.get(12) + ")") +
            columnSpacer > widthAdjusted)
            last =
              new TextItem(" F", left.getWidth3(), ypos,
                AppConfig.fcstPlainFont.stringWidth(" F"),
                AppConfig.fcstPlainFont, 0);
          else
            last = new TextItem(" F(" + forecast.header.get(12) + ")",
              left.getWidth3(), ypos,
              getWidth3() - columnSpacer,
              AppConfig.fcstPlainFont, 0);

          secondColumn[z] = last;
          break;

        // Same pattern with fields 13 and 14.
        case 1:
          headers[z] = new TextItem(app.ui.MainScreen.recordLabels[1], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          left = new TextItem(forecast.header.get(13), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(13)),
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z] = left;

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          if (left.getWidth3() +
            AppConfig.fcstPlainFont.stringWidth(" F(" +
              forecast.header.get(14) + ")") +
            columnSpacer > widthAdjusted)
            last =
              new TextItem(" F", left.getWidth3(), ypos,
                AppConfig.fcstPlainFont.stringWidth(" F"),
                AppConfig.fcstPlainFont, 0);
          else
            last = new TextItem(" F(" + forecast.header.get(14) + ")",
              left.getWidth3(), ypos,
              getWidth3() - columnSpacer,
              AppConfig.fcstPlainFont, 0);

          secondColumn[z] = last;

          break;

        // Field 9 with a plain " F" unit.
        case 2:
          headers[z] = new TextItem(app.ui.MainScreen.recordLabels[2], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          left = new TextItem(forecast.header.get(9), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(9)),
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z] = left;

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          last = new TextItem(" F", left.getWidth3(), ypos,
            getWidth3() -
              columnSpacer,
            AppConfig.fcstPlainFont, 0);

          secondColumn[z] = last;

          break;

        // Field 10 with a plain " F" unit.
        case 3:
          headers[z] = new TextItem(app.ui.MainScreen.recordLabels[3], 0, ypos,
            columnSpacer,
            AppConfig.fcstPlainFont, 1);

          left = new TextItem(forecast.header.get(10), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(10)),
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z] = left;

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          last = new TextItem(" F", left.getWidth3(), ypos,
            getWidth3() -
              columnSpacer,
            AppConfig.fcstPlainFont, 0);

          secondColumn[z] = last;

          break;

        // A label too wide for its column that contains a space keeps only the text from the first
        // space on, for example "Abc Def" becomes " Def".
        case 4:
          /* Long labels are cut to the text after the first space */
          String hiTabName = forecast.header.get(15);

          if (AppConfig.fcstPlainFont.stringWidth(forecast.header.get(15) + ": ") >
            columnSpacer && forecast.header.get(15).indexOf(' ') >= 0)
            hiTabName =
              forecast.header.get(15).substring(
                forecast.header.get(15).indexOf(' '));

          headers[z] = new TextItem(hiTabName + ": ", 0, ypos, columnSpacer,
            AppConfig.fcstPlainFont, 1);

          firstColumn[z] = new TextItem(forecast.header.get(16), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(16)),
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          break;

        // The same shortening applies to field 17, with the value taken from field 18.
        case 5:
          String loTabName = forecast.header.get(17);

          if (AppConfig.fcstPlainFont.stringWidth(forecast.header.get(17) + ": ") >
            columnSpacer && forecast.header.get(17).indexOf(' ') >= 0)
            loTabName =
              forecast.header.get(17).substring(
                forecast.header.get(17).indexOf(' '));

          headers[z] = new TextItem(loTabName + ": ", 0, ypos, columnSpacer,
            AppConfig.fcstPlainFont, 1);

          firstColumn[z] = new TextItem(forecast.header.get(18), 0, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(18)),
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          break;

        // Moon rows widen the label column and shift the value right by fcstMoonMod; the
        // shortening here does not check for a space.
        case 6:
          String moonTabName = forecast.header.get(24);

          if (AppConfig.fcstPlainFont.stringWidth(forecast.header.get(24) + ": ") >
            columnSpacer + AppConfig.fcstMoonMod)
            moonTabName =
              forecast.header.get(24).substring(
                forecast.header.get(24).indexOf(' '));

          headers[z] = new TextItem(moonTabName + ": ", 0, ypos,
            columnSpacer + AppConfig.fcstMoonMod,
            AppConfig.fcstPlainFont, 1);

          firstColumn[z] = new TextItem(forecast.header.get(25),
            0 + AppConfig.fcstMoonMod, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(25)),
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          break;

        // Same as the row above with fields 22 and 23, and the value width also grows by
        // fcstMoonMod.
        case 7:
          String moonPercTabName = forecast.header.get(22);

          if (AppConfig.fcstPlainFont.stringWidth(forecast.header.get(22) + ": ") >
            columnSpacer + AppConfig.fcstMoonMod)
            moonPercTabName =
              forecast.header.get(22).substring(
                forecast.header.get(22).indexOf(' '));

          headers[z] = new TextItem(moonPercTabName + ": ", 0, ypos,
            columnSpacer + AppConfig.fcstMoonMod,
            AppConfig.fcstPlainFont, 1);

          firstColumn[z] = new TextItem(forecast.header.get(23),
            0 + AppConfig.fcstMoonMod, ypos,
            AppConfig.fcstWxWidgetFont.stringWidth(forecast.header.get(23)) +
              AppConfig.fcstMoonMod,
            AppConfig.fcstWxWidgetFont, 0);

          firstColumn[z].setY(firstColumn[z].getY() +
            AppConfig.fcstValVertMod);

          break;
      }

      // Rows advance by the font height plus the row spacer.
      ypos += r;
      ypos += AppConfig.fcstRowSpacer;

      z++;
    }

    /* Ensure value column is self-aligned so it doesn't drift from labels */
    Container tabBar = new Container(0, 0, headers, 0, 0);
    // The value items and suffixes are joined into one array and placed together at columnSpacer.
    TextItem[] combined =
      new TextItem[firstColumn.length + secondColumn.length +
        thirdColumn.length];

    for (int i = 0; i < firstColumn.length; i++)
      combined[i] = firstColumn[i];

    for (int i = 0; i < secondColumn.length; i++)
      combined[i + firstColumn.length] = secondColumn[i];

    for (int i = 0; i < thirdColumn.length; i++)
      combined[i + firstColumn.length + secondColumn.length] = thirdColumn[i];

    Container valueBar = new Container(columnSpacer, 0, combined, 0, 0);
    // This bounding box uses the full width, while the panel is narrowed by the arrow allowance.
    Container boundingBox = new Container(0, 0, getWidth3(),
      contentBottom - LabelWidget.heightFor(1));

    boundingBox.setAbsoluteLayout(0);

    boundingBox.addChild(tabBar);
    boundingBox.addChild(valueBar);

    String almTitle = "Almanac";
    LabelWidget panel = new LabelWidget(boundingBox, almTitle,
      1, contextX + (markerSize / 2),
      bodyTop,
      widthAdjusted - AppConfig.arrowSpaceMod, contextY);

    panel.setAbsoluteLayout(0);
    almanacShown = true;

    addChild(panel);
  }

  /**
   * Adds a title label between the arrows above the columns.
   */
  private void showTextPage(final String labelText) {
    // The title sits between the arrows, one marker in from leftArrowX, two markers narrower than
    // the widget and one line tall.
    LabelWidget titleLabel = new LabelWidget(null, labelText,
      1, leftArrowX + markerSize,
      bodyTop,
      getWidth3() - 2 * markerSize, LabelWidget.heightFor(1));

    addChild(titleLabel);
  }

  /** Puts a blank filler column in the last slot */
  private void addBlankColumn() {
    // The filler has no image and sits in the hidden slot at the last offset.
    columns[visibleColumns] = new ImageWidget(null, 0, 0, true);
    columns[visibleColumns].setY(0);
    columns[visibleColumns].setX(columnOffsets[visibleColumns]);
  }

  /**
   * Draws one forecast column image from the entry at the given index.
   * 
   * @param index
   *        entry index
   * @param daily
   *        true to read dailyForecasts, false to read extendedForecasts
   */
  private ImageWidget createColumn(final int index,
    final boolean daily) {
    // Renders one entry into an offscreen image of columnWidth by rowHeight and wraps it in a
    // widget.
    int iwidth = 0;
    int iheight = 0;

    Image image = null;

    int meterIndex = 0;
    String weekday = "N/A";
    String maxString = null;
    String minString = null;

    BarImages theme = SettingsStore.getInstance().theme;

    // Daily columns read fields 7 (icon), 6 (meter), 0 (title), 4 and 5; extended columns read 7,
    // 5, 0, 3 and 4.
    if (daily) {
      // A missing icon field falls back to the current icon; otherwise it is parsed as an index
      // into forecast.icons.
      if (forecast.dailyForecasts[index].get(7) == null ||
        "".equals(forecast.dailyForecasts[index].get(7)))
        image = forecast.getCurrentIcon();
      else
        image = forecast.icons[Integer.parseInt(forecast.dailyForecasts[index]
          .get(7))];

      if (forecast.dailyForecasts[index].get(6) == null ||
        "".equals(forecast.dailyForecasts[index].get(6)))
        meterIndex = 0;
      else
        meterIndex = Integer.parseInt(forecast.dailyForecasts[index].get(6));

      // A positive meter value is lowered by one, so 1 selects meterIcons[0]; 0 stays 0.
      if (meterIndex > 0)
        meterIndex--;

      // A title of 8 or more characters is replaced with "N/A".
      if (forecast.dailyForecasts[index].get(0) == null ||
        forecast.dailyForecasts[index].get(0).length() >= 8)
        weekday = "N/A";
      else
        weekday = forecast.dailyForecasts[index].get(0);

      maxString = forecast.dailyForecasts[index].get(4);
      minString = forecast.dailyForecasts[index].get(5);

      // Small screens drop the middle character of a 5-character second value, for example "12345"
      // becomes "1245".
      if (smallScreen && minString.length() == 5)
        minString = minString.substring(0, 2) + minString.substring(3, 5);
    } else {
      if (forecast.extendedForecasts[index].get(7) == null ||
        "".equals(forecast.extendedForecasts[index].get(7)))
        image = forecast.getCurrentIcon();
      else
        image = forecast.icons[Integer
          .parseInt(forecast.extendedForecasts[index].get(7))];

      if (forecast.extendedForecasts[index].get(5) == null ||
        "".equals(forecast.extendedForecasts[index].get(5)))
        meterIndex = 0;
      else
        meterIndex = Integer.parseInt(forecast.extendedForecasts[index].get(5));

      if (meterIndex > 0)
        meterIndex--;

      if (forecast.extendedForecasts[index].get(0) == null ||
        forecast.extendedForecasts[index].get(0).length() >= 8)
        weekday = "N/A";
      else
        weekday = forecast.extendedForecasts[index].get(0);

      maxString = forecast.extendedForecasts[index].get(3);
      minString = forecast.extendedForecasts[index].get(4);
    }

    // A final guard turns empty or over-long titles into "N/A" for both series.
    if (weekday == null || "".equals(weekday) || weekday.length() > 8)
      weekday = "N/A";

    // Negative meter values are clamped to 0 before indexing meterIcons.
    if (meterIndex < 0)
      meterIndex = 0;

    iwidth = columnWidth;
    iheight = rowHeight;

    Image ibuffer;
    Graphics ibufferG;

    // A fresh mutable image is created for each column, so each scroll step allocates one.
    ibuffer = Image.createImage(iwidth, iheight);

    ibufferG = ibuffer.getGraphics();
    ibufferG.setColor(theme.textColor);
    // The background is filled with the theme's textColor, leaving the last pixel row and column
    // unfilled.
    ibufferG.fillRect(0, 0, iwidth - 1, iheight - 1);

    /* DAY OF THE WEEK LABEL on its own bar, icon starts below it */

    ibufferG.setColor(getTextColor());

    // Text is centred at half the width less one, plus a configured offset, for example 38 gives
    // 18.
    int centerOffset = (iwidth / 2 - 1) + AppConfig.fcstWxWidgetCenterMod;

    // The title bar is filled in the text colour, and the title is drawn over it in the fill
    // colour, bottom-centred.
    ibufferG.fillRect(0, 0, iwidth - 1, AppConfig.titleFont.getHeight() +
      AppConfig.fontHeightMod);
    ibufferG.setFont(AppConfig.titleFont);

    ibufferG.setColor(getFillColor());

    ibufferG.drawString(weekday, centerOffset,
      AppConfig.titleFont.getHeight() + AppConfig.fontVertMod,
      Graphics.BOTTOM | Graphics.HCENTER);

    /* Black line under the title bar */
    int iconTop = AppConfig.titleFont.getHeight() + AppConfig.fontHeightMod;

    // A black rule and small corner ticks mark the bottom of the title bar.
    ibufferG.setColor(0);
    ibufferG.drawLine(0, iconTop, iwidth - 2, iconTop);
    ibufferG.fillRect(0, iconTop, 2, 1);
    ibufferG.fillRect(0, iconTop, 1, 2);
    ibufferG.fillRect(iwidth - 3, iconTop, 2, 1);
    ibufferG.fillRect(iwidth - 2, iconTop, 1, 2);

    // The icon box starts 2 px below the rule.
    iconTop += 2;

    /* ICON IMAGE AND BORDER */
    int p = smallScreen ? 0 : 1;

    // The icon sits inside a 1 px border, which is dropped on small screens, so the box side is
    // iconSize - 1 + 2p.
    ibufferG.drawImage(image, imageX + p, iconTop + p, Graphics.TOP |
      Graphics.LEFT);
    ibufferG.drawRect(imageX, iconTop, iconSize - 1 + (p << 1), iconSize - 1 +
      (p << 1));

    /* VALUE TEXT LABELS */
    int textBelowIcon = iconTop + iconSize + p;

    ibufferG.setFont(AppConfig.fcstWxWidgetFont);

    // Extended columns use the first literal colour unless UiHelper.colorDistance finds it under
    // 0xAA from the background, then altColor.
    if (!daily) {
      /* Use dark red unless it is too close to the background */

      int darkRed = 0xB00000;

      if (UiHelper.colorDistance(0xB00000, theme.textColor) < 0xAA)
        darkRed = theme.altColor;

      ibufferG.setColor(darkRed);
    } else {
      ibufferG.setColor(theme.altColor);
    }

    // The first value's baseline is one font line plus the spacer below the icon, moved by
    // fcstTempVertMod.
    textBelowIcon += AppConfig.fcstWxWidgetFont.getHeight() +
      AppConfig.fcstWxWidgetSpacer;

    int highTempY = textBelowIcon + AppConfig.fcstTempVertMod;

    ibufferG.drawString(maxString, centerOffset,
      highTempY + AppConfig.sizedTextMod,
      Graphics.BOTTOM | Graphics.HCENTER);

    // The second value's baseline is one line further down.
    textBelowIcon = highTempY +
      (AppConfig.fcstWxWidgetFont.getHeight() + AppConfig.fcstWxWidgetSpacer);

    // The second value uses the same colour check with its own literal.
    if (!daily) {
      int darkBlue = 0xB0;

      if (UiHelper.colorDistance(0xB0, theme.textColor) < 0xAA)
        darkBlue = theme.altColor;

      ibufferG.setColor(darkBlue);
    } else
      ibufferG.setColor(theme.altColor);

    ibufferG.drawString(minString, centerOffset,
      textBelowIcon + AppConfig.sizedTextMod,
      Graphics.BOTTOM | Graphics.HCENTER);

    // The meter icon's top is derived from the second value's baseline, less three times
    // fcstTempVertMod.
    int iconRainY = textBelowIcon - AppConfig.fcstTempVertMod * 3;

    // The meter is drawn only when the icons loaded; meterIndex must stay below 5.
    if (meterIcons != null) {
      iconRainY += AppConfig.fcstWxWidgetSpacer + 1;
      ibufferG.drawImage(meterIcons[meterIndex], meterX, iconRainY,
        Graphics.TOP | Graphics.LEFT);
    }

    ImageWidget column = new ImageWidget(ibuffer, 0, 0, true);

    // The finished column is flagged before it is returned.
    column.setFlagged(true);

    return column;
  }

  public final void onSelect(final ChoiceList i) {
    super.onSelect(i);

    // Choosing in the view menu also drops the current menu from the main screen.
    if (i == viewMenu.getFocused())
      ((MainScreen)display).setCurrentMenu((LabelWidget)null);
  }

  public final void onCommand(Command command,
    Widget source,
    int type) {
    // In animated mode the handler first waits on the latch, passing 1000, so a slide in progress
    // can land before the layout changes; an interrupt is ignored.
    if (animated) {
      try {
        signal.waitUntilFalse(1000);
      } catch (InterruptedException e) {
        // interrupted while waiting; carry on
      }
    }

    // The menu command goes straight to the superclass; back and go are handled by type.
    if (command != Commands.menuCommand) {
      if (command == UiHelper.backCommand || command == Commands.goCommand) {
        // Under type 7, go is ignored, and back rebuilds the base layout, clears the view flags
        // and resets both scroll offsets.
        if (type == 7) {
          if (command == Commands.goCommand)
            return;

          refreshLayout(true);

          /* Reset the view modes */
          hourlyMode = false;
          sevenDayMode = false;
          currentsShown = false;
          almanacShown = false;

          /* Reset scroll offsets */
          hourlyOffset = 0;
          dailyOffset = 0;

          display.markDirty();
        } else
          if (type == 8) {
            ((MainScreen)display).setCurrentMenu((LabelWidget)null);
            return;
          } else
            if (type == 1) {
              if (source == viewMenu.getFocused()) {
                ((MainScreen)display).setCurrentMenu((LabelWidget)null);
                return;
              } else {
                refreshLayout(true);

                /* Reset the view modes */

                hourlyMode = false;
                sevenDayMode = false;
                currentsShown = false;
                almanacShown = false;
                display.markDirty();
              }
            } else
              super.onCommand(command, source, type);
      }
    } else
      super.onCommand(command, source, type);

    // Every handled path that does not return early ends by requesting a repaint.
    display.requestRepaint();
  }

  /**
   * Releases the forecast and the menu and stops the scroller thread before the superclass clears
   * its own references.
   */
  public final void clearReferences() {
    forecast = null;
    viewMenu = null;

    // Clearing running before raising the latch makes the woken thread exit rather than run a
    // step.
    running = false;

    if (animated)
      signal.setValue(true);

    super.clearReferences();
  }

  /**
   * Left goes back; right and down both go forward.
   */
  protected final void onLeft() { scrollBack(); }

  protected final void onRight() { scrollForward(); }

  protected final void onDown() { scrollForward(); }

  /** Scroll right by a column, or show the next page */
  public final void scrollForward() {
    // Currents page forward, stopping on the last page; the page is rebuilt from scratch with the
    // header only when the masthead is shown.
    if (currentsShown) {
      if (pageIndex == hourlyPageCount - 1)
        return;

      clear();

      if (!AppConfig.fcstNoMast && !isWideLayout())
        addChild(headerColumn);
      if (hasFooter())
        addChild(footerColumn);

      // pageIndex is raised before the build, so buildCurrents gets the new page.
      buildCurrents(++pageIndex);

      setFocused(this);

      invalidate();
      ((Screen)screen).markDirty();
      display.repaint();

      return;
    }

    // The almanac pages the same way, but its header check tests only fcstNoMast.
    if (almanacShown) {
      if (pageIndex == dailyPageCount - 1)
        return;

      clear();

      if (!AppConfig.fcstNoMast)
        addChild(headerColumn);
      if (hasFooter())
        addChild(footerColumn);

      buildAlmanac(++pageIndex);

      setFocused(this);

      invalidate();
      ((Screen)screen).markDirty();
      display.repaint();

      return;
    }

    // Queued steps count toward the target, for example dayCount 12, 5 columns, offset 5 and 1
    // pending gives 11 < 12, so another step is allowed, but 2 pending is refused.
    synchronized (this) {
      /* Count pending steps so the target includes them */

      if (hourlyMode &&
        hourlyOffset + pendingSteps + visibleColumns < forecast.dayCount ||
        sevenDayMode &&
          dailyOffset + pendingSteps + visibleColumns < forecast.extendedCount) {
        /* If animating, let the scroller thread do the step */

        if (animated) {
          // In animated mode the step is queued and the latch raised; run() does the rest.
          pendingSteps++;
          signal.setValue(true);
        } else {
          /*
           * Shift plus columns and blank panel
           */

          shiftColumns(1);
          // Without animation, shiftColumns(1) loads the hidden slot, the first column is dropped,
          // the rest move down and a blank filler takes the hidden slot.
          columnContainer.removeChild(columns[0]);

          for (int i = 0; i < visibleColumns; i++) {
            columns[i] = columns[i + 1];
          }

          addBlankColumn();
          columnContainer.addChild(columns[visibleColumns]);

          // All columns are snapped to their slot offsets right away.
          for (int i = 0; i < visibleColumns + 1; i++)
            columns[i].setX(columnOffsets[i]);

          invalidate();

          display.repaint();
        }
      }
    }
  }

  /**
   * Rebuilds the base layout without commands and hides the menu.
   */
  private void resetView() {
    // Rebuilds without reinstalling commands and hides the menu, ready for the next view.
    refreshLayout(false);
    removeChild(viewMenu);
  }

  /** Scroll left by a column, or show the previous page */
  public final void scrollBack() {
    // Currents page back, stopping at page 0, and rebuild the page as scrollForward does.
    if (currentsShown) {
      if (pageIndex == 0)
        return;

      clear();

      if (!AppConfig.fcstNoMast && !isWideLayout())
        addChild(headerColumn);
      if (hasFooter())
        addChild(footerColumn);

      buildCurrents(--pageIndex);

      setFocused(this);

      invalidate();
      ((Screen)screen).markDirty();
      display.repaint();

      return;
    }

    // The almanac pages back the same way.
    if (almanacShown) {
      if (pageIndex == 0)
        return;

      clear();

      if (!AppConfig.fcstNoMast)
        addChild(headerColumn);
      if (hasFooter())
        addChild(footerColumn);

      buildAlmanac(--pageIndex);

      setFocused(this);

      invalidate();
      ((Screen)screen).markDirty();
      display.repaint();

      return;
    }

    // Queued steps count here too, for example offset 1 with 1 pending backward step gives 0, so
    // nothing more is queued.
    synchronized (this) {
      /* Count pending steps so the target includes them */

      if (hourlyMode && hourlyOffset + pendingSteps > 0 || sevenDayMode &&
        dailyOffset + pendingSteps > 0) {
        /* If animating, let the scroller thread do the step */

        if (animated) {
          pendingSteps--;
          signal.setValue(true);
        } else {
          /*
           * Shift minus columns and force repaint
           */

          shiftColumns(-1);

          // Without animation, shiftColumns(-1) places the new first column one slot left, and
          // this snap puts every column on its slot.
          for (int i = 0; i < visibleColumns + 1; i++)
            columns[i].setX(columnOffsets[i]);

          invalidate();

          display.repaint();
        }
      }
    }

    // Reached only outside the paged views; with no column view showing and the menu unfocused,
    // the base layout and commands come back.
    if (!hourlyMode && !sevenDayMode && getFocused() != viewMenu) {
      /* Auto-reinstall home selection */
      refreshLayout(true);

      invalidate();
    }
  }

  /** Moves the menu to the previous view and shows it */
  public final void onFire() {
    /* If a scroll is pending, wait for a clear signal */
    if (animated) {
      // Waits on the latch as onCommand does before switching views.
      try {
        signal.waitUntilFalse(1000);
      } catch (InterruptedException e) {
        // interrupted while waiting; carry on
      }
    }

    /* Reset scroll offsets */
    hourlyOffset = 0;
    // Both offsets are reset, since the next view always opens at entry 0.
    dailyOffset = 0;

    int index;
    ChoiceList choice = (ChoiceList)viewMenu.getFocused();

    // At the first menu entry nothing happens; otherwise the view is reset, the previous entry
    // selected and onChange builds it.
    if ((index = choice.getSelectedIndex()) > 0) {
      resetView();
      choice.selectPrevious();
      onChange(choice);
    }
  }

  /** Moves the menu to the next view and shows it */
  public final void onSelect() {
    /* If a scroll is pending, wait for a clear signal */
    if (animated) {
      try {
        signal.waitUntilFalse(1000);
      } catch (InterruptedException e) {
        // interrupted while waiting; carry on
      }
    }

    /* Reset scroll offsets */
    hourlyOffset = 0;
    dailyOffset = 0;

    int index;
    ChoiceList choice = (ChoiceList)viewMenu.getFocused();

    // At the last menu entry nothing happens; otherwise the next entry is selected and built.
    if ((index = choice.getSelectedIndex()) < menuOrder.length - 1) {
      resetView();
      choice.selectNext();
      onChange(choice);
    }
  }
}
