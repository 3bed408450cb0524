/*
 * Static helpers shared by the app's screens: the device language and the external storage folder
 * name, keyboard hiding, a connectivity check, row counts read from the SQLite database through
 * DatabaseHelper, and conversions between stored and displayed amounts and dates. Dates are kept
 * as yyyyMMdd and shown as dd/MM/yyyy or yyyy-MM-dd. The date converters slice fixed positions, so
 * they expect exactly those zero-padded layouts.
 */
package br.com.torlavex.contaspagar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

public class AppUtils {

	// idioma do aparelho; Inicio o define
	public static String language = Locale.getDefault().getLanguage();

	// pasta do aplicativo no armazenamento externo
	public static String appFolder = "ContasPagar";

	public static String host = "www.torlavex.com.br";

	// a cada clique esconde o teclado
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard hides whichever view holds focus;
		// flag 0 sets no special hide conditions.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline just like a network that exists
		// but is not connected.
		return netInfo != null && netInfo.isConnected();
	}

	public static int countRecords(Context context) {
		return count(context, "select count(*) from clientes");
	}

	public static int countParcelas(Context context, int idcli) {
		return count(context, "select count(*) from parcelas where idcli=" + idcli);
	}

	private static int count(Context context, String sql) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) always yields exactly one row, so moveToFirst cannot leave the cursor empty,
		// and column 0 holds the count. For example, countParcelas(context, 7) counts the parcelas
		// rows where idcli=7.
		cursor.moveToFirst();
		int total = cursor.getInt(0);
		cursor.close();
		db.close();
		dbHelper.close();
		return total;
	}

	// "12.5" -> "12.50"
	public static String formatAmount(String valor) {
		// Locale.US keeps a dot as the separator whatever the device language, and the value is
		// rounded to two places. Input that parseDouble cannot read throws NumberFormatException.
		return String.format(Locale.US, "%.2f", Double.parseDouble(valor));
	}

	// "12.50" -> "12,50"
	public static String toLocalDecimal(String valor) {
		return valor.replace('.', ',');
	}

	// yyyyMMdd -> dd/MM/yyyy
	public static String toDisplayDate(String data) {
		// For example, "20260110" gives "10/01/2026"; input shorter than eight characters throws
		// StringIndexOutOfBoundsException.
		return data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4);
	}

	// dd/MM/yyyy -> yyyyMMdd
	public static String toStorageDate(String data) {
		// Reverses toDisplayDate, so "10/01/2026" gives "20260110"; the day and the month must
		// each have two digits.
		return data.substring(6, 10) + data.substring(3, 5) + data.substring(0, 2);
	}

	// dd/MM/yyyy -> yyyy-MM-dd
	public static String toIsoDate(String data) {
		return data.substring(6, 10) + "-" + data.substring(3, 5) + "-" + data.substring(0, 2);
	}

	public static void prepareStorage(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Asks only when the permission is missing; request code 1 is what the activity's
			// permission callback receives.
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}
}
