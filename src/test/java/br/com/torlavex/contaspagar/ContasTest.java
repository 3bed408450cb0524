/*
 * Robolectric tests for ListaAssunto, the accounts list. They cover paging ten rows at a time, a
 * search that spans every line of an account and resets to the first page, and a confirmation
 * before leaving. They also cover creating, editing and deleting accounts through NovoAssunto and
 * EditarAssunto. Rows appear ordered by their first line, and the helpers read the table and the
 * first row's first line after each action.
 */
package br.com.torlavex.contaspagar;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContasTest {

	private ListaAssunto lista() {
		return Robolectric.buildActivity(ListaAssunto.class).setup().get();
	}

	private TableLayout tabela(ListaAssunto lista) {
		return lista.findViewById(R.id.tabela_itens);
	}

	/**
	 * Text of the first line of the top row in the table.
	 */
	private String primeira(ListaAssunto lista) {
		return Dados.texto((TextView) tabela(lista).getChildAt(0).findViewById(R.id.linha1));
	}

	@Test
	public void listaPaginaDeDezEmDez() {
		// The numbers 10 to 21 all have two digits, so the alphabetical order of "Conta 10" to
		// "Conta 21" matches their numeric order.
		for (int i = 10; i < 22; i++) {
			Dados.conta("Conta " + i);
		}
		ListaAssunto lista = lista();
		assertEquals(10, tabela(lista).getChildCount());
		lista.findViewById(R.id.btn_mais).performClick();
		// Twelve accounts leave two for the second page, starting at "Conta 20".
		assertEquals(2, tabela(lista).getChildCount());
		assertEquals("Conta 20", primeira(lista));
		lista.findViewById(R.id.btn_mais).performClick();
		// On the last page, another "more" click keeps the same two rows.
		assertEquals(2, tabela(lista).getChildCount());
		lista.findViewById(R.id.btn_menos).performClick();
		assertEquals(10, tabela(lista).getChildCount());
		assertEquals("Conta 10", primeira(lista));
	}

	@Test
	public void buscaComecaNaPrimeiraPaginaEPaginaSoOQueAchou() {
		for (int i = 10; i < 22; i++) {
			Dados.conta("Conta " + i);
			Dados.conta("Outra " + i);
		}
		ListaAssunto lista = lista();
		// Moves to page two first, so the search must bring the list back to the first page.
		lista.findViewById(R.id.btn_mais).performClick();
		((SearchView) lista.findViewById(R.id.searchView1)).setQuery("Conta", true);
		// Twelve "Conta" rows match out of twenty-four. Ten show here and two on the next page,
		// and the second "more" click stays on that last page.
		assertEquals(10, tabela(lista).getChildCount());
		assertEquals("Conta 10", primeira(lista));
		lista.findViewById(R.id.btn_mais).performClick();
		lista.findViewById(R.id.btn_mais).performClick();
		assertEquals(2, tabela(lista).getChildCount());
		assertEquals("Conta 20", primeira(lista));
	}

	@Test
	public void buscaEmQualquerLinhaEVoltaATodas() {
		// Only the first and twelfth lines are filled, so a match on "mensal" proves the search
		// reaches the last line.
		Dados.conta("Energia", "", "", "", "", "", "", "", "", "", "", "fatura mensal");
		Dados.conta("Aluguel", "", "", "", "", "", "", "", "", "", "", "contrato");
		Dados.conta("Agua", "", "", "", "", "", "", "", "", "", "", "d'agua");
		ListaAssunto lista = lista();
		SearchView busca = lista.findViewById(R.id.searchView1);
		busca.setQuery("mensal", true);
		assertEquals(1, tabela(lista).getChildCount());
		assertEquals("Energia", primeira(lista));
		// A query containing an apostrophe must still find its row.
		busca.setQuery("d'ag", true);
		assertEquals("Agua", primeira(lista));
		// An empty query restores every row, and so does collapsing the search view below.
		busca.setQuery("", false);
		assertEquals(3, tabela(lista).getChildCount());
		busca.setQuery("contrato", true);
		assertEquals(1, tabela(lista).getChildCount());
		busca.setIconified(true);
		assertEquals(3, tabela(lista).getChildCount());
	}

	@Test
	public void voltarPerguntaAntesDeSair() {
		ListaAssunto lista = lista();
		lista.onBackPressed();
		assertEquals(lista.getString(R.string.sairdoapp), shadowOf(Dados.dialogo()).getTitle().toString());
		// Declining keeps the list open; confirming on the second attempt finishes it.
		Dados.responde(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(lista.isFinishing());
		lista.onBackPressed();
		Dados.sim();
		assertTrue(lista.isFinishing());
	}

	@Test
	public void novaContaGravaAsDozeLinhas() {
		ListaAssunto lista = lista();
		lista.findViewById(R.id.Button1).performClick();
		Intent intent = shadowOf(lista).getNextStartedActivity();
		NovoAssunto novo = Robolectric.buildActivity(NovoAssunto.class, intent).setup().get();
		// Tests get these labels from the default English resources.
		assertEquals("Creditor", Dados.texto((TextView) novo.findViewById(R.id.lbl_linha1)));
		assertEquals("Notes", Dados.texto((TextView) novo.findViewById(R.id.lbl_linha12)));
		((EditText) novo.findViewById(R.id.txt_linha1)).setText("Internet");
		((EditText) novo.findViewById(R.id.txt_linha12)).setText("dia 5");
		novo.findViewById(R.id.btn_gravar_assunto).performClick();
		assertTrue(novo.isFinishing());
		// Only the two typed lines are set, and with a single row the dump is just that row.
		assertEquals("Internet|dia 5", Dados.consulta("select linha1, linha12 from clientes"));
	}

	@Test
	public void editarCarregaEGravaAConta() {
		long id = Dados.conta("Energia", "Doc 1");
		ListaAssunto lista = lista();
		tabela(lista).getChildAt(0).findViewById(R.id.editar).performClick();
		Intent intent = shadowOf(lista).getNextStartedActivity();
		EditarAssunto editar = Robolectric.buildActivity(EditarAssunto.class, intent).setup().get();
		assertEquals("Document", Dados.texto((TextView) editar.findViewById(R.id.lbl_linha2)));
		EditText linha2 = editar.findViewById(R.id.txt_linha2);
		assertEquals("Doc 1", Dados.texto(linha2));
		linha2.setText("Doc 9");
		editar.findViewById(R.id.btn_gravar_assunto).performClick();
		assertTrue(editar.isFinishing());
		// The change lands only on the edited row.
		assertEquals("Energia|Doc 9", Dados.consulta("select linha1, linha2 from clientes where _id=" + id));
	}

	@Test
	public void excluirContaPedeConfirmacaoERecusaComParcelas() {
		long comParcela = Dados.conta("Aluguel");
		Dados.conta("Energia");
		Dados.parcela(comParcela, 1, "20260105", "900", "Jan", "N");
		// Sorted by first line, Aluguel is row 0 and Energia is row 1.
		ListaAssunto lista = lista();

		tabela(lista).getChildAt(1).findViewById(R.id.deletar).performClick();
		assertEquals(lista.getString(R.string.confirmaexclusao), Dados.mensagem());
		Dados.responde(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, tabela(lista).getChildCount());

		// Aluguel has an installment, so even after confirmation the deletion is refused with a
		// cancellation message and both rows stay.
		tabela(lista).getChildAt(0).findViewById(R.id.deletar).performClick();
		Dados.sim();
		assertEquals(lista.getString(R.string.operacao_cancelada), Dados.mensagem());
		assertEquals(2, tabela(lista).getChildCount());

		// Energia has no installments, so confirming deletes it and only Aluguel remains.
		tabela(lista).getChildAt(1).findViewById(R.id.deletar).performClick();
		Dados.sim();
		assertEquals("Aluguel", Dados.consulta("select linha1 from clientes"));
		assertEquals(1, tabela(lista).getChildCount());
	}
}
