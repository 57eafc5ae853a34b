/*
 * Reads an item's image data into a Sprite, either as a counted series of frame images or as one
 * image built from all remaining bytes. Each image is halved when AppConfig.halfImageSize is set.
 */
package app.weather;

import javax.microedition.lcdui.Image;
import app.ui.TokenReader;
import app.ui.UiHelper;
import ui.ImageWidget;

/**
 * Reads either a list of frame images or a single image into a sprite.
 */
public class ImageLoader extends Item {

  public Sprite frame;

  public void parseItem(TokenReader data) {
    // With preImageGc, requests garbage collection and pauses 800 ms before decoding, then 200 ms
    // after each frame.
    if (AppConfig.preImageGc) {
      System.gc();
      try {
        Thread.sleep(800);
      } catch (InterruptedException e) { /* ignore */ }
    }

    frame = new Sprite();

    if (AppConfig.separateImages) {
      int frameCount = Integer.parseInt(data.nextToken());
      data.advance();

      frame.frames = new Image[frameCount];
      int i = 0;
      while (i < frameCount) {
        frame.frames[i] = data.readImage();

        if (AppConfig.halfImageSize)
          frame.frames[i] = ImageWidget.scaleHalf(frame.frames[i]);

        data.advance();
        if (AppConfig.preImageGc) {
          System.gc();
          try {
            Thread.sleep(200);
          } catch (InterruptedException e) { /* ignore */ }
        }

        ++i;
      }
    } else {
      // Uses every byte between pos and limit, so this branch consumes the rest of the stream.
      frame.image = data.createImage(data.limit - data.pos);


      if (AppConfig.halfImageSize)
        frame.image = ImageWidget.scaleHalf(frame.image);
    }

    frame.height = 500;
    frame.frameCount = 500;

    UiHelper.logMemory();
  }

}
