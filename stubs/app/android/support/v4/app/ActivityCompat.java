// Stand-in for the Android support library's ActivityCompat (com.android.support, not served by any
// registry reached here): only the member the app calls, handed on to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
