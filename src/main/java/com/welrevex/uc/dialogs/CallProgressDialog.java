/*
 * Shows call progress as a status line and a close button that stays disabled until enableClose is
 * called. Status and close state can be set before the view exists: they are kept in fields and
 * applied when onCreateView runs. dismissAfter hands the dialog to the hosting activity, which
 * must implement DialogListener. It then dismisses the dialog after a delay and reports back, and
 * falls back to the listener's forced dismissal if that fails.
 */
package com.welrevex.uc.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.welrevex.uc.R;

public class CallProgressDialog extends DialogFragment {

    TextView statusText;
    Button closeButton;
    /**
     * Holds a status set while no view exists; applied once in onCreateView.
     */
    String pendingStatus = null;
    /**
     * Remembered so a close enabled before the view is inflated still takes effect.
     */
    boolean closeEnabled = false;

    public CallProgressDialog() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_progress_dialog, container);
        getDialog().setTitle(getResources().getString(R.string.title_calling));

        statusText = (TextView) view.findViewById(R.id.txtCallStatus);
        if (statusText != null) {
            statusText.setText(pendingStatus);
        }

        closeButton = (Button) view.findViewById(R.id.btnCloseCallDialog);
        if (!closeEnabled) {
            closeButton.setEnabled(false);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Calls prepareDismiss at once, then after the given delay dismisses and calls onDismissed on
     * the calling thread's looper. Without an activity it dismisses at once if a dialog exists.
     * The cast throws if the host activity does not implement DialogListener.
     */
    public void dismissAfter(long milliseconds) {
        final Dialog dialog = getDialog();
        final DialogListener listener = (DialogListener) getActivity();

        if (listener != null) {
            listener.prepareDismiss(dialog);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                        listener.onDismissed();
                    } catch (Exception e) {
                        try {
                            listener.forceDismiss(dialog);
                        } catch (Exception ee) {
                            FirebaseCrash.report(ee);
                            e.printStackTrace();
                        }
                        FirebaseCrash.report(e);
                        e.printStackTrace();
                    }
                }
            }, milliseconds);
        }
        else if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void enableClose() {
        this.closeEnabled = true;
        if (closeButton != null) {
            closeButton.setEnabled(true);
        }
    }

    /**
     * Before inflation the text is buffered; afterwards it goes straight to the view and
     * pendingStatus is left unchanged.
     */
    public void setStatus(String newStatus) {
        if (statusText != null) {
            statusText.setText(newStatus);
        } else {
            pendingStatus = newStatus;
        }
    }

    public interface DialogListener {
        void prepareDismiss(Dialog theDialog);
        void forceDismiss(Dialog theDialog);
        void onDismissed();
    }
}
