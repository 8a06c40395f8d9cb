package com.ralvidor.magic.analytics;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ralvidor.magic.IAnalyticsTracker;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.NativeUtilities;
import com.ralvidor.magic.PlayerPrefs;
import com.ralvidor.magic.manifest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Singleton tracker; Initialize must run before any event is queued, or events are only logged and
 * lost.
 */
public class AnalyticsAPI implements IAnalyticsTracker
{
	//Private Data Members
	private static ScheduledExecutorService scheduler = null;
	private static AnalyticsAPI _instance = null;
	public final static String MAGIC_ANALYTICS_VERSION = "3.0.0.0";
	
	//If more than this number of custom parameters is sent, some will be lost.
	private final int MAX_CUSTOM_PARAMETERS = 10;
	private final int UPDATE_LOOP_TIME = 100; //milliseconds

	private volatile boolean isPaused = false;
	private EventManager eventManager = null;
    
    //Data Members
	private boolean _initialized;		//Initialized flag
	private volatile long _lastUpdateTimerTime;	//Used to get a delta time between update ticks
	public String flurryAppKey = null;	//The App Key for the Flurry network
	public boolean logEvents = false;  //Passed to the EventManager to log events.

	private boolean _canSendEvents = true;
	
	//Properties
	/**
	 * @return Whether the sending of analytics events is enabled.
	 */
	public boolean getCanSendEvents() { return _canSendEvents; }
	
	/**
	 * Set this if you need to let the user enable or disable the sending of analytics events.
	 * @param canSendEvents
	 */
	public void setCanSendEvents(boolean canSendEvents) { this._canSendEvents = canSendEvents; }
	
	//Marks the first session start after construction as a launch rather than a resume.
	private static boolean _freshLaunch;

	/**
	 * The flag is static, so building a new instance makes the next session start report LAUNCH
	 * again.
	 */
	public AnalyticsAPI()
	{
		_freshLaunch = true;
	}
	
    /**
     * Singleton Instance Construction
     * @return Instance of Analytics
     */
    public static AnalyticsAPI Instance()
    {
        if (_instance == null)
        {
            _instance = new AnalyticsAPI();
            // Registers the singleton with Magic as soon as it is created.
            Magic.setAnalytics(_instance);
        }

        return _instance;
    }
    
    @Override
    public boolean IsInitialized()
    {
    	return _initialized;
    }
    
    //Initialize
	@Override
	public void Initialize()
	{
		manifest gameManifest = Magic.getManifest();
		
		if (gameManifest != null)
		{
			// Manifest values override the defaults, with the current field values as fallbacks.
			flurryAppKey = gameManifest.getValue(String.class, flurryAppKey, "analytics", "flurryAppKey");
			logEvents = gameManifest.getValue(Boolean.class, logEvents, "analytics", "logEvents");
			_canSendEvents = gameManifest.getValue(Boolean.class, _canSendEvents, "analytics", "canSendEvents");
		}

		if (logEvents && ! Magic.isDebugBuild())
		{
			Log.w("Magic.AnalyticsAPI", "Analytics Event Logging is ON in a non-development build!");
		}

		// Initialize analytics "providers"
		initializeFlurry(flurryAppKey);
		
		// Set up the event queue
		eventManager = new EventManager(logEvents);
		eventManager.initialize();
		
		// A nonzero stored length means the last run ended without its session end event, which is
		// sent here.
		int oldSessionLength = 0;
		if (PlayerPrefs.HasKey(EventProperties.PREFSKEY_SESSION_LENGTH))
		{
			oldSessionLength = PlayerPrefs.GetInt(EventProperties.PREFSKEY_SESSION_LENGTH);
		}
		
		//Initialize the session tracker so the playtime trackers can queue up.
		EventProperties.InitializeProperties();
		
		if (oldSessionLength != 0)
		{
			SendSessionEndEvent(oldSessionLength);
		}

		// Fires once while the FirstLaunch key stays in PlayerPrefs, because SendFirstLaunchEvent
		// sets that key.
		if (!PlayerPrefs.HasKey(EventProperties.PREFSKEY_FIRSTLAUNCH))
		{
			SendFirstLaunchEvent();
		}
		
		//Core Behavior
        _initialized = true;
        
        // Must follow setting _initialized, since OnApplicationPause does nothing before then;
        // this opens the LAUNCH session.
        OnApplicationPause(false);

        Runnable updateLoop = new Runnable()
        {
			@Override
			public void run()
			{
				Update();
			}
        };
        
        // On re-initialization, stop the old loop so only one Update thread runs.
        if (scheduler != null)
        	scheduler.shutdown();
        scheduler = Executors.newScheduledThreadPool(1);
        // Update runs every 100 ms on one background thread, first after 100 ms.
        scheduler.scheduleAtFixedRate(updateLoop, UPDATE_LOOP_TIME, UPDATE_LOOP_TIME, TimeUnit.MILLISECONDS);

        // The first Update delta is measured from here.
        _lastUpdateTimerTime = System.currentTimeMillis();

		Log.v("Magic.AnalyticsAPI", " version : " + MAGIC_ANALYTICS_VERSION);
	}
	
	//Sets the A/B group that is attached to events.
	public void SetABGroup(int ABGroupID)
	{
		// Stored as a decimal string, e.g. 7 becomes "7".
		EventProperties.abGroup = String.valueOf(ABGroupID);
	}
	
	/*
	 * Builds an event and queues it on the event manager.
	 */
	@Override
	public void SendAnalyticsEvent(String eventName, String subcategory0,  String subcategory1, String subcategory2, String value, String... customParameters)
	{
		if(Magic.isDebugBuild())
		{
			// Only warns in debug builds; the event is still queued.
			if("iap".equals(eventName))
				Log.e("Magic.Analytics", "IAP_SUCCESS events must use the AnalyticsAPI.SendPurchaseEvent(...) method instead!");
		}
		
		EventProperties e = EventProperties.CreateEvent(eventName, subcategory0, subcategory1, subcategory2, value);
		
		if (customParameters != null && customParameters.length > 0)
		{
			if(Magic.isDebugBuild())
			{
				// Extra parameters only cause a warning, in debug builds only; all are still
				// passed on.
				if(customParameters.length > MAX_CUSTOM_PARAMETERS)
					Log.e("Magic.Analytics", "Too many custom parameters send on " + eventName + " event!  Some might be lost!"); 
			}
			
			e.setCustomParameters(customParameters);
		}
		
		//If the event manager isn't yet initialized, all of this constructed data will be lost and never used.
		if (eventManager != null)
		{
			eventManager.AddEvent(e);
		}
		else
		{
			Log.e("Magic.Analytics", "EventManager is null!");
		}
	}

	/**
	 * Sends a purchase event as a critical event.
	 * @param productId - ID of the purchased item
	 * @param usdPriceForAnalytics - The USD price of the item.
	 * @param transactionTimeInMillis
	 * @param transactionID
	 * @param customParameters
	 */
	@Override
	public void SendPurchaseEvent(String productId, float usdPriceForAnalytics, String transactionTimeInMillis, String transactionID, String... customParameters)
	{
		// Only warns; the purchase is still sent.
		if(NativeUtilities.isNullOrEmpty(transactionID))
			Log.w("Magic.Analytics", "Purchase event transactionID is invalid.");
		
		EventProperties e = EventProperties.CreateEvent("iap", productId, null, null, String.valueOf(usdPriceForAnalytics));
		
		// Layout is [time, transactionID, custom...], e.g. 3 custom parameters give length 5; null
		// gives length 2 and the loop is skipped.
		String[] allParams = new String[(customParameters == null ? 0 : customParameters.length) + 2];
		allParams[0] = transactionTimeInMillis;
		allParams[1] = transactionID;

		for (int i=2; i < allParams.length; i++)
		{
			allParams[i] =  customParameters[i-2];
		}

		e.setCustomParameters(allParams);
		
		// Make sure the event is not discarded or dropped
		if (eventManager != null)
		{
			// CRITICAL so the purchase is not discarded or dropped.
			eventManager.AddEvent(e, EventFlags.CRITICAL);
		}
		else
		{
			Log.e("Magic.Analytics", "EventManager is null!");
		}
	}
	
	/**
	 * Send the Facebook user info event.
	 * @param fbid - Facebook id of the user
	 * @param customParameters
	 */
	public void SendFacebookUserInfoEvent(String fbid, String[] customParameters)
	{
		SendAnalyticsEvent("fbuser", null, null, null, fbid, customParameters);
	}
	
	//Onpause
	@Override
	public void onPause()
	{
		// The guard keeps repeated pause calls from sending more than one session end.
		if (!isPaused)
		{
			isPaused = true;
			OnApplicationPause(true);
		}
	}
		
	//Onresume
	@Override
	public void onResume()
	{
		if (isPaused)
		{
			// Restart timing before unpausing, so paused time is not counted in the next Update delta.
			_lastUpdateTimerTime = System.currentTimeMillis();
			isPaused = false;

			OnApplicationPause(false);
		}
	}

	/**
     * Application Pause
     * @param pauseStatus Pause status
     */
    public void OnApplicationPause(boolean pauseStatus)
    {
        if (_initialized)
        {
            if (pauseStatus)
            {
                SendSessionEndEvent();
            }
            else
            {
                //check if the last session ended without an end event
                int oldSessionLength = 0;
    			if (PlayerPrefs.HasKey(EventProperties.PREFSKEY_SESSION_LENGTH))
    			{
    				oldSessionLength = PlayerPrefs.GetInt(EventProperties.PREFSKEY_SESSION_LENGTH);
    			}
    			if (oldSessionLength != 0)
    			{
    				SendSessionEndEvent(oldSessionLength);
    			}

    			// Only the first start after construction is LAUNCH; later ones are RESUME.
    			SendSessionStartEvent(_freshLaunch);
    			_freshLaunch = false;
            }
        }
    }
    
    public void OnApplicationQuit()
    {
    	if (_initialized)
    	{
    		SendSessionEndEvent();
    	
    	  	// eventManager is set whenever _initialized is true.
    	  	eventManager.SaveQueueNow();
    	}
    }

    //Update Loop
    private void Update()
    {
    	if (!_initialized || isPaused)
    		return;
    	
    	long previousTimerTime = _lastUpdateTimerTime;
    	_lastUpdateTimerTime = System.currentTimeMillis();
    	// Delta in seconds, e.g. 100 ms gives 0.1.
    	EventProperties.UpdateTimeSpans( ((double)(_lastUpdateTimerTime - previousTimerTime)) / EventManager.MILLIS_PER_SECOND);
    	
    	eventManager.Update();
    }
    
    //Send First Launch
    private void SendFirstLaunchEvent()
    {
    	// The key is written before the event is sent, so a crash after this does not repeat it.
    	PlayerPrefs.SetString(EventProperties.PREFSKEY_FIRSTLAUNCH, "firstlaunch");
    	
    	EventProperties e = EventProperties.CreateEvent("fl", null, null, null, null);
    	eventManager.AddEvent(e, EventFlags.CRITICAL);

    	// true forces the flush now instead of only when needed.
    	eventManager.FlushEvents(true);
    }
    
    //Send Session Start
    private void SendSessionStartEvent(boolean launch)
    {
    	String type = "LAUNCH";
    	
    	if (!launch)
    		type = "RESUME";
    	
    	EventProperties.ResetSessionLength();
    	
    	EventProperties e = EventProperties.CreateEvent("sess", type, null, null, null);
    	eventManager.AddEvent(e);

    	//Check to see if we need to send a flush
    	eventManager.FlushEvents();
    }
    
    //Send Session Stop Event with the current session length
    private void SendSessionEndEvent()
    {
    	SendSessionEndEvent((int)EventProperties.sessionLength);
    }
    
    //Send Session Stop Event
    private void SendSessionEndEvent(int oldSessionLength)
    {
    	// A zero length sends nothing and leaves the stored length in place.
    	if(oldSessionLength != 0)
    	{
	    	EventProperties e = EventProperties.CreateEvent("esess", null, null, null, Integer.toString(oldSessionLength));
	    	eventManager.AddEvent(e);
	    	//Flush immediately
	    	eventManager.FlushEvents(true);
	    	
	    	// Cleared after sending, so the next start does not resend this length.
	    	EventProperties.DeleteSessionLength();
    	}
    }
    
    
	/**
	 * Starts Flurry with the given key. Flurry stays disabled if the key is null or empty.
	 * @param apiKey The Flurry API key.
	 */
	public void initializeFlurry(String apiKey)
	{
		if (NativeUtilities.isNullOrEmpty(apiKey))
		{
			Log.d("Magic.AnalyticsAPI", "Flurry disabled because the flurry api key is null or empty.!");
		}
		else
		{
			// Needs Magic.getActivity(); Flurry's own logging is off.
			new FlurryAgent.Builder().withLogEnabled(false).build(Magic.getActivity(), apiKey);
		}
	}
}
