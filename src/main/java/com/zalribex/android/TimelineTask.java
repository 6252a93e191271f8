/*
 * Rebuilds a journal timeline on a background thread and passes the resulting list rows to a
 * listener on the main thread. The work runs only if the activity hosting the fragment is still
 * alive.
 */
package com.zalribex.android;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.zalribex.android.journal.model.timeline.Timeline;

import java.util.ArrayList;

public class TimelineTask extends AsyncTask<Void, String, Boolean> {

    protected Fragment fragment;

    protected Context context;
    protected Timeline timeline;
    protected ArrayList<Object> objects;
    protected TimelineListener listener;

    public TimelineTask(Fragment fragment, Timeline timeline, TimelineListener listener){
        this.fragment = fragment;
        // The context is captured once at construction, so the fragment must be attached to an
        // activity when the task is created.
        this.context = fragment.getActivity();
        this.timeline = timeline;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... values) {

        try {
            // Days are refreshed first, and the list rows are then built from them.
            timeline.refreshDays(context);
            objects = timeline.getTimelineForListView(context);
        }catch (NullPointerException  e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Skips delivery when the activity is gone, so the listener does not touch views that are
        // torn down.
        if (!Utils.isActivityFinished(fragment.getActivity())) {
            if (objects != null)
                listener.onTimelineRefreshed(objects);
        }
    }

    public interface TimelineListener{

        public void onTimelineRefreshed(ArrayList<Object> timelineObjects);
    }
}
