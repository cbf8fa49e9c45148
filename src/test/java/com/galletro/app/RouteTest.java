/*
 * Robolectric tests of where the app lands at start-up: each test serves a game config, launches
 * the app and checks the screen it reaches or the state it leaves behind. The three tests that
 * serve version 2.0 then call confirmUpdate. That call must come after the screen is reached,
 * since it reads the latest alert dialog and the next intent the app started.
 */
package com.galletro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import boxsite.Device;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 3 and 17: the launcher loads the game's config and routes; the update prompt; the game screen. */
public class RouteTest extends AppHarness {

    /** The update dialog is up; its 确认 opens downsite. */
    private static void confirmUpdate() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本2.0已经发布，是否前往官网下载？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the browser intent is recorded
        // before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/down", browser.getDataString());
    }

    @Test
    public void noListAndEmptyLoginsiteOpensTheGameWithNoAccount() throws Exception {
        // This config has no [androidlist] section and an empty loginsite, which is the case that
        // goes straight to the game.
        serve("火龙盛世.ini", "version=2.0", "downsite=http://127.0.0.1/down", "agentid=7",
                "packsite=http://127.0.0.1/play", "portrait=1", "loginsite=");
        Device.start();
        AppActivity game = follow(AppActivity.class);

        WebView web = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Account and password go in as empty quoted values, and agentid='7' comes from the
        // agentid=7 line of the served config.
        assertEquals("http://127.0.0.1/play?&account=''&password=''&agentid='7'&key='!@#$'", shadowOf(web).getLastLoadedUrl());
        // The portrait=1 line in the config gives portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertTrue(new File("/sdcard/fly3d/火龙盛世/").isDirectory());
        confirmUpdate();
    }

    @Test
    public void listAndEmptyLoginsiteOpensTheHall() throws Exception {
        // This is the first test's config plus a server list, so the route ends at MainActivity
        // instead of the game.
        serve("火龙盛世.ini", "version=2.0", "downsite=http://127.0.0.1/down", "loginsite=", "[androidlist]", "1=一区:1");
        Device.start();
        follow(MainActivity.class);
        confirmUpdate();
    }

    @Test
    public void otherwiseTheLoginScreenShowsTheSavedAccount() throws Exception {
        SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0);
        // commit writes synchronously, so the account and password are stored before the app
        // starts and reads them.
        data.edit().putString("account", "alice").putString("password", "secret").commit();
        // There is no loginsite line at all, so neither of the empty-loginsite routes applies.
        serve("火龙盛世.ini", "version=2.0", "downsite=http://127.0.0.1/down", "[androidlist]", "1=一区:1");
        Activity login = loginScreen();

        assertEquals("alice", text(login, R.id.input_account));
        assertEquals("secret", text(login, R.id.input_password));
        confirmUpdate();
    }

    @Test
    public void withNoIniServedTheServerListGivesTheConfig() throws Exception {
        serve("火龙盛世.serverlist", "version=1.0.7", "[androidlist]", "1=一区:1");
        loginScreen();
        assertTrue(MainActivity.hasList);
    }
}
