/*
 * Runs a request's subclass-defined execute() on a worker thread started by start(), while a
 * shared state code tracks progress and stateName() names it. Outcomes, including success, reach
 * the registered ErrorListener observers through notifyFailure, which also records the code. A run
 * counts as stopped once the state is terminal or its thread is no longer the current worker, so a
 * new start() makes an older run drop its result. When retries are configured, a periodic
 * RetryTimerTask runs alongside the worker.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

public abstract class NetRequest implements Runnable
{
	protected java.util.Hashtable params = new java.util.Hashtable(10);
	protected String tag;
	private Vector listeners = new Vector();
	private TripleCallback progressListener;

	// state codes: see stateName()
	private int state = 0;
	private Thread worker = null;
	/**
	 * -1 means no retry timer; run() schedules one only when maxRetries is above zero.
	 */
	protected int maxRetries  = -1;
	protected int retryDelay  = -1;
	protected TimerTask timeoutTask;
	/**
	 * Refreshed at run start and on each progress report; volatile so other threads see the latest
	 * value.
	 */
	protected volatile long lastActivity;
	public int code = -1;
	private boolean started = false;
	public boolean cached;
	public boolean suppressErrors;
	
	public final synchronized void start()
	{
		// Resetting to 0 (PENDING) makes isFinished() false again so a finished request can rerun;
		// the new thread replaces worker, which stops any older run.
		setState(0);
		worker = new Thread(this);
		worker.start();
	}
	
	public void run()
	{
		if(this.isStopped())
			return;
		try
		{
			lastActivity = System.currentTimeMillis();
			NetRequest request = this;
			// The RetryTimerTask fires at once and then every second on the shared game timer; an
			// earlier task is cancelled first so only one runs.
			if(request.maxRetries > 0)
			{
				if(request.timeoutTask != null)
					request.timeoutTask.cancel();
				request.timeoutTask = new RetryTimerTask(request);
				GameScreen.instance.timer.schedule(request.timeoutTask, 0, 1000);
			}
			execute();
			// A run cancelled or superseded during execute() must not report success.
			if(isStopped())
				return;
		}
		catch(Throwable th)
		{
			th.getMessage();
			// A worker replaced by a restart leaves the newer run untouched.
			synchronized(this)
			{
				if(worker != Thread.currentThread())
					return;
			}
			if(timeoutTask != null)
			{
				timeoutTask.cancel();
				timeoutTask = null;
			}
			// Skipped when a cancel already set a terminal state, so observers hear one outcome.
			if(!isFinished())
				notifyFailure(6, th);
			return;
		}
		if(timeoutTask != null)
		{	
			timeoutTask.cancel();
			timeoutTask = null;
		}
		// Code 5 is SUCCEEDED; success goes through the same observer path as errors.
		notifyFailure(5, null);
	}
	
	protected abstract void execute();
	
	public final void setRetryPolicy(int retries, int delay)
	{
		maxRetries  = retries;
		retryDelay  = delay;
	}
	
	protected final void cancelTimeout()
	{
		if(timeoutTask != null)
		{
			timeoutTask.cancel();
			timeoutTask = null;
		}
	}

	public final void put(String k, String v)
	{
		params.put(k, v);
	}

	public final void putInt(String name, int value)
	{
		put(name, Integer.toString(value));
	}

	public final void putBoolean(String name, boolean value)
	{
		putInt(name, value ? 1 : 0);
	}

	public final void putAll(java.util.Hashtable values)
	{
		java.util.Enumeration e = values.keys();
		while(e.hasMoreElements())
		{
			String key = (String) e.nextElement();
			// Keys already present win; only missing keys are copied.
			if(!this.params.containsKey(key))
				put(key, (String) values.get(key));
		}
	}

	public final void setTag(String id)
	{
		tag = id;
	}

	public final String get(String key, String defval)
	{
		String val = (String) params.get(key);
		return val == null ? defval : val;
	}

	public final void addObserver(ErrorListener observer)
	{
		synchronized(listeners)
		{
			listeners.addElement(observer);
		}
	}

	protected final void notifyFailure(int code, final Throwable detail)
	{
		setState(code);
		synchronized(listeners)
		{
			// Null entries are skipped; observers run on the calling thread while the list lock is
			// held.
			for(int i = 0; i < listeners.size(); i++)
			{
				ErrorListener o = (ErrorListener) listeners.elementAt(i);
				if(o != null)
					o.onError(this, detail);
			}
		}
	}

	protected final synchronized void reportProgress(int current, int max, int total)
	{
		// The progress value is stored as the state code as well.
		setState(current);
		lastActivity = System.currentTimeMillis();
		if(progressListener != null)
			progressListener.onValuesChanged(current, max, total);
	}

	public final synchronized void setProgressListener(TripleCallback progressListener)
	{
		this.progressListener = progressListener;
	}

	public final synchronized boolean isStopped()
	{
		// True on a replaced thread even while the request itself is still active.
		return  isFinished() || worker != Thread.currentThread();
	}
	
	public final void cancel()
	{
		if(timeoutTask != null)
		{
			timeoutTask.cancel();
			timeoutTask = null;
		}
		notifyFailure(8, null);
	}
	
	private synchronized void setState(int state)
	{
		if(this.state != state)
		{
			this.state = state;
		}
	}
	
	public final synchronized int getState()
	{
		return state;
	}
	
	public final synchronized boolean isFinished()
	{
		return state == 8 || state == 5 || state == 6
				|| state == 7;
	}
	
	public String toString()
	{
		return super.toString() + stateName();
	}
	
	private synchronized String stateName()
	{
		switch(this.state)
		{
			case 0: return "PENDING";
			case 1: return "CONNECTING";
			case 2: return "READING";
			case 3: return "WRITING";
			case 4: return "RESPONSE VALID";
			case 5: return "SUCCEEDED";
			case 6: return "FAILED";
			case 7: return "TIMED_OUT";
			case 8: return "CANCELLED";
		}
		return "UNKNOWN " + this.state;
	}

	static Thread clearWorker(NetRequest request, Thread thread)
	{
		// With worker null, isStopped() is true on every thread, so a running execute() ends
		// without reporting.
		request.worker = null;
		return null;
	}
	
}
