/*
 * Drives the task form end to end against the test server. Each test reaches TaskTabs through
 * startProcess, types into fields by view id, and presses the save, save-and-finish or inquiry
 * button. It then reads the message of the dialog that follows. Results are checked on the server
 * through HttpHandler: serverValues gives the stored values and serverState gives the instance's
 * ProcessStatus. Both read arrayInfo and the TaskTabs intent, so they only work after startProcess
 * has set arrayInfo. The offline test checks the local FormDBM row and the instance list instead,
 * and the inquiry-order test skips the screens and builds BPMSEditText fields against the static
 * HttpHandler.formVariables.
 */
package co.com.cyleno.android.userTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.formElements.BPMSEditText;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class TaskFormTest extends TaskTestBase {

	@Test
	public void saveKeepsEveryValueOnTheServer() throws Exception {
		TaskTabs tabs = startProcess(1);
		type(tabs, 2000002, "2020");
		type(tabs, 2000004, "Cliente nuevo");
		((Spinner) tabs.findViewById(2000005)).setSelection(1);
		ListView anexos = (ListView) tabs.findViewById(2000006);
		// Items 0 and 2 are checked, and the server later holds both in a single value, asserted
		// as "d#;c" below.
		anexos.setItemChecked(0, true);
		anexos.setItemChecked(2, true);
		RadioGroup tipo = (RadioGroup) tabs.findViewById(2000007);
		// RadioGroup.check takes a view id, so the id is read from the second child; that choice
		// comes back from the server as "R".
		tipo.check(tipo.getChildAt(1).getId());
		type(tabs, 2000008, "05/05/2025");
		type(tabs, 2000009, "1500000");
		type(tabs, 2000010, "36");
		type(tabs, 2000011, "3001112233");
		RadioGroup codeudor = (RadioGroup) tabs.findViewById(2000012);
		codeudor.check(codeudor.getChildAt(0).getId());
		// The save message ends with a space; the inquiry test expects the server's answer
		// appended right after it.
		assertEquals("Formulario guardado correctamente. ", press(tabs, R.id.buttonSaveTaskForm));

		Map<String, String> saved = serverValues(tabs);
		assertEquals("2020", saved.get("documento"));
		assertEquals("Cliente nuevo", saved.get("observaciones"));
		assertEquals("V", saved.get("producto"));
		assertEquals("d#;c", saved.get("anexos"));
		assertEquals("R", saved.get("tipo"));
		assertEquals("05/05/2025", saved.get("fecha_solicitud"));
		assertEquals("1500000", saved.get("monto"));
		assertEquals("36", saved.get("plazo"));
		assertEquals("3001112233", saved.get("telefono"));
		assertEquals("S", saved.get("codeudor"));
		// A plain save moves the instance's state from "1" to "2"; finishing, in the next test,
		// gives "3".
		assertEquals("2", serverState(tabs));
	}

	@Test
	public void saveAndFinishNamesAnEmptyRequiredFieldAndFinishesOnlyWhenFilled() throws Exception {
		TaskTabs tabs = startProcess(1);
		// With every field empty the finish is refused, naming the first missing required field,
		// and the state stays at "1".
		assertEquals("Campo Documento del solicitante es obligatorio.", finish(tabs));
		assertEquals("1", serverState(tabs));

		type(tabs, 2000002, "1010");
		type(tabs, 2000009, "2000000");
		// plazo is required only for a renewal
		RadioGroup tipo = (RadioGroup) tabs.findViewById(2000007);
		tipo.check(tipo.getChildAt(1).getId());
		// Documento and monto are filled now, so the refusal names plazo, which the renewal choice
		// made required.
		assertEquals("Campo plazo es obligatorio.", finish(tabs));
		// Clearing the choice drops the plazo rule, so the same values now finish and the state
		// jumps to "3".
		tipo.clearCheck();
		assertEquals("Formulario enviado exitosamente", finish(tabs));
		assertEquals("3", serverState(tabs));
	}

	@Test
	public void executeInquiryShowsTheServersAnswerAndDoesNotFinish() throws Exception {
		TaskTabs tabs = startProcess(1);
		// The refused finish leaves the state at "1". The inquiry below then saves (state "2") and
		// adds the server's answer to the save message without finishing.
		assertEquals("Campo Documento del solicitante es obligatorio.", finish(tabs));
		type(tabs, 2000002, "1010");
		type(tabs, 2000009, "2000000");
		assertEquals("Formulario guardado correctamente. Cliente al dia en sus obligaciones",
				press(tabs, R.id.buttonExecuteInquiryTask));
		assertEquals("2", serverState(tabs));
	}

	@Test
	public void withoutNetworkTheSaveStaysInTheLocalFormRowForSynchronisation() throws Exception {
		TaskTabs tabs = startProcess(1);
		offline();
		type(tabs, 2000002, "3030");
		// offline() must run before the save for this LocalStorage message; the form then stays in
		// the FormDBM row and does not reach the server.
		assertEquals("Formulario guardado correctamente en LocalStorage", press(tabs, R.id.buttonSaveTaskForm));

		Bundle extras = tabs.getIntent().getExtras();
		JSONObject row = new FormDBM(context()).searchItemByTaskInstance(7, 1, extras.getLong("taskIntanceId")).getJSONObject(0);
		// is_syncronized is stored as the text "false", so it is compared as a string.
		assertEquals("false", row.getString("is_syncronized"));
		assertTrue(row.getString("data").contains("3030"));
		// serverValues gives null for a variable the server does not hold, which shows nothing was
		// sent.
		assertNull(serverValues(tabs).get("documento"));

		// the instance list, offline, marks the instance as waiting for synchronisation
		tabs.onBackPressed();
		// Going back starts TaskInstances; the test builds it from the intent TaskTabs started.
		TaskInstances instances = Robolectric.buildActivity(TaskInstances.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		ListView list = (ListView) instances.findViewById(R.id.lvInstances);
		waitFor(() -> list.getAdapter() != null);
		android.view.View rowView = list.getAdapter().getView(0, null, list);
		// The icon is identified by the drawable resource it was created from, read through the
		// Robolectric shadow.
		assertEquals(R.drawable.syncronice_icon, shadowOf(((android.widget.ImageView) rowView.findViewById(R.id.imageStateInstance))
				.getDrawable()).getCreatedFromResId());
	}

	/** Fields as the form joins them: w reads a, v reads b, d1 reads w and v, d2 reads v. */
	@Test
	public void theFormShowSendsEveryInquiryOfAChainAfterItsInputs() throws Exception {
		// formVariables is static and shared between tests, so it is reset before the four fields
		// below are built; only they then make up the package.
		HttpHandler.formVariables.reset();
		field("w", "a");
		field("v", "b");
		field("d1", "w", "v");
		field("d2", "v");
		JSONArray sent = HttpHandler.formVariables.OnFormShow().getJSONArray("inquiriesPackage");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < sent.length(); i++) {
			names.add(sent.getJSONObject(i).getString("variableName"));
		}
		// There is one inquiry per field; a and b are not fields, so nothing is sent for them.
		assertEquals(4, names.size());
		// Only the relative order is checked: v before d1 and d2, and w before d1. W and v may
		// come in either order.
		assertTrue(names.indexOf("v") < names.indexOf("d1") && names.indexOf("v") < names.indexOf("d2")
				&& names.indexOf("w") < names.indexOf("d1"));
	}

	/**
	 * Builds a BPMSEditText, named by its hint, whose active inquiry reads the given variables and
	 * outputs its own name. A field whose name is another field's input therefore forms a chain
	 * with it.
	 */
	private static void field(String name, String... inputs) throws Exception {
		BPMSEditText text = new BPMSEditText(context());
		text.setHint(name);
		JSONArray input = new JSONArray();
		for (String variable : inputs) {
			input.put(new JSONObject().put("variable", variable));
		}
		text.setInquiryJSON(new JSONObject().put("activate", true).put("id", name).put("input", input).put("output", name).toString());
		text.setInquiryPackage(new JSONObject().put("name", name).put("dataType", "2"));
	}

	@Test
	public void finishingPushesTheTasksFilingLeftForLaterAndTheFilingKeepsItsData() throws Exception {
		TaskTabs tabs = startProcess(1);
		// on a slow connection the photo gets a new filing on the server and its upload waits
		TaskFilesFragmentTest.quickList();
		String photo = TaskFilesFragmentTest.takePhoto(tabs);
		waitFor(() -> TaskFilesFragmentTest.file(tabs, photo) != null);
		// The photo's filing id is read before finishing, so it can be compared with what is
		// stored afterwards.
		long filingId = TaskFilesFragmentTest.file(tabs, photo).getfiling();

		type(tabs, 2000002, "1010");
		type(tabs, 2000009, "2000000");
		assertEquals("Formulario enviado exitosamente", finish(tabs));
		// the filing keeps its id and its data, and its photo is sent
		JSONObject filing = new FilingDBM(context()).searchItemData(7, 1, filingId).getJSONObject(0);
		assertEquals("true", filing.getString("is_syncronized"));
		assertEquals(filingId, new JSONObject(filing.getString("data")).getJSONObject("DocumentIndex").getLong("id"));
		assertEquals(0, new FilingDocumentDBM(context()).searchItemUnsyncronizedByFiling(7, 1, filingId).length());
	}

	private static void type(TaskTabs tabs, int id, String text) {
		((EditText) tabs.findViewById(id)).setText(text);
	}

	/** Presses the button and answers the message of the dialog that the save shows. */
	private static String press(TaskTabs tabs, int button) throws Exception {
		// The dialog showing before the click is kept so nextDialog waits for a newer one; without
		// it an earlier dialog's message could be returned at once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tabs.findViewById(button).performClick();
		return nextDialog(before);
	}

	/** Save and finish, accepting the confirmation. */
	private static String finish(TaskTabs tabs) throws Exception {
		tabs.findViewById(R.id.buttonSaveAndFinishTaskForm).performClick();
		// Right after the click the confirmation is the latest dialog. Its positive button starts
		// the save, and nextDialog then waits for the dialog that follows the confirmation.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return nextDialog(confirm);
	}

	/** What the server holds for the instance, by variable name. */
	private Map<String, String> serverValues(TaskTabs tabs) throws Exception {
		Bundle e = tabs.getIntent().getExtras();
		// Reads the stored form using entries 2, 5, 6 and 7 of arrayInfo and the ids carried by
		// the TaskTabs intent.
		JSONArray entries = HttpHandler.httpGetDataTaskForm(1, 7, arrayInfo.get(2), arrayInfo.get(5), arrayInfo.get(6),
				arrayInfo.get(7), e.getLong("taskId"), e.getLong("tokenId"), e.getLong("taskIntanceId"), e.getLong("deployId"))
				.getJSONArray("array_data_task_form");
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < entries.length(); i++) {
			// Each entry maps its name to its data. A repeated name keeps the last entry, and an
			// absent name reads as null.
			values.put(entries.getJSONObject(i).getString("name"), entries.getJSONObject(i).getString("data"));
		}
		return values;
	}

	/** The instance's state as the server lists it. */
	private String serverState(TaskTabs tabs) throws Exception {
		Bundle e = tabs.getIntent().getExtras();
		// The instance's id is passed among the query values and the first entry of the answer is
		// read; an empty answer makes getJSONObject(0) throw.
		JSONArray list = HttpHandler.httpGetTaskInstances(1, 7, arrayInfo.get(2), e.getLong("taskId"), arrayInfo.get(5),
				arrayInfo.get(6), arrayInfo.get(7), e.getLong("deployId"), "", "", "", "", "1", 1, "",
				String.valueOf(e.getLong("taskIntanceId")), "");
		return list.getJSONObject(0).getString("ProcessStatus");
	}
}
