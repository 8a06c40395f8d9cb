/*
 * Application class that relies on its multidex base class for startup, then initializes Fabric
 * for the Android caller once the process starts.
 */
package com.ralvidor.android.adventurehearts;

import android.support.multidex.MultiDexApplication;

import io.fabric.unity.android.FabricInitializer;

public class UnityPlayerApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize Fabric.
		FabricInitializer.initializeFabric(this, FabricInitializer.Caller.Android);
	}
}
