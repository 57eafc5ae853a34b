/*
 * Timer task that animates a ScrollPanel toward its scroll target, repainting the display on each
 * tick.
 */
package unnamed;

import java.util.TimerTask;


final class ScrollTimerTask extends TimerTask
{
	private final ScrollPanel panel;

	ScrollTimerTask(ScrollPanel panel)
	{
		this.panel = panel;
	}

	/**
	 * Each tick adds one animation step until the target is within a step, then snaps to it and
	 * cancels. Target 25 at step 10 runs 10, 20, 25.
	 */
	public final void run()
	{
		if(ScrollPanel.getScrollPosY(this.panel) > ScrollPanel.getOffsetY(this.panel) + ScrollPanel.getAnimSteps(this.panel))
		{
			ScrollPanel.addOffsetY(this.panel, ScrollPanel.getAnimSteps(this.panel));
		}
		else
		{
			ScrollPanel.setOffsetY(this.panel, ScrollPanel.getScrollPosY(this.panel));
			this.cancel();
		}

		this.panel.refresh();
		Widget.display.repaint();
	}
}
