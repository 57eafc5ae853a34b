/*
 * Shows a frame-by-frame animation with a base image, overlaid sprites, a small position slider
 * and, on touch screens, back, play/pause and forward buttons. Frames advance through a repeating
 * TimerTask scheduled on the shared GameScreen timer, and the synchronized methods and paint block
 * keep frameIndex consistent between that timer and the UI thread. paintContent recomputes the
 * button and slider positions on every paint, and the pointer handlers hit-test against those
 * stored values, so touches only map correctly after at least one paint. Slider drags begin in
 * onPointerPressed, continue in onPointerDragged and end in onPointerReleased.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Logic for cycling through frames of an animation */
public final class AnimationPlayer extends Widget {

    /**
     * The animation's frames, sprites, base map and frame rate drive both painting and the timer
     * period; it must be non-null because the constructor reads its frames array.
     */
    SpriteMapEntity animation;
    /**
     * Current frame, kept in the range 0 to frameCount - 1 by the wrap-around arithmetic in
     * nextFrame, previousFrame and the slider mapping.
     */
    int frameIndex = 0;
    int frameCount = 0;

    // The context that animates the images
    private TimerTask frameTask;
    
    //Playback control
    private boolean playing;
    /**
     * Icons stay null on devices without pointer events or when loading fails; the matching sizes
     * then stay 0 and the button is simply not drawn.
     */
    private Image playIcon, pauseIcon;
    /**
     * playX is the shared slot for the play and pause icons, and its hit width comes from the
     * pause icon.
     */
    private int playX, pauseWidth, playHeight;
    private Image backIcon;
    private int backX;
    private int backWidth, backHeight;
    private Image forwardIcon;
    private int forwardX, forwardWidth, forwardHeight;
    /**
     * Top of the control row, set in paintContent; touches above it are ignored.
     */
    private int buttonY;
    /**
     * Height reserved at the bottom of the widget, grown in the constructor to fit the tallest
     * loaded icon plus row spacing.
     */
    private int controlsHeight;
    //Scrubber
    private int sliderX, sliderWidth;
    private boolean sliderDragging;
    
    /**
     * Constructs a new <code>AnimationPlayer</code> object.
     * The widget is always placed at the origin.
     * @param x : ignored
     * @param y : ignored
     * @param w : the width
     * @param h : the height
     * @param animation : the animation to show
     */
    public AnimationPlayer(int x, int y, int w, int h,
            SpriteMapEntity animation) {
        // The x and y arguments are not used; the widget always starts at the origin.
        super(0, 0, w, h);

        // save animation details
        this.animation = animation;
        frameCount = this.animation.frames.length;

        // enabled 
        focused = true;
        
        //reserve space below the image for the controls and the slider
        controlsHeight = UiSettings.progressBoxSize + UiSettings.rowSpacingMod;
        // The slider takes a third of the widget width, matching the right-third placement
        // computed in paintContent.
        sliderWidth = w / 3;
        
        // Icons are loaded only when touch input exists, so on key-only devices every button width
        // stays 0.
        if (display.hasPointerEvents()) {
            playIcon = AppUtil.loadImage("/res/touchplay.png");
            pauseIcon = AppUtil.loadImage("/res/touchpause.png");
            if (playIcon != null && pauseIcon != null) {
                playHeight = playIcon.getHeight();
                pauseWidth = pauseIcon.getWidth();
                // Example: a 20-pixel play icon with spacing 2 raises controlsHeight to 22 if the
                // default was smaller.
                controlsHeight = Math.max(playHeight +
                        UiSettings.rowSpacingMod, controlsHeight);
            }
            backIcon = AppUtil.loadImage("/res/touchback.png");
            if (backIcon != null) {
                backWidth = backIcon.getWidth();
                backHeight = backIcon.getHeight();
                controlsHeight = Math.max(backHeight + UiSettings.rowSpacingMod,
                        controlsHeight);
            }
            forwardIcon = AppUtil.loadImage("/res/touchfwd.png");
            if (forwardIcon != null) {
                forwardHeight = forwardIcon.getHeight();
                forwardWidth = forwardIcon.getWidth();
                controlsHeight = Math.max(forwardHeight +
                        UiSettings.rowSpacingMod, controlsHeight);
            }
        }
    }

    protected final void paintContent(Graphics g, boolean isFocused) {

        int absX = getAbsoluteX();
        int absY = getAbsoluteY();
        
        // Recomputed each paint so the controls follow the widget's current absolute position and
        // height.
        buttonY = absY + height - controlsHeight;
        
        g.drawImage(animation.basemap, absX, absY, Graphics.TOP | Graphics.LEFT);

        // draw the frame
        if (frameCount > 0) {
            // Locks against the timer task changing frameIndex while this frame's sprites are
            // being drawn.
            synchronized (this) {
                FrameData frameEntry = animation.frames[frameIndex];
                for (int i = 0; i < frameEntry.count; i++) {
                    int drawX = absX + frameEntry.xOffsets[i];
                    int drawY = absY + frameEntry.yOffsets[i];
                    ImageFrames sprite = animation.sprites[frameEntry.spriteIndexes[i]];
                    if (sprite != null) {
                        // A single-image sprite is a strip, and one frame is cut out by offset:
                        // vertical when sprite.frameCount is less than the image height, otherwise
                        // horizontal when sprite.currentFrame is less than its width. For example,
                        // with frameCount 16 and frame index 3 the clip starts at y = 48.
                        if (sprite.frames.length == 1) {
                            int x = 0, y = 0;
                            if (sprite.frameCount < sprite.frames[0].getHeight()) {
                                y = frameEntry.frameIndexes[i] * sprite.frameCount;
                            } else {
                                if (sprite.currentFrame < sprite.frames[0].getWidth()) {
                                    x = frameEntry.frameIndexes[i] * sprite.currentFrame;
                                }
                            }
                            UiHelper.drawImageClipped(g, animation.sprites[frameEntry.spriteIndexes[i]].frames[0],
                                x, y, sprite.currentFrame, sprite.frameCount, 0, drawX, drawY,
                                Graphics.TOP | Graphics.LEFT);
                        } else {
                            // Multi-image sprites select the whole image by the frame's index
                            // instead of clipping.
                            g.drawImage(animation.sprites[frameEntry.spriteIndexes[i]].frames[frameEntry.frameIndexes[i]],
                                drawX, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                
                //draw small slider bar below image
                
                //slider sits in the right third of the widget
                sliderX = absX + width - (width / 3) - 5;
                int barX = sliderX;
                int barY = buttonY + controlsHeight / 2;
                int barWidth = sliderWidth;
              
                //slider height
                int barHeight = 5;
                
                // With a single frame there is nothing to scrub, and this check also avoids
                // dividing by zero at frameCount - 1 below.
                if (frameCount > 1) {
                    g.setClip(barX, barY, barWidth, barHeight);
                    g.setColor(0xD0D0D0);
    
                    //shaft
                    g.drawLine(barX, barY + barHeight / 2,
                            barX + barWidth - 1, barY + barHeight / 2);
                    //hat
                    int slideX = barX + (barWidth - 2) * frameIndex / (frameCount - 1);
                    g.drawLine(slideX, barY, slideX, barY + barHeight - 1);
                    g.drawLine(slideX + 1, barY, slideX + 1, barY + barHeight - 1);
                }
                // Restores the widget clip that the slider clip narrowed, before the buttons are
                // drawn.
                setClipToBounds(g);
                
                if (display.hasPointerEvents()) {
                    g.setColor(0xD0D0D0);
                    backX = absX + UiSettings.rowSpacingMod;
                    if (backIcon != null) {
                        g.drawImage(backIcon, backX, buttonY,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    // Buttons are laid out left to right with rowSpacingMod gaps; each x is stored
                    // here for hit-testing in onPointerPressed.
                    playX = backX + backWidth + UiSettings.rowSpacingMod;
                    if (playing) {
                        if (pauseIcon != null) {
                            g.drawImage(pauseIcon, playX, buttonY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        if (playIcon != null) {
                            g.drawImage(playIcon, playX, buttonY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    forwardX = playX + pauseWidth + UiSettings.rowSpacingMod;
                    if (forwardIcon != null) {
                        g.drawImage(forwardIcon, forwardX, buttonY,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
    }

    // methods that control the animation
    public synchronized final void nextFrame() {
        if (frameCount > 0) {
            // Wraps from the last frame back to 0.
            frameIndex = (frameIndex + 1) % frameCount;
        }
    }

    public synchronized final void previousFrame() {
        if (frameCount > 0) {
            // Adding frameCount keeps the remainder non-negative: from frame 0 of 5 this gives (0
            // + 4) % 5 = 4.
            frameIndex = (frameIndex + frameCount - 1) % frameCount;
        }
    }

    public synchronized final void play() {
        if (frameCount > 0) {
            //cancel current timer task if required
            if (frameTask != null) {
                // Cancelling any earlier task first keeps a single task driving the animation, so
                // repeated play calls do not speed it up.
                frameTask.cancel();
                frameTask = null;
            }
            //run the frame task at the animation's frame rate
            frameTask = new CountdownTask(this);
            // Starts immediately and repeats every animation.frameRate milliseconds.
            GameScreen.instance.timer.schedule(frameTask, 0,
                    animation.frameRate);
            playing = true;
        }
    }

    public synchronized final void stopPlayback() {
        if (frameCount > 0) {
            //cancel current timer task if required
            if (frameTask != null) {
                frameTask.cancel();
                frameTask = null;
            }
            playing = false;
        }
    }

    public synchronized final void togglePlayback() {
        if (playing) {
            stopPlayback();
        } else {
            play();
        }
    }
    
    /**
     * Stops, rewinds to the first frame, then schedules a fresh task.
     */
    public synchronized final void restartPlayback() {
        stopPlayback();
        frameIndex = 0;
        play();
    }
    
    public final boolean isPlaying() {
        return playing;
    }
    
    //Event handlers
    public final void onPointerPressed(int x, int y) {
        if (containsPoint(x, y)) {
            // Touches in the image area are ignored; only the control row responds.
            if (y < buttonY) {
                // ignore touches above the controls
                return;
            }
            //determine what the user touched
            if (x >= playX && x <= playX + pauseWidth) {
                //one button toggles between play and pause
                togglePlayback();
                refresh();
                display.repaint();
            } else if (x >= backX && x <= backX + backWidth) {
                // Stepping by hand stops playback first so the timer does not move the frame
                // straight away.
                stopPlayback();
                previousFrame();
                refresh();
                display.repaint();
            } else if (x >= forwardX && x <= forwardX + forwardWidth) {
                stopPlayback();
                nextFrame();
                refresh();
                display.repaint();
            //scrub slider
            } else if (frameCount > 1 && x >= sliderX) {
                int diff = x - sliderX;

                //map the touch position onto a frame index
                int selIndex = diff * frameCount / sliderWidth;
                if (selIndex >= 0 && selIndex < frameCount) {
                    stopPlayback();
                    frameIndex = selIndex;
                    // Arms dragging only when the press itself landed on a valid frame.
                    sliderDragging = true;
                    refresh();
                    display.repaint();
                }
            }
        }
    }
    
    public final void onPointerDragged(int x, int y) {
        // Uses the same mapping as the press handler; positions left of the slider or past its end
        // are ignored, which keeps the last valid frame.
        if (sliderDragging && x >= sliderX) {
            int diff = x - sliderX;

            int selIndex = diff * frameCount / sliderWidth;
            if (selIndex >= 0 && selIndex < frameCount) {
                frameIndex = selIndex;
                refresh();
                display.repaint();
            }
        }
    }
    
    public final void onPointerReleased(int x, int y) {
        // Any release ends a drag, wherever the pointer is.
        sliderDragging = false;
    }
}
