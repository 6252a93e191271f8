/*
 * Shows a travel journal's recorded tracks and points of interest on a Google map, or a single
 * point of interest when no journal is passed in the intent. In onCreate, segments are loaded from
 * the database, optionally filtered to one day, and thinned by simplifyTrackPoints. Each kept
 * point becomes a red dot or line overlay, and each point of interest becomes a tappable marker.
 * Every overlay constructor and addPosition append to geoPoints, which centerMap uses to zoom the
 * map to fit all of them. Between onStart and onStop, GPSManager pushes live points to
 * onNewTrackPoint, which filters them against the cached segmentsList before drawing.
 */
package com.zalribex.android.journal.activities;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.BaseListener;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TaskManager;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.location.GPSManager;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class WorkingMapsActivity extends SherlockMapActivity implements GPSManager.GPSListener, BaseListener {

	/**
	 * Points whose getAccuracy() is at or above this value are dropped by simplifyTrackPoints.
	 */
	private static final int MAX_ACCURACY = 100;
	/**
	 * Speed limit in metres per second, as derived in simplifyTrackPoints; faster jumps are
	 * treated as outliers and dropped.
	 */
	private static final int MAX_SPEED = 80;
	/**
	 * Passed as the minDistance argument: a point within this many metres of the last kept point
	 * is dropped.
	 */
	private static final int MAX_DISTANCE = 50; // Meters

	/**
	 * Obtained lazily by getDBHelper and released in onDestroy only if it was obtained.
	 */
	private DatabaseHelper databaseHelper = null;
	protected TaskManager tm = TaskManager.getInstance();

	private List<Overlay> mapOverlays;
	/**
	 * Collects every drawn coordinate in microdegrees. Inner track points are added twice, once by
	 * each PathOverlay that touches them, which does not change the bounds centerMap computes.
	 */
	private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	private MapView mapView;
	/**
	 * Captured once in onCreate and used by both path overlays to turn GeoPoints into screen
	 * pixels when they draw.
	 */
	private Projection projection;
	private MyLocationOverlay myLocationOverlay;

	// cached trackpoints
	private SparseArray<ArrayList<TrackPoint>> segmentsList = new SparseArray<ArrayList<TrackPoint>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_maps);

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapOverlays = mapView.getOverlays();
		projection = mapView.getProjection();

		Journal journal = (Journal) getIntent().getSerializableExtra(Constants.BUNDLE_JOURNAL);
		if (journal != null) {
			ArrayList<TrackSegment> segments = getDBHelper().getSegments(journal);

			// filter segments by day
			String strDate = getIntent().getStringExtra(Constants.BUNDLE_DAY);
			if (strDate != null) {
				ArrayList<TrackSegment> newSegmentList = new ArrayList<TrackSegment>();
				for (TrackSegment s : segments) {
					// A segment is kept if either its start or its end falls on the requested day
					// in the current timezone, so a segment crossing midnight shows up on both
					// days.
					if (TimeUtils.getStrDate(s.getStartDate(), TimeUtils.getTimezone(), this).equals(strDate)
							|| TimeUtils.getStrDate(s.getEndDate(), TimeUtils.getTimezone(), this).equals(strDate)) {
						newSegmentList.add(s);
					}
				}
				segments = newSegmentList;
			}

			// draw segments paths
			for (int i = 0; i < segments.size(); i++) {
				TrackSegment s = segments.get(i);
				ArrayList<TrackPoint> trackPoints = simplifyTrackPoints(getDBHelper().getPoints(s), MAX_ACCURACY, MAX_SPEED, MAX_DISTANCE);

				for (int j = 0; j < trackPoints.size(); j++) {
					TrackPoint p = trackPoints.get(j);

					// first point of the segment => draw start segment overlay
					if (j == 0) {
						mapOverlays.add(new StartEndPathOverlay(p));
					} else {
						mapOverlays.add(new PathOverlay(trackPoints.get(j - 1), trackPoints.get(j)));
					}

					// last point of the segment => draw end segment overlay
					if (j == trackPoints.size() - 1 && i != segments.size() - 1) {
						mapOverlays.add(new StartEndPathOverlay(p));
					}
				}
				// Caches the simplified points by segment id so onNewTrackPoint can extend a
				// segment that is already drawn.
				segmentsList.put(s.getId(), trackPoints);
			}

			ArrayList<Poi> pois = (ArrayList<Poi>) getIntent().getSerializableExtra(Constants.BUNDLE_POIS);
			// The journal branch reads BUNDLE_POIS and iterates it directly.
			for (Poi p : pois) {
				addPosition(p);
			}
		} else {
			getSupportActionBar().setTitle(
					R.string.poi_edition_Localisation);

			// give the displayed poi a default title if it has none
			Poi p = (Poi) getIntent().getSerializableExtra(Constants.BUNDLE_POI);
			if (p.getTitle() == null || p.getTitle().trim().equals("")) {
				p.setTitle(getText(R.string.poi_edition_IphoneGps).toString());
			}
			addPosition(p);
		}

		// My location
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapOverlays.add(myLocationOverlay);

		// Center the map after 500 ms
		mapView.postDelayed(new Runnable() {
			@Override
			public void run() {
				centerMap();
			}
		}, 500);
	}

	@Override
	public void onStart() {
		super.onStart();

		GPSManager.getInstance().addObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
	}

	public void onStop() {
		super.onStop();

		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
		GPSManager.getInstance().removeObserver(this);
	}

	/**
	 * Only positions that Utils.isLocationValid accepts get a marker. The category picks the icon,
	 * and any category not listed falls back to poi_type_1.
	 */
	public void addPosition(Poi p) {
		if (Utils.isLocationValid(p)) {
			int icon = 0;
			switch (p.getCategory()) {
			case DO:
				icon = R.drawable.poi_type_2;
				break;
			case EAT:
				icon = R.drawable.poi_type_3;
				break;
			case DRINK:
				icon = R.drawable.poi_type_4;
				break;
			case BUY:
				icon = R.drawable.poi_type_5;
				break;
			case SLEEP:
				icon = R.drawable.poi_type_6;
				break;
			default:
				icon = R.drawable.poi_type_1;
			}
			addPosition(p.getLatitude(), p.getLongitude(), p.getTitle(), icon);
		}
	}

	/**
	 * Each call creates its own one-item PositionOverlay. The coordinates are scaled to
	 * microdegrees and truncated by the int cast, so 48.8566 becomes 48856600.
	 */
	public void addPosition(double latitude, double longitude, String title, int icon) {
		Drawable marker = getResources().getDrawable(icon);
		PositionOverlay itemizedoverlay = new PositionOverlay(marker);

		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		geoPoints.add(point);

		OverlayItem overlayitem = new OverlayItem(point, title, null);
		itemizedoverlay.addOverlay(overlayitem);

		// Add the new itemized overlay to map's overlays list
		mapOverlays.add(itemizedoverlay);
	}

	/**
	 * Fits the map to the bounding box of geoPoints and animates to its middle. For example,
	 * latitudes 48000000 and 48010000 give a span of 10000 and a centre of 48005000. Sums stay
	 * well inside int range because longitudes are at most 180000000 in magnitude.
	 */
	public void centerMap() {
		// With no point to show (no kept track point and no valid position), the map stays as it is.
		if (geoPoints.isEmpty()) {
			return;
		}
		int minLat = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;

		// Calculate min and max of latitude and longitude for the points to show
		for (GeoPoint item : geoPoints) {
			int lat = item.getLatitudeE6();
			int lon = item.getLongitudeE6();

			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);
		}
		MapController mapController = mapView.getController();
		mapController.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
		mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
	}

	/**
	 * Always keeps the first point without checking its accuracy. The loop then revisits that
	 * point and skips it by id. Each later point is compared only with the last kept point, so one
	 * dropped outlier does not shift the reference. If both maxSpeed and minDistance are zero or
	 * less, or the list is empty, the input list itself is returned.
	 */
	private ArrayList<TrackPoint> simplifyTrackPoints(ArrayList<TrackPoint> trackPoints, float maxAccuracy, float maxSpeed, float minDistance) {
		ArrayList<TrackPoint> newTrackPoints = new ArrayList<TrackPoint>();

		if ((maxSpeed > 0 || minDistance > 0) && trackPoints.size() > 0) {
			TrackPoint prevTrackPoint = trackPoints.get(0);
			newTrackPoints.add(prevTrackPoint);
			for (TrackPoint trackPoint : trackPoints) {
				if ((maxAccuracy > 0 && trackPoint.getAccuracy() >= maxAccuracy)) {
					continue;
				}

				if (trackPoint.getId() == prevTrackPoint.getId()) {
					continue;
				}

				float[] results = new float[2];
				Location.distanceBetween(trackPoint.getLatitude(), trackPoint.getLongitude(), prevTrackPoint.getLatitude(), prevTrackPoint.getLongitude(),
						results);
				float distance = results[0];
				// The distance from Location.distanceBetween is in metres and timestamps are in
				// milliseconds, so speed is in m/s. For example, 120 m with a timestamp gap of 2000
				// gives (120 / 2000) * 1000 = 60. With equal timestamps the float division gives an
				// infinite speed, or NaN for zero distance, and either way the point is dropped.
				float speed = (distance / Math.abs(trackPoint.getTimestamp() - prevTrackPoint.getTimestamp())) * 1000;

				// With minDistance 50, a point 40 m from the last kept one is dropped and one 60 m
				// away is kept, provided its speed is at most maxSpeed.
				if ((maxSpeed > 0 && speed > maxSpeed) || (minDistance > 0 && distance <= minDistance)) {
					continue;
				}

				newTrackPoints.add(trackPoint);
				prevTrackPoint = trackPoint;
			}
		} else {
			newTrackPoints = trackPoints;
		}

		return newTrackPoints;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// This action bar button triggers centerMap through onOptionsItemSelected.
		menu.add(0, R.id.action_bar_location, 0, null).setIcon(R.drawable.ab_icon_location).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_bar_location) {
			centerMap();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Marker overlay that opens a balloon on tap, with the marker image centred on its point.
	 */
	public class PositionOverlay extends BalloonItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

		public PositionOverlay(Drawable defaultMarker) {
			super(boundCenter(defaultMarker), mapView);
		}

		public void addOverlay(OverlayItem overlay) {
			overlays.add(overlay);
			// populate() makes ItemizedOverlay reread size() and createItem() so that the newly
			// added item is drawn.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}

		@Override
		public int size() {
			return (overlays.size());
		}
		@Override
		protected boolean onBalloonTap(int index, OverlayItem item) {
			// Returning true reports the tap as handled without any further action.
			return true;
		}
	}

	/**
	 * Draws a small red dot at a segment's first or last point. Because size() returns 0,
	 * ItemizedOverlay has no items and draws no icon markers, so the dot painted in draw() is the
	 * only mark.
	 */
	public class StartEndPathOverlay extends ItemizedOverlay {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

		private GeoPoint gp;

		public StartEndPathOverlay(TrackPoint tp) {
			super(boundCenterBottom(getResources().getDrawable(R.drawable.icon_poi)));
			gp = new GeoPoint((int) (tp.getLatitude() * 1E6), (int) (tp.getLongitude() * 1E6));
			geoPoints.add(gp);

			populate();
		}

		public void draw(android.graphics.Canvas canvas, MapView mapv, boolean shadow) {
			super.draw(canvas, mapv, shadow);

			Paint ovalPaint = new Paint();
			ovalPaint.setDither(true);
			ovalPaint.setStrokeJoin(Paint.Join.ROUND);
			ovalPaint.setStrokeCap(Paint.Cap.ROUND);
			ovalPaint.setAntiAlias(true);
			ovalPaint.setColor(Color.RED);
			ovalPaint.setStyle(Paint.Style.STROKE);
			ovalPaint.setStrokeWidth(5);
			ovalPaint.setAlpha(90);

			// The paint ends up filled with a 2 px stroke, since this style and the later width
			// replace the values set above.
			ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			int _radius = 6;
			ovalPaint.setStrokeWidth(2);

			Point p = new Point();
			projection.toPixels(gp, p);

			// The oval is a 12 px circle, with a 6 px radius around the projected pixel.
			RectF oval = new RectF(p.x - _radius, p.y - _radius, p.x + _radius, p.y + _radius);

			canvas.drawOval(oval, ovalPaint);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}

		@Override
		public int size() {
			return 0;
		}
	}

	/**
	 * Draws one red line, 5 px wide at alpha 90 of 255, between two consecutive kept track points.
	 * It shows no item markers because size() returns 0.
	 */
	public class PathOverlay extends ItemizedOverlay {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

		private GeoPoint gP1;
		private GeoPoint gP2;

		public PathOverlay(TrackPoint tp1, TrackPoint tp2) {
			super(boundCenterBottom(getResources().getDrawable(R.drawable.icon_poi)));
			gP1 = new GeoPoint((int) (tp1.getLatitude() * 1E6), (int) (tp1.getLongitude() * 1E6));
			gP2 = new GeoPoint((int) (tp2.getLatitude() * 1E6), (int) (tp2.getLongitude() * 1E6));

			geoPoints.add(gP1);
			geoPoints.add(gP2);
			populate();
		}

		public void draw(android.graphics.Canvas canvas, MapView mapv, boolean shadow) {
			super.draw(canvas, mapv, shadow);

			Paint mPaint = new Paint();
			mPaint.setDither(true);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.RED);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(5);
			mPaint.setAlpha(90);

			Point p1 = new Point();
			Point p2 = new Point();
			Path path = new Path();

			projection.toPixels(gP1, p1);
			projection.toPixels(gP2, p2);

			path.moveTo(p2.x, p2.y);
			path.lineTo(p1.x, p1.y);
			canvas.drawPath(path, mPaint);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}

		@Override
		public int size() {
			return 0;
		}
	}

	@Override
	public void receiveMoreAccurateLocation(Location location) {
	}

	/**
	 * Segment cache entries are created on demand, so a point from a segment unseen in onCreate
	 * starts a new segment with a start dot. Later points are run through simplifyTrackPoints as a
	 * two-element list headed by points.get(0). A result of size 2 means the new point passed the
	 * filters, so it is drawn as a line and inserted at index 0, where the next call compares
	 * against it.
	 */
	@Override
	public void onNewTrackPoint(TrackPoint p) {
		ArrayList<TrackPoint> points = segmentsList.get(p.getSegmentId());
		if (points == null) {
			points = new ArrayList<TrackPoint>();
			segmentsList.put(p.getSegmentId(), points);
		}

		if (points.size() == 0) {
			points.add(p);
			mapOverlays.add(new StartEndPathOverlay(p));
		} else {
			ArrayList<TrackPoint> tempPoints = new ArrayList<TrackPoint>();
			tempPoints.add(points.get(0));
			tempPoints.add(p);
			
			tempPoints = simplifyTrackPoints(tempPoints, MAX_ACCURACY, MAX_SPEED, MAX_DISTANCE);
			if (tempPoints.size() == 2) {
				points.add(0, p);
				mapOverlays.add(new PathOverlay(tempPoints.get(0), tempPoints.get(1)));
			}
		}
	}

	@Override
	public void onGuidesUpdated(ArrayList<Guide> guides) {
	}

	/**
	 * Returning false tells the map library that this screen shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The helper is released only if getDBHelper obtained one, so each acquire is matched by
		// one release.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		tm.removeListener(this);
	}

	/**
	 * Obtains the ORMLite helper on first use and reuses it until onDestroy.
	 */
	protected DatabaseHelper getDBHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}
}
