package co.com.cyleno.android.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import co.com.cyleno.android.database.DocumentListDBM;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.database.FilingResultDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.database.TaskInstanceDBM;
import co.com.cyleno.android.database.TaskInstanceListDBM;
import co.com.cyleno.android.generatedoffline.GeneratedOffline;
import co.com.cyleno.android.imagesview.MobileFileManager;
import co.com.cyleno.android.login.Login;
import co.com.cyleno.android.newdocumentindex.NewFillingSelectLocation;
import co.com.cyleno.android.quicklistdoctype.QuickListDocType;
import co.com.cyleno.android.searchbydocumentindex.AllFillingsDocumentsIndex;
import co.com.cyleno.android.searchbydocumenttype.SearchFillingByDocumentType;
import co.com.cyleno.android.searchbylocation.SearchoFillingByLocation;
import co.com.cyleno.android.userModel.Models;
import co.com.cyleno.android.userTask.TaskFilter;
import co.com.cyleno.android.userTask.Tasks;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home menu activity. Every screen it opens gets the same "arrayInfo" list. The sync task reads
 * fixed positions from that list: 0 and 1 are parsed as the user id and tenant id. Positions 2, 5,
 * 6 and 7 go to every HttpHandler call. Positions 8, 9 and 10 are joined to build the download
 * address.
 */
public class Main extends Activity{
    //CONS TANTES PARA LAS PREFERENCIAS EN SHAREDPREFERENCES
    public static final String DOC_MANG_PREFERENCES = "DocMangPreferences";
    public static final String USER_PREFERENCES = "UserPreferences";
    //Instancia de referencia
    private TaskInstanceListDBM taskInstanceListDBM;
    private TaskInstanceDBM taskInstanceDBM;
    private FormDBM formDBM;
    private FilingResultDBM filingResultDBM;
	private FilingDBM filingDBM;
    private DocumentListDBM documentListDBM;
	private FilingDocumentDBM filingDocumentDBM;
    ExpandableListView exv;
    TextView select;
    Utils util;
    ArrayList<String> arrayInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal_main);
		//Permitir el acceso a red en el hilo principal
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		// A fresh Builder starts with no checks, so this policy only permits network access and
		// replaces any thread policy set before.
		StrictMode.setThreadPolicy(policy);
		// The launching intent must carry extras holding "arrayInfo". Without extras, getExtras()
		// returns null and this line throws. Every launcher in this class forwards the list, so
		// returning here from any of them keeps that true.
		arrayInfo = this.getIntent().getExtras().getStringArrayList("arrayInfo");
		taskInstanceListDBM = new TaskInstanceListDBM(this);
        taskInstanceDBM = new TaskInstanceDBM(this);
        formDBM = new FormDBM(this);
		filingResultDBM = new FilingResultDBM(this);
		filingDBM = new FilingDBM(this);
		documentListDBM = new DocumentListDBM(this);
		filingDocumentDBM = new FilingDocumentDBM(this);
		util = new Utils();

	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_options, menu);
	    return true;
	  }
	
	/**
	 * Every branch returns false, including the ones that handled the item.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent i;
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.docTypeDefault:
        	i = new Intent(this, QuickListDocType.class);
        	// Unlike the buttons below, this does not finish Main, so Back returns to this menu.
        	i.putStringArrayListExtra("arrayInfo", arrayInfo);
        	startActivity(i);
            return false;
        case R.id.aboutOfMain:
        	i = new Intent(this, AcercaDe.class);	 
        	startActivity(i);
            return false;
        case R.id.logoutApp:
        	SharedPreferences sharedpreferences = getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
			// Si ya se habian guardado las preferencias de usuario. Las borro
			SharedPreferences.Editor editor = sharedpreferences.edit();
			// Clears every key in USER_PREFERENCES, not just the login fields.
			// DOC_MANG_PREFERENCES is left as it is.
			editor.clear();
			// commit() writes synchronously, so the preferences are empty before Login starts and
			// reads them.
			editor.commit();
			Intent intent = new Intent(this, Login.class);
			this.finish();
			intent.addCategory( Intent.CATEGORY_HOME );
			// NEW_TASK together with finish() above starts Login in a task of its own, away from
			// this menu.
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			 
			startActivity(intent);
			return false;
        	
        default:
            return false;
        }
    }
	
	//Lanzar vista para busqueda general de radicados
	public void lanzarBusquedaGeneral(View view) {
		// Like the launchers below, this passes arrayInfo on and then finishes Main. The next
		// screen must pass the list back if it returns here.
		Intent i = new Intent(this, AllFillingsDocumentsIndex.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		this.startActivity(i);
		this.finish();
    }
	
	//Lanzar vista para busqueda de radicados por ubicacion fisica 
    public void lanzarBusquedaUbicacion(View view) {
    	Intent i = new Intent(this, SearchoFillingByLocation.class);
    	i.putStringArrayListExtra("arrayInfo", arrayInfo);
    	this.startActivity(i);
    	this.finish();
    }
    
    //Lanzar vista para busqueda de radicados por tipo de documento y palabra. De forma interna
    public void lanzarBusquedaPorTipoDocumento(View view) {
    	Intent i = new Intent(this, SearchFillingByDocumentType.class);
    	i.putStringArrayListExtra("arrayInfo", arrayInfo);
    	// false marks an internal search. The search words start as the empty string.
    	i.putExtra("externalSearch", false);
    	i.putExtra("words", "");
    	this.startActivity(i);
    	this.finish();
    }
    
    //Envio a la vista generar digitalizacion por tipo de documento
    public void lanzarNuevoDocumento(View view) {
    	Intent i = new Intent(this, NewFillingSelectLocation.class);
    	i.putStringArrayListExtra("arrayInfo", arrayInfo);
    	// The cast makes these extras longs. A plain 0 would be stored as an int, and getLongExtra
    	// would then find no long and return its default.
    	i.putExtra("idParent", (long) 0);							//Padre para el nuevo radicado
    	i.putExtra("idTokenInstanceTask", (long) 0);				//Identificador de la tarea
    	this.startActivity(i);
    	this.finish();
    }
    
    //Envio a la vista de radicados generados offline
    public void lanzarGeneradosOffline(View view) {
    	Intent i = new Intent(this, GeneratedOffline.class);
    	i.putStringArrayListExtra("arrayInfo", arrayInfo);
    	this.startActivity(i);
    	this.finish();
    }
    
    
    //Lanzar vista de modelos
    public void lanzarVerModelos(View view) {
    	Intent i = new Intent(this, Models.class);
    	i.putStringArrayListExtra("arrayInfo", arrayInfo);
        this.startActivity(i);
        this.finish();
    }

    public void lanzarVerTareas(View view) {
    	Intent i = new Intent(this, Tasks.class);
    	i.putStringArrayListExtra("arrayInfo", arrayInfo);
    	// Empty ids and search text mean no preset filter. includeTaskFinished is an int flag, not
    	// a boolean.
    	i.putExtra("tokenId", "");
    	i.putExtra("taskInstanceId", "");
    	i.putExtra("searchData", "");
    	i.putExtra("includeTaskFinished", 0);							//0 false; 1 true
    	this.startActivity(i);
    	this.finish();
    }
    
    //Lanzar vista con el formulario para obtener filtros de busquedas de tareas
    public void lanzarFiltroTareas(View view) {
    	// The filter screen needs the server. Offline, only a dialog is shown and Main stays open.
    	if(Utils.validateConection(view.getContext())){
    		Intent i = new Intent(this, TaskFilter.class);
    		i.putStringArrayListExtra("arrayInfo", arrayInfo);
    		this.startActivity(i);
    		this.finish();
    	}else{
    		AlertDialog alertDialog = new AlertDialog.Builder(this)
    	    .setTitle(R.string.popus_title)
    	    .setMessage("Solo disponible en modo online")
    	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	/* DO NOTHING*/
                }
             }).create();
    		alertDialog.show();
    	}
    }
    
    //Guardar en Listas globales las instancias de tareas y las tareas. Para luego poder
    //trabajar en modo offline con los listados
    public void lanzarObtenerMisInstanciasDeTareaActivas(View view) {
    	// A new task object is made on every tap because an AsyncTask instance can be executed
    	// only once.
    	SyncronizeCurrentProcess syncProcess = new SyncronizeCurrentProcess();
    	if(Utils.validateConection(this)){
    		//Se ejecuta el proceso de sincronizacion
    		syncProcess.execute();
    	}else{
    		AlertDialog alertDialog = new AlertDialog.Builder(this)
    	    .setTitle(R.string.popus_title)
    	    .setMessage("Sin servicio de red. Intente mas tarde.")
    	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
                	/* DO NOTHING*/
                }
             }).create();
    		alertDialog.show();
    	}
    }
    
    //Proceso de sincronizacion
    private class SyncronizeCurrentProcess extends AsyncTask<Void, Void, Void> {
    	/**
    	 * Built when the task object is created, which happens on the UI thread inside the click
    	 * handler.
    	 */
    	ProgressDialog progDailog = new ProgressDialog(Main.this);
    	
		@Override
    	protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Updating...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog can be dismissed by the user. The background work keeps running, and
			// onPostExecute dismisses the dialog again.
			progDailog.setCancelable(true);
			progDailog.show();
		}
    	
    	/**
    	 * Push runs before pull. The order is: new offline filings, then updated filings, then
    	 * unsynced task forms, then active task instances, then filings by token, and last the
    	 * file downloads. Local edits reach the server before server data is written over the
    	 * local rows.
    	 */
    	@Override
    	protected Void doInBackground(Void... info) {
    		// A bad number here throws NumberFormatException to the outer catch. That ends the run
    		// before any phase starts.
    		long userId = Long.parseLong(arrayInfo.get(0));					//id usuario
            long tenantId = Long.parseLong(arrayInfo.get(1));				//id tenant
    		try{
    			/**Sincronizar los radicados con estado de digitalizado 'nuevo'**/
    			//-Obtener los radicados con estado de digitalizado 'nuevo'
    			//-Recorrer los radicados con estado de digitalizado 'nuevo'
    			//		-Armar el JSON para enviar en la peticion
    			//		-Obtener los archivos asociados a los radicados (saved path)
    			//			-Cargar archivo del radicado con estado de digitalizado 'nuevo'
    			//			-Actualzar de asociado a nuevo en db el radicado con el nuevo id
    			JSONArray unsycNewFilings =  filingDBM.searchNewItemsOffline(userId, tenantId);
    			//Recorrer los radicados
    			for(int y = 0; y < unsycNewFilings.length(); y++){
    				// Each filing has its own try below, so one failing filing does not stop the
    				// rest.
    				JSONObject unsyncFiling = unsycNewFilings.getJSONObject(y);
    				// This parse is outside the inner try. Malformed "data" raises JSONException
    				// to the outer catch and ends the whole run.
    				JSONObject unsyncFilingData = new JSONObject(unsyncFiling.getString("data"));
    				//Se asegura que se resiva la propiedad 
    				try{
    					// The key and field names read here must match the shape written in the
    					// filings-by-token phase below: "array_document_index",
    					// physicalLocation_id, documentalTypeInstance_id, parent_id and id.
    					JSONObject filing = unsyncFilingData.getJSONObject("array_document_index");
        				// On a null response nothing is written for this filing. Its files and
        				// forms are also left untouched.
        				JSONObject jsonNewFillingResponse = 
								HttpHandler.httpGetNewDocumentIndex(tenantId, 
																	userId, 
																	arrayInfo.get(2).toString(), 
																	arrayInfo.get(5).toString(),
																	arrayInfo.get(6).toString(), 
																	arrayInfo.get(7).toString(),
																	filing.getLong("physicalLocation_id"),
																	filing.getLong("documentalTypeInstance_id"),
																	filing.getLong("parent_id"),
																	unsyncFiling.getLong("token_id"));
        				//Valido que no exista problemas
        				if(jsonNewFillingResponse != null){
        					//Actualizo el registro de este radicado tomando el baseId 'filings'
        					filingDBM.updateById(	userId, tenantId, 
    												util.getFormatDate(),
    												jsonNewFillingResponse.getLong("id"),
    												"true", "false",
    												unsyncFiling.getLong("token_id"),
    												HttpHandler.getStringData(), unsyncFiling.getLong("_id"));
        					//Obtengo los archivos digitalizados asociados a este radicado
        					JSONArray arrayFilingFiles = filingDocumentDBM.searchItemUnsyncronizedByFiling(userId, tenantId, 
															 				  filing.getLong("id"));
        					//Enviar uno a uno los archivos al servidor y actualizar el id en la base de datos local
        	            	for(int x = 0; x < arrayFilingFiles.length(); x++){
        	    				// Files are found by the local filing id kept in "data", which the
        	    				// update above does not change. They are then rewritten under the
        	    				// id the server returned.
        	    				JSONObject jsonFilingFile = arrayFilingFiles.getJSONObject(x);
        	    				MobileFileManager mobilFileManager = new MobileFileManager();
        	            		String localFilePath = Environment.getExternalStorageDirectory() + "/bpmsfiles/"+ jsonFilingFile.getString("name");
        	            		mobilFileManager.uploadFile(arrayInfo.get(8) + arrayInfo.get(9) + arrayInfo.get(10) + "/UploadHandler?function=importFile&functionality=documentManagement&tenant=" + tenantId + "&user=" + userId
        	            				+ "&number=" + jsonNewFillingResponse.getString("filing_id_number") + "&directlyFiling=yes&name=" + URLEncoder.encode(jsonFilingFile.getString("name"), "UTF-8").replace("+", "%20"), localFilePath, jsonFilingFile.getString("name"));
        	            		JSONObject fileSavedData = mobilFileManager.getUploadData();
        	            		String imageBPMSPath = fileSavedData.getString("path_file");
        	            		//Obtengo el nombre del archivo
    							int index = imageBPMSPath.lastIndexOf("\\");
    							// Takes the text after the last backslash. For example,
    							// "C:\docs\scan1.jpg" gives "scan1.jpg". With no backslash,
    							// File.getName() splits on "/" instead.
    							String fileName = "";
    							if(index != -1 ){
    								fileName = imageBPMSPath.substring(index+1);
    							}else{
    								File file = new File(imageBPMSPath);
    								fileName = file.getName();
    							}
    							//Actualizar el archivo para marcarlo como sincronizado
    							filingDocumentDBM.update(userId, tenantId, util.getFormatDate(), fileName, "true", 
    													 jsonFilingFile.getLong("size"), jsonFilingFile.getString("name"), 
    													 jsonNewFillingResponse.getLong("id"), jsonFilingFile.getString("type"), filing.getLong("id"));
        	            	}
        	            	/*Sincronizar la respectiva tarea asociada.*/
        	            	//Obtengo los formularios asociados a este radicado
                        	JSONArray arrayFilingForm = formDBM.searchItemData(userId, tenantId, unsyncFiling.getLong("bpms_id"));
                        	// Only the first form row for the filing is sent. Any others are
                        	// ignored.
                        	if(arrayFilingForm.length() > 0){
                        		JSONObject jsonForm = arrayFilingForm.getJSONObject(0);
                        		// Empty variables mean nothing to send. The form is not sent to
                        		// the server, and the row is only rewritten with the new filing
                        		// id.
                        		if(!jsonForm.getString("variables").equals("")){
                        			//Actualizar con el siguiente formato
                                	JSONObject jsonValidation = HttpHandler.httpGetSaveDataDocumentForm(
                                													tenantId, 
                                													userId,
                                													arrayInfo.get(2).toString(),
                                													arrayInfo.get(5).toString(), 
                                													arrayInfo.get(6).toString(),
                                													arrayInfo.get(7).toString(),
                                													filing.getLong("documentalTypeInstance_id"),				//Doctype
                                													jsonNewFillingResponse.getLong("id"),					//fillingId	  
                                													jsonForm.getLong("bpms_id"),							//Identificador del formulario en BPMS
                        															new JSONArray(jsonForm.getString("variables")), 		//Datos del formulario
                        															new JSONArray(jsonForm.getString("old_variables")));	//Datos originales del formulario de este formulario
                        			// On success the stored variables and old_variables are
                        			// cleared to "". On failure the row is left as it was and only
                        			// a log line is written.
                        			if(jsonValidation.getBoolean("valid")){
                        				//Obtengo la estructura del formulario
                        				JSONObject jsonFormStructure = new JSONObject(jsonForm.getString("structure")); 
                        				//Actualizar el formulario almacenado en db local. Solo para marcar como sincronizado
                        				formDBM.updateById(userId, tenantId, util.getFormatDate(),
                        								   jsonFormStructure.getLong("id"), 
                        								   "true", 
                        								   jsonNewFillingResponse.getLong("id"), 
                        								   jsonForm.getLong("task_id"), 
                        								   jsonForm.getLong("task_instance_id"),
                        								   "", 
                        								   "", 
                        								   jsonForm.getString("structure"),
                        								   jsonForm.getString("data"), 
                        								   filing.getLong("documentalTypeInstance_id"),
                        								   "false", 
                        								   jsonForm.getLong("_id"));
                        				Log.v("Indexacion exitosa", "Nuevo radicado: "+jsonNewFillingResponse.getLong("id"));
                        			}else{
                        				Log.v("Error al indexar", "Nuevo radicado: "+jsonNewFillingResponse.getLong("id"));
                        			}
                        		}else{
                        			// No server call here. The variables and old_variables are
                        			// written back unchanged.
                        			formDBM.updateById(userId, tenantId, util.getFormatDate(),
     								   jsonForm.getLong("bpms_id"), "true", 
     								   jsonNewFillingResponse.getLong("id"), 
     								   jsonForm.getLong("task_id"), 
     								   jsonForm.getLong("task_instance_id"),
     								   jsonForm.getString("variables"), 
     								   jsonForm.getString("old_variables"), 
     								   jsonForm.getString("structure"),
     								   jsonForm.getString("data"), 
     								   filing.getLong("documentalTypeInstance_id"),
     								   "true", 
     								   jsonForm.getLong("_id"));
                        		}
                        	}
                        	/*Fin sincronizar la respectiva tarea asociada.*/
        				}

    				}catch(Exception e){
    					//Imprimir el error
    			        e.printStackTrace();
    				}
        	        
    			}
    			//-Obtener los radicados con estado de digitalizado 'actualizado'
    			//-Recorrer los radicados con estado de digitalizado 'actualizado'
    			//		-Armar el JSON para enviar en la peticion
    			//		-Obtener los archivos asociados a los radicados (saved path) con estado de digitalizado 'actualizado'
    			//-Cargar archivo del radicado con estado de digitalizado 'actualizado'
    			//-Actualzar de actualizado a actualizado modo sync (true) en db el radicado
    			JSONArray unsycFilings =  filingDBM.searchUpdatedItemsOffline(userId, tenantId);
    			//Recorrer los radicados
    			for(int y = 0; y < unsycFilings.length(); y++){
    				// Same steps as the loop above, but these filings already carry a server id.
    				// Files and forms keep that id.
    				//Se asegura que se resiva la propiedad 
    				try{
    				JSONObject unsyncFiling = unsycFilings.getJSONObject(y);
    				JSONObject unsyncFilingData = new JSONObject(unsyncFiling.getString("data"));
    				// Edited filings keep their record under "array_document_index"; a filing created by
    				// this sync keeps the server's reply, under "DocumentIndex".
    				JSONObject filing = unsyncFilingData.has("DocumentIndex") ? unsyncFilingData.getJSONObject("DocumentIndex") : unsyncFilingData.getJSONObject("array_document_index");
    					//Obtengo los archivos digitalizados asociados a este radicado
    					JSONArray arrayFilingFiles = filingDocumentDBM.searchItemUnsyncronizedByFiling(userId, tenantId, 
															 				  filing.getLong("id"));
    					//Enviar uno a uno los archivos al servidor y actualizar el id en la base de datos local
    	            	for(int x = 0; x < arrayFilingFiles.length(); x++){
    	    				JSONObject jsonFilingFile = arrayFilingFiles.getJSONObject(x);
    	    				MobileFileManager mobilFileManager = new MobileFileManager();
    	    				String localFilePath = Environment.getExternalStorageDirectory() + "/bpmsfiles/"+ jsonFilingFile.getString("name");
    	    				mobilFileManager.uploadFile(arrayInfo.get(8) + arrayInfo.get(9) + arrayInfo.get(10) + "/UploadHandler?function=importFile&functionality=documentManagement&tenant=" + tenantId + "&user=" + userId
    	    						+ "&number=" + filing.optString("filing_number", filing.optString("filing_id_number")) + "&directlyFiling=yes&name=" + URLEncoder.encode(jsonFilingFile.getString("name"), "UTF-8").replace("+", "%20"), localFilePath, jsonFilingFile.getString("name"));
    	    				JSONObject fileSavedData = mobilFileManager.getUploadData();
    	    				String imageBPMSPath = fileSavedData.getString("path_file");
    	            		//Obtengo el nombre del archivo
							int index = imageBPMSPath.lastIndexOf("\\");
							String fileName = "";
							if(index != -1 ){
								fileName = imageBPMSPath.substring(index+1);
							}else{
								File file = new File(imageBPMSPath);
								fileName = file.getName();
							}
							//Actualizar el archivo para marcarlo como sincronizado
							filingDocumentDBM.update(userId, tenantId, util.getFormatDate(), fileName, "true", 
													 jsonFilingFile.getLong("size"), jsonFilingFile.getString("name"), 
													 filing.getLong("id"), jsonFilingFile.getString("type"));
    	            	}

    					/*Sincronizo los formularios asociados a este radicado si existen*/
    					JSONArray arrayFilingForm = formDBM.searchUnsyncFiling(userId, tenantId, filing.getLong("id"));
		            	// The form is looked up by filing id here, not by bpms_id as for new
		            	// filings.
		            	if(arrayFilingForm.length() > 0){
		            		JSONObject jsonForm = arrayFilingForm.getJSONObject(0);
		            		if(!jsonForm.getString("variables").equals("")){
		            			//Actualizar con el siguiente formato
		                    	JSONObject jsonValidation = HttpHandler.httpGetSaveDataDocumentForm(
		                    													tenantId, 
		                    													userId,
		                    													arrayInfo.get(2).toString(),
		                    													arrayInfo.get(5).toString(), 
		                    													arrayInfo.get(6).toString(),
		                    													arrayInfo.get(7).toString(),
		                    													filing.getLong("documentalTypeInstance_id"),				//Doctype
		                    													jsonForm.getLong("filing_id"),					//fillingId	  
		                    													jsonForm.getLong("bpms_id"),							//Identificador del formulario en BPMS
		                    															new JSONArray(jsonForm.getString("variables")), 		//Datos del formulario
		                    															new JSONArray(jsonForm.getString("old_variables")));	//Datos originales del formulario de este formulario
		                    	if(jsonValidation.getBoolean("valid")){
		                    		//Obtengo la estructura del formulario
		                    		JSONObject jsonFormStructure = new JSONObject(jsonForm.getString("structure")); 
		                    		//Actualizar el formulario almacenado en db local. Solo para marcar como sincronizado
		                    		formDBM.updateById(userId, tenantId, util.getFormatDate(),
		                    						   jsonFormStructure.getLong("id"), 
		                    						   "true", 
		                    						   jsonForm.getLong("filing_id"), 
		                    						   jsonForm.getLong("task_id"), 
		                    						   jsonForm.getLong("task_instance_id"),
		                    						   "", 
		                    						   "", 
		                    						   jsonForm.getString("structure"),
		                    						   jsonForm.getString("data"), 
		                    						   filing.getLong("documentalTypeInstance_id"),
		                    						   "false", 
		                    						   jsonForm.getLong("_id"));
		                    		Log.v("Indexacion exitosa", "Radicado: "+filing.getLong("id"));
		                    	}else{
		                    		Log.v("Error al indexar", "Radicado: "+filing.getLong("id"));
		                    	}
		                    }else{
		                    	formDBM.updateById(userId, tenantId, util.getFormatDate(),
								   jsonForm.getLong("bpms_id"), "true", 
								   jsonForm.getLong("filing_id"), 
								   jsonForm.getLong("task_id"), 
								   jsonForm.getLong("task_instance_id"),
								   jsonForm.getString("variables"), 
								   jsonForm.getString("old_variables"), 
								   jsonForm.getString("structure"),
								   jsonForm.getString("data"), 
								   filing.getLong("documentalTypeInstance_id"),
								   "true", 
								   jsonForm.getLong("_id"));
		                    }
                    	}
		            	/*Fin formularios asociados a este radicado*/
    					//Actualizar el estado del radicado de actualizado a actualizado sync (true-false)
    					filingDBM.updateById(userId, tenantId, util.getFormatDate(), filing.getLong("id"), "true", 
    										 "false", unsyncFiling.getLong("token_id"), 
    										 unsyncFiling.getString("data"), unsyncFiling.getLong("_id"));
    				}catch(Exception e){
    					//Imprimir el error
    			        e.printStackTrace();
    				}
        	        
    			}
    			//-Obtengo las tareas formularios con campos de formlario y estado de sinc 'false' (true-false)
    			//-Adiconar a un arreglo donde almacenar informacion de la tarea, formulario, radicados, atributos
    			JSONArray unsyncTasks = formDBM.searchUnsyncTask(userId, tenantId);
    			//Recorrer las tareas
    			for(int z = 0; z < unsyncTasks.length(); z++){
    				// Each unsynced task form is tried alone. Any exception skips only that task.
    				try{
    					JSONObject unsyncTask = unsyncTasks.getJSONObject(z);
    					JSONObject jsonSavedTask = new JSONObject();
    					//Obtener los datos de la tarea para validar si ya fue finalizada la tarea
    					JSONArray individualTasks = taskInstanceDBM.searchItem(userId, tenantId, 
    							  unsyncTask.getLong("task_id"), 
    							  unsyncTask.getLong("task_instance_id"));
	                    // Throws when no local task instance row exists. The outer catch then
	                    // skips the task.
	                    JSONObject individualTask = individualTasks.getJSONObject(0);
	                    try{
	                    	JSONObject taskInstanceData = new JSONObject(unsyncTask.getString("data"));
	                    	//Se obtuvo la tarea con este id, se recorre la tarea y la replica de instancias de tarea
		    				jsonSavedTask = HttpHandler.httpGetSaveDataTaskForm(
		    																	tenantId, 
		    																	userId,
		    																	arrayInfo.get(2).toString(),
		    																	arrayInfo.get(5).toString(), 
		    																	arrayInfo.get(6).toString(),
		    																	arrayInfo.get(7).toString(),
		    																	taskInstanceData.getJSONArray("array_data_task_form"),				//Array de datos de formulario
		    																	unsyncTask.getLong("bpms_id"),										//bmpsId
		    																	unsyncTask.getLong("task_id"),										//TaskId
		    																	unsyncTask.getLong("task_instance_id"),								//TaskInstanceId
		    																	individualTask.getLong("token_id"),									//TokenId
		    																	unsyncTask.getLong("doc_type_id"),									//DocTypeId
		    																	individualTask.getString("internal_state").equals("3"),														//guardarDatos
		    																	"",																	//processNumber
		    																	true);																//liberar token
	                    }catch(Exception e){
	                    	// jsonSavedTask then stays an empty object. The "valid" check below
	                    	// throws and ends up in the outer catch of this task.
	                    	e.printStackTrace();
	                    	Log.v("Error finalizando tarea", "Error finalizando tarea con id:"+unsyncTask.getLong("task_instance_id"));
	                    }
	    				
	    				//Se recorren los errores y la validacion
	    				if(jsonSavedTask.getBoolean("valid")){
	    					//-Si el formulario de tarea es actualizado, actualizar la instancia/id y el token (true-false)
	    					formDBM.updateByTaskInstance(userId, tenantId, 
        								   util.getFormatDate(),
        								   unsyncTask.getLong("bpms_id"), 
        								   "true", 
        								   0, 
        								   unsyncTask.getLong("task_id"), 
        								   unsyncTask.getLong("task_instance_id"),
        								   "", 
        								   "", 
        								   unsyncTask.getString("structure"),
        								   unsyncTask.getString("data"), 
        								   unsyncTask.getLong("doc_type_id"),
        								   "false");
	    					Log.v("Tarea finalizada", "Finalizacion de instancia de tarea con id:"+unsyncTask.getLong("task_instance_id"));
	    				}else{
	    					/*Error en la indexacion para los radicados asociados*/
	    					try{
		    					// Strips brackets so an array value logs as a plain list. For
		    					// example, "[12,15]" becomes "12,15".
		    					String filingList = jsonSavedTask.getString("valid");
		    					filingList = filingList.replace("[", "");
		    					filingList = filingList.replace("]", "");
		    					Log.v("Error finalizando tarea", "Error finalizando tarea con id:"+unsyncTask.getLong("task_instance_id")+
		    							" Se tienen radicados por digitalizar"+filingList);
	    					}catch(Exception e){
	    						Log.v("Error finalizando tarea", "Error finalizando tarea con id:"+unsyncTask.getLong("task_instance_id"));
	    					}
	    					/*Fin radicados y antecesores sin indexar*/
	    				}
    				}catch(Exception e){
    					//Imprimir el error
    			        e.printStackTrace();
    				}

    			}
    			
    			/**Sincronizacion de Tareas. Ya se deben haber finalizado las tareas con estado de sincronizacion false**/
    			//Obtengo los ultimas radicados de tarea de IDs guardadas y almacenadas a traves del token (Process Number)
    			//-Las instancias de tarea seran guardadas en la tabla global para instancia de tareas
    			//-Las tareas seran guardadas en la tabla global para las tareas
    			List<Long> tokenIds = new ArrayList<Long>();
            	//Obtener todo los listados de tareas asociadas al usuario
        		JSONArray taskInstancesByUserList = HttpHandler.httpGetActiveTaskIntanceByUSer(
        															Long.parseLong(arrayInfo.get(0)),	//UserId
        															Long.parseLong(arrayInfo.get(1)),	//TenantId
        															arrayInfo.get(2),
        															arrayInfo.get(5).toString(),
        															arrayInfo.get(6).toString(),
        															arrayInfo.get(7));
        		// Maps task id to its instances. accumulate stores the first value as a plain
        		// object and turns the key into an array only from the second value on.
        		JSONObject taskInstanceByTaskList = new JSONObject();
        		//Recorrer el listado de instancias por usuario SOLO DE TAREAS ACTIVAS
        		for(int y = 0; y <taskInstancesByUserList.length(); y++){
        			//Obtener cada una de las instancias de tarea
        			JSONObject taskInstance = taskInstancesByUserList.getJSONObject(y);
        			//Asegurarse que se cumpla la propiedad de expire date
	                if(!taskInstance.getString("expire_date").equals("null")){
	                	// getString renders a JSON null as the text "null", so only instances with
	                	// a real expire date add their token and are saved.
	                	tokenIds.add(taskInstance.getLong("token_id"));
	                	//Array de apoyo para guardar y realizar todo en la misma iteracion
	                	JSONObject taskInstanceFormat = new JSONObject();
	                	
	                	//Propiedades basicas
			            taskInstanceFormat.put("ProcessNumber", taskInstance.getLong("token_id"));			//Process
			            taskInstanceFormat.put("ProcessStatus", taskInstance.getString("state"));		//Status. Estado de la tarea
			            taskInstanceFormat.put("TaskExpireDate", taskInstance.getString("expire_date"));	//Date. Final del vencimiento
			            // An invalid form_data leaves the form id at 0 and the form data as "".
			            long taskFormId = 0;
			            String taskDataFormId = "";
						//Validar el formulario de cada tarea antes de ser guardado
	                	if(taskInstance.getJSONObject("form_data").getBoolean("valid")){
	                		taskFormId = taskInstance.getJSONObject("form").getLong("id");
		                	taskDataFormId = taskInstance.getString("form_data");
	                	}
			            taskInstanceFormat.put("TaskFormId", taskFormId);		//Form
			            taskInstanceFormat.put("TaskId", taskInstance.getLong("task_id"));							//id de la tarea actual
			            taskInstanceFormat.put("TaskInstanceId", taskInstance.getLong("id"));						//id de la instancia de la tarea actual
			            taskInstanceFormat.put("TaskResponsible", taskInstance.getString("expire_date"));
			            taskInstanceFormat.put("TokenId", taskInstance.getLong("token_id"));				//Identificador para enviar al servicio y recuperar el listado de doc digitalizados con esta tarea
			            taskInstanceFormat.put("TaskInstanceData", taskInstance.getString("task_instance_data_str"));		//Guardar los datos arrojados por la instancia de tarea
			            taskInstanceFormat.put("DeployId", taskInstance.getLong("deploy_id"));
						// A task with one active instance ends up with a plain object under its
						// key, not an array. The key loop below handles that case.
						taskInstanceByTaskList.accumulate(taskInstance.getString("task_id"), taskInstanceFormat);
						
						/**Guardar y actualizar las instancias de Tareas dentro de la base de datos local**/
						JSONArray result = taskInstanceDBM.searchItem(
								userId,
						        tenantId, 
						        taskInstance.getLong("task_id"), 
						        taskInstance.getLong("id"));
						//Identificar si existe o actualiza el listado global
						if(result.length() > 0){
							// The local instance row is keyed by task id plus instance id. Its
							// data field is always written as "".
							taskInstanceDBM.update(	userId, 
													tenantId, 
													util.getFormatDate(), 
													"", 								//data task instance 
													taskInstance.getLong("task_id"), 
													taskInstance.getLong("id"), 
													taskInstance.getInt("state"),
													taskInstance.getLong("token_id"));	
						}else{
							taskInstanceDBM.insert(	userId, 
													tenantId, 
													util.getFormatDate(), 
													"", 							//data task instance 
													taskInstance.getLong("task_id"), 
													taskInstance.getLong("id"), 
													taskInstance.getInt("state"),
													taskInstance.getLong("token_id"));
						}
						/**Fin guardar y actualizar las instancias de Tareas dentro de la base de datos local**/
						
						/**Guardar los formularios de cada tarea asociada a la instancia de tarea**/
						JSONArray formResult = formDBM.searchItemByTaskInstance(
								userId,
						        tenantId, 
						        taskInstance.getLong("id"));
		                
						//Identificar si existe o actualiza el listado global
						if(formResult.length() == 0){
							// Only a missing row is inserted, with filing id 0. An existing row is
							// updated by instance id instead.
							formDBM.insert(	
									userId, tenantId, 
									util.getFormatDate(),
									taskFormId, 
									"true", 
									0,	//filingId
									taskInstance.getLong("task_id"),
									taskInstance.getLong("id"),		//instanceTaskId
									"",
									"",
									taskInstance.getString("form"),
									taskDataFormId, 
									taskInstance.getLong("deploy_id"), 
									"true");
						}else{
							formDBM.updateByTaskInstance(	userId, 
													tenantId, 
													util.getFormatDate(), 
													taskFormId, 
													"true", 
													0,	//filingId 
													taskInstance.getLong("task_id"), 
													taskInstance.getLong("id"), 
													"",
													"",
													taskInstance.getString("form"), 
													taskDataFormId, 
													taskInstance.getLong("deploy_id"), 
													"false");
						}
		                
						/**Fin Guardar los formularios de cada tarea asociada a la instancia de tarea**/
	                }
            	}
        		
        		//Recorrer el JSON para relacionar que cada key o ubicacion tenga relacionada una tarea con la instancia
                Iterator<String> keysIterator = taskInstanceByTaskList.keys();
                while(keysIterator.hasNext()) {
                	// Keys come from getString("task_id"). A key that is not numeric throws
                	// NumberFormatException to the outer catch.
                	long taskId = Long.parseLong(keysIterator.next());
                	//Guardar en una tabla general las instancias de las tareas
                    JSONArray result = taskInstanceListDBM.searchItemData(userId, tenantId, taskId);
                    JSONArray taskInstanceByTask = new JSONArray();
                    // getJSONArray throws when the key holds one object. The catch below turns it
                    // into an array.
                    try{
                    	taskInstanceByTask = taskInstanceByTaskList.getJSONArray(Long.toString(taskId));
                    }catch(Exception e){
						//Array de apoyo para guardar y realizar todo en la misma iteracion
						JSONObject taskInstanceFormat = new JSONObject();
						//Propiedades basicas
						taskInstanceFormat.put("ProcessNumber", "null");			//Process
						taskInstanceFormat.put("ProcessStatus", "null");		//Status. Estado de la tarea
						taskInstanceFormat.put("TaskExpireDate", "null");	//Date. Final del vencimiento
						taskInstanceFormat.put("TaskFormId", "null");		//Form
						taskInstanceFormat.put("TaskId", "null");			//id de la tarea actual
						taskInstanceFormat.put("TaskInstanceId", "null");	//id de la instancia de la tarea actual
						taskInstanceFormat.put("responsible_name", "null");
						taskInstanceFormat.put("TokenId", "null");			//Identificador para enviar al servicio y recuperar el listado de doc digitalizados con esta tarea
						// Accumulating onto the single object makes a two-item array with the real
						// instance first. For example, {A} becomes [A, placeholder with "null"
						// fields].
						taskInstanceByTaskList.accumulate(Long.toString(taskId), taskInstanceFormat);
						taskInstanceByTask = taskInstanceByTaskList.getJSONArray(Long.toString(taskId));
                    }

                    //Identificar si existe o actualiza el listado global
                    if(result.length() > 0){
                    	//Obtener el primer objetos para realizar todo en una iteracion
    		            JSONObject taskInstanceList = result.getJSONObject(0);
    		            JSONObject taskInstanceData = new JSONObject(taskInstanceList.getString("data"));
			    		taskInstanceData.accumulate("error", "No se produjo ningun error");
			    		taskInstanceData.accumulate("valid", true);
			    		// put replaces the stored instance list, while the other fields of the
			    		// saved data are kept.
			    		taskInstanceData.put("array_tasks_instances", taskInstanceByTask);
                    	taskInstanceListDBM.update(userId,
                                        tenantId, 
                                        util.getFormatDate(),
                                        taskInstanceData.toString(),
                                        taskId);
                    }else{
                    	// By this point the key always holds an array, because the catch above
                    	// converts single entries.
                    	JSONObject newTaskInstanceList = new JSONObject();
                    	newTaskInstanceList.accumulate("error", "No se produjo ningun error");
			    		newTaskInstanceList.accumulate("tenantId", tenantId);
			    		newTaskInstanceList.accumulate("userId", userId);
			    		newTaskInstanceList.accumulate("valid", true);
			    		newTaskInstanceList.accumulate("array_tasks_instances", taskInstanceByTaskList.get(Long.toString(taskId)));
                    	taskInstanceListDBM.insert(userId,
                                      tenantId, 
                                      util.getFormatDate(),
                                      newTaskInstanceList.toString(),
                                      taskId);
                    }
                }
                
                /**Tareas radicados y antecesores al mismos tiempo en un solo componente**/
                //Solo se permitir con un id unico de TOKEN (NUMERO DE PROCESO)
                Set<Long> provisionalList = new HashSet<Long>();
                // Download jobs are collected here and run only after all database writes, at the
                // end of the run.
                List<JSONObject> filePaths = new ArrayList<JSONObject>();
                // Removes duplicate tokens. The order after the HashSet is not fixed. For example,
                // tokens 7, 7, 9 are sent as "[7, 9]" or "[9, 7]".
                provisionalList.addAll(tokenIds);
                tokenIds.clear();
                tokenIds.addAll(provisionalList);
                //Obtener todo los listados de radicados antecesores asociados al usuario
            	JSONArray filingsByTaskInstanceList = HttpHandler.httpGetFilingsByToken(
            																Long.parseLong(arrayInfo.get(0)),		//UserId
            																Long.parseLong(arrayInfo.get(1)),		//TenantId
            																arrayInfo.get(2),
            																arrayInfo.get(5).toString(),
            																arrayInfo.get(6).toString(),
            																arrayInfo.get(7),
            																tokenIds.toString());					//tokenIds
            	//Asegurar de realizar una validacion correcta
            	if(filingsByTaskInstanceList == null){
            		// A null reply becomes an empty array, so the loops below do nothing and no
            		// download is queued.
            		filingsByTaskInstanceList = new JSONArray();
            	}
            	//Recorrer el listado para guardar localmente los radicados y antecesores de radicados
        		JSONObject jsonTaskInstanceFilingList = new JSONObject();
            	//Se recorre el listado
            	for(int t = 0; t < filingsByTaskInstanceList.length(); t++){
            		// As above, a JSON null filing_date reads as the text "null", and such filings
            		// are skipped entirely.
            		JSONObject filing = filingsByTaskInstanceList.getJSONObject(t);
        			//Asegurarse que se cumpla la propiedad de filing date para construir el obj
	                if(!filing.getString("filing_date").equals("null")){
	                	long idTokenInstanceTask = filing.getLong("token_id"); //En modo online se puede identificar la instancia de la tarea asociada a este radicado
	                	long filingId = filing.getLong("id");
	                	/*Concatenacion de radicados dentro de un mismo token id*/
			    		JSONObject filingDataToList = new JSONObject();
			    		filingDataToList.put("filing_date", filing.getString("filing_date"));
			    		filingDataToList.put("filing_id_number", filing.getString("filing_number"));
			    		filingDataToList.put("filing_name", filing.getString("filing_name"));
			    		filingDataToList.put("id", filingId);
			    		filingDataToList.put("indexes", filing.getString("indexes"));
			    		filingDataToList.put("state", filing.getInt("state"));
			    		
			    		//Adicionar a un arreglo
			    		jsonTaskInstanceFilingList.accumulate(Long.toString(idTokenInstanceTask), filingDataToList);
			    		
			    		/**Guardar y actualizar los radicados en db local**/
			    		JSONObject jsonfilingDataArray = new JSONObject();
			    		// Rebuilt in the same shape the new-filing phase reads back. Renaming keys
			    		// here breaks that phase on the next sync.
			    		JSONObject filingData = new JSONObject();
			    		//Organizar la informacion como llegan desde el servicio para poder luego solo tratarlo de localmente
			    		
			    		filingData.put("doc_type_name", filing.getString("filing_name"));
				    	filingData.put("documentalTypeInstance_id", filing.getLong("documentalTypeInstance_id"));
				    	filingData.put("filing_date", filing.getString("filing_date"));
				    	filingData.put("filing_name", filing.getString("filing_name"));
				    	filingData.put("filing_number", filing.getString("filing_number"));
				    	filingData.put("fomr_document_id", filing.getLong("form_id"));
				    	filingData.put("id", filingId);
				    	filingData.put("location_name", filing.getString("location_name"));
				    	filingData.put("parent_id", filing.getLong("parent_id"));
				    	filingData.put("physicalLocation_id", filing.getLong("physicalLocation_id"));
				    	
				    	//Adicionar el radicado y el error
				    	jsonfilingDataArray.put("array_document_index", filingData);
			    		jsonfilingDataArray.put("array_filings_and_documents", new JSONArray());
			    		jsonfilingDataArray.put("error", "No se produjo ningun error");
			    		//Varibale de confirmacion para indicar que la respuesta es valida
			    		jsonfilingDataArray.put("valid", true);
			    		
			    		//Identificar si existe o actualiza el listado global
	                    if(filingDBM.searchItemData(userId, tenantId, filingId).length() > 0){
	                    	// Server filings are stored with the flags "true" and "false" and
	                    	// token 0, whether the row is updated or inserted.
	                    	filingDBM.update(userId,
			                                 tenantId, 
			                                 util.getFormatDate(), 
			                                 filingId, 
			                                 "true", 
			                                 "false", 
			                                 0,
			                                 jsonfilingDataArray.toString());
	                    }else{
	                    	filingDBM.insert(userId,
		                              tenantId, 
		                              util.getFormatDate(), 
		                              filingId, 
		                              "true", 
		                              "false", 
		                              0,
		                              jsonfilingDataArray.toString());
	                    }
	                    /**Fin Guardar y actualizar los radicados en db local**/
	                    
	                    /**Guardar y actualizar los formularios en db local**/
	    				JSONArray formResult = formDBM.searchItemByFilingId(
	    						userId,
	    						tenantId, 
	        			        filingId);
	    				//Identificar si existe o actualiza el listado global
	    				if(formResult.length() > 0){
	    					// Server data replaces the local form only when the local row is
	    					// already synchronized. Unsynced local edits are kept for the next
	    					// push.
	    					JSONObject filingFormData = formResult.getJSONObject(0);
	    					//Si es sincronizado se actualizar con los datos del servidor
	    					if(filingFormData.getBoolean("is_syncronized")){
	    						//Actualizar
	    						formDBM.updateByFilingId(	userId, tenantId, 
	    													util.getFormatDate(),
	    													filing.getLong("form_id"),
	    													"false",
	    													filingId,
	    													0,
	    													0,
	    													"",
	    													"",
	    													filing.getString("form"),
	    													filing.getString("form_data"), 
	    													filing.getLong("form_id"), 
	    													"true");
	    					}
	    				}else{
	    					formDBM.insert(	
	    							userId, tenantId, 
	    							util.getFormatDate(),
	    							filing.getLong("form_id"), 
	    							"true", 
	    							filingId, 
	    							0,
	    							0,		//instanceTaskId
	    							"",
	    							"",
	    							filing.getString("form"),
	    							filing.getString("form_data"), 
	    							filing.getLong("form_id"), 
	    							"true");
	    				}
	                    /**Fin Guardar y actualizar los formularios en db local**/
	                    
	                    /**Guardar y actualizar los documentos asociados en db local**/
	                    //Consultar si existe documentos para este radicado y este token
	                    JSONArray result = documentListDBM.searchItem(
	                    		userId, 
	                    		tenantId, 
	                    		filingId);
	                    //Extraer informacion del arreglo de documentos
	                    JSONObject objFilingFile = filing.getJSONObject("documents");
	                    // When "valid" is false no file is queued, but the documents object is
	                    // still saved below.
	                    if(objFilingFile.getBoolean("valid")){
	                    	//acceder a array_images_filing dentro del objeto
	                    	JSONArray arrayFiles = objFilingFile.getJSONArray("array_images_filing");
	                    	//Cada archivo del radicado modo online
	                    	for(int g = 0; g < arrayFiles.length(); g++){
	                    		JSONObject file = arrayFiles.getJSONObject(g);
	                    		//Validar que la ruta exista
	                    		if(!file.getString("filing_image_path").equals("null")){
	                    			//Armar relacion de archivo para luego ser ubicados en directorio y creados en db local
	                    			JSONObject jsonFile = new JSONObject();
	                    			jsonFile.put("path", file.getString("filing_image_path"));
	                    			jsonFile.put("filing_id", filingId);
	                    			jsonFile.put("filing_name", file.getString("filing_image_name"));
	                    			// Each queued entry keeps the server path, the filing id and
	                    			// the display name for the download step.
	                    			filePaths.add(jsonFile);
	                    		}
	                    	}
	                    }
	                    //Procedo a realizar la misma logica de crear actualizar los valores del arreglo a gruesos
	                    //modificando unicamente las propiedades necesarias para su actualizacion si es el caso
	                    //Identificar si existe o actualiza el listado global
			    		if(result.length() > 0){
			    			// The whole documents object is stored as received, keyed by filing
			    			// id.
			    			documentListDBM.update(userId,
			                                   	   tenantId, 
			                                   	   util.getFormatDate(), 
			                                   	   objFilingFile.toString(), 
			                                   	   filingId, 
			                                   	   0);
			    		}else{
			    			documentListDBM.insert(userId,
			                                   tenantId, 
			                                   util.getFormatDate(), 
			                                   objFilingFile.toString(), 
			                                   filingId, 
			                                   0);
			    		}

	                    /**Fin Guardar y actualizar los documentos asociados en db local**/
	                }
            	}
            	//Verificar que si exista algo para este token id en especifico
                Iterator<String> jsonKeys = jsonTaskInstanceFilingList.keys();
                while(jsonKeys.hasNext()) {
                	//Array de apoyo para armar el JSON de general de token y radicados
		            JSONObject jsonFilingList = new JSONObject();
		            //Atributos para la lista
		            jsonFilingList.put("currentPage", 1);
		            // Fixed paging values describe the stored list as one page starting at item 0.
		            jsonFilingList.put("error", "No se produjo ningun error");
		            jsonFilingList.put("iDisplayLength", 10);
		            jsonFilingList.put("iDisplayStart", 0);
		            jsonFilingList.put("totalPages", 1);
		            jsonFilingList.put("valid", true);
                	long tokenId = Long.parseLong(jsonKeys.next());
                	JSONArray filingList = new JSONArray();
                    // Same single-versus-array case as for tasks. A token with one filing holds a
                    // plain object here.
                    try{
                    	filingList = jsonTaskInstanceFilingList.getJSONArray(Long.toString(tokenId));
                    }catch(Exception e){
			    		//Un solo radicado para este token id: se agrega un elemento con propiedades nulas y el radicado
			    		JSONObject jsonDocumentIndexNull = new JSONObject();
			    		jsonDocumentIndexNull.put("id", "null");
			    		jsonDocumentIndexNull.put("filing_date", "null");
			    		jsonDocumentIndexNull.put("filing_name", "null");
			    		jsonDocumentIndexNull.put("filing_number", "null");
			    		//Agregar el JSON al arreglo
			    		filingList.put(jsonDocumentIndexNull);
			    		// In the single case the placeholder comes first. For example, {F} gives
			    		// [placeholder, F], the reverse of the task lists.
			    		JSONObject jsonDocumentIndex = jsonTaskInstanceFilingList.getJSONObject(Long.toString(tokenId));
			    		filingList.put(jsonDocumentIndex);
                	}
                	
                	jsonFilingList.put("array_filings_task_by_token", filingList);
                	//Identificar si existe o actualiza el listado global
                    if(filingResultDBM.searchItem(userId,
			                          tenantId, 
			                          2, 
			                          tokenId, 
			                          0).length() > 0){
                    	// The same triple (2, tokenId, 0) is used for the search, the update and
                    	// the insert, so they must stay in step.
                    	filingResultDBM.update(userId,
                                      tenantId, 
                                      util.getFormatDate(), 
                                      jsonFilingList.toString(), 
                                      2,
                                      tokenId, 
                                      0);
                    }else{
                    	filingResultDBM.insert(userId,
	                               tenantId, 
	                               util.getFormatDate(), 
	                               jsonFilingList.toString(), 
	                               2,
	                               tokenId, 
	                               0);
                    }
                }
                
                //Descargar los documentos del servidor
    			for(int w = 0; w < filePaths.size(); w++){
    				JSONObject fileData = filePaths.get(w);
    				// The address is positions 8, 9 and 10 of arrayInfo joined with
    				// "/DownloadHandler?file=" and the server path, with nothing added between
    				// them.
    				String fullPathFileFromServer = arrayInfo.get(8).toString()+arrayInfo.get(9).toString()+arrayInfo.get(10).toString()+"/DownloadHandler?file="+fileData.getString("path");
    				MobileFileManager downloadFile = new MobileFileManager();
    				// Each file goes through its own MobileFileManager, which is given the
    				// database helper and ids to record the download.
    				downloadFile.download(filingDocumentDBM, util, fullPathFileFromServer, userId, tenantId, fileData.getLong("filing_id"));
    			}
                
    		}catch(NumberFormatException e){
    			// These catches end the rest of the run. Everything written before the exception
    			// stays written.
    			e.printStackTrace();
    		}catch(IOException e){
    			e.printStackTrace();
    		}catch (JSONException e) {
	            e.printStackTrace();
	        }
    		
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		// Runs whether or not the work ended early, since doInBackground always returns null.
    		progDailog.dismiss();
    		
    	}
    }

}
