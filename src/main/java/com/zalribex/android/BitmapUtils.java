package com.zalribex.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Resizing and saving of photos.
 */
public class BitmapUtils {

	/**
	 * The image at path scaled so that its longer side is at most maxSide; null when it cannot be
	 * decoded.
	 */
	public static Bitmap getResizedImage(String path, int maxSide) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		while (longer / (options.inSampleSize * 2) >= maxSide) {
			options.inSampleSize *= 2;
		}
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null)
			return null;

		float scale = Math.min(1f, (float) maxSide / Math.max(decoded.getWidth(), decoded.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resized = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
		if (resized != decoded)
			decoded.recycle();
		return resized;
	}

	/**
	 * Writes the bitmap to the file as JPEG.
	 */
	public static void save(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
