/*
 * Queues analytics events, saves them to player prefs, and posts them in batches to an HTTP
 * endpoint on a background thread. AddEvent drops older replaceable duplicates and, when the queue
 * is full, evicts the first non-critical event. Update, called repeatedly by the host, starts a
 * flush on event count, elapsed interval or a scheduled retry time, and writes the queue when it
 * is marked dirty. A flush sends a leading run of events that share type and URL, places a freeze
 * marker after them, and removes them only when the response is handled; otherwise it pushes the
 * retry time back exponentially. Manifest check results set the limits, URL, exclude filter and
 * server time offset, or switch tracking off.
 */
package com.ralvidor.magic.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.ralvidor.darkmatter.JSONHelper;
import com.ralvidor.magic.Magic;
import com.ralvidor.magic.ManifestDelegate;
import com.ralvidor.magic.NativeUtilities;
import com.ralvidor.magic.PlayerPrefs;
import com.ralvidor.magic.manifest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManager
  implements ManifestDelegate
{
  /**
   * String.getBytes with this charset replaces any non-ASCII character with the charset's
   * replacement byte, so the body has one byte per character and Content-Length matches
   * postData.length.
   */
  private final Charset POST_CHARSET = Charset.forName("US-ASCII");
  private final int MAX_QUEUE_SIZE_DEFAULT = 255;

  /**
   * Length in characters above which debug builds log an event's JSON in IsEventValid; longer
   * events are still accepted.
   */
  private final int VERY_LARGE_JSON_SIZE = 1000;
  private final int NUM_EVENTS_TO_TRIGGER_FLUSH_DEFAULT = 10;
  private final int MAX_NUM_EVENTS_TO_SEND_DEFAULT = 20;
  /**
   * Seconds; Update multiplies by MILLIS_PER_SECOND, so the default waits 300000 ms after the last
   * flush start.
   */
  private final int TIME_INTERVAL_TO_TRIGGER_FLUSH_DEFAULT = 300;
  /**
   * Seconds per backoff slot; after n consecutive failures the retry time moves by (2^n - 1)
   * slots.
   */
  private final int EXPONENTIAL_BACKOFF_TIMESLOT_DEFAULT = 10;

  private final String SAVED_QUEUE_KEY = "Ralvidor.Libraries.Magic.Analytics.PendingEvents";
  private final String SAVED_QUEUE_VERSION_KEY = "Ralvidor.Libraries.Magic.Analytics.PendingEvents.Version";
  private final String LAST_BREAKING_CHANGES_INTRODUCED = "2.0.0.0";

  /**
   * Seconds; SetTimeDifference shifts queued timestamps only when the offset changes by at least
   * this much.
   */
  private final int SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM_DEFAULT = 900;
  private final String ANALTICS_URL_DEFAULT = "https://magic-analytics.ralvidor.com/v2/magic.php";
  /**
   * These statics are assigned only in CheckCompletedEventHandler and are shared by every
   * instance; until a manifest result sets them they are 0, so AddEvent rejects every event and
   * Update treats any non-empty queue as enough to flush.
   */
  private static int NUM_EVENTS_TO_TRIGGER_FLUSH;
  private static int TIME_INTERVAL_TO_TRIGGER_FLUSH;
  private static int MAX_NUM_EVENTS_TO_SEND;
  private static int MAX_QUEUE_SIZE;
  private static int EXPONENTIAL_BACKOFF_TIMESLOT;
  private static int SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM;

  /**
   * Holds a CopyOnWriteArrayList once LoadQueue has run, so the flush thread iterates a snapshot
   * while the caller thread adds or removes; it is null before initialize.
   */
  private List<MagicEvent> pendingEvents;
  private List<String> eventExcludes;
  /**
   * Set before the flush thread starts and cleared at the end of FlushEventsRoutine, so only one
   * flush runs at a time.
   */
  private volatile boolean flushing = false;
  /**
   * Both times are in epoch milliseconds, and -1 means unset; a positive timeOfNextFlush is a
   * scheduled retry that Update checks before the count and interval triggers.
   */
  private long timeOfLastFlush = -1L;
  private long timeOfNextFlush = -1L;

  private String analyticsURL;

  private boolean verboseLogging = false;

  /**
   * Consecutive failed posts; reset to 0 on success and used as the backoff exponent.
   */
  private int networkFailures;

  /**
   * Set by SaveQueueLater and consumed by Update, so the queue is written on the caller thread.
   */
  private boolean dirty = false;

  private boolean _trackingEvents = true;

  public static final long MILLIS_PER_SECOND = 1000L;

  public boolean getTrackingEvents()
  {
    return this._trackingEvents;
  }

  public void setTrackingEvents(boolean value)
  {
    // Only the switch from on to off clears the queue and the saved data; turning tracking back on
    // does not restore them.
    if ((this._trackingEvents) && (!value))
    {
      this.pendingEvents.clear();
      ClearSave();
      AnalyticsAPI.Instance().setCanSendEvents(false);
    }
    this._trackingEvents = value;
  }

  public EventManager()
  {
    this(false);
  }

  public EventManager(boolean logVerbosely)
  {
    this.verboseLogging = logVerbosely;
  }

  public void initialize()
  {
    // The queue must load before the manifest result is applied, so that FilterEventQueue acts on
    // the saved events; the delegate then receives later checks.
    LoadQueue();
    CheckCompletedEventHandler(Magic.getManifest(), false, null, false);
    Magic.getManifest().addDelegate(this);
  }

  public boolean AddEvent(MagicEvent e)
  {
    boolean retval;
    if (!this._trackingEvents)
    {
      retval = false;
    }
    else
    {
      retval = true;

      // Keeps only the newest replaceable event per type and URL; i-- offsets the shift after a
      // removal so the next element is not skipped.
      if (e.eventFlags.contains(EventFlags.REPLACEABLE)) {
        for (int i = 0; i < this.pendingEvents.size(); i++)
        {
          MagicEvent old = this.pendingEvents.get(i);
          if ((old.type == e.type) && (old.url.equals(e.url)) && (old.eventFlags.contains(EventFlags.REPLACEABLE)))
          {
            this.pendingEvents.remove(old);
            i--;
          }
        }
      }

      // Example with a limit of 255, a full queue and the first two events critical: the third is
      // removed; if every event is critical, the one at index 0 goes.
      while ((this.pendingEvents.size() >= MAX_QUEUE_SIZE) && (MAX_QUEUE_SIZE > 0))
      {
        MagicEvent eventToDelete = null;
        for (MagicEvent me : this.pendingEvents)
        {
          if (me.eventFlags.contains(EventFlags.CRITICAL))
            continue;
          eventToDelete = me;
          break;
        }
        if (eventToDelete == null) {
          eventToDelete = this.pendingEvents.get(0);
        }

        if (this.verboseLogging) {
          Log.w("Magic.Analytics.EvtMgr", new StringBuilder().append("Max event queue size reached, tossing event: ").append(eventToDelete.type).append("\n").append(eventToDelete.eventProps).toString());
        }

        this.pendingEvents.remove(eventToDelete);
      }

      // This fails only when MAX_QUEUE_SIZE is 0 or below, because the loop above then does not
      // run.
      if (this.pendingEvents.size() < MAX_QUEUE_SIZE)
      {
        if (this.verboseLogging)
        {
          String eventPropsString = "";
          if (e.eventProps != null) {
            eventPropsString = new StringBuilder().append("\n").append(e.eventProps.toString()).toString();
          }

          Log.w("Magic.Analytics.EvtMgr", new StringBuilder().append("Adding event: ").append(e.type.toString()).append(eventPropsString).toString());
        }

        this.pendingEvents.add(e);

        // The queue is only marked dirty here; the next Update writes it.
        SaveQueueLater();
      }
      else
      {
        Log.e("Magic.Analytics.EvtMgr", new StringBuilder().append("Failed to add event: ").append(e.type.toString()).append(" - queue is at critical capacity.").toString());
        retval = false;
      }
    }

    return retval;
  }

  public boolean AddEvent(EventProperties eventProps)
  {
    return AddEvent(eventProps, EventFlags.NORMAL);
  }

  /**
   * Builds the event with the analytics URL current at this moment, and returns true once the
   * event is valid even if AddEvent then rejects it.
   */
  public boolean AddEvent(EventProperties eventProps, EventFlags eventFlags)
  {
    boolean retval;
    if (!this._trackingEvents)
    {
      retval = false;
    }
    else
    {
      retval = false;

      if (IsEventValid(eventProps))
      {
        MagicEvent newEvent = MagicEvent.CreateAnalyticsEvent(this.analyticsURL, eventProps, eventFlags);
        AddEvent(newEvent);
        retval = true;
      } else if (this.verboseLogging) {
        Log.w("Magic.Analytics.EvtMgr", "Event is invalid, tossing new event.");
      }
    }

    return retval;
  }

  public void FlushEvents()
  {
    FlushEvents(false);
  }

  public void FlushEvents(boolean addBreak)
  {
    if (addBreak) {
      // A break marker ends the batch at that point, so events queued after it go in a later
      // request.
      AddEvent(MagicEvent.CreateBreakMarker());
    }

    // Without events or send permission nothing happens, and without a manifest the call is
    // ignored.
    if ((this.pendingEvents.size() > 0) && (AnalyticsAPI.Instance().getCanSendEvents()))
    {
      if (!this.flushing)
      {
        if (Magic.getManifest().hasManifest())
        {
          this.flushing = true;
          // Clears any scheduled retry because this flush replaces it.
          this.timeOfNextFlush = -1L;
          this.timeOfLastFlush = System.currentTimeMillis();

          StartCoroutine(new Runnable()
          {
            @Override
            public void run()
            {
              EventManager.this.FlushEventsRoutine();
            }
          });
        } else {
          return;
        }
      } else {
        // A flush is already running, so this schedules the next one for now, and Update starts it
        // once flushing clears.
        this.timeOfNextFlush = System.currentTimeMillis();
      }
    }
  }

  public void Update()
  {
    boolean flush = false;

    // A scheduled retry time takes precedence: while one is set, the count and interval triggers
    // are ignored. The interval trigger applies only after a first flush, because timeOfLastFlush
    // starts at -1.
    if ((this.pendingEvents.size() > 0) && (!this.flushing))
    {
      if (this.timeOfNextFlush > 0L) {
        if (System.currentTimeMillis() > this.timeOfNextFlush) {
          flush = true;
        }
      } else if ((this.pendingEvents.size() >= NUM_EVENTS_TO_TRIGGER_FLUSH) ||
        ((this.timeOfLastFlush > 0L) && (System.currentTimeMillis() > this.timeOfLastFlush + TIME_INTERVAL_TO_TRIGGER_FLUSH * MILLIS_PER_SECOND))) {
        flush = true;
      }
    }

    if (flush) {
      FlushEvents();
    }

    if (this.dirty)
      SaveQueueNow();
  }

  public void SaveQueueLater()
  {
    this.dirty = true;
  }

  public void SaveQueueNow()
  {
    // DISPOSABLE events are never saved. The dirty flag clears even when tracking is off and
    // nothing is written.
    if (this._trackingEvents)
    {
      List<MagicEvent> eventsToSave = new ArrayList<MagicEvent>();

      for (MagicEvent me : this.pendingEvents)
      {
        if (!me.eventFlags.contains(EventFlags.DISPOSABLE)) {
          eventsToSave.add(me);
        }
      }
      PlayerPrefs.SetString(SAVED_QUEUE_KEY, JSONHelper.Dump(eventsToSave));

      PlayerPrefs.SetString(SAVED_QUEUE_VERSION_KEY, "3.0.0.0");
    }

    this.dirty = false;
  }

  private void FlushEventsRoutine()
  {
    List<MagicEvent> eventsToSend = new ArrayList<MagicEvent>();

    boolean flushAgain = false;

    MagicEvent breakMarker = null;
    MagicEvent firstEvent = null;
    MagicEvent freezeMarker = null;

    int freezeLoc = 0;

    // Scans from the front. The batch stops before a break or freeze marker, a change of type or
    // URL, or MAX_NUM_EVENTS_TO_SEND events; for example [A@u1, A@u1, B] sends two A events and
    // sets flushAgain.
    for (MagicEvent me : this.pendingEvents)
    {
      if (firstEvent == null) {
        firstEvent = me;
      }

      if (me.type == MagicEventType.BREAK_MARKER)
      {
        flushAgain = true;
        breakMarker = me;
        break;
      }
      if (me.type == MagicEventType.FREEZE_MARKER)
      {
        flushAgain = true;
        freezeMarker = me;
        break;
      }

      if ((firstEvent.type != me.type) || (!TextUtils.equals(firstEvent.url, me.url)) || (eventsToSend.size() >= MAX_NUM_EVENTS_TO_SEND))
      {
        flushAgain = true;
        break;
      }

      eventsToSend.add(me);

      // Counts the events in the batch, which is the index just after the batch, where the freeze
      // marker goes.
      ++freezeLoc;
    }

    // The queue may have been emptied on another thread since the flush was started.
    if (firstEvent == null) {
      this.flushing = false;
      return;
    }

    HttpURLConnection con = null;
    String postDataString = null;
    byte[] postData = null;
    String error = null;

    // Only analytic events lead to a request; all events in the batch share the first event's URL,
    // or the configured URL when that is null.
    if (firstEvent.type == MagicEventType.ANALYTIC)
    {
      List<EventProperties> analyticEvents = new ArrayList<EventProperties>();
      for (MagicEvent me : eventsToSend) {
        analyticEvents.add(me.eventProps);
      }

      Map<String, Object> requestData = constructRequestData(analyticEvents);
      postDataString = JSONHelper.Dump(requestData, false, true);
      postData = postDataString.getBytes(this.POST_CHARSET);
      try {
        URL urlObj = new URL(firstEvent.url != null ? firstEvent.url : this.analyticsURL);

        con = (HttpURLConnection)urlObj.openConnection();

        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Content-Length", Integer.toString(postData.length));
      } catch (Exception ex) {
        error = ex.toString();
        ex.printStackTrace();
      }

      // The freeze marker bounds the backward scans in SetRalvidorID and SetTimeDifference, so
      // they change only events queued after the batch in flight. A marker left by a failed
      // attempt ends the next batch and is reused.
      if (freezeMarker == null) {
        freezeMarker = MagicEvent.CreateFreezeMarker();

        this.pendingEvents.add(freezeLoc, freezeMarker);

        SaveQueueLater();
      }
    }
    else if ((firstEvent.type == MagicEventType.BREAK_MARKER) || (firstEvent.type == MagicEventType.FREEZE_MARKER))
    {
      // A leading marker is dropped. Because flushing is still true, FlushEvents only schedules
      // the next flush for now.
      this.pendingEvents.remove(firstEvent);

      SaveQueueLater();

      FlushEvents();
    }

    // A connection exists only for an analytic batch whose URL opened, so marker-only passes skip
    // the network entirely.
    if (con != null) {
      try {
        DataOutputStream outputStream = new DataOutputStream(con.getOutputStream());

        if (postData != null) outputStream.write(postData);
        outputStream.flush();
        outputStream.close();

        // An error status fails the post, so the batch stays queued.
        if (con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
          error = new StringBuilder().append("HTTP ").append(con.getResponseCode()).toString();
      }
      catch (Exception e)
      {
        error = e.toString();
        e.printStackTrace();
      }
      String responseString;
      if ((con == null) || (error == null) || (error.isEmpty())) {
        responseString = "";
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
          StringBuffer response = new StringBuffer();
          String inputLine;
          while ((inputLine = in.readLine()) != null)
            response.append(inputLine);
          in.close();

          responseString = response.toString().trim();
        }
        catch (Exception e) {
          e.printStackTrace();
        }

        // handleResponse decides success, so a 2xx reply that lacks a needed ID still counts as a
        // failure.
        if (handleResponse(eventsToSend, responseString))
        {
          if (this.verboseLogging) {
            Log.d("Magic.Analytics.EvtMgr", new StringBuilder().append("Successfully sent event.\n").append(firstEvent.type).append("\n").append(postDataString).append("\n Response:\n").append(responseString).toString());
          }

          // The batch and its break and freeze markers leave the queue only here, after success.
          this.pendingEvents.removeAll(eventsToSend);

          if (breakMarker != null) {
            this.pendingEvents.remove(breakMarker);
          }

          if (freezeMarker != null) {
            this.pendingEvents.remove(freezeMarker);
          }

          SaveQueueLater();

          this.networkFailures = 0;

          // Because flushing is still true, FlushEvents schedules the remaining events for the
          // next Update.
          if (flushAgain)
          {
            FlushEvents();
          }
        }
        else
        {
          Log.e("Magic.Analytics.EvtMgr", new StringBuilder().append("Unable to handle response: ").append(responseString).append("\nEvent Type: ").append(firstEvent.type).append("\n").append(firstEvent.url).append("\n").append(postDataString).toString());

          this.networkFailures += 1;
          // Back off relative to now when no retry time is pending
          if (this.timeOfNextFlush <= 0L) {
            this.timeOfNextFlush = System.currentTimeMillis();
          }
          // With a 10 s slot, failures 1, 2 and 3 add 10, 30 and 70 s. A retry time that is
          // already set is extended rather than reset.
          this.timeOfNextFlush += ((long)Math.pow(2.0D, this.networkFailures) - 1L) * EXPONENTIAL_BACKOFF_TIMESLOT * MILLIS_PER_SECOND;
        }
      }
      else
      {
        Log.e("Magic.Analytics.EvtMgr", new StringBuilder().append("Unable to post event: ").append(error).append("\n").append(firstEvent.type).append("\n").append(firstEvent.url).append("\n").append(postDataString).toString());

        // Same backoff for a connection or HTTP error.
        this.networkFailures += 1;
        // Back off relative to now when no retry time is pending
        if (this.timeOfNextFlush <= 0L) {
          this.timeOfNextFlush = System.currentTimeMillis();
        }
        this.timeOfNextFlush += ((long)Math.pow(2.0D, this.networkFailures) - 1L) * EXPONENTIAL_BACKOFF_TIMESLOT * MILLIS_PER_SECOND;
      }

      con.disconnect();
    }

    this.flushing = false;
  }

  /**
   * An event is rejected only by the manifest exclude list, matched by event name; the size check
   * in debug builds just logs.
   */
  private boolean IsEventValid(EventProperties eventProps)
  {
    boolean retval = true;

    if ((this.eventExcludes != null) && (this.eventExcludes.contains(eventProps.getName())))
    {
      retval = false;

      if (this.verboseLogging) {
        Log.w("Magic.Analytics.EvtMgr", new StringBuilder().append("Filtering event: ").append(eventProps.getName()).toString());
      }

    }
    else if (Magic.isDebugBuild())
    {
      String jsonDataString = JSONHelper.Dump(eventProps, false, true);
      if (jsonDataString.length() > VERY_LARGE_JSON_SIZE)
      {
        Log.w("Magic.Analytics.EvtMgr", new StringBuilder().append("Event JSON is really long!\n").append(jsonDataString).toString());
      }

    }

    return retval;
  }

  /**
   * The user data of the last event is sent once, and its keys are removed from every event map.
   * Example: user {id, os} and event {name, id, os, ts} give {name, ts}. The result is null for an
   * empty list.
   */
  private Map<String, Object> constructRequestData(List<EventProperties> events)
  {
    Map<String, Object> requestData = null;

    if ((events != null) && (events.size() >= 1))
    {
      Map<String, Object> commonUserInfo = events.get(events.size() - 1).GetUserData();

      List<Map<String, Object>> shortenedEvents = new ArrayList<Map<String, Object>>();

      for (EventProperties props : events)
      {
        Map<String, Object> nonCommonProps = JSONHelper.MakeMap(Object.class, JSONHelper.DumpJSON(props, true));
        if (nonCommonProps != null)
        {
          for (String key : commonUserInfo.keySet()) {
            nonCommonProps.remove(key);
          }
          shortenedEvents.add(nonCommonProps);
        }
      }

      requestData = new HashMap<String, Object>();
      requestData.put("token", Magic.getGameToken());
      requestData.put("user", commonUserInfo);
      requestData.put("events", shortenedEvents);
    }

    return requestData;
  }

  /**
   * Only an "fl" analytic event that has no ID needs "ralvidor_id" in the response; any other
   * batch succeeds even with an empty or non-JSON reply. The first such event without an ID fails
   * the whole batch.
   */
  private boolean handleResponse(List<MagicEvent> eventsSent, String response)
  {
    boolean retval = true;

    for (MagicEvent me : eventsSent)
    {
      JSONObject responseJson = null;

      if (!NativeUtilities.isNullOrEmpty(response)) {
        try {
          responseJson = new JSONObject(response);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if ((me.type == MagicEventType.ANALYTIC) && (me.eventProps.getName().equals("fl")) && (NativeUtilities.isNullOrEmpty(me.eventProps.getRalvidorID())))
      {
        if ((responseJson == null) || (!responseJson.has("ralvidor_id"))) {
          Log.e("Magic.Analytics.EvtMgr", "Fl event with no mid!");
          retval = false;
          break;
        }
        try
        {
          SetRalvidorID(responseJson.getString("ralvidor_id"));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    return retval;
  }

  /**
   * Scans backward from the end and stops at the freeze marker, so only events queued after the
   * batch in flight receive the new ID.
   */
  private void SetRalvidorID(String magID)
  {
    Magic.setRalvidorID(magID);
    for (int i = this.pendingEvents.size() - 1; i >= 0; --i)
    {
      MagicEvent me = this.pendingEvents.get(i);
      if (me.type == MagicEventType.FREEZE_MARKER)
        break;
      if (me.type == MagicEventType.ANALYTIC)
        me.eventProps.setRalvidorID(magID);
    }
  }

  /**
   * A "_td" event goes out for any nonzero change. The stored offset updates only when the change
   * reaches the minimum, so smaller changes keep being measured against the old value.
   */
  private void SetTimeDifference(double newDiff)
  {
    double diffDiff = newDiff - EventProperties.getTimeDifference();

    if (diffDiff != 0.0D)
    {
      AnalyticsAPI.Instance().SendAnalyticsEvent("_td", null, null, null, String.format("%.2f", newDiff), String.format("%.2f", EventProperties.getTimeDifference()), String.format("%.2f", diffDiff));

      if (Math.abs(diffDiff) >= SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM)
      {
        for (int i = this.pendingEvents.size() - 1; i >= 0; --i)
        {
          MagicEvent me = this.pendingEvents.get(i);
          if (me.type == MagicEventType.FREEZE_MARKER) {
            break;
          }
          if (me.type != MagicEventType.ANALYTIC)
            continue;
          // Example: a stored offset of 0, a new offset of 1000 and a minimum of 900 add 1000 to
          // each later timestamp; the fractional part of the change is truncated.
          me.eventProps.setTimeStamp(Long.toString(Long.parseLong(me.eventProps.getTimeStamp()) + (long)diffDiff));
        }

        EventProperties.setTimeDifference(newDiff);
      }
    }
  }

  @Override
  public void CheckInitiatedEventHandler(manifest gameManifest)
  {
  }

  @Override
  @SuppressWarnings("unchecked")
  public void CheckCompletedEventHandler(manifest gameManifest, boolean error, String errorReason, boolean changed)
  {
    // On an error or a null manifest, the current settings and queue are left unchanged.
    if ((!error) && (gameManifest != null))
    {
      // Missing values fall back to the defaults passed here; "enabled" defaults to true.
      boolean enabled = gameManifest.getValue(Boolean.class, true, "analytics", "enabled").booleanValue();
      if (!enabled)
      {
        setTrackingEvents(false);
      }
      else
      {
        MAX_QUEUE_SIZE = gameManifest.getValue(Integer.class, MAX_QUEUE_SIZE_DEFAULT, "analytics", "maxqueuesize").intValue();
        NUM_EVENTS_TO_TRIGGER_FLUSH = gameManifest.getValue(Integer.class, NUM_EVENTS_TO_TRIGGER_FLUSH_DEFAULT, "analytics", "numeventstriggerflush").intValue();
        MAX_NUM_EVENTS_TO_SEND = gameManifest.getValue(Integer.class, MAX_NUM_EVENTS_TO_SEND_DEFAULT, "analytics", "maxnumeventstosend").intValue();
        TIME_INTERVAL_TO_TRIGGER_FLUSH = gameManifest.getValue(Integer.class, TIME_INTERVAL_TO_TRIGGER_FLUSH_DEFAULT, "analytics", "flushtimeinterval").intValue();

        EXPONENTIAL_BACKOFF_TIMESLOT = gameManifest.getValue(Integer.class, EXPONENTIAL_BACKOFF_TIMESLOT_DEFAULT, "analytics", "expbackoffts").intValue();
        SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM = gameManifest.getValue(Integer.class, SERVER_TO_LOCAL_TIME_DIFFERENCE_MINIMUM_DEFAULT, "analytics", "timediffmin").intValue();

        this.analyticsURL = gameManifest.getValue(String.class, ANALTICS_URL_DEFAULT, "analytics", "analyticsurl");

        this.eventExcludes = gameManifest.getValue(List.class, null, "analytics", "eventfilters", "excludes");

        boolean filterOldEvents = gameManifest.getValue(Boolean.class, false, "analytics", "eventfilters", "filteroldevents").booleanValue();
        if (filterOldEvents) {
          FilterEventQueue();
        }

        if (gameManifest.getCurrentServerTimestamp() != null)
        {
          // Server time minus local time, in seconds; the value is positive when the server clock
          // is ahead.
          double timeDiff = (double)(gameManifest.getCurrentServerTimestamp().getTime() - new Date().getTime()) / MILLIS_PER_SECOND;

          SetTimeDifference(timeDiff);
        }
      }
    }
  }

  /**
   * Removes already-queued analytic events whose names are now excluded; IsEventValid filters new
   * events.
   */
  private void FilterEventQueue()
  {
    if ((this.eventExcludes != null) && (this.eventExcludes.size() > 0))
    {
      List<MagicEvent> eventsToRemove = new ArrayList<MagicEvent>();
      for (MagicEvent me : this.pendingEvents) {
        if ((me.type == MagicEventType.ANALYTIC) && (me.eventProps != null) && (this.eventExcludes.contains(me.eventProps.getName())))
        {
          eventsToRemove.add(me);
        }
      }
      this.pendingEvents.removeAll(eventsToRemove);
    }
  }

  private void LoadQueue()
  {
    String savedVersion = null;

    if (PlayerPrefs.HasKey(SAVED_QUEUE_VERSION_KEY))
    {
      savedVersion = PlayerPrefs.GetString(SAVED_QUEUE_VERSION_KEY);
    }

    // A missing or older version leaves the saved data in place but starts with an empty queue.
    if ((savedVersion != null) && (compareVersionStrings(savedVersion, LAST_BREAKING_CHANGES_INTRODUCED) >= 0) && (PlayerPrefs.HasKey(SAVED_QUEUE_KEY)))
    {
      try
      {
        JSONArray jEvents = new JSONArray(PlayerPrefs.GetString(SAVED_QUEUE_KEY));
        this.pendingEvents = new CopyOnWriteArrayList<MagicEvent>(JSONHelper.MakeList(MagicEvent.class, jEvents));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      this.pendingEvents = new CopyOnWriteArrayList<MagicEvent>();
    }

    // Reached when parsing failed inside the try, which leaves the field null on the first load.
    if (this.pendingEvents == null)
    {
      Log("Failed to load event queue!");
      this.pendingEvents = new CopyOnWriteArrayList<MagicEvent>();
    }
  }

  private void ClearSave()
  {
    PlayerPrefs.DeleteKey(SAVED_QUEUE_KEY);
    PlayerPrefs.DeleteKey(SAVED_QUEUE_VERSION_KEY);
  }

  private void StartCoroutine(Runnable routine)
  {
    // Each flush gets a new thread; the flushing flag keeps them from overlapping.
    new Thread(routine).start();
  }

  private void Log(String message)
  {
    if ((Magic.isDebugBuild()) && (message != null))
      Log.d("Magic.Analytics.EvtMgr", message);
  }

  private static int compareVersionStrings(String v1, String v2)
  {
    if (v2 == null)
    {
      return 1;
    }

    String[] v1Parts = v1.split("\\.");
    String[] v2Parts = v2.split("\\.");

    int length = Math.max(v1Parts.length, v2Parts.length);
    for (int i = 0; i < length; ++i)
    {
      Integer v1Val = Integer.valueOf(0);
      if (i < v1Parts.length) v1Val = Integer.valueOf(Integer.parseInt(v1Parts[i]));

      Integer v2Val = Integer.valueOf(0);
      if (i < v2Parts.length) v2Val = Integer.valueOf(Integer.parseInt(v2Parts[i]));

      if (v1Val.intValue() < v2Val.intValue())
      {
        return -1;
      }
      if (v1Val.intValue() > v2Val.intValue())
      {
        return 1;
      }
    }

    return 0;
  }

  protected void setVerboseLog(boolean logVerbosely)
  {
    this.verboseLogging = logVerbosely;
  }
}
