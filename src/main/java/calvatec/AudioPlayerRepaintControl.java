/*
 * Runs the host Runnable repeatedly on its own Timer thread at a fixed rate until stopped.
 */
package calvatec;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerRepaintControl extends TimerTask {
    Runnable host = null;
    Timer TimeSync = new Timer();
	
    public AudioPlayerRepaintControl(Runnable host) {
	this.host = host;
    }

    public void StartProgramFlow( long TimeToStart, long Period) {
	TimeSync.scheduleAtFixedRate(this, TimeToStart, Period);
    }

    /**
     * Cancels the whole Timer, so the flow cannot be restarted on this instance.
     */
    public void StopProgramFlow() {
	TimeSync.cancel();
    }

    public void run() {
	host.run();
    }
}
