/*
 * Lists one client's installments from the "parcelas" table a page at a time, with an optional
 * text filter, and lets each row be edited, deleted or marked paid or unpaid. loadParcelas does
 * the work: it builds one WHERE clause from idcli and the filter, counts the matching rows, reads
 * one page ordered by due date, and rebuilds the table rows. The search box, the page buttons,
 * onStart and each row's dialogs all end by calling it. The page position (offset), the filter
 * (busca) and the match count (totalRegistros) are fields shared by these handlers.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ListaParcelas extends Activity {
	
	/**
	 * Reassigned by loadParcelas and by the delete and paid-status dialogs; each of these opens
	 * its own helper and closes it before returning, so no connection stays open between
	 * operations.
	 */
	DatabaseHelper dbHelper;
	SQLiteDatabase db;
	int idcli;
	String idioma;
    int anoAtual=0;
    int mesAtual=0;
    int diaAtual=0;
    /**
     * Row offset of the page on screen; it moves in steps of tamanho_pagina and goes back to 0 on
     * a new filter or in onStart.
     */
    int offset=0;
    String diaStr;
    String mesStr;
    String anoStr;
    SearchView searchView;
    LinearLayout linha_parte;
    /**
     * Number of rows matching the current filter; loadParcelas refreshes it and the next-page
     * button compares against it.
     */
    int totalRegistros = 0;
    int tamanho_pagina =  15;
    /**
     * Filter of the page on screen; loadParcelas compares new text against it to decide whether
     * paging restarts.
     */
    String busca = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_parcelas);
		
		idioma = Locale.getDefault().getLanguage();
		
		Intent i = getIntent();
		if (i!=null) {
			Bundle params = i.getExtras();
			// Every query in this screen is limited to this idcli, taken from the launching
			// intent's extras.
			idcli = params.getInt("idcli");
		}

		totalRegistros = AppUtils.countParcelas(this, idcli);
		
        searchView = (SearchView) findViewById(R.id.searchView1);
        searchView.setQueryHint(getResources().getString(R.string.localizar));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String valor) {
				// An empty submit is ignored because clearing the text already reloads through
				// onQueryTextChange; returning false leaves the SearchView's default submit
				// handling in place.
				if (!(valor.equals(""))) {
					loadParcelas(valor);
				}
				return false;
			}

			@Override
			public boolean onQueryTextChange(String valor) {
				// While typing, only the cleared state reloads, so a filter takes effect on submit
				// rather than on each keystroke.
				if (valor.equals("")) {
					loadParcelas("");
				}
				return false;
			}
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				loadParcelas("");
				return false;
			}
		});

        try {
            Date hoje = new Date();
            Calendar now = Calendar.getInstance();
            now.setTime(hoje);
            diaAtual=now.get(Calendar.DAY_OF_MONTH);
            anoAtual=now.get(Calendar.YEAR);
            mesAtual=(now.get(Calendar.MONTH)+1);
            diaStr = String.valueOf(diaAtual);
            mesStr = String.valueOf(mesAtual);
            anoStr = String.valueOf(anoAtual);
            // Pads to two digits: a day of 5 becomes "05", and the month below gets the same
            // treatment.
            if (diaStr.length()==1) {
                diaStr= "0" + diaStr;
            }
            if (mesStr.length()==1) {
            	mesStr= "0" + mesStr;
            }
        }
        catch (Exception ign) {

        }
		
		Button btn_addpar = (Button) findViewById(R.id.addpar);
		
		btn_addpar.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(ListaParcelas.this);
				Bundle params = new Bundle();
				params.putInt("idcli", idcli);
				Intent intent_geraparc = new Intent(ListaParcelas.this, GerarParcela.class);
				intent_geraparc.putExtras(params);
				startActivity(intent_geraparc);
			}
		});
		
		Button btn_mais = (Button) findViewById(R.id.btn_mais);
		btn_mais.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(ListaParcelas.this);
				// Moves forward only if another page exists: with 40 matches the offset goes 0,
				// 15, 30, and at 30 the check 45 < 40 fails, so it stays on the last page.
				if ((offset + tamanho_pagina) < totalRegistros) {
					offset += tamanho_pagina;
				}
				loadParcelas(busca);
			}
		});
		
		
		Button btn_menos = (Button) findViewById(R.id.btn_menos);
		btn_menos.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(ListaParcelas.this);
				// Backs up only when not on the first page, so the offset never goes below 0.
				if (offset >= tamanho_pagina) {
					offset -= tamanho_pagina;
				}
				loadParcelas(busca);
			}
		});

		
		loadParcelas("");
	}
	
	@Override
	protected void onStart() {
		// Runs after onCreate and each time the screen comes back to the front, for example after
		// GerarParcela or EditarParcela, so the list is rebuilt from the database starting at the
		// first page.
		super.onStart();
		totalRegistros = AppUtils.countParcelas(this, idcli);
		offset=0;
		loadParcelas("");
	}

	public void loadParcelas(String valor) {
		String lang = Locale.getDefault().getLanguage();
		// outra busca, ou o fim dela, recomeça da primeira página
		if (!valor.equals(busca)) {
			busca = valor;
			offset = 0;
		}
		// The count query and the page query share this clause, so the count always matches the
		// rows being paged.
		String condicao = "where idcli = "+idcli+" ";
		String[] args = null;
		
		if (!("".equals(valor))) {
			// Six placeholders, filled by the six copies of the filter in args; the two counts
			// must stay equal.
			condicao += "and (parcela like ? or vencto like ? or valor like ? or referencia like ? or pago like ? ";
			condicao += "or obs like ?) ";
			String filtro = "%" + valor + "%";
			args = new String[] { filtro, filtro, filtro, filtro, filtro, filtro };
		}
		// SQLite's "limit offset,count" form: with offset 15 this reads rows 16 to 30 of the
		// result. Sorting vencto descending as text puts later due dates first, given the
		// fixed-width year-month-day digits read below.
		String query = "select * from parcelas " + condicao + "order by vencto desc limit " + offset + "," + tamanho_pagina;

		
		TableLayout linearlista = (TableLayout) findViewById(R.id.tabela_itens);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Drops the previous page's rows so the new page replaces them instead of being appended.
		if (linearlista.getChildCount() > 0) {
			linearlista.removeAllViews();
		}
		dbHelper = new DatabaseHelper(ListaParcelas.this);
		db = dbHelper.getWritableDatabase();
		// Refreshed on each load so the next-page check uses the filtered count, not only the
		// client's total.
		totalRegistros = (int) DatabaseUtils.longForQuery(db, "select count(*) from parcelas " + condicao, args);
		//consulta
		Cursor cursor = db.rawQuery(query, args);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int idpar = cursor.getInt(cursor.getColumnIndex("_id"));	
					String referencia = cursor.getString(cursor.getColumnIndex("referencia"));
					String parcela = cursor.getString(cursor.getColumnIndex("parcela"));
					String venctoa = cursor.getString(cursor.getColumnIndex("vencto"));
					String valorpar = cursor.getString(cursor.getColumnIndex("valor"));
					String obs = cursor.getString(cursor.getColumnIndex("obs"));
					String pago = cursor.getString(cursor.getColumnIndex("pago"));
					
					String vencto = "";
					if (lang.equals("pt")) {
						// vencto is read as digits with the year at positions 0-3, the month at
						// 4-5 and the day at 6-7; Portuguese shows day/month/year, other languages
						// year-month-day.
						vencto = venctoa.substring(6, 8) + "/" + venctoa.substring(4, 6) + "/" + venctoa.substring(0, 4);
					}
					else {
						vencto = venctoa.substring(0, 4) + "-" + venctoa.substring(4, 6) + "-" + venctoa.substring(6, 8);
					}

					TableRow linha = (TableRow) inflater.inflate(R.layout.linha_lista_parcelas, linearlista, false);
					linha_parte = (LinearLayout) linha.findViewById(R.id.linha_parte1);
					TextView textView1 = (TextView) linha.findViewById(R.id.txt_ref);
			        textView1.setText(referencia);
			        TextView textView2 = (TextView) linha.findViewById(R.id.txt_parcela);
			        textView2.setText(parcela);
			        TextView textView3 = (TextView) linha.findViewById(R.id.txt_vencto);
			        textView3.setText(vencto);
			        TextView textView4 = (TextView) linha.findViewById(R.id.txt_valor);
			        textView4.setText(AppUtils.formatAmount(valorpar));
			        TextView textView5 = (TextView) linha.findViewById(R.id.txt_obs);
			        textView5.setText(obs);
			        final CheckBox check = (CheckBox) linha.findViewById(R.id.txt_pago);
			        // Any stored value other than "S" shows as unpaid.
			        if (pago.equals("S")) {
			        	check.setChecked(true);
			        }
			        else {
			        	check.setChecked(false);
			        }	
			        // Each row's listeners capture that row's _id, so each button acts only on its
			        // own installment.
			        check.setOnClickListener(createPaidListener(check, idpar));
			       
					// ações de excluir e editar da linha
					Button delButton = (Button) linha.findViewById(R.id.deletar);
					delButton.setOnClickListener(createDeleteListener(idpar));
					Button editButton = (Button) linha.findViewById(R.id.editar);
					editButton.setOnClickListener(createEditListener(idpar));
					
	
				linearlista.addView(linha);
				}while(cursor.moveToNext());
			}
		}
		cursor.close();
		db.close();
		dbHelper.close();
	}
	
	// cria o listener que exclui a parcela após confirmação
	  View.OnClickListener createDeleteListener(final int codigo) {
	    // The Yes button deletes; both answers then reload the list.
	    View.OnClickListener ouvinte = new View.OnClickListener()
	    {
	      @Override
	      public void onClick(View v) {
	    	  //remover parcela
				AppUtils.hideKeyboard(ListaParcelas.this);
	    	  	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListaParcelas.this);
	    	  	alertDialogBuilder.setTitle(getResources().getString(R.string.mensagem));
				alertDialogBuilder
						.setMessage(getResources().getString(R.string.confirmaexclusao))
						.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dbHelper = new DatabaseHelper(ListaParcelas.this);
								db = dbHelper.getWritableDatabase();
								db.delete("parcelas", "_id="+codigo, null);
								db.close();
								dbHelper.close();
								// loadParcelas("") clears an active filter and returns to page
								// one; with no filter active the offset is kept, so the same page
								// is redrawn.
								loadParcelas("");
							}
						})
						.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining still redraws the list, restoring the view as it was
								// before the dialog.
								loadParcelas("");
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
	      }
	    };
	    return ouvinte;
	  }
	  
	  /**
	   * Passes the installment's _id as "idpar" to EditarParcela; this list is refreshed by
	   * onStart when the screen returns.
	   */
	  View.OnClickListener createEditListener(final int codigo) {
		    View.OnClickListener ouvinte = new View.OnClickListener()
		    {
		      @Override
		      public void onClick(View v) {
					AppUtils.hideKeyboard(ListaParcelas.this);
					Bundle params = new Bundle();
					params.putInt("idpar", codigo);
					Intent intent_editaparc = new Intent(ListaParcelas.this, EditarParcela.class);
					intent_editaparc.putExtras(params);
					startActivity(intent_editaparc);
		      }
		    };
		    return ouvinte;
	  }
	  
	  /**
	   * When this runs, the CheckBox has already toggled, so pago.isChecked() holds the status the
	   * user is asking to save.
	   */
	  View.OnClickListener createPaidListener(final CheckBox pago, final int codigo) {
		    View.OnClickListener ouvinte = new View.OnClickListener() {
        		public void onClick(View v) {
					AppUtils.hideKeyboard(ListaParcelas.this);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListaParcelas.this);
		    	  	alertDialogBuilder.setTitle(getResources().getString(R.string.mensagem));
		            alertDialogBuilder
		                    .setMessage(R.string.confirmarstatus)
		                    .setPositiveButton(getResources().getString(R.string.sim),
		                            new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int id) {
		                                    // grava o novo status de pagamento
		                    				dbHelper = new DatabaseHelper(ListaParcelas.this);
		                    				db = dbHelper.getWritableDatabase();
		                    				// Writes "S" for a checked box and "N" otherwise, for
		                    				// this row's _id only.
		                    				if (pago.isChecked()) {
		                    					ContentValues values = new ContentValues();
		                    					values.put( "pago", "S");
		                    					db.update("parcelas", values, "_id="+codigo, null);
		                    				}
		                    				else {
		                    					ContentValues values = new ContentValues();
		                    					values.put( "pago", "N");
		                    					db.update("parcelas", values, "_id="+codigo, null);
		                    				}
		            						db.close();
		            						dbHelper.close();
		            						loadParcelas("");
		                                }
		                            })
		                    .setNegativeButton(getResources().getString(R.string.nao),
		                            new DialogInterface.OnClickListener() {
		                                // Reloading rebuilds each row from the stored status, so
		                                // the CheckBox shown goes back to its value before the
		                                // click.
		                                public void onClick(DialogInterface dialog, int id) {
		                                    // desistiu, recarrega a lista
		                    				loadParcelas("");
		                                }
		                            });

		            // cria o alert dialog e apresenta-o
		            AlertDialog alertDialog = alertDialogBuilder.create();
		            alertDialog.show();					
           		}
        	};
        	return ouvinte;
	  }
}
