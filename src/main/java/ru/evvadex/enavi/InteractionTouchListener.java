/*
 * Counts every touch on its view as an interaction, and returns false so the view still handles
 * the event normally.
 */
package ru.evvadex.enavi;

import android.view.MotionEvent;
import android.view.View;

class InteractionTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    InteractionTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.activity.registerInteraction();
        return false;
    }
}
