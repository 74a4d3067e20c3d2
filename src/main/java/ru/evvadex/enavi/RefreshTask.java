/*
 * Timer task that calls the activity's refresh() on each run.
 */
package ru.evvadex.enavi;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
  final MainActivity activity;

  RefreshTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.refresh();
  }

}
