/*
 * Draws the user's last GPS fix on a mapsforge map as a translucent accuracy circle with a
 * direction wedge cut into it, a stroked rim and a centered marker bitmap. Fixes arrive through
 * the GPSListener callback after enableMyLocation registers with GPSManager; each one is stored,
 * triggers a redraw and is passed on to the optional listener. Compass azimuth from the
 * orientation sensor, delivered between enableCompass and disableCompass, sets the direction only
 * when the fix has no bearing. Nothing is drawn until a first fix has arrived.
 */
package com.zalribex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.location.GPSManager;

import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.util.MercatorProjection;

public class MyLocationOverlay extends Overlay implements GPSManager.GPSListener {
    /**
     * Stays null until the first fix, and both drawing and getMyLocation check for that.
     */
    private Location lastFix = null;

    private byte cachedZoomLevel;
    private Point cachedCenterPosition;

    private Context context;
    private Paint accuracyFillPaint = getPaintFill(Color.BLUE, 48);
    private Paint accuracyStrokePaint = getPaintStroke(Color.BLUE, 128, 2);
    private Paint directionPaint = getPaintFill(Color.GRAY, 128);
    private Path directionPath;

    private SensorManager sm;
    private Sensor sOrientation;
    private OrientationManager orientationListener;
	/**
	 * Holds the azimuth in degrees from the sensor event's first value; drawing uses it only as
	 * the fallback bearing.
	 */
	private float mAzimuth;

    private LocationOverlayListener listener;

    /**
     * Constructor
     * @param context : The application context
     */
    public MyLocationOverlay(final Context context) {
        this.context = context;
        this.directionPath = new Path();

        // Byte.MIN_VALUE matches no drawing zoom level, so the first draw with a fix computes
        // cachedCenterPosition.
        this.cachedZoomLevel = Byte.MIN_VALUE;

        this.sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sOrientation = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Each sensor event stores the azimuth and asks the map to redraw, so the wedge follows
        // the compass while it is enabled.
        this.orientationListener = new OrientationManager(new OrientationManager.OnDirectionListener() {
			@Override
            public void onDirection(float azimuth, float pitch, float roll) {
				// At any rate, store the last azimuth and redraw the overlay
				mAzimuth = azimuth;
                requestRedraw();
			}
		});
    }

    private static Paint getPaintFill(int color, int alpha) {
        return getPaint(Style.FILL, color, alpha);
    }

    private static Paint getPaintStroke(int color, int alpha, int strokeWidth) {
        Paint paint = getPaint(Style.STROKE, color, alpha);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    private static Paint getPaint(Style style, int color, int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAlpha(alpha);
        return paint;
    }

    @Override
    protected void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel) {
        if (this.lastFix != null) {
            // The projected center is recomputed only when the zoom level changes.
            if (drawZoomLevel != this.cachedZoomLevel) {
                this.cachedCenterPosition = projection.toPoint(new GeoPoint(this.lastFix.getLatitude(), this.lastFix.getLongitude()), this.cachedCenterPosition, drawZoomLevel);
                this.cachedZoomLevel = drawZoomLevel;
            }

            // The fix's world pixel position at this zoom, minus the top-left drawPosition, gives
            // canvas coordinates.
            float centerX = (float) (MercatorProjection.longitudeToPixelX(this.lastFix.getLongitude(), drawZoomLevel) - drawPosition.x);
            float centerY = (float) (MercatorProjection.latitudeToPixelY(this.lastFix.getLatitude(), drawZoomLevel) - drawPosition.y);
            // Divides accuracy in meters by the ground resolution in meters per pixel at this
            // latitude and zoom. For example, 20 m at 2 m per pixel gives a 10 px radius.
            float radius = (float) metersToPixels(this.lastFix.getLatitude(), this.lastFix.getAccuracy(), drawZoomLevel);

            float bearing;
            if (this.lastFix.hasBearing()) {
            	bearing = this.lastFix.getBearing();
            } else { 
            	bearing = mAzimuth;
            }
            // Builds a triangle with its apex at the center, pointing straight up, with its base
            // half a radius to each side at about 1.05 radii above. For a 30 px radius, the base
            // runs from (cx-15, cy-31.4) to (cx+15, cy-31.4). It is then rotated by the bearing in
            // degrees about the center.
            float x1 = centerX - (radius * 0.5f);
            float y1 = (float) (centerY - (radius * (Math.PI / 3)));
            float x2 = centerX + (radius * 0.5f);
            float y2 = (float) (centerY - (radius * (Math.PI / 3)));
            this.directionPath.reset();
            this.directionPath.moveTo(centerX, centerY);
            this.directionPath.lineTo(x1, y1);
            this.directionPath.lineTo(x2, y2);
            this.directionPath.close();
            Matrix matrix = new Matrix();
            matrix.postRotate(bearing, centerX, centerY);
            this.directionPath.transform(matrix);

            // draw the accuracy
            canvas.drawCircle(centerX, centerY, radius, this.accuracyFillPaint);

            // draw the direction
            this.directionPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // DST_OUT reduces the already drawn circle's alpha wherever the wedge covers it, so
            // the direction shows as a lighter notch rather than a gray shape.
            canvas.drawPath(this.directionPath, this.directionPaint);

            // draw the accuracy stroke
            this.directionPaint.setXfermode(null);
            // The reused paint's transfer mode is cleared first so later draws blend normally
            // again.
            canvas.drawCircle(centerX, centerY, radius, this.accuracyStrokePaint);

            Matrix m = new Matrix();
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_location);
            // Shifting by half the bitmap's width and height centers the marker on the fix.
            m.postTranslate(centerX - bmp.getWidth()/2, centerY - bmp.getHeight() / 2);
            canvas.drawBitmap(bmp, m, null);
        }
    }


    private static double metersToPixels(double latitude, float meter, byte zoomLevel) {
        // Ground resolution is the number of meters covered by one pixel.
        double groundResolution = MercatorProjection.calculateGroundResolution(latitude, zoomLevel);
        return meter / groundResolution;
    }

    
    /**
     * Enable my position interface
     */
    public void enableMyLocation(LocationOverlayListener listener) {
        // Registers as an observer before starting location updates; the listener is stored last.
        GPSManager.getInstance().addObserver(this);
        GPSManager.getInstance().startReceiveLocation(context);
        this.listener = listener;
    }
    
    /**
     * Unregister position listener
     */
    public void disableMyLocation() {
    	GPSManager.getInstance().stopReceiveLocation();
 		GPSManager.getInstance().removeObserver(this);
        this.listener = null;
    }

    protected boolean dispatchTap() {
        return false;
    }

    /**
     * @return the last received location of the user.
     */
    public GeoPoint getMyLocation() {
        // Returns a new GeoPoint on each call, or null before any fix.
        if (this.lastFix != null) {
            return new GeoPoint(this.lastFix.getLatitude(), this.lastFix.getLongitude());
        }
        return null;
    }
    
    /**
     * @return The last received location of the user.
     */
    public Location getLastFix() {
        return this.lastFix;
    }

    /**
     * Enable compass
     */
    public void enableCompass() {
        // Compass events arrive at the normal sensor rate until disableCompass is called.
        this.sm.registerListener(this.orientationListener, this.sOrientation, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    /**
     * Unregister the compass listener. Useful to prevent battery deplete.
     */
    public void disableCompass() {
        this.sm.unregisterListener(this.orientationListener, this.sOrientation);
    }


    /**
     * Interface
     */

    public interface LocationOverlayListener {
        public void onNewLocation(GeoPoint geo);
    }

    /**
     * GPSListener
     */

    public void receiveMoreAccurateLocation(Location location) {
        // Stores the fix as-is, then requests a redraw and hands the listener the same position as
        // a GeoPoint.
        this.lastFix = location;
        super.requestRedraw();
        if (listener != null) {
            this.listener.onNewLocation(getMyLocation());
        }
    }

    public void onNewTrackPoint(TrackPoint p) {
        // This overlay does not take track points into consideration
    }
    
}
