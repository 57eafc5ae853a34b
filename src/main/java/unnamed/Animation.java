/*
 * Animates a widget by cycling through frames taken either from an array of equal-sized images or
 * from one horizontal strip that is sliced into cells of equal width. start() launches a
 * background thread that waits frameDelay ms, advances the frame, asks GameScreen to repaint, and
 * waits an extra endDelay ms after the last frame. stop() only sets a volatile flag, which the
 * thread checks between steps. setFrame keeps an optional offscreen buffer up to date.
 * paintContent either draws the frame directly or draws that cached buffer, depending on whether
 * the screen is double-buffered.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation extends Widget implements Runnable {
    private Image buffer;
    private Image strip;
    private Image[] frames;
    protected int frameIndex;
    protected int frameCount;
    private int endDelay;
    private int frameDelay;
    private int loopsLeft;
    protected volatile boolean stopped = true;
    private volatile Thread thread;
    private Callback callback = null;

    public Animation(int x, int y, ImageSet images) {
        this.posX = x;
        this.posY = y;
        // The ImageSet's cellWidth, cellHeight and cellCount fields supply the frame count, the
        // end-of-loop delay and the per-frame delay, in that order.
        this.frameCount = images.cellWidth;
        this.endDelay = images.cellHeight;
        this.frameDelay = images.cellCount;
        this.frameIndex = 0;
        // With no images, frames and strip both stay null, so paintCorners draws nothing.
        if (images.frames == null || images.frames.length <= 0) {
            return;
        }
        // Several images must match frameCount exactly. Otherwise a message is printed, nothing is
        // stored, and the frame size is taken from none of them.
        if (images.frames.length > 1) {
            if (images.frames.length != this.frameCount) {
                System.out.println(new StringBuffer().append("BAD MOVIE: looking for ").append(this.frameCount).append(" frames, with ").append(images.frames.length).append(" available").toString());
                return;
            }
            this.frames = images.frames;
            this.height = this.frames[0].getHeight();
            this.width = this.frames[0].getWidth();
            return;
        }
        // A single image is a strip whose width is split evenly, e.g. a 240-pixel strip with 4
        // frames gives 60-pixel frames.
        if (images.frames.length == 1) {
            this.strip = images.frames[0];
            this.height = this.strip.getHeight();
            this.width = this.strip.getWidth() / this.frameCount;
        }
    }

    public final void start() {
        // The loop count is always Integer.MAX_VALUE, which run() treats as endless, so loopsLeft
        // is never decremented.
        int loops = Integer.MAX_VALUE;
        // Any negative delay or count makes start a no-op.
        if (this.frameDelay < 0 || this.endDelay < 0 || this.frameCount < 0) {
            return;
        }
        this.loopsLeft = loops;
        // If a thread is already running, only the loop count is reset and no second thread is
        // created.
        if (this.stopped) {
            this.stopped = false;
            this.thread = AppUtil.newThread(this, "Animation");
            this.thread.start();
        }
    }

    public final void stop() {
        this.stopped = true;
    }

    public final void toggle() {
        if (this.stopped) {
            this.start();
        } else {
            this.stopped = true;
        }
    }

    public void run() {
        Thread thread1 = Thread.currentThread();
        while (true) {
            if (stopped) break;
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
                this.stopped = true;
            }
            // While the display is hidden, the thread keeps sleeping and looping but does not
            // advance or repaint.
            if (!((Displayable) display).isShown()) {
                continue;
            }
            // If stop and start both happen while this thread sleeps, a new thread replaces the
            // reference; the old one sees the mismatch and exits, so only one thread advances
            // frames.
            if (this.stopped || this.thread != thread1) {
                break;
            }
            this.nextFrame();
            if (this.stopped || this.thread != thread1) {
                break;
            }
            GameScreen.instance.repaintNow();
            // Once the last frame is shown, the thread pauses an extra endDelay before wrapping;
            // loopsLeft is counted down only when it is finite.
            if (this.frameIndex == this.frameCount - 1) {
                try {
                    Thread.sleep(this.endDelay);
                } catch (InterruptedException e2) {
                    this.stopped = true;
                }
                if (this.loopsLeft != 2147483647) {
                    this.loopsLeft--;
                }
                if (this.loopsLeft <= 0) {
                    this.stopped = true;
                }
            }
        }
    }

    public final boolean isRunning() {
        if (!this.stopped) {
            return true;
        }
        return false;
    }

    public final synchronized void nextFrame() {
        // Wraps to the first frame, e.g. index 3 of 4 becomes 0.
        this.setFrame((this.frameIndex + 1) % this.frameCount);
    }

    public final synchronized void previousFrame() {
        // Adding frameCount first keeps the result non-negative, e.g. index 0 of 4 gives (0 + 3) %
        // 4 = 3.
        this.setFrame((this.frameIndex + this.frameCount - 1) % this.frameCount);
    }

    public final synchronized void setFrame(int idx) {
        this.frameIndex = idx;
        // The buffer exists only after a non-double-buffered paint, and it is redrawn here so that
        // it holds the new frame.
        if (this.buffer != null) {
            this.paintCorners(this.buffer.getGraphics());
        }
        this.refresh();
    }

    protected void paintCorners(Graphics graphics) {
        if (this.strip != null) {
            // Shifts the strip left so the wanted cell lands at the origin, e.g. frame 2 of
            // 60-pixel cells is drawn at x = -120. Anchor 20 is TOP|LEFT.
            graphics.drawImage(this.strip, -this.frameIndex * this.width, 0, 20);
        } else if (this.frames != null) {
            graphics.drawImage(this.frames[this.frameIndex], 0, 0, 20);
        }
    }

    public final void paintContent(Graphics graphics, boolean alt) {
        if (GameScreen.instance.isDoubleBuffered()) {
            // Translates to the widget's absolute position so paintCorners can draw at 0,0, then
            // translates back to restore the origin for later painting.
            graphics.translate(this.getAbsoluteX(), this.getAbsoluteY());
            this.paintCorners(graphics);
            graphics.translate(-this.getAbsoluteX(), -this.getAbsoluteY());
        } else {
            if (this.buffer == null) {
                // Created lazily, sized to one frame, and filled with the current frame once;
                // after that setFrame keeps it current.
                this.buffer = Image.createImage(this.width, this.height);
                this.paintCorners(this.buffer.getGraphics());
            }
            graphics.drawImage(this.buffer, this.getAbsoluteX(), this.getAbsoluteY(), 20);
        }
    }
}
