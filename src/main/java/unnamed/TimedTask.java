/*
 * Periodic task scheduled on the shared GameScreen timer through a RepaintTask, every 20
 * milliseconds by default; stop() cancels it, detaches it from its listener widget and repaints.
 */
package unnamed;

import java.util.TimerTask;

public abstract class TimedTask
{
	protected Widget listener;

	private long period;
	private TimerTask task;
	
	private TimedTask(long period)
	{
		this.period = period;
	}
	
	public TimedTask()
	{
		this(20);
	}

	public final void setListener(Widget w)
	{
		listener = w;
	}

	public final void start()
	{
		// Cancelling first keeps one timer task per instance when start() is called again.
		if(task != null)
			task.cancel();
		task = new RepaintTask(this);
		GameScreen.instance.timer.schedule(task, 0, period);
	}

	public abstract void tick();

	public final void stop()
	{
		if(task != null)
		{
			task.cancel();
			task = null;
		}
		// setListener must have been called before stop(), as listener is dereferenced here.
		listener.removeListener(this);
		GameScreen.instance.requestRepaint();
		if(GameScreen.instance.isShown())
			GameScreen.instance.repaint();
	}
}
