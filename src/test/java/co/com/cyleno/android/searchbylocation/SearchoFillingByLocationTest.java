/*
 * Checks the search by physical location. SearchoFillingByLocation shows the location tree with
 * each row indented by its depth, a row opens FillingByLocation for that location id, and a filing
 * row opens ShowFilling with the filing id and the same sign-in info list. The tree and the
 * ten-row pages fetched online are stored, so they load again offline. A next page that cannot
 * load shows a dialog and leaves the current rows usable. Trees and pages written straight into
 * DocTypeAndUbicDBM and FilingResultDBM also list offline, including rows whose state is empty.
 */
package co.com.cyleno.android.searchbylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.DocTypeAndUbicDBM;
import co.com.cyleno.android.database.FilingResultDBM;
import co.com.cyleno.android.newdocumentindex.NewFilingTest;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class SearchoFillingByLocationTest extends ServerTestBase {

	@Test
	public void theLocationTreeLeadsToTheFilingsOfALocationAndToAFiling() throws Exception {
		ArrayList<String> arrayInfo = arrayInfo();
		SearchoFillingByLocation tree = Robolectric.buildActivity(SearchoFillingByLocation.class,
				new Intent().putStringArrayListExtra("arrayInfo", arrayInfo)).setup().get();
		ListView locations = rows(tree, R.id.listViewSearchByLocation, 6);
		String[] names = { "Archivo central", "Sede norte", "Piso 1", "Piso 2", "Sede sur", "Bodega" };
		// Indent grows by 40 per level: 40 at the top level shown, 80 for its children and 120 for
		// grandchildren.
		int[] indents = { 40, 80, 120, 120, 80, 120 };
		for (int i = 0; i < names.length; i++) {
			TextView row = (TextView) locations.getAdapter().getView(i, null, locations);
			assertEquals(names[i], row.getText().toString());
			assertEquals(indents[i], row.getPaddingLeft());
		}

		// Row 2, "Piso 1", opens location 3.
		Intent next = click(tree, locations, 2);
		assertEquals(FillingByLocation.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getLongExtra("idLocation", 0));
		FillingByLocation filings = Robolectric.buildActivity(FillingByLocation.class, next).setup().get();
		ListView list = rows(filings, R.id.lvFillings, 3);
		assertEquals("RAD-1002", ((Filling) list.getAdapter().getItem(1)).getNumber());

		Intent show = click(filings, list, 1);
		assertEquals(ShowFilling.class.getName(), show.getComponent().getClassName());
		assertEquals(1002, show.getLongExtra("idFilling", 0));
		// The sign-in info list is handed on unchanged to ShowFilling.
		assertEquals(arrayInfo, show.getStringArrayListExtra("arrayInfo"));
	}

	@Test
	public void offlineTheStoredTreeAndPagesComeBack() throws Exception {
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo());
		rows(Robolectric.buildActivity(SearchoFillingByLocation.class, open).setup().get(), R.id.listViewSearchByLocation, 6);
		Intent south = new Intent(open).putExtra("idLocation", 5L);
		// Visiting location 5 online stores both of its pages, of ten and two rows, for the
		// offline part below.
		FillingByLocation online = Robolectric.buildActivity(FillingByLocation.class, south).setup().get();
		rows(online, R.id.lvFillings, 10);
		online.findViewById(R.id.buttonNextPage).performClick();
		rows(online, R.id.lvFillings, 2);

		offline();
		// Offline, the tree still lists its six rows from storage.
		rows(Robolectric.buildActivity(SearchoFillingByLocation.class, open).setup().get(), R.id.listViewSearchByLocation, 6);
		FillingByLocation stored = Robolectric.buildActivity(FillingByLocation.class, south).setup().get();
		rows(stored, R.id.lvFillings, 10);
		stored.findViewById(R.id.buttonNextPage).performClick();
		ListView page2 = rows(stored, R.id.lvFillings, 2);
		// Page two comes from storage with the same rows and page label as online.
		assertEquals("RAD-1022", ((Filling) page2.getAdapter().getItem(1)).getNumber());
		assertEquals(" 2 ", ((TextView) stored.findViewById(R.id.textViewNumberPage)).getText().toString());
	}

	@Test
	public void aFailedNextKeepsThePageAndItsRowsOpenTheirFilings() throws Exception {
		Intent south = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo()).putExtra("idLocation", 5L);
		FillingByLocation filings = Robolectric.buildActivity(FillingByLocation.class, south).setup().get();
		ListView list = rows(filings, R.id.lvFillings, 10);
		// Keeps the id of row 1 to show that the rows survive the failed next.
		long second = ((Filling) list.getAdapter().getItem(1)).getId();

		offline();
		filings.findViewById(R.id.buttonNextPage).performClick();
		// Page two was never fetched, so offline the next fails with this dialog while the list
		// keeps page one.
		waitForDialog("Error cargando radicados. Verifique parametros de conexion");
		assertEquals(second, click(filings, list, 1).getLongExtra("idFilling", 0));

		// Once back online, the same button loads page two.
		wifi();
		filings.findViewById(R.id.buttonNextPage).performClick();
		list = rows(filings, R.id.lvFillings, 2);
		assertEquals("RAD-1022", ((Filling) list.getAdapter().getItem(1)).getNumber());
		assertEquals(" 2 ", ((TextView) filings.findViewById(R.id.textViewNumberPage)).getText().toString());
	}

	@Test
	public void offlineAStoredTreeListsAChildStoredFirstAndEveryRootAndAStoredPageItsIcons() throws Exception {
		ArrayList<String> arrayInfo = arrayInfo();
		long user = Long.parseLong(arrayInfo.get(0));
		long tenant = Long.parseLong(arrayInfo.get(1));
		// Writes a location tree straight into storage, and the offline tree below must list it
		// from there.
		new DocTypeAndUbicDBM(context()).insert(user, tenant, "2024-03-01", NewFilingTest.LOCATIONS, 1);
		// Stores a page of two filings, which the offline FillingByLocation for location 8 lists
		// below; the first row's state is 1 and the second's is empty.
		new FilingResultDBM(context()).insert(user, tenant, "2024-03-01", "{\"valid\":true,\"array_filing_by_location\":["
				+ "{\"id\":1001,\"filing_name\":\"Contrato\",\"indexes\":\"\",\"filing_id_number\":\"RAD-1001\",\"filing_date\":\"\",\"state\":1},"
				+ "{\"id\":1002,\"filing_name\":\"Contrato\",\"indexes\":\"\",\"filing_id_number\":\"RAD-1002\",\"filing_date\":\"\",\"state\":\"\"}]}", 1, 8, 0);

		offline();
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo);
		// Eight rows: every root is listed at indent 40, including "Archivo historico", and the
		// deeper rows sit under their parents at 80, 120 and 160.
		ListView locations = rows(Robolectric.buildActivity(SearchoFillingByLocation.class, open).setup().get(), R.id.listViewSearchByLocation, 8);
		String[] names = { "Archivo historico", "Archivo central", "Sede norte", "Piso 1", "Oficina 101", "Piso 2", "Archivo sur", "Bodega sur" };
		int[] indents = { 40, 40, 80, 120, 160, 120, 40, 80 };
		for (int i = 0; i < names.length; i++) {
			TextView row = (TextView) locations.getAdapter().getView(i, null, locations);
			assertEquals(names[i], row.getText().toString());
			assertEquals(indents[i], row.getPaddingLeft());
		}

		FillingByLocation stored = Robolectric.buildActivity(FillingByLocation.class, new Intent(open).putExtra("idLocation", 8L)).setup().get();
		ListView list = rows(stored, R.id.lvFillings, 2);
		// Row 0's view is passed back as convertView for row 1, and row 1's empty state must leave
		// no icon even in that recycled view.
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertNull(((ImageView) recycled.findViewById(R.id.imageFilingState)).getDrawable());
	}
}
