/*
 * Runs a one-shot photo capture screen. onCreate reads the extras and wires the buttons; onResume
 * opens the camera and onPause releases it. The preview starts only once the camera is open and
 * the surface exists, from whichever of the two happens last. setUpCamera reapplies size, colour,
 * flash and rotation each time the camera is opened or the flash is toggled. After a picture is
 * written, the capture controls are hidden and accept is shown.
 */
package co.com.cyleno.android.utils.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import co.com.cyleno.bpms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera screen: shows the preview, takes one photo and writes its JPEG to the extra "photoPath".
 * Accept answers RESULT_OK; cancel and back answer RESULT_CANCELED and delete the file. The extras
 * "showFlash" (flash button shown, flash on at start), "withColor" (false takes it in grey) and
 * "cameraResolution" (0 the smallest picture size, -1 the largest, n the n-th from the smallest)
 * set up the camera.
 */
public class AndroidCameraExample extends Activity implements SurfaceHolder.Callback {

	/**
	 * Null whenever the camera is released, between onPause and the next open.
	 */
	private Camera camera;
	/**
	 * Index among Camera.getNumberOfCameras(); the change button cycles it.
	 */
	private int cameraId = 0;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; startPreview needs it because a preview cannot be attached
	 * before the surface exists.
	 */
	private boolean surfaceReady = false;

	private String photoPath;
	private boolean showFlash, withColor, flashOn;
	private int cameraResolution;

	private Button flashBtn;
	private Button okBtn;
	private View buttonsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_main);

		Bundle extras = getIntent().getExtras();
		photoPath = extras.getString("photoPath");
		showFlash = extras.getBoolean("showFlash");
		withColor = extras.getBoolean("withColor");
		// Absent extras read as false and 0, so by default there is no flash, the photo is grey
		// and the smallest size is used.
		cameraResolution = extras.getInt("cameraResolution");
		// The flash starts on exactly when its button is offered.
		flashOn = showFlash;

		holder = ((SurfaceView) findViewById(R.id.camera_preview)).getHolder();
		holder.addCallback(this);
		buttonsLayout = findViewById(R.id.buttonsLayout);

		findViewById(R.id.button_capture).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				takePhoto();
			}
		});

		flashBtn = (Button) findViewById(R.id.buttonFlash);
		flashBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				flashOn = !flashOn;
				// Reapplies the parameters to the open camera, which switches the flash mode and
				// the button icon.
				setUpCamera();
			}
		});

		Button changeCameraBtn = (Button) findViewById(R.id.button_ChangeCamera);
		changeCameraBtn.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
		changeCameraBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				releaseCamera();
				// With two cameras the id goes 0, 1, 0; the old camera is released first because
				// the next open would fail while it is held.
				cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
				openCamera();
			}
		});

		okBtn = (Button) findViewById(R.id.buttonTakePhotoOK);
		okBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The photo is already written to photoPath, so the result carries no data.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});

		findViewById(R.id.buttonTakePhotoCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// Released before super.onPause so the camera is free for others while this screen is
		// hidden.
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			// open throws when the camera is missing or held elsewhere; the screen then cancels,
			// which deletes photoPath and answers RESULT_CANCELED.
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			e.printStackTrace();
			Toast.makeText(this, "Camara no disponible.", Toast.LENGTH_SHORT).show();
			cancel();
			return;
		}
		setUpCamera();
		startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Picture size, colour, flash and orientation of the open camera, as the extras ask. */
	private void setUpCamera() {

		Camera.Parameters params = camera.getParameters();

		List<Camera.Size> sizes = params.getSupportedPictureSizes();
		if (sizes != null && !sizes.isEmpty()) {
			// Sorted by pixel count ascending, so cameraResolution counts from the smallest. With
			// 640x480, 1280x720 and 1920x1080, a value of 1 picks 1280x720, while -1 and 5 both
			// pick 1920x1080.
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				public int compare(Camera.Size a, Camera.Size b) {
					return a.width * a.height - b.width * b.height;
				}
			});
			Camera.Size size = sizes.get(cameraResolution < 0 ? sizes.size() - 1
					: Math.min(cameraResolution, sizes.size() - 1));
			params.setPictureSize(size.width, size.height);
		}

		List<String> effects = params.getSupportedColorEffects();
		// Grey only where the device offers a mono effect; otherwise the colour stays as it is.
		if (!withColor && effects != null && effects.contains(Camera.Parameters.EFFECT_MONO)) {
			params.setColorEffect(Camera.Parameters.EFFECT_MONO);
		}

		List<String> flashModes = params.getSupportedFlashModes();
		// A flash counts only if it supports FLASH_MODE_ON; without one the mode is left
		// untouched.
		boolean hasFlash = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON);
		if (hasFlash) {
			params.setFlashMode(showFlash && flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
		}
		flashBtn.setVisibility(showFlash && hasFlash ? View.VISIBLE : View.GONE);
		// The icon follows flashOn even while the button is hidden.
		flashBtn.setBackgroundResource(flashOn ? R.drawable.flash_camera_icon_on : R.drawable.flash_camera_icon_off);

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// getRotation gives quarter turns from 0 to 3, so degrees is 0, 90, 180 or 270.
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Back camera with orientation 90 on a display turned 90: (90 - 90 + 360) % 360 = 0. Front
		// camera with orientation 270 and degrees 0: (270 + 0) % 360 = 270.
		int rotation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
		params.setRotation(rotation);
		// The front preview is mirrored, so its display orientation is the complement: 270 gives
		// (360 - 270) % 360 = 90.
		camera.setDisplayOrientation(front ? (360 - rotation) % 360 : rotation);

		camera.setParameters(params);
	}

	private void startPreview() {
		// Called from openCamera and from surfaceCreated; only the later of the two passes this
		// check.
		if (camera != null && surfaceReady) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Writes the photo to photoPath, then leaves only accept and cancel. */
	private void takePhoto() {
		// The third callback receives the JPEG bytes once the picture is taken.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera c) {
				try {
					FileOutputStream out = new FileOutputStream(photoPath);
					out.write(data);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Capture, flash and camera switch go away, leaving accept and cancel.
				buttonsLayout.setVisibility(View.GONE);
				okBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	private void cancel() {
		// Deletes the photo when one was written; with no file, the delete simply fails.
		new File(photoPath).delete();
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	public void surfaceCreated(SurfaceHolder h) {
		surfaceReady = true;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder h) {
		// Cleared so no preview is attached again until a new surface exists.
		surfaceReady = false;
	}
}
