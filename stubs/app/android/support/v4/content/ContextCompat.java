// Stand-in for the Android support library's ContextCompat (com.android.support, not served by any
// registry reached here): only the member the app calls, handed on to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
