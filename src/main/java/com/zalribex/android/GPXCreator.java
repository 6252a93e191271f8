/*
 * Builds a GPX document as one string from a journal's track, reading its segments and their
 * points from the database through a DatabaseHelper that is taken and released within each call to
 * getGpx.
 */
package com.zalribex.android;

import android.content.Context;

import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a journal's recorded track as GPX 1.1 text: one trk, one trkseg per recorded segment,
 * segments and points in the order they were recorded.
 */
public class GPXCreator {

	private Context context;
	private Journal journal;

	public GPXCreator(Context context, Journal journal) {
		this.context = context;
		this.journal = journal;
	}

	public String getGpx() {
		// The trailing Z claims UTC, so the formatter must also be set to UTC, or device-local
		// times would be written under it.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));

		StringBuilder gpx = new StringBuilder();
		gpx.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		gpx.append("<gpx version=\"1.1\" creator=\"ZalriBex\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
		gpx.append("<trk><name>").append(escape(journal.getTitle())).append("</name>\n");

		DatabaseHelper dbh = DatabaseHelper.getDBHelper(context);
		try {
			List<TrackSegment> segments = dbh.getSegments(journal);
			// The helper gives the newest segment and the newest point first.
			for (int i = segments.size() - 1; i >= 0; i--) {
				gpx.append("<trkseg>\n");
				List<TrackPoint> points = dbh.getPoints(segments.get(i));
				for (int j = points.size() - 1; j >= 0; j--) {
					TrackPoint tp = points.get(j);
					// Locale.US keeps a dot as the decimal separator, which GPX numbers need
					// whatever the device language.
					gpx.append(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>%s</time></trkpt>\n",
							tp.getLatitude(), tp.getLongitude(), tp.getAltitude(), utc.format(new Date(tp.getTimestamp()))));
				}
				gpx.append("</trkseg>\n");
			}
		} finally {
			// Released in finally, so the helper is given back even when a query throws.
			DatabaseHelper.releaseHelper(dbh);
		}
		gpx.append("</trk>\n</gpx>\n");
		return gpx.toString();
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		// & is replaced first: otherwise the & of &lt; would be escaped again, turning "a<b" into
		// "a&amp;lt;b" instead of "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
