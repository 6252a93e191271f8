package com.zalribex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideMap;
import com.zalribex.android.guide.model.GuidePoi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where a downloaded guide lives on storage, and the list settings kept for each guide.
 * A guide's zip, XML and images sit in one directory per guide and language, which removing the
 * guide deletes whole; map files are shared by map id and version, outside it.
 */
public class GuideUtils {

	private static final String PREFS = "zalribex";
	private static final String PREF_LANGS = "guide_langs_";
	private static final String PREF_DISTANCE_FROM = "guide_distance_from_";
	private static final String DISTANCE_FROM_USER_POSITION = "distance_from_user_position";

	private static String getGuidesDirPath() {
		return Utils.getZalriBexDirPath() + "guides/";
	}

	public static String getLangGuideDirPath(Guide g) {
		return getGuidesDirPath() + g.getGuideId() + "/" + g.getLang() + "/";
	}

	public static String getGuideZipPath(Guide g) {
		return getLangGuideDirPath(g) + "guide.zip";
	}

	// The zip unpacks next to itself; its XML is guide.xml.
	public static String getGuideXMLPath(Guide g) {
		return getLangGuideDirPath(g) + "guide.xml";
	}

	public static String getGuideImagePath(Guide g, String name) {
		return getLangGuideDirPath(g) + "images/" + name;
	}

	public static String getGuideThumbnailPath(Guide g, String name) {
		return getLangGuideDirPath(g) + "thumbnails/" + name;
	}

	public static File getGuideThumbnailFile(Guide g, String name) {
		return new File(getGuideThumbnailPath(g, name));
	}

	public static String getGuideMapPath(GuideMap gm) {
		return getGuidesDirPath() + "maps/" + gm.getMapId() + "_" + gm.getVersion() + ".map";
	}

	public static File getGuideMapFile(GuideMap gm) {
		return new File(getGuideMapPath(gm));
	}

	/**
	 * The POI languages chosen for this guide's lists; empty when none was saved. The list may be
	 * changed by the caller.
	 */
	public static List<String> getSavedLangs(Guide g, Context context) {
		String saved = prefs(context).getString(PREF_LANGS + g.getId(), "");
		List<String> langs = new ArrayList<String>();
		if (saved.length() > 0) {
			langs.addAll(Arrays.asList(saved.split(",")));
		}
		return langs;
	}

	public static void saveLangs(List<String> langs, Guide g, Context context) {
		prefs(context).edit().putString(PREF_LANGS + g.getId(), TextUtils.join(",", langs)).commit();
	}

	/**
	 * The poiId that distances are measured from, or "distance_from_user_position".
	 */
	public static String getDistanceFrom(Guide g, Context context) {
		return prefs(context).getString(PREF_DISTANCE_FROM + g.getId(), DISTANCE_FROM_USER_POSITION);
	}

	/**
	 * null measures from the user's position.
	 */
	public static void saveDistanceFrom(GuidePoi gp, Guide g, Context context) {
		prefs(context).edit().putString(PREF_DISTANCE_FROM + g.getId(),
				gp == null ? DISTANCE_FROM_USER_POSITION : gp.getPoiId()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
