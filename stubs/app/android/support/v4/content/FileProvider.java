// Stand-in for the Android support library's FileProvider (com.android.support, not served by any
// registry reached here): getUriForFile builds the content:// Uri of a file under the given authority.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

	/**
	 * The stub keeps the absolute path; the library maps configured roots, throwing outside them.
	 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
	}
}
