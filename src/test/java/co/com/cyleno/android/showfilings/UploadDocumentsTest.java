/*
 * Robolectric tests of the document upload screen, reached as a user does: a server filing is
 * opened in ShowFilling and its upload button is pressed. Files are supplied as chooser or camera
 * results. The tests then check what the server lists for the filing and what the device databases
 * hold. The info list and filingId are looked up once per test and reused by every open, so
 * repeated opens target the same filing. Failure cases are a stopped server, an unreachable
 * application server, a filing unknown to the server, no network, and a source file that does not
 * exist.
 */
package co.com.cyleno.android.showfilings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class UploadDocumentsTest extends ServerTestBase {

	/**
	 * Index 0 is the user id and index 1 the tenant id. Indexes 2, 5, 6 and 7 go to HttpHandler,
	 * and index 6 is the application-server port replaced in openFromFiling.
	 */
	private ArrayList<String> info;
	/**
	 * The id of the first filing the server lists, filled in on the first openFromFiling call.
	 */
	private long filingId;

	@Test
	public void aPickedFileAndAPhotoAreUploadedToTheFiling() throws Exception {
		UploadDocuments upload = openFromFiling();
		// buttonTakePicture starts an ACTION_CHOOSER for a result, which is how these tests pick
		// existing files.
		upload.findViewById(R.id.buttonTakePicture).performClick();
		IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		// The picked file is returned as a file URI with read and write grant flags set.
		shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("scan.jpg")))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		waitForFinish(upload);

		upload = openFromFiling();
		// buttonLoadDoc starts the camera instead.
		upload.findViewById(R.id.buttonLoadDoc).performClick();
		IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the photo itself at the EXTRA_OUTPUT path and then delivers a null
		// result intent. The screen must therefore read the photo from the path it handed out.
		write(new File(photo.getPath()));
		shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForFinish(upload);

		String names = "";
		// Names of the filing's documents on the server are joined with spaces so the checks below
		// can use contains.
		JSONArray documents = HttpHandler.httpGetFillingImages(tenant(), user(), info.get(2), filingId, info.get(5), info.get(6), info.get(7));
		for (int i = 0; i < documents.length(); i++) {
			names += documents.getJSONObject(i).getString("filing_image_name") + " ";
		}
		// Only "scan" is required, because the uploaded name need not equal scan.jpg.
		assertTrue(names, names.contains("scan"));
		assertTrue(names, names.contains(new File(photo.getPath()).getName()));
		// The device row for the photo must be marked synchronised and typed image/jpeg.
		JSONArray rows = new FilingDocumentDBM(upload).searchItem(user(), tenant(), filingId, new File(photo.getPath()).getName());
		assertEquals("true", rows.getJSONObject(0).getString("is_syncronized"));
		assertEquals("image/jpeg", rows.getJSONObject(0).getString("type"));
	}

	@Test
	public void aDocumentWithNoExtensionFromAProviderWithNoDataColumnIsUploaded() throws Exception {
		UploadDocuments upload = openFromFiling();
		// The content URI has no file extension. Its bytes come only from the stream registered
		// with the shadow resolver, which gives the upload no file path to use.
		Uri acta = Uri.parse("content://co.example.documents/docs/acta");
		shadowOf(upload.getContentResolver()).registerInputStream(acta, new ByteArrayInputStream("acta".getBytes("UTF-8")));
		pick(upload, acta);
		waitForFinish(upload);
		JSONArray documents = HttpHandler.httpGetFillingImages(tenant(), user(), info.get(2), filingId, info.get(5), info.get(6), info.get(7));
		// The newest document on the server must be named exactly acta.
		assertEquals("acta", documents.getJSONObject(documents.length() - 1).getString("filing_image_name"));
	}

	@Test
	public void cancellingTheUploadWhileTheFileServerIsDownEndsIt() throws Exception {
		UploadDocuments upload = openFromFiling();
		// The server is stopped before the pick. The test waits for the "Loading file." progress
		// dialog, cancels it, and expects the failure toast.
		server.stop();
		pick(upload, Uri.fromFile(file("scan.jpg")));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& "Loading file.".equals(String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())));
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> upload.getString(R.string.load_document_failes).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anUploadTheAppServerCannotRegisterIsReportedAsFailed() throws Exception {
		// Binding port 0 gives a free port; closing the socket leaves nothing listening there.
		// That port, plus "/", becomes index 6.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		UploadDocuments upload = openFromFiling(closed.getLocalPort() + "/");
		pick(upload, Uri.fromFile(file("scan.jpg")));
		waitFor(() -> upload.getString(R.string.load_document_failes).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDocumentTheServerRefusesForAFilingOnlyOnTheDeviceStaysUnsynchronised() throws Exception {
		UploadDocuments upload = openFromFiling();
		// 990001 is a filing the server does not have, so the upload is refused and exactly one
		// unsynchronised row is kept for it.
		upload.radicId = 990001;
		upload.radicNumber = "990001";
		pick(upload, Uri.fromFile(file("scan.jpg")));
		waitFor(() -> upload.getString(R.string.load_document_failes).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, new FilingDocumentDBM(upload).searchItemUnsyncronizedByFiling(user(), tenant(), 990001).length());
	}

	@Test
	public void withNoNetworkTheFileIsKeptLocallyAndItsFilingMarkedUnsynchronised() throws Exception {
		UploadDocuments upload = openFromFiling();
		// The network goes away only after the screen is open, so the open uses the server but the
		// save does not.
		offline();
		upload.findViewById(R.id.buttonTakePicture).performClick();
		IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
		shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("acta.pdf"))));
		waitForFinish(upload);

		JSONArray rows = new FilingDocumentDBM(upload).searchItemUnsyncronizedByFiling(user(), tenant(), filingId);
		assertEquals(1, rows.length());
		String name = rows.getJSONObject(0).getString("name");
		// Offline, the file is stored under a new name that starts with acta_ and ends with .pdf,
		// in bpmsfiles.
		assertTrue(name, name.startsWith("acta_") && name.endsWith(".pdf"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bpmsfiles/" + name).isFile());
		JSONObject filing = new FilingDBM(upload).searchItemData(user(), tenant(), filingId).getJSONObject(0);
		// The filing's own row is flagged unsynchronised as well.
		assertEquals("false", filing.getString("is_syncronized"));

		upload = openFromFiling();
		offline();
		// borrado.pdf is never written, so the save fails and the "Error saving file." toast is
		// shown, but the screen still finishes.
		pick(upload, Uri.fromFile(new File(context().getCacheDir(), "borrado.pdf")));
		waitForFinish(upload);
		assertTrue(ShadowToast.showedToast("Error saving file."));
	}

	/** Opens a filing of the server in ShowFilling, as the searches do, and presses its upload button. */
	private UploadDocuments openFromFiling() throws Exception {
		return openFromFiling(null);
	}

	/** The same, with the application server's port changed in what ShowFilling hands on. */
	private UploadDocuments openFromFiling(String appServerPort) throws Exception {
		// Only the first call in a test fills info and filingId; later calls reuse them.
		if (info == null) {
			info = arrayInfo();
			filingId = HttpHandler.httpGetAllFillings(tenant(), user(), info.get(2), info.get(5), info.get(6), info.get(7))
					.getJSONObject(0).getLong("id");
		}
		Intent toShow = new Intent(context(), ShowFilling.class).putStringArrayListExtra("arrayInfo", info)
				.putExtra("idFilling", filingId).putExtra("nameFilling", "radicado");
		final ShowFilling filing = Robolectric.buildActivity(ShowFilling.class, toShow).setup().get();
		// The upload button is pressed only after ShowFilling has loaded the filing's number.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return filing.radicNumber.length() > 0;
			}
		});
		filing.lanzarCargarDocumentos(null);
		Intent next = shadowOf(filing).getNextStartedActivity();
		if (appServerPort != null) {
			// The change is made on a copy, so the cached info keeps the real port for later calls
			// and for the HttpHandler checks.
			ArrayList<String> changed = new ArrayList<String>(info);
			changed.set(6, appServerPort);
			next.putStringArrayListExtra("arrayInfo", changed);
		}
		return Robolectric.buildActivity(UploadDocuments.class, next).setup().get();
	}

	private static void pick(UploadDocuments upload, Uri document) {
		upload.findViewById(R.id.buttonTakePicture).performClick();
		// The chooser is answered with the given URI alone, with no grant flags.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(document));
	}

	private static void waitForFinish(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each test treats the screen calling finish as the end of the upload.
				return activity.isFinishing();
			}
		});
	}

	private static File file(String name) throws Exception {
		File f = new File(context().getCacheDir(), name);
		write(f);
		return f;
	}

	private static void write(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// The file gets non-empty content, for example "contenido de scan.jpg" for scan.jpg.
		out.write(("contenido de " + f.getName()).getBytes("UTF-8"));
		out.close();
	}

	private long user() {
		// Index 0 of info, parsed as a long.
		return Long.parseLong(info.get(0));
	}

	private long tenant() {
		// Index 1 of info, parsed as a long.
		return Long.parseLong(info.get(1));
	}
}
