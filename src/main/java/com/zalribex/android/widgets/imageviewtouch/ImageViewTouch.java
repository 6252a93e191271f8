package com.zalribex.android.widgets.imageviewtouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed and panned while its scale type is MATRIX: pinch to zoom,
 * double tap to zoom in or back out, drag to pan. At zoom 1 the image fits the view, centred.
 * Under any other scale type the ImageView draws it as usual. A single tap is a click.
 */
public class ImageViewTouch extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;
    private static final float ZOOM_DURATION = 300f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];

    private DisplayBitmap displayBitmap = new DisplayBitmap(null);

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isZoomable()) {
                    return false;
                }
                float target = getScale() > 1.01f ? 1f : DOUBLE_TAP_ZOOM;
                zoomTo(target, e.getX(), e.getY(), ZOOM_DURATION);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomable() || scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                center();
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!isZoomable()) {
                    return false;
                }
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap.
     * @param bitmap the bitmap, or null.
     * @param reset true to drop the current zoom and pan, false to keep them.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
        displayBitmap = new DisplayBitmap(bitmap);
        super.setImageBitmap(bitmap);
        if (reset) {
            suppMatrix.reset();
        }
        updateBaseMatrix();
    }

    public DisplayBitmap getDisplayBitmap() {
        return displayBitmap;
    }

    /**
     * Back to zoom 1: the image fits the view.
     */
    public void reset() {
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        if (scaleType == ScaleType.MATRIX && displayMatrix != null) {
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private boolean isZoomable() {
        return getScaleType() == ScaleType.MATRIX && displayBitmap.getBitmap() != null;
    }

    /**
     * The zoom on top of the fitting matrix: 1 when the image just fits.
     */
    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Bitmap bm = displayBitmap.getBitmap();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bm != null && w > 0 && h > 0) {
            // Fit inside the view, never enlarged past twice the bitmap's own size.
            float scale = Math.min(Math.min(w / (float) bm.getWidth(), h / (float) bm.getHeight()), 2f);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((w - bm.getWidth() * scale) / 2f, (h - bm.getHeight() * scale) / 2f);
        }
        center();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(scale, MAX_ZOOM));
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, focusX, focusY);
        center();
    }

    /**
     * Zooms gradually, easing out along Cubic.
     */
    private void zoomTo(final float scale, final float focusX, final float focusY, final float duration) {
        final long start = System.currentTimeMillis();
        final float from = getScale();
        post(new Runnable() {
            public void run() {
                float t = Math.min(duration, System.currentTimeMillis() - start);
                zoomTo(Cubic.easeOut(t, from, scale - from, duration), focusX, focusY);
                if (t < duration) {
                    post(this);
                }
            }
        });
    }

    /**
     * Keeps the image on screen: centred along an axis where it is smaller than the view, with no
     * gap at its edges where it is larger.
     */
    private void center() {
        Bitmap bm = displayBitmap.getBitmap();
        if (bm != null) {
            Matrix m = new Matrix(baseMatrix);
            m.postConcat(suppMatrix);
            RectF rect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
            m.mapRect(rect);
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            suppMatrix.postTranslate(shift(rect.left, rect.right, w), shift(rect.top, rect.bottom, h));
        }
        applyMatrix();
    }

    private static float shift(float min, float max, int size) {
        if (max - min < size) {
            return (size - (max - min)) / 2f - min;
        }
        if (min > 0) {
            return -min;
        }
        if (max < size) {
            return size - max;
        }
        return 0;
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        if (getScaleType() == ScaleType.MATRIX) {
            setImageMatrix(displayMatrix);
        }
    }
}
