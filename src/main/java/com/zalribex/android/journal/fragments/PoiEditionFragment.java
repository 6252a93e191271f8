/*
 * Edits an existing Poi of a Journal, or creates a new one, from form widgets and a GPS position.
 * onCreateView inflates the form and wires clicks that open the date, address, photo-grid and map
 * activities. onActivityCreated runs after it, reads the journal and the optional poi from the
 * arguments, and chooses edit or create mode. GPS fixes reach receiveMoreAccurateLocation and are
 * kept in currentBestLocation, while activity results are written back into the widgets and the
 * staged address. The save action validates the form, copies the widgets and the position into
 * poi, stores it through insertPoi and finishes the activity.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.AddressActivity;
import com.zalribex.android.journal.activities.DateActivity;
import com.zalribex.android.journal.activities.PhotoGridActivity;
import com.zalribex.android.journal.activities.WorkingMapsActivity;
import com.zalribex.android.journal.model.Adresse;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.location.GPSManager;
import com.zalribex.android.view.ItemClick;
import com.zalribex.android.view.ItemDate;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.android.view.ItemEditTextDialog;
import com.zalribex.android.view.ItemRating;
import com.zalribex.android.view.ItemSingleChoiceDialog;

import java.util.Calendar;

/**
 * Registered as a GPSManager observer in onActivityCreated and removed in onDestroy, so fixes are
 * only delivered while the fragment exists.
 */
public class PoiEditionFragment extends BaseFragment implements GPSManager.GPSListener {

    /**
     * Request codes that onActivityResult uses to tell the four sub-activities apart; their values
     * only need to be distinct.
     */
    public static final int RESULT_START_DATE = 1337;
	public static final int RESULT_END_DATE   = 42;
	public static final int RESULT_ADDRESS    = 117;
	public static final int RESULT_PHOTO      = 1111;

	/**
	 * Set only by receiveMoreAccurateLocation and only for a valid location; null at save time
	 * means the poi is stored with origin NO_POSITION.
	 */
	private Location currentBestLocation;

	/**
	 * Holds the address between the address activity and save; each address result replaces it
	 * with a new object.
	 */
	private Adresse adresse = null;

	private ItemEditText itemTitle;
	private ItemEditTextDialog itemComment;
	private ItemClick itemPictures;
	private ItemRating itemRating;
	private ItemSingleChoiceDialog itemCategory;
	private ItemDate itemStartDate;
	private ItemDate itemEndDate;
	private ItemClick itemAddress;

	private ProgressBar pbGPS;
	private TextView tvGPSPosition;
	private ImageView btnSearchFix;
	private ImageView btnShowPosition;

	/**
	 * True when the arguments carried a Poi; it controls the delete menu item, the back-press
	 * confirmation and the no-location warning on save.
	 */
	private boolean editionMode;

	/**
	 * Read by getGPSFix; GPS updates are requested only while this is true.
	 */
	private boolean wantAGPSFix = false;

	private Poi poi;
	private Journal journal;

	public static PoiEditionFragment newInstance(Bundle args) {
		PoiEditionFragment f = new PoiEditionFragment();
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

        GPSManager.getInstance().addObserver(this);

		// The journal comes from the arguments in both modes; save reads its id, so saving needs
		// it to be present.
		journal = (Journal) getArguments().get(Constants.BUNDLE_JOURNAL);
		poi = (Poi) getArguments().getSerializable(Constants.BUNDLE_POI);

		editionMode = (poi != null);

		// editionMode is only known here, so the menu is rebuilt for onCreateOptionsMenu to add or
		// omit the delete item.
		getSherlockActivity().invalidateOptionsMenu();

		adresse = new Adresse();

		if (editionMode) {
			setActionBarTitle(poi.getTitle());

			initFields();

			// In edit mode no fix is searched at first: the search button shows, and the stored
			// position is replaced only after the user confirms its dialog.
			updateSearchFixButtonVisibility(false);
		} else {
			poi = new Poi();
			poi.setId(-2);

			updateSearchFixButtonVisibility(true);

			// A new poi shows no photo item; only edit mode sets and shows the photo count.
			itemPictures.setVisibility(View.GONE);

			itemTitle.requestFocus(getActivity());
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.fragment_poi_edition, null);

		pbGPS  = (ProgressBar) v.findViewById(R.id.progressBarGPS);
		tvGPSPosition  = (TextView) v.findViewById(R.id.textViewGPSPosition);
		btnSearchFix   = (ImageView) v.findViewById(R.id.buttonSearchFix);
		btnShowPosition   = (ImageView) v.findViewById(R.id.buttonShowPosition);

		itemTitle      = (ItemEditText)v.findViewById(R.id.itemTitle);
		itemComment    = (ItemEditTextDialog)v.findViewById(R.id.itemComment);
		itemPictures   = (ItemClick)v.findViewById(R.id.itemPictures);
		itemRating     = (ItemRating)v.findViewById(R.id.itemRating);
		itemCategory   = (ItemSingleChoiceDialog)v.findViewById(R.id.itemCategory);
		itemStartDate  = (ItemDate)v.findViewById(R.id.itemStartDate);
		itemEndDate    = (ItemDate)v.findViewById(R.id.itemEndDate);
		itemAddress    = (ItemClick)v.findViewById(R.id.itemAddress);

		// The start date defaults to now; in edit mode initFields later overwrites it with the
		// stored date.
		itemStartDate.setDate(Calendar.getInstance());

		// Listeners
		itemStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A value <= 0 counts as unset and gives a null limit, so the picker gets no
				// bound; for example, with start 0 and end set, the picker opens on now with the
				// end date as its maximum.
				Calendar limitStartDate = (itemStartDate.getValue() <= 0) ? null : Calendar.getInstance();
				Calendar limitEndDate   = (itemEndDate.getValue()   <= 0) ? null : Calendar.getInstance();
				if(limitStartDate != null) {
					limitStartDate.setTimeInMillis(itemStartDate.getValue());
				}
				if(limitEndDate != null) {
					limitEndDate.setTimeInMillis(itemEndDate.getValue());
				}

				Intent i = new Intent(getActivity(), DateActivity.class);
				i.putExtra(Constants.BUNDLE_MAX_DATE, limitEndDate);
				i.putExtra(Constants.BUNDLE_ACTIVITY_TYPE, DateFragment.START_DATE);
				i.putExtra(Constants.BUNDLE_INITIAL_DATE, (limitStartDate==null ? Calendar.getInstance() : limitStartDate));
				i.putExtra(Constants.BUNDLE_POI, poi);
				startActivityForResult(i, RESULT_START_DATE);
			}
		});
		itemEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An end date in now mode cannot be picked.
				if(itemEndDate.isNowMode()) return;

				// Same limit rule as the start picker, but the start date becomes the minimum and
				// the end date (or now) the initial value.
				Calendar limitStartDate = (itemStartDate.getValue() <= 0) ? null : Calendar.getInstance();
				Calendar limitEndDate   = (itemEndDate.getValue()   <= 0) ? null : Calendar.getInstance();
				if(limitStartDate != null) {
					limitStartDate.setTimeInMillis(itemStartDate.getValue());
				}
				if(limitEndDate != null) {
					limitEndDate.setTimeInMillis(itemEndDate.getValue());
				}

				Intent i = new Intent(getActivity(), DateActivity.class);
				i.putExtra(Constants.BUNDLE_MIN_DATE, limitStartDate);
				i.putExtra(Constants.BUNDLE_ACTIVITY_TYPE, DateFragment.END_DATE);
				i.putExtra(Constants.BUNDLE_INITIAL_DATE, (limitEndDate==null ? Calendar.getInstance() : limitEndDate));
				i.putExtra(Constants.BUNDLE_POI, poi);
				startActivityForResult(i, RESULT_END_DATE);
			}
		});
		itemAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), AddressActivity.class);
				// The current staged address is sent so the address screen opens pre-filled.
				i.putExtra(Constants.BUNDLE_STREET_NUMBER, adresse.getAdrStreetNumber());
				i.putExtra(Constants.BUNDLE_STREET, adresse.getAdrStreet());
				i.putExtra(Constants.BUNDLE_CITY, adresse.getAdrCity());
				i.putExtra(Constants.BUNDLE_COUNTRY, adresse.getAdrCountryIso());
				startActivityForResult(i, RESULT_ADDRESS);
			}
		});
		btnSearchFix.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On confirmation, updateSearchFixButtonVisibility(true) swaps the button for the
				// progress bar and starts GPS, so a later fix overwrites the shown position.
				AlertDialog.Builder ad = Utils.createDialog(getActivity(), getText(R.string.poi_edition_iphoneGpsDeleteWarning_Title).toString(), getText(R.string.poi_edition_iphoneGpsDeleteWarning_OverwriteMessage).toString());
				ad.setPositiveButton(R.string.common_Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateSearchFixButtonVisibility(true);
					}
				});
				ad.create().show();
			}
		});
		btnShowPosition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The map opens only after Utils.isOnline lets the confirmation callback run; it
				// then shows a temporary poi built from the current form state.
				Utils.isOnline(getActivity(), R.string.poi_onlineMapConfirmation_Title, R.string.poi_onlineMapConfirmation_Message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getActivity(), WorkingMapsActivity.class);

						// On regarde quelle posision on teste
						Poi poiTemp = new Poi();
						// A fresh fix takes precedence over the coordinates stored in poi.
						if(currentBestLocation != null) {
							poiTemp.setLatitude(currentBestLocation.getLatitude());
							poiTemp.setLongitude(currentBestLocation.getLongitude());
						} else {
							poiTemp.setLatitude(poi.getLatitude());
							poiTemp.setLongitude(poi.getLongitude());
						}
						poiTemp.setTitle(itemTitle.getText());
						poiTemp.setCategory(Poi.Category.fromValue((int) itemCategory.getValue()));
						// On génère le poi temporaire 
						i.putExtra(Constants.BUNDLE_POI, poiTemp);
						startActivity(i);
					}
				});
			}
		});
		itemPictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(), PhotoGridActivity.class);
				i.putExtra(Constants.BUNDLE_JOURNAL, journal);
				i.putExtra(Constants.BUNDLE_POI, poi);
				startActivityForResult(i, RESULT_PHOTO);


			}
		});

		return v;
	}

	private void initFields(){

		// The stored position is sent through receiveMoreAccurateLocation, so it is displayed and,
		// if valid, becomes currentBestLocation; saving without a new fix then writes these
		// coordinates back with origin IPHONE.
		Location location = new Location("");
		location.setLatitude(poi.getLatitude());
		location.setLongitude(poi.getLongitude());
		location.setAccuracy(poi.getAccuracy());
		location.setAltitude(poi.getAltitude());

		receiveMoreAccurateLocation(location);

		//On aprtage les champs les plus simples
		itemTitle.setText(poi.getTitle());
		itemComment.setText(poi.getComment());
		itemCategory.setValue(poi.getCategory().getCategoryId());
		// The count here comes from the poi's own photo list; after the photo grid returns,
		// getPhotoNumber asks the database instead.
		itemPictures.setText(""+poi.getPhotos().size());
		itemRating.setValue(poi.getRating());

		//On cree les objet calendar avec le long de la date car ce sont des calendar que l'on donne aux item
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();

		startDate.setTimeInMillis(poi.getStartDate());
		endDate.setTimeInMillis(poi.getEndDate());

		itemStartDate.setDate(startDate);
		itemEndDate.setDate(endDate);

		// An index of -1 means the ISO code is not in the country list; the address item then
		// keeps its default text, but adresse still stores the code.
		int countryIndex = Utils.getCountryIndex(getActivity(), poi.getAdrCountryIso());
		if(countryIndex != -1) {
			itemAddress.setText(getResources().getStringArray(R.array.countries)[countryIndex]);
			itemAddress.setValue(countryIndex);
		}
		adresse.setAdrCity(poi.getAdrCity());
		adresse.setAdrCountryIso(poi.getAdrCountryIso());
		adresse.setAdrStreet(poi.getAdrStreet());
		adresse.setAdrStreetNumber(poi.getAdrStreetNumber());
		// A valid location has already made the button visible, and an invalid one leaves it
		// untouched, so it is hidden here.
		if(!Utils.isLocationValid(poi)) btnShowPosition.setVisibility(View.INVISIBLE);
	}

	/**
	 * Checks run in order and the first failure is reported in an error dialog; it returns false
	 * when either check fails.
	 */
	private boolean fieldsVerification() {
		String dialogTitle = getResources().getString(R.string.poi_edition_validationError_Title);
		String dialogMessage = null;

		//On verifie que le Titre a bien été saisie
		if(itemTitle.getText().trim().equals("")) {
			dialogMessage = getResources().getString(R.string.poi_edition_validationError_TitleMissing);

			//On verifie que la date de fin est bienpostérieurs à la date de début (logic n'est-ce pas ?? ;-p)
		} else if(itemEndDate.getValue() > 0 && itemStartDate.getDate().after(itemEndDate.getDate())) {
			dialogMessage = getResources().getString(R.string.poi_edition_validationError_IncoherantDate);
		}

		boolean validationSucess = true;
		if(dialogMessage != null) {
			validationSucess = false;
			Utils.createErrorDialog(getActivity(), dialogTitle, dialogMessage).create().show();
		}

		return validationSucess;
	}

	private void updateSearchFixButtonVisibility(final boolean wantAGpsFix) {
		this.wantAGPSFix = wantAGpsFix;
		// The search button and the progress bar are never visible together.
		btnSearchFix.setVisibility(wantAGpsFix ? View.INVISIBLE : View.VISIBLE);
		pbGPS.setVisibility(wantAGpsFix ? View.VISIBLE : View.INVISIBLE);

		// Passing false does not stop GPS; it only keeps getGPSFix from starting it.
		getGPSFix();
	}

	private void getGPSFix() {
		if(wantAGPSFix)
			GPSManager.getInstance().startReceiveLocation(getActivity());
	}
	private int getPhotoNumber() {
		// Asks the database, so photos added or removed in the grid are counted.
		return getDBHelper().getPhotos(poi).size();
	}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Date and address results are applied only with RESULT_OK; the photo-grid code is matched
		// in the branch for any other result code.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == RESULT_START_DATE) {
				final Calendar c = (Calendar) data.getExtras().get(Constants.BUNDLE_DATE);
				itemStartDate.setDate(c);
			} else if(requestCode == RESULT_END_DATE) {
				final Calendar c = (Calendar) data.getExtras().get(Constants.BUNDLE_DATE);
				itemEndDate.setDate(c);
			} else if(requestCode == RESULT_ADDRESS) {
				// A missing country extra gives -1, which leaves the address item text unchanged
				// and the new adresse without a country code.
				final int countryIndex = data.getExtras().getInt(Constants.BUNDLE_COUNTRY, -1);
				adresse = new Adresse();
				adresse.setAdrCity(data.getStringExtra(Constants.BUNDLE_CITY));
				adresse.setAdrStreet(data.getStringExtra(Constants.BUNDLE_STREET));
				adresse.setAdrStreetNumber(data.getStringExtra(Constants.BUNDLE_STREET_NUMBER));
				if(countryIndex != -1) {
					itemAddress.setText(getResources().getStringArray(R.array.countries)[countryIndex]);
					itemAddress.setValue(countryIndex);
					// The countries and countries_code arrays are read at the same index, so their
					// entries must stay in the same order.
					adresse.setAdrCountryIso(getResources().getStringArray(R.array.countries_code)[countryIndex]);
				}
			} 
		}else if (requestCode == RESULT_PHOTO){
			itemPictures.setText(""+getPhotoNumber());

		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Save is added in both modes; delete only in edit mode.
		menu.add(Menu.NONE, R.id.action_bar_save, 1, null).setIcon(R.drawable.ab_icon_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if(editionMode) {
			menu.add(Menu.NONE, R.id.action_bar_delete, Menu.NONE, null).setIcon(R.drawable.ab_icon_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_bar_save:
			if(fieldsVerification()) {
				if(currentBestLocation != null) {
					poi.setAccuracy(currentBestLocation.getAccuracy());
					poi.setAltitude(currentBestLocation.getAltitude());
					poi.setLatitude(currentBestLocation.getLatitude());
					poi.setLongitude(currentBestLocation.getLongitude());
					// Any available location is stored with origin IPHONE, including the stored
					// position reloaded by initFields.
					poi.setLocationOrigin(Poi.LocationOrigin.IPHONE);
				} else {
					poi.setLocationOrigin(Poi.LocationOrigin.NO_POSITION);
				}
				poi.setTitle(itemTitle.getText());
				// Both dates are saved with the single time zone read at save time, whatever zone
				// they were picked in.
				String timezone = TimeUtils.getTimezone();
				poi.setStartDate(itemStartDate.getValue());
				poi.setStartDateTimeZone(timezone);
				poi.setEndDate(itemEndDate.getValue());
				poi.setEndDateTimeZone(timezone);
				poi.setJournalId(journal.getId());
				poi.setComment(itemComment.getText());
				poi.setCategory(Poi.Category.fromValue((int) itemCategory.getValue()));
				poi.setRating((int) itemRating.getValue());
				if(adresse != null) {
					poi.setAdrCity(adresse.getAdrCity());
					poi.setAdrStreet(adresse.getAdrStreet());
					poi.setAdrStreetNumber(adresse.getAdrStreetNumber());
					poi.setAdrCountryIso(adresse.getAdrCountryIso());
				}

				// A new poi without a position needs an extra confirmation; dismissing the dialog
				// leaves the form open and nothing is stored.
				if(!editionMode && currentBestLocation == null) {
					// Le POI n'a pas de position connue.
					AlertDialog.Builder ad = Utils.createDialog(getActivity(), getResources().getString(R.string.poi_edition_validationWarning_Title),getResources().getString(R.string.poi_edition_validationWarning_NoLocation));
					ad.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							insertPoi();
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					});
					ad.create().show();
				} else {
					insertPoi();
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
			break;
		case R.id.action_bar_delete:
			// Confirm box
			AlertDialog.Builder builder = Utils.createDialog(getActivity(), getResources().getString(R.string.poi_edition_delete_Title), getResources().getString(R.string.poi_edition_delete_Message));
			builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getDBHelper().removePoi(poi, false, getActivity());
					// Result code telling the caller the POI was deleted
					getActivity().setResult(1);
					getActivity().finish();
				}
			});
			builder.create().show();
			break;
		default:
			break;
		}
		// Both handled items still fall through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	public void insertPoi(){
		// The poi is written first; the photo's poi id is read only after that write.
		getDBHelper().insertOrUpdatePoi(poi, false);
		// A photo passed in the arguments, if any, is attached to the saved poi.
		Photo photo = ((Photo) getArguments().getSerializable(Constants.BUNDLE_PHOTO));
		if(photo != null) {
			photo.setPoiId(poi.getId());
			getDBHelper().insertOrUpdatePhoto(photo, false);
		}
	}

	@Override
	public boolean onBackPressed() {
		// A new poi asks before its input is discarded; editing finishes straight away, and true
		// is always returned so the back press is consumed.
		if(!editionMode) {
			AlertDialog.Builder builder = Utils.createDialog(getActivity(), getResources().getString(R.string.poi_edition_cancelWarning_Title), getResources().getString(R.string.poi_edition_cancelWarning_CreateMessage));
			builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					getActivity().finish();
				}
			});
			builder.create().show();
		} else {
			getActivity().finish();
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the updates and drops this observer from the GPSManager singleton, so it no longer
		// calls back into a destroyed fragment.
		GPSManager.getInstance().stopReceiveLocation();
		GPSManager.getInstance().removeObserver(this);
	}



	/*
	 * GPS
	 */
	@Override
	public void receiveMoreAccurateLocation(final Location location) {
		// A null or invalid location only changes the text; currentBestLocation and the
		// show-position button keep their previous state.
		if(location == null || !Utils.isLocationValid(location)) {
			// On supprime les infos de position
			tvGPSPosition.setText(R.string.poi_edition_geolocalizing_NoLocalisation);
		} else {
			this.currentBestLocation = location;
			// Shows the coordinates to three decimals, followed by the accuracy as a distance.
			tvGPSPosition.setText("(" + Utils.formatDecimal(location.getLatitude(), 3) + ", " + Utils.formatDecimal(location.getLongitude(), 3) + ") ±" + Utils.getDistanceInMeters(getActivity(), location.getAccuracy()));
			btnShowPosition.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onNewTrackPoint(final TrackPoint trackPoint) {}

}
