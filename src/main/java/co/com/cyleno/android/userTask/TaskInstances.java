/*
 * Shows the task instances of one task as a list, loading them in the background and opening the
 * task form when a row is picked. onCreate reads the filters from the launching intent and starts
 * LoadTaskInstances. LoadTaskInstances runs loadData off the UI thread and then shows the list,
 * opens one form directly, or shows an error toast. loadData fetches instances from the server
 * when the device is online and caches the raw response in a local table; offline it reads that
 * cache instead. Each path to TaskTabs forwards this activity's extras so that the user can come
 * back with the same filters.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.database.TaskInstanceListDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskInstances extends Activity  {
	ArrayList<String> arrayInfo = new ArrayList<String>();
	ListView lvTasksInstance;
	Button buttonBack, buttonNext;
	/**
	 * Filled by loadData and handed to TaskInstanceAdapter as is; loadData only appends, so
	 * whoever starts a new load must replace it first.
	 */
	List<Filling> taskInstanceList = new ArrayList<Filling>();
	Context context;
	Activity activity;
	TextView pageNumber;
	int contPage = 0;
	boolean bandTypeLoadData = true;
	/**
	 * When true and the load returns entries, the form of one instance is opened directly instead
	 * of showing the list.
	 */
	boolean showTaskInstance = false;
	TaskInstanceListDBM taskInstanceDBM; 
	FormDBM formDBM;
	Utils util;
	long tenantId = 0, userId = 0, taskId = 0, deployId = 0, deployInstanceId = 0;
	String tasksIdsWithGlobalsByResponsibles = "", tasksIdsWithGlobalsByRoles = "", tasksIdsByResponsibles = "", 
			tasksIdsByRoles = "", instanceName = "", versionsTask = "";
	int includeFinalizedTask = 0;
    String tokenId = "", taskInstanceId = "", searchData = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_instances_template);
		// Relaxes the main thread policy to permit network access.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
		taskInstanceDBM = new TaskInstanceListDBM(this);
        formDBM = new FormDBM(this);
		util = new Utils();
		context = this;
		activity = this;		
		
		//Get params from parent activity
		Bundle extras = getIntent().getExtras();
		// Index 0 holds the user id and index 1 the tenant id; indexes 2, 5, 6 and 7 are passed
		// unchanged to the server request in loadData.
		arrayInfo = extras.getStringArrayList("arrayInfo");
		this.tenantId = Long.parseLong(arrayInfo.get(1));
		this.userId = Long.parseLong(arrayInfo.get(0));
		this.taskId = extras.getLong("idTask");
		this.deployId = extras.getLong("idDeploy");
		this.tasksIdsWithGlobalsByResponsibles = extras.getString("tasksIdsWithGlobalsByResponsibles");
		this.tasksIdsWithGlobalsByRoles = extras.getString("tasksIdsWithGlobalsByRoles");
		this.tasksIdsByResponsibles =  extras.getString("tasksIdsByResponsibles");
		this.tasksIdsByRoles = extras.getString("tasksIdsByRoles");
		this.instanceName = extras.getString("instanceName");
		this.versionsTask = extras.getString("versionsTask");
		this.includeFinalizedTask = extras.getInt("includeFinalizedTask");
		this.tokenId = extras.getString("tokenId");
		this.taskInstanceId = extras.getString("taskInstanceId");
		this.searchData = extras.getString("searchData");
		// Defaults to false when the extra is absent, as it is when TaskTabs reopens this screen.
		this.showTaskInstance = extras.getBoolean("showTaskInstance", false);
				
        //Set title
        TextView titleInstance = (TextView) findViewById(R.id.textViewInstanceName);
        titleInstance.setText(this.instanceName);
        
        //Load list of task instances
        lvTasksInstance = (ListView) findViewById(R.id.lvInstances);
        LoadTaskInstances loadTaskInstances = new LoadTaskInstances();
		// The argument order must match the params indexes read in doInBackground.
		loadTaskInstances.execute(Long.toString(this.taskId), 
				this.tasksIdsWithGlobalsByResponsibles, this.tasksIdsWithGlobalsByRoles,
				this.tasksIdsByResponsibles, this.tasksIdsByRoles,
				this.versionsTask, Integer.toString(this.includeFinalizedTask),
				this.tokenId, this.taskInstanceId, this.searchData);
        
        // The row is read from the adapter shown, which keeps its list while a refresh loads
        // or after it fails.
        lvTasksInstance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		Filling list = (Filling) parent.getItemAtPosition(position);
				lanzarFormularioTarea(list.getId(), list.getTaskFormId(), list.getTokenId(), list.getDeployId(),
						list.getTaskId(), list.getProcessStatus().toString());
        	}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.task_instance_options, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.updateTaskInstances:
	        	// A fresh list keeps the reload from appending a second copy of every instance to
	        	// the previous results.
	        	taskInstanceList = new ArrayList<Filling>();
	        	LoadTaskInstances loadTaskInstances = new LoadTaskInstances();
	    		loadTaskInstances.execute(Long.toString(taskId), 
	    				tasksIdsWithGlobalsByResponsibles, tasksIdsWithGlobalsByRoles,
	    				tasksIdsByResponsibles, tasksIdsByRoles,
	    				versionsTask, Integer.toString(includeFinalizedTask),
	    				tokenId, taskInstanceId, searchData);
	            break;	        
	    }
        return super.onOptionsItemSelected(item);
    }
	
	
	/**
	 * Loads the task instances from the server, or from the local DB when offline
	 * 
	 * @return result code ("200" ok, "201" no cached data, "202" no data, "404" error)
	 */
	private String loadData(long tenantId, long userId, long taskId, long deployId, 
			String tasksIdsWithGlobalsByResponsibles, String tasksIdsWithGlobalsByRoles,
			String tasksIdsByResponsibles, String tasksIdsByRoles, String versionsTask,
			int includeFinalizedTask, String tokenId, String taskInstanceId, String searchData) {
		// Starts at "200" and is downgraded as cases are found; each entry with a non-null status
		// goes into taskInstanceList, and parsing or database failures end in the outer catch.
		try {
			String result = "200";			
			JSONArray jsonFillings = new JSONArray();
			//Verify if device has connection to internet
			if(util.validateConection(this)) {
				//Load the task instances			  
				jsonFillings = HttpHandler.httpGetTaskInstances(tenantId, userId, arrayInfo.get(2).toString(), taskId, 
						arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), 
						deployId, tasksIdsWithGlobalsByResponsibles, tasksIdsWithGlobalsByRoles,
						tasksIdsByResponsibles, tasksIdsByRoles, versionsTask, includeFinalizedTask,
						tokenId, taskInstanceId, searchData);
				
				//Verify if a old data was loaded to update or insert
				JSONArray resultTaskInstances = taskInstanceDBM.searchItem(userId, tenantId, taskId);
	        	// Keeps one cached row per user, tenant and task, so the offline path can find it
	        	// again with the same three keys.
	        	if(resultTaskInstances.length() > 0) {
		        	//For update task instance data			        	
		        	taskInstanceDBM.update(userId, tenantId, 
		        			util.getFormatDate(), HttpHandler.getStringData(), taskId);		        	
		        } else {
		        	//For insert task instance info
		        	taskInstanceDBM.insert(userId, tenantId, 
		        			util.getFormatDate(), HttpHandler.getStringData(), taskId); 
		        }
			} else {
				//If the device does not have connection to the internet, 
				//  will load the task instances of DB
				JSONArray itemJsonArray = taskInstanceDBM.searchItemData(userId, tenantId, taskId);
				if(itemJsonArray.length() > 0) {
					JSONObject dataFromDB = itemJsonArray.getJSONObject(0);
					// Only the first cached row is read; its "data" string is the raw server
					// response stored by the online branch.
					jsonFillings = util.stringToJSONArray(dataFromDB.getString("data"), 5);
				} else {
					// jsonFillings stays an empty array, so the loop below adds nothing and "201"
					// is returned.
					result = "201";
				}				
			}
						
			// Only a null from HttpHandler or stringToJSONArray reaches here; an empty array still
			// returns "200" with an empty list.
			if(jsonFillings == null) {
				result = "202";
			} else {
				//For each task instance, check if has registry not syncronized 
				for(int i = 0; i < jsonFillings.length(); i++) {				
					// Entries whose status is JSON null print as "null" and are left out of the
					// list entirely.
					if(!jsonFillings.getJSONObject(i).get("ProcessStatus").toString().equals("null")) {
						//If the activity does not have connectivity to the internet, check if has data not syncronized
						if(!util.validateConection(this)) {
							JSONArray taskInstanceResult  = formDBM.searchItemByTaskInstanceAndSyncronicedStatus(
									userId, tenantId, jsonFillings.getJSONObject(i).getLong("TaskInstanceId"), false);
							// Offline, a form record for this instance that is not yet
							// synchronized replaces the status with "10"; zero or several matches
							// leave it unchanged.
							if(taskInstanceResult.length() == 1) {
								jsonFillings.getJSONObject(i).put("ProcessStatus", "10");
							}
						}
						
						// If any field fails to read, the entry is rebuilt with taskFormId -1; a
						// failure in the retry reaches the outer catch and the whole load returns
						// "404".
						try {
							taskInstanceList.add(new Filling(jsonFillings.getJSONObject(i).getLong("TaskId"), jsonFillings.getJSONObject(i).get("ProcessStatus").toString(),
								jsonFillings.getJSONObject(i).getLong("ProcessNumber"), jsonFillings.getJSONObject(i).getLong("TaskFormId"),
								jsonFillings.getJSONObject(i).getLong("TaskInstanceId"), jsonFillings.getJSONObject(i).get("TaskResponsible").toString(),
								jsonFillings.getJSONObject(i).get("TaskExpireDate").toString(), jsonFillings.getJSONObject(i).getLong("TokenId"),
								jsonFillings.getJSONObject(i).getString("TaskInstanceData"), jsonFillings.getJSONObject(i).getLong("DeployId")));
							
						} catch (Exception e) {
							taskInstanceList.add(new Filling(jsonFillings.getJSONObject(i).getLong("TaskId"), jsonFillings.getJSONObject(i).get("ProcessStatus").toString(),
								jsonFillings.getJSONObject(i).getLong("ProcessNumber"), -1,
								jsonFillings.getJSONObject(i).getLong("TaskInstanceId"), jsonFillings.getJSONObject(i).get("TaskResponsible").toString(),
								jsonFillings.getJSONObject(i).get("TaskExpireDate").toString(), jsonFillings.getJSONObject(i).getLong("TokenId"),
								jsonFillings.getJSONObject(i).getString("TaskInstanceData"), jsonFillings.getJSONObject(i).getLong("DeployId")));
						}
					}
				}
				// For a server array [A, B, C] the list becomes [C, B, A], so the last element is
				// the first one the server sent.
				Collections.reverse(taskInstanceList);
			}			
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, from the network call, the database or JSON parsing, collapses to
			// this single code.
			return "404";
		}
	}
	
	
	/**
	 * LoadTaskInstances
	 * 
	 * Execute params, in order: taskId, tasksIdsWithGlobalsByResponsibles,
	 * tasksIdsWithGlobalsByRoles, tasksIdsByResponsibles, tasksIdsByRoles,
	 * versionsTask, includeFinalizedTask, tokenId, taskInstanceId, searchData
	 */
	private class LoadTaskInstances extends AsyncTask<String, Void, String> {
        ProgressDialog progDailog = new ProgressDialog(TaskInstances.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Cargando instancias de tarea...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }
        @Override
        protected String doInBackground(String... params) {
    		// Tenant, user and deploy ids come from the activity fields; only the filters travel
    		// as params, as strings.
    		return loadData(tenantId, userId, Long.parseLong(params[0]), deployId, 
					params[1], params[2], params[3], params[4], params[5], Integer.parseInt(params[6]),
					params[7], params[8], params[9]);
        }
        @Override
		protected void onPostExecute (String result) {
			if (result.equals("200")) {
				// After the reverse in loadData, the last element is the first entry from the
				// server: for [A, B, C] it opens A.
				if(!showTaskInstance || taskInstanceList.isEmpty()){
					//Show list of task instances
					TaskInstanceAdapter adapter = new TaskInstanceAdapter(taskInstanceList, activity);
					lvTasksInstance.setAdapter(adapter);
				}else{
					//Go to the last task instance
					Filling list = taskInstanceList.get(taskInstanceList.size() - 1);
					lanzarFormularioTarea(list.getId(), list.getTaskFormId(), list.getTokenId(), list.getDeployId(),
							list.getTaskId(), list.getProcessStatus().toString());
				}
			} else if(result.equals("201")){
				Toast toast = Toast.makeText(context, "No se encontraron instancias de tarea precargadas.", Toast.LENGTH_LONG);
		    	toast.show();
			} else if(result.equals("202")) {
				Toast toast = Toast.makeText(context, R.string.no_data_found_items, Toast.LENGTH_LONG);
		    	toast.show();
			} else {
				Toast toast = Toast.makeText(context, "Error cargando tareas. Verifique estado de conexion a la red.", Toast.LENGTH_LONG);
		    	toast.show();
			}
			// Dismissed after every branch, including the one that leaves for TaskTabs.
			progDailog.dismiss();
		}
	}
		
	
	/**
	 * Launch to form
	 * 
	 * @param id
	 * @param taskFormId
	 * @param tokenId
	 * @param deployInstId
	 * @param taskId
	 * @param processStaus
	 */
	protected void lanzarFormularioTarea(long id, long taskFormId, long tokenId, 
			long deployInstId, long taskId, String processStaus) {
        Intent i = new Intent(this, TaskTabs.class);
        i.putStringArrayListExtra("arrayInfo", arrayInfo);
        // The key is spelled "taskIntanceId" and TaskTabs reads it with that same spelling.
        i.putExtra("taskIntanceId", id);
        i.putExtra("taskFormId", taskFormId);
        i.putExtra("tokenId", tokenId);
        i.putExtra("deployId", deployInstId);
        i.putExtra("taskId", taskId);
        i.putExtra("processStatus", processStaus);
        
        //Save parent activity data
        i.putExtra("parentInfo", getIntent().getExtras());        
        
        startActivity(i);
        // This activity is closed, so returning here always goes through TaskTabs.onBackPressed
        // and a fresh load.
        finish();
	}
	
	
	/**
        * Launch to main
        * 
        * @param view
        */
    public void lanzarMenu(View view) {
		// Only arrayInfo is forwarded; the task filters of this screen are dropped.
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);		
        startActivity(i);
        finish();
    }
	
	
	/**
	 * back button
	 */
	@Override
	public void onBackPressed() {
		// Opens Tasks with empty token, instance and search filters and with finished tasks
		// excluded.
		Intent i = new Intent(this, Tasks.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		
        i.putExtra("tokenId", "");
        i.putExtra("taskInstanceId", "");
        i.putExtra("searchData", "");
        i.putExtra("includeTaskFinished", 0);
        startActivity(i);
        finish(); 
		finish();
	} 
}
