/*
 * Sets a text view's text only when it differs from the current text, treating null as empty.
 */
package com.welrevex.uc.activities;

import android.widget.TextView;

public class TextViewHelper {
    public static void setTextIfChanged(TextView view, String newText) {
        String currentText = "";
        if (newText != null)
        {
            currentText = view.getText().toString();
            if (currentText.compareTo(newText) == 0) {
                return;
            }
        } else {
            // A null always leads to a setText("") call, even when the view is already empty.
            newText = "";
        }

        view.setText(newText);
    }
}
