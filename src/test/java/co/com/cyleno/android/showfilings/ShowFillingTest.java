/*
 * Robolectric tests of the filing detail screen. Online, it shows the header fields and a tree of
 * sub-filings and documents, with each row indented by its depth. Offline, it shows only a header
 * stored on an earlier visit, plus a notice that the tree is missing. The tests also cover a
 * filing that was never stored and a screen closed while it is still loading.
 */
package co.com.cyleno.android.showfilings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class ShowFillingTest extends ServerTestBase {

	@Test
	public void showsTheHeaderAndTheTreeOfSubFilingsAndDocuments() throws Exception {
		ShowFilling show = Robolectric.buildActivity(ShowFilling.class, filing(1001)).setup().get();
		ListView tree = rows(show, R.id.lvPatnerAndSons, 5);
		String[] names = { "Contrato laboral - RAD-1001", "Contrato laboral - RAD-1004", "otrosi.pdf", "cedula_juan.png",
				"contrato_juan.pdf" };
		// Indent is 40 per tree level. The root RAD-1001 is at 40; sub-filing RAD-1004 and the two
		// documents of 1001 are at 80; otrosi.pdf, inside RAD-1004, is at 120.
		int[] indents = { 40, 80, 120, 80, 80 };
		for (int i = 0; i < names.length; i++) {
			TextView row = (TextView) tree.getAdapter().getView(i, null, tree);
			assertEquals(names[i], row.getText().toString());
			assertEquals(indents[i], row.getPaddingLeft());
		}
		assertEquals("RAD-1001", text(show, R.id.textViewFilingNum));
		assertEquals("Contrato Juan Perez", text(show, R.id.textViewFilingInd));
		assertEquals("2024-02-01", text(show, R.id.textViewFiligDate));
		assertEquals("Contrato laboral", text(show, R.id.textViewFilingType));
		// The offline notice stays hidden while the tree is loaded from the server.
		assertEquals(View.GONE, show.findViewById(R.id.textViewMessageTreeFilingOffline).getVisibility());
	}

	@Test
	public void offlineTheStoredHeaderComesBackWithoutTheTree() throws Exception {
		Intent open = filing(1001);
		// This first online visit is what stores filing 1001's header for the offline visit below.
		rows(Robolectric.buildActivity(ShowFilling.class, open).setup().get(), R.id.lvPatnerAndSons, 5);

		offline();
		ShowFilling show = Robolectric.buildActivity(ShowFilling.class, open).setup().get();
		// Offline, the tree has zero rows, yet the stored number comes back and the offline notice
		// is shown.
		rows(show, R.id.lvPatnerAndSons, 0);
		assertEquals("RAD-1001", text(show, R.id.textViewFilingNum));
		assertEquals(View.VISIBLE, show.findViewById(R.id.textViewMessageTreeFilingOffline).getVisibility());

		// Filing 1002 was never opened online, so there is nothing stored to show, and a dialog
		// says so.
		Robolectric.buildActivity(ShowFilling.class, new Intent(open).putExtra("idFilling", 1002L)).setup();
		waitForDialog("No se encontraro informacion de radicado precargados.");

		// left while loading: the screen is gone, so nothing is shown on it
		show = Robolectric.buildActivity(ShowFilling.class, new Intent(open).putExtra("idFilling", 1002L)).create().start().resume().get();
		// The newest dialog at this point is the loading dialog that the screen opened.
		final Dialog loading = ShadowDialog.getLatestDialog();
		show.finish();
		waitFor(() -> !loading.isShowing());
		// The loading dialog is dismissed and no later dialog appears, because the screen was
		// finished before the load returned.
		assertSame(loading, ShadowDialog.getLatestDialog());
	}

	/** The intent the result lists open a filing with (its name heads the screen). */
	private Intent filing(long id) throws Exception {
		// numberFilling is built as "RAD-" + id, so 1001 gives RAD-1001, the number the header
		// checks expect.
		return new Intent().putStringArrayListExtra("arrayInfo", arrayInfo()).putExtra("idFilling", id)
				.putExtra("nameFilling", "Contrato Juan Perez").putExtra("numberFilling", "RAD-" + id);
	}

	private static String text(ShowFilling show, int id) {
		return ((TextView) show.findViewById(id)).getText().toString();
	}
}
