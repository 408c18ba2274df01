package co.com.cyleno.android.imagesview;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.userTask.TaskFilesFragment;
import co.com.cyleno.android.userTask.TaskForm;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.android.utils.upload.HttpClientUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase permite obtener la data de un archivo y descargarlo a un directorio local
 */
public class MobileFileManager {
	JSONObject uploadData = null;
	HttpURLConnection connection = null;
	DataOutputStream outputStream = null;
	FileInputStream fileInputStream = null;
	HttpClientUtility httpClientUtility = null;
	
	/**
	 * 
	 * Funcion permite descargar archivos ya creados desde b√∫squeda y digitalizacion
	 * 
	 * @param filingDocumentDBM  BD temporal
	 * @param util  Variables aplicativo
	 * @param filePathFromServer
	 * @param userId
	 * @param tenantId
	 * @param filingId
	 */
	public void download(FilingDocumentDBM filingDocumentDBM, Utils util,
			String filePathFromServer, long userId, long tenantId, long filingId) {
		
		// Agrego ruta
		File folder = new File(Environment.getExternalStorageDirectory() + "/bpmsfiles");
		if (!folder.isDirectory()) {
		    new File(Environment.getExternalStorageDirectory() + "/bpmsfiles/"
		    		).mkdirs();
		}
		String fileName = filePathFromServer.substring(filePathFromServer.lastIndexOf("\\") + 1);
				
		String mimeType = "";
		//Query por ruta de servidor
		JSONArray dataFiling = new JSONArray();
		dataFiling = filingDocumentDBM.searchItem(userId, tenantId, filingId, fileName);
		
		//Query por nombre de servidor
		JSONArray dataFilingByBPMSName = new JSONArray();
		dataFilingByBPMSName = filingDocumentDBM.searchItemByBPMSName(userId, tenantId, filingId, fileName);
		
		int dataFilingByBPMSNameLength = dataFilingByBPMSName.length();
		JSONArray dataFilingFinal = null;
		
		try {
			if (dataFilingByBPMSNameLength == 1) {
				dataFilingFinal = dataFilingByBPMSName;
			} else {
				dataFilingFinal = dataFiling;
			}
			
			File targetFile = new File(folder, fileName);
			if (!targetFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
				throw new IOException("Ruta de archivo invalida: " + fileName);
			}
			
	        URL url = new URL(filePathFromServer);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	//Creo el nuevo archivo
	        	InputStream in = urlConnection.getInputStream();
	        	OutputStream out =  new FileOutputStream(targetFile);

	        	// Transfer bytes from in to out
	        	byte[] buf = new byte[1024];
	        	int len;
	        	while ((len = in.read(buf)) != -1) {
	        	    out.write(buf, 0, len);
	        	}
	        	out.close();
	        	urlConnection.disconnect();
	        	       	        	        
				//Definir extension del archivo
				if (filePathFromServer.contains(".pdf")) {
					mimeType = "application/pdf";
				} else if (filePathFromServer.contains(".png")) {
					mimeType = "image/jpg";
				} else if (filePathFromServer.contains(".jpeg")) {
					mimeType = "image/jpg";
				} else if (filePathFromServer.contains(".tif")) {
					mimeType = "image/tif";
				} else {
					mimeType = "image/jpg";
				}
				
				if (dataFilingFinal.length() > 0) {
					filingDocumentDBM.update(userId, tenantId,
							util.getFormatDate(), fileName,
							"true", 0L, fileName, filingId, 
							mimeType);
				} else {
					filingDocumentDBM.insert(userId, tenantId,
							util.getFormatDate(), fileName,
							"true", 0L, fileName, filingId, 
							mimeType);
				}
	        }       
    	} catch (Exception e) {
    		Log.v("Descargar archivo", "Fallo archivo con ruta: " + filePathFromServer);
    	}
	}
	
	/**
	 * Funcion envia archivoa a upload
	 * @param IP
	 * @param PORT
	 * @param NAME
	 * @param IP_FM
	 * @param PORT_FM
	 * @param NAME_FM
	 * @param userId
	 * @param tenantId
	 * @param filingId
	 * @param fileName
	 * @param filePath
	 * @param radicNumber
	 * @param session_token
	 * @param tokenId
	 * @param filingNumberParent
	 * @param taskFilesFragment
	 */
	public void digitalizedFilingFromTask(String IP, String PORT, String NAME,
			String IP_FM, String PORT_FM, String NAME_FM, long userId,
			long tenantId, long filingId, String fileName, String filePath,
			String radicNumber, String session_token, long tokenId,
			long filingNumberParent,
			TaskFilesFragment taskFilesFragment) {
		try {
			
			httpClientUtility = new HttpClientUtility();
			httpClientUtility.setTaskFilesFragment(taskFilesFragment);
			
			// DATE
			Calendar cal = Calendar.getInstance();
			int dateYear = cal.get(Calendar.YEAR);
			int dateMonth = cal.get(Calendar.MONTH);
			int dateDay = cal.get(Calendar.DAY_OF_MONTH);
			dateMonth = dateMonth + 1;
			
			
			// URL to upload the file
			String upLoadServerUri = IP_FM
					+ PORT_FM 
					+ NAME_FM
					+ "/UploadHandler?function="
					+ "importFile&functionality=documentManagement&tenant="
					+ tenantId
					+ "&user="
					+ userId
					+ "&year="
					+ Integer.toString(dateYear)
					+ "&month="
					+ Integer.toString(dateMonth)
					+ "&day="
					+ Integer.toString(dateDay)
					+ (filingNumberParent != 0 ? ("&parent=" + filingNumberParent) : "")
					+ "&number="
					+ radicNumber
					+ "&directlyFiling=yes&name=" 
					+ Uri.encode(fileName);
			
			JSONObject objectUploadData = new JSONObject();
			objectUploadData.accumulate("IP", IP);
			objectUploadData.accumulate("PORT", PORT);
			objectUploadData.accumulate("NAME", NAME);
			objectUploadData.accumulate("userId", userId);
			objectUploadData.accumulate("tenantId", tenantId);
			objectUploadData.accumulate("filingId", filingId);
			objectUploadData.accumulate("tokenId", tokenId);
			sendFile(upLoadServerUri, filePath, fileName, 1, objectUploadData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Funcion carga el archivo seleccioando
	 * 
	 * @param IP
	 * @param PORT
	 * @param NAME
	 * @param IP_FM
	 * @param PORT_FM
	 * @param NAME_FM
	 * @param userId
	 * @param tenantId
	 * @param filingId
	 * @param fileName
	 * @param filePath
	 * @param radicNumber
	 * @param session_token
	 * @param tokenId
	 * @param filingNumberParent
	 * @param taskForm
	 */
	public void digitalizedFilingTaskForm(String IP, String PORT, String NAME,
			String IP_FM, String PORT_FM, String NAME_FM, long userId,
			long tenantId, long filingId, String fileName, String filePath,
			String radicNumber, String session_token, long tokenId,
			long filingNumberParent,
			TaskForm taskForm) {
		
		try {
			
			httpClientUtility = new HttpClientUtility();
			httpClientUtility.setTaskForm(taskForm);
			
			// DATE
			Calendar cal = Calendar.getInstance();
			int dateYear = cal.get(Calendar.YEAR);
			int dateMonth = cal.get(Calendar.MONTH);
			int dateDay = cal.get(Calendar.DAY_OF_MONTH);
			dateMonth = dateMonth + 1;
			
			
			// URL to upload the file
			String upLoadServerUri = IP_FM
					+ PORT_FM 
					+ NAME_FM
					+ "/UploadHandler?function="
					+ "importFile&functionality=documentManagement&tenant="
					+ tenantId
					+ "&user="
					+ userId
					+ "&year="
					+ Integer.toString(dateYear)
					+ "&month="
					+ Integer.toString(dateMonth)
					+ "&day="
					+ Integer.toString(dateDay)
					+ (filingNumberParent != 0 ? ("&parent=" + filingNumberParent) : "")
					+ "&number="
					+ radicNumber
					+ "&directlyFiling=yes&name=" 
					+ Uri.encode(fileName);
			
			JSONObject objectUploadData = new JSONObject();
			objectUploadData.accumulate("IP", IP);
			objectUploadData.accumulate("PORT", PORT);
			objectUploadData.accumulate("NAME", NAME);
			objectUploadData.accumulate("userId", userId);
			objectUploadData.accumulate("tenantId", tenantId);
			objectUploadData.accumulate("filingId", filingId);
			objectUploadData.accumulate("tokenId", tokenId);
			uploadFile(upLoadServerUri, filePath, fileName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Funcion genera estructura de datos para upload y ejecuta llamado
	 * 
	 * @param upLoadServerUri
	 * @param filePath
	 * @param fileName
	 * @param action
	 * @param objectUploadData
	 * @throws JSONException
	 */
	private void sendFile(String upLoadServerUri, String filePath, String fileName,
			int action, JSONObject objectUploadData) throws JSONException {
		httpClientUtility.setCallback(action, objectUploadData);
		httpClientUtility.execute(upLoadServerUri, filePath, fileName);
	}
	
	
	/**
	 * Funcion sube el archivo y espera la respuesta, sin dialogo, por lo que se puede llamar desde
	 * un hilo de fondo. Deja en uploadData {"path_file": ruta que responde el servidor}.
	 * 
	 * @param upLoadServerUri
	 * @param filePath
	 * @param fileName
	 */
	public void uploadFile(String upLoadServerUri, String filePath, String fileName) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		try {
			fileInputStream = new FileInputStream(new File(filePath));
			connection = (HttpURLConnection) new URL(upLoadServerUri).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			outputStream = new DataOutputStream(connection.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			byte[] buf = new byte[1024];
			int len;
			while ((len = fileInputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				while ((len = in.read(buf)) != -1) {
					answer.write(buf, 0, len);
				}
				setUploadData(new JSONObject().put("path_file", answer.toString("UTF-8")));
			}
			connection.disconnect();
		} catch (Exception e) {
			Log.v("Subir archivo", "Fallo archivo con ruta: " + filePath);
		}
	}
	
	/**
	 * Funcion cancela upload de imagen
	 */
	public void cancelUpload() {
		try {
			if (fileInputStream != null) fileInputStream.close();
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			if (connection != null) connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Funcion para obtener los datos de upload
	 * 
	 * @return
	 */
	public JSONObject getUploadData() {
		return uploadData;
	}
	
	/**
	 * Funcion para asignar los datos de upload
	 * 
	 * @param uploadData
	 */
	public void setUploadData(JSONObject uploadData) {
		this.uploadData = uploadData;
	}
}
