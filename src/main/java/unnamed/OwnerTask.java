/*
 * Timer task that calls onTick on its owning ProgressScreen each time the timer fires it.
 */
package unnamed;

import java.util.TimerTask;

final class OwnerTask extends TimerTask
{
	private final ProgressScreen owner;

	OwnerTask(ProgressScreen owner1)
	{
		owner = owner1;
	}

	public final void run()
	{
		owner.onTick();
	}
}
