/*
 * Shows the documents attached to one filing in a list and opens the one the user taps. On create
 * it takes the list from the server when online and caches the raw response, or else from that
 * cache, then appends documents stored only on the device; with no documents at all it shows a
 * message whose button closes the screen. Tapping a PDF opens a local copy if the database already
 * knows the file, and otherwise downloads it into the bpmsfiles folder in a background task. The
 * url field, the bandFindFile flag and the dataSaveIntoTable list carry state from the click
 * handler to that task and its callbacks. Other file types go to FilingImagesView.
 */
package co.com.cyleno.android.showfilings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.database.DocumentListDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.imagesview.FilingImagesView;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilingImages extends Activity {
    
	
	FilingDocumentDBM filingDocumentDBM;
	DocumentListDBM documentListDBM;
	
	private ProgressDialog pDialog;
	/**
	 * Positional extras: 0 is the user id, 1 the tenant id, 2 and 5 to 7 go to the list request,
	 * and 8 to 10 are joined to form the download server base.
	 */
	ArrayList<String> arrayInfo = null;
	
	/**
	 * One row per shown document with keys "name", "path" and "type", in the same order as the
	 * list view positions.
	 */
	List<Map<String, String>> imagesList = new ArrayList<Map<String, String>>();
	ImageView myImage;
	/**
	 * Set by the item click handler and read later by the download task and by downloadPdfContent
	 * to derive the file name.
	 */
	String url="";
	private MiTareaAsincronaDialogaaPdf tarea1;

	/**
	 * Set true only on an HTTP 200 response; onPostExecute reads it to choose the not-found
	 * message and then resets it.
	 */
	boolean bandFindFile=false;
	
	ListView listView;
	Bitmap myBitmap=null;
	Utils util ;
	
	/**
	 * Index 0 is the filing id; each PDF click appends userId and tenantId, so indexes 1 and 2
	 * always hold the first pair added, which onPdfClick reads.
	 */
	List<Long> dataSaveIntoTable = new ArrayList<Long>();
	/**
	 * The setup is synchronous, so the list request and database reads run before the screen is
	 * shown; any exception is only printed and leaves the list empty, but the click listener is
	 * still installed.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filing_images);	
		 
		filingDocumentDBM = new FilingDocumentDBM(this);
        documentListDBM = new DocumentListDBM(this);
        util = new Utils();
		
        Bundle extras = getIntent().getExtras();	
        arrayInfo = extras.getStringArrayList("arrayInfo");
        
        Long tenantId = Long.parseLong(arrayInfo.get(1));
		Long userId = Long.parseLong(arrayInfo.get(0));
		
		long filingId = extras.getLong("idFilling");
		String radicName = extras.getString("radicName");
		String radicNumber = extras.getString("radicNumber");
        
		dataSaveIntoTable.add(filingId);
		
    	// The folder must exist before any download or PDF open writes or reads files under it.
    	if(!(new File(Environment.getExternalStorageDirectory()+"/bpmsfiles").isDirectory())){
			new File(Environment.getExternalStorageDirectory() +"/bpmsfiles/").mkdirs();
		}
	
	    listView = (ListView) findViewById(R.id.listImage);
	    try {	
	    	
	    	JSONArray jsonFillingImages = new JSONArray();
	    	
	    	if(util.validateConection(FilingImages.this)){
	    		jsonFillingImages = HttpHandler.httpGetFillingImages(tenantId, userId,arrayInfo.get(2).toString(),filingId,
					arrayInfo.get(5).toString(),arrayInfo.get(6).toString(),arrayInfo.get(7).toString());
			
	    		// Documents saved on the device but not yet synchronized for this filing; they are
	    		// appended after the server or cached list in every branch.
	    		JSONArray documentResult = filingDocumentDBM.searchItemUnsyncronizedByFiling(userId,tenantId,filingId);
			
	    		// A null result means the request gave no usable list, so the code falls back to
	    		// local unsynchronized files only and does not touch the cache.
	    		if(jsonFillingImages != null){
					
					// Keeps one cache row per user, tenant and filing: an update if a row exists,
					// else an insert, storing the raw response text from HttpHandler.
					JSONArray itemJsonArray =  documentListDBM.searchItem(userId, tenantId, filingId);
					if(itemJsonArray.length() > 0){
						documentListDBM.update(userId, tenantId,util.getFormatDate()  , HttpHandler.getStringData() ,filingId,0);	
					}else{
						documentListDBM.insert(userId, tenantId,util.getFormatDate()  , HttpHandler.getStringData() ,filingId,0);	
					}
					
					jsonFillingImages =  seachUnsyncronizedImagesByFilingId( userId,  tenantId,  filingId, FilingImages.this, jsonFillingImages, documentResult);
				}else{
					// With no server list but at least one local file, those files are still
					// listed instead of showing the empty message.
					if(documentResult.length() > 0 ){
						jsonFillingImages =  seachUnsyncronizedImagesByFilingId( userId,  tenantId,  filingId, FilingImages.this, new JSONArray(), documentResult);
						
					}else{
						 AlertDialog.Builder builder = new AlertDialog.Builder(FilingImages.this);
						 builder.setTitle(R.string.popus_title)
			                 .setMessage("No se encontraron documentos asociados a este radicado.")
			                 .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			                     public void onClick(DialogInterface dialog, int which) {
			                     
			                    	finish();
			                     }
			                 })
			                 .create().show();
						 jsonFillingImages = new JSONArray();
					}
				}
	    		
	    	}else{	
			// Offline path: the cached response saved by an earlier online visit is the only
			// source besides local files.
			JSONArray itemJsonArray =  documentListDBM.searchItemData(userId, tenantId, filingId);
	    		
			JSONArray documentResult = filingDocumentDBM.searchItemUnsyncronizedByFiling(userId,tenantId,filingId);
			if(itemJsonArray.length() > 0){	
				JSONObject jsonobject = itemJsonArray.getJSONObject(0);	
		    			
				// A null parse result means the cached text did not yield a list, which is treated
				// like having no documents.
				JSONArray jsonArrayFiling = util.stringToJSONArray(jsonobject.getString("data"),4);	
					
				if(jsonArrayFiling == null){
					AlertDialog.Builder builder = new AlertDialog.Builder(FilingImages.this);
					builder.setTitle(R.string.popus_title)
					.setMessage("No se encontraron documentos asociados a este radicado.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					finish();
					}
					})
					.create().show();
					jsonFillingImages = new JSONArray();
				}else{
					jsonFillingImages =  seachUnsyncronizedImagesByFilingId( userId,  tenantId,  filingId, FilingImages.this, util.stringToJSONArray(jsonobject.getString("data"),4),documentResult);
				}
			}else{
				// No cache row for this filing: only local unsynchronized files can be shown, else
				// a message closes the screen.
				if(documentResult.length() > 0 ){
					jsonFillingImages =  seachUnsyncronizedImagesByFilingId( userId,  tenantId,  filingId, FilingImages.this, new JSONArray(), documentResult);
						
				}else{
							
					AlertDialog.Builder builder = new AlertDialog.Builder(FilingImages.this);
					 builder.setTitle(R.string.popus_title)
		                  .setMessage("No se encontraron documentos precargados para este radicado.")
		                  .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		                      public void onClick(DialogInterface dialog, int which) {
		                     
		                     finish();
		                      }
		                  })
		                 .create().show();
						 
					jsonFillingImages = new JSONArray();
				}
			}
	    	}
	    	
	    	loadImagesList(jsonFillingImages);
	    	
	 		
 			TextView tvNameFiling = (TextView) findViewById(R.id.textViewFilingName);
			TextView tvNumbreFiling = (TextView) findViewById(R.id.textViewFilingNum);
			
			// The adapter reads only the "name" key, so path and type stay hidden but are
			// available to the click handler by position.
			SimpleAdapter simpleAdpt = new SimpleAdapter(this, imagesList, android.R.layout.simple_list_item_1, new String [] {"name"}, new int[] {android.R.id.text1});
		    
	 		listView.setAdapter(simpleAdpt);
			
	 		tvNameFiling.setText(radicName);
			tvNumbreFiling.setText(radicNumber);
	 		
	    }catch(Exception ex){
	    	ex.printStackTrace();	    
	    }

	    // Map keys "type" and "path" come from createImageRow via loadImagesList.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
		    	String fileType = imagesList.get(position).get("type").toString();
		    	String filePath = imagesList.get(position).get("path").toString();
		    	// A path is treated as a local file only when it contains "sdcard"; any other path
		    	// is a server-side path appended to the download handler URL.
		    	if(!filePath.contains("sdcard")){
		    		url = arrayInfo.get(8).toString()+arrayInfo.get(9).toString()+arrayInfo.get(10).toString()+"/DownloadHandler?file="+imagesList.get(position).get("path").toString();
		    	}else{
		    		url = filePath;
		    	}
		    	
		    	if(fileType.equals("application/pdf") ){
		    		
					pDialog = new ProgressDialog(FilingImages.this);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setMessage("Cargando...");
					pDialog.setCancelable(true);
					
					// File name of the target: after the last backslash if there is one, for
					// example "docs\\a.pdf" gives "a.pdf"; otherwise File.getName takes the part
					// after the last slash.
					int index = url.lastIndexOf("\\");
			    	String fileName="";
			    	if (index != -1) {
			    		fileName=url.substring(index + 1);
			    	} else {
			    		File file = new File(url);
				    	fileName = file.getName();
			    	}
				
			    	// Looks the name up both as a local file name and as the server-side name,
			    	// since a downloaded copy is recorded under either.
			    	JSONArray unsyncronizedFiling = filingDocumentDBM.searchItem(userId, tenantId, filingId, fileName );
					JSONArray syncronizedFiling = filingDocumentDBM.searchItemByBPMSName(userId, tenantId, filingId, fileName );

					dataSaveIntoTable.add(userId);
					dataSaveIntoTable.add(tenantId);
					
					// Exactly one match in either lookup means a copy is already on the device, so
					// it opens without downloading; zero matches, or more than one in both, starts
					// a download.
					if(unsyncronizedFiling.length() == 1 || syncronizedFiling.length() == 1 ){  
					
						onPdfClick(fileName ,false,0);
					}else{
						// The progress dialog built above must exist before execute, because
						// onPreExecute attaches the cancel listener to it and shows it.
						tarea1 = new MiTareaAsincronaDialogaaPdf(); 
					    tarea1.execute();
					}
					
		    	}else{
		    		// Non-PDF files are passed as a URL or local path along with the ids, and
		    		// FilingImagesView does the loading.
		    		Intent i = new Intent(view.getContext(),FilingImagesView.class);
			    	i.putExtra("image_path", url);
			    	 i.putExtra("user_id",userId);
			         i.putExtra("tenant_id",tenantId);
			         i.putExtra("filing_id",filingId);
			    	startActivity(i);   
		    	}    	
		    }
		});
 		
	}
	
    /**
     * Rows are appended to imagesList, so calling this twice would list documents twice.
     */
    private void loadImagesList(JSONArray jsonFillingImages) throws JSONException{
    		
    	for(int i =0 ; i< jsonFillingImages.length() ;i++){
    			
    		// Skips entries whose name is the text "null", which is also what getString returns
    		// for a JSON null value.
    		if(!jsonFillingImages.getJSONObject(i).getString("filing_image_name").equals("null")){
    			imagesList.add(createImageRow("name",jsonFillingImages.getJSONObject(i).getString("filing_image_name"),"path",jsonFillingImages.getJSONObject(i).getString("filing_image_path"),"type",jsonFillingImages.getJSONObject(i).getString("filing_image_type")));
    		}	
	   	}
    }
    
    private HashMap<String, String> createImageRow(String key1,String name,String key2,String path,String key3,String type) {
    	HashMap<String, String> image = new HashMap<String, String>();
    	image.put(key1, name);
    	image.put(key2, path);
    	image.put(key3, type);
    	return image;
    }
       
    
    /**
     * Fetches a file by URL; a .tif is saved as tifImage.tif and handed to an external viewer,
     * anything else is saved as image.jpg and decoded into myBitmap at a 200 pixel target. Both
     * use fixed names, so each call overwrites the previous file.
     */
    public void chargeImage(String path){
    	try {
    		URL url = new URL(path);
    		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        
    		if(connection.getResponseCode() == HttpURLConnection.HTTP_OK ){
    			bandFindFile=true;
    			if (url.toString().contains(".tif")){
    		        String fileName ="tifImage";
    		        String fileExtension =".tif";
    		    	
    		    	String PATH = Environment.getExternalStorageDirectory()+"/bpmsfiles/";
    				File file = new File(PATH);
    				file.mkdirs();
    				File outputFile = new File(file, fileName + fileExtension);
    				FileOutputStream fos = new FileOutputStream(outputFile);

    				InputStream is = connection.getInputStream();
    				byte[] buffer = new byte[1024];
    				int len1 = 0;
    				while ((len1 = is.read(buffer)) != -1) {
    					fos.write(buffer, 0, len1);
    				}
    				fos.close();
    				is.close();
    				connection.disconnect();
    				    				
    				Intent intent = new Intent(Intent.ACTION_VIEW);
    		        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/bpmsfiles/tifImage.tif")), "image/tif");
    		        startActivity(intent);
    		    }else{
    				InputStream inputStream = connection.getInputStream();
    				OutputStream outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory()+"/bpmsfiles/image.jpg"));
    				byte[] bytes = new byte[1024];
    				int read;
    				while ((read = inputStream.read(bytes)) != -1) {
    					outputStream.write(bytes, 0, read);
    				}			
    				
    				File f = new File(Environment.getExternalStorageDirectory()+"/bpmsfiles/image.jpg");			
    				myBitmap = decodeFile(f,200);
    				  				
    				outputStream.close();
    				connection.disconnect();
    			}   
    		}
    	} catch (IOException e) {	
			// Network or file errors only print the trace and show a server error dialog whose
			// button just closes it.
			e.printStackTrace();

			AlertDialog.Builder builder = new AlertDialog.Builder(FilingImages.this);
	        builder.setTitle(R.string.popus_title)
	               .setMessage(R.string.error_server)
	               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                      
	                   }
	               })
	               .create().show();
		}	
	}
    
    /**
     * Runs on the download task's thread; the saved file's name comes from the url field, and the
     * file itself is fetched from the parameter.
     */
    public void downloadPdfContent(String urlToDownload) {
    	try{
    		
    		String fileName = "";
    		int index = url.lastIndexOf("\\");
    		
    		if (index != -1) {
    			fileName = url.substring(index + 1);
    		} else {
    			File file = new File(url);
    			fileName = file.getName();
    		}

        	URL url = new URL(urlToDownload);
    		HttpURLConnection c = (HttpURLConnection) url.openConnection();
    		
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {

				bandFindFile = true;
				
				String PATH = Environment.getExternalStorageDirectory()
						+ "/bpmsfiles/";
				File file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, fileName);
				// The resolved path must lie inside bpmsfiles; a name such as "../x.pdf" throws
				// here, which lands in the catch below and shows the server error dialog.
				if (!outputFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
					c.disconnect();
					throw new IOException("Invalid file name: " + fileName);
				}
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = c.getInputStream();
				byte[] buffer = new byte[1024];
				int len1 = 0;

				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}

				fos.close();
				is.close();
				c.disconnect();
				System.out.println("--pdf downloaded--ok--" + urlToDownload);

				// Records and opens the new copy; the size is always passed as zero here.
				onPdfClick(fileName ,true, 0 );
			}
    		
    	}catch(Exception ex){
	    	ex.printStackTrace();
	    	
	    	// This runs in the download task, and a dialog is shown only on the main thread and
	    	// only while the screen is still open.
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    			if (isFinishing()) return;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(FilingImages.this);
	        builder.setTitle(R.string.popus_title)
	               .setMessage(R.string.error_server)
	               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                      
	                   }
	               })
	               .create().show();
	    		}
	    	});
	    }
    	
    }
    
    /**
     * Opens a PDF already under bpmsfiles; when isDownloaded is true it first stores a row marked
     * "true" using the user, tenant and filing ids from dataSaveIntoTable, so a later tap finds
     * the file and skips downloading.
     */
    @SuppressWarnings("deprecation")
	private void onPdfClick(String fileName,boolean isDownloaded ,long size){
       
    	if(isDownloaded){
    		
    		 filingDocumentDBM.insert(dataSaveIntoTable.get(1), dataSaveIntoTable.get(2), util.getFormatDate()  ,fileName ,"true",size,fileName ,dataSaveIntoTable.get(0),"application/pdf");   
    	}
    	
    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    	  // The generic application type lets any installed viewer that accepts it open the file.
    	  intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/bpmsfiles/"+ fileName)),"application/*");
    	  startActivity(intent);  
	}
    
    /**
     * Decodes an image with a power-of-two sample size so the result stays at least WIDTH on both
     * sides when the source allows; returns null if the file does not exist.
     */
    public static Bitmap decodeFile(File f,int WIDTH){
        Bitmap b = null;
             
        try {		         
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        BitmapFactory.decodeStream(new FileInputStream(f), null, o);
	 
	        // Halve the size while both sides stay at or above the required size
	        int width_tmp = o.outWidth;
	        int height_tmp = o.outHeight;
	        int scale = 1;
	        // Example with a 1600x1200 source and WIDTH 200: 800x600 gives scale 2, 400x300 gives
	        // scale 4, then 200x150 fails the height test, so the bitmap decodes at about 400x300.
	        while (width_tmp / 2 >= WIDTH && height_tmp / 2 >= WIDTH) {
	            width_tmp /= 2;
	            height_tmp /= 2;
	            scale *= 2;
	        }
	 
	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
	                     
    	} catch (FileNotFoundException e) {}
    	return b;
	}
    
    /**
     * Converts each local row into the same shape as a server entry and appends it to the given
     * array, which is changed in place and returned.
     */
    public JSONArray seachUnsyncronizedImagesByFilingId(long userId, long tenantId,long filingId,
    		Context ctx,JSONArray DocumentList, JSONArray documentResult) throws JSONException {
    		
    		for (int h = 0; h < documentResult.length(); h++) {
    			JSONObject unsyncronizedDocument = new JSONObject();
    			unsyncronizedDocument.accumulate(
						"filing_image_date", documentResult.getJSONObject(h).getString("last_update"));
    			unsyncronizedDocument.accumulate(
						"filing_image_name", documentResult.getJSONObject(h).getString("name"));
    			// The path is the local copy under bpmsfiles, so the click handler opens it
    			// directly when the path contains "sdcard".
    			unsyncronizedDocument.accumulate(
						"filing_image_path", Environment.getExternalStorageDirectory() +
								File.separator+ "bpmsfiles/"+ documentResult.getJSONObject(h).getString("name"));
    			unsyncronizedDocument.accumulate(
						"filing_image_type", documentResult.getJSONObject(h).getString("type"));   		
    			
    			DocumentList.put(unsyncronizedDocument);
    		}
    		
    		return DocumentList;
    }
    
    public void lanzarCerrarVerDoc(View view) {
        finish();
    }
    
    /**
     * Downloads the tapped PDF off the main thread while a cancelable spinner is shown.
     */
    private class MiTareaAsincronaDialogaaPdf extends AsyncTask<Void,Integer,Boolean> {
	    
    	@Override
	    protected void onPreExecute() {
    		
	    	// Cancelling the dialog with back cancels the task, which then runs onCancelled
	    	// instead of onPostExecute.
	    	pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MiTareaAsincronaDialogaaPdf.this.cancel(true);
                }
	    	});
		    pDialog.show();
		}
	
    	@Override
	    protected Boolean doInBackground(Void... params) {
	         
    		// Always returns true, so the outcome is signaled only through bandFindFile and the
    		// dialogs shown during the download.
    		downloadPdfContent(url);
    		return true;
	    }
	
	    @Override
	    protected void onPostExecute(Boolean result) {
		    if (result) {
		    	pDialog.dismiss();
			    // The flag is still false if the server did not answer 200 or the request failed
			    // before the response, so the not-found message is shown.
			    if(bandFindFile==false){
			    	notFindFile();
			    }
			    // Reset so the next download starts from false.
			    bandFindFile=false;
		    }
	    }

	    @Override
		  protected void onCancelled() {
		    Toast.makeText(FilingImages.this, R.string.cancel_load_file, Toast.LENGTH_SHORT).show();
		}
	}
   
	/**
	 * Informational dialog whose button only closes it; the screen stays open.
	 */
	public void notFindFile(){ 
	    	AlertDialog.Builder builder = new AlertDialog.Builder(FilingImages.this);
	        builder.setTitle(R.string.popus_title)
	               .setMessage(R.string.file_not_found)
	               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                      
	                   }
	               })
	               .create().show();
	   }
}
