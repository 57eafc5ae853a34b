/*
 * Scrolls a WeatherPage background image that is wider than its frame sideways in fixed steps.
 * setItem must run first to set the frame size and the step count. Left, right and fire keys move
 * the step, which getSliderLevels reports as percents and paintContent turns into an image offset.
 */
package phone;

import app.weather.AppConfig;
import app.weather.Item;
import app.weather.WeatherPage;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.ListListener;

public class ScrollStripItem extends WeatherSliderBase implements ListListener {

  private int position;

  private Image image;

  private WeatherPage stripData;

  private int drawY;

  private int steps;

  /**
   * Fails with ClassCastException if display is not a MainScreen.
   */
  public final void begin(RequestWorker whereTo, int where) {
    super.begin(whereTo, where);
    screen = (MainScreen)display;
  }

  /**
   * Needs a WeatherPage with a non-null backgroundImage, otherwise the cast or the getWidth call
   * fails.
   */
  public final void setItem(Item item) {
    super.setItem(item);
    this.stripData = (WeatherPage)item;
    this.image = this.stripData.backgroundImage;
    this.position = 0;
    this.steps = 1;
    int totalWidth = this.image.getWidth();
    this.frameWidth = item.posY;
    this.frameHeight = item.posX;
    int visibleWidth = this.frameWidth - this.stripData.zoomLevel;
    // number of scroll steps needed to reveal the hidden part of the image
    int residue = this.stripData.scale == 0 || (totalWidth - visibleWidth) % this.stripData.scale == 0 ? 0 : 1;
    // Example: an image 300 wide with 200 visible and scale 30 gives 100 / 30 = 3, plus residue 1,
    // plus 1, so 5 steps.
    if (this.stripData.scale > 0) {
      this.steps = ((totalWidth - visibleWidth) / this.stripData.scale) + residue + 1;
    }
    this.position = 0;
  }

  /**
   * Moves past either end are ignored, so position stays between 0 and steps - 1.
   */
  protected final void onLeft() {
    if (this.position == 0) {
      return;
    }
    this.position--;
    invalidate();
  }

  protected final void onFire() {
    onRight();
  }

  protected final void onRight() {
    if (this.position == this.steps - 1) {
      return;
    }
    this.position++;
    invalidate();
  }

  protected final void onUp() {
  }

  protected final void onDown() {
  }

  /**
   * Start and end of the current step in percent, truncated; position 1 of 5 gives 20 and 40.
   */
  protected final int[] getSliderLevels() {
    return new int[]{
      this.position * 100 / this.steps,
      (this.position + 1) * 100 / this.steps,
      -1, -1};
  }

  public final void paintContent(Graphics graphics, boolean paintActive) {
    if (this.image == null || this.stripData == null) {
      super.paintContent(graphics, paintActive);
      return;
    }

    int paneWidth = AppConfig.defaultZoom + (AppConfig.imageSizeReduction / 2);
    int paneHeight = this.contentTop;
    int visibleWidth = this.frameWidth - this.stripData.zoomLevel;
    graphics.setClip(paneWidth, paneHeight, this.frameWidth, this.frameHeight);
    graphics.setGrayScale(235);
    graphics.fillRect(paneWidth, paneHeight, this.frameWidth, this.frameHeight);
    paneWidth += this.stripData.zoomLevel;
    this.drawY = paneHeight;
    int imageOffset = paneWidth - (this.position * this.stripData.scale);
    int maxOffset = paneWidth + visibleWidth - this.image.getWidth();
    // Keeps the image's right edge from passing the visible area's right edge. In the example
    // above, step 4 wants 120 pixels of shift and is clamped to 100.
    if (imageOffset <= maxOffset) {
      imageOffset = maxOffset;
    }
    graphics.setClip(paneWidth, this.drawY, visibleWidth, this.frameHeight);
    graphics.drawImage(this.image, imageOffset, this.drawY, Graphics.LEFT | Graphics.TOP);
    graphics.setClip(AppConfig.defaultZoom, this.drawY, this.frameWidth, this.frameHeight);
    // Overlays sit relative to the unscrolled left edge and up from the strip bottom, so they stay
    // still as the image scrolls; an icon wins over text.
    for (int i = 0; i < this.stripData.itemCount2; i++) {
      if (this.stripData.itemIcons[i] != null) {
        graphics.drawImage(
          this.stripData.itemIcons[i],
          paneWidth + this.stripData.itemX[i],
          this.drawY + this.frameHeight - this.stripData.itemY[i] + 1,
          Graphics.BOTTOM | Graphics.LEFT);
      } else if (this.stripData.itemTexts[i] != null) {
        graphics.drawString(
          this.stripData.itemTexts[i],
          paneWidth + this.stripData.itemX[i],
          this.drawY + this.frameHeight - this.stripData.itemY[i] + 1,
          Graphics.BOTTOM | Graphics.LEFT);
      }
    }
    // Restores the item's own clip before the base class paints.
    graphics.setClip(this.posX, this.posY, this.width, this.height);
    super.paintContent(graphics, paintActive);
  }
}
