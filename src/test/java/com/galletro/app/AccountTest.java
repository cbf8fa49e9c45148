/*
 * Drives the login, create-account and change-password screens end to end against the local
 * BoxSite, checking toasts, saved "sharedata" values and which activity each button starts. Setup
 * serves a game ini with a one-server androidlist and creates the account alice/secret through the
 * site's API, so every test starts from a known account. The tests rely on the screens' check
 * order: local input checks toast before any request is made, and refusals from the server arrive
 * as the server's error text.
 */
package com.galletro.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import boxsite.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4 to 7: log in, create an account, change a password, move between the screens. */
public class AccountTest extends AppHarness {

    @Before
    public void gameAsksForALogin() throws Exception {
        // The [androidlist] section gives the game a server list, so the success paths in these
        // tests end at MainActivity rather than the game page.
        serve("火龙盛世.ini", "website=http://127.0.0.1/home", "packsite=http://127.0.0.1/play", "[androidlist]", "1=一区:1");
        api("method=createaccount&account=alice&password=secret");
    }

    /**
     * Reads the same preferences file the screens write; returns "" when the key is absent.
     */
    private static String saved(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).getString(key, "");
    }

    /** Opens the create screen from the login screen and fills in an account and a confirmed password. */
    private CreateActivity createScreen(String account, String password) {
        loginScreen().findViewById(R.id.btn_create).performClick();
        CreateActivity create = follow(CreateActivity.class);
        type(create, R.id.input_account, account);
        type(create, R.id.input_password, password);
        type(create, R.id.input_passwordfirm, password);
        return create;
    }

    @Test
    public void logInChecksTheInputThenRefusesAWrongPasswordThenOpensTheHall() {
        LoginActivity login = loginScreen();
        type(login, R.id.input_account, "al");
        // "al" has 2 characters, below the minimum of 3, so it is refused before any request.
        assertEquals("账号长度必须在3-11位之间", toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));

        type(login, R.id.input_account, "alice");
        type(login, R.id.input_password, "wrong");
        // A well-formed but wrong password reaches the server, and the toast is the server's
        // refusal text.
        assertEquals("账号或密码错误", toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));

        type(login, R.id.input_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        follow(MainActivity.class);
        assertEquals("alice", saved("account"));
        assertEquals("1", saved("logined"));
    }

    @Test
    public void anAnswerOtherThan200IsAFailedRequest() throws Exception {
        // Serving again replaces the setup's ini; a loginsite pointing at a missing path makes the
        // site answer with something other than 200.
        serve("火龙盛世.ini", "loginsite=http://127.0.0.1:20000/gone.php", "[androidlist]", "1=一区:1");
        LoginActivity login = loginScreen();
        type(login, R.id.input_account, "alice");
        type(login, R.id.input_password, "secret");
        assertEquals("请求失败", toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));
    }

    @Test
    public void createAnAccountRefusesATakenOneAndLogsTheNewOneIn() throws Exception {
        CreateActivity create = createScreen("alice", "pass1");
        type(create, R.id.input_passwordfirm, "pass2");
        // A mismatched confirmation is caught locally. Once it matches, the request reaches the
        // server, which refuses alice because setup already created that account.
        assertEquals("密码确认不一致", toastAfter(() -> create.findViewById(R.id.btn_create).performClick()));

        type(create, R.id.input_passwordfirm, "pass1");
        assertEquals("账号已存在", toastAfter(() -> create.findViewById(R.id.btn_create).performClick()));

        type(create, R.id.input_account, "bob");
        type(create, R.id.input_mailbox, "bob@mail.example");
        create.findViewById(R.id.btn_create).performClick();
        follow(MainActivity.class);
        assertEquals("bob", saved("account"));
        assertEquals("pass1", saved("password"));
    }

    @Test
    public void createWithoutAListOpensTheGameWithTheNewAccountEncodedInItsUrl() throws Exception {
        // This ini has no androidlist, so hasList stays false and creating an account opens the
        // game directly. The expected URL shows Uri.encode turning "p&ss #1" into "p%26ss%20%231".
        serve("火龙盛世.ini", "packsite=http://127.0.0.1/play", "agentid=7");
        CreateActivity create = createScreen("bob", "p&ss #1");
        create.findViewById(R.id.btn_create).performClick();
        assertEquals("http://127.0.0.1/play?&account='bob'&password='p%26ss%20%231'&agentid='7'&key='!@#$'",
                started().getStringExtra("url"));
    }

    @Test
    public void createShowsARequestThatCannotConnectAsFailed() throws Exception {
        // Nothing listens on port 1, so the connection throws, and the screen shows the same
        // failure text as a non-200 answer.
        serve("火龙盛世.ini", "loginsite=http://127.0.0.1:1/apiwadmin.php", "[androidlist]", "1=一区:1");
        CreateActivity create = createScreen("bob", "pass1");
        assertEquals("请求失败", toastAfter(() -> create.findViewById(R.id.btn_create).performClick()));
    }

    @Test
    public void changeAPasswordRefusesAWrongCurrentOneThenSavesTheNewOne() {
        loginScreen().findViewById(R.id.btn_modify).performClick();
        ModifyActivity modify = follow(ModifyActivity.class);
        type(modify, R.id.input_account, "alice");
        type(modify, R.id.input_password, "wrong");
        type(modify, R.id.input_newpassword, "newpass");
        // "newpas" differs from "newpass", so the first attempt stops at the local confirmation
        // check.
        type(modify, R.id.input_newpasswordfirm, "newpas");
        assertEquals("密码确认不一致", toastAfter(() -> modify.findViewById(R.id.btn_modify).performClick()));

        type(modify, R.id.input_newpasswordfirm, "newpass");
        // With a matching confirmation, the wrong current password is refused by the server.
        assertEquals("账号或密码错误", toastAfter(() -> modify.findViewById(R.id.btn_modify).performClick()));

        type(modify, R.id.input_password, "secret");
        modify.findViewById(R.id.btn_modify).performClick();
        follow(MainActivity.class);
        assertEquals("newpass", saved("password"));

        // Logging in with the old password now fails, which shows the change happened on the
        // server and not only in the saved preferences.
        LoginActivity login = loginScreen();
        type(login, R.id.input_password, "secret");
        assertEquals("账号或密码错误", toastAfter(() -> login.findViewById(R.id.btn_login).performClick()));
    }

    @Test
    public void theScreensLeadToEachOtherAndTheHomepage() {
        loginScreen().findViewById(R.id.btn_create).performClick();
        follow(CreateActivity.class).findViewById(R.id.btn_modify).performClick();
        follow(ModifyActivity.class).findViewById(R.id.btn_create).performClick();
        follow(CreateActivity.class).findViewById(R.id.btn_login).performClick();
        // hasList is cleared before the login screen opens, and the wait below only passes once
        // the login screen has loaded the config again.
        MainActivity.hasList = false;
        LoginActivity login = follow(LoginActivity.class);
        waitFor(() -> MainActivity.hasList);  // the config is loaded again
        login.findViewById(R.id.btn_modify).performClick();
        ModifyActivity modify = follow(ModifyActivity.class);
        modify.findViewById(R.id.btn_homepage).performClick();
        // The homepage button starts a browser VIEW intent rather than an app screen, so it is
        // checked directly instead of through follow.
        Intent browser = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/home", browser.getDataString());
        modify.findViewById(R.id.btn_login).performClick();
        follow(LoginActivity.class);
    }
}
