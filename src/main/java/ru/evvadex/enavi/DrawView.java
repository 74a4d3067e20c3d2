/*
 * Ties a DrawManager thread to the surface lifecycle. surfaceCreated starts it, surfaceDestroyed
 * and setDrawManager stop it, and size changes from the surface or the layout are passed on with a
 * wake. Touches go to the scale detector first, and to the gesture detector only when no pinch is
 * in progress, so a pinch never also scrolls. A thread starts only once, so a restart needs a new
 * manager.
 */
package ru.evvadex.enavi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The main screen's map surface. It hosts a DrawManager, runs its thread while the surface exists
 * and turns gestures into map moves: a drag scrolls, a pinch zooms, a double tap centres on the
 * tapped point and a single tap is a click.
 */
public class DrawView extends SurfaceView implements SurfaceHolder.Callback {
  private DrawManager drawManager;
  private final GestureDetector gestureDetector;
  private final ScaleGestureDetector scaleDetector;
  /**
   * True between surfaceCreated and surfaceDestroyed, so a manager set meanwhile starts at once
   * and one set without a surface waits.
   */
  private boolean surfaceExists = false;

  public DrawView(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);
    gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are the old position minus the new one, so negating them moves the map
        // with the finger.
        drawManager.scrollBy(-distanceX, -distanceY);
        drawManager.wake();
        return true;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        drawManager.scrollTo(e.getX(), e.getY());
        return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        return performClick();
      }
    });
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        drawManager.rememberCenter();
        return true;
      }

      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        // Clamps to 1..100: at zoom 90 a factor of 1.2 gives 108, stored as 100.
        drawManager.setZoom(Math.max(1, Math.min(100, drawManager.getZoom() * detector.getScaleFactor())));
        return true;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
        drawManager.resumeDrawing();
        drawManager.wake();
      }
    });
  }

  DrawManager getDrawManager() {
    return drawManager;
  }

  /**
   * Replaces the drawing thread, for example with one that reads a newly selected route.
   */
  void setDrawManager(DrawManager manager) {
    stopDrawing();
    drawManager = manager;
    // Width is 0 before the first layout; onSizeChanged passes the size later.
    if (getWidth() > 0) {
      manager.setViewSize(getWidth(), getHeight());
    }
    if (surfaceExists) {
      startDrawing();
    }
  }

  void stopDrawing() {
    // The isRunning check makes repeated calls, as from onPause and then surfaceDestroyed, skip
    // the stop.
    if (drawManager != null && drawManager.isRunning()) {
      drawManager.setRunning(false);
      drawManager.pause();
    }
  }

  private void startDrawing() {
    // Only a NEW thread may start, so a manager that already ran is never started again and no
    // IllegalThreadStateException arises.
    if (drawManager != null && drawManager.getState() == Thread.State.NEW) {
      drawManager.setRunning(true);
      drawManager.start();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceExists = true;
    startDrawing();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (drawManager != null) {
      drawManager.setViewSize(width, height);
      drawManager.wake();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceExists = false;
    stopDrawing();
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // Reuses the surface path so layout size changes reach the manager too.
    surfaceChanged(getHolder(), 0, width, height);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    if (!scaleDetector.isInProgress()) {
      gestureDetector.onTouchEvent(event);
    }
    // Always true so the view keeps receiving the rest of each gesture.
    return true;
  }
}
