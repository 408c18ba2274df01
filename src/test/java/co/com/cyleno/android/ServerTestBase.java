package co.com.cyleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import co.com.cyleno.android.login.Login;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;
import stubserver.StubServer;

/**
 * Starts the server replacement of stubs/ on a free port for each test, points the app's six
 * server settings at it, and signs in through Login as the app does.
 */
public abstract class ServerTestBase {

	public static final String USER = "ana";
	public static final String PASSWORD = "ana123";
	public static final String EMAIL = "ana@example.com";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, "stubs/data/seed.json");
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString("edittext_preference_ip", "http://127.0.0.1")
				.putString("edittext_preference_port", String.valueOf(server.getPort()))
				.putString("edittext_preference_name", "bpms")
				.putString("edittext_preference_ip_fm", "http://127.0.0.1")
				.putString("edittext_preference_port_fm", String.valueOf(server.getPort()))
				.putString("edittext_preference_name_fm", "filemanager")
				.commit();
		HttpHandler.stringData = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in through Login and answers the intent it starts for Main (with arrayInfo). */
	protected Intent signIn(String user, String password) throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.textViewTitleRecPass)).setText(user);
		((EditText) login.findViewById(R.id.editTextPass)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
		return waitForStarted(login);
	}

	/** The session list of a signed-in user, as Login hands it to every screen. */
	protected ArrayList<String> arrayInfo() throws Exception {
		Intent main = signIn(USER, PASSWORD);
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		return main.getStringArrayListExtra("arrayInfo");
	}

	/** Runs the main looper until the activity has started another one (AsyncTasks run on their own threads). */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** No network: the app's offline paths. */
	protected static void offline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A Wi-Fi network, which the app takes as a fast connection. */
	protected static void wifi() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** Waits until the list shows the given number of rows. */
	protected static ListView rows(Activity activity, int id, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	/** Taps a row as the user does and answers the screen it starts. */
	protected static Intent click(Activity activity, ListView list, int position) {
		click(list, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps a row as the user does. */
	protected static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** Waits until an alert dialog shows the message. */
	protected static void waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
			}
		});
	}
}
