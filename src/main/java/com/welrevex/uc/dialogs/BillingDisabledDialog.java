/*
 * Builds a dialog fragment from the fragment_billing_disabled_dialog layout, takes its title from
 * a string resource, and makes the btnClose button dismiss it.
 */
package com.welrevex.uc.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrevex.uc.R;

/**
 * Shown when in-app billing is not supported. Its close button just dismisses it.
 */
public class BillingDisabledDialog extends DialogFragment {

    /**
     * An empty public constructor lets the framework recreate the fragment, for example after a
     * configuration change.
     */
    public BillingDisabledDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_billing_disabled_dialog, container);
        getDialog().setTitle(getResources().getString(R.string.title_billing_disabled));

        Button closeButton = (Button) view.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed through getDialog(), which is the window this fragment
                // is shown in.
                getDialog().dismiss();
            }
        });

        return view;
    }
}
