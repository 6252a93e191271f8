/*
 * Shows a subclass's items in a GridView and forwards taps to the subclass. The view is inflated
 * first, and the adapter is set only once the activity exists.
 */
package com.zalribex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalribex.android.R;
import com.zalribex.android.adapters.ImageGridAdapter;

import java.util.ArrayList;

/**
 * A grid of images. Subclasses set items before calling super.onActivityCreated, which builds
 * the grid from getAdapter.
 */
public abstract class GridFragment<T> extends BaseFragment {

	protected ArrayList<T> items;
	protected GridView gridView;

	public abstract ImageGridAdapter<T> getAdapter();

	public abstract void onGridItemClick(AdapterView<?> parent, View view, int position, long id);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent given, the layout params of the layout's root are not applied.
		View v = inflater.inflate(R.layout.fragment_grid, null);
		gridView = (GridView) v.findViewById(R.id.gridView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getAdapter is asked once, here, so items must already be set; a later change to items
		// needs the adapter to be told.
		gridView.setAdapter(getAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap goes to the subclass with the grid's own arguments.
				onGridItemClick(parent, view, position, id);
			}
		});
	}
}
