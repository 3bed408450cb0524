/*
 * Restores the app database from a file the user picks. onCreate makes sure the app folder exists
 * on external storage, and the search button opens a FileChooser at the storage root. Picking an
 * existing file stores it in backup and asks for confirmation. On yes, the file's bytes replace
 * the database named dbcoleta and a message reports success or failure before the activity closes;
 * on no, the activity closes at once.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class RestaurarBackup extends Activity {
    /**
     * Set when a file is picked and read later by the confirmation handler.
     */
    File backup;
    Button btnProcurar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurar_backup);

        String sdCardPath = Environment
                .getExternalStorageDirectory().toString();
        File fld = new File(sdCardPath, AppUtils.appFolder);
        // mkdir does nothing when the folder already exists, and its result is not checked.
        fld.mkdir();

        btnProcurar = (Button) findViewById(R.id.btn_procurar);
        btnProcurar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.hideKeyboard(RestaurarBackup.this);
                File mPath = new File(Environment
                        .getExternalStorageDirectory()
                        + "//");
                // No extension filter is set, so every readable file is offered.
                FileChooser fileChooser = new FileChooser(
                        RestaurarBackup.this, mPath);
                fileChooser
                        .addFileListener(new FileChooser.FileSelectListener() {
                            public void onFileSelected(
                                    final File file) {
                                // Only existing files lead to the confirmation; any other
                                // selection does nothing.
                                if (file.exists()) {
                                    backup = file;
                                    AlertDialog.Builder alert = new AlertDialog.Builder(
                                            RestaurarBackup.this);
                                    alert.setTitle(getResources().getString(R.string.restaurar));
                                    alert.setMessage(getResources().getString(R.string.confirmarestaurar));
                                    alert.setPositiveButton(
                                            getResources().getString(R.string.sim),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    try {

                                                        File  sd = Environment.getExternalStorageDirectory();

                                                        // The copy runs only when external storage reports
                                                        // it is writable; otherwise the handler ends without
                                                        // copying or showing a message.
                                                        if (sd.canWrite()) {
                                                            // getDatabasePath gives the app's own path for the
                                                            // dbcoleta database file, which is overwritten in
                                                            // place.
                                                            File  currentDB = getDatabasePath("dbcoleta");

                                                            // Opening the FileOutputStream truncates the current
                                                            // database, and transferFrom writes the backup from
                                                            // position 0 to its full size. try-with-resources
                                                            // closes both channels even if the copy throws.
                                                            try (FileChannel src = new FileInputStream(backup).getChannel();
                                                                 FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                                                                dst.transferFrom(src, 0, src.size());
                                                            }

                                                            AlertDialog.Builder alerta = new AlertDialog.Builder(RestaurarBackup.this);
                                                            alerta.setTitle(getResources().getString(R.string.mensagem));
                                                            alerta.setMessage(getResources().getString(R.string.operacaoconcluida));
                                                            alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    RestaurarBackup.this.finish();
                                                                }
                                                            });
                                                            alerta.show();
                                                        }
                                                    } catch (Exception e) {
                                                        // Any failure to open or copy shows an error
                                                        // message; as on success, its OK button closes the
                                                        // activity.
                                                        AlertDialog.Builder alerta = new AlertDialog.Builder(RestaurarBackup.this);
                                                        alerta.setTitle(getResources().getString(R.string.mensagem));
                                                        alerta.setMessage(getResources().getString(R.string.errorestauracao));
                                                        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                RestaurarBackup.this.finish();
                                                            }
                                                        });
                                                        alerta.show();
                                                    }

                                                }
                                            });

                                    alert.setNegativeButton(
                                            getResources().getString(R.string.nao),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    // Declining closes the restore screen without
                                                    // touching the database.
                                                    RestaurarBackup.this.finish();
                                                }
                                            });

                                    alert.show();

                                }
                            }
                        });
                // The chooser lists its directory when it is constructed, so the dialog opens on
                // the storage root.
                fileChooser.showDialog();
            }
        });

    }
}
