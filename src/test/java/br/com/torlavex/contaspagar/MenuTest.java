/*
 * Robolectric tests for Menu, which is reached from the accounts list. Each button starts its
 * screen, and sharing sends the app's store page link through a chooser. Without a connection, the
 * backup, share and VejaMais buttons show an enable-Wi-Fi message instead. Ajuda and VejaMais pick
 * their page by AppUtils.language, a static field shared by every test, so the @After method sets
 * it back to English.
 */
package br.com.torlavex.contaspagar;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void idiomaPadrao() {
		AppUtils.language = "en";
	}

	private String abre(Menu menu, int botao) {
		menu.findViewById(botao).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Null when the click started nothing, as in the offline cases.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void cadaBotaoAbreSuaTela() {
		Dados.online(true);
		ListaAssunto lista = Robolectric.buildActivity(ListaAssunto.class).setup().get();
		// Button3 on the list opens the Menu, and the intent it starts is reused to build the
		// Menu.
		lista.findViewById(R.id.Button3).performClick();
		ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class, shadowOf(lista).getNextStartedActivity()).setup();
		Menu menu = controller.get();
		assertEquals(Relatorios.class.getName(), abre(menu, R.id.btn_relatorios));
		assertEquals(GeraBackup.class.getName(), abre(menu, R.id.btn_backup));
		assertEquals(RestaurarBackup.class.getName(), abre(menu, R.id.btn_restore));
		assertEquals(Exportar.class.getName(), abre(menu, R.id.btn_exportar));
		assertEquals(Importar.class.getName(), abre(menu, R.id.btn_importar));
		assertEquals(Ajuda.class.getName(), abre(menu, R.id.btn_ajuda));
		assertEquals(VejaMais.class.getName(), abre(menu, R.id.btn_vejamais));

		menu.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the app's store page address.
		assertEquals("https://play.google.com/store/apps/details?id=br.com.torlavex.contaspagar", envio.getStringExtra(Intent.EXTRA_TEXT));

		menu.onBackPressed();
		assertTrue(menu.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void semConexaoBackupCompartilharEVejaMaisPedemWifi() {
		Dados.online(false);
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		// Each of these buttons needs a connection. Each dialog is dismissed before the next click
		// so that Dados.mensagem reads the new dialog.
		for (int botao : new int[] { R.id.btn_backup, R.id.btn_share, R.id.btn_vejamais }) {
			assertNull(abre(menu, botao));
			assertEquals(menu.getString(R.string.ativewifi), Dados.mensagem());
			Dados.sim();
		}
	}

	private String pagina(Class<? extends Activity> tela) {
		Activity activity = Robolectric.buildActivity(tela).setup().get();
		// The last URL loaded into the screen's WebView.
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void ajudaEVejaMaisCarregamAPaginaDoIdioma() throws Exception {
		assertEquals("file:///android_asset/ajuda_en.html", pagina(Ajuda.class));
		assertEquals("https://www.torlavex.com.br/adapps/recibo_en.html", pagina(VejaMais.class));
		// Switching the static language changes which local help asset and which remote page are
		// loaded.
		AppUtils.language = "pt";
		assertEquals("file:///android_asset/ajuda_pt.html", pagina(Ajuda.class));
		assertEquals("https://www.torlavex.com.br/adapps/recibo_pt.html", pagina(VejaMais.class));
		// Both help assets must exist and be UTF-8 text that mentions the app folder name.
		for (String ajuda : new String[] { "ajuda_pt.html", "ajuda_en.html" }) {
			InputStream in = RuntimeEnvironment.getApplication().getAssets().open(ajuda);
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("ContasPagar"));
			in.close();
		}
	}
}
