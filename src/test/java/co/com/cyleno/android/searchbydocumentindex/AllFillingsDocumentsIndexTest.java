/*
 * Checks the search of filings by indexed words in AllFillingsDocumentsIndex, reached either from
 * SearchoFillingByLocation's search box or opened directly with the sign-in info list. Online
 * results are paged ten rows at a time under a page number label. The adapter's filter narrows the
 * shown list, and rows open ShowFilling with the filing id. Offline, words are looked up in forms
 * stored earlier through FormDBM. An empty search, a search with no matches and a stopped server
 * each end in a dialog or a toast rather than a list. The private helpers poll with waitFor
 * because loads and filters finish asynchronously.
 */
package co.com.cyleno.android.searchbydocumentindex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.searchbylocation.SearchoFillingByLocation;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class AllFillingsDocumentsIndexTest extends ServerTestBase {

	@Test
	public void wordsListTheMatchingFilingsPageByPage() throws Exception {
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo());
		SearchoFillingByLocation other = Robolectric.buildActivity(SearchoFillingByLocation.class, open).setup().get();
		((EditText) other.findViewById(R.id.editTextSearch)).setText("juan");
		// The click handler is called directly with a null view; it reads the text typed above and
		// starts the index search.
		other.lanzarBusquedaPorIndices(null);
		AllFillingsDocumentsIndex search = Robolectric.buildActivity(AllFillingsDocumentsIndex.class,
				shadowOf(other).getNextStartedActivity()).setup().get();
		ListView list = rows(search, R.id.lvFillings, 2);
		assertEquals("RAD-1001", ((Filling) list.getAdapter().getItem(0)).getNumber());
		assertEquals("RAD-1003", ((Filling) list.getAdapter().getItem(1)).getNumber());
		// Filtering ignores case and matches a prefix: "rad-1001" keeps one row, while "RAD-100"
		// keeps both RAD-1001 and RAD-1003.
		filter(list, "rad-1001", 1);
		filter(list, "RAD-100", 2);

		search.findViewById(R.id.buttonSearchFilings).performClick();
		// An empty search box raises the enter_search_text dialog instead of a request.
		waitForDialog(search.getString(R.string.enter_search_text));

		((EditText) search.findViewById(R.id.editTextSearch)).setText("consumo");
		search.findViewById(R.id.buttonSearchFilings).performClick();
		// The first page for "consumo" is full with ten rows; the next holds the remaining two,
		// and the label reads " 2 ", spaces included.
		rows(search, R.id.lvFillings, 10);
		search.findViewById(R.id.buttonNextPage).performClick();
		list = rows(search, R.id.lvFillings, 2);
		assertEquals(" 2 ", ((TextView) search.findViewById(R.id.textViewNumberPage)).getText().toString());
		search.findViewById(R.id.buttonNextPage).performClick();
		// A next past the last page adds nothing, so once the progress dialog closes the label
		// still reads " 2 ".
		loaded();
		assertEquals(" 2 ", ((TextView) search.findViewById(R.id.textViewNumberPage)).getText().toString());

		Intent show = click(search, list, 1);
		assertEquals(ShowFilling.class.getName(), show.getComponent().getClassName());
		// Row 1 of page two opens filing 1022.
		assertEquals(1022, show.getLongExtra("idFilling", 0));
	}

	@Test
	public void offlineAWordOfAStoredFormFindsItsFiling() throws Exception {
		ArrayList<String> arrayInfo = arrayInfo();
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo);
		// ShowFilling stores the filing it shows; DocumentForm stores the filing's form with its values
		ShowFilling shown = Robolectric.buildActivity(ShowFilling.class, new Intent(open).putExtra("idFilling", 1003L)).setup().get();
		rows(shown, R.id.lvPatnerAndSons, 2);
		// Stores the shown filing's form with a value for "titular", which gives the offline
		// search a word to match.
		new FormDBM(context()).insert(Long.parseLong(arrayInfo.get(0)), Long.parseLong(arrayInfo.get(1)), "2024-03-01", 501,
				"true", 1003, 0, 0, "", "", "{\"id\":501}", "{\"valid\":true,\"data\":[{\"titular\":\"Juan Rios\"}]}", 112, "false");

		offline();
		AllFillingsDocumentsIndex search = Robolectric.buildActivity(AllFillingsDocumentsIndex.class, open).setup().get();
		((EditText) search.findViewById(R.id.editTextSearch)).setText("Rios");
		search.findViewById(R.id.buttonSearchFilings).performClick();
		ListView list = rows(search, R.id.lvFillings, 1);
		assertEquals("RAD-1003", ((Filling) list.getAdapter().getItem(0)).getNumber());
		assertEquals(1003, click(search, list, 0).getLongExtra("idFilling", 0));

		// An external search takes its words from the intent and runs on open; offline, "Perez" is
		// in no stored form, so the list stays empty.
		AllFillingsDocumentsIndex external = Robolectric.buildActivity(AllFillingsDocumentsIndex.class,
				new Intent(open).putExtra("externalSearch", true).putExtra("words", "Perez")).setup().get();
		waitForDialog(external.getString(R.string.no_data_found_items));
		assertEquals(0, ((ListView) external.findViewById(R.id.lvFillings)).getAdapter().getCount());
	}

	@Test
	public void aSearchWithoutMatchesSaysSoAndAFailedSearchSaysItFailed() throws Exception {
		AllFillingsDocumentsIndex search = Robolectric.buildActivity(AllFillingsDocumentsIndex.class,
				new Intent().putStringArrayListExtra("arrayInfo", arrayInfo())).setup().get();
		((EditText) search.findViewById(R.id.editTextSearch)).setText("zzz");
		search.findViewById(R.id.buttonSearchFilings).performClick();
		waitForDialog(search.getString(R.string.no_data_found_items));
		// A search with no matches also reports that no more results exist.
		toast("No existen m\u00E1s resultados.");

		// With the server stopped the request fails, and only the error toast reports it.
		server.stop();
		((EditText) search.findViewById(R.id.editTextSearch)).setText("consumo");
		search.findViewById(R.id.buttonSearchFilings).performClick();
		toast("Hubo un error en la b\u00fasqueda.");
	}

	/** Waits until the page load's progress dialog is gone. */
	private static void loaded() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Relies on a dialog having been shown since the page click; the latest one is the
				// page load's progress dialog.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Comparing from the expected text keeps the check false, rather than failing,
				// while no toast has appeared yet.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Filter runs on a worker thread and publishes later, so the count is polled instead of read
	 * right after the call.
	 */
	private static void filter(final ListView list, String text, final int count) throws Exception {
		((FillingAdapter) list.getAdapter()).getFilter().filter(text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void wordsWithAnAmpersandFindOnlyTheFilingThatHoldsThem() throws Exception {
		ArrayList<String> info = arrayInfo();
		// filing 1004 now names "Perez & Hijos"; filing 1001 names "Juan Perez"
		HttpHandler.httpGetSaveDataDocumentForm(Long.parseLong(info.get(1)), Long.parseLong(info.get(0)), info.get(2), info.get(5),
				info.get(6), info.get(7), 111, 1004, 500, new JSONArray("[{\"id\":1000002,\"data\":\"Perez%20&%20Hijos\"}]"), new JSONArray());
		// The stored value has percent-encoded spaces and a bare ampersand; the search must still
		// return RAD-1004 alone and leave out filing 1001, which also names Perez.
		AllFillingsDocumentsIndex search = Robolectric.buildActivity(AllFillingsDocumentsIndex.class,
				new Intent().putStringArrayListExtra("arrayInfo", info)).setup().get();
		((EditText) search.findViewById(R.id.editTextSearch)).setText("Perez & Hijos");
		search.findViewById(R.id.buttonSearchFilings).performClick();
		ListView list = rows(search, R.id.lvFillings, 1);
		assertEquals("RAD-1004", ((Filling) list.getAdapter().getItem(0)).getNumber());
	}
}
