/*
 * Maps a guideMaps row linking a Guide to a numbered map and its version. The pair (guide, mapId)
 * is unique in the table, while equals and hashCode look at mapId alone.
 */
package com.zalribex.android.guide.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "guideMaps")
public class GuideMap {

	public static final String DF_ID = "id";

	public static final String DF_GUIDE_ID = "guide";

	public static final String DF_MAP_ID = "mapId";

	public static final String DF_VERSION = "version";

	@DatabaseField(useGetSet = true, columnName = DF_ID, generatedId = true)
	private int id;

	/**
	 * uniqueCombo on this field and on mapId makes the database reject a second row with the same
	 * guide and mapId.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_GUIDE_ID, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
	private Guide guide;

	@DatabaseField(useGetSet = true, columnName = DF_MAP_ID, uniqueCombo = true)
	private int mapId;

	@DatabaseField(useGetSet = true, columnName = DF_VERSION)
	private int version;

	// ================================================
	// Constructors
	// ================================================

	public GuideMap() {
		// ORMLite builds rows through this no-argument constructor when reading from the table.
		super();
	}

	public GuideMap(Guide g, int mapId, int version) {
		this.guide = g;
		this.mapId = mapId;
		this.version = version;
	}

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

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int hashCode() {
		// An Integer's hash is its value, so mapId 42 hashes to 42; maps of different guides with
		// an equal mapId hash and compare alike.
		return new Integer(mapId).hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof GuideMap))
			return false;
		GuideMap gm = (GuideMap) o;
		return gm.getMapId() == this.mapId;
	}

}
