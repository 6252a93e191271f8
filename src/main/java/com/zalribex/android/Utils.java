package com.zalribex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * Static helpers shared by the screens and tasks.
 */
public class Utils {

	public static boolean isDebug(Context context) {
		return context.getResources().getBoolean(R.bool.debug);
	}

	/**
	 * Crash reports are sent from release builds only.
	 */
	public static boolean isCrittercismActivated(Context context) {
		return !isDebug(context);
	}

	/**
	 * The app's own directory on external storage, ending with a slash.
	 */
	public static String getZalriBexDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZalriBex/";
	}

	public static void showCustomToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showCustomToast(Context context, int resId, int duration) {
		showCustomToast(context, context.getString(resId), duration);
	}

	/**
	 * A dialog with a title, a message and an OK button that closes it.
	 */
	public static AlertDialog.Builder createErrorDialog(Context context, int titleId, int messageId) {
		return new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null);
	}
}
