/*
 * Draws a loaded route, its waypoints and the device position onto a SurfaceHolder from its own
 * thread. The constructor reads the route file named in preferences into points, waypoints and a
 * bounding box. run() waits for setViewSize, centers once on the route start, then draws a frame
 * and blocks on a semaphore until wake() or pause() releases it. geoToScreen turns positions into
 * world pixels, and adding offset turns those into view pixels. The scroll, zoom and centering
 * methods change offset and zoom, and several of them call wake(); location and bearing come from
 * static MainActivity fields on each frame.
 */
package ru.evvadex.enavi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DrawManager extends Thread {
  private SurfaceHolder surfaceHolder;
  private Paint routePaint;
  private Paint locationPaint;
  /**
   * Loop condition of run(); clearing it ends the loop at the next check, which a thread blocked
   * on the semaphore reaches only after a release.
   */
  private boolean running;
  /**
   * While set, run() skips the semaphore wait, so frames are drawn one after another without a
   * wake().
   */
  private boolean paused = false;
  private Point viewSize;
  private DrawListener drawListener;
  /**
   * Added to world pixels to get view pixels; centerOn sets it to the view's half-size minus the
   * world pixel being centered.
   */
  private PointF offset;
  /**
   * Visible area in world pixels, rebuilt each frame from the absolute offset and viewSize.
   */
  private RectF viewRect;
  /**
   * Geographic point at the view center, saved by rememberCenter and read by setZoom.
   */
  private GeoPoint center;
  /**
   * Cleared by scrollBy and scrollTo and set by updateViewBounds; updateFollow recenters on the
   * location only while it is set.
   */
  private boolean followLocation = true;
  private boolean sizeKnown = false;
  /**
   * Multiplies the base scale of 10000 pixels per degree; zoomIn and zoomOut keep it between 1 and
   * 100 in steps of 1, while setZoom takes any value.
   */
  private float zoom = 1;
  /**
   * Starts with one permit, so the first acquire after the first frame passes at once and the
   * second frame follows without a wake().
   */
  private Semaphore frameSemaphore;
  /**
   * Makes run() center on startPoint once, on the first frame after the size is known.
   */
  private boolean initialCentering = true;
  private Paint waypointPaint;
  /**
   * Raw JSON objects; latitude, longitude and label are read from them again on every frame.
   */
  private JSONObject[] waypoints;
  /**
   * Box around all route points and waypoints; updateViewBounds widens viewBounds from it.
   */
  private Bounds routeBounds;
  /**
   * Scroll limits used by scrollBy; null when no route was loaded, which turns the limits off.
   */
  private Bounds viewBounds;
  /**
   * One row per route point as latitude then longitude; stays empty when no route is loaded.
   */
  private double route[][];
  /**
   * First route point, used for the initial centering; null when the route has no points.
   */
  private GeoPoint startPoint;

  public DrawManager(SurfaceHolder surfaceHolder, Context context) {
    Log.d("Econav", "Draw manager starting");
    // get handles to some important objects
    this.surfaceHolder = surfaceHolder;
    this.running = false;
    this.viewSize = new Point();
    this.viewRect = new RectF();
    this.offset = new PointF();
    // An empty route lets run() and setDrawListener work with nothing loaded.
    this.route = new double[0][0];
    this.frameSemaphore = new Semaphore(1);
    this.routePaint = new Paint();
    routePaint.setColor(Color.GREEN);
    routePaint.setStrokeWidth(6);
    routePaint.setStyle(Style.STROKE);
    this.locationPaint = new Paint();
    locationPaint.setColor(Color.RED);
    locationPaint.setStrokeWidth(2);
    locationPaint.setStyle(Style.FILL);

    SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);

    this.waypointPaint = new Paint();
    waypointPaint.setColor(Color.MAGENTA);
    // Text size for waypoint labels read from preferences, 24 when unset.
    int fontSize = PrefUtils.getIntPref(prefs, "WaipoyntsTextSize", 24);
    waypointPaint.setTextSize(fontSize);
    waypointPaint.setStrokeWidth(2);
    waypointPaint.setStyle(Style.FILL);

    // Load the route, if we have one
    String routeName = prefs.getString("Route", "");
    // An empty route name skips loading, leaving route empty and both bounds null.
    if (!TextUtils.isEmpty(routeName)) {
      // Route files live in MainActivity.routesDir under the name plus the .enr suffix.
      File route = new File(MainActivity.routesDir, routeName + ".enr");

      try {
        BufferedReader br = new BufferedReader(new FileReader(route));
        StringBuilder json = new StringBuilder();
        String line;

        // Lines are joined without separators before the whole text is parsed as one JSON object.
        while ((line = br.readLine()) != null) {
          json.append(line);
        }
        br.close();

        // An empty file leaves the route empty and the bounds null, as if nothing were loaded.
        if (json.length() > 0) {
          JSONObject obj = new JSONObject(json.toString());
          JSONArray routePoints = obj.getJSONArray("route");
          this.route = new double[routePoints.length()][2];
          this.routeBounds = new Bounds();

          for (int i = 0; i < routePoints.length(); i++) {
            JSONObject point = routePoints.getJSONObject(i);
            this.route[i][0] = point.getDouble("latitude");
            this.route[i][1] = point.getDouble("longitude");
            // Each coordinate only widens the box: north and east take the largest values, south
            // and west the smallest.
            if (this.routeBounds.north < this.route[i][0]) {
              this.routeBounds.north = this.route[i][0];
            }

            if (this.routeBounds.south > this.route[i][0]) {
              this.routeBounds.south = this.route[i][0];
            }

            if (this.routeBounds.east < this.route[i][1]) {
              this.routeBounds.east = this.route[i][1];
            }

            if (this.routeBounds.west > this.route[i][1]) {
              this.routeBounds.west = this.route[i][1];
            }

            if (i == 0) {
              this.startPoint = new GeoPoint();
              this.startPoint.latitude = this.route[i][0];
              this.startPoint.longitude = this.route[i][1];
            }
          }

          // A missing waypoints key throws here after route and routeBounds are already filled, so
          // viewBounds stays null.
          JSONArray routeWaypoints = obj.getJSONArray("waypoints");
          this.waypoints = new JSONObject[routeWaypoints.length()];

          for (int i = 0; i < routeWaypoints.length(); i++) {
            JSONObject waypoint = routeWaypoints.getJSONObject(i);
            this.waypoints[i] = waypoint;
            double lat = waypoint.getDouble("latitude");
            double lon = waypoint.getDouble("longitude");
            if (this.routeBounds.north < lat) {
              this.routeBounds.north = lat;
            }

            if (this.routeBounds.south > lat) {
              this.routeBounds.south = lat;
            }

            if (this.routeBounds.east < lon) {
              this.routeBounds.east = lon;
            }

            if (this.routeBounds.west > lon) {
              this.routeBounds.west = lon;
            }
          }

          // Copied rather than shared, so updateViewBounds can widen viewBounds while routeBounds
          // keeps the route's own box.
          this.viewBounds = new Bounds();
          this.viewBounds.north = this.routeBounds.north;
          this.viewBounds.south = this.routeBounds.south;
          this.viewBounds.east = this.routeBounds.east;
          this.viewBounds.west = this.routeBounds.west;
        }

        return;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public float getZoom() {
    return this.zoom;
  }

  public void setRunning(boolean run) {
    this.running = run;
  }

  public boolean isRunning() {
    return this.running;
  }

  /**
   * Takes a world pixel, not a view pixel, and counts points on the edges as inside.
   */
  private boolean isInView(PointF point) {
    return (point.x >= this.viewRect.left) && (point.y >= this.viewRect.top) && (point.x <= this.viewRect.right) && (point.y <= this.viewRect.bottom);
  }

  /**
   * Solves p0 + t·(p1−p0) = p2 + s·(p3−p2); for (0,0)–(10,0) against (5,−5)–(5,5) the denominator
   * is 100, s = t = 0.5 and the result is (5,0).
   */
  private PointF lineIntersection(float p0_x, float p0_y, float p1_x,
                                  float p1_y, float p2_x, float p2_y, float p3_x, float p3_y) {
    PointF intersection = new PointF();
    float s1_x, s1_y, s2_x, s2_y;
    s1_x = p1_x - p0_x;
    s1_y = p1_y - p0_y;
    s2_x = p3_x - p2_x;
    s2_y = p3_y - p2_y;

    float s, t;
    // For parallel segments the denominator is 0, so s and t become NaN or infinite, fail the
    // range test and give null.
    s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y))
            / (-s2_x * s1_y + s1_x * s2_y);
    t = (s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x))
            / (-s2_x * s1_y + s1_x * s2_y);

    if (s >= 0 && s <= 1 && t >= 0 && t <= 1) {
      // Intersection detected
      intersection.set(p0_x + (t * s1_x), p0_y + (t * s1_y));
    } else {
      intersection = null;
    }

    return intersection; // null if the segments don't cross
  }

  @Override
  public void run() {
    while (this.running) {

      // Frames are only drawn after setViewSize; until then the loop sleeps 500 ms per pass.
      if (!this.sizeKnown) {
        try {
          Thread.sleep(500);
          continue;
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      // Done here rather than in the constructor because centerOn does nothing until the view size
      // is known.
      if (this.initialCentering) {
        this.initialCentering = false;
        if (this.startPoint != null) {
          centerOn(this.startPoint.latitude, this.startPoint.longitude);
        }
      }
      // The absolute offset is the world pixel at the view's top-left, so the rectangle spans one
      // view size from there.
      this.viewRect.set(Math.abs(this.offset.x), Math.abs(this.offset.y), Math.abs(this.offset.x) + this.viewSize.x, Math.abs(this.offset.y) + this.viewSize.y);
      Canvas canvas = null;
      try {
        // Any exception in the frame, including one from a failed lock, goes to the catch below;
        // the canvas is posted only if it was locked.
        canvas = this.surfaceHolder.lockCanvas();
        synchronized (this.surfaceHolder) {
          // Erase last frame
          canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

          // Draw the route
          for (int i = 0; i < route.length - 1; i++) {
            // World pixels, matching viewRect; the offset is added only for drawing.
            PointF start = this.geoToScreen(route[i][0], route[i][1]);
            PointF end = this.geoToScreen(route[i + 1][0], route[i + 1][1]);
            float startX = this.offset.x + start.x;
            float startY = this.offset.y + start.y;
            float endX = this.offset.x + end.x;
            float endY = this.offset.y + end.y;

            // A segment with both ends visible is drawn whole without clipping.
            if (isInView(start) && isInView(end)) {
              canvas.drawLine(startX, startY, endX, endY, routePaint);
            } else {
              // Calculate intersections, draw visible line
              boolean startInView = isInView(start);
              // With one end visible, the edges are tested left, top, right, bottom; the first
              // crossing ends the segment and continue moves to the next one.
              if (startInView || isInView(end)) {
                PointF intersection = null;

                if (startInView) {
                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.left, this.viewRect.bottom, this.viewRect.left, this.viewRect.top); // left
                  if (intersection != null) {
                    canvas.drawLine(startX, startY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }

                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.left, this.viewRect.top, this.viewRect.right, this.viewRect.top); // top
                  if (intersection != null) {
                    canvas.drawLine(startX, startY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }

                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.right, this.viewRect.bottom, this.viewRect.right, this.viewRect.top); // right
                  if (intersection != null) {
                    canvas.drawLine(startX, startY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }

                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.left, this.viewRect.bottom, this.viewRect.right, this.viewRect.bottom); // bottom
                  if (intersection != null) {
                    canvas.drawLine(startX, startY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }
                } else {
                  // Only the end is visible here, so the line runs from the end to the crossing.
                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.left, this.viewRect.bottom, this.viewRect.left, this.viewRect.top); // left
                  if (intersection != null) {
                    canvas.drawLine(endX, endY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }

                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.left, this.viewRect.top, this.viewRect.right, this.viewRect.top); // top
                  if (intersection != null) {
                    canvas.drawLine(endX, endY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }

                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.right, this.viewRect.bottom, this.viewRect.right, this.viewRect.top); // right
                  if (intersection != null) {
                    canvas.drawLine(endX, endY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }

                  intersection = lineIntersection(start.x, start.y, end.x, end.y, this.viewRect.left, this.viewRect.bottom, this.viewRect.right, this.viewRect.bottom); // bottom
                  if (intersection != null) {
                    canvas.drawLine(endX, endY, this.offset.x + intersection.x, this.offset.y + intersection.y, routePaint);
                    continue;
                  }
                }
              } else {
                // Both ends are outside: draw the part between the first two edge crossings
                PointF first = null;
                PointF second = null;

                // Stops as soon as two crossings are found; a segment crossing fewer than two
                // edges is skipped.
                for (int edge = 0; edge < 4 && second == null; edge++) {
                  float edgeStartX = 0;
                  float edgeStartY = 0;
                  float edgeEndX = 0;
                  float edgeEndY = 0;
                  switch (edge) {
                    case 0: // left
                      edgeStartX = this.viewRect.left;
                      edgeStartY = this.viewRect.bottom;
                      edgeEndX = this.viewRect.left;
                      edgeEndY = this.viewRect.top;
                      break;
                    case 1: // top
                      edgeStartX = this.viewRect.left;
                      edgeStartY = this.viewRect.top;
                      edgeEndX = this.viewRect.right;
                      edgeEndY = this.viewRect.top;
                      break;
                    case 2: // right
                      edgeStartX = this.viewRect.right;
                      edgeStartY = this.viewRect.bottom;
                      edgeEndX = this.viewRect.right;
                      edgeEndY = this.viewRect.top;
                      break;
                    case 3: // bottom
                      edgeStartX = this.viewRect.left;
                      edgeStartY = this.viewRect.bottom;
                      edgeEndX = this.viewRect.right;
                      edgeEndY = this.viewRect.bottom;
                      break;
                    default:
                      break;
                  }

                  PointF crossing = lineIntersection(start.x, start.y, end.x, end.y, edgeStartX, edgeStartY, edgeEndX, edgeEndY);
                  if (crossing != null) {
                    if (first == null) {
                      first = crossing;
                    } else {
                      second = crossing;
                    }
                  }
                }

                // A segment that touches the view at one crossing only is not drawn.
                if (first != null && second != null) {
                  canvas.drawLine(this.offset.x + first.x, this.offset.y + first.y, this.offset.x + second.x, this.offset.y + second.y, routePaint);
                }
              }
            }
          }

          // Draw waypoints
          if (this.waypoints != null) {
            // A waypoint missing latitude, longitude or label throws here, which skips the rest of
            // the frame, including the location marker.
            for (int i = 0; i < this.waypoints.length; i++) {
              PointF point = this.geoToScreen(this.waypoints[i].getDouble("latitude"), this.waypoints[i].getDouble("longitude"));

              if (isInView(point)) {
                // Waypoints outside the view are skipped; visible ones get a circle of radius 10.
                canvas.drawCircle(this.offset.x + point.x, this.offset.y + point.y, 10, this.waypointPaint);

                // Get dimensions of the label
                Rect rect = new Rect();
                // Half the text width centers the label, which sits 18 pixels above the measured
                // text bottom.
                this.waypointPaint.getTextBounds(this.waypoints[i].getString("label"), 0, this.waypoints[i].getString("label").length(), rect);
                canvas.drawText(this.waypoints[i].getString("label"),
                        this.offset.x + point.x - rect.right / 2, this.offset.y + point.y - rect.bottom - 18, this.waypointPaint);
              }
            }
          }

          // Draw the current location, if we have one
          if (MainActivity.currentLocation != null) {
            PointF location = this.geoToScreen(MainActivity.currentLocation.latitude,
                    MainActivity.currentLocation.longitude);

            if (isInView(location) && location != null) {
              // A bearing of −1 means none, so a plain dot is drawn instead of an arrow.
              if (MainActivity.bearing == -1) {
                // Draw point
                canvas.drawCircle(this.offset.x + location.x, this.offset.y + location.y, 15, locationPaint);
              } else {
                // Calculate points of a triangle
                float centerX = this.offset.x + location.x;
                float centerY = this.offset.y + location.y;
                // The arrow points up before rotation: tip 30 pixels above the center, base
                // corners 18 to each side and 30 below.
                float radians = (float) Math.toRadians(MainActivity.bearing);
                float topX = centerX;
                float topY = centerY - 30;
                float rightX = centerX + 18;
                float rightY = centerY + 30;
                float leftX = centerX - 18;
                float leftY = centerY + 30;
                // Each corner is rotated about the center by the bearing; for 90 the tip (0,−30)
                // moves to (30,0), pointing right.
                float rotatedTopX = (float) ((topX - centerX) * Math.cos(radians) - (topY - centerY) * Math.sin(radians) + centerX);
                float rotatedTopY = (float) ((topX - centerX) * Math.sin(radians) + (topY - centerY) * Math.cos(radians) + centerY);
                float rotatedRightX = (float) ((rightX - centerX) * Math.cos(radians) - (rightY - centerY) * Math.sin(radians) + centerX);
                float rotatedRightY = (float) ((rightX - centerX) * Math.sin(radians) + (rightY - centerY) * Math.cos(radians) + centerY);
                float rotatedLeftX = (float) ((leftX - centerX) * Math.cos(radians) - (leftY - centerY) * Math.sin(radians) + centerX);
                float rotatedLeftY = (float) ((leftX - centerX) * Math.sin(radians) + (leftY - centerY) * Math.cos(radians) + centerY);

                // Draw arrow
                Path triangle = new Path();
                triangle.moveTo(rotatedTopX, rotatedTopY);
                triangle.lineTo(rotatedRightX, rotatedRightY);
                triangle.lineTo(rotatedLeftX, rotatedLeftY);
                triangle.lineTo(rotatedTopX, rotatedTopY);
                canvas.drawPath(triangle, locationPaint);
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (canvas != null) {
          this.surfaceHolder.unlockCanvasAndPost(canvas);
        }

        // Wait until a redraw is requested
        if (!this.paused) {
          try {
            this.frameSemaphore.acquire();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * The release frees a loop blocked on the semaphore, and the paused flag then keeps it from
   * blocking again.
   */
  public void pause() {
    this.paused = true;
    this.frameSemaphore.release();
  }

  /**
   * No permit is released, so the loop blocks again after the frame in progress.
   */
  public void resumeDrawing() {
    this.paused = false;
  }

  /**
   * Each release adds a permit even when the loop is not waiting, so several wakes before a wait
   * give as many extra frames.
   */
  public void wake() {
    if (!this.paused) {
      if (this.frameSemaphore != null) {
        this.frameSemaphore.release();
      }
    }
  }

  /**
   * Must run before setZoom, which reads the saved center; it also pauses so frames keep flowing
   * during the zoom.
   */
  public void rememberCenter() {
    this.center = screenToGeo(Math.abs(this.offset.x) + this.viewSize.x / 2, Math.abs(this.offset.y) + this.viewSize.y / 2);
    this.pause();
  }

  /**
   * Recenters on the saved center so that point stays in the middle; no wake() is called, and the
   * paused loop redraws anyway.
   */
  public void setZoom(float zoom) {
    this.zoom = zoom;
    this.centerOn(this.center.latitude, this.center.longitude);
  }

  /**
   * The geographic point at the view center is read before the zoom changes and recentered after,
   * so it stays in the middle.
   */
  public void zoomIn() {
    if (this.zoom < 100) {
      GeoPoint center = screenToGeo(Math.abs(this.offset.x) + this.viewSize.x / 2, Math.abs(this.offset.y) + this.viewSize.y / 2);
      this.zoom++;
      this.centerOn(center.latitude, center.longitude);
      this.wake();
    }
  }

  public void zoomOut() {
    if (this.zoom > 1) {
      GeoPoint center = screenToGeo(Math.abs(this.offset.x) + this.viewSize.x / 2, Math.abs(this.offset.y) + this.viewSize.y / 2);
      this.zoom--;
      this.centerOn(center.latitude, center.longitude);
      this.wake();
    }
  }

  /**
   * Inverse of geoToScreen: at zoom 1, (2300000, 2800000) gives longitude 30 and latitude 60.
   */
  private GeoPoint screenToGeo(float x, float y) {
    GeoPoint geo = new GeoPoint();
    float xOffset = 200, yOffset = 200;
    float xScale = 10000 * this.zoom, yScale = xScale;
    geo.longitude = x / xScale - xOffset;
    geo.latitude = (800 * xScale - y) / 2 / yScale - yOffset;
    return geo;
  }

  /**
   * At zoom 1, latitude 60 and longitude 30 give x = 230·10000 = 2300000 and y = 8000000 −
   * 260·20000 = 2800000; north is toward smaller y.
   */
  private PointF geoToScreen(double latitude, double longitude) {
    PointF point = new PointF();
    float xOffset = 200, yOffset = 200;
    float xScale = 10000 * this.zoom, yScale = xScale;
    point.x = (float) ((longitude + xOffset) * xScale);
    point.y = (float) (800 * xScale - ((latitude + yOffset)
            * yScale * 2));
    return point;
  }

  /**
   * Clamps the move so the view keeps 100 pixels of viewBounds in sight and reports the edge
   * through onEdgeReached; it does not call wake() itself.
   */
  public void scrollBy(float x, float y) {
    // First check to see if the move would take us off screen
    if (this.drawListener != null && this.viewBounds != null) {
      PointF upperLeft = geoToScreen(this.viewBounds.north, this.viewBounds.west);

      // A positive x would leave less than 100 pixels between the view's right edge and the west
      // edge of the bounds; code 1 is reported.
      if (x > 0 && Math.abs(this.offset.x) + this.viewSize.x - x - 100 < upperLeft.x) {
        if (this.drawListener != null) {
          this.drawListener.onEdgeReached(1);
        }

        // Stop the viewport from going too far offscreen
        x = Math.abs(this.offset.x) + this.viewSize.x - 100 - upperLeft.x;
        if (x <= 0) {
          return;
        }
      }

      // The same test vertically against the north edge, reported as code 0.
      if (y > 0 && Math.abs(this.offset.y) + this.viewSize.y - y - 100 < upperLeft.y) {
        if (this.drawListener != null) {
          this.drawListener.onEdgeReached(0);
        }

        // Stop the viewport from going too far offscreen
        y = Math.abs(this.offset.y) + this.viewSize.y - 100 - upperLeft.y;
        if (y <= 0) {
          return;
        }
      }

      PointF lowerRight = geoToScreen(this.viewBounds.south, this.viewBounds.east);

      // A negative x would move the view's left edge to within 100 pixels of the east edge; code 3
      // is reported and x is clamped to stop there.
      if (x < 0 && Math.abs(this.offset.x) + Math.abs(x) + 100 > lowerRight.x) {
        if (this.drawListener != null) {
          this.drawListener.onEdgeReached(3);
        }

        // Stop the viewport from going too far offscreen
        x = Math.abs(this.offset.x) + 100 - lowerRight.x;
        if (x >= 0) {
          return;
        }
      }

      // The same test vertically against the south edge, reported as code 2.
      if (y < 0 && Math.abs(this.offset.y) + Math.abs(y) + 100 > lowerRight.y) {
        if (this.drawListener != null) {
          this.drawListener.onEdgeReached(2);
        }

        // Stop the viewport from going too far offscreen
        y = Math.abs(this.offset.y) + 100 - lowerRight.y;
        if (y >= 0) {
          return;
        }
      }
    }

    this.offset.offset(x, y);
    this.followLocation = false;
  }

  /**
   * Puts the point at the view center: with a width of 1080 and screen x 2300000, offset.x becomes
   * −2299460; it does nothing before the size is known.
   */
  public void centerOn(double latitude, double longitude) {
    if (this.sizeKnown) {
      Log.d("Econav", "ScaleFactor:" + this.zoom);
      PointF screen = geoToScreen(latitude, longitude);
      this.offset.set(((screen.x * -1) + this.viewSize.x / 2), ((screen.y * -1) + this.viewSize.y / 2));
    }
  }

  /**
   * Does nothing without a current location; otherwise it centers on it, turns following back on
   * and rebuilds viewBounds.
   */
  public void updateViewBounds() {
    if (MainActivity.currentLocation != null) {
      this.centerOn(MainActivity.currentLocation.latitude, MainActivity.currentLocation.longitude);
      this.wake();
      this.followLocation = true;
      if (this.viewBounds != null) {
        // Each side is taken from routeBounds, not the previous viewBounds, so only the latest
        // location widens the box.
        this.viewBounds.north = MainActivity.currentLocation.latitude > this.routeBounds.north ? MainActivity.currentLocation.latitude : this.routeBounds.north;
        this.viewBounds.south = MainActivity.currentLocation.latitude < this.routeBounds.south ? MainActivity.currentLocation.latitude : this.routeBounds.south;
        this.viewBounds.east = MainActivity.currentLocation.longitude > this.routeBounds.east ? MainActivity.currentLocation.longitude : this.routeBounds.east;
        this.viewBounds.west = MainActivity.currentLocation.longitude < this.routeBounds.west ? MainActivity.currentLocation.longitude : this.routeBounds.west;
      }
    }
  }

  /**
   * Moves the view pixel (x, y) to the view center: with an absolute offset of 1000, x of 300 and
   * a width of 1080, offset.x becomes −760.
   */
  public void scrollTo(float x, float y) {
    this.offset.set((Math.abs(this.offset.x) + x) * -1 + this.viewSize.x / 2, (Math.abs(this.offset.y) + y) * -1 + this.viewSize.y / 2);
    this.wake();
    this.followLocation = false;
  }

  /**
   * Always requests a frame, and recenters first only while following is on.
   */
  public void updateFollow() {
    if (this.followLocation && MainActivity.currentLocation != null) {
      this.centerOn(MainActivity.currentLocation.latitude, MainActivity.currentLocation.longitude);
    }
    this.wake();
  }

  /**
   * The first call also lets run() start drawing.
   */
  public void setViewSize(int width, int height) {
    if (!this.sizeKnown) {
      this.sizeKnown = true;
    }
    this.viewSize.set(width, height);
  }

  /**
   * Tells the new listener at once whether a route with points is loaded.
   */
  public void setDrawListener(DrawListener listener) {
    this.drawListener = listener;
    if (this.drawListener != null) {
      this.drawListener.onRouteChanged(this.route.length > 0);
    }
  }

  /**
   * Starts at the opposite extremes so the first coordinate sets every side; with no points or
   * waypoints the extremes remain.
   */
  private class Bounds {

    public Bounds() {
    }

    public double north = -Double.MAX_VALUE;
    public double south = Double.MAX_VALUE;
    public double east = -Double.MAX_VALUE;
    public double west = Double.MAX_VALUE;

  }
}
