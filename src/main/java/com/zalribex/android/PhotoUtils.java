package com.zalribex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.Photo;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Full-size photos go under DCIM/ZalriBex/<journalId>/. Thumbnails, low-res copies and photos
 * without a journal go under the app directory, whose path must end with a separator because it is
 * concatenated directly.
 */
public class PhotoUtils {
    private static String THUMBNAIL_DIR_NAME = "thumbnails";
    private static String LOW_RES_DIR_NAME = "low_res";
    private static String OTHER_DIR_NAME = "other";

    /**
     * These paths are computed once, when the class loads.
     */
    private static String DCIM_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/";
    private static String PHOTOS_DIR_PATH = DCIM_DIR_PATH + "ZalriBex/";
    private static String THUMBNAILS_DIR_PATH = Utils.getZalriBexDirPath() + THUMBNAIL_DIR_NAME + "/";
    private static String LOW_RES_DIR_PATH = Utils.getZalriBexDirPath() + LOW_RES_DIR_NAME + "/";
    private static String OTHERS_DIR_PATH = Utils.getZalriBexDirPath() + OTHER_DIR_NAME + "/";

    /**
     * Returns null when the Uri is null, no cursor is returned, or the cursor has no row.
     */
    public static String getPathFromURI(Uri photo, Activity activity) {
        if (photo != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Get the Cursor with the value requested through proj
            Cursor cursor = activity.managedQuery(photo, proj, null, null, null);
            if (cursor != null) {
                // Get column index and go to first row
                if (cursor.moveToFirst()) {
                    // We directly extract the file path from URI
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }

    /**
     * context must be an Activity, because it is cast for managedQuery. Returns -1 when there is
     * no row or the DATA column is absent.
     */
    public static long getIdFromUri(Uri photo, Context context) {
        String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Get the Cursor with the value requested through proj
        Cursor cursor = ((Activity) context).managedQuery(photo, proj, null, null, null);
        long id = -1;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(proj[1]);
            if (columnIndex != -1) {
                id = cursor.getLong(0);
            }
        }
        return id;
    }

    /**
     * Launches the camera
     *
     * @param fragment    the calling fragment
     * @param requestCode The code which will allow to identify the Intent when the result is given inside onActivityResult()
     * @param journal     the journal we want to associate the photo to
     * @return the path of the created file
     */
    public static String launchCameraActivity(Fragment fragment, int requestCode, Journal journal) {
        // Stays null when external storage is not mounted, and that null is returned to the
        // caller.
        String fileName = null;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            if (journal == null) {
                // UUID names keep captures from colliding, which matters because derived files
                // reuse this name.
                fileName = PhotoUtils.getOtherDir() + UUID.randomUUID() + ".jpg";
            } else {
                fileName = PhotoUtils.getPhotoDir(journal.getId()) + UUID.randomUUID() + ".jpg";
            }


            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (journal != null) {
                values.put(MediaStore.Images.Media.TITLE, journal.getTitle());
            }
            values.put(Images.Media.DATA, fileName);

            // The MediaStore row is inserted before the file exists, with DATA pointing at this
            // path. deletePhoto removes it by the same path.
            fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


            File newFile = new File(fileName);
            try {
                if (!newFile.exists()) {
                    // Parent directories must exist before createNewFile. A failure is only
                    // logged, and the camera is still launched.
                    newFile.getParentFile().mkdirs();

                    newFile.createNewFile();
                }
            } catch (IOException ioe) {
                MTLog.e("Could not create file." + ioe);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size image to this file. The caller keeps the returned
            // path to find it when the result comes back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
            fragment.startActivityForResult(intent, requestCode);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage("External Storage (SD Card) is required.\n\nCurrent state: " + state).setCancelable(true).create().show();
        }

        if (fileName == null) {
            Log.w("ZalriBex", "photoPath is null!");
        }

        return fileName;
    }

    private static String getThumbnailPath(String photoPath) {
        // Derived files keep only the original file name. For example,
        // ".../DCIM/ZalriBex/7/a.jpg" becomes thumbnails dir + "a.jpg", so names must be unique
        // across journals.
        return PhotoUtils.getThumbnailDir() + getFileName(photoPath);
    }

    private static String getLowResPath(String photoPath) {
        return PhotoUtils.getLowResDir() + getFileName(photoPath);
    }

    /**
     * This method will get the thumbnail from an original photo
     *
     * @param photoPath the photo from which we need the thumbnail
     * @return the thumbnail
     */
    public static File getThumbnailFile(String photoPath) {
        // A missing thumbnail is created on demand. The result is null if creation fails.
        File file = new File(getThumbnailPath(photoPath));
        if (!file.exists()) {
            file = createThumbnail(photoPath);
        }
        return file;
    }

    public static File getLowResFile(String photoPath) {
        File file = new File(getLowResPath(photoPath));
        if (!file.exists()) {
            file = createLowRes(photoPath);
        }
        return file;
    }

    public static File getHighResFile(String photoPath) {
        File file = new File(photoPath);
        if (!file.exists()) {
            // Returns null rather than a File for a path that does not exist.
            file = null;
        }
        return file;
    }

    public static String handlePhotoResult(String photoPath, Journal journal, Context context, boolean needCopy) {
        return savePhoto(photoPath, context, journal, needCopy);
    }

    /**
     * Delete the photos (high resolution, low resolution, thumbnail) and the reference in the media provider.
     *
     * @param activity  the Activity from which the photo will be deleted
     * @param photoPath the path of the photo to delete
     */
    public static void deletePhoto(Activity activity, String photoPath) {
        // We delete each photos
        if (photoPath != null) {
            // The low-res and thumbnail getters below create a missing version before returning
            // it. Each result is null-checked because that creation can fail.
            File file = PhotoUtils.getHighResFile(photoPath);
            if (file != null) {
                file.delete();
            }

            file = PhotoUtils.getLowResFile(photoPath);
            if (file != null) {
                file.delete();
            }

            file = PhotoUtils.getThumbnailFile(photoPath);
            if (file != null) {
                file.delete();
            }

            // We remove the reference in the Media provider
            if (activity != null) {
                try {
                    // Matches the MediaStore row by the same DATA path stored at capture. Some
                    // providers refuse the delete; that is only printed.
                    activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Images.Media.DATA + "=?", new String[]{photoPath});
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
        } else {
            MTLog.w("photoPath is null");
        }
    }

    public static String getPhotoDir(long journalId) {
        // For example, journal id 12 gives ".../DCIM/ZalriBex/12/".
        return PHOTOS_DIR_PATH + journalId + "/";
    }

    public static String getThumbnailDir() {
        return THUMBNAILS_DIR_PATH;
    }

    public static String getLowResDir() {
        return LOW_RES_DIR_PATH;
    }

    public static String getOtherDir() {
        return OTHERS_DIR_PATH;
    }

    public static String getFileName(String photoPath) {
        // "a/b/c.jpg" gives "c.jpg". With no "/", the index is -1 and the whole string is
        // returned.
        int lastBackSlash = photoPath.lastIndexOf("/");
        return photoPath.substring(lastBackSlash + 1);
    }

    /**
     * Crop the photo from the center to a square, then add a border and a shadow
     *
     * @param bitmap the bitmap to crop
     * @return the decorated square bitmap, or null if bitmap is null
     */
    public static Bitmap cropImage(Bitmap bitmap) {
        Bitmap croppedBitmap = null;
        if (bitmap == null) {
            return croppedBitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Crop the bitmap from the center
        int size;
        // The square side is the shorter edge. For example, 800x600 gives size 600, deltaX 200,
        // and the crop starts at x=100, y=0.
        if (width > height) {
            size = height;
        } else {
            size = width;
        }
        double deltaX = width - size;
        double deltaY = height - size;
        croppedBitmap = Bitmap.createBitmap(bitmap, (int) (deltaX / 2), (int) (deltaY / 2), size, size, null, false);
        croppedBitmap = borderBitmap(croppedBitmap);
        return croppedBitmap;
    }

    private static Bitmap borderBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap borderedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(borderedBitmap);
        // The border is 1/20 of the height, e.g. 15 px for 300 px. The stroke is centered on the
        // bitmap edge, so about half of it is visible.
        int borderWeight = bitmap.getHeight() / 20;
        Paint paint = new Paint();
        paint.setStrokeWidth(borderWeight);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(rect, paint);
        return shadowBitmap(borderedBitmap);
    }

    private static Bitmap shadowBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] offset = new int[2];

        // Initiate our base bitmap (the bounding box for our shadow) and its canvas object
        final Paint paint = new Paint();
        // The blur radius is 1/50 of the height, e.g. 6 px for a 300 px image.
        final BlurMaskFilter filter = new BlurMaskFilter(bitmap.getHeight() / 50.0f, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);

        // Extract the alpha from the source image
        Bitmap base = bitmap.extractAlpha(paint, offset);

        // Create a new bitmap and its canvas object
        Bitmap shadow = base.copy(Config.ARGB_8888, true);
        // base can be recycled because shadow is a separate mutable copy.
        base.recycle();
        Canvas c = new Canvas(shadow);
        // Set the default shadow color (translucent, black)
        c.drawColor(0x96000000, PorterDuff.Mode.DST_IN);
        // The bordered image is drawn over its own shadow mask.
        c.drawBitmap(bitmap, 0, 0, null);
        return shadow;
    }

    private static File createLowRes(String photoPath) {
        Bitmap bitmap = BitmapUtils.getResizedImage(photoPath, 960);
        File lowResFile = null;
        // When the image cannot be decoded, no file is created and null is returned.
        if (bitmap != null) {
            lowResFile = FileUtils.createNewFile(getLowResPath(photoPath));
            BitmapUtils.save(lowResFile, bitmap);
            bitmap.recycle();
        }
        return lowResFile;
    }

    private static File createThumbnail(String photoPath) {
        Bitmap bitmap = BitmapUtils.getResizedImage(photoPath, 300);
        File thumbNailFile = null;
        if (bitmap != null) {
            thumbNailFile = FileUtils.createNewFile(getThumbnailPath(photoPath));
            BitmapUtils.save(thumbNailFile, bitmap);
            bitmap.recycle();
        }
        return thumbNailFile;
    }

    /**
     * Copy the photo if needed, then create its low resolution and thumbnail versions
     *
     * @param photoPath the path of the photo
     * @param context the context
     * @return the path of the saved photo
     */
    private static String savePhoto(String photoPath, Context context, Journal journal, boolean copyPhoto) {
        // With copyPhoto, the original stays where it is and a UUID-named copy becomes the photo's
        // path. Without it, photoPath is kept as given.
        if (copyPhoto) {
            File origin = new File(photoPath);
            String newPath = photoPath;
            if (journal != null) {
                newPath = PhotoUtils.getPhotoDir(journal.getId()) + UUID.randomUUID() + ".jpg";
            } else {
                // We copy the photo in the other dir
                newPath = PhotoUtils.getOtherDir() + UUID.randomUUID() + ".jpg";
            }
            FileUtils.copy(origin, FileUtils.createNewFile(newPath));
            photoPath = newPath;
        }
        // Both versions are built up front. The results are ignored, because the getters rebuild
        // any that are missing later.
        createLowRes(photoPath);
        createThumbnail(photoPath);
        return photoPath;
    }

    /**
     * Load the thumbnail for a given Photo
     *
     * @param photoPath the path of the photo for its thumbnail
     * @param pretty    a boolean defining if we want to crop the thumbnail and add a border and a shadow.
     * @return the thumbnail for this photo
     */
    public static Bitmap getThumbnail(String photoPath, boolean pretty) {
        Bitmap bitmap = null;
        File thumbNail = getThumbnailFile(photoPath);
        if (thumbNail != null) {
            bitmap = BitmapFactory.decodeFile(thumbNail.getAbsolutePath());
            if (pretty) {
                // cropImage returns null when decodeFile returned null.
                bitmap = PhotoUtils.cropImage(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Give the low resolution for a photo
     *
     * @param photoPath the path of the photo
     * @return the low resolution of this photo
     */
    public static Bitmap getLowRes(String photoPath) {
        Bitmap bitmap = null;
        File file = getLowResFile(photoPath);
        if (file != null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    public static int getOrientation(String photoPath) {
        // Returns 0, 90, 180 or 270. EXIF values other than the three rotations, such as normal or
        // flips, give 0.
        int orientation = 0;
        ExifInterface exif = null;
        int ori = -1;
        try {
            exif = new ExifInterface(photoPath);
        } catch (Exception ex) {
            MTLog.w("cannot read exif", PhotoUtils.class, ex);
        }
        if (exif != null) {
            ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (ori != -1) {
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;

                }
            }
        }
        // Falls back to the MediaStore orientation column when EXIF cannot be read or has no
        // orientation tag.
        if (exif == null || ori == -1) {
            Cursor cur = ZalriBexApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media.ORIENTATION},
                    Images.Media.DATA + "=?", new String[]{photoPath}, null);
            if (cur.moveToFirst()) {
                orientation = cur.getInt(0);
            }
            cur.close();
        }

        return orientation;
    }

    public static Photo getPhotoImportedInfos(String realPath, Activity activity) {
        Photo photo = new Photo();
        Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media.DATE_ADDED, Images.Media.LATITUDE, Images.Media.LONGITUDE},
                Images.Media.DATA + "=?", new String[]{realPath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(Images.Media.DATE_ADDED);
                if (index != -1) {
                    // DATE_ADDED is seconds since the epoch; the photo keeps milliseconds.
                    photo.setTimestamp(cursor.getLong(index) * 1000);
                }
                index = cursor.getColumnIndex(Images.Media.LATITUDE);
                if (index != -1) {
                    photo.setLatitude(cursor.getDouble(index));
                }
                index = cursor.getColumnIndex(Images.Media.LONGITUDE);
                if (index != -1) {
                    photo.setLongitude(cursor.getDouble(index));
                }
            }
        }
        return photo;
    }

    public static boolean isPhotoExists(final Photo photo, final Activity activity) {
        // For a missing file, the user is told, the database record is removed, and false is
        // returned.
        boolean exists = true;
        File file = new File(photo.getPath());
        if (!file.exists()) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog needs a live window, so a finishing activity gets a toast
                        // instead.
                        if (!activity.isFinishing()) {
                            Utils.createErrorDialog(activity, R.string.common_Error, R.string.trip_gallery_photoDeleted).create().show();
                        } else {
                            Utils.showCustomToast(activity, R.string.trip_gallery_photoDeleted, Toast.LENGTH_LONG);
                        }
                    }
                });
            }
            // Each OrmLite getHelper must be matched by releaseHelper. Here the helper is held
            // only for this one removal.
            DatabaseHelper dbh = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
            dbh.removePhoto(photo, true, activity);
            OpenHelperManager.releaseHelper();
            exists = false;
        }
        return exists;
    }

    public static boolean isAnImage(String newFileName) {
        // The extension is taken after the last '.' and compared case-insensitively. "a.JPG" gives
        // true; "a." and "archive" give false.
        if (newFileName.lastIndexOf('.') != -1) {
            String extension = newFileName.substring(newFileName.lastIndexOf('.') + 1, newFileName.length());

            if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpe") || extension.equalsIgnoreCase("jpeg")
                    || extension.equalsIgnoreCase("gif")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
