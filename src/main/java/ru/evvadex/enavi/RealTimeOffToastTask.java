/*
 * Runnable that shows a short toast telling the user real-time mode is off.
 */
package ru.evvadex.enavi;

import android.widget.Toast;

class RealTimeOffToastTask implements Runnable {
  final MainActivity activity;

  RealTimeOffToastTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Toast.makeText(activity, R.string.real_time_mode_off, Toast.LENGTH_SHORT).show();
  }

}
