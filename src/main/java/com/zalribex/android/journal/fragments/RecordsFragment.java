/*
 * Lists the recorded segments of the journal passed under Constants.BUNDLE_JOURNAL, one row per
 * segment, and opens RecordActivity with the tapped segment. The segments field is the shared
 * state. onActivityCreated loads it from getDBHelper, TrackSegmentAdapter reads it on every call,
 * the click listener indexes it, and updateSegment either edits its first entry or replaces it.
 * Between onCreate and onDestroy, each point that GPSManager announces is forwarded to
 * updateSegment.
 */
package com.zalribex.android.journal.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.RecordActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.location.GPSManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordsFragment extends BaseFragment implements GPSManager.GPSListener {

    private ListView lvRecords;
    /**
     * updateSegment treats the entry at index 0 as the segment being recorded.
     */
    private ArrayList<TrackSegment> segments;
    /**
     * Kept so updateSegment can reload the segments of the same journal.
     */
    private Journal journal;

    public static RecordsFragment newInstance(Bundle args) {
        RecordsFragment f = new RecordsFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GPSManager.getInstance().addObserver(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        journal = (Journal) getArguments().getSerializable(
                Constants.BUNDLE_JOURNAL);
        // Loaded before the adapter is set. The adapter keeps no copy and reads this field each
        // time, so replacing the field later works once notifyDataSetChanged follows.
        segments = getDBHelper().getSegments(journal);
        lvRecords.setAdapter(new TrackSegmentAdapter(getActivity()));
        Utils.setEmptyView(getActivity(), lvRecords,
                R.string.trackpoints_EmptyMessage);
        lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The segment goes in as an extra under BUNDLE_SEGMENT, the key RecordFragment
                // reads its segment from.
                Intent i = new Intent(getActivity(), RecordActivity.class);
                // The row position indexes segments directly, matching getItem.
                i.putExtra(Constants.BUNDLE_SEGMENT,
                        segments.get(position));
                startActivity(i);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_records, null);

        lvRecords = (ListView) v.findViewById(R.id.listViewRecords);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GPSManager.getInstance().removeObserver(this);
    }

    @Override
    public void receiveMoreAccurateLocation(Location l) {
    }

    /**
     * There is no segment filter here, unlike in RecordFragment: every point goes to
     * updateSegment, which decides between extending and reloading.
     */
    @Override
    public void onNewTrackPoint(TrackPoint p) {
        ((TrackSegmentAdapter) lvRecords.getAdapter()).updateSegment(p);
    }

    public class TrackSegmentAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TrackSegmentAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Gives zero rows while segments is still null.
            return segments == null ? 0 : segments.size();
        }

        @Override
        public Object getItem(int position) {
            return segments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener works from the position, not from this
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.list_item_segment, null);
                holder.textViewDate = (TextView) convertView
                        .findViewById(R.id.textViewDateSegment);
                holder.textViewDetails = (TextView) convertView
                        .findViewById(R.id.textViewDetailsSegment);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TrackSegment s = (TrackSegment) getItem(position);

            // Start and end are each converted with their own stored time zone.
            Date dateStart = TimeUtils
                    .getTime(s.getStartDate(), s.getStartDateTimeZone())
                    .getTime();
            Date dateEnd = TimeUtils
                    .getTime(s.getEndDate(), s.getEndDateTimeZone()).getTime();

            holder.textViewDate.setText(new SimpleDateFormat("dd/MM/yyyy")
                    .format(dateStart));
            // For a segment of 12 points running from 08:15:00 to 09:02:30, this reads "(12)
            // 08:15:00 - 09:02:30". The day is shown only in the date view and is taken from the
            // start.
            holder.textViewDetails.setText("(" + s.getNbTrackPoints() + ") "
                    + new SimpleDateFormat("HH:mm:ss").format(dateStart)
                    + " - "
                    + new SimpleDateFormat("HH:mm:ss").format(dateEnd));

            return convertView;
        }

        // Extends the newest segment in place, or reloads all segments when the point starts a new one
        public void updateSegment(TrackPoint p) {
            // Suppose segments[0] has id 7 and holds 12 points. A point of segment 7 raises the
            // count to 13 and moves the end to the point's time. A point of segment 8, or any
            // point while the list is empty, reloads every segment from the database instead.
            if (segments.size() == 0
                    || segments.get(0).getId() != p.getSegmentId()) {
                segments = getDBHelper().getSegments(journal);
            } else {
                TrackSegment s = segments.get(0);
                s.setNbTrackPoints(s.getNbTrackPoints() + 1);
                s.setEndDate(p.getTimestamp());
                s.setEndDateTimeZone(p.getTimeZone());
            }
            // Runs on both branches, so the list redraws either the edited row or the reloaded
            // list.
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        public TextView textViewDate;
        public TextView textViewDetails;
    }

}
