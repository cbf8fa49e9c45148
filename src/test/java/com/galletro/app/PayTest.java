/*
 * Covers the hall's third tab. With showpay=1 it is a payment panel that pays a chosen server from
 * the site's balance, and it also has a QQ wallet panel. With showpay=0 it shows the logosite
 * notice in a WebView. Setup creates alice on the site and saves the same account and password in
 * preferences, so the hall starts already signed in.
 */
package com.galletro.app;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import boxsite.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 15: the pay tab, the payment panels and the notice tab. */
public class PayTest extends AppHarness {

    @Before
    public void savedAccount() throws Exception {
        // The query carries the password encoded, so the site stores "se&c#t", the same value
        // saved below.
        api("method=createaccount&account=alice&password=se%26c%23t");
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).edit()
                .putString("account", "alice").putString("password", "se&c#t").commit();
    }

    private MainActivity hall(String showpay) throws Exception {
        serve("火龙盛世.ini", "packsite=http://127.0.0.1/play", "loginsite=", "logosite=http://127.0.0.1/notice",
                showpay, "[androidlist]", "1=一区:1", "2=二区:2");
        Device.start();
        MainActivity main = follow(MainActivity.class);
        waitFor(() -> ((ListView) main.findViewById(R.id.additem_list)).getAdapter().getCount() > 0);
        return main;
    }

    private static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * Types an amount and returns the toast produced by the confirm button.
     */
    private static String pay(MainActivity main, String rmb) {
        type(main, R.id.input_chongzhijine, rmb);
        return toastAfter(() -> main.findViewById(R.id.btn_quding).performClick());
    }

    @Test
    public void payChecksTheInputThenPaysTheChosenServerFromTheBalance() throws Exception {
        site.setBalance("alice", 50);
        MainActivity main = hall("showpay=1");
        main.findViewById(R.id.d_gamepay).performClick();
        assertEquals("我的账号: alice", text(main, R.id.txt_zhanghao));
        // Before any server has been entered, paying is refused with the game-name check.
        assertEquals("游戏名称不能为空", pay(main, "5"));

        main.findViewById(R.id.d_gamehall).performClick();
        ((ListView) main.findViewById(R.id.additem_list)).performItemClick(null, 1, 1);  // 二区
        // Consumes the game start so that later waits do not pick up this intent.
        started();
        main.findViewById(R.id.d_gamepay).performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.imgmax_chongzhitishi));
        main.findViewById(R.id.imgmax_chongzhitishi).performClick();
        assertEquals(View.INVISIBLE, shown(main, R.id.txt_chongzhitishi1));

        // A balance of 50 shows as "50.0 元", fills in the amount as "50" and preselects the last
        // server entered.
        waitFor(() -> text(main, R.id.txt_zhanghuyue).equals("我的账户余额: 50.0 元"));
        assertEquals("50", text(main, R.id.input_chongzhijine));
        assertEquals("二区", ((Spinner) main.findViewById(R.id.spinner_chongzhiyouxi)).getSelectedItem());
        // An amount of 0 is refused, 60 is over the balance of 50, and 20 succeeds, leaving 30.0.
        assertEquals("请输入充值金额", pay(main, "0"));
        assertEquals("余额不足, 请先充值", pay(main, "60"));
        pay(main, "20");
        waitFor(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(main, R.id.txt_zhanghuyue).equals("我的账户余额: 30.0 元"));
    }

    @Test
    public void theQqWalletPanelCopiesItsAccountAndGoesBack() throws Exception {
        MainActivity main = hall("showpay=1");
        main.findViewById(R.id.d_gamepay).performClick();
        main.findViewById(R.id.img_qqqianbao).performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.gamepay_qqqianbao));
        assertEquals(View.INVISIBLE, shown(main, R.id.gamepay_list));

        // Tapping the account field copies its text to the clipboard.
        assertEquals("已复制到剪贴板", toastAfter(() -> main.findViewById(R.id.input_qqzhanghao).performClick()));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(main, R.id.input_qqzhanghao), clipboard.getText().toString());

        // The back image hides the wallet panel and shows the list again.
        main.findViewById(R.id.imgmax_qqqianbao).performClick();
        assertEquals(View.VISIBLE, shown(main, R.id.gamepay_list));
    }

    @Test
    public void withoutPayTheThirdTabShowsTheNotice() throws Exception {
        MainActivity main = hall("showpay=0");
        main.findViewById(R.id.d_gamepay).performClick();
        // With showpay=0, the third tab shows the logo list and loads logosite into the WebView.
        assertEquals(View.VISIBLE, shown(main, R.id.gamelogo_list));
        assertEquals("http://127.0.0.1/notice",
                Shadows.shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
