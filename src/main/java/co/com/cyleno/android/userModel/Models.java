/*
 * Lists the process models a user may start and starts one when its row is tapped. onCreate reads
 * ids and session values from the "arrayInfo" extra and runs LoadModel, whose background step
 * loadData fetches the models over HTTP, appends them to modelList and returns a status string
 * that onPostExecute turns into an adapter or a toast. Tapping a model row runs InitProcess, which
 * calls iniciarProceso to start the process and store taskInstanceId and tokenId; on success
 * lanzarVerTareas opens Tasks with them. Back and lanzarMenu both return to Main carrying the same
 * arrayInfo.
 */
package co.com.cyleno.android.userModel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.userTask.Tasks;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Models extends Activity{

	Utils util;
	Context context;
	ListView lvModels;
	Activity activity;
	ArrayList<String> arrayInfo = null;
	List<Filling> modelList = new ArrayList<Filling>();
	
	long tenantId=0,userId=0;
	String tokenId = "";
	/**
	 * Set on the background thread by iniciarProceso and read by lanzarVerTareas only after
	 * onPostExecute reports "200".
	 */
	String taskInstanceId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.show_models_user);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.   Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);

		this.util = new Utils();
		this.context = this;
		this.activity = this;

		Intent intent = getIntent();
		Bundle localBundle = intent.getExtras();
		arrayInfo = localBundle.getStringArrayList("arrayInfo");

		// Index 0 holds the user id and 1 the tenant id; indexes 5 to 7 are passed to every HTTP
		// call. A non-numeric entry throws NumberFormatException here.
		tenantId = Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));
		
		// Starting the load before the ListView is looked up works because onPostExecute runs on
		// the UI thread, which cannot happen until onCreate returns.
		LoadModel loadModel = new LoadModel();
		loadModel.execute();

		lvModels = (ListView)findViewById(R.id.listViewModels);
		lvModels.setTextFilterEnabled(true);

		lvModels.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int position, long id) {

				// The row is read from the adapter shown, which holds the filtered list. The
				// "Modelos" header row has pathImg "0"; only rows with pathImg "1" start a process.
				Filling f = (Filling) parent.getItemAtPosition(position);
				if (f.getPathImg().equals("1")) {
					//Iniciar Proceso
					InitProcess iniProcess = new InitProcess();
					// The id is the server's d_id for the model, passed on as the deploy id.
					iniProcess.execute(f.getId());
				}

			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.model_user_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.updateModels:

			// loadData appends to modelList, so it is replaced first; otherwise a refresh would
			// show the header and every model twice.
			modelList = new ArrayList<Filling>();
			LoadModel loadModel = new LoadModel();
			loadModel.execute();

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class LoadModel extends AsyncTask<String, Void, String> {

		/**
		 * An AsyncTask instance runs only once, so each load creates a new LoadModel with its own
		 * dialog.
		 */
		ProgressDialog progDailog = new ProgressDialog(Models.this);

		protected void onPreExecute (){
			super.onPreExecute();

			progDailog.setMessage("Cargando modelos...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}   

		@Override
		protected String doInBackground(String... params) {

			return loadData(tenantId,userId);
		}

		protected void onPostExecute(String valid) {

			// "200" builds a fresh adapter over modelList, "202" means the server answered valid
			// false, "203" means no array_models, and anything else, including "404" from an
			// exception, shows the network message.
			if (valid.equals("200")) {
				lvModels.setAdapter(null);
				ModelAdapter modelAdapter = new ModelAdapter(modelList,activity);
				lvModels.setAdapter(modelAdapter);
			}else if (valid.equals("201")) {
				Toast toast = Toast.makeText(context,"No se econtraron modelos precargados." , Toast.LENGTH_LONG);
				toast.show();
			}else if (valid.equals("202")) {
				Toast toast = Toast.makeText(context, R.string.no_data_found_items, Toast.LENGTH_LONG);
				toast.show();
			}else if (valid.equals("203")) {
				Toast toast = Toast.makeText(context, "Usuario no tiene permiso para iniciar modelos", Toast.LENGTH_LONG);
				toast.show();
			}else {
				Toast toast = Toast.makeText(context, "Verificar estado de red." , Toast.LENGTH_LONG);
				toast.show();
			}
			progDailog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast toast = Toast.makeText(context, "Carga de datos cancelada.", Toast.LENGTH_LONG);
			toast.show(); 
		}
	}

	private String loadData(long tenantid, long userid){

		try {
			String valid = "200";
			JSONObject jsonObjectInstances = new JSONObject();
			// Without a connection the object stays empty, so getString("valid") throws and the
			// method returns "404", which shows the network toast.
			if (Utils.validateConection(this)) {
				jsonObjectInstances = HttpHandler.httpGetModelsUser(
						tenantid,
						userid,
						arrayInfo.get(5).toString(),
						arrayInfo.get(6).toString(),
						arrayInfo.get(7).toString());
			}

			if (jsonObjectInstances.getString("valid").equals("false")) {
				valid = "202";
			}else {
				JSONArray arrayFillings = new JSONArray(); 
                // When array_models is missing the status becomes "203" but the empty array is
                // still used, so only the header row is added.
                try {
                	arrayFillings = jsonObjectInstances.getJSONArray("array_models");
				} catch (Exception e) {
					valid = "203";
				}
				
				// Models are sorted by d_name with String.compareTo, which is case-sensitive:
				// "Zeta" sorts before "alfa". A missing name counts as "".
				arrayFillings = Utils.sort(arrayFillings, new Comparator() {
					@Override
					public int compare(Object lhs, Object rhs) {
						JSONObject lhsJSON = ((JSONObject)lhs);
						JSONObject rhsJSON = ((JSONObject)rhs);
						return lhsJSON.optString("d_name","").compareTo(rhsJSON.optString("d_name",""));
					}
				});

			 
				// The header row has id 1, name "Modelos", pathImg "0" and ident 0; each model row
				// gets pathImg "1", the only value the click listener acts on, and ident 40 for
				// indentation.
				Filling f = new Filling(1,"Modelos","0",0);
                modelList.add(f);
				for (int i = 0; i < arrayFillings.length(); i++) {
					f = new Filling(arrayFillings.getJSONObject(i).getLong("d_id"), arrayFillings.getJSONObject(i).getString("d_name"), "1",40);
					modelList.add(f);
				}

			}

			return valid;
		} catch (Exception e) {
			e.printStackTrace();
			return "404";
		}

	}
	
	private class InitProcess extends AsyncTask<Long, Void, String> {

		ProgressDialog progDailog = new ProgressDialog(Models.this);
		
		long deployInstId, id, taskId, taskFormId, tokenId;
		String processStatus;
		protected void onPreExecute (){
			super.onPreExecute();

			progDailog.setMessage("Iniciando proceso...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}   

		@Override
		protected String doInBackground(Long... params) {

			// params[0] is the deploy id of the tapped row.
			return iniciarProceso(params[0]);
		}

		protected void onPostExecute(String valid) {

			if (valid.equals("200")) {
				// Only a "200" result leaves this screen for the task list.
				lanzarVerTareas();
			}else if (valid.equals("201")) {
				Toast toast = Toast.makeText(context,"No se encontraron modelos precargados." , Toast.LENGTH_LONG);
				toast.show();
			}else if (valid.equals("202")) {
				Toast toast = Toast.makeText(context, R.string.no_data_found_items, Toast.LENGTH_LONG);
				toast.show();
			}else if (valid.equals("203")) {
				Toast toast = Toast.makeText(context, "Usuario no tiene permiso para iniciar modelos", Toast.LENGTH_LONG);
				toast.show();
			}else {
				Toast toast = Toast.makeText(context, "Verificar estado de red." , Toast.LENGTH_LONG);
				toast.show();
			}
			progDailog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast toast = Toast.makeText(context, "Carga de datos cancelada.", Toast.LENGTH_LONG);
			toast.show(); 
		}
	}

	public String iniciarProceso(Long deployId){

		try {
			String valid = "200";
			JSONObject jsonObjectInstances = new JSONObject();
			if (Utils.validateConection(this)) {
				jsonObjectInstances = HttpHandler.httpGetInitProcess(
						userId,
						deployId,
						arrayInfo.get(5).toString(),
						arrayInfo.get(6).toString(),
						arrayInfo.get(7).toString());
			}

			if (jsonObjectInstances.getString("valid").equals("false")) {
				valid = "202";
			}else {
				JSONObject processData = new JSONObject(); 
				try {
					processData = jsonObjectInstances.getJSONObject("processData");
				} catch (Exception e) {
					valid = "203";
				}
				// The id is kept as a string because it travels to Tasks as a string extra.
				taskInstanceId = String.valueOf(processData.getInt("id"));
				
				// The token id is read from the nested processData.token.id.
				tokenId = String.valueOf(processData.getJSONObject("token").getInt("id"));
			}

			return valid;
		} catch (Exception e) {
			e.printStackTrace();
			return "404";
		}

	}
	
	public void lanzarVerTareas(){

		// Tasks receives the session data, the new instance and token, an empty search,
		// includeTaskFinished 0 and showTaskInstance true; finish() removes this screen so Back
		// from Tasks does not come here.
		Intent intent = new Intent(this,Tasks.class);
		intent.putStringArrayListExtra("arrayInfo", arrayInfo);
		intent.putExtra("tokenId", tokenId);
		intent.putExtra("taskInstanceId", taskInstanceId);
		intent.putExtra("searchData", "");
		intent.putExtra("includeTaskFinished", 0);
		intent.putExtra("showTaskInstance", true); 
		startActivity(intent);
		finish();

	}

	
	/**
	 * Takes a View so it can serve as a layout click handler; it follows the same path as Back.
	 */
	public void lanzarMenu(View view){
		this.onBackPressed();
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,Main.class);
		intent.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(intent);
		finish();
	}
}
