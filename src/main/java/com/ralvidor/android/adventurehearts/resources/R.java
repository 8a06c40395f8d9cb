package com.ralvidor.android.adventurehearts.resources;

/**
 * @description Class to tie the network resources to the R class.
 */
public final class R {

	public static final class xml
	{
		/** Resource for the network XML. */
		public final static int network_security_config = 0x7f060000;
	}
};
