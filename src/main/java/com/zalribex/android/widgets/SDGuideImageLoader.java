/*
 * Loads a guide image's thumbnail from its file path off the UI thread, crops it, and fades it
 * into an ImageView. While a task runs, the view holds a transparent placeholder drawable that
 * weakly references that task, so a later load on the same view can find it and then cancel it or
 * keep it. A finished task sets its bitmap only if the view still points back to it, then notifies
 * the optional listener.
 */
package com.zalribex.android.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalribex.android.GuideUtils;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideImage;

import java.lang.ref.WeakReference;

public class SDGuideImageLoader {

	/**
	 * Set by each load call and copied by the task built right after it, so it must be assigned
	 * before the task is created.
	 */
	private Guide guide;

	private OnLoadFinishListener listener;
	
	public interface OnLoadFinishListener {
		public void onLoadFinish(final ImageView imageView, final Bitmap fadedBitmap, final GuideImage image);
	}
	
	public void load(Guide guide, GuideImage image, ImageView imageView, Activity activity) {
		this.guide = guide;
		// Starts a load only when no task is bound to this view, or the bound task was for another
		// path and has been cancelled; if the same path is already loading, nothing new starts.
		if (cancelPotentialSDLoad(GuideUtils.getGuideThumbnailPath(guide, image.getName()), imageView)) {
			final SDLoadImageTask task = new SDLoadImageTask(imageView, activity);
			final SDLoadDrawable sdDrawable = new SDLoadDrawable(task);
			// The placeholder goes in before execute so that later loads, and this task's own
			// finish check, can reach the task through the view.
			imageView.setImageDrawable(sdDrawable);
			task.execute(image);
		}
	}

	private Bitmap loadImageFromSDCard(Guide guide, GuideImage image, Activity activity) {
		return PhotoUtils.cropImage(BitmapFactory.decodeFile(GuideUtils.getGuideThumbnailPath(guide, image.getName())));
	}

	private class SDLoadImageTask extends AsyncTask<GuideImage, Void, Bitmap> {

		private Activity activity;

		/** The guide of the load that made this task: a later load may change the loader's. */
		private Guide guide = SDGuideImageLoader.this.guide;

		private GuideImage image;

		public SDLoadImageTask(ImageView imageView, Activity activity) {
			this.activity = activity;
			mImageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		// Decode image in background.
		protected Bitmap doInBackground(GuideImage... params) {
			image = params[0];
			return loadImageFromSDCard(guide, image, activity);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (mImageViewReference != null) {
				ImageView imageView = mImageViewReference.get();
				// If the view was collected, the null passes through and yields null, so the
				// identity check below fails and nothing is set.
				final SDLoadImageTask sdLoadTask = getAsyncSDLoadImageTask(imageView);
				// Change ImageView's bitmap only if the current task is associated
				// with this ImageView.
				if (this == sdLoadTask) {
					// Fades from an empty drawable to the loaded bitmap over 250 ms.
					final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new BitmapDrawable(), new BitmapDrawable(bitmap) });
					td.startTransition(250);
					imageView.setImageDrawable(td);
					if (listener != null) {
						listener.onLoadFinish(imageView, bitmap, image);
					}
				}
			}
		}
		
		final private WeakReference<ImageView> mImageViewReference;
	
		public String getFilePath() {
			// The image is only known once the task has started.
			if (image == null) {
				return null;
			}
			return GuideUtils.getGuideThumbnailPath(guide, image.getName());
		}
	}

	private static boolean cancelPotentialSDLoad(String filePath, ImageView imageView) {
		SDLoadImageTask sdLoadTask = getAsyncSDLoadImageTask(imageView);
		if (sdLoadTask != null) {
			String taskPath = sdLoadTask.getFilePath();
			// A task whose image is still null has not entered doInBackground, so its path is
			// unknown and it is cancelled rather than kept.
			if ((taskPath == null) || (!taskPath.equals(filePath))) {
				sdLoadTask.cancel(true);
			} else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled.
		return true;
	}

	private static SDLoadImageTask getAsyncSDLoadImageTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof SDLoadDrawable) {
				SDLoadDrawable asyncLoadedDrawable = (SDLoadDrawable) drawable;
				return asyncLoadedDrawable.getAsyncSDLoadTask();
			}
		}
		return null;
	}

	private class SDLoadDrawable extends ColorDrawable {
		
		/**
		 * Held weakly so the view's drawable does not keep a task alive; once the task is
		 * collected, lookups return null and the view counts as free.
		 */
		final private WeakReference<SDLoadImageTask> asyncSDLoadTaskReference;

		public SDLoadDrawable(SDLoadImageTask asyncSDLoadTask) {
			super(Color.TRANSPARENT);
			asyncSDLoadTaskReference = new WeakReference<SDGuideImageLoader.SDLoadImageTask>(asyncSDLoadTask);
		}

		public SDLoadImageTask getAsyncSDLoadTask() {
			return asyncSDLoadTaskReference.get();
		}
	}

	/**
	 * One listener serves every load and is called on the UI thread after each bitmap is shown.
	 */
	public void setOnLoadFinishListener(OnLoadFinishListener listener) {
		this.listener = listener;
	}
}
