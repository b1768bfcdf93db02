// Stand-in for Google's APK expansion downloader library, which no registry serves: only the
// member this project calls, written for this project.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    // The folder where the app's expansion (.obb) files are kept.
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
                + File.separator + c.getPackageName();
    }
}
