/*
 * Password-change screen. It checks four fields locally, sends a modifyaccount request from a
 * worker thread, and passes the outcome back to the UI thread through handler. On success it saves
 * the account and new password in "sharedata" and marks the user as logged in. It then opens the
 * game in AppActivity when MainActivity.hasList is false, or returns to MainActivity otherwise.
 * Any other outcome is shown as a toast. Buttons also lead to the login and create screens, which
 * replace this one, and to the home page in a browser.
 */
package com.galletro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ModifyActivity extends Activity {

	private EditText account;
	private EditText password;
	private EditText newpassword;
	private EditText newpasswordfirm;

	/**
	 * Created during field setup on the main thread, so handleMessage runs on the UI thread.
	 * Message protocol: what == 200 means success; any other message must carry its toast text in
	 * obj.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 200)
			{
				SharedPreferences sp = ModifyActivity.this.getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// Values come from the input fields, not from the server's reply.
				ed.putString("account", account.getText().toString());
				ed.putString("password", newpassword.getText().toString());
				ed.putString("loginsite", MainActivity.loginsite);
				ed.putString("logined", "1");
				ed.commit();

				Intent intent;
				Bundle bundle = new Bundle();
				// Without a server list, the game is recorded through writeMygame(sp, 0) and
				// opened directly. Its URL is built from the values just saved, with Uri.encode
				// applied, so a password "p&ss #1" becomes "p%26ss%20%231".
				if (!MainActivity.hasList) {
					MainActivity.writeMygame(sp, 0);
					String url = MainActivity.packsite
					+ "?"
					+ "&" + "account=" + "'" + Uri.encode(sp.getString("account", "")) + "'"
					+ "&" + "password=" + "'" + Uri.encode(sp.getString("password", "")) + "'"
					+ "&" + "agentid=" + "'" + MainActivity.agentid + "'"
					+ "&" + "key=" + "'" + "!@#$" + "'";
					intent = new Intent(ModifyActivity.this, AppActivity.class);
					bundle.putString("url", url);
					// The data folder is named after the game, e.g. "/sdcard/fly3d/火龙盛世/".
					bundle.putString("datapath", "/sdcard/fly3d/" + MainActivity.gamename + "/");
					bundle.putInt("portrait", MainActivity.portrait);
				} else {
					// In this branch the bundle stays empty, so MainActivity receives no extras.
					intent = new Intent(ModifyActivity.this, MainActivity.class);
				}
				intent.putExtras(bundle);
				startActivity(intent);
				// A transition of 0, 0 turns off the animation, and finish takes this screen off
				// the back stack.
				overridePendingTransition(0, 0);
				ModifyActivity.this.finish();
				return;
			}
			// Reached for every message whose what is not 200; the worker sets obj on each such
			// path.
			Toast.makeText(ModifyActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		initView();
		initdata();
	}

	private TextView title, tips;
	private Button btn_homepage;
	private Button btn_login;
	private Button btn_modify;
	private Button btn_create;

	/**
	 * Shared by the login and create buttons: starts the target with the given extras and no
	 * animation, then closes this screen.
	 */
	private void open(Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(ModifyActivity.this, activity);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(0, 0);
		ModifyActivity.this.finish();
	}

	private void initdata() {
		btn_homepage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.website)));
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// Passes logininit 1 along to the login screen.
				bundle.putInt("logininit", 1);
				open(LoginActivity.class, bundle);
			}
		});

		btn_create.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				open(CreateActivity.class, new Bundle());
			}
		});

		btn_modify.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The checks run in order and stop at the first failure, so only one toast
				// appears. For example, account "al" fails the 3–11 length rule before any
				// password is looked at. The confirmation has no length check of its own because
				// it must equal the new password.
				String error = null;
				if (account.getText().toString().equals("")) {
					error = "账号不能为空";
				} else if (account.getText().toString().length() < 3 || account.getText().toString().length() > 11) {
					error = "账号长度必须在3-11位之间";
				} else if (password.getText().toString().equals("")) {
					error = "密码不能为空";
				} else if (password.getText().toString().length() < 3 || password.getText().toString().length() > 11) {
					error = "密码长度必须在3-11位之间";
				} else if (newpassword.getText().toString().equals("")) {
					error = "新密码不能为空";
				} else if (newpassword.getText().toString().length() < 3 || newpassword.getText().toString().length() > 11) {
					error = "新密码长度必须在3-11位之间";
				} else if (newpasswordfirm.getText().toString().equals("")) {
					error = "密码确认不能为空";
				} else if (!newpassword.getText().toString().equals(newpasswordfirm.getText().toString())) {
					error = "密码确认不一致";
				}
				if (error != null) {
					Toast.makeText(ModifyActivity.this, error, Toast.LENGTH_SHORT).show();
					return;
				}

				// The network call runs off the main thread, and its result returns only through
				// handler.
				new Thread(){
					@Override
					public void run(){
						try {
							// The default endpoint is apiwadmin.php on port 20000 of hostname. It
							// is replaced by loginsite only once loginInited is set and loginsite
							// is non-empty.
							String site = "http://" + MainActivity.hostname + ":20000/apiwadmin.php";
							if (MainActivity.loginInited && !MainActivity.loginsite.equals("")) {
								site = MainActivity.loginsite;
							}
							// URLEncoder uses form encoding, so a space becomes "+" and "&"
							// becomes "%26".
							String params = "?"
								+ "method=modifyaccount"
								+ "&account=" + URLEncoder.encode(account.getText().toString(), "UTF-8")
								+ "&password=" + URLEncoder.encode(password.getText().toString(), "UTF-8")
								+ "&newpassword=" + URLEncoder.encode(newpassword.getText().toString(), "UTF-8")
								+ "&version=" + MainActivity.version
								+ "&platform=android";

							// All parameters travel in the URL query; no request body is written,
							// even though the method is POST.
							HttpURLConnection conn = (HttpURLConnection) new URL(site + params).openConnection();
							conn.setRequestMethod("POST");
							conn.setReadTimeout(5000);
							conn.setConnectTimeout(5000);
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setUseCaches(false);
							// A pooled message starts with what = 0, so it is only taken as
							// success where 200 is set explicitly.
							Message msg = Message.obtain();
							if (conn.getResponseCode() == 200) {
								InputStream inStream = conn.getInputStream();
								ByteArrayOutputStream outStream = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int len = 0;
								while ((len = inStream.read(buffer)) != -1) {
									outStream.write(buffer, 0, len);
								}
								inStream.close();
								outStream.close();
								JSONObject jo = new JSONObject(new String(outStream.toByteArray()));
								// optInt gives 0 when result is absent, so such a reply also
								// counts as success.
								if (jo.optInt("result") == 0) {
									msg.what = 200;
								} else {
									// optString gives "" when errormsg is absent, which would show
									// an empty toast.
									msg.obj = jo.optString("errormsg");
								}
							} else {
								msg.obj = "请求失败";
							}
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.obj = "请求失败";
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
		});
	}

	private void initView() {
		title = (TextView) findViewById(R.id.txt_title);
		// The title reads "<gamename> - <version>", taken from MainActivity's static fields.
		title.setText(MainActivity.gamename + " - " + MainActivity.version);
		tips = (TextView) findViewById(R.id.txt_tips);

		btn_homepage = (Button) findViewById(R.id.btn_homepage);
		account = (EditText) findViewById(R.id.input_account);
		password = (EditText) findViewById(R.id.input_password);
		newpassword = (EditText) findViewById(R.id.input_newpassword);
		newpasswordfirm = (EditText) findViewById(R.id.input_newpasswordfirm);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		btn_create = (Button) findViewById(R.id.btn_create);
	}
}
