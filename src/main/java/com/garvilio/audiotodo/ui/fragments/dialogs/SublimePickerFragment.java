/*
 * A dialog fragment whose whole view is a SublimePicker configured from the options parcel in its
 * arguments. The picker's listener forwards either a cancel or the chosen date, time and
 * recurrence to the Callback, and then dismisses the dialog. Callers must put the options in the
 * arguments and call setCallback before the dialog is shown, since both are used without null
 * checks.
 */
package com.garvilio.audiotodo.ui.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * Shows the date and time picker with the SublimeOptions from "SUBLIME_OPTIONS" and reports the
 * choice, or its cancellation, through the Callback.
 */
public class SublimePickerFragment extends DialogFragment {

    /**
     * A plain field that is not saved in the bundle; after the fragment is recreated it stays null
     * until setCallback is called again.
     */
    private Callback mCallback;

    public interface Callback {
        void onCancelled();

        /**
         * Receives the picker's values unchanged, without the picker instance itself.
         */
        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SublimePicker picker = new SublimePicker(getActivity());
        // getArguments() must be non-null here, or this line throws.
        SublimeOptions options = getArguments().getParcelable("SUBLIME_OPTIONS");
        picker.initializePicker(options, new SublimeListenerAdapter() {
            @Override
            public void onCancelled() {
                // The callback runs first and the dismiss second, so the receiver sees the result
                // while the dialog is still attached.
                mCallback.onCancelled();
                dismiss();
            }

            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate,
                                                int hourOfDay, int minute,
                                                SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                String recurrenceRule) {
                mCallback.onDateTimeRecurrenceSet(selectedDate, hourOfDay, minute, recurrenceOption, recurrenceRule);
                dismiss();
            }
        });
        // Returning the picker as the root view makes it the dialog's entire content.
        return picker;
    }
}
