/*
 * Robolectric tests of offline work and the sync that follows it. Most tests go online once so the
 * screens store what they need, call offline(), act through the real screens, call wifi(), and
 * then call synchronise(), which presses the button and waits for its progress dialog to close.
 * Results are checked twice: on the server through HttpHandler queries (serverValues, taskValues,
 * serverState) and in the local SQLite database through column(). signInFirst runs before every
 * test and refreshes signedIn and the inherited arrayInfo. Entries 0 and 1 of arrayInfo give
 * user() and tenant(), and entries 2, 5, 6 and 7 are passed to every query.
 */
package co.com.cyleno.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import co.com.cyleno.android.database.DbHelper;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.generatedoffline.GeneratedOffline;
import co.com.cyleno.android.newdocumentindex.NewFillingSelectDocType;
import co.com.cyleno.android.newdocumentindex.NewFillingSelectLocation;
import co.com.cyleno.android.newdocumentindex.ShowNewFilling;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.android.showfilings.DocumentForm;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.android.showfilings.UploadDocuments;
import co.com.cyleno.android.userTask.TaskFilesFragmentTest;
import co.com.cyleno.android.userTask.TaskInstances;
import co.com.cyleno.android.userTask.TaskTabs;
import co.com.cyleno.android.userTask.TaskTestBase;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.models.FileBPMS;
import co.com.cyleno.bpms.R;

/** Main's "my tasks" button pushes what was done offline, then pulls the active tasks and their filings. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends TaskTestBase {

	// seed form 500 (document type 111): the employee's name; filing 1001 holds values
	static final int NOMBRE = 1000002;
	/**
	 * The filing whose form openForm opens; serverValues reads its saved values back from the
	 * server after sync.
	 */
	static final long SAVED_FILING = 1001;

	/**
	 * Set before every test by signInFirst; every Main built in this class uses it.
	 */
	Intent signedIn;

	@Before
	public void signInFirst() throws Exception {
		// formVariables is a static on HttpHandler, so it outlives one test; resetting it before
		// signing in keeps a previous test's form state out of this one.
		HttpHandler.formVariables.reset();
		signedIn = signIn(USER, PASSWORD);
		arrayInfo = signedIn.getStringArrayListExtra("arrayInfo");
	}

	@Test
	public void aFilingMadeOfflineWithAPhotoAndAFormReachesTheServer() throws Exception {
		throughTheSteps(); // online once: the trees and the type's form are kept for offline use
		offline();
		// This second pass runs offline, so ShowNewFilling makes a local filing. The first
		// unsynchronised new item is taken as that filing; its _id stays, while its bpms_id is
		// expected to change on sync.
		ShowNewFilling shown = Robolectric.buildActivity(ShowNewFilling.class, throughTheSteps()).setup().get();
		JSONObject local = new FilingDBM(context()).searchNewItemsOffline(user(), tenant()).getJSONObject(0);

		shown.lanzarCargarDocumentos(null);
		UploadDocuments upload = Robolectric.buildActivity(UploadDocuments.class, shadowOf(shown).getNextStartedActivity()).setup().get();
		upload.findViewById(R.id.buttonLoadDoc).performClick();
		// The camera request carries the output Uri the app expects. The test writes a few bytes
		// to that path itself, then returns RESULT_OK with the same intent, as a camera app would.
		IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		out.write("foto".getBytes("UTF-8"));
		out.close();
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);

		shown.lanzarDocumentoFormulario(null);
		DocumentForm form = Robolectric.buildActivity(DocumentForm.class, shadowOf(shown).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(NOMBRE)).setText("Pedro");
		form.findViewById(R.id.buttonSaveForm).performClick();

		wifi();
		synchronise();

		// Same local _id, new bpms_id: a different value means the server's id replaced the
		// provisional one, and that id is used for all server checks below.
		long serverId = column("select bpms_id from filing where _id=" + local.getLong("_id"));
		assertNotEquals(local.getLong("bpms_id"), serverId);
		JSONArray documents = HttpHandler.httpGetFillingImages(tenant(), user(), arrayInfo.get(2), serverId, arrayInfo.get(5),
				arrayInfo.get(6), arrayInfo.get(7));
		assertEquals(photo.getName(), documents.getJSONObject(0).getString("filing_image_name"));
		assertEquals("Pedro", serverValues(serverId).get(NOMBRE));
		// Flags are stored as the strings "true" and "false"; both the photo row and the form row
		// must now read "true".
		assertEquals("true", new FilingDocumentDBM(context()).searchItem(user(), tenant(), serverId, photo.getName())
				.getJSONObject(0).getString("is_syncronized"));
		assertEquals("true", new FormDBM(context()).searchItemData(user(), tenant(), serverId).getJSONObject(0).getString("is_syncronized"));

		Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
		main.findViewById(R.id.buttonGeneratedOffline).performClick();
		GeneratedOffline generated = Robolectric.buildActivity(GeneratedOffline.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) generated.findViewById(R.id.listViewGeneratedOfflineFilings);
		// The list is filled asynchronously, so the count is read only once an adapter is set;
		// zero means nothing is left waiting to be sent.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aFilingsFormEditedOfflineReachesTheServer() throws Exception {
		// The first call runs online so the filing and its form are stored; the second reads them
		// from the local database.
		openForm();
		offline();
		DocumentForm form = openForm();
		((EditText) form.findViewById(NOMBRE)).setText("Juan Carlos Perez");
		form.findViewById(R.id.buttonSaveForm).performClick();

		wifi();
		synchronise();

		assertEquals("Juan Carlos Perez", serverValues(SAVED_FILING).get(NOMBRE));
		JSONObject filing = new FilingDBM(context()).searchItemData(user(), tenant(), SAVED_FILING).getJSONObject(0);
		assertEquals("true", filing.getString("is_syncronized"));
		// the filing keeps its own data, which ShowFilling reads offline
		assertEquals(SAVED_FILING, new JSONObject(filing.getString("data")).getJSONObject("array_document_index").getLong("id"));
		assertEquals("true", new FormDBM(context()).searchItemData(user(), tenant(), SAVED_FILING).getJSONObject(0).getString("is_syncronized"));
	}

	@Test
	public void taskFormsSavedAndFinishedOfflineReachTheServerAndOnlyTheFinishedOneEnds() throws Exception {
		// An online sync first stores the task instances, so openInstance can list them offline.
		synchronise();
		offline();
		// Instance 4102 is only saved; the wait ends when exactly one unsynchronised form row
		// exists for it.
		TaskTabs saved = openInstance(302, 4102);
		((EditText) saved.findViewById(2000103)).setText("Viable");
		saved.findViewById(R.id.buttonSaveTaskForm).performClick();
		waitFor(() -> column("select count(*) from form where is_syncronized='false' and task_instance_id=4102") == 1);
		TaskTabs finished = openInstance(301, 4103);
		((EditText) finished.findViewById(2000002)).setText("1010");
		((EditText) finished.findViewById(2000009)).setText("2000000");
		// Save and finish asks for confirmation; the positive button confirms it, and the wait
		// then ends when the local internal_state reaches 3.
		finished.findViewById(R.id.buttonSaveAndFinishTaskForm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> column("select internal_state from task_instance where bpms_id=4103") == 3);

		wifi();
		synchronise();

		// taskValues takes the task id, token id and instance id, and returns the server's values
		// keyed by field name.
		assertEquals("Viable", taskValues(302, 4001, 4102).get("concepto"));
		assertEquals("1010", taskValues(301, 4002, 4103).get("documento"));
		// On the server the saved-only instance reports status "2" and the finished one "3", the
		// same value its local internal_state reached before sync.
		assertEquals("2", serverState(302, 4102));
		assertEquals("3", serverState(301, 4103));
	}

	@Test
	public void thePulledTasksFormsAndFilingsServeOffline() throws Exception {
		synchronise();
		offline();

		// Offline, TaskInstances for task 311 reads the instances stored by the sync. Exactly one
		// is expected, and its tabs must open on instance 4104 with its stored form value.
		TaskInstances instances = Robolectric.buildActivity(TaskInstances.class, instancesIntent(311)).setup().get();
		ListView list = (ListView) instances.findViewById(R.id.lvInstances);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		click(list, 0);
		TaskTabs tabs = openTabs(shadowOf(instances).getNextStartedActivity());
		assertEquals(4104, tabs.getIntent().getLongExtra("taskIntanceId", 0));
		assertEquals("Analista", ((EditText) tabs.findViewById(2000201)).getText().toString());

		// the documents of filing 1005 (token 4001) are kept for offline viewing
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bpmsfiles/solicitud_ruiz.pdf").isFile());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bpmsfiles/foto_cliente.png").isFile());
	}

	@Test
	public void aFileKeptOfflineOnATasksFilesPageReachesANewFilingOfTheTask() throws Exception {
		synchronise();
		TaskFilesFragmentTest.quickList();
		offline();
		TaskTabs tabs = openInstance(302, 4102);
		// pick returns the chooser intent started from the upload button; answering it with the
		// Uri of a four-byte cache file acts as the user's choice.
		Intent chooser = TaskFilesFragmentTest.pick(tabs, R.id.buttonUploadFileTask, 0);
		File picked = new File(context().getCacheDir(), "acta.jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The wait ends when the picked file is stored as one unsynchronised filing_document row.
		waitFor(() -> column("select count(*) from filing_document where is_syncronized='false'") == 1);
		// Offline, the file goes under a new local filing of token 4001; its provisional bpms_id
		// is kept to compare with the filing the synced file ends up on.
		long localId = column("select bpms_id from filing where is_new='true' and is_syncronized='false' and token_id=4001");
		String kept = new FilingDocumentDBM(context()).searchItemUnsyncronizedByFiling(user(), tenant(), localId).getJSONObject(0).getString("name");

		wifi();
		synchronise();

		TaskTabs online = openInstance(302, 4102);
		// Back online, the files page loads asynchronously, so the kept name is polled for. The
		// file must then be synchronised and attached to a filing other than the provisional one.
		waitFor(() -> TaskFilesFragmentTest.file(online, kept) != null);
		FileBPMS file = TaskFilesFragmentTest.file(online, kept);
		assertTrue(file.isSynchronized());
		assertNotEquals(localId, file.getfiling());
	}

	@Test
	public void withNoNetworkTheButtonOnlySaysSo() throws Exception {
		offline();
		Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
		main.findViewById(R.id.buttonMyTask).performClick();
		assertEquals("Sin servicio de red. Intente mas tarde.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No rows in task_instance shows that the click pulled nothing.
		assertEquals(0, column("select count(*) from task_instance"));
	}

	/** Main's "my tasks" button, until its progress dialog is gone. */
	private void synchronise() throws Exception {
		Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
		main.findViewById(R.id.buttonMyTask).performClick();
		// The latest dialog right after the click is the progress dialog; polling until it hides
		// is how the test knows the sync has ended.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	/** The location and first selectable document type, from Main's new-filing button: the intent for ShowNewFilling. */
	private Intent throughTheSteps() throws Exception {
		Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
		main.findViewById(R.id.buttonNewDocument).performClick();
		NewFillingSelectLocation location = Robolectric.buildActivity(NewFillingSelectLocation.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		click((ListView) location.findViewById(R.id.listViewNewFilling), 0);
		location.findViewById(R.id.buttonOk).performClick();
		NewFillingSelectDocType type = Robolectric.buildActivity(NewFillingSelectDocType.class,
				shadowOf(location).getNextStartedActivity()).setup().get();
		ListView types = (ListView) type.findViewById(R.id.listViewNewFilling);
		int row = 0;
		// Rows are skipped until the first of type "SubNode"; the loop has no bound, so the list
		// must hold such a row.
		while (!((SearchFilling) types.getAdapter().getItem(row)).getTipo().equals("SubNode")) {
			row++;
		}
		click(types, row);
		type.findViewById(R.id.buttonOk).performClick();
		return shadowOf(type).getNextStartedActivity();
	}

	/** The form of filing 1001 from ShowFilling's form button. */
	private DocumentForm openForm() throws Exception {
		Intent show = new Intent(context(), ShowFilling.class).putStringArrayListExtra("arrayInfo", arrayInfo)
				.putExtra("idFilling", SAVED_FILING).putExtra("nameFilling", "");
		ShowFilling filing = Robolectric.buildActivity(ShowFilling.class, show).setup().get();
		// The filing number is filled once ShowFilling has loaded the filing, and only then is the
		// form button pressed.
		waitFor(() -> ((TextView) filing.findViewById(R.id.textViewFilingNum)).length() > 0);
		filing.lanzarDocumentoFormulario(null);
		return Robolectric.buildActivity(DocumentForm.class, shadowOf(filing).getNextStartedActivity()).setup().get();
	}

	/** TaskInstances as Tasks opens it for the task (offline it reads what the synchronisation stored). */
	private Intent instancesIntent(long taskId) {
		// Apart from the session list and the task id, every extra is empty or zero.
		return new Intent(context(), TaskInstances.class).putStringArrayListExtra("arrayInfo", arrayInfo).putExtra("idTask", taskId)
				.putExtra("idDeploy", 0L).putExtra("instanceName", "").putExtra("versionsTask", "").putExtra("includeFinalizedTask", 0)
				.putExtra("tokenId", "").putExtra("taskInstanceId", "").putExtra("searchData", "");
	}

	/** The instance's form through TaskInstances (offline from what the synchronisation stored). */
	private TaskTabs openInstance(long taskId, long instanceId) throws Exception {
		TaskInstances instances = Robolectric.buildActivity(TaskInstances.class, instancesIntent(taskId)).setup().get();
		ListView list = (ListView) instances.findViewById(R.id.lvInstances);
		waitFor(() -> list.getAdapter() != null);
		int row = 0;
		// Linear search for the row whose id matches; the loop has no bound, so the list must
		// contain the instance.
		while (((Filling) list.getAdapter().getItem(row)).getId() != instanceId) {
			row++;
		}
		click(list, row);
		return openTabs(shadowOf(instances).getNextStartedActivity());
	}

	private Map<Integer, String> serverValues(long filingId) throws Exception {
		// The server returns one entry per field of the filing's type-111 form. Entries are mapped
		// from field id to value, and a repeated id keeps the later value.
		JSONArray data = HttpHandler.httpGetDataDocumentForm(tenant(), user(), arrayInfo.get(2), arrayInfo.get(5), arrayInfo.get(6),
				arrayInfo.get(7), 111, filingId).getJSONArray("data");
		Map<Integer, String> values = new HashMap<Integer, String>();
		for (int i = 0; i < data.length(); i++) {
			values.put(data.getJSONObject(i).getInt("id"), data.getJSONObject(i).getString("data"));
		}
		return values;
	}

	private Map<String, String> taskValues(long taskId, long tokenId, long instanceId) throws Exception {
		// Values are keyed by field name; a repeated name keeps the later value.
		JSONArray entries = HttpHandler.httpGetDataTaskForm(tenant(), user(), arrayInfo.get(2), arrayInfo.get(5), arrayInfo.get(6),
				arrayInfo.get(7), taskId, tokenId, instanceId, 300).getJSONArray("array_data_task_form");
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < entries.length(); i++) {
			values.put(entries.getJSONObject(i).getString("name"), entries.getJSONObject(i).getString("data"));
		}
		return values;
	}

	private String serverState(long taskId, long instanceId) throws Exception {
		// The query filters by the instance id, and the ProcessStatus of the first returned
		// instance is read.
		return HttpHandler.httpGetTaskInstances(tenant(), user(), arrayInfo.get(2), taskId, arrayInfo.get(5), arrayInfo.get(6),
				arrayInfo.get(7), 300, "", "", "", "", "1", 1, "", String.valueOf(instanceId), "").getJSONObject(0).getString("ProcessStatus");
	}

	/** A number read from the app's local database. */
	private static long column(String sql) {
		Cursor c = new DbHelper(context()).getReadableDatabase().rawQuery(sql, null);
		// The query must return at least one row; the first column of the first row is read as a
		// long.
		c.moveToFirst();
		long value = c.getLong(0);
		c.close();
		return value;
	}

	private long user() {
		return Long.parseLong(arrayInfo.get(0));
	}

	private long tenant() {
		return Long.parseLong(arrayInfo.get(1));
	}
}
