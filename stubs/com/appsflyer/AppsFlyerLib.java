// Stand-in for the AppsFlyer SDK (no attribution server here): init keeps the dev key and the
// listener, and logs; trackEvent logs the event under the tag "AppsFlyer". Written for this project.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        Log.i("AppsFlyer", "init with dev key " + devKey);
        return this;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", eventName + " " + new TreeMap<String, Object>(eventValues));
    }
}
