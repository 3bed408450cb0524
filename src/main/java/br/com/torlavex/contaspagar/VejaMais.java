/*
 * Shows a web page from AppUtils.host over HTTPS with JavaScript enabled, picking the Portuguese
 * or English receipt page by AppUtils.language.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class VejaMais extends Activity {

   WebView webView;
   String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veja_mais);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        url = "https://"+AppUtils.host;

        // Any language other than "pt" gets the English page.
        if (AppUtils.language.equals("pt")) {
            webView.loadUrl(url+"/adapps/recibo_pt.html");
        } else {
            webView.loadUrl( url+"/adapps/recibo_en.html");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
