// Stand-in for the support library's AppCompatDelegate: keeps the default night mode.
package android.support.v7.app;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_YES = 2;
    private static int defaultNightMode = -1;

    public static void setDefaultNightMode(int mode) {
        // Only stored and never read, so unlike the library it changes no activity's theme.
        defaultNightMode = mode;
    }
}
