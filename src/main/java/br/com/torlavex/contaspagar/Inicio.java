/*
 * Splash screen: it records the device language in AppUtils.language, then waits SPLASH_DELAY
 * milliseconds. After that it creates the app folder on external storage, opens ListaAssunto and
 * finishes itself. Leaving during the wait cancels the pending step.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.Locale;

public class Inicio extends Activity {

    /**
     * Delay in milliseconds, 1.5 seconds.
     */
    private static int SPLASH_DELAY = 1500;
    /**
     * Created with the activity, so the delayed runnable runs on this thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);

        AppUtils.language = Locale.getDefault().getLanguage();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String PATH = Environment.getExternalStorageDirectory().toString();
                File dirApp = new File(PATH, AppUtils.appFolder);
                dirApp.mkdir();

                Intent intent = new Intent(Inicio.this, ListaAssunto.class);
                startActivity(intent);
                // Closing the splash keeps Back on the list from returning here.
                finish();
            }

        }, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        // saindo durante a espera, a lista não é mais aberta
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
