package com.zaldanix.clchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the app as it starts on a device (MainActivity), and the stand-in AI server on this
 * machine when a test needs it.
 */
public abstract class AppTestBase {
    protected MainActivity activity;
    protected StandInServer server;

    protected MainActivity startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Points the app at a stand-in server that knows the app's own keys; quota 0 means none.
     */
    protected void startServer(int quota) throws Exception {
        server = StandInServer.start(0, Arrays.asList("YOUR_GEMINI_API_KEY_1", "YOUR_GEMINI_API_KEY_2", "YOUR_GEMINI_API_KEY_3",
                "YOUR_GEMINI_API_KEY_4", "YOUR_GEMINI_API_KEY_5"), Arrays.asList("YOUR_OPENAI_API_KEY"), quota);
        App.Prefs.General.setServerURL(server.getBaseURL());
    }

    /**
     * Snackbars show one at a time through a manager that outlives each test's activity, so one
     * left showing by an earlier test would hold back this test's.
     */
    @Before
    public void resetSnackbars() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while the app's worker threads do their work.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
