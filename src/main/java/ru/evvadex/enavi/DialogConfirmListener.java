/*
 * Forwards any click on the confirmation dialog to MainActivity.onDialogConfirmed, whichever
 * button was pressed.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  DialogConfirmListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onDialogConfirmed();
  }

}
