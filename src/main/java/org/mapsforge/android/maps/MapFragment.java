package org.mapsforge.android.maps;

import android.content.Context;
import android.content.ContextWrapper;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

/**
 * Hosts map views in a fragment, as MapActivity does in an activity: the views are made with
 * getMapContext(), which registers them, and this fragment pauses, resumes and destroys them with
 * its own lifecycle. It registers nothing on the bus; a subclass may.
 */
public class MapFragment extends SherlockFragment {

	private final ArrayList<MapView> mapViews = new ArrayList<MapView>();
	private int lastMapViewId = 0;
	private FragmentMapContext mapContext;

	/**
	 * @return a Context of the hosting activity that is also the MapContext of this fragment.
	 */
	public Context getMapContext() {
		if (mapContext == null || mapContext.getBaseContext() != getActivity()) {
			mapContext = new FragmentMapContext(getActivity());
		}
		return mapContext;
	}

	@Override
	public void onResume() {
		super.onResume();
		for (MapView mapView : mapViews) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (MapView mapView : mapViews) {
			mapView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (MapView mapView : mapViews) {
			mapView.destroy();
		}
		mapViews.clear();
	}

	private class FragmentMapContext extends ContextWrapper implements MapContext {

		FragmentMapContext(Context base) {
			super(base);
		}

		@Override
		public int getMapViewId() {
			return ++lastMapViewId;
		}

		@Override
		public void registerMapView(MapView mapView) {
			if (!mapViews.contains(mapView)) {
				mapViews.add(mapView);
			}
		}
	}
}
