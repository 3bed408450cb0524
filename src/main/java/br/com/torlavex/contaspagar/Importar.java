/*
 * Imports clients and installments from CSV files into the SQLite tables clientes and parcelas.
 * Each button opens a FileChooser set to .csv. Once a file is picked, a first pass counts its
 * lines and rejects the whole file if any line has the wrong number of fields. A confirmation
 * dialog then shows that count. On yes, the file is read again through selectedFile, the table is
 * emptied, and each line is inserted as a row. A last dialog reports how many inserts succeeded.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Screen with two import buttons that share the fields below. Both flows write to the same fields,
 * and each flow uses them only while it runs.
 */
public class Importar extends Activity {
    Button buttonClientes, buttonParcelas;
    /**
     * Opened anew for each confirmed import and closed when that import finishes, so no connection
     * stays open between imports.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * The picked file is kept here so that the confirmation handler, which runs later, reads the
     * same file in its second pass.
     */
    File selectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.importar);

        // Makes the app folder under the external storage root; mkdir returns false when the
        // folder already exists, and that result is ignored.
        String PATH = Environment.getExternalStorageDirectory().toString();
        File dirApp = new File(PATH, AppUtils.appFolder);
        dirApp.mkdir();

        buttonClientes = (Button) findViewById(R.id.btn_clientes);
        buttonClientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(Importar.this);
                // The chooser starts browsing at the external storage root.
                File mPath = new File(android.os.Environment.getExternalStorageDirectory() + "//");
                FileChooser fileChooser = new FileChooser(Importar.this, mPath);
                fileChooser.setExtensionFilter(".csv");
                fileChooser.addFileListener(new FileChooser.FileSelectListener() {
                    @Override
                    public void onFileSelected(final File file) {
                        // If the chosen file no longer exists, nothing happens and no dialog is
                        // shown.
                        if (file.exists()) {
                            // Arquivo existe
                            selectedFile = file; // salva a referencia ao arquivo
                            
                            FileReader fr;
                            try {
                                fr = new FileReader(file);
                                BufferedReader br = new BufferedReader(fr);

                                String linha;
                                // Number of valid lines, shown to the user in the confirmation
                                // message.
                                int linhas = 0; // contador de linhas

                                // The first pass only checks the shape of each line; nothing is
                                // written to the database here.
                                while ((linha = br.readLine()) != null) {
                                    String[] colunas;
                                    // The split is on the three characters quote, comma, quote, so
                                    // the outer quotes of the first and last fields stay attached.
                                    // For example, the line "7","Ana","b" gives "7 then Ana then
                                    // b".
                                    colunas = linha.split("\",\"");
                                    // One line with any other field count, including an empty line
                                    // that splits into a single field, resets the count to 0 and
                                    // stops reading, so the whole file is rejected.
                                    if (colunas.length != 13) { // 13 colunas
                                        linhas = 0;
                                        break;
                                    }

                                    linhas++;
                                }

                                // A count of 0 covers both an empty file and a malformed line, and
                                // both show the same error.
                                if (linhas == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Importar.this);
                                    builder.setTitle(getString(R.string.mensagem));
                                    builder.setMessage(R.string.erroimportarclientes);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                } else {
                                    // Confirma a importacao

                                    AlertDialog.Builder builder = new AlertDialog.Builder(Importar.this);
                                    builder.setTitle(R.string.atencao);
                                    // The valid-line count is placed between two message strings.
                                    builder.setMessage(getString(R.string.avisoimportarclientes) + " " + linhas + " " + getString(R.string.avisoimportarclientes2));
                                    builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
                                        // Runs only when the user confirms; everything below
                                        // happens inside this handler, after the first pass has
                                        // already closed its readers.
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Inicia importação
                                            
                                            FileReader fr;
                                            ContentValues values;
                                            int intReg = 0;
                                            try {
                                                dbHelper = new DatabaseHelper(Importar.this);
                                                database = dbHelper.getWritableDatabase();

                                                // Apaga os clientes existentes (reinicia)
                                                String selection = "_id >= 0";
                                                // Deletes every row with a non-negative _id before
                                                // inserting, so the import replaces the table
                                                // instead of merging. If reading then fails, the
                                                // deleted rows stay deleted.
                                                database.delete("clientes", selection, null);
                                                
                                                // The second pass reads selectedFile again from its
                                                // start.
                                                fr = new FileReader(selectedFile);
                                                BufferedReader br = new BufferedReader(fr);

                                                String linha;
                                                while ((linha = br.readLine()) != null) {
                                                    String[] colunas;

                                                    // Same split as the first pass, so each line yields
                                                    // 13 fields here.
                                                    colunas = linha.split("\",\"");
                                                    for (int i = 0; i < colunas.length; i++) {
                                                        // The doubled quotes are undone only after
                                                        // splitting. For example, the field He said ""hi""
                                                        // becomes He said "hi".
                                                        colunas[i] = colunas[i].replace("\"\"", "\""); // aspas dobradas pela exportacao
                                                    }

                                                    // Insere o cliente
                                                    values = new ContentValues();
                                                    // Drops the leading quote of the first field, so "7
                                                    // becomes 7. That is why the first field is never
                                                    // stored with its opening quote.
                                                    values.put("_id", colunas[0].substring(1, colunas[0].length()));
                                                    values.put("linha1", colunas[1]);
                                                    values.put("linha2", colunas[2]);
                                                    values.put("linha3", colunas[3]);
                                                    values.put("linha4", colunas[4]);
                                                    values.put("linha5", colunas[5]);
                                                    values.put("linha6", colunas[6]);
                                                    values.put("linha7", colunas[7]);
                                                    values.put("linha8", colunas[8]);
                                                    values.put("linha9", colunas[9]);
                                                    values.put("linha10", colunas[10]);
                                                    values.put("linha11", colunas[11]);
                                                    // Drops the trailing quote of the last field, so b"
                                                    // becomes b.
                                                    values.put("linha12", colunas[12].substring(0, colunas[12].length() - 1));

                                                    // insert returns -1 when the row cannot be added, so
                                                    // intReg counts only rows actually stored.
                                                    if (database.insert("clientes", null, values) != -1) {
                                                        intReg++;
                                                    }
                                                }
                                                fr.close();
                                                br.close();

                                                // Database and helper are closed after the loop. An
                                                // exception skips these closes and jumps straight to
                                                // the empty catch.
                                                database.close();
                                                dbHelper.close();

                                            } catch (Exception e) {
                                            }

                                            // mensagem de fim da importacao

                                            AlertDialog.Builder builder = new AlertDialog.Builder(Importar.this);
                                            builder.setTitle(R.string.mensagem);
                                            // Shows intReg even when an exception ended the loop
                                            // early, so the number can be lower than the count the
                                            // user confirmed.
                                            builder.setMessage(intReg + " " + getString(R.string.registrosinseridos));
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            builder.show();
                                        }
                                    });
                                    // Choosing no leaves the table untouched, because the delete
                                    // happens only in the yes handler.
                                    builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    // show() returns at once, so the code after it runs before the
                                    // user answers.
                                    builder.show();
                                }

                                // Closes the first-pass readers right after the dialog is shown.
                                // The second pass opens its own reader when confirmed.
                                fr.close();
                                br.close();

                            } catch (Exception e) {
                            }

                        }
                    }
                });

                fileChooser.showDialog();
            }
        });

        // Same flow as the clients button, but for parcelas, with 8 fields per line.
        buttonParcelas = (Button) findViewById(R.id.btn_parcelas);
        buttonParcelas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(Importar.this);
                File mPath = new File(android.os.Environment.getExternalStorageDirectory() + "//");
                FileChooser fileChooser = new FileChooser(Importar.this, mPath);
                fileChooser.setExtensionFilter(".csv");
                fileChooser.addFileListener(new FileChooser.FileSelectListener() {
                    @Override
                    public void onFileSelected(final File file) {
                        if (file.exists()) {
                            // Arquivo existe
                            selectedFile = file; // salva a referencia ao arquivo
                            
                            FileReader fr;
                            try {
                                fr = new FileReader(file);
                                BufferedReader br = new BufferedReader(fr);

                                String linha;
                                int linhas = 0; // contador de linhas

                                while ((linha = br.readLine()) != null) {
                                    String[] colunas;
                                    colunas = linha.split("\",\"");
                                    // A line must split into exactly 8 fields. As with clients,
                                    // one bad line rejects the file.
                                    if (colunas.length != 8) { // 8 colunas
                                        linhas = 0;
                                        break;
                                    }

                                    linhas++;
                                }

                                if (linhas == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Importar.this);
                                    builder.setTitle(getString(R.string.mensagem));
                                    builder.setMessage(R.string.erroimportarparcelas);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                } else {
                                    // Confirma a importacao

                                    AlertDialog.Builder builder = new AlertDialog.Builder(Importar.this);
                                    builder.setTitle(R.string.atencao);
                                    // The message reports the number of installment lines found,
                                    // between two strings.
                                    builder.setMessage(getString(R.string.avisoimportarparcelas) + " " + linhas + " " + getString(R.string.avisoimportarparcelas2));
                                    builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Inicia importação
                                            
                                            FileReader fr;
                                            ContentValues values;
                                            int intReg = 0;
                                            try {
                                                dbHelper = new DatabaseHelper(Importar.this);
                                                database = dbHelper.getWritableDatabase();

                                                // Apaga as parcelas existentes (reinicia)
                                                String selection = "_id >= 0";
                                                // Empties parcelas before inserting. The clientes
                                                // table is not touched by this import.
                                                database.delete("parcelas", selection, null);

                                                // Second pass over the file kept in selectedFile.
                                                fr = new FileReader(selectedFile);
                                                BufferedReader br = new BufferedReader(fr);

                                                String linha;
                                                while ((linha = br.readLine()) != null) {
                                                    String[] colunas;

                                                    colunas = linha.split("\",\"");
                                                    for (int i = 0; i < colunas.length; i++) {
                                                        colunas[i] = colunas[i].replace("\"\"", "\""); // aspas dobradas pela exportacao
                                                    }

                                                    // Insere a parcela
                                                    values = new ContentValues();
                                                    // Removes the opening quote attached to the first
                                                    // field by the split.
                                                    values.put("_id", colunas[0].substring(1, colunas[0].length()));
                                                    // idcli is stored exactly as read from the file.
                                                    // Nothing here compares it with the client rows.
                                                    values.put("idcli", colunas[1]);
                                                    values.put("parcela", colunas[2]);
                                                    values.put("vencto", colunas[3]);
                                                    values.put("valor", colunas[4]);
                                                    values.put("referencia", colunas[5]);
                                                    values.put("pago", colunas[6]);
                                                    // Removes the closing quote attached to the last
                                                    // field, so x" becomes x.
                                                    values.put("obs", colunas[7].substring(0, colunas[7].length() - 1));

                                                    // Counts only inserts that did not return -1.
                                                    if (database.insert("parcelas", null, values) != -1) {
                                                        intReg++;
                                                    }
                                                }
                                                fr.close();
                                                br.close();

                                                database.close();
                                                dbHelper.close();

                                            } catch (Exception e) {
                                            }

                                            // mensagem de fim da importacao

                                            AlertDialog.Builder builder = new AlertDialog.Builder(Importar.this);
                                            builder.setTitle(R.string.mensagem);
                                            // Reports successful inserts, possibly fewer than
                                            // confirmed if an exception stopped the loop.
                                            builder.setMessage(intReg + " " + getString(R.string.registrosinseridos));
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            builder.show();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }

                                // These run right after the confirmation dialog appears, not after
                                // the import.
                                fr.close();
                                br.close();

                            } catch (Exception e) {
                            }

                        }
                    }
                });

                fileChooser.showDialog();
            }
        });
    }
}
