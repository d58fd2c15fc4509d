// Stand-in for the Oneway SDK 2.3.4 (mobi.oneway.export): only the members this project calls.
package mobi.oneway.export.Ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OnewaySdk {
    static volatile Context context;
    static volatile boolean debugMode;
    static volatile String publishId;
    private static Handler handler;

    public static void init(Activity activity) {
        context = activity == null ? null : activity.getApplicationContext();
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void configure(Activity activity, String publishId) {
        OnewaySdk.publishId = publishId;
    }

    /** The main-looper handler every Oneway callback is posted to. */
    static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
