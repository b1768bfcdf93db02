/*
 * Keeps one Context for the whole process, replaced by each setContext call.
 */
package com.bradero.lib;

import android.content.Context;

public class GF2Bitmap {
	private static Context context;

	public static void setContext(Context context) {
		GF2Bitmap.context = context;
	}
}
