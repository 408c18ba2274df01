/*
 * Checks that filings made offline are listed by GeneratedOffline and open in ShowFilling. The
 * test signs in online against the stub server, cuts the network, and creates two filings through
 * ShowNewFilling with fixed extras. It then walks from Main to GeneratedOffline to ShowFilling,
 * following the intent that each screen starts.
 */
package co.com.cyleno.android.generatedoffline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.newdocumentindex.ShowNewFilling;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class GeneratedOfflineTest extends ServerTestBase {

	@Test
	public void listsTheFilingsMadeOfflineAndOpensOne() throws Exception {
		// The sign-in intent serves twice: for its arrayInfo and later to start Main.
		Intent signedIn = signIn(USER, PASSWORD);
		ArrayList<String> info = signedIn.getStringArrayListExtra("arrayInfo");
		offline();
		newFilingOffline(info, "Factura");
		// Keeps the two creations at distinct millisecond clock readings.
		Thread.sleep(2);
		newFilingOffline(info, "Contrato");

		Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
		main.findViewById(R.id.buttonGeneratedOffline).performClick();
		GeneratedOffline offlineList = Robolectric.buildActivity(GeneratedOffline.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) offlineList.findViewById(R.id.listViewGeneratedOfflineFilings);
		// The adapter is set after background work, so the test waits for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Exactly two rows: one for each filing, with none repeated.
		assertEquals(2, list.getAdapter().getCount());
		// Builds the row views so that the text search below can find them.
		shadowOf(list).populateItems();
		int row = shadowOf(list).findIndexOfItemContainingText("Contrato");
		shadowOf(list).performItemClick(row);

		Intent toShow = shadowOf(offlineList).getNextStartedActivity();
		assertEquals(ShowFilling.class.getName(), toShow.getComponent().getClassName());
		// The offline filing is named after its document type with " (Offline)" added.
		assertEquals("Contrato (Offline)", toShow.getStringExtra("nameFilling"));
		final ShowFilling filing = Robolectric.buildActivity(ShowFilling.class, toShow).setup().get();
		// The filing number is filled asynchronously; once it is non-empty, its text is compared.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) filing.findViewById(R.id.textViewFilingNum)).getText().length() > 0;
			}
		});
		assertEquals("0000000-0000000-0000000", ((TextView) filing.findViewById(R.id.textViewFilingNum)).getText().toString());
	}

	/** ShowNewFilling with no network, opened with the extras the document-type step passes. */
	private static void newFilingOffline(ArrayList<String> info, String docTypeName) {
		// The extras the document-type step passes, with no parent and no task instance (both 0).
		Intent toShow = new Intent(context(), ShowNewFilling.class).putStringArrayListExtra("arrayInfo", info)
				.putExtra("idDocumentType", (long) 3).putExtra("idLocation", (long) 2).putExtra("parentId", (long) 0)
				.putExtra("idTokenInstanceTask", (long) 0).putExtra("docTypeName", docTypeName);
		// Only setup is run, with no click, so the filing is expected to be stored while the
		// screen starts.
		Robolectric.buildActivity(ShowNewFilling.class, toShow).setup();
	}
}
