// Stand-in for Google's ads SDK listener (com.google.android.gms, not served by any registry reached here).
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
