/*
 * Platform codes sent as decimal strings in events; EventProperties picks emulator 101 or Google
 * Play 1.
 */
package com.ralvidor.magic.analytics;

public enum PlatformID 
{
	IOS(0),
	GOOGLE_PLAY(1),
	AMAZON(2),
	FACEBOOK(3),
	UNITY_EDITO(99),
	IOS_SIMULATOR(100),
	ANDROID_EMULATOR(101);
	
	private int numVal;

    PlatformID(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }
}
