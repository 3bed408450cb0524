/*
 * Copies the app's SQLite database file to a dated .bkp file in the app folder on external
 * storage, and lets the user share that copy. onCreate fixes the file name from the current day,
 * so the label, the copy and the share on this screen all use the same name, and a second backup
 * that day replaces the first. The generate button deletes any existing copy, shows a progress
 * dialog and runs the copy on a worker thread. The send button only attaches whatever file already
 * exists.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GeraBackup extends Activity implements Runnable
{
	private ProgressDialog progress;
	Button btnGerar;
	Button btnSend;
	TextView label;
	/**
	 * Sole recipient for the share intent; it stays empty, so the To list holds one empty address.
	 */
	String EmailDest = "";
	/**
	 * Backup file name, set once in onCreate and read by the label, the copy and the share.
	 */
	String arquivo = "";
	String data;
	Date dAgora;

	private AdView mAdView;

	/**
	 * Unlike the export screen, this picks the date pattern from the device locale instead of
	 * AppUtils.language. An existing file is shown in red.
	 */
	public void infoTamanhoArquivo()
	{
		String lang = Locale.getDefault().getLanguage();

		label = (TextView) findViewById(R.id.datafile);

		File file = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+arquivo);

		if( file.exists() )
		{
			Date lastDate = new Date( file.lastModified() );

			DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String dateAux = "";

			if( lang.equals("pt") )
			{
				dateAux = dateFormatter.format(lastDate);
			} else
			{
				dateAux = dateFormatter2.format(lastDate);
			}

			label.setText(file.getName()+"  - "+dateAux);
			label.setTextColor(Color.RED);
		} else
		{
			label.setText(getResources().getString(R.string.naogerado));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.gera_backup);

		mAdView = (AdView) findViewById(R.id.adView_backup);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		String dir = Environment.getExternalStorageDirectory().toString();
		File newdir = new File(dir, AppUtils.appFolder);
		newdir.mkdir(); 

		dAgora = new Date();

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy"); 

		data = df.format(dAgora);
		// AppUtils.toStorageDate rewrites the dd/MM/yyyy text, and its output forms the middle of
		// the APP_<date>.bkp name.
		data = AppUtils.toStorageDate(data);

		arquivo = "APP_"+data+".bkp";

		btnGerar = (Button) findViewById(R.id.btn_gerar);
		btnGerar.setOnClickListener(new OnClickListener()
		{       
			@Override
			public void onClick(View v) 
			{
				AppUtils.prepareStorage( GeraBackup.this );

				File fB = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+arquivo);

				if( fB.exists() )
				{
					fB.delete();
				}

				// Not cancelable, so the dialog stays until the finally block in run dismisses it.
				progress = ProgressDialog.show(GeraBackup.this, getResources().getString(R.string.gerandobackup), getResources().getString(R.string.aguarde), false, false);

				Thread thread = new Thread(GeraBackup.this); 
				thread.start(); 
			}
		});

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AppUtils.prepareStorage( GeraBackup.this );

				File fB = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+arquivo);

				// Content URI from the app's FileProvider authority, built before the existence
				// check and attached as EXTRA_STREAM.
				Uri uri = FileProvider.getUriForFile(GeraBackup.this, "br.com.torlavex.contaspagar.provider", fB);

				if( fB.exists() )
				{
					final String[] EmailD = new String[] { EmailDest };

					Intent it = new Intent(android.content.Intent.ACTION_SEND);  
					it.putExtra(android.content.Intent.EXTRA_EMAIL, EmailD);  
					it.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.vejaanexo));  
					// The subject is the backup file name, which carries the day it was made.
					it.putExtra(android.content.Intent.EXTRA_SUBJECT, arquivo);  
					it.setType("text/plain");  
					it.putExtra(Intent.EXTRA_STREAM, uri);

					try 
					{
						startActivity(Intent.createChooser(it, getResources().getString(R.string.selecioneumaaplicacao)));
					} catch (android.content.ActivityNotFoundException ex) 
					{
						Toast.makeText(GeraBackup.this, getResources().getString(R.string.semappdisponivel),
								Toast.LENGTH_SHORT).show();
					}
				} else
				{
					Toast.makeText(GeraBackup.this, getResources().getString(R.string.naogerado), Toast.LENGTH_SHORT).show(); 
				}
			}
		});	

		infoTamanhoArquivo();
	}

	@Override
	protected void onDestroy()
	{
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
		try
		{
			File sd = Environment.getExternalStorageDirectory();

			// Write access to the storage root is the only precondition checked. If it fails an
			// IOException is thrown, so the catch path shows the not-generated toast.
			if (sd.canWrite()) 
			{
				File backupDB = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+arquivo);

				File currentDB = getDatabasePath("dbcoleta");

				// try-with-resources closes both channels even when the transfer throws.
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel())
				{
					// Copies from position 0 for the source's current size into the freshly
					// created destination file.
					dst.transferFrom(src, 0, src.size());
				}
			} else
			{
				throw new IOException(sd + " is not writable");
			}

			// Back on the UI thread, the label is refreshed before the completion dialog opens.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					infoTamanhoArquivo();

					AlertDialog.Builder builder = new AlertDialog.Builder(GeraBackup.this);

					builder.setTitle(getResources().getString(R.string.operacaoconcluida));

					builder.setMessage(getResources().getString(R.string.enviardrive));
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {      

						public void onClick(DialogInterface dialog, int which) {      
						}
					});				

					builder.show();
				}
			});  
		} catch (Exception e)
		{	
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					Toast.makeText(GeraBackup.this, getResources().getString(R.string.naogerado), Toast.LENGTH_SHORT).show();
				}
			});
		}
		finally
		{
			// Dismissed on both success and failure.
			progress.dismiss();
		}
	}

}
