/*
 * Maps sync states to the numeric ids 0, 200 and 300 through a SparseArray filled once when the
 * enum loads.
 */
package com.zalribex.android.journal.model;

import android.util.SparseArray;

public enum SyncStatus {
	NEVER_SENT(0), SYNCHRONIZED(200), PENDING_CHANGES(300);

	private static final SparseArray<SyncStatus> STRING_MAPPING = new SparseArray<SyncStatus>();

	static {
		SyncStatus[] enums = SyncStatus.values();
		for (SyncStatus e : enums) {
			STRING_MAPPING.put(e.syncStatusId, e);
		}
	}

	private int syncStatusId;

	private SyncStatus(int value) {
		syncStatusId = value;
	}

	public int getSyncStatusId() {
		return syncStatusId;
	}

	public static SyncStatus fromValue(int value) {
		SyncStatus s = STRING_MAPPING.get(value);
		// Any id not in the table, such as 100, falls back to NEVER_SENT.
		return s != null ? s : NEVER_SENT;
	}
}
