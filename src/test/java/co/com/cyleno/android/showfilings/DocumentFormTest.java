/*
 * Checks DocumentForm, a filing's index form reached through ShowFilling's form button and built
 * from form 500, with one view per variable. Values are checked where they end up. Online, that is
 * the server, read through HttpHandler.httpGetDataDocumentForm. Offline, it is the filing's
 * FormDBM row, whose "variables" and "old_variables" columns hold what waits for synchronisation,
 * together with FilingDBM's flag on the filing. The tests cover saving each input type, sending
 * only changed values, inquiries that fill one field from another, money formatting while typing,
 * offline saves across opens, and a refused save synchronised later through Main.
 */
package co.com.cyleno.android.showfilings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.DocTypeFormDBM;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;

/** A filing's index form (seed form 500), opened from ShowFilling's form button. */
@RunWith(RobolectricTestRunner.class)
public class DocumentFormTest extends ServerTestBase {

	// seed: filing 1004 has no saved form, filing 1001 has values; both use form 500
	static final long EMPTY_FILING = 1004, SAVED_FILING = 1001;
	/**
	 * Variable ids of form 500; the form uses them as view ids, so findViewById reaches each input
	 * directly.
	 */
	static final int NOMBRE = 1000002, CEDULA = 1000003, OBSERVACIONES = 1000004, CIUDAD = 1000005,
			DOCUMENTOS = 1000006, JORNADA = 1000007, FECHA = 1000008, SALARIO = 1000009, TELEFONO = 1000010,
			NIT = 1000011, RAZON = 1000012;

	/**
	 * The sign-in info list: index 0 is the user, 1 the tenant and 2 the session token, and the
	 * other indices are passed to HttpHandler as they are.
	 */
	ArrayList<String> info;

	@Before
	public void signInFirst() throws Exception {
		// formVariables is static, so without this reset the variables registered by forms of
		// earlier tests would take part in this test's inquiries.
		HttpHandler.formVariables.reset();
		info = arrayInfo();
	}

	@Test
	public void newFormSavesEveryTypeAsTypedAndShowsItAgain() throws Exception {
		DocumentForm form = openForm(EMPTY_FILING);
		text(form, NOMBRE).setText("Juan Perez");
		text(form, CEDULA).setText("1010");
		text(form, OBSERVACIONES).setText("Calle 10 # 5-51");
		((Spinner) form.findViewById(CIUDAD)).setSelection(1);
		ListView documentos = form.findViewById(DOCUMENTOS);
		// Rows 0 and 2 of the documentos list are checked, and the server later holds them as
		// "c#;a".
		documentos.setItemChecked(0, true);
		documentos.setItemChecked(2, true);
		((RadioButton) ((RadioGroup) form.findViewById(JORNADA)).getChildAt(0)).setChecked(true);
		text(form, FECHA).setText("17/12/2026");
		text(form, SALARIO).setText("1250");
		// The money field reformats as it changes: "1250" shows as "$1,250", while "1250" is what
		// is sent.
		assertEquals("$1,250", text(form, SALARIO).getText().toString());
		text(form, TELEFONO).setText("3001234567");
		text(form, NIT).setText("900200");
		text(form, RAZON).setText("Servicios del Valle");
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertShowFillingOnce(form, EMPTY_FILING);
		Map<Integer, String> held = serverValues(EMPTY_FILING);
		assertEquals("Juan Perez", held.get(NOMBRE));
		assertEquals("1010", held.get(CEDULA));
		assertEquals("Calle 10 # 5-51", held.get(OBSERVACIONES));
		// Spinner position 1 is sent as "2" and shown back as "Medellin".
		assertEquals("2", held.get(CIUDAD));
		assertEquals("c#;a", held.get(DOCUMENTOS));
		assertEquals("C", held.get(JORNADA));
		assertEquals("17/12/2026", held.get(FECHA));
		assertEquals("1250", held.get(SALARIO));
		assertEquals("3001234567", held.get(TELEFONO));
		assertEquals("Servicios del Valle", held.get(RAZON));

		form = openForm(EMPTY_FILING);
		assertEquals("Juan Perez", text(form, NOMBRE).getText().toString());
		assertEquals("Medellin", ((Spinner) form.findViewById(CIUDAD)).getSelectedItem());
		documentos = form.findViewById(DOCUMENTOS);
		assertTrue(documentos.isItemChecked(0) && !documentos.isItemChecked(1) && documentos.isItemChecked(2));
		RadioGroup jornada = form.findViewById(JORNADA);
		// The checked button is found through the group, and its content description is the value
		// "C" that was sent.
		assertEquals("C", jornada.findViewById(jornada.getCheckedRadioButtonId()).getContentDescription());
		assertEquals("$1,250", text(form, SALARIO).getText().toString());
		// Nothing changed since the form opened, so the save shows form_has_not_changed and starts
		// nothing.
		form.findViewById(R.id.buttonSaveForm).performClick();
		assertEquals(form.getString(R.string.form_has_not_changed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void editSendsOnlyTheChangedValue() throws Exception {
		DocumentForm form = openForm(SAVED_FILING);
		assertEquals("Juan Perez", text(form, NOMBRE).getText().toString());
		assertEquals("$2,500,000", text(form, SALARIO).getText().toString());
		// changed on the server meanwhile: the form's unchanged copy must not be sent back
		HttpHandler.httpGetSaveDataDocumentForm(tenant(), user(), info.get(2), info.get(5), info.get(6), info.get(7), 111, SAVED_FILING,
				500, new JSONArray("[{\"id\":" + SALARIO + ",\"data\":\"7777\",\"existBefore\":true}]"), new JSONArray());

		// Only the name changes here; the salary stays at its loaded "$2,500,000".
		text(form, NOMBRE).setText("Juan Carlos Perez");
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertShowFillingOnce(form, SAVED_FILING);
		Map<Integer, String> held = serverValues(SAVED_FILING);
		assertEquals("Juan Carlos Perez", held.get(NOMBRE));
		// The server's 7777 survives, so the unchanged salary was not sent; DOCUMENTOS also keeps
		// its stored "b#;a".
		assertEquals("7777", held.get(SALARIO));
		assertEquals("b#;a", held.get(DOCUMENTOS));
	}

	@Test
	public void leavingAnInquiryInputFillsItsOutputFromTheServer() throws Exception {
		// a form opened before takes no part in this one's inquiries
		openForm(SAVED_FILING);
		DocumentForm form = openForm(EMPTY_FILING);
		// Focus order matters: leaving NIT after typing is what starts the inquiry, so NIT takes
		// focus before typing and NOMBRE takes it after.
		text(form, NIT).requestFocus();
		text(form, NIT).setText("900200");
		text(form, NOMBRE).requestFocus();
		// The server's answer for NIT 900200 fills RAZON.
		assertEquals("Servicios del Valle", text(form, RAZON).getText().toString());

		// a correction of the output, which no inquiry reads, sends nothing and is kept
		text(form, RAZON).requestFocus();
		text(form, RAZON).setText("Servicios del Valle SAS");
		text(form, NOMBRE).requestFocus();
		assertEquals("Servicios del Valle SAS", text(form, RAZON).getText().toString());
	}

	@Test
	public void aServerValueOutsideTheOptionsKeepsTheSelection() throws Exception {
		DocumentForm form = openForm(EMPTY_FILING);
		Spinner ciudad = form.findViewById(CIUDAD);
		ciudad.setSelection(1);
		// an inquiry answer without the output gives ""
		HttpHandler.formVariables.OnNewValueForVariable("ciudad", "");
		// The empty value matches no option, so the spinner keeps position 1.
		assertEquals("Medellin", ciudad.getSelectedItem());
	}

	@Test
	public void emptyMoneyFieldStillSaves() throws Exception {
		DocumentForm form = openForm(EMPTY_FILING);
		text(form, NOMBRE).setText("Solo nombre");
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertShowFillingOnce(form, EMPTY_FILING);
		// An empty money field is sent as an empty string instead of blocking the save.
		assertEquals("", serverValues(EMPTY_FILING).get(SALARIO));
		assertEquals("Solo nombre", serverValues(EMPTY_FILING).get(NOMBRE));
	}

	@Test
	public void offlineSaveIsKeptLocallyAndMarksTheFilingUnsynchronised() throws Exception {
		// Opening once online stores the form structure and values that the offline open below
		// reads.
		openForm(SAVED_FILING);
		offline();
		DocumentForm form = openForm(SAVED_FILING);
		assertEquals("Juan Perez", text(form, NOMBRE).getText().toString());
		text(form, NOMBRE).setText("Juan Carlos Perez");
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertShowFillingOnce(form, SAVED_FILING);
		JSONObject row = new FormDBM(context()).searchItemStructure(user(), tenant(), SAVED_FILING).getJSONObject(0);
		assertEquals("false", row.getString("is_syncronized"));
		JSONArray pending = new JSONArray(row.getString("variables"));
		assertEquals(1, pending.length());
		// Only the changed name is queued, with its spaces percent-encoded.
		assertEquals("Juan%20Carlos%20Perez", pending.getJSONObject(0).getString("data"));
		assertEquals("false", new FilingDBM(context()).searchItemData(user(), tenant(), SAVED_FILING).getJSONObject(0).getString("is_syncronized"));
		// The server keeps the old name until synchronisation.
		assertEquals("Juan Perez", serverValues(SAVED_FILING).get(NOMBRE));
	}

	@Test
	public void cancelReturnsToShowFilling() throws Exception {
		DocumentForm form = openForm(SAVED_FILING);
		form.findViewById(R.id.buttonCancelForm).performClick();
		assertShowFillingOnce(form, SAVED_FILING);
	}

	@Test
	public void typedAmountKeepsItsDigitsInOrder() throws Exception {
		DocumentForm form = openForm(EMPTY_FILING);
		// type inserts each digit at the cursor, so the formatter must leave the cursor after the
		// digits already typed: "12345" gives "$12,345", not reversed digits.
		type(text(form, SALARIO), "12345");
		assertEquals("$12,345", text(form, SALARIO).getText().toString());

		form = openForm(SAVED_FILING);
		EditText salario = text(form, SALARIO);
		// With the cursor at the end of "$2,500,000", typing "1" then "2" appends to 2500000,
		// giving 250000012, shown as "$250,000,012".
		salario.setSelection(salario.length());
		type(salario, "12");
		assertEquals("$250,000,012", salario.getText().toString());
	}

	@Test
	public void observationsTakeSeveralLines() throws Exception {
		// Observations span several lines both on a new form and on a loaded one.
		assertFalse(text(openForm(EMPTY_FILING), OBSERVACIONES).isSingleLine());
		assertFalse(text(openForm(SAVED_FILING), OBSERVACIONES).isSingleLine());
	}

	@Test
	public void storedSelectValueThatIsNoOptionStillShowsTheWholeForm() throws Exception {
		HttpHandler.httpGetSaveDataDocumentForm(tenant(), user(), info.get(2), info.get(5), info.get(6), info.get(7), 111, SAVED_FILING,
				500, new JSONArray("[{\"id\":" + CIUDAD + ",\"data\":\"\",\"existBefore\":true}]"), new JSONArray());
		DocumentForm form = openForm(SAVED_FILING);
		// The stored "" for CIUDAD matches no option, so the spinner falls back to "Bogota" and
		// loading still reaches later fields such as TELEFONO.
		assertEquals("Bogota", ((Spinner) form.findViewById(CIUDAD)).getSelectedItem());
		assertEquals("3001234567", text(form, TELEFONO).getText().toString());
		text(form, NOMBRE).setText("Juan Carlos Perez");
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertShowFillingOnce(form, SAVED_FILING);
		// Saving still works after the unmatched value.
		assertEquals("Juan Carlos Perez", serverValues(SAVED_FILING).get(NOMBRE));
	}

	@Test
	public void offlineFormOfTwoStepsKeepsEveryStepAndQueuesTheFiling() throws Exception {
		// An online open comes first, so the filing is known locally before going offline.
		openForm(EMPTY_FILING);
		// the document type's form as preloaded for offline use, with a radio question in each step
		String step1 = "{\"name\":\"Empleado\",\"variables\":{\"array_variable_form_document\":[" + variable(NOMBRE, 2, "nombre", "")
				+ "," + variable(JORNADA, 6, "jornada", "C,Completa,false;M,Media,false") + "]}}";
		String step2 = "{\"name\":\"Contrato\",\"variables\":{\"array_variable_form_document\":["
				+ variable(1000020, 6, "turno", "D,Dia,false;N,Noche,false") + "]}}";
		// Stores the two-step structure under form id 500, which the offline open below loads.
		new DocTypeFormDBM(context()).insert(user(), tenant(), "", "{\"id\":500,\"name\":\"Contrato\",\"description\":\"\","
				+ "\"array_step_form_document\":[" + step1 + "," + step2 + "]}", 111);
		offline();
		DocumentForm form = openForm(EMPTY_FILING);
		text(form, NOMBRE).setText("Ana");
		((RadioButton) ((RadioGroup) form.findViewById(1000020)).getChildAt(0)).setChecked(true);
		// Only step two's radio is answered; step one's JORNADA is left unanswered.
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertShowFillingOnce(form, EMPTY_FILING);
		Map<Integer, JSONObject> pending = pending(EMPTY_FILING);
		assertEquals("Ana", pending.get(NOMBRE).getString("data"));
		// The unanswered radio is still queued, with an empty value, while step two's first option
		// is queued as "D".
		assertEquals("", pending.get(JORNADA).getString("data"));
		assertEquals("D", pending.get(1000020).getString("data"));
		assertEquals("false", new FilingDBM(context()).searchItemData(user(), tenant(), EMPTY_FILING).getJSONObject(0).getString("is_syncronized"));
	}

	@Test
	public void offlineEditKeepsValuesOfVariablesThatHadNoStoredEntry() throws Exception {
		// Opens online first, so a form row exists to rewrite.
		openForm(SAVED_FILING);
		// values kept from when the form asked only for the name and the id number
		FormDBM forms = new FormDBM(context());
		JSONObject row = forms.searchItemStructure(user(), tenant(), SAVED_FILING).getJSONObject(0);
		JSONObject data = new JSONObject(row.getString("data"));
		JSONArray entries = data.getJSONArray("data"), kept = new JSONArray();
		for (int i = 0; i < entries.length(); i++) {
			// Keeps only the NOMBRE and CEDULA entries, as if the other variables never had
			// values.
			if (entries.getJSONObject(i).getInt("id") == NOMBRE || entries.getJSONObject(i).getInt("id") == CEDULA) {
				kept.put(entries.getJSONObject(i));
			}
		}
		// Writes the trimmed values back into the same row, keeping its bpms_id and structure and
		// marking it synchronised.
		forms.updateByFilingId(user(), tenant(), "", row.getLong("bpms_id"), "true", SAVED_FILING, 0, 0, "", "", row.getString("structure"),
				data.put("data", kept).toString(), 111, "false");
		offline();
		DocumentForm form = openForm(SAVED_FILING);
		text(form, CEDULA).setText("2020");
		((Spinner) form.findViewById(CIUDAD)).setSelection(1);
		text(form, TELEFONO).setText("3109876543");
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertShowFillingOnce(form, SAVED_FILING);
		Map<Integer, JSONObject> pending = pending(SAVED_FILING);
		assertEquals("2", pending.get(CIUDAD).getString("data"));
		// CIUDAD had no stored entry, so it is queued with existBefore false.
		assertFalse(pending.get(CIUDAD).getBoolean("existBefore"));
		assertEquals("3109876543", pending.get(TELEFONO).getString("data"));

		// opened again offline it shows every value, and a save without changes sends nothing
		form = openForm(SAVED_FILING);
		assertEquals("Juan Perez", text(form, NOMBRE).getText().toString());
		assertEquals("2020", text(form, CEDULA).getText().toString());
		assertEquals("Medellin", ((Spinner) form.findViewById(CIUDAD)).getSelectedItem());
		assertEquals("3109876543", text(form, TELEFONO).getText().toString());
		form.findViewById(R.id.buttonSaveForm).performClick();
		assertEquals(form.getString(R.string.form_has_not_changed), ShadowToast.getTextOfLatestToast());
		// The unchanged save left the queued phone value as it was.
		assertEquals("3109876543", pending(SAVED_FILING).get(TELEFONO).getString("data"));

		// later changes, saved online and then offline before any synchronisation, join those waiting
		wifi();
		form = openForm(SAVED_FILING);
		text(form, CEDULA).setText("3030");
		form.findViewById(R.id.buttonSaveForm).performClick();
		offline();
		form = openForm(SAVED_FILING);
		((Spinner) form.findViewById(CIUDAD)).setSelection(0);
		form.findViewById(R.id.buttonSaveForm).performClick();
		pending = pending(SAVED_FILING, "variables");
		// The online CEDULA change and the offline CIUDAD change join the phone from the first
		// offline save; CIUDAD position 0 is queued as "1".
		assertEquals("3030", pending.get(CEDULA).getString("data"));
		assertEquals("1", pending.get(CIUDAD).getString("data"));
		assertFalse(pending.get(CIUDAD).getBoolean("existBefore"));
		assertEquals("3109876543", pending.get(TELEFONO).getString("data"));
		// the old value sent is still the one the server holds
		assertEquals("1010", pending(SAVED_FILING, "old_variables").get(CEDULA).getString("data"));
	}

	@Test
	public void aSaveTheServerRefusesIsQueuedAndSynchronisedLater() throws Exception {
		String token = info.get(2);
		DocumentForm form = openForm(EMPTY_FILING);
		text(form, NOMBRE).setText("Ana");
		// the session ended on the server while the form was open
		form.arrayInfo.set(2, "vencida");
		form.findViewById(R.id.buttonSaveForm).performClick();

		assertEquals("Error al guardar formulario. Almacenado localmente en cola de sincronizacion", ShadowToast.getTextOfLatestToast());
		assertShowFillingOnce(form, EMPTY_FILING);
		// The refused save is kept like an offline one, with both the form row and the filing
		// flagged unsynchronised.
		assertEquals("false", new FormDBM(context()).searchItemStructure(user(), tenant(), EMPTY_FILING).getJSONObject(0).getString("is_syncronized"));
		assertEquals("false", new FilingDBM(context()).searchItemData(user(), tenant(), EMPTY_FILING).getJSONObject(0).getString("is_syncronized"));

		// signed in again, Main's synchronisation sends it
		form.arrayInfo.set(2, token);
		Main main = Robolectric.buildActivity(Main.class, signIn(USER, PASSWORD)).setup().get();
		// The my-tasks button runs behind a progress dialog, and once that dialog closes the
		// queued form is on the server.
		main.findViewById(R.id.buttonMyTask).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("Ana", serverValues(EMPTY_FILING).get(NOMBRE));
	}

	@Test
	public void saveOfAFormThatCouldNotLoadSaysItWasNotSaved() throws Exception {
		openForm(EMPTY_FILING);
		offline();
		DocumentForm form = openForm(EMPTY_FILING);
		// Offline with no preloaded form, the form cannot load.
		waitForDialog("No se encontro formulario precargado.");
		form.findViewById(R.id.buttonSaveForm).performClick();
		// Saving the unloaded form reports error_form_save.
		assertEquals(form.getString(R.string.error_form_save), ShadowToast.getTextOfLatestToast());
	}

	/** Opens ShowFilling for the filing, waits for its data, and presses its form button. */
	private DocumentForm openForm(long filingId) throws Exception {
		// nameFilling is sent empty, and the filing's data is loaded from its id.
		Intent show = new Intent(context(), ShowFilling.class).putStringArrayListExtra("arrayInfo", info)
				.putExtra("idFilling", filingId).putExtra("nameFilling", "");
		final ShowFilling filing = Robolectric.buildActivity(ShowFilling.class, show).setup().get();
		// Waiting for the filing number makes the form button act on a loaded filing.
		waitFor(() -> ((TextView) filing.findViewById(R.id.textViewFilingNum)).length() > 0);
		// Calls the form button's handler directly with a null view.
		filing.lanzarDocumentoFormulario(null);
		Intent next = shadowOf(filing).getNextStartedActivity();
		assertEquals(DocumentForm.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DocumentForm.class, next).setup().get();
	}

	private long user() {
		// Long.parseLong throws NumberFormatException if index 0 is not numeric.
		return Long.parseLong(info.get(0));
	}

	private long tenant() {
		return Long.parseLong(info.get(1));
	}

	/** Types the text key by key at the cursor, as the keyboard does. */
	private static void type(EditText input, String keys) {
		for (char key : keys.toCharArray()) {
			// Inserting at getSelectionStart on each key lets a text watcher that moves the cursor
			// decide where the next key lands.
			input.getText().insert(input.getSelectionStart(), String.valueOf(key));
		}
	}

	/** A form variable as the server serves it. */
	private static String variable(int id, int dataType, String name, String options) {
		// Options go into defaultValue as ';'-separated entries of comma-separated parts, and the
		// inquiry is off with no inputs.
		return "{\"id\":" + id + ",\"dataType\":" + dataType + ",\"name\":\"" + name + "\",\"defaultValue\":\"" + options
				+ "\",\"visible\":true,\"editable\":true,\"search\":false,\"dataSource\":0,\"inquiry\":{\"activate\":false,\"input\":[]}}";
	}

	/** The values the filing's local form row holds for the next synchronisation, by variable id. */
	private Map<Integer, JSONObject> pending(long filingId) throws Exception {
		return pending(filingId, "variables");
	}

	/** The entries of the given column ("variables" or "old_variables") of the filing's local form row, by variable id. */
	private Map<Integer, JSONObject> pending(long filingId, String column) throws Exception {
		// Takes the first row the search returns for the filing; if there is no row,
		// getJSONObject(0) throws JSONException.
		JSONArray pending = new JSONArray(new FormDBM(context()).searchItemStructure(user(), tenant(), filingId).getJSONObject(0).getString(column));
		Map<Integer, JSONObject> values = new HashMap<Integer, JSONObject>();
		for (int i = 0; i < pending.length(); i++) {
			// A later entry with the same id replaces an earlier one.
			values.put(pending.getJSONObject(i).getInt("id"), pending.getJSONObject(i));
		}
		return values;
	}

	private static EditText text(DocumentForm form, int id) {
		// The generic findViewById infers EditText, so a view of another type fails with
		// ClassCastException at the caller.
		return form.findViewById(id);
	}

	private static void assertShowFillingOnce(DocumentForm form, long filingId) {
		// Exactly one activity must start, ShowFilling for the same filing, and the form must be
		// finishing rather than left under it.
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(ShowFilling.class.getName(), next.getComponent().getClassName());
		assertEquals(filingId, next.getLongExtra("idFilling", 0));
		assertNull(shadowOf(form).getNextStartedActivity());
		assertTrue(form.isFinishing());
	}

	/** The values the server holds for the filing's form, by variable id. */
	private Map<Integer, String> serverValues(long filingId) throws Exception {
		// Reads the server's current values on each call, passing the tenant before the user, the
		// order HttpHandler takes them in.
		JSONArray data = HttpHandler.httpGetDataDocumentForm(tenant(), user(), info.get(2), info.get(5), info.get(6), info.get(7), 111, filingId)
				.getJSONArray("data");
		Map<Integer, String> values = new HashMap<Integer, String>();
		for (int i = 0; i < data.length(); i++) {
			values.put(data.getJSONObject(i).getInt("id"), data.getJSONObject(i).getString("data"));
		}
		return values;
	}
}
