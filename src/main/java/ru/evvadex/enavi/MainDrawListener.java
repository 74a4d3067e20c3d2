/*
 * Reacts to drawing events by flashing an edge image when an edge is reached and by showing or
 * hiding the no-route message. For each edge event it loads both fade animations, stores them on
 * the activity and attaches EdgeFadeListener instances bound to the chosen image.
 */
package ru.evvadex.enavi;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

class MainDrawListener implements DrawListener {
    final MainActivity activity;

    MainDrawListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEdgeReached(int edge) {
        ImageView imageView;
        // Edges 0 to 3 select the four images; any other value is ignored.
        switch (edge) {
            case 0:
                imageView = this.activity.northEdgeImage;
                break;
            case 1:
                imageView = this.activity.westEdgeImage;
                break;
            case 2:
                imageView = this.activity.southEdgeImage;
                break;
            case 3:
                imageView = this.activity.eastEdgeImage;
                break;
            default:
                return;
        }
        // Fresh animations are loaded on each call, so their listeners point at this edge's image,
        // and the animations stored on the activity by any earlier call are replaced.
        this.activity.fadeInAnimation = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in);
        this.activity.fadeOutAnimation = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out);
        this.activity.fadeInAnimation.setAnimationListener(this.activity.new EdgeFadeListener(true, imageView));
        this.activity.fadeOutAnimation.setAnimationListener(this.activity.new EdgeFadeListener(false, imageView));
        // INVISIBLE, so the image keeps its layout space until it fades in.
        imageView.setVisibility(View.INVISIBLE);
        // Only the fade-in starts here; the fade-out is just prepared and stored on the activity.
        imageView.startAnimation(this.activity.fadeInAnimation);
    }

    @Override
    public void onRouteChanged(boolean hasRoute) {
        // GONE frees the layout space.
        this.activity.findViewById(R.id.no_route_loaded_message).setVisibility(hasRoute ? View.GONE : View.VISIBLE);
    }
}
