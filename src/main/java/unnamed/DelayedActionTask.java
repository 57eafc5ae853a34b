/*
 * Timer task that clears the canvas background and then starts either admin startup or the main
 * flow. Afterwards it cancels and clears the midlet's idle task.
 */
package unnamed;

import java.util.TimerTask;

final class DelayedActionTask extends TimerTask
{
	private final boolean fresh;
	private final MainMidlet midlet;

	DelayedActionTask(MainMidlet midlet, boolean fresh)
	{
		this.midlet = midlet;
		this.fresh = fresh;
	}

	public final void run()
	{
		((GameScreen) MainMidlet.canvas).clearBackground();
		if(this.fresh || AppConfig.adminStartup)
		{
			this.midlet.runAdminStartup();
		}
		else
		{
			this.midlet.startMain();
		}

		this.midlet.getIdleTask().cancel();
		this.midlet.setIdleTask(null);
	}
}
