/*
 * Turns the choice in an update interval dialog into seconds and passes it to the activity. Items
 * 0 to 5 map to 30, 60, 120, 180, 300 and 600 seconds.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;

class IntervalDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  IntervalDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    int time = 0;
    switch (which) {
      case 0:
        time = 30;
        break;
      case 1:
        time = 60;
        break;
      case 2:
        time = 120;
        break;
      case 3:
        time = 180;
        break;
      case 4:
        time = 300;
        break;
      case 5:
        time = 600;
        break;
    }

    // Any other item index leaves time at 0, so the interval stays unchanged.
    if (time > 0) {
      activity.setUpdateInterval(time);
    }
  }
}
