package co.com.cyleno.android.utils.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.utils.Connectivity;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one audio document from the local bpmsfiles copy when one exists, and otherwise downloads
 * it from pathFile when the connection allows.
 */
@SuppressLint("ClickableViewAccessibility")
public class AudioPlay extends Activity {

	String pathFile = "";
	long userId = 0;
	long tenantId = 0;
	long filingId = 0;
	String fileName = "";
	String audioFilePath = "";
	Button buttonPlayStop;
	SeekBar seekBar;
	MediaPlayer mediaPlayer;
	FilingDocumentDBM filingDocumentDBM;
	Utils util;
	Connectivity connectivity;
	Context context;
	Handler handler = new Handler();
	/**
	 * isPaused drives the play/pause toggle. isFinished marks a completed track so the bar rewinds
	 * once. isStop ends progress polling after the player is released.
	 */
	boolean isPaused = true, isFinished = false, isStop = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_play);
		
		// Lets this thread open network connections without a StrictMode violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

				
		connectivity = new Connectivity();
		filingDocumentDBM = new FilingDocumentDBM(this);
		util = new Utils();
		context = this;

		// Expects the extras filePath, user_id, tenant_id and filing_id.
		Bundle extras = getIntent().getExtras();
		pathFile = extras.getString("filePath");
		userId = extras.getLong("user_id");
		tenantId = extras.getLong("tenant_id");
		filingId = extras.getLong("filing_id");

		// Downloads and cached copies both live in bpmsfiles on external storage, so the folder is
		// created before anything is written there.
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/bpmsfiles");

		if (f.isDirectory() == false) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/bpmsfiles/");
			dir.mkdirs();
		}

		// pathFile may use backslashes: "C:\docs\a.mp3" gives "a.mp3". Otherwise File.getName
		// takes the part after the last "/".
		int index = pathFile.lastIndexOf("\\");

		if (index != -1) {
			fileName = pathFile.substring(index + 1);
		} 
		else{
			fileName = new File(pathFile).getName();
		}

		TextView title = (TextView) findViewById(R.id.textViewAudioName);
		title.setText(fileName);

		JSONArray result = new JSONArray();
		JSONArray result2 = new JSONArray();

		// The document is looked up both by file name and by BPMS name. A single BPMS-name match
		// replaces the file-name result.
		result = filingDocumentDBM.searchItem(userId, tenantId, filingId,fileName);

		result2 = filingDocumentDBM.searchItemByBPMSName(userId, tenantId,filingId, fileName);

		if (result2.length() == 1) {
			result = result2;
		}

		/**
		 * Condiciones para acceder a internet: si tiene conexion rapida y el
		 * tipo de conexion es 10, 15 o 0
		 */

		if (connectivity.isConnectedFast(context)
				&& (Connectivity.getConnectionType().equals("10") || Connectivity
						.getConnectionType().equals("15") || Connectivity
						.getConnectionType().equals("0"))) {

			File file_bpms_connect = new File(Environment
					.getExternalStorageDirectory()
					+ "/bpmsfiles/"
					+ fileName);

			// A cached copy is played directly, even when the device is online.
			if (file_bpms_connect.exists()) {
				
				audioFilePath = file_bpms_connect.getPath();
				
				initViews();
				// si no existe, descargalo de internet y agregalo a la base de datos
			} else {

				// actualizamos el registro si el result es mayor que cero,
				// si no, lo insertamos
				
				if (result.length() > 0) {

					// The row is written before the download starts: it is updated when the lookup
					// found one and inserted otherwise.
					filingDocumentDBM.update(userId, tenantId,
							util.getFormatDate(), fileName,
							"true", 0, fileName,
							filingId, "image/jpg");

				} else {

					filingDocumentDBM.insert(userId, tenantId,
							util.getFormatDate(), fileName,
							"true", 0, fileName,
							filingId, "image/jpg");

				}

				// llamamos el asyntask
				new LoadingImages().execute();
			}

		} else {
			// sin conexion adecuada se usa el archivo almacenado
			if (result.length() > 0) {
				// When offline, the copy named after pathFile is preferred over the name stored in
				// the first matching row. If neither exists, audioFilePath keeps its previous
				// value.
				JSONObject storedFile = null;
				File file_internal = new File("");

				try {
					storedFile = result.getJSONObject(0);
					file_internal = new File(
							Environment.getExternalStorageDirectory()
									+ "/bpmsfiles/"
									+ storedFile.getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				File file_bpms = new File(Environment.getExternalStorageDirectory()
						+ "/bpmsfiles/"
						+ fileName);

				if (file_bpms.exists()) {
					audioFilePath = file_bpms.getPath();
				} 
				else if (file_internal.exists()) {
					audioFilePath = file_internal.getPath();
				} 

				initViews();
			} else {
				Toast.makeText(AudioPlay.this,
						"Sin documento previo almacenado", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * Downloads pathFile into bpmsfiles under fileName while a cancelable spinner is shown.
	 */
	private class LoadingImages extends AsyncTask<Void, Void, Void> {
		ProgressDialog progDailog = new ProgressDialog(AudioPlay.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Loading...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				URL url = new URL(pathFile);
				HttpURLConnection urlConnection = (HttpURLConnection) (url.openConnection());

				// Only HTTP 200 is saved. Any other code or an IOException plays nothing and
				// writes no row here.
				int rc = urlConnection.getResponseCode();
				if (rc == HttpURLConnection.HTTP_OK) {
					InputStream in = urlConnection.getInputStream();

					File mp3File = new File(
							Environment.getExternalStorageDirectory()
									+ "/bpmsfiles/"
									+ fileName);
					OutputStream out = new FileOutputStream(mp3File);
					// Copies the stream 1024 bytes at a time until read returns -1.
					byte buf[] = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}

					audioFilePath = mp3File.getAbsolutePath();

					out.close();
					urlConnection.disconnect();

					filingDocumentDBM.update(userId, tenantId,
							util.getFormatDate(), fileName,
							"true", 0, fileName,
							filingId, "image/jpg");

				}

			} catch (IOException e) {
				// A download cut short leaves no partial copy to be played later as a cached one.
				new File(Environment.getExternalStorageDirectory() + "/bpmsfiles/" + fileName).delete();
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A screen closed during the download (a rotation, or back) touches neither its dialog
			// nor its views and binds no player; the copy and its row are saved all the same.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			progDailog.dismiss();

			// The views are bound here, on the main thread; audioFilePath is set only by a download
			// that completed.
			if (audioFilePath.length() > 0) {
				initViews();
			} else {
				Toast.makeText(context, "Error descargando archivo.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Builds the player for audioFilePath and binds the controls. Any failure, including a missing
	 * file, only shows a toast.
	 */
	private void initViews() {
		buttonPlayStop = (Button) findViewById(R.id.buttonPlayAudio);
		buttonPlayStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick();
			}
		});

		try {
			mediaPlayer = new MediaPlayer();
			Uri audio = Uri.parse(audioFilePath);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mediaPlayer.setDataSource(context, audio);
		    // prepare() is synchronous, so getDuration below is valid. The bar's max is the length
		    // in milliseconds, e.g. 95000 for 1:35.
		    mediaPlayer.prepare();
		    
			seekBar = (SeekBar) findViewById(R.id.seekBarAudioProgress);
			seekBar.setMax(mediaPlayer.getDuration());
			// Returning false lets the SeekBar still move its own thumb.
			seekBar.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					seekChange(v);
					return false;
				}

			});

			// startPlayProgressUpdater reads these flags on its next run.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					isPaused = true;
					isFinished = true;
				}

			});
		} catch (Exception e) {
			Toast.makeText(context, "Error reproduciendo archivo.",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Re-posts itself every 1000 ms while playing. Once playback stops, it shows the play icon
	 * and, after a completed track, rewinds the bar to 0.
	 */
	public void startPlayProgressUpdater() {

		if (!isStop) {
			seekBar.setProgress(mediaPlayer.getCurrentPosition());

			if (mediaPlayer.isPlaying()) {
				Runnable notification = new Runnable() {
					public void run() {
						startPlayProgressUpdater();
					}
				};
				handler.postDelayed(notification, 1000);
			} else {
				mediaPlayer.pause();

				buttonPlayStop
						.setBackgroundResource(R.drawable.play_on);

				// al terminar la reproduccion se vuelve al inicio
				if (isFinished) {
					isFinished = false;
					seekBar.setProgress(0);
				}
			}

		}
	}

	/**
	 * A seek only takes effect while playing. The bar progress is a position in milliseconds.
	 */
	private void seekChange(View v) {
		if (mediaPlayer.isPlaying()) {
			SeekBar sb = (SeekBar) v;
			mediaPlayer.seekTo(sb.getProgress());

		}
	}

	private void buttonClick() {

		if (isPaused) {
		
			buttonPlayStop
					.setBackgroundResource(R.drawable.pause_play_on);

			// If the player state rejects start, this falls back to pause and isPaused stays true.
			try {
				
				mediaPlayer.start();
				isPaused = false;
				startPlayProgressUpdater();

			} catch (IllegalStateException e) {
				// A player that never got prepared rejects pause as well.
				try {
					mediaPlayer.pause();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			buttonPlayStop
					.setBackgroundResource(R.drawable.play_on);

			mediaPlayer.pause();
			isPaused = true;
		}

	}

	@Override
	public void onBackPressed() {

		// isStop is set before any queued progress update can run (both run on the main thread),
		// so the update never touches the released player.
		if (mediaPlayer != null) {
			// stop throws on a player that never got prepared; release is valid in any state.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
		}
		isStop = true;
		if (seekBar != null) {
			seekBar.destroyDrawingCache();
		}

		finish();
	}

	/**
	 * Leaving without back (a rotation, or the system closing the screen) also releases the player
	 * and ends the progress updates.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop = true;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

}
