/*
 * Shows a searchable list of Guide records, either the user's own (getMyGuides) or all guides in
 * the current guide language, with rows grouped under country headers. onCreateView must run
 * before onActivityCreated, because lvGuides is set there and setupAdapter, the click listener and
 * the adapter all use it. An EditText header typed into by the user drives the nested adapter's
 * filter, and each filter pass rebuilds the letter index used for fast scrolling. Otto @Subscribe
 * handlers forward download-progress and removal events to the adapter, which updates visible rows
 * in place or rebinds them.
 */
package com.zalribex.android.guide.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.SearchAdapter;
import com.zalribex.android.Utils;
import com.zalribex.android.api.tasks.GetContentGuideTask;
import com.zalribex.android.api.tasks.GetGuidesTask;
import com.zalribex.android.events.GuideDownloadProgressedEvent;
import com.zalribex.android.events.GuideRemovedEvent;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.guide.activities.GuideDescriptionActivity;
import com.zalribex.android.guide.activities.GuideHomeActivity;
import com.zalribex.android.guide.model.Guide;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GuidesListFragment extends BaseFragment{
	
	private ListView lvGuides;
	/**
	 * Stays null until setupAdapter runs, which is why both event handlers check it before use.
	 */
	private GuidesListAdapter adapter=null;
	private EditText edtSearch;
	/**
	 * Read from the arguments in onActivityCreated. It picks the data source, makes
	 * onGuidesUpdated a no-op, and decides whether a removed or failed guide is dropped from the
	 * list or only reloaded.
	 */
	private boolean myGuides=false;

	public GuidesListFragment(){
	}
	
	/**
	 * The arguments may carry Constants.BUNDLE_MY_GUIDES, and missing arguments mean the full
	 * list.
	 */
	public static GuidesListFragment newInstance(Bundle args){
		GuidesListFragment fragment = new GuidesListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		setActionBarTitle(R.string.guides_Title);

		// False when no arguments were set.
		myGuides=getArguments()!=null && getArguments().getBoolean(Constants.BUNDLE_MY_GUIDES,false);
		// Computed before the dialog so the anonymous listener can capture it; the task receives
		// whether the database has no guides yet for the current language.
		final boolean isThereGuides=getDBHelper().isThereGuides(Utils.getGuidesLang(getActivity()));
		if(myGuides){
			setupAdapter(getDBHelper().getMyGuides());
		}else if(adapter==null){
			// No adapter yet, so nothing is shown here; the list only gets an adapter once
			// onGuidesUpdated delivers guides.
			Utils.isOnline(getSherlockActivity(), R.string.common_Warning, R.string.guides_UpdateGuidesInternetWarning, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new GetGuidesTask(getActivity(), !isThereGuides).fire();				
				}
			});
		}else{
			// The adapter survived but the view is new, so its ListView has no adapter and
			// setupAdapter builds a fresh one from the database.
			setupAdapter(getDBHelper().getGuides(Utils.getGuidesLang(getActivity())));
		}
		
		lvGuides.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the search header
				Guide guide=adapter.getItem(position-1);
				
				// Clicks on a row whose guide is downloading are ignored.
				if(!GetContentGuideTask.getDownloadingGuides().contains(guide)){
					// A guide without content opens its description screen, and one with content
					// opens its home screen.
					if(guide.getContent()==null){
						Intent intent=new Intent(getActivity(),GuideDescriptionActivity.class);
						intent.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
						startActivity(intent);
					}else{
						Intent intent=new Intent(getActivity(), GuideHomeActivity.class);
						intent.putExtra(Constants.BUNDLE_GUIDE_ID, guide.getId());
						startActivity(intent);
					}
				}
			}
		});
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v=inflater.inflate(R.layout.fragment_guides_list, null);
		lvGuides=(ListView) v.findViewById(R.id.listViewGuides);
		return v;
	}
	
	private void setupAdapter(ArrayList<Guide> guides){		
		// A view made anew (the fragment kept) gets a new adapter and search header too.
		if(lvGuides.getAdapter()==null){
			adapter=new GuidesListAdapter(guides, getActivity());
			edtSearch=new EditText(getActivity());
			adapter.setEditText(edtSearch);
			// The header is added before setAdapter, which keeps it at position 0 as the click
			// listener and updateView assume.
			lvGuides.addHeaderView(edtSearch);
			lvGuides.setAdapter(adapter);
		}else{
			adapter.refresh(guides);
		}
	}
	
	@Override
	public void onGuidesUpdated(ArrayList<Guide> guides){
		if(!myGuides){
			setupAdapter(guides);
		}
	}
	
	@Subscribe
	public void onGuideDownloadProgressed(GuideDownloadProgressedEvent event){
		if(adapter!=null){
			adapter.onGuideDownloadProgressed(event.getGuide(), event.getPercentage(), event.getEtape());
		}
	}

	@Subscribe
	public void onGuideRemoved(GuideRemovedEvent event){
		if(adapter==null)
			return;
		// In my-guides mode the row disappears. Otherwise the entry is only reloaded from the
		// database and no redraw is requested.
		if(myGuides)
			adapter.removeGuide(event.getGuide());
		else
			adapter.refreshGuide(event.getGuide());
	}	
	
	/**
	 * Extends SearchAdapter, which holds allItems, filteredItems, filter and context. It also
	 * supplies the fast-scroll letter sections.
	 */
	private class GuidesListAdapter extends SearchAdapter<Guide> implements SectionIndexer {
		
		/**
		 * Maps the uppercase first letter of each ASCII country name to the first index where it
		 * appears; sections holds the same keys sorted.
		 */
		private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private String[] sections;
		/**
		 * Shared across calls and overwritten on every getView, so it only means something inside
		 * a single call.
		 */
		private ViewHolder holder;
		private AQuery listAq;
		
		/**
		 * Copies the given list into allItems, so the caller's list is not shared. filteredItems
		 * starts as a full copy of it.
		 */
		public GuidesListAdapter(ArrayList<Guide> guides, Context context){
			this.context=context;
			listAq=new AQuery(context);
			allItems=new ArrayList<Guide>();
			allItems.addAll(guides);
			filteredItems=new ArrayList<Guide>();
			filteredItems.addAll(allItems);
			createAlphaIndexer();
		}
		
		@Override
		public void refresh(ArrayList<Guide> guides){
			// Unlike the constructor, this keeps the caller's list itself, so later addGuide and
			// removeGuide calls change that list.
			allItems=guides;
			refreshFilter();
		}	
		
		/**
		 * Re-sorts with Guide's natural ordering and scrolls to the new row. For example, filtered
		 * index 4 plus one header gives position 5. If the filter hides the guide, indexOf gives
		 * -1 and the list scrolls to position 0.
		 */
		public void addGuide(Guide g){
			allItems.add(g);
			Collections.sort(allItems);
			refreshFilter();
			lvGuides.setSelection(filteredItems.indexOf(g)+lvGuides.getHeaderViewsCount());
		}
		
		public void removeGuide(Guide g){
			// Linear search by equals; i ends equal to the size when nothing matches, so nothing
			// is removed.
			int i=0;
			for(Guide guide:allItems){
				if(guide.equals(g))
					break;
				i++;
			}
			
			if(i<allItems.size()){
				allItems.remove(i);
				refreshFilter();
			}
		}
		
		public void refreshGuide(Guide g){
			int i=0;
			for(Guide guide:allItems){
				if(guide.equals(g))
					break;
				i++;
			}
			
			if(i<allItems.size()){
				// Reloads the matching instance in place, silently ignoring a SQLException, and
				// does not notify the list.
				try{
					getDBHelper().getDaoGuide().refresh(allItems.get(i));
				}catch(SQLException e){
				}
			}
		}
		
		public void refresh(CharSequence s){
			// Filtering runs asynchronously, so the index rebuild and redraw wait for the
			// completion callback.
			getFilter().filter(s, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					createAlphaIndexer();
					notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Once a filter exists it indexes filteredItems. When getCount is 0, the old index and
		 * sections are kept. Every ASCII country name must be non-empty, or substring fails. For
		 * example, Austria, Belgium, Brazil gives A→0 and B→1.
		 */
		public void createAlphaIndexer(){
			List<Guide> guidesFiltered=allItems;
			if(filter!=null){
				guidesFiltered=filteredItems;
			}
			
			if(getCount()>0){
				alphaIndexer.clear();
				String previousFirstLetter=guidesFiltered.get(0).getCountryNameAscii().substring(0, 1).toUpperCase();
				alphaIndexer.put(previousFirstLetter, 0);
				for(int i=0;i<guidesFiltered.size();i++){
					String actualFirstLetter=guidesFiltered.get(i).getCountryNameAscii().substring(0, 1).toUpperCase();					
					if(!actualFirstLetter.equals(previousFirstLetter)){
						alphaIndexer.put(actualFirstLetter, i);
						previousFirstLetter=actualFirstLetter;
					}
				}
							
				Set<String> keys=alphaIndexer.keySet();
				Iterator<String> it=keys.iterator();
				ArrayList<String> keyList = new ArrayList<String>();				
				while(it.hasNext()){
					String key=it.next();
					keyList.add(key);
				}
				
				// HashMap keys have no order, so they are sorted before becoming the sections
				// array.
				Collections.sort(keyList);
				sections=new String[keyList.size()];
				keyList.toArray(sections);
			}
		}
		
		/**
		 * A header shows on the first row and wherever the country changes, so grouping relies on
		 * rows being sorted by country. For example, France, France, Italy gives visible, hidden,
		 * visible.
		 */
		public boolean isCountryNameVisible(int position){
			boolean visible=true;
			if(position!=0){
				Guide actualGuide = getItem(position);
				Guide previousGuide=getItem(position-1);
				
				if(actualGuide.getCountryName().equals(previousGuide.getCountryName()))
					visible=false;
			}
			return visible;
		}
				
		@Override
		public long getItemId(int position) {
			// Uses getGuideId, not the getId value that the intents pass.
			return getItem(position).getGuideId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			if(convertView==null){
				holder=new ViewHolder();
				// New rows are inflated once and their child views cached in the tag; recycled
				// rows reuse them.
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_guide, null);
				holder.tvName=(TextView) convertView.findViewById(R.id.textViewName);
				holder.tvType=(TextView) convertView.findViewById(R.id.textViewType);
				holder.separator=(LinearLayout) convertView.findViewById(R.id.textViewCountry);
				holder.tvCountry=(TextView) holder.separator.findViewById(R.id.textViewDate);
				holder.ivPhoto=(ImageView) convertView.findViewById(R.id.imageViewPhoto);
				holder.ivArrow=(ImageView) convertView.findViewById(R.id.imageViewArrow);
				holder.rlDownload=(RelativeLayout) convertView.findViewById(R.id.relativeLayoutDownload);
				holder.pbDownload=(ProgressBar) convertView.findViewById(R.id.progressBarDownload);
				holder.tvEtape=(TextView) convertView.findViewById(R.id.textViewEtape);
				holder.tvPercentage=(TextView) convertView.findViewById(R.id.textViewPercentage);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			Guide g=getItem(position);
			holder.tvName.setText(g.getName());
			holder.tvType.setText(Guide.GuideType.getLocalizedType(getActivity(),g.getType()));
			if(isCountryNameVisible(position)){
				holder.tvCountry.setText(g.getCountryName());
				holder.separator.setVisibility(ListView.VISIBLE);
			}else{
				holder.separator.setVisibility(ListView.GONE);
			}
			
			// Rows of downloading guides show the progress block in place of the arrow.
			if(GetContentGuideTask.getDownloadingGuides().contains(g)){
				holder.rlDownload.setVisibility(ListView.VISIBLE);
				holder.ivArrow.setVisibility(ListView.GONE);
			}else{
				holder.rlDownload.setVisibility(ListView.GONE);
				holder.ivArrow.setVisibility(ListView.VISIBLE);
			}

			final AQuery aq=listAq.recycle(convertView);
			// During a fast scroll AQuery delays the fetch and shows the icon. Otherwise it loads
			// the URL using the file cache but not the memory cache, with target width 150. The
			// callback crops the bitmap and fades it in.
			if(aq.shouldDelay(convertView, parent, g.getImageUrl(), 0, false))
				aq.id(holder.ivPhoto).image(R.drawable.icon);
			else
				aq.id(holder.ivPhoto).image(g.getImageUrl(), false, true, 150, 0, new BitmapAjaxCallback(){
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
						aq.id(iv).image(PhotoUtils.cropImage(bm)).animate(android.R.anim.fade_in);
					}
				});
			
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			String letter="";
			if(section<sections.length)
				letter=sections[section];
			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
		
		/**
		 * Returns the instance held in allItems that equals the argument, so a database refresh
		 * updates the object the rows show; returns null if none matches.
		 */
		public Guide getDownloadedGuide(Guide guide){
			for(Guide g:allItems){
				if(g.equals(guide))
					return g;
			}
			return null;
		}
		
		public void updateView(Guide guide, float percentage, int etape){
			// The header count turns a filtered index into a ListView position. The child index is
			// relative to the first visible row, because only visible rows have views. Rows off
			// screen are updated when getView binds them. The status codes -3 and -2 change the
			// guide itself, so they apply whether its row is on screen or not: -3 removes the guide
			// in my-guides mode, -2 reloads it from the database.
			if(etape==GetContentGuideTask.ETAPE_ERROR){
				if(myGuides)
					adapter.removeGuide(guide);
				notifyDataSetChanged();
			}else if(etape==GetContentGuideTask.ETAPE_END){
				try {
					getDBHelper().getDaoGuide().refresh(getDownloadedGuide(guide));
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				notifyDataSetChanged();
			}
			// For example, filtered index 7 plus one header gives position 8, and with the first
			// visible position at 5 the child is 3. A guide outside filteredItems gives position
			// 0, the EditText header, where every findViewById returns null and nothing changes.
			int itemIndex = filteredItems.indexOf(guide)+lvGuides.getHeaderViewsCount();
		    int start = lvGuides.getFirstVisiblePosition();
		    int end = lvGuides.getLastVisiblePosition();

			
		    if(itemIndex >= start && itemIndex <= end){
	        	int index=itemIndex-start;
		        if (lvGuides != null) {
		            View v = lvGuides.getChildAt(index);
		            if (v != null) {
			            ProgressBar pbDownload=(ProgressBar) v.findViewById(R.id.progressBarDownload);
		            	TextView tvEtape=(TextView) v.findViewById(R.id.textViewEtape);
		            	TextView tvPercentage=(TextView) v.findViewById(R.id.textViewPercentage);
		            	if(tvPercentage!=null)
		            		tvPercentage.setText(new DecimalFormat("00.00").format(percentage)+"%");
		            	if(pbDownload!=null){
		            		pbDownload.setMax(100);
		            		// The secondary bar marks the step reached: step 2 gives (2-1)*100/3 =
		            		// 33. The main bar rounds up, so 42.1 becomes 43.
		            		pbDownload.setSecondaryProgress((etape-1)*100/3);
		            		pbDownload.setProgress((int) FloatMath.ceil(percentage));
		            	}
		            	if(tvEtape!=null){
		            		switch(etape){
			            		// Negative steps are status codes: -3 and -2 are handled above,
			            		// -1 shows the guide as waiting.
			            		case GetContentGuideTask.ETAPE_START:
			            			tvEtape.setText(R.string.guides_progress_Waiting__);
			            			// Rebinding lets getView pick up the download block from
			            			// getDownloadingGuides.
			            			notifyDataSetChanged();
			            			break;
			            		case GetContentGuideTask.ETAPE_DOWNLOAD:
			            			tvEtape.setText(R.string.guides_progress_Downloading__);
			            			break;
			            		case GetContentGuideTask.ETAPE_EXTRACT:
			            			tvEtape.setText(R.string.guides_progress_Extracting__);
			            			break;
			            		case GetContentGuideTask.ETAPE_INSTALL:
			            			tvEtape.setText(R.string.guides_progress_Importing__);
			            			break;
		            		}
		            	}
		            }
		        }
		    }	        		    
		}
		
		public void onGuideDownloadProgressed(Guide guide, float percentage, int etape){
			// A guide not yet listed, such as one whose download started elsewhere, is inserted
			// before its row is updated.
			if(!allItems.contains(guide)){
				addGuide(guide);
			}
			updateView(guide, percentage, etape);
		}

		@Override
		public String[] getStringToSearchIn(Guide item) {
			// Search matches the ASCII country name or the ASCII guide name.
			return new String[]{item.getCountryNameAscii(), item.getNameAscii()};
		}
		
		@Override
		public void filter(Editable s) {
			refresh(s);
		}
				
	}
	
	
	/**
	 * Caches the child views of a list_item_guide row. tvCountry is found inside separator, which
	 * is hidden along with it.
	 */
	public static class ViewHolder {
		public TextView tvName;
		public TextView tvCountry;
		public TextView tvType;
		public ImageView ivPhoto;
		public ImageView ivArrow;
		public ProgressBar pbDownload;
		public RelativeLayout rlDownload;
		public LinearLayout separator;
		public TextView tvEtape;
		public TextView tvPercentage;
	}

}
