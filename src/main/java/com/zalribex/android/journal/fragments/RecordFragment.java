/*
 * Shows the stored track points of one segment and keeps that list current while recording.
 * onCreateView inflates the layout and keeps the ListView. The fragment lifecycle runs
 * onActivityCreated after that, which reads the segment from the arguments, loads its points
 * through getDBHelper and sets a TrackPointAdapter. From onCreate to onDestroy the fragment is a
 * GPSManager observer, and onNewTrackPoint hands matching points to the adapter, which inserts
 * them at index 0.
 */
package com.zalribex.android.journal.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.location.GPSManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the track points of the segment passed under Constants.BUNDLE_SEGMENT, and puts each point
 * of that segment announced by GPSManager at the top of the list.
 */
public class RecordFragment extends BaseFragment implements GPSManager.GPSListener {

    /**
     * Set in onCreateView, then used by onActivityCreated and onNewTrackPoint to reach the
     * adapter.
     */
    private ListView lvTrackPoints;

    public static RecordFragment newInstance(Bundle args) {
        RecordFragment f = new RecordFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy, so the singleton stops calling this fragment
        // once it is destroyed.
        GPSManager.getInstance().addObserver(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TrackSegment segment = (TrackSegment) getArguments()
                .getSerializable(Constants.BUNDLE_SEGMENT);
        ArrayList<TrackPoint> points = getDBHelper().getPoints(segment);
        lvTrackPoints.setAdapter(new TrackPointAdapter(getActivity(), points));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record, null);

        lvTrackPoints = (ListView) v.findViewById(R.id.listViewTrackPoints);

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

    @Override
    public void onNewTrackPoint(TrackPoint p) {
        // The segment is read again from the arguments on each call, and points of any other
        // segment are ignored, so only the shown segment grows.
        if (p.getSegmentId() == ((TrackSegment) getArguments().getSerializable(Constants.BUNDLE_SEGMENT)).getId())
            ((TrackPointAdapter) lvTrackPoints.getAdapter()).addTrackPoint(p);
    }

    public class TrackPointAdapter extends ArrayAdapter<TrackPoint> {

        private LayoutInflater inflater;
        /**
         * The same list is handed to the ArrayAdapter superclass, so the items inserted here are
         * the ones getItem returns.
         */
        private ArrayList<TrackPoint> points;

        public TrackPointAdapter(Context context, ArrayList<TrackPoint> points) {
            super(context, R.layout.list_item_point, points);
            this.inflater = LayoutInflater.from(context);
            this.points = points;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows instead of throwing.
            return points == null ? 0 : points.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a new row is inflated and has its two TextViews looked up; a recycled row gets
            // them back from the ViewHolder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.list_item_point, null);
                holder.textViewDate = (TextView) convertView
                        .findViewById(R.id.textViewDatePoint);
                holder.textViewDetails = (TextView) convertView
                        .findViewById(R.id.textViewDetailsPoint);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TrackPoint p = getItem(position);

            Date date = TimeUtils.getTime(p.getTimestamp(), p.getTimeZone())
                    .getTime();

            // Shows day, month, year and 24-hour time to the second. The details line follows as
            // (latitude, longitude) ± the accuracy passed through Utils.getDistanceInMeters.
            holder.textViewDate.setText(new SimpleDateFormat(
                    "dd/MM/yyyy HH:mm:ss").format(date));
            holder.textViewDetails.setText("(" + p.getLatitude() + ", "
                    + p.getLongitude() + ") ±"
                    + Utils.getDistanceInMeters(getActivity(), p.getAccuracy()));

            return convertView;
        }

        public void addTrackPoint(TrackPoint p) {
            // Index 0 keeps the newest point at the top, and notifyDataSetChanged makes the
            // ListView redraw with the extra row.
            points.add(0, p);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        public TextView textViewDate;
        public TextView textViewDetails;
    }

}
