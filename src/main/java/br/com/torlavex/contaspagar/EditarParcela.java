/*
 * Edits one row of the parcelas table, chosen by the "idpar" intent extra. onCreate loads
 * referencia, parcela, vencto, valor and obs into the form. The due date is held in the vencimento
 * field as an eight-digit yyyyMMdd string, which the display code, the date-picker listener and
 * the save handler all share. Only the TextView shows the date formatted, as dd/MM/yyyy when the
 * device language is "pt" and as yyyy-MM-dd otherwise. vencimento must be loaded before onCreate
 * splits it into parts. The save handler checks three required fields before updating the row and
 * finishing.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditarParcela extends Activity{
	SQLiteDatabase db;
	DatabaseHelper dbHelper;
	int idParcela;	
	/**
	 * Due date kept as yyyyMMdd; the picker replaces it and the save handler stores it unchanged.
	 */
	String vencimento;	
	TextView vencimentoView;	
	/**
	 * Reset to true on every save click; any empty required field sets it to false.
	 */
	boolean camposValidos;
	
	String dia;
	String mes;
	String ano;
	/**
	 * Today's date as yyyyMMdd, built from the padded dia, mes and ano fields.
	 */
	String dataHoje;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_parcela);
        
		Date currentDate = new Date();	    
	    Calendar c = Calendar.getInstance();
	    c.setTime(currentDate);
	    
	    dia = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
	    ano = String.valueOf(c.get(Calendar.YEAR));	    	    
	    // Calendar.MONTH counts from 0, so one is added to get the calendar month number.
	    int mes_int = c.get(Calendar.MONTH);	    
	    mes_int++;
	    mes = String.valueOf(mes_int);						    
		// Day and month are padded to two digits so the date string has a fixed width; for
		// example, day 5 and month 3 give "05" and "03".
		if (dia.length()==1){
			dia = "0" + dia;
		}
		if (mes.length()==1){
			mes = "0" + mes;
		}
		dataHoje = ano + mes + dia;
        
        Intent myIntent = getIntent();		
		if (myIntent != null) {
			// getInt returns 0 when "idpar" is absent, so the query then looks for _id=0.
			idParcela = myIntent.getExtras().getInt("idpar");
			dbHelper = new DatabaseHelper(this);
			db = dbHelper.getWritableDatabase();
			Cursor myCursor = db.rawQuery("select * from parcelas where _id=" + idParcela,null);
			if(myCursor.getCount()>0){
				if (myCursor.moveToFirst()) {
					String referencia_txt = myCursor.getString(myCursor.getColumnIndex("referencia"));
					String parcela_txt = myCursor.getString(myCursor.getColumnIndex("parcela"));
					vencimento = myCursor.getString(myCursor.getColumnIndex("vencto"));
					String valor_txt = myCursor.getString(myCursor.getColumnIndex("valor"));
					String observacao_txt = myCursor.getString(myCursor.getColumnIndex("obs"));
					EditText referencia = (EditText) findViewById(R.id.txt_referencia);
					EditText parcela = (EditText) findViewById(R.id.txt_parcela);
					vencimentoView = (TextView) findViewById(R.id.txt_vencto);
					EditText valor = (EditText) findViewById(R.id.txt_valor);
					EditText observacao = (EditText) findViewById(R.id.txt_obs);
					referencia.setText(referencia_txt);
					parcela.setText(parcela_txt);
					// The raw yyyyMMdd value shown here is replaced with the formatted date a few
					// lines below.
					vencimentoView.setText(vencimento);
					valor.setText(valor_txt);
					observacao.setText(observacao_txt);
				}
			}
			myCursor.close();
	        db.close();
	        dbHelper.close();
		}
		
		// These locals shadow the fields of the same names, so the split parts of the due date do
		// not overwrite today's parts. substring needs vencimento to hold at least eight
		// characters.
		String ano; //yyyyMMdd
    	String mes;
    	String dia;			
		ano = vencimento.substring(0,4);
		mes = vencimento.substring(4,6);
		dia = vencimento.substring(6,8);
		
		// The format follows the device's default locale, not AppUtils.language.
		String idioma = Locale.getDefault().getLanguage();
		if (idioma.equals("pt")){
			vencimentoView.setText(dia + "/" + mes + "/" + ano);
		}
		else{
			vencimentoView.setText(ano + "-" + mes + "-" + dia);
		}
		
		vencimentoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception inside, such as a ParseException, is caught below, and the click
				// then ends with no dialog and no message.
				try {
					
					int year;
					int month;
					int day;
					// The text returned by AppUtils.toDisplayDate is parsed with this pattern, so
					// it must read as dd/MM/yyyy for the picker to open.
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
					String vencimento_convertido = AppUtils.toDisplayDate(vencimento);
					Date date = formatter.parse(vencimento_convertido);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					year = c.get(Calendar.YEAR);   
					// Calendar.MONTH is already 0-based, which is what DatePickerDialog expects,
					// so the month is passed without adjustment.
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);
										
					DatePickerDialog mDatePicker = new DatePickerDialog(EditarParcela.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

							String dia_s = String.valueOf(selectedDay);
							// DatePicker months are 0-based; adding one and padding turns index 0
							// into "01".
							String mes_s = String.valueOf(selectedMonth+1);							
							if (dia_s.length() == 1) {
							      dia_s = "0" + dia_s;
						    }
							if (mes_s.length() == 1) {
							      mes_s = "0" + mes_s;
						    }							
							// For example, year Y, month index 0 and day 9 give Y followed by
							// "0109", which keeps the yyyyMMdd form the save handler stores.
							vencimento = selectedYear + mes_s + dia_s;
							
							String idioma = Locale.getDefault().getLanguage();  
							vencimentoView = (TextView) findViewById(R.id.txt_vencto);  	
							if (idioma.equals("pt")){
								vencimentoView.setText(dia_s + "/" + mes_s + "/" + selectedYear);
							}
							else{
								vencimentoView.setText(selectedYear + "-" + mes_s + "-" + dia_s);
							}
						}						 
					}, year, month, day);	
					mDatePicker.show();
				}
				catch (Exception e) {}
			}
		});
        		
		Button btnSalvar = (Button) findViewById(R.id.btn_salvar);
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText referencia = (EditText) findViewById(R.id.txt_referencia);
				EditText parcela = (EditText) findViewById(R.id.txt_parcela);
				EditText valor = (EditText) findViewById(R.id.txt_valor);
				EditText observacao = (EditText) findViewById(R.id.txt_obs);
				camposValidos = true;
				// All three checks run, so every empty field shows its error at once; trim makes
				// whitespace-only text count as empty. obs is optional.
				if (referencia.getText().toString().trim().equals("")) {  
					referencia.setError(getResources().getString(R.string.preenchimento));
					camposValidos = false;
				}
				if (parcela.getText().toString().trim().equals("")) {  
					parcela.setError(getResources().getString(R.string.preenchimento));
					camposValidos = false;
				}
				if (valor.getText().toString().trim().equals("")) {  
					valor.setError(getResources().getString(R.string.preenchimento));
					camposValidos = false;
				}
				if (camposValidos) {
					dbHelper = new DatabaseHelper(EditarParcela.this);
					db = dbHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("referencia", referencia.getText().toString());
					values.put("parcela", parcela.getText().toString());					
					// Either the loaded due date or the one chosen in the picker is saved, always
					// in yyyyMMdd form.
					values.put("vencto", vencimento);
					values.put("valor", valor.getText().toString());	
					values.put("obs", observacao.getText().toString());
					// Only rows whose _id equals idParcela are updated.
					db.update("parcelas", values, "_id=" + idParcela, null);		
					db.close();
			        dbHelper.close();
					// finish runs only on a valid save; otherwise the screen stays open showing
					// the field errors.
					finish();
				}
			}
		});
	}
}
