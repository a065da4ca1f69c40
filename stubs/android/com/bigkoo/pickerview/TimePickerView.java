// Stand-in for Android-PickerView 3.x's TimePickerView: a dialog of Android's own DatePicker /
// TimePicker (and a NumberPicker for seconds) per setType, bounded by setRangDate and starting at
// setDate; 确定 hands the picked date and the view given to show() to OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Builder builder;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /**
     * Unlike the library's wheel view, this builds a platform AlertDialog; the labels,
     * centre-label flag, divider colour, text size and decor view set on the Builder are stored
     * but never used.
     */
    public void show(final View v) {
        final boolean[] type = builder.type;
        final Calendar picked = Calendar.getInstance();
        if (builder.date != null) {
            picked.setTimeInMillis(builder.date.getTimeInMillis());
        }
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        final NumberPicker secondPicker = new NumberPicker(context);
        // If the year, month or day flag is set, the whole DatePicker is shown, and the hour or
        // minute flag shows the whole TimePicker, whereas the library shows only the columns that
        // are switched on.
        if (type[0] || type[1] || type[2]) {
            if (builder.startDate != null) {
                datePicker.setMinDate(builder.startDate.getTimeInMillis());
            }
            if (builder.endDate != null) {
                datePicker.setMaxDate(builder.endDate.getTimeInMillis());
            }
            datePicker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            layout.addView(datePicker);
        }
        if (type[3] || type[4]) {
            timePicker.setIs24HourView(true);
            timePicker.setHour(picked.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(picked.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        if (type[5]) {
            secondPicker.setMinValue(0);
            secondPicker.setMaxValue(59);
            secondPicker.setValue(picked.get(Calendar.SECOND));
            layout.addView(secondPicker);
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type[0] || type[1] || type[2]) {
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                        if (type[3] || type[4]) {
                            picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                            picked.set(Calendar.MINUTE, timePicker.getMinute());
                        }
                        if (type[5]) {
                            picked.set(Calendar.SECOND, secondPicker.getValue());
                        }
                        builder.listener.onTimeSelect(picked.getTime(), v);
                    }
                })
                .show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels;
        private boolean centerLabel;
        private int dividerColor;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
