package ru.evvadex.enavi;

import android.view.View;

/**
 * Recentres on the location, resumes following, then notifies the activity.
 */
class DrawClickListener implements android.view.View.OnClickListener {
  final MainActivity activity;

  DrawClickListener(MainActivity mainactivity) {
    activity = mainactivity;
  }

  @Override
  public void onClick(View view) {
    activity.mapView.getDrawManager().updateViewBounds();
    activity.onCenteredOnLocation();
  }
}
