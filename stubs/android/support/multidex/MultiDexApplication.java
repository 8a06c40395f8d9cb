/*
 * Stand-in for the support library's MultiDexApplication: a plain Application, since the
 * platform loads secondary dex files itself.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
