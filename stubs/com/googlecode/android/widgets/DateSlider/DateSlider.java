/*
 * Stand-in for DateSlider (com.googlecode.android.widgets.DateSlider), the date/time picker
 * library that no registry serves, in the embeddable form the app uses. Written from the app's
 * calls, not from the library: a view holding a time kept between a min and a max, that tells its
 * listener each time the time changes. DateTimeSlider gives it its date and time pickers.
 */
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.Calendar;

public abstract class DateSlider extends LinearLayout {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    protected final OnDateSetListener listener;
    protected final Calendar minTime;
    protected final Calendar maxTime;
    protected Calendar time;

    protected DateSlider(Context context, OnDateSetListener listener, Calendar initialTime,
            Calendar minTime, Calendar maxTime) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.time = clamp(initialTime != null ? initialTime : Calendar.getInstance());
    }

    /**
     * Builds the pickers so the slider can be added to a layout; shows the initial time and
     * reports it to the listener. Returns this slider.
     */
    public DateSlider asEmbed(Bundle savedInstanceState) {
        removeAllViews();
        buildViews();
        setTime(time);
        return this;
    }

    /** Adds the pickers; they call onPicked when the user changes them. */
    protected abstract void buildViews();

    /** Shows the time in the pickers without reporting it back. */
    protected abstract void showTime(Calendar time);

    public void setTime(Calendar newTime) {
        time = clamp(newTime);
        showTime(time);
        if (listener != null) {
            listener.onDateSet(this, getTime());
        }
    }

    public Calendar getTime() {
        return (Calendar) time.clone();
    }

    protected void onPicked(Calendar picked) {
        setTime(picked);
    }

    private Calendar clamp(Calendar c) {
        Calendar copy = (Calendar) c.clone();
        if (minTime != null && copy.before(minTime)) {
            copy.setTimeInMillis(minTime.getTimeInMillis());
        }
        if (maxTime != null && copy.after(maxTime)) {
            copy.setTimeInMillis(maxTime.getTimeInMillis());
        }
        return copy;
    }
}
