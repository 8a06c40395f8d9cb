package com.ralvidor.magic.analytics;

import com.ralvidor.darkmatter.JSONHelper;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.NativeUtilities;
import com.ralvidor.magic.PlayerPrefs;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Snapshot of one analytics event; instance fields are filled once by CreateEvent, while the
 * static fields hold state shared by the whole session.
 */
public class EventProperties
{
	public static final String PREFSKEY_FIRSTLAUNCH = "Ralvidor.Libraries.Magic.Analytics.FirstLaunch";
	
	public static final String PREFSKEY_TIME_DIFF = "Ralvidor.Libraries.Magic.Analytics.TimeDiff";
	
	public static final String PREFSKEY_TIME_IN_GAME = "Ralvidor.Libraries.Magic.Analytics.TimeInGame";
	public static final String PREFSKEY_SESSION_LENGTH = "Ralvidor.Libraries.Magic.Analytics.SessionLength";
	
	/**
	 * Seconds added to the device clock in seconds to give server-relative timestamps; persisted
	 * as an int, so fractions are lost on the next launch.
	 */
	private static double serverToDeviceTimeDifference;
	
	private String mid; // Ralvidor id
	private String api; // api version
	private String pid; // Platform id
	private String did; // Device id
	private String os;
	private String d; // Device string
	private String a; // Game id
	private String ver;
	private String c; // Country code
	private String lg;
	public static String abGroup;
	private String ab;
	
	private String uid;
	public static String sessionID;
	private String sid;
	
	private String tz; // Time zone
	
	private String ts; // Time stamp
	private String tig; // Time in game
	
	private List<String> ut;
	
	private String n; // Event name
	private String st1; // Category
	private String st2; // Subcategory
	private String st3; // Sub subcategory
	private String v; // Value
	
	private List<String> cp; // Custom parameters

	public static double sessionLength; // time that the current session has lasted
	public static double timeInGame; // total time for all sessions and new ones
	
	/**
	 *  Get the Ralvidor Id
	 * @return the Ralvidor ID
	 */
	public String getRalvidorID() {
		return this.mid;
	}
	
	/**
	 *  Set the Ralvidor ID
	 * @param newId the new ID
	 */
	public void setRalvidorID(String newId) {
		this.mid = newId;
	}
	
	/**
	 * Get the event name
	 * @return the event name
	 */
	public String getName() {
		return n;
	}
	
	/**
	 * Set custom additional parameters to log
	 * @param customParams
	 */
	public void setCustomParameters(String[] customParams){
		// Arrays.asList gives a fixed-size view backed by the array, so later writes to the array
		// show up in the parameters.
		setCustomParameters(Arrays.asList(customParams));
	}
	
	public void setCustomParameters(List<String> customParams){
		// Keeps the caller's list itself, not a copy.
		this.cp = customParams;
	}
	
	/**
	 * Get the event timestamp
	 * @return the time stamp
	 */
	public String getTimeStamp(){
		return ts;
	}
	
	/**
	 * Set the time stamp
	 * @param timeStamp
	 */
	public void setTimeStamp(String timeStamp){
		this.ts = timeStamp;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		return "[EventProperties: " + JSONHelper.Dump(this, false, true) + "]";
	}
	
	/**
	 * Only the identity and session fields; event-specific fields (ts, tig, n, st1-st3, v, cp) are
	 * left out. Keys match the field names.
	 */
	public Map<String,Object> GetUserData(){
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("mid", mid);
		data.put("api", api);
		data.put("pid", pid);
		data.put("did", did);
		data.put("os", os);
		data.put("d", d);
		data.put("a", a);
		data.put("ver", ver);
		data.put("c", c);
		data.put("lg", lg);
		data.put("ab",ab);
		data.put("uid", uid);
		data.put("sid", sid);
		data.put("tz", tz);
		data.put("ut", ut);
		return data;
	}
	
	/**
	 * Create a new event instance
	 * @param name the event name
	 * @param cat The category
	 * @param subcat The subcategory
	 * @param subsubcat The sub subcategory
	 * @param value The event value
	 * @return A new event with properties
	 */
	public static EventProperties CreateEvent(String name, String cat, String subcat, String subsubcat, String value)
	{
		EventProperties e = new EventProperties();
		
		e.mid = Magic.getRalvidorID();
		e.api = "3.0.0.0";
		e.pid = EventProperties.getCurrentPlatformID();
		e.did = Magic.getDeviceID();
		e.os = EventProperties.getDeviceOS();
		e.d = EventProperties.getDeviceString();
		e.a = Magic.getGameID();
		e.ver = Magic.getGameVersion();
		e.c = EventProperties.getCountryCode();
		e.lg = EventProperties.getLanguage();
		// Copies the static value at creation, so later changes to abGroup or sessionID do not
		// affect events already built.
		e.ab = EventProperties.abGroup;

		e.uid = Magic.getUserID();
		// Null until InitializeProperties has run.
		e.sid = EventProperties.sessionID;
		e.tz = EventProperties.getTimeZone();
		// Example: a device clock of 1,700,000,000,500 ms is 1,700,000,000.5 s; with a difference
		// of 30 this gives "1700000030" after truncation.
		e.ts = getServerRelativeTimestamp();
		e.tig = getTimeInGame();
		e.n = name;
		e.st1 = cat;
		e.st2 = subcat;
		e.st3 = subsubcat;
		e.v = value;
		e.ut = Magic.getManifest().getUsertypes();
		
		return e;
	}
	
	/**
	 * Initializes properties.
	 */
	public static void InitializeProperties()
	{
		sessionLength = 0;
		// Restored from an int, so any fraction from the previous session is dropped.
		if(PlayerPrefs.HasKey(PREFSKEY_TIME_IN_GAME) == true) {			
			timeInGame = PlayerPrefs.GetInt(PREFSKEY_TIME_IN_GAME);
		} else {
			timeInGame = 0;
		}
		// Each call starts a new random session id.
		sessionID = UUID.randomUUID().toString();
		
		if(PlayerPrefs.HasKey(PREFSKEY_TIME_DIFF) == true) {
			serverToDeviceTimeDifference = PlayerPrefs.GetInt(PREFSKEY_TIME_DIFF);
		} else {
			serverToDeviceTimeDifference = 0;
		}
	}
	
	/**
	 * Updates the session length and time in game.
	 * @param deltaTime
	 */
	public static void UpdateTimeSpans(double deltaTime)
	{
		// Session length only accumulates while its key exists. After DeleteSessionLength it stays
		// frozen until ResetSessionLength writes the key again.
		if(PlayerPrefs.HasKey(PREFSKEY_SESSION_LENGTH) == true) {
			sessionLength += deltaTime;
			PlayerPrefs.SetInt(PREFSKEY_SESSION_LENGTH, (int)sessionLength);
		}
		
		timeInGame += deltaTime;	
		// Memory keeps the fractional total, but storage truncates it on every call.
		PlayerPrefs.SetInt(PREFSKEY_TIME_IN_GAME, (int)timeInGame);
	}
	
	/**
	 * Resets session length to 0 and resets in preferences.
	 */
	public static void ResetSessionLength()
	{
		sessionLength = 0;
		PlayerPrefs.SetInt(PREFSKEY_SESSION_LENGTH, (int)sessionLength);
	}
	
	/**
	 * Delete session length key from preferences.
	 */
	public static void DeleteSessionLength()
	{
		PlayerPrefs.DeleteKey(PREFSKEY_SESSION_LENGTH);
	}

	/**
	 * Sets the time difference between device and server
	 * @param newDiff
	 */
	public static void setTimeDifference(double newDiff){
		serverToDeviceTimeDifference = newDiff;		
		// Stored truncated toward zero, e.g. 12.7 is restored as 12 on the next launch.
		PlayerPrefs.SetInt(PREFSKEY_TIME_DIFF, (int)serverToDeviceTimeDifference);
	}
	
	/**
	 * Get the Time difference
	 * @return  the Time difference
	 */
	public static double getTimeDifference()
	{
		return serverToDeviceTimeDifference;
	}
	
	private static String getCurrentPlatformID()
	{
		String platformID;
		// Only the Google Play and Android emulator ids are produced here.
		if(NativeUtilities.isSimulator() == true) {
			platformID = Integer.toString(PlatformID.ANDROID_EMULATOR.getNumVal());
		} else {
			platformID = Integer.toString(PlatformID.GOOGLE_PLAY.getNumVal());
		}
		return platformID;
	}
	
	private static String getDeviceOS()
	{
		return NativeUtilities.getDeviceOS();
	}
	
	private static String getDeviceString()
	{
		return NativeUtilities.getDeviceString();
	}
	
	private static String getCountryCode()
	{
		return NativeUtilities.getCountryCode();
	}
	
	private static String getLanguage()
	{
		return NativeUtilities.getLanguage();
	}
	
	private static String getTimeInGame()
	{
		// Cast truncates toward zero, so 59.9 becomes "59".
		return Long.toString((long)timeInGame);
	}
	
	private static String getTimeZone()
	{
		// Pattern "Z" formats the offset as sign plus four digits, e.g. "-0500".
		SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(new Date());
	}
	
	private static String getServerRelativeTimestamp()
	{
		return Long.toString((long)(new Date().getTime() / 1000.0  + serverToDeviceTimeDifference));
	}
}
