/*
 * Opens the Menu activity for a result with request code 0, after counting the click as an
 * interaction.
 */
package ru.evvadex.enavi;

import android.content.Intent;
import android.view.View;

class MenuButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.registerInteraction();
        this.activity.startActivityForResult(new Intent(this.activity, Menu.class), 0);
    }
}
