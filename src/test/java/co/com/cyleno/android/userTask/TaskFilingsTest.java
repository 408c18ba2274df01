/*
 * Robolectric tests of the filings tied to a task's token: one created from a started process's
 * task page, one created offline and sent when the task is finished, and the search box of the
 * TaskFilings list. Filings are created by building ShowNewFilling directly with the extras the
 * selection screens hand on. Server state is read back through HttpHandler using the session list.
 * The offline test writes its own local photo and form rows, then checks that finishing the task
 * sends both and marks them synchronised.
 */
package co.com.cyleno.android.userTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.newdocumentindex.NewFillingSelectLocation;
import co.com.cyleno.android.newdocumentindex.ShowNewFilling;
import co.com.cyleno.android.searchbydocumentindex.AllFillingsDocumentsIndex;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class TaskFilingsTest extends TaskTestBase {

	@Test
	public void aFilingCreatedFromTheTaskIsBoundToItsTokenAndListedThere() throws Exception {
		TaskTabs tabs = startProcess(1);
		long token = tabs.getIntent().getLongExtra("tokenId", 0);
		createFiling(tabs);
		JSONArray onServer = serverFilings(token);
		// Exactly one server filing for the new token shows the created filing was bound to it.
		assertEquals(1, onServer.length());

		tabs.findViewById(R.id.button_show_task_filings).performClick();
		TaskFilings filings = Robolectric.buildActivity(TaskFilings.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		assertEquals(1, rows(filings, R.id.lvFillings).size());
		click((ListView) filings.findViewById(R.id.lvFillings), 0);
		Intent show = shadowOf(filings).getNextStartedActivity();
		assertEquals(ShowFilling.class.getName(), show.getComponent().getClassName());
		// The tapped row opens ShowFilling with that filing's server id.
		assertEquals(onServer.getJSONObject(0).getLong("id"), show.getLongExtra("idFilling", 0));
	}

	@Test
	public void finishingTheTaskCreatesItsOfflineFilingAndPhotoOnTheServer() throws Exception {
		TaskTabs tabs = startProcess(1);
		long token = tabs.getIntent().getLongExtra("tokenId", 0);
		offline();
		createFiling(tabs);
		// a photo taken for it offline, as UploadDocuments keeps it
		long localId = new FilingDBM(context()).searchItemsOfflineByToken(7, 1, token).getJSONObject(0).getLong("bpms_id");
		File photo = new File(Environment.getExternalStorageDirectory(), "bpmsfiles/foto_tarea.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		}
		new FilingDocumentDBM(context()).insert(7, 1, "2025-01-01", "", "false", photo.length(), "foto_tarea.jpg", localId, "image/jpeg");
		// and its index form saved offline, as DocumentForm keeps it
		FormDBM forms = new FormDBM(context());
		forms.insert(7, 1, "2025-01-01", 501, "false", localId, 0, 0, "[{\"id\":1000102,\"data\":\"Pedro Gil\",\"dataType\":2}]",
				"[]", "{\"id\":501}", "", 121, "true");
		// Nothing reaches the server while offline.
		assertEquals(0, serverFilings(token).length());

		wifi();
		((EditText) tabs.findViewById(2000002)).setText("1010");
		((EditText) tabs.findViewById(2000009)).setText("2000000");
		// With the network back and the two task fields filled, save-and-finish asks for
		// confirmation, and the positive button leads to the success dialog.
		tabs.findViewById(R.id.buttonSaveAndFinishTaskForm).performClick();
		android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Formulario enviado exitosamente", nextDialog(confirm));

		JSONArray onServer = serverFilings(token);
		assertEquals(1, onServer.length());
		JSONArray documents = HttpHandler.httpGetFillingImages(1, 7, arrayInfo.get(2), onServer.getJSONObject(0).getLong("id"),
				arrayInfo.get(5), arrayInfo.get(6), arrayInfo.get(7));
		assertEquals(1, documents.length());
		// The server filing holds exactly one document, the offline photo, and no unsynchronised
		// document is left locally under the local filing id.
		assertTrue(documents.getJSONObject(0).toString().contains("foto_tarea.jpg"));
		assertEquals(0, new FilingDocumentDBM(context()).searchItemUnsyncronizedByFiling(7, 1, localId).length());
		assertTrue(onServer.getJSONObject(0).getString("indexes").contains("Pedro Gil"));
		// The form is now found under the server filing id rather than the local one, marked
		// synchronised.
		assertEquals("true", forms.searchItemData(7, 1, onServer.getJSONObject(0).getLong("id")).getJSONObject(0).getString("is_syncronized"));
	}

	@Test
	public void theSearchBoxOfTheListSearchesTheWordsAndAsksForThemWhenEmpty() throws Exception {
		arrayInfo = arrayInfo();
		TaskFilings filings = Robolectric.buildActivity(TaskFilings.class, new Intent(context(), TaskFilings.class)
				.putStringArrayListExtra("arrayInfo", arrayInfo).putExtra("idTokenInstanceTask", 4001L)).setup().get();
		filings.findViewById(R.id.buttonSearchFilings).performClick();
		// Searching with an empty box shows a dialog asking for text.
		assertEquals(filings.getString(R.string.enter_search_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) filings.findViewById(R.id.editTextSearch)).setText("Ruiz");
		filings.findViewById(R.id.buttonSearchFilings).performClick();
		Intent search = shadowOf(filings).getNextStartedActivity();
		assertEquals(AllFillingsDocumentsIndex.class.getName(), search.getComponent().getClassName());
		assertEquals("Ruiz", search.getStringExtra("words"));
		// With text, the button opens the document index search as an external search carrying the
		// typed words.
		assertTrue(search.getBooleanExtra("externalSearch", false));
	}

	/**
	 * The task page's new-filing button, then the filing as ShowNewFilling creates it once a
	 * location and a document type are chosen (the extras NewFillingSelectDocType hands on).
	 */
	private void createFiling(TaskTabs tabs) throws Exception {
		tabs.findViewById(R.id.button_new_task_filing).performClick();
		Intent select = shadowOf(tabs).getNextStartedActivity();
		// Only the first step's target is checked. The filing is then created by building
		// ShowNewFilling with the extras the later steps hand on, including the token the task
		// page passed.
		assertEquals(NewFillingSelectLocation.class.getName(), select.getComponent().getClassName());
		Robolectric.buildActivity(ShowNewFilling.class, new Intent(context(), ShowNewFilling.class)
				.putStringArrayListExtra("arrayInfo", arrayInfo).putExtra("idDocumentType", 121L).putExtra("idLocation", 5L)
				.putExtra("parentId", 0L).putExtra("idTokenInstanceTask", select.getLongExtra("idTokenInstanceTask", 0))
				.putExtra("docTypeName", "Solicitud de credito")).setup();
	}

	private JSONArray serverFilings(long token) throws Exception {
		JSONArray list = HttpHandler.httpGetFillingsTaskByToken(1, 7, arrayInfo.get(2), token, arrayInfo.get(5),
				arrayInfo.get(6), arrayInfo.get(7));
		// A null answer counts as no filings, so length checks also work before any filing exists.
		return list == null ? new JSONArray() : list;
	}
}
