/*
 * Edits a photo's caption, privacy and destination point of interest (POI), then saves it to the
 * database and the device media store. onCreateView reads the arguments into fields.
 * onActivityCreated then loads the journal's POIs and puts an "isolated photos" entry with id -1
 * at the top. It also builds DestinationsAdapter and adds a header row that starts a new POI. For
 * a new photo the fragment registers with GPSManager; each location arrives in
 * receiveMoreAccurateLocation, which makes the adapter recompute every POI's distance for the
 * rows. The save menu item and the new-POI path both call createPhotoObject, which writes the
 * current UI state into the shared photo instance.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.PoiEditionActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.location.GPSManager;
import com.zalribex.android.view.ItemEditTextDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Use this fragment to edit a photo and assign photo to a poi
 *
 */
public class PhotoEditionFragment extends BaseFragment implements GPSManager.GPSListener {
	
	/**
	 * True when an existing photo is opened: GPS is skipped and the fields are filled from the
	 * photo instead.
	 */
	private boolean editMode;
	/**
	 * Defaults to true; when false the destination picker is hidden and the photo keeps its own
	 * POI.
	 */
	private boolean changePoi;
	/**
	 * Changed only by the radio group listener, so it stays PUBLIC if no radio is ever checked.
	 */
	private Privacy privacy = Privacy.PUBLIC;
	/**
	 * One instance is mutated by createPhotoObject and then returned, so every caller receives the
	 * latest UI values.
	 */
	private Photo photo;
	private Journal journal;

	private List<Poi> pois;
	private DestinationsAdapter adapter;
	/**
	 * The last non-null location received; null means POI distances are unknown.
	 */
	private Location currentBestLocation;

	private ImageView ivThumbnail;
	private ListView lvDestinations;
	private LinearLayout llDestination;
	private TextView tvDestination;
	private ItemEditTextDialog itemComment;
	private RadioGroup rgPrivacy;
	
	/**
	 * Request code matched in onActivityResult to recognise the new-POI screen's result.
	 */
	private final static int RESULT_NEW_POI = 2012;
	/**
	 * Distances at or above this are shown in orange with a warning.
	 */
	private final static int MAX_DISTANCE_BETWEEN_POI_AND_PHOTO = 300; // in meters

	public static PhotoEditionFragment newInstance(Bundle args) {
		PhotoEditionFragment f = new PhotoEditionFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only new photos listen to GPS; in edit mode initFields feeds the stored coordinates
		// instead.
		if(!editMode) {
			GPSManager.getInstance().addObserver(this);
			GPSManager.getInstance().startReceiveLocation(getActivity());
		}

		// The id -1 entry at index 0 stands for photos not tied to a POI. refreshDistance and
		// getView skip distance and date for it.
		pois = getDBHelper().getPois(journal);
		Poi onTheWay = new Poi();
		onTheWay.setId(-1);
		onTheWay.setTitle(getResources().getString(R.string.trip_IsolatedPhotos));
		pois.add(0, onTheWay);
		// The cast holds only if getPois returns an ArrayList, otherwise a ClassCastException is
		// thrown here.
		adapter = new DestinationsAdapter(getActivity(), (ArrayList<Poi>) pois);

		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_new_poi, null);
		// If a POI is still open, the user must confirm ending it before the new-POI screen
		// starts; otherwise that screen opens at once.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Poi currentPoi = getDBHelper().getCurrentPoi(journal);

				if (currentPoi != null) {
					Utils.createDialog(
							getActivity(),
							getString(R.string.trip_newPoi_endCurrentPoiConfirmation_Title),
							getString(
									R.string.trip_newPoi_endCurrentPoiConfirmation_Message,
									currentPoi.getTitle())).setPositiveButton(
							R.string.common_Yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getDBHelper().endCurrentPoi(currentPoi);
									startNewPoiActivity();
								}
							}).create().show();
				} else {
					startNewPoiActivity();
				}
			}
		});
		// The header is added before setAdapter because older ListView versions reject headers
		// added afterwards.
		lvDestinations.addHeaderView(headerView);
		lvDestinations.setAdapter(adapter);
		
		if(!editMode) { // auto select current POI if any
			Poi currentPoi = null;
			// An open POI has no end date (<= 0); if several are open, the last one in the list
			// wins.
			for(Poi p:pois) { // retrieve current poi if any
				if(p.getEndDate() <= 0) currentPoi = p;
			}
			
			if(currentPoi != null) {
				// Auto-selects only when the POI's distance is at most 50 and it started at most
				// 4*60*60*1000 = 14,400,000 ms ago. A stored distance of -1 also passes the first
				// test.
				if(currentPoi.getDistanceToPicture() <= 50 && TimeUtils.getCurrentTimeInMillis()-currentPoi.getStartDate() <= 4*60*60*1000){ // close to a poi
					adapter.setCheckedPoi(currentPoi.getId());
				}
			}
		} else {
			// Needs the adapter created above, since it selects the photo's POI through it.
			initFields();
		}
		
		// Runs last so it overrides any selection above with the photo's own POI.
		if(!changePoi) {
			llDestination.setVisibility(View.GONE);
			adapter.setCheckedPoi(photo.getPoiId());
		}
	}
	
	/**
	 * Sends the journal and a photo built from the current UI state; note that createPhotoObject
	 * also updates the media store. The result returns in onActivityResult.
	 */
	private void startNewPoiActivity() {
		Intent i = new Intent(getActivity(), PoiEditionActivity.class);
		i.putExtra(Constants.BUNDLE_JOURNAL, journal);
		i.putExtra(Constants.BUNDLE_PHOTO, createPhotoObject());
		startActivityForResult(i, RESULT_NEW_POI);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_edition, null);	
		
		ivThumbnail = (ImageView) view.findViewById(R.id.imageViewPicture);
		lvDestinations = (ListView) view.findViewById(R.id.listViewDestinations);
		tvDestination = (TextView) view.findViewById(R.id.textViewDestination);
		itemComment = (ItemEditTextDialog) view.findViewById(R.id.itemComment);
		rgPrivacy = (RadioGroup) view.findViewById(R.id.radioGroupPrivacy);
		llDestination = (LinearLayout) view.findViewById(R.id.linearLayoutDestination);
		
		// Arguments are parsed here, before onActivityCreated, which relies on editMode,
		// changePoi, photo and journal.
		Bundle b = getArguments();
		editMode = b.getBoolean(Constants.BUNDLE_EDITION,false);		
		changePoi = b.getBoolean(Constants.BUNDLE_CHANGE_POI, true);
		photo = (Photo) b.get(Constants.BUNDLE_PHOTO);
		// An empty Photo replaces a missing one so later calls on photo do not hit null.
		if(photo==null) photo = new Photo();
		
		journal = (Journal) b.get(Constants.BUNDLE_JOURNAL);

		ivThumbnail.setImageBitmap(PhotoUtils.getThumbnail(photo.getPath(), true));

		// RadioGroup.check in initFields also fires this listener, which keeps the privacy field
		// in step with the restored photo.
		rgPrivacy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.radioPublic:
					privacy = Privacy.PUBLIC;
					break;
				case R.id.radioRestricted:
					privacy = Privacy.RESTRICTED;
					break;
				case R.id.radioPrivate:
					privacy = Privacy.PRIVATE;
					break;
				}
			}
		});
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(0, R.id.action_bar_save, 0, null).setIcon(R.drawable.ab_icon_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result;
		
		if (item.getItemId() == R.id.action_bar_save) {
			// -2 is the adapter's "nothing chosen" value; the isolated entry (-1) counts as a
			// valid choice. A valid save stores the photo, returns it in the result intent and
			// closes the activity.
			if (adapter.getCheckedPoiId() != -2) {
				Photo p = createPhotoObject();
				getDBHelper().insertOrUpdatePhoto(p, false);
				Intent i = new Intent();
				i.putExtra(Constants.BUNDLE_PHOTO, p);
				getActivity().setResult(Activity.RESULT_OK, i);
				getActivity().finish();
			} else {
				Utils.createDialog(getActivity(), 
						null, 
						getResources().getString(R.string.trip_destinationPicker_NoDestinationSelected)).create().show();
			}
			
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Copies the checked POI, timestamp, time zone, caption, privacy and journal id into photo,
	 * plus GPS coordinates for new photos. The time and coordinates are then written to the media
	 * store row whose DATA column equals the photo path.
	 */
	public Photo createPhotoObject() {

		ContentValues cv = new ContentValues();

    	photo.setPoiId(adapter.getCheckedPoiId());
    	
    	// update photo's taken date
    	long photoDate = photo.getTimestamp();
    	long currentTime = TimeUtils.getCurrentTimeInMillis();
    	// An unset (<= 0) or future timestamp is replaced by now; a past timestamp is kept.
    	if(photoDate<=0 || photoDate >= currentTime) {
    		photo.setTimestamp(currentTime);
    	}
    	// The media store expects seconds, hence the division: 5,000 ms becomes 5.
    	cv.put(MediaStore.Images.ImageColumns.DATE_ADDED, photo.getTimestamp() / 1000);
    	
    	photo.setTimeZone(TimeUtils.getTimezone());
    	photo.setCaption(itemComment.getText());
		photo.setPrivacy(privacy);
		photo.setJournalId(journal.getId());
		
		// In edit mode currentBestLocation holds the photo's own stored coordinates, so they are
		// not copied back.
		if (currentBestLocation != null && !editMode) {

			photo.setLatitude(currentBestLocation.getLatitude());
			photo.setLongitude(currentBestLocation.getLongitude());
			photo.setAccuracy(currentBestLocation.getAccuracy());
			photo.setAltitude(currentBestLocation.getAltitude());
			
			cv.put(MediaStore.Images.ImageColumns.LATITUDE, photo.getLatitude());
			cv.put(MediaStore.Images.ImageColumns.LONGITUDE, photo.getLongitude());
		}
		
		// saving time and location in media store
		getActivity().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{photo.getPath()});
		return photo;
	}
	
	/**
	 * Useful if user have clicked on a photo to edit it
	 */
	public void initFields() {
		// Must run after the adapter exists; it also sets the destination title.
		adapter.setCheckedPoi(photo.getPoiId());
		itemComment.setText(photo.getCaption());
		// Privacy
		if (photo.getPrivacy() != null) {
			switch (photo.getPrivacy()) {
			case PRIVATE:
				rgPrivacy.check(R.id.radioPrivate);
				break;
			case RESTRICTED:
				rgPrivacy.check(R.id.radioRestricted);
				break;
			case PUBLIC:
				rgPrivacy.check(R.id.radioPublic);
				break;
			default: break;
			}
		}
		// Builds a Location from the stored coordinates and passes it through the GPS callback, so
		// distances are computed the same way as for live locations.
		if (Utils.isLocationValid(photo)) {
			Location l = new Location("");
			l.setLatitude(photo.getLatitude());
			l.setLongitude(photo.getLongitude());
			receiveMoreAccurateLocation(l);
		}
	}
	
	/**
	 * Adapter
	 *
	 */
	private class DestinationsAdapter extends BaseAdapter {
		
		/**
		 * The fragment's list itself, including the id -1 entry at index 0.
		 */
		private ArrayList<Poi> pois;
		/**
		 * -2 means nothing is selected, and -1 means the isolated-photos entry.
		 */
		private int checkedId;
		private Context context;
		
		public DestinationsAdapter(Context context, ArrayList<Poi> pois) {
			checkedId = -2;
			this.context = context;
			this.pois = pois;
		}
		
		public int getCheckedPoiId() {
			return checkedId;
		}
		
		/**
		 * Refreshes the rows, then sets the title from the matching POI. It is green by default,
		 * or orange with a warning from 300 upward: for example, 450 turns it orange with a
		 * warning line. An id that matches no POI leaves the title unchanged.
		 */
		public void setCheckedPoi(int checkedId) {
			this.checkedId = checkedId;
    		notifyDataSetChanged();
    		// update title
    		for(final Poi p:pois) {
    			if(p.getId() == checkedId) {
    				String text = p.getTitle();
    				int color = Color.parseColor("#409a3e");
    				if(p.getDistanceToPicture() >= MAX_DISTANCE_BETWEEN_POI_AND_PHOTO) {
    					color = getResources().getColor(R.color.orange_zalribex);
    					text += "\n"+getString(R.string.trip_destinationPicker_WarningPhotoFarFromPoi, Utils.getDistanceInMeters(getActivity(), p.getDistanceToPicture()));
    				}
    				tvDestination.setText(text);
    				tvDestination.setTextColor(color);
    			}
    		}
		}
		
		public void refreshDistance() {
			// Refresh distance between POI and location of the image
    		for(Poi p:pois) {
    			// -1 marks an unknown distance: the isolated entry, no location yet, or invalid
    			// coordinates on either side.
    			if(currentBestLocation == null || p.getId() == -1 || !Utils.isLocationValid(p) || !Utils.isLocationValid(currentBestLocation)) p.setDistanceToPicture(-1);
    			else {
    				float[] result = new float[2];
    				Location.distanceBetween(currentBestLocation.getLatitude(), currentBestLocation.getLongitude(), p.getLatitude(), p.getLongitude(), result);
    				// Element 0 of the result array is the distance in meters.
    				p.setDistanceToPicture(result[0]);
    			}
    		}
    		notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pois.size();
		}

		@Override
		public Object getItem(int position) {
			return pois.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are POI ids, so the isolated entry reports -1.
			return pois.get(position).getId();
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the tag. The click listener is
		 * reattached on each bind because a recycled row may now show a different POI.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;    
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_destination, null);
				holder.textViewPoiName = (TextView) convertView.findViewById(R.id.textViewPoiName);
				holder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
				holder.textViewDistance= (TextView) convertView.findViewById(R.id.textViewDistance);
				holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox);
				// A focusable or clickable checkbox would take the tap away from the row listener
				// below.
				holder.cb.setFocusable(false);
				holder.cb.setClickable(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Poi p = pois.get(position);
			holder.textViewPoiName.setText(p.getTitle());
			if(p.getId()!=-1) {
				holder.textViewDate.setVisibility(View.VISIBLE);
				holder.textViewDistance.setVisibility(View.VISIBLE);
				// A finished POI shows its start and end as HH:mm; an open one shows the pending
				// string.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				if(p.getEndDate() > 0) {
					holder.textViewDate.setText(getResources().getString(R.string.trip_cell_info_done, sdf.format(new Date(p.getStartDate())), sdf.format(new Date(p.getEndDate()))));
				} else {
					holder.textViewDate.setText(R.string.trip_cell_info_pending);
				}
				// Distance is shown only when a location is known and the distance is not
				// negative.
				if(currentBestLocation != null && p.getDistanceToPicture() >= 0) {
					int color = Color.parseColor("#409a3e");
					if(p.getDistanceToPicture() >= MAX_DISTANCE_BETWEEN_POI_AND_PHOTO) {
						color = getResources().getColor(R.color.orange_zalribex);
					} else if(p.getDistanceToPicture() == -1) color = Color.WHITE;
					
					holder.textViewDistance.setText(Utils.getDistanceInMeters(getActivity(),p.getDistanceToPicture()));
					holder.textViewDistance.setTextColor(color);
				} else {
					holder.textViewDistance.setText(""); // do not display distance
				}
			} else {
				holder.textViewDate.setVisibility(View.GONE);
				holder.textViewDistance.setVisibility(View.GONE);
			}
			
			holder.cb.setChecked(checkedId == p.getId());
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the selected row again does nothing, so a selection cannot be
					// cleared. The toast test is strict: exactly 300 turns orange in setCheckedPoi
					// but shows no toast.
					if(checkedId != p.getId()) {
						setCheckedPoi(p.getId());
						int distance = distanceBetween(p);
						if(distance > PhotoEditionFragment.MAX_DISTANCE_BETWEEN_POI_AND_PHOTO) {
							Utils.showCustomToast(context, getResources().getString(R.string.trip_destinationPicker_WarningPhotoFarFromPoi, Utils.getDistanceInMeters(context, distance)), Toast.LENGTH_LONG);
						}
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * Returns -1 when the distance is unknown; otherwise truncates to whole meters, so 299.9
		 * becomes 299.
		 */
		private int distanceBetween(Poi p) {
			int distance = -1;
			if(currentBestLocation == null || !Utils.isLocationValid(p)) distance = -1;
			else {
				float[] result = new float[1];
				Location.distanceBetween(currentBestLocation.getLatitude(), currentBestLocation.getLongitude(), p.getLatitude(), p.getLongitude(), result);
				distance = (int) result[0];
			}
			
			return distance;
		}
	}
	
	/**
	 * Caches each row's child views so getView avoids repeated findViewById calls.
	 */
	public static class ViewHolder {
		public TextView textViewPoiName;
		public TextView textViewDate;
		public TextView textViewDistance;
		public CheckBox cb;
	}
	
	@Override
	public void receiveMoreAccurateLocation(Location location) {
		// A null location is ignored, keeping the previous one; each accepted location recomputes
		// all distances.
		if(location!=null) {
			currentBestLocation = location;
			adapter.refreshDistance();
		}
	}

	@Override
	public void onNewTrackPoint(TrackPoint trackPoint) {
		// NOP
	}
	
	@Override public void onStart() {
		super.onStart();
	}

	/**
	 * Stops and unregisters GPS even in edit mode, where it was never started.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		GPSManager.getInstance().stopReceiveLocation();
		GPSManager.getInstance().removeObserver(this);
	}
		
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the new-POI screen returns OK, this screen also finishes with OK but no data; any
        // other result keeps it open.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == RESULT_NEW_POI) {
            	getActivity().setResult(Activity.RESULT_OK);
            	getActivity().finish();
            }
        }
    }
}
