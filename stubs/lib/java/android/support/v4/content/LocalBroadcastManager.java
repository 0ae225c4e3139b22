// Stand-in for the support library's LocalBroadcastManager: in-process, delivered on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LocalBroadcastManager {
    private static final Map<Context, LocalBroadcastManager> instances = new WeakHashMap<>();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registering a receiver again replaces its filter; the library keeps each filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (!instances.containsKey(app)) {
            instances.put(app, new LocalBroadcastManager(app));
        }
        return instances.get(app);
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Queues the intent; each receiver whose filter has its action gets it on the main thread. */
    public boolean sendBroadcast(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BroadcastReceiver> targets = new ArrayList<>();
                synchronized (LocalBroadcastManager.this) {
                    for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
                        // Matches the action only, unlike the library's full IntentFilter.match.
                        if (entry.getValue().hasAction(intent.getAction())) {
                            targets.add(entry.getKey());
                        }
                    }
                }
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(context, intent);
                }
            }
        });
        // Always true; the library answers false when no receiver matched.
        return true;
    }
}
