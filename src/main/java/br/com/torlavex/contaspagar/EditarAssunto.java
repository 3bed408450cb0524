/*
 * Edits one row of the clientes table, chosen by the "idcli" intent extra. The screen shows twelve
 * captions taken from columns lbl1 to lbl12 of the device row with _id 1. Next to them are twelve
 * edit fields filled from columns linha1 to linha12 of the clientes row. onCreate makes two
 * separate passes, each opening a DatabaseHelper, reading, then closing the cursor, database and
 * helper. It then wires the save button, whose handler opens a third connection, writes all twelve
 * fields back and closes the activity. The save handler reads the edit-field references, which
 * onCreate assigns only when the clientes row is found.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EditarAssunto extends Activity{
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	/**
	 * _id of the clientes row being edited; the load query and the update's where clause both use
	 * it.
	 */
	int idCliente;

	//device
	TextView labelLinha1;
    TextView labelLinha2;
    TextView labelLinha3;
    TextView labelLinha4;
    TextView labelLinha5;
    TextView labelLinha6;
    TextView labelLinha7;
    TextView labelLinha8;
    TextView labelLinha9;
    TextView labelLinha10;
    TextView labelLinha11;
    TextView labelLinha12;
	
	//clientes
	EditText editLinha1;
	EditText editLinha2;
	EditText editLinha3;
	EditText editLinha4;
	EditText editLinha5;
	EditText editLinha6;
	EditText editLinha7;
	EditText editLinha8;
	EditText editLinha9;
	EditText editLinha10;
	EditText editLinha11;
	EditText editLinha12;
	
	/**
	 * Captions read from columns lbl1 to lbl12 of the device row; onCreate copies them straight
	 * into the matching labels.
	 */
	String lbl1Text;
	String lbl2Text;
	String lbl3Text;
	String lbl4Text;
	String lbl5Text;
	String lbl6Text;
	String lbl7Text;
	String lbl8Text;
	String lbl9Text;
	String lbl10Text;
	String lbl11Text;
	String lbl12Text;
	
	/**
	 * Column values linha1 to linha12 of the clientes row, copied into the matching edit fields.
	 */
	String clienteLinha1;
	String clienteLinha2;
	String clienteLinha3;
	String clienteLinha4;
	String clienteLinha5;
	String clienteLinha6;
	String clienteLinha7;
	String clienteLinha8;
	String clienteLinha9;
	String clienteLinha10;
	String clienteLinha11;
	String clienteLinha12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.novo_assunto);

		Intent myIntent = getIntent();		
		if (myIntent != null) {
			// Bundle.getInt returns 0 when the key is absent, so both queries would then look for
			// _id=0.
			idCliente = myIntent.getExtras().getInt("idcli");

			//pega labels 
			dbHelper = new DatabaseHelper(this);
	        db = dbHelper.getWritableDatabase();
	        // The captions live in one fixed row, _id 1; if that row is missing, the count is 0
	        // and the labels keep the text the layout gives them.
	        Cursor myCursor = db.rawQuery("select * from device where _id=1",null);    
	        // Both the count check and moveToFirst must pass before any column is read; only the
	        // first row is used.
	        if(myCursor.getCount()>0){
	        	if (myCursor.moveToFirst()) {	        		
	                // Columns are looked up by name, so the order of columns in the table does not
	                // matter here.
	                lbl1Text = myCursor.getString(myCursor.getColumnIndex("lbl1"));
	                lbl2Text = myCursor.getString(myCursor.getColumnIndex("lbl2"));
	                lbl3Text = myCursor.getString(myCursor.getColumnIndex("lbl3"));
	                lbl4Text = myCursor.getString(myCursor.getColumnIndex("lbl4"));
	                lbl5Text = myCursor.getString(myCursor.getColumnIndex("lbl5"));
	                lbl6Text = myCursor.getString(myCursor.getColumnIndex("lbl6"));
	                lbl7Text = myCursor.getString(myCursor.getColumnIndex("lbl7"));
	                lbl8Text = myCursor.getString(myCursor.getColumnIndex("lbl8"));
	                lbl9Text = myCursor.getString(myCursor.getColumnIndex("lbl9"));
	                lbl10Text = myCursor.getString(myCursor.getColumnIndex("lbl10"));
	                lbl11Text = myCursor.getString(myCursor.getColumnIndex("lbl11"));
	                lbl12Text = myCursor.getString(myCursor.getColumnIndex("lbl12"));	                	                
	                
	                //LABEL 1
	                labelLinha1 = (TextView) findViewById(R.id.lbl_linha1);
	                labelLinha1.setText(lbl1Text);
	                
	                //LABEL 2
	                labelLinha2 = (TextView) findViewById(R.id.lbl_linha2);
	                labelLinha2.setText(lbl2Text);
	                
	                //LABEL 3
	                labelLinha3 = (TextView) findViewById(R.id.lbl_linha3);
	                labelLinha3.setText(lbl3Text);
	                
	                //LABEL 4
	                labelLinha4 = (TextView) findViewById(R.id.lbl_linha4);
	                labelLinha4.setText(lbl4Text);
	                
	                //LABEL 5
	                labelLinha5 = (TextView) findViewById(R.id.lbl_linha5);
	                labelLinha5.setText(lbl5Text);
	                
	                //LABEL 6
	                labelLinha6 = (TextView) findViewById(R.id.lbl_linha6);
	                labelLinha6.setText(lbl6Text);
	                
	                //LABEL 7
	                labelLinha7 = (TextView) findViewById(R.id.lbl_linha7);
	                labelLinha7.setText(lbl7Text);
	                
	                //LABEL 8
	                labelLinha8 = (TextView) findViewById(R.id.lbl_linha8);
	                labelLinha8.setText(lbl8Text);
	                
	                //LABEL 9
	                labelLinha9 = (TextView) findViewById(R.id.lbl_linha9);
	                labelLinha9.setText(lbl9Text);
	                
	                //LABEL 10
	                labelLinha10 = (TextView) findViewById(R.id.lbl_linha10);
	                labelLinha10.setText(lbl10Text);
	                
	                //LABEL 11
	                labelLinha11 = (TextView) findViewById(R.id.lbl_linha11);
	                labelLinha11.setText(lbl11Text);
	                
	                //LABEL 12
	                labelLinha12 = (TextView) findViewById(R.id.lbl_linha12);
	                labelLinha12.setText(lbl12Text);
	        	}	                   
	        }
	        // Everything is closed before the second pass, which then needs a new helper and
	        // database.
	        myCursor.close();	        
	        db.close();
	        dbHelper.close();

	        //pega valores para EditText 
			dbHelper = new DatabaseHelper(this);
	        db = dbHelper.getWritableDatabase();
	        // The int is concatenated into the SQL, so for idCliente 7 the query reads "select *
	        // from clientes where _id=7".
	        Cursor myCursor2 = db.rawQuery("select * from clientes where _id=" + idCliente,null);    
	        if(myCursor2.getCount()>0){
	        	if (myCursor2.moveToFirst()) {	        		
	                clienteLinha1 = myCursor2.getString(myCursor2.getColumnIndex("linha1"));
	                clienteLinha2 = myCursor2.getString(myCursor2.getColumnIndex("linha2"));
	                clienteLinha3 = myCursor2.getString(myCursor2.getColumnIndex("linha3"));
	                clienteLinha4 = myCursor2.getString(myCursor2.getColumnIndex("linha4"));
	                clienteLinha5 = myCursor2.getString(myCursor2.getColumnIndex("linha5"));
	                clienteLinha6 = myCursor2.getString(myCursor2.getColumnIndex("linha6"));
	                clienteLinha7 = myCursor2.getString(myCursor2.getColumnIndex("linha7"));
	                clienteLinha8 = myCursor2.getString(myCursor2.getColumnIndex("linha8"));
	                clienteLinha9 = myCursor2.getString(myCursor2.getColumnIndex("linha9"));
	                clienteLinha10 = myCursor2.getString(myCursor2.getColumnIndex("linha10"));
	                clienteLinha11 = myCursor2.getString(myCursor2.getColumnIndex("linha11"));
	                clienteLinha12 = myCursor2.getString(myCursor2.getColumnIndex("linha12"));

	                // The edit fields are looked up only inside this branch; the save handler
	                // below relies on these assignments.
	                editLinha1 = (EditText) findViewById(R.id.txt_linha1);
	                editLinha2 = (EditText) findViewById(R.id.txt_linha2);
	                editLinha3 = (EditText) findViewById(R.id.txt_linha3);
	                editLinha4 = (EditText) findViewById(R.id.txt_linha4);
	                editLinha5 = (EditText) findViewById(R.id.txt_linha5);
	                editLinha6 = (EditText) findViewById(R.id.txt_linha6);
	                editLinha7 = (EditText) findViewById(R.id.txt_linha7);
	                editLinha8 = (EditText) findViewById(R.id.txt_linha8);
	                editLinha9 = (EditText) findViewById(R.id.txt_linha9);
	                editLinha10 = (EditText) findViewById(R.id.txt_linha10);
	                editLinha11 = (EditText) findViewById(R.id.txt_linha11);
	                editLinha12 = (EditText) findViewById(R.id.txt_linha12);	                	                
	            
	                editLinha1.setText(clienteLinha1);
	                editLinha2.setText(clienteLinha2);
	                editLinha3.setText(clienteLinha3);
	                editLinha4.setText(clienteLinha4);
	                editLinha5.setText(clienteLinha5);
	                editLinha6.setText(clienteLinha6);
	                editLinha7.setText(clienteLinha7);
	                editLinha8.setText(clienteLinha8);
	                editLinha9.setText(clienteLinha9);
	                editLinha10.setText(clienteLinha10);
	                editLinha11.setText(clienteLinha11);
	                editLinha12.setText(clienteLinha12);
	        	}	                   
	        }
	        myCursor2.close();	        
	        db.close();
	        dbHelper.close();
        }
		
		// The button is wired even when no intent was delivered, since this code sits outside the
		// intent check.
		Button btnGravar = (Button) findViewById(R.id.btn_gravar_assunto);
		btnGravar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onCreate closed its connection, so each click opens a fresh one and closes it
				// again before finishing.
				dbHelper = new DatabaseHelper(EditarAssunto.this);
				db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// Every field is written back as-is, with no emptiness check, so a cleared field
				// is stored as an empty string.
				values.put("linha1", editLinha1.getText().toString());
				values.put("linha2", editLinha2.getText().toString());
				values.put("linha3", editLinha3.getText().toString());
				values.put("linha4", editLinha4.getText().toString());
				values.put("linha5", editLinha5.getText().toString());
				values.put("linha6", editLinha6.getText().toString());
				values.put("linha7", editLinha7.getText().toString());
				values.put("linha8", editLinha8.getText().toString());
				values.put("linha9", editLinha9.getText().toString());
				values.put("linha10", editLinha10.getText().toString());
				values.put("linha11", editLinha11.getText().toString());
				values.put("linha12", editLinha12.getText().toString());
				// The where clause matches rows whose _id equals idCliente; the two null arguments
				// mean no placeholders are bound.
				db.update("clientes", values, "_id=" + idCliente, null);		
				db.close();
		        dbHelper.close();
				// The activity closes right after the update, returning to whichever screen
				// started it.
				finish();
			}
		});
	}
}
