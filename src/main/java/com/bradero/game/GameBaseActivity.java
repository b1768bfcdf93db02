/*
 * Base game activity over GF2Activity that supplies the platform hooks the game layer calls; most
 * social, sharing and login hooks are empty or return fixed defaults (no token, no interstitial,
 * not logged in). onCreate decides from the store ID whether tracking is enabled, and
 * initializeTracking consults that flag. Static helpers reach the current activity through the
 * inherited mainActivity reference for app rating, screen size and free storage, and the native
 * declarations are bound to native code.
 */
package com.bradero.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bradero.lib.GF2Activity;
import com.bradero.lib.GF2BaseActivity;

public class GameBaseActivity extends GF2Activity {
    /**
     * Static and empty by default; getUserAccountName returns it and nothing in this class assigns
     * it.
     */
    protected static String userAccountName = "";
    protected int userAccountNameHashCode = 0;

    /**
     * Static so static code can read it; it stays false until onCreate runs.
     */
    public static boolean usingSDK = false;
    private static String nativeShareFile = null;

    protected GameBaseActivity() {}

    /**
     * Native entry points resolve only after the matching native library is loaded, otherwise
     * calling them throws UnsatisfiedLinkError.
     */
    protected static native void nativeAddGemsToPlayer(String str);

    protected static native void nativeOnInterstitialAdClose();

    protected static native void nativeOnInterstitialAdFail();

    protected static native void nativeOnInterstitialAdLeaveApplication();

    protected static native void nativeOnInterstitialAdOpen();

    protected static native void nativeOnInterstitialAdReceive();

    public static void nativeShare(final String path) {}

    @Override
    public void ShareImage(String fullPath) {}

    public static void refreshAccessToken() {}

    @Override
    public void facebookAPI(String apiCmd) {}

    @Override
    public void collectFacebookUserData() {}

    @Override
    public void facebookLogin() {}

    @Override
    public String getFacebookAccessToken() {
        return "";
    }

    @Override
    public void ShareEndlessScore(String userName) {}

    public static void requestAppRating() {
        String packageName = mainActivity.get().getPackageName();
        // Builds a market-scheme link to this package; if no installed app handles it, the failure
        // is logged and nothing else happens.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mainActivity.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Unable to find market app " + packageName);
        }
    }

    @Override
    public boolean interstitialPresent() {
        Log.d("GameActivity", "interstitialPresent");
        return false;
    }

    public static String getUserAccountName() {
        return userAccountName;
    }

    public void initFacebookSDK() {}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean hasValidFacebookAccessToken() {
        return false;
    }

    @Override
    public void facebookLogout() {}

    @Override
    protected void initializeTracking() {
        // When enabled, this only calls initFacebookSDK, which is empty here.
        if (usingSDK) {
            Log.d(TAG, "Initializing/starting tracking services");
            initFacebookSDK();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Store ID: " + getStoreID());
        // A store ID of "vanilla" leaves tracking off; any other ID, for example a store-specific
        // one, turns it on.
        usingSDK = !getStoreID().equals("vanilla");
    }

    public static boolean isLargeScreen() {
        GF2BaseActivity activity = mainActivity.get();
        if (activity != null) {
            // Masks the size bits of screenLayout, so LARGE and XLARGE give true and SMALL or
            // NORMAL give false; a missing activity gives false.
            return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } else {
            return false;
        }
    }

    private void LogFabricUser(String id, String name, String email) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static String getDefaultUserAgentString() {
        // Returns the http.agent system property, or null if it is unset.
        return System.getProperty("http.agent");
    }

    private Bitmap GetFacebookScreenShot(String appFilesDir) {
        BitmapFactory.Options srcOpts = new BitmapFactory.Options();
        srcOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes screenshot_facebook.png from the given directory as ARGB_8888; decodeFile
        // returns null if the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(appFilesDir + "/screenshot_facebook.png", srcOpts);
    }

    public static long getAvailableStorage() {
        // Reports free bytes on the partition holding the app's files directory, which
        // getFreeSpace counts without regard to what this app may use.
        return mainActivity.get().getFilesDir().getFreeSpace();
    }
}
