/*
 * Account-creation screen. It reads four input fields, checks them locally, then sends a
 * createaccount request on a background thread and hands the result to the handler on the UI
 * thread. A reply whose "result" is 0 becomes a message with what 200. That message saves the
 * credentials to the "sharedata" preferences and then opens either AppActivity with a pack URL or
 * MainActivity, depending on MainActivity.hasList. Any other outcome shows the message text as a
 * toast. onCreate must call initView before initdata, because the listeners use the views that
 * initView looks up.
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

public class CreateActivity extends Activity {
	
	private Bundle bundle;
	private EditText account;
	private EditText mailbox;
	private EditText password;
	private EditText passwordfirm;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. Worker-thread results therefore reach toasts and activity launches on the
	 * UI thread. Every message whose what is not 200 must carry obj, since its toString is called
	 * below.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == 200)
			{
				SharedPreferences sp = CreateActivity.this.getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// Account and password are read again from the fields when the message is handled,
				// so they reflect the fields at that moment, not the request as sent.
				ed.putString("account",account.getText().toString());
				ed.putString("password", password.getText().toString());
				ed.putString("loginsite", MainActivity.loginsite);
				ed.putString("logined", "1");
				ed.commit();
				
				if (!MainActivity.hasList) {
					MainActivity.writeMygame(sp,0);
					// Built from the values just committed to preferences, each wrapped in single
					// quotes. For example, account bob gives account='bob'. The query starts with
					// "?&", an empty first parameter.
					String url = MainActivity.packsite
					+ "?" 
					+ "&" 
					+ "account=" + "'" + Uri.encode(sp.getString("account", ""))  + "'"
					+ "&" 
					+ "password=" + "'" + Uri.encode(sp.getString("password", ""))  + "'"
					+ "&" 
					+ "agentid=" + "'" + MainActivity.agentid  + "'"
					+ "&" 
					+ "key=" + "'" + "!@#$"  + "'";
					
					Intent intent=new Intent(CreateActivity.this,AppActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("url", url);
					// For example, gamename demo gives "/sdcard/fly3d/demo/".
					bundle.putString("datapath", "/sdcard/fly3d/" + MainActivity.gamename + "/");
					bundle.putInt("portrait", MainActivity.portrait);
					intent.putExtras(bundle);
			    	startActivity(intent); 
			    	// Passing zero for both animations turns off the transition, and finish keeps
			    	// this screen off the back stack.
			    	overridePendingTransition(0, 0);
					CreateActivity.this.finish();
				} else {
					Intent intent=new Intent(CreateActivity.this,MainActivity.class);
					Bundle bundle=new Bundle();
					intent.putExtras(bundle);
			    	startActivity(intent); 
			    	overridePendingTransition(0, 0);
					CreateActivity.this.finish();
					}
				
				// Returning here skips the toast below, since success messages carry no obj.
				return;
			}
			Toast.makeText(CreateActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create);
		initView();
		initdata();
	}
	
	private TextView title,tips;
	private Button btn_homepage;
	private Button btn_login;
	private Button btn_modify;
	private Button btn_create;
	
	private void initdata() {
		bundle=getIntent().getExtras();
		
		btn_homepage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Opens MainActivity.website in whatever app handles ACTION_VIEW for that URI.
				Uri uri = Uri.parse(MainActivity.website);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		btn_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(CreateActivity.this,LoginActivity.class);
				Bundle bundle=new Bundle();
				// The logininit flag of 1 is passed on to LoginActivity.
				bundle.putInt("logininit", 1);
				intent.putExtras(bundle);
		    	startActivity(intent); 
		    	overridePendingTransition(0, 0);
				CreateActivity.this.finish();
			}
		});
		
		btn_modify.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(CreateActivity.this,ModifyActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtras(bundle);
				startActivity(intent); 
				overridePendingTransition(0, 0);
				CreateActivity.this.finish();
			}
		});
	
		
		btn_create.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Checks run in order, and the first failure shows a toast and returns before any
				// network work. The mailbox field is never checked.
				if (account.getText().toString().equals("")) {
					Toast.makeText(CreateActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Lengths 3 to 11 inclusive pass: "ab" fails, "abc" passes, and a 12-character
				// value fails.
				if (account.getText().toString().length() < 3 || account.getText().toString().length() > 11){
					Toast.makeText(CreateActivity.this, "账号长度必须在3-11位之间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.getText().toString().equals("")){
					Toast.makeText(CreateActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (password.getText().toString().length() < 3 || password.getText().toString().length() > 11){
					Toast.makeText(CreateActivity.this, "密码长度必须在3-11位之间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (passwordfirm.getText().toString().equals("")) {
					Toast.makeText(CreateActivity.this, "密码确认不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!password.getText().toString().equals(passwordfirm.getText().toString())) {
					Toast.makeText(CreateActivity.this, "密码确认不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Network I/O runs off the main thread, which Android requires for network access.
				new Thread(){
					@Override
					public void run(){
						try {
							String site;
							String LOGINSITE = "http://" + MainActivity.hostname + ":20000/apiwadmin.php";
							// The saved loginsite is used only once login is initialised and the
							// value is non-empty. Otherwise the request goes to port 20000 on
							// MainActivity.hostname.
							if (MainActivity.loginInited && !MainActivity.loginsite.equals("")){
								site = MainActivity.loginsite;
							} else{site = LOGINSITE;}
							// All fields travel in the URL query even though the method is POST.
							// No request body is written.
							String params = "?"
								+ "method=createaccount"
								+ "&account=" + URLEncoder.encode(account.getText().toString(),"UTF-8")
								+ "&password=" + URLEncoder.encode(password.getText().toString(),"UTF-8")
								+ "&mailbox=" + URLEncoder.encode(mailbox.getText().toString(),"UTF-8")
								+ "&version=" + MainActivity.version
								+ "&platform=android";
							
							URL url = new URL(site + params);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							
							conn.setRequestMethod("POST");
							conn.setReadTimeout(5000);
							conn.setConnectTimeout(5000);
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.setUseCaches(false);
							String json="";
							// A non-200 status sends the failure message and leaves json empty, so
							// the parse step below is skipped.
							if (conn.getResponseCode() == 200){
								InputStream inStream=conn.getInputStream();
								ByteArrayOutputStream outStream = new ByteArrayOutputStream();    
						        byte[] buffer = new byte[1024];    
						        int len = 0;    
						        while( (len = inStream.read(buffer)) != -1){    
						            outStream.write(buffer, 0, len);    
						        }    
						        inStream.close();    
						        outStream.close();    
						        // Bytes are decoded with the platform default charset.
						        json = new String(outStream.toByteArray());
							}
							else{
								Message msg = Message.obtain();
								msg.obj = "请求失败";
								handler.sendMessage(msg);
							}
							
							if (!json.equals("")){
								JSONObject jo=new JSONObject(json);
								// optInt returns 0 when "result" is missing or not a number, so
								// such a reply takes the success path.
								if (jo.optInt("result") == 0) {
									Message msg = Message.obtain();
									msg.what = 200;
									handler.sendMessage(msg);
								} else {
									// optString returns an empty string when "errormsg" is absent,
									// giving a blank toast.
									String errorMsg = jo.optString("errormsg");
									Message msg = Message.obtain();
									msg.obj = errorMsg;
									handler.sendMessage(msg);
								}
							}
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
		title=(TextView) findViewById(R.id.txt_title);
		// The title reads "gamename - version", taken from MainActivity's static fields.
		title.setText(MainActivity.gamename + " - " + MainActivity.version);
		tips=(TextView) findViewById(R.id.txt_tips);
		
		btn_homepage=(Button) findViewById(R.id.btn_homepage);
		account=(EditText) findViewById(R.id.input_account);
		mailbox=(EditText) findViewById(R.id.input_mailbox);
		password=(EditText) findViewById(R.id.input_password);
		passwordfirm=(EditText) findViewById(R.id.input_passwordfirm);
		btn_login=(Button) findViewById(R.id.btn_login);
		btn_modify=(Button) findViewById(R.id.btn_modify);
		btn_create=(Button) findViewById(R.id.btn_create);
	}

	
	
}
