package com.zalribex.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Manager for compass orientation
 * 
 *
 */
public class OrientationManager implements SensorEventListener {

    
    /**
     * Interface definition for callback to be invoked when an orientation event occurs
     * 
     *
     */
	public interface OnDirectionListener {
		
		/**
		 * Called once a new direction has been acquired from the orientation sensor
		 * 
		 * @param x : Azimuth
		 * @param z : Pitch
		 * @param y : Roll
		 */
		public void onDirection(float x, float z, float y);
	}
	
	private OnDirectionListener listener;
	
	public OrientationManager(OnDirectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Accuracy changes are ignored; every reading is passed on as is.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
	     // The first three values are passed in their array order to onDirection.
	     listener.onDirection(se.values[0], se.values[1], se.values[2]);
	}
}
