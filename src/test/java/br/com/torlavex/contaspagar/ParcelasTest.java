/*
 * Robolectric tests for an account's installments. ListaParcelas is opened from the account row,
 * pages fifteen rows at a time and supports search. GerarParcela creates monthly installments and
 * EditarParcela changes the due date through a date picker. Toggling paid and deleting both sit
 * behind confirmation dialogs. The helpers always open the list for the first account in the
 * accounts list, and every check reads either the table rows or a Dados dump of the parcelas
 * table.
 */
package br.com.torlavex.contaspagar;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParcelasTest {

	// ListaParcelas aberta pelo botão de parcelas da conta, na lista de contas
	private ListaParcelas parcelas() {
		ListaAssunto lista = Robolectric.buildActivity(ListaAssunto.class).setup().get();
		((TableLayout) lista.findViewById(R.id.tabela_itens)).getChildAt(0).findViewById(R.id.linha_botao_conteudo).performClick();
		// Built from the intent that the button click started, so it carries the chosen account.
		return Robolectric.buildActivity(ListaParcelas.class, shadowOf(lista).getNextStartedActivity()).setup().get();
	}

	private TableLayout tabela(ListaParcelas parcelas) {
		return parcelas.findViewById(R.id.tabela_itens);
	}

	/**
	 * Text of one field in a list row.
	 */
	private String campo(View linha, int id) {
		return Dados.texto((TextView) linha.findViewById(id));
	}

	@Test
	public void listaAsParcelasDaContaComDataDoIdioma() {
		long id = Dados.conta("Carro");
		Dados.parcela(id, 1, "20260110", "250.5", "Financiamento", "S");
		Dados.parcela(id, 2, "20260210", "250.5", "Financiamento", "N");
		// An installment of another account, which must not appear in this list.
		Dados.parcela(Dados.conta("Outra"), 1, "20260310", "1", "Outra", "N");
		ListaParcelas parcelas = parcelas();
		assertEquals(2, tabela(parcelas).getChildCount());
		// The latest due date comes first, so row 0 is installment 2.
		View linha = tabela(parcelas).getChildAt(0);
		assertEquals("Financiamento", campo(linha, R.id.txt_ref));
		assertEquals("2", campo(linha, R.id.txt_parcela));
		// Under the test's default locale dates show as yyyy-MM-dd, and 250.5 is padded to two
		// decimals.
		assertEquals("2026-02-10", campo(linha, R.id.txt_vencto));
		assertEquals("250.50", campo(linha, R.id.txt_valor));
		assertEquals("obs 2", campo(linha, R.id.txt_obs));
		assertFalse(((CheckBox) linha.findViewById(R.id.txt_pago)).isChecked());
		assertTrue(((CheckBox) tabela(parcelas).getChildAt(1).findViewById(R.id.txt_pago)).isChecked());

		// The default locale is JVM-wide, so it is restored in finally to keep other tests
		// unaffected.
		Locale idioma = Locale.getDefault();
		Locale.setDefault(new Locale("pt", "BR"));
		try {
			// Reloading with an empty filter redraws the rows with the pt-BR date format
			// dd/MM/yyyy.
			parcelas.loadParcelas("");
			assertEquals("10/02/2026", campo(tabela(parcelas).getChildAt(0), R.id.txt_vencto));
		} finally {
			Locale.setDefault(idioma);
		}
	}

	@Test
	public void paginaDeQuinzeEBusca() {
		long id = Dados.conta("Carro");
		for (int i = 1; i <= 17; i++) {
			// Months cycle as (i % 12) + 1, so i = 1 gives February, i = 11 gives December and i =
			// 12 gives January, all in 2026. Only installment 7 has the reference IPVA, leaving
			// sixteen "Parcela" rows.
			Dados.parcela(id, i, String.format("2026%02d01", (i % 12) + 1), "10", i == 7 ? "IPVA" : "Parcela", "N");
		}
		ListaParcelas parcelas = parcelas();
		assertEquals(15, tabela(parcelas).getChildCount());
		parcelas.findViewById(R.id.btn_mais).performClick();
		// Seventeen installments split into fifteen and two.
		assertEquals(2, tabela(parcelas).getChildCount());
		SearchView busca = parcelas.findViewById(R.id.searchView1);
		busca.setQuery("Parcela", true);
		// The search restarts at page one. Sixteen matches give fifteen rows now and one on the
		// next page, where a second "more" click stays.
		assertEquals(15, tabela(parcelas).getChildCount());
		parcelas.findViewById(R.id.btn_mais).performClick();
		parcelas.findViewById(R.id.btn_mais).performClick();
		assertEquals(1, tabela(parcelas).getChildCount());
		assertEquals("Parcela", campo(tabela(parcelas).getChildAt(0), R.id.txt_ref));
		parcelas.findViewById(R.id.btn_menos).performClick();
		assertEquals(15, tabela(parcelas).getChildCount());
		// IPVA matches only installment 7.
		busca.setQuery("IPVA", true);
		assertEquals(1, tabela(parcelas).getChildCount());
		assertEquals("7", campo(tabela(parcelas).getChildAt(0), R.id.txt_parcela));
		// An empty query restores the full first page.
		busca.setQuery("", false);
		assertEquals(15, tabela(parcelas).getChildCount());
	}

	/**
	 * Creates an account and opens GerarParcela from the list's add button.
	 */
	private GerarParcela gerar() {
		Dados.conta("Carro");
		ListaParcelas parcelas = parcelas();
		parcelas.findViewById(R.id.addpar).performClick();
		return Robolectric.buildActivity(GerarParcela.class, shadowOf(parcelas).getNextStartedActivity()).setup().get();
	}

	private void preenche(GerarParcela gerar, int id, String valor) {
		((EditText) gerar.findViewById(id)).setText(valor);
	}

	@Test
	public void gerarCriaParcelasMensaisAtravessandoOAno() {
		GerarParcela gerar = gerar();
		preenche(gerar, R.id.txt_qtdparc, "3");
		preenche(gerar, R.id.txt_valor, "99.9");
		preenche(gerar, R.id.txt_numparc, "4");
		preenche(gerar, R.id.txt_ano, "2026");
		preenche(gerar, R.id.txt_ref, "Seguro");
		((Spinner) gerar.findViewById(R.id.spin1)).setSelection(4);
		((Spinner) gerar.findViewById(R.id.spin2)).setSelection(10);
		// Spinner position 4 gives day 05 and position 10 gives November, as the expected dates
		// show.
		gerar.findViewById(R.id.btn_gerar).performClick();
		// Three installments numbered from 4 start in November 2026 and run into January 2027. The
		// amount is stored as typed, and each installment is unpaid.
		assertEquals("1|4|20261105|99.9|Seguro|N\n1|5|20261205|99.9|Seguro|N\n1|6|20270105|99.9|Seguro|N",
				Dados.consulta("select idcli, parcela, vencto, valor, referencia, pago from parcelas order by _id"));
		assertEquals(gerar.getString(R.string.geradosucesso), Dados.mensagem());
		Dados.sim();
		assertTrue(gerar.isFinishing());
	}

	@Test
	public void gerarComCampoVazioMarcaOErroENaoGrava() {
		GerarParcela gerar = gerar();
		preenche(gerar, R.id.txt_qtdparc, "3");
		preenche(gerar, R.id.txt_numparc, "1");
		// The two-digit year is flagged along with the empty amount, while the filled quantity
		// gets no error.
		preenche(gerar, R.id.txt_ano, "26");
		preenche(gerar, R.id.txt_ref, "Seguro");
		gerar.findViewById(R.id.btn_gerar).performClick();
		assertNotNull(((EditText) gerar.findViewById(R.id.txt_valor)).getError());
		assertNotNull(((EditText) gerar.findViewById(R.id.txt_ano)).getError());
		assertNull(((EditText) gerar.findViewById(R.id.txt_qtdparc)).getError());
		// Nothing is written and the screen stays open.
		assertEquals("", Dados.consulta("select * from parcelas"));
		assertFalse(gerar.isFinishing());
	}

	@Test
	public void editarParcelaMudaVencimentoPeloCalendarioEExigeCampos() {
		long idpar = Dados.parcela(Dados.conta("Carro"), 1, "20260110", "250", "Financiamento", "N");
		ListaParcelas parcelas = parcelas();
		tabela(parcelas).getChildAt(0).findViewById(R.id.editar).performClick();
		EditarParcela editar = Robolectric.buildActivity(EditarParcela.class, shadowOf(parcelas).getNextStartedActivity()).setup().get();
		TextView vencto = editar.findViewById(R.id.txt_vencto);
		// The stored 20260110 is shown as 2026-01-10.
		assertEquals("2026-01-10", Dados.texto(vencto));
		EditText valor = editar.findViewById(R.id.txt_valor);
		assertEquals("250", Dados.texto(valor));

		vencto.performClick();
		DatePickerDialog calendario = (DatePickerDialog) Dados.dialogo();
		// The picker opens on the stored day.
		assertEquals(10, calendario.getDatePicker().getDayOfMonth());
		// DatePicker months are zero-based, so month 1 is February and the field shows 2027-02-03.
		calendario.updateDate(2027, 1, 3);
		Dados.sim();
		assertEquals("2027-02-03", Dados.texto(vencto));

		valor.setText("");
		editar.findViewById(R.id.btn_salvar).performClick();
		assertNotNull(valor.getError());
		assertFalse(editar.isFinishing());
		// With the amount empty the save is refused, and the new date is not yet stored.
		assertEquals("20260110|250", Dados.consulta("select vencto, valor from parcelas"));

		valor.setText("260");
		((EditText) editar.findViewById(R.id.txt_obs)).setText("juros");
		editar.findViewById(R.id.btn_salvar).performClick();
		assertTrue(editar.isFinishing());
		// A valid save writes the picked date back as yyyyMMdd together with the new amount and
		// note.
		assertEquals("20270203|260|juros", Dados.consulta("select vencto, valor, obs from parcelas where _id=" + idpar));
	}

	@Test
	public void excluirEMarcarPagaDependemDaConfirmacao() {
		long id = Dados.conta("Carro");
		Dados.parcela(id, 1, "20260110", "250", "Financiamento", "N");
		Dados.parcela(id, 2, "20260210", "250", "Financiamento", "N");
		ListaParcelas parcelas = parcelas();

		// Row 0 is installment 2, the later due date.
		tabela(parcelas).getChildAt(0).findViewById(R.id.txt_pago).performClick();
		assertEquals(parcelas.getString(R.string.confirmarstatus), Dados.mensagem());
		Dados.responde(DialogInterface.BUTTON_NEGATIVE);
		// Declining leaves both rows unpaid and the checkbox unchecked.
		assertEquals("N|N", Dados.consulta("select group_concat(pago, '|') from parcelas"));
		assertFalse(((CheckBox) tabela(parcelas).getChildAt(0).findViewById(R.id.txt_pago)).isChecked());

		tabela(parcelas).getChildAt(0).findViewById(R.id.txt_pago).performClick();
		// Each confirmed click flips paid between S and N.
		Dados.sim();
		assertEquals("S", Dados.consulta("select pago from parcelas where parcela='2'"));
		tabela(parcelas).getChildAt(0).findViewById(R.id.txt_pago).performClick();
		Dados.sim();
		assertEquals("N", Dados.consulta("select pago from parcelas where parcela='2'"));

		// Row 1 is installment 1. Declining keeps both rows, and confirming removes it and leaves
		// installment 2.
		tabela(parcelas).getChildAt(1).findViewById(R.id.deletar).performClick();
		assertEquals(parcelas.getString(R.string.confirmaexclusao), Dados.mensagem());
		Dados.responde(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, tabela(parcelas).getChildCount());
		tabela(parcelas).getChildAt(1).findViewById(R.id.deletar).performClick();
		Dados.sim();
		assertEquals("2", Dados.consulta("select parcela from parcelas"));
		assertEquals(1, tabela(parcelas).getChildCount());
	}
}
