/*
 * Static helpers shared by the SDK: a stored main activity, which the app id, device id, app
 * version and shared-data path all read, plus locale and device queries and an HTTP client.
 * sendHttpRequest maps the int method code, numbers the request under a lock, configures an
 * HttpURLConnection (timeouts, JSON headers for POST, extra headers parsed from a JSON object),
 * sends it, and reads the body through readConnectionData and readStreamData. It logs the outcome
 * and wraps status, headers and body in an HttpResponse. When anything throws, it returns an
 * HttpResponse with null headers and body instead.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Currency;
import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

class Util {
    /**
     * Lock for _count, so concurrent requests each take a distinct sequence number; the number
     * appears only in log lines.
     */
    private static final Object _mutex = new Object();
    private static long _count = 0;
    
    /**
     * Null until setMainActivity is called; until then getAppId, getDeviceId and getAppVersion
     * return "" and the shared-data path is built with an empty app id.
     */
    private static Activity _mainActivity = null;
    
    /* Set MainActivity */
    public static void setMainActivity(Activity activity){
    	_mainActivity = activity;
    }
    
    /* Get MainActivity */
    public static Activity getMainActivity(){
    	return _mainActivity;
    }
    
    /* Return the current language code */
    public static String getCurrentLanguageCode() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    /* Return the current country code */
    public static String getCurrentCountryCode() {
        // Read from the default locale at each call, so locale changes are picked up; for example
        // a country of "US" becomes "us".
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /* Return the current currency */
    public static String getCurrentCurrency() {
        // Currency.getInstance throws IllegalArgumentException when the default locale's country
        // is not a supported ISO 3166 code, and nothing here catches it.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }
    
    /* Return the platform */
    public static String getPlatform() {
		return Platform.getPlatform();
	}

    /* Return the appId */
	public static String getAppId() {
		if(_mainActivity != null) {
			return _mainActivity.getApplicationContext().getPackageName();
		}
		return "";
	}

	/* Return the adId */
	public static String getAdId() {
		return Platform.getAdId();
	}
	
	/* Return the deviceId */
	public static String getDeviceId() {
		if(_mainActivity != null) {
			return Settings.Secure.getString(_mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return "";
	}
	
	/* Return the device model */
	public static String getDeviceModel() {
	 	return Build.MODEL;
	}

	/* Return the device brand */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

	/* Return the OS version */
    public static String getOsVersion() {
    	return String.valueOf(Build.VERSION.RELEASE);
    }

    /* Return the App version */
    public static String getAppVersion() {
    	String version = "";
		try {
			if(_mainActivity != null) {
				PackageInfo info = _mainActivity.getApplicationContext().getPackageManager().getPackageInfo(_mainActivity.getApplicationContext().getPackageName(), 0);
				 if(info != null) {
					// The numeric versionCode is turned into text; the result stays "" when there
					// is no activity or the package lookup fails.
					version = String.valueOf(info.versionCode);
				}
			}
		} catch (PackageManager.NameNotFoundException ex) {
			/* Never should get here */
		}
		return version;
    }

    /* Return the SDK version */
    public static String getBradeRoSdkVersion() {
    	final String s = "3.6.4.7";
    	return s.substring(0, s.lastIndexOf("."));
    }

    /* Converts the content of an InputStream to a String */
    public static String convertStreamToString(InputStream inputStream) {
    	Scanner s = new Scanner(inputStream);
    	// The "\A" pattern matches only at the start of input, so a single next() returns the
    	// whole stream; an empty stream leaves the result as "". Closing the Scanner also closes
    	// the stream.
    	s.useDelimiter("\\A");
    	
    	String result = "";
    	if(s.hasNext()) {
    		result = s.next();
    	}
    	
    	s.close();
    	
    	return result;
    }

    /* Sends an HTTP request */
    public static HttpResponse sendHttpRequest(String urlString, String data, int method, String headersData, long timeout) {
    	// Only POST, GET and HEAD get past this switch; any other code returns null before a
    	// connection is opened, so callers must handle null as well as an error response.
    	Types.HttpMethod httpMethod = Types.HttpMethod.fromInt(method);
    	String type = "";
    	switch(httpMethod){
			case kHttpPost: { type = "HTTP POST request"; } break;
			case kHttpGet:  { type = "HTTP GET request";  } break;
			case kHttpHead: { type = "HTTP HEAD request"; } break;
			default: return null;
    	}

    	long count;
    	synchronized (_mutex) {
    		// Post-increment, so the first request is numbered 0.
    		count = _count++;
    	}

    	int responseCode = 0;

    	/* Connect */
    	try{
    		HttpURLConnection con = (HttpURLConnection) ( new URL(urlString)).openConnection();
    		// A negative timeout leaves the connection's default connect and read timeouts.
    		if(timeout >= 0){
    			con.setConnectTimeout((int)timeout);
    			con.setReadTimeout((int)timeout);
    		}
    		
    		if(httpMethod == Types.HttpMethod.kHttpPost){
    			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    			con.setRequestProperty("Accept", "application/json");
    		}

    		/* Add headers */
    		if(!"".equals(headersData)){
    			try{
    				JSONObject headersJson = new JSONObject(headersData);
    				Iterator<?> headerKeys = headersJson.keys();
    				while(headerKeys.hasNext()){
    					String key = (String)headerKeys.next();
    					String value = headersJson.getString(key);
    					con.setRequestProperty(key, value);
    				}
    			} catch(JSONException ex){
    				Logger.error("http-request", ex);
    			}
    		}

    		// GET is the connection's default method, so it is only logged here; the connection is
    		// made later, by getResponseCode.
    		if(httpMethod == Types.HttpMethod.kHttpGet){
    			Logger.info("http-request", type + " ("+ count +"): " + urlString);
    		} else if (httpMethod == Types.HttpMethod.kHttpPost){
    			Logger.info("http-request", type + " ("+ count +"): url=" + urlString + ", data=" + data);
    			// Output must be enabled before connect() for the body to be written; a null data
    			// makes getBytes throw, which yields the error response.
    			con.setDoOutput(true);
    			con.setRequestMethod("POST");
    			con.connect();
    			// The body is sent as UTF-8, as the content type says.
    			DataOutputStream out = new DataOutputStream(con.getOutputStream());
    			out.write(data.getBytes("UTF-8"));
    			out.flush();
    			out.close();
    		} else{
    			con.setRequestMethod("HEAD");
    		}

    		responseCode = con.getResponseCode();

    		StringBuilder sentMessage = new StringBuilder(type + " ("+ count +") sent correctly (status=" + responseCode + ", response=");

    		// For error statuses the body comes from the error stream, through
    		// readConnectionData's fallback.
    		byte[] responseData = readConnectionData(con);
    		if(responseData != null){
    			String contentType = con.getContentType();
    			// Text or JSON bodies are logged as UTF-8 text; anything else goes through
    			// Logger.binaryToString.
    			if(contentType != null && (contentType.indexOf("text") != -1 || contentType.indexOf("json") != -1) ){
    				Logger.debug("http-request", sentMessage.toString() + new String(responseData, "UTF-8") + ")");
    			} else{
    				Logger.debug("http-request", sentMessage.toString() + Logger.binaryToString(responseData) + ")");
    			}
    		} else {
    			Logger.debug("http-request", sentMessage.toString() + ")");
    		}

    		return new HttpResponse(responseCode, con.getHeaderFields(), responseData);
    	} catch (Exception ex){
    		Logger.error("http-request", type + " error (" + count + "): " + ex.getMessage());
    		// The status is 0 if the failure came before getResponseCode; otherwise it holds the
    		// status already received.
    		return new HttpResponse(responseCode, null, null);
    	}
    }

    /* Reads an InputStream and returns the data */
    public static byte[] readStreamData(InputStream stream) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			int read;
			// Copies in 16 KB chunks until read returns -1 at end of stream.
			byte[] temp = new byte[16384];
			while ((read = stream.read(temp, 0, temp.length)) != -1) {
				buffer.write(temp, 0, read);
			}
			buffer.flush();
			stream.close();

			return buffer.toByteArray();
		} catch (Exception ex) {
			// Any failure, including a null stream, gives null rather than a partial buffer.
			return null;
		}
	}

    /* Reads an HttpURLConnection and returns the data */
	public static byte[] readConnectionData(HttpURLConnection connection) {
		byte[] data = null;
		try {
			// getInputStream throws for error statuses, such as 404, and then the error stream
			// carries the body. If that is null or unreadable, readStreamData returns null.
			data = readStreamData(connection.getInputStream());
		} catch (Exception ex) {
			try {
				data = readStreamData(connection.getErrorStream());
			} catch (Exception ex1) {
			}
		}

		return data;
	}
	
	/* Return the application shared data path */
	public static String getApplicationSharedDataPath() {
		try {
			// Only a mounted external storage is used; the mkdirs result is not checked, and null
			// is returned when storage is not mounted or a call throws.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sharedDirectory = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getAppId());
				sharedDirectory.mkdirs();
				return sharedDirectory.getAbsolutePath();
			}
		} catch(Exception ex) {}
		return null;
	}
}
