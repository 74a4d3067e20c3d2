/*
 * Runs the scheduled update on the UI thread, logging under the Econav tag so timer updates can be
 * told apart from button updates.
 */
package ru.evvadex.enavi;

import android.util.Log;

class UpdateTimerRunnable implements Runnable {
    final UpdateTimerTask timerTask;

    UpdateTimerRunnable(UpdateTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        Log.d("Econav", "Updating by timer");
        this.timerTask.activity.update();
    }
}
