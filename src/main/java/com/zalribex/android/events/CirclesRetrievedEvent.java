/*
 * Event with no fields; its arrival alone signals that circle data was retrieved.
 */
package com.zalribex.android.events;

public class CirclesRetrievedEvent {

	public CirclesRetrievedEvent() {
	}
}
