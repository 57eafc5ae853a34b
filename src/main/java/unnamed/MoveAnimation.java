/*
 * Moves the listener 8 pixels per tick in the direction set by mode (10 right, 20 left, 30 up, 40
 * down) and stops once the limit for that axis is reached.
 */
package unnamed;

public final class MoveAnimation extends TimedTask {
	private int mode;
	private int step;
	private int dx;
	private int dy;
	private int limitX;
	private int limitY;

	public MoveAnimation(int mode, int limitX, int limitY) {
		step = 8;
		dx = 0;
		dy = 0;
		this.mode = mode;
		this.limitX = limitX;
		this.limitY = limitY;
		switch (mode) {
		case 10:
			dx = 1;
			break;
		case 20:
			dx = -1;
			break;
		case 30:
			dy = -1;
			break;
		case 40:
			dy = 1;
		}

	}

	public final void tick() {
		listener.setPosX(listener.getPosX() + step * dx);
		listener.setPosY(listener.getPosY() + step * dy);
		// Overshoot is clamped: moving right with limitX 100 from 96 lands on 104, which is set
		// back to 100 before stopping.
		if ((mode == 10 && listener.getPosX() >= limitX) || (mode == 20 && listener.getPosX() <= limitX)) {
			listener.setPosX(limitX);
			stop();
		}
		else if ((mode != 30 || listener.getPosY() > limitY) && (mode != 40 || listener.getPosY() < limitY)) {
			;
		}
		else {
			listener.setPosY(limitY);
			stop();
		}

	}
}
