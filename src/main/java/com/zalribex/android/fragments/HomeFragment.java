/*
 * Runs the app's home screen: a rotating, cross-faded background with a caption, tiles that open
 * the journal and guide sections, a tutorial replay link, and an action bar with an account button
 * and a "more" popup menu. onCreateView stores the background image and label views in fields, and
 * the inner BackgroundRunnable reads them on every tick. onActivityCreated builds the popup,
 * creates the runnable, shows the tutorial on the first launch and starts a version check.
 * onResume schedules the runnable on the shared handler and onStop cancels it, so the slideshow
 * only advances while the fragment is visible.
 */
package com.zalribex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.service.MarketService;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.AboutActivity;
import com.zalribex.android.activities.AccountsActivity;
import com.zalribex.android.activities.ContactActivity;
import com.zalribex.android.activities.ProfileActivity;
import com.zalribex.android.activities.SettingsActivity;
import com.zalribex.android.activities.TutorialActivity;
import com.zalribex.android.activities.WebViewActivity;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.guide.activities.GuidesActivity;
import com.zalribex.android.journal.activities.JournalsActivity;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class HomeFragment extends BaseFragment {

	/**
	 * These ids equal the order in which the items are added to the popup (settings 0 through
	 * about 6), because the click listener switches on the item position rather than the action
	 * id; reordering the addActionItem calls without renumbering would open the wrong screens.
	 */
	private static final int MORE_HELP = 1;
	private static final int MORE_CONTACT = 4;
	private static final int MORE_SUPPORT_US = 3;
	private static final int MORE_SETTINGS = 0;
	private static final int MORE_CHECKLIST = 2;
	private static final int MORE_ABOUT = 6;
	private static final int MORE_COPYRIGHT = 5;
	/**
	 * backgroundIds and labelIds are parallel arrays: the same index picks an image and its
	 * caption, so both must keep the same length and order.
	 */
	private static final int[] backgroundIds = {
		R.drawable.home_bg_0, 
		R.drawable.home_bg_1, 
		R.drawable.home_bg_2, 
		R.drawable.home_bg_3
	};
	private static final int[] labelIds = {
		R.string.home_backgroundLabels_0,
		R.string.home_backgroundLabels_1,
		R.string.home_backgroundLabels_2,
		R.string.home_backgroundLabels_3
	};

	/**
	 * Created on the main thread, so the runnable it posts runs on the UI thread and can touch
	 * views.
	 */
	private Handler handler = new Handler();
	private QuickAction qa;
	private BackgroundRunnable r;
	private ImageView ivBackground;
	private TextView tvLabel;

	/**
	 * The given bundle becomes the fragment arguments as-is, null included.
	 */
	public static HomeFragment newInstance(Bundle savedInstanceState){
		HomeFragment f = new HomeFragment();
		f.setArguments(savedInstanceState);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		qa = new QuickAction(getActivity());
		qa.addActionItem(new ActionItem(MORE_SETTINGS, getResources().getString(R.string.tabs_Settings), getResources().getDrawable(R.drawable.ab_icon_settings)));
		qa.addActionItem(new ActionItem(MORE_HELP, getResources().getString(R.string.tabs_Help), getResources().getDrawable(R.drawable.ab_icon_help)));
		qa.addActionItem(new ActionItem(MORE_CHECKLIST, getResources().getString(R.string.tabs_Checklist), getResources().getDrawable(R.drawable.ab_icon_checklist)));
		qa.addActionItem(new ActionItem(MORE_SUPPORT_US, getResources().getString(R.string.tabs_LikeThisApp), getResources().getDrawable(R.drawable.ab_icon_like_this_app)));
		qa.addActionItem(new ActionItem(MORE_CONTACT, getResources().getString(R.string.tabs_Feedback), getResources().getDrawable(R.drawable.ab_icon_contact)));
		qa.addActionItem(new ActionItem(MORE_COPYRIGHT, getResources().getString(R.string.tabs_Copyright), getResources().getDrawable(R.drawable.ab_icon_copyright)));
		qa.addActionItem(new ActionItem(MORE_ABOUT, getResources().getString(R.string.tabs_About), getResources().getDrawable(R.drawable.ab_icon_about)));

		qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Intent i;
				switch(pos){
				case MORE_SETTINGS:
					startActivity(new Intent(getActivity(), SettingsActivity.class));
					break;
				case MORE_HELP:
					i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra(Constants.BUNDLE_PATH, "tab_help.html");
					i.putExtra(Constants.BUNDLE_TITLE, getResources().getString(R.string.tabs_Help));
					startActivity(i);
					break;
				case MORE_CHECKLIST:
					i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra(Constants.BUNDLE_PATH, "tab_checklist.html");
					i.putExtra(Constants.BUNDLE_TITLE, getResources().getString(R.string.tabs_Checklist));
					startActivity(i);
					break;
				case MORE_SUPPORT_US:
					i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra(Constants.BUNDLE_PATH, "tab_share.html");
					i.putExtra(Constants.BUNDLE_TITLE, getResources().getString(R.string.tabs_LikeThisApp));
					startActivity(i);
					break;
				case MORE_CONTACT:
					startActivity(new Intent(getActivity(), ContactActivity.class));
					break;
				case MORE_COPYRIGHT:
					i = new Intent(getActivity(), WebViewActivity.class);
					i.putExtra(Constants.BUNDLE_PATH, "tab_copyright.html");
					i.putExtra(Constants.BUNDLE_TITLE, getResources().getString(R.string.tabs_Copyright));
					startActivity(i);
					break;
				case MORE_ABOUT:
					startActivity(new Intent(getActivity(), AboutActivity.class));
					break;
				}
			}
		});

		// Built here and not in a field initializer because its constructor loads animations
		// through getActivity(), which needs an attached activity.
		r = new BackgroundRunnable();

		//Launch tutorial at first execution
		SharedPreferences prefs = getActivity().getSharedPreferences("zalribex", Context.MODE_PRIVATE);
		// A missing key reads as true, so the tutorial opens on the first run; commit writes false
		// synchronously so later launches skip it.
		if(prefs.getBoolean("first_launch", true)){
			startActivity(new Intent(getActivity(), TutorialActivity.class));
			prefs.edit().putBoolean("first_launch", false).commit();
		}

		// Starts the AQuery MarketService version check against the store for the current
		// activity.
		MarketService ms = new MarketService(getActivity());
		ms.checkVersion();
	}
	
	/**
	 * Each tick cross-fades the background to the next image, fades the caption out and back in
	 * with the new text, and reschedules itself on the handler every 5000 ms until it is removed.
	 */
	private class BackgroundRunnable implements Runnable{
		private static final int ANIMATION_DURATION = 500;
		private int backgroundIndex;
		private Animation in, out;

		public BackgroundRunnable(){
			// Math.random() is below 1, so with four images this yields 0, 1 or 2; run increments
			// before drawing, so the first image shown is 1, 2 or 3 (for example 0.7 gives 2.1,
			// truncated to 2, then image 3).
			backgroundIndex = (int)(Math.random()*(backgroundIds.length-1));

			in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			// Each half lasts 250 ms, so the label's fade-out plus fade-in spans the same 500 ms
			// as the image cross-fade.
			in.setDuration(ANIMATION_DURATION/2);
			out.setDuration(ANIMATION_DURATION/2);
		}

		public void run() {
			BitmapDrawable oldBitmapDrawable;
			Drawable oldDrawable = ivBackground.getDrawable();
			// While a previous transition is still installed (within 1000 ms of the last tick),
			// its second layer, the image that was fading in, becomes the starting image of the
			// new fade.
			if(oldDrawable instanceof TransitionDrawable){
				TransitionDrawable oldTransitionDrawable = (TransitionDrawable)oldDrawable;
				oldBitmapDrawable = (BitmapDrawable)oldTransitionDrawable.getDrawable(1);
			}
			else if(oldDrawable instanceof BitmapDrawable){
				oldBitmapDrawable = (BitmapDrawable)oldDrawable;
			}
			else {
				oldBitmapDrawable = new BitmapDrawable();
			}
			
			// Increment then wrap, so after the last index the slideshow returns to 0.
			backgroundIndex ++;
			backgroundIndex %= backgroundIds.length;
			
			if(oldBitmapDrawable == null){
				oldBitmapDrawable = new BitmapDrawable();
			}

			final Drawable [] arrayDrawable = new Drawable[2];
			arrayDrawable[0] = oldBitmapDrawable;
			arrayDrawable[1] = new BitmapDrawable (createReflectedImages(backgroundIds[backgroundIndex]));

			TransitionDrawable transitionDrawable = new TransitionDrawable (arrayDrawable);
			// Cross-fade also fades the old layer out instead of only fading the new one in over
			// it.
			transitionDrawable.setCrossFadeEnabled(true);
			ivBackground.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(ANIMATION_DURATION);

			tvLabel.startAnimation(out);
			// Set after startAnimation but still before the 250 ms fade-out ends, so
			// onAnimationEnd swaps the text while the label is invisible and then fades it back
			// in.
			out.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					tvLabel.setText(labelIds[backgroundIndex]);
					tvLabel.startAnimation(in);
				}
			});

			// After the 500 ms transition has finished, the plain bitmap replaces the
			// TransitionDrawable, so the next tick usually finds a BitmapDrawable.
			ivBackground.postDelayed(new Runnable() {
				public void run() {
					ivBackground.setImageDrawable(arrayDrawable[1]);
				}
			}, 1000);

			
			// Reposting itself keeps the loop going; onResume removes any pending copy before
			// posting so only one chain runs at a time.
			handler.postDelayed(this, 5000);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ivBackground and tvLabel must be set here before onResume posts the runnable, which
		// dereferences both.
		View v = inflater.inflate(R.layout.fragment_home, null);

		RelativeLayout rlJournal = (RelativeLayout)v.findViewById(R.id.relativeLayoutJournal);
		RelativeLayout rlGuides = (RelativeLayout)v.findViewById(R.id.relativeLayoutGuides);
		TextView tvReplay = (TextView)v.findViewById(R.id.textViewReplay);
		ivBackground = (ImageView)v.findViewById(R.id.imageViewHomeBackground);
		tvLabel = (TextView)v.findViewById(R.id.textViewLabel);

		rlJournal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), JournalsActivity.class));
			}
		});

		rlGuides.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GuidesActivity.class));
			}
		});

		tvReplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TutorialActivity.class));
			}
		});



		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removing first stops a second loop from starting when the fragment resumes without an
		// onStop in between.
		handler.removeCallbacks(r);
		handler.post(r);
	}

	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacks(r);
	}

	@Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both icons are always in the bar; their ids are handled in onOptionsItemSelected.
        menu.add(0, R.id.action_bar_account, 0, null).setIcon(R.drawable.ab_icon_private).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.action_bar_more, 0, null).setIcon(R.drawable.ab_icon_more_down).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case 42:
			// Export the database to the SD card
			Utils.writeDBToSD(getDBHelper().getDb().getPath());
			break;
		case R.id.action_bar_more:
			// Anchors the popup on the "more" action view looked up in the activity's hierarchy.
			qa.show(getActivity().findViewById(R.id.action_bar_more));
			break;
		case R.id.action_bar_account:
			// Opens the profile when an account is stored, otherwise the account selection screen.
			if(ApiSession.accountExists(getActivity())){
				startActivity(new Intent(getActivity(), ProfileActivity.class));
			}
			else {
				startActivity(new Intent(getActivity(), AccountsActivity.class));
			}
			break;
		}

		// Every branch falls through, so the result is always the superclass's, even for items
		// handled above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns the decoded image with its lower half mirrored beneath it and faded from partly
	 * opaque to transparent; the result is 1.5 times the source height, e.g. an 800 px tall image
	 * gives a 1200 px bitmap with a 400 px reflection.
	 */
	public Bitmap createReflectedImages(int id) {
        final int reflectionGap = 0;
        
        double imageReflectionRatio = 0.5;
        
        Bitmap originalImage = BitmapFactory.decodeResource(getResources(), id);

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        Matrix matrix = new Matrix();
        // Create a Matrix for manipulation
        matrix.preScale(1, -1);
        // Vertical flip
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
            (int) (height *imageReflectionRatio), width, (int) (height - height * imageReflectionRatio), matrix, false);


        // ARGB_8888 gives the result an alpha channel, which the DST_IN pass below needs to make
        // the reflection fade.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (int) (height + height * imageReflectionRatio),
            Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmapWithReflection);
        // Create a new canvas
        canvas.drawBitmap(originalImage, 0, 0, null);
        // Copy original image
        Paint deafaultPaint = new Paint();
        deafaultPaint.setColor(Color.TRANSPARENT);
        
        // With a zero gap, the reflection starts right under the original's last row.
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

        Paint paint = new Paint();

        // The gradient runs from the original's bottom edge to the result's bottom edge, clamped,
        // so alpha falls over the whole reflection only.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
            bitmapWithReflection.getHeight() + reflectionGap, 0x99ffffff, 0x00ffffff,

            Shader.TileMode.CLAMP);

        paint.setShader(shader);

        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
            + reflectionGap, paint);

        return bitmapWithReflection;
}

}
