// Stand-in for the support library's DialogFragment: hands on to the framework's DialogFragment.
package android.support.v4.app;

/**
 * Extends the framework DialogFragment, unlike the library's.
 */
public class DialogFragment extends android.app.DialogFragment {
    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
