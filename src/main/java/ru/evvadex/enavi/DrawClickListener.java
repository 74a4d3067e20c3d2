/*
 * On click, recenters the map on the current location, widens its scroll bounds and then notifies
 * the activity.
 */
package ru.evvadex.enavi;

import android.view.View;

class DrawClickListener implements View.OnClickListener {
  final MainActivity activity;

  DrawClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.mapView.getDrawManager().updateViewBounds();
    activity.onCenteredOnLocation();
  }
}
