/*
 * Base for the app's Robolectric tests. Each test gets its own temporary games folder served by a
 * BoxSite, and MainActivity's static configuration is reset so state cannot carry over from
 * earlier tests. Helpers start the app and wait through Device.runUntil with a 5-second limit.
 * They also follow the next started activity, type into fields and capture the latest toast. Tests
 * write their files with serve before starting the app, and may serve again to change what later
 * requests see.
 */
package com.galletro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import boxsite.BoxSite;
import boxsite.Device;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app from its launcher against the box-site stand-in, with a games folder of each test's own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @Rule
    public TemporaryFolder games = new TemporaryFolder();
    protected BoxSite site;

    @Before
    public void startSite() throws Exception {
        // The site serves files from the temporary root, so whatever serve writes is what the app
        // downloads.
        site = new BoxSite(games.getRoot().toPath());
        MainActivity.gamename = "火龙盛世";
        // MainActivity's fields are static and survive from test to test in the same JVM, so each
        // one is reset. gamename matches the 火龙盛世.ini file the tests serve.
        MainActivity.hostname = MainActivity.agentid = MainActivity.packsite = MainActivity.website = "";
        MainActivity.downsite = MainActivity.logosite = MainActivity.loginsite = MainActivity.mygamename = "";
        MainActivity.portrait = MainActivity.showpay = MainActivity.showsearch = 0;
        MainActivity.loginInited = MainActivity.loginHosted = MainActivity.hasList = false;
        Device.pointAtThisMachine();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Writes a game's .ini (or NAME.serverlist) as the box site serves it, lines joined by CRLF. */
    protected void serve(String file, String... lines) throws Exception {
        // Lines are joined by CRLF with no trailing line break, e.g. "a", "b" becomes "a\r\nb".
        Files.write(games.getRoot().toPath().resolve(file), String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** Calls the stand-in's apiwadmin.php as the app does, for a test's own setup. */
    protected void api(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BoxSite.PORT + "/apiwadmin.php?" + query).openConnection();
        c.setRequestMethod("POST");
        // A setup call that does not get 200 fails the test at once; the body is closed unread.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Starts the app and waits for its login screen. */
    protected static LoginActivity loginScreen() {
        LoginActivity login = (LoginActivity) Device.start();
        // The account field's presence shows that the login layout has been inflated.
        waitFor(() -> login.findViewById(R.id.input_account) != null);
        return login;
    }

    /** Waits for the app to start an activity of the given type and opens it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> type) {
        Intent intent = started();
        // Checks the class of the started intent first, so starting the wrong screen fails with a
        // clear name mismatch.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Device.open(intent);
    }

    protected Intent started() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; the assertion fails
        // after 5 seconds with no start.
        assertTrue("no activity started", Device.runUntil(() -> (next[0] = Device.nextStarted()) != null, 5000));
        return next[0];
    }

    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        assertTrue("timed out", Device.runUntil(condition, 5000));
    }

    protected static String toastAfter(Runnable action) {
        // Clearing the toast record first means a toast left over from an earlier step cannot
        // satisfy the wait. This matters because network results toast later, from the handler.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
