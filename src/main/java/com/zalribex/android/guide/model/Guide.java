/*
 * Holds one catalogue guide, both as an ORMLite row and as a simple-xml object, and derives
 * accent-free copies of the name and country name for sorting. The name setters refresh those
 * copies, and the @Commit hook calls them after XML reading, since simple-xml writes fields
 * directly. updateFieldsWith copies a freshly parsed server guide into a stored one. equals,
 * hashCode and compareTo define identity and catalogue order from guideId, lang and the ASCII
 * names.
 */
package com.zalribex.android.guide.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalribex.android.R;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

import java.text.Normalizer;

/**
 * Maps one row of the "guides" table: a guide of the catalogue in one language. It is also read
 * by simple-xml from the server's catalogue, with the element names of the guide XML. The guide
 * counts as downloaded when its content is set.
 */
@DatabaseTable(tableName = "guides")
@Root(name = "guide", strict = false)
public class Guide implements Comparable<Guide> {

	public static final String DF_ID = "id";
	public static final String DF_GUIDE_ID = "guideId";
	public static final String DF_LANG = "lang";
	public static final String DF_CONTENT_ID = "content";
	public static final String DF_NAME = "name";
	public static final String DF_NAME_ASCII = "nameAscii";
	public static final String DF_COUNTRY_CODE = "countryCode";
	public static final String DF_COUNTRY_NAME = "countryName";
	public static final String DF_COUNTRY_NAME_ASCII = "countryNameAscii";
	public static final String DF_SHORT_DESCRIPTION = "shortDescription";
	public static final String DF_LONG_DESCRIPTION = "longDescription";
	public static final String DF_IMAGE_URL = "imageUrl";
	public static final String DF_TYPE = "type";
	public static final String DF_NB_IMAGES = "nbImages";
	public static final String DF_NB_POIS = "nbPois";
	public static final String DF_SIZE = "size";
	public static final String DF_UPDATE_REASON = "updateReason";
	public static final String DF_LAST_UPDATE_DATE = "lastUpdateDate";
	public static final String DF_MAP_AVAILABLE = "mapAvailable";

	public enum GuideType {
		CITY, REGION, COUNTRY;

		/**
		 * The type named by the guide XML, in any case; null for an unknown name.
		 */
		public static GuideType fromValue(String value) {
			// Case-insensitive, so "city" and "CITY" both give CITY; a null value matches nothing,
			// since equalsIgnoreCase(null) is false.
			for (GuideType t : values()) {
				if (t.name().equalsIgnoreCase(value))
					return t;
			}
			return null;
		}

		/**
		 * Null gives an empty string; CITY falls to the default branch and reads as the city
		 * label.
		 */
		public static String getLocalizedType(Context context, GuideType type) {
			if (type == null)
				return "";
			switch (type) {
			case REGION:
				return context.getString(R.string.guide_type_Region);
			case COUNTRY:
				return context.getString(R.string.guide_type_Country);
			default:
				return context.getString(R.string.guide_type_City);
			}
		}
	}

	/**
	 * Local row id generated by the database on insert; distinct from guideId, and left out of
	 * equals, hashCode and updateFieldsWith.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_ID, generatedId = true)
	private int id;

	// The server's id of the guide.
	@Attribute(name = "id")
	@DatabaseField(useGetSet = true, columnName = DF_GUIDE_ID)
	private int guideId;

	/**
	 * Required under simple-xml's default, so a catalogue entry without a lang attribute fails to
	 * read; the id attribute is required the same way.
	 */
	@Attribute(name = "lang")
	@DatabaseField(useGetSet = true, columnName = DF_LANG)
	private String lang;

	/**
	 * NULL until the guide is downloaded. foreignAutoRefresh loads the content's counts with the
	 * guide.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_CONTENT_ID, foreign = true, foreignAutoRefresh = true)
	private GuideContent content;

	/**
	 * The elements below are optional: a missing one leaves its field at the Java default, null
	 * for the strings and the type, and 0 for nbImages, nbPois and size.
	 */
	@Element(name = "name", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_NAME)
	private String name;

	// Accent-free copies of the names, for sorting and searching; set with the names.
	@DatabaseField(useGetSet = true, columnName = DF_NAME_ASCII)
	private String nameAscii;

	@Element(name = "countryCode", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_COUNTRY_CODE)
	private String countryCode;

	@Element(name = "countryName", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_COUNTRY_NAME)
	private String countryName;

	@DatabaseField(useGetSet = true, columnName = DF_COUNTRY_NAME_ASCII)
	private String countryNameAscii;

	@Element(name = "shortDescription", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_SHORT_DESCRIPTION)
	private String shortDescription;

	@Element(name = "longDescription", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_LONG_DESCRIPTION)
	private String longDescription;

	@Element(name = "image", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_IMAGE_URL)
	private String imageUrl;

	@Element(name = "type", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_TYPE)
	private GuideType type;

	@Element(name = "nb_images", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_NB_IMAGES)
	private int nbImages;

	@Element(name = "nb_pois", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_NB_POIS)
	private int nbPois;

	// In megabytes.
	@Element(name = "size", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_SIZE)
	private int size;

	@Element(name = "update_reason", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_UPDATE_REASON)
	private String updateReason;

	// yyyy-MM-dd HH:mm:ss
	@Attribute(name = "lastUpdate", required = false)
	@DatabaseField(useGetSet = true, columnName = DF_LAST_UPDATE_DATE)
	private String lastUpdateDate;

	// 1 when the guide has an offline map.
	@DatabaseField(useGetSet = true, columnName = DF_MAP_AVAILABLE)
	private int mapAvailable;

	public Guide() {
		// ORMLite and simple-xml need the no-argument constructor.
	}

	/**
	 * Builds a key-only guide: equals and hashCode compare just guideId and lang, so this instance
	 * equals a full guide with the same two values.
	 */
	public Guide(int guideId, String lang) {
		this.guideId = guideId;
		this.lang = lang;
	}

	/**
	 * simple-xml fills the fields directly, so the ASCII copies are made once a guide is read.
	 */
	@Commit
	private void commit() {
		// Each setter recomputes its ASCII copy, so these two calls fill nameAscii and
		// countryNameAscii from the values just read.
		setName(name);
		setCountryName(countryName);
	}

	/**
	 * Takes the catalogue fields of the server's copy of this guide. The local id and the
	 * downloaded content stay.
	 */
	public Guide updateFieldsWith(Guide serverGuide) {
		// The local id, guideId, lang, content and mapAvailable are not touched, and the name
		// setters refresh both ASCII copies; returns this for chaining.
		setName(serverGuide.getName());
		setCountryCode(serverGuide.getCountryCode());
		setCountryName(serverGuide.getCountryName());
		setShortDescription(serverGuide.getShortDescription());
		setLongDescription(serverGuide.getLongDescription());
		setImageUrl(serverGuide.getImageUrl());
		setType(serverGuide.getType());
		setNbImages(serverGuide.getNbImages());
		setNbPois(serverGuide.getNbPois());
		setSize(serverGuide.getSize());
		setUpdateReason(serverGuide.getUpdateReason());
		setLastUpdateDate(serverGuide.getLastUpdateDate());
		return this;
	}

	private static String toAscii(String s) {
		if (s == null)
			return null;
		// NFD splits each accented letter into the base letter and combining marks, and the regex
		// deletes the marks: "Évora" becomes "Evora". Letters with no decomposition, such as "ø",
		// are kept.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGuideId() {
		return guideId;
	}

	public void setGuideId(int guideId) {
		this.guideId = guideId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public GuideContent getContent() {
		return content;
	}

	public void setContent(GuideContent content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Kept in step with name here; ORMLite also calls this setter when loading a row, as the
		// field uses useGetSet.
		this.nameAscii = toAscii(name);
	}

	public String getNameAscii() {
		return nameAscii;
	}

	public void setNameAscii(String nameAscii) {
		// Writes the copy as given, without checking it against name.
		this.nameAscii = nameAscii;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
		// Same rule as setName: the ASCII copy follows every new value, null included.
		this.countryNameAscii = toAscii(countryName);
	}

	public String getCountryNameAscii() {
		return countryNameAscii;
	}

	public void setCountryNameAscii(String countryNameAscii) {
		this.countryNameAscii = countryNameAscii;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public GuideType getType() {
		return type;
	}

	public void setType(GuideType type) {
		this.type = type;
	}

	public int getNbImages() {
		return nbImages;
	}

	public void setNbImages(int nbImages) {
		this.nbImages = nbImages;
	}

	public int getNbPois() {
		return nbPois;
	}

	public void setNbPois(int nbPois) {
		this.nbPois = nbPois;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getUpdateReason() {
		return updateReason;
	}

	public void setUpdateReason(String updateReason) {
		this.updateReason = updateReason;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public int getMapAvailable() {
		return mapAvailable;
	}

	public void setMapAvailable(int mapAvailable) {
		this.mapAvailable = mapAvailable;
	}

	/**
	 * Catalogue order: by country, then by name, as DatabaseHelper.getGuides sorts.
	 */
	@Override
	public int compareTo(Guide another) {
		// Example: countries "Italia" and "italia" compare equal, so the names decide. This can
		// return 0 for guides that equals tells apart, such as the same names in two languages, so
		// a sorted set would keep only one of them.
		int c = compare(countryNameAscii, another.countryNameAscii);
		return c != 0 ? c : compare(nameAscii, another.nameAscii);
	}

	/**
	 * Null sorts before any string and two nulls are equal; otherwise case is ignored.
	 */
	private static int compare(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		return b == null ? 1 : a.compareToIgnoreCase(b);
	}

	/**
	 * A guide is the server's guide id in one language, whatever copy holds it. The content is
	 * left out: GuideContent's own hash comes from its guide.
	 */
	@Override
	public int hashCode() {
		// Example: guideId 12 and lang "fr" give 31*12 + "fr".hashCode() = 372 + 3276 = 3648.
		// Matches equals, which also ignores id and every other field.
		return 31 * guideId + (lang == null ? 0 : lang.hashCode());
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Guide))
			return false;
		Guide g = (Guide) o;
		// A server copy and its stored row, with different local ids, are equal when guideId and
		// lang agree; a null lang equals only a null lang.
		return g.guideId == guideId && (lang == null ? g.lang == null : lang.equals(g.lang));
	}
}
