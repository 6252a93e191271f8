/*
 * Shows a grid of photos in one of three modes read from the arguments: choosing the journal's
 * main photo, choosing an isolated photo to attach to the poi, or browsing the poi's own photos.
 * In the first two modes a tap writes to the database and finishes the activity. In browse mode a
 * tap opens the photo editor, and a camera action offers camera capture, gallery import or the
 * isolated-photo picker. onActivityResult and the gallery-import event reload the adapter from the
 * poi's photos. onCreateView must run before onActivityCreated, because the latter uses gvPhotos.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.adapters.PhotoGridAdapter;
import com.zalribex.android.api.tasks.ImportGalleryPhotosTask;
import com.zalribex.android.events.GalleryImportFinishedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.GalleryActivity;
import com.zalribex.android.journal.activities.PhotoEditionActivity;
import com.zalribex.android.journal.activities.PhotoGridActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.SyncStatus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridFragment extends BaseFragment {
	
	/**
	 * Mode flags read from the arguments; when both are true, mainPhoto wins because it is tested
	 * first in onActivityCreated and onItemClick.
	 */
	private boolean mainPhoto;
	private boolean isolatedPhotos;
	private GridView gvPhotos;
	private Poi poi;
	private Journal journal;
	private PhotoGridAdapter adapter;
	/**
	 * Request codes for startActivityForResult; each launch uses a distinct value so
	 * onActivityResult can tell which screen returned.
	 */
	private static final int RESULT_GALLERY = 101;
	private static final int RESULT_CAMERA = 1001;
	private static final int RESULT_ISOLATED_PHOTOS = 42;
	private static final int RESULT_PHOTO_EDIT = 1234;
	/**
	 * Path handed to the camera launch, kept (also in the saved instance state) so the camera result
	 * can either build a photo from it or delete the file.
	 */
	private String photoPath;
	
	public static PhotoGridFragment newInstance(Bundle args) {
		PhotoGridFragment f = new PhotoGridFragment();
		f.setArguments(args);  
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// The camera app may outlive this fragment (rotation, or the process killed meanwhile).
		if (savedInstanceState != null)
			photoPath = savedInstanceState.getString(Constants.BUNDLE_PHOTO_PATH);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(Constants.BUNDLE_PHOTO_PATH, photoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// The arguments must be present; newInstance is where they are set.
		Bundle args = getArguments();
		
		mainPhoto = args.getBoolean(Constants.BUNDLE_MAIN_PHOTO, false);
		isolatedPhotos = args.getBoolean(Constants.BUNDLE_ISOLATED_PHOTOS, false);
		poi = (Poi) args.get(Constants.BUNDLE_POI);
		journal = (Journal) args.getSerializable(Constants.BUNDLE_JOURNAL);
		
		ArrayList<Photo> photos;
		
		// Mode-specific menus call invalidateOptionsMenu because the menu may already have been
		// built while both flags still held their false defaults, which would show the camera
		// item; rebuilding it hides that item.
		if(mainPhoto) {
			photos = getDBHelper().getJournalPhotos(journal);
			getSherlockActivity().invalidateOptionsMenu();
			setActionBarTitle(R.string.trips_photoPicker_Title);
			Utils.setEmptyView(getActivity(), gvPhotos, R.string.trip_gallery_NoPhoto);
		}
		else if(isolatedPhotos) {
			photos = getDBHelper().getIsolatedPhotos(journal);
			getSherlockActivity().invalidateOptionsMenu();
			setActionBarTitle(R.string.trip_gallery_sectionTitles_IsolatedPictures);
			Utils.setEmptyView(getActivity(), gvPhotos, R.string.trip_gallery_NoIsolatedPhoto);
		}
		else {
			photos = getDBHelper().getPhotos(poi);
			setActionBarTitle(R.string.trip_gallery_sectionTitles_AllPictures);
			Utils.setEmptyView(getActivity(), gvPhotos, R.string.poi_gallery_NoPhoto);
		}
		
		adapter = new PhotoGridAdapter(getActivity(), photos);
		
		gvPhotos.setAdapter(adapter);
		
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Main-photo mode stores the tapped photo's id on the journal and marks the photo
				// PENDING_CHANGES before saving both, then closes the picker.
				if(mainPhoto) {
					Photo photo = (Photo) adapter.getItem(position);
					journal.setMainPhoto(photo.getId());
					getDBHelper().insertOrUpdateJournal(journal);
					
					photo.setSyncStatus(SyncStatus.PENDING_CHANGES);
					getDBHelper().insertOrUpdatePhoto(photo, false);
					
					getActivity().finish();
					
				}
				else {
					// Isolated mode attaches the tapped photo to this fragment's poi by setting
					// its poi id, then finishes without calling setResult.
					if(isolatedPhotos) {
						Photo photo = (Photo) adapter.getItem(position);
						photo.setPoiId(poi.getId());
						getDBHelper().insertOrUpdatePhoto(photo, false);
						getActivity().finish();
					} else {
					
						Intent i = new Intent(getActivity(), PhotoEditionActivity.class);
						i.putExtra(Constants.BUNDLE_JOURNAL, journal);
						i.putExtra(Constants.BUNDLE_PHOTO, (Photo) adapter.getItem(position));
						i.putExtra(Constants.BUNDLE_EDITION, true);
						i.putExtra(Constants.BUNDLE_CHANGE_POI, false);
						startActivityForResult(i, RESULT_PHOTO_EDIT);
					}
				}
			}
			
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is inflated with no parent; the fragment manager attaches the returned view.
		View v = inflater.inflate(R.layout.fragment_photo_grid, null);
		
		gvPhotos = (GridView) v.findViewById(R.id.gridViewPhotos);
		
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_ISOLATED_PHOTOS reloads whatever the result code is, since the isolated picker in
		// this fragment finishes without setting RESULT_OK.
		if ((requestCode == RESULT_PHOTO_EDIT && resultCode == Activity.RESULT_OK) || requestCode == RESULT_ISOLATED_PHOTOS) {
			
			ArrayList<Photo> photos = getDBHelper().getPhotos(poi);
			adapter.reloadData(photos);
		}
		else if (requestCode == RESULT_GALLERY && resultCode == Activity.RESULT_OK) {
			// A missing path array is ignored. The import runs asynchronously, and the grid
			// refreshes when GalleryImportFinishedEvent reaches onGalleryImportFinished.
			String[] paths = data.getStringArrayExtra(Constants.BUNDLE_PATH);
			if(paths != null) {
				ImportGalleryPhotosTask task = new ImportGalleryPhotosTask(getSherlockActivity(), paths , journal, poi);
				task.execute();
			}
		} else if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_OK) {
			// photoPath is the value stored when the camera was launched, or the value restored in
			// onCreate if the fragment was recreated meanwhile.
			PhotoUtils.handlePhotoResult(photoPath, journal, getActivity(),
					false);
			// Opens the editor on a new photo for this poi under RESULT_PHOTO_EDIT, so the grid
			// reloads when the editor returns OK.
			Intent editIntent = new Intent(getActivity(), PhotoEditionActivity.class);
			Photo p = new Photo();
			p.setPoiId(poi.getId());
			p.setPath(photoPath);
			p.setTimestamp(TimeUtils.getCurrentTimeInMillis());
			editIntent.putExtra(Constants.BUNDLE_PHOTO, p);
			editIntent.putExtra(Constants.BUNDLE_EDITION, false);
			editIntent.putExtra(Constants.BUNDLE_CHANGE_POI, false);
			editIntent.putExtra(Constants.BUNDLE_JOURNAL, journal);
			startActivityForResult(editIntent, RESULT_PHOTO_EDIT);

		} else if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_CANCELED) {
			// A cancelled capture removes the file prepared at photoPath, so no empty image is
			// left behind.
			PhotoUtils.deletePhoto(getActivity(), photoPath);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The camera action exists only in browse mode, since the pickers have nothing to add.
		if(!mainPhoto && !isolatedPhotos)
			menu.add(0, R.id.action_bar_camera, 0, null).setIcon(R.drawable.ab_icon_camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_bar_camera) {
			CharSequence[] items;
			// The third choice appears only when the journal has isolated photos. Dialog indexes
			// map directly to the switch cases 0, 1 and 2, so the order of this array must match
			// them.
			if(getDBHelper().getIsolatedPhotos(journal).size() != 0)
				items = new CharSequence[] {
					getText(R.string.camera_cameraMode_Photo),
					getText(R.string.camera_import_Albums),
					getText(R.string.trip_gallery_sectionTitles_IsolatedPictures) };
			else
				 items = new CharSequence[] {
						getText(R.string.camera_cameraMode_Photo),
						getText(R.string.camera_import_Albums) };

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Source :");
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						// The returned path is kept for onActivityResult and onSaveInstanceState.
						photoPath = PhotoUtils.launchCameraActivity(
								PhotoGridFragment.this, RESULT_CAMERA, journal);
						break;
					case 1:
						Intent intent = new Intent(getActivity(),
								GalleryActivity.class);
						startActivityForResult(intent, RESULT_GALLERY);
						break;
					case 2:
						Intent i = new Intent(getActivity(), PhotoGridActivity.class);
						i.putExtra(Constants.BUNDLE_ISOLATED_PHOTOS, true);
						i.putExtra(Constants.BUNDLE_JOURNAL, journal);
						i.putExtra(Constants.BUNDLE_POI, poi);
						startActivityForResult(i, RESULT_ISOLATED_PHOTOS);
					default:
						break;
					}
				}

			});

			AlertDialog alert = builder.create();
			alert.show();
		} else
			return super.onOptionsItemSelected(item);

		return true;
	}
	
	@Subscribe
	public void onGalleryImportFinished(GalleryImportFinishedEvent event) {
		// Import results go into the database, so the grid is rebuilt from a fresh query rather
		// than from the event.
		List<Photo> photos = getDBHelper().getPhotos(poi);
		adapter.reloadData(photos);
	}

}
