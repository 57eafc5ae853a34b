/*
 * Plays a sequence of image frames in the content area and maps the current frame onto a slider.
 * Frames come either as offsets into one wide strip image or as separate prerendered images. begin
 * creates the pause latch and starts a background thread, so it must run before setItem, which
 * reads the latch. The latch holds true while playing: runAnimation waits on it, advances
 * frameIndex with wraparound and requests repaints, while key and pointer input step frames and
 * pause it. clearReferences stops the loop and drops the frames.
 */
package phone;

import app.ui.BooleanLatch;
import app.ui.UiHelper;
import javax.microedition.lcdui.Graphics;
import app.weather.AppConfig;
import app.weather.ImageLoader;
import app.weather.Item;

public class LoopingFrameScreen extends WeatherSliderBase {
    protected ImageLoader frameSet;
    /**
     * Written by both the animation thread and the input handlers; it ranges from 0 to frameCount
     * - frameWindow - 1.
     */
    protected volatile int frameIndex;
    protected int frameCount;
    /**
     * frameCount minus the frames actually loaded, so frameCount - frameWindow is the playable
     * count. For example, frameCount 10 with a 480 px strip of 80 px frames gives 6 playable
     * frames and a window of 4.
     */
    private volatile int frameWindow;
    protected BooleanLatch pauser;
    private Thread thread;
    private volatile boolean running;
    private boolean dragging;
    private boolean prerendered = false;

    public void clearReferences() {
        // running is cleared before the latch is set, so the woken thread sees false and returns.
        this.running = false;
        this.pauser.setValue(true);

        if (!this.prerendered) {
            //this should free the image
            this.frameSet.frame.image = null;
        }

        this.frameSet.frame.frames = null;
        this.frameSet = null;

        // The 50 ms pause gives the animation thread time to leave its loop before base cleanup.
        UiHelper.pauseMillis(50);
        super.clearReferences();
    }

    public final void begin(final RequestWorker display, final int category) {
        super.begin(display, category);
        this.frameIndex = 0;

        // Other categories keep the frameCount already stored, such as the 2 set by
        // AlertListScreen.
        switch (category) {
            case 10:
                this.frameCount = AppConfig.radarFrames;
                break;

            case 12:
            case 13:
                this.frameCount = AppConfig.satFrames;
                break;
        }

        if (AppConfig.separateImages && (category == 13 ||
            category == 12 ||
            category == 10)) {
            this.prerendered = true;
        }

        // Starts paused; setItem and refresh later set it to play.
        this.pauser = new BooleanLatch(false);
        this.running = true;

        this.thread = new Thread(new UpdateTask(this));
        this.thread.start();
    }

    public void setItem(final Item item) {
        this.frameSet = (ImageLoader)item;
        this.frameWidth = this.frameSet.posY;
        this.frameHeight = this.frameSet.posX;
        this.frameIndex = 0;

        // Category 14 skips the frame window, and paintContent draws its image without a frame
        // offset.
        if (item.category != 14) {
            this.frameWindow = this.frameCount - (this.prerendered ? this.frameSet.frame.frames.length : (this.frameSet.frame.image.getWidth() / item.posY));
        }

        this.pauser.setValue(true);
        super.setItem(item);
    }

    public final void dismissDialog() {
        this.onAttach();
        super.dismissDialog();
    }

    /**
     * Guards against input that arrives before begin has created the latch.
     */
    private void setPlaying(final boolean play) {
        if (this.pauser != null) {
            this.pauser.setValue(play);
        }
    }

    protected void onLeft() {
        this.setPlaying(false);
        int previous = this.frameIndex - 1;

        if (previous < 0) {
            // Going left from frame 0 wraps to the last playable frame, for example 5 with 6
            // playable frames.
            previous = this.frameCount - this.frameWindow - 1;
        }
        this.frameIndex = previous;

        this.invalidate();
    }

    protected void onRight() {
        this.setPlaying(false);
        int next = this.frameIndex + 1;

        if (next == this.frameCount - this.frameWindow) {
            next = 0;
        }
        this.frameIndex = next;

        this.invalidate();
    }

    protected void onFire() {
        this.setPlaying(!this.pauser.getValue());
    }

    /**
     * Resumes playback only when this screen is on top of the display stack.
     */
    public final void refresh() {
        if (this.pauser != null && this.display.peekWidget() == this) {
            this.pauser.setValue(true);
        }

        super.refresh();
    }

    /**
     * Sets the latch to false, pausing playback; dismissDialog and AlertListScreen's onFire rely
     * on this.
     */
    public final void onAttach() {
        if (this.pauser != null && this.pauser.getValue()) {
            this.pauser.setValue(false);
        }
    }

    public void onPress(final int x, final int y) {
        int itemThreshold = AppConfig.defaultZoom + AppConfig.imageSizeReduction / 2;
        int hitThreshold = this.contentTop + this.frameHeight;
        int outPosX = AppConfig.scrollBarSize;

        // Ignores presses left or right of the image, above it, or below the slider band, which
        // ends scrollBarSize plus pointerForgive under the frame.
        if (x < itemThreshold ||
            y < this.contentTop ||
            x > itemThreshold + this.frameWidth ||
            y > hitThreshold + outPosX + AppConfig.pointerForgive) {
            return;
        }

        if (y >= hitThreshold - AppConfig.pointerForgive &&
            y <= hitThreshold + outPosX + AppConfig.pointerForgive) {

            // Outside the thumb plus tolerance, a press steps one frame toward the press. On the
            // thumb it starts a drag and pauses playback.
            if (x < this.rangeStartX - AppConfig.pointerForgive ||
                x > this.rangeEndX + AppConfig.pointerForgive) {
                this.horizontalPressed = true;

                if (x < this.rangeStartX) {
                    this.onLeft();
                }
                else if (x > this.rangeEndX) {
                    this.onRight();
                }
            }
            else {
                this.dragging = true;
                this.pauser.setValue(false);
                this.horizontalPressed = true;
            }
        }

        this.display.repaint();
    }

    public final void onDrag(final int x, final int y) {
        if (this.dragging) {
            // Every drag event that lands outside the thumb, but within these bounds, steps
            // exactly one frame, so the thumb follows the pointer one step per event.
            int index = AppConfig.defaultZoom - 2 + this.padding / 2;
            int count = this.posX + this.frameWidth + 3;

            if (x < this.rangeStartX && x > index) {
                this.onLeft();
            }
            else if (x > this.rangeEndX && x < index + count) {
                this.onRight();
            }

            this.display.repaint();
            this.horizontalPressed = true;
        }
    }

    public final void onRelease(final int x, final int y) {
        this.dragging = false;
        this.horizontalPressed = false;
    }

    public void paintContent(final Graphics g, final boolean selected) {
        if (this.frameSet != null && this.item != null) {
            int posX = AppConfig.defaultZoom + AppConfig.imageSizeReduction / 2;

            if (this.item.category != 14) {
                // The strip shifts left one frame width per index, so the clip shows only the
                // current frame; index 3 with 80 px frames shifts 240 px.
                posX -= this.frameIndex * this.frameWidth;
            }

            g.setClip(AppConfig.defaultZoom + AppConfig.imageSizeReduction / 2, this.contentTop, this.frameWidth, this.frameHeight);

            if (this.frameSet.frame == null) {
                // no frames loaded yet, nothing to draw
            }
            else if (this.prerendered) {
                g.drawImage(this.frameSet.frame.frames[this.frameIndex], AppConfig.defaultZoom + AppConfig.imageSizeReduction / 2, this.contentTop, Graphics.LEFT | Graphics.TOP);
            }
            else {
                g.drawImage(this.frameSet.frame.image, posX, this.contentTop, Graphics.LEFT | Graphics.TOP);
            }

            // Restores a clip of the widget bounds, inset by half imageSizeReduction, so the base
            // class can paint the slider.
            g.setClip(this.posX + AppConfig.imageSizeReduction / 2, this.posY + AppConfig.imageSizeReduction / 2, this.width - AppConfig.imageSizeReduction, this.height - AppConfig.imageSizeReduction);
            super.paintContent(g, selected);
        }
        else {
            super.paintContent(g, selected);
        }
    }

    protected int[] getSliderLevels() {
        // Covers the current frame's share of the playable frames: index 2 of 6 gives {33, 50}.
        int clipY = this.frameIndex * 100 / (this.frameCount - this.frameWindow);
        int clipX = (this.frameIndex + 1) * 100 / (this.frameCount - this.frameWindow);
        return new int[] { clipY, clipX, -1, -1 };
    }

    protected final void onSelect() {
        this.frameIndex = 0;
        this.pauser.setValue(true);
    }

    /**
     * Loop run for the screen until running is false; each pass handles one frame step.
     */
    static void runAnimation(final LoopingFrameScreen display) {
        while (display.running) {
            try {
                display.pauser.waitUntilTrue(0L);

                // Checked again because clearReferences releases the latch after clearing running.
                if (!display.running) {
                    return;
                }

                int nSleep = display.frameCount - display.frameWindow;
                // Each frame waits frame.height milliseconds, and the last playable frame adds
                // frame.frameCount on top.
                int count = display.frameSet.frame.height;

                // the last frame is held longer
                if (display.frameIndex == nSleep - 1) {
                    count += display.frameSet.frame.frameCount;
                }
                UiHelper.pauseMillis(count);

                // Skips advancing while the overlay popup is on top or the latch was cleared
                // during the sleep.
                if (display.display.peekWidget() == display.overlay) {
                    continue;
                }

                if (display.pauser.isCleared()) {
                    continue;
                }

                // Waits again so that a pause arriving between the checks holds the current frame.
                display.pauser.waitUntilTrue(0L);
                int next = display.frameIndex + 1;

                if (next == display.frameCount - display.frameWindow) {
                    next = 0;
                }
                display.frameIndex = next;

                if (display.running) {
                    display.needsPaint = true;

                    if (display.display != null) {
                        display.display.invalidate();
                    }
                    continue;
                }

                return;
            }
            catch (final InterruptedException ex) {
                continue;
            }
        }
    }
}
