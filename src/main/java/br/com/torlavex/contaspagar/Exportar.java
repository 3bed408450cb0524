/*
 * Exports the clientes and parcelas tables to two CSV files in the app folder on external storage,
 * and lets the user share either file. The generate button deletes both old files, shows a modal
 * progress dialog and starts a worker thread on this activity. That thread's run method writes the
 * files, then posts back to the UI thread to refresh the labels and report completion. The two
 * share buttons only read the files the worker left behind, so a file never generated, or skipped
 * because its table was empty, yields a toast instead of a share. The ad view follows the activity
 * lifecycle.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Exportar extends Activity implements Runnable
{
	Button btnClientes;
	Button btnParc;
	Button btnGerar;
	/**
	 * Created by the generate click and dismissed in the finally block of run, so it stays up
	 * until the worker ends, whether the export succeeds or fails.
	 */
	private ProgressDialog progress;

	private AdView mAdView;

	TextView labelClientes;
	TextView labelParcelas;

	/**
	 * Shows each CSV's name with its last-modified time, or the not-generated text when the file
	 * is absent. It is called from onCreate and again from the worker's completion callback, so
	 * the labels show the newest export.
	 */
	public void infoTamanhoArquivos()
	{
		labelClientes = (TextView) findViewById(R.id.datafilecli);

		File fileCli = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientescsv));

		if( fileCli.exists() )
		{
			Date lastDate = new Date( fileCli.lastModified() );

			DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String dateAux = "";

			// Portuguese shows day/month/year and any other language shows year-month-day, both
			// with 24-hour time.
			if( AppUtils.language.equals("pt") )
			{
				dateAux = dateFormatter.format(lastDate);
			} else
			{
				dateAux = dateFormatter2.format(lastDate);
			}

			labelClientes.setText(fileCli.getName()+" - "+dateAux);
		} else
		{
			labelClientes.setText(getResources().getString(R.string.arquivonaogerado));
		}

		labelParcelas = (TextView) findViewById(R.id.datafileparc);

		// Same path rule as the writer in run and the share handler: the external storage root,
		// then AppUtils.appFolder, then the file name from resources.
		File fileParc = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.parcelascsv));

		if( fileParc.exists() )
		{
			Date lastDate = new Date( fileParc.lastModified() );

			DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String dateAux = "";

			if( AppUtils.language.equals("pt") )
			{
				dateAux = dateFormatter.format(lastDate);
			} else
			{
				dateAux = dateFormatter2.format(lastDate);
			}

			labelParcelas.setText(fileParc.getName()+" - "+dateAux);
		} else
		{
			labelParcelas.setText(getResources().getString(R.string.arquivonaogerado));
		}	
	}

	// aspas dentro do campo vão dobradas, como no CSV
	private String campo(String valor)
	{
		// String.valueOf turns a null column into the literal text null. The caller wraps the
		// result in quotes, so the value Rua "A" is written as "Rua ""A""".
		return String.valueOf(valor).replace("\"", "\"\"");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.exportar);

		mAdView = (AdView) findViewById(R.id.adView_exportar);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		String dir = Environment.getExternalStorageDirectory().toString();
		File newdir = new File(dir, AppUtils.appFolder);
		// Creates only the last path level, and only if it is absent; when the folder already
		// exists mkdir just returns false.
		newdir.mkdir();

		btnGerar = (Button) findViewById(R.id.btn_gerar);
		btnGerar.setOnClickListener(new OnClickListener()
		{       
			@Override
			public void onClick(View v) 
			{
				AppUtils.prepareStorage( Exportar.this ); 

				File fact = new File( Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientescsv) );

				// Both old files are removed before the thread starts. If a table is now empty and
				// run skips it, the label and share button report it as not generated rather than
				// offering the previous export.
				if( fact.exists() )
				{
					fact.delete();
				}

				File fparc = new File( Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.parcelascsv) );

				if( fparc.exists() )
				{
					fparc.delete();
				}

				// Passing false for cancelable means the back key cannot dismiss it while the
				// worker is still writing.
				progress = ProgressDialog.show(Exportar.this, getString(R.string.exportando),getString(R.string.aguarde),false,false);

				// The activity itself is the Runnable, so run executes off the UI thread and the
				// queries and file writes do not block the screen.
				Thread thread = new Thread(Exportar.this); 
				thread.start(); 
			}
		});

		btnClientes = (Button) findViewById(R.id.btn_cli);
		btnClientes.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AppUtils.prepareStorage( Exportar.this ); 

				File fcc = new File( Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientescsv) );

				// The content URI is derived from the file and the provider authority before any
				// check, and is attached below as EXTRA_STREAM.
				Uri uri = FileProvider.getUriForFile(Exportar.this, "br.com.torlavex.contaspagar.provider", fcc);

				// While offline no share happens: the user gets a message dialog whose OK button
				// only closes it.
				if( !AppUtils.isOnline( Exportar.this ) )
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Exportar.this);

					builder.setTitle(getResources().getString(R.string.mensagem));
					builder.setMessage(getResources().getString(R.string.ativewifi));
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {      
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builder.show();

				} else
				{
					if( fcc.exists() )
					{		
						final String[] toSend = new String[] { "" };

						Intent it = new Intent(android.content.Intent.ACTION_SEND);  
						it.putExtra(android.content.Intent.EXTRA_EMAIL, toSend);  
						it.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.vejaarquivoanexo));  
						it.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.assunto));  
						it.setType("text/plain");    
						it.putExtra(Intent.EXTRA_STREAM, uri);
						try 
						{
							// A chooser is always shown; ActivityNotFoundException is caught so a
							// device with no matching app gets a toast instead of a crash.
							startActivity(Intent.createChooser(it, getResources().getString(R.string.selecioneumaaplicacao)));
						} catch (android.content.ActivityNotFoundException ex) 
						{
							Toast.makeText(Exportar.this, getResources().getString(R.string.semappdisponivel),
									Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(Exportar.this, getString(R.string.arquivonaogerado), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Same flow as the clientes button, applied to the parcelas file.
		btnParc = (Button) findViewById(R.id.btn_parc);
		btnParc.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AppUtils.prepareStorage( Exportar.this );

				File fpc = new File( Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.parcelascsv) );

				Uri uri = FileProvider.getUriForFile(Exportar.this, "br.com.torlavex.contaspagar.provider", fpc);

				if( !AppUtils.isOnline( Exportar.this ) )
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Exportar.this);

					builder.setTitle(getResources().getString(R.string.mensagem));
					builder.setMessage(getResources().getString(R.string.ativewifi));
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {      
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builder.show();

				} else
				{
					if( fpc.exists() )
					{						
						final String[] toSend = new String[] { "" };

						Intent it = new Intent(android.content.Intent.ACTION_SEND);  
						it.putExtra(android.content.Intent.EXTRA_EMAIL, toSend);  
						it.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.vejaarquivoanexo));  
						it.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.assunto));  
						it.setType("text/plain");  
						it.putExtra(Intent.EXTRA_STREAM, uri);

						try 
						{
							startActivity(Intent.createChooser(it, getResources().getString(R.string.selecioneumaaplicacao)));
						} catch (android.content.ActivityNotFoundException ex) 
						{
							Toast.makeText(Exportar.this, getResources().getString(R.string.semappdisponivel),
									Toast.LENGTH_SHORT).show();
						}
					} else
					{
						Toast.makeText(Exportar.this, getString(R.string.arquivonaogerado), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Fills the labels once at startup from whatever files already exist.
		infoTamanhoArquivos();
	}

	@Override
	protected void onDestroy()
	{
		// The ad view is destroyed, paused and resumed alongside the activity, each time before
		// the superclass call.
		mAdView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		mAdView.pause();

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mAdView.resume();

		super.onResume();
	}

	@Override
	public void run() 
	{
		// Any exception from the database or the file writing jumps to the catch, which posts a
		// not-generated toast; finally dismisses the progress dialog in either case.
		try
		{
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			Cursor cursor = db.rawQuery("select * from clientes order by _id", null);

			// A file is opened only when the table has rows. An empty table leaves no file, since
			// the click handler already deleted the old one.
			if( cursor.getCount() > 0 )
			{
				FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientescsv));
				PrintWriter pw = new PrintWriter(fw);

				if (cursor.moveToFirst())
				{
					do 
					{
						// The id is quoted but not passed through campo; every other field is
						// escaped.
						String id = cursor.getString(cursor.getColumnIndex("_id"));

						String linha1 = cursor.getString(cursor.getColumnIndex("linha1"));
						String linha2 = cursor.getString(cursor.getColumnIndex("linha2"));
						String linha3 = cursor.getString(cursor.getColumnIndex("linha3"));
						String linha4 = cursor.getString(cursor.getColumnIndex("linha4"));
						String linha5 = cursor.getString(cursor.getColumnIndex("linha5"));
						String linha6 = cursor.getString(cursor.getColumnIndex("linha6"));
						String linha7 = cursor.getString(cursor.getColumnIndex("linha7"));
						String linha8 = cursor.getString(cursor.getColumnIndex("linha8"));
						String linha9 = cursor.getString(cursor.getColumnIndex("linha9"));
						String linha10 = cursor.getString(cursor.getColumnIndex("linha10"));
						String linha11 = cursor.getString(cursor.getColumnIndex("linha11"));
						String linha12 = cursor.getString(cursor.getColumnIndex("linha12"));

						// One line per client: thirteen quoted, comma-separated fields ending in a
						// newline, with no header row.
						pw.write("\""+id+"\",\""+campo(linha1)+"\",\""+campo(linha2)+"\",\""+campo(linha3)+"\",\""+campo(linha4)+"\",\""+campo(linha5)+"\",\""+campo(linha6)+"\",\""+
								campo(linha7)+"\",\""+campo(linha8)+"\",\""+campo(linha9)+"\",\""+campo(linha10)+"\",\""+campo(linha11)+"\",\""+campo(linha12)+"\"\n");
					}while(cursor.moveToNext());
				}

				// Closing the PrintWriter flushes it and closes the FileWriter it wraps; the later
				// fw.close call finds it already closed.
				pw.close();
				fw.close();
			}

			// Closed whether or not rows were written, before the cursor variable is reused for
			// the second query.
			cursor.close();

			cursor = db.rawQuery("select * from parcelas order by _id", null);

			if( cursor.getCount() > 0 )
			{
				FileWriter fw = new FileWriter(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.parcelascsv));
				PrintWriter pw = new PrintWriter(fw);

				if (cursor.moveToFirst())
				{
					do 
					{
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						String idcli = cursor.getString(cursor.getColumnIndex("idcli"));
						String parcela = cursor.getString(cursor.getColumnIndex("parcela"));
						String vencto = cursor.getString(cursor.getColumnIndex("vencto"));
						String valor = cursor.getString(cursor.getColumnIndex("valor"));
						String referencia = cursor.getString(cursor.getColumnIndex("referencia"));
						String pago = cursor.getString(cursor.getColumnIndex("pago"));
						String obs = cursor.getString(cursor.getColumnIndex("obs"));

						// Eight fields per installment; id and idcli are written without campo,
						// and the other six are escaped.
						pw.write("\""+id+"\",\""+idcli+"\",\""+campo(parcela)+"\",\""+campo(vencto)+"\",\""+campo(valor)+"\",\""+campo(referencia)+"\",\""+campo(pago)+"\",\""+campo(obs)+"\"\n");
					}while(cursor.moveToNext());
				}

				pw.close();
				fw.close();
			}

			cursor.close();

			db.close();
			dbHelper.close();

			// UI work has to go back to the main thread. The labels are refreshed first, so the
			// new timestamps are already shown behind the completion dialog.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					infoTamanhoArquivos();

					AlertDialog.Builder builder = new AlertDialog.Builder(Exportar.this);

					builder.setTitle(getString(R.string.operacaoconcluida));

					builder.setMessage(getString(R.string.enviardrive));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {      

						public void onClick(DialogInterface dialog, int which) {      
						}
					});				

					builder.show();      
				}
			});        	        
		} 

		catch (Exception e)
		{        	
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					Toast.makeText(Exportar.this, getString(R.string.arquivonaogerado), Toast.LENGTH_SHORT).show();
				}
			});
		}  

		finally
		{
			// Both branches only post their UI work, so this dismissal can run before the posted
			// alert or toast appears.
			progress.dismiss();
		}
	}
}
