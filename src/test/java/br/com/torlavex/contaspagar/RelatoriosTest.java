/*
 * Robolectric tests that open each report screen from Relatorios, generate its PDF into the app
 * folder on external storage, and read the PDF back with PDFBox to check paging, content, totals
 * and date and number formats. The helpers run in a fixed order: relatorio opens the screen, falha
 * checks the warning when the folder is missing, gera writes the file, paginas extracts the text
 * of each page, and abreEEnvia checks the view and send intents. The locale and AppUtils.language
 * are shared static state, so they are reset after every test.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RelatoriosTest {

	/**
	 * Captured when the test instance is built, before pagasNoPeriodoEmPortugues changes the JVM
	 * default, so idiomaPadrao can put it back and the change cannot leak into later tests.
	 */
	private final Locale idioma = Locale.getDefault();

	@After
	public void idiomaPadrao() {
		Locale.setDefault(idioma);
		// The English labels asserted in the other tests, such as "Creditor", depend on this
		// value.
		AppUtils.language = "en";
	}

	private File arquivo(String nome) {
		// With an empty name this is the app folder itself, which is how the helpers create and
		// remove it.
		return new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder + "/" + nome);
	}

	private Activity relatorio(int botao, Class<? extends Activity> tela) {
		arquivo("").mkdirs(); // a pasta do app, que Inicio cria na partida
		Relatorios relatorios = Robolectric.buildActivity(Relatorios.class).setup().get();
		relatorios.findViewById(botao).performClick();
		// Checking the started intent's component proves the button leads to the expected screen,
		// and the same intent builds that screen so it receives whatever the click put in it.
		Intent intent = shadowOf(relatorios).getNextStartedActivity();
		assertEquals(tela.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(tela, intent).setup().get();
	}

	private void gera(Activity activity, String nome) throws Exception {
		TextView info = activity.findViewById(R.id.datafile);
		info.setText(""); // gerado de novo, espera o novo arquivo
		activity.findViewById(R.id.btn_gerar).performClick();
		Dados.espera(info, nome);
		// Passes only when the label names this file followed by the "generated in" text, so a
		// wrong file name fails here.
		assertTrue(Dados.texto(info).startsWith(nome + " " + activity.getString(R.string.geradoem) + " "));
	}

	// sem a pasta do app o PDF não é gravado, e a falha é avisada
	private void falha(Activity activity) throws Exception {
		arquivo("").delete();
		activity.findViewById(R.id.btn_gerar).performClick();
		assertTrue(Dados.aviso(activity.getString(R.string.pdfnaogerado)));
		// Recreated so the gera calls that follow can write again.
		arquivo("").mkdirs();
	}

	private String[] paginas(String nome) throws Exception {
		PDDocument pdf = Loader.loadPDF(arquivo(nome));
		String[] paginas = new String[pdf.getNumberOfPages()];
		PDFTextStripper stripper = new PDFTextStripper();
		// Sorting by position keeps each drawn line's words together, which is what the contains
		// checks rely on; PDFBox counts pages from 1, hence i + 1.
		stripper.setSortByPosition(true);
		for (int i = 0; i < paginas.length; i++) {
			stripper.setStartPage(i + 1);
			stripper.setEndPage(i + 1);
			paginas[i] = stripper.getText(pdf);
		}
		pdf.close();
		return paginas;
	}

	// abrir mostra o PDF num visualizador; e-mail o envia, só com conexão
	private void abreEEnvia(Activity activity, String nome, boolean exigeConexao) {
		activity.findViewById(R.id.btn_abrir).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Both buttons start a chooser, and the real intent is carried inside it as EXTRA_INTENT.
		Intent ver = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals("application/pdf", ver.getType());
		assertTrue(ver.getData().toString().endsWith("/ContasPagar/" + nome));
		Dados.online(true);
		activity.findViewById(R.id.btn_email).performClick();
		Intent envio = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertTrue(envio.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/ContasPagar/" + nome));
		// Only the client report is expected to refuse sending while offline, with the ativewifi
		// message; the period reports pass false.
		if (exigeConexao) {
			Dados.online(false);
			activity.findViewById(R.id.btn_email).performClick();
			assertEquals(activity.getString(R.string.ativewifi), Dados.mensagem());
		}
	}

	@Test
	public void relCliListaTodasAsContasQuatroPorPagina() throws Exception {
		// Five accounts at four per page put exactly one account on page 2.
		for (String nome : new String[] { "Energia", "Agua", "Carro", "Casa", "Internet" }) {
			Dados.conta(nome, "Doc " + nome, "", "", "", "", "", "", "", "", "", "Fim " + nome);
		}
		Activity relCli = relatorio(R.id.relcli, RelCli.class);
		relCli.findViewById(R.id.btn_abrir).performClick();
		// Opening before anything has been generated must give a toast instead of a viewer.
		assertEquals(relCli.getString(R.string.arquivonaogerado), ShadowToast.getTextOfLatestToast());
		falha(relCli);
		gera(relCli, "clientes.pdf");
		// A second run checks that the file can be generated again over the existing one.
		gera(relCli, "clientes.pdf");
		String[] paginas = paginas("clientes.pdf");
		assertEquals(2, paginas.length);
		assertTrue(paginas[0].contains("Page 1"));
		// Page 1 holds the first four names in alphabetical order, so Internet is the one left for
		// page 2.
		for (String nome : new String[] { "Agua", "Carro", "Casa", "Energia" }) {
			assertTrue(paginas[0], paginas[0].contains("Creditor " + nome));
			assertTrue(paginas[0].contains("Document Doc " + nome));
			assertTrue(paginas[0].contains("Notes Fim " + nome));
		}
		assertTrue(paginas[1].contains("Creditor Internet"));
		assertFalse(paginas[1].contains("Energia"));
		assertTrue(paginas[1].contains("Page 2"));
		abreEEnvia(relCli, "clientes.pdf", true);
	}

	private void data(Activity activity, int campo, int ano, int mes, int dia) {
		activity.findViewById(campo).performClick();
		((DatePickerDialog) Dados.dialogo()).updateDate(ano, mes - 1, dia);
		Dados.sim();
	}

	// datas exigidas e em ordem; depois o PDF das parcelas do período
	private String periodo(int botao, Class<? extends Activity> tela, String nome) throws Exception {
		long carro = Dados.conta("Carro");
		// The "S" rows are paid. From 2026-01-01 to 2026-03-31 the unpaid rows are 100.5 + 300.25
		// = 400.75 and the paid rows are 200 + 1000 = 1200; the April installment falls outside
		// the period.
		Dados.parcela(carro, 1, "20260110", "100.5", "Financiamento", "N");
		Dados.parcela(carro, 2, "20260210", "200", "Financiamento", "S");
		Dados.parcela(carro, 3, "20260310", "300.25", "Financiamento", "N");
		Dados.parcela(carro, 4, "20260410", "50", "Financiamento", "N");
		Dados.parcela(Dados.conta("Casa"), 7, "20260305", "1000", "Aluguel", "S");
		Activity activity = relatorio(botao, tela);

		activity.findViewById(R.id.btn_gerar).performClick();
		assertEquals(activity.getString(R.string.selecioneperiododedatas), Dados.mensagem());
		// Start 2026-03-31 and end 2026-01-01 are reversed, so generating is refused and no file
		// may appear.
		data(activity, R.id.data1, 2026, 3, 31);
		data(activity, R.id.data2, 2026, 1, 1);
		activity.findViewById(R.id.btn_gerar).performClick();
		assertEquals(activity.getString(R.string.datafinalnaomenor), Dados.mensagem());
		assertFalse(arquivo(nome).exists());

		data(activity, R.id.data1, 2026, 1, 1);
		data(activity, R.id.data2, 2026, 3, 31);
		falha(activity);
		gera(activity, nome);
		gera(activity, nome);
		abreEEnvia(activity, nome, false);
		String[] paginas = paginas(nome);
		assertEquals(1, paginas.length);
		assertTrue(paginas[0].contains("Page 1"));
		return paginas[0];
	}

	@Test
	public void naoPagasNoPeriodoComTotal() throws Exception {
		String pdf = periodo(R.id.npago, NpgPeriodo.class, "naopagas.pdf");
		assertTrue(pdf, pdf.contains("Unpaid in the period"));
		assertTrue(pdf.contains("2026-01-01  2026-03-31"));
		assertTrue(pdf.contains("Account: Carro"));
		assertTrue(pdf.contains("Reference: Financiamento"));
		// 100.5 must be printed with two decimals, as 100.50.
		assertTrue(pdf.contains("Due: 2026-01-10 Installment: 1 Value: 100.50"));
		assertTrue(pdf.contains("Due: 2026-03-10 Installment: 3 Value: 300.25"));
		assertTrue(pdf.contains("Total: 400.75"));
		assertFalse(pdf.contains("2026-02-10"));
		assertFalse(pdf.contains("2026-04-10"));
		assertFalse(pdf.contains("Casa"));
	}

	@Test
	public void pagasNoPeriodoEmPortugues() throws Exception {
		Locale.setDefault(new Locale("pt", "BR"));
		AppUtils.language = "pt";
		String pdf = periodo(R.id.pago, PgPeriodo.class, "pagas.pdf");
		// The heading stays in English, while the dates follow dd/MM/yyyy and the values use a
		// decimal comma under pt-BR.
		assertTrue(pdf, pdf.contains("Paid in the period"));
		assertTrue(pdf.contains("01/01/2026  31/03/2026"));
		// The report also carries today's date, formatted the same way.
		assertTrue(pdf.contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
		assertTrue(pdf.contains("Due: 10/02/2026 Installment: 2 Value: 200,00"));
		assertTrue(pdf.contains("Account: Casa"));
		assertTrue(pdf.contains("Due: 05/03/2026 Installment: 7 Value: 1000,00"));
		assertTrue(pdf.contains("Total: 1200,00"));
		assertFalse(pdf.contains("10/01/2026"));
	}
}
