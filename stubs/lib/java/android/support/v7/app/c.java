// Stand-in for the support library's AppCompatDelegate: keeps the default night mode.
package android.support.v7.app;

public abstract class c {
    private static int defaultNightMode = -1;

    public static void d(int mode) {
        defaultNightMode = mode;
    }
}
