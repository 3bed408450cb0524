/*
 * Form that saves a new row in the "clientes" table. onCreate reads the row with _id 1 of the
 * "device" table and uses its columns lbl1 to lbl12 as captions for twelve labels. The save button
 * copies twelve text fields into columns linha1 to linha12 of a new row, then closes the screen.
 * If the device row is missing, the labels keep whatever the layout defines.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NovoAssunto extends Activity {
	
	/**
	 * Opened and closed once for the caption read, then opened again by the save button for the
	 * insert.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase db;
	
	TextView labelView1;
	TextView labelView2;
	TextView labelView3;
	TextView labelView4;
	TextView labelView5;
	TextView labelView6;
	TextView labelView7;
	TextView labelView8;
	TextView labelView9;
	TextView labelView10;
	TextView labelView11;
	TextView labelView12;
	
	String label1;
	String label2;
	String label3;
	String label4;
	String label5;
	String label6;
	String label7;
	String label8;
	String label9;
	String label10;
	String label11;
	String label12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novo_assunto);
		dbHelper = new DatabaseHelper(NovoAssunto.this);
		db = dbHelper.getWritableDatabase();
		// Only the row with _id 1 is read; if it is absent, moveToFirst fails and no caption is
		// set.
		Cursor cursor = db.rawQuery("select * from device where _id=1", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {					
				
				label1 = cursor.getString(cursor.getColumnIndex("lbl1"));
				label2 = cursor.getString(cursor.getColumnIndex("lbl2"));
				label3 = cursor.getString(cursor.getColumnIndex("lbl3"));
				label4 = cursor.getString(cursor.getColumnIndex("lbl4"));
				label5 = cursor.getString(cursor.getColumnIndex("lbl5"));
				label6 = cursor.getString(cursor.getColumnIndex("lbl6"));
				label7 = cursor.getString(cursor.getColumnIndex("lbl7"));
				label8 = cursor.getString(cursor.getColumnIndex("lbl8"));
				label9 = cursor.getString(cursor.getColumnIndex("lbl9"));
				label10 = cursor.getString(cursor.getColumnIndex("lbl10"));
				label11 = cursor.getString(cursor.getColumnIndex("lbl11"));
				label12 = cursor.getString(cursor.getColumnIndex("lbl12"));			
				
				labelView1 = (TextView) findViewById(R.id.lbl_linha1);
				labelView1.setText(label1);
				labelView2 = (TextView) findViewById(R.id.lbl_linha2);
				labelView2.setText(label2);
				labelView3 = (TextView) findViewById(R.id.lbl_linha3);
				labelView3.setText(label3);
				labelView4 = (TextView) findViewById(R.id.lbl_linha4);
				labelView4.setText(label4);
				labelView5 = (TextView) findViewById(R.id.lbl_linha5);
				labelView5.setText(label5);
				labelView6 = (TextView) findViewById(R.id.lbl_linha6);
				labelView6.setText(label6);
				labelView7 = (TextView) findViewById(R.id.lbl_linha7);
				labelView7.setText(label7);
				labelView8 = (TextView) findViewById(R.id.lbl_linha8);
				labelView8.setText(label8);
				labelView9 = (TextView) findViewById(R.id.lbl_linha9);
				labelView9.setText(label9);
				labelView10 = (TextView) findViewById(R.id.lbl_linha10);
				labelView10.setText(label10);
				labelView11 = (TextView) findViewById(R.id.lbl_linha11);
				labelView11.setText(label11);
				labelView12 = (TextView) findViewById(R.id.lbl_linha12);
				labelView12.setText(label12);
			}	
		}
		// Closed before the button is wired, so the save handler has to open its own helper and
		// database.
		cursor.close();
		db.close();
		dbHelper.close();
		
		Button btn_gravar = (Button) findViewById(R.id.btn_gravar_assunto);
		
		btn_gravar.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
        		// Each caption label N pairs with field txt_lineN, whose text goes to column
        		// linhaN; an empty field is saved as an empty string.
        		EditText campo1 = (EditText) findViewById(R.id.txt_linha1);
        		EditText campo2 = (EditText) findViewById(R.id.txt_linha2);
        		EditText campo3 = (EditText) findViewById(R.id.txt_linha3);
        		EditText campo4 = (EditText) findViewById(R.id.txt_linha4);
        		EditText campo5 = (EditText) findViewById(R.id.txt_linha5);
        		EditText campo6 = (EditText) findViewById(R.id.txt_linha6);
        		EditText campo7 = (EditText) findViewById(R.id.txt_linha7);
        		EditText campo8 = (EditText) findViewById(R.id.txt_linha8);
        		EditText campo9 = (EditText) findViewById(R.id.txt_linha9);
        		EditText campo10 = (EditText) findViewById(R.id.txt_linha10);
        		EditText campo11 = (EditText) findViewById(R.id.txt_linha11);
        		EditText campo12 = (EditText) findViewById(R.id.txt_linha12);
        		
        		dbHelper = new DatabaseHelper(NovoAssunto.this);
        		db = dbHelper.getWritableDatabase();
        		ContentValues values = new ContentValues();	
        		values.put( "linha1", campo1.getText().toString() );
        		values.put( "linha2", campo2.getText().toString() );
        		values.put( "linha3", campo3.getText().toString() );
        		values.put( "linha4", campo4.getText().toString() );
        		values.put( "linha5", campo5.getText().toString() );
        		values.put( "linha6", campo6.getText().toString() );
        		values.put( "linha7", campo7.getText().toString() );
        		values.put( "linha8", campo8.getText().toString() );
        		values.put( "linha9", campo9.getText().toString() );
        		values.put( "linha10", campo10.getText().toString() );
        		values.put( "linha11", campo11.getText().toString() );
        		values.put( "linha12", campo12.getText().toString() );
        		//grava um novo cliente
        		db.insert("clientes", null, values);	
        		db.close();
        		dbHelper.close(); 
        		// Closes the form once the insert has been attempted; the insert's result is not
        		// checked.
        		finish();
			}
		});		
	}
	

}
