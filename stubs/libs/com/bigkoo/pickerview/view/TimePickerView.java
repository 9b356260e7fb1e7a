// Stand-in for the Android-PickerView library (outside code that can't be had here): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Shows the platform's DatePickerDialog with the builder's title, buttons, range and start date;
 * the chosen day goes to the listener as a Date.
 */
public class TimePickerView {

    private final TimePickerBuilder options;
    private final Calendar selected = Calendar.getInstance();
    private DatePickerDialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        if (options.date != null) selected.setTimeInMillis(options.date.getTimeInMillis());
    }

    public void show() {
        dialog = new DatePickerDialog(options.context, (picker, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, dayOfMonth);
            selected.setTimeInMillis(chosen.getTimeInMillis());
            options.listener.onTimeSelect(chosen.getTime(), null);
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (options.startDate != null) dialog.getDatePicker().setMinDate(options.startDate.getTimeInMillis());
        if (options.endDate != null) dialog.getDatePicker().setMaxDate(options.endDate.getTimeInMillis());
        if (options.titleText != null) dialog.setTitle(options.titleText);
        if (options.submitText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, options.submitText, dialog);
        if (options.cancelText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, options.cancelText, dialog);
        dialog.show();
        Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (submit != null && options.submitColor != 0) submit.setTextColor(options.submitColor);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null && options.cancelColor != 0) cancel.setTextColor(options.cancelColor);
    }
}
