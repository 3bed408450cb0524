/*
 * Reports menu screen that loads a banner ad and opens one of three screens from its buttons:
 * RelCli for the client list, NpgPeriodo and PgPeriodo. The ad view follows the activity
 * lifecycle: it is paused, resumed and destroyed along with the activity.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Relatorios extends Activity {
    /**
     * Kept as a field so the lifecycle methods pause, resume and destroy the same ad view that
     * onCreate loaded.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relat_layout);

        adView = (AdView) findViewById(R.id.adView_relat);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // definir listener para botao Clientes
        Button bCli = (Button) findViewById(R.id.relcli);
        bCli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.hideKeyboard(Relatorios.this);
                Intent in = new Intent(Relatorios.this, RelCli.class);
                startActivity(in);
            }
        });

        // definir listener para botao Nao Pagas
        Button bNpg = (Button) findViewById(R.id.npago);
        bNpg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.hideKeyboard(Relatorios.this);
                Intent ip = new Intent(Relatorios.this, NpgPeriodo.class);
                startActivity(ip);
            }
        });

        Button bPg = (Button) findViewById(R.id.pago);
        bPg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.hideKeyboard(Relatorios.this);
                Intent ip = new Intent(Relatorios.this, PgPeriodo.class);
                startActivity(ip);
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The ad is destroyed before the activity is torn down, so it stops loading and releases
        // what it holds.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing here and resuming in onResume keeps the ad from refreshing while the screen is
        // hidden.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        adView.resume();
        super.onResume();
    }
}
