/*
 * Robolectric tests of the files page of TaskTabs, the second page of its pager, run against the
 * test server of ServerTestBase. Tests open a task for a seeded token and find FileBPMS rows in
 * the page's ListView by name. They drive the screens the page starts (camera, recorder, player,
 * chooser, viewers) by building each one from its started intent and handing results back with
 * receiveResult. Quick-list entries are written straight into shared preferences before a task is
 * opened. The static connection type is reset before each test, so runs do not see each other's
 * network state.
 */
package co.com.cyleno.android.userTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.imagesview.FilingImagesView;
import co.com.cyleno.android.utils.Connectivity;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.audio.AudioCapture;
import co.com.cyleno.android.utils.audio.AudioPlay;
import co.com.cyleno.android.utils.camera.AndroidCameraExample;
import co.com.cyleno.android.utils.models.FileBPMS;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class TaskFilesFragmentTest extends ServerTestBase {

	/** Token of the seed's credit request, whose filing holds a PDF, an image and an audio file. */
	static final long CREDIT_TOKEN = 4001;
	/** Token of the seed's hiring process, which has no files yet. */
	static final long NEW_TOKEN = 4003;

	/**
	 * This is the session list from arrayInfo(), filled again before each test. Entries 5, 6 and 8
	 * to 10 feed the server calls and download URLs below.
	 */
	ArrayList<String> info;

	@Before
	public void session() throws Exception {
		info = arrayInfo();
		// the last mobile network type is kept across screens; a fresh start has none
		Field type = Connectivity.class.getDeclaredField("connectionType");
		type.setAccessible(true);
		type.set(null, "0");
	}

	/** TaskTabs as TaskInstances opens it, with its files page built. */
	TaskTabs openTask(long tokenId) throws Exception {
		Intent i = new Intent(context(), TaskTabs.class);
		i.putStringArrayListExtra("arrayInfo", info);
		i.putExtra("taskIntanceId", 4102L);
		i.putExtra("taskFormId", 0L);
		i.putExtra("tokenId", tokenId);
		i.putExtra("deployId", 300L);
		i.putExtra("taskId", 302L);
		i.putExtra("processStatus", "1");
		i.putExtra("parentInfo", new Bundle());
		// setup() takes the screen through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(TaskTabs.class, i).setup().get();
	}

	static TaskFilesFragment files(TaskTabs tabs) {
		// The tag follows the pattern FragmentPagerAdapter gives its pages,
		// "android:switcher:<pager id>:<position>", so position 1 finds the files page.
		return (TaskFilesFragment) tabs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
	}

	static ListView list(TaskTabs tabs) {
		return (ListView) files(tabs).getView().findViewById(R.id.listViewTaskFiles);
	}

	static int position(TaskTabs tabs, String name) {
		ListView list = list(tabs);
		// This is a linear scan by exact name, and the first of any duplicate names wins. The
		// adapter check makes a page not yet filled answer -1 instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (((FileBPMS) list.getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public static FileBPMS file(TaskTabs tabs, String name) {
		int i = position(tabs, name);
		// The result is null when no row has the name; tests rely on that to wait for a row or to
		// confirm it was removed.
		return i < 0 ? null : (FileBPMS) list(tabs).getAdapter().getItem(i);
	}

	static int icon(TaskTabs tabs, String name) {
		ListView list = list(tabs);
		// The row is built fresh from the adapter, so this also works for rows off screen. The
		// name must be listed, since -1 is not a row.
		View row = list.getAdapter().getView(position(tabs, name), null, list);
		// Robolectric records the resource a drawable came from, so icons are compared by resource
		// id.
		return shadowOf(((ImageView) row.findViewById(R.id.imageViewTaskFileIcon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTheTokenFilesWithTheMessage() throws Exception {
		TaskTabs tabs = openTask(CREDIT_TOKEN);
		// The credit token has three rows, one per file kind, each with its kind's synchronised
		// icon.
		assertEquals(3, list(tabs).getAdapter().getCount());
		assertEquals(R.drawable.pdf_icon, icon(tabs, "solicitud_ruiz.pdf"));
		assertEquals(R.drawable.img_icon, icon(tabs, "foto_cliente.png"));
		assertEquals(R.drawable.audio_icon, icon(tabs, "nota_voz.mp3"));

		View messageButton = files(tabs).getView().findViewById(R.id.buttonShowTaskFileMessage);
		// For this token the button carries info_on, and the tap starts TaskFileMessage, which is
		// built from that intent to read the text.
		assertEquals(R.drawable.info_on, shadowOf(messageButton.getBackground()).getCreatedFromResId());
		messageButton.performClick();
		Intent message = shadowOf(tabs).getNextStartedActivity();
		TaskFileMessage shown = Robolectric.buildActivity(TaskFileMessage.class, message).setup().get();
		assertEquals("Revise los soportes del cliente",
				((TextView) shown.findViewById(R.id.textViewTaskFileMessage)).getText().toString());
	}

	/** The quick document-type list, stored as QuickListDocType and SaveQuickDocType store it: a photo and an audio entry. */
	public static void quickList() throws Exception {
		// In the tests below, entry 0 (option "1") leads to the camera and entry 1 (option "10")
		// to the recorder.
		JSONArray list = new JSONArray().put(entry(1, "Foto del cliente", "FOT", "1", "Camara SF_SC_MNR"))
				.put(entry(2, "Nota de voz", "AUD", "10", "Audio 3 minutos"));
		context().getSharedPreferences("quick_doc_type_list", Context.MODE_PRIVATE).edit()
				.putString("quick_doc_type_list", list.toString()).commit();
		// The two flags live in their own preferences file. commit() writes synchronously, so
		// screens opened afterwards read the new values.
		context().getSharedPreferences("is_active_quick_doc_type_list", Context.MODE_PRIVATE).edit()
				.putBoolean("is_first_time_quick_doc_type_list", false).putBoolean("is_active_quick_doc_type_list", true)
				.commit();
	}

	static JSONObject entry(long id, String name, String shortName, String option, String optionName) throws Exception {
		// All entries share user 7, tenant 1, document type instance 121 and location 5. Callers
		// vary only the id, the names, the option and, by a later put, active.
		return new JSONObject().put("id", id).put("user", 7).put("tenant", 1).put("name", name).put("short_name", shortName)
				.put("active", true).put("doc_type_inst_id", 121L).put("location_id", 5L)
				.put("doc_type_name", "Solicitud de credito").put("multimedia_option", option)
				.put("multimedia_option_name", optionName);
	}

	/** Presses a button of the files page and picks an entry of the quick list; answers the screen started for a result. */
	public static Intent pick(TaskTabs tabs, int button, int position) {
		// The button opens the quick-list dialog, and performItemClick passes the position as the
		// row id too.
		files(tabs).getView().findViewById(button).performClick();
		ListView entries = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewQuickDocTypeList);
		entries.performItemClick(null, position, position);
		// The same start is also listed among plain started activities. It is drained here so that
		// later getNextStartedActivity checks see only starts that follow.
		shadowOf(tabs).getNextStartedActivity();
		return shadowOf(tabs).getNextStartedActivityForResult().intent;
	}

	/** Takes a photo in AndroidCameraExample, opened from the quick list, and hands its result to the files page. */
	static String takePhoto(TaskTabs tabs) {
		Camera.CameraInfo back = new Camera.CameraInfo();
		// ShadowCamera lists only registered cameras. A default CameraInfo at id 0 gives the
		// camera screen a back-facing camera to open.
		ShadowCamera.addCameraInfo(0, back);
		Intent intent = pick(tabs, R.id.buttonTakePictureTask, 0);
		assertEquals(AndroidCameraExample.class.getName(), intent.getComponent().getClassName());
		AndroidCameraExample camera = Robolectric.buildActivity(AndroidCameraExample.class, intent).setup().get();
		camera.findViewById(R.id.button_capture).performClick();
		camera.findViewById(R.id.buttonTakePhotoOK).performClick();
		// The capture button takes the picture and OK ends the screen; its RESULT_OK is checked
		// before the result is delivered.
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		shadowOf(tabs).receiveResult(intent, Activity.RESULT_OK, new Intent());
		// The result reaches the files page through TaskTabs. Idling the main looper runs whatever
		// that posts before the caller looks at the list.
		shadowOf(Looper.getMainLooper()).idle();
		// The photo path travels in the request intent, so the file name comes from what the page
		// asked for, not from the empty result.
		return new File(intent.getStringExtra("photoPath")).getName();
	}

	@Test
	public void aPhotoOnWifiIsUploadedAndListedSynchronised() throws Exception {
		quickList();
		wifi();
		final TaskTabs tabs = openTask(NEW_TOKEN);
		final String name = takePhoto(tabs);
		// The upload completes asynchronously, so the test waits until the row exists and reports
		// it synchronised. On wifi the row then shows the plain image icon.
		waitFor(() -> file(tabs, name) != null && file(tabs, name).isSynchronized());
		assertEquals(R.drawable.img_icon, icon(tabs, name));
	}

	@Test
	public void photosOnASlowNetworkAreKeptLocalOpenFromTheirCopyAndALongPressDeletesTheChosenOne() throws Exception {
		quickList();
		// With no wifi() here and the type reset to "0", the photos stay local and unsynchronised,
		// with the unsync icon.
		TaskTabs tabs = openTask(NEW_TOKEN);
		String first = takePhoto(tabs);
		String second = takePhoto(tabs);
		assertFalse(file(tabs, first).isSynchronized());
		assertEquals(R.drawable.img_icon_unsync, icon(tabs, first));
		// An unsynchronised image opens from its local path, not from the server URL that
		// eachKindOfFileOpensItsViewer checks.
		assertEquals(file(tabs, first).getPath(), open(tabs, first).getStringExtra("image_path"));

		// The test deletes whichever photo is listed first and then checks that the other's file
		// survives. This shows the delete follows the pressed row, whatever order the list uses.
		String name = position(tabs, first) < position(tabs, second) ? first : second;
		String kept = name.equals(first) ? second : first;
		File photo = new File(file(tabs, name).getPath());
		assertTrue(photo.exists());
		longPress(list(tabs), position(tabs, name));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button confirms the delete, and idling runs the work it posts; afterwards
		// both the row and the local file are gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(file(tabs, name));
		assertFalse(photo.exists());
		assertTrue(new File(file(tabs, kept).getPath()).exists());
	}

	@Test
	public void aRecordingIsSavedAndListed() throws Exception {
		quickList();
		TaskTabs tabs = openTask(NEW_TOKEN);
		Intent intent = pick(tabs, R.id.buttonTakePictureTask, 1);
		assertEquals(AudioCapture.class.getName(), intent.getComponent().getClassName());
		AudioCapture capture = Robolectric.buildActivity(AudioCapture.class, intent).setup().get();
		// Stop is disabled before recording starts.
		assertFalse(capture.findViewById(R.id.stop).isEnabled());
		capture.findViewById(R.id.start).performClick();
		capture.findViewById(R.id.stop).performClick();
		capture.findViewById(R.id.buttonSaveRecording).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(tabs).receiveResult(intent, Activity.RESULT_OK, new Intent());
		String name = new File(intent.getStringExtra("filePath")).getName();
		// As with photos, the recording's path comes from the request intent. Without wifi its row
		// shows the unsynchronised audio icon.
		assertEquals(R.drawable.audio_icon_unsync, icon(tabs, name));
	}

	/** The value of a private field of a screen, such as its player or recorder. */
	static Object field(Object screen, String name) throws Exception {
		// getDeclaredField looks only at the screen's own class, so an inherited field is not
		// found.
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(screen);
	}

	@Test
	public void backOrARotationWhileRecordingStopsTheRecorderAndTheCountdown() throws Exception {
		quickList();
		TaskTabs tabs = openTask(NEW_TOKEN);
		Intent intent = pick(tabs, R.id.buttonTakePictureTask, 1);
		// The same scenario runs twice on fresh screens built from one intent: once ending with
		// back and once with a recreate.
		for (boolean back : new boolean[] { true, false }) {
			ActivityController<AudioCapture> controller = Robolectric.buildActivity(AudioCapture.class, intent).setup();
			AudioCapture capture = controller.get();
			capture.findViewById(R.id.start).performClick();
			// The recorder is read while this instance is live, because recreate replaces the
			// instance and this recorder is checked afterwards.
			MediaRecorder recorder = (MediaRecorder) field(capture, "myRecorder");
			// Two seconds of recording let the countdown move before the screen goes away.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			if (back) {
				capture.onBackPressed();
			} else {
				controller.recreate();
			}
			// After a recreate, capture still refers to the first instance, so this reads the
			// countdown of the screen that was left. It must not change over five more seconds.
			TextView count = capture.findViewById(R.id.textViewCountShow);
			String shown = count.getText().toString();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(shown, count.getText().toString());
			// The left screen's recorder must end released, not merely stopped.
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		}
	}

	@Test
	public void anAudioIsDownloadedOnceAndARotationReleasesItsPlayer() throws Exception {
		wifi();
		TaskTabs tabs = openTask(CREDIT_TOKEN);
		Intent intent = open(tabs, "nota_voz.mp3");
		File copy = new File(Environment.getExternalStorageDirectory(), "bpmsfiles/nota_voz.mp3");
		// This registers a 95000 ms duration for the copy in bpmsfiles so that the shadow player
		// can prepare it. The seek bar max reaching 95000 then shows the player was prepared from
		// that copy.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(copy.getPath())),
				new ShadowMediaPlayer.MediaInfo(95000, 0));
		ActivityController<AudioPlay> controller = Robolectric.buildActivity(AudioPlay.class, intent).setup();
		final SeekBar bar = controller.get().findViewById(R.id.seekBarAudioProgress);
		waitFor(() -> bar.getMax() == 95000);
		// Exactly one stored document row exists for filing 1005 under this name after the
		// download.
		assertEquals(1, new FilingDocumentDBM(context()).searchItem(intent.getLongExtra("user_id", 0),
				intent.getLongExtra("tenant_id", 0), 1005, "nota_voz.mp3").length());

		controller.get().findViewById(R.id.buttonPlayAudio).performClick();
		// The player is read before the recreate, so it belongs to the first instance.
		MediaPlayer player = (MediaPlayer) field(controller.get(), "mediaPlayer");
		assertTrue(player.isPlaying());
		controller.recreate();
		// The old player ends in END, meaning released, and the new instance has prepared its own
		// player from the same copy.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(95000, ((MediaPlayer) field(controller.get(), "mediaPlayer")).getDuration());
	}

	@Test
	public void aDownloadCutShortShowsAnErrorAndKeepsNoCopy() throws Exception {
		wifi();
		// Port 0 lets the system choose a free port, which is read back through getLocalPort.
		final ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket client = server.accept()) {
				OutputStream out = client.getOutputStream();
				// The chunk header "400" announces 0x400 = 1024 bytes, but only 3 follow before
				// the socket closes, so the body ends short of what it promised.
				out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nID3".getBytes());
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// The filePath extra is replaced with this server's URL, so the download reaches it and
		// not the test server.
		Intent intent = open(openTask(CREDIT_TOKEN), "nota_voz.mp3")
				.putExtra("filePath", "http://127.0.0.1:" + server.getLocalPort() + "/nota_voz.mp3");
		Robolectric.buildActivity(AudioPlay.class, intent).setup();
		waitFor(() -> "Error descargando archivo.".equals(ShadowToast.getTextOfLatestToast()));
		// The cut download must leave no copy at the path the player reads from.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "bpmsfiles/nota_voz.mp3").exists());
		server.close();
	}

	/** Answers the next download from server with a short file. */
	static void answer(ServerSocket server) throws Exception {
		try (Socket client = server.accept()) {
			BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
			// Request headers are read up to the blank line that ends them before the answer is
			// written.
			while (!request.readLine().isEmpty()) {
			}
			// Content-Length matches the three body bytes, so the client sees a complete download.
			client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nID3".getBytes());
		}
	}

	@Test
	public void aRotationDuringADownloadBindsThePlayerOnTheNewScreenOnly() throws Exception {
		wifi();
		ServerSocket server = new ServerSocket(0);
		// Each accept in answer() throws after 10 s, so the test fails if fewer requests arrive
		// than answers are sent.
		server.setSoTimeout(10000);
		Intent intent = open(openTask(CREDIT_TOKEN), "nota_voz.mp3")
				.putExtra("filePath", "http://127.0.0.1:" + server.getLocalPort() + "/nota_voz.mp3");
		File copy = new File(Environment.getExternalStorageDirectory(), "bpmsfiles/nota_voz.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(copy.getPath())),
				new ShadowMediaPlayer.MediaInfo(95000, 0));
		ActivityController<AudioPlay> controller = Robolectric.buildActivity(AudioPlay.class, intent).setup();
		AudioPlay rotated = controller.get();
		// No answer is sent until both the first screen and its recreated replacement are up.
		controller.recreate();
		// Two requests are answered, one from the first screen and one from the recreated one, in
		// the order they connect.
		answer(server);
		answer(server);
		final SeekBar bar = controller.get().findViewById(R.id.seekBarAudioProgress);
		waitFor(() -> bar.getMax() == 95000);
		// The first instance must not have bound a player to the finished download.
		assertNull(field(rotated, "mediaPlayer"));
		server.close();
	}

	static Intent open(TaskTabs tabs, String name) {
		ListView list = list(tabs);
		int i = position(tabs, name);
		// getView builds the row so the click carries a real view, and the adapter id is passed as
		// the item id. The intent is read at once, so this only suits viewers that start
		// synchronously.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		return shadowOf(tabs).getNextStartedActivity();
	}

	@Test
	public void eachKindOfFileOpensItsViewer() throws Exception {
		final TaskTabs tabs = openTask(CREDIT_TOKEN);
		// The server URL is info entries 8, 9 and 10 joined, then the download handler, then the
		// file's stored path.
		String download = info.get(8) + info.get(9) + info.get(10) + "/DownloadHandler?file=";

		Intent image = open(tabs, "foto_cliente.png");
		assertEquals(FilingImagesView.class.getName(), image.getComponent().getClassName());
		assertEquals(download + file(tabs, "foto_cliente.png").getPath(), image.getStringExtra("image_path"));

		Intent audio = open(tabs, "nota_voz.mp3");
		assertEquals(AudioPlay.class.getName(), audio.getComponent().getClassName());
		assertEquals(download + file(tabs, "nota_voz.mp3").getPath(), audio.getStringExtra("filePath"));
		// 1005 is the same filing id that anAudioIsDownloadedOnce uses to look up the stored copy.
		assertEquals(1005, audio.getLongExtra("filing_id", 0));

		// the download runs in the background and hands the file on when it is stored
		ListView list = list(tabs);
		int i = position(tabs, "solicitud_ruiz.pdf");
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		// Unlike images and audio, the PDF intent starts only once the download is stored, so it
		// is awaited rather than read at once.
		Intent pdf = waitForStarted(tabs);
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		// The ACTION_VIEW data points at the local copy, which must be non-empty.
		File copy = new File(pdf.getData().getPath());
		assertEquals("solicitud_ruiz.pdf", copy.getName());
		assertTrue(copy.length() > 0);
		// the copy is kept under the tapped file's filing, so a second tap opens it at once
		assertEquals(copy.getPath(), open(tabs, "solicitud_ruiz.pdf").getData().getPath());
	}

	@Test
	public void offlineTheLastListOfTheTokenIsShown() throws Exception {
		// The first open, made online, stores the token's list locally; the second, made offline,
		// must show it from there.
		openTask(CREDIT_TOKEN);
		offline();
		TaskTabs tabs = openTask(CREDIT_TOKEN);
		assertEquals(3, list(tabs).getAdapter().getCount());
		// Stored rows keep the synchronised flag they had online.
		assertTrue(file(tabs, "nota_voz.mp3").isSynchronized());
	}

	@Test
	public void theReportIsFiledInTheFilingAndARefreshListsIt() throws Exception {
		TaskTabs tabs = openTask(CREDIT_TOKEN);
		// A report is filed for filing 1005 directly through the web service, outside the screen.
		JSONObject answer = HttpHandler.wsGeneratePDF(info.get(5), info.get(6), "LIB", "77", "asesor@example.com",
				"pagare", "1005", "12", "3030", "CC", "Ruiz", "1010", "CC", "Perez", "", "", "", "", "", "", "", "", "");
		assertTrue(answer.getBoolean("valid"));
		// The open page does not list the report until it is refreshed.
		assertNull(file(tabs, "reporte_pagare.pdf"));

		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1);
		// The files page is made current before the refresh item is clicked. The reloaded list
		// then holds the report under filing 1005, at the path the service answered.
		shadowOf(tabs).clickMenuItem(R.id.updateTaskFiles);
		FileBPMS report = file(tabs, "reporte_pagare.pdf");
		assertEquals(1005, report.getfiling());
		assertEquals(answer.getString("path"), report.getPath());
	}

	/** Presses the row down for a long press, then lifts the finger, as a user does. */
	static void longPress(ListView list, int position) {
		// Pending layout and messages settle first, so the row is at its final place before it is
		// touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// ListView keeps child views only for visible rows, so the adapter position is shifted by
		// the first visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The touch lands at the row's centre in list coordinates.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding past the long-press timeout, for example 700 ms for a 500 ms timeout, fires the
		// long press before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The lift and a last idle complete the gesture and run what it posts, such as the
		// confirmation dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void aPickedFileIsUploadedAndALongPressDeletesItOnly() throws Exception {
		quickList();
		final TaskTabs tabs = openTask(NEW_TOKEN);
		Intent chooser = pick(tabs, R.id.buttonUploadFileTask, 0);
		// The upload button starts a chooser, not a fixed screen.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The '&' in the name checks that a URL-reserved character survives the upload and listing
		// unchanged.
		File picked = new File(context().getCacheDir(), "acta&anexo.jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> file(tabs, "acta&anexo.jpg") != null && file(tabs, "acta&anexo.jpg").isSynchronized());
		assertEquals(R.drawable.img_icon, icon(tabs, "acta&anexo.jpg"));

		longPress(list(tabs), position(tabs, "acta&anexo.jpg"));
		// A long press must not also open the file.
		assertNull(shadowOf(tabs).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(file(tabs, "acta&anexo.jpg"));
		// Deleting the only file leaves the list empty.
		assertEquals(0, list(tabs).getAdapter().getCount());
	}

	@Test
	public void pickedFilesAreReadWhateverTheGrantsAndOnesWithoutPathOrExtensionAreRefused() throws Exception {
		quickList();
		final TaskTabs tabs = openTask(NEW_TOKEN);
		Intent chooser = pick(tabs, R.id.buttonUploadFileTask, 0);
		// A content URI that gives no file path is refused with the cancel-load message.
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/document/7")));
		assertEquals(context().getString(R.string.cancel_load_file), ShadowToast.getTextOfLatestToast());

		File noExtension = new File(context().getCacheDir(), "acta");
		Files.write(noExtension.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(noExtension)));
		// A file without an extension is refused with a message of its own.
		assertEquals("No se reconoce extension de archivo.", ShadowToast.getTextOfLatestToast());

		File picked = new File(context().getCacheDir(), "recibo.jpg");
		Files.write(picked.toPath(), new byte[] { 1, 2, 3, 4 });
		// With both grant flags set, the file is still read and listed.
		shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		waitFor(() -> file(tabs, "recibo.jpg") != null);
	}

	@Test
	public void anInactiveTypeOpensNoPickerAfterAnActiveOne() throws Exception {
		quickList();
		SharedPreferences prefs = context().getSharedPreferences("quick_doc_type_list", Context.MODE_PRIVATE);
		JSONArray list = new JSONArray(prefs.getString("quick_doc_type_list", ""))
				.put(entry(3, "Acta anterior", "ACT", "1", "Camara SF_SC_MNR").put("active", false));
		prefs.edit().putString("quick_doc_type_list", list.toString()).commit();
		TaskTabs tabs = openTask(NEW_TOKEN);
		// An active entry is picked first, and pick drains that start, so the later null check
		// sees only what the inactive choice starts.
		pick(tabs, R.id.buttonUploadFileTask, 0);

		files(tabs).getView().findViewById(R.id.buttonUploadFileTask).performClick();
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewQuickDocTypeList)).performItemClick(null, 2, 2);
		assertEquals("Tipo documental inactivo.", ShadowToast.getTextOfLatestToast());
		// Choosing the inactive entry shows the toast and starts no screen.
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}
}
