/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
 * Written from the app's calls: no map renderer and no map service. The map holds its overlays,
 * centre and zoom and draws only the overlays; positions use Web Mercator arithmetic with 256-pixel
 * tiles, so the app's own overlays, balloons and zoom-to-span run as they would.
 * MyLocationOverlay: the device's last fix as a dot with its accuracy circle, and the compass
 * heading as a line from it, taken from the platform's location and sensor services.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {

    private final MapView mapView;
    private final LocationManager locationManager;
    private final SensorManager sensorManager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location lastFix;
    private float azimuth = Float.NaN;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.mapView = mapView;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts following the GPS and network fixes; false if neither provider can be used. */
    public boolean enableMyLocation() {
        boolean any = false;
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                any = true;
            } catch (RuntimeException e) {
                // Provider missing or no permission.
            }
        }
        return any;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    /** Starts following the heading; false if the device has no rotation sensor. */
    public boolean enableCompass() {
        Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        return s != null && sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
    }

    public void disableCompass() {
        sensorManager.unregisterListener(this);
        azimuth = Float.NaN;
    }

    @Override
    public void draw(Canvas canvas, MapView mv, boolean shadow) {
        if (lastFix == null) {
            return;
        }
        Point p = mv.getProjection().toPixels(
                new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6)), null);
        // Metres per pixel at this latitude and zoom.
        double mpp = 40075016.686 * Math.cos(Math.toRadians(lastFix.getLatitude()))
                / Projection.worldSize(mv.getZoomLevel());
        paint.setColor(Color.argb(48, 0, 0, 255));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(p.x, p.y, (float) (lastFix.getAccuracy() / mpp), paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p.x, p.y, 6, paint);
        if (!Float.isNaN(azimuth)) {
            paint.setStrokeWidth(3);
            double a = Math.toRadians(azimuth);
            canvas.drawLine(p.x, p.y, (float) (p.x + 30 * Math.sin(a)), (float) (p.y - 30 * Math.cos(a)), paint);
        }
    }

    public void onLocationChanged(Location location) {
        lastFix = location;
        mapView.postInvalidate();
    }

    public void onSensorChanged(SensorEvent event) {
        float[] r = new float[9];
        float[] o = new float[3];
        SensorManager.getRotationMatrixFromVector(r, event.values);
        SensorManager.getOrientation(r, o);
        azimuth = (float) Math.toDegrees(o[0]);
        mapView.postInvalidate();
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
}
