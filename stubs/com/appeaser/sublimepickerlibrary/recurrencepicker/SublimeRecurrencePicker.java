/*
 * Stand-in for SublimePicker's recurrence picker (com.appeaser:sublimepickerlibrary, which no
 * registry here serves): only its RecurrenceOption type, which the picker's callback reports.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    /**
     * Only DOES_NOT_REPEAT here; the library also has daily through custom options.
     */
    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
