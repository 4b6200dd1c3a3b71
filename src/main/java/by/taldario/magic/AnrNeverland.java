/*
 * Builds, on application start, a receiver for the "android.intent.action.ANR" broadcast whose
 * callback finishes the activity held in a shared static field. StartNeverland fills both static
 * fields and installs a no-op default uncaught-exception handler, and onCreate then registers the
 * receiver. NeverlandActivity overwrites the static field with itself when created, so the
 * callback reaches the most recently created instance.
 */
package by.taldario.magic;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class AnrNeverland extends Application {
    private static NeverlandActivity neverlandActivity;
    private static Neverland neverland;
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before registerReceiver, which would otherwise be handed a null receiver.
        StartNeverland();
        registerReceiver(neverland, new IntentFilter("android.intent.action.ANR"));
    }
    public static void StartNeverland() {
        neverlandActivity = new NeverlandActivity();
        neverland = new Neverland
                (
                        new NeverlandCallback().Set(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the static field when the broadcast arrives, not when the
                                // Runnable is built.
                                neverlandActivity.closeActivity();
                            }
                        })
                );
        // silently swallow uncaught exceptions:
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) { }
        });
    }
    public static class Neverland extends BroadcastReceiver {
        private final NeverlandCallback callback;
        public Neverland(NeverlandCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action or any action other than the ANR one is ignored.
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.ANR")) {
                if (callback != null) callback.Invoke();
            }
        }
    }

    public static class NeverlandActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Replaces the instance built in StartNeverland with this one.
            neverlandActivity = this;
        }
        public void closeActivity() {
            finish();
        }
    }

    public static class NeverlandCallback {
        private Runnable callback;
        /**
         * Returns this so the call can be chained straight into the Neverland constructor.
         */
        public NeverlandCallback Set(Runnable callback)
        {
            this.callback = callback;
            return this;
        }

        public void Invoke()
        {
            // With no Runnable set, Invoke does nothing.
            if (callback != null) callback.run();
        }
    }
}
