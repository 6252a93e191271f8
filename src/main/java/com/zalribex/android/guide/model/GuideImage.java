package com.zalribex.android.guide.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps one row of the "guideImages" table: an image of a guide POI. Only the file name is kept;
 * GuideUtils turns it into the paths of the image and its thumbnail.
 */
@DatabaseTable(tableName = "guideImages")
public class GuideImage {

	public static final String DF_ID = "id";

	public static final String DF_POI_ID = "poi";

	public static final String DF_IMAGE_ID = "imageId";

	public static final String DF_CAPTION = "caption";

	public static final String DF_USER = "user";

	public static final String DF_NAME = "name";

	public static final String DF_SOURCE = "source";

	@DatabaseField(useGetSet = true, columnName = DF_ID, generatedId = true)
	private int id;

	/**
	 * Only the GuidePoi's id is stored in this column.
	 */
	@DatabaseField(useGetSet = true, columnName = DF_POI_ID, foreign = true)
	private GuidePoi poi;

	@DatabaseField(useGetSet = true, columnName = DF_IMAGE_ID)
	private String imageId;

	@DatabaseField(useGetSet = true, columnName = DF_CAPTION)
	private String caption;

	@DatabaseField(useGetSet = true, columnName = DF_USER)
	private String user;

	@DatabaseField(useGetSet = true, columnName = DF_NAME)
	private String name;

	@DatabaseField(useGetSet = true, columnName = DF_SOURCE)
	private String source;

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

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
