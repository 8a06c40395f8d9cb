package com.pelmevex.android.viewability;

import com.integralads.avid.library.pelmevex.session.AvidAdSessionManager;
import com.integralads.avid.library.pelmevex.session.AvidManagedVideoAdSession;
import com.integralads.avid.library.pelmevex.session.AvidVideoAdSession;
import com.integralads.avid.library.pelmevex.session.ExternalAvidAdSessionContext;
import com.pelmevex.android.core.AdViewActivity;

/**
 * Utilities to configure the integral ad viewability sdk
 * 
 */
public class iAS {

	/** Instance of AvidManagedVideoAdSession */
	private AvidManagedVideoAdSession avidManagedVideoAdSession;

	/** Instance of AvidVideoAdSession */
	private AvidVideoAdSession avidVideoAdSession;

	/** Instance of AdViewActivity */
	private AdViewActivity adViewActivity;

	/** Denotes whether integral ads tracking is enabled */
	private boolean isEnabled;

	/** Denotes if native video ad format is enabled */
	private boolean isNativeVideo;

	/** Denotes whether video start event is triggered or not */
	private boolean videoStarted;

	/**
	 * Constructor initiating instance with AdViewActivity object
	 * 
	 * @param adViewActivity
	 *            activity hosting the ad view
	 * @param isNativeVideo
	 *            denotes whether we are on native video or not
	 */
	public iAS(AdViewActivity adViewActivity, boolean isNativeVideo) {
		super();
		this.adViewActivity = adViewActivity;
		this.isNativeVideo = isNativeVideo;
	}

	/**
	 * Stores whether integral ad viewability tracking is enabled
	 * 
	 * @param isEnabled
	 *            value whether ad viewability has enabled or not
	 * @return status of ad viewability
	 */
	public boolean isiASEnabled(boolean isEnabled) {
		// This flag gates every later record and stop call, so nothing is reported until
		// startiASSession has run with true.
		this.isEnabled = isEnabled;
		return this.isEnabled;
	}

	/**
	 * Method helps to initiate an integral ad viewability session based on the
	 * video format being used
	 * 
	 * @param isiASEnabled
	 *            flag which needs to be seen to check and start an ad viewability
	 *            session
	 */
	public void startiASSession(boolean isiASEnabled) {
		if (isiASEnabled(isiASEnabled)) {
			final ExternalAvidAdSessionContext avidAdSessionContext = new ExternalAvidAdSessionContext(
					"1.8.2003", true);
			// Native video gets a managed session, created on the web view's queue, that records
			// loaded and started at once. Other formats get a plain video session, created
			// synchronously, whose deferred listener is used by recordOptIn.
			if (isNativeVideo) {
				adViewActivity.getWebView().post(new Runnable() {
					public void run() {
						avidManagedVideoAdSession = AvidAdSessionManager
								.startAvidManagedVideoAdSession(adViewActivity
										.getApplicationContext(),
										avidAdSessionContext);
						avidManagedVideoAdSession
								.registerAdView(adViewActivity.getWebView(),
										adViewActivity);
						avidManagedVideoAdSession
								.getAvidVideoPlaybackListener()
								.recordAdLoadedEvent();
						avidManagedVideoAdSession
								.getAvidVideoPlaybackListener()
								.recordAdStartedEvent();
					}
				});
			} else {
				avidVideoAdSession = AvidAdSessionManager
						.startAvidVideoAdSession(adViewActivity,
								avidAdSessionContext);
				avidVideoAdSession.registerAdView(adViewActivity.getWebView(),
						adViewActivity);
				// The layout is reported as a friendly obstruction so it is not counted as
				// covering the ad.
				avidVideoAdSession.registerFriendlyObstruction(adViewActivity
						.getRelativeLayout());
			}
		}
	}

	/** Records the ready event on the deferred video ad session */
	public void recordOptIn() {
		if (isEnabled) {
			adViewActivity.runOnUiThread(new Runnable() {
				public void run() {
					// In native mode this session is never created, so the ready event only
					// reaches non-native sessions.
					if (avidVideoAdSession != null) {
						avidVideoAdSession.getAvidDeferredAdSessionListener()
								.recordReadyEvent();
					}
				}
			});
		}
	}

	/** Stops integral ad viewability session based on the video fomat used */
	public void stopiASSession() {
		if (isEnabled) {
			if (isNativeVideo) {
				// Stopped, user-close and end run in one posted task in that order, so no event
				// follows the end of the session.
				adViewActivity.getWebView().post(new Runnable() {
					public void run() {
						avidManagedVideoAdSession.getAvidVideoPlaybackListener()
								.recordAdStoppedEvent();
						avidManagedVideoAdSession.getAvidVideoPlaybackListener()
								.recordAdUserCloseEvent();
						avidManagedVideoAdSession.endSession();
					}
				});
			} else {
				adViewActivity.getWebView().post(new Runnable() {
					public void run() {
						if (avidVideoAdSession != null) {
							avidVideoAdSession.endSession();
						}
					}
				});
			}
		}
	}

	/** Method to record resume event during native video formats */
	public void iASResumeEvent() {
		// Like the other native events, this one is posted to the web view, so it runs after the
		// session-creation task that startiASSession posted.
		if (isEnabled && isNativeVideo) {
			adViewActivity.getWebView().post(new Runnable() {
				public void run() {
					avidManagedVideoAdSession.getAvidVideoPlaybackListener()
							.recordAdPlayingEvent();
				}
			});
		}
	}

	/** Notifies ad viewability session sdk about the pause event */
	public void iASPauseEvent() {
		if (isEnabled && isNativeVideo) {
			adViewActivity.getWebView().post(new Runnable() {
				public void run() {
					if (avidManagedVideoAdSession
							.getAvidVideoPlaybackListener() != null) {
						avidManagedVideoAdSession.getAvidVideoPlaybackListener()
								.recordAdPausedEvent();
					}
				}
			});
		}
	}

	/**
	 * Method notifies the ad viewability session when video has started play back
	 * in native formats
	 */
	public void iAsVideoStartedEvent() {
		// videoStarted is never reset, so the video-start event is recorded at most once per
		// instance.
		if (isEnabled && !videoStarted && isNativeVideo) {
			videoStarted = true;
			adViewActivity.getWebView().post(new Runnable() {
				public void run() {
					avidManagedVideoAdSession.getAvidVideoPlaybackListener()
							.recordAdVideoStartEvent();
				}
			});
		}
	}

	/** Method records that a click has happened on native video formats */
	public void iASClickEvent() {
		if (isEnabled && isNativeVideo) {
			adViewActivity.getWebView().post(new Runnable() {
				public void run() {
					avidManagedVideoAdSession.getAvidVideoPlaybackListener()
							.recordAdClickThruEvent();
				}
			});
		}
	}

	/** Records complete event for native video */
	public void iASCompletionEvent() {
		if (isEnabled && isNativeVideo) {
			adViewActivity.getWebView().post(new Runnable() {
				public void run() {
					avidManagedVideoAdSession.getAvidVideoPlaybackListener()
							.recordAdCompleteEvent();
				}
			});
		}
	}
}
