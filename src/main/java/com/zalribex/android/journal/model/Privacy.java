/*
 * Maps each privacy level to a numeric id from 1 to 3 and back, and both fromValue methods fall
 * back to PUBLIC for any value they cannot match.
 */
package com.zalribex.android.journal.model;

import android.util.SparseArray;

import java.util.Locale;

public enum Privacy {
	PRIVATE(1), RESTRICTED(2), PUBLIC(3);

	private static final SparseArray<Privacy> STRING_MAPPING = new SparseArray<Privacy>();

	static {
		Privacy[] enums = Privacy.values();
		for (Privacy e : enums) {
			STRING_MAPPING.put(e.privacyId, e);
		}
	}

	private int privacyId;

	private Privacy(int value) {
		privacyId = value;
	}

	public int getPrivacyId() {
		return privacyId;
	}

	public String toString() {
		return String.valueOf(this.privacyId);
	}

	public String text() {
		return this.name().toLowerCase(Locale.US);
	}

	public static Privacy fromValue(int value) {
		Privacy p = STRING_MAPPING.get(value);
		return p != null ? p : PUBLIC;
	}

	/**
	 * Matches against toString, which returns the numeric id, so "2" gives RESTRICTED while
	 * "restricted" matches nothing and gives PUBLIC.
	 */
	public static Privacy fromValue(String value) {
		for (Privacy p : Privacy.values()) {
			if (p.toString().toUpperCase().equals(value.toUpperCase())) {
				return p;
			}
		}
		return PUBLIC;
	}
}
