/*
 * Each database call opens its own DatabaseHelper on the Robolectric application and closes it
 * before returning, so no connection stays open between calls. The dialog helpers idle the main
 * looper first so anything posted there is shown. The polling helpers wait on work that the app
 * finishes on a background thread. Connectivity is faked by setting the active network on the
 * shadow ConnectivityManager.
 */
package br.com.torlavex.contaspagar;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

// apoio dos testes: grava e lê o banco do app pela sua própria DatabaseHelper, e responde aos diálogos
class Dados {

	/**
	 * Argument i goes to column linha(i+1), so conta("Energia", "Doc 1") fills linha1 and linha2
	 * and leaves the rest unset; the new row id is returned.
	 */
	static long conta(String... linhas) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < linhas.length; i++) {
			values.put("linha" + (i + 1), linhas[i]);
		}
		return insere("clientes", values);
	}

	static long parcela(long idcli, int numero, String vencto, String valor, String referencia, String pago) {
		ContentValues values = new ContentValues();
		values.put("idcli", idcli);
		values.put("parcela", numero);
		values.put("vencto", vencto);
		values.put("valor", valor);
		values.put("referencia", referencia);
		values.put("pago", pago);
		// obs is derived from the number, and tests match it as "obs 1" and "obs 2".
		values.put("obs", "obs " + numero);
		return insere("parcelas", values);
	}

	private static long insere(String tabela, ContentValues values) {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// insert returns -1 when the row cannot be inserted.
		long id = db.insert(tabela, null, values);
		helper.close();
		return id;
	}

	// as linhas da consulta, cada uma com suas colunas em texto separadas por |
	static String consulta(String sql) {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		StringBuilder result = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// A null column is appended as the text "null".
				result.append(i > 0 ? "|" : "").append(cursor.getString(i));
			}
			result.append("\n");
		}
		cursor.close();
		helper.close();
		// trim drops the last newline; a query with no rows gives "".
		return result.toString().trim();
	}

	static AlertDialog dialogo() {
		// Runs posted work first, so a dialog shown from a handler is already the latest one.
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String mensagem() {
		return shadowOf(dialogo()).getMessage().toString();
	}

	static void responde(int botao) {
		dialogo().getButton(botao).performClick();
		// Idling after the click lets the button's effects, such as a list refresh or a follow-up
		// dialog, finish before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	static void sim() {
		responde(DialogInterface.BUTTON_POSITIVE);
	}

	static void online(boolean conectado) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes AppUtils.isOnline report offline.
		shadowOf(cm).setActiveNetworkInfo(conectado ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	// o trabalho em segundo plano posta o resultado na thread principal: espera o texto chegar à tela
	static void espera(TextView view, String trecho) throws InterruptedException {
		// Tries up to 3000 times at 10 ms each, about 30 seconds. On timeout it just returns, and
		// the caller's assertion then fails.
		for (int i = 0; i < 3000 && !texto(view).contains(trecho); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	// o aviso (Toast) que o trabalho em segundo plano posta na thread principal
	static boolean aviso(String texto) throws InterruptedException {
		for (int i = 0; i < 3000 && !ShadowToast.showedToast(texto); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		return ShadowToast.showedToast(texto);
	}

	static String texto(TextView view) {
		return view.getText().toString();
	}
}
