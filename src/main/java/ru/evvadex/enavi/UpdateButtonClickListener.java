/*
 * Runs an immediate update when the button is clicked, logging it under the Econav tag, then
 * counts the click as an interaction.
 */
package ru.evvadex.enavi;

import android.util.Log;
import android.view.View;

class UpdateButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    UpdateButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.d("Econav", "Updating by button");
        this.activity.update();
        this.activity.registerInteraction();
    }
}
