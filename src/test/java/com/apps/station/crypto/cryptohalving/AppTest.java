/*
 * Base class for the app's Robolectric tests: holds one BlockApiStub, the MainActivity controller
 * and activity, and helpers for labels, dialogs, preferences and started intents. The static block
 * settles one port per JVM. launch stops whatever is left over, starts the stub with the given
 * chain, builds the activity and runs the main looper until the average block time shows. tearDown
 * runs after each test and also at the start of launch, so one test may launch several chains in
 * turn.
 */
package com.apps.station.crypto.cryptohalving;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.URI;
import java.util.function.BooleanSupplier;

import blockapi.BlockApiStub;

/**
 * Runs MainActivity against the block-API stand-in, which each test starts on one port, the one
 * the app's blockApiUrl setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so every test in the JVM serves the stub on the same port that blockApiUrl names.
     */
    static final int PORT;

    static {
        // A blockApiUrl already set, as Start sets it, is kept; otherwise a free local port is
        // chosen.
        if (System.getProperty("blockApiUrl") == null) {
            // ServerSocket(0) is given a free port by the system; try-with-resources closes it
            // again so the stub can bind that port later.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("blockApiUrl", "http://127.0.0.1:" + free.getLocalPort() + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // URI.getPort gives -1 when the URL carries no explicit port.
        PORT = URI.create(System.getProperty("blockApiUrl")).getPort();
    }

    BlockApiStub stub;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Starts the stand-in with the chain and the main screen, and waits until both blocks are shown.
     */
    MainActivity launch(int tip, long spacing, long tipAge) throws Exception {
        // Stops the previous activity and stub first, so a second launch in one test finds the
        // port released.
        tearDown();
        stub = new BlockApiStub(PORT, tip, spacing, tipAge);
        start();
        // Both block requests are answered once the average block time shows, so the tests can
        // read the screen right after launch.
        waitFor(() -> !text(activity, R.id.lbl_avg_block_time).isEmpty());
        return activity;
    }

    MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    @After
    public void tearDown() {
        // Takes the activity down its lifecycle so nothing from it keeps running into the next
        // launch.
        if (controller != null)
            controller.pause().stop().destroy();
        if (stub != null)
            stub.stop();
        // Cleared so the @After call after a launch-free test, or a second call, does nothing.
        controller = null;
        stub = null;
    }

    /**
     * Runs the main looper until done holds, for 5 s at most.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once;
        // otherwise each round sleeps 50 ms for background work and then runs the main looper's
        // posted tasks.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test when the condition still does not hold after the 100 rounds.
        assertTrue(done.getAsBoolean());
    }

    SwipeRefreshLayout swipe() {
        return activity.findViewById(R.id.layout_swipe);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs(Context context) {
        // Tests seed and read this named file; Robolectric resets preferences between tests, so
        // values seeded before a launch hold for that test only.
        return context.getSharedPreferences("Halving5431122", Context.MODE_PRIVATE);
    }

    static AlertDialog latestDialog(int titleId) {
        // Null when no dialog was shown, which then fails with a NullPointerException on
        // isShowing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title is resolved through the dialog's own context and compared as a string.
        assertEquals(dialog.getContext().getString(titleId), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * The intent that the activity started last.
     */
    static Intent started(Activity activity) {
        // Takes the intent off Robolectric's queue of started activities, so successive calls
        // return successive starts and null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The email that the chooser started last offers to send.
     */
    static Intent email(Activity activity, String to, int subjectId) {
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A selector with mailto: data narrows the chooser to email apps while the send intent
        // keeps its subject and body.
        assertEquals("mailto:", send.getSelector().getDataString());
        assertEquals(to, send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(subjectId), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Every body must end with the app version line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("App version: 1.3.2"));
        return send;
    }

    /**
     * Consumes the next started intent and requires a view action on exactly this URL.
     */
    static void assertOpens(Activity activity, String url) {
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }
}
