package com.zalribex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Static helpers shared by the screens and tasks.
 */
public class Utils {

	private static final String PREFS = "zalribex";
	// A fix more than this far from the device clock carries a wrong time.
	private static final long MAX_FIX_CLOCK_GAP = 12 * 3600 * 1000L;
	private static final long TWO_MINUTES = 2 * 60 * 1000L;
	private static final double FEET_PER_METER = 3.2808;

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

	public static String getTempDirPath() {
		return getZalriBexDirPath() + "tmp/";
	}

	/**
	 * Copies the database file to the app's directory on external storage.
	 */
	public static void writeDBToSD(String dbPath) {
		File db = new File(dbPath);
		FileUtils.copy(db, FileUtils.createNewFile(getZalriBexDirPath() + db.getName()));
	}

	public static boolean isOnline(Context context, boolean showNoConnectionToast) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean online = info != null && info.isConnected();
		if (!online && showNoConnectionToast) {
			showCustomToast(context, R.string.common_NoConnection, Toast.LENGTH_LONG);
		}
		return online;
	}

	/**
	 * Online: asks to confirm a use of the network (unless the settings' warnings are off), runs
	 * the listener on OK and returns true. Offline: says so, returns false and asks nothing.
	 */
	public static boolean isOnline(Context context, int titleId, int messageId, DialogInterface.OnClickListener listener) {
		if (!isOnline(context, true))
			return false;
		if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("warnings", true)) {
			listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
			return true;
		}
		createDialog(context, titleId, messageId)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
		return true;
	}

	/**
	 * On Wi-Fi: runs the listener at once and returns true. On another network: warns (title,
	 * message), runs the listener on OK and returns false. Offline: says so and returns false.
	 */
	public static boolean isOnWifi(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		if (!isOnline(activity, true))
			return false;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
			listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
			return true;
		}
		createDialog(activity, title, message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
		return false;
	}

	/**
	 * The size in bytes of the file at url, as its server announces it; -1 when unknown.
	 */
	public static int getFileSize(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			return connection.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public static void showCustomToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showCustomToast(Context context, int resId, int duration) {
		showCustomToast(context, context.getString(resId), duration);
	}

	/**
	 * A dialog with a title, a message and a Cancel button that closes it; the caller adds the
	 * other buttons (a negative one of its own replaces Cancel).
	 */
	public static AlertDialog.Builder createDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton(R.string.common_Cancel, null);
	}

	public static AlertDialog.Builder createDialog(Context context, int titleId, int messageId) {
		return createDialog(context, context.getString(titleId), context.getString(messageId));
	}

	/**
	 * A dialog with a title, a message and an OK button that closes it.
	 */
	public static AlertDialog.Builder createErrorDialog(Context context, String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null);
	}

	public static AlertDialog.Builder createErrorDialog(Context context, int titleId, int messageId) {
		return createErrorDialog(context, context.getString(titleId), context.getString(messageId));
	}

	/**
	 * Shows text in the list's place while it has no item.
	 */
	public static void setEmptyView(Activity activity, AbsListView list, String text) {
		View empty = list.getEmptyView();
		if (!(empty instanceof TextView)) {
			TextView tv = new TextView(activity);
			tv.setGravity(Gravity.CENTER);
			tv.setVisibility(View.GONE);
			((ViewGroup) list.getParent()).addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			list.setEmptyView(tv);
			empty = tv;
		}
		((TextView) empty).setText(text);
	}

	public static void setEmptyView(Activity activity, AbsListView list, int textId) {
		setEmptyView(activity, list, activity.getString(textId));
	}

	public static String getTextFromEditText(EditText editText) {
		return editText.getText().toString().trim();
	}

	public static boolean isEditTextEmpty(EditText editText) {
		return getTextFromEditText(editText).length() == 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isActivityFinished(Activity activity) {
		return activity == null || activity.isFinishing();
	}

	public static String formatDecimal(double value, int decimals) {
		return String.format(Locale.getDefault(), "%." + decimals + "f", value);
	}

	private static boolean isFeet(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("unit", "unit_meters").equals("unit_feet");
	}

	/**
	 * A short distance in the unit of the settings, "12 m" or "39 ft".
	 */
	public static String getDistanceInMeters(Context context, float meters) {
		if (isFeet(context))
			return Math.round(meters * FEET_PER_METER) + " ft";
		return Math.round(meters) + " m";
	}

	/**
	 * A long distance in the unit of the settings, "1.2 km" or "0.7 mi".
	 */
	public static String getDistanceInKilometers(Context context, double meters) {
		if (isFeet(context))
			return formatDecimal(meters * FEET_PER_METER / 5280, 1) + " mi";
		return formatDecimal(meters / 1000, 1) + " km";
	}

	/**
	 * In meters.
	 */
	public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	private static boolean isLocationValid(double latitude, double longitude) {
		return !(latitude == 0 && longitude == 0) && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
	}

	public static boolean isLocationValid(Poi p) {
		return isLocationValid(p.getLatitude(), p.getLongitude());
	}

	public static boolean isLocationValid(Photo p) {
		return isLocationValid(p.getLatitude(), p.getLongitude());
	}

	public static boolean isLocationValid(Location l) {
		return isLocationValid(l.getLatitude(), l.getLongitude());
	}

	/**
	 * A fix whose time is far from the device clock gets the device's time.
	 */
	public static Location checkFixTimestamp(Location location) {
		long now = System.currentTimeMillis();
		if (Math.abs(location.getTime() - now) > MAX_FIX_CLOCK_GAP) {
			location.setTime(now);
		}
		return location;
	}

	/**
	 * Whether a new fix should replace the current best one: a much newer fix always does, a much
	 * older one never; otherwise the more accurate one wins, and a newer one of about the same
	 * accuracy from the same provider too.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation, Context context) {
		if (currentBestLocation == null)
			return true;
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES)
			return true;
		if (timeDelta < -TWO_MINUTES)
			return false;
		float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
		if (accuracyDelta < 0)
			return true;
		boolean sameProvider = location.getProvider() == null ? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		return timeDelta > 0 && accuracyDelta <= 200 && sameProvider;
	}

	/**
	 * The position of the ISO country code in the countries lists; -1 when it is not there.
	 */
	public static int getCountryIndex(Context context, String iso) {
		String[] codes = context.getResources().getStringArray(R.array.countries_code);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equalsIgnoreCase(iso))
				return i;
		}
		return -1;
	}

	/**
	 * The guides' language: the one chosen in the settings (0 French, 1 English, 2 Spanish), or
	 * by default the device's when guides exist in it, else English.
	 */
	public static String getGuidesLang(Context context) {
		String[] langs = { "fr", "en", "es" };
		int chosen = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("guides_lang", -1);
		if (chosen >= 0 && chosen < langs.length)
			return langs[chosen];
		String device = Locale.getDefault().getLanguage();
		for (String lang : langs) {
			if (lang.equals(device))
				return lang;
		}
		return "en";
	}
}
