/*
 * Builds a PDF report of the paid instalments whose due date falls in a period the user picks, and
 * lets the user open or e-mail that PDF. Two date pickers fill startDateValue and endDateValue.
 * The generate button checks them, shows a progress dialog and starts run() on a new thread, with
 * the activity itself as the Runnable. run() queries the database, draws each page through
 * drawHeader (the two share pageNumber), writes the file to a fixed path under external storage,
 * and then refreshes the status text through updateFileInfo on the UI thread. The open and e-mail
 * buttons find the file at that same path and pass it out as a FileProvider URI.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


public class PgPeriodo extends Activity implements Runnable {

	TextView startDateView;
	TextView endDateView;
	/**
	 * Set once in onCreate, and used both for the "today" label and as the starting date shown by
	 * both pickers.
	 */
	Date currentDate;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	Button generateButton;
    Button openButton;
    Button emailButton;
    String todayText = "";
	/**
	 * Stays empty until a date is picked, and the generate button refuses to run while either
	 * bound is empty; once set, it is spliced into the query as the lower bound on
	 * parcelas.vencto.
	 */
	String startDateValue = "";
	String endDateValue = "";
    TextView fileInfo;
    private ProgressDialog progressDialog;
    /**
     * Counts pages of the current report: run() resets it to zero and each drawHeader call adds
     * one, so the first page is numbered 1.
     */
    int pageNumber;
    String recipientEmail = "";
    /**
     * Base vertical step in points; one record uses 3+2+2+2+1 = 10 steps, which is 90 points of
     * page height.
     */
    int lineSpacing = 9;

    /**
     * Draws the frame, title, period, page number and today's date at the top of a fresh page and
     * returns the same canvas it was given; run() calls it once for the first page and again after
     * each page break.
     */
    private Canvas drawHeader(Canvas canvas) {
	
		// Incremented before anything is drawn, so the number printed below is already the number
		// of this page.
		pageNumber++;

		Typeface tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		Typeface boldTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

		Paint p = new Paint();
		p.setColor(Color.parseColor("#000000"));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1);

		// Outer box from y 20 to 80 across the 593-point page, with a divider at x 483 that marks
		// off the right-hand cell holding today's date.
		canvas.drawRect(10,20,583,80, p);
		canvas.drawLine(483,20,483,80,p);
		
		p.setColor(Color.parseColor("#000000"));
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(1);
		p.setTextSize(18);
		p.setTypeface(boldTypeface);
		canvas.drawText(getString(R.string.pagasnoperiodo),15,45,p);

		p.setTextSize(14);
		// The header chooses its date format from AppUtils.language, while the record rows in
		// run() choose theirs from the device Locale.
		if (AppUtils.language.equals("pt")) {
            canvas.drawText(AppUtils.toDisplayDate(startDateValue) + "  " + AppUtils.toDisplayDate(endDateValue), 15, 70, p);
        }
		else
        {
            canvas.drawText(AppUtils.toIsoDate(AppUtils.toDisplayDate(startDateValue)) + "  " + AppUtils.toIsoDate(AppUtils.toDisplayDate(endDateValue)), 15, 70, p);
        }

        p.setTypeface(tf);
		p.setTextSize(8);
		// Placed above the box, at y 17, in the top-right corner.
		canvas.drawText(getString(R.string.pagina) + pageNumber, 520, 17, p);
		p.setTextSize(14);
		canvas.drawText(todayText,490,55, p);
		
		return canvas;
    }

    /**
     * Shows the report file's name and last-modified time, or a "not generated" message when the
     * file is absent; it is called from onCreate and again after each successful generation.
     */
    public void updateFileInfo() {

        fileInfo = (TextView) findViewById(R.id.datafile);

        // This path is rebuilt the same way by run(), the open button and the e-mail button, so
        // all four always refer to the same file.
        File pdfFile = new File(Environment.getExternalStorageDirectory()+
                "/" + AppUtils.appFolder + "/" + getString(R.string.pagaspdf));
        if (pdfFile.exists()) {

            // lastModified gives milliseconds since the epoch, and it is formatted day-first for
            // "pt" and year-first otherwise.
            Date dt = new Date(pdfFile.lastModified());
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            SimpleDateFormat formatterEn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String fd = "";

            if (AppUtils.language.equals("pt")) {
                fd = formatter.format(dt);
            } else {
                fd = formatterEn.format(dt);
            }

            fileInfo.setText(pdfFile.getName() + " " + getString(R.string.geradoem) + " " + fd);
        } else {
            fileInfo.setText(getResources().getString(R.string.arquivonaogerado));
        }

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgperiodo);

        // Any formatting failure is swallowed, which leaves todayText as the empty string, so the
        // header then prints nothing in the date cell.
        try {
            currentDate = new Date();
            SimpleDateFormat sdFmt = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sdFmtEn = new SimpleDateFormat("yyyy-MM-dd");

            if (AppUtils.language.equals("pt")) {
                todayText = sdFmt.format(currentDate);
            } else {
                todayText = sdFmtEn.format(currentDate);
            }
        }
        catch (Exception e) {}



        // Filled in at start-up so that a report left over from an earlier session is shown at
        // once.
        updateFileInfo();

		startDateView = (TextView) findViewById(R.id.data1);
		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(PgPeriodo.this);
				// Each time it opens, the picker starts at today's date, not at the date chosen
				// before.
				Calendar c = Calendar.getInstance();
				c.setTime(currentDate);
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datepickerDialog = new DatePickerDialog(PgPeriodo.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int ano, int mes, int dia) {

								// DatePicker months are zero-based, hence mes + 1, and both parts
								// are zero-padded; for example, 5 March 2024 arrives as (2024, 2,
								// 5) and becomes "05" and "03".
								String day = String.valueOf(dia);
								String month = String.valueOf(mes + 1);

								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;

								if (AppUtils.language.equals("pt")) {
                                    startDateView.setText(day + "/" + month + "/" + ano);
                                }
								else {
                                    startDateView.setText(ano + "-" + month + "-" + day);
                                }

                                // Whatever the display language, the stored value is always built
                                // from the day/month/year form, so the conversion sees a single
                                // input format.
                                startDateValue = AppUtils.toStorageDate(day + "/" + month + "/" + ano);

							}
						}, year, month,day);
				datepickerDialog.show();
			}
		});

		endDateView = (TextView) findViewById(R.id.data2);
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(PgPeriodo.this);
				Calendar c = Calendar.getInstance();
				c.setTime(currentDate);
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datepickerDialog = new DatePickerDialog(PgPeriodo.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int ano, int mes, int dia) {
								String day = String.valueOf(dia);
								String month = String.valueOf(mes + 1);
								if (day.length() == 1)
									day = "0" + day;
								if (month.length() == 1)
									month = "0" + month;

								if (AppUtils.language.equals("pt")) {
                                    endDateView.setText(day + "/" + month + "/" + ano);
                                }
								else {
                                    endDateView.setText(ano  + "-" + month + "-" + day);
                                }

                                // Same conversion as for the start date, so the two bounds can be
                                // compared and used in the query in the same form.
                                endDateValue = AppUtils.toStorageDate(day + "/" + month + "/" + ano);

                            }
						}, year, month,day);
				datepickerDialog.show();
			}
		});

        generateButton = (Button) findViewById(R.id.btn_gerar);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(PgPeriodo.this);
                // Both bounds are required; with either one missing, only a message is shown and
                // no thread starts.
                if (startDateValue.equals("") || endDateValue.equals("")) {
                    AlertDialog.Builder msg = new AlertDialog.Builder(PgPeriodo.this);
                    msg.setTitle(getResources().getString(R.string.mensagem));
                    msg.setMessage(R.string.selecioneperiododedatas);
                    msg.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    msg.show();
                } else {
                    // The stored dates must parse as numbers, and a later date must give a larger
                    // number, for this order check to reject a period that ends before it starts.
                    double valor1 = Double.parseDouble(startDateValue);
                    double valor2 = Double.parseDouble(endDateValue);
                    if (valor2 < valor1) {
                        AlertDialog.Builder msg = new AlertDialog.Builder(PgPeriodo.this);
                        msg.setTitle(getResources().getString(R.string.mensagem));
                        msg.setMessage(R.string.datafinalnaomenor);
                        msg.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        msg.show();
                    }
                    else {
                        // Not cancelable, so the user cannot interact until run() dismisses it in
                        // its finally block.
                        progressDialog = ProgressDialog.show(PgPeriodo.this, getString(R.string.processandodados), getString(R.string.porfavoraguarde), false, false);
                        // The activity is the Runnable, so the work runs in run() on this new
                        // thread, off the UI thread.
                        new Thread(PgPeriodo.this).start();
                    }
                }
            }
        });

        openButton = (Button) findViewById(R.id.btn_abrir);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(PgPeriodo.this);

                File pdfFile = new File(Environment.getExternalStorageDirectory()+
                        "/" + AppUtils.appFolder + "/" + getString(R.string.pagaspdf));
                // The URI is built before the existence check and uses the authority string under
                // which the app's FileProvider must be declared.
                Uri path = FileProvider.getUriForFile(PgPeriodo.this, "br.com.torlavex.contaspagar.provider", pdfFile);

                if (pdfFile.exists()) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // The viewer only gets read access to the content URI through this flag.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(path, "application/pdf");
                    try {
                        Intent intentChooser = Intent.createChooser(intent, getResources().getString(R.string.selecioneumaaplicacao));
                        startActivity(intentChooser);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(PgPeriodo.this,getResources().getString(R.string.semappdisponivel),Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(PgPeriodo.this,getResources().getString(R.string.arquivonaogerado),Toast.LENGTH_SHORT).show();
                }
            }
        });

        emailButton = (Button) findViewById(R.id.btn_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(PgPeriodo.this);

                File pdfFile = new File(Environment.getExternalStorageDirectory()+
                        "/" + AppUtils.appFolder + "/" + getString(R.string.pagaspdf));
                final Uri path = FileProvider.getUriForFile(PgPeriodo.this, "br.com.torlavex.contaspagar.provider", pdfFile);

                if (pdfFile.exists()) {

                    // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped
                    // in a one-element array.
                    final String[] TO = {recipientEmail};
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.vejaarquivoanexo));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    emailIntent.setType("application/pdf");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, path);

                    try {
                        Intent intentChooser = Intent.createChooser(emailIntent, getResources().getString(R.string.selecioneumaaplicacao));
                        startActivity(intentChooser);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(PgPeriodo.this,getResources().getString(R.string.semappdisponivel),Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(PgPeriodo.this,getResources().getString(R.string.arquivonaogerado),Toast.LENGTH_SHORT).show();
                }

            }
        });

	}

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Runs on the worker thread started by the generate button, and draws one block per paid
     * instalment in the period, page by page.
     */
    @Override
    public void run() {

        pageNumber = 0;

        try {

            PdfDocument document =  new PdfDocument();
            // The page size of 593 by 840 points matches the widths used by drawHeader and by the
            // separator lines (10 to 583).
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(593, 840, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();

            canvas = drawHeader(canvas);

            Typeface tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            Typeface boldTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);

            Paint p = new Paint();
            p.setColor(Color.parseColor("#000000"));
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(1);
            p.setTextSize(11);
            p.setTypeface(tf);

            int col1X = 10;
            int col2X = 210;
            int col3X = 360;
            // Starts just below the header box; before each record the position is checked against
            // 750 and reset to 75 after a page break.
            int linha = 75;

            dbHelper = new DatabaseHelper(PgPeriodo.this);
            database = dbHelper.getWritableDatabase();

            Cursor c;

            // Joins each instalment to its client and keeps only rows marked paid whose due date
            // lies between the two bounds inclusive, with the bounds compared as text and the rows
            // ordered by due date.
            String sql = "select parcelas.*, clientes._id as idcli, clientes.linha1 as nomecli from parcelas, clientes  " +
                    " where parcelas.idcli = clientes._id and " +
                    "parcelas.pago='S' and " +
                    "parcelas.vencto >= '" + startDateValue + "' and " +
                    "parcelas.vencto <= '" + endDateValue + "' " +
                    "order by parcelas.vencto";
            c = database.rawQuery(sql, null);

            // With no matching rows, the report is just the first page with its header and no
            // total line.
            if (c.moveToFirst()) {
                float total = 0;

                do {
                    String nomecli = c.getString(c.getColumnIndex("nomecli"));
                    String vencto = c.getString(c.getColumnIndex("vencto"));
                    String parcela = c.getString(c.getColumnIndex("parcela"));
                    String valor = c.getString(c.getColumnIndex("valor"));
                    String referencia = c.getString(c.getColumnIndex("referencia"));
                    String obs = c.getString(c.getColumnIndex("obs"));
                    // The amount is stored as text and parsed here, so a non-numeric value throws,
                    // and that is handled by the catch below, which reports that no PDF was made.
                    float valorTV = Float.parseFloat(valor);
                    total = total + valorTV;
                    String valorFormatado = "";
                    String vencimentoFormatado = "";

                    if (Locale.getDefault().getLanguage().equals("pt")) {
                        // vencto is sliced as yyyyMMdd: for example, "20240305" becomes 05/03/2024
                        // for Portuguese and 2024-03-05 otherwise.
                        vencimentoFormatado = vencto.substring(6, 8) + "/" + vencto.substring(4, 6) + "/" + vencto.substring(0, 4);
                        valorFormatado = AppUtils.toLocalDecimal(AppUtils.formatAmount(String.valueOf(valorTV)));
                    } else {
                        vencimentoFormatado = vencto.substring(0, 4) + "-" + vencto.substring(4, 6) + "-" + vencto.substring(6, 8);
                        valorFormatado = AppUtils.formatAmount(String.valueOf(valorTV));
                    }

                    // A record starts at linha and ends 90 points lower, so records start at 75,
                    // 165, … 705; after the eighth one linha is 795, which passes 750 and starts a
                    // new page, giving eight records per page.
                    if (linha > 750) {
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        canvas = page.getCanvas();

                        canvas = drawHeader(canvas);
                        linha = 75;
                    }

                    // Leaves three steps of space before the client line, whose text is drawn in a
                    // different colour and a larger bold font.
                    linha = linha + lineSpacing * 3;

                    p.setTypeface(boldTypeface);
                    p.setTextSize(14);
                    p.setColor(Color.parseColor("#0000FF"));
                    canvas.drawText(getString(R.string.cliente) + ": " + nomecli, col1X, linha, p);

                    p.setTypeface(tf);
                    p.setTextSize(11);
                    p.setColor(Color.parseColor("#000000"));

                    linha = linha + lineSpacing * 2;

                    // labels are drawn again in bold over the plain text
                    canvas.drawText(getString(R.string.referencia) + ": " + referencia, col1X, linha, p);
                    p.setTypeface(boldTypeface);
                    canvas.drawText(getString(R.string.referencia) + ": ", col1X, linha, p);

                    p.setTypeface(tf);

                    linha = linha + lineSpacing * 2;

                    canvas.drawText(getString(R.string.vencimento) + ": " + vencimentoFormatado, col1X, linha, p);
                    canvas.drawText(getString(R.string.parcela) + ": " + parcela, col2X, linha, p);
                    canvas.drawText(getString(R.string.valor) + ": " + valorFormatado, col3X, linha, p);

                    p.setTypeface(boldTypeface);
                    canvas.drawText(getString(R.string.vencimento) + ": ", col1X, linha, p);
                    canvas.drawText(getString(R.string.parcela) + ": ", col2X, linha, p);
                    canvas.drawText(getString(R.string.valor) + ": ", col3X, linha, p);

                    p.setTypeface(tf);

                    linha = linha + lineSpacing * 2;

                    p.setColor(Color.parseColor("#FF0000"));
                    p.setTypeface(boldTypeface);
                    // The observation line is first drawn entirely in red bold, and then its label
                    // alone is drawn again in black over it, so only the value stays red.
                    canvas.drawText(getString(R.string.obs) + ": " + obs, col1X, linha, p);
                    p.setColor(Color.parseColor("#000000"));
                    canvas.drawText(getString(R.string.obs) + ": ", col1X, linha, p);
                    p.setTypeface(tf);
                    linha = linha + lineSpacing;

                    // The separator uses the same paint, now black, and marks the end of a
                    // 90-point record block.
                    canvas.drawLine(10, linha, 583, linha, p);


                } while (c.moveToNext());


                // The total is drawn three steps below the last separator, so after a record that
                // ended at 795 it sits at 822, still inside the 840-point page.
                linha = linha + lineSpacing * 3;

                String totalFormatado = "";

                if (Locale.getDefault().getLanguage().equals("pt")) {
                    totalFormatado = AppUtils.toLocalDecimal(AppUtils.formatAmount(String.valueOf(total)));
                } else {
                    totalFormatado = AppUtils.formatAmount(String.valueOf(total));
                }

                p.setTypeface(boldTypeface);
                p.setTextSize(18);
                canvas.drawText(getString(R.string.totalgeral) + ": " + totalFormatado, 180, linha  , p);
            }

            // The database is opened inside run() and closed here, on the same worker thread.
            c.close();
            database.close();
            dbHelper.close();

            // This closes whichever page is current, either the first page or the last one started
            // by a page break.
            document.finishPage(page);

            File pdfFile = new File(Environment.getExternalStorageDirectory()+
                    "/" + AppUtils.appFolder + "/" + getString(R.string.pagaspdf));
            // Any older report is removed first, so the same fixed file name always holds the
            // latest run.
            if (pdfFile.exists()) {
                pdfFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(pdfFile);
            document.writeTo(fos);
            document.close();
            fos.close();

            // updateFileInfo touches a view, so it is posted to the UI thread and not called from
            // this worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFileInfo();
                }
            });

        } catch (Exception e) {
            // Any failure, from the query through to writing the file, ends up here with only a
            // short toast, and the file label is not refreshed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PgPeriodo.this,getResources().getString(R.string.pdfnaogerado),Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // The finally block runs on both the success path and the failure path, so the
            // non-cancelable dialog is always dismissed.
            progressDialog.dismiss();
        }

    }
}
