/*
 * Lets the user attach an image to a filing, either picked through a content chooser or taken with
 * the camera, records it as a local document row and, when a connection is available, uploads it
 * in two HTTP steps. A picked file is resolved to a path, renamed and copied into the bpmsfiles
 * folder by CopyFile before its row is inserted, while a camera shot is written straight into that
 * folder and inserted in onActivityResult. FileUploadTask posts the file to the file server's
 * temporal handler, then hands the returned path to the mobile servlet, and on success marks the
 * row "true" and finishes. Offline, the filing record is flagged "false" and the activity closes.
 * The fields filePath, fileName, localFileName, fileSize and fileType carry state between these
 * steps, so they must be set before either task runs.
 */
package co.com.cyleno.android.showfilings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import co.com.cyleno.android.database.DocumentListDBM;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.utils.RealPathUtil;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDocuments extends Activity
{
	
	protected static final int CAMERA_REQUEST = 1;
	/**
	 * Request code sent with the chooser intent and matched in onActivityResult to the file-pick
	 * branch; CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE plays the same role for the camera.
	 */
	private static final int FILE_SELECT_CODE = 0;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	/**
	 * Absolute path of the source file: the resolved path of picked content, or the new PHO_ file
	 * for a capture. enviarArchivoTemporal and CopyFile both read it.
	 */
	private String filePath = "";
	/**
	 * Byte count from File.length, which is 0 when the file is absent; stored in the row and sent
	 * as size to the servlet.
	 */
	private long fileSize = 0;
	/**
	 * MIME type chosen from the extension when a file is picked; moverArchivoTemporal derives its
	 * own type instead of reading this field.
	 */
	private String fileType = "";
	/**
	 * Name sent to the file server; for picked files spaces are replaced by underscores.
	 */
	private String fileName ="";
	private Button btnAsyncDialogPhoto;
	private Button btnAsyncDialogFile;
	
	private ProgressDialog pDialog;
	/**
	 * Reassigned to a fresh instance before each capture and each upload so the current time is
	 * read.
	 */
	private Calendar cal = null;
	/**
	 * Positional session data; onCreate reads indexes 0, 1, 2 and 5 through 10.
	 */
	ArrayList<String> arrayInfo = null;
	
	/**
	 * Both radicId and tokenId are loaded from the same idFilling extra.
	 */
	long radicId = 0;
	String radicName = "";
	String radicNumber = "";
	long tokenId = 0;
	long tenantId = 0;
	long userId = 0;
	String sessionToken = "";
	
	/**
	 * The three parts are concatenated with nothing between them to form the mobile servlet base
	 * URL; the _FM trio does the same for the file server.
	 */
	String IP = "";
	String PORT = "";
	String NAME = "";
	String IP_FM = "";
	String PORT_FM = "";
	String NAME_FM = "";
	
	FilingDBM filingDBM;
	FilingDocumentDBM filingDocumentDBM;
	DocumentListDBM documentListDBM;
	/**
	 * Name of the copy under bpmsfiles and the key that the row insert and the later update in
	 * FileUploadTask both pass.
	 */
	String localFileName = "";
	Utils util;


	/**
	 * The intent's arrayInfo extra must hold at least eleven strings, with indexes 0 and 1
	 * parseable as longs, or unpacking throws before the screen is usable.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_documents);

		
		filingDocumentDBM = new FilingDocumentDBM(this);
		documentListDBM = new DocumentListDBM(this);
		filingDBM = new FilingDBM(this);
		util = new Utils();
		
		Bundle extras = getIntent().getExtras();
		arrayInfo = extras.getStringArrayList("arrayInfo");
		radicNumber = extras.getString("radicNumber");
		radicName = extras.getString("radicName");
		radicId = extras.getLong("idFilling");
		tokenId = extras.getLong("idFilling");
		
		// Index 0 is the user, 1 the tenant and 2 the session token; indexes 3 and 4 are not read
		// here.
		tenantId = Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));
		sessionToken = arrayInfo.get(2).toString();
		IP = arrayInfo.get(5).toString();
		PORT = arrayInfo.get(6).toString();
		NAME = arrayInfo.get(7).toString();
		IP_FM = arrayInfo.get(8).toString();
		PORT_FM = arrayInfo.get(9).toString();
		NAME_FM = arrayInfo.get(10).toString();
        
		//Validar creación de directorio para almacenamiento de archivos
		File f = new File(Environment.getExternalStorageDirectory()+"/bpmsfiles");
		// mkdirs also creates missing parents; this folder receives camera captures and local
		// copies of picked files.
		if (!f.isDirectory()) {
			File dir = new File(Environment.getExternalStorageDirectory()+"/bpmsfiles/");
			dir.mkdirs();
		}
		
		// The ids are crossed with the field names: buttonLoadDoc starts the camera capture and
		// buttonTakePicture the file chooser.
		btnAsyncDialogPhoto  = (Button) findViewById(R.id.buttonLoadDoc);
		btnAsyncDialogFile  = (Button) findViewById(R.id.buttonTakePicture);
		
		// Each check only shows a toast and neither returns nor disables a button, so up to three
		// identical toasts can appear and the screen stays usable.
		if(IP_FM.equals(":"))
			Toast.makeText(this, R.string.error_params_file_server,  Toast.LENGTH_SHORT).show();
			
		if(PORT_FM.equals("/"))
			Toast.makeText(this, R.string.error_params_file_server,Toast.LENGTH_SHORT).show();
			
		if(NAME_FM.equals(""))
			Toast.makeText(this, R.string.error_params_file_server,Toast.LENGTH_SHORT).show();
				
        btnAsyncDialogFile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// GET_CONTENT limited to openable images; the pick comes back to onActivityResult
            	// under FILE_SELECT_CODE.
            	Intent intent  =  new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory( Intent.CATEGORY_OPENABLE);
                
            	try {
                    startActivityForResult( Intent.createChooser(intent,"Seleccione aplicacion"), FILE_SELECT_CODE );
                }
                catch (ActivityNotFoundException ex) {
                    // When no app can handle the chooser, only a stack trace is printed and
                    // nothing is shown to the user.
                    ex.printStackTrace();
                }
            	}
        });
        
        btnAsyncDialogPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	cal = Calendar.getInstance();
            	
            	// The millis timestamp gives each tap a new name of the form PHO_<millis>.jpg
            	// inside bpmsfiles.
            	filePath = Environment.getExternalStorageDirectory()+File.separator+"bpmsfiles/PHO_"+cal.getTimeInMillis()+".jpg";
            	File file = new File(filePath);
            	
            	// An existing file of that name is deleted and recreated so the camera writes into
            	// an empty file; creation errors are only logged.
            	if (!file.exists()) {
                    try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	} else {
            		file.delete();
            		try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	} 
            	
            	// The file URI goes in EXTRA_OUTPUT so the camera app writes the full image to
            	// filePath, which the capture branch of onActivityResult reads back.
            	Uri capturedImageUri = Uri.fromFile(file);
            	
            	Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
            	startActivityForResult(takePictureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        });
        
	}

	
	
	/**
	 * Runs the two upload steps off the UI thread behind a cancelable spinner;
	 * temporalUploadedFile carries the server's reply path from doInBackground to onPostExecute.
	 */
	private class FileUploadTask extends AsyncTask<Void, Integer, Boolean> {
		
		/**
		 * Built when the task object is constructed, which both callers do on the UI thread.
		 */
		ProgressDialog progDailog = new ProgressDialog(UploadDocuments.this);
		String temporalUploadedFile = "error";
		
		@Override
		 protected void onPreExecute() {
			progDailog.setMessage("Loading file.");
	        progDailog.setIndeterminate(false);
	        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDailog.setCancelable(true);
	        progDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	public void onCancel(DialogInterface dialog) {
	        		// cancel(true) also interrupts the worker, waking the retry sleep, and makes
	        		// onCancelled run instead of onPostExecute.
	        		cancel(true);
	        	}
	        });
	        progDailog.show();
		 }

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean fileUpdatedStatus = true;
			// On upload error the counter is reset so the upload is retried, a second apart, until
			// the dialog is cancelled
			for (int i = 0; i < 1; i++) {

				temporalUploadedFile = enviarArchivoTemporal();
				
				// Any reply other than "error" counts as an uploaded file, including the fallback
				// text set when the reply body is empty.
				if(!temporalUploadedFile.equals("error")){
					for(int k = 1 ; k < 6 ; k++){
						// Publishes 20, 40, 60, 80 and 100 in one burst before the second step
						// starts.
						publishProgress(k*20);
						}
					
					fileUpdatedStatus = moverArchivoTemporal(temporalUploadedFile);
				} else {
					// Setting i to -1 makes the loop's increment bring it back to 0, so the upload
					// repeats until it returns something other than "error" or the task is
					// cancelled.
					i = -1;
					try { Thread.sleep(1000); } catch (InterruptedException e) { }
				}

				// Cancellation is checked only after an attempt, so a cancel during a send waits
				// for that attempt to end.
				if (this.isCancelled()) {
					break;
				}
			}
			// Holds the outcome of moverArchivoTemporal, or the initial true if the loop was left
			// by cancellation before a success.
			return  fileUpdatedStatus;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On true the row is updated and the activity finishes; on false a toast is shown, the
			// activity stays open and the row keeps "false".
			if(result){

				progDailog.dismiss();
				Toast.makeText(UploadDocuments.this, R.string.load_document, Toast.LENGTH_SHORT).show();
				// getName takes the part after the last '/', so a reply path separated only by
				// backslashes is stored whole.
				File fileUpdatedPath = new File(temporalUploadedFile);
				// Marks the document "true" with the server-side file name (last segment of the
				// returned path). It passes the same localFileName and type the earlier insert
				// used with "false".
				filingDocumentDBM.update(userId, tenantId,  util.getFormatDate(), fileUpdatedPath.getName(), "true", fileSize, localFileName, radicId, fileType);
				lanzarVerRadicado();
				
			} else {
				progDailog.dismiss();
				Toast.makeText(UploadDocuments.this, R.string.load_document_failes, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// The dialog was already dismissed through its cancel listener; the document row keeps
			// "false".
			Toast.makeText(UploadDocuments.this, R.string.load_document_failes, Toast.LENGTH_SHORT).show();
		}



	}

	
	/**
	 * Posts filePath as multipart form data to the file server's temporal UploadHandler and
	 * returns the first line of the response body, which FileUploadTask treats as the server-side
	 * temporary path. Any exception, including a missing source file or a failed connection,
	 * yields "error".
	 */
	private String enviarArchivoTemporal() {
		String status = "error";
		InputStream is = null;
		InputStreamReader ime = null;
		BufferedReader rd = null;
		int serverResponseCode = 0;
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		String movedPath = "";
		cal = Calendar.getInstance();
		
		// Calendar.MONTH is zero-based, hence the +1 (January 0 becomes month=1). The host parts
		// are joined with no separators, so IP_FM, PORT_FM and NAME_FM must each carry their own.
		// fileName goes in URL-encoded.
		String urlServer = IP_FM+PORT_FM+NAME_FM+"/UploadHandler?function=importFile&functionality=temporal&tenant="+tenantId+"&user="+userId+"&year="+Integer.toString(cal.get(Calendar.YEAR))+"&month="+Integer.toString(cal.get(Calendar.MONTH)+1)+"&day="+Integer.toString(cal.get(Calendar.DAY_OF_MONTH))+"&timestamp=01&name="+Uri.encode(fileName);
		String pathToOurFile = filePath;
		
		// Multipart framing: each part is opened by "--", the boundary and CRLF, and the last part
		// is closed by the boundary followed by "--".
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary =  "*****";

		int bytesRead;
		byte[] buffer;

		try
		{
			FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile) );

			URL url = new URL(urlServer);
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);

			connection.setDoOutput(true);

			connection.setUseCaches(false);

			// Chunked streaming in 1024-byte chunks removes the need for a Content-Length up front
			// and keeps the body from being buffered whole.
			connection.setChunkedStreamingMode(1024);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
			outputStream = new DataOutputStream( connection.getOutputStream() );
			// Opening delimiter; every part after it ends by writing the next delimiter.
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);

			//Write Token parameter
			String TokenParameter = "anyvalye";
			// Two plain-text fields with fixed values precede the file part.
			outputStream.writeBytes("Content-Disposition: form-data; name=\"Token\"" + lineEnd);
			outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			outputStream.writeBytes("Content-Length: " + TokenParameter.length() + lineEnd );
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(TokenParameter + lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);

			//Write TaskID parameter 
			String TaskIDParameter = "anyvalue";
			outputStream.writeBytes("Content-Disposition: form-data; name=\"TaskID\"" + lineEnd);
			outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			outputStream.writeBytes("Content-Length: " + TaskIDParameter.length() + lineEnd );
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(TaskIDParameter + lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);

			
			// The file part carries no Content-Type header, and fileName is written into it
			// without escaping.
			outputStream.writeBytes("Content-Disposition: form-data; name=\"UploadFile\";filename=\""+fileName+"\"" + lineEnd);
			outputStream.writeBytes(lineEnd);

			buffer = new byte[1024];

			// Read file
			bytesRead = fileInputStream.read(buffer);

			while (bytesRead != -1) {
				 outputStream.write(buffer, 0, bytesRead);
			     bytesRead = fileInputStream.read(buffer);
			}
			
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// close streams
			if (fileInputStream != null)  fileInputStream.close();
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}

			// The response code is only logged; for an HTTP error status getInputStream throws,
			// and the inner catch turns that into "error".
			serverResponseCode = connection.getResponseCode();
			String serverResponseMessage = connection.getResponseMessage();
			System.out.println("Server Response Code  " + serverResponseCode);
			System.out.println("Server Response Message " + serverResponseMessage);
			
			try{
    	    	is = connection.getInputStream();
            	ime = new InputStreamReader(is);
        	    rd = new BufferedReader(ime);
           	    String line = "";

                // Only the first line of the body is used as the returned path.
                line = rd.readLine();
                if(line!=null){
                	movedPath = line;
                	System.out.println(line);
                } else {	
                	// This text is not "error", so the caller proceeds to the second step with it.
                	movedPath = "No se encontro la ruta";
                }
            }catch(IOException e){
            	movedPath = "error";
            	e.printStackTrace();
            }finally{
            	// Each reader is closed if it was opened; these closes sit inside the outer try,
            	// so an exception here also gives "error".
            	if(is != null) is.close();
            	if(ime != null) ime.close();
            	if(rd != null) rd.close();
            }
			

        	
			status =   movedPath;

		}
		catch (Exception e)
		{
			status = "error";
			System.out.println("Send file Exception"+e.getMessage());
			e.printStackTrace();
		}	
		return status;
	}
	
	/**
	 * Asks the mobile servlet, with a single GET, to attach the uploaded temporary file to the
	 * filing, passing path, name, type, size, ids and session token in the query. Returns true
	 * only for HTTP 200 with a JSON body whose valid field is not "false".
	 */
	private boolean moverArchivoTemporal(String temporalPath){
		boolean result = false;
		
		URL url;
		try {
			
			String numberfiling = radicNumber;
			File newFile  = new File(temporalPath);
			
			String fileName = "";
			// A path using backslashes is cut after the last one, for example dir\scan.pdf gives
			// scan.pdf; otherwise File.getName splits on '/'.
			int indexSlash =temporalPath.lastIndexOf("\\");
			if(indexSlash != -1) { 
				fileName = temporalPath.substring(indexSlash + 1); 
			} else { 
				fileName = newFile.getName(); 
			}
			
			String fileType = "";
			// Only ".pdf" maps to a PDF, and anything else, a path with no '.' too, is sent as
			// image/jpeg.
			String typeExtention = newFile.toString().substring(Math.max(0, newFile.toString().lastIndexOf('.')));
			if(typeExtention.equals(".pdf")){
				fileType = "application/pdf";
			}
			else{
				fileType = "image/jpeg";
			}	
			
			
			// Query values are concatenated without URL encoding, unlike the name in the upload
			// URL.
			url = new URL(IP+PORT+NAME+"/MobileServlet?function=upload_document"
						  +"&filing_number_id="+numberfiling+"&tenantId="+tenantId
						  +"&path_file_uploaded="+temporalPath
						  +"&file_name="+fileName+"&file_type="+fileType
						  +"&size="+fileSize+"&userId="+userId
						  +"&filling_id="+radicId+"&token="+sessionToken);
			
			
			
			HttpURLConnection  conexion = (HttpURLConnection) url.openConnection();
			
			// getResponseCode sends the request, which uses the default GET method.
			if(conexion.getResponseCode() ==HttpURLConnection.HTTP_OK){
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conexion.getInputStream()));
				
				StringBuilder stringBuilder = new StringBuilder();
				
				String line = null;
				// The body is read to the end; an answer with valid false stored no document.
				while ((line = reader.readLine()) != null) 
					stringBuilder.append(line + "\n");
					
				// optString returns an empty string when valid is absent, so a body without it
				// counts as success; a body that isn't a JSON object throws and gives false.
				result = !new JSONObject(stringBuilder.toString()).optString("valid").equals("false");
			}else{result = false;}
			
			
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} catch (JSONException e) {
			result = false;
			e.printStackTrace();
		}
	return result;		
	}

	
	/**
	 * Handles both the chooser result and the camera result; each path either starts an upload,
	 * saves offline or shows a cancel toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == FILE_SELECT_CODE) {

			if (resultCode == RESULT_OK) {
				
				
				// A null intent on RESULT_OK is treated like a cancel.
				if( data != null) {
					// A flag value of 0 resolves the path through the "_data" column, and any
					// other (FLAG_GRANT_READ_URI_PERMISSION, with or without others) through
					// RealPathUtil for the running API level.
					if(data.getFlags() == 0) {
						Uri uri = data.getData();
						try {
							filePath = getPath(this, uri);
						} catch (URISyntaxException e) {
						e.printStackTrace();
						}
					} else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && data.getFlags() != 0) {
						filePath = RealPathUtil.getRealPathFromURI_API11to18(this, data.getData());
					} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data.getFlags() != 0) {
						filePath = RealPathUtil.getRealPathFromURI_API19(this, data.getData());
					}
						
						 // From here on the resolved path drives size, names and type for the copy
						 // and upload.
						 File file = new File(filePath);
						  fileSize = file.length();
						  // fileName has spaces replaced, while localFileName is built below from
						  // the original name with spaces kept.
						  fileName = file.getName().replace(" ", "_");
						  String originalFileName = file.getName();
						  // Worked example: "scan.final.pdf" splits into three parts and is
						  // rebuilt unchanged, while "photo.jpg" splits into two and becomes
						  // "photo_<millis>.jpg". So only single-dot names get a timestamp, and a name
						  // with no dot, "scan", becomes "scan_<millis>".
						  String[] localFileNameArray  = originalFileName.split("\\.");
						  // The last dot-separated part is the extension; a name with no dot
						  // yields the whole name, which falls through to image/jpeg, and matching
						  // is case-sensitive.
						  String docExtention = localFileNameArray[localFileNameArray.length-1];
						  
						  if(localFileNameArray.length > 2 ){
							  localFileName = "";
							  for (int s=0; s<localFileNameArray.length; s++){
								  if(localFileNameArray.length-1 == s){
									  localFileName+=docExtention;
								  }else{
									  localFileName+=localFileNameArray[s]+".";
								  }
							  }
						  }else{
							  localFileName = localFileNameArray[0]+"_"+util.getTimeInMilliSeconds()+(localFileNameArray.length > 1 ? "."+localFileNameArray[1] : "");
						  }
						  
						  if(docExtention.equals("pdf"))
								  fileType = "application/pdf";
						  else if(docExtention.equals("png"))
								  fileType = "image/png";
						  else if (docExtention.equals("tif"))
								  fileType = "image/tif";
									else
									fileType = "image/jpeg";
							
					// The copy runs first; its onPostExecute inserts the row and starts the
					// upload, so ctx must be set before execute.
					CopyFile copyFile = new CopyFile();
        			copyFile.setCtx(this); 
        			copyFile.execute();
				} else {
					Toast.makeText(getApplicationContext(), R.string.cancel_load_file, Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.cancel_load_file, Toast.LENGTH_SHORT).show();				
			}
			
		} else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
					
				// The camera already wrote into bpmsfiles, so no copy is made and localFileName
				// equals fileName.
				File file = new File(filePath);
				
				fileSize  = file.length();
				fileName = file.getName();
				localFileName = file.getName();
				fileType = "image/jpeg";
				//insertar registro a la bd local
		
				filingDocumentDBM.insert(userId, tenantId, util.getFormatDate(), "", "false", fileSize, fileName, radicId, "image/jpeg");
				
				pDialog = new ProgressDialog(this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setMessage("Procesando...");
				pDialog.setCancelable(true);
				pDialog.setMax(100);
				
				
				// Offline, the filing is flagged "false" and keeps its is_new, token_id and data.
				// The document row stays "false" and the activity closes.
				if (Utils.validateConection(this)) {
					// tarea2 holds the running upload; the row inserted above is what its
					// onPostExecute updates.
					tarea2 = new FileUploadTask();
					tarea2.execute(); 
				}else{
					
					// Only the first matching filing is used; if none is found nothing is flagged,
					// but the activity still finishes.
					JSONArray jsonData = filingDBM.searchItemData(userId, tenantId,radicId);
					
					if(jsonData.length()>0){
						try {
							JSONObject filing = jsonData.getJSONObject(0);
							filingDBM.update(userId, tenantId, util.getFormatDate(),radicId, "false", filing.getString("is_new"), filing.getLong("token_id"), filing.getString("data"));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
						
					Toast.makeText(getApplicationContext(), "Foto guardada localmente.", Toast.LENGTH_SHORT).show();
					finish();
				}	
				
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), R.string.load_document_cancel, Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	
	/**
	 * For content URIs, returns the "_data" column, or when there is no row, the column is absent
	 * or any exception occurs, the path RealPathUtil gives (a copy of the content). For file URIs
	 * it returns the path; other schemes return null.
	 */
	public static String getPath(Context context, Uri uri ) throws URISyntaxException {
	if( "content".equalsIgnoreCase(uri.getScheme()) ) {
        String[] projection = { "_data" };
        Cursor cursor = null;

        try {    
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // A missing _data column throws and, like a null cursor, is caught so control falls to
            // the RealPathUtil fallback.
            int column_index = cursor.getColumnIndexOrThrow("_data");
            if (cursor.moveToFirst()) {
                String path = cursor.getString(column_index);
                // The cursor is closed only when a row is found.
                cursor.close();
                return path;
            }
          
        } catch (Exception e) {
            
        }
        return RealPathUtil.getPath(context, uri);
    }    
    else if ("file".equalsIgnoreCase(uri.getScheme())) {
        return uri.getPath();
    }
    return null;
}
	
	/**
	 * Latest upload task; each start replaces it without cancelling an earlier one.
	 */
	private FileUploadTask tarea2;
	

	
	/**
	 * Copies filePath to bpmsfiles/localFileName on a background thread, then on the UI thread
	 * inserts the "false" row and either starts FileUploadTask or flags the filing offline and
	 * finishes. ctx must be set through setCtx before execute, because onPostExecute passes it to
	 * validateConection.
	 */
	private class CopyFile extends AsyncTask<Void, Void, Void>{

        ProgressDialog progDailog;   
        Context ctx;
        String localFilePath ;
        
        public CopyFile()
        {
        	progDailog = new ProgressDialog(UploadDocuments.this);
        	ctx = null;
        	localFilePath = "";
        }
        
        @Override
         protected void onPreExecute()
         {
              super.onPreExecute();
              progDailog.setMessage("Copiando archivo");
              progDailog.setIndeterminate(false);
              progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              progDailog.setCancelable(true);
              progDailog.show();
         }    

         @Override
         protected Void doInBackground(Void... params)
         {
        
        		 File sourceLocation = new File(filePath);
     			 // An existing file with the same name is overwritten by the copy.
     			 localFilePath = Environment.getExternalStorageDirectory()+File.separator+"bpmsfiles/"+localFileName;
     			 File targetLocation = new File(localFilePath);
     			
	        	try {      		
	
						// A directory source is copied recursively through
						// copyDirectoryOneLocationToAnotherLocation.
						if (sourceLocation.isDirectory()) {
							if (!targetLocation.exists()) {
								targetLocation.mkdir();
			    			}

			    			String[] children = sourceLocation.list();
			    			for (int i = 0; i < sourceLocation.listFiles().length; i++) {
			    				copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			    			}
			    		} else {

			    			InputStream in = new FileInputStream(sourceLocation);
			    			OutputStream out = new FileOutputStream(targetLocation);
			
			    			// Copy the bits from input stream to output stream
			    			byte[] buf = new byte[1024];
			    			int len;
			    			// read returns -1 at end of stream, ending the loop; the 1024-byte
			    			// buffer bounds each write.
			    			while ((len = in.read(buf)) > 0) {
			    				out.write(buf, 0, len);
			    			}
			    			in.close();
			    			out.close();
	    	            	
			    		}
	        			
				} catch (Exception e) {
					// Any copy failure only shows a toast on the UI thread; onPostExecute still
					// inserts the row and may start the upload.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Error saving file.",Toast.LENGTH_SHORT).show();
						}
					});
				}
        	
             
              return null;
         }

         @Override
         protected void onPostExecute(Void result)
         {
        	 
              // localFileName, the name of the copy, is stored here so the later update in
              // FileUploadTask matches this row.
              filingDocumentDBM.insert(userId, tenantId,
			    		 util.getFormatDate(), 
			    		 "", 
			    		 "false",
			    		 fileSize, 
			    		 localFileName, 
			    		 radicId,
			    		 fileType);
			    
			    
			    
			    if (Utils.validateConection(ctx)) {
			    	tarea2 = new FileUploadTask();
				    tarea2.execute();
				}else{
					
					JSONArray jsonData = filingDBM.searchItemData(userId, tenantId,radicId);
					
					if(jsonData.length()>0){
						try {
							
							JSONObject filing = jsonData.getJSONObject(0);
							filingDBM.update(userId, tenantId, util.getFormatDate(),radicId, "false", filing.getString("is_new"), filing.getLong("token_id"), filing.getString("data"));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
						
					Toast.makeText(getApplicationContext(), "Archivo almacenado localmente.", Toast.LENGTH_SHORT).show();
					finish();
				}
			    
	            // Runs on both branches, including after finish was requested for the offline
	            // case.
	            progDailog.dismiss();
         }
         public void setCtx(Context ctx){
         	this.ctx = ctx;
         }

        }
	
	/**
	 * Recursively copies a file or directory tree; mkdir creates one level only, so the target's
	 * parent must already exist.
	 */
	public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation,  File targetLocation)  throws IOException {
	    
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < sourceLocation.listFiles().length; i++) {
				copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {

			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
            	
		}
	}     


	/**
	 * Only finishes the activity, returning to whatever screen started it.
	 */
	public void lanzarVerRadicado() {
		finish();   
	
	}
	
	
	
}
