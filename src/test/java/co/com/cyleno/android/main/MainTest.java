/*
 * Robolectric checks of the main screen after a real sign-in against the test server. Each
 * navigation button must start its own screen with the session list and finish Main. Offline, the
 * task filter button must refuse to open. The about menu must show the version and both servers'
 * settings, and logging out must reach a Login that stays put.
 */
package co.com.cyleno.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.generatedoffline.GeneratedOffline;
import co.com.cyleno.android.login.Login;
import co.com.cyleno.android.newdocumentindex.NewFillingSelectLocation;
import co.com.cyleno.android.searchbydocumentindex.AllFillingsDocumentsIndex;
import co.com.cyleno.android.searchbydocumenttype.SearchFillingByDocumentType;
import co.com.cyleno.android.searchbylocation.SearchoFillingByLocation;
import co.com.cyleno.android.userModel.Models;
import co.com.cyleno.android.userTask.TaskFilter;
import co.com.cyleno.android.userTask.Tasks;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends ServerTestBase {

	@Test
	public void eachButtonOpensItsScreenWithTheSession() throws Exception {
		// The "arrayInfo" list on this intent is the session that every started screen must
		// receive unchanged, so it is read once here and compared on each click.
		Intent signedIn = signIn(USER, PASSWORD);
		ArrayList<String> arrayInfo = signedIn.getStringArrayListExtra("arrayInfo");
		// Each row pairs a view id with the activity class its click must start; the casts below
		// depend on that order within the row.
		Object[][] buttons = { { R.id.buttonGeneralSearch, AllFillingsDocumentsIndex.class },
				{ R.id.buttonSearchByLocation, SearchoFillingByLocation.class },
				{ R.id.buttonSearchByType, SearchFillingByDocumentType.class },
				{ R.id.buttonNewDocument, NewFillingSelectLocation.class },
				{ R.id.buttonGeneratedOffline, GeneratedOffline.class }, { R.id.buttonInitProcess, Models.class },
				{ R.id.buttonTasks, Tasks.class }, { R.id.ButtonFilterTask, TaskFilter.class } };
		for (Object[] button : buttons) {
			// A fresh Main for each row, since every click finishes it (checked below) and
			// getNextStartedActivity removes the intent it returns.
			Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
			main.findViewById((Integer) button[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
			assertEquals(arrayInfo, next.getStringArrayListExtra("arrayInfo"));
			assertTrue(main.isFinishing());
		}

		// Offline, the task filter button starts nothing and shows an alert with a fixed message
		// instead.
		offline();
		Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
		main.findViewById(R.id.ButtonFilterTask).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Solo disponible en modo online",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aboutShowsTheVersionAndTheSixSettings() throws Exception {
		Main main = Robolectric.buildActivity(Main.class, signIn(USER, PASSWORD)).setup().get();
		shadowOf(main).clickMenuItem(R.id.aboutOfMain);
		AcercaDe about = Robolectric.buildActivity(AcercaDe.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The test server's port is chosen at run time, so the expected port is read from it; both
		// servers' entries point at the same local host and port.
		String port = String.valueOf(server.getPort());
		// One version and six settings: host, port and name for each of the two servers.
		assertEquals("1.0", text(about, R.id.textViewVersion));
		assertEquals("http://127.0.0.1", text(about, R.id.ip_server));
		assertEquals(port, text(about, R.id.port_server));
		assertEquals("bpms", text(about, R.id.name_server));
		assertEquals("http://127.0.0.1", text(about, R.id.ip_server_fm));
		assertEquals(port, text(about, R.id.port_server_fm));
		assertEquals("filemanager", text(about, R.id.name_server_fm));
	}

	@Test
	public void logOutReturnsToALoginThatDoesNotSignInByItself() throws Exception {
		Main main = Robolectric.buildActivity(Main.class, signIn(USER, PASSWORD)).setup().get();
		shadowOf(main).clickMenuItem(R.id.logoutApp);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		// Sleeping and then draining the main looper lets Login's background and posted work run,
		// so the null check means Login started nothing on its own rather than not yet.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static String text(AcercaDe about, int id) {
		return ((TextView) about.findViewById(id)).getText().toString();
	}
}
