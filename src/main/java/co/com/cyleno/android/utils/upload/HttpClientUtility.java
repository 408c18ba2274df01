/*
 * Runs a file upload as an Android background task: a progress dialog opens on the UI thread, the
 * file is read whole into memory and posted as a multipart "file" part, and byte counts from the
 * entity drive the dialog's percentage. On success the reply body and file metadata feed an
 * optional follow-up call chosen by setCallback, after which the dialog closes and the fragment's
 * document list reloads. A context must come through setContext, setTaskFilesFragment or
 * setTaskForm before execute, since onPreExecute builds the dialog from it.
 */
package co.com.cyleno.android.utils.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import co.com.cyleno.android.userTask.TaskFilesFragment;
import co.com.cyleno.android.userTask.TaskForm;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload de Archivos de Tarea
 */
public class HttpClientUtility extends AsyncTask<String, Integer, Boolean> 
			implements UploadProgressListener
{
	Context context;
	ProgressDialog progressDialog;
	//Datos de Carga
	String imagePath="" ;
	String uploadUrlServer = "";
	/**
	 * Size in whole kilobytes, truncated, used as the denominator of the percentage in
	 * transferred.
	 */
	Long imageSize = 0L;
	String imageName = "";
	//Metodo definido luego de completar carga
	int postAction = 0;//0=Ninguna 1=Radicar Documento
		
	/**
	 * Values read by callback when postAction is 1; setCallback replaces the whole object.
	 */
	JSONObject postActionData = new JSONObject();
	/**
	 * Collects the uploaded file's name, type, byte size and server path for the follow-up call.
	 */
	JSONObject resultData = new JSONObject();
	
	TaskForm taskForm;
	TaskFilesFragment taskFilesFragment;
	Utils util;
	
	@Override
	protected void onPreExecute()
	{
		util = new Utils();
		
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Cargando archivo");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) 
	{
		// Parameters arrive by position: upload URL, local file path, then the display name, which
		// also names the multipart file and supplies the extension.
		uploadUrlServer = params[0];
		imagePath = params[1];
		imageName = params[2];
		
		try 
		{
                    File sourceFile = new File(imagePath);
                    
                    this.imageSize= sourceFile.length()/1024;
                    
                    this.resultData.put("name", imageName);
                    
                    // Takes everything after the last dot; a name with no dot gives lastIndexOf
                    // -1, so the whole name becomes the extension.
                    String docExtention = this.imageName.substring(this.imageName.lastIndexOf(".")+1);
                    
                    this.resultData.put("type", util.getDocumentType(docExtention));
                    // Stored in bytes here, unlike imageSize, which holds kilobytes.
                    this.resultData.put("size", sourceFile.length());
                    
                    // The whole file is buffered in memory before sending, so memory use grows
                    // with file size.
                    InputStream fis = new FileInputStream(sourceFile);
                   
                    //Se convierte en Buffer de Datos
                    byte[] data = convertToByteArray(fis);
                    
                    //HttpClient Service
                    HttpClient httpclient = new DefaultHttpClient();
                    // The user agent copies the platform's http.agent system property.
                    httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));

                    HttpPost httppost = new HttpPost(this.uploadUrlServer);

                    //Metodo de Conversion a Cuerpo
                    InputStreamBody body = new InputStreamBody(new ByteArrayInputStream(data), this.imageName);
                    //Agrega la imagen como un apendice del servicio
                    CustomMultiPartEntity multipartContent = new CustomMultiPartEntity();
                    // Each chunk the entity writes calls transferred on this background thread,
                    // and publishProgress hands the value to the UI thread.
                    multipartContent.setUploadProgressListener(this);
                    multipartContent.addPart("file", body);
                    //Se Inserta el apendice al servicio
                    httppost.setEntity(multipartContent);

                    //Se ejecuta el servicio
                    HttpResponse response = httpclient.execute(httppost);
                    // An error answer holds no stored path: the upload failed.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return false;
                    }
                    //Se extiende el resultado a texto
                    // The server reply body is kept as the stored path for the post action.
                    this.resultData.put("file_server_path", EntityUtils.toString(response.getEntity()));
                            
		} 
		catch (FileNotFoundException e) 
		{
		      // Each of these failures returns false, which onPostExecute shows as an error with a
		      // cancelable dialog.
		      e.printStackTrace();
		      return false;
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
		
		return true;
	}

	@Override
	public void transferred(long num) 
	{
		//Archivos menores a 1 KB no permiten calcular el porcentaje
		long progress = this.imageSize > 0 ? ((num/1024)*100)/this.imageSize : 100;
		// Example: imageSize 200 and num 51200 bytes give 50 KB, then 5000 / 200 = 25 percent;
		// integer division drops fractions at each step.
		publishProgress( (int)progress );
	}
	
    private byte[]  convertToByteArray(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int buffersize = 1024;
        byte[] buffer = new byte[buffersize];
        int len = 0;
        // Reads 1 KB chunks until read returns -1, appending only each chunk's actual length so a
        // short final read adds no stale bytes.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) 
    {
    	super.onProgressUpdate(values);
    	
    	// Runs on the UI thread; only the first value of each batch is applied.
    	this.progressDialog.setProgress( values[0] );
    }

	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		
		// A false result leaves the dialog showing a red message, and cancel is re-enabled so the
		// user can dismiss it.
		if(result)
		{
                    // onPostExecute runs on the UI thread, so the HttpHandler call in case 1 runs
                    // there as well.
                    this.callback();
		}
		else
		{
			this.progressDialog.setMessage(Html.fromHtml("<font color='#FF0000'><b>Error en proceso.</b></font>"));
			this.progressDialog.setCancelable(true);
		}
	}
	
	/*
	 * Recibe contexto
	 */
	
	public void setContext(final Context context) 
	{
		 this.context = context ;
    }
	
	/*
	 * Recibe Fragment Principal
	 */
	
	public void setTaskFilesFragment(final TaskFilesFragment taskFilesFragment) 
	{
		 // The fragment's activity becomes the dialog context; callback also reloads this
		 // fragment's list after a valid result.
		 this.taskFilesFragment = taskFilesFragment;
		 //se asigna el contexto
		 this.context = taskFilesFragment.getActivity();
    }
	
	/**
	 * Accion posterior a completar la subida del archivo
	 * @param action accion a realizar
	 * 0 No se hace accion alguna
	 * 1 Radica Documento
	 * @param data informacion requerida para webservice
	 * para realizar la accion.
	 */
	public void setCallback(final int action, final JSONObject data)
	{
		// Any action other than 1 makes callback skip the extra call, so the upload alone counts
		// as success.
		this.postAction = action;
		this.postActionData = data;
			
	}
	
        /**
         * Se ejecuta la forma de Callback definida "postAction"
         */
	private JSONObject callback()
	{
		try
		{
			// The result starts valid, so with postAction 0 nothing can turn it false.
			JSONObject result = new JSONObject();
			//El por defecto es valido.
			result.put("valid", true);
			boolean valid = true;
			
			//Se realiza el metodo Callback que se requiera
			switch (this.postAction)
			{
				case 1:
					//Radicar Doc
					valid = HttpHandler.httpPostFilingDocument(
							this.postActionData.getString("IP"),
							this.postActionData.getString("PORT"), 
							this.postActionData.getString("NAME"),
							this.postActionData.getLong("tenantId"),
							this.postActionData.getLong("userId"),
							this.resultData.getString("name"),
							this.resultData.getString("type"),
							this.resultData.getString("file_server_path"),
							this.resultData.getLong("size"),
							this.postActionData.getLong("filingId"),
							this.postActionData.getLong("tokenId")
							);
					result.put("valid", valid);
					break;
			}			
			// On success the message turns green, a Timer dismisses the dialog about one second
			// later on the timer's own thread, and the document list reloads at once.
			if(result.getBoolean("valid"))
			{
                            this.progressDialog.setMessage(Html.fromHtml("<font color='#008000'><b>Proceso completo.</b></font>"));
                            Timer t=new Timer();
                            TimerTask tt=new TimerTask() {
                                    @Override
                                    public void run() {
                                            progressDialog.dismiss();
                                    }
                            };		
                            t.schedule(tt,1000);

                            this.taskFilesFragment.reloadDocumentList();
			}
			else
			{
                            this.progressDialog.setMessage(Html.fromHtml("<font color='#FF0000'><b>Error en proceso.</b></font>"));
                            this.progressDialog.setCancelable(true);
			}
		}
		catch (Exception e)
		{
			// A missing key in either JSON object, or any other exception here, shows the same
			// error state as a failed upload.
			e.printStackTrace();
			this.progressDialog.setMessage(Html.fromHtml("<font color='#FF0000'><b>Error en proceso.</b></font>"));
			this.progressDialog.setCancelable(true);
		}
		
		// Always returns null; the outcome shows only through the dialog.
		return null;
	}
	
	public void setTaskForm (final TaskForm taskForm)
	{
		this.taskForm = taskForm;
		// Takes the context from the form's activity; taskFilesFragment is left unchanged.
		this.context = taskForm.getActivity();
	}
	
}
