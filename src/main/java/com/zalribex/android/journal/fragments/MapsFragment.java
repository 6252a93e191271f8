/*
 * Shows a journal's recorded track and points of interest on a Google map, or a single point when
 * the intent carries no journal. On activity creation it reads the journal's track segments from
 * the database and can keep only those that start or end on a given day. It filters each segment's
 * points with simplifyTrackPoints and adds overlays for them: a dot for the first point, a line
 * from each later point to the one before it, and an end dot after every segment except the last.
 * Each overlay constructor appends its coordinates to geoPoints, which centerMap fits the view to.
 * While the fragment is started it listens to GPSManager, and onNewTrackPoint extends the
 * per-segment lists in segmentsList with new overlays.
 */
package com.zalribex.android.journal.fragments;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.location.GPSManager;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class MapsFragment extends BaseFragment implements GPSManager.GPSListener {
	
	private MapView mapView;
	/**
	 * Captured once in onActivityCreated; both drawing overlays use it to turn GeoPoints into
	 * screen pixels on every draw.
	 */
	private Projection projection;
	/**
	 * Every coordinate put on the map, in microdegrees (E6). Markers and overlay constructors
	 * append to it and centerMap reads it. Nothing here clears it, so live track points widen the
	 * bounds too.
	 */
	private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
	/**
	 * Track points keyed by segment id. Filled from the database on load and extended
	 * by onNewTrackPoint.
	 */
	private SparseArray<ArrayList<TrackPoint>> segmentsList = new SparseArray<ArrayList<TrackPoint>>();

	/**
	 * Filter limits passed to simplifyTrackPoints. A point is dropped if its accuracy is at or
	 * above 100, its speed is above 80 m/s, or it is 50 or less from the last kept point.
	 */
	private static final int MAX_ACCURACY = 100;
	private static final int MAX_SPEED = 80;
	private static final int MAX_DISTANCE = 50;
	/**
	 * The MapView's own overlay list, obtained in onActivityCreated; an overlay is drawn once it
	 * is added here.
	 */
	private List<Overlay> mapOverlays;
	/**
	 * Created in onActivityCreated and enabled only between onResume and onStop.
	 */
	private MyLocationOverlay myLocationOverlay;

	
	public static MapsFragment newInstance(Bundle args)
	{
		MapsFragment f = new MapsFragment();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Only inflates the layout and keeps the MapView. onActivityCreated depends on mapView being
	 * set here before it reads overlays and the projection.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		View view = inflater.inflate(R.layout.fragment_maps, container, false);
		
		mapView = (MapView) view.findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mapOverlays= mapView.getOverlays();
		projection = mapView.getProjection();
		
		// A null journal switches to single-point mode, which shows one POI from the intent.
		Journal journal = (Journal) getActivity().getIntent().getSerializableExtra(Constants.BUNDLE_JOURNAL);
		
		if (journal != null) {
			ArrayList<TrackSegment> segments = getDBHelper().getSegments(journal);
			
			String strDate = getActivity().getIntent().getStringExtra(Constants.BUNDLE_DAY);
			
			// A segment is kept when its start date or its end date, formatted in the current
			// timezone, equals the day string. A segment that starts before that day and ends
			// after it is not kept.
			if (strDate != null) {
				ArrayList<TrackSegment> sortedSegments = new ArrayList<TrackSegment>();
				
				for (TrackSegment s : segments) {
					if (TimeUtils.getStrDate(s.getStartDate(), TimeUtils.getTimezone(), getActivity()).equals(strDate) ||
						TimeUtils.getStrDate(s.getEndDate(), TimeUtils.getTimezone(), getActivity()).equals(strDate)) {
						sortedSegments.add(s);
					}
				}
				
				segments = sortedSegments;
			}
			
			for (int i=0 ; i<segments.size() ; i++) {
				TrackSegment s = segments.get(i);
				
				// Limits are 100 for accuracy, 80 m/s for speed and 50 m for the minimum distance,
				// compared against the last kept point.
				ArrayList<TrackPoint> trackPoints = simplifyTrackPoints(getDBHelper().getPoints(s), MAX_ACCURACY, MAX_SPEED, MAX_DISTANCE);		
				
				for (int j=0 ; j<trackPoints.size() ; j++) {
					TrackPoint p = trackPoints.get(j);
					
					// Example: 3 kept points give a start dot and two PathOverlays (1–0 and 2–1).
					// An end dot is added unless this is the last segment.
					if(j==0){
						mapOverlays.add(new StartEndPathOverlay(p));
					} else {
						mapOverlays.add(new PathOverlay(trackPoints.get(j-1), trackPoints.get(j)));
					}
					
					if (j == trackPoints.size() - 1 && i != segments.size() - 1) {
						mapOverlays.add(new StartEndPathOverlay(p));
					}
				}
				
				// Stores the filtered list under the segment id so onNewTrackPoint can keep
				// extending this segment.
				segmentsList.put(s.getId(), trackPoints);
			}
			
			// POIs come from the same intent. addPosition skips any whose location fails
			// Utils.isLocationValid.
			ArrayList<Poi> pois = (ArrayList<Poi>) getActivity().getIntent().getSerializableExtra(Constants.BUNDLE_POIS);
			
			for (Poi p : pois) {
				addPosition(p);			
			}
		} else {
			getSherlockActivity().getSupportActionBar().setTitle(R.string.poi_edition_Localisation);
			
			Poi p = (Poi) getActivity().getIntent().getSerializableExtra(Constants.BUNDLE_POI);
			
			// A null or blank title is replaced with a default string so the marker still has a
			// label.
			if (p.getTitle() == null || p.getTitle().trim().equals("")) {
				p.setTitle(getText(R.string.poi_edition_IphoneGps).toString());
			}
			
			addPosition(p);
		}
		
		myLocationOverlay = new MyLocationOverlay(getActivity(),mapView);
		mapOverlays.add(myLocationOverlay);
				
		// Posted to run 500 ms later on the map view, after every overlay above has added its
		// points to geoPoints.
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
		// Registered here and removed in onStop, so onNewTrackPoint is only called while the
		// fragment is started.
		GPSManager.getInstance().addObserver(this);
	}
	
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
	 * Maps the POI category to a marker drawable: the five listed categories each have their own,
	 * and any other category uses poi_type_1. A POI with an invalid location adds nothing.
	 */
	public void addPosition(Poi p) {

		if (Utils.isLocationValid(p)) {
			int categoryResId;
			
			switch (p.getCategory()) {
				case DO:
					categoryResId = R.drawable.poi_type_2;
					break;
				case EAT:
					categoryResId = R.drawable.poi_type_3;
					break;
				case DRINK:
					categoryResId = R.drawable.poi_type_4;
					break;
				case BUY:
					categoryResId = R.drawable.poi_type_5;
					break;
				case SLEEP:
					categoryResId = R.drawable.poi_type_6;
					break;
				default:
					categoryResId = R.drawable.poi_type_1;
			}
			
			addPosition(p.getLatitude(), p.getLongitude(), p.getTitle(), categoryResId);
		}
	}
	
	/**
	 * Degrees become E6 by multiplying by 1000000 and truncating toward zero, so 45.5 becomes
	 * 45500000 and -1.25 becomes -1250000. Each call creates its own PositionOverlay holding one
	 * item.
	 */
	public void addPosition(double latitude, double longitude, String title, int drawableResId) {
		Drawable drawable = this.getResources().getDrawable(drawableResId);
	    PositionOverlay itemizedoverlay = new PositionOverlay(drawable);

	    GeoPoint point = new GeoPoint((int)(latitude*1000000),(int)(longitude*1000000));
	    geoPoints.add(point);
	    OverlayItem overlayitem = new OverlayItem(point, title, null);

	    itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);		
	}
	
	/**
	 * Zooms and pans to the bounding box of every point in geoPoints. With 48000000 and 49000000
	 * as latitudes, the span is 1000000 and the center 48500000. The E6 sums stay within int
	 * range. With no point, the map is left as it is.
	 */
	public void centerMap() {
		if (geoPoints.isEmpty())
			return;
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

	    // A single point gives spans of 0 for both latitude and longitude.
	    mapController.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
	    mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
	}
	
	/**
	 * Keeps the first point, then compares each later point with the last kept point, not its
	 * immediate neighbour. Speed is distance in metres over the absolute timestamp gap in
	 * milliseconds, times 1000: metres per second. If both speed and distance limits are 0 or less,
	 * or the list is empty, the input list itself is returned.
	 */
	private ArrayList<TrackPoint> simplifyTrackPoints(ArrayList<TrackPoint> trackPoints, float maxAccuracy, float maxSpeed, float minDistance) {
		ArrayList<TrackPoint> newTrackPoints = new ArrayList<TrackPoint>();
		
		if ((maxSpeed > 0 || minDistance > 0) && trackPoints.size() > 0) {
			TrackPoint prevTrackPoint = trackPoints.get(0);
			newTrackPoints.add(prevTrackPoint);
			
			for (TrackPoint trackPoint : trackPoints) {
				// The first point is skipped here because its id equals prevTrackPoint's. Accuracy
				// is only tested when maxAccuracy > 0.
				if ((maxAccuracy > 0 && trackPoint.getAccuracy() >= maxAccuracy || trackPoint.getId() == prevTrackPoint.getId())) {
					continue;
				}
				
				float[] results = new float[2];

				Location.distanceBetween(trackPoint.getLatitude(), trackPoint.getLongitude(),
				prevTrackPoint.getLatitude(), prevTrackPoint.getLongitude(), results);

				float distance = results[0];
				// Example: points 120 m apart with timestamps 1500 ms apart give 120 / 1500 * 1000
				// = 80 m/s, which is not above 80, so the point is kept. A zero gap makes the
				// speed infinite for any positive distance.
				float speed = (distance / Math.abs(trackPoint.getTimestamp()-prevTrackPoint.getTimestamp())) * 1000f;
				
				// Example: a point 40 m from the last kept one is dropped, since 40 <= 50.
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
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Adds a location button that is always shown in the action bar; selecting it recenters
		// the map.
		menu.add(0, R.id.action_bar_location, 0, null).setIcon(R.drawable.ab_icon_location).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_bar_location) {
			// Fits the view to every point again, then still passes the item to the superclass.
			centerMap();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A balloon marker overlay whose items live in its own list. addOverlay calls populate after
	 * each add so the base class reads size and createItem again. onBalloonTap does nothing and
	 * returns true.
	 */
	public class PositionOverlay extends BalloonItemizedOverlay<OverlayItem> {
	    
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
		
	    public PositionOverlay(Drawable defaultMarker) {
	          super(boundCenter(defaultMarker), mapView);
	    }

	    public void addOverlay(OverlayItem overlay) {
	        overlays.add(overlay);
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
	 * Draws a translucent red disc with a 6-pixel radius at one track point. size returns 0, so
	 * the base class holds no marker items and only the disc is drawn. The constructor adds the
	 * point to geoPoints.
	 */
	public class StartEndPathOverlay extends ItemizedOverlay {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
		private GeoPoint gp;
		
		
		public StartEndPathOverlay(TrackPoint tp) {
	          super(boundCenterBottom(MapsFragment.this.getResources().getDrawable(R.drawable.icon_poi)));
	          gp = new GeoPoint((int)(tp.getLatitude()*1000000),(int)(tp.getLongitude()*1000000));	
	          geoPoints.add(gp);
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
	        // Alpha 90 out of 255 makes the red translucent.
	        ovalPaint.setAlpha(90);
	            
	        // The final style is filled with a 2-pixel stroke; the earlier STROKE style and width
	        // 5 are replaced here.
	        ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	        ovalPaint.setStrokeWidth(2);

	        int _radius = 6;
	          
	        Point p = new Point();
	        // Projected on every draw, so the disc follows panning and zooming.
	        projection.toPixels(gp, p);
	          
	        RectF oval = new RectF(p.x-_radius, p.y-_radius, p.x+_radius, p.y+_radius);
	          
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
	 * Draws a translucent red line, 5 pixels wide, between two track points. Like
	 * StartEndPathOverlay it holds no items, and it adds both ends to geoPoints, so a point shared
	 * with the next line is listed twice.
	 */
	public class PathOverlay extends ItemizedOverlay {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
		private GeoPoint gP1;
		private GeoPoint gP2;

	    public PathOverlay(TrackPoint tp1, TrackPoint tp2) {

	          super(boundCenterBottom(MapsFragment.this.getResources().getDrawable(R.drawable.icon_poi)));
	          
	          gP1 = new GeoPoint((int)(tp1.getLatitude()*1000000),(int)(tp1.getLongitude()*1000000));	
	          gP2 = new GeoPoint((int)(tp2.getLatitude()*1000000),(int)(tp2.getLongitude()*1000000));	
	          geoPoints.add(gP1);
	          geoPoints.add(gP2);
	          
	          populate();
	    }

	    @Override
	    public void draw(Canvas canvas, MapView mapv, boolean shadow) {
	        super.draw(canvas, mapv, shadow);

	        Paint   mPaint = new Paint();
	        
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

	        // The path runs from the second point back to the first; with round caps the line
	        // looks the same in either direction.
	        path.moveTo(p2.x, p2.y);
	        path.lineTo(p1.x,p1.y);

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

	/**
	 * Does nothing; only new track points change the map.
	 */
	@Override
	public void receiveMoreAccurateLocation(Location location) {
	}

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
}
