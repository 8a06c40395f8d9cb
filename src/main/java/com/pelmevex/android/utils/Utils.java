/*
 * Stateless helpers for string validity, connectivity and storage state, time values, and pulling
 * a value out of an ad response, read from a JSON payload when one was parsed or by regular
 * expression from the raw text otherwise.
 */
package com.pelmevex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * False for null, whitespace-only text and the exact text null; the null comparison is made on
	 * the untrimmed string, so " null" counts as valid.
	 */
	public static boolean isValidString(String string) {
		return (string != null && string.trim().length() != 0 && string
				.compareTo("null") != 0);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network at all, not only when one exists but is
		// disconnected.
		return (activeNetwork != null && activeNetwork.isConnected());
	}
	
	public static String convertStreamToString(InputStream is) {
	    // The \A delimiter matches only at input start, so the first token is the whole stream; an
	    // empty stream yields the empty string. The stream is left open for the caller to close.
	    Scanner s = new Scanner(is).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	/**
	 * Returns null when the text does not parse as a JSON object, so callers use a null result to
	 * mean plain text.
	 */
	public static JSONObject isReponseJSON(String HTML) {
		JSONObject json = null;
		try {

			json = new JSONObject(HTML);

		} catch (JSONException jso) {
		}

		return json;
	}
	
	public static String getStringFromAdResponse(String HTML,JSONObject payload,String regEx,String jsonKey){
		String returnValue=null;
		// A null payload selects regex group 1 over the raw text; otherwise the JSON key is read,
		// and a JSON error yields null.
		if(payload==null){
			returnValue=getRegEx(HTML, regEx,1);
		}else{
			try {
				returnValue=getStringFromJSONNode(payload, jsonKey);
			} catch (JSONException e) {
				
			}
		}
		
		return returnValue;
	}
	
	
	public static String getRegEx(String HTML, String regEx,int group) {
		String returnValue = null;
		if (HTML != null) {
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(HTML);
			// Only the first match is used; a group number beyond the pattern's groups throws
			// IndexOutOfBoundsException.
			if (matcher.find()) {
				returnValue= matcher.group(group);
			}
		}
		return returnValue;
	}

	

	public static String getStringFromJSONNode(JSONObject json, String key)
			throws JSONException {
		String returnValue = null;
		if (json != null && json.has(key)) {
			returnValue = json.getString(key);
		}
		return returnValue;
	}
	
	public static boolean isSdCardPresent(){
		boolean isSdCardPresent = false;
		// Only the fully mounted state counts, so read-only external storage reports false.
		if (Environment.getExternalStorageState().equals(
		        Environment.MEDIA_MOUNTED)) {
			isSdCardPresent = true;
		}
		
		return isSdCardPresent;
	}
	
	public static String getTimeStamp(){
		return new SimpleDateFormat().format(new Date());
	}
	
	public static String getEpochTime(){
		// Integer division drops the milliseconds; for example, 1,500,999 ms becomes "1500".
		long unixTime = System.currentTimeMillis() / 1000L;
		return Long.toString(unixTime);
	}
	
	public static boolean isValidURL(String urlStr) {
	    boolean isValid = false;
	    try {
	        // Only the URL constructor's syntax check is applied; an unknown protocol also gives
	        // false.
	        new URL(urlStr);
	        isValid = true;
	    } catch (MalformedURLException e) {
	    }
	    return isValid;
	}
	
}
