/*
 * Offers a date and time choice confined to a range. The constructor parses the range bounds,
 * falls back to 1900-01-01 00:00 and the current time when they can't be read, and builds the
 * dialog; show then sets the selection and opens it. Every wheel change runs readPickers, which
 * copies the wheels into selectedCalendar, then updatePickers, which clamps that calendar to the
 * range and sets each wheel's bounds and value from it, so the calendar and the wheels stay in
 * step. OK reads the wheels once more and reports the time; Cancel closes without calling the
 * handler.
 */
package com.dalvonor.healthy.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalvonor.healthy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom dialog with year, month and day wheels, plus hour and minute wheels when
 * showSpecificTime(true). Only times between the start and end given to the constructor
 * ("yyyy-MM-dd HH:mm") can be chosen. OK passes the choice to the ResultHandler as
 * "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Tried in this order, longest first, because SimpleDateFormat.parse need not consume the
     * whole string, so "yyyy-MM-dd" would accept "2023-01-05 10:20" and drop the time.
     */
    private static final String[] ACCEPTED_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private ResultHandler handler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Never the same object as a bound: readPickers clears and sets it in place, so sharing would
     * move the range itself, which is why every assignment from a bound uses clone.
     */
    private Calendar selectedCalendar;

    /**
     * Wraparound is on by default and is applied to every wheel in setRange.
     */
    private boolean isLoop = true;

    private Dialog dialog;
    private NumberPicker np_year;
    private NumberPicker np_month;
    private NumberPicker np_day;
    private NumberPicker np_hour;
    private NumberPicker np_minute;
    private View linelayout_time;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        startCalendar = parse(startDate);
        endCalendar = parse(endDate);
        if (startCalendar == null) {
            startCalendar = Calendar.getInstance();
            startCalendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        if (endCalendar == null) {
            endCalendar = Calendar.getInstance();
        }
        // The first selection is the end of the range.
        selectedCalendar = (Calendar) endCalendar.clone();
        initDialog(context);
    }

    private void initDialog(Context context) {
        dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_custom_date_picker);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        np_year = (NumberPicker) dialog.findViewById(R.id.np_year);
        np_month = (NumberPicker) dialog.findViewById(R.id.np_month);
        np_day = (NumberPicker) dialog.findViewById(R.id.np_day);
        np_hour = (NumberPicker) dialog.findViewById(R.id.np_hour);
        np_minute = (NumberPicker) dialog.findViewById(R.id.np_minute);
        linelayout_time = dialog.findViewById(R.id.linelayout_date_picker_time);
        // Blocking descendant focus keeps each wheel's inner text field from taking focus, so
        // values change by scrolling.
        np_year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_hour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        np_minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // All wheels are read, not only the changed one, then the bounds are rebuilt: e.g.
                // on 31 March, moving the month wheel to 2 in 2023 gives day 28, and the day
                // wheel's upper bound drops to 28.
                readPickers();
                updatePickers();
            }
        };
        np_year.setOnValueChangedListener(listener);
        np_month.setOnValueChangedListener(listener);
        np_day.setOnValueChangedListener(listener);
        np_hour.setOnValueChangedListener(listener);
        np_minute.setOnValueChangedListener(listener);

        dialog.findViewById(R.id.tv_date_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_date_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPickers();
                // Hour and minute come from the wheels even when showSpecificTime(false) hides
                // them, so the result always has a time part.
                handler.handle(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(selectedCalendar.getTime()));
                dialog.dismiss();
            }
        });
        // The time wheels start visible; callers hide them after construction.
        showSpecificTime(true);
        updatePickers();
    }

    /**
     * Shows or hides the hour and minute wheels.
     */
    public void showSpecificTime(boolean show) {
        linelayout_time.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the wheels wrap around from their last value to their first.
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
        // Re-running updatePickers reapplies the flag to every wheel.
        updatePickers();
    }

    /**
     * Opens the dialog at time ("yyyy-MM-dd", "yyyy-MM-dd HH:mm" or with ":ss"), held to the range.
     * A time that can't be read opens it at the end of the range.
     */
    public void show(String time) {
        setSelectedTime(time);
        dialog.show();
    }

    /**
     * Moves the wheels to time, in the formats show accepts.
     */
    public void setSelectedTime(String time) {
        Calendar calendar = parse(time);
        // A null or unreadable time falls back to a clone of the end; a readable one outside the
        // range is clamped by updatePickers.
        selectedCalendar = calendar != null ? calendar : (Calendar) endCalendar.clone();
        updatePickers();
    }

    private static Calendar parse(String time) {
        if (time == null) {
            return null;
        }
        for (String format : ACCEPTED_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            // Non-lenient parsing rejects impossible dates such as "2023-02-30" instead of rolling
            // them into March.
            dateFormat.setLenient(false);
            try {
                Date date = dateFormat.parse(time.trim());
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Seconds and milliseconds are zeroed so the parsed time equals what the
                    // wheels can show.
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    return calendar;
                }
            } catch (ParseException e) {
                // Try the next format.
            }
        }
        return null;
    }

    private void readPickers() {
        int year = np_year.getValue();
        int month = np_month.getValue() - 1;
        Calendar monthStart = Calendar.getInstance();
        // clear before set makes monthStart exactly day 1 of the chosen month, so getActualMaximum
        // returns that month's length, e.g. 29 for February 2024.
        monthStart.clear();
        monthStart.set(year, month, 1);
        int day = Math.min(np_day.getValue(), monthStart.getActualMaximum(Calendar.DAY_OF_MONTH));
        // clear also drops the seconds and milliseconds left from earlier values.
        selectedCalendar.clear();
        selectedCalendar.set(year, month, day, np_hour.getValue(), np_minute.getValue(), 0);
    }

    /**
     * Holds the selection to the range and sets each wheel's bounds from it: the month, day, hour
     * and minute wheels are narrowed at the first and last year, month, day and hour.
     */
    private void updatePickers() {
        // Clamping comes first, because every bound below is derived from the clamped fields.
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar = (Calendar) startCalendar.clone();
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar = (Calendar) endCalendar.clone();
        }
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH) + 1;
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = selectedCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = selectedCalendar.get(Calendar.MINUTE);

        boolean startYear = year == startCalendar.get(Calendar.YEAR);
        boolean endYear = year == endCalendar.get(Calendar.YEAR);
        // Each flag also requires the one before it: the start month counts only in the start
        // year, and so on down to the hour.
        boolean startMonth = startYear && month == startCalendar.get(Calendar.MONTH) + 1;
        boolean endMonth = endYear && month == endCalendar.get(Calendar.MONTH) + 1;
        boolean startDay = startMonth && day == startCalendar.get(Calendar.DAY_OF_MONTH);
        boolean endDay = endMonth && day == endCalendar.get(Calendar.DAY_OF_MONTH);
        boolean startHour = startDay && hour == startCalendar.get(Calendar.HOUR_OF_DAY);
        boolean endHour = endDay && hour == endCalendar.get(Calendar.HOUR_OF_DAY);

        // E.g. a range of 2020-03-15 08:30 to 2023-06-10 18:00 with selection 2020-03-15 09:10
        // gives month 3 to 12, day 15 to 31, hour 8 to 23 and minute 0 to 59, since only the hour
        // differs from the start.
        setRange(np_year, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR), year);
        setRange(np_month, startYear ? startCalendar.get(Calendar.MONTH) + 1 : 1,
                endYear ? endCalendar.get(Calendar.MONTH) + 1 : 12, month);
        // Away from the end month, the upper day bound is the selected month's length.
        setRange(np_day, startMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? endCalendar.get(Calendar.DAY_OF_MONTH) : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), day);
        setRange(np_hour, startDay ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0,
                endDay ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23, hour);
        setRange(np_minute, startHour ? startCalendar.get(Calendar.MINUTE) : 0,
                endHour ? endCalendar.get(Calendar.MINUTE) : 59, minute);
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // Bounds are widened first, so the new ones never cross the old value on the way.
        picker.setMinValue(Math.min(min, picker.getMinValue()));
        picker.setMaxValue(Math.max(max, picker.getMaxValue()));
        // setValue clamps to the current bounds, so it must run while they span both the old and
        // new ranges: a day wheel at 28 of 1 to 28 moving to 31 of 1 to 31 would otherwise stay at
        // 28.
        picker.setValue(value);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Set after the bounds, which reset it on older Android versions.
        picker.setWrapSelectorWheel(isLoop);
    }
}
