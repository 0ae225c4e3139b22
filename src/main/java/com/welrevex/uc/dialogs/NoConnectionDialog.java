/*
 * Tells the user there is no network. Each dismissal, by the retry button or any other way,
 * broadcasts a local retry-connection event so listeners can try to connect again. The retry
 * button itself only dismisses the dialog.
 */
package com.welrevex.uc.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrevex.uc.R;

public class NoConnectionDialog extends DialogFragment {

    private Button retryButton = null;

    public NoConnectionDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection_dialog, container);

        getDialog().setTitle(getResources().getString(R.string.title_no_network));

        retryButton = (Button) view.findViewById(R.id.btnRetryConnection);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // notify listeners that the connection should be retried
        Intent retryConnectionIntent = new Intent("uc_event_retry_connection");
        // Sent before the superclass call; receivers must listen for this exact action string.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(retryConnectionIntent);

        super.onDismiss(dialog);
    }
}
