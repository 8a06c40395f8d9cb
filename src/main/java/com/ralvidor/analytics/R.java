package com.ralvidor.analytics;

public final class R
{
    public R() {}
}
