package co.com.cyleno.android.searchbylocation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.android.ServerTestBase;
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
		int[] indents = { 40, 80, 120, 120, 80, 120 };
		for (int i = 0; i < names.length; i++) {
			TextView row = (TextView) locations.getAdapter().getView(i, null, locations);
			assertEquals(names[i], row.getText().toString());
			assertEquals(indents[i], row.getPaddingLeft());
		}

		Intent next = click(tree, locations, 2);
		assertEquals(FillingByLocation.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getLongExtra("idLocation", 0));
		FillingByLocation filings = Robolectric.buildActivity(FillingByLocation.class, next).setup().get();
		ListView list = rows(filings, R.id.lvFillings, 3);
		assertEquals("RAD-1002", ((Filling) list.getAdapter().getItem(1)).getNumber());

		Intent show = click(filings, list, 1);
		assertEquals(ShowFilling.class.getName(), show.getComponent().getClassName());
		assertEquals(1002, show.getLongExtra("idFilling", 0));
		assertEquals(arrayInfo, show.getStringArrayListExtra("arrayInfo"));
	}

	@Test
	public void offlineTheStoredTreeAndPagesComeBack() throws Exception {
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo());
		rows(Robolectric.buildActivity(SearchoFillingByLocation.class, open).setup().get(), R.id.listViewSearchByLocation, 6);
		Intent south = new Intent(open).putExtra("idLocation", 5L);
		FillingByLocation online = Robolectric.buildActivity(FillingByLocation.class, south).setup().get();
		rows(online, R.id.lvFillings, 10);
		online.findViewById(R.id.buttonNextPage).performClick();
		rows(online, R.id.lvFillings, 2);

		offline();
		rows(Robolectric.buildActivity(SearchoFillingByLocation.class, open).setup().get(), R.id.listViewSearchByLocation, 6);
		FillingByLocation stored = Robolectric.buildActivity(FillingByLocation.class, south).setup().get();
		rows(stored, R.id.lvFillings, 10);
		stored.findViewById(R.id.buttonNextPage).performClick();
		ListView page2 = rows(stored, R.id.lvFillings, 2);
		assertEquals("RAD-1022", ((Filling) page2.getAdapter().getItem(1)).getNumber());
		assertEquals(" 2 ", ((TextView) stored.findViewById(R.id.textViewNumberPage)).getText().toString());
	}
}
