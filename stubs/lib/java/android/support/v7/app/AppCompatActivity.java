// Stand-in for the support library's AppCompatActivity: a plain framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.m;

public class AppCompatActivity extends Activity {
    /** The support fragment manager. */
    public m f() {
        return new m(getFragmentManager());
    }
}
