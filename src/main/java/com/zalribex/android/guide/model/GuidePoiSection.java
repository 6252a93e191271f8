/*
 * Holds one section row for ORMLite: a generated local id, the owning POI as a foreign key, then
 * the rank, the section's string id, the personal flag, the title and the text. Every field is
 * annotated with useGetSet, so ORMLite reads and writes each one through its getter and setter,
 * and renaming an accessor breaks the mapping.
 */
package com.zalribex.android.guide.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps one row of the "guidePoiSections" table: one titled part of a guide POI's description,
 * shown in rank order.
 */
@DatabaseTable(tableName = "guidePoiSections")
public class GuidePoiSection {

	/**
	 * Column names for the annotations below, usable in queries on this table.
	 */
	public static final String DF_ID = "id";

	public static final String DF_POI_ID = "poi";

	public static final String DF_RANK = "rank";

	public static final String DF_SECTION_ID = "sectionId";

	public static final String DF_PERSONAL = "personal";

	public static final String DF_TITLE = "title";

	public static final String DF_CONTENT = "content";

	/**
	 * 0 until ORMLite's create stores the row and sets the generated id.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_ID, generatedId = true)
	private int id;

	/**
	 * Only the GuidePoi's id is stored in this column.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_POI_ID, foreign = true)
	private GuidePoi poi;

	@DatabaseField(useGetSet = true, columnName = DF_RANK)
	private int rank;

	/**
	 * A string id, separate from the integer row id above.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_SECTION_ID)
	private String sectionId;

	@DatabaseField(useGetSet = true, columnName = DF_PERSONAL)
	private boolean personal;

	@DatabaseField(useGetSet = true, columnName = DF_TITLE)
	private String title;

	// The section's text, not a foreign key.
	@DatabaseField(useGetSet = true, columnName = DF_CONTENT)
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public GuidePoi getPoi() {
		return poi;
	}

	public void setPoi(GuidePoi poi) {
		this.poi = poi;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public boolean getPersonal() {
		return personal;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
