/*
 * Robolectric tests of making a filing in two steps, a location and then a document type, ending
 * in ShowNewFilling, which creates the filing. Online, the filing comes from the server and is
 * stored as synchronised. Offline, it is made locally from trees stored earlier and shows a
 * provisional number. Other cases cover a child filing made from the add button, the checks each
 * step makes before moving on, the order in which stored trees are listed, and a server that is
 * down. The static helpers walk the screens as a user does and are package-visible.
 */
package co.com.cyleno.android.newdocumentindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.DocTypeAndUbicDBM;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.android.showfilings.DocumentForm;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class NewFilingTest extends ServerTestBase {

	@Test
	public void aLocationAndADocumentTypeMakeAFilingThatTheServerLists() throws Exception {
		Intent signedIn = signIn(USER, PASSWORD);
		ArrayList<String> info = signedIn.getStringArrayListExtra("arrayInfo");
		ShowNewFilling shown = create(fromMain(signedIn));

		// The server's copy, fetched by the id the screen holds, must carry the number shown and a
		// parent_id of 0, as this filing was made with no parent.
		JSONObject index = filingData(info, shown.radicId).getJSONObject("array_document_index");
		assertEquals(index.getString("filing_number"), text(shown, R.id.textViewFilingInd));
		assertEquals(shown.getString(R.string.new_filing_create), text(shown, R.id.textViewFilingNum));
		assertEquals(0, index.getLong("parent_id"));
		// Made online, the local row is already synchronised and not new.
		JSONObject row = new FilingDBM(shown).searchItemData(userId(info), tenantId(info), shown.radicId).getJSONObject(0);
		assertEquals("true", row.getString("is_syncronized"));
		assertEquals("false", row.getString("is_new"));

		clickButton(shown, R.string.show_filing_forms);
		Intent form = shadowOf(shown).getNextStartedActivity();
		assertEquals(DocumentForm.class.getName(), form.getComponent().getClassName());
		assertEquals(shown.radicName, form.getStringExtra("nameFiling"));

		// A second screen is built from the same intent. Its add button must pass that screen's
		// radicId on as idParent; -1 is the default so that a missing extra fails.
		ShowNewFilling again = Robolectric.buildActivity(ShowNewFilling.class, shown.getIntent()).setup().get();
		clickButton(again, R.string.show_filin_add);
		assertEquals(again.radicId, shadowOf(again).getNextStartedActivity().getLongExtra("idParent", -1));
	}

	@Test
	public void offlineTheStoredTreesGiveALocalFilingWithTheProvisionalNumber() throws Exception {
		Intent signedIn = signIn(USER, PASSWORD);
		ArrayList<String> info = signedIn.getStringArrayListExtra("arrayInfo");
		// Both steps are built once while online so their trees are stored; nothing is chosen
		// here.
		Robolectric.buildActivity(NewFillingSelectLocation.class, fromMain(signedIn)).setup();
		Intent toType = new Intent(context(), NewFillingSelectDocType.class).putStringArrayListExtra("arrayInfo", info);
		Robolectric.buildActivity(NewFillingSelectDocType.class, toType).setup();

		offline();
		ShowNewFilling shown = create(fromMain(signedIn));
		// With no server, the number shown is the provisional one and the offline tree message is
		// visible.
		assertEquals("0000000-0000000-0000000", text(shown, R.id.textViewFilingInd));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.textViewMessageTreeFilingOffline).getVisibility());
		JSONObject row = new FilingDBM(shown).searchItemData(userId(info), tenantId(info), shown.radicId).getJSONObject(0);
		// The opposite flags to the online case: local, new and not yet synchronised.
		assertEquals("false", row.getString("is_syncronized"));
		assertEquals("true", row.getString("is_new"));
	}

	@Test
	public void theAddButtonOfAFilingMakesAChildOfIt() throws Exception {
		Intent signedIn = signIn(USER, PASSWORD);
		ArrayList<String> info = signedIn.getStringArrayListExtra("arrayInfo");
		long parent = create(fromMain(signedIn)).radicId;

		Intent toShow = new Intent(context(), ShowFilling.class).putStringArrayListExtra("arrayInfo", info)
				.putExtra("idFilling", parent).putExtra("nameFilling", "padre");
		final ShowFilling filing = Robolectric.buildActivity(ShowFilling.class, toShow).setup().get();
		// Polls until the filing number is shown, meaning the filing has loaded, before the add
		// button is pressed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(filing, R.id.textViewFilingNum).length() > 0;
			}
		});
		clickButton(filing, R.string.show_filin_add);
		// The child is created starting from the intent the add button recorded, rather than from
		// Main.
		ShowNewFilling child = create(shadowOf(filing).getNextStartedActivity());

		assertEquals(parent, filingData(info, child.radicId).getJSONObject("array_document_index").getLong("parent_id"));
		JSONArray tree = filingData(info, parent).getJSONArray("array_filings_and_documents");
		boolean listed = false;
		for (int i = 0; i < tree.length(); i++) {
			// OR-ing over every entry finds the child's id wherever it sits in the parent's list.
			listed |= tree.getJSONObject(i).getLong("id") == child.radicId;
		}
		assertTrue(listed);
	}

	@Test
	public void eachStepWantsAChoiceAndOfflineTheStoredTree() throws Exception {
		Intent toLocation = fromMain(signIn(USER, PASSWORD));
		// Offline before anything was stored, the location step finds no tree. It shows an alert,
		// and its positive button closes the screen once the main looper has run.
		offline();
		NewFillingSelectLocation location = Robolectric.buildActivity(NewFillingSelectLocation.class, toLocation).setup().get();
		AlertDialog noTree = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No se encontraron ubicaciones precargadas.", shadowOf(noTree).getMessage().toString());
		noTree.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(location.isFinishing());

		wifi();
		location = Robolectric.buildActivity(NewFillingSelectLocation.class, toLocation).setup().get();
		// With no location chosen, OK starts nothing and shows the select_location message.
		location.findViewById(R.id.buttonOk).performClick();
		assertNull(shadowOf(location).getNextStartedActivity());
		assertEquals(location.getString(R.string.select_location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		clickRow((ListView) location.findViewById(R.id.listViewNewFilling), 0);
		location.findViewById(R.id.buttonOk).performClick();
		NewFillingSelectDocType type = Robolectric.buildActivity(NewFillingSelectDocType.class, shadowOf(location).getNextStartedActivity()).setup().get();
		// Row 0 of the type list is not accepted: clicking it shows the select_documental_type
		// toast, and OK still starts nothing.
		clickRow((ListView) type.findViewById(R.id.listViewNewFilling), 0);
		assertEquals(type.getString(R.string.select_documental_type), ShadowToast.getTextOfLatestToast());
		type.findViewById(R.id.buttonOk).performClick();
		assertNull(shadowOf(type).getNextStartedActivity());
	}

	@Test
	public void offlineAStoredTreeListsAChildStoredFirstAndEveryRoot() throws Exception {
		Intent toLocation = fromMain(signIn(USER, PASSWORD));
		ArrayList<String> info = toLocation.getStringArrayListExtra("arrayInfo");
		DocTypeAndUbicDBM cache = new DocTypeAndUbicDBM(context());
		// Both trees are written straight into the local store, so offline the steps list them
		// without asking the server.
		cache.insert(userId(info), tenantId(info), "2024-03-01", LOCATIONS, 1);
		cache.insert(userId(info), tenantId(info), "2024-03-01", "{\"valid\":true,\"array_documental_type\":["
				+ "{\"id\":112,\"name\":\"Nomina\",\"node_type\":\"Node\",\"id_parent\":110,\"physical_location_default_id\":0},"
				+ "{\"id\":111,\"name\":\"Contrato laboral\",\"node_type\":\"SubNode\",\"id_parent\":110,\"physical_location_default_id\":3},"
				+ "{\"id\":100,\"name\":\"Tipos documentales\",\"node_type\":\"Node\",\"description\":\"Raiz\"},"
				+ "{\"id\":110,\"name\":\"Gestion humana\",\"node_type\":\"Node\",\"id_parent\":100,\"physical_location_default_id\":0},"
				+ "{\"id\":113,\"name\":\"Liquidaciones\",\"node_type\":\"Node\",\"id_parent\":112,\"physical_location_default_id\":0}]}", 0);

		offline();
		NewFillingSelectLocation location = Robolectric.buildActivity(NewFillingSelectLocation.class, toLocation).setup().get();
		// The stored order is 3, 5, 1, 2, 4, 6, 7, 8. Roots come in that order (5, 1, 7), each
		// followed by its children depth first in stored order: 1, then 2, then 3 with its child
		// 6, then 4; then 7 and 8. So "Piso 1" is stored before its parent yet listed under it.
		assertNames(location, "Archivo historico", "Archivo central", "Sede norte", "Piso 1", "Oficina 101", "Piso 2", "Archivo sur", "Bodega sur");
		Intent toType = new Intent(context(), NewFillingSelectDocType.class).putStringArrayListExtra("arrayInfo", info);
		// The same rule applies to types: root 100, then 110, then its children in stored order,
		// 112 followed by its child 113, and then 111.
		assertNames(Robolectric.buildActivity(NewFillingSelectDocType.class, toType).setup().get(),
				"Tipos documentales", "Gestion humana", "Nomina", "Liquidaciones", "Contrato laboral");
	}

	@Test
	public void aFilingTheServerDoesNotCreateClosesTheScreenWithAnError() throws Exception {
		Intent toShow = new Intent(context(), ShowNewFilling.class).putStringArrayListExtra("arrayInfo", arrayInfo())
				.putExtra("idLocation", 3L).putExtra("idDocumentType", 111L).putExtra("docTypeName", "Contrato laboral");
		// With the server stopped, the screen cannot create the filing: it finishes during setup
		// and shows the server error toast.
		server.stop();
		ShowNewFilling shown = Robolectric.buildActivity(ShowNewFilling.class, toShow).setup().get();
		assertTrue(shown.isFinishing());
		assertEquals(shown.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A stored location tree whose first entry is a child, followed by a root with no children, and which has three
	 * roots; "Piso 1" comes before its parent and has a child, and its sibling comes after that parent.
	 */
	public static final String LOCATIONS = "{\"valid\":true,\"array_physical_location\":["
			+ "{\"id\":3,\"name\":\"Piso 1\",\"parentId\":2},{\"id\":5,\"name\":\"Archivo historico\",\"parentId\":\"null\"},"
			+ "{\"id\":1,\"name\":\"Archivo central\",\"parentId\":\"null\"},"
			+ "{\"id\":2,\"name\":\"Sede norte\",\"parentId\":1},{\"id\":4,\"name\":\"Piso 2\",\"parentId\":2},"
			+ "{\"id\":6,\"name\":\"Oficina 101\",\"parentId\":3},{\"id\":7,\"name\":\"Archivo sur\",\"parentId\":\"null\"},"
			+ "{\"id\":8,\"name\":\"Bodega sur\",\"parentId\":7}]}";

	/**
	 * Checks the row count first, then each row's name in order.
	 */
	private static void assertNames(Activity step, String... names) {
		ListView list = (ListView) step.findViewById(R.id.listViewNewFilling);
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((SearchFilling) list.getAdapter().getItem(i)).getNombre());
		}
	}

	/** Goes through the two steps as a user does: the first location, then the first selectable type. */
	static ShowNewFilling create(Intent toLocation) throws Exception {
		NewFillingSelectLocation location = Robolectric.buildActivity(NewFillingSelectLocation.class, toLocation).setup().get();
		clickRow((ListView) location.findViewById(R.id.listViewNewFilling), 0);
		location.findViewById(R.id.buttonOk).performClick();
		Intent toType = shadowOf(location).getNextStartedActivity();
		// The chosen location's id must travel on to the type step.
		assertEquals(location.idLocation, toType.getLongExtra("idLocation", 0));

		NewFillingSelectDocType type = Robolectric.buildActivity(NewFillingSelectDocType.class, toType).setup().get();
		int row = 0;
		// Skips rows until the first "SubNode", the first selectable type; the loop has no bound,
		// so the list must hold one.
		while (!type.fillings.get(row).getTipo().equals("SubNode")) {
			row++;
		}
		clickRow((ListView) type.findViewById(R.id.listViewNewFilling), row);
		type.findViewById(R.id.buttonOk).performClick();
		Intent toShow = shadowOf(type).getNextStartedActivity();
		// A nonzero idDocumentType shows that a type was chosen.
		assertNotEquals(0, toShow.getLongExtra("idDocumentType", 0));
		return Robolectric.buildActivity(ShowNewFilling.class, toShow).setup().get();
	}

	/**
	 * Returns the intent Main's new-document button recorded; tests reuse it to build the location
	 * step more than once.
	 */
	static Intent fromMain(Intent signedIn) {
		Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
		main.findViewById(R.id.buttonNewDocument).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static void clickRow(ListView list, int row) {
		// populateItems makes the list create its rows so the item click has a view.
		// performItemClick returns false when no item click listener is set, which fails the
		// assert.
		shadowOf(list).populateItems();
		assertTrue(shadowOf(list).performItemClick(row));
	}

	/** Clicks the button that shows the given text (the filing screen's buttons have no ids). */
	static void clickButton(Activity activity, int text) {
		View button = findByText(activity.getWindow().getDecorView(), activity.getString(text));
		assertTrue(button.performClick());
	}

	/**
	 * Searches the view tree depth first and returns the first TextView whose text matches
	 * exactly, or null. A Button counts, since it is a TextView; clickButton fails on a null
	 * result.
	 */
	private static View findByText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JSONObject filingData(ArrayList<String> info, long id) throws Exception {
		// Entries 2, 5, 6 and 7 of the session list are passed through, and the id is sent as a
		// string.
		return HttpHandler.httpGetFillingData(tenantId(info), userId(info), info.get(2), Long.toString(id), info.get(5), info.get(6), info.get(7));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Entries 0 and 1 of the session list hold the user and tenant ids as decimal text; anything
	 * else makes parseLong throw.
	 */
	static long userId(ArrayList<String> info) {
		return Long.parseLong(info.get(0));
	}

	static long tenantId(ArrayList<String> info) {
		return Long.parseLong(info.get(1));
	}
}
