/*
 * Robolectric tests for the file screens. Exportar writes clientes.csv and parcelas.csv into the
 * app folder and shares them, and Importar reads them back. GeraBackup copies the database file
 * and RestaurarBackup copies it back. Each test seeds the database through Dados, drives buttons
 * and dialogs, and compares table dumps or file bytes taken before and after. Generation runs in
 * the background, so results are awaited with Dados.espera and Dados.aviso rather than read right
 * after the click.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArquivosTest {

	/**
	 * The app folder under external storage; tests delete it to force a write failure and create
	 * it before a successful run.
	 */
	private File pasta() {
		return new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
	}

	// no FileChooser, entra na pasta do app e escolhe o arquivo
	private void escolhe(Activity activity, int botao, String arquivo) {
		activity.findViewById(botao).performClick();
		// The first click enters the app folder, which opens a new list, so the latest dialog is
		// fetched again before the file is chosen.
		for (String nome : new String[] { AppUtils.appFolder, arquivo }) {
			AlertDialog dialogo = Dados.dialogo();
			shadowOf(dialogo).clickOnItem(Arrays.asList(shadowOf(dialogo).getItems()).indexOf(nome));
		}
	}

	private Uri enviado(Activity activity) {
		// Sharing wraps an ACTION_SEND intent inside a chooser; both actions are asserted and the
		// attached file Uri is returned.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		return envio.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void exportarGravaOsCsvQueImportarTrazDeVolta() throws Exception {
		long id = Dados.conta("Carro", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l");
		Dados.conta("Casa", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
		// The reference holds double quotes so the CSV check below can confirm that they are
		// escaped by doubling.
		Dados.parcela(id, 1, "20260110", "250", "Financiamento \"A\"", "N");
		// These snapshots are compared with the tables after import to prove a full round trip.
		String contas = Dados.consulta("select * from clientes");
		String parcelas = Dados.consulta("select * from parcelas");

		Dados.online(true);
		Exportar exportar = Robolectric.buildActivity(Exportar.class).setup().get();
		exportar.findViewById(R.id.btn_cli).performClick();
		assertEquals(exportar.getString(R.string.arquivonaogerado), ShadowToast.getTextOfLatestToast());
		// Cleared so that the later check sees a fresh toast with the same text, not this one.
		ShadowToast.reset();
		pasta().delete(); // sem a pasta nada é gravado: avisa a falha, não a conclusão
		exportar.findViewById(R.id.btn_gerar).performClick();
		assertTrue(Dados.aviso(exportar.getString(R.string.arquivonaogerado)));
		assertTrue(Dados.dialogo() instanceof ProgressDialog);
		pasta().mkdirs();
		exportar.findViewById(R.id.btn_gerar).performClick();
		TextView info = exportar.findViewById(R.id.datafileparc);
		Dados.espera(info, "parcelas.csv");
		assertEquals(exportar.getString(R.string.enviardrive), Dados.mensagem());
		String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The info label starts with the file name followed by today's date in yyyy-MM-dd.
		assertTrue(Dados.texto(info), Dados.texto(info).startsWith("parcelas.csv - " + hoje));
		assertTrue(Dados.texto((TextView) exportar.findViewById(R.id.datafilecli)).startsWith("clientes.csv - " + hoje));
		// Every field is quoted and inner quotes are doubled; obs is "obs 1", as Dados.parcela
		// derives it.
		assertEquals("\"1\",\"1\",\"1\",\"20260110\",\"250\",\"Financiamento \"\"A\"\"\",\"N\",\"obs 1\"\n",
				new String(Files.readAllBytes(new File(pasta(), "parcelas.csv").toPath())));
		exportar.findViewById(R.id.btn_cli).performClick();
		assertTrue(enviado(exportar).toString().endsWith("/ContasPagar/clientes.csv"));
		exportar.findViewById(R.id.btn_parc).performClick();
		assertTrue(enviado(exportar).toString().endsWith("/ContasPagar/parcelas.csv"));
		Dados.online(false);
		exportar.findViewById(R.id.btn_parc).performClick();
		assertEquals(exportar.getString(R.string.ativewifi), Dados.mensagem());

		// A row added after the export must be gone after the import, because the earlier snapshot
		// has to match.
		Dados.conta("Depois da exportacao");
		Importar importar = Robolectric.buildActivity(Importar.class).setup().get();
		escolhe(importar, R.id.btn_clientes, "clientes.csv");
		// The confirmation names the row count read from the file, here 2.
		assertTrue(Dados.mensagem().contains(" 2 "));
		Dados.sim();
		assertEquals("2 " + importar.getString(R.string.registrosinseridos), Dados.mensagem());
		assertEquals(contas, Dados.consulta("select * from clientes"));

		Dados.parcela(id, 2, "20260210", "250", "Financiamento", "N");
		escolhe(importar, R.id.btn_parcelas, "parcelas.csv");
		Dados.sim();
		assertEquals(parcelas, Dados.consulta("select * from parcelas"));
	}

	/**
	 * The file's first row has eight columns and its second row two, so both importers must refuse
	 * it and leave the accounts table as it was.
	 */
	@Test
	public void importarRecusaArquivoComOutroNumeroDeColunas() throws Exception {
		long id = Dados.conta("Carro");
		pasta().mkdirs();
		FileWriter csv = new FileWriter(new File(pasta(), "errado.csv"));
		csv.write("\"1\",\"1\",\"1\",\"20260110\",\"250\",\"Financiamento\",\"N\",\"obs\"\n\"2\",\"Casa\"\n");
		csv.close();
		Importar importar = Robolectric.buildActivity(Importar.class).setup().get();
		escolhe(importar, R.id.btn_clientes, "errado.csv");
		assertEquals(importar.getString(R.string.erroimportarclientes), Dados.mensagem());
		escolhe(importar, R.id.btn_parcelas, "errado.csv");
		assertEquals(importar.getString(R.string.erroimportarparcelas), Dados.mensagem());
		assertEquals(id + "|Carro", Dados.consulta("select _id, linha1 from clientes"));
	}

	@Test
	public void backupCopiaOBancoERestaurarODevolve() throws Exception {
		Dados.conta("Carro");
		GeraBackup backup = Robolectric.buildActivity(GeraBackup.class).setup().get();
		// The backup name carries today's date, for example APP_20260110.bkp.
		String arquivo = "APP_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".bkp";
		TextView info = backup.findViewById(R.id.datafile);
		assertEquals(backup.getString(R.string.naogerado), Dados.texto(info));
		pasta().delete();
		backup.findViewById(R.id.btn_gerar).performClick();
		assertTrue(Dados.aviso(backup.getString(R.string.naogerado)));
		assertTrue(Dados.dialogo() instanceof ProgressDialog);
		pasta().mkdirs();
		backup.findViewById(R.id.btn_gerar).performClick();
		Dados.espera(info, arquivo);
		assertEquals(backup.getString(R.string.enviardrive), Dados.mensagem());
		assertTrue(Dados.texto(info).startsWith(arquivo));
		File copia = new File(pasta(), arquivo);
		// The backup must be a byte-for-byte copy of the database file named dbcoleta.
		assertArrayEquals(Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath("dbcoleta").toPath()),
				Files.readAllBytes(copia.toPath()));
		backup.findViewById(R.id.btn_send).performClick();
		assertTrue(enviado(backup).toString().endsWith("/ContasPagar/" + arquivo));

		// Added after the backup so the test can see the restore drop it.
		Dados.conta("Depois do backup");
		RestaurarBackup restaurar = Robolectric.buildActivity(RestaurarBackup.class).setup().get();
		escolhe(restaurar, R.id.btn_procurar, arquivo);
		assertEquals(restaurar.getString(R.string.confirmarestaurar), Dados.mensagem());
		Dados.sim();
		assertEquals(restaurar.getString(R.string.operacaoconcluida), Dados.mensagem());
		// Dismissing the completion message finishes the activity, and only the row from before
		// the backup remains.
		Dados.sim();
		assertTrue(restaurar.isFinishing());
		assertEquals("Carro", Dados.consulta("select linha1 from clientes"));
	}
}
