/*
 * Toggles the activity's mode on each long click by checking modeEnabled; returning false leaves
 * the long click unconsumed, so a normal click can follow.
 */
package ru.evvadex.enavi;

import android.view.View;

class ModeLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    ModeLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.activity.modeEnabled) {
            this.activity.disableMode();
        } else {
            this.activity.enableMode();
        }
        return false;
    }
}
