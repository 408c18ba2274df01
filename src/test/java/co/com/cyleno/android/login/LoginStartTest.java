/*
 * Checks Login's first start with no stored session. The user and password fields exist, the
 * options menu offers settings, about and exit, and the start itself opens Preferences. That
 * settings screen must hold all six server keys that ServerTestBase fills in.
 */
package co.com.cyleno.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import co.com.cyleno.android.utils.Preferences;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

	@Test
	public void firstStartShowsLoginAndOpensTheSixServerSettings() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Despite its id, textViewTitleRecPass is the user field.
		assertTrue(login.findViewById(R.id.textViewTitleRecPass) instanceof EditText);
		assertTrue(login.findViewById(R.id.editTextPass) instanceof EditText);

		Menu menu = new RoboMenu(login);
		// The menu is built into a RoboMenu, because no real menu is shown in the test.
		login.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.preferencesApp));
		assertNotNull(menu.findItem(R.id.aboutOfLogin));
		assertNotNull(menu.findItem(R.id.exitApp));

		// Nothing was clicked, so this intent comes from the start itself.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), next.getComponent().getClassName());
		ActivityController<Preferences> settings = Robolectric.buildActivity(Preferences.class, next).setup();
		for (String key : new String[] { "edittext_preference_ip", "edittext_preference_port", "edittext_preference_name",
				"edittext_preference_ip_fm", "edittext_preference_port_fm", "edittext_preference_name_fm" }) {
			// The key is the failure message, so a missing setting is named.
			assertNotNull(key, settings.get().findPreference(key));
		}
	}
}
