/*
 * Shows one filing document as a zoomable single-page image. onCreate takes the file name from the
 * given path and looks it up in FilingDocumentDBM by local name and by BPMS name. With a fast
 * connection and no record, LoadingImages downloads the file to the bpmsfiles folder and records
 * it. Otherwise LoadImageFromExternalStorage decodes the stored copy. Both tasks write the static
 * imageBitmap and then install a TouchImageAdapter, which reads that bitmap when it builds its
 * page. The adapter must therefore be set only after the bitmap is assigned.
 */
package co.com.cyleno.android.imagesview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.utils.Connectivity;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilingImagesView extends Activity {
	/**
	 * Static, so TouchImageAdapter can read it; each load replaces the image set by the previous
	 * one.
	 */
	static Bitmap imageBitmap = null;
	String imagePath = "", fileName = "";
	ExtendedViewPager mViewPager = null;
	FilingDocumentDBM filingDocumentDBM;
	Connectivity connectivity;
	Utils util;
	/**
	 * Read from the Intent extras "user_id", "tenant_id" and "filing_id"; they scope the document
	 * lookups and the row inserted after a download.
	 */
	long userId = 0, tenantId = 0, filingId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.images_view);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);

		connectivity = new Connectivity();
		filingDocumentDBM = new FilingDocumentDBM(this);
		util = new Utils();

		mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		Bundle extras = getIntent().getExtras();
		imagePath = extras.getString("image_path");
		userId = extras.getLong("user_id");
		tenantId = extras.getLong("tenant_id");
		filingId = extras.getLong("filing_id");

		/**
		 * Creación del directorio de trabajo sino existe en el SD del movil
		 */
		File folder = new File(Environment.getExternalStorageDirectory() + "/bpmsfiles");
		// Makes sure the bpmsfiles working folder exists before any file is read or written there.
		if (!folder.isDirectory()) {
			new File(Environment.getExternalStorageDirectory() + "/bpmsfiles/").mkdirs();
		}

		int index = imagePath.lastIndexOf("\\");
		if( index != -1 ){
			fileName = imagePath.substring(index+1);
		} else {
			File f = new File(imagePath);
			fileName = f.getName();
		}

		JSONArray resultUnsync = new JSONArray();
		JSONArray resultSync = new JSONArray();
		JSONArray unsyncronizedFiling = filingDocumentDBM.searchItem(userId, tenantId, filingId, fileName);
		JSONArray syncronizedFiling = filingDocumentDBM.searchItemByBPMSName(userId, tenantId, filingId, fileName);

		// A single match by BPMS name takes priority; otherwise the local-name matches are used,
		// and those may be empty.
		if(syncronizedFiling.length() == 1) {
			resultSync = syncronizedFiling;
		} else {
			resultUnsync = unsyncronizedFiling;
		}

		Connectivity.isConnectedMobile(this);

		//Preguntar si el documento ha sido descargado anteriormente
		if(connectivity.isConnectedFast(this) && resultSync.length() == 0 &&  resultUnsync.length() == 0) {
			LoadingImages loadingImages = new LoadingImages();
			loadingImages.execute();
		} else {
			if(resultUnsync.length() > 0 || resultSync.length() > 0){
				// Both start as empty paths, and file_internal stays that way if the JSON lookup
				// below fails.
				File file_internal = new File(""), file_bpms = new File("");

				try {
					JSONObject dataFromDB;
					// isNull(0) is also true for an empty array, so the synchronized row is used
					// when there is no unsynchronized one.
					if(!resultUnsync.isNull(0)){
						dataFromDB = resultUnsync.getJSONObject(0);
					} else {
						dataFromDB = resultSync.getJSONObject(0);
					}

					file_internal= new File(Environment.getExternalStorageDirectory()+"/bpmsfiles/" + dataFromDB.getString("name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The copy saved under the path-derived name is tried first, then the name stored
				// in the database row.
				file_bpms = new File(Environment.getExternalStorageDirectory() + "/bpmsfiles/" + fileName);

				if(file_bpms.exists()){
					LoadImageFromExternalStorage loadImageFromExternalStorage = new LoadImageFromExternalStorage();
					loadImageFromExternalStorage.execute(file_bpms);
				} else {
					
					if(file_internal.exists()) {
						LoadImageFromExternalStorage loadImageFromExternalStorage = new LoadImageFromExternalStorage();
						loadImageFromExternalStorage.execute(file_internal);
					} else {
						Toast.makeText(this, "Documento no almacenado previamente", Toast.LENGTH_LONG).show();
					}
					
				}

			} else {
				Toast.makeText(this, "No se encuentra registro local de docuemnto", Toast.LENGTH_LONG).show();
			}
		}

	}

	private class LoadingImages extends AsyncTask<Void, Void, Void> {

		ProgressDialog progDailog = new ProgressDialog(FilingImagesView.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Cargando...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first, so an earlier image is not shown if this download saves nothing.
			imageBitmap = null;
			try {  
				URL url = new URL(imagePath);                
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				int responseCode= connection.getResponseCode();
				// Any code other than 200 saves nothing. onPostExecute still sets the pager, which
				// then shows no image rather than the one viewed before.
				if(responseCode == HttpURLConnection.HTTP_OK){
					// TIFF files are saved under the fixed name tifImage.tif, which each download
					// overwrites, and are opened in an external viewer as image/tif. This branch
					// does not set imageBitmap.
					if(url.toString().contains(".tif")) {
						String fileName = "tifImage";
						String fileExtension = ".tif";
						String PATH = Environment.getExternalStorageDirectory() + "/bpmsfiles/";
						File file = new File(PATH);
						file.mkdirs();
						File outputFile = new File(file, fileName + fileExtension);
						FileOutputStream fos = new FileOutputStream(outputFile);
						InputStream is = connection.getInputStream();

						// Copies the response body in 1024-byte chunks until read returns -1 at
						// end of stream.
						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ((len1 = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len1);
						}
						fos.close();
						is.close();
						connection.disconnect();

						// Open the downloaded TIFF in an external viewer
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/bpmsfiles/"+"tifImage.tif")),"image/tif");
						startActivity(intent);
					} else {

						// Other files are saved under fileName and then decoded back from that
						// saved file.
						InputStream inputStream = connection.getInputStream();
						OutputStream outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/bpmsfiles/"+fileName));

						byte[] bytes = new byte[2048];
						int read;
						while ((read = inputStream.read(bytes)) != -1) {
							outputStream.write(bytes, 0, read);
						}

						File fileDoc = new File(Environment.getExternalStorageDirectory() + "/bpmsfiles/"+fileName);
						FileInputStream fis = new FileInputStream(fileDoc);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 halves both sides, so a 2000x1000 image decodes to
						// 1000x500 with a quarter of the pixels.
						options.inSampleSize = 2;
						options.inPurgeable = true;
						options.inScaled = true;
						imageBitmap = BitmapFactory.decodeStream(fis, null, options);
						outputStream.close();
						inputStream.close();

						connection.disconnect();
					}
					// Recorded only once the file is stored, so a failed download is tried again.
					filingDocumentDBM.insert(userId, tenantId, util.getFormatDate(), fileName, "true", 0, fileName, filingId, "image/jpg");
				}
			} 
			catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the download, so the new adapter reads the bitmap as
			// doInBackground left it.
			progDailog.dismiss();
			mViewPager.setAdapter(new TouchImageAdapter());
		}

	}

	private class LoadImageFromExternalStorage extends AsyncTask<File, Void, Integer> {

		ProgressDialog progDailog = new ProgressDialog(FilingImagesView.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Recuperando...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}

		@Override
		protected Integer doInBackground(File... params) {
			try 
			{ 
				// Only the first file passed to execute is decoded.
				File fileToLoad = params[0];

				FileInputStream streamIn = new FileInputStream(fileToLoad);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				options.inPurgeable = true;
				options.inScaled = true;
				// Uses the same half-size decoding as the download path, so saved and downloaded
				// images appear at the same scale.
				imageBitmap = BitmapFactory.decodeStream(streamIn, null, options);

				streamIn.close();

				return 200;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();

				return 200;
			} 
		}

		@Override
		protected void onPostExecute(Integer result) {

			progDailog.dismiss();
			if(result == 200) {
				mViewPager.setAdapter(new TouchImageAdapter());
			} else {
				Toast.makeText(FilingImagesView.this, "Error recuperando imagen", Toast.LENGTH_SHORT).show();
			}
		}   

	}

	/**
	 * Has one page, and that page shows whatever imageBitmap holds when the pager builds it.
	 */
	static class TouchImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A new TouchImageView is made for each page build and sized to fill the pager.
			TouchImageView img = new TouchImageView(container.getContext());
			img.setImageBitmap(imageBitmap);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added, so a rebuilt page does not stack on an
			// old one.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself, so identity comparison
			// is enough.
			return view == object;
		}
	}

}
