/*
 * Full-screen pager over one poi's photos, built on ImageViewerFragment, with quick actions to
 * change privacy, delete, edit or caption the current photo, and up/down action items to move
 * between pois. Pois come from the arguments and are filtered to those with at least one photo.
 * The starting poi is located by photo id, and its photo list becomes items before the
 * superclass's onActivityCreated runs. Each change is saved through insertPhoto, then updateInfos
 * refreshes the buttons. After the editor returns OK, the poi list is rebuilt from a Timeline of
 * the journal and reloadPhotos re-reads items.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.adapters.ImageViewerPagerAdapter;
import com.zalribex.android.adapters.PhotoViewerPagerAdapter;
import com.zalribex.android.fragments.ImageViewerFragment;
import com.zalribex.android.journal.activities.PhotoEditionActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.android.journal.model.timeline.Timeline;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class PhotoViewerFragment extends ImageViewerFragment<Photo> {
	
	private static final int RESULT_PHOTO_EDIT = 42;
	/**
	 * Action ids for qaMore, matched by the switch in its click listener.
	 */
	private static final int QUICK_ACTION_DELETE = 0;
	private static final int QUICK_ACTION_EDIT = 1;
	private static final int QUICK_ACTION_COMMENT = 2;
	private ImageView btnMore;
	private ImageView btnPrivacy;
	private QuickAction qaMore;
	private QuickAction qaPrivacy;
	/**
	 * Only pois with at least one photo; actualPoiPosition indexes this list, not the argument
	 * list.
	 */
	private ArrayList<Poi> pois;
	private int actualPoiPosition;
	private Photo photoBeforeEdit;
	private Journal journal;
	private ActionItem aiPrivate;
	private ActionItem aiRestricted;
	private ActionItem aiPublic;
	
	public static PhotoViewerFragment newInstance(Bundle args) {
		PhotoViewerFragment f = new PhotoViewerFragment();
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
		
		qaMore = new QuickAction(getActivity(), QuickAction.HORIZONTAL);
		qaMore.addActionItem(new ActionItem(QUICK_ACTION_DELETE, null, getResources().getDrawable(R.drawable.ab_icon_delete)));
		qaMore.addActionItem(new ActionItem(QUICK_ACTION_EDIT, null, getResources().getDrawable(R.drawable.ab_icon_edit)));
		qaMore.addActionItem(new ActionItem(QUICK_ACTION_COMMENT, null, getResources().getDrawable(R.drawable.ab_icon_comment)));
		
		qaPrivacy = new QuickAction(getActivity(), QuickAction.VERTICAL);
		
		// Each privacy item uses its Privacy id as the action id, so the click listener turns it
		// back with Privacy.fromValue.
		aiPrivate = new ActionItem(Privacy.PRIVATE.getPrivacyId(), getResources().getString(R.string.poi_photo_privacy_1), getResources().getDrawable(R.drawable.ab_icon_private));
		aiRestricted = new ActionItem(Privacy.RESTRICTED.getPrivacyId(), getResources().getString(R.string.poi_photo_privacy_2), getResources().getDrawable(R.drawable.ab_icon_restricted));
		aiPublic = new ActionItem(Privacy.PUBLIC.getPrivacyId(), getResources().getString(R.string.poi_photo_privacy_0), getResources().getDrawable(R.drawable.ab_icon_public));
		
		qaPrivacy.addActionItem(aiPrivate);
		qaPrivacy.addActionItem(aiRestricted);
		qaPrivacy.addActionItem(aiPublic);
		
		journal = (Journal) getArguments().get(Constants.BUNDLE_JOURNAL);
		
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qaMore.show(v);
			}
			
		});
		
		btnPrivacy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qaPrivacy.show(v);
			}
			
		});
		
		qaPrivacy.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Applies the chosen privacy to the photo on screen, saves it, and redraws the
				// privacy icon.
				items.get(actualViewPagerPosition).setPrivacy(Privacy.fromValue(actionId));
				insertPhoto();
				updateInfos(actualViewPagerPosition);
				
			}
		});
		
		qaMore.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				switch (actionId) {
				case QUICK_ACTION_DELETE:
					
					AlertDialog.Builder builder = Utils.createDialog(getActivity(), getResources().getString(R.string.poi_gallery_deletePicture_Title), getResources().getString(R.string.poi_gallery_deletePicture_Message));
					builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	Photo p = items.get(actualViewPagerPosition);
			            	// The photo is removed from the database first, then from items.
			            	// reloadPhotos then re-reads the current poi's list and refreshes the
			            	// adapter and title.
			            	getDBHelper().removePhoto(p, false, getActivity());
							items.remove(actualViewPagerPosition);
							reloadPhotos();
			            }
			        });
					AlertDialog alert = builder.create();
					alert.show();
					break;
				case QUICK_ACTION_EDIT:
					// The editor is allowed to move the photo to another poi (BUNDLE_CHANGE_POI
					// true), which is why an OK result rebuilds the whole poi list.
					photoBeforeEdit = items.get(actualViewPagerPosition);
					Intent i = new Intent(getActivity(), PhotoEditionActivity.class);
					i.putExtra(Constants.BUNDLE_JOURNAL, journal);
					i.putExtra(Constants.BUNDLE_PHOTO, photoBeforeEdit);
					i.putExtra(Constants.BUNDLE_EDITION, true);
					i.putExtra(Constants.BUNDLE_CHANGE_POI, true);
					startActivityForResult(i, RESULT_PHOTO_EDIT);
					break;
				case QUICK_ACTION_COMMENT:
					final Photo p = items.get(actualViewPagerPosition);
					View layoutComment = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edittext, null);
					layoutComment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					final EditText edt = (EditText) layoutComment.findViewById(R.id.editText);
					// The existing caption is shown trimmed; it must be non-null here.
					edt.setText(p.getCaption().trim());
					final AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
					builder2.setView(layoutComment);
					builder2.setPositiveButton(getResources().getText(R.string.common_Ok), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	p.setCaption(Utils.getTextFromEditText(edt));
			            	insertPhoto();
			            	updateInfos(actualViewPagerPosition);
			            }
			        });
					builder2.setNeutralButton(getResources().getText(R.string.common_Cancel), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            }
					});
					
					final AlertDialog alertDialog = builder2.create();
					alertDialog.show();
					
					// Forces the soft keyboard open once the caption field gains focus, so the
					// user can type without tapping again.
					edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								alertDialog.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}
						}
					});
					break;
				}
			}
		});
		
		ArrayList<Poi> poisTemp = (ArrayList<Poi>) getArguments().get(Constants.BUNDLE_POIS);
		pois = new ArrayList<Poi>();
		// Pois whose photo list was not loaded get it from the database; pois left empty are
		// dropped, so paging never lands on a poi without photos.
		for (Poi p : poisTemp) {
			if(p.getPhotos() == null)
				p.setPhotos(getDBHelper().getPhotos(p));
			if(p.getPhotos().size() > 0)
				pois.add(p);
		}
		// The starting poi must survive the filter and contain the photo with the passed id
		// (default -1). items is set from that poi before the superclass's onActivityCreated runs.
		actualPoiPosition = getPoiPosition((Poi) getArguments().get(Constants.BUNDLE_POI), getArguments().getInt(Constants.BUNDLE_PHOTO_ID, -1));
		items = pois.get(actualPoiPosition).getPhotos();
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		btnPrivacy = (ImageView) v.findViewById(R.id.buttonPrivacy);
		btnMore = (ImageView) v.findViewById(R.id.buttonMore);
		
		return v;
	}
	
	@Override
	protected void updateInfos(int position) {
		super.updateInfos(position);
		
		// A valid position shows both buttons and picks the icon: PUBLIC gives the public icon,
		// RESTRICTED the restricted one, and anything else the private one. An empty list hides
		// them. A non-empty list with an out-of-range position leaves them as they were.
		int nbPhotos = items.size();
		if(position >= 0 && position < nbPhotos) {
			btnPrivacy.setVisibility(View.VISIBLE);
			btnMore.setVisibility(View.VISIBLE);
			
			btnPrivacy.setImageResource(items.get(position).getPrivacy() == Privacy.PUBLIC ? R.drawable.ab_icon_public : items.get(position).getPrivacy() == Privacy.RESTRICTED ? R.drawable.ab_icon_restricted : R.drawable.ab_icon_private);
		}
		else if(nbPhotos == 0) {
			btnPrivacy.setVisibility(View.INVISIBLE);
			btnMore.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Falls back to the first poi when the index is out of range, such as -1 or after the list
	 * shrinks; pois must not be empty.
	 */
	private Poi getActualPoi() {
		return actualPoiPosition >= 0 && actualPoiPosition < pois.size() ? pois.get(actualPoiPosition) : pois.get(0);
	}
	
	private void insertPhoto() {
		getDBHelper().insertOrUpdatePhoto(items.get(actualViewPagerPosition), false);
	}
	
	/**
	 * Walks pois by index, matching the poi by id and then the photo by id inside it. For pois [A,
	 * B] with photo 7 in B, asking for (B, 7) returns 1. A poi match without the photo keeps
	 * searching, and -1 means no match.
	 */
	private int getPoiPosition(Poi poi, long photoId) {
		int i = 0;
		for (Poi p : pois) {
			if(p.getId() == poi.getId())
				for (Photo photo : p.getPhotos()) {
					if(photo.getId() == photoId)
						return i;				
				}
			
			i++;
		}
		return -1;
	}
	
	/**
	 * The adapter may not exist yet, so the refresh is skipped in that case. Title and buttons are
	 * still updated.
	 */
	protected void reloadPhotos() {
		items = getActualPoi().getPhotos();
		
		if(adapter != null)
			adapter.refresh(items);
		setActionBarTitle(getActionBarTitle());
		updateInfos(actualViewPagerPosition);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == RESULT_PHOTO_EDIT && resultCode == Activity.RESULT_OK) {

			// Unlike the first load, photo lists are not fetched here; the Timeline's pois must
			// already carry them. actualPoiPosition is kept, and getActualPoi falls back to the
			// first poi if the list became shorter.
			Timeline t = new Timeline(journal);
			t.refreshDays(getActivity());
			ArrayList<Poi> poisTemp = t.getPois(getActivity());
			pois = new ArrayList<Poi>();
			for (Poi p : poisTemp) {
				if(p.getPhotos().size() > 0)
					pois.add(p);
			}
			reloadPhotos();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.add(0, R.id.action_bar_up, 0, null).setIcon(R.drawable.arrow_white_up).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.action_bar_down, 0, null).setIcon(R.drawable.arrow_white_down).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.action_bar_down) {
			// Moves to the next or previous poi only within the bounds of pois, then shows that
			// poi's first photo.
			if(actualPoiPosition < pois.size() - 1) {
				actualPoiPosition++;
				reloadPhotos();
				vpPhoto.setCurrentItem(0);
			}
		}
		else if (item.getItemId() == R.id.action_bar_up) {
			if(actualPoiPosition > 0) {
				actualPoiPosition--;
				reloadPhotos();
				vpPhoto.setCurrentItem(0);
			}
		}
		else
			return super.onOptionsItemSelected(item);
		
		return true;
	}

	@Override
	public String getActionBarTitle() {
		// The action bar shows the current poi's title, updated by each reloadPhotos call.
		return getActualPoi().getTitle();
	}

	@Override
	public String getCaption(Photo item) {
		return item.getCaption();
	}

	@Override
	public ImageViewerPagerAdapter<Photo> getAdapter() {
		// The pager adapter wraps items and the superclass's ivListener.
		return new PhotoViewerPagerAdapter(getActivity(), items, ivListener);
	}
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photo_viewer, null);
	}
	
}
