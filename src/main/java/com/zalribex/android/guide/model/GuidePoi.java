/*
 * Represents one point of interest belonging to a GuideContent, persisted through ORMLite in
 * guidePois; sections, gallery and the computed distance live in memory only, since they carry no
 * DatabaseField annotation. Four static comparators order lists of POIs and fall back on each
 * other to break ties: distance falls back to importance, importance to global score, and score to
 * title. The nested GuidePoiType enum translates numeric category ids to constants and each
 * constant to drawable and string resources. Equality combines the owning content with the poiId
 * string.
 */
package com.zalribex.android.guide.model;

import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalribex.android.R;

import java.util.ArrayList;
import java.util.Comparator;

@DatabaseTable(tableName = "guidePois")
public class GuidePoi {

	public static final String DF_ID = "id";

	public static final String DF_POI_ID = "poiId";

	public static final String DF_CONTENT_ID = "content";

	public static final String DF_TYPE_ID = "typeId";

	public static final String DF_LATITUDE = "latitude";

	public static final String DF_LONGITUDE = "longitude";

	public static final String DF_IMPORTANCE = "importance";

	public static final String DF_GLOBAL_SCORE = "globalScore";

	public static final String DF_MIN_ZOOM = "minZoom";

	public static final String DF_OPEN_FRIST_SECTION = "openFirstSection";

	public static final String DF_TITLE = "title";

	public static final String DF_FAVORITE = "favorite";

	public static final String DF_GRAPH_NODE_ID = "graphNodeId";

	public static final String DF_LANG = "lang";

	public static final String DF_PERSONAL = "personal";

	public static final String DF_DISTANCE = "distance";

	public static final String DF_DISTANCE_FROM_POI = "distanceFromPoi";

	public static final String DF_LAST_UPDATE = "lastUpdate";

	@DatabaseField(useGetSet = true, columnName = DF_ID, generatedId = true)
	private int id;

	@DatabaseField(useGetSet = true, columnName = DF_POI_ID)
	private String poiId;

	/**
	 * This is an indexed foreign key: only the content's id is stored, and foreignAutoRefresh
	 * loads the GuideContent, and through it its Guide, whenever a POI is read; equals depends on
	 * that loaded object.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_CONTENT_ID, index = true, foreign = true, foreignAutoRefresh = true)
	private GuideContent content;

	@DatabaseField(useGetSet = true, columnName = DF_TITLE)
	private String title;

	@DatabaseField(useGetSet = true, columnName = DF_FAVORITE)
	private boolean favorite;

	@DatabaseField(useGetSet = true, columnName = DF_LATITUDE)
	private double latitude;

	@DatabaseField(useGetSet = true, columnName = DF_LONGITUDE)
	private double longitude;

	/**
	 * index = true creates a database index on the category column, so lookups filtered by type
	 * can use it.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_TYPE_ID, index = true)
	private GuidePoiType typeId;

	@DatabaseField(useGetSet = true, columnName = DF_IMPORTANCE)
	private int importance;

	@DatabaseField(useGetSet = true, columnName = DF_OPEN_FRIST_SECTION)
	private boolean openFirstSection;

	@DatabaseField(useGetSet = true, columnName = DF_MIN_ZOOM)
	private int minZoom;

	@DatabaseField(useGetSet = true, columnName = DF_GLOBAL_SCORE)
	private double globalScore;

	@DatabaseField(useGetSet = true, columnName = DF_LANG)
	private String lang;

	@DatabaseField(useGetSet = true, columnName = DF_PERSONAL)
	private boolean personal;

	@DatabaseField(useGetSet = true, columnName = DF_GRAPH_NODE_ID)
	private int graphNodeId;

	@DatabaseField(useGetSet = true, columnName = DF_LAST_UPDATE)
	private String lastUpdate;

	/**
	 * These fields have no DatabaseField annotation, so sections, gallery and distance are never
	 * written to the table and come back at their defaults after a query.
	 */
	private ArrayList<GuidePoiSection> sections;

	private ArrayList<GuideImage> gallery;

	/**
	 * Starts at -1, so a POI with no computed distance sorts ahead of every POI with a distance of
	 * 0 or more under DistanceComparator.
	 */
	private double distanceFromPoi = -1;

	// ============= SORTING COMPARATORS ==============

	public static Comparator<GuidePoi> AlphabeticComparator = new Comparator<GuidePoi>() {
		@Override
		public int compare(GuidePoi gp1, GuidePoi gp2) {
			// Uses plain String order, so it is case-sensitive ("Zoo" sorts before "art") and
			// throws if either title is null.
			return gp1.getTitle().compareTo(gp2.getTitle());
		}
	};

	public static Comparator<GuidePoi> ImportanceComparator = new Comparator<GuidePoi>() {
		@Override
		public int compare(GuidePoi gp1, GuidePoi gp2) {
			// The arguments are swapped to sort in descending order: importance 3 against 1 gives
			// Integer(1).compareTo(3) < 0, so the importance-3 POI comes first.
			int comparaison = ((Integer) gp2.getImportance())
					.compareTo(gp1.getImportance());
			if (comparaison == 0)
				comparaison = GlobalScoreComparator.compare(gp1, gp2);
			return comparaison;
		}
	};

	public static Comparator<GuidePoi> GlobalScoreComparator = new Comparator<GuidePoi>() {
		@Override
		public int compare(GuidePoi gp1, GuidePoi gp2) {
			// Also sorts in descending order; Double.compareTo gives a total order, so a NaN score
			// ranks above any number and sorts first here, and equal scores fall through to the
			// title.
			int comparaison = ((Double) gp2.getGlobalScore())
					.compareTo(gp1.getGlobalScore());
			if (comparaison == 0)
				comparaison = AlphabeticComparator.compare(gp1, gp2);
			return comparaison;
		}
	};

	public static Comparator<GuidePoi> DistanceComparator = new Comparator<GuidePoi>() {
		@Override
		public int compare(GuidePoi gp1, GuidePoi gp2) {
			// Sorts in ascending order, nearest first: distances 2.5 and 0.8 give a positive
			// result, placing the 0.8 POI ahead; ties, including two unset -1 values, fall through
			// to the importance chain.
			int comparaison = ((Double) gp1.getDistanceFromPoi()).compareTo(gp2
					.getDistanceFromPoi());
			if (comparaison == 0)
				comparaison = ImportanceComparator.compare(gp1, gp2);
			return comparaison;
		}
	};

	// ============= POIS TYPES ==============

	public static enum GuidePoiType {

		/**
		 * Ids run from -1 to 6; the number, not the ordinal, is what fromValue, toString and
		 * getGuidePoiType expose.
		 */
		LOCALIZED(-1), MAIN_TOPIC(0), SEE(1), DO(2), EAT(3), DRINK(4), BUY(5), SLEEP(
				6);

		private int guidePoiTypeId;
		private GuidePoiType(int id) {
			this.guidePoiTypeId = id;
		}

		public int getGuidePoiType() {
			return this.guidePoiTypeId;
		}

		@Override
		public String toString() {
			// Returns the numeric id, so SEE prints as "1" rather than "SEE"; name() still yields
			// the constant name.
			return String.valueOf(this.guidePoiTypeId);
		}

		/**
		 * Filled in the static block because an enum constructor cannot touch the enum's own
		 * static fields; SparseArray keys the constants by int id without boxing.
		 */
		private static final SparseArray<GuidePoiType> STRING_MAPPING = new SparseArray<GuidePoiType>();

		static {
			for (GuidePoiType type : GuidePoiType.values()) {
				STRING_MAPPING.put(type.guidePoiTypeId, type);
			}
		}

		public static GuidePoiType fromValue(int guidePoiTypeId) {
			GuidePoiType gpt = STRING_MAPPING.get(guidePoiTypeId);
			// Unknown ids fall back to MAIN_TOPIC instead of null: fromValue(9) gives MAIN_TOPIC,
			// while fromValue(-1) gives LOCALIZED.
			if (gpt == null) gpt = MAIN_TOPIC;
			return gpt;
		}

		public int getDrawable() {
			int poiTypeResId;
			switch (this) {
			case SEE:
				poiTypeResId = R.drawable.poi_type_1;
				break;
			case DO:
				poiTypeResId = R.drawable.poi_type_2;
				break;
			case EAT:
				poiTypeResId = R.drawable.poi_type_3;
				break;
			case DRINK:
				poiTypeResId = R.drawable.poi_type_4;
				break;
			case BUY:
				poiTypeResId = R.drawable.poi_type_5;
				break;
			case SLEEP:
				poiTypeResId = R.drawable.poi_type_6;
				break;
			// LOCALIZED and MAIN_TOPIC reach this default and share the SEE drawable.
			default:
				poiTypeResId = R.drawable.poi_type_1;
			}
			return poiTypeResId;
		}
		
		public int getLocalName() {
			int poiTypeResId;
			switch (this) {
			case SEE:
				poiTypeResId = R.string.guide_pois_category_1_Name;
				break;
			case DO:
				poiTypeResId = R.string.guide_pois_category_2_Name;
				break;
			case EAT:
				poiTypeResId = R.string.guide_pois_category_3_Name;
				break;
			case DRINK:
				poiTypeResId = R.string.guide_pois_category_4_Name;
				break;
			case BUY:
				poiTypeResId = R.string.guide_pois_category_5_Name;
				break;
			case SLEEP:
				poiTypeResId = R.string.guide_pois_category_6_Name;
				break;
			default:
				// LOCALIZED and MAIN_TOPIC likewise get the SEE category name.
				poiTypeResId = R.string.guide_pois_category_1_Name;
			}
			return poiTypeResId;
		}

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public GuideContent getContent() {
		return content;
	}

	public void setContent(GuideContent content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public ArrayList<GuidePoiSection> getSections() {
		return sections;
	}

	public void setSections(ArrayList<GuidePoiSection> sections) {
		this.sections = sections;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getImportance() {
		return importance;
	}

	public void setImportance(int importance) {
		this.importance = importance;
	}

	public double getGlobalScore() {
		return globalScore;
	}

	public void setGlobalScore(double globalScore) {
		this.globalScore = globalScore;
	}

	public GuidePoiType getTypeId() {
		return typeId;
	}

	public void setTypeId(GuidePoiType typeId) {
		this.typeId = typeId;
	}

	public ArrayList<GuideImage> getGallery() {
		return gallery;
	}

	public void setGallery(ArrayList<GuideImage> gallery) {
		this.gallery = gallery;
	}

	public double getDistanceFromPoi() {
		return distanceFromPoi;
	}

	public void setDistanceFromPoi(double distanceFromPoi) {
		this.distanceFromPoi = distanceFromPoi;
	}

	public boolean getOpenFirstSection() {
		return openFirstSection;
	}

	public void setOpenFirstSection(boolean openFirstSection) {
		this.openFirstSection = openFirstSection;
	}

	public int getGraphNodeId() {
		return graphNodeId;
	}

	public void setGraphNodeId(int graphNodeId) {
		this.graphNodeId = graphNodeId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public boolean getPersonal() {
		return personal;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public int getMinZoom() {
		return this.minZoom;
	}

	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}


	@Override
	public int hashCode() {
		// Hashes the concatenation of poiId, an underscore and content's toString; a null poiId or
		// content is rendered as "null" rather than throwing.
		return new String(poiId + "_" + content).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof GuidePoi))
			return false;
		GuidePoi gp = (GuidePoi) o;
		// Two POIs are equal when their contents are equal by GuideContent.equals, meaning they
		// share a Guide, and their poiIds match; the other object's content and this object's
		// poiId must be non-null.
		return gp.content.equals(this.content) && poiId.equals(gp.poiId);
	}

}
