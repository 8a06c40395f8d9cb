/*
 * Declares a single permission name string constant for this package.
 */
package com.ralvidor.android.adventurehearts;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ralvidor.ios.adventurehearts.permission.C2D_MESSAGE";
	}
}
