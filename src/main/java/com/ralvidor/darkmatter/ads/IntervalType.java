package com.ralvidor.darkmatter.ads;

/**
 * Names must match the "interval_type" JSON string exactly, since valueOf is case-sensitive.
 */
public enum IntervalType
{
    Impressions //Impression Interval means, play ad on every 'nth' numbered impression
};
