/*
 * Main menu screen: shows a banner ad, preloads an interstitial ad, and opens the reports, backup,
 * restore, export, import, help, share and "see more" screens from its buttons. Backup, share and
 * "see more" first check AppUtils.isOnline and, when offline, show a dialog with the ativewifi
 * message instead. The banner follows the activity's pause, resume and destroy. The interstitial,
 * if loaded, is shown when the user presses back.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Menu extends Activity {

    private AdView adView;
    private InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
        // Loaded here so it can be ready by the time back is pressed; onAdClosed requests a fresh
        // ad after each display.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);
        interstitialAd.setAdListener( new AdListener() {
        	@Override
        	public void onAdClosed() {
        		AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        		interstitialAd.loadAd(adRequestInterstitial);
        	}

        });	
		
		// The banner ad placed in this layout, loaded once; the lifecycle overrides below pause,
		// resume and destroy it along with the activity.
		adView = (AdView)findViewById(R.id.adView_menu);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		Button btn_relatorios = (Button) findViewById(R.id.btn_relatorios);
		
		btn_relatorios.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(Menu.this);
				
				Intent intent_relatorios = new Intent(Menu.this, Relatorios.class);
				startActivity(intent_relatorios);
			}
		});
		
		Button btn_backup = (Button) findViewById(R.id.btn_backup);
		
		btn_backup.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(Menu.this);
				
				// GeraBackup opens only when online; otherwise the dialog's OK button only
				// dismisses it and nothing else happens.
				boolean online = AppUtils.isOnline(Menu.this);
				if (online) {
					Intent intent_backup = new Intent(Menu.this, GeraBackup.class);
					startActivity(intent_backup);					
				}
				else {
	            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Menu.this);
	            	alertDialogBuilder.setTitle(getResources().getString(R.string.mensagem));
	 				alertDialogBuilder
	 						.setMessage(getResources().getString(R.string.ativewifi))
	 						.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
	 				AlertDialog alertDialog = alertDialogBuilder.create();
                	alertDialog.show();                          
				}
			}	
		});
		
		Button btn_restore = (Button) findViewById(R.id.btn_restore);
		
		btn_restore.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(Menu.this);
				
				Intent intent_restore = new Intent(Menu.this, RestaurarBackup.class);
				startActivity(intent_restore);
			}
		});
		
		Button btn_exportar = (Button) findViewById(R.id.btn_exportar);
		
		btn_exportar.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(Menu.this);
				
				Intent intent_exportar = new Intent(Menu.this, Exportar.class);
				startActivity(intent_exportar);
			}
		});
		
		Button btn_importar = (Button) findViewById(R.id.btn_importar);
		
		btn_importar.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(Menu.this);
				
				Intent intent_importar = new Intent(Menu.this, Importar.class);
				startActivity(intent_importar);
			}
		});
		
		Button btn_ajuda = (Button) findViewById(R.id.btn_ajuda);
	
		btn_ajuda.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				AppUtils.hideKeyboard(Menu.this);
				
				Intent intent_ajuda = new Intent(Menu.this, Ajuda.class);
				startActivity(intent_ajuda);
			}
		});
		
		//compartilhar este aplicativo	
		Button btn_share = (Button) findViewById(R.id.btn_share);
		
		btn_share.setOnClickListener( new View.OnClickListener(){

			public void onClick(View v){
				AppUtils.hideKeyboard(Menu.this);
				
				boolean online = AppUtils.isOnline(Menu.this);
				if (online) {
					
				    String para = "";
				    
				    // Builds a plain-text share whose body is the app's Play Store link and whose
				    // subject is the assunto string.
				    Intent intent_share = new Intent(Intent.ACTION_SEND);  
				    intent_share.setType("text/plain");  
				    intent_share.putExtra(Intent.EXTRA_EMAIL, new String[] { para });  
				    
				    String link = "https://play.google.com/store/apps/details?id=br.com.torlavex.contaspagar";

				    intent_share.putExtra(Intent.EXTRA_TEXT, link);  
				    intent_share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.assunto));  
				    // Intent.createChooser passa para a seleção de aplicativo.  
				    try{  
				        // Gera a caixa de opção de aplicativo.  
				    	Intent intent_chooser = Intent.createChooser(intent_share, getResources().getString(R.string.selecioneumaaplicacao));
				    	// The chooser lets the user pick the app; if no app can handle the share,
				    	// ActivityNotFoundException is caught and a short toast is shown instead.
				    	startActivity(intent_chooser);
				    }  
				    catch (ActivityNotFoundException ex)  
				        {  
				            // Caso não haja aplicativo disponível.  
				            Toast.makeText(Menu.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();  
				        }
				}
				else {
	            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Menu.this);
	            	alertDialogBuilder.setTitle(getResources().getString(R.string.mensagem));
	 				alertDialogBuilder
	 						.setMessage(getResources().getString(R.string.ativewifi))
	 						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
	 				AlertDialog alertDialog = alertDialogBuilder.create();
                	alertDialog.show();                                      
				}
			}
		});

		Button btn_vejamais = (Button) findViewById(R.id.btn_vejamais);
		
		btn_vejamais.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v){
				// Same online check as backup; here the keyboard is hidden only on the online
				// path.
				boolean online = AppUtils.isOnline(Menu.this);
				if (online == true) {
					AppUtils.hideKeyboard(Menu.this);
					
					Intent intent_vejamais = new Intent(Menu.this, VejaMais.class);
					startActivity(intent_vejamais);
				}
				else {
	            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Menu.this);
	            	alertDialogBuilder.setTitle(getResources().getString(R.string.mensagem));
	 				alertDialogBuilder
	 						.setMessage(getResources().getString(R.string.ativewifi))
	 						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {	
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
	 				AlertDialog alertDialog = alertDialogBuilder.create();
                	alertDialog.show();                                      
				}
			}
		});		
		
	}
	
	@Override
	protected void onDestroy() {
		// Releases the banner before the activity is torn down; onPause and onResume below
		// likewise forward to the banner.
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		adView.resume();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Shows the interstitial only if one has finished loading; finish runs in both cases, so
		// back always closes this menu.
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}		
		finish();
	}
}
