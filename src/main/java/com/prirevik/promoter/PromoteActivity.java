/*
 * Shows a grid of promoted apps before handing off to a default app, driven by a tab-separated
 * config file downloaded at startup. onCreate counts launches in preferences, registers a receiver
 * for the download service's broadcasts and requests the config. When the config finishes
 * downloading, it is parsed into the images list, and then the cached image files are checked. If
 * any image is missing, the default app is started and the images are fetched in the background;
 * otherwise, from the third launch on, the grid is shown. Each download keeps a listener in a
 * shared map keyed by URL, which the receiver looks up and clears; a tap, the button or back sends
 * a stats request whose completion finishes the activity.
 */
package com.prirevik.promoter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.prirevik.promoter.network.AssetDownloader;
import com.prirevik.promoter.network.LineListener;
import com.prirevik.promoter.network.NetworkState;
import com.prirevik.promoter.network.WebDownloadListener;
import com.prirevik.promoter.pref.PreferenceKey;
import com.prirevik.promoter.pref.PreferenceManager;
import com.prirevik.promoter.ui.ImageAdapter;
import com.prirevik.promoter.ui.ImageData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class PromoteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start time that sendStats subtracts from the current time to report the milliseconds
		// between creation and the user's choice.
		layoutTime = System.currentTimeMillis();
		
		// set up prefs
		preference = new PreferenceManager(this);
		// The counter is incremented before layoutImages reads it, so the very first launch is
		// counted as 1.
		int boots = preference.getInteger(PreferenceKey.APP_BOOTS, 0);
		boots++;
		preference.setInteger(PreferenceKey.APP_BOOTS, boots);

		
		// set up the broadcast receiver
		IntentFilter filter = new IntentFilter(AssetDownloadReciever.ACTION_PROGRESS);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The same receiver is registered once per action; the single unregisterReceiver in
		// onDestroy removes both registrations.
		registerReceiver(receiver, filter);
		filter = new IntentFilter(AssetDownloadReciever.ACTION_FAILURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);
		
		// Assigned before downloadConfigFile so the downloader's static directory is filled in
		// before any request starts.
		AssetDownloader.filesDir = getFilesDir().toString();
		
		downloadConfigFile();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void layoutImages() {
		int boots = preference.getInteger(PreferenceKey.APP_BOOTS, 0);
		// With BOOTS_DELAY 3, launches 1 and 2 skip the grid and go straight to the default app;
		// the grid first appears on launch 3.
		if (boots < BOOTS_DELAY)
		{
			LOGGER.info("not showing, app boots " + boots + " is less than " + BOOTS_DELAY);
			startApp();
			finish();
		} 
		else 
		{
			setContentView(R.layout.activity_promote);
			
			GridView gridView = (GridView) findViewById(R.id.gridView1);
	        gridView.setAdapter(new ImageAdapter(this,images));
	        
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
	            	
	            		// Guards against a click position outside the list the adapter was built
	            		// from.
	            		if (position >= 0 && position < images.size()) 
	                    {
	            			goToImageData(images.get(position),position);
	                    }
	            }
	        });
	        
	        final Button button = (Button)findViewById(R.id.button1);
	        button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                startApp();
	                // Position -1 marks the continue button in the stats request.
	                sendStats(DEFAULT_PACKAGE, -1);
	            }
	        });
		}

	}
	
	private void downloadConfigFile() {
		// A system property can replace the base URL; the file name is appended, and that full URL
		// becomes the listener key in downloadListeners.
		downloadFile(System.getProperty("com.prirevik.promoter.PromoteActivity.CONFIG_URL", CONFIG_URL) + CONFIG_FILE, new WebDownloadListener() {
			@Override
			public void onFinished() {
				LOGGER.info("config download finished");
				parseConfigFile();
			}
			
			@Override
			public void onProgress(int percent, int downloadSoFar, int totalSize) {
				
			}
			
			@Override
			public void onFailed() {
				LOGGER.warning("config download failed");
				// Without a config there is nothing to promote, so the default app is launched and
				// this activity closes.
				startApp();
				finish();
			}
		});
	}
	
	
	
	final void parseConfigFile() {
		LOGGER.info("parseConfigFile");
		// Reset so the next onLine call is treated as the header line.
		configLineNumber = 0;
		
		getDownloadedTextFile(CONFIG_FILE, new LineListener() {
			@Override
			public void onLine(String line) {
				if (configLineNumber == 0) 
				{
					// ignore the first line
					configLineNumber++;
				}
				else 
				{
					String [] split = line.split("\t");
					LOGGER.info(line);
					// An empty line splits into a single empty field, so it is skipped here along
					// with any line that has fewer than five tab-separated fields.
					if(split.length < 5)// blank or short line
					{
						return;
					}
					ImageData data = new ImageData();
					
					// A field written as "-" leaves the matching ImageData property unset.
					if(split[0].equals("-")==false)// image url
					{
						data.setImageURL(split[0]);
					}
					
					if(split[1].equals("-")==false)// app package 
					{
						data.setAppPackage(split[1]);
					}
					
					if(split[2].equals("-")==false)//main activity
					{
						data.setMainActivity(split[2]);
					}
					
					if(split[3].equals("-")==false)// google play url
					{
						data.setGooglePlayURL(split[3]);
					}
					
					if(split[4].equals("-")==false)// tag line
					{
						data.setTagline(split[4]);
					}
					
					images.add(data);
					// Only distinguishes the header from later lines; rejected short lines do not
					// advance it.
					configLineNumber++;
				}
			}
			
			@Override
			public void onFailed() {
				// Reached when the config file is missing or unreadable.
				startApp();
				finish();
			}
			
			@Override
			public void onComplete()
			{
				LOGGER.info("config parse complete");
				// Runs only after every line has been handed to onLine, so images is complete at
				// this point.
				checkImages();
			}
			});
	}

	final void checkImages() {
		boolean missingImages = false;
		
		Iterator<ImageData> itr = images.iterator();
		while (itr.hasNext()){
			ImageData data = itr.next();
			
			// For example, an image URL "a/b/c.png" is looked up as "c.png" inside the download
			// directory.
			String filename = getFilenameFromURL(data.getImageURL());
			String path = AssetDownloader.getDownloadDirectory() + filename;
			LOGGER.info("checking for image: " + path);
			File file = new File(path);
			// The first missing file is enough to trigger a download of every image, so the scan
			// stops there.
			if (file.exists() == false) {
				missingImages = true;
				break;
			}
		}
		
		if(missingImages)
		{
			// The default app starts at once; the images are fetched for a later launch and the
			// grid is not shown this time.
			startApp();
			downloadImages();
		}
		else
		{
			layoutImages();
		}
		
	}
	private String getFilenameFromURL(String url)
	{
		// Takes the text after the last slash; with no slash, lastIndexOf gives -1, so the whole
		// string is returned.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}
	private void downloadImages() {
		LOGGER.info("downloading images");
		// Compared against images.size() in each finish callback to detect the last image.
		downloadedImageCount = 0;
	
		Iterator<ImageData> itr = images.iterator();
		while(itr.hasNext())
		{
			final ImageData data = itr.next();
			downloadFile(data.getImageURL(), new WebDownloadListener() {

				@Override
				public void onFinished() {
					LOGGER.info("image finished: " + data.getImageURL());
					downloadedImageCount++;
					// The activity closes once every image has reported finished, but a single
					// failure closes it immediately.
					if (downloadedImageCount == images.size()) {
						finish();
					}
				}

				@Override
				public void onProgress(int percent, int downloadSoFar,int totalSize) {
					LOGGER.info("image " + percent + "%: " + data.getImageURL());
				}

				@Override
				public void onFailed() {
					LOGGER.warning("image failed: " + data.getImageURL());
					finish();
				}});
		}

	}
	
	/**
	 * Keyed by the full URL, so a second download of the same URL replaces the earlier listener.
	 */
	Map<String, WebDownloadListener> downloadListeners = new HashMap<String, WebDownloadListener>();

	private void downloadFile(String url, WebDownloadListener listener)
	{
		// "a/b/c.png" splits into base "a/b/" and file "c.png"; the receiver joins its site and
		// fileName extras the same way to rebuild the key.
		String filename = url.substring(url.lastIndexOf("/")+1, url.length());
		String base = url.substring(0, url.lastIndexOf("/") + 1);
		
		LOGGER.info("downloadFile domain:" + base + " filename:" + filename);
		
		
		NetworkState state = getNetworkState();
		
		// A network that is still connecting also counts as available.
		if(state==NetworkState.CELL || state==NetworkState.WIFI)
		{
			LOGGER.info("putting listener: "+url);
			downloadListeners.put(url,listener);
			
			LOGGER.info("starting AssetDownloader");
			Intent nIntent = new Intent(this, AssetDownloader.class);
			nIntent.putExtra("downloadSite", base);
			nIntent.putExtra("downloadFile", filename);
			nIntent.putExtra("filesDir", getBaseContext().getFilesDir().toString());
			
			// startService returns null when no matching service can be found.
			ComponentName cn = startService(nIntent);
			if (cn == null) {
				LOGGER.severe("Could not start download service. Check AndroidManifest.xml");
				startApp();
				finish();
			}
		}
		else
		{
			// With no network, the listener fails synchronously and nothing is stored in the map.
			if (listener != null) {
				listener.onFailed();
			}
		}
		
	}

	private PreferenceManager preference;
	private static final String CONFIG_URL = "https://www.promo-assets.example/";
	private static final String CONFIG_FILE = "bugduster_images.txt";
	private static final String DEFAULT_PACKAGE = "com.prirevik.flyer";
	private static final String DEFAULT_ACTIVITY = ".GameActivity";
	private static final int BOOTS_DELAY = 3; 
	
	int configLineNumber;
	List<ImageData> images = new ArrayList<ImageData>();
	/**
	 * Ensures the default app is launched at most once per activity instance, even though several
	 * paths call startApp.
	 */
	private boolean startedApp = false;
	private long layoutTime;
	
	AssetDownloadReciever receiver = new AssetDownloadReciever(this);
	
	int downloadedImageCount = 0;
	
	static final Logger LOGGER = Logger.getLogger(PromoteActivity.class.getName());
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_promote, menu);
		return true;
	}

	private NetworkState getNetworkState()
	{
		
		ConnectivityManager man = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		if (man == null) {
			return NetworkState.NONE;   
		}
		
		// Wi-Fi is checked first, so WIFI is reported even when mobile data is connected too.
		NetworkInfo wifi = man.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {
			NetworkInfo.State wifiState = wifi.getState();
			if (wifiState == NetworkInfo.State.CONNECTED ||
					wifiState == NetworkInfo.State.CONNECTING) {
				return NetworkState.WIFI;
			}
		}
		
		NetworkInfo cell = man.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (cell != null) {
			NetworkInfo.State cellState = cell.getState();
			if (cellState == NetworkInfo.State.CONNECTED ||
					cellState == NetworkInfo.State.CONNECTING) {
				return NetworkState.CELL;
			}
		}
		
		return NetworkState.NONE;
	}
	
	private void getDownloadedTextFile(String filename, LineListener listener) {
		String path = AssetDownloader.getDownloadDirectory()+filename;
		File file = new File(path);
		// A missing file reports failure, and onComplete is never called.
		if (file.exists() == false) {
			listener.onFailed();
			return;
		}
		
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			// Lines are delivered synchronously in file order; the listener runs on this thread
			// before readLine continues.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				listener.onLine(line);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			listener.onFailed();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			listener.onFailed();
			return;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached only when reading finished without an exception.
		listener.onComplete();
	}
	
	// This class is notified by the asset download service when different stages of the 
	// image download process are completed. 
	public static class AssetDownloadReciever extends BroadcastReceiver
	{
		public static final String ACTION_PROGRESS = "com.prirevik.promoter.intent.action.PROGRESS";
		public static final String ACTION_FAILURE = "com.prirevik.promoter.intent.action.FAILURE";
		final PromoteActivity activity;
		
		public AssetDownloadReciever(PromoteActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing integer extras default to 0, so a progress broadcast without "percent" is
			// never treated as finished.
			if(intent.getAction().equals(ACTION_PROGRESS)) 
			{
				int progress = intent.getIntExtra("percent", 0);
				int totalSize = intent.getIntExtra("bytesFileSize", 0);
				int downloaded = intent.getIntExtra("bytesDownloaded", 0);

				String site = intent.getStringExtra("site");
				String file = intent.getStringExtra("fileName");
			
				LOGGER.info("have progress: " + file + " " + progress);
				
				List<String> removeLaterKeys = new ArrayList<String>();
				// Iterates over a copy because onFinished can start new downloads that put into
				// downloadListeners, such as config finished, then parse, then downloadImages.
				Set<Map.Entry<String, WebDownloadListener>> listeners = new HashMap<String, WebDownloadListener>(activity.downloadListeners).entrySet();
				for (Map.Entry<String, WebDownloadListener> entry : listeners) {
					// Matches only when site plus file rebuild exactly the URL that downloadFile
					// stored.
					if(entry.getKey().equals(site+file)) 
					{
						WebDownloadListener listener = entry.getValue();
						listener.onProgress(progress, downloaded, totalSize);
						// Only 100 percent counts as finished; the entry is removed after the
						// loop, so later broadcasts for that URL are ignored.
						if (progress == 100) {
							listener.onFinished();
							removeLaterKeys.add(site+file);
						}
						
					}
				}
				
				for(String key : removeLaterKeys) {
					activity.downloadListeners.remove(key);
				}
			}
			
			if(intent.getAction().equals(ACTION_FAILURE)) 
			{
				String site = intent.getStringExtra("site");
				String file = intent.getStringExtra("fileName");
			
				LOGGER.info("have failure: " + file);
				
				List<String> removeLaterKeys = new ArrayList<String>();
				// A failure always drops the listener, whatever progress was reported earlier.
				Set<Map.Entry<String, WebDownloadListener>> listeners = activity.downloadListeners.entrySet();
				for (Map.Entry<String, WebDownloadListener> entry : listeners) {
					if(entry.getKey().equals(site+file)) 
					{
						WebDownloadListener listener = entry.getValue();
						listener.onFailed();
						removeLaterKeys.add(site+file);
					}
				}
				
				for(String key : removeLaterKeys) {
					activity.downloadListeners.remove(key);
				}
			}
		}
	}
	
	final void goToImageData(ImageData data, int position)
	{
		// first we try to start the activity; this needs both the package and the main activity
		if(startExternalActivity(data.getAppPackage(),data.getMainActivity()))
		{
			// if we start the external activity, we don't need a redirect
			sendStats(data.getAppPackage(),position);
		}
		else
		{
			// Falls back to the configured store URL; stats are sent on both paths with the same
			// package and position.
			openURL(data.getGooglePlayURL());
			sendStats(data.getAppPackage(),position);
		}
	}
	
	final void startApp()
	{
		if(!startedApp)
		{
			LOGGER.info("starting app");
			startedApp=true;
			startExternalActivity(DEFAULT_PACKAGE,DEFAULT_ACTIVITY);
		}
	}
	
	public boolean startExternalActivity(String appPackage,String mainActivity)
	{
		LOGGER.info("starting external activity: " + appPackage + " " + mainActivity);

		// An empty package or activity returns false without trying, which sends goToImageData to
		// the URL fallback.
		if(appPackage.length()==0 || mainActivity.length()==0)
		{
			return false;
		}
		boolean result = false;
		Intent i = new Intent(Intent.ACTION_MAIN);
		// Package "p" with activity ".Main" gives the component "p/p.Main", so mainActivity must
		// begin with the dot.
		i.setComponent(ComponentName.unflattenFromString(appPackage+"/"+appPackage+ mainActivity));
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		try 
		{
		    // An ActivityNotFoundException is caught, and result stays false.
		    startActivity(i);
		    result = true;
		} 
		catch (ActivityNotFoundException ex)
		{
		}
		return result;
	}
	
	private void openURL(String url)
	{
		
		if(url.length()==0)
		{
			return;
		}
		// The "<cur_game>" placeholder in a config URL is replaced with the default package name.
		if(url.contains("<cur_game>"))
		{
			url = url.replace("<cur_game>", DEFAULT_PACKAGE);
		}
		LOGGER.info("opening: " + url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	final void sendStats(String package_,int clicked_position)
	{
		DeviceManager mgr = new DeviceManager(this);
		
		WifiManager mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		WifiInfo wifiInfo = mainWifi.getConnectionInfo();
		String macAddr = "";
		if(wifiInfo!=null)
		{
			macAddr = wifiInfo.getMacAddress();
		}
		int boots = preference.getInteger(PreferenceKey.APP_BOOTS, 0);
		
		
		String imei = tMgr.getDeviceId(); 
		String rawDeviceID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		String deviceID = mgr.getDeviceID();
		
		// Milliseconds since onCreate, not since the grid was laid out.
		String delta_time = String.valueOf(System.currentTimeMillis()-layoutTime);
		
		String platform = "ANDROID";
		String game_client = DEFAULT_PACKAGE;
		
		// A system property can replace the stats endpoint; the query parameters are appended as
		// plain strings.
		String url = System.getProperty("com.prirevik.promoter.PromoteActivity.STATS_URL", "https://stats-host.example:446/XPromo.ashx?");
		url += "game=" + game_client;
		url += "&rawDeviceID=" + rawDeviceID;
		url += "&deviceID=" + deviceID;
		url += "&platform=" + platform;
		url += "&imei=" + imei;
		url += "&macID=" + macAddr;
		
		url += "&clickedGame=" + package_;
		url += "&clickedPosition=" + clicked_position;
		url += "&timeDelta=" + delta_time;
		url += "&now=true";
		
		
		
		url += "&boot=" + boots;
		
		
		LOGGER.info(url);
		
		// The request goes through the same download service; whether it finishes or fails, the
		// activity closes.
		downloadFile(url, new WebDownloadListener() {

			@Override
			public void onFinished() {
				LOGGER.info("stats sent");
				finish();
			}

			@Override
			public void onProgress(int percent, int downloadSoFar, int totalSize) {
				
			}

			@Override
			public void onFailed() {
				LOGGER.warning("stats send failed");
				finish();
			}
		});
		
	}
	
	@Override
	public void onBackPressed()
	{
		startApp();
		// Position -2 marks the back key; super is not called, so the activity closes only when
		// the stats callback calls finish.
		sendStats(DEFAULT_PACKAGE, -2);			
	}
       
   
	
}
