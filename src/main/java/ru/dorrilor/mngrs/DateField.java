/*
 * Date-and-time custom field shown as two buttons: one opens a date picker and the other a time
 * picker, and both edit a shared Calendar. Each picker writes its part into the calendar, creating
 * the calendar on first use. dateToControls then splits the formatted value between the date
 * button text and the time button text. Values move to and from JSON as text in the dd.MM.yyyy
 * HH:mm:ss pattern, and the field reports null until some date is set.
 */
package ru.dorrilor.mngrs;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.armecolog.R;

class DateField extends FieldBody {
    /**
     * A single static formatter parses incoming values and formats both button texts and the
     * reported value. The pattern puts exactly one space between date and time, and dateToControls
     * relies on that space.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    /**
     * Stays null until a picker sets a part or an initial value is parsed; in that state
     * getCurrentValue reports null.
     */
    Calendar calendar;
    Button dateControl, timeControl;

    /**
     * Seconds are reset to 0 because the time picker has no seconds field, so picking 14:05 stores
     * 14:05:00.
     */
    private void setDate(int hourOfDay, int minute) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        dateToControls(calendar.getTime());
    }

    /**
     * monthOfYear is zero-based, as Calendar expects, so the picker's value passes through
     * unchanged. If no time was ever set, the current time of day is kept.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DATE, dayOfMonth);
        dateToControls(calendar.getTime());
    }

    class DateChanger implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
        Context context;

        public DateChanger(Context context) {
            this.context = context;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            setDate(year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onClick(View v) {
            DatePickerDialog dialog;
            // The dialog opens on the current selection, or on today when nothing is set yet; only
            // reading the value does not create the calendar.
            Calendar tempCalendar = (calendar != null) ? calendar : Calendar.getInstance();
            int year = tempCalendar.get(Calendar.YEAR);
            int month = tempCalendar.get(Calendar.MONTH);
            int day = tempCalendar.get(Calendar.DAY_OF_MONTH);
            dialog = new DatePickerDialog(context, this, year, month, day);
            dialog.show();
        }
    }

    class TimeChanger implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
        Context context;

        public TimeChanger(Context context) {
            this.context = context;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            setDate(hourOfDay, minute);
        }

        @Override
        public void onClick(View v) {
            TimePickerDialog timePickerDialog;
            Calendar tempCalendar = (calendar != null) ? calendar : Calendar.getInstance();
            int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
            int minutes = tempCalendar.get(Calendar.MINUTE);
            // 24-hour mode follows the device setting.
            timePickerDialog = new TimePickerDialog(context, this, hour, minutes, DateFormat.is24HourFormat(context));
            timePickerDialog.show();
        }
    }

    @Override
    protected String getFieldError() {
        return null;
    }

    @Override
    public View getView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.date_control, null);
        dateControl = (Button) view.findViewById(R.id.date);
        dateControl.setOnClickListener(new DateChanger(context));
        timeControl = (Button) view.findViewById(R.id.time);
        timeControl.setOnClickListener(new TimeChanger(context));
        return view;
    }

    @Override
    public boolean haveHeader() {
        return true;
    }

    @Override
    public void setInitialValue(JSONObject j) throws JSONException {
        if (!j.isNull(VALUE))
            try {
                // A fresh calendar replaces any earlier value before parsing.
                calendar=Calendar.getInstance();
                calendar.setTime(dateFormat.parse(j.getString(VALUE)));
                dateToControls(calendar.getTime());
            } catch (ParseException e) {
                // When parsing fails, the error text goes into the date button. The calendar keeps
                // the current time set just above, so getCurrentValue then reports that time.
                dateControl.setText("Дата не соответствует формату.\n" + e);
            }
    }

    private void dateToControls(Date date) {
        // Splitting on the space sends the dd.MM.yyyy part to the date button and the HH:mm:ss
        // part to the time button.
        dateControl.setText(dateFormat.format(date).split(" ")[0]);
        timeControl.setText(dateFormat.format(date).split(" ")[1]);
    }

    @Override
    protected Object getCurrentValue() {
        return calendar == null ? null : dateFormat.format(calendar.getTime());
    }

    @Override
    public boolean dataIsCorrect() {
        return false;
    }
}
