// Stand-in for the support library's DialogFragment: hands on to the framework's DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends DialogFragment {
    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public final Dialog b() {
        return getDialog();
    }

    public final Context j() {
        return getContext();
    }

    public final android.app.Activity k() {
        return getActivity();
    }

    public final Resources l() {
        return getResources();
    }

    public void show(m manager, String tag) {
        show(manager.manager, tag);
    }
}
