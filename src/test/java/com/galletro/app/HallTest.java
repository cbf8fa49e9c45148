/*
 * Exercises the game hall, MainActivity: its tabs and rows, opening a server row as an AppActivity
 * game, the search row, the cache row, reloading through the logo, and the back key. Rows are read
 * straight from the AddItemAdapter's listData labels and tapped by label, so the tests depend on
 * the order the hall builds. That order is the search row first with an empty label, then the
 * servers, then the cache row. GAME is the standard ini, with search turned on, two servers and
 * agent id 7.
 */
package com.galletro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import boxsite.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 to 12 and 16: the game hall, entering a game, search, the cache row, reload, the back key. */
public class HallTest extends AppHarness {

    private static final String[] GAME = {"packsite=http://127.0.0.1/play", "agentid=7", "loginsite=",
            "showsearch=1", "searchgame=三国,西游", "[androidlist]", "1=一区:1", "2=二区:2"};

    private MainActivity hall() {
        Device.start();
        MainActivity main = follow(MainActivity.class);
        // Rows appear only after the config request has finished, so the helper waits for a
        // non-empty list.
        waitFor(() -> !rows(main).isEmpty());
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.additem_list);
    }

    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        for (ContentItem item : ((AddItemAdapter) list(main).getAdapter()).listData) {
            rows.add(item.getFrom());
        }
        return rows;
    }

    private static void tap(MainActivity main, String row) {
        // indexOf gives -1 for a missing label; the click passes no view, only the position and
        // id.
        int position = rows(main).indexOf(row);
        list(main).performItemClick(null, position, position);
    }

    /** The adapter's view of a row, as the list shows it. */
    private static View row(MainActivity main, int position) {
        // A null convertView makes the adapter inflate a fresh view, so its visibility and
        // listeners come only from the current item.
        return list(main).getAdapter().getView(position, null, list(main));
    }

    @Test
    public void theTabsListTheGamesAndASavedServerAndAServerRowOpensTheGame() throws Exception {
        serve("火龙盛世.ini", GAME);
        MainActivity main = hall();
        // Row 0 is the search row, whose label is empty.
        assertEquals(List.of("", "一区", "二区"), rows(main).subList(0, 3));
        assertTrue(rows(main).get(3).startsWith("已缓存: "));
        assertEquals("游戏公告", text(main, R.id.txt_gamepay));

        tap(main, "二区");
        Intent game = started();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // No account is saved, so account and password are sent as '' and server=2 comes from the
        // 二区 entry.
        assertEquals("http://127.0.0.1/play?&account=''&password=''&server=2&agentid='7'&key='!@#$'", game.getStringExtra("url"));
        assertEquals("/sdcard/fly3d/火龙盛世/", game.getStringExtra("datapath"));

        // After entering 二区, the my-game tab lists only that server and the search row is gone;
        // the hall tab brings back the full list.
        main.findViewById(R.id.d_mygame).performClick();
        assertEquals("二区", rows(main).get(0));
        assertEquals(2, rows(main).size());
        main.findViewById(R.id.d_gamehall).performClick();
        assertEquals("一区", rows(main).get(1));
    }

    @Test
    public void aServerRowUsesTheSavedLoginOrAsksForOne() throws Exception {
        // A non-empty loginsite makes the app ask for a login first; after that, server rows use
        // the saved credentials.
        serve("火龙盛世.ini", "packsite=http://127.0.0.1/play", "loginsite=http://127.0.0.1:20000/apiwadmin.php",
                "[androidlist]", "1=一区:1");
        api("method=createaccount&account=alice&password=secret");
        LoginActivity login = loginScreen();
        type(login, R.id.input_account, "alice");
        type(login, R.id.input_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = follow(MainActivity.class);
        waitFor(() -> rows(main).contains("一区"));

        tap(main, "一区");
        assertEquals("http://127.0.0.1/play?&account='alice'&password='secret'&server=1&agentid=''&key='!@#$'",
                started().getStringExtra("url"));
        // Entering server 1 records it as "<game>:<server>".
        assertEquals("火龙盛世:1", RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).getString("mygame", ""));

        // Setting logined to "0" sends the next row tap to the login screen instead of the game.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).edit().putString("logined", "0").commit();
        tap(main, "一区");
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void searchAndGameRowsReopenAGamesConfig() throws Exception {
        serve("火龙盛世.ini", GAME);
        serve("三国.ini", "packsite=", "loginsite=", "[androidlist]", "1=西游:0");
        serve("西游.ini", "packsite=", "loginsite=", "[androidlist]", "1=回到首个游戏:-2");
        MainActivity main = hall();
        View search = row(main, 0);
        ((EditText) search.findViewById(R.id.input_search)).setText("不存在");
        // An unknown name only toasts; the rows stay as they are.
        assertEquals("找不到此游戏", toastAfter(() -> search.findViewById(R.id.btn_search).performClick()));

        ((EditText) search.findViewById(R.id.input_search)).setText("三国");
        search.findViewById(R.id.btn_search).performClick();
        waitFor(() -> rows(main).contains("西游"));
        // Tapping the 西游 row in 三国's list loads 西游.ini, and the -2 row there leads back to 火龙盛世,
        // as the gamename checks show.
        tap(main, "西游");
        waitFor(() -> rows(main).contains("回到首个游戏"));
        assertEquals("西游", MainActivity.gamename);
        tap(main, "回到首个游戏");
        waitFor(() -> rows(main).contains("一区"));
        assertEquals("火龙盛世", MainActivity.gamename);
    }

    @Test
    public void theCacheRowShowsAndClearsTheDataFiles() throws Exception {
        File folder = new File("/sdcard/fly3d/cachetest/");
        folder.mkdirs();
        File data = new File(folder, "level.data");
        File other = new File(folder, "notes.txt");
        // The folder holds 2 × 1024 × 1024 bytes of .data plus 10 bytes in another file. The cache
        // row reports "2M", and clearing removes only the .data file. The finally block removes
        // the folder so other tests see an empty cache.
        Files.write(data.toPath(), new byte[2 * 1024 * 1024]);
        Files.write(other.toPath(), new byte[10]);
        try {
            serve("火龙盛世.ini", GAME);
            MainActivity main = hall();
            int last = rows(main).size() - 1;
            assertEquals("已缓存: 2M", rows(main).get(last));

            row(main, last).findViewById(R.id.btn_clear).performClick();
            assertEquals("已缓存: 0M", rows(main).get(last));
            assertFalse(data.exists());
            assertTrue(other.exists());
        } finally {
            data.delete();
            other.delete();
            folder.delete();
        }
    }

    @Test
    public void theLogoReloadsTheConfig() throws Exception {
        serve("火龙盛世.ini", GAME);
        MainActivity main = hall();
        // The ini is served again with a third server; the hall only shows it after the logo is
        // tapped.
        List<String> more = new ArrayList<>(List.of(GAME));
        more.add("3=三区:3");
        serve("火龙盛世.ini", more.toArray(new String[0]));
        main.findViewById(R.id.img_logo).performClick();
        waitFor(() -> rows(main).contains("三区"));
    }

    @Test
    public void withNoIniServedTheLogoLoadsTheServerList() throws Exception {
        serve("火龙盛世.serverlist", GAME);
        Device.start();
        MainActivity main = follow(MainActivity.class);
        // Only NAME.serverlist is served, so the hall's .ini request fails, and the logo click
        // then loads the servers from the serverlist.
        Device.run(1000);  // the hall's own .ini request has failed by now
        main.findViewById(R.id.img_logo).performClick();
        waitFor(() -> rows(main).contains("二区"));
    }

    @Test
    public void theBackKeyAsksOnceThenClosesTheHall() throws Exception {
        serve("火龙盛世.ini", GAME);
        MainActivity main = hall();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only toasts; a second press right after it finishes the hall.
        assertEquals("再按一次返回键退出", toastAfter(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
