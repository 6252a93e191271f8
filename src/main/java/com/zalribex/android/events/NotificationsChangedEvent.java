package com.zalribex.android.events;

import com.zalribex.android.journal.model.Journal;

/**
 * Posted when the sharing or notification settings of a journal change. The journal is null when
 * only the contact group notifications changed; subscribers then read them again themselves.
 */
public class NotificationsChangedEvent {

	private Journal journal;

	public NotificationsChangedEvent() {
	}

	public NotificationsChangedEvent(Journal journal) {
		this.journal = journal;
	}

	public Journal getJournal() {
		return journal;
	}
}
