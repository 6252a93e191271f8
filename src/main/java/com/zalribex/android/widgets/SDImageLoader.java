package com.zalribex.android.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalribex.android.PhotoUtils;
import com.zalribex.android.journal.model.Photo;

import java.lang.ref.WeakReference;

public class SDImageLoader {

    /**
     * Event listener fired after loading the image from the SDCard
     */
    public static interface OnLoadFinishListener {

        /**
         * Called when finish loading a bitmap
         * 
         * @param imageView
         *            The imageview containing the bitmap
         * @param bmp
         *            The loaded bitmap
         * @param photo
         *            The photo loaded
         */
        void onLoadFinish(ImageView imageView, Bitmap bmp, Photo photo);
    }

    private OnLoadFinishListener listener;

    private boolean squareImage = false;

    /**
     * Constructor
     * 
     */
    public SDImageLoader() {
    }

    /**
     * Set the load finish listener
     * 
     * @param listener
     */
    public void setOnLoadFinishListener(OnLoadFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Set whether to show square images, or just maximum size
     * 
     * @param squareImage
     */
    public void setSquareImage(boolean squareImage) {
        this.squareImage = squareImage;
    }

    /**
     * Load an image from the SDCard. It will load from the smallest version of the image.
     * 
     * @param photo
     *            The image to load
     * @param imageView
     *            The imageview where to dispplay the image
     * @param activity
     *            The parent activity
     */
    public void load(Photo photo, ImageView imageView, Activity activity) {

        // Check if the task is already loading the correct file
        if (cancelPotentialSDLoad(photo.getPath(), imageView)) {
            // Create a task to load the image in background and create an empty drawable with a reference
            // to the task in the imageview
            SDLoadImageTask task = new SDLoadImageTask(imageView, activity);
            // The placeholder drawable is the only link from the view to its task. It must be set
            // before execute so a later load on the same view can find and cancel this one.
            SDLoadDrawable sdDrawable = new SDLoadDrawable(task);
            imageView.setImageDrawable(sdDrawable);
            task.execute(photo);
        }
    }

    /**
     * Load the image from the SDCard
     * 
     * @param photo
     *            The image to load
     * @param activity
     *            The parent activity
     */
    private Bitmap loadImageFromSDCard(Photo photo, Activity activity) {
        return PhotoUtils.getThumbnail(photo.getPath(), squareImage);
    }

    /**
     * Cancel an existing load to the given ImageView if exists
     * 
     * @param filePath
     *            The new FilePath
     * @param imageView
     *            The imageview
     * @return True if the task should continue, false if we should cancel it
     */
    private static boolean cancelPotentialSDLoad(String filePath, ImageView imageView) {
        SDLoadImageTask sdLoadTask = getAsyncSDLoadImageTask(imageView);

        if (sdLoadTask != null) {
            String bitmapUrl = sdLoadTask.getFilePath();
            // A task whose background step has not started yet reports a null path, so it is
            // cancelled and replaced even when it targets the same file.
            if ((bitmapUrl == null) || (!bitmapUrl.equals(filePath))) {
                // Passing true may interrupt the decoding thread, and a cancelled AsyncTask does
                // not run onPostExecute.
                sdLoadTask.cancel(true);
            } else {
                // The same file is already being loaded.
                return false;
            }
        }
        // No task is attached, or the old one was cancelled, so a new load should start.
        return true;
    }

    /**
     * @param imageView
     *            Any imageView
     * @return Retrieve the currently active load task (if any) associated with this imageView. null if there is no such
     *         task.
     */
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

    /**
     * A fake Drawable that is really empty made to store a reference to the task
     */
    private class SDLoadDrawable extends ColorDrawable {
        /**
         * Weak, so the view's drawable does not keep a finished task alive; once the task is
         * collected, no earlier load is found and the next load simply starts.
         */
        private final WeakReference<SDLoadImageTask> asyncSDLoadTaskReference;

        /**
         * Constructor
         * 
         * @param asyncSDLoadTask
         */
        public SDLoadDrawable(SDLoadImageTask asyncSDLoadTask) {
            super(Color.TRANSPARENT);
            asyncSDLoadTaskReference = new WeakReference<SDLoadImageTask>(asyncSDLoadTask);
        }

        public SDLoadImageTask getAsyncSDLoadTask() {
            return asyncSDLoadTaskReference.get();
        }
    }

    /**
     * Async task to load the image from another thread
     */
    private class SDLoadImageTask extends AsyncTask<Photo, Void, Bitmap> {

        // Parameters
        private Activity activity;
        private Photo photo;
        private final WeakReference<ImageView> mImageViewReference;

        public String getFilePath() {
            // The photo is only known once the task has started running
            return photo == null ? null : photo.getPath();
        }

        public SDLoadImageTask(ImageView imageView, Activity activity) {
            this.activity = activity;
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background
        @Override
        protected Bitmap doInBackground(Photo... params) {
            photo = params[0];
            return loadImageFromSDCard(photo, activity);
        }

        // Once complete, see if ImageView is still around and set bitmap
        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (mImageViewReference != null) {
                final ImageView imageView = mImageViewReference.get();
                final SDLoadImageTask sdLoadTask = getAsyncSDLoadImageTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == sdLoadTask) {
                    // Fades from an empty drawable to the loaded bitmap over 250 ms.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[] {new BitmapDrawable(), new BitmapDrawable(bmp)});
                    td.startTransition(250);
                    imageView.setImageDrawable(td);

                    // Runs on the UI thread, only for the load that actually updated the view.
                    if (listener != null) {
                        listener.onLoadFinish(imageView, bmp, photo);
                    }
                }
            }
        }
    }
}
