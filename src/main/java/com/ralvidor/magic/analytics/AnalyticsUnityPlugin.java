package com.ralvidor.magic.analytics;

public class AnalyticsUnityPlugin
{
	private static AnalyticsUnityPlugin sInstance;

    public static AnalyticsUnityPlugin instance()
    {
        if (sInstance == null) {
            sInstance = new AnalyticsUnityPlugin();
        }
        return sInstance;
    }
    
    /**
	 * Starts Flurry with the given key. Flurry stays disabled if the key is null or empty.
	 * @param apiKey The Flurry API key.
	 */
	public static void initializeFlurry(final String apiKey)
	{
			// Creates and registers the AnalyticsAPI singleton if none exists yet.
			AnalyticsAPI.Instance().initializeFlurry(apiKey);
	}
}
