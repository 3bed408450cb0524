/*
 * Builds a PDF report of the unpaid installments (pago='N') whose due date falls in a user-chosen
 * period, then lets the user open or email it. onCreate wires two date pickers that fill startDate
 * and endDate, and a generate button that checks them, shows a progress dialog and runs this
 * activity's run() on a worker thread. run() queries the installments joined with their client,
 * draws each one onto pages headed by drawHeader, adds a grand total and writes a fixed file under
 * the app folder. The open and email buttons and refreshFileInfo all use that same file path, so
 * they only work after run() has written it.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NpgPeriodo extends Activity implements Runnable {
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    String email = "";
    /**
     * Page counter shared by run() and drawHeader; run() resets it to 0 and each drawHeader call
     * increments it before printing, so the first page is numbered 1.
     */
    int pageNumber;
    /**
     * Issue date printed in every page header, formatted once in onCreate in the display
     * language's pattern.
     */
    String todayText = "";
    /**
     * Date chosen by the user in the form returned by AppUtils.toStorageDate; an empty string
     * means "not chosen yet" and blocks generation.
     */
    String startDate = "";
    String endDate = "";
    TextView startDateText;
    TextView endDateText;
    TextView fileInfoText;
    Button generateButton;
    Button openButton;
    Button emailButton;
    /**
     * Moment the activity was created; both pickers open on this date, not on the last date
     * picked.
     */
    Date currentDate;
    /**
     * Base vertical step in PDF points; every record advances y by a multiple of it.
     */
    int lineSpacing = 9;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.npgperiodo);
        try {
            // If formatting throws, the exception is swallowed and todayText stays empty, so
            // headers print no issue date.
            currentDate = new Date();
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
            if (AppUtils.language.equals("pt")) {
                todayText = df.format(currentDate);
            } else {
                todayText = df2.format(currentDate);
            }
        } catch (Exception ex) {
        }
        // Shows whether a report file already exists as soon as the screen opens; it looks up its
        // own TextView, so it may run before the other views are bound.
        refreshFileInfo();
        startDateText = (TextView) findViewById(R.id.data1);
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(NpgPeriodo.this);
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(NpgPeriodo.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 2 becomes "03"; single
                        // digits get a leading zero, e.g. day 5 becomes "05".
                        String dds = String.valueOf(dayOfMonth);
                        String mms = String.valueOf(monthOfYear + 1);
                        if (dds.length() == 1) {
                            dds = "0" + dds;
                        }
                        if (mms.length() == 1) {
                            mms = "0" + mms;
                        }
                        // Atribui a data ao objeto data
                        if (AppUtils.language.equals("pt")) {
                            startDateText.setText(dds + "/" + mms + "/" + year);
                        } else {
                            startDateText.setText(year + "-" + mms + "-" + dds);
                        }
                        // The stored value is always built from dd/MM/yyyy, whatever format is
                        // shown on screen.
                        startDate = AppUtils.toStorageDate(dds + "/" + mms + "/" + year);
                    }
                }, year, month, day);
                dpd.show();
            }
        });
        endDateText = (TextView) findViewById(R.id.data2);
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(NpgPeriodo.this);
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd = new DatePickerDialog(NpgPeriodo.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String dds = String.valueOf(dayOfMonth);
                        String mms = String.valueOf(monthOfYear + 1);
                        if (dds.length() == 1) {
                            dds = "0" + dds;
                        }
                        if (mms.length() == 1) {
                            mms = "0" + mms;
                        }
                        // Atribui a data ao objeto data
                        if (AppUtils.language.equals("pt")) {
                            endDateText.setText(dds + "/" + mms + "/" + year);
                        } else {
                            endDateText.setText(year + "-" + mms + "-" + dds);
                        }
                        // Same conversion as the start date, feeding the upper bound of the query.
                        endDate = AppUtils.toStorageDate(dds + "/" + mms + "/" + year);
                    }
                }, year, month, day);
                dpd.show();
            }
        });
        generateButton = (Button) findViewById(R.id.btn_gerar);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(NpgPeriodo.this);
                // Both dates must be chosen before anything is parsed; otherwise only a message is
                // shown.
                if (startDate.equals("") || endDate.equals("")) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(NpgPeriodo.this);
                    alerta.setTitle(getResources().getString(R.string.mensagem));
                    alerta.setMessage(R.string.selecioneperiododedatas);
                    alerta.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alerta.show();
                } else {
                    // The stored dates are parsed as numbers and compared, so an end date below
                    // the start date is rejected before any work starts.
                    double ddx = Double.parseDouble(startDate);
                    double ddy = Double.parseDouble(endDate);
                    if (ddy < ddx) {
                        AlertDialog.Builder alerta = new AlertDialog.Builder(NpgPeriodo.this);
                        alerta.setTitle(getResources().getString(R.string.mensagem));
                        alerta.setMessage(R.string.datafinalnaomenor);
                        alerta.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alerta.show();
                    } else {
                        // The dialog is not cancelable and is dismissed in run()'s finally block,
                        // so it stays up until the worker thread finishes or fails.
                        progressDialog = ProgressDialog.show(NpgPeriodo.this, getString(R.string.processandodados),
                                getString(R.string.porfavoraguarde), false, false);
                        Thread thread = new Thread(NpgPeriodo.this);
                        thread.start();
                    }
                }
            }
        });
        openButton = (Button) findViewById(R.id.btn_abrir);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(NpgPeriodo.this);
                // Same path that run() writes and refreshFileInfo checks.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.appFolder + "/" + getString(R.string.naopagaspdf));
                // The file is exposed through a content URI rather than a file path, and the
                // read-permission flag below lets the viewer app read it.
                Uri path = FileProvider.getUriForFile(NpgPeriodo.this, "br.com.torlavex.contaspagar.provider", file);
                if (file.exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(path, "application/pdf");
                    try {
                        Intent intentChooser = Intent.createChooser(intent, getResources().getString(R.string.selecioneumaaplicacao));
                        startActivity(intentChooser);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(NpgPeriodo.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NpgPeriodo.this, getResources().getString(R.string.arquivonaogerado), Toast.LENGTH_SHORT).show();
                }
            }
        });
        emailButton = (Button) findViewById(R.id.btn_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(NpgPeriodo.this);
                File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.appFolder + "/" + getString(R.string.naopagaspdf));
                Uri path = FileProvider.getUriForFile(NpgPeriodo.this, "br.com.torlavex.contaspagar.provider", file);
                if (file.exists()) {
                    // The recipient list holds the single value of the email field; the user can
                    // edit it in the chosen mail app.
                    String to[] = {email};
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, to);
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.vejaarquivoanexo));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                    try {
                        Intent intentChooser = Intent.createChooser(intent, getResources().getString(R.string.selecioneumaaplicacao));
                        startActivity(intentChooser);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(NpgPeriodo.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NpgPeriodo.this, getResources().getString(R.string.arquivonaogerado), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void run() {
        // Resets the counter so a second generation starts again at page 1.
        pageNumber = 0;
        try {
            PdfDocument document = new PdfDocument();
            // One page size for every page, 593 by 840 points; the same PageInfo is reused when a
            // new page is started.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(593, 840, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = drawHeader(page.getCanvas());
            Typeface tfn = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            Typeface tfb = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#000000"));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            paint.setTextSize(11);
            paint.setTypeface(tfn);
            // First baseline position below the header box, which ends at y = 80; each record adds
            // 27 before drawing its first line.
            int y = 75;
            databaseHelper = new DatabaseHelper(NpgPeriodo.this);
            database = databaseHelper.getWritableDatabase();
            // Only unpaid installments with vencto between the two stored dates, inclusive, are
            // selected, ordered by due date; the dates are placed inside quoted literals, so they
            // compare as text against vencto.
            String s1 = "select parcelas.*, clientes._id as idcli, clientes.linha1 as nomecli from parcelas, clientes where parcelas.idcli = clientes._id and parcelas.pago='N' and parcelas.vencto >= '" + startDate + "' and parcelas.vencto <= '" + endDate + "' order by parcelas.vencto";
            Cursor cursor1 = database.rawQuery(s1, null);
            if (cursor1.moveToFirst()) {
                float tot = 0;
                String texto;
                do {
                    String nomecli = cursor1.getString(cursor1.getColumnIndex("nomecli"));
                    String vencto = cursor1.getString(cursor1.getColumnIndex("vencto"));
                    String parcela = cursor1.getString(cursor1.getColumnIndex("parcela"));
                    String valorparcela = cursor1.getString(cursor1.getColumnIndex("valor"));
                    String doc = cursor1.getString(cursor1.getColumnIndex("referencia"));
                    String obs = cursor1.getString(cursor1.getColumnIndex("obs"));
                    // The amount is parsed as a float; a value that does not parse throws, which
                    // the catch turns into the "PDF not generated" toast.
                    float val = Float.parseFloat(valorparcela);
                    tot = tot + val;
                    String ds;
                    String vdp;
                    // This branch follows the device locale, while the header and the date pickers
                    // follow AppUtils.language.
                    if (Locale.getDefault().getLanguage().equals("pt")) {
                        // vencto is read as yyyyMMdd: characters 0-4 are the year, 4-6 the month
                        // and 6-8 the day, rearranged to dd/MM/yyyy here or yyyy-MM-dd below.
                        ds = vencto.substring(6, 8) + "/" + vencto.substring(4, 6) + "/" + vencto.substring(0, 4);
                        vdp = AppUtils.toLocalDecimal(AppUtils.formatAmount(String.valueOf(val)));
                    } else {
                        ds = vencto.substring(0, 4) + "-" + vencto.substring(4, 6) + "-" + vencto.substring(6, 8);
                        vdp = AppUtils.formatAmount(String.valueOf(val));
                    }
                    // Each record takes 10 steps of 9, i.e. 90 points; starting at 75 the check
                    // first passes after eight records (75 + 8 × 90 = 795), so each page holds at
                    // most eight records before a new page and header are started.
                    if (y > 750) {
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        canvas = drawHeader(page.getCanvas());
                        y = 75;
                    }
                    // The client name line is drawn larger, bold and blue, then the paint is put
                    // back to normal 11-point black for the detail lines.
                    y += lineSpacing * 3;
                    paint.setTypeface(tfb);
                    paint.setTextSize(14);
                    paint.setColor(Color.BLUE);
                    canvas.drawText(getString(R.string.cliente) + ": " + nomecli, 10, y, paint);
                    paint.setTypeface(tfn);
                    paint.setTextSize(11);
                    paint.setColor(Color.BLACK);
                    y += lineSpacing * 2;
                    // The full line is drawn in the normal face, then only the label is redrawn in
                    // bold at the same origin; with monospace faces both have the same width, so
                    // the label appears bold and the value stays normal.
                    texto = getString(R.string.referencia) + ": " + doc;
                    canvas.drawText(texto, 10, y, paint);
                    paint.setTypeface(tfb);
                    texto = getString(R.string.referencia) + ": ";
                    canvas.drawText(texto, 10, y, paint);
                    paint.setTypeface(tfn);
                    y += lineSpacing * 2;
                    texto = getString(R.string.vencimento) + ": " + ds;
                    canvas.drawText(texto, 10, y, paint);
                    texto = getString(R.string.parcela) + ": " + parcela;
                    canvas.drawText(texto, 210, y, paint);
                    texto = getString(R.string.valor) + ": " + vdp;
                    canvas.drawText(texto, 360, y, paint);
                    paint.setTypeface(tfb);
                    texto = getString(R.string.vencimento) + ": ";
                    canvas.drawText(texto, 10, y, paint);
                    texto = getString(R.string.parcela) + ": ";
                    canvas.drawText(texto, 210, y, paint);
                    texto = getString(R.string.valor) + ": ";
                    canvas.drawText(texto, 360, y, paint);
                    paint.setTypeface(tfn);
                    y += lineSpacing * 2;
                    // The whole observation line is drawn red and bold, then the label is redrawn
                    // in black over it, leaving only the observation text red.
                    paint.setColor(Color.RED);
                    paint.setTypeface(tfb);
                    texto = getString(R.string.obs) + ": " + obs;
                    canvas.drawText(texto, 10, y, paint);
                    paint.setColor(Color.BLACK);
                    texto = getString(R.string.obs) + ": ";
                    canvas.drawText(texto, 10, y, paint);
                    paint.setTypeface(tfn);
                    y += lineSpacing * 1;
                    // Separator between records, spanning the same 10 to 583 width as the header
                    // box.
                    canvas.drawLine(10, y, 583, y, paint);
                } while (cursor1.moveToNext());
                // The grand total is drawn only when at least one row was found, below the last
                // record on the current page, using the same locale rule as the amounts.
                y += lineSpacing * 3;
                String vdp;
                if (Locale.getDefault().getLanguage().equals("pt")) {
                    vdp = AppUtils.toLocalDecimal(AppUtils.formatAmount(String.valueOf(tot)));
                } else {
                    vdp = AppUtils.formatAmount(String.valueOf(tot));
                }
                paint.setTypeface(tfb);
                paint.setTextSize(18);
                texto = getString(R.string.totalgeral) + ": " + vdp;
                canvas.drawText(texto, 180, y, paint);
            }
            // With no matching rows the loop is skipped, and the file still gets written with one
            // page holding only the header.
            cursor1.close();
            database.close();
            databaseHelper.close();
            // Closes the page still open, whether it is the first page or one started by the page
            // break.
            document.finishPage(page);
            // write the document content
            File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.appFolder + "/" + getString(R.string.naopagaspdf));
            // Any earlier report is removed first, so the file always holds only the latest
            // generation.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            document.writeTo(fileOutputStream);
            // close the document
            document.close();
            fileOutputStream.close();
            // View updates must happen on the UI thread; this refreshes the file name and
            // modification time.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshFileInfo();
                }
            });
        } catch (Exception ex) {
            // Any failure in querying, drawing or writing ends here and is reported with a toast
            // on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(NpgPeriodo.this, getResources().getString(R.string.pdfnaogerado), Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs on success and on failure, releasing the dialog shown by the generate button.
            progressDialog.dismiss();
        }
    }
    private ProgressDialog progressDialog;

    /**
     * Shows the report file's name and last-modified time in the language's date pattern, or a
     * "not generated" message when the file is absent.
     */
    public void refreshFileInfo() {
        fileInfoText = (TextView) findViewById(R.id.datafile);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.appFolder + "/" + getString(R.string.naopagaspdf));
        if (file.exists()) {
            Date d = new Date(file.lastModified());
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String data;
            if (AppUtils.language.equals("pt")) {
                data = df.format(d);
            } else {
                data = df2.format(d);
            }
            fileInfoText.setText(file.getName() + " " + getString(R.string.geradoem) + " " + data);
        } else {
            fileInfoText.setText(getResources().getString(R.string.arquivonaogerado));
        }
    }

    /**
     * Draws the page frame, title, period, page number and issue date on a new page and returns
     * the same canvas so the caller can keep drawing on it; it increments pageNumber, so it must
     * be called exactly once per page.
     */
    private Canvas drawHeader(Canvas canvas) {
        pageNumber++;
        Typeface tfn = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        Typeface tfb = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        Paint paint = new Paint();
        // Retângulo do cabeçalho.
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // The header box spans y 20 to 80, and a vertical line at x 483 splits off the right cell
        // holding the issue date.
        canvas.drawRect(10, 20, 583, 80, paint);
        // Linha divisoria para o nro da pagina.
        canvas.drawLine(483, 20, 483, 80, paint);
        // Título e período na parte baixa do retângulo.
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(16);
        paint.setTypeface(tfb);
        canvas.drawText(getString(R.string.naopagasnoperiodo), 15, 45, paint);
        paint.setTextSize(14);
        if (AppUtils.language.equals("pt")) {
            // Prints the selected period, converting the stored dates for display; the
            // non-Portuguese branch converts them further with AppUtils.toIsoDate.
            canvas.drawText(AppUtils.toDisplayDate(startDate) + "  " + AppUtils.toDisplayDate(endDate), 15, 70, paint);
        } else {
            canvas.drawText(AppUtils.toIsoDate(AppUtils.toDisplayDate(startDate)) + "  " + AppUtils.toIsoDate(AppUtils.toDisplayDate(endDate)), 15, 70, paint);
        }
        // Nro da pagina.
        paint.setTypeface(tfn);
        paint.setTextSize(8);
        // Drawn at y 17, just above the header box, in small normal type.
        canvas.drawText(getString(R.string.pagina) + pageNumber, 520, 17, paint);
        /// Data de emissão
        paint.setTextSize(14);
        // Issue date placed in the right-hand cell split off at x 483.
        canvas.drawText(todayText, 490, 55, paint);
        return canvas;
    }

}
