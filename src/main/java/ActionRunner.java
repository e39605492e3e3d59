/**
 * Runs a task in a thread.
 * When the task is finished runs a callback method.
 *
 */
public final class ActionRunner implements Runnable
{
	private Stage task = null;
	private Callback callback = null;
	
	/**
	 * Both task and cb are used in run without null checks, so both are needed.
	 */
	public ActionRunner(Stage action, Callback cb)
	{
		task = action;
		callback = cb;
	}
	
	public final void start()
	{
		Thread t = new Thread(this);
		t.start();
	}
	
	public final void run()
	{
		task.execute();
		// The callback runs on the worker thread, after execute returns. It does not run if
		// execute throws.
		callback.onComplete(task);
	}
}
