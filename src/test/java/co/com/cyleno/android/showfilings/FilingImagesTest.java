/*
 * Robolectric tests of the screen that lists a filing's documents and opens them, run against the
 * test server that ServerTestBase provides. Each test reaches FilingImages through
 * documentsOf1001, the way a user does: it opens ShowFilling for filing 1001 and then builds
 * FilingImages from the intent that ShowFilling starts. Image rows open FilingImagesView, which
 * fills its pager from a copy saved under bpmsfiles on external storage. PDF rows are downloaded
 * and handed to an outside viewer.
 */
package co.com.cyleno.android.showfilings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.imagesview.ExtendedViewPager;
import co.com.cyleno.android.imagesview.FilingImagesView;
import co.com.cyleno.android.imagesview.TouchImageView;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class FilingImagesTest extends ServerTestBase {

	@Test
	public void anImageIsDownloadedAndShown() throws Exception {
		wifi();
		FilingImages images = documentsOf1001();
		ListView list = rows(images, R.id.listImage, 2);
		assertEquals("RAD-1001", ((TextView) images.findViewById(R.id.textViewFilingNum)).getText().toString());
		assertEquals("Contrato Juan Perez", ((TextView) images.findViewById(R.id.textViewFilingName)).getText().toString());

		// Row 0 is the image document. click returns the intent the tap started, and that intent
		// must target FilingImagesView.
		Intent view = click(images, list, 0);
		assertEquals(FilingImagesView.class.getName(), view.getComponent().getClassName());
		final ExtendedViewPager pager = (ExtendedViewPager) Robolectric.buildActivity(FilingImagesView.class, view).setup().get()
				.findViewById(R.id.view_pager);
		// Polling stops once the pager has an adapter, so the file and drawable checks below run
		// only after loading has finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bpmsfiles/cedula_juan.png").length() > 0);
		assertNotNull(((TouchImageView) pager.getChildAt(0)).getDrawable());

		// a document the server no longer has: no image of the one before, and no record that it is stored
		Intent gone = new Intent(view).putExtra("image_path", view.getStringExtra("image_path").replace("cedula_juan", "retirado"));
		final ExtendedViewPager empty = (ExtendedViewPager) Robolectric.buildActivity(FilingImagesView.class, gone).setup().get()
				.findViewById(R.id.view_pager);
		waitFor(() -> empty.getAdapter() != null);
		// For a missing document the pager still holds a BitmapDrawable, but its bitmap is null,
		// so this cast is expected to succeed.
		assertNull(((BitmapDrawable) ((TouchImageView) empty.getChildAt(0)).getDrawable()).getBitmap());
		// The user and tenant ids come from the viewer's intent and default to 0. A zero-length
		// result means no row was stored for retirado.png under filing 1001.
		assertEquals(0, new FilingDocumentDBM(images).searchItemByBPMSName(view.getLongExtra("user_id", 0), view.getLongExtra("tenant_id", 0),
				1001, "retirado.png").length());
	}

	@Test
	public void withTheServerGoneAPdfTapSaysSoAndTheListOpensEmpty() throws Exception {
		FilingImages images = documentsOf1001();
		ListView list = rows(images, R.id.listImage, 2);
		// The server is stopped only after the list has loaded its two rows, so the rows come from
		// the server but the PDF tap cannot fetch the file.
		server.stop();
		click(list, 1);
		waitForDialog(images.getString(R.string.file_not_found));
		String error = images.getString(R.string.error_server);
		// Besides the file_not_found dialog waited for above, some AlertDialog among all those
		// shown must carry the error_server message.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> d instanceof AlertDialog && error.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));

		// A fresh FilingImages built from the same intent with the server down shows no rows.
		FilingImages again = Robolectric.buildActivity(FilingImages.class, images.getIntent()).setup().get();
		assertEquals(0, ((ListView) again.findViewById(R.id.listImage)).getCount());
	}

	@Test
	public void aPdfIsDownloadedAndHandedToAViewer() throws Exception {
		final FilingImages images = documentsOf1001();
		ListView list = rows(images, R.id.listImage, 2);
		// Row 1 is the PDF. Passing null as convertView makes the adapter build a new row view.
		assertEquals("contrato_juan.pdf", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// the download runs in the background and hands the file on when it is stored
		click(list, 1);
		Intent viewer = waitForStarted(images);
		File pdf = new File(Environment.getExternalStorageDirectory(), "bpmsfiles/contrato_juan.pdf");
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/*", viewer.getType());
		assertEquals(pdf.getPath(), viewer.getData().getPath());
		assertTrue(pdf.length() > 0);
	}

	/** FilingImages as ShowFilling opens it for filing 1001, once that filing is shown. */
	private FilingImages documentsOf1001() throws Exception {
		// These are the extras ShowFilling needs: the connection list from arrayInfo and the
		// filing id as a long.
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo()).putExtra("idFilling", 1001L);
		ShowFilling show = Robolectric.buildActivity(ShowFilling.class, open).setup().get();
		// The tree of filing 1001 is expected to show five rows before its images screen is
		// opened.
		rows(show, R.id.lvPatnerAndSons, 5);
		// The handler is called directly, with no View, in place of a button tap.
		show.lanzarImagenesRadicado(null);
		return Robolectric.buildActivity(FilingImages.class, shadowOf(show).getNextStartedActivity()).setup().get();
	}
}
