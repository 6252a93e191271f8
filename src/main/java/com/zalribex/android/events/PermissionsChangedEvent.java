/*
 * Event with no fields; its arrival alone signals that permissions changed.
 */
package com.zalribex.android.events;

public class PermissionsChangedEvent {

	public PermissionsChangedEvent() {
	}
}
