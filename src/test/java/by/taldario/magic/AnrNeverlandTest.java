/*
 * Robolectric tests check that the app's Application is AnrNeverland, that an ANR broadcast
 * finishes NeverlandActivity, that uncaught thread exceptions print nothing to System.err, and
 * that the Neverland receiver runs its callback only for the ANR action. Only System.err is
 * shared, swapped by one test for its duration.
 */
package by.taldario.magic;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnrNeverlandTest {
    private static final String ANR = "android.intent.action.ANR";

    @Test
    public void startsAndAnrBroadcastClosesActivity() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AnrNeverland);
        AnrNeverland.NeverlandActivity activity =
                Robolectric.buildActivity(AnrNeverland.NeverlandActivity.class).create().get();
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent(ANR));
        // The broadcast is handed over through the main looper, so it must be idled before
        // isFinishing can turn true.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtExceptionIsSwallowed() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // An unhandled thread exception would normally print its stack trace to System.err, so an
        // empty buffer shows something consumed it.
        System.setErr(new PrintStream(err));
        Thread thread = new Thread(() -> { throw new IllegalStateException(); });
        thread.start();
        // Joining makes sure the thread has died before stderr is restored.
        thread.join();
        System.setErr(old);
        assertEquals("", err.toString());
    }

    @Test
    public void receiverRunsCallbackOnAnrOnly() {
        AtomicInteger runs = new AtomicInteger();
        AnrNeverland.Neverland receiver = new AnrNeverland.Neverland(
                new AnrNeverland.NeverlandCallback().Set(runs::incrementAndGet));
        // An intent with no action and one with another action must both leave the count at zero,
        // with a null context.
        receiver.onReceive(null, new Intent());
        receiver.onReceive(null, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(0, runs.get());
        receiver.onReceive(null, new Intent(ANR));
        assertEquals(1, runs.get());
    }

    @Test
    public void callbackDoesNothingUntilSet() {
        // Invoking before Set must not throw.
        new AnrNeverland.NeverlandCallback().Invoke();
    }
}
