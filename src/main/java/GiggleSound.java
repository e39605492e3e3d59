/**
 * Plays a giggle sound in its own thread whenever one is queued.
 */
public final class GiggleSound implements Runnable
{
	private ResourceManager r;
	private volatile boolean running = false;
	private Thread t = null;
	private volatile boolean giggleQueued = false;
	
	GiggleSound(DisGameCanvas canvas, ResourceManager res)
	{
		r = res;
	}
	
	public final void run()
	{
		// The lock is held for the whole loop. The flags are set from other threads without
		// synchronisation.
		synchronized (this)
		{
			int timers[] = {1500,1000,1600};
			
			while(running)
			{
				//if a giggle has been queued, play it, then put in delay
				if(giggleQueued)
				{
					giggleQueued = false;
					// The same sound is always played. Queueing more giggles while this one plays
					// collapses them into at most one more.
					r.playSound("giggle2");
					System.out.println("Playing giggle2.wav and waiting " + timers[2] + "ms");
					try
					{
						// Playback is followed by a 2.2 s pause before the next queued giggle can
						// start.
						Thread.sleep(timers[2] + 600);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						Thread.sleep(250);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}
	public final void start()
	{
		// t is never cleared, so after stop this object cannot be started again.
		if (t == null)
		{
		    running = true;
			t = new Thread(this);
			t.start();
		}
	}
	public final void stop() {running = false;}
	public final void queueGiggle() {giggleQueued = true;} 
}
