/*
 * Lets the user pick several photos from the device gallery and returns their paths to the calling
 * activity. Loading starts in onActivityCreated through LoadGalleryPhotosTask. The photos arrive
 * as a GalleryLoadingFinishedEvent in onGalleryLoadingFinished, which builds the adapter and opens
 * an action mode whose title and Add item follow the selection. Grid taps toggle a photo in the
 * adapter, show or hide its highlight and refresh the action mode. Closing the action mode
 * finishes the activity.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.adapters.PhotoGalleryAdapter;
import com.zalribex.android.api.tasks.LoadGalleryPhotosTask;
import com.zalribex.android.events.GalleryLoadingFinishedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.squareup.otto.Subscribe;

public class GalleryFragment extends BaseFragment {
	
	private GridView gvPhotos;
	private ActionMode mode;
	private PhotoGalleryAdapter adapter;

	public static GalleryFragment newInstance(Bundle args) {
		GalleryFragment f = new GalleryFragment();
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
		
		// This runs in the background; its result is not returned here but reaches
		// onGalleryLoadingFinished as an event.
		new LoadGalleryPhotosTask(getSherlockActivity()).execute();
		
		gvPhotos.setSelector(R.drawable.selector_empty);
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				boolean checked = adapter.check(position);
				
				// Only rows on screen have child views, so the highlight and title change only
				// when the tapped position is visible. For example, with first visible position
				// 12, a tap on 15 uses child index 3.
				int start = gvPhotos.getFirstVisiblePosition();
				int end = gvPhotos.getLastVisiblePosition();
				if (position >= start && position <= end) {
				      int index = position-start;
				      
				      // The second child of each cell's layout is taken as the highlight overlay.
				      ImageView ivHighlight = (ImageView) ((RelativeLayout)gvPhotos.getChildAt(index)).getChildAt(1);
				      ivHighlight.setVisibility(checked ? View.VISIBLE : View.GONE);
				      
				      mode.setTitle(getString(R.string.camera_import_PickPhotos)+" ("+adapter.getCheckedItems().length+")");
				}
				
				// Makes the action mode run onPrepareActionMode again, so the Add item follows the
				// new checked count.
				mode.invalidate();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_photo_grid, null);
		gvPhotos = (GridView) v.findViewById(R.id.gridViewPhotos);
		
		return v;
	}
	
	@Subscribe
	public void onGalleryLoadingFinished(GalleryLoadingFinishedEvent event) {
		adapter = new PhotoGalleryAdapter(getActivity(), event.getPhotos());
		gvPhotos.setAdapter(adapter);
		
		mode = getSherlockActivity().startActionMode(new ActionMode.Callback() {
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// The Add item is shown only while at least one photo is checked.
				if(adapter.getCheckedItems().length > 0)
					menu.getItem(0).setVisible(true);
				else
					menu.getItem(0).setVisible(false);
				
				return true;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Because this finishes the activity, any way of leaving the action mode closes
				// the picker.
				getSherlockActivity().finish();
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(0, R.id.action_bar_add, 0, R.string.common_Add).setIcon(R.drawable.ab_icon_plus).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				return true;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch(item.getItemId()) {
					case R.id.action_bar_add:
						String[] paths = adapter.getCheckedItems();
						
						Intent i = new Intent();								
						i.putExtra(Constants.BUNDLE_PATH, paths);
						
						getSherlockActivity().setResult(Activity.RESULT_OK, i);
						
						// The result is set before this call, so the activity closing through
						// onDestroyActionMode carries the checked paths.
						mode.finish();					
						break;
					default: break;
				}
				
				return true;
			}
		});
		mode.setTitle(getString(R.string.camera_import_PickPhotos));
	}
}
