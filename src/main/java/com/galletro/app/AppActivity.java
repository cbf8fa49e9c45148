/*
 * Shows the game page in a full-screen WebView with JavaScript enabled, configured entirely from
 * the starting intent's extras: portrait, datapath, url and an optional newversion that raises a
 * prompt linking to MainActivity.downsite.
 */
package com.galletro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

// 游戏界面: 游戏引擎不在此处, 以 WebView 显示游戏地址
public class AppActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Only a portrait value of exactly 1 gives portrait; a missing extra reads as 0 and so
		// gives landscape.
		setRequestedOrientation(b.getInt("portrait") == 1
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The default folder is used when no datapath extra is given; mkdirs also creates any
		// missing parent folders.
		File datapath = new File(b.getString("datapath", "/sdcard/fly3d/"));
		if (!datapath.exists()) {
			datapath.mkdirs();
		}

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
		// them to a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(b.getString("url"));

		String newversion = b.getString("newversion");
		// A null or empty newversion skips the prompt; the cancel button only closes the dialog.
		if (newversion != null && !newversion.equals("")) {
			new AlertDialog.Builder(this)
					.setMessage("新版本" + newversion + "已经发布，是否前往官网下载？")
					.setTitle("提示")
					.setIcon(R.drawable.icon)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.downsite)));
						}
					})
					.setNegativeButton("取消", null)
					.create().show();
		}
	}
}
