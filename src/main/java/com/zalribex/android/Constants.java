/*
 * Holds the string keys under which screens put values into intent extras and fragment arguments.
 * The activities shown pass their whole intent extras to their fragment's newInstance, so a key
 * set by whoever starts such an activity is in the bundle its fragment is built from. Each value
 * is the package name, a dot and a lowercase form of the constant's suffix, and the constants are
 * kept in alphabetical order, so a new key should follow that pattern and differ from every other.
 */
package com.zalribex.android;

/**
 * Keys of the extras and arguments that screens hand to each other. Several share one bundle,
 * so each key is distinct.
 */
public class Constants {

	public static final String BUNDLE_ACTIVITY_TYPE = "com.zalribex.android.activity_type";
	public static final String BUNDLE_CATEGORY_ID = "com.zalribex.android.category_id";
	public static final String BUNDLE_CHANGE_POI = "com.zalribex.android.change_poi";
	public static final String BUNDLE_CITY = "com.zalribex.android.city";
	public static final String BUNDLE_CONTACT = "com.zalribex.android.contact";
	/**
	 * ContactPickerActivity reads this extra with getSerializableExtra and casts it to
	 * ContactGroup: it is the group its picked contacts are saved into.
	 */
	public static final String BUNDLE_CONTACT_GROUP = "com.zalribex.android.contact_group";
	public static final String BUNDLE_COUNTRY = "com.zalribex.android.country";
	public static final String BUNDLE_DATE = "com.zalribex.android.date";
	public static final String BUNDLE_DAY = "com.zalribex.android.day";
	public static final String BUNDLE_DAY_DESCRIPTION = "com.zalribex.android.day_description";
	public static final String BUNDLE_EDITION = "com.zalribex.android.edition";
	public static final String BUNDLE_GUIDE_ID = "com.zalribex.android.guide_id";
	public static final String BUNDLE_INITIAL_DATE = "com.zalribex.android.initial_date";
	public static final String BUNDLE_ISOLATED_PHOTOS = "com.zalribex.android.isolated_photos";
	public static final String BUNDLE_JOURNAL = "com.zalribex.android.journal";
	/**
	 * A separate key from BUNDLE_CONTACT_GROUP, so both values can sit in one bundle without one
	 * overwriting the other.
	 */
	public static final String BUNDLE_JOURNAL_CONTACT_GROUP = "com.zalribex.android.journal_contact_group";
	public static final String BUNDLE_MAIN_PHOTO = "com.zalribex.android.main_photo";
	public static final String BUNDLE_MAX_DATE = "com.zalribex.android.max_date";
	public static final String BUNDLE_MIN_DATE = "com.zalribex.android.min_date";
	public static final String BUNDLE_MY_GUIDES = "com.zalribex.android.my_guides";
	public static final String BUNDLE_PATH = "com.zalribex.android.path";
	/**
	 * The four photo keys differ only in their suffix; reading with the wrong one finds no value
	 * and gets the bundle's default instead of failing.
	 */
	public static final String BUNDLE_PHOTO = "com.zalribex.android.photo";
	public static final String BUNDLE_PHOTO_ID = "com.zalribex.android.photo_id";
	public static final String BUNDLE_PHOTO_PATH = "com.zalribex.android.photo_path";
	public static final String BUNDLE_PHOTO_POSITION = "com.zalribex.android.photo_position";
	public static final String BUNDLE_POI = "com.zalribex.android.poi";
	public static final String BUNDLE_POIS = "com.zalribex.android.pois";
	public static final String BUNDLE_POI_ID = "com.zalribex.android.poi_id";
	public static final String BUNDLE_PRIVACY = "com.zalribex.android.privacy";
	public static final String BUNDLE_SEGMENT = "com.zalribex.android.segment";
	public static final String BUNDLE_STREET = "com.zalribex.android.street";
	public static final String BUNDLE_STREET_NUMBER = "com.zalribex.android.street_number";
	public static final String BUNDLE_TITLE = "com.zalribex.android.title";
	public static final String BUNDLE_URL = "com.zalribex.android.url";

	// What the Facebook login asks the user to grant.
	public static final String[] FACEBOOK_PERMISIONS = { "email", "publish_stream" };
}
