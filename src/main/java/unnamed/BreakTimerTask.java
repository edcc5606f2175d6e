/*
 * Lets a java.util.Timer drive a Countdown, advancing it one tick per run.
 */
package unnamed;

import java.util.TimerTask;

public final class BreakTimerTask extends TimerTask
{
	private Countdown pendingBreak;
	
	public BreakTimerTask(Countdown pendingBreak){
		this.pendingBreak = pendingBreak;	
	}
	public final void run()
	{
		pendingBreak.tick(1);
	}
}
