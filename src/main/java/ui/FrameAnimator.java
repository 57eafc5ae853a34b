/*
 * Runs a frame-strip animation on its own thread, which the constructor starts. Each loop marks
 * the owner widget dirty, repaints its canvas and waits pauseMs. After the last frame it waits
 * delay more, then advances currentFrame and wraps it to 0. paint draws whichever frame is current
 * when it is called.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.ui.UiHelper;

public final class FrameAnimator extends Thread {

	/**
	 * volatile, so a halt from another thread is seen by run. The loop ends after its current
	 * pass.
	 */
	private volatile boolean running = true;
	private Image image;
	private int x;
	private int y;
	private int frameWidth;
	private int frameHeight;
	private int frameTotal;
	private volatile int currentFrame;
	private int pauseMs;
	private int delay;
	private Widget owner;

	public FrameAnimator(Image image, Widget owner, int fillColor, int borderColor, int frameWidth, int frameHeight, int frameTotal, int pauseMs, int delay) {
		this.image = image;
		this.owner = owner;
		this.x = 0;
		this.y = 0;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.frameTotal = frameTotal;
		this.delay = delay;
		this.pauseMs = pauseMs;
		this.currentFrame = 0;
		start();
	}

	public final void run() {
		while (running) {
			owner.markDirty();
			((Canvas) owner.getDisplay()).repaint();
			UiHelper.pauseMillis(pauseMs);
			if (currentFrame == frameTotal - 1 && delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException ex) {
				}
			}
			currentFrame++;
			if (currentFrame == frameTotal)
				currentFrame = 0;
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// the frames sit side by side in one strip; clip to the current one
	public final void paint(Graphics g) {
		g.setClip(x, y, frameWidth, frameHeight);
		// The strip is shifted left by whole frames, e.g. frameWidth 16 at frame 2 draws it at x -
		// 32. Anchor 20 is TOP|LEFT.
		int tmpX = x - currentFrame * frameWidth;
		g.drawImage(this.image, tmpX, y, 20);
	}

	public final void halt() {
		running = false;
	}
}
