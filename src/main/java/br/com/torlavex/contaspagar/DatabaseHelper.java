/*
 * Builds the SQLite schema when the database is first created: a clientes table with twelve text
 * columns, a parcelas table, and a device table seeded with one row of twelve labels.
 */
package br.com.torlavex.contaspagar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// This is schema version 1, and onCreate runs only when the database file does not exist
		// yet.
		super(context, "dbcoleta", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table clientes (_id integer primary key autoincrement, linha1 text, linha2 text, linha3 text, linha4 text, "
				+ "linha5 text, linha6 text, linha7 text, linha8 text, linha9 text, linha10 text, linha11 text, linha12 text)");
		// Every column but the ids is text, and no foreign key links idcli to clientes.
		db.execSQL("create table parcelas (_id integer primary key autoincrement, idcli integer, parcela text, vencto text, "
				+ "valor text, referencia text, pago text, obs text)");
		db.execSQL("create table device (_id integer primary key, lbl1 text, lbl2 text, lbl3 text, lbl4 text, lbl5 text, lbl6 text, "
				+ "lbl7 text, lbl8 text, lbl9 text, lbl10 text, lbl11 text, lbl12 text)");
		// legendas das doze linhas de cada conta
		db.execSQL("insert into device values (1, 'Creditor', 'Document', 'Address', 'District', 'City', 'State', "
				+ "'Zip code', 'Phone', 'E-mail', 'Contact', 'Bank', 'Notes')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
