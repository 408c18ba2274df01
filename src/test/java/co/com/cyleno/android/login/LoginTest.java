/*
 * Exercises sign-in through Login against the stub server. Settings typed into Preferences decide
 * the server, and the session list passed to Main mirrors the server's login answer. Failures lead
 * to ErrorLogin or ErrorServer. A stored user can sign in offline with its password, and stored
 * ids sign in at every start until the session is cleared.
 */
package co.com.cyleno.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.utils.Preferences;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

	@Test
	public void settingsEnteredInPreferencesAreTheServerLoginSignsInTo() throws Exception {
		// Only the port and the name are changed; the address set by startServer stays.
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		((EditTextPreference) settings.findPreference("edittext_preference_port")).setText(String.valueOf(server.getPort()));
		((EditTextPreference) settings.findPreference("edittext_preference_name")).setText("bpmsapp");

		Intent main = signIn(USER, PASSWORD);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		ArrayList<String> arrayInfo = main.getStringArrayListExtra("arrayInfo");
		// Parses the raw login answer that HttpHandler kept, to compare it with the session list.
		JSONObject login = new JSONObject(co.com.cyleno.android.utils.HttpHandler.getStringData());
		assertEquals(login.getString("userId"), arrayInfo.get(0));
		assertEquals(login.getString("tenantId"), arrayInfo.get(1));
		assertEquals(login.getString("token"), arrayInfo.get(2));
		// Index 6 holds the port followed by "/", and index 7 the app name, both taken from the
		// settings.
		assertEquals(server.getPort() + "/", arrayInfo.get(6));
		assertEquals("bpmsapp", arrayInfo.get(7));
	}

	@Test
	public void wrongOrEmptyCredentialsOpenErrorLoginAndNoServerOpensErrorServer() throws Exception {
		// The server answers a wrong password, which leads to ErrorLogin.
		assertEquals(ErrorLogin.class.getName(), signIn(USER, "otra").getComponent().getClassName());

		// With the server stopped, the request fails and ErrorServer opens instead.
		server.stop();
		assertEquals(ErrorServer.class.getName(), signIn(USER, PASSWORD).getComponent().getClassName());
		// an empty field is refused before any request: no ErrorServer although the server is down
		assertEquals(ErrorLogin.class.getName(), signIn(USER, "").getComponent().getClassName());
	}

	@Test
	public void offlineTheStoredUserSignsInOnlyWithTheRightPassword() throws Exception {
		// The token comes from an online sign-in; clearing the session then stops the start from
		// signing in by itself.
		String token = arrayInfo().get(2);
		forgetSession();
		offline();

		// Offline, a wrong password is refused, and the right one restores the same token as
		// online.
		assertEquals(ErrorLogin.class.getName(), signIn(USER, "otra").getComponent().getClassName());
		Intent main = signIn(USER, PASSWORD);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertEquals(token, main.getStringArrayListExtra("arrayInfo").get(2));
	}

	@Test
	public void storedIdsSignInAtStartAndExitFinishesLogin() throws Exception {
		String userId = arrayInfo().get(0);
		// every start signs in, not only the first ones
		for (int start = 0; start < 10; start++) {
			// No click: each new Login starts Main from the stored ids.
			Intent main = waitForStarted(Robolectric.buildActivity(Login.class).setup().get());
			assertEquals(Main.class.getName(), main.getComponent().getClassName());
			assertEquals(userId, main.getStringArrayListExtra("arrayInfo").get(0));
		}

		forgetSession();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// With no stored session, exit finishes Login and starts nothing.
		shadowOf(login).clickMenuItem(R.id.exitApp);
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static void forgetSession() {
		// Clears only the user preferences; the server settings in the default preferences stay.
		context().getSharedPreferences(Login.USER_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
	}

}
