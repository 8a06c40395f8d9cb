package com.ralvidor.magic.analytics;

import java.util.EnumSet;

/**
 * An analytic event carries a url and properties; marker events have both null, so check type
 * before reading them.
 */
public final class MagicEvent
{
	public MagicEventType type;
	public EnumSet<EventFlags> eventFlags;
	public String url;
	public com.ralvidor.magic.analytics.EventProperties eventProps;
	
	public static MagicEvent CreateBreakMarker()
	{
		// Break markers are always critical; freeze markers are normal.
		return new MagicEvent(MagicEventType.BREAK_MARKER, null, null, EventFlags.CRITICAL);
	}
	
	/**
	 * Creates a Magic analytic event with properties
	 * @param url URL of server to send data to
	 * @param eventProps Data types which make up the properties of an event
	 * @return New instance of MagicEvent
	 */
	public static MagicEvent CreateAnalyticsEvent(String url, EventProperties eventProps)
	{
		return new MagicEvent(MagicEventType.ANALYTIC, url, eventProps, EventFlags.NORMAL);
	}
	
	/**
	 * Creates a Magic analytic event with properties and special options via event flags
	 * @param url URL of server to send data to
	 * @param eventProps Data types which make up the properties of an event
	 * @param eventFlags Special properties of an event, e.g. if an event is critical
	 * @return New instance of MagicEvent
	 */
	public static MagicEvent CreateAnalyticsEvent(String url, com.ralvidor.magic.analytics.EventProperties eventProps, EventFlags eventFlags)
	{
		return new MagicEvent(MagicEventType.ANALYTIC, url, eventProps, eventFlags);
	}
	
	public static MagicEvent CreateFreezeMarker()
	{
		return new MagicEvent(MagicEventType.FREEZE_MARKER, null, null, EventFlags.NORMAL);
	}
	
	private MagicEvent(MagicEventType aType, String aUrl, EventProperties anEventProps, EventFlags eventFlags)
	{
		// EnumSet.of throws NullPointerException on a null flag.
		this(aType, aUrl, anEventProps, EnumSet.of(eventFlags));
	}
	
	private MagicEvent(MagicEventType aType, String aUrl, com.ralvidor.magic.analytics.EventProperties anEventProps, EnumSet<EventFlags> eventFlags)
	{
		this.type = aType;
		this.url = aUrl;
		this.eventProps = anEventProps;
		this.eventFlags = eventFlags;
	}
	
	/**
	 * Leaves every field null, including type and eventFlags.
	 */
	public MagicEvent()
	{
	}
}
