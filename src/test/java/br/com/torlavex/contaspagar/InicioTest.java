/*
 * Robolectric test of the Inicio splash screen. After its timed delay it finishes, has created the
 * app folder in external storage, and starts ListaAssunto, which lists the seeded accounts. The
 * list rows show English labels next to each account's lines, sorted by first line.
 */
package br.com.torlavex.contaspagar;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void splashCriaAPastaEAbreAListaDeContas() {
		Dados.conta("Energia", "Doc 1");
		Dados.conta("Aluguel", "Doc 2");

		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		// At 1000 ms the splash is still open and after another 500 ms it has finished, so its
		// delay lies within that window.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(inicio.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(inicio.isFinishing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder).isDirectory());

		Intent intent = shadowOf(inicio).getNextStartedActivity();
		assertEquals(ListaAssunto.class.getName(), intent.getComponent().getClassName());
		ListaAssunto lista = Robolectric.buildActivity(ListaAssunto.class, intent).setup().get();
		TableLayout tabela = lista.findViewById(R.id.tabela_itens);
		// Aluguel comes first although it was inserted second, so rows are ordered by first line
		// rather than by insertion.
		assertEquals(2, tabela.getChildCount());
		View primeira = tabela.getChildAt(0);
		assertEquals("Creditor", Dados.texto((TextView) primeira.findViewById(R.id.rt_linha1)));
		assertEquals("Aluguel", Dados.texto((TextView) primeira.findViewById(R.id.linha1)));
		assertEquals("Document", Dados.texto((TextView) primeira.findViewById(R.id.rt_linha2)));
		assertEquals("Doc 2", Dados.texto((TextView) primeira.findViewById(R.id.linha2)));
		assertEquals("Energia", Dados.texto((TextView) tabela.getChildAt(1).findViewById(R.id.linha1)));
	}
}
