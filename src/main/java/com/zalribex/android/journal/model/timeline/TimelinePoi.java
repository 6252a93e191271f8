/*
 * Declares a class with no fields or methods.
 */
package com.zalribex.android.journal.model.timeline;

public class TimelinePoi {

}
