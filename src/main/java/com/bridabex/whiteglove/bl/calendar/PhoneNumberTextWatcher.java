/*
 * Formats a phone number in NANP style as it is typed. beforeTextChanged records when a single
 * dash is deleted with no selection, and afterTextChanged then also removes the digit next to it
 * before reformatting, so the deletion is not simply undone.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import java.util.Locale;

public class PhoneNumberTextWatcher implements TextWatcher {
    /**
     * Shared by all instances; the constructor always sets NANP formatting, whatever the locale.
     */
    private static Locale locale;
    private static int formatType;

    private boolean editing;
    private boolean deleting;
    private int dashPosition;
    private boolean backspacePressed;

    public PhoneNumberTextWatcher() {
        if (locale == null || locale != Locale.getDefault()) {
            locale = Locale.getDefault();
            formatType = PhoneNumberUtils.FORMAT_NANP;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!this.editing) {
            int selectionStart = Selection.getSelectionStart(s);
            int selectionEnd = Selection.getSelectionEnd(s);

            // Backspace after the dash in "555-1234" deletes index 3 with the cursor at 4, so
            // backspacePressed is true.
            if (s.length() > 1 // Can delete another character
                    && count == 1 // Deleting only one character
                    && after == 0 // Deleting
                    && s.charAt(start) == '-' // a dash was deleted
                    && selectionStart == selectionEnd) { // no characters highlighted
                this.deleting = true;
                this.dashPosition = start;
                this.backspacePressed = selectionStart == start + 1;
            } else {
                this.deleting = false;
            }
        }
    }

    @Override
    synchronized public void afterTextChanged(Editable text) {
        if (!this.editing) {
            // The flag stops the edits below, which re-enter this watcher, from being handled
            // again.
            this.editing = true;

            if (this.deleting && this.dashPosition > 0) {
                if (this.backspacePressed) {
                    if (this.dashPosition - 1 < text.length()) {
                        // In the example, the digit before the dash goes, so "5551234" becomes
                        // "551234" before it is formatted.
                        text.delete(this.dashPosition - 1, this.dashPosition);
                    }
                } else if (this.dashPosition < text.length()) {
                    text.delete(this.dashPosition, this.dashPosition + 1);
                }
            }
            PhoneNumberUtils.formatNumber(text, formatType);

            this.editing = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
