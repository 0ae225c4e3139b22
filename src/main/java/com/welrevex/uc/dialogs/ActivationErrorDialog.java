/*
 * Dialog fragment that inflates a fixed activation-failed layout, gives it a title, and closes
 * when its single button is pressed; its only state is the button reference.
 */
package com.welrevex.uc.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrevex.uc.R;

public class ActivationErrorDialog extends DialogFragment {

    private Button closeButton = null;

    public ActivationErrorDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_error_dialog, container);
        getDialog().setTitle(getResources().getString(R.string.title_activation_failed));

        closeButton = (Button) view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is the button's only action; nothing is reported to the activity.
                getDialog().dismiss();
            }
        });

        return view;
    }
}
