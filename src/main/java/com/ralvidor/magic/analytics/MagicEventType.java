/*
 * Analytic events carry a URL and properties; both marker kinds carry neither.
 */
package com.ralvidor.magic.analytics;

public enum MagicEventType
{
	ANALYTIC,
	BREAK_MARKER,
	FREEZE_MARKER,
}
