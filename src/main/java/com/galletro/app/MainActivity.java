/*
 * Resolves which game to show and how to launch it, then either starts AppActivity straight away
 * or shows a server list under hall, my-games and pay tabs. Configuration text comes from one of
 * two sources: an .ini fetched from gamewebsite, or a server list fetched from a rotating host on
 * port 20000. Every network call runs on a plain background Thread and reports back through
 * handler with codes 100 (configuration text), 200 (balance), 300 (payment accepted) and 400
 * (payment confirmed); any other code is shown as a toast. refleshList parses the configuration
 * into static fields. writeMygame keeps a most-recent-first history under "mygame" in the
 * "sharedata" preferences, and setTabType switches panels and runs the once-a-second balance poll
 * for the pay tab.
 */
package com.galletro.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The View.OnClickListener override is empty; each control gets its own anonymous listener in
 * initdata, and only list rows arrive through onItemClick.
 */
public class MainActivity extends Activity  implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Assigned in onCreate, so it always points at the most recently created instance.
     */
    public static MainActivity instance = null;

    /**
     * Current game: used in the .ini and getserverlist URLs, in "mygame" history entries and in
     * the per-game datapath; reopenGame replaces it.
     */
    public static String gamename = "火龙盛世";
    public static String version = "1.0.7";
    public static String gamewebsite = "http://box.example";
    public static String boxwebsite = "http://box.example";
    /**
     * hostname0 to hostname4 are the candidates that the retry runnable in onCreate cycles through
     * in order, wrapping back to hostname0.
     */
    public static String hostname0  = "box.example";
    public static String hostname1  = "box.example";
    public static String hostname2  = "box.example";
    public static String hostname3  = "box.example";
    public static String hostname4  = "box.example";
    /**
     * Empty means no host has answered yet; onCreate tests exactly that to decide between loading
     * at once and starting the host rotation.
     */
    public static String hostname = "";
    /**
     * agentid through showsearch are filled by refleshList from key=value lines of the
     * configuration text, and they persist across activity instances because they are static.
     */
    public static String agentid = "";
    public static String packsite = "";
    public static String website = "";
    public static String downsite = "";
    public static String logosite = "";
    public static String loginsite = "";
    public static String mygamename = "";
    public static int portrait = 0;
    public static int showpay = 0;
    public static int showsearch = 0;
    
	/**
	 * True when the configuration contained a loginsite= line; the payment and balance requests
	 * then use loginsite instead of the hostname endpoint.
	 */
	public static boolean loginInited = false;
	/**
	 * Once set, initLoadThread keeps taking the .ini branch even after gameInited has moved past
	 * 0.
	 */
	public static boolean loginHosted = false;
    
	/**
	 * True only when the [androidlist] section yielded at least one entry; false makes refleshList
	 * launch the game directly instead of showing a list.
	 */
	public static boolean hasList = false;
	
    private TextView title;
    private TextView tips;
    private ImageView logoimg;
    
    private Button btn_homepage;
    private Button btn_gamehall;
    private Button txt_gamehall;
    private Button btn_mygame;
    private Button txt_mygame;
    private Button btn_gamepay;
    private Button txt_gamepay;
    
	/**
	 * Rows for additem_list; refleshList rebuilds it and onItemClick indexes it by row position,
	 * so the two must stay in step with the adapter.
	 */
	private List<ContentItem> listData;
	private ListView listview;
	private AddItemAdapter adapter;
	private BufferedOutputStream outStream;
	
	private List<String> searchgame;
	private List<String> serverlist;
	private Map<String, GameData> gamemap;  
	private int QR_WIDTH = 300;  
	private int QR_HEIGHT = 300;  
	private long time = Calendar.getInstance().getTimeInMillis();
	private boolean finishCount = false;
	/**
	 * Last configuration text delivered with code 100; refleshList does nothing while it is empty.
	 */
	private String resultStr = "";
	/**
	 * 0 before any tab is chosen, 1 hall, 2 my games, 3 pay, 4 and 5 the two payment-account
	 * panels, 6 the web page panel, as mapped in setTabType.
	 */
	private int tabtype = 0;
	private boolean isloading = false;
	/**
	 * Balance from the last checkrmb reply; the confirm button rejects amounts above it.
	 */
	private Double myrmb = 0.0;
	
	/**
	 * paygamename and paygameserver identify the target of the current payment, and the checkpay
	 * poll reads them.
	 */
	private String paygamename = "";
	private int paygameserver = 0;
	/**
	 * Set by the first code-400 message; it stops the checkpay poll and suppresses duplicate
	 * success toasts.
	 */
	private boolean paygamesuccess = false;
	
    private boolean hostInited = false;
    /**
     * The .ini attempt sets it to 1, and the next retry tick moves it to 2; from 2 onward each
     * tick rotates to the next host and asks it for a server list.
     */
    private int gameInited = 0; // 0为用 ini 获取, 1正在用服务器列表获取, 2正式用服务器列表获取
    
	/**
	 * Created as a field of the activity, so it is bound to the main thread; background threads
	 * post here, and all UI updates happen in handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override  
		public void handleMessage(Message msg) {
			// Several checkpay requests can be in flight at once, so more than one 400 may arrive;
			// the flag makes only the first one toast.
			if (msg.what == 400) { //充值成功
				if (paygamesuccess == false) {
					Toast.makeText(MainActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
					paygamesuccess = true;
				}
			}
			else if (msg.what == 300) { //充值切到相应游戏
				Toast.makeText(MainActivity.this, "正在充值到游戏, 请等待...", Toast.LENGTH_SHORT).show();
				// Code 300 follows an accepted paytogame request and starts polling checkpay: the
				// first tick runs after 1 s, and each tick starts a new thread and reschedules
				// itself while the pay tab is shown and no success has arrived. Ticks do not wait
				// for their threads, so requests can overlap.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable(){
				    public void run() {
						Thread thread = new Thread(){
							 @Override
							 public void run() {
								 try
								 {
						            	SharedPreferences sp = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
						                // Defaults to the hostname endpoint on port 20000; a
						                // non-empty loginsite from the configuration takes over
						                // the whole base URL.
						                String url1 = "http://" + hostname + ":20000/apiwadmin.php";
										if (loginInited == true && !loginsite.equals("")) {
											url1 = loginsite;
										}
										String url2 = "?method=checkpay&account=" + URLEncoder.encode(sp.getString("account", ""), "UTF-8") + "&password=" + URLEncoder.encode(sp.getString("password", ""), "UTF-8") + "&game=" + URLEncoder.encode(paygamename, "UTF-8") + "&server=" + paygameserver + "&platform=android";
										 URL url = new URL(url1 + url2);  
										 HttpURLConnection connection = (HttpURLConnection)url.openConnection();  
										 connection.setRequestMethod("POST");  
										 connection.setReadTimeout(5000);  
										 connection.setConnectTimeout(5000);  
										 connection.setDoOutput(true);  
										 connection.setDoInput(true);  
										 connection.setUseCaches(false);  
										 
										 String responseText = "";
										 if(connection.getResponseCode() == 200){  
											 InputStream is = connection.getInputStream();
											 ByteArrayOutputStream message = new ByteArrayOutputStream();  
											 byte[] buffer = new byte[1024];  
										 	int len = 0;  
										 	while( (len = is.read(buffer)) != -1){  
										 		message.write(buffer, 0, len);  
										 	}  
										 	is.close();  
										 	message.close();  
										 	// The body is decoded with the platform default
										 	// charset.
										 	responseText = new String(message.toByteArray());
										 }
										 else {
											 // A message with no what set carries 0, so it falls
											 // to the handler's toast branch.
											 Message msg = Message.obtain();
											 msg.obj = "请求失败";
											 handler.sendMessage(msg);
										 }
										 if(!responseText.equals("")){
											 JSONObject object = new JSONObject(responseText);
											 // Only result 0 is reported; any other result is
											 // ignored and the poll keeps running.
											 if (object.optInt("result") == 0) { //充值成功，返回此次充值金额
												 Message msg = Message.obtain();
												 msg.what = 400;
												 msg.obj = object.optDouble("rmb");
												 handler.sendMessage(msg);
											 }
										 }
		             				} catch (Exception e) {
										e.printStackTrace();
									}
							  }	
						};
						thread.start();
						if (tabtype == 3 && paygamesuccess == false) {
					    	mHandler.postDelayed(this, 1000);
						}
				    }
				}, 1000);
			}
			else if (msg.what == 200) { //充值帐号余额变化
				// Code 200 carries the balance as a Double, boxed by optDouble in the checkrmb
				// thread.
				myrmb = (Double)msg.obj;
				
		        TextView txt_zhanghuyue = (TextView) findViewById(R.id.txt_zhanghuyue);
				txt_zhanghuyue.setText("我的账户余额: " + myrmb.toString() + " 元");
				// The amount field is prefilled only while it still holds the "0" that setTabType
				// writes, so a value typed by the user is kept.
				if (myrmb >= 1.0) {
		            EditText input_chongzhijine = (EditText)findViewById(R.id.input_chongzhijine);
		            if (input_chongzhijine.getText().toString().equals("0")) {
						// Keeps the integer part of the balance: 12.5 becomes "12", and a string
						// with no dot is used as is.
						int dianindex = myrmb.toString().indexOf(".");
						String willset = dianindex != -1? myrmb.toString().substring(0, dianindex) : myrmb.toString();
			            input_chongzhijine.setText(willset);
		            }
				}
			}
			else if (msg.what == 100) {
				// Code 100 delivers configuration text; hostInited makes the retry runnable in
				// onCreate stop at its next tick.
				isloading = false;
				try {
					resultStr = msg.obj.toString();
					hostInited = true;
					// The .ini branch sets gameInited to 1 right after sending, so text from that
					// branch sets loginHosted, while server-list text arriving at gameInited 2
					// does not.
					if (gameInited == 0 || gameInited == 1) {
						loginHosted = true;
					}
					refleshList();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}   
	}; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Layout must be inflated before initview and initdata look up views.
    	setContentView(R.layout.activity_main);
    	
    	initview();
    	initdata();
    	// Cache root on external storage: game data goes to a subfolder per game, and
    	// getFolderSize and deleteFolderFile scan it for .data files.
    	File wapkFolder = new File("/sdcard/fly3d/");
    	if (!wapkFolder.exists()) {
    		wapkFolder.mkdirs();
    	}
    	
        instance = this;
		// listData must exist before the adapter is built around it.
		listData = new ArrayList<ContentItem>();
		
        listview = (ListView)findViewById(R.id.additem_list);
		adapter = new AddItemAdapter(this, listview, listData);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
    	// A "newversion" extra shows a dialog whose confirm button opens downsite, the static
    	// value set by the last parsed configuration (empty until one has been parsed).
    	Bundle b = getIntent().getExtras();
    	String newversion = "";
    	if (b != null) {
    		newversion = b.getString("newversion");
    	}
    	if (newversion != null && !newversion.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);  
            builder.setMessage("新版本" + newversion + "已经发布，是否前往官网下载？");   
            builder.setTitle("提示");   
            builder.setIcon(R.drawable.icon);   
            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()   
            {   
                public void onClick(DialogInterface dialog, int which)   
                {   
                    dialog.dismiss();
					Uri uri = Uri.parse(downsite); 
					Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
					startActivity(intent); 
                }   
            });   

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()   
            {   
                public void onClick(DialogInterface dialog, int which)   
                {   
                    dialog.dismiss();
                }   
            });   
            builder.create().show();
    	}
    	
    	// hostname is static, so a host resolved earlier in the same process is reused and only
    	// one load is started.
    	hostInited = (hostname.equals("")? false : true);
        // Cleared so that login settings from an earlier configuration do not carry over before
        // the new one is parsed.
        loginsite = "";
        loginInited = false;
        
    	if (hostInited == true) {
			initLoadThread();
    	}
    	else {
            gameInited = 0;
        	// Retry loop: the first tick runs after 100 ms, then one runs every second until
        	// hostInited is true. Tick 1 uses hostname0 with the .ini path; once that request has
        	// set gameInited to 1, the next tick sets it to 2 and asks hostname0 for a server
        	// list, and later ticks try hostname1, hostname2 and onward. If the .ini request takes
        	// longer than a second, gameInited is still 0 and the .ini is requested again.
        	Handler mHandler = new Handler();
        	mHandler.postDelayed(new Runnable(){
			    public void run() {
			    	if (hostInited == false) {
		        		if (gameInited == 0) {
		        			hostname = hostname0;
		        		}
		        		else if (gameInited == 1) {
		        			hostname = hostname0;
		        			gameInited = 2;
		        		}
		        		else {
			            	// Any hostname outside the five candidates also restarts at hostname0.
			            	if (hostname.equals(hostname0)) {
			            		hostname = hostname1;
			            	}
			            	else if (hostname.equals(hostname1)) {
			            		hostname = hostname2;
			            	}
			            	else if (hostname.equals(hostname2)) { 
			            		hostname = hostname3;
			            	}
			            	else if (hostname.equals(hostname3)) {
			            		hostname = hostname4;
			            	}
			            	else {
			            		hostname = hostname0;
			            	}
		        		}
		        		initLoadThread();
				        // Reposts itself from inside the hostInited check, so the loop ends on the
				        // first tick after a configuration arrives.
				        mHandler.postDelayed(this, 1000);
			    	}
			    }
        	}, 100);
    	}
    }

    /**
     * Fills mygamename from gamename on first call only; later changes to gamename do not affect
     * it.
     */
    public String getgamename() {
       	if (mygamename.length() == 0) {
       		mygamename = gamename;
       	}
       	return mygamename;
    }
    
    /**
     * Switches to another game and reloads its configuration; refleshList runs when code 100
     * arrives.
     */
    public void reopenGame(String newgamename) {
       	if (mygamename.length() == 0) {
       		mygamename = gamename;
       	}
    	// The name is checked against searchgame only when it differs from mygamename and the list
    	// has entries; with a null or empty list any name is accepted.
    	if (!newgamename.equals(mygamename) && searchgame != null && searchgame.size() > 0) {
    		boolean hassearchstr = false;
    		for (int i = 0; i < searchgame.size(); i ++) {
    			String tmpstr = searchgame.get(i);
    			if (tmpstr.length() > 0 && tmpstr.equals(newgamename)) {
    				hassearchstr = true;
    				break;
    			}
    		}
    		if (!hassearchstr) {
    			Toast.makeText(MainActivity.this, "找不到此游戏", Toast.LENGTH_SHORT).show();
    			return;
    		}
    	}
    	gamename = newgamename;
        loginsite = "";
        loginInited = false;
        initLoadThread();
    }
    
	/**
	 * Loads the configuration for gamename on a new thread and delivers the text as code 100. It
	 * uses the .ini file when gameInited is 0 or loginHosted is set, and otherwise a getserverlist
	 * POST to the current hostname.
	 */
	protected void initLoadThread()
	{
		Thread thread = new Thread()
		{
			 @Override
			 public void run() {
				 try
				 {
		            	if (gameInited == 0 || loginHosted) {
							// URLEncoder applies form encoding, so a space in the game name
							// becomes '+'.
							URL url = new URL(gamewebsite + "/games/" + URLEncoder.encode(gamename, "UTF-8") + ".ini");  
		                   	HttpURLConnection connection = (HttpURLConnection)url.openConnection();  
		                   	connection.setRequestMethod("GET");  
		                   	connection.setConnectTimeout(5000); // 5秒超时
		                   	
		               	    if(connection.getResponseCode() == 200){  
		               	 		InputStream inputStream = connection.getInputStream();
		               	        ByteArrayOutputStream message = new ByteArrayOutputStream();  
		               	        byte[] buffer = new byte[1024];  
		               	 		int len = 0;  
		               	 		while( (len = inputStream.read(buffer)) != -1){  
		               	 			message.write(buffer, 0, len);  
		               	 		}  
		               	 		inputStream.close();  
		               	 		message.close();  
		               	 		
		               	 		Message msg = Message.obtain();
		               	 		msg.what = 100;
		               	 		msg.obj = message.toString();
								handler.sendMessage(msg);
		               	    }
		               	    // Reached whether or not the response was 200, so a failed .ini still
		               	    // moves the retry loop on to server lists; only an exception skips it.
		               	    gameInited = 1;
		            	}
		            	else {
							String url2 = "/apiwadmin.php?method=getserverlist&game=" + URLEncoder.encode(gamename, "UTF-8") + "&platform=android";
							{
						            URL url = new URL("http://" + hostname + ":20000" + url2);
						           	HttpURLConnection connection = (HttpURLConnection)url.openConnection();  
						           	connection.setRequestMethod("POST");  
						           	connection.setReadTimeout(5000);  
						           	connection.setConnectTimeout(5000);  
						           	connection.setDoOutput(true);  
						           	connection.setDoInput(true);  
						           	connection.setUseCaches(false);  
						           	
						           	String responseText = "";
						       	 	if(connection.getResponseCode() == 200){  
						       	        InputStream is = connection.getInputStream();
						       	        ByteArrayOutputStream message = new ByteArrayOutputStream();  
						       	        byte[] buffer = new byte[1024];  
						       	 		int len = 0;  
						       	 		while( (len = is.read(buffer)) != -1){  
						       	 			message.write(buffer, 0, len);  
						       	 		}  
						       	 		is.close();  
						       	 		message.close();  
						       	 		responseText = new String(message.toByteArray());
						       	    }
						       	 	else {
		               	 			Message msg = Message.obtain();
		               	 			msg.obj = "请求失败";
		    						handler.sendMessage(msg);
						       	 	}
									// A reply starting with '{' is treated as a JSON error and
									// dropped; other text is accepted only if its first 12
									// characters are "[serverlist]". A shorter reply throws in
									// substring, is caught below, and nothing is delivered.
									if (!responseText.equals("") && responseText.charAt(0) != '{') {
										String serverlistcontent = responseText.substring(0, 12);
										if (serverlistcontent.equals("[serverlist]")) {
			               	 				Message msg = Message.obtain();
			               	 				msg.what = 100;
			               	 				msg.obj = responseText;
											handler.sendMessage(msg);
			               	 			}
				    				}
							}
		            	}
		 			} catch (Exception e) {
		 				e.printStackTrace();
					}
			   }	
		};
		thread.start();
	}
	

    /**
     * Removes cached .data files and rebuilds the list so that the cache-size row shows the new
     * total.
     */
    public void deleteCache()
    {
    	deleteFolderFile("/sdcard/fly3d/", true);
    	refleshList();
    }
    
    /**
     * Recursively sums the sizes of files whose names end in ".data"; other files are not counted.
     * For example, a 2 MB x.data and a 1 MB y.txt give 2 MB. If listFiles returns null, the
     * exception is caught and the partial sum is returned.
     */
    public static long getFolderSize(File file){
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory())
                {
                    size = size + getFolderSize(fileList[i]);
                }
                else
                {
                	// The length test keeps substring from failing on names shorter than five
                	// characters.
                	if (fileList[i].getName().length() >= 5 && fileList[i].getName().substring(fileList[i].getName().length() - 5).equals(".data")) {
                		size = size + fileList[i].length();
                	}
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        return size;
    }
    
    /**
     * Only files ending in ".data" are deleted; directories are walked but never removed, even
     * with deleteThisPath true.
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath.length() > 0)  {
          try {
           File file = new File(filePath);
           if (file.isDirectory()) {
               //如果下面还有文件
               File files[] = file.listFiles();
               for (int i = 0; i < files.length; i++) {
                   deleteFolderFile(files[i].getAbsolutePath(), true);
               }
           }
           if (deleteThisPath) {
               if (!file.isDirectory()) {
   	              //如果是文件删除
            	   if (file.getName().length() >= 5 && file.getName().substring(file.getName().length() - 5).equals(".data")) {
                       file.delete();
            	   }
               }
           }
          } catch (Exception e) {
              e.printStackTrace();
          }
       }
     }
    
	/**
	 * Parses resultStr line by line. A line starting with '[' opens a section, and lines
	 * containing '=' inside the androidlist section add the text after '=' to serverlist. Every
	 * other line is matched by key prefix. Afterwards the method either launches the game directly
	 * (no list) or rebuilds the rows for the current tab.
	 */
	public void refleshList() {
		if (resultStr.length() != 0) {  //返回正确数据，否则忽略
		    loginInited = false;
	    	
			hasList = false;
			serverlist = new ArrayList<String>();
		    // Only CRLF splits lines; text with bare LF endings is read as a single line and
		    // yields no keys.
		    String[] resultArr = resultStr.split("\r\n");
		    boolean inAndroidList = false;
		    for (int i = 0; i < resultArr.length; i ++) {
		    	if (resultArr[i].length() > 0) {
			    	if (resultArr[i].indexOf("[") == 0) {
			    		// "[androidlist]" turns collection on and any other header, such as
			    		// "[serverlist]", turns it off; entries look like "1=Name:5".
			    		inAndroidList = resultArr[i].substring(1).indexOf("androidlist") == 0 ? true : false;
			    	}
			    	else if (inAndroidList && resultArr[i].indexOf("=") != -1) {
						// Kept as "name:id" (or just "name"); onItemClick, setTabType and the pay
						// button split on ':' later.
						serverlist.add(resultArr[i].substring(resultArr[i].indexOf("=") + 1));
						hasList = true;
			    	}
				    else if (resultArr[i].indexOf("agentid=") == 0) {
			    		agentid = resultArr[i].substring(8);
				    }
				    else if (resultArr[i].indexOf("packsite=") == 0) {
			    		packsite = resultArr[i].substring(9);
				    }
				    else if (resultArr[i].indexOf("website=") == 0) {
			    		website = resultArr[i].substring(8);
				    }
				    else if (resultArr[i].indexOf("downsite=") == 0) {
			    		downsite = resultArr[i].substring(9);
				    }
			    	else if (resultArr[i].indexOf("logosite=") == 0) {
			    		// logosite, showsearch and searchgame are taken only from the first
			    		// configuration that sets them; later games cannot change them.
			    		if (logosite.length() == 0) { //logo只在第一次配置
			    			logosite = resultArr[i].substring(9);
			    		}
			    	}
				    else if (resultArr[i].indexOf("loginsite=") == 0) {
			    		loginsite = resultArr[i].substring(10);
				    	loginInited = true;
				    }
				    else if (resultArr[i].indexOf("portrait=") == 0) {
			    		// A non-numeric value throws; the handler's catch stops parsing there, so
			    		// the remaining lines and the launch or list step are skipped.
			    		portrait = Integer.parseInt(resultArr[i].substring(9));
				    }
				    else if (resultArr[i].indexOf("showpay=") == 0) {
			    		showpay = Integer.parseInt(resultArr[i].substring(8));
				    }
				    else if (resultArr[i].indexOf("showsearch=") == 0) {
			    		if (showsearch == 0) {
			    			showsearch = Integer.parseInt(resultArr[i].substring(11));
			    		}
			    	}
			    	else if (resultArr[i].indexOf("searchgame=") == 0) {
			    		if (searchgame == null) {
			    			searchgame = new ArrayList<String>();
			    		}
			    		if (searchgame.size() == 0) {
				    		String[] strarr = resultArr[i].substring(11).split(",");
				    		for (int j = 0; j < strarr.length; j ++) {
				    			searchgame.add(strarr[j]);
				    		}
			    		}
			    	}
			    }
		    }
		    
			// With no server list, the game is launched directly. A configuration with an empty
			// loginsite= value plays as guest, and a missing or outdated stored login opens
			// LoginActivity and closes this screen.
			if (!hasList)
			{
	            SharedPreferences sp = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
	            boolean autologin = true;
	            if (loginInited == true && loginsite.equals("")) {
	            	autologin = false;
	            }
	            else if (!sp.getString("logined", "").equals("1") || !sp.getString("loginsite", "").equals(loginsite)) {
	    			if (loginInited == false || !loginsite.equals("")) {  //需要登陆
				        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						Bundle b = new Bundle();
						b.putInt("logininit", 1);
						intent.putExtras(b);
				        MainActivity.this.startActivity(intent);
				        MainActivity.this.overridePendingTransition(0, 0);
				        MainActivity.this.finish();
				        return;
	    			}
	    			autologin = false;
		    	}

				// Records the plain game name (server 0) at the head of the history.
				writeMygame(sp, 0);

				String openGameWebsite;
				if (autologin == false) {
					// Guest launch: account and password are quoted empty strings, and agentid and
					// key are appended as single-quoted values.
					openGameWebsite = packsite + "?&account=''&password=''&agentid='" + agentid + "'&key='!@#$'";
				}
				else {
					// Account and password are escaped with Uri.encode before being wrapped in
					// quotes; agentid is inserted as is.
					openGameWebsite = packsite + "?&account='" + Uri.encode(sp.getString("account", "")) + "'&password='" + Uri.encode(sp.getString("password", "")) + "'&agentid='" + agentid + "'&key='!@#$'";	
				}
		        Intent intent = new Intent(MainActivity.this, AppActivity.class);
				Bundle b = new Bundle();
				b.putString("url", openGameWebsite);
				b.putString("datapath", "/sdcard/fly3d/" + gamename + "/");
				b.putInt("portrait", portrait);
				intent.putExtras(b);
		        MainActivity.this.startActivity(intent);
		        MainActivity.this.overridePendingTransition(0, 0);
			}
			else 
			{
				// showpay decides whether the third tab is labelled and iconed as payment or as
				// announcements, matching the d_gamepay click that opens tab 3 or tab 6.
				if (showpay == 1) {
			        Button btn_gamepay = (Button)findViewById(R.id.btn_gamepay);
			        btn_gamepay.setBackgroundDrawable(getResources().getDrawable(R.drawable.gamepay));
		            Button txt_gamepay = (Button)findViewById(R.id.txt_gamepay);
		            txt_gamepay.setText("游戏充值");
				}
				else {
			        Button btn_gamepay = (Button)findViewById(R.id.btn_gamepay);
			        btn_gamepay.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage));
		            Button txt_gamepay = (Button)findViewById(R.id.txt_gamepay);
		            txt_gamepay.setText("游戏公告");
				}
				
			    listData = new ArrayList<ContentItem>();
			    SharedPreferences sp = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
			    // History entries are "game" or "game:serverid"; an empty preference splits to a
			    // single empty string, which the length check below rejects.
			    String[] localArr = sp.getString("mygame", "").split(",");
			    boolean exist = false;
			    
			    if (localArr.length > 0 && localArr[0].length() > 0) {
			        for (int i = 0; i < localArr.length; i++) {
			        	if (localArr[i].length() > 0) {
			            	String[] sub = localArr[i].split(":");
			            	// With no packsite, any history entry counts, and the list shows each
			            	// distinct game name from history.
			            	if (MainActivity.packsite.length() == 0) { //直接按游戏名登录
			            		exist = true;
			            		break;
			            	}
			            	else {
			            		if (sub[0].equals(gamename)) { //已购买游戏
				            		exist = true;
				            		break;
					            }
			            	}
				        }
			        }
			    }
			    // When a history match exists, the my-games tab is shown (chosen automatically
			    // when no tab is set); otherwise the hall. At tab 3 or higher neither branch runs,
			    // and no game rows are added.
			    if (exist && (tabtype == 0 || tabtype == 2)) { //我的游戏
			    	if (tabtype == 0) { 
			    		this.setTabType(2, false);
				    }
			    	
			        for (int i = 0; i < localArr.length; i++) {
			        	if (localArr[i].length() > 0) {
			            	String[] sub = localArr[i].split(":");
			            	if (MainActivity.packsite.length() == 0) { //直接按游戏名登录
			            		String from = sub[0];
			            		boolean conDone = false;
			        			// Skips names already added, because history can hold the same
			        			// game under several servers.
			        			for (int icd = 0; icd < listData.size(); icd ++) {
			            			if (listData.get(icd).getFrom().equals(from)) {
			            				conDone = true;
			            				break;
			            			}
			            		}			                        	
			        			if (!conDone) {
									ContentItem contentItem = new ContentItem();
									contentItem.setFrom(from);
									contentItem.setFrom_icon(-2);  //-2 为本地服务器
									listData.add(contentItem);
								}
			            	}
			            	else {
			            		if (sub[0].equals(gamename)) { //已购买游戏
				            		// Server id from the entry, 0 if none; it is matched against
				            		// the ids in serverlist to show the server's name, and an
				            		// unmatched entry keeps its raw "game:id" text.
				            		int gameserver = 0;
				            		if (sub.length > 1) {
				            			gameserver = Integer.parseInt(sub[1]);
				            		}
				            		String from = localArr[i];
			    			    	for (int j = 0; j < serverlist.size(); j ++) {
			    			    		String str = serverlist.get(j);
			    			    		int localserverid;
			    			    		if (str.length() > 0) {
			    			    			String[] strsub1 = str.split(":");
			    			    			if (strsub1.length > 1) {
			    			    				localserverid = Integer.parseInt(strsub1[1]);
			    			    				if (gameserver == localserverid) {
				    			    				from = strsub1[0];
				    			    				break;
			    			    				}
			    			    			}
			    			    		}
			    			    	}
				            		ContentItem contentItem = new ContentItem();
			                        contentItem.setFrom(from);
			                        contentItem.setFrom_icon(-2);  //-2 为本地服务器
			                        listData.add(contentItem);
					            }
			            	}
				        }
			        }
				}
				else if (tabtype == 0 || tabtype == 1) {  //游戏大厅
			    	if (tabtype == 0) {
			    		this.setTabType(1, false);
				    }

					// The search row goes first and uses icon -1, so onItemClick ignores it.
					if (showsearch == 1) {
						ContentItem contentItem = new ContentItem();  //增加搜索游戏条目
						contentItem.setEnterGame(true);
						contentItem.setFrom_icon(-1);  //-1 为搜索游戏条目
						listData.add(contentItem);
					}

			        for (int i = 0; i < serverlist.size(); i++) {
			    		String gamename = serverlist.get(i);
			        	if (gamename.length() > 0) {
							ContentItem contentItem = new ContentItem();
							String from;
							
							// Strips the ":id" suffix: "Name:5" shows as "Name".
							if (gamename.indexOf(":") != -1) {
								from = gamename.substring(0, gamename.indexOf(":"));
							}
							else {
								from = gamename;
							}
							contentItem.setFrom(from);
	                        contentItem.setFrom_icon(-3);  //-3 为未购买游戏
	                        listData.add(contentItem);
			        	}
			        }
				}
				// Cache row, in whole megabytes by integer division: 5,500,000 bytes / 1024 / 1024
				// gives 5.
				if (tabtype != 3) {
					ContentItem contentItem = new ContentItem();  //增加已缓存游戏信息条目
					contentItem.setFrom("已缓存: " + getFolderSize(new File("/sdcard/fly3d/")) / 1024 / 1024 + "M");
					contentItem.setFrom_icon(-1);  //-1 为提示
					listData.add(contentItem);
				}
		 			        
			    // The adapter's list reference is replaced before notifying, because listData now
			    // points at a new ArrayList.
			    adapter.listData = listData;
			    adapter.notifyDataSetChanged();
			}
		}
    }

	@Override
	public void onClick(View v) {

	}
     
    /**
     * Moves the entry for gamename (with ":server" when gameserver is non-zero) to the front of
     * "mygame", or prepends it. For "A,B:3,C" and B:3 the result is "B:3,A,C"; for D it is
     * "D,A,B:3,C"; on an empty history it is just "D".
     */
    public static void writeMygame(SharedPreferences sp, int gameserver) {
		String nowgamename;
		if (gameserver != 0) {
			nowgamename = gamename + ":" + gameserver;
		}
		else {
			nowgamename = gamename;
		}
		
        String[] localArr = sp.getString("mygame", "").split(",");
        boolean match = false;
    	for (int i = 0; i < localArr.length; i ++) {
    		if (localArr[i].length() > 0 && localArr[i].equals(nowgamename)) {
        		match = true;
        		// 将匹配项移到最前
        		while (i >= 1) {
        			localArr[i] = localArr[i - 1];
        			i --;
        		}
        		localArr[0] = nowgamename;
        		break;
    		}
    	}
		String newmygame = nowgamename;
		if (match) {
			newmygame = "";
		}
		for (int i = 0; i < localArr.length; i ++) {
			if (localArr[i].length() > 0) {
				// When the entry was moved, the first non-empty item starts the string with no
				// leading comma; otherwise every item follows the new entry after a comma.
				if (match && newmygame.length() == 0) {
					newmygame += localArr[i];
				}
				else {
					newmygame += "," + localArr[i];
				}
			}
		}

    	SharedPreferences.Editor localEditor = sp.edit();
        localEditor.putString("mygame", newmygame);
        localEditor.commit();
    }
    
    /**
     * Launches AppActivity for a server of the current game and returns true. It returns false
     * when no server list has been loaded, or when LoginActivity is opened instead (this activity
     * then finishes).
     */
    public boolean enterGame(int gameserver) {
		if (serverlist != null) {
            String openGameWebsite;
            SharedPreferences sp = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
            boolean autoLogin = true;
            if (loginInited == true && loginsite.equals("")) {
            	autoLogin = false;
            }
            else if (!sp.getString("logined", "").equals("1") || !sp.getString("loginsite", "").equals(loginsite)) {
    			if (loginInited == false || !loginsite.equals("")) {  //需要登陆
			        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					Bundle b = new Bundle();
					b.putInt("logininit", 1);
					intent.putExtras(b);
			        MainActivity.this.startActivity(intent);
			        MainActivity.this.overridePendingTransition(0, 0);
			        MainActivity.this.finish();
			        return false;
    			}
    			autoLogin = false;
			}
            
			// History is written before the launch, so the pay tab's spinner lists this server
			// next time.
			writeMygame(sp, gameserver);

			if (autoLogin == false) {
				openGameWebsite = packsite + "?&account=''&password=''&server=" + gameserver + "&agentid='" + agentid + "'&key='!@#$'";
			}
			else {
				openGameWebsite = packsite + "?&account='" + Uri.encode(sp.getString("account", "")) + "'&password='" + Uri.encode(sp.getString("password", "")) + "'&server=" + gameserver + "&agentid='" + agentid + "'&key='!@#$'";			
			}
			
	        Intent intent = new Intent(MainActivity.this, AppActivity.class);
			Bundle b = new Bundle();
			b.putString("url", openGameWebsite);
			b.putString("datapath", "/sdcard/fly3d/" + gamename + "/");
			b.putInt("portrait", portrait);
			intent.putExtras(b);
	        MainActivity.this.startActivity(intent);
	        MainActivity.this.overridePendingTransition(0, 0);
	        return true;
		}
		else {
			return false;
		}
    }
    
	@Override  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		switch (parent.getId()) {
		case R.id.additem_list:
    		int indexType = listData.get(position).getFrom_icon();
    		if (indexType != -1) {
				int enterserverid = 0;
				String entergamename = "";
				String localgamename = listData.get(position).getFrom();
				boolean foundgame = false;
		    	for (int i = 0; i < serverlist.size(); i ++) {
		    		String str = serverlist.get(i);
		    		int dotpos, localserverid;
		    		if (str.length() > 0) {
		    			dotpos = str.indexOf(":");
		    			if (dotpos != -1) {
		    				String localgamename2 = str.substring(0, dotpos);
		    				if (localgamename.equals(localgamename2)) {
		    					localserverid = Integer.parseInt(str.substring(dotpos + 1));
		    					entergamename = localgamename;
		    					enterserverid = localserverid;
		    					foundgame = true;
		    					break;
		    				}
		    			}
		    		}
		    	}
		    	if (!foundgame) {
		    		entergamename = localgamename;
		    	}
		    	if (packsite.length() > 0) {
					if (enterserverid == -2) {
		    			reopenGame(getgamename());
		    		}
					else if (enterserverid != -1) { //不是一个残缺游戏，要进入
		    			enterGame(enterserverid);
	    			}
				}
		    	else {
					if (enterserverid == -2) {
		    			reopenGame(getgamename());
		    		}
					else if (enterserverid != -1) { //不是一个残缺游戏
		    			reopenGame(entergamename);
		    		}
		    	}
			}
		}
    }
	
    /**
     * Attaches listeners to the views found by initview, so it must run after it.
     */
    private void initdata()
    {
        btn_homepage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
				Uri uri = Uri.parse(website); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent); 
			}
        });
        logoimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the logo repeats the configuration load for the current game and host.
                initLoadThread();
            }
        });
        this.findViewById(R.id.d_gamehall).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	setTabType(1, true);
            }
        });
        this.findViewById(R.id.d_mygame).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	setTabType(2, true);
            }
        });
        this.findViewById(R.id.d_gamepay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	// Matches the label chosen in refleshList: tab 3 is payment, tab 6 the web page.
            	if (showpay == 1) {
                	setTabType(3, true);
            	}
            	else {
                	setTabType(6, true);
            	}
            }
        });

        this.findViewById(R.id.imgmax_chongzhitishi).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	// Hides the pay hint; setTabType shows it again when the pay tab is entered from
            	// tab 1 or 2.
            	findViewById(R.id.imgmax_chongzhitishi).setVisibility(View.INVISIBLE);
            	findViewById(R.id.txt_chongzhitishi1).setVisibility(View.INVISIBLE);
            	findViewById(R.id.txt_chongzhitishi2).setVisibility(View.INVISIBLE);
            }
        });
        this.findViewById(R.id.img_qqqianbao).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	setTabType(4, true);
            }
        });
        this.findViewById(R.id.img_zhifubao).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	setTabType(5, true);
            }
        });
        this.findViewById(R.id.imgmax_qqqianbao).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	// Tapping either enlarged payment-account image returns to the pay tab.
            	setTabType(3, true);
            	
            }
        });
        this.findViewById(R.id.imgmax_zhifubao).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	setTabType(3, true);
            }
        });
        this.findViewById(R.id.input_qqzhanghao).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Copies the account shown in the field; this uses the older
                // android.text.ClipboardManager, which holds text only.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                EditText input_qqzhanghao = (EditText)findViewById(R.id.input_qqzhanghao);
                cmb.setText(input_qqzhanghao.getText().toString());
                Toast.makeText(MainActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        this.findViewById(R.id.input_zhifubaozhanghao).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
                EditText input_zhifubaozhanghao = (EditText)findViewById(R.id.input_zhifubaozhanghao);
                cmb.setText(input_zhifubaozhanghao.getText().toString());
                Toast.makeText(MainActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        // Validates the amount against the balance, resolves the server id, then sends paytogame;
        // result 0 posts code 300, which starts the checkpay poll. For example, with a balance of
        // 12.5, an input of 13 is refused and 12 goes through.
        this.findViewById(R.id.btn_quding).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Spinner spinner_chongzhiyouxi = (Spinner)findViewById(R.id.spinner_chongzhiyouxi);
                int inputRmb = 0;
                try {
                	inputRmb = Integer.parseInt(((EditText)findViewById(R.id.input_chongzhijine)).getText().toString());
                } catch (NumberFormatException e) {
                	inputRmb = 0;  // 输入为空或非数字时按0处理
                }
                final int rmb = inputRmb;
                if (spinner_chongzhiyouxi.getSelectedItem() != null && !spinner_chongzhiyouxi.getSelectedItem().toString().equals("")) {
                	if (rmb <= 0) {
                        Toast.makeText(MainActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                        return;
                	}
                	else if (rmb > myrmb) {
                        Toast.makeText(MainActivity.this, "余额不足, 请先充值", Toast.LENGTH_SHORT).show();
                        return;
                	}
                	
                	// The game is always the current gamename; the spinner choice only selects the
                	// server id, which stays 0 when no serverlist name matches.
                	paygamename = gamename;
                	paygameserver = 0;
                	paygamesuccess = false;
                	if (serverlist != null) {
	                	for (int i = 0; i < serverlist.size(); i ++) {
	                		String gamestr = serverlist.get(i);
	                		if (gamestr.length() > 0) {
	                			String[] gamearr = gamestr.split(":");
		                		if (gamearr[0].equals(spinner_chongzhiyouxi.getSelectedItem().toString())) {
		                			if (gamearr.length > 1) {
		                				paygameserver = Integer.parseInt(gamearr[1]);
		                				break;
		                			}
		                		}
	                		}
	                	}
                	}
        			Thread thread = new Thread(){
       				 @Override
       				 public void run() {
       					 try
       					 {
       		            	SharedPreferences sp = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
       		                String url1 = "http://" + hostname + ":20000/apiwadmin.php";
       						if (loginInited == true && !loginsite.equals("")) {
       							url1 = loginsite;
       						}
       						String url2 = "?method=paytogame&account=" + URLEncoder.encode(sp.getString("account", ""), "UTF-8") + "&password=" + URLEncoder.encode(sp.getString("password", ""), "UTF-8") + "&game=" + URLEncoder.encode(paygamename, "UTF-8") + "&server=" + paygameserver + "&rmb=" + rmb + "&platform=android";
       						 URL url = new URL(url1 + url2);  
       						 HttpURLConnection connection = (HttpURLConnection)url.openConnection();  
       						 connection.setRequestMethod("POST");  
       						 connection.setReadTimeout(5000);  
       						 connection.setConnectTimeout(5000);  
       						 connection.setDoOutput(true);  
       						 connection.setDoInput(true);  
       						 connection.setUseCaches(false);  
       						 
       						 String responseText = "";
       						 if(connection.getResponseCode() == 200){  
       							 InputStream is = connection.getInputStream();
       							 ByteArrayOutputStream message = new ByteArrayOutputStream();  
       							 byte[] buffer = new byte[1024];  
       						 	int len = 0;  
       						 	while( (len = is.read(buffer)) != -1){  
       						 		message.write(buffer, 0, len);  
       						 	}  
       						 	is.close();  
       						 	message.close();  
       						 	responseText = new String(message.toByteArray());
       						 }
       						 else {
       							 Message msg = Message.obtain();
       							 msg.obj = "请求失败";
       							 handler.sendMessage(msg);
       						 }
       						 if(!responseText.equals("")){
       							 JSONObject object = new JSONObject(responseText);
       							 if (object.optInt("result") == 0) { //充值请求成功
       								 Message msg = Message.obtain();
       								 msg.what = 300;
       								 handler.sendMessage(msg);
       							 }
       							 else { //失败，提示错误信息
       								 String errormsg = object.optString("errormsg");
       								 Message msg = Message.obtain();
       								 msg.obj = errormsg;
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
        				};
        			thread.start();
	               } else {
                    Toast.makeText(MainActivity.this, "游戏名称不能为空", Toast.LENGTH_SHORT).show();
	               }
            }
        });
    }
    
    /**
     * Returns early when the tab is unchanged, so repeated taps do not start extra balance polls.
     * Tabs 3 to 6 all highlight the third label, and only tabs below 3 show the game list.
     */
    private void setTabType(int type, boolean refresh) {
    	if (tabtype == type) {  //当前tab状态无变化
    		return;
    	}
    	
    	if (type == 1) {
            txt_gamehall.setTextColor(0xFFFFFFFF);
            txt_mygame.setTextColor(0xFFACACAC);
            txt_gamepay.setTextColor(0xFFACACAC);
    	}
    	else if (type == 2) {
            txt_gamehall.setTextColor(0xFFACACAC);
            txt_mygame.setTextColor(0xFFFFFFFF);
            txt_gamepay.setTextColor(0xFFACACAC);
    	}
    	else {
            txt_gamehall.setTextColor(0xFFACACAC);
            txt_mygame.setTextColor(0xFFACACAC);
            txt_gamepay.setTextColor(0xFFFFFFFF);
    	}
    	// The hint is shown only when coming from a list tab. Its height is set to its current
    	// width to make it square; before layout the width is 0.
    	if ((tabtype == 1 || tabtype == 2) && type == 3) {
    		ViewGroup.LayoutParams imgmax_chongzhitishiparams = findViewById(R.id.imgmax_chongzhitishi).getLayoutParams();  
        	imgmax_chongzhitishiparams.height = findViewById(R.id.imgmax_chongzhitishi).getWidth();  
        	findViewById(R.id.imgmax_chongzhitishi).setLayoutParams(imgmax_chongzhitishiparams);
        	findViewById(R.id.imgmax_chongzhitishi).setVisibility(View.VISIBLE);
        	findViewById(R.id.txt_chongzhitishi1).setVisibility(View.VISIBLE);
        	findViewById(R.id.txt_chongzhitishi2).setVisibility(View.VISIBLE);
    	}
		tabtype = type;
		findViewById(R.id.additem_list).setVisibility(type < 3? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.gamelogo_list).setVisibility(type == 6? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.gamepay_list).setVisibility(type == 3? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.gamepay_qqqianbao).setVisibility(type == 4? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.gamepay_zhifubao).setVisibility(type == 5? View.VISIBLE : View.INVISIBLE);
        // Tab 6 shows logosite, which is set only by the first configuration that carries it.
        if (type == 6) {
        	((WebView)findViewById(R.id.webView)).loadUrl(logosite);
        }
    	else if (type == 4) {
    		ViewGroup.LayoutParams imgmax_qqqianbaoparams = findViewById(R.id.imgmax_qqqianbao).getLayoutParams();  
    		// Width is set to the current height so that the enlarged image is square; the same
    		// applies to the other account image below.
    		imgmax_qqqianbaoparams.width = findViewById(R.id.imgmax_qqqianbao).getHeight();  
        	findViewById(R.id.imgmax_qqqianbao).setLayoutParams(imgmax_qqqianbaoparams);
        }
    	else if (type == 5) {
    		ViewGroup.LayoutParams imgmax_zhifubaoparams = findViewById(R.id.imgmax_zhifubao).getLayoutParams();  
    		imgmax_zhifubaoparams.width = findViewById(R.id.imgmax_zhifubao).getHeight();  
        	findViewById(R.id.imgmax_zhifubao).setLayoutParams(imgmax_zhifubaoparams);
        }
    	else if (type == 3) {
            // The pay tab shows the account, lists the current game's history entries by server
            // name in the spinner, and resets the amount to "0" so that the balance reply can
            // prefill it. It then polls checkrmb, first after 100 ms and every second after that
            // while tabtype stays 3.
            SharedPreferences sp = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
            ((TextView)findViewById(R.id.txt_zhanghao)).setText("我的账号: " + sp.getString("account", ""));
            
            Spinner spinner_chongzhiyouxi = (Spinner)findViewById(R.id.spinner_chongzhiyouxi);
		    String[] localArr = sp.getString("mygame", "").split(",");
		    List<String> data = new ArrayList<String>();  
	        for (int i = 0; i < localArr.length; i++) {
	        	if (localArr[i].length() > 0) {
	            	String[] sub = localArr[i].split(":");

	        		if (sub[0].equals(gamename)) { //已购买游戏
	            		int gameserver = 0;
	            		if (sub.length > 1) {
	            			gameserver = Integer.parseInt(sub[1]);
	            		}
	            		String from = localArr[i];
				    	for (int j = 0; j < serverlist.size(); j ++) {
				    		String str = serverlist.get(j);
				    		int localserverid;
				    		if (str.length() > 0) {
				    			String[] strsub1 = str.split(":");
				    			if (strsub1.length > 1) {
				    				localserverid = Integer.parseInt(strsub1[1]);
				    				if (gameserver == localserverid) {
				    					from = strsub1[0];
				    					break;
				    				}
				    			}
				    		}
				    	}
	            		data.add(from);
		            }
	        	}
	        }
	        // The spinner gets an adapter whenever any history exists, even if none of the entries
	        // belong to the current game, in which case the list is empty.
	        if (localArr.length > 0 && localArr[0].length() > 0) {
		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_select, data);  
		        adapter.setDropDownViewResource(R.layout.item_drop);  
		        spinner_chongzhiyouxi.setAdapter(adapter);
	        }
	        else {
	        	spinner_chongzhiyouxi.setAdapter(null);
	        }
            ((EditText)findViewById(R.id.input_chongzhijine)).setText("0");

			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable(){
			    public void run() {
			    	Thread thread = new Thread(){
					@Override
					public void run() {
						try
						{
							SharedPreferences sp = getSharedPreferences("sharedata", Activity.MODE_PRIVATE);
							String url1 = "http://" + hostname + ":20000/apiwadmin.php";
							if (loginInited == true && !loginsite.equals("")) {
								url1 = loginsite;
							}
							String url2 = "?method=checkrmb&account=" + URLEncoder.encode(sp.getString("account", ""), "UTF-8") + "&password=" + URLEncoder.encode(sp.getString("password", ""), "UTF-8") + "&platform=android";
							   URL url = new URL(url1 + url2);  
							   HttpURLConnection connection = (HttpURLConnection)url.openConnection();  
							   connection.setRequestMethod("POST");  
							   connection.setReadTimeout(5000);  
							   connection.setConnectTimeout(5000);  
							   connection.setDoOutput(true);  
							   connection.setDoInput(true);  
							   connection.setUseCaches(false);  
							   
							   String responseText = "";
							   if(connection.getResponseCode() == 200){  
								   InputStream is = connection.getInputStream();
								   ByteArrayOutputStream message = new ByteArrayOutputStream();  
								   byte[] buffer = new byte[1024];  
							    	int len = 0;  
							    	while( (len = is.read(buffer)) != -1){  
							    		message.write(buffer, 0, len);  
							    	}  
							    	is.close();  
							    	message.close();  
							    	responseText = new String(message.toByteArray());
							   }
							   else {
								   Message msg = Message.obtain();
								   msg.obj = "请求失败";
								   handler.sendMessage(msg);
							   }
							   if(!responseText.equals("")){
								   JSONObject object = new JSONObject(responseText);
								   if (object.optInt("result") == 0) { //获得账户余额
									   Message msg = Message.obtain();
									   msg.what = 200;
									   msg.obj = object.optDouble("rmb");
									   handler.sendMessage(msg);
								   }
								   else { //失败，显示错误信息
									   String errormsg = object.optString("errormsg");
									   Message msg = Message.obtain();
									   msg.obj = errormsg;
									   handler.sendMessage(msg);
								   }
							   }
		         			} catch (Exception e) {
								e.printStackTrace();
							}
				     }	
			    	};
			    	thread.start();
			    	if (tabtype == 3) {
		    	    	mHandler.postDelayed(this, 1000);
			    	}
			    }
			}, 100);
    	}
		else if (refresh) {
			refleshList();
		}
    }

    private void initview()
    {
        title = (TextView)findViewById(R.id.txt_title);
        // The title is set once here and is not updated when reopenGame changes gamename.
        title.setText(gamename + " - " + version);
        tips = (TextView)findViewById(R.id.txt_tips);
        logoimg = (ImageView)findViewById(R.id.img_logo);
        btn_homepage = (Button)findViewById(R.id.btn_homepage);
        btn_gamehall = (Button)findViewById(R.id.btn_gamehall);
        txt_gamehall = (Button)findViewById(R.id.txt_gamehall);
        btn_mygame = (Button)findViewById(R.id.btn_mygame);
        txt_mygame = (Button)findViewById(R.id.txt_mygame);
        btn_gamepay = (Button)findViewById(R.id.btn_gamepay);
        txt_gamepay = (Button)findViewById(R.id.txt_gamepay);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back exits only when pressed twice within 2 seconds; the first press sets finishCount,
        // and the posted runnable clears it. Repeat events are ignored, and other keys are not
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            if(finishCount)
            {
                finish();
            }
            else
            {
                finishCount = true;
                Toast.makeText(MainActivity.this, "再按一次返回键退出", 2000).show();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        finishCount = false;
                    }
                }, 2000);
            }
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Plain field holder with no behaviour; as a non-static inner class, each instance is tied to
     * an activity instance.
     */
    public class GameData {
    	public String name;
    	public String icon;
    	public String url;
    	public String desc;
    	public String author;
    	public int status;
    	public String server;
    }
}
