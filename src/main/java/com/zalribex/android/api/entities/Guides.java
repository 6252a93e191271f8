/*
 * Holds the guide catalogue; the guide elements sit directly under the root, and with none the
 * list stays empty, not null.
 */
package com.zalribex.android.api.entities;

import com.zalribex.android.guide.model.Guide;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

/**
 * The guide catalogue: {@code <guides><guide id=".." lang="..">..</guide>..</guides>}.
 */
@Root(name = "guides")
public class Guides {

	@ElementList(inline = true, entry = "guide", required = false)
	private ArrayList<Guide> guides = new ArrayList<Guide>();

	public Guides() {
	}

	/**
	 * Returns the held list itself, so a caller's changes show here too.
	 */
	public ArrayList<Guide> getGuides() {
		return guides;
	}
}
