package com.selnedor.game.util;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Provides a way of blocking running on UI thread.
 * If calling on UI thread task is executed right away.
 * If calling on non-UI thread then it is run on UI thread and blocks
 * until UI thread finishes
 */
public class BlockingUIThreadTask<T>
{
	private final Activity m_activity;
	private final Callable<T> m_task;
	private final long m_timeout_millis;
	private final T m_def_value;	
	/**
	 * Written by the task and read by the caller. It is set to the default before each run off the
	 * UI thread, so a timeout before the task finishes yields the default.
	 */
	private T m_result;
	
	/**
	 * Create task for execution; provide Activity; provide task;
	 * provide default value; task will execute with default
	 * timeout of a second
	 */
	public BlockingUIThreadTask(
	  Activity activity, 
	  T default_value,
	  Callable<T> task)
	{
		m_activity = activity;
		m_task = task;
		m_timeout_millis = 1000;
		m_def_value = default_value;
		m_result = default_value;
	}
	
	/**
	 * Create task for execution; provide Activity; provide task;
	 * provide default value; provide timeout;
	 */
	public BlockingUIThreadTask(
	  Activity activity,
	  T default_value,
	  Callable<T> task,
	  long timeout_millis)
	{
		m_activity = activity;
		m_task = task;
		m_timeout_millis = timeout_millis;
		m_def_value = default_value;
		m_result = default_value;
	}

	/**
	 * Execute a task from one of the constructors (with blocking)
	 */
	public T execute()
	{
		T result = null; 
		// A null task returns the default without touching any thread.
		if( m_task == null )
		{
			result = m_def_value;
		}
		else
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			try
			{
				m_result = m_task.call();
			}
			catch (Exception e)
			{
				// Any exception from the task yields the default value.
				m_result = m_def_value;
			}
			result = m_result;
		}
		else
		{
			Runnable service = new Runnable()
			{
				public void run()
				{
					try
					{
						m_result = m_task.call();
					}
					catch (Exception e)
					{
						m_result = m_def_value;
					}
					
					// Notifies on the Runnable itself, the same object the caller waits on.
					synchronized(this)
					{
						notify();
					}
				}
			};
			
			m_result = m_def_value;
			// The caller holds this lock from before posting until wait() releases it. The task's
			// notify therefore cannot run before the caller is waiting.
			synchronized(service)
			{
				// execute task on Activity's thread
				m_activity.runOnUiThread(service);
				// wait for the task to end 
				try
				{
					// Returns once the timeout passes even if the task is still running; the
					// result is whatever m_result holds at that moment.
					service.wait(m_timeout_millis);
				}
				catch(InterruptedException e)
				{
					// pass
				}
			}
			
			result = m_result;
		}
		return result;
	}

}
