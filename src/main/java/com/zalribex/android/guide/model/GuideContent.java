/*
 * Maps one row of the guideContents table through ORMLite: a generated id, a foreign reference to
 * a Guide, a version number, six per-category counters, a language count, and a map bounding box
 * with a center point. ORMLite reads and writes every column through the getters and setters below
 * rather than the fields, because each field sets useGetSet. Identity is the Guide alone: equals
 * and hashCode both delegate to it, so two rows for the same guide compare equal whatever their
 * version or counters.
 */
package com.zalribex.android.guide.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name is fixed here, independent of the class name, so renaming the class leaves the
 * stored table name unchanged.
 */
@DatabaseTable(tableName = "guideContents")
public class GuideContent {

	/**
	 * These column-name constants feed the annotations below, so changing a value renames the
	 * column, and an existing database no longer matches the mapping.
	 */
	public static final String DF_ID = "id";

	public static final String DF_GUIDE_ID = "guide";

	public static final String DF_VERSION = "version";

	public static final String DF_NB_POIS_TYPE_SEE = "nbPoisTypeSee";
	public static final String DF_NB_POIS_TYPE_DO = "nbPoisTypeDo";
	public static final String DF_NB_POIS_TYPE_EAT = "nbPoisTypeEat";
	public static final String DF_NB_POIS_TYPE_DRINK = "nbPoisTypeDrink";
	public static final String DF_NB_POIS_TYPE_BUY = "nbPoisTypeBuy";
	public static final String DF_NB_POIS_TYPE_SLEEP = "nbPoisTypeSleep";

	public static final String DF_NB_LANGS = "nbLangs";

	public static final String DF_MAP_MIN_LATITUDE = "mapMinLatitude";
	public static final String DF_MAP_MAX_LATITUDE = "mapMaxLatitude";
	public static final String DF_MAP_MIN_LONGITUDE = "mapMinLongitude";
	public static final String DF_MAP_MAX_LONGITUDE = "mapMaxLongitude";
	public static final String DF_MAP_CENTER_LATITUDE = "mapCenterLatitude";
	public static final String DF_MAP_CENTER_LONGITUDE = "mapCenterLongitude";

	/**
	 * generatedId lets the database assign the key on insert; a freshly built object holds 0 until
	 * ORMLite fills the key in after a create.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_ID, generatedId = true)
	private int id;

	/**
	 * Only the Guide's id is stored in this column; foreignAutoRefresh makes ORMLite load the full
	 * Guide each time a GuideContent is read, and equals and hashCode depend on that object.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_GUIDE_ID, foreign = true, foreignAutoRefresh = true)
	private Guide guide;

	@DatabaseField(useGetSet = true, columnName = DF_VERSION)
	private int version;

	/**
	 * These six counters are independent columns; nothing here ties them to each other or checks
	 * that they are non-negative.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_NB_POIS_TYPE_SEE)
	private int nbPoisTypeSee;
	@DatabaseField(useGetSet = true, columnName = DF_NB_POIS_TYPE_DO)
	private int nbPoisTypeDo;
	@DatabaseField(useGetSet = true, columnName = DF_NB_POIS_TYPE_EAT)
	private int nbPoisTypeEat;
	@DatabaseField(useGetSet = true, columnName = DF_NB_POIS_TYPE_DRINK)
	private int nbPoisTypeDrink;
	@DatabaseField(useGetSet = true, columnName = DF_NB_POIS_TYPE_BUY)
	private int nbPoisTypeBuy;
	@DatabaseField(useGetSet = true, columnName = DF_NB_POIS_TYPE_SLEEP)
	private int nbPoisTypeSleep;

	@DatabaseField(useGetSet = true, columnName = DF_NB_LANGS)
	private int nbLangs;

	/**
	 * The bounding box and center are stored as plain doubles; no setter checks that a minimum is
	 * below its maximum or that the center falls inside the box.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_MAP_MIN_LATITUDE)
	private double mapMinLatitude;
	@DatabaseField(useGetSet = true, columnName = DF_MAP_MAX_LATITUDE)
	private double mapMaxLatitude;

	@DatabaseField(useGetSet = true, columnName = DF_MAP_MIN_LONGITUDE)
	private double mapMinLongitude;
	@DatabaseField(useGetSet = true, columnName = DF_MAP_MAX_LONGITUDE)
	private double mapMaxLongitude;

	@DatabaseField(useGetSet = true, columnName = DF_MAP_CENTER_LATITUDE)
	private double mapCenterLatitude;
	@DatabaseField(useGetSet = true, columnName = DF_MAP_CENTER_LONGITUDE)
	private double mapCenterLongitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Guide getGuide() {
		return guide;
	}

	public void setGuide(Guide guide) {
		this.guide = guide;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getNbPoisTypeSee() {
		return nbPoisTypeSee;
	}

	public void setNbPoisTypeSee(int nbPoisTypeSee) {
		this.nbPoisTypeSee = nbPoisTypeSee;
	}

	public int getNbPoisTypeDo() {
		return nbPoisTypeDo;
	}

	public void setNbPoisTypeDo(int nbPoisTypeDo) {
		this.nbPoisTypeDo = nbPoisTypeDo;
	}

	public int getNbPoisTypeEat() {
		return nbPoisTypeEat;
	}

	public void setNbPoisTypeEat(int nbPoisTypeEat) {
		this.nbPoisTypeEat = nbPoisTypeEat;
	}

	public int getNbPoisTypeDrink() {
		return nbPoisTypeDrink;
	}

	public void setNbPoisTypeDrink(int nbPoisTypeDrink) {
		this.nbPoisTypeDrink = nbPoisTypeDrink;
	}

	public int getNbPoisTypeBuy() {
		return nbPoisTypeBuy;
	}

	public void setNbPoisTypeBuy(int nbPoisTypeBuy) {
		this.nbPoisTypeBuy = nbPoisTypeBuy;
	}

	public int getNbPoisTypeSleep() {
		return nbPoisTypeSleep;
	}

	public void setNbPoisTypeSleep(int nbPoisTypeSleep) {
		this.nbPoisTypeSleep = nbPoisTypeSleep;
	}

	public int getNbLangs() {
		return nbLangs;
	}

	public void setNbLangs(int nbLangs) {
		this.nbLangs = nbLangs;
	}

	public double getMapMinLatitude() {
		return mapMinLatitude;
	}

	public void setMapMinLatitude(double mapMinLatitude) {
		this.mapMinLatitude = mapMinLatitude;
	}

	public double getMapMaxLatitude() {
		return mapMaxLatitude;
	}

	public void setMapMaxLatitude(double mapMaxLatitude) {
		this.mapMaxLatitude = mapMaxLatitude;
	}

	public double getMapMinLongitude() {
		return mapMinLongitude;
	}

	public void setMapMinLongitude(double mapMinLongitude) {
		this.mapMinLongitude = mapMinLongitude;
	}

	public double getMapMaxLongitude() {
		return mapMaxLongitude;
	}

	public void setMapMaxLongitude(double mapMaxLongitude) {
		this.mapMaxLongitude = mapMaxLongitude;
	}

	public double getMapCenterLatitude() {
		return mapCenterLatitude;
	}

	public void setMapCenterLatitude(double mapCenterLatitude) {
		this.mapCenterLatitude = mapCenterLatitude;
	}

	public double getMapCenterLongitude() {
		return mapCenterLongitude;
	}

	public void setMapCenterLongitude(double mapCenterLongitude) {
		this.mapCenterLongitude = mapCenterLongitude;
	}

	/**
	 * Hashes the guide only, matching equals; guide must be non-null or this throws a
	 * NullPointerException, so an object built without setGuide cannot go into a hash-based
	 * collection.
	 */
	@Override
	public int hashCode() {
		return this.guide.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof GuideContent))
			return false;
		GuideContent gc = (GuideContent) o;
		// Compares through Guide.equals, so the other object also needs a non-null guide; version,
		// counters and map bounds are all ignored.
		return gc.getGuide().equals(guide);
	}
}
