package ru.evvadex.enavi;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
  final MainActivity activity;

  RefreshTask(MainActivity mainactivity) {
    activity = mainactivity;
  }

  @Override
  public void run() {
    activity.refresh();
  }

}
