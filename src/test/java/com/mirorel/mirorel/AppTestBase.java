/*
 * Base class for Robolectric screen tests that gives each test a stub HTTP server and keeps
 * background loading from leaking between tests. Before each test the server starts and
 * MainActivity.MAIN_URL is pointed at it. After each test, settle() waits for every AsyncTask and
 * its result before the server stops. waitFor alternates real sleeps, which let worker threads
 * progress, with idling the paused main looper, which delivers their results.
 */
package com.mirorel.mirorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import server.ApiServer;

/** Shared by the screen tests: a stub server on a free port, the wait loop and the app's start. */
public abstract class AppTestBase {
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        // The server was asked for port 0, so the port it actually bound is read back from its
        // address.
        MainActivity.MAIN_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Settling first means no task is still waiting on the server when it stops, and no late
        // result reaches the next test.
        settle();
        server.stop(0);
    }

    /** Lets background work and the main looper run until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // fail() throws an AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The real sleep gives worker threads time. idleFor then advances the main looper
                // 10 ms so posted results run. Each round takes about 10 ms and the whole wait at
                // most 10000 ms.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until no AsyncTask runs and their results have reached the screens, so none outlives its test. */
    protected static void settle() {
        // AsyncTask.execute() also runs its work on this pool, behind the serial executor, so the
        // active count covers those tasks too.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        // quiet counts polls in a row with no active thread and drops to 0 whenever one runs. It
        // must pass 2, so three quiet polls are needed, with two looper idles between them. That
        // gives a task that just finished time to deliver its onPostExecute.
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 ? quiet[0] + 1 : 0) > 2);
    }

    /** Sends a request to the stub server, a GET when there is no body, and returns its answer. */
    protected String http(String path, String contentType, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(MainActivity.MAIN_URL + path).openConnection();
        if (body != null) {
            // Turning on output makes HttpURLConnection send a POST instead of a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a failed request fails the test instead of
        // returning an error page.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Posts an ad to the stub server as the form would, and returns its pk. */
    protected String postAd(String form) throws Exception {
        return http("/api-teka/post/", "application/x-www-form-urlencoded", form);
    }

    /** The intent touch starts the app with once the phone is known. */
    protected static Intent appStart() {
        // Uses an action instead of a class name and carries a phone number, so MainActivity
        // stores the number and shows the home instead of opening touch.
        return new Intent("com.mirorel.mirorel.MainActivity").putExtra("phone", "0990000000");
    }

    /** Starts the app as touch does once the phone is known. */
    protected MainActivity startApp() {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class, appStart()).setup().get();
    }

    /** Starts the activity that `from` started last, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong target fails here with both class names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, int id) {
        // The cast is unchecked, so a wrong type fails at the caller's assignment with a
        // ClassCastException.
        return (T) activity.findViewById(id);
    }
}
