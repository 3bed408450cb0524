/*
 * Shows a help page by loading a bundled HTML file into a WebView with JavaScript enabled, picking
 * the Portuguese file when AppUtils.language is "pt" and the English file otherwise.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Ajuda extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ajuda);	        
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		if (AppUtils.language.equals("pt")){
			webView.loadUrl("file:///android_asset/ajuda_pt.html");
		}
		else{
			webView.loadUrl("file:///android_asset/ajuda_en.html");
		}		
	}
	
}
