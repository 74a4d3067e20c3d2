package ru.evvadex.enavi;

import android.content.DialogInterface;

class DialogConfirmListener implements android.content.DialogInterface.OnClickListener {
  final MainActivity activity;

  DialogConfirmListener(MainActivity mainactivity) {
    activity = mainactivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onDialogConfirmed();
  }

}
