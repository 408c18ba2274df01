/*
 * Records one microphone clip into the path given in the "filePath" extra and lets the user play
 * it back. It then finishes with RESULT_OK to keep the file, or RESULT_CANCELED after trying to
 * delete it. A countdown of "maxRecorderTime" minutes limits recording and ends in stop. Button
 * enable states move the screen through recording, stopped and playback phases. The recorder is
 * configured once in onCreate and released in stop, while each play builds a fresh MediaPlayer and
 * uses isPaused and resumePosition to continue after a pause. Back and onDestroy both tear down
 * the timer, the recorder and the player.
 */
package co.com.cyleno.android.utils.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.bpms.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The countdown's String.format uses the default locale, which the suppressed lint check flags.
 */
@SuppressLint("DefaultLocale")
public class AudioCapture extends Activity {

	/**
	 * Set up in onCreate, then released and set to null in stop; back and onDestroy treat null as
	 * already released.
	 */
	private MediaRecorder myRecorder;
	/**
	 * Replaced on every play and set to null by stopPlay.
	 */
	private MediaPlayer myPlayer;
	private String outputFile = null;
	private Button startBtn;
	private Button stopBtn;
	private Button playBtn;
	private Button stopPlayBtn;
	private Button pausePlayBtn;
	private Button saveRecordingBtn;
	private Button deleteRecordingBtn;
	private TextView textCount;
	private CountDownTimer countDownTimer;

	/**
	 * Set by pausePlay and cleared by the next play, which seeks to resumePosition, in
	 * milliseconds.
	 */
	private boolean isPaused = false;
	private int resumePosition = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_capture);

		Bundle extras = getIntent().getExtras();
		String filePath = extras.getString("filePath");
		// In minutes; getLong gives 0 when the extra is absent.
		final long maxRecorderTime = extras.getLong("maxRecorderTime");

		this.textCount = (TextView) findViewById(R.id.textViewCountShow);

		outputFile = filePath;
		// MediaRecorder needs the source, then the output format, then the encoder and file set
		// before prepare, which start calls.
		myRecorder = new MediaRecorder();
		myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		myRecorder.setOutputFile(outputFile);

		startBtn = (Button) findViewById(R.id.start);
		startBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				final View currentView = v;
				// Counts down maxRecorderTime minutes in one-second ticks, so a value of 2 gives
				// 120000 ms; the timer starts just before the recorder.
				countDownTimer = new CountDownTimer(
						TimeUnit.SECONDS.toMillis(maxRecorderTime*60), 1000) {
					public void onTick(long millisUntilFinished) {

						// Shows the remaining time as MM:SS. With 95000 ms left, 95 s gives 1
						// minute and 35 seconds, shown as "01:35"; days and hours are not
						// displayed.
						long elapsedDays = millisUntilFinished / 1000 / 86400;
						long elapsedHours = (millisUntilFinished / 1000 - (86400 * elapsedDays)) / 3600;
						long elapsedMinutes = (millisUntilFinished / 1000 - (86400 * elapsedDays) - (elapsedHours * 3600)) / 60;
						long elapsedSeconds = (millisUntilFinished / 1000) % 60;

						String Minutes = String.format("%02d", elapsedMinutes);
						String Seconds = String.format("%02d", elapsedSeconds);
						textCount.setText(Minutes + ":" + Seconds);
					}

					public void onFinish() {

						stop(currentView);

					}
				}.start();

				start(v);

			}
		});

		stopBtn = (Button) findViewById(R.id.stop);
		stopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Cancelling first keeps onFinish from running stop a second time.
				countDownTimer.cancel();

				stop(v);
			}
		});

		playBtn = (Button) findViewById(R.id.play);
		playBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				play(v);
			}
		});

		pausePlayBtn = (Button) findViewById(R.id.pausePlay);
		pausePlayBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pausePlay(v);
			}
		});

		stopPlayBtn = (Button) findViewById(R.id.stopPlay);
		stopPlayBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopPlay(v);
			}
		});

		saveRecordingBtn = (Button) findViewById(R.id.buttonSaveRecording);
		saveRecordingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releases any player holding the file before the activity finishes.
				stopPlay(v);
				saveRecording(v);
			}
		});

		deleteRecordingBtn = (Button) findViewById(R.id.buttonDeleteRecording);
		deleteRecordingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlay(v);
				deleteRecording(v);
			}
		});

	}

	/**
	 * Failures in prepare or start are only printed, so the buttons switch to the recording state
	 * even when the recorder did not start.
	 */
	public void start(View view) {
		
		try {
			
			myRecorder.prepare();
			myRecorder.start();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		startBtn.setEnabled(false);
		startBtn.setBackgroundResource(R.drawable.start_off);
		stopBtn.setEnabled(true);
		stopBtn.setBackgroundResource(R.drawable.stop_on);
		saveRecordingBtn.setEnabled(false);
		deleteRecordingBtn.setEnabled(false);
		playBtn.setEnabled(false);
		playBtn.setBackgroundResource(R.drawable.play_off);
		pausePlayBtn.setEnabled(false);
		pausePlayBtn.setBackgroundResource(R.drawable.pause_play_off);
		stopPlayBtn.setEnabled(false);
		stopPlayBtn.setBackgroundResource(R.drawable.stop_play_off);
	}

	/**
	 * stop throws IllegalStateException when recording never started; release is then skipped and
	 * the recorder stays non-null for onDestroy.
	 */
	public void stop(View view) {
		
		try {
		
			myRecorder.stop();
			myRecorder.release();
			myRecorder = null;
	
			stopBtn.setEnabled(false);
			stopBtn.setBackgroundResource(R.drawable.stop_off);
			playBtn.setEnabled(true);
			playBtn.setBackgroundResource(R.drawable.play_on);
			saveRecordingBtn.setEnabled(true);
			deleteRecordingBtn.setEnabled(true);
			
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (RuntimeException e) {
			
			e.printStackTrace();
		}
		
	}

	/**
	 * Builds and prepares a new player on the recorded file each time; after a pause it seeks to
	 * resumePosition before starting.
	 */
	public void play(View view) {
		try {

			myPlayer = new MediaPlayer();
			myPlayer.setDataSource(outputFile);
			myPlayer.prepare();

			if (isPaused) {
				myPlayer.seekTo(resumePosition);
				myPlayer.start();
				isPaused = false;
			}
				
			myPlayer.start();

			playBtn.setEnabled(false);
			playBtn.setBackgroundResource(R.drawable.play_off);
			pausePlayBtn.setEnabled(true);
			pausePlayBtn.setBackgroundResource(R.drawable.pause_play_on);
			stopPlayBtn.setEnabled(true);
			stopPlayBtn.setBackgroundResource(R.drawable.stop_play_on);

			// On completion the buttons return to the idle playback state, while the player stays
			// allocated until stopPlay or teardown.
			myPlayer.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {

					playBtn.setEnabled(true);
					playBtn.setBackgroundResource(R.drawable.play_on);
					pausePlayBtn.setEnabled(false);
					pausePlayBtn.setBackgroundResource(R.drawable.pause_play_off);
					stopPlayBtn.setEnabled(false);
					stopPlayBtn.setBackgroundResource(R.drawable.stop_play_off);

					Toast.makeText(getApplicationContext(),
							"Finaliza reproduccion de audio...",
							Toast.LENGTH_SHORT).show();
				}
				

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Remembers the position so the next play resumes there; stop-playback is disabled while
	 * paused.
	 */
	public void pausePlay(View view) {

		try {
			
			if (myPlayer != null) {
				
				myPlayer.pause();
				
				playBtn.setEnabled(true);
				playBtn.setBackgroundResource(R.drawable.play_on);
				pausePlayBtn.setEnabled(false);
				pausePlayBtn.setBackgroundResource(R.drawable.pause_play_off);
				stopPlayBtn.setEnabled(false);
				stopPlayBtn.setBackgroundResource(R.drawable.stop_play_off);
				
				isPaused = true;
				resumePosition = myPlayer.getCurrentPosition();
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when no player exists; after release, later calls, back and onDestroy skip the
	 * player.
	 */
	public void stopPlay(View view) {

		try {
			
			if (myPlayer != null) {
				
				myPlayer.stop();
				myPlayer.release();
				myPlayer = null;
				
				playBtn.setEnabled(true);
				playBtn.setBackgroundResource(R.drawable.play_on);
				pausePlayBtn.setEnabled(false);
				pausePlayBtn.setBackgroundResource(R.drawable.pause_play_off);
				stopPlayBtn.setEnabled(false);
				stopPlayBtn.setBackgroundResource(R.drawable.stop_play_off);
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * The result carries no data; the recording stays at the "filePath" location.
	 */
	public void saveRecording(View view) {

		Intent i = new Intent();
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	/**
	 * Finishes with RESULT_CANCELED whether or not the delete succeeded.
	 */
	public void deleteRecording(View view) {
		
		File file = new File(outputFile);
		
		if (file.delete()) {
			
			Intent i = new Intent();
			setResult(Activity.RESULT_CANCELED, i);
			finish();
			
		} else {
			
			Intent i = new Intent();
			setResult(Activity.RESULT_CANCELED, i);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// A recording in progress is stopped and its recorder released before its file is deleted.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (myRecorder != null) {
			stop(null);
		}

		if ( myPlayer != null) {
			// stop throws on a player that never got prepared; release is valid in any state.
			try {
				myPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			myPlayer.release();
		}
		
		// The file is discarded and the result is RESULT_CANCELED either way; finish is called
		// directly rather than super.onBackPressed.
		File file = new File(outputFile);

		if (file.delete()) {
			
			Intent i = new Intent();
			setResult(Activity.RESULT_CANCELED, i);
			
		} else {
			
			Intent i = new Intent();
			setResult(Activity.RESULT_CANCELED, i);
		}
		
		finish();
	}

	/**
	 * Leaving without back (a rotation, or the system closing the screen) also stops the countdown
	 * and releases the recorder and the player.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (myRecorder != null) {
			// release is valid in any recorder or player state, so no stop call is needed first.
			myRecorder.release();
		}
		if (myPlayer != null) {
			myPlayer.release();
		}
	}
	
}
