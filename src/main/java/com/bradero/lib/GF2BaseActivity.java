/*
 * Base activity that connects a native game engine to Android: it sets up the engine,
 * expansion-file paths, sensors and audio, then forwards calls both ways. onCreate stores this
 * instance in the static weak reference mainActivity and creates the static handler before
 * anything else, so that the static entry points can find the live activity. Most static methods
 * look up that instance and call a protected hook, either directly on the calling thread or
 * through runOnUiThread. Here most hooks are empty or return false or an empty string, and
 * subclasses override them. onDestroy clears handler and mainActivity, so the static helpers
 * depend on an activity that has been created and not yet destroyed.
 */
package com.bradero.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

// CLASS BEGINS
// ///////////////////////////////////////////////////////
@SuppressLint({"HandlerLeak", "InlinedApi"})
public class GF2BaseActivity extends FragmentActivity {
	//---------------------------------------
	//Vars needed for file downloading

	protected static String externalOBBDir = "";
	// Set by SetStoragePaths to the app's files directory with a trailing separator, so a bare
	// file name can be appended directly.
	protected static String internalFilesDir;
	// Name only, not a path: the first ".obb" entry found in internalFilesDir, or a built fallback
	// name.
	protected static String obbFileName;
	// Built in onCreate as "main.<versionCode>.<package>.obb"; for example, version 12 of package
	// a.b.c gives "main.12.a.b.c.obb".
	public static String m_DataFileName = "";
	public boolean downloadingDone = false;

	// Posted by rendererInitialized; handleMessage turns it into a PrepareGame call on the
	// handler's thread.
	public static final int MESSAGE_PrepareGame = 3001;

	// Sent by showMessageBox; the message's obj must be a DialogMessage carrying the title and
	// text.
	public static final int HANDLER_SHOW_DIALOG = 1007;

	// Picks the proxy lookup in getProxyAddress: system properties on API 14 and later, the older
	// Proxy calls before that.
	private static final boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	// ////////////////////////////////////////
	// ACCELEROMETER
	// ////////////////////////////////////////

	private static GF2Accelerometer accelerometer;
	// Remembers that the accelerometer was turned on, so onResume and onPause can re-enable and
	// disable it across the lifecycle.
	private static boolean accelerometerEnabled;

	// ////////////////////////////////////////
	// GF2 MUSIC
	// ////////////////////////////////////////

	private static GF2Music backgroundMusicPlayer;
	// Both players are created in FinishOnCreate, and every static audio method dereferences them,
	// so audio calls need onCreate to have run.
	private static GF2Sound soundPlayer;

	// ////////////////////////////////////////
	// General
	// ////////////////////////////////////////

	private static AssetManager assetManager;
	// Filled once in FinishOnCreate; the memory getters return this snapshot, not live figures.
	private static ActivityManager.MemoryInfo minfo;
	private AudioManager audio;
	// Used as the SharedPreferences file name, so each user name gets its own preferences file.
	private String m_CurrentUser = "Test";
	// Set only by setPackageName and null until it runs.
	private static String packageName;

	// Points at the most recently created instance and is set to null in onDestroy; static helpers
	// reach the activity only through it.
	public static WeakReference<GF2BaseActivity> mainActivity;

	public static String TAG = "GF2BaseActivity";

	// Bound to the looper of the thread that ran onCreate, so its messages are handled on the main
	// thread.
	public static Handler handler;


	protected GF2BaseActivity() {}

	// NOT VIRTUAL, NATIVE CALL
	private static native void nativeOnCreate(AssetManager assetManager);

	// super.onCreate is called last, after the paths and native setup are done.
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned first, so any static helper reached during the rest of creation already finds
		// this instance.
		mainActivity = new WeakReference<GF2BaseActivity>(this);

		// The handler looks up mainActivity when each message arrives, so messages go to whichever
		// instance is current at that moment.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mainActivity.get().handleMessage(msg);
			}
		};
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The directory the expansion downloader helpers use for saved files; getExternalOBBDir
		// returns it.
		externalOBBDir = Helpers.getSaveFilePath(this);

		// Stays 1 if the package lookup throws.
		int versionCode = 1;
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("NameNotFoundException", "versionCode");
		}

		m_DataFileName = "main." + versionCode + "." + this.getPackageName() + ".obb";

		// Runs before super.onCreate, so the native side, sensors and audio exist before the
		// fragment machinery starts.
		FinishOnCreate();
		super.onCreate(savedInstanceState);
	}

	// The paths must be set first, because GetOBBFileName reads internalFilesDir.
	private void FinishOnCreate() 
	{
		SetStoragePaths();
		obbFileName = GetOBBFileName(internalFilesDir);

		assetManager = this.getAssets();
		// Native code receives the asset manager, and a reference is also kept in the static
		// assetManager field.
		nativeOnCreate(assetManager);

		// ////////////////////////////////////////
		// GET SOME INFO ABOUT PHONE AND MEMORY
		// ////////////////////////////////////////

		minfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(minfo);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// ////////////////////////////////////////
		// ACCELEROMETER SETUP
		// ////////////////////////////////////////

		accelerometer = new GF2Accelerometer(this);

		// ////////////////////////////////////////
		// GF2 MUSIC SETUP
		// ////////////////////////////////////////

		backgroundMusicPlayer = new GF2Music(this);
		soundPlayer = new GF2Sound(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Gives GF2Bitmap this activity as its context.
		GF2Bitmap.setContext(this);

		Log.d(TAG, "Starting game with locale: " + getCurrentLocale());
	}

	private void SetStoragePaths() {
		internalFilesDir = getFilesDir().toString() + File.separator;
		Log.d(TAG, "Using internal Files dir: " + internalFilesDir);
	}

	// Returns the first entry whose name contains ".obb", in listFiles order. If listFiles returns
	// null (the path is not a directory, or an I/O error occurs) or nothing matches, the fallback
	// name is built with version 1, for example "main.1.a.b.c.obb".
	private String GetOBBFileName(String path) {
		File obbDir = new File(path);

		File[] files = obbDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().contains(".obb")) {
					return files[i].getName();
				}
			}
		}

		int versionCode = 1;

		Log.d(TAG, "GetOBBFileName: using fallback package with version: " + versionCode);
		return "main." + versionCode + "." + getPackageName() + ".obb";
	}

	// Clearing the statics means any static helper that calls mainActivity.get() must not run
	// after this point.
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Clear the static references so that the destroyed activity
		// isn't kept in memory.
		handler = null;
		mainActivity = null;
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Re-enabled only if native code had asked for it through enableAccelerometer.
		if (accelerometerEnabled)
			accelerometer.enable();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		if (accelerometerEnabled)
			accelerometer.disable();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory level: " + level);		
	}

	// Dispatches on msg.what and ignores other codes; subclasses can override this and call super
	// for the two codes handled here.
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case HANDLER_SHOW_DIALOG:
				showDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message);
				break;

			case MESSAGE_PrepareGame:
				PrepareGame();
				break;
		}
	}

	// Native code gets the first look at every key event. Otherwise only the volume keys are
	// consumed, and they move the music stream with the system volume UI. super is never called,
	// so the default activity key handling does not run.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int action = event.getAction();
		int keyCode = event.getKeyCode();

		// Make sure native code is handling the button
		if (nativeDispatchKeyEvent(action, keyCode))
			return true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
			return true;
		}

		return false;
	}

	// Implemented in native code; true means the engine consumed the event.
	protected static native boolean nativeDispatchKeyEvent(int action, int keyCode);
	
	//---------------------------------------------------------------------
	// These methods are implemented on each Store build
	protected void showYesNoMessage(final int resourceId){}
	// These defaults report features as not available: not signed in, no token, no price, no
	// interstitial.
	public boolean isGooglePlaySigned(){return false;}
	public void googlePlayConnect() { }
	public void googlePlayDisconnect() { }
	protected String getSkuPrice(String sku){return "";}
	protected void postStartSignOut() { }
	protected boolean interstitialPresent(){return false;}
	protected void collectFacebookUserData(){}
	protected void facebookAPI(String request){}
	protected void facebookLogin() { }
	protected void facebookLogout() { }
	protected String getFacebookAccessToken(){return "";}
	protected boolean hasValidFacebookAccessToken() {return false;}

	// Call to native
	protected static native void nativePurchaseSucceed(String sku);
	// Implemented in native code; this class declares them but does not call them, and the
	// protected ones are reachable from subclasses.
	protected static native void nativePurchaseFailed(final String sku);
	protected static native void nativePurchaseInitialized();
	protected static native void nativeOnGameCenterLoginSucceed();
	protected static native void nativeOnGameCenterLoginFailed();
	protected static native void nativePurchasePriceAdded(final String sku, final String price);
	protected static native void nativeAddBoughtPurchase(final String sku);
	// priceAmountMicros is the price in millionths of the currency unit; for example, 990000
	// stands for 0.99.
	protected static native void nativePurchaseSKUUpdate(final String sku, final String title, final String desc, long priceAmountMicros, final String currencyCode, final String price,final String priceLocalised);
	public static native void nativeOnInterstitialClosed();
	public static native void nativeOnAdRewarded(boolean isVideo); 
	protected static native void nativeSetGPSignInCancelled(boolean bWasCancelled);
	protected static native boolean nativeGetGPSignInCancelled();
	protected static native void nativeOnCloudLoad(byte[] data);

	//---------------------------------------------------------------------

	protected void rendererInitialized(GL10 gl) {
		// Posting through the handler makes PrepareGame run on the main thread, not on the
		// caller's thread; gl is not used.
		handler.sendMessage(Message.obtain(handler, MESSAGE_PrepareGame));
	}

	// Default only logs; subclasses override it for the work needed once the renderer is ready.
	protected void PrepareGame() {
		Log.d(TAG, "PrepareGame");
	}
	protected void OnStartUp(){}

	protected void ndkGameInitialized() {
		Log.d(TAG, "NDK Game Initialized.");
	}

	protected void logSignificantEvent(String eventToLog){}

	// Calls the hook directly on the caller's thread, with no runOnUiThread.
	static public void OnStartUpStatic()
	{
		mainActivity.get().OnStartUp();
	}

	// Despite its name, this runs logSignificantEvent synchronously on the calling thread.
	static public void logSignificantEventAsync(final String eventToLog) {
		mainActivity.get().logSignificantEvent(eventToLog);
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;		
	}

	// False when there is no activity or when the Wi-Fi network info is missing or not connected.
	public static boolean isOnWifiConnection() {
		
		GF2BaseActivity ctx = mainActivity.get();
		if(ctx != null)
		{ 
			ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isConnected())
				return true;
		}
		

		return false;
	}

	/**
	 * Check if we have internet connection.
	 * IMPORTANT: When we use this method a warning should be displayed if
	 * we don't have any permission granted.
	 */
	public static boolean HasInternetConnection() 
	{
		// Checks run in order: no activity, then airplane mode or missing permissions, then the
		// active network. Each failing check returns false.
		GF2BaseActivity ctx = mainActivity.get();
		if (ctx == null)
		{
			return false;
		}

		if(ctx.HasAirPlaneModeOn() || !ctx.HasPermissionToUseInternet())
		{
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
	}

	/**
	 * Check if we have all the permissions that we need in order
	 * to use the internet
	 */
	@SuppressLint("InlinedApi")
	private boolean HasPermissionToUseInternet()
	{
		GF2BaseActivity activity = mainActivity.get();
		// The checks are combined with &=, so all three permissions must be granted. The
		// permissions are checked on mainActivity's referent, not on this.
		boolean hasPermissionToUseInternet = PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
		hasPermissionToUseInternet &= PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
		hasPermissionToUseInternet &= PermissionChecker.checkSelfPermission(activity, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;

		return hasPermissionToUseInternet;
	}
	
	public boolean HasAirPlaneModeOn()
	{
		// Reads the setting with a default of 0, so only the value 1 counts as airplane mode on.
		return Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	// Builds language[-script]_country, for example "en_US" or "sr-Latn_RS"; the script is read
	// only on API 21 and later.
	public String getCurrentLocale() {
		Locale curLocale =  Locale.getDefault();

		String script = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			script = curLocale.getScript();
		}

		String language = curLocale.getLanguage();
		String country = curLocale.getCountry();

		if (language == "in")
			language = "id";

		// Without a script, for example "de_DE", only language and country are joined.
		if (!script.isEmpty()) {
			return language + "-" + script + "_" + country;
		}
		else {
			return language + "_" + country;
		}
	}

	// Returns the full locale string from getCurrentLocale, or an empty string when there is no
	// activity.
	public static String getCurrentLanguage() {
		GF2BaseActivity ctx = mainActivity.get();
		if(ctx != null)
		{
			return ctx.getCurrentLocale();
		}

		return "";
		
	}

	// Reads the store_id string resource; empty when there is no activity.
	public static String getStoreID() {
		Context ctx = mainActivity.get();
		if (ctx != null) {
			return ctx.getString(R.string.store_id);
		}
		return "";
	}

	// Set in onCreate; empty before that.
	public static String getExternalOBBDir() {
		return externalOBBDir;
	}

	public static String getObbDataFileName() {
		return m_DataFileName;
	}

	// A file name only; join it with getInternalFilesDir, which already ends with a separator.
	public static String getInternalObbFileName() {
		return obbFileName;
	}

	public static String getInternalFilesDir() {
		return internalFilesDir;
	}

	// Can be called from any thread: the dialog is built later on the handler's thread. It needs
	// handler to be non-null.
	public static void showMessageBox(String title, String message) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message);
		handler.sendMessage(msg);
	}

	// In bytes, as recorded when the activity was created.
	public static long getAvailableMemory() {
		return minfo.availMem;
	}

	public static long getMemoryThreshold() {
		return minfo.threshold;
	}

	public static boolean isLowOnMemory() {
		return minfo.lowMemory;
	}

	public static String getOsVersion() 
	{
		// On Android this property holds the Linux kernel version, not the platform release.
		return System.getProperty("os.version");
	}

	public static String getBuildVersionInc() {
		return Build.VERSION.INCREMENTAL;
	}

	public static int getBuildVersionSDK() {
		return Build.VERSION.SDK_INT;
	}

	public static String getBuildDevice() {
		return Build.DEVICE;
	}

	public static String getBuildModel() {
		return Build.MODEL;
	}

	public static String getBuildProduct() {
		return Build.PRODUCT;
	}

	public static void showBrowser(String url) {
		Context ctx = mainActivity.get();
		if(ctx != null)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			ctx.startActivity(browserIntent);
		}
	}

	// Sets the flag first, so later onResume calls keep the sensor on, then turns it on at once.
	public static void enableAccelerometer() {
		accelerometerEnabled = true;
		accelerometer.enable();
	}

	public static void disableAccelerometer() {
		accelerometerEnabled = false;
		accelerometer.disable();
	}

	// ////////////////////////////////////////
	// AUDIO
	// ////////////////////////////////////////

	public static void preloadBackgroundMusic(String path) {
		// Each audio method forwards to the players created in FinishOnCreate.
		backgroundMusicPlayer.preloadBackgroundMusic(path);
	}

	public static void playBackgroundMusic(String path, boolean loop) {
		backgroundMusicPlayer.playBackgroundMusic(path, loop);
	}

	public static void stopBackgroundMusic() {
		backgroundMusicPlayer.stopBackgroundMusic();
	}

	public static void pauseBackgroundMusic() {
		backgroundMusicPlayer.pauseBackgroundMusic();
	}

	public static void resumeBackgroundMusic() {
		backgroundMusicPlayer.resumeBackgroundMusic();
	}

	public static void rewindBackgroundMusic() {
		backgroundMusicPlayer.rewindBackgroundMusic();
	}

	public static boolean isBackgroundMusicPlaying() {
		return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}

	public static float getBackgroundVolume() {
		return backgroundMusicPlayer.getBackgroundVolume();
	}

	public static void setBackgroundVolume(float volume) {
		backgroundMusicPlayer.setBackgroundVolume(volume);
	}

	public static int playEffect(String path, boolean loop) {
		return soundPlayer.playEffect(path,loop);
	}

	// Effects are stopped by path, but paused and resumed by the int id.
	public static void stopEffect(String path) {
		soundPlayer.stopEffect(path);
	}

	public static void pauseEffect(int soundId) {
		soundPlayer.pauseEffect(soundId);
	}

	public static void resumeEffect(int soundId) {
		soundPlayer.resumeEffect(soundId);
	}

	public static float getEffectsVolume() {
		return soundPlayer.getEffectsVolume();
	}

	public static void setEffectsVolume(float volume) {
		soundPlayer.setEffectsVolume(volume);
	}

	public static void preloadEffect(final String path) {
		soundPlayer.preloadEffect(path);
	}

	public static void unloadEffect(String path) {
		soundPlayer.unloadEffect(path);
	}

	public static void stopAllEffects() {
		soundPlayer.stopAllEffects();
	}

	public static void pauseAllEffects() {
		soundPlayer.pauseAllEffects();
	}

	public static void resumeAllEffects() {
		soundPlayer.resumeAllEffects();
	}

	public static void end() {
		backgroundMusicPlayer.end();
		soundPlayer.end();
	}

	public static String getGF2PackageName(){
		return packageName;
	}

	// Kills this process at once; no further activity lifecycle callbacks run.
	public static void terminateProcess(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	// ////////////////////////////////////////
	// User
	// ////////////////////////////////////////

	protected SharedPreferences getSharedPreferencesForCurrentUser() {
		// Private mode keeps the file to this app; calling setCurrentUser switches which file
		// later calls open.
		return getSharedPreferences(m_CurrentUser, Context.MODE_PRIVATE);
	}

	protected SharedPreferences.Editor getSharedPreferencesEditor() {
		// Returns a new editor on each call; changes take effect only after commit or apply.
		return getSharedPreferencesForCurrentUser().edit();
	}

	String getCurrentUser() {
		return m_CurrentUser;
	}

	void setCurrentUser(String user) {
		m_CurrentUser = user;
	}

	// Stores the name, then passes the installed package's source path to native code. If the
	// package cannot be found, it throws a RuntimeException, which aborts startup.
	protected void setPackageName(String pkgName) {
		packageName = pkgName; // Save for future calls

		PackageManager pm = this.getApplication().getPackageManager();
		ApplicationInfo ai = null;

		try {
			ai = pm.getApplicationInfo(pkgName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		nativeSetPaths(ai.sourceDir);
	}

	private static native void nativeSetPaths(String sourceDir);
	
	// Must run on the UI thread, which handleMessage provides. The empty listener still closes the
	// dialog, because AlertDialog buttons dismiss it by default.
	protected void showDialog(String title, String message) {
		// Let's show a standard alert dialog with a message and a single "Ok"
		// button.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title).setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
	}
	
	protected void showRewardedAd(int amount, int type, String callback, String customData){}
	protected boolean isRewardedAdLoaded(){return false;}
	protected boolean isInterstitialAdLoaded(){return false;}
	protected boolean hasRewardedAdFailedToLoad(){return false;}

	protected void inAppPurchaseSetup(){}
	protected void inAppPurchaseRefreshInventory(){}
	protected void inAppPurchaseBuy(String productId){}
	protected void postStartSignIn(){}

	// Does nothing when there is no activity. runOnUiThread runs the hook at once if the caller is
	// already on the UI thread, and posts it otherwise.
	public static void inAppPurchaseSetupAsync(){
		final GF2BaseActivity activity = mainActivity.get();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.inAppPurchaseSetup();
				}
			});
		}
	}

	public static void inAppPurchaseRefreshInventoryAsync() {
		final GF2BaseActivity activity = mainActivity.get();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.inAppPurchaseRefreshInventory();
				}
			});
		}
	}

	public static void inAppPurchaseBuyAsync(final String productId) {
		final GF2BaseActivity activity = mainActivity.get();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.inAppPurchaseBuy(productId);
				}
			});
		}
	}

	// Unlike the purchase helpers, this has no null check, so it needs a live activity in
	// mainActivity.
	public static void postStartSignInAsync() {
		final GF2BaseActivity activity = mainActivity.get();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                activity.postStartSignIn();
            }
        });
	}

	public static void postStartSignOutAsync() {
		final GF2BaseActivity activity = mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.postStartSignOut();
            }
        });
	}

	protected boolean gameCircleIsConnected() {return false;}
	protected boolean gameCircleIsInitialized() {return false;}
	protected void cloudSaveData(byte[] data){}
	protected void cloudLoadData(){}

	// Answers synchronously on the caller's thread from the subclass hook.
	public static boolean gameCircleIsConnectedStatic()
    {
        return mainActivity.get().gameCircleIsConnected();
    }

    public static boolean gameCircleIsInitializedStatic()
    {
        return mainActivity.get().gameCircleIsInitialized();
    }

	public static void cloudSaveDataAsync(final byte[] data) {
		final GF2BaseActivity activity = mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.cloudSaveData(data);
            }
        });
	}

	public static void cloudLoadDataAsync() {
		final GF2BaseActivity activity = mainActivity.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.cloudLoadData();
            }
        });
	}

	// Logs at error level with a fixed prefix.
	protected void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	public static boolean isGooglePlaySignedStatic() {
		return mainActivity.get().isGooglePlaySigned();
	}

	public static void googlePlayConnectStatic() {
		mainActivity.get().googlePlayConnect();
	}

	public static void googlePlayDisconnectStatic() {
		mainActivity.get().googlePlayDisconnect();
	}

	public static boolean interstitialPresentStatic(){
		return mainActivity.get().interstitialPresent();
	}

	public static void facebookLoginStatic(){
		mainActivity.get().facebookLogin();
	}

	public static void facebookLogoutStatic(){
		mainActivity.get().facebookLogout();
	}

	public static String getFacebookAccessTokenStatic(){
		return mainActivity.get().getFacebookAccessToken();
	}

	public static boolean hasValidFacebookAccessTokenStatic(){
		return mainActivity.get().hasValidFacebookAccessToken();
	}

	public static void collectFacebookUserDataStatic(){
		mainActivity.get().collectFacebookUserData();
	}

	public static void facebookAPIStatic(String request){
		mainActivity.get().facebookAPI(request);
	}
	
	// Forwards to the ShareEndlessScore hook, which is empty here.
	public static void ShareEndlessScoreFacebook(String dailyChallengeScore){
		mainActivity.get().ShareEndlessScore(dailyChallengeScore);
	}
	
	protected void ShareEndlessScore(String dailyChallengeScore){}

	public static void ShareImageOnFacebook(String imagePath){
		mainActivity.get().ShareImage(imagePath);
	}
	
	protected void ShareImage(String imagePath){}

	protected static String getSkuPriceStatic(String sku) {
		return mainActivity.get().getSkuPrice(sku);
	}

	protected static String getUniqueDeviceIDStatic(){
		// Returns the platform ANDROID_ID setting and logs it at debug level.
		String deviceId = Settings.Secure.getString(mainActivity.get().getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(TAG, "Device ID: " + deviceId);
		return deviceId;
	}

	protected String getAdvertisingId(){return "";}
	protected static String getAdvertisingIdStatic() {
		return mainActivity.get().getAdvertisingId();
	}

	protected void trackEventAppsFlyer(String name, String values) {}

	public static void trackEventAppsFlyerAsync(final String name, final String values) {
		final GF2BaseActivity activity = mainActivity.get();
        if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.trackEventAppsFlyer(name, values);
				}
			});
		}
	}

	protected void unlockAchievement(String id){}

	public static void unlockAchievementStatic(String achievementId) {
		GF2BaseActivity ctx = mainActivity.get();
		ctx.unlockAchievement(achievementId);
	}

	protected void openAchievementsUI() {
		Log.d(TAG, "openAchievementsUI() called.");
	}

	public static void openAchievementsUIStatic() {
		GF2BaseActivity ctx = mainActivity.get();
		ctx.openAchievementsUI();
	}

	// By default the user id is the same ANDROID_ID value.
	protected String getOmniataUserId() {
		return getUniqueDeviceIDStatic();
	}

	protected boolean hasAdFailedToLoad() {return false;}

	// Returns false when there is no activity instead of dereferencing it.
	public static boolean hasAdFailedToLoadStatic() {
		GF2BaseActivity ctx = mainActivity.get();
		if(ctx != null) {
			return ctx.hasAdFailedToLoad();
		}

		return false;
	}
	
	protected void loadAds() {}
	
	public static void loadAdsStatic(){
		final GF2BaseActivity activity = mainActivity.get();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// mainActivity is read again when the runnable runs, not the activity captured
					// above.
					mainActivity.get().loadAds();
				}
			});
		}
	}

	protected void initializeTracking() {}

	public static void initializeTrackingStatic() {
		mainActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.get().initializeTracking();
			}
		});
	}

	// Launches the BradeRo app if it is installed; returns whether it was started.
	public static boolean tryOpenGHOSApp() {
		GF2BaseActivity ctx = mainActivity.get();
		// A null intent means the package is not installed or has no launcher entry, and the
		// method returns false.
		Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.bradero.gca");
		if (launchIntent != null) {
			try {
				// NEW_TASK starts the other app in its own task; any exception during launch gives
				// false.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(launchIntent);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public static String getOmniataUserIdStatic() {
		GF2BaseActivity ctx = mainActivity.get();
		return ctx.getOmniataUserId();
	}

	public static void quitApp() {
		GF2BaseActivity ctx = mainActivity.get();
		if(ctx != null) {
			// Finishes this activity and the activities below it in the same task that share its
			// affinity.
			ctx.finishAffinity();
		}
	}

	// Returns the activity instance itself, or null once it has been cleared.
	public static GF2BaseActivity getDisplayLinkStatic() {
		return mainActivity.get();
	}

	public static String getDeviceModelStatic() {
		return Build.MODEL;
	}

	public static String getOSVersionStatic() {
		return Build.VERSION.RELEASE;
	}
	
	public String getProxyAddress(Context cont) {
		String address = "";
		String portString = "";
		try {
			if(IS_ICS_OR_LATER) {
				address = System.getProperty("http.proxyHost");
				portString = System.getProperty("http.proxyPort");
			}
			else {
				address = Proxy.getHost(cont);
				portString = Integer.toString(Proxy.getPort(cont));
			}
		}
		catch(Exception e) {
			
		}
		String proxyAddress = "";
		if(address != null && !address.isEmpty()){
			if(portString != null && !portString.isEmpty()) {
				address += ":" + portString;
			}
			proxyAddress = address;
		}
		return proxyAddress;
	}
	
	public static String getProxyAddressStatic() {
		return mainActivity.get().getProxyAddress(mainActivity.get());
	}
	
	// Arguments are passed in order, so assetID becomes amount, reward becomes type and placement
	// becomes callback in showRewardedAd.
	public static void showRewardedAdStatic(final int assetID, final int reward, final String placement, final String customData) {
		mainActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.get().showRewardedAd(assetID, reward, placement, customData);
			}
		});
	}

	public static void showInterstitialAdStatic() {
		mainActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.get().showInterstitialAd();
			}
		});
	}
	
	public static boolean isRewardedAdLoadedStatic(){
		return mainActivity.get().isRewardedAdLoaded();
	}

	public static boolean isInterstitialAdLoadedStatic(){
		return mainActivity.get().isInterstitialAdLoaded();
	}

	protected void showInterstitialAd() {}

	public static boolean hasRewardedAdFailedToLoadStatic(){
		return mainActivity.get().hasRewardedAdFailedToLoad();
	}

	// Read and written only inside runnables passed to runOnUiThread.
	protected ProgressDialog progressDialog = null;

	// Creates a dialog only when none is stored. The dialog is stored even when it is not shown
	// because the activity is finishing, so later calls do nothing until dismissProcessingDialog
	// clears it.
	public void showProcessingDialog() {
		mainActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					dismissProcessingDialog();
					progressDialog = new ProgressDialog(mainActivity.get(), R.style.MyTheme);
					if (!mainActivity.get().isFinishing()) {
						progressDialog.show();
					}
				}
			}
		});
	}

	public void dismissProcessingDialog() {
		mainActivity.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing the field lets the next showProcessingDialog create a new dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	// Checks both the reference and its referent, so this does nothing after onDestroy rather than
	// failing.
	public static void showActivityIndicatorStatic() {
		if (mainActivity != null && mainActivity.get() != null) {
			mainActivity.get().showProcessingDialog();
		}
	}

	public static void hideActivityIndicatorStatic() {
		if (mainActivity != null && mainActivity.get() != null) {
			mainActivity.get().dismissProcessingDialog();
		}
	}

}
// ///////////////////////////////////////////////////////
// CLASS ENDS
