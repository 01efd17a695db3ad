/*
 * Logs the host package name when a non-null context is given, then always logs the fixed jar
 * version string.
 */
package jalrarix.sdk4.libkeymanagerbinder;

import android.content.Context;
import android.util.Log;

public class Version {
	static String TAG = "Version";
    public static final String JAR_VERSION_NAME = "SDK4KeyManagerBinder jar:V2.2.18";
	public static void showPackageName(Context context){
		if ( context != null ){
			Log.i(TAG, "PachageName = "+context.getPackageName());
		}
		Log.i(TAG, JAR_VERSION_NAME);
	}
}
