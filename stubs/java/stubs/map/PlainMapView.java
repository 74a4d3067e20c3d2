// Shared part of the map stand-ins (Google map fragment, Yandex map view; neither SDK is served by
// a registry): a plain map that keeps the markers, lines and camera position it is given, draws
// them on a plain background with a linear projection around the camera position, and turns
// touches into what a real map reports: a tap, a long press, a marker tap or a marker drag.
package stubs.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PlainMapView extends View {
    /** Degrees of latitude or longitude per pixel. */
    public static final double DEGREES_PER_PIXEL = 0.0001;
    private static final float MARK_RADIUS = 24;

    public interface Listener {
        void onTap(double latitude, double longitude);

        void onLongPress(double latitude, double longitude);

        void onMarkTap(Mark mark);

        void onMarkDragged(Mark mark);
    }

    public static class Mark {
        public double latitude;
        public double longitude;
        public final String label;
        public Object tag;

        Mark(double latitude, double longitude, String label) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.label = label;
        }
    }

    public static class Line {
        public final double[][] points;
        final Paint paint = new Paint();

        Line(double[][] points, int color, float width) {
            this.points = points;
            paint.setColor(color);
            paint.setStrokeWidth(width);
        }
    }

    public final List<Mark> marks = new ArrayList<>();
    public final List<Line> lines = new ArrayList<>();
    public double centerLatitude;
    public double centerLongitude;
    private Listener listener;
    private final Paint markPaint = new Paint();
    private Mark pressed;
    private boolean dragging;
    private float downX;
    private float downY;

    public PlainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setTextSize(28);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Mark addMark(double latitude, double longitude, String label) {
        Mark mark = new Mark(latitude, longitude, label);
        marks.add(mark);
        invalidate();
        return mark;
    }

    public void removeMark(Mark mark) {
        marks.remove(mark);
        invalidate();
    }

    public Line addLine(double[][] points, int color, float width) {
        Line line = new Line(points, color, width);
        lines.add(line);
        invalidate();
        return line;
    }

    public void removeLine(Line line) {
        lines.remove(line);
        invalidate();
    }

    public void moveTo(double latitude, double longitude) {
        centerLatitude = latitude;
        centerLongitude = longitude;
        invalidate();
    }

    public float toX(double longitude) {
        // The projection is linear in degrees at one fixed scale, unlike the Mercator projection
        // and zoom of the real maps.
        return (float) (getWidth() / 2 + (longitude - centerLongitude) / DEGREES_PER_PIXEL);
    }

    public float toY(double latitude) {
        return (float) (getHeight() / 2 - (latitude - centerLatitude) / DEGREES_PER_PIXEL);
    }

    private double toLongitude(float x) {
        return centerLongitude + (x - getWidth() / 2) * DEGREES_PER_PIXEL;
    }

    private double toLatitude(float y) {
        return centerLatitude - (y - getHeight() / 2) * DEGREES_PER_PIXEL;
    }

    private Mark markAt(float x, float y) {
        for (int i = marks.size() - 1; i >= 0; i--) {
            Mark mark = marks.get(i);
            if (Math.hypot(toX(mark.longitude) - x, toY(mark.latitude) - y) <= MARK_RADIUS) {
                return mark;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = markAt(x, y);
                dragging = false;
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any marker starts dragging once the finger passes the touch slop, whereas Google
                // Maps drags only markers set draggable, and only after a long press.
                if (pressed != null && (dragging || Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                    dragging = true;
                    pressed.latitude = toLatitude(y);
                    pressed.longitude = toLongitude(x);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener == null) {
                    break;
                }
                if (dragging) {
                    listener.onMarkDragged(pressed);
                } else if (pressed != null) {
                    listener.onMarkTap(pressed);
                } else if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    listener.onLongPress(toLatitude(y), toLongitude(x));
                } else {
                    listener.onTap(toLatitude(y), toLongitude(x));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Line line : lines) {
            for (int i = 0; i + 1 < line.points.length; i++) {
                canvas.drawLine(toX(line.points[i][1]), toY(line.points[i][0]),
                        toX(line.points[i + 1][1]), toY(line.points[i + 1][0]), line.paint);
            }
        }
        for (Mark mark : marks) {
            float x = toX(mark.longitude);
            float y = toY(mark.latitude);
            markPaint.setColor(mark.label == null ? 0xFFD32F2F : 0xFF1565C0);
            canvas.drawCircle(x, y, MARK_RADIUS / 2, markPaint);
            if (mark.label != null) {
                canvas.drawText(mark.label, x + MARK_RADIUS, y, markPaint);
            }
        }
    }
}
