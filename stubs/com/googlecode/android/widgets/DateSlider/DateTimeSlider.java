/*
 * Stand-in for DateSlider's DateTimeSlider (com.googlecode.android.widgets.DateSlider), which no
 * registry serves: the date-and-time form of the DateSlider stand-in, made of the platform's
 * DatePicker and a 24-hour TimePicker.
 */
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private boolean showing = false;

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime,
            Calendar minTime, Calendar maxTime) {
        super(context, listener, initialTime, minTime, maxTime);
    }

    @Override
    protected void buildViews() {
        datePicker = new DatePicker(getContext());
        if (minTime != null) {
            datePicker.setMinDate(minTime.getTimeInMillis());
        }
        if (maxTime != null) {
            datePicker.setMaxDate(maxTime.getTimeInMillis());
        }
        datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        if (!showing) {
                            Calendar c = getTime();
                            c.set(year, month, day);
                            onPicked(c);
                        }
                    }
                });

        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                if (!showing) {
                    Calendar c = getTime();
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    onPicked(c);
                }
            }
        });

        addView(datePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void showTime(Calendar t) {
        if (datePicker == null) {
            return;
        }
        showing = true;
        datePicker.updateDate(t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(t.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(t.get(Calendar.MINUTE));
        showing = false;
    }
}
