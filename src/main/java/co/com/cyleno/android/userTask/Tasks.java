/*
 * Shows the signed-in user's tasks grouped under their process deployments. onCreate reads the
 * user and tenant from the "arrayInfo" extra and starts LoadTask, which runs loadData off the UI
 * thread. Online, loadData fetches the tasks and stores HttpHandler.getStringData() in a local
 * table; offline, it reads that stored copy back. loadData fills taskList and four id strings,
 * which a row click or the refresh menu item then uses. Leaving this screen opens TaskInstances or
 * Main and finishes this activity.
 */
package co.com.cyleno.android.userTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import co.com.cyleno.android.database.TaskListDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tasks extends Activity {
	Context context;
	Activity activity;
	ListView lvTasks;
	TaskListDBM taskListDBM;
	Utils util;
	
	/**
	 * Index 0 is the user id and index 1 the tenant id; indices 2, 5, 6 and 7 go to the HTTP
	 * request, and the whole list is forwarded to each screen started from here.
	 */
	ArrayList<String> arrayInfo = null;
	/**
	 * Flat list fed to TaskAdapter: one header row with path "0", then each process row with path
	 * "1" followed by its task rows with path "2".
	 */
	List<Filling> taskList = new ArrayList<Filling>();	
	long tenantId = 0;
	long userId = 0;
	String words = "";
	EditText seachText = null;
	/**
	 * Only one of these two flags is ever set, and only when a token, instance id or search text
	 * was passed in: returnToFilter changes back navigation, and showTaskInstance skips the list
	 * and opens a task directly.
	 */
	boolean returnToFilter = false;
	boolean showTaskInstance = false;
	long taskId = 0;
	long deployId = 0;
	/**
	 * Filled from the response by loadData and passed unchanged to TaskInstances.
	 */
	String tasksIdsWithGlobalsByResponsibles = "";
	String tasksIdsWithGlobalsByRoles = "";
	String tasksIdsByResponsibles = "";
	String tasksIdsByRoles = "";
	CheckBox includeCheckBox = null;
	String taskInstanceId = null;
	String tokenId = "";
	String searchData = "";
	int includeTaskFinished = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.show_tasks_user);
        
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.permitNetwork().build());
        
        taskListDBM = new TaskListDBM(this);
        util = new Utils();
        context = this;
        activity = this;
        Bundle extras = getIntent().getExtras();        
        arrayInfo = extras.getStringArrayList("arrayInfo"); 
        // Both ids must be numeric strings; parseLong throws otherwise and the activity fails to
        // start.
        tenantId = Long.parseLong(arrayInfo.get(1));
        userId = Long.parseLong(arrayInfo.get(0));
        taskInstanceId = extras.getString("taskInstanceId"); // -- Id Instancia desde filtrar por Id
        tokenId = extras.getString("tokenId");      
        searchData = extras.getString("searchData");
        includeTaskFinished = extras.getInt("includeTaskFinished");
        // tokenId, taskInstanceId and searchData must all be present in the extras, because equals
        // is called on each of them.
        if(!tokenId.equals("") || !taskInstanceId.equals("") || !searchData.equals("")) {
        	if(!extras.getBoolean("showTaskInstance", false))
            	returnToFilter = true;
        	else
        		showTaskInstance = true;
        }

        // -- Procesos y tareas 
        includeCheckBox = (CheckBox)findViewById(R.id.checkBoxInclude); 
        
        LoadTask loadTask = new LoadTask();
        // Arguments travel as strings and doInBackground parses the third back to an int;
        // taskInstanceId is read from the field instead.
        loadTask.execute(tokenId, searchData, Integer.toString(includeTaskFinished));

        lvTasks = (ListView) findViewById(R.id.listViewTasks);
        lvTasks.setTextFilterEnabled(true);
        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The row is read from the adapter shown, which holds the filtered list.
				Filling list = (Filling) parent.getItemAtPosition(position);
				// Only task rows open instances; clicks on the header or on process rows do
				// nothing.
				if (list.getPathImg().equals("2")){
					int includeFinalizedTask = 0;
					if (includeCheckBox.isChecked()){
						includeFinalizedTask = 1;
					}
					lanzarInstancias(id, list.getIdParent(), tasksIdsWithGlobalsByResponsibles, tasksIdsWithGlobalsByRoles, 
	        	    			tasksIdsByResponsibles, tasksIdsByRoles, list.getName(), list.getVersionsTask(), includeFinalizedTask);
				} 
			}
		});
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.task_user_options, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) { 
		 switch (item.getItemId()) {
		 	case R.id.updateTasks:
				// loadData appends to taskList, so the list is replaced before reloading; without
				// this, every refresh would duplicate all rows.
				taskList = new ArrayList<Filling>();
				LoadTask loadTask = new LoadTask();
				loadTask.execute(tokenId, searchData, Integer.toString(includeTaskFinished));
				break;
			default:
				break;
		 }	 
		 return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns a status string that onPostExecute maps to a message: "200" success, "202" when the
	 * response's "valid" is "false", "203" when "array_tasks_user" is missing, and "404" for any
	 * exception.
	 */
	private String loadData(long _tenantId, long _userId, String token, String taskInstanceId, String searchData, int includeAllTaskFinished) {
		try {				
			String message = "200";
			JSONObject jsonObjectInstances = new JSONObject();
			if(util.validateConection(this)){
				// One cached row is kept per user and tenant: it is updated if a row is found,
				// otherwise inserted.
				jsonObjectInstances = HttpHandler.httpGetTasksUser(_tenantId, _userId, arrayInfo.get(2).toString(), 
						arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), token, taskInstanceId, searchData, includeAllTaskFinished);
			
				JSONArray resultSearch = taskListDBM.searchItem(_userId, _tenantId);
				
				if (resultSearch.length() > 0) {
					taskListDBM.update(_userId, _tenantId, util.getFormatDate(), HttpHandler.getStringData());
				} else {
					taskListDBM.insert(_userId, _tenantId, util.getFormatDate(), HttpHandler.getStringData());
				}				
			} else {
				// Offline path: only the first stored row's "data" string is parsed.
				JSONArray itemJsonArray = taskListDBM.searchItemData(_userId, _tenantId);
				if(itemJsonArray.length() > 0){
					JSONObject dataFromDB = itemJsonArray.getJSONObject(0);
					jsonObjectInstances = util.stringToJSONObject(dataFromDB.getString("data"));
				} else {
					message = "201"; // -- No se encontraron datos precargados.
				}
			}
	        
			if (jsonObjectInstances.getString("valid").equals("false")){
        		message = "202";
        	} else {
        		tasksIdsWithGlobalsByResponsibles = jsonObjectInstances.getString("tasksIdsWithGlobalsByResponsibles");
        		tasksIdsWithGlobalsByRoles = jsonObjectInstances.getString("tasksIdsWithGlobalsByRoles");
        		tasksIdsByResponsibles = jsonObjectInstances.getString("tasksIdsByResponsibles");
        		tasksIdsByRoles = jsonObjectInstances.getString("tasksIdsByRoles");
        		
        		JSONArray arrayFillings = new JSONArray();
        		try {
        			arrayFillings = jsonObjectInstances.getJSONArray("array_tasks_user");
        		} catch (Exception e) {
        			// The loop below still runs on the empty array, so only the header row is
        			// added.
        			message = "203"; // -- SE ENCUENTRAN USUARIO SIN INSTANCIAS ASIGNADAS
				}
        		
                // Sorted first, so processes and tasks appear in "order_task" order.
                arrayFillings = ordInscNameAlfa(arrayFillings);
                
                taskList.add(new Filling(1, "Procesos", "0", 0));               
        		// Placeholder written over each entry once it is listed, so no task is added
        		// twice.
        		JSONObject objNull = new JSONObject();
        		objNull.put("id_task", "null");
        		objNull.put("name_task", "null");        		
        		
        		// -- Agrupa las tareas bajo su proceso; las ya agregadas se marcan con objNull
        		for (int i = 0; i < arrayFillings.length(); i++){
        			if (!arrayFillings.getJSONObject(i).get("id_task").equals("null")){
        				long idParentTask = arrayFillings.getJSONObject(i).getJSONObject("deploy").getLong("id_deploy");         				
     					taskList.add(new Filling(arrayFillings.getJSONObject(i).getJSONObject("deploy").getLong("id_deploy"), 
     							arrayFillings.getJSONObject(i).getJSONObject("deploy").getString("name_deploy"), "1", 40)); 
     					for (int j = 0; j < arrayFillings.length(); j++){
     						if (!arrayFillings.getJSONObject(j).get("id_task").equals("null")){
	     						if (arrayFillings.getJSONObject(j).getJSONObject("deploy").getLong("id_deploy") == idParentTask){
			 	    				taskList.add(new Filling(
										arrayFillings.getJSONObject(j).getLong("id_task"),
										"(" + arrayFillings.getJSONObject(j).getString("overdue_task") + ") " + arrayFillings.getJSONObject(j).getString("name_task"), 
										"2",
										80,
										idParentTask,
										arrayFillings.getJSONObject(j).getString("versioning_task_info")
									));
									// After a match the inner scan restarts; the loop's j++ then
									// moves it to index 1. Index 0 is never left unconsumed,
									// because the first group always takes it.
									arrayFillings.put(j, objNull);
									j = 0;
	     						}
	     						// Restarts the outer scan once the inner loop ends. Each pass
	     						// consumes at least entry i, so the loop terminates.
	     						i = 0;
     						}
     					}
        			}
        		}
        	}
			return message;
		} catch (Exception e) {
			e.printStackTrace();			
			return "404";
		}
	}
	
	/**
	 * Shows a spinner while loadData runs, then acts on its status code on the UI thread.
	 */
	private class LoadTask extends AsyncTask<String, Void, String> {
		
		ProgressDialog progDailog = new ProgressDialog(Tasks.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Cargando tareas...");
            progDailog.setIndeterminate(false);            
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
			progDailog.show();
		}

		@Override
		protected String doInBackground(String... parametros) {
			// The third parameter must be an int string, which both callers build with
			// Integer.toString.
			return loadData(tenantId, userId, parametros[0], taskInstanceId, parametros[1], Integer.parseInt(parametros[2]));	
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("200")){
				if (!showTaskInstance) {
					lvTasks.setAdapter(null);
					TaskAdapter adapter = new TaskAdapter(taskList, activity);
					lvTasks.setAdapter(adapter);
				} else {
					// After a load with tasks, the last row is a task row, because a process row
					// is always followed by its tasks.
					Filling list = taskList.get(taskList.size() - 1);
					lanzarInstancias(list.getId(), list.getIdParent(), tasksIdsWithGlobalsByResponsibles, tasksIdsWithGlobalsByRoles, 
    	    			tasksIdsByResponsibles, tasksIdsByRoles, list.getName(), list.getVersionsTask(), 0);
				}
			} else if(result.equals("201")){
				Toast toast = Toast.makeText(context, "Nose econtraro tareas precargadas.", Toast.LENGTH_LONG);
				toast.show();
			} else if(result.equals("202")){				
				Toast toast = Toast.makeText(context, R.string.no_data_found_items, Toast.LENGTH_LONG);
				toast.show();
			} else if(result.equals("203")){
				Toast toast = Toast.makeText(context, "Usuario no tiene tareas asignadas", Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(context, "Verificar estado de red.", Toast.LENGTH_LONG);
				toast.show();
			}
			// The dialog is dismissed after every status branch.
			progDailog.dismiss();
		}
		
		protected void onCancelled() {
            super.onCancelled();
            Toast toast = Toast.makeText(context, "Carga de datos cancelada.", Toast.LENGTH_LONG);
            toast.show();
        }
	}
	

	/**
	 * Opens TaskInstances for one task and finishes this activity. tokenId and searchData are
	 * always sent empty; taskInstanceId and showTaskInstance are forwarded as they are.
	 */
	public void lanzarInstancias(long id, long idDeploy, String tasksIdsWithGlobalsByResponsibles, String tasksIdsWithGlobalsByRoles, 
			String tasksIdsByResponsibles, String tasksIdsByRoles, String instanceName, String versionsTask, int includeFinalizedTask){
		Intent i = new Intent(this, TaskInstances.class);
    	i.putStringArrayListExtra("arrayInfo", arrayInfo);
    	i.putExtra("idTask", id);
    	i.putExtra("idDeploy", idDeploy);
    	i.putExtra("tasksIdsWithGlobalsByResponsibles", tasksIdsWithGlobalsByResponsibles);
    	i.putExtra("tasksIdsWithGlobalsByRoles", tasksIdsWithGlobalsByRoles);
    	i.putExtra("tasksIdsByResponsibles", tasksIdsByResponsibles);
    	i.putExtra("tasksIdsByRoles", tasksIdsByRoles);
    	i.putExtra("instanceName",instanceName);
    	i.putExtra("versionsTask", versionsTask);
    	i.putExtra("includeFinalizedTask", includeFinalizedTask);
    	i.putExtra("tokenId", "");
    	i.putExtra("showTaskInstance", showTaskInstance);
    	if(!taskInstanceId.equals("")) i.putExtra("taskInstanceId", taskInstanceId);
    	else i.putExtra("taskInstanceId", "");

    	i.putExtra("searchData", "");
    	
        startActivity(i);
        finish();
	}
	/**
	 * Returns to Main with the same arrayInfo and closes this screen.
	 */
	public void lanzarMenu (View v){ 
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
        startActivity(i);
        finish();
	}	
	
	/**
	 * Insertion sort in place on the "order_task" strings; the same array is returned. The
	 * comparison is lexicographic, so "10" sorts before "9".
	 */
	static JSONArray ordInscNameAlfa(JSONArray tasks) throws JSONException{
		int taskArrayLength = tasks.length();
		if(taskArrayLength>1) { // Si no es vacío o tiene 1 sólo elemento, no ordenamos
			int i, j;
			JSONObject aux;
			for (j=1; j < taskArrayLength; j++){
				aux = tasks.getJSONObject(j); 
				i = j - 1; 
				// Strict greater-than keeps entries with equal keys in their original order.
				while (i >= 0 && tasks.getJSONObject(i).getString("order_task").compareTo(aux.getString("order_task")) > 0){ 
					tasks.put(i+1, tasks.getJSONObject(i)); 
					i--; 
				}
				tasks.put(i+1, aux); 
			}
		}
		return tasks; 
	}
	
	@Override
	public void onBackPressed() {
    	// When this screen was opened from a filter, finish alone returns to the screen below it
    	// on the stack; otherwise Main is started first.
    	if(!returnToFilter){ 
			Intent i = new Intent(this, Main.class);
			i.putStringArrayListExtra("arrayInfo", arrayInfo);
	        startActivity(i);
		}
    	finish();
    }
}
