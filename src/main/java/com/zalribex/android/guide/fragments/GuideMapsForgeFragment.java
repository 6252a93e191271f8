/*
 * Shows a guide's offline Mapsforge map with its points of interest drawn as markers whose size
 * and opacity grow with importance, along with the user's position and compass. onActivityCreated
 * loads the guide and its map file, installs a zoom listener that rebuilds the marker overlay from
 * guidePois, and starts a background task. When the POI event arrives on the bus, the POIs are
 * stored, the overlay is filled for the current zoom and the map is centered shortly afterwards.
 * guidePois, geoPoints, minZoomLevel and favorite are shared by the zoom listener, the event
 * handler, centerMap and the menu. The action bar can toggle a favorites-only filter and frame the
 * current location.
 */
package com.zalribex.android.guide.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.Constants;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.MTBus;
import com.zalribex.android.MyLocationOverlay;
import com.zalribex.android.R;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.GuideMapPoiRetrievedEvent;
import com.zalribex.android.guide.activities.GuidePoiActivity;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideMap;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.guide.tasks.GuidePoiMapTask;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mapsforge.android.maps.MapController;
import org.mapsforge.android.maps.MapFragment;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.MapZoomControls;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.android.maps.rendertheme.InternalRenderTheme;
import org.mapsforge.core.model.GeoPoint;
import org.mapsforge.core.model.MapPosition;

public class GuideMapsForgeFragment extends MapFragment {

	/*
	 * Constants
	 */
	private static final int MAX_ZOOM = 18;

	/**
	 * Creates a new instance of {@link GuideMapsForgeFragment}
	 * 
	 * @return the new instance
	 */
	public static GuideMapsForgeFragment newInstance(Bundle args) {
		GuideMapsForgeFragment f = new GuideMapsForgeFragment();
		f.setArguments(args);
		return f;
	}

	/*
	 * Fields
	 */
	private Drawable markerImportance1, markerImportance2, markerImportance3,
			markerImportance4;
	/**
	 * Holds the markers currently drawn; it is cleared and refilled on every run of the zoom
	 * listener.
	 */
	private ArrayItemizedOverlay itemizedOverlay;
	/**
	 * Acquired lazily by getDBHelper and released in onDestroy; null means no helper is held.
	 */
	private DatabaseHelper databaseHelper = null;
	/**
	 * Points of the markers drawn at the current zoom, kept in step with itemizedOverlay and used
	 * by centerMap to frame them.
	 */
	private List<GeoPoint> geoPoints;
	private Guide guide;
	private MapView mapView;
	/**
	 * Kept so the menu and the event handler can re-run the marker filter without an actual zoom;
	 * it stays null when the guide has no map file on disk.
	 */
	private MapZoomControls.OnZoomListener zoomListener;
	/**
	 * A non-null type enables the favorite toggle in the menu.
	 */
	private GuidePoi.GuidePoiType guidePoiType;
	private MyLocationOverlay myLocationOverlay;

	/**
	 * POIs grouped by the lowest zoom level at which they appear; the whole map is replaced when
	 * the POI event arrives.
	 */
	@SuppressLint("UseSparseArrays")
    private Map<Integer, List<GuidePoi>> guidePois = new HashMap<Integer, List<GuidePoi>>();
	/**
	 * Smallest key of guidePois, or the zoom controls' maximum when there are none; also the lower
	 * bound of the zoom chosen by centerMap.
	 */
	private int minZoomLevel = 0;
	/**
	 * When true, every zoom group is shown but only POIs flagged favorite.
	 */
	private boolean favorite = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// register bus listener
		MTBus.getInstance().register(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onActivityCreated(android.
	 * os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// set title
		getSherlockActivity().getSupportActionBar().setTitle(
				getString(R.string.guide_pois_Map));

		// create drawables for markers
		markerImportance1 = getResources().getDrawable(
				R.drawable.poi_type_1).mutate();
		// mutate gives each copy its own state, so the per-importance alpha set in the zoom
		// listener stays separate even though all four come from one resource; the bounds make
		// importance 1 to 4 markers 34, 40, 44 and 50 pixels square.
		markerImportance1.setBounds(0, 0, 34, 34);
		markerImportance2 = getResources().getDrawable(
				R.drawable.poi_type_1).mutate();
		markerImportance2.setBounds(0, 0, 40, 40);
		markerImportance3 = getResources().getDrawable(
				R.drawable.poi_type_1).mutate();
		markerImportance3.setBounds(0, 0, 44, 44);
		markerImportance4 = getResources().getDrawable(
				R.drawable.poi_type_1).mutate();
		markerImportance4.setBounds(0, 0, 50, 50);

		// markerImportance1 also serves as the overlay's default marker; each item still gets its
		// own marker in the zoom listener.
		itemizedOverlay = new GuidePoiOverlay(markerImportance1, getActivity());
		geoPoints = new ArrayList<GeoPoint>();

		// enable click capabilities on the map view
		mapView.setClickable(true);

		// set zoom buttons
		mapView.setBuiltInZoomControls(true);

		// use a rendering theme based on XML
		mapView.setRenderTheme(InternalRenderTheme.ZALRIBEX);

		// check behavior
		int guideId = getArguments().getInt(Constants.BUNDLE_GUIDE_ID, -1);
		// Both ids default to -1 when absent; without a guide id nothing below runs and the map
		// stays empty.
		int gptId = getArguments().getInt(Constants.BUNDLE_CATEGORY_ID, -1);

		// get guide from DB
		if (guideId != -1) {
			guide = getDBHelper().getGuide(guideId);

			// retrieve map from database
			GuideMap gm = getDBHelper().getGuideMap(guide);
			// The overlay, zoom listener and POI task are set up only when the guide has a map
			// record and its file exists on disk; otherwise zoomListener stays null.
			if (gm != null) {
				File mapFile = GuideUtils.getGuideMapFile(gm);
				if (mapFile != null && mapFile.exists()) {
					mapView.setMapFile(mapFile);

					// add POI layer
					mapView.getOverlays().add(itemizedOverlay);

					// set listener for zoomButton
					mapView.getMapZoomControls().setOnZoomListener(
							zoomListener = new MapZoomControls.OnZoomListener() {

								// Rebuilds the marker set for a zoom level; called by the zoom
								// controls and directly after POIs arrive or the favorite filter
								// changes.
								@Override
								public void onZoom(int zoomLevel) {
									// compute text scale according to zoom
									// level
									int textScale = (int) Math.log(zoomLevel);
									// Text scale is the natural log of the zoom, truncated and at
									// least 1: zoom 2 gives 0.69, so 1; zoom 10 gives 2.30, so 2;
									// zoom 21 gives 3.04, so 3.
									mapView.setTextScale(textScale <= 0 ? 1
											: textScale);

									// clear items and geopoints
									itemizedOverlay.clear();
									// geoPoints is cleared together with the overlay so it only
									// ever lists the points currently drawn.
									geoPoints.clear();

									// prepare the list of poi to show
									List<OverlayItem> items = new ArrayList<OverlayItem>();

									// add poi to overlay
									for (Map.Entry<Integer, List<GuidePoi>> e : guidePois
											.entrySet()) {
										// A group shows when filtering favorites, when the zoom
										// has reached its key, or when it is the lowest group,
										// which is thus visible at every zoom. With keys 12 and 15
										// and minZoomLevel 12, zoom 10 shows only group 12, while
										// zoom 15 shows both.
										if (favorite
												|| zoomLevel >= e.getKey()
												|| (e.getKey() == minZoomLevel && zoomLevel < e
														.getKey())) {
											for (GuidePoi gp : e.getValue()) {

												// Outside favorite mode every POI of a shown group
												// is added; in favorite mode only those flagged
												// favorite are.
												if (!favorite
														|| (favorite && gp
																.getFavorite())) {

													GeoPoint g = new GeoPoint(
															gp.getLatitude(),
															gp.getLongitude());
													// The snippet carries the POI id as text; onTap
													// parses it back to open the POI.
													OverlayItem item = new OverlayItem(
															g, gp.getTitle(),
															String.valueOf(gp
																	.getId()));
													Drawable marker = null;
													// Importances outside 1 to 4 take the nearest marker.
													int importance = Math.max(1, Math.min(4, gp.getImportance()));

													// The clamp above means one of the four cases always
													// matches, so marker is set before setAlpha uses it.
													switch (importance) {
													case 1:
														marker = markerImportance1;
														break;
													case 2:
														marker = markerImportance2;
														break;
													case 3:
														marker = markerImportance3;
														break;
													case 4:
														marker = markerImportance4;
														break;
													default:
														break;
													}

													// set visibility
													marker.setAlpha((int) (255.0f * (importance / 4.0f)));
													// The alpha just set is 255 times importance over 4:
													// importance 1 gives 63, 2 gives 127, 3 gives 191
													// and 4 gives 255. Each importance always gets the
													// same alpha, so sharing one drawable per level
													// stays consistent.
													item.setMarker(marker);

													// add to list
													items.add(item);
													geoPoints.add(g);
												}
											}
										}
									}

									itemizedOverlay.addItems(items);
								}

							});

					// The type is kept for the menu, which offers the favorite filter only when it
					// is non-null, and is passed to the task that loads the POIs.
					guidePoiType = GuidePoi.GuidePoiType.fromValue(gptId);

					// retrieve poi data async
					new GuidePoiMapTask(getSherlockActivity(), guide,
							guidePoiType).execute();
				}
			}
		}
	}

	/**
	 * Center the map based on the list of points
	 * 
	 * @param geoPoints
	 */
	public void centerMap(List<GeoPoint> geoPoints) {

		// Bounds start inverted so the first point sets both min and max; coordinates are compared
		// as integer microdegrees, for example latitude 45.5 becomes 45500000.
		int minLat = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;

		// search min and max values
		for (GeoPoint item : geoPoints) {
			int lat = (int) (item.getLatitude() * 1E6);
			int lon = (int) (item.getLongitude() * 1E6);

			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}

		// measure mapView dimension
		int width = mapView.getWidth();
		int height = mapView.getHeight();

		// compute the correct zoom level
		if (width <= 0 || height <= 0 || geoPoints.size() == 0) {
			// Returns without moving the map when the view has no size yet or there is nothing to
			// frame.
			return;
		}

		GeoPoint pointSouthWest = new GeoPoint(minLat, minLon);
		GeoPoint pointNorthEast = new GeoPoint(maxLat, maxLon);
		Projection projection = mapView.getProjection();
		Point pointSW = new Point();
		Point pointNE = new Point();
		int i = 0;
		// Tries zoom levels 1, 2 and upward to the generator's maximum and stops at the first
		// where the box no longer fits. i ends as the last level that fit: 0 if even level 1 is
		// too wide, or the maximum if all fit, as for a single point whose box has no size.
		byte maxLvl = mapView.getMapGenerator().getZoomLevelMax();
		while (i < maxLvl) {
			byte tmpZoomLevel = (byte) (i + 1);
			projection.toPoint(pointSouthWest, pointSW, tmpZoomLevel);
			projection.toPoint(pointNorthEast, pointNE, tmpZoomLevel);
			// Screen y grows southward, so the south-west corner has the larger y.
			if (pointNE.x - pointSW.x > width || pointSW.y - pointNE.y > height) {
				break;
			}
			i++;
		}

		// Centers on the midpoint of the box in microdegrees, then clamps the zoom to the range
		// from minZoomLevel to MAX_ZOOM, so a single point ends at 18 when the generator allows
		// more.
		MapController mapController = mapView.getController();
		mapController.setCenter(new GeoPoint((maxLat + minLat) / 2,
				(maxLon + minLon) / 2));
		// correct zoom level
		mapController.setZoom(i < minZoomLevel ? minZoomLevel
				: (i >= MAX_ZOOM ? MAX_ZOOM : i));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onCreateView(android.view
	 * .LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// create and return mapView
		return mapView = new MapView(getMapContext());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onCreateOptionsMenu(com.
	 * actionbarsherlock.view.Menu, com.actionbarsherlock.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// show favorite button only when a poi type is provided
		if (guidePoiType != null) {
			// The icon reflects the current favorite filter; onOptionsItemSelected flips the
			// filter and invalidates the menu to redraw it.
			menu.add(Menu.NONE, R.id.action_bar_favorite, 0, null)
					.setIcon(
							favorite ? R.drawable.ab_icon_favorite_on
									: R.drawable.ab_icon_favorite_off)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// show location only when current position is available
		if (myLocationOverlay != null) {
			GeoPoint gp = myLocationOverlay.getMyLocation();
			// The location item is added only while the last known position lies inside the map
			// file's bounding box; each new fix invalidates the menu, so this is checked again.
			if (gp != null && mapView.getMapDatabase().getMapFileInfo().boundingBox
					.contains(gp)) {
				menu.add(Menu.NONE, R.id.action_bar_my_location, 2, null)
						.setIcon(R.drawable.ab_icon_mylocation)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onOptionsItemSelected(com.
	 * actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bar_favorite:
			if (guidePoiType != null) {
				favorite = !favorite;
				getSherlockActivity().invalidateOptionsMenu();
				// Re-running the listener at the current zoom applies the new filter at once.
				if (zoomListener != null) {
					zoomListener.onZoom(mapView.getMapPosition().getZoomLevel());
				}
			}
			break;
		case R.id.action_bar_my_location:
			if (myLocationOverlay != null) {
				Location l = myLocationOverlay.getLastFix();
				if (l != null) {
					List<GeoPoint> gps  = new ArrayList<GeoPoint>();
					
					// Accuracy in metres becomes degree offsets; the four points north, south,
					// west and east of the fix span the accuracy circle, which centerMap then
					// frames. An accuracy of 0 gives four identical points and so the clamped
					// maximum zoom.
					double latitudeDistance = GeoPoint.latitudeDistance((int) l.getAccuracy()); 
                    double longitudeDistance = GeoPoint.longitudeDistance((int) l.getAccuracy(), l.getLatitude());
                    GeoPoint minLatitudePosition = new GeoPoint(l.getLatitude() - latitudeDistance, l.getLongitude());
                    GeoPoint maxLatitudePosition = new GeoPoint(l.getLatitude() + latitudeDistance, l.getLongitude());
                    GeoPoint minLongitudePosition = new GeoPoint(l.getLatitude(), l.getLongitude() - longitudeDistance);
                    GeoPoint maxLongitudePosition = new GeoPoint(l.getLatitude(), l.getLongitude() + longitudeDistance);
                    
                    gps.add(minLatitudePosition);
                    gps.add(maxLatitudePosition);
                    gps.add(minLongitudePosition);
                    gps.add(maxLongitudePosition);
					centerMap(gps);
				}
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Center the map in a precise POI
	 * 
	 * @param guidePoiId
	 */
	public void onGuideMapPoiSelected(int guidePoiId) {
		// search guide poi
		GuidePoi gp = getDBHelper().getGuidePoi(guidePoiId);
		// The POI is read from the database by id rather than from guidePois, and the map is
		// centered on it at MAX_ZOOM.
		GeoPoint gep = new GeoPoint(gp.getLatitude(), gp.getLongitude());

		// set center
		MapPosition mp = new MapPosition(gep, (byte) MAX_ZOOM);
		mapView.setCenterAndZoom(mp);
	}

	/**
	 * Event called when guide POI have been successfully retrieved
	 * 
	 * @param event
	 */
	@Subscribe
	public void onGuideMapPoiRetrieved(GuideMapPoiRetrievedEvent event) {
		// Replaces the whole POI map, then recomputes minZoomLevel from it before rebuilding the
		// overlay, since the listener's lowest-group rule depends on it.
		guidePois = event.getPois();

		// save minimum zoom level
		minZoomLevel = mapView.getMapZoomControls().getZoomLevelMax();
		for (Map.Entry<Integer, List<GuidePoi>> entry : guidePois.entrySet()) {
			if (entry.getKey() < minZoomLevel) {
				minZoomLevel = entry.getKey();
			}
		}

		// zoomListener must already be set; onActivityCreated installs it in the same branch that
		// starts the POI task.
		zoomListener.onZoom(mapView.getMapPosition().getZoomLevel());

		// ask for map center...
		mapView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// by default, show entire pois list
				GuidePoi centerPoi = null;
				// A POI id in the arguments frames only that POI, which ends at the clamped
				// maximum zoom; otherwise all markers drawn at the current zoom are framed. If the
				// view still has no size after the 100 ms delay, centerMap does nothing.
				int poiId = getArguments().getInt(Constants.BUNDLE_POI_ID, -1);
				if (poiId != -1) {
					centerPoi = getDBHelper().getGuidePoi(poiId);
				}

				// center to a specific poi
				if (centerPoi == null) {
					centerMap(geoPoints);
				} else {
					List<GeoPoint> geoPoint = new ArrayList<GeoPoint>();
					geoPoint.add(new GeoPoint(centerPoi.getLatitude(),
							centerPoi.getLongitude()));
					centerMap(geoPoint);
				}
			}
		}, 100);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.mapsforge.android.maps.MapFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The overlay is created and attached only once; later resumes reuse it.
		if (myLocationOverlay == null) {
			// instanziate myLocationOverlay
			myLocationOverlay = new MyLocationOverlay(getMapContext());

			// add overlay to the map view
			mapView.getOverlays().add(myLocationOverlay);
		}

		// enable GPS fix and compass
		myLocationOverlay.enableMyLocation(new MyLocationOverlay.LocationOverlayListener() {
			
			// Each new fix rebuilds the menu, so the location item appears or disappears with the
			// position.
			@Override
			public void onNewLocation(GeoPoint gp) {
				getSherlockActivity().invalidateOptionsMenu();
			}
		});
		myLocationOverlay.enableCompass();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.mapsforge.android.maps.MapFragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Location and compass stay off while paused and are turned back on in onResume.
		if (myLocationOverlay != null) {
			// disable GPS fix and compass
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// close database
		if (databaseHelper != null) {
			// Releases only a helper this fragment acquired, matching the single acquisition made
			// by getDBHelper.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		// unregister bus listener
		MTBus.getInstance().unregister(this);
	}

	/**
	 * Gets a handle to the {@link DatabaseHelper}
	 * 
	 * @return the database helper
	 */
	protected DatabaseHelper getDBHelper() {

		// get database manager
		if (databaseHelper == null) {
			// Fetched once and cached; later calls return the same helper until onDestroy releases
			// it.
			databaseHelper = OpenHelperManager.getHelper(getActivity(),
					DatabaseHelper.class);
		}

		return databaseHelper;
	}

	/**
	 * The class for managing POI overlay
	 */
	private class GuidePoiOverlay extends ArrayItemizedOverlay {
		private final Context context;

		GuidePoiOverlay(Drawable defaultMarker, Context context) {
			super(defaultMarker);
			boundCenter(defaultMarker);
			this.context = context;
		}

		@Override
		protected boolean onTap(final int index) {
			final OverlayItem item = createItem(index);
			if (item != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setIcon(android.R.drawable.ic_menu_info_details);
				builder.setTitle(item.getTitle());
				builder.setPositiveButton(R.string.common_View,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										getSherlockActivity(),
										GuidePoiActivity.class);
								// The snippet is the POI id written by the zoom listener; it is
								// parsed back here and sent along with the current guide's id.
								intent.putExtra(
										Constants.BUNDLE_POI_ID,
										Integer.valueOf(item.getSnippet()));
								intent.putExtra(Constants.BUNDLE_GUIDE_ID,
										guide.getId());
								startActivityForResult(intent, 0);
							}
						});
				builder.setNegativeButton(R.string.common_Close, null);
				builder.show();
			}
			// The tap is always reported as handled, even when no item exists at the index.
			return true;
		}
	}
}
