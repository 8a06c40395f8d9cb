package com.ralvidor.android.adventurehearts;

import android.os.Bundle;

public class UnityPlayerActivity {
	/**
	 * Empty hook: the saved instance state is accepted and ignored here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
	}
}
