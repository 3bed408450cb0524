/*
 * Creates a run of monthly installments for one client from a form with quantity, value, starting
 * installment number, reference, due-day and month spinners and year. On submit every required
 * field is checked and flagged at once, and if any is missing nothing is written. Otherwise one
 * parcelas row is inserted per installment, each due one month after the previous one, with the
 * number counting up from the entered one and pago set to N. A dialog then closes the screen when
 * OK is pressed.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.Date;

public class GerarParcela extends Activity
{
	EditText txtAno;

	/**
	 * dataAgora holds today as yyyyMMdd, with the month and day padded to two digits.
	 */
	String dia, ano, mes, dataAgora;
	int idCliente;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;

	boolean valido;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.gerar_parcela);

		Date dAgora = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dAgora);

		dia = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		ano = String.valueOf(calendar.get(Calendar.YEAR));
		mes = String.valueOf(calendar.get(Calendar.MONTH) + 1);

		if (dia.length() == 1)
		{
			dia = "0"+dia;
		}

		if (mes.length() == 1)
		{
			mes = "0"+mes;
		}

		dataAgora = ano+mes+dia;

		Intent intent = getIntent();       

		if (intent != null)
		{ 
			// The client id comes from the idcli extra and is stored on every inserted row.
			idCliente = intent.getExtras().getInt("idcli");
		}

		txtAno = (EditText)findViewById(R.id.txt_ano);
		// The year field starts at the current year.
		txtAno.setText(ano);

		Button btnGerar = (Button) findViewById(R.id.btn_gerar);       
		btnGerar.setOnClickListener(new OnClickListener()
		{       
			@Override
			public void onClick(View v) 
			{  
				EditText qtdParc = (EditText)findViewById(R.id.txt_qtdparc);
				EditText valorParc = (EditText)findViewById(R.id.txt_valor);			
				EditText numParc = (EditText)findViewById(R.id.txt_numparc);
				EditText referencia = (EditText)findViewById(R.id.txt_ref);

				Spinner sp1 = (Spinner) findViewById(R.id.spin1);
				Spinner sp2 = (Spinner) findViewById(R.id.spin2);

				String diaVenc = sp1.getSelectedItem().toString();
				String mesVenc = sp2.getSelectedItem().toString();

				int mm = 1;

				// Month abbreviations in Portuguese or English map to 1 through 11; any text not
				// listed falls through to 12.
				if( mesVenc.equals("Jan"))
				{
					mm = 1;
				} else if( mesVenc.equals("Fev")||mesVenc.equals("Feb"))
				{
					mm = 2;
				} else if( mesVenc.equals("Mar"))
				{
					mm = 3;
				} else if( mesVenc.equals("Abr")||mesVenc.equals("Apr"))
				{
					mm = 4;
				} else if( mesVenc.equals("Mai")||mesVenc.equals("May"))
				{
					mm = 5;
				} else if( mesVenc.equals("Jun"))
				{
					mm = 6;
				} else if( mesVenc.equals("Jul"))
				{
					mm = 7;
				} else if( mesVenc.equals("Ago")||mesVenc.equals("Aug"))
				{
					mm = 8;
				} else if( mesVenc.equals("Set")||mesVenc.equals("Sep"))
				{
					mm = 9;
				} else if( mesVenc.equals("Out")||mesVenc.equals("Oct"))
				{
					mm = 10;
				} else if( mesVenc.equals("Nov"))
				{
					mm = 11;
				} else 
				{
					mm = 12;
				}

				// Every check runs before the return, so all empty fields show their errors
				// together; the year also needs at least four characters.
				valido = true;

				if (qtdParc.getText().toString().trim().equals("")) 
				{
					qtdParc.setError(getResources().getString(R.string.preenchimento));
					valido = false;
				}  

				if (valorParc.getText().toString().trim().equals("")) 
				{
					valorParc.setError(getResources().getString(R.string.preenchimento));
					valido = false;
				}  

				if (numParc.getText().toString().trim().equals("")) 
				{
					numParc.setError(getResources().getString(R.string.preenchimento));
					valido = false;
				}

				if (txtAno.getText().toString().trim().equals("") || txtAno.getText().toString().trim().length() < 4) 
				{
					txtAno.setError(getResources().getString(R.string.preenchimento));
					valido = false;
				} 

				if (referencia.getText().toString().trim().equals("")) 
				{
					referencia.setError(getResources().getString(R.string.preenchimento));
					valido = false;
				}

				if( !valido )
				{
					return;
				}

				int qtd = Integer.parseInt(qtdParc.getText().toString());
				// The value is stored as typed, as text, while quantity, first number and year are
				// parsed as integers.
				String vlr = valorParc.getText().toString();
				int parc = Integer.parseInt(numParc.getText().toString());
				int anoVenc = Integer.parseInt(txtAno.getText().toString().trim());

				// A one-digit day gets a leading zero, so the due date always has two day digits.
				if (diaVenc.length() == 1)
				{
					diaVenc = "0"+diaVenc;
				}
				for( int i=0; i<qtd; i++ )
				{	
					// The due date joins year, two-digit month and two-digit day, the same
					// yyyyMMdd shape as dataAgora. It is built before mm advances, so the first
					// installment falls in the chosen month.
					String venc = anoVenc+""+mm+diaVenc;

					if( mm < 10 )
					{
						venc = anoVenc+"0"+mm+diaVenc;
					}

					// December rolls over to January of the next year: starting at month 11 with
					// quantity 3 gives months 11 and 12 of the entered year, then month 1 of the
					// following year.
					if( mm == 12 )
					{
						anoVenc++;
						mm = 1;
					}
					else
					{
						mm++;
					}

					// A new helper and writable database are opened for each row and closed right
					// after its insert.
					dbHelper = new DatabaseHelper(GerarParcela.this);
					database = dbHelper.getWritableDatabase();

					ContentValues contentValues = new ContentValues();

					contentValues.put("idcli", idCliente);	
					contentValues.put("parcela", parc);
					contentValues.put("vencto", venc);
					contentValues.put("valor", vlr);
					contentValues.put("referencia",referencia.getText().toString());
					contentValues.put("pago", "N");
					contentValues.put("obs", "");

					database.insert("parcelas", null, contentValues);     

					database.close();
					dbHelper.close();  

					// Installment numbers count up from the entered one, so entering 4 with
					// quantity 3 gives 4, 5 and 6.
					parc++;
				}

				// Reached even when the quantity is 0, in which case the loop inserts nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(GerarParcela.this);

				builder.setTitle(getResources().getString(R.string.mensagem));

				builder.setMessage(R.string.geradosucesso);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {              
					public void onClick(DialogInterface dialog, int which) 
					{  
						// OK closes this screen.
						GerarParcela.this.finish();
					}
				});

				builder.show();  
			}
		});
	}
}
