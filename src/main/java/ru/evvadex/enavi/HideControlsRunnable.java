package ru.evvadex.enavi;

import android.view.View;

class HideControlsRunnable implements Runnable {
    final HideControlsTimerTask timerTask;

    HideControlsRunnable(HideControlsTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        // Hide the controls once the timeout has passed since the last interaction
        if (this.timerTask.activity.lastInteractionTime + this.timerTask.timeoutSeconds * 1000 < System.currentTimeMillis()) {
            // With a 5 s timeout, the controls hide after more than 5000 ms of idle time.
            // timeoutSeconds * 1000 uses int arithmetic, overflowing above 2147483.
            this.timerTask.activity.updateButton.setVisibility(View.INVISIBLE);
            this.timerTask.activity.zoomControls.setVisibility(View.INVISIBLE);
            this.timerTask.activity.menuButton.setVisibility(View.INVISIBLE);
            this.timerTask.activity.controlsVisible = false;
        }
    }
}
