/*
 * Fires on the Timer thread and only posts an UpdateTimerRunnable, so the update itself runs on
 * the UI thread.
 */
package ru.evvadex.enavi;

import java.util.TimerTask;

class UpdateTimerTask extends TimerTask {
    final MainActivity activity;

    UpdateTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new UpdateTimerRunnable(this));
    }
}
