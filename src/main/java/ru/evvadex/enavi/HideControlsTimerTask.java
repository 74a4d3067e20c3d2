/*
 * Runs on the Timer's background thread and passes the idle check to the UI thread, since Android
 * views may only change there.
 */
package ru.evvadex.enavi;

import java.util.TimerTask;

class HideControlsTimerTask extends TimerTask {
    final int timeoutSeconds;
    final MainActivity activity;

    HideControlsTimerTask(MainActivity activity, int timeoutSeconds) {
        this.activity = activity;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new HideControlsRunnable(this));
    }
}
