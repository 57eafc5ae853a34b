package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class ScrollTimerTask extends TimerTask
{
	private final ScrollPanel panel;

	ScrollTimerTask(ScrollPanel panel)
	{
		this.panel = panel;
	}

	public final void run()
	{
		// Advances offsetY by animSteps per tick; the last step snaps exactly to scrollPosY and
		// cancels the task, so scrolling never overshoots.
		if(this.panel.scrollPosY > this.panel.offsetY + this.panel.animSteps)
		{
			this.panel.offsetY += this.panel.animSteps;
		}
		else
		{
			this.panel.offsetY = this.panel.scrollPosY;
			this.cancel();
		}

		this.panel.refresh();
		((Canvas) Widget.display).repaint();
	}
}
