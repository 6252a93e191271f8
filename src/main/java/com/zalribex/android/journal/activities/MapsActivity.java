/*
 * Draws a journal's recorded tracks and points of interest on a Google map, or a single point of
 * interest when the intent carries no journal. onCreate loads the journal's segments from the
 * database, optionally keeps only those that start or end on a given day, and thins each segment's
 * points with simplifyTrackPoints. It then adds a dot overlay at segment ends and a red line
 * overlay for each consecutive pair of points. The path overlay constructors and addPosition
 * append every drawn coordinate to geoPoints, which centerMap uses to fit zoom and centre. Between
 * onStart and onStop the activity also listens to GPSManager and extends the live track through
 * segmentsList.
 */
package com.zalribex.android.journal.activities;

import android.graphics.Canvas;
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
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.location.GPSManager;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends SherlockMapActivity implements GPSManager.GPSListener{
	private com.google.android.maps.MapView mapView;
	private List<Overlay> mapOverlays;
	private MyLocationOverlay myLocationOverlay;
	private Projection projection;
	private DatabaseHelper databaseHelper = null;
	/**
	 * Every coordinate drawn so far, in microdegrees; centerMap takes its bounding box from this
	 * list, so an overlay that skips adding here is left out of the framing.
	 */
	private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	/**
	 * Kept points per segment id; onNewTrackPoint compares a new point with the element at index 0
	 * and inserts accepted points at the front.
	 */
	private SparseArray<ArrayList<TrackPoint>> segmentsList = new SparseArray<ArrayList<TrackPoint>>();
	/**
	 * Points whose reported accuracy is 100 or more are dropped by simplifyTrackPoints.
	 */
	private static final int MAX_ACCURACY = 100;
	/**
	 * Speed limit in metres per second, measured from the last kept point; faster points are
	 * dropped.
	 */
	private static final int MAX_SPEED = 80;
	/**
	 * A point within 50 metres of the last kept point is dropped.
	 */
	private static final int MAX_DISTANCE = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_maps);
		mapView = (com.google.android.maps.MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapOverlays = mapView.getOverlays();
		projection = mapView.getProjection();
		// A journal extra selects track mode; without one the activity shows the single POI passed
		// under BUNDLE_POI.
		Journal journal = (Journal)getIntent().getSerializableExtra(Constants.BUNDLE_JOURNAL);
		if(journal != null){
			ArrayList<TrackSegment> segments = getDBHelper().getSegments(journal);
			String strDate = getIntent().getStringExtra(Constants.BUNDLE_DAY);
			if(strDate != null){
				ArrayList<TrackSegment> sortedSegments = new ArrayList<TrackSegment>();
				for(TrackSegment s : segments){
					// A segment is kept if its start date or its end date, formatted in the
					// current timezone, equals the requested day string, so a segment that spans
					// the whole day without starting or ending on it is not shown.
					if(TimeUtils.getStrDate(s.getStartDate(), TimeUtils.getTimezone(), this).equals(strDate) || TimeUtils.getStrDate(s.getEndDate(), TimeUtils.getTimezone(), this).equals(strDate)){
						sortedSegments.add(s);
					}
				}
				segments = sortedSegments;
			}
			for(int i = 0 ; i < segments.size() ; i++){
				TrackSegment s = segments.get(i);
				ArrayList<TrackPoint> trackPoints = simplifyTrackPoints(getDBHelper().getPoints(s), MAX_ACCURACY, MAX_SPEED, MAX_DISTANCE);
				for(int j = 0 ; j < trackPoints.size() ; j++){
					TrackPoint p = trackPoints.get(j);
					// For a last segment of 3 kept points this adds a dot at p0 and lines p0-p1
					// and p1-p2; earlier segments also get a dot at their final point.
					if(j == 0){
						mapOverlays.add(new StartEndPathOverlay(p));
					}else{
						mapOverlays.add(new PathOverlay(trackPoints.get(j-1), trackPoints.get(j)));
					}
					if(j == trackPoints.size()-1 && i != segments.size()-1){
						mapOverlays.add(new StartEndPathOverlay(p));
					}
				}
				// Stored so live points arriving from GPSManager for the same segment are joined
				// to it.
				segmentsList.put(s.getId(), trackPoints);
			}
			// In journal mode the POI list extra must be present, as it is iterated directly; POIs
			// without a valid location get no marker.
			ArrayList<Poi> pois = (ArrayList<Poi>) getIntent().getSerializableExtra(Constants.BUNDLE_POIS);
			for(Poi p : pois){
				addPosition(p);
			}
		}else{
			getSupportActionBar().setTitle(R.string.poi_edition_Localisation);
			Poi p = ((Poi)getIntent().getSerializableExtra(Constants.BUNDLE_POI));
			// A missing or blank title is replaced with a default label so the balloon has text.
			if(p.getTitle() == null || p.getTitle().trim().equals("")){
				p.setTitle(getText(R.string.poi_edition_IphoneGps).toString());
			}
			addPosition(p);
		}
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		// Appended after the track and markers, so it sits last in the overlay list.
		mapOverlays.add(myLocationOverlay);
		// Centering is posted to run 500 ms later on the view's thread instead of directly inside
		// onCreate.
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
		// Registered here and removed in onStop, so live track points only arrive while the
		// activity is started.
		GPSManager.getInstance().addObserver(this);
	}
	
    @Override
    public void onResume() {
        super.onResume();       
        myLocationOverlay.enableCompass();
        myLocationOverlay.enableMyLocation();
    }

	@Override
	public void onStop() {
		super.onStop();
        myLocationOverlay.disableCompass();
        myLocationOverlay.disableMyLocation();
		GPSManager.getInstance().removeObserver(this);
	}
	
	/**
	 * Chooses a marker drawable from the POI category, falling back to poi_type_1 for any category
	 * not listed, and skips POIs that fail the location check.
	 */
	public void addPosition(Poi p){
		if(Utils.isLocationValid(p)){
			int drawableId;
			switch(p.getCategory()){
				case DO:
					drawableId = R.drawable.poi_type_2;
					break;
				case EAT:
					drawableId = R.drawable.poi_type_3;
					break;
				case DRINK:
					drawableId = R.drawable.poi_type_4;
					break;
				case BUY:
					drawableId = R.drawable.poi_type_5;
					break;
				case SLEEP:
					drawableId = R.drawable.poi_type_6;
					break;
				default:
					drawableId = R.drawable.poi_type_1;
					break;
			}
			addPosition(p.getLatitude(), p.getLongitude(), p.getTitle(), drawableId);
		}
	}
	
	/**
	 * Each call creates its own one-item balloon overlay and records the point for centerMap.
	 */
	public void addPosition(double latitude, double longitude, String title, int drawableResId){
		Drawable drawable = getResources().getDrawable(drawableResId);
		PositionOverlay itemizedoverlay = new PositionOverlay(drawable);
		// Degrees become truncated microdegrees, e.g. 48.8566 gives 48856600.
		GeoPoint point =  new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		geoPoints.add(point);
		OverlayItem overlayitem = new OverlayItem(point, title, null);
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
	}
	
	public void centerMap(){
		// With no point (no kept track point and no valid position) the map is left as it is.
		if(geoPoints.isEmpty())
			return;
		// Min and max start at opposite extremes so the first point sets all four bounds.
		int minLat = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE;
		int maxLon = Integer.MIN_VALUE;
		for (GeoPoint item : geoPoints) {
			int lat = item.getLatitudeE6();
			int lon = item.getLongitudeE6();
			maxLat = Math.max(lat, maxLat);
			minLat = Math.min(lat, minLat);
			maxLon = Math.max(lon, maxLon);
			minLon = Math.min(lon, minLon);    
		}
		MapController mapController = mapView.getController();
		// E.g. points at latitudes 1000000 and 3000000 and one longitude 2000000 give a span of
		// 2000000 by 0 and a centre of (2000000, 2000000); sums stay within int range because
		// microdegree values are at most 180000000 in size.
		mapController.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
		mapController.animateTo(new GeoPoint((maxLat + minLat)/2, (maxLon + minLon)/2 ));
	}
	
	/**
	 * Keeps the first point unconditionally, then keeps each later point only if its accuracy is
	 * below maxAccuracy, its speed from the last kept point is at most maxSpeed and its distance
	 * from it is over minDistance; a limit of zero or less is not applied. If both speed and
	 * distance limits are off, or the list is empty, the input list itself is returned.
	 */
	private ArrayList<TrackPoint> simplifyTrackPoints(ArrayList<TrackPoint> trackPoints, float maxAccuracy, float maxSpeed, float minDistance) {
		ArrayList<TrackPoint> newTrackPoints = new ArrayList<TrackPoint>();
		if((maxSpeed > 0 || minDistance > 0 ) && trackPoints.size() > 0){
			TrackPoint prevTrackPoint = trackPoints.get(0);
			newTrackPoints.add(prevTrackPoint);
			for(TrackPoint trackPoint : trackPoints){
				if(maxAccuracy > 0 && trackPoint.getAccuracy() >= maxAccuracy){
					continue;
				}
				// Skips the first element, which is already kept, and any point sharing the last
				// kept point's id.
				if(trackPoint.getId() != prevTrackPoint.getId()){
					float[] results = new float[2];
					// distanceBetween writes the distance in metres to results[0] and a bearing to
					// results[1].
					Location.distanceBetween(trackPoint.getLatitude(), trackPoint.getLongitude(), prevTrackPoint.getLatitude(), prevTrackPoint.getLongitude(), results);
					float distance = results[0];
					// distance is in metres and timestamps in milliseconds, so speed is in m/s.
					// Equal timestamps give an infinite speed, so such a point is dropped by the
					// speed limit.
					float speed = (distance / Math.abs(trackPoint.getTimestamp()-prevTrackPoint.getTimestamp())) * 1000;
					if(!(maxSpeed > 0 && speed > maxSpeed) && !(minDistance > 0 && distance <= minDistance)){
						newTrackPoints.add(trackPoint);
						// Distances are measured from the last kept point, not the last seen one:
						// after steps of 30 m and 30 m the first is dropped and the second, 60 m
						// away, is kept.
						prevTrackPoint = trackPoint;
					}
				}
			}
		}else{
			newTrackPoints = trackPoints;
		}
		return newTrackPoints;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Adds an always-visible action bar button that re-runs centerMap when tapped.
    	MenuItem mi = menu.add(Menu.NONE,
                    R.id.action_bar_location, Menu.NONE, null);
    	mi.setIcon(R.drawable.ab_icon_location).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	if(item.getItemId() == R.id.action_bar_location){
    		centerMap();
    	}
		return super.onOptionsItemSelected(item);    	
    }
	
	/**
	 * Balloon marker overlay holding the items added through addOverlay; addPosition gives each
	 * one a single item.
	 */
	public class PositionOverlay extends BalloonItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

		public PositionOverlay(Drawable defaultMarker) {
			// boundCenter anchors the marker's centre on the point.
			super(boundCenter(defaultMarker), mapView);
		}
		
		public void addOverlay(OverlayItem overlay) {
			overlays.add(overlay);
			// populate makes the overlay read size and createItem again, so an item is not shown
			// until this runs.
			populate();
		}
		
		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}
		
		@Override
		public int size() {
			return overlays.size();
		}
		
    	@Override
        protected boolean onBalloonTap(int index, OverlayItem item) {
        	return true;
	   }
	}

	/**
	 * Draws one semi-transparent red line between two track points; size returns 0, so no marker
	 * items are created and only the line is drawn.
	 */
	public class PathOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
		private GeoPoint gP1;
		private GeoPoint gP2;

		public PathOverlay(TrackPoint tp1, TrackPoint tp2) {
			super(boundCenterBottom(getResources().getDrawable(R.drawable.icon_poi)));
			this.gP1 = new GeoPoint((int)(tp1.getLatitude()*1E6),(int)(tp1.getLongitude()*1E6));
			this.gP2 = new GeoPoint((int)(tp2.getLatitude()*1E6),(int)(tp2.getLongitude()*1E6));
			// Both ends go into geoPoints so centerMap frames the line; points shared by
			// neighbouring lines are added twice, which leaves the bounding box unchanged.
			geoPoints.add(this.gP1);
			geoPoints.add(this.gP2);
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapv, boolean shadow) {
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
			
			// Coordinates are converted to screen pixels on each draw, so the line follows panning
			// and zooming.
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
			// Zero items keeps ItemizedOverlay from drawing the marker drawable passed to super.
			return 0;
		}
	}

	/**
	 * Draws a filled red dot 12 pixels across at a segment start or end point, with no marker
	 * items.
	 */
	public class StartEndPathOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
		private GeoPoint gp;

		public StartEndPathOverlay(TrackPoint tp) {
			super(boundCenterBottom(getResources().getDrawable(R.drawable.icon_poi)));
			this.gp = new GeoPoint((int)(tp.getLatitude()*1E6),(int)(tp.getLongitude()*1E6));
			geoPoints.add(this.gp);
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapv, boolean shadow) {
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
			// These two calls override the style and width set above, so the dot is filled and
			// stroked 2 pixels wide.
			ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			ovalPaint.setStrokeWidth(2);
			int _radius = 6;
			Point p1 = new Point();
			projection.toPixels(gp, p1);
			RectF oval = new RectF(p1.x - _radius, p1.y - _radius, p1.x + _radius, p1.y + _radius);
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
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the map reports no route.
		return false;
	}
	
	@Override
	public void receiveMoreAccurateLocation(Location location) {}

	@Override
	public void onNewTrackPoint(TrackPoint p) {
		ArrayList<TrackPoint> points = segmentsList.get(p.getSegmentId());
		if(points == null){
			points = new ArrayList<TrackPoint>();
			segmentsList.put(p.getSegmentId(), points);
		}
		if(points.size() == 0){
			points.add(p);
			mapOverlays.add(new StartEndPathOverlay(p));
		}else{
			ArrayList<TrackPoint> tempPoints = new ArrayList<TrackPoint>();
			tempPoints.add(points.get(0));
			tempPoints.add(p);
			tempPoints = simplifyTrackPoints(tempPoints, MAX_ACCURACY, MAX_SPEED, MAX_DISTANCE);
			if(tempPoints.size() == 2){
				points.add(0, p);
				mapOverlays.add(new PathOverlay(tempPoints.get(0), tempPoints.get(1)));
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The helper is released only if getDBHelper acquired it, keeping acquire and release
		// paired.
		if(databaseHelper != null){
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * Get the database helper, creating it on first use
	 * @return databaseHelper
	 */
	protected DatabaseHelper getDBHelper() {
		// Acquired on first use and kept until onDestroy releases it.
		if(databaseHelper == null)
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		return databaseHelper;
	}
}
