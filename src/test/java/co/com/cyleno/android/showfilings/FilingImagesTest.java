package co.com.cyleno.android.showfilings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.android.ServerTestBase;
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

		Intent view = click(images, list, 0);
		assertEquals(FilingImagesView.class.getName(), view.getComponent().getClassName());
		final ExtendedViewPager pager = (ExtendedViewPager) Robolectric.buildActivity(FilingImagesView.class, view).setup().get()
				.findViewById(R.id.view_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bpmsfiles/cedula_juan.png").length() > 0);
		assertNotNull(((TouchImageView) pager.getChildAt(0)).getDrawable());
	}

	@Test
	public void aPdfIsDownloadedAndHandedToAViewer() throws Exception {
		final FilingImages images = documentsOf1001();
		ListView list = rows(images, R.id.listImage, 2);
		assertEquals("contrato_juan.pdf", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		assertNull(click(images, list, 1));
		Intent viewer = waitForStarted(images);
		File pdf = new File(Environment.getExternalStorageDirectory(), "bpmsfiles/contrato_juan.pdf");
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/*", viewer.getType());
		assertEquals(pdf.getPath(), viewer.getData().getPath());
		assertTrue(pdf.length() > 0);
	}

	/** FilingImages as ShowFilling opens it for filing 1001, once that filing is shown. */
	private FilingImages documentsOf1001() throws Exception {
		Intent open = new Intent().putStringArrayListExtra("arrayInfo", arrayInfo()).putExtra("idFilling", 1001L);
		ShowFilling show = Robolectric.buildActivity(ShowFilling.class, open).setup().get();
		rows(show, R.id.lvPatnerAndSons, 5);
		show.lanzarImagenesRadicado(null);
		return Robolectric.buildActivity(FilingImages.class, shadowOf(show).getNextStartedActivity()).setup().get();
	}
}
