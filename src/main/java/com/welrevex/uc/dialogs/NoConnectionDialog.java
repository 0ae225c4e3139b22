package com.welrevex.uc.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v4.content.c;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welrevex.uc.R;

/**
 * Shown when there is no network. Closing it by any route asks for the connection to be retried.
 */
public class NoConnectionDialog extends h {

    private Button retryButton = null;

    public NoConnectionDialog() {
        super();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_connection_dialog, container);

        b().setTitle(l().getString(R.string.title_no_network));

        retryButton = (Button) view.findViewById(R.id.btnRetryConnection);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b().dismiss();
            }
        });

        return view;
    }

    /**
     * Runs on every dismiss, not only on the retry button, so any close sends the retry broadcast.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // notify listeners that the connection should be retried
        Intent retryConnectionIntent = new Intent("uc_event_retry_connection");
        c.a(j()).a(retryConnectionIntent);

        super.onDismiss(dialog);
    }
}
