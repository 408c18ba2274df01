/*
 * Follows password recovery from Login's link into RecPass and checks both outcomes of the send
 * button against the test server. An address the server does not know starts no activity and shows
 * the message_error_pass dialog. The signed-up EMAIL starts RecPassFinish.
 */
package co.com.cyleno.android.recpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.login.Login;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class RecPassTest extends ServerTestBase {

	@Test
	public void knownEmailFinishesAndUnknownEmailShowsTheErrorDialog() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.textViewRecPass).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		assertEquals(RecPass.class.getName(), open.getComponent().getClassName());

		RecPass recPass = Robolectric.buildActivity(RecPass.class, open).setup().get();
		((EditText) recPass.findViewById(R.id.editTextInfoUser)).setText("nadie@example.com");
		recPass.findViewById(R.id.buttonSend).performClick();
		// No next activity means the unknown address stopped at the error dialog.
		assertNull(shadowOf(recPass).getNextStartedActivity());
		assertEquals(recPass.getString(R.string.message_error_pass),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) recPass.findViewById(R.id.editTextInfoUser)).setText(EMAIL);
		// The same screen is reused, so the second send must still work after an earlier failure
		// on it.
		recPass.findViewById(R.id.buttonSend).performClick();
		assertEquals(RecPassFinish.class.getName(), shadowOf(recPass).getNextStartedActivity().getComponent().getClassName());
	}
}
