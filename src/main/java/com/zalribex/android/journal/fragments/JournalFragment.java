/*
 * Shows one journal as a screen with two parts: a slide-out panel of actions (record a GPS path,
 * take a photo, start or end a POI, write day notes, synchronize) and a timeline list of date
 * headers, day descriptions and POI sections. The journal comes from the fragment arguments. Each
 * onResume reloads it from the database, reads the open POI and the last saved location, and then
 * redraws the panel buttons and the timeline. Between onStart and onStop the fragment gets
 * GPSManager callbacks and holds a binding to LocationPollerService. Upload progress arrives
 * through UploadManager from onActivityCreated until onDestroy.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.TimelineTask;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.AccountsActivity;
import com.zalribex.android.activities.SubscribeActivity;
import com.zalribex.android.adapters.PhotoPagerAdapter;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.UploadManager;
import com.zalribex.android.api.tasks.UploadTask;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.DayDescriptionActivity;
import com.zalribex.android.journal.activities.JournalEditionActivity;
import com.zalribex.android.journal.activities.PhotoEditionActivity;
import com.zalribex.android.journal.activities.PoiEditionActivity;
import com.zalribex.android.journal.activities.SynchronizationActivity;
import com.zalribex.android.journal.activities.WorkingMapsActivity;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.SyncStatus;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.timeline.Timeline;
import com.zalribex.android.journal.model.timeline.TimelineDay;
import com.zalribex.android.journal.model.timeline.TimelineDaySection;
import com.zalribex.android.location.GPSManager;
import com.zalribex.android.location.LocationPollerService;
import com.zalribex.android.view.ListViewPager;
import com.zalribex.android.widgets.Panel;
import com.viewpagerindicator.CirclePageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implements both listener interfaces, so GPSManager and UploadManager call it directly with
 * location fixes and upload progress once it is registered as an observer.
 */
public class JournalFragment extends BaseFragment implements GPSManager.GPSListener, UploadTask.UploadListener
{
	private Panel panelMenu;
	private ProgressBar pbUpload;
	private LinearLayout llRecordPath;
	private LinearLayout llPicture;
	private LinearLayout llPoi;
	private LinearLayout llDayDescription;
	private Button btnSynchronization;

	private Journal journal;
	private ListViewPager lvTimeline;
	private TimelineAdapter adapter;
	private String photoPath;

	/**
	 * Built once from the journal in onCreateView. Every refreshTimeline call reuses it, and it is
	 * also handed to each PhotoPagerAdapter.
	 */
	private Timeline t;

	/**
	 * Arguments for refreshPanelRecordView. Any other value, such as the 0 used elsewhere, lets
	 * the button follow gps.isServiceRunning for this journal. These two override that check so
	 * the button flips as soon as startService or stopService has been called.
	 */
	private final static int FORCE_ON = 1;
	private final static int FORCE_OFF = 2;

	/**
	 * Request codes that onActivityResult uses to tell results apart. Results for RESULT_POI have
	 * no branch there.
	 */
	private final static int RESULT_PHOTO_EDIT = 117;
	private final static int RESULT_CAMERA = 42;
	private final static int RESULT_POI = 666;
	private final static int RESULT_JOURNAL_EDIT = 1337;

	private GPSManager gps = GPSManager.getInstance();

	/**
	 * Set only once onServiceConnected runs, so it is null until the binding completes. It is what
	 * gets passed to gps.stopService.
	 */
	private LocationPollerService mService;
	/**
	 * Guards unbindService, which Android rejects for a connection that is not bound. Both the
	 * stop-recording click and onStop check it and then clear it.
	 */
	private boolean mBound = false;

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Bound to LocationPollerService, cast the IBinder and get the service instance
			LocationPollerService.LocalBinder binder = (LocationPollerService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Only the flag is cleared here; mService keeps the last instance.
			mBound = false;
		}
	};

	/**
	 * Latest fix from receiveMoreAccurateLocation. While recording, null means the record button
	 * shows the searching text. It is cleared each time recording stops, so the next recording
	 * starts in the searching state.
	 */
	private Location currentBestLocation;

	/**
	 * The journal's open POI as read from the database, or null when none is open. It decides
	 * whether the POI button starts a new POI or ends this one.
	 */
	private Poi currentPoi;

	/**
	 * The arguments must hold the journal under Constants.BUNDLE_JOURNAL, because onCreateView
	 * reads it without a null check.
	 */
	public static JournalFragment newInstance(Bundle args)
	{
		JournalFragment f = new JournalFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this the settings item (edit or delete the journal) is never shown.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// photoPath is restored because the fragment can be recreated while the camera app is in
		// front. onActivityResult still needs the path to process or delete the file.
		if (savedInstanceState != null)
		{
			photoPath = savedInstanceState.getString(Constants.BUNDLE_PHOTO_PATH);
		}
		
		// Paired with removeObserver in onDestroy, so upload callbacks keep arriving while the
		// fragment is stopped.
		UploadManager.getInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the root's layout parameters are not taken from the
		// container.
		View v = inflater.inflate(R.layout.fragment_journal, null);

		// Retrieve widgets
		this.panelMenu = (Panel) v.findViewById(R.id.panelMenu);
		this.llRecordPath = (LinearLayout) v.findViewById(R.id.linearLayoutRecordMyPath);
		this.llPicture = (LinearLayout) v.findViewById(R.id.linearLayoutTakeAPhoto);
		this.llPoi = (LinearLayout) v.findViewById(R.id.linearLayoutAddAPlace);
		this.llDayDescription = (LinearLayout) v.findViewById(R.id.linearLayoutDayNotes);
		this.btnSynchronization = (Button) v.findViewById(R.id.buttonSynchronization);
		this.pbUpload = (ProgressBar) v.findViewById(R.id.progressBarUpload);
		this.lvTimeline = (ListViewPager) v.findViewById(R.id.listViewPois);

		// Retrieve the journal
		journal = (Journal) (getArguments().getSerializable(Constants.BUNDLE_JOURNAL));
		t = new Timeline(journal);

		setActionBarTitle(journal.getTitle());

		// Draws today's day-of-month onto the day-notes icon.
		writeDay((ImageView) llDayDescription.findViewById(R.id.ImageViewDayNotes));

		// Set the listener on the listview. It will just simulate a click on a timeline entry. 
		lvTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				v.performClick();
			}
		});

		llRecordPath.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// We start (or we have started) recording on this journal
				if (!gps.isServiceRunning(journal.getId()))
				{
					// This journal hasn't started the service
					if (gps.isServiceRunning()) // The service is already running for another journal
					{
						AlertDialog.Builder dialog =
							Utils.createDialog(getActivity(), getResources().getString(R.string.rec_stopconfirmation_Title),
									getResources().getString(R.string.rec_stopconfirmation_OtherTripMessage));
						dialog.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								gps.stopService(getActivity(), mService);
								// Clearing the fix makes the panel show searching until the new
								// recording reports its first location.
								currentBestLocation = null;

								// Start it for this journal
								gps.startService(getActivity(), journal);

								refreshPanelRecordView(FORCE_ON);
							}
						});

						dialog.create().show();
					}
					else
					// Launch the service
					{
						gps.startService(getActivity(), journal);
						refreshPanelRecordView(FORCE_ON);
					}
				}
				else
				{
					// Stopping also drops this fragment's BIND_AUTO_CREATE binding, so the binding
					// no longer keeps the service alive. Clearing mBound stops onStop from
					// unbinding a second time.
					gps.stopService(getActivity(), mService);
					currentBestLocation = null;
					if (mBound)
					{
						getActivity().unbindService(mConnection);
						mBound = false;
					}
					refreshPanelRecordView(FORCE_OFF);
				}
			}
		});

		llPicture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The returned path is kept in the field and in saved state because the camera
				// result carries no path. onActivityResult uses it either to process the photo or
				// to delete it.
				photoPath = PhotoUtils.launchCameraActivity(JournalFragment.this, RESULT_CAMERA, journal);
			}
		});

		llPoi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Read again from the database at click time instead of trusting the cached field,
				// so a POI ended elsewhere is not offered for ending again.
				currentPoi = JournalFragment.this.getDBHelper().getCurrentPoi(journal);

				if (currentPoi == null)
				{
					// So we start
					Intent i = new Intent(getActivity(), PoiEditionActivity.class);
					i.putExtra(Constants.BUNDLE_JOURNAL, journal);
					startActivityForResult(i, RESULT_POI);
				}
				else
				{
					AlertDialog.Builder builder =
						Utils.createDialog(getActivity(), getResources().getString(R.string.trip_endCurrentPoiConfirmation_Title),
								getResources().getString(R.string.trip_endCurrentPoiConfirmation_Message, currentPoi.getTitle()));

					// On confirmation the POI is ended in the database and the field is cleared.
					// The button and timeline are then redrawn, so the new end shows in the list.
					builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							JournalFragment.this.getDBHelper().endCurrentPoi(currentPoi);
							currentPoi = null;
							refreshPanelPoiView();
							refreshTimeline();
						}
					});

					builder.create().show();

				}

				// Runs as soon as the dialog is shown, before the user answers, so it reflects
				// currentPoi as just loaded. The Yes handler redraws again after ending the POI.
				refreshPanelPoiView();
			}
		});

		llDayDescription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), DayDescriptionActivity.class);
				i.putExtra(Constants.BUNDLE_JOURNAL, journal);
				startActivity(i);
			}
		});

		btnSynchronization.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Synchronization opens only when online and an account exists. With no account, a
				// dialog offers the login screen or the signup screen instead.
				if (Utils.isOnline(getActivity(), true))
				{
					if (ApiSession.accountExists(getActivity()))
					{
						Intent i = new Intent(getSherlockActivity(), SynchronizationActivity.class);
						i.putExtra(Constants.BUNDLE_JOURNAL, journal);
						startActivity(i);
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.accountAlertView_Title);
						builder.setMessage(R.string.accountAlertView_Message);

						builder.setPositiveButton(getResources().getText(R.string.accountAlertView_Login),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									startActivity(new Intent(getActivity(), AccountsActivity.class));
								}
							});

						builder.setNeutralButton(getResources().getText(R.string.accountAlertView_Signup),
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									startActivity(new Intent(getActivity(), SubscribeActivity.class));

								}
							});

						builder.create().show();
					}
				}
			}
		});

		panelMenu.setOnPanelListener(new Panel.OnPanelListener()
		{
			@Override
			public void onPanelOpened(Panel panel)
			{
			}

			@Override
			public void onPanelClosed(Panel panel)
			{

			}

			@Override
			public void onPanelOpening(Panel panel)
			{
				// The arrow turns 0 to 180 degrees while opening and -180 to 0 while closing.
				// FillAfter keeps the final angle, and the duration matches the panel's animation
				// so both finish together.
				RotateAnimation rotate =
					new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setFillAfter(true);
				rotate.setDuration(panel.getAnimationDuration());

				panel.findViewById(R.id.imageViewArrow).startAnimation(rotate);
			}

			@Override
			public void onPanelClosing(Panel panel)
			{
				RotateAnimation rotate =
					new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setFillAfter(true);
				rotate.setDuration(panel.getAnimationDuration());

				panel.findViewById(R.id.imageViewArrow).startAnimation(rotate);
			}
		});

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle toSave)
	{
		toSave.putString(Constants.BUNDLE_PHOTO_PATH, photoPath);
		// The path is put in the bundle before the superclass call so it is part of the saved
		// state.
		super.onSaveInstanceState(toSave);
	}

	/**
	 * The decoded resource cannot be drawn on, so it is copied to a mutable ARGB_8888 bitmap for
	 * the Canvas. The text is centred horizontally, its size is half the bitmap height, and its
	 * baseline sits at four fifths of the height. For a 100 px tall icon the text is 50 px with
	 * its baseline at y 80, and on the 7th of the month it reads 7.
	 */
	private void writeDay(ImageView ivDayDescription)
	{
		Bitmap bm =
			(BitmapFactory.decodeResource(getResources(), R.drawable.btn_trip_day)).copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.orange_zalribex));
		paint.setTextSize(bm.getHeight() / 2);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		Canvas canvas = new Canvas(bm);

		canvas.drawText(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), bm.getWidth() / 2,
			bm.getHeight() * 4 / 5, paint);
		ivDayDescription.setImageBitmap(bm);
	}

	/**
	 * The adapter is created once with an empty list. TimelineTask then builds the rows in the
	 * background while the empty view shows the wait message. When the task finishes the rows are
	 * swapped in and the empty text changes, so an empty journal shows the empty message rather
	 * than waiting forever.
	 */
	private void refreshTimeline()
	{
		if (adapter == null)
		{
			adapter = new TimelineAdapter(new ArrayList<Object>());
			lvTimeline.setAdapter(adapter);
		}

		Utils.setEmptyView(getActivity(), lvTimeline, R.string.trip_pois_WaitMessage);

		new TimelineTask(JournalFragment.this, t, new TimelineTask.TimelineListener()
		{
			@Override
			public void onTimelineRefreshed(ArrayList<Object> objects)
			{
				adapter.refreshData(objects);

				Utils.setEmptyView(getActivity(), lvTimeline, R.string.trip_EmptyMessage);
			}
		}).execute();

	}

	public void panelVisibility()
	{
		// Toggles the panel with animation; onBackPressed closes it without animation.
		panelMenu.setOpen(!panelMenu.isOpen(), true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// An icon-only item always shown in the action bar. onOptionsItemSelected matches it by
		// R.id.action_bar_edit.
		MenuItem item = menu.add(0, R.id.action_bar_edit, 0, null);
		item.setIcon(R.drawable.ab_icon_settings);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_bar_edit)
		{
			Intent i = new Intent(getActivity(), JournalEditionActivity.class);
			i.putExtra(Constants.BUNDLE_JOURNAL, journal);
			// A result code of 1 from this screen closes the hosting activity in onActivityResult.
			startActivityForResult(i, RESULT_JOURNAL_EDIT);
			getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Photo taken resultant
		if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_OK)
		{
			PhotoUtils.handlePhotoResult(photoPath, journal, getActivity(), false);

			Intent i = new Intent(getActivity(), PhotoEditionActivity.class);
			Photo p = new Photo();
			p.setPath(photoPath);
			p.setTimestamp(TimeUtils.getCurrentTimeInMillis());

			i.putExtra(Constants.BUNDLE_PHOTO, p);
			i.putExtra(Constants.BUNDLE_EDITION, false);
			i.putExtra(Constants.BUNDLE_CHANGE_POI, true);
			i.putExtra(Constants.BUNDLE_JOURNAL, journal);

			startActivityForResult(i, RESULT_PHOTO_EDIT);
		}
		else if ((requestCode == RESULT_CAMERA || requestCode == RESULT_PHOTO_EDIT) && resultCode == Activity.RESULT_CANCELED)
		{
			// We delete the photo that has been cancelled.
			PhotoUtils.deletePhoto(getActivity(), photoPath);
		}
		else if (resultCode == 1 && requestCode == RESULT_JOURNAL_EDIT)
		{
			getActivity().finish();
		}
	}

	private void refreshPanelRecordView(int force)
	{
		// Example: with FORCE_OFF the button shows the start state even if the running check still
		// reports true.
		boolean on = gps.isServiceRunning(journal.getId());

		if (force == FORCE_ON)
		{
			on = true;
		}
		else if (force == FORCE_OFF)
		{
			on = false;
		}

		ImageView iv = (ImageView) llRecordPath.findViewById(R.id.ImageViewRecordMyPath);
		TextView tv = (TextView) llRecordPath.findViewById(R.id.TextViewRecordMyPath);

		iv.setImageResource(on ? R.drawable.btn_trip_record_on : R.drawable.btn_trip_record_off);
		tv.setText(on ? R.string.trip_buttons_StopRecord : R.string.trip_buttons_StartRecord);

		// While recording with a fix, the accuracy is added on a second line after a plus-minus
		// sign. While recording with no fix, the whole text is replaced by the searching message.
		// When not recording, the fix is ignored.
		if (currentBestLocation != null && on)
		{
			tv.append("\n±" + Utils.getDistanceInMeters(getActivity(), currentBestLocation.getAccuracy()));
		}
		else if (currentBestLocation == null && on)
		{
			tv.setText(R.string.trip_buttons_SearchingRecord);
		}
	}

	private void refreshPanelPoiView()
	{
		ImageView iv = (ImageView) llPoi.findViewById(R.id.ImageViewAddAPlace);
		TextView tv = (TextView) llPoi.findViewById(R.id.TextViewAddAPlace);

		iv.setImageResource(currentPoi != null ? R.drawable.btn_trip_stop_poi : R.drawable.btn_trip_add_poi);
		// With an open POI the label is the stop text followed by a space and the POI title.
		tv.setText(currentPoi != null ? getResources().getString(R.string.trip_buttons_StopPoi) + " " + currentPoi.getTitle()
			: getResources().getString(R.string.trip_buttons_AddPoi));
	}

	@Override
	public boolean onBackPressed()
	{
		// An open panel is closed without animation and the press is consumed. Returning false
		// lets the host handle back as usual.
		if (panelMenu.isOpen())
		{
			panelMenu.setOpen(false, false);
			return true;
		}

		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Order matters: the open POI is loaded first for refreshPanelPoiView. The journal is then
		// refreshed so edits made in JournalEditionActivity reach the title. A SQLException is
		// only printed, and the previous journal data stays.
		currentPoi = this.getDBHelper().getCurrentPoi(journal);
		try
		{
			this.getDBHelper().getDaoJournal().refresh(journal);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		setActionBarTitle(journal.getTitle());

		// Seeds the fix from the service's static saved location, which may be null. This then
		// redraws the record button from the running check.
		receiveMoreAccurateLocation(LocationPollerService.savedLoc);
		refreshPanelRecordView(0);
		refreshPanelPoiView();
		refreshTimeline();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reversed in onStop. BIND_AUTO_CREATE creates the service if it is not running.
		GPSManager.getInstance().addObserver(this);

		// Bind to LocationPollerService
		Intent intent = new Intent(getActivity(), LocationPollerService.class);
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (mBound)
		{
			getActivity().unbindService(mConnection);
			mBound = false;
		}
		GPSManager.getInstance().removeObserver(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UploadManager.getInstance().removeObserver(this);
	}

	/**
	 * Rows are a mixed list: a String is a date header, a TimelineDay is a day description, and a
	 * TimelineDaySection is a POI with its photos. The view type comes from the object's class.
	 */
	private class TimelineAdapter extends BaseAdapter
	{
		private final static int TIMELINE_DATE = 0;
		private final static int TIMELINE_DAY_DESCRIPTION = 1;
		private final static int TIMELINE_POI = 2;

		private ArrayList<Object> objects;
		private LayoutInflater inflater;

		public TimelineAdapter(ArrayList<Object> objects)
		{
			super();
			this.objects = objects;
			this.inflater = LayoutInflater.from(getActivity());
		}

		/**
		 * Keeps the given list reference rather than copying it, then asks the list to redraw.
		 */
		public void refreshData(ArrayList<Object> objects)
		{
			this.objects = objects;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return objects.size();
		}

		@Override
		public Object getItem(int position)
		{
			return objects.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			Object item = getItem(position);

			// The mapping is String to 0, TimelineDay to 1 and TimelineDaySection to 2, matching
			// the constants above.
			return item instanceof String ? TIMELINE_DATE : (item instanceof TimelineDay ? TIMELINE_DAY_DESCRIPTION
				: item instanceof TimelineDaySection ? TIMELINE_POI : -1);
		}

		@Override
		public int getViewTypeCount()
		{
			// Matches the three row types, so ListView keeps a separate recycle pool per type and
			// a recycled convertView always has the layout for its type.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);
			ViewHolder holder;

			// A holder is made once per inflated row and stored as its tag; recycled rows reuse
			// it. Each type fills only the holder fields its layout has.
			if (convertView == null)
			{
				holder = new ViewHolder();
				switch (type)
				{
					case TIMELINE_DATE:
						convertView = inflater.inflate(R.layout.list_item_timeline_date, null);
						// The date layout stores its single text view in tvDayDescriptionTitle.
						holder.tvDayDescriptionTitle = (TextView) convertView.findViewById(R.id.textViewDate);
						break;
					case TIMELINE_DAY_DESCRIPTION:
						convertView = inflater.inflate(R.layout.list_item_timeline_day_description, null);
						holder.tvDayDescriptionTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
						holder.tvDayDescriptionDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
						holder.ivPath = (ImageView) convertView.findViewById(R.id.imageViewPath);
						break;
					case TIMELINE_POI:
						convertView = inflater.inflate(R.layout.list_item_timeline_poi, null);
						holder.tvPoiTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
						holder.tvPoiDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
						holder.ivCategory = (ImageView) convertView.findViewById(R.id.imageViewCategory);
						holder.ivSynchronisation = (ImageView) convertView.findViewById(R.id.imageViewSynchronisation);
						holder.vp = (ViewPager) convertView.findViewById(R.id.viewPager);
						holder.cpi = (CirclePageIndicator) convertView.findViewById(R.id.indicator);
				}

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			int syncResId;
			switch (type)
			{
				case TIMELINE_DATE:
					holder.tvDayDescriptionTitle.setText((String) objects.get(position));
					break;
				case TIMELINE_DAY_DESCRIPTION:
					final TimelineDay td = (TimelineDay) objects.get(position);
					// d is null when the day has no saved description. The row then shows the grey
					// placeholder, and a click creates a new description.
					final DayDescription d = td.getDayDescription();

					// It's empty if d is null or if both title and description are empty
					if (d != null)
					{
						holder.tvDayDescriptionTitle.setText(d.getTitle() == null ? "" : d.getTitle());
						if (d.getComment() == null || d.getComment().trim().equals(""))
						{
							holder.tvDayDescriptionDescription.setText(getResources().getString(R.string.trip_dayEdition_Placeholder));
							holder.tvDayDescriptionDescription.setTextColor(getResources().getColor(R.color.grey_hint));
						}
						else
						{
							holder.tvDayDescriptionDescription.setText(d.getComment());
							holder.tvDayDescriptionDescription.setTextColor(getResources()
								.getColor(R.color.selector_light_background));
						}
					}
					else
					{
						holder.tvDayDescriptionTitle.setText("");
						holder.tvDayDescriptionDescription.setText(getResources().getString(R.string.trip_dayEdition_Placeholder));
						holder.tvDayDescriptionDescription.setTextColor(getResources().getColor(R.color.grey_hint));
					}

					// Hide the title if there's not stuff
					if (holder.tvDayDescriptionTitle.getText().toString().trim().equals(""))
					{
						holder.tvDayDescriptionTitle.setVisibility(View.GONE);
					}
					else
					{
						holder.tvDayDescriptionTitle.setVisibility(View.VISIBLE);
					}

					// Activate the map button if there's at least one trackpoint in the timeline day
					if (td.hasTrackpoints())
					{
						holder.ivPath.setVisibility(View.VISIBLE);
						holder.ivPath.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (!Utils.isOnline(getActivity(), R.string.trip_onlineMapConfirmation_Title,
									R.string.trip_onlineMapConfirmation_Message, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent i = new Intent(getActivity(), WorkingMapsActivity.class);
											i.putExtra(Constants.BUNDLE_JOURNAL, journal);
											i.putExtra(Constants.BUNDLE_DAY, td.getStrDate());
											i.putExtra(Constants.BUNDLE_POIS, td.getPois());
											startActivity(i);
										}
									}))
								{
									Intent i = new Intent(getActivity(), WorkingMapsActivity.class);
									i.putExtra(Constants.BUNDLE_JOURNAL, journal);
									i.putExtra(Constants.BUNDLE_DAY, td.getStrDate());
									i.putExtra(Constants.BUNDLE_POIS, td.getPois());
									startActivity(i);
								}
							}
						});
					}
					else
					{
						holder.ivPath.setVisibility(View.GONE);
					}

					// Listeners are set again on every bind because rows are recycled. Each one
					// captures this position's td and d.
					convertView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent i = new Intent(getActivity(), DayDescriptionActivity.class);
							i.putExtra(Constants.BUNDLE_JOURNAL, journal);

							// If there is not such a description, just put an empty one with the current date.
							if (d == null)
							{
								// Gives the editor an empty description with the day's timestamp
								// and timezone, so a new entry is tied to the right day.
								DayDescription dd = new DayDescription();
								dd.setTimestamp(td.getTimestamp());
								dd.setTimeZone(td.getTimezone());

								i.putExtra(Constants.BUNDLE_DAY_DESCRIPTION, dd);
							}
							else
							{
								i.putExtra(Constants.BUNDLE_DAY_DESCRIPTION, d);
							}

							startActivity(i);
						}
					});
					break;
				case TIMELINE_POI:
					final TimelineDaySection tds = (TimelineDaySection) objects.get(position);

					Poi p = tds.getPoi();

					// A POI id of -1 marks the photos-without-POI group made by
					// createIsolatedPhotosPoi. Such a group always shows its comment, which is "",
					// in normal colour instead of the placeholder.
					boolean isolatedPhoto = p.getId() == -1;

					holder.tvPoiTitle.setText(p.getTitle());
					if (isolatedPhoto || p.getComment() != null && !p.getComment().trim().equals(""))
					{
						holder.tvPoiDescription.setText(p.getComment());
						holder.tvPoiDescription.setTextColor(getResources().getColor(R.color.start_light_gradient));
					}
					else
					{
						holder.tvPoiDescription.setText(getResources().getString(R.string.poi_edition_Comment) + "...");
						holder.tvPoiDescription.setTextColor(getResources().getColor(R.color.grey_hint));
					}

					// The pager adapter is created the first time a row view is bound. Later binds
					// of a recycled row reuse it and only swap in this POI through refreshData.
					if (holder.vp.getAdapter() == null)
					{
						holder.vp.setAdapter(new PhotoPagerAdapter(getActivity(), p.getPhotos(), journal, p, t, convertView, parent));
					}
					else
					{
						((PhotoPagerAdapter) holder.vp.getAdapter()).refreshData(p);
					}

					// Bind the viewpager to the view pager indicator
					holder.cpi.setViewPager(holder.vp);

					// With no photos both the pager and the dots are hidden. With 1 to 3 photos
					// only the pager shows. From 4 photos on the dots appear too, so 3 photos show
					// no dots and 4 do.
					if (p.getPhotos() == null || p.getPhotos().size() == 0)
					{
						holder.vp.setVisibility(View.GONE);
						holder.cpi.setVisibility(View.GONE);
					}
					else if (p.getPhotos().size() <= 3)
					{
						holder.vp.setVisibility(View.VISIBLE);
						holder.cpi.setVisibility(View.GONE);
					}
					else
					{
						holder.vp.setVisibility(View.VISIBLE);
						holder.cpi.setVisibility(View.VISIBLE);
					}

					if (!isolatedPhoto)
					{
						// For this POI, we set up a onClickListener so that you can edit the POI
						convertView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent i = new Intent(getActivity(), PoiEditionActivity.class);
								i.putExtra(Constants.BUNDLE_JOURNAL, journal);
								i.putExtra(Constants.BUNDLE_POI, tds.getPoi());

								startActivityForResult(i, RESULT_POI);
							}
						});

						// Only real POIs have a category icon; isolated groups clear theirs below.
						holder.ivCategory.setImageResource(p.getCategory().getDrawable());

						// Synchronization status: the first photo that isn't synchronized overrides the POI's status
						syncResId = 0;
						SyncStatus poiSyncStatus = p.getSyncStatus();

						if (p.getPhotos() != null)
						{
							for (Photo photo : p.getPhotos())
							{
								if (photo.getSyncStatus() != SyncStatus.SYNCHRONIZED)
								{
									poiSyncStatus = photo.getSyncStatus();
									break;
								}
							}
						}

						switch (poiSyncStatus)
						{
							case NEVER_SENT:
								syncResId = R.drawable.poi_status_pending;
								break;
							case SYNCHRONIZED:
								syncResId = R.drawable.poi_status_done;
								break;
							case PENDING_CHANGES:
								syncResId = R.drawable.poi_status_pending;
								break;
						}

						holder.ivSynchronisation.setImageResource(syncResId);
					}
					else
					{
						// Clicking the entry clicks the first photo of the pager
						convertView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								((LinearLayout) holder.vp.getChildAt(0)).getChildAt(0).performClick();
							}
						});

						// Clears the icons a recycled view may still show from a real POI.
						holder.ivCategory.setImageBitmap(null);
						holder.ivSynchronisation.setImageBitmap(null);
					}

					break;
			}

			return convertView;
		}
	}

	/*
	 * Service stuff
	 */
	@Override
	public void receiveMoreAccurateLocation(Location location)
	{
		currentBestLocation = location;
		refreshPanelRecordView(0);
	}

	@Override
	public void onNewTrackPoint(TrackPoint p)
	{
		// do nothing
	}

	@Override
	public void onMessage(String message)
	{
		// do nothing
	}

	/**
	 * Builds an in-memory POI that is never saved, holding a section's loose photos. Its id is -1,
	 * which is the marker getView checks, with an empty comment, a localized title, and the
	 * section's start time and timezone.
	 */
	public Poi createIsolatedPhotosPoi(TimelineDaySection tds)
	{
		Poi p = new Poi();
		p.setComment("");
		p.setId(-1);
		p.setPhotos(tds.getPhotos());
		p.setTitle(getResources().getString(R.string.trip_IsolatedPhotos));
		p.setStartDate(tds.getTimestamp());
		p.setStartDateTimeZone(tds.getTimezone());

		return p;
	}

	/**
	 * Compares day-of-year and year in the default timezone. For example, 23:00 and 01:00 the next
	 * morning share a year but not a day, so the result is false.
	 */
	public boolean isSameDay(long timestamp1, long timestamp2)
	{
		GregorianCalendar d1 = new GregorianCalendar();
		GregorianCalendar d2 = new GregorianCalendar();

		d1.setTime(new Date(timestamp1));
		d2.setTime(new Date(timestamp2));

		return d1.get(GregorianCalendar.DAY_OF_YEAR) == d2.get(GregorianCalendar.DAY_OF_YEAR)
			&& d1.get(GregorianCalendar.YEAR) == d2.get(GregorianCalendar.YEAR);
	}

	/**
	 * One holder type serves all three row layouts. Each layout fills only the fields it has, and
	 * the rest stay null.
	 */
	public static class ViewHolder
	{
		public ImageView ivCategory;
		public TextView tvPoiTitle;
		public TextView tvPoiDescription;
		public TextView tvDayDescriptionTitle;
		public TextView tvDayDescriptionDescription;
		public TextView tvDate;
		public ImageView ivPath;
		public ViewPager vp;
		public ImageView ivSynchronisation;
		public CirclePageIndicator cpi;
	}

	@Override
	public void onProgress(int progress)
	{
		// The first progress update makes the bar visible; onUploadFinish hides it.
		pbUpload.setVisibility(View.VISIBLE);
		pbUpload.setProgress(progress);
	}

	@Override
	public void onUploadFinish(boolean success)
	{
		// The timeline is redrawn whether or not the upload succeeded, so the sync status icons
		// match the new state.
		pbUpload.setVisibility(View.GONE);

		refreshTimeline();
	}
}
