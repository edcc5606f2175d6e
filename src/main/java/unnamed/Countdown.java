/*
 * Counts a break down from a total number of seconds. activate starts a timer that fires every
 * second, tick lowers the remaining time and finishes at zero, and finish cancels that timer. Each
 * tick also updates the training's navigator view when one is set.
 */
package unnamed;

import java.util.Timer;

public final class Countdown extends Task {
    
    public int totalSeconds = 0;
    private int remaining;
    private Timer timer;

    /**
     * Leaves remaining at zero until setTime sets it.
     */
    public Countdown() {
        super();
    }

    public Countdown(int totalSeconds) {
        super();
        this.totalSeconds = totalSeconds;
        remaining = this.totalSeconds;
    }

    public Countdown(int minutes, int seconds) {
        super();
        // Two minutes and five seconds give 2 * 60 + 5 = 125 seconds.
        totalSeconds = minutes * 60 + seconds;
        remaining = totalSeconds;
    }
    
    /**
     * Copies only the total, so the copy starts with its full time whatever the source has left.
     */
    public Countdown(Countdown breakIn) {
        super();
        totalSeconds = breakIn.totalSeconds;
        remaining = totalSeconds;
    }
  
    public final String getName() {
        return Dict.text(21);
    }

    public final void tick(int dt) {
        // Clamping keeps remaining at zero when dt overshoots, e.g. 3 left minus 5 gives 0, so the
        // zero test below still fires.
        remaining -= dt;
        if (remaining < 0) {
            remaining = 0;
        }
        if (remaining == 0) {
            finish();
            training.notifyActivityChanged(this);
        }
        
        TrainingView view = training.navigator;
        if (view != null) {
            view.onActivityUpdated(this);
        }           
    }

    public final void activate() {
        // A finished or stopped break runs again from its full time.
        if (state == 2) {
            remaining = totalSeconds;
        }
        state = 1;
        // A new Timer is made on every activation; its first run comes one second after this call
        // and then every second.
        timer = new Timer();
        BreakTimerTask tt = new BreakTimerTask(this);
        timer.scheduleAtFixedRate(tt, 1000L, 1000L);
    }
    public final void finish() {
        state = 2;
        if (timer != null) {
            timer.cancel();
            timer = null;
        } 
    }

    public final void setTime(int totalSeconds) {
        this.totalSeconds = totalSeconds;
        remaining = this.totalSeconds;
    }
    public final int getType() {
        return 1;
    }
    
    public final int getMinutes() {
        // With 125 seconds this gives 2 and getSeconds gives 5.
        return (totalSeconds / 60);
    }
    
    public final int getSeconds() {
        return (totalSeconds % 60);
    }

    public final int getRemainingMinutes() {
        return (remaining / 60);
    }

    public final int getRemainingSeconds() {
        return (remaining % 60);
    }
    
    public final void setState(int state) {
        if (state == 2) {
            // Setting state 2 here also empties the remaining time, which finish alone leaves as
            // it is.
            remaining = 0;
        }
        this.state = state;
    }
}
