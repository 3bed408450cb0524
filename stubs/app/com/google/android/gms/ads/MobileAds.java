// Stand-in for Google's ads SDK initialisation (com.google.android.gms, not served by any registry reached here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationId) {
	}
}
