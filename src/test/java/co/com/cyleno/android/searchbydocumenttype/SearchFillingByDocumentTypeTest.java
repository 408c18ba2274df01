/*
 * Checks SearchFillingByDocumentType's tree of document types and the FillingByDocumentType pages
 * it opens. A grouping row such as "Gestion humana" shows a toast and starts nothing, while a type
 * row starts the filings screen and stores that type's form through DocTypeFormDBM. Pages fetched
 * online are kept. Offline, pages seen before load again, and a page beyond them fails without
 * disturbing the one shown. Offline with nothing stored, the tree reports that instead of listing.
 */
package co.com.cyleno.android.searchbydocumenttype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.DocTypeAndUbicDBM;
import co.com.cyleno.android.database.DocTypeFormDBM;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class SearchFillingByDocumentTypeTest extends ServerTestBase {

	@Test
	public void onlyADocumentTypeOpensItsFilingsPageByPage() throws Exception {
		ArrayList<String> arrayInfo = arrayInfo();
		SearchFillingByDocumentType tree = Robolectric.buildActivity(SearchFillingByDocumentType.class,
				new Intent().putStringArrayListExtra("arrayInfo", arrayInfo)).setup().get();
		ListView types = rows(tree, R.id.listViewSearchByLocation, 7);
		assertEquals("Gestion humana", ((SearchFilling) types.getAdapter().getItem(1)).getNombre());
		// A null intent means no activity started for this row.
		assertNull(click(tree, types, 1));
		assertEquals(tree.getString(R.string.select_documental_type), ShadowToast.getTextOfLatestToast());

		assertEquals("Solicitud de credito", ((SearchFilling) types.getAdapter().getItem(5)).getNombre());
		Intent next = click(tree, types, 5);
		// The chosen type's id, 121 here, travels as "idDocumentType", and afterwards exactly one
		// stored form row exists for it.
		assertEquals(121, next.getLongExtra("idDocumentType", 0));
		assertEquals(1, new DocTypeFormDBM(context()).searchItem(Long.parseLong(arrayInfo.get(0)),
				Long.parseLong(arrayInfo.get(1)), 121).length());

		FillingByDocumentType filings = Robolectric.buildActivity(FillingByDocumentType.class, next).setup().get();
		TextView page = (TextView) filings.findViewById(R.id.textViewNumberPage);
		// Page one is full with ten rows; page two holds the remaining three, and Back restores
		// ten rows and " 1 ".
		rows(filings, R.id.lvFillings, 10);
		filings.findViewById(R.id.buttonNextPage).performClick();
		ListView list = rows(filings, R.id.lvFillings, 3);
		assertEquals(" 2 ", page.getText().toString());
		filings.findViewById(R.id.buttonBackPage).performClick();
		list = rows(filings, R.id.lvFillings, 10);
		assertEquals(" 1 ", page.getText().toString());

		Intent show = click(filings, list, 0);
		assertEquals(ShowFilling.class.getName(), show.getComponent().getClassName());
		assertEquals(((Filling) list.getAdapter().getItem(0)).getId(), show.getLongExtra("idFilling", 0));

		// Offline, a Next past the stored pages fails and keeps the page shown, its rows and its number
		offline();
		filings.findViewById(R.id.buttonNextPage).performClick();
		// Page two was fetched online above, so offline it comes back from storage.
		list = rows(filings, R.id.lvFillings, 3);
		filings.findViewById(R.id.buttonNextPage).performClick();
		// A third page was never stored, so this next fails with the dialog.
		waitForDialog("Error cargando radicados. Verifique estado de conexion a la red.");
		// After the failure, the rows of page two still open their own filings.
		assertEquals(((Filling) list.getAdapter().getItem(1)).getId(), click(filings, list, 1).getLongExtra("idFilling", 0));
		filings.findViewById(R.id.buttonBackPage).performClick();
		rows(filings, R.id.lvFillings, 10);
		assertEquals(" 1 ", page.getText().toString());
	}

	@Test
	public void offlineWithNoStoredTreeSaysSoAndAStoredTreeListsAnEntryStoredFirst() throws Exception {
		ArrayList<String> arrayInfo = arrayInfo();
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo);
		offline();
		Robolectric.buildActivity(SearchFillingByDocumentType.class, open).setup();
		// Offline with no stored tree, the screen shows this dialog and no list.
		waitForDialog("No se encontraron tipos documentales precargados.");

		new DocTypeAndUbicDBM(context()).insert(Long.parseLong(arrayInfo.get(0)), Long.parseLong(arrayInfo.get(1)), "2024-03-01",
				"{\"valid\":true,\"array_documental_type\":["
				+ "{\"id\":123,\"name\":\"Hipotecas\",\"node_type\":\"Node\",\"id_parent\":120,\"physical_location_default_id\":0},"
				+ "{\"id\":111,\"name\":\"Contrato laboral\",\"node_type\":\"SubNode\",\"id_parent\":110,\"physical_location_default_id\":3},"
				+ "{\"id\":100,\"name\":\"Tipos documentales\",\"node_type\":\"Node\",\"description\":\"Raiz\"},"
				+ "{\"id\":110,\"name\":\"Gestion humana\",\"node_type\":\"Node\",\"id_parent\":100,\"physical_location_default_id\":0},"
				+ "{\"id\":120,\"name\":\"Credito\",\"node_type\":\"Node\",\"id_parent\":100,\"physical_location_default_id\":0},"
				+ "{\"id\":121,\"name\":\"Pagare\",\"node_type\":\"SubNode\",\"id_parent\":120,\"physical_location_default_id\":6},"
				+ "{\"id\":124,\"name\":\"Escrituras\",\"node_type\":\"Node\",\"id_parent\":123,\"physical_location_default_id\":0}]}", 0);
		// The stored entries are out of order, yet each parent is listed before its children,
		// depth first. Credito (120) is followed by Hipotecas (123), then its child Escrituras
		// (124), and only then Pagare (121). Siblings keep their stored order rather than id
		// order, and Hipotecas still sits under Credito although it was stored before it.
		ListView types = rows(Robolectric.buildActivity(SearchFillingByDocumentType.class, open).setup().get(), R.id.listViewSearchByLocation, 7);
		String[] names = { "Tipos documentales", "Gestion humana", "Contrato laboral", "Credito", "Hipotecas", "Escrituras", "Pagare" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((SearchFilling) types.getAdapter().getItem(i)).getNombre());
		}
	}
}
