package dorsaNia;

/**
 * Tooltip delay of the Flaeche: every restart sets the countdown back to the full delay, and when
 * it runs out without another restart, the Flaeche shows the tooltip of the object under the
 * mouse.
 */
class CountDownTimer extends Thread
{
	private Flaeche flaeche;
	private int delay;
	/**
	 * Time in ms at which the countdown runs out; 0 while it is stopped.
	 */
	private long ablauf = 0;

	CountDownTimer(Flaeche flaeche, int delay)
	{
		this.flaeche = flaeche;
		this.delay = delay;
		setDaemon(true);
	}

	public synchronized void restart()
	{
		ablauf = System.currentTimeMillis() + delay;
		notify();
	}

	public synchronized void run()
	{
		try
		{
			while (true)
			{
				long rest = ablauf - System.currentTimeMillis();
				if (ablauf == 0)
				{
					wait();
				}
				else if (rest > 0)
				{
					wait(rest);
				}
				else
				{
					ablauf = 0;
					flaeche.showToolTip();
				}
			}
		}
		catch (InterruptedException e)
		{
		}
	}
}
