/*
 * Builds a PDF listing every row of the clientes table, sorted by linha1, and lets the user open
 * it or send it by e-mail. The generate button shows a blocking progress dialog and starts run on
 * a new thread. run reads twelve field captions from the device row with _id 1, then draws each
 * client as twelve caption/value pairs, four per page, under a header from drawPageHeader. The
 * file goes to the app folder on external storage under the clientespdf name, the same path that
 * the open and e-mail buttons and refreshFileInfo check. The progress dialog is dismissed when run
 * ends, whether it succeeded or failed.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RelCli extends Activity implements Runnable {

    DatabaseHelper dbhp;
    Button btnGerar;
    TextView vFile;
    /**
     * Today's date, formatted once in onCreate as day/month/year for "pt" or year-month-day
     * otherwise, and printed on every page header.
     */
    String sDate="";
    Button btnAbrir;
    Button btnEmail;
    SQLiteDatabase db;
    /**
     * Page number drawn by drawPageHeader; run resets it to 0 and each header increments it before
     * drawing, so the first page shows 1.
     */
    int pcount;
    Date date;
    /**
     * lbl1 to lbl12 are the captions for the twelve client fields, loaded by run and drawn beside
     * linha1 to linha12.
     */
    String lbl1;
    String lbl2;
    String lbl3;
    String lbl4;
    String lbl5;
    String lbl6;
    String lbl7;
    String lbl8;
    String lbl9;
    String lbl10;
    String lbl11;
    String lbl12;

    /**
     * Created by the generate button before the worker thread starts and dismissed in run's
     * finally block.
     */
    private ProgressDialog pd;

    /**
     * Draws the header on a fresh page: a frame from x 10 to 583 and y 20 to 102, split at x 483
     * into a title area and a right-hand box with the issued-on caption and sDate. It also
     * advances pcount, so call it exactly once per page.
     */
    private Canvas drawPageHeader(Canvas page) {
        pcount++;

        Typeface courier = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        Typeface courier_bold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        page.drawRect(10, 20, 583, 102, paint);
        page.drawLine(483, 20, 483, 102, paint);

        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(25);
        paint.setTypeface(courier_bold);
        page.drawText(getString(R.string.geral_de_clientes),20,55, paint);
        paint.setTextSize(18);
        page.drawText(getString(R.string.ordemalfabetica),20,85, paint);

        paint.setTypeface(courier);
        paint.setTextSize(8);
        // The page number sits just above the frame's top edge, at y 17.
        page.drawText(getString(R.string.pagina)+pcount,520,17, paint);

        paint.setTextSize(14);
        String d = getString(R.string.emitidoem);
        // padCenter adds only leading spaces; in monospace text this roughly centers the caption
        // in the 100-unit date box.
        page.drawText(padCenter(d,9),487,50, paint);
        page.drawText(sDate,490,80, paint);

        return page;
    }

    /**
     * Right-aligns text for monospace output by prepending spaces up to size characters; e.g.
     * "Nome" with size 15 gets 11 spaces. Text at or over size comes back unchanged, since the
     * loop count is zero or negative.
     */
    public String padLeft(String stringToPad, int size) {
        int sl = size-stringToPad.length();
        for (int i=0;i<sl;i++) {
            stringToPad = " "+stringToPad;
        }
        return stringToPad;
    }

    /**
     * Shows the PDF's name and last-modified time, or the not-generated message when the file is
     * absent. It touches views, so run calls it through runOnUiThread.
     */
    public void refreshFileInfo() {
        vFile = (TextView) findViewById(R.id.datafile);
        File fl = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientespdf));
        if (fl.exists()) {
            Date lastModDate = new Date(fl.lastModified());
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            DateFormat formatterEn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dt;
            if (AppUtils.language.equals("pt"))
                dt = formatter.format(lastModDate);
            else
                dt = formatterEn.format(lastModDate);
            vFile.setText(fl.getName()+" "+getString(R.string.geradoem)+" "+dt);
        } else {
            vFile.setText(getResources().getString(R.string.arquivonaogerado));
        }
    }

    /**
     * Prepends half the missing width as spaces, rounded down, and adds nothing on the right; e.g.
     * a 5-character string with size 9 gets (9-5)/2 = 2 spaces.
     */
    public String padCenter(String stringToPad, int size) {
        int sl = (size-stringToPad.length())/2;
        for (int i=0;i<sl;i++) {
            stringToPad = " "+stringToPad;
        }
        return stringToPad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relcli);
        try {
            date = new Date();
            SimpleDateFormat sdFmt    = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sdFmtEn  = new SimpleDateFormat("yyyy-MM-dd");
            if (AppUtils.language.equals("pt"))
                sDate = sdFmt.format(date);
            else
                sDate = sdFmtEn.format(date);
        } catch (Exception x){}

        // verifica se arquivo PDF existe e atualiza vFile
        refreshFileInfo();

        btnGerar = (Button) findViewById(R.id.btn_gerar);
        btnGerar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppUtils.hideKeyboard(RelCli.this);

                // The dialog is not cancelable, so the screen stays blocked until run dismisses
                // it.
                pd = ProgressDialog.show(RelCli.this, getString(R.string.processandodados), getString(R.string.porfavoraguarde), false, false);
                // Database reads and file writing happen off the UI thread, in this activity's run
                // method.
                Thread thread = new Thread(RelCli.this);
                thread.start();
            }
        });

        btnAbrir = (Button) findViewById(R.id.btn_abrir);
        btnAbrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppUtils.hideKeyboard(RelCli.this);

                File checkPDF = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientespdf));
                // The content URI lets the viewer read the file through the read-grant flag below;
                // the authority has to match the provider declared for the app.
                Uri uri = FileProvider.getUriForFile(RelCli.this, "br.com.torlavex.contaspagar.provider", checkPDF);
                if (checkPDF.exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/pdf");
                    try
                    {
                        Intent intentShareFile = Intent.createChooser(intent, getResources().getString(R.string.selecioneumaaplicacao));
                        startActivity(intentShareFile);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(RelCli.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RelCli.this,getResources().getString(R.string.arquivonaogerado),Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnEmail = (Button) findViewById(R.id.btn_email);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.hideKeyboard(RelCli.this);

                File checkPDF = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientespdf));
                Uri uri = FileProvider.getUriForFile(RelCli.this, "br.com.torlavex.contaspagar.provider", checkPDF);
                if (checkPDF.exists()) {
                    // The mail chooser opens only when AppUtils.isOnline reports a connection;
                    // otherwise a message dialog with a single OK button is shown.
                    if (AppUtils.isOnline(RelCli.this)) {
                        // One empty recipient, so the address is filled in inside the mail app.
                        String[] to = {""};
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.pdfanexo));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.assunto));
                        emailIntent.setType("application/pdf");
                        // EXTRA_STREAM attaches the PDF through the content URI.
                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        try {
                            Intent intentSendEmail = Intent.createChooser(emailIntent, getResources().getString(R.string.selecioneumaaplicacao));
                            startActivity(intentSendEmail);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(RelCli.this, getResources().getString(R.string.semappdisponivel), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(RelCli.this);
                        alert.setTitle(getResources().getString(R.string.mensagem));
                        alert.setMessage(getResources().getString(R.string.ativewifi));
                        alert.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                });
                        alert.show();
                    }
                } else {
                    Toast.makeText(RelCli.this,getResources().getString(R.string.pdfnaogerado),Toast.LENGTH_SHORT).show();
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
        // Reset so each generated document numbers its pages from 1.
        pcount = 0;
        try {
            dbhp = new DatabaseHelper(RelCli.this);
            db = dbhp.getWritableDatabase();
            // Only the row with _id 1 supplies captions; without it the lbl fields keep whatever
            // they held before.
            Cursor dcursor = db.rawQuery("select * from device where _id=1",null);
            if (dcursor.getCount()>0) {
                if (dcursor.moveToFirst()) {
                    lbl1 = dcursor.getString(dcursor.getColumnIndex("lbl1"));
                    lbl2 = dcursor.getString(dcursor.getColumnIndex("lbl2"));
                    lbl3 = dcursor.getString(dcursor.getColumnIndex("lbl3"));
                    lbl4 = dcursor.getString(dcursor.getColumnIndex("lbl4"));
                    lbl5 = dcursor.getString(dcursor.getColumnIndex("lbl5"));
                    lbl6 = dcursor.getString(dcursor.getColumnIndex("lbl6"));
                    lbl7 = dcursor.getString(dcursor.getColumnIndex("lbl7"));
                    lbl8 = dcursor.getString(dcursor.getColumnIndex("lbl8"));
                    lbl9 = dcursor.getString(dcursor.getColumnIndex("lbl9"));
                    lbl10 = dcursor.getString(dcursor.getColumnIndex("lbl10"));
                    lbl11 = dcursor.getString(dcursor.getColumnIndex("lbl11"));
                    lbl12 = dcursor.getString(dcursor.getColumnIndex("lbl12"));
                }
            }
            dcursor.close();
            db.close();
            dbhp.close();
            dbhp = new DatabaseHelper(RelCli.this);
            db = dbhp.getWritableDatabase();

            // Sorted by linha1, so clients print in that field's order.
            Cursor cliCursor = db.rawQuery("select * from clientes order by linha1", null);

            PdfDocument document = new PdfDocument();
            // Each page is 593 by 840 units, and every drawing coordinate below uses this space.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(593, 840, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = drawPageHeader(page.getCanvas());

            Typeface courier = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            Typeface courier_bold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

            // Definicoes dos objetos de desenho
            Paint paint = new Paint();

            paint.setColor( Color.parseColor("#000000") );
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            paint.setTextSize(11);
            paint.setTypeface(courier);

            // tpos is the running text baseline; starting at 120 clears the header frame, which
            // ends at y 102. lcount counts clients on the current page.
            int tpos = 120;
            int lcount = 0;
            if (cliCursor.moveToFirst()) {
                do {

                    String linha1 = cliCursor.getString(cliCursor.getColumnIndex("linha1"));
                    String linha2 = cliCursor.getString(cliCursor.getColumnIndex("linha2"));
                    String linha3 = cliCursor.getString(cliCursor.getColumnIndex("linha3"));
                    String linha4 = cliCursor.getString(cliCursor.getColumnIndex("linha4"));
                    String linha5 = cliCursor.getString(cliCursor.getColumnIndex("linha5"));
                    String linha6 = cliCursor.getString(cliCursor.getColumnIndex("linha6"));
                    String linha7 = cliCursor.getString(cliCursor.getColumnIndex("linha7"));
                    String linha8 = cliCursor.getString(cliCursor.getColumnIndex("linha8"));
                    String linha9 = cliCursor.getString(cliCursor.getColumnIndex("linha9"));
                    String linha10 = cliCursor.getString(cliCursor.getColumnIndex("linha10"));
                    String linha11 = cliCursor.getString(cliCursor.getColumnIndex("linha11"));
                    String linha12 = cliCursor.getString(cliCursor.getColumnIndex("linha12"));

                    // no maximo 4 clientes por pagina
                    if (lcount>3) {
                        // The check runs before a client is drawn, so a new page is started only
                        // when a fifth client needs room and no empty trailing page is added.
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        canvas = drawPageHeader(page.getCanvas());
                        tpos = 120;
                        lcount = 0;
                    }

                    paint.setColor( Color.parseColor("#000000") );
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(1);
                    paint.setTextSize(8);
                    paint.setTypeface(courier_bold);

                    // Captions are drawn first and advance tpos, by 17 before the first and 12
                    // before each of the rest; from 120 they land at 137 through 269.
                    canvas.drawText(padLeft(lbl1,15), 10, tpos += 17, paint);
                    canvas.drawText(padLeft(lbl2,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl3,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl4,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl5,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl6,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl7,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl8,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl9,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl10,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl11,15), 10, tpos += 12, paint);
                    canvas.drawText(padLeft(lbl12,15), 10, tpos += 12, paint);

                    paint.setTypeface(courier);

                    // Values reuse the caption baselines by counting back from the final tpos:
                    // tpos-132 is lbl1's line and tpos is lbl12's. x 90 puts them right of the
                    // 15-character captions.
                    canvas.drawText(linha1,90,tpos -132, paint);
                    canvas.drawText(linha2,90,tpos -120, paint);
                    canvas.drawText(linha3,90,tpos -108, paint);
                    canvas.drawText(linha4,90,tpos -96, paint);
                    canvas.drawText(linha5,90,tpos -84, paint);
                    canvas.drawText(linha6,90,tpos -72, paint);
                    canvas.drawText(linha7,90,tpos -60, paint);
                    canvas.drawText(linha8,90,tpos -48, paint);
                    canvas.drawText(linha9,90,tpos -36, paint);
                    canvas.drawText(linha10,90,tpos -24, paint);
                    canvas.drawText(linha11,90,tpos -12, paint);
                    canvas.drawText(linha12,90,tpos, paint);

                    // A grey rule 12 units below the last line separates clients. Each client
                    // takes 17+132+24 = 173 units, so four of them from 120 reach 812 of the
                    // 840-unit page.
                    paint.setColor(Color.parseColor("#606060"));
                    canvas.drawLine(10, tpos +12, 583, tpos +12, paint);
                    tpos +=24;

                    lcount++;

                } while (cliCursor.moveToNext());
            }
            cliCursor.close();
            db.close();
            dbhp.close();

            /// Finalizar pagina
            document.finishPage(page);

            File outFile = new File(Environment.getExternalStorageDirectory()+"/"+AppUtils.appFolder+"/"+getString(R.string.clientespdf));
            // Any earlier report file is deleted before the new one is written.
            if (outFile.exists())
                outFile.delete();
            FileOutputStream fos = new FileOutputStream(outFile);
            document.writeTo(fos);
            document.close();
            fos.close();

            // The label update runs on the UI thread so it shows the new modification time.
            runOnUiThread(new Runnable() {
                public void run() {
                    // verifica se arquivo PDF existe e atualiza vFile
                    refreshFileInfo();
                }
            });
        } catch (Exception e) {
            // Any exception from the queries, drawing or file write lands here and is reported
            // with a toast on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(RelCli.this, getResources().getString(R.string.pdfnaogerado), Toast.LENGTH_SHORT).show();
                }
            });
        }
        finally
        {
            // Runs on the worker thread after success or failure, closing the dialog opened by the
            // generate button.
            pd.dismiss();
        }

    }
}
