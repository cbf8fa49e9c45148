/*
 * Runs the startup handshake that finds a reachable game server, reads its key=value
 * configuration, and then either shows a login form or forwards the user to another activity. A
 * self-reposting timer on the UI thread starts one background request per second until a reply is
 * accepted. It first fetches the game's .ini from MainActivity.gamewebsite, then cycles the
 * server-list request through MainActivity.hostname0 to hostname4. Worker threads report back
 * through the shared Handler: what 100 carries a configuration body, what 200 means login
 * succeeded, and any other what is shown as a toast. Configuration is parsed into MainActivity's
 * static fields, which the routing and login code read afterwards.
 */
package com.galletro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends Activity 

{
	private TextView title;
	private TextView tips;
    private Button btn_homepage;
    private EditText account;
    private EditText password;
    private Button btn_login;
    private Button btn_modify;
    private Button btn_create;
    private Bundle bundle;
    /**
     * Version string read from the last accepted configuration, or empty if none had a version=
     * line; compared with MainActivity.version to decide whether to offer an update.
     */
    private String newversion="";
    /**
     * Raw text of the last configuration reply with what 100; refleshList parses it.
     */
    private String resultStr="";    
	/**
	 * Becomes true once any configuration reply is handled; it stops the host-probing timer and
	 * lets the login, modify and create buttons act.
	 */
	private boolean hostInited=false;
	/**
	 * True once this activity has inflated activity_login and bound its listeners, so later
	 * configuration replies do not inflate the layout a second time.
	 */
	private boolean loginInited=false;
	/**
	 * Probe stage: 0 fetches the game .ini, 1 means that fetch returned without an exception, and
	 * 2 means the timer is rotating through the server-list hosts.
	 */
	private int gameInited=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // With no extras, the layout is not set here; it appears only after a configuration reply
        // reaches the final branch of the handler.
        Bundle bunle=intent.getExtras();
        if(bunle!=null)
        {
        	// A caller passing logininit=1 gets the form at once, before any server has answered.
        	if(bunle.getInt("logininit")==1)
        	{
        		setContentView(R.layout.activity_login);
        		initView();
                initdata();
        		loginInited=true;
        	}
        }
        // 新建目录
        File exdir = new File("/sdcard/fly3d/");
        // The base data folder is created before anything else; per-game data paths passed to
        // AppActivity are built under it.
        if (!exdir.exists()) 
        {
        	exdir.mkdirs();
        }
    	// Clears the shared routing state so nothing from an earlier run affects this handshake;
    	// refleshList and the handler fill it in again.
    	MainActivity.hostname="";
    	MainActivity.loginsite="";
    	MainActivity.loginInited=false;
    	MainActivity.loginHosted=false;
		hostInited=false;
		gameInited=0;
		// The Handler is bound to the main looper, so the probe Runnable runs on the UI thread and
		// only the network work is moved to a separate thread.
		final Handler fHandler=new Handler();
		fHandler.postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	// Once a reply has set hostInited, the Runnable returns without reposting, which
		    	// ends the loop.
		    	if(!hostInited)
		    	{
			    	// At stage 0 every tick fetches the .ini again; if the fetch throws,
			    	// gameInited stays 0 and the next tick retries.
			    	if(gameInited==0)
			    	{
			        	MainActivity.hostname=MainActivity.hostname0;
			    	}
			    	else if(gameInited==1)
			    	{
			        	// Stage 1 switches to stage 2 before the thread starts, so this tick's
			        	// thread already requests the server list, using hostname0.
			        	MainActivity.hostname=MainActivity.hostname0;
			    		gameInited=2;
			    	}
			    	else
			    	{
			        	// Each later tick moves one host along, e.g. hostname0 to hostname1, then
			        	// 2, 3, 4, and anything else wraps to hostname0, so one host is tried
			        	// about every second.
			        	if(MainActivity.hostname.equals(MainActivity.hostname0))
			        	{
			        		MainActivity.hostname=MainActivity.hostname1;
			        	}
			        	else if(MainActivity.hostname.equals(MainActivity.hostname1))
			        	{
			        		MainActivity.hostname=MainActivity.hostname2;
			        	}
			        	else if(MainActivity.hostname.equals(MainActivity.hostname2))
			        	{
			        		MainActivity.hostname=MainActivity.hostname3;
			        	}
			        	else if(MainActivity.hostname.equals(MainActivity.hostname3))
			        	{
			        		MainActivity.hostname=MainActivity.hostname4;
			        	}
			        	else
			        	{
			        		MainActivity.hostname=MainActivity.hostname0;
			        	}
			    	}
			    	
					// Each tick starts a new thread whether or not the previous one has finished.
					initLoadThread();
			    	
			        // Reposting itself with a 1000 ms delay keeps the probe going until hostInited
			        // is set.
			        fHandler.postDelayed(this, 1000);
		    	}
		    }
		}, 100);
	}
	
	/**
	 * Sends one request on a background thread for the current gameInited stage. A usable body is
	 * posted to the handler as what 100, and an exception only prints a stack trace.
	 */
	protected void initLoadThread()
	{
    	new Thread()
    	{  
    	    public void run()
    	    {
    	        try
    	        {  
    	        	// Stage 0 fetches <gamewebsite>/games/<URL-encoded gamename>.ini with a GET,
    	        	// setting only a connect timeout.
    	        	if(gameInited==0)
    	        	{
						String s="/games/"
								+URLEncoder.encode(MainActivity.gamename,"UTF-8")
								+".ini";

						HttpURLConnection conn=(HttpURLConnection)new URL(MainActivity.gamewebsite+s).openConnection();
		 		        conn.setRequestMethod("GET");
		 		        conn.setConnectTimeout(5000);
			 		    // Any 200 body is passed on unchecked, so a successful .ini fetch ends the
			 		    // probing before any server-list request is sent.
			 		    if(conn.getResponseCode()==200)
						{
			 		        InputStream is=conn.getInputStream();
			 		        ByteArrayOutputStream bos=new ByteArrayOutputStream();
			 		        byte[] buffer=new byte[1024];
			 		        int len=0;
			 		        while ((len=is.read(buffer))!=-1)
			 		        {
			 		            bos.write(buffer,0,len);
			 		        }
			 		        is.close();
			 		        bos.close();
			 		        Message msg=Message.obtain();
			 		        msg.what=100;
			 		        msg.obj=bos.toString();
			 		        handler.sendMessage(msg);
			 		    }
			 		    // Reached after any response code, as long as nothing threw, so a non-200
			 		    // .ini reply still moves probing on to the server-list hosts.
			 		    gameInited=1;
    	        	}
    	        	else
    	        	{
    	        		// The query carries the encoded game name and platform=android, e.g.
    	        		// /apiwadmin.php?method=getserverlist&game=<name>&platform=android, sent
    	        		// as a POST with no request body to port 20000 of the current host.
    	        		String params="&game="+URLEncoder.encode(MainActivity.gamename,"UTF-8");
				        params+="&platform=android";
    	        		String s="/apiwadmin.php?method=getserverlist"+
    	        				params;
    	        		{
	    	        		String jsonString="";
		        		    URL url=new URL("http://"+MainActivity.hostname+":20000"+s);		
		        			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			 		        conn.setRequestMethod("POST");// 提交模式
			 		        conn.setReadTimeout(5000);
		    			    conn.setConnectTimeout(5000);//连接超时 单位毫秒
		    			    conn.setDoOutput(true);// 是否输入参数
		    			    conn.setDoInput(true);
		    			    conn.setUseCaches(false);

		    			    // Both timeouts are 5000 ms. A non-200 code shows the failure toast,
		    			    // because the message keeps what 0, and jsonString stays empty so
		    			    // nothing else happens.
		    			    if(conn.getResponseCode()==200)
		    			    {
		 		    					 
				 		        InputStream is=conn.getInputStream();
				 		        ByteArrayOutputStream bos=new ByteArrayOutputStream();
				 		        byte[] buffer=new byte[1024];
				 		        int len=0;
				 		        while ((len=is.read(buffer))!=-1)
				 		        {
				 		            bos.write(buffer,0,len);
				 		        }
				 		        is.close();
				 		        bos.close();
				 		        jsonString=new String(bos.toByteArray());
				 		    }
		    			    else
		    			    {
								Message msg=Message.obtain();
								msg.obj="请求失败";
								handler.sendMessage(msg);
		    			    }			 		        
				 		        
				 		        
				 		    if(!jsonString.equals(""))
				 		    {
				 		    	// Only a reply that does not start with '{' and begins with the 12
				 		    	// characters "[serverlist]" is accepted; a JSON reply is ignored,
				 		    	// so the timer goes on to the next host.
				 		    	if(jsonString.charAt(0)!='{')
				 		    	{		 		    	
									if(jsonString.substring(0, 12).equals("[serverlist]"))
									{
							 		    Message msg=Message.obtain();
							 		    msg.what=100;
							 		    msg.obj=jsonString;
							 		    handler.sendMessage(msg);
									}
				 		    	}
				 		    }
    	        		}
    	        	}
    	        }  
    	        catch (Exception e)
    	        {
    	            e.printStackTrace();
    	        }
    	    }
    	}.start();
	}

	/**
	 * Parses resultStr line by line into MainActivity's static fields and newversion, after
	 * resetting loginInited and hasList to false so they reflect only this reply.
	 */
	public void refleshList()
	{		
		if(resultStr.length()!=0)
		{
			MainActivity.loginInited=false;
			MainActivity.hasList=false;
			// Lines are split on CRLF only; with bare LF endings the whole body is one line.
			String[] StrList = 
					resultStr.split("\r\n");
			boolean bListed=false;
			for (int i = 0; i < StrList.length; i++) 
			{
				if(StrList[i].length()>0)
				{
					// A line starting with '[' opens a section, and bListed stays true only while
					// that section's name begins with androidlist, e.g. "[androidlist]".
					if(StrList[i].indexOf("[")==0)
					{
						bListed=StrList[i].substring(1).indexOf("androidlist")==0;
					}
					else
					{
						// Inside the androidlist section any key=value line only sets hasList; the
						// other keys below are read only outside that section.
						if(bListed&&(StrList[i].indexOf("=")!=-1))
						{
							MainActivity.hasList=true;
						}
						else if(StrList[i].indexOf("version=")==0)
						{
							// Each prefix length is cut off to leave the value, e.g. "version=2.1"
							// gives "2.1".
							newversion=StrList[i].substring(8);
						}
						else if(StrList[i].indexOf("agentid=")==0)
						{
							MainActivity.agentid=StrList[i].substring(8);
						}
						else if(StrList[i].indexOf("packsite=")==0)
						{
							MainActivity.packsite=StrList[i].substring(9);
						}
						else if(StrList[i].indexOf("website=")==0)
						{
							MainActivity.website=StrList[i].substring(8);
						}
						else if(StrList[i].indexOf("downsite=")==0)
						{
							MainActivity.downsite=StrList[i].substring(9);
						}
						else if(StrList[i].indexOf("loginsite=")==0)
						{
							// loginInited means a loginsite= line was present, even with an empty
							// value. The handler treats an empty value as meaning no login form.
							MainActivity.loginsite=StrList[i].substring(10);
							MainActivity.loginInited=true;
						}
						else if(StrList[i].indexOf("portrait=")==0)
						{
							// The value must parse as an int; it is later passed to AppActivity as
							// the portrait extra.
							MainActivity.portrait=Integer.parseInt(StrList[i].substring(9));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles all worker results on the UI thread: what 200 is a login success, what 100 is a
	 * configuration reply, and anything else, including the failure messages that leave what at 0,
	 * is shown as a toast of msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	    	if(msg.what==200)
	    	{
	    		//登入成功
	    		SharedPreferences data=getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
	    		// The entered credentials, loginsite and logined=1 are committed before
	    		// navigating, so initdata can fill the form in from sharedata next time.
	    		SharedPreferences.Editor editor=data.edit();
	    		editor.putString("account", account.getText().toString());
	    		editor.putString("password", password.getText().toString());
	    		editor.putString("loginsite", MainActivity.loginsite);
	    		editor.putString("logined", "1");
	    		editor.commit();
	        	// Without an androidlist section the app goes straight into AppActivity; with one
	        	// it returns to MainActivity.
	        	if(!MainActivity.hasList)
	        	{
	        		MainActivity.writeMygame(data,0);
	        		// The parameters are appended after "?" with a leading "&". Account and
	        		// password are read back from the just-saved preferences, Uri-encoded and
	        		// wrapped in single quotes, as are agentid and the fixed key.
	        		String url=MainActivity.packsite+"?"+
							"&account="+"'"+Uri.encode(data.getString("account", ""))+"'"+
							"&password="+"'"+Uri.encode(data.getString("password", ""))+"'"+
							"&agentid="+"'"+MainActivity.agentid+"'"+
							"&key="+"'!@#$'";        		
					Intent intent=new Intent(LoginActivity.this,AppActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("url", url);
					bundle.putString("datapath", "/sdcard/fly3d/"+MainActivity.gamename+"/");
					bundle.putInt("portrait",MainActivity.portrait);
					intent.putExtras(bundle);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.overridePendingTransition(0, 0);
					LoginActivity.this.finish();
	        	}
	        	else
	        	{
					Intent intent=new Intent(LoginActivity.this,MainActivity.class);
					Bundle bundle=new Bundle();
					intent.putExtras(bundle);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.overridePendingTransition(0, 0);
					LoginActivity.this.finish();
	        	}
	    	}
	    	else if(msg.what==100)
	    	{
				// Parsing happens before any checks below, because needupdate and the routing all
				// read fields that refleshList sets.
				resultStr=msg.obj.toString();
				refleshList();			
				// Setting this stops the probe timer; later replies already in flight can still
				// arrive and run this branch again.
				hostInited=true;
		    	// gameInited is 0 or 1 only while the .ini stage is current, so in that case
		    	// loginHosted marks that the configuration came from the game website.
		    	if((gameInited==0)||(gameInited==1))
		    	{
		    		MainActivity.loginHosted=true;
		    	}
	    		// An update is offered only when the reply set both version and downsite, and the
	    		// version differs from MainActivity.version.
	    		boolean needupdate=false;
				if(!(newversion.equals("")) && !(MainActivity.downsite.equals("")))
				{
					if(!newversion.equals(MainActivity.version))
					{
						//提示升级
						needupdate=true;
					}
				}
				
				// An empty loginsite= line with no androidlist section skips the login:
				// AppActivity gets the same URL shape as after a login, but with empty quoted
				// account and password.
				if(!MainActivity.hasList&&MainActivity.loginInited&&MainActivity.loginsite.equals(""))
				{
					SharedPreferences data=getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
					MainActivity.writeMygame(data,0);
	        		String url=MainActivity.packsite+"?"+
	        				"&account="+"''"+		
							"&password="+"''"+
		    				"&agentid="+"'"+MainActivity.agentid+"'"+
						    "&key="+"'!@#$'";        		
					Intent intent=new Intent(LoginActivity.this,AppActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("url", url);
					bundle.putString("datapath", "/sdcard/fly3d/"+MainActivity.gamename+"/");
					bundle.putInt("portrait",MainActivity.portrait);
					if(needupdate)
					{
						bundle.putString("newversion", newversion);
					}
					intent.putExtras(bundle);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.overridePendingTransition(0, 0);
					LoginActivity.this.finish();
				}
				else if(MainActivity.loginInited&&MainActivity.loginsite.equals(""))
				{
					// An empty loginsite= line with an androidlist section hands over to
					// MainActivity, recording logined=0 and passing newversion when an update is
					// due.
					SharedPreferences dt=getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
					SharedPreferences.Editor data=dt.edit();
					data.putString("loginsite", MainActivity.loginsite);
					data.putString("logined", "0");
		    		data.commit();
					Intent intent=new Intent(LoginActivity.this,MainActivity.class);
					Bundle bundle=new Bundle();
					if(needupdate)
					{
						bundle.putString("newversion", newversion);
					}
					intent.putExtras(bundle);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.overridePendingTransition(0, 0);
					LoginActivity.this.finish();					
				}
				else
				{									
					// Otherwise the login form is shown if it was not shown in onCreate. The
					// update dialog appears only in that case, and its confirm button opens
					// downsite in a viewer.
					if(needupdate && !loginInited)
					{
						setContentView(R.layout.activity_login);
		        		initView();
		                initdata();
						AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
			    		builder.setMessage("新版本"+newversion+"已经发布，是否前往官网下载？");
			    		builder.setTitle("提示");
			       	    builder.setIcon(R.drawable.icon);
			       	    builder.setPositiveButton("确认",new DialogInterface.OnClickListener() 
			       	    {
			       	    	@Override
			       	            public void onClick(DialogInterface dialog,int which)
			       	            {
			       	            	dialog.dismiss();		        	            		
			       	             	Uri uri=Uri.parse(MainActivity.downsite);
			    	            	Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			    	            	startActivity(intent);
			       	            }		                
			       	    });		       	    
			       	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() 
			       	    {
			    	       @Override
			    	       public void onClick(DialogInterface dialog,int which)
			    	       {
			    	           dialog.dismiss();
			    	       }
			       	   }).create().show();
					}
					else
					{
						// The loginInited guard keeps a repeated reply from inflating the layout
						// again and resetting what was typed.
						if(!loginInited)
						{
			        		setContentView(R.layout.activity_login);
			        		initView();
			                initdata();
						}
					}
				}
	    	}
	    	else
	    	{
	    		//错误信息
	    		Toast.makeText(LoginActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
	    	}
	    }
	};
	

	/**
	 * Wires the form's listeners and fills in saved credentials. It needs initView to have bound
	 * the widget fields first.
	 */
	private void initdata()
	{
        bundle=getIntent().getExtras();
        btn_homepage.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		Uri uri=Uri.parse(MainActivity.website);
        		Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        		startActivity(intent);
        	}
        });        
        
		// Pre-fills the account and password saved by the last successful login, or empty strings
		// if there are none.
		SharedPreferences data=getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
		account.setText(data.getString("account", ""));
		password.setText(data.getString("password", ""));
		
		btn_login.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// Clicks are ignored until a configuration reply has been handled, because the
				// hostname and loginsite are not settled before then.
				if(!hostInited)return;
				// Account and password must each be 3 to 11 characters long; the first failing
				// check shows its toast and no request is sent.
				if(account.getText().toString().equals(""))
				{
					Toast.makeText(LoginActivity.this,"账号不能为空",Toast.LENGTH_SHORT).show();						
				}
				else if(account.getText().toString().length()<3||account.getText().toString().length()>11)
				{
					Toast.makeText(LoginActivity.this,"账号长度必须在3-11位之间",Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(password.getText().toString().equals(""))
					{
						Toast.makeText(LoginActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();						
					}
					else if(password.getText().toString().length()<3||password.getText().toString().length()>11)
					{
						Toast.makeText(LoginActivity.this,"密码长度必须在3-11位之间",Toast.LENGTH_SHORT).show();
					}
					else
					{
						new Thread()
				    	{  
				    	    public void run()
				    	    {
				    	        try
				    	        {  
				    	        	// The server chosen by probing is used unless the
				    	        	// configuration gave a non-empty loginsite, which then
				    	        	// replaces the whole base URL.
				    	        	String baseurl="http://"+MainActivity.hostname+":20000/apiwadmin.php";
				    	        	if(MainActivity.loginInited && !MainActivity.loginsite.equals(""))
				    	        	{
				    	        		baseurl=MainActivity.loginsite;
				    	        	}
				    	        	// Credentials, the app version and platform go in the query
				    	        	// string of a POST with no body, each credential URL-encoded
				    	        	// as UTF-8.
				    	        	String params="?method=loginaccount";
				    				params+="&account="+URLEncoder.encode(account.getText().toString(),"UTF-8");
				    				params+="&password="+URLEncoder.encode(password.getText().toString(),"UTF-8");
				    				params+="&version="+MainActivity.version;
				    				params+="&platform=android";
				    				String url=
				    	        		baseurl+params;
				    		        URL l=new URL(url);
				    		        
				    		        HttpURLConnection conn=(HttpURLConnection)l.openConnection();
				    		        
				    		        conn.setRequestMethod("POST");// 提交模式
				    		        conn.setReadTimeout(5000);
				    			    conn.setConnectTimeout(5000);//连接超时 单位毫秒
				    			    conn.setDoOutput(true);// 是否输入参数
				    			    conn.setDoInput(true);
				    			    conn.setUseCaches(false);
				    				
				    			    String jsonString="";
				    			    // A non-200 code posts the failure toast and leaves jsonString
				    			    // empty, so no JSON parsing follows.
				    			    if(conn.getResponseCode()==200)
				    			    {
					    		 		InputStream is=conn.getInputStream();
					    		 		ByteArrayOutputStream  bos=new ByteArrayOutputStream();
					    		 		byte[]buffer=new byte[1024];
					    		 		int len=0;
					    		 		while ((len=is.read(buffer))!=-1)
					    		 		{
					    		 		      bos.write(buffer,0,len);
					    		 		}
					    		 		is.close();
					    		 		bos.close();
					    		 		jsonString=new String(bos.toByteArray());
				    			    }
				    			    else
				    			    {
										Message msg=Message.obtain();
										msg.obj="请求失败";
										handler.sendMessage(msg);
				    			    }
				    			    if(!jsonString.equals(""))
				    			    {
						    			JSONObject result=new JSONObject(jsonString);
						    			int valid=result.optInt("result");
						    			// A JSON field result of 0, or a missing field, which
						    			// optInt reads as 0, counts as success and is posted as
						    			// what 200.
						    			if(valid==0)
						    			{
						    				Message msg=Message.obtain();
											msg.what=200;
											handler.sendMessage(msg);
						    			}
						    			else
						    			{
						    				// Any other result shows the server's errormsg as a
						    				// toast, or an empty toast if the field is missing.
						    				String errormsg=result.optString("errormsg");
						    				Message msg=Message.obtain();
											msg.obj=errormsg;
											handler.sendMessage(msg);
						    			}
				    			    }
				    	        }
				    	        catch (Exception e)
				    	        {
				    	            // Network and JSON errors both end in the same failure toast.
				    	            e.printStackTrace();
				    	            Message msg=Message.obtain();
				    	            msg.obj="请求失败";
				    	            handler.sendMessage(msg);
				    	        }
				    	    }
				    	}.start();
					}
				}
			}
        });
		btn_modify.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// Modify and create are also gated on hostInited, and each finishes this activity
				// when opening its screen.
				if(!hostInited)return;
				Intent intent=new Intent(LoginActivity.this,ModifyActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtras(bundle);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.overridePendingTransition(0, 0);
				LoginActivity.this.finish();
			}
        });
		btn_create.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				if(!hostInited)return;
				Intent intent=new Intent(LoginActivity.this,CreateActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtras(bundle);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.overridePendingTransition(0, 0);
				LoginActivity.this.finish();
			}
        });        
	}

	/**
	 * Binds the widget fields from activity_login and sets the title to "<gamename> - <version>".
	 * It must run right after setContentView and before initdata.
	 */
	private void initView() 
	{
        title=(TextView)findViewById(R.id.txt_title);
        title.setText(MainActivity.gamename+" - "+MainActivity.version);
        tips=(TextView)findViewById(R.id.txt_tips);
        btn_homepage=(Button)findViewById(R.id.btn_homepage);
        account=(EditText)findViewById(R.id.input_account);
        password=(EditText)findViewById(R.id.input_password);
        btn_login=(Button)findViewById(R.id.btn_login);
        btn_modify=(Button)findViewById(R.id.btn_modify);
        btn_create=(Button)findViewById(R.id.btn_create);
	}
}
