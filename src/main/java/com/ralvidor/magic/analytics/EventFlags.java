/*
 * Flags that tag events queued on the event manager.
 */
package com.ralvidor.magic.analytics;

import java.util.EnumSet;

public enum EventFlags
{
    NORMAL,
    CRITICAL,
    REPLACEABLE,
    DISPOSABLE;

    /**
     * Set holding every flag, built once at class load.
     */
    public static final EnumSet<EventFlags> ALL = EnumSet.allOf(EventFlags.class);
}
