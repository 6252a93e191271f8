package org.mapsforge.android.maps;

/**
 * Provides some contextual information.
 * 
 */
public interface MapContext {
	/**
	 * @return the ID of the default map view.
	 */
	int getMapViewId();

	/**
	 * Registers the default map view.
	 * 
	 * @param mapView
	 *            the default map view.
	 */
	void registerMapView(MapView mapView);
}
