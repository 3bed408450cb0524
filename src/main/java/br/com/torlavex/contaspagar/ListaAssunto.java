/*
 * An Android screen that lists records of the clientes table ten at a time, sorted by linha1. It
 * can search all twelve text columns, and each row has buttons to delete, edit, or open
 * ListaParcelas for that record. onStart reads the twelve column captions and resets paging;
 * onCreate wires up search, paging and navigation. loadRows is the single path that rebuilds the
 * table, and it shares busca, offset and total with the paging buttons, so paging keeps the last
 * search. A delete runs only after the user confirms and only when AppUtils.countParcelas returns
 * zero for that id.
 */
package br.com.torlavex.contaspagar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Date;

public class ListaAssunto extends Activity {
	
	/**
	 * Each loadRows call and each delete sets these again and closes them before it returns, so no
	 * connection stays open between calls.
	 */
	DatabaseHelper databaseHelper;
	SQLiteDatabase database;
	LinearLayout rowContainer;

	/**
	 * These stay null until onStart reads them from the device table. onStart then calls loadRows
	 * again, which replaces the rows built by the loadRows call at the end of onCreate.
	 */
	String label1, label2, label3, label4, label5, label6;
	String label7, label8, label9, label10, label11, label12;
	SearchView searchView;
	int year = 0;
	int month = 0;
	int day = 0;
	/**
	 * Filled in onCreate from today's date, with day and month padded to two digits.
	 */
	String	dayText, monthText, yearText;
	String status = "N";
		
	/**
	 * offset is the index of the first row on the current page, total is the number of rows that
	 * match the last query, and busca is that query, which the paging buttons pass back into
	 * loadRows.
	 */
	int offset = 0;
	int total = 0;
	int pageSize = 10;
	String busca = "";
	
	/**
	 * Binds the row's id into the listener, so each row's delete button acts only on its own
	 * record.
	 */
	View.OnClickListener createDeleteListener(final int id) {		
		return new View.OnClickListener() {
			public void onClick(View v) {
								
				AppUtils.hideKeyboard(ListaAssunto.this);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(ListaAssunto.this);
				alert.setTitle(getResources().getString(R.string.mensagem));
				alert.setMessage(getResources().getString(R.string.confirmaexclusao));
				alert.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
												
						// The count is read when the user presses yes, not when the row is drawn,
						// so it reflects the data at that moment.
						int conta = AppUtils.countParcelas(ListaAssunto.this, id);
						
						// records still linked to this entry: deletion is refused
						if(conta>0) {

          					AlertDialog.Builder alert1 = new AlertDialog.Builder(ListaAssunto.this);
        					alert1.setTitle(getResources().getString(R.string.mensagem));
        					alert1.setMessage(getResources().getString(R.string.operacao_cancelada));
        					alert1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog2, int which2) {}
							});
        					alert1.show();
						}
						else {
						
							databaseHelper = new DatabaseHelper(ListaAssunto.this);
							database = databaseHelper.getWritableDatabase();
	
							// id is an int, so the concatenation always produces a numeric where
							// clause.
							database.delete("clientes", "_id="+id, null);
					
							database.close();
							databaseHelper.close();					
						
							// Reloading with "" also clears any active search: if busca was "abc",
							// then "" differs from it, so busca becomes "" and offset becomes 0.
							loadRows("");	
						}						
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Declining reloads in the same way, which also drops the search and
						// returns to the first page.
						loadRows("");	
					}
				});
				alert.show();
				
			}
		};
	}

	
	/**
	 * Runs two queries with the same filter: a count into total and one page of rows. It inflates
	 * one TableRow per record, holding the twelve captions and values plus three buttons, then
	 * closes the cursor and the database.
	 */
	public void loadRows(String q) {

    	
    	// a new search, or its end, starts again from the first page
    	if(!q.equals(busca)) {
    		busca = q;
    		offset = 0;
    	}
    	
    	// When q is empty the filter stays empty, so both the count and the page query cover every
    	// row.
    	String filtro = "";
    	
		if(!"".equals(q)) {
			
			// Doubles single quotes so the term stays inside the SQL string literal, for example
			// it's becomes it''s.
			q = q.replace("'", "''");
			filtro = "where linha1 like '%"+q+"%' or linha2 like '%"+q+"%' or linha3 like '%"+q+"%' or linha4 like '%"+q+"%' or linha5 like '%"+q+"%' ";
			filtro = filtro + "or linha6 like '%"+q+"%' or linha7 like '%"+q+"%' or linha8 like '%"+q+"%' or linha9 like '%"+q+"%' or linha10 like '%"+q+"%' or linha11 like '%"+q+"%' or linha12 like '%"+q+"%' ";
			
		}    	
    	
    	// SQLite's "limit offset,count" form: with offset 10 and pageSize 10, this returns the
    	// 11th to 20th matching rows in linha1 order.
    	String sql = "select * from clientes "+filtro+"order by linha1 limit "+offset+","+pageSize;
    	
    	Cursor cursor; 
    	TableRow row;
    	
    	TableLayout table = (TableLayout)findViewById(R.id.tabela_itens);
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	// Clears the old rows so the new page replaces the table instead of being added below it.
    	if(table.getChildCount()>0) {
    		table.removeAllViews();
    	}   	
		
		databaseHelper = new DatabaseHelper(this);
		database = databaseHelper.getWritableDatabase();
		
		// total uses the same filter, so during a search the next-page button is limited by the
		// number of matching rows, not by all rows.
		total = (int) DatabaseUtils.longForQuery(database, "select count(*) from clientes "+filtro, null);
		cursor = database.rawQuery(sql, null);
		int id;
		
		String linha1, linha2, linha3, linha4, linha5, linha6;
		String linha7, linha8, linha9, linha10, linha11, linha12;
		TextView linhatext;

		// An empty result skips the loop and leaves the cleared table empty.
		if ( cursor != null  ) {
			  if (cursor.moveToFirst()) {
			    do {
		    	
			    	// The same id is given to the three listener factories below.
			    	id =  cursor.getInt(cursor.getColumnIndex("_id"));	          
			    	
		          	// NULL columns are shown as an empty string.
		          	linha1 = cursor.isNull(cursor.getColumnIndex("linha1")) ? "" : cursor.getString(cursor.getColumnIndex("linha1"));
		          	linha2 = cursor.isNull(cursor.getColumnIndex("linha2")) ? "" : cursor.getString(cursor.getColumnIndex("linha2"));
		          	linha3 = cursor.isNull(cursor.getColumnIndex("linha3")) ? "" : cursor.getString(cursor.getColumnIndex("linha3"));
		          	linha4 = cursor.isNull(cursor.getColumnIndex("linha4")) ? "" : cursor.getString(cursor.getColumnIndex("linha4"));
		          	linha5 = cursor.isNull(cursor.getColumnIndex("linha5")) ? "" : cursor.getString(cursor.getColumnIndex("linha5"));
		          	linha6 = cursor.isNull(cursor.getColumnIndex("linha6")) ? "" : cursor.getString(cursor.getColumnIndex("linha6"));
		          	linha7 = cursor.isNull(cursor.getColumnIndex("linha7")) ? "" : cursor.getString(cursor.getColumnIndex("linha7"));
		          	linha8 = cursor.isNull(cursor.getColumnIndex("linha8")) ? "" : cursor.getString(cursor.getColumnIndex("linha8"));
		          	linha9 = cursor.isNull(cursor.getColumnIndex("linha9")) ? "" : cursor.getString(cursor.getColumnIndex("linha9"));
		          	linha10 = cursor.isNull(cursor.getColumnIndex("linha10")) ? "" : cursor.getString(cursor.getColumnIndex("linha10"));
		          	linha11 = cursor.isNull(cursor.getColumnIndex("linha11")) ? "" : cursor.getString(cursor.getColumnIndex("linha11"));
		          	linha12 = cursor.isNull(cursor.getColumnIndex("linha12")) ? "" : cursor.getString(cursor.getColumnIndex("linha12"));		          	
		          	
		    		// Inflating with the table as parent but attachToRoot false gives the row the
		    		// table's layout params; the row is added explicitly once it is filled.
		    		row = (TableRow)inflater.inflate(R.layout.linha_lista_assunto, table, false);
		    		rowContainer = (LinearLayout)row.findViewById(R.id.linha_parte1);	
		    		
		    		// For each of the twelve fields, the rt_ view gets the caption from onStart
		    		// and the matching view gets the record's value.
		    		linhatext = (TextView)row.findViewById(R.id.linha1);
		    		((TextView)row.findViewById(R.id.rt_linha1)).setText(label1);
		    		linhatext.setText(linha1);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha2);
		    		((TextView)row.findViewById(R.id.rt_linha2)).setText(label2);
		    		linhatext.setText(linha2);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha3);
		    		((TextView)row.findViewById(R.id.rt_linha3)).setText(label3);
		    		linhatext.setText(linha3);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha4);
		    		((TextView)row.findViewById(R.id.rt_linha4)).setText(label4);
		    		linhatext.setText(linha4);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha5);
		    		((TextView)row.findViewById(R.id.rt_linha5)).setText(label5);
		    		linhatext.setText(linha5);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha6);
		    		((TextView)row.findViewById(R.id.rt_linha6)).setText(label6);
		    		linhatext.setText(linha6);

		    		linhatext = (TextView)row.findViewById(R.id.linha7);
		    		((TextView)row.findViewById(R.id.rt_linha7)).setText(label7);
		    		linhatext.setText(linha7);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha8);
		    		((TextView)row.findViewById(R.id.rt_linha8)).setText(label8);
		    		linhatext.setText(linha8);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha9);
		    		((TextView)row.findViewById(R.id.rt_linha9)).setText(label9);
		    		linhatext.setText(linha9);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha10);
		    		((TextView)row.findViewById(R.id.rt_linha10)).setText(label10);
		    		linhatext.setText(linha10);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha11);
		    		((TextView)row.findViewById(R.id.rt_linha11)).setText(label11);
		    		linhatext.setText(linha11);
		    		
		    		linhatext = (TextView)row.findViewById(R.id.linha12);
		    		((TextView)row.findViewById(R.id.rt_linha12)).setText(label12);
		    		linhatext.setText(linha12);
		    		
		    		((Button)row.findViewById(R.id.deletar)).setOnClickListener(createDeleteListener(id));
		    		((Button)row.findViewById(R.id.editar)).setOnClickListener(createEditListener(id));
		    		((Button)row.findViewById(R.id.linha_botao_conteudo)).setOnClickListener(createParcelasListener(id));
		    								    		
		    		table.addView(row);	
		    		
			    } while(cursor.moveToNext());			    
			  }
		}
		     			
		// The cursor is closed before the database it reads from.
		cursor.close();
		
		database.close();
		databaseHelper.close();
		
	}	
	
	/**
	 * Passes the record id under the key idcli to EditarAssunto.
	 */
	View.OnClickListener createEditListener(final int id) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				
				AppUtils.hideKeyboard(ListaAssunto.this);

				Bundle codigo = new Bundle();
				codigo.putInt("idcli", id);
								
				Intent it = new Intent(ListaAssunto.this, br.com.torlavex.contaspagar.EditarAssunto.class);			
				it.putExtras(codigo);
				startActivity(it);
			}
		};
	}	
	
	/**
	 * Uses the same idcli key as the edit listener, this time for ListaParcelas.
	 */
	View.OnClickListener createParcelasListener(final int id) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				
				AppUtils.hideKeyboard(ListaAssunto.this);

				Bundle codigo = new Bundle();
				codigo.putInt("idcli", id);
								
				Intent it = new Intent(ListaAssunto.this, br.com.torlavex.contaspagar.ListaParcelas.class);			
				it.putExtras(codigo);
				startActivity(it);
			}
		};
	}	    

	/**
	 * Back finishes the activity only after the user confirms; pressing no just closes the dialog.
	 */
	public void onBackPressed() {

		AlertDialog.Builder alert = new AlertDialog.Builder(ListaAssunto.this);
		alert.setTitle(R.string.sairdoapp);
		alert.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				 ListaAssunto.this.finish();
			}
		});
		alert.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});

		alert.show();

	}    
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
			
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.lista_assunto);	
    	
    	MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // Asks for write access to external storage only when it is not already granted; the
        // answer arrives in onRequestPermissionsResult with request code 1.
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PERMISSION_REQUEST_CODE = 1;
        boolean requerPermission = true;
        if(hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED){
            requerPermission = false;
        }
        if(requerPermission)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);    	
    	
    	// This count is replaced when loadRows runs at the end of onCreate.
    	total = AppUtils.countRecords(this);
    	
    	searchView = (SearchView) findViewById(R.id.searchView1);
    	searchView.setQueryHint(getResources().getString(R.string.localizar));
    	searchView.setOnQueryTextListener(
    		new SearchView.OnQueryTextListener()
    		{
    			// Typing does not filter. Only clearing the field to empty triggers a reload,
    			// which restores the full list.
    			public boolean onQueryTextChange(String newText) {
    				if(newText.equals("")) {
    					loadRows("");
    				}
    				return false;
    			}
    			// Searches only on a non-empty submit, which sets busca and restarts at the first
    			// page.
    			public boolean onQueryTextSubmit(String query) {
    				if(!query.equals("")) {
    					loadRows(query);
    				}
    				return false;
    			}
    		}
    	);    	

    	// Closing the search view reloads the unfiltered list in the same way as clearing the
    	// text.
    	searchView.setOnCloseListener(new SearchView.OnCloseListener() {
    	    @Override
    	    public boolean onClose() {
				loadRows("");           	      	                 
    	        return false;
    	    }
    	});  
    	
    	
		try {
			
			Date dataAtual = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dataAtual);
  		
			day = calendar.get(Calendar.DAY_OF_MONTH);
  		
			year = calendar.get(Calendar.YEAR);
  		
			// Calendar.MONTH counts from zero, so March gives 2, which becomes 3 and then "03"
			// after padding.
			month = calendar.get(Calendar.MONTH) + 1;     	
			
			dayText = String.valueOf(day);
			monthText = String.valueOf(month);
			yearText = String.valueOf(year);
			
			if(dayText.length()==1) {
				dayText = "0"+dayText;
			}
			if(monthText.length()==1) {
				monthText = "0"+monthText;
			}
			
    	} catch (Exception e) { }
		
    	// Opens NovoAssunto. When this screen becomes visible again, onStart reloads the list from
    	// the first page.
    	Button novo = (Button)findViewById(R.id.Button1);
    	novo.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
				AppUtils.hideKeyboard(ListaAssunto.this);

    			Intent it = new Intent(ListaAssunto.this, br.com.torlavex.contaspagar.NovoAssunto.class);	    		   			
    			startActivity(it);
    		}
    	});
    	
    	Button menu = (Button)findViewById(R.id.Button3);
    	menu.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
				AppUtils.hideKeyboard(ListaAssunto.this);

    			Intent it = new Intent(ListaAssunto.this, Menu.class);
    			startActivity(it);
    		}
    	});
    	
    	Button btn_mais = (Button)findViewById(R.id.btn_mais);
    	btn_mais.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
				AppUtils.hideKeyboard(ListaAssunto.this);
				
				// Moves forward only when another page exists. With total 25 and offset 20, 30 is
				// not below 25, so offset stays at 20 and the same page reloads.
				if((offset + pageSize)<total) {
					offset = offset + pageSize;
				}
    			loadRows(busca);
    		}
    	}); 
    	
    	Button btn_menos = (Button)findViewById(R.id.btn_menos);
    	btn_menos.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
				AppUtils.hideKeyboard(ListaAssunto.this);
				
				// Moves back only by a full page. Offset 10 goes to 0, and offset 0 stays at 0
				// instead of going negative.
				if(offset>=pageSize) {
					offset = offset - pageSize;
				}
				loadRows(busca);
    		}
    	});   	
    	
    	// First fill of the table, before onStart has read the captions.
    	loadRows("");
    	
	}
	
	/**
	 * Checks only grantResults[0], because request code 1 asks for a single permission.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.permissoesconcedidas), Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.mensagem));
				builder.setMessage(getResources().getString(R.string.permissao));
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			}
			break;
		}
	}
 
    /**
     * Runs each time the screen becomes visible. It resets to the first page and reads the
     * captions again, so edits made in other screens show up on return.
     */
    @Override
	protected void onStart() {
		super.onStart();
    	
    	total = AppUtils.countRecords(this);
    	offset = 0;
    	    	
    	DatabaseHelper databaseHelper = new DatabaseHelper(this);
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		
		// column labels shown in each row
		Cursor cursor = database.rawQuery("select * from device where _id=1", null);		
		// If there is no device row with _id 1, the captions keep their previous values, which are
		// null the first time.
		if ( cursor != null  ) {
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
			  }
		}		
		cursor.close();
		
		database.close();
		databaseHelper.close();		
		
		// Reloads with the new captions. Because the query is "", any previous search is dropped.
		loadRows("");		
	}
	
}
