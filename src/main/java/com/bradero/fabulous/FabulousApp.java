/*
 * Starts AppsFlyer attribution tracking when the application process is created, using a developer
 * key read from string resources. The anonymous listener passed to init only logs what it
 * receives: each conversion attribute as a name and value, or the error message when a lookup
 * fails.
 */
package com.bradero.fabulous;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class FabulousApp extends Application {
    public static String TAG = "FabulousApp";

    @Override
    public void onCreate() {
        super.onCreate();
        String afDevKey = getResources().getString(R.string.appsflyer_dev_id);
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Each value is fetched again by key, so a null value is logged as the text null.
                for (String attrName : conversionData.keySet())
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(TAG, "onAppOpenAttribution");
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        // Called after super.onCreate, and given the application context so the SDK holds no
        // shorter-lived context.
        AppsFlyerLib.getInstance().init(afDevKey, conversionDataListener, getApplicationContext());

    }
}
