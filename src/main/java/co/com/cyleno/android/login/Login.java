/*
 * Login screen that signs a user in against the configured server or against the local user table.
 * onCreate reads a saved user and tenant id from private preferences and, when both are nonzero,
 * starts a reload sign-in; it also opens Preferences whenever a server setting is empty. The
 * sign-in button runs ValidateLogin with the typed name and password, and that task fills
 * arrayInfo in a fixed index order and returns a status string. onPostExecute turns that string
 * into a move to Main, ErrorLogin or ErrorServer.
 */
package co.com.cyleno.android.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import co.com.cyleno.android.database.UserDBM;
import co.com.cyleno.android.main.AcercaDe;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.recpass.RecPass;
import co.com.cyleno.android.utils.Connectivity;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Preferences;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mindrot.jbcrypt.BCrypt;

/**
 * 
 * Clase que controla todas las opciones relativas a loguearse en el sistema
 * 
 */
public class Login extends Activity {

	public static final String DOC_MANG_PREFERENCES = "DocMangPreferences";
	public static final String EDITTEXT_PREFERENCE_IP = "edittext_preference_ip";
	public static final String EDITTEXT_PREFERENCE_PORT = "edittext_preference_port";
	public static final String EDITTEXT_PREFERENCE_NAME = "edittext_preference_name";
	public static final String EDITTEXT_PREFERENCE_IP_FM = "edittext_preference_ip_fm";
	public static final String EDITTEXT_PREFERENCE_PORT_FM = "edittext_preference_port_fm";
	public static final String EDITTEXT_PREFERENCE_NAME_FM = "edittext_preference_name_fm";
	/**
	 * Private preferences file that holds ID and TENANT_ID; a successful server sign-in writes
	 * both, and the next onCreate reads them back.
	 */
	public static final String USER_PREFERENCES = "UserPreferences";
	public static final String ID = "bpmsId";
	public static final String TENANT_ID = "tenantId";
	
	Context context;   
    SharedPreferences pref;
    Connectivity connectivity;
    SharedPreferences sharedpreferences;
    private UserDBM usersDBM;
    /**
     * Filled by ValidateLogin by index, 0 to 10, and passed whole to Main; indices 5 to 7 also go
     * to HttpHandler before Main starts.
     */
    ArrayList<String> arrayInfo = new ArrayList<String>();
    Utils util;
	   
    
    /**
     * Funcion que se realiza cuando se inicia la gui
     * 
     * @param savedInstanceState
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		// Inicializacion de variables
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//Validar Conexion
		connectivity = new Connectivity();
		
		// Keep the keyboard hidden on start.
		getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		//Revisaremos la conexion a red, esto sirve para este dispositivo
		this.context = this;
		// Installs a thread policy that permits network access, so StrictMode does not flag
		// network calls made on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		
		//DBs
		usersDBM = new UserDBM(this);
		
		sharedpreferences = getSharedPreferences(USER_PREFERENCES,
				Context.MODE_PRIVATE);
		long bpmsId = sharedpreferences.getLong(ID, 0);
		long tenantId = sharedpreferences.getLong(TENANT_ID, 0);

		
		pref = PreferenceManager.getDefaultSharedPreferences(context); 
		// Both ids default to 0, so a reload runs only after a server sign-in has stored them;
		// they go in as params[0] and params[1], with "true" as the reload flag.
		if (tenantId != 0 && bpmsId != 0) {
			ValidateLogin searchTask = new ValidateLogin();
			searchTask.execute(String.valueOf(bpmsId), String.valueOf(tenantId), "true");
		}
		
	    // If any of the six server settings is empty, Preferences opens on top, and this screen
	    // stays below it.
	    if(pref.getString(EDITTEXT_PREFERENCE_IP, "").equals("") || 
	    		pref.getString(EDITTEXT_PREFERENCE_PORT, "").equals("") || 
	    		pref.getString(EDITTEXT_PREFERENCE_NAME, "").equals("") || 
	    		pref.getString(EDITTEXT_PREFERENCE_IP_FM, "").equals("") || 
	    		pref.getString(EDITTEXT_PREFERENCE_PORT_FM, "").equals("") || 
	    		pref.getString(EDITTEXT_PREFERENCE_NAME_FM, "").equals("")) {
	    	Intent j = new Intent(this, Preferences.class);
	    	startActivity(j);
	    }
	}
    
    /**
     * Cargar menu
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    /**
     * Funcion para el clic
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false in every case, including after a handled item.
		switch (item.getItemId()) {
		case R.id.aboutOfLogin:
			connectivity.isConnectedFast(this);
				Intent k = new Intent(this, AcercaDe.class);
		    	startActivity(k);
			break;
		case R.id.preferencesApp:
			Intent j = new Intent(this, Preferences.class);
	    	startActivity(j);
		break;
		case R.id.exitApp:
			finish();
		break;
		}
		return false;
	}

    /**
     * Funcion para lanzar aerca de
     * 
     * @param view
     */
	public void lanzarAcercaDe(View view) {
		Intent i = new Intent(this, AcercaDe.class);
		startActivity(i);
	}

	/**
	 * 
	 * Funcion para validar login
	 * 
	 * @param view
	 */
	@SuppressLint("SimpleDateFormat")
	public void lanzarMain(View view) {
		
		// EtUsuario
		EditText userVal = (EditText) findViewById(R.id.textViewTitleRecPass);
		String user = userVal.getText().toString();
		
		// EtClave
		EditText passVal = (EditText) findViewById(R.id.editTextPass);
		String pass = passVal.getText().toString();
		
		//Validar texto vacio
		if (user.matches("") || pass.matches("")) {
			Intent i = new Intent(this, ErrorLogin.class);
			startActivity(i);
		} else {
			ValidateLogin searchTask = new ValidateLogin();
			searchTask.execute(user, pass, "false");
		}
	}
	
	
	/**
	 * 
	 * Funcion devuelve vista de olvido de password
	 * 
	 * @param view
	 */
	public void validarIngreso(View view) {
		Intent i = new Intent(this, RecPass.class);
		startActivity(i);
	}
	
	//Asynctask para conectar con el servidor
	private class ValidateLogin extends AsyncTask<String, Long, String> {

		/**
		 * Created together with the task, so the dialog is bound to this activity.
		 */
		ProgressDialog progDailog = new ProgressDialog(Login.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
            progDailog.setMessage("Validando...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
			
			return;
		}

		@Override
        protected String doInBackground(String... params) {
			//Variables locales
			String user = "";
			String pass = "";
			JSONObject data = new JSONObject();
			// "200" means success, "201" means rejected credentials or no accepted local row, and
			// "404:" plus the exception message covers any exception thrown below.
			String response = "200";
			boolean dataValid = false;
			// "false" marks a typed sign-in, with params[0] and params[1] as name and password;
			// "true" marks a reload, with params[0] and params[1] as the stored ids.
			String isReload = params[2];
			
			try {
				// A typed sign-in goes to the server only when Utils.validateConection succeeds;
				// with no connection, the same name and password fall to the offline branch below.
				if (Utils.validateConection(context) && isReload.equals("false")) {
					user = params[0];
					pass = params[1];
					//Logueo por red normal
					data = HttpHandler.httpGetLogin(user, pass,
							pref.getString(EDITTEXT_PREFERENCE_IP, "Sin valor") + ":",
							pref.getString(EDITTEXT_PREFERENCE_PORT, "Sin valor") + "/",
							pref.getString(EDITTEXT_PREFERENCE_NAME, "Sin valor")
					);
					
					util = new Utils();
					// getBoolean throws if "valid" is absent, and that ends in "404" and
					// ErrorServer rather than ErrorLogin.
					dataValid = data.getBoolean("valid");
					//Validar respuesta
					if (dataValid) {
						
						long bpmsId = data.getLong("userId");
						long tenantId = data.getLong("tenantId");
						
						//BD temporal
						JSONArray itemJsonArray = new JSONArray();
						itemJsonArray = usersDBM.searchItem(bpmsId, tenantId);
						
						// One row per user and tenant pair is updated, or else a new one is
						// inserted; gensalt gives a fresh salt on each sign-in, so the stored hash
						// changes even when the password is the same.
						if(itemJsonArray.length() > 0) {         
							usersDBM.update(  
									bpmsId,
									tenantId,  
									util.getFormatDate(),  
									user,    
									BCrypt.hashpw(pass, BCrypt.gensalt()),
									HttpHandler.getStringData()
							);         
						} else {         
							usersDBM.insert(
									bpmsId,
									tenantId,  
									util.getFormatDate(),  
									user,    
									BCrypt.hashpw(pass, BCrypt.gensalt()),
									HttpHandler.getStringData() 
							);        
						}
						
						//Preferences
						SharedPreferences.Editor editor = sharedpreferences.edit();
						editor.putLong(ID, bpmsId);
						editor.putLong(TENANT_ID, tenantId);
						editor.commit();  

					} else {
						// Navegar a pantalla de error
						response = "201";
					}
				} else {
					//BD temporal
					JSONArray itemJsonArray = new JSONArray();
					// Offline sign-in finds the user by name and checks the password against its hash.
					itemJsonArray = isReload.equals("true") ? usersDBM.searchItem(params[0], params[1])
							: usersDBM.searchItemByName(params[0]);
					// A reload accepts the first matching row with no password check, while an
					// offline sign-in must pass BCrypt.checkpw against the stored hash. In both
					// cases pass becomes the stored hash, so arrayInfo index 4 holds plain text
					// only after a server sign-in.
					if (itemJsonArray.length() > 0 && (isReload.equals("true")
							|| BCrypt.checkpw(params[1], itemJsonArray.getJSONObject(0).getString("password")))) {
						JSONObject itemJsonObject;
						itemJsonObject = itemJsonArray.getJSONObject(0);
						user = itemJsonObject.getString("name");
						pass = itemJsonObject.getString("password");
						data = Utils.stringToJSONObject(itemJsonObject.getString("data"));
						dataValid = data.getBoolean("valid");
					}
				}

				
				// Index order: 0 to 2 are userId, tenantId and token from data, 3 is the user, 4
				// is the password or its hash, 5 to 7 are the main server's host, port and name,
				// and 8 to 10 are the file-manager server's. For example, a stored host "srv" with
				// port "8080" becomes "srv:" and "8080/".
				if (dataValid) {
					arrayInfo.add(0, data.getString("userId"));
					arrayInfo.add(1, data.getString("tenantId"));
					arrayInfo.add(2, data.getString("token"));
					arrayInfo.add(3, user);
					arrayInfo.add(4, pass);
					arrayInfo.add(5,
							pref.getString(EDITTEXT_PREFERENCE_IP, "Sin valor") + ":");
					arrayInfo.add(6,
							pref.getString(EDITTEXT_PREFERENCE_PORT, "Sin valor") + "/");
					arrayInfo.add(7,
							pref.getString(EDITTEXT_PREFERENCE_NAME, "Sin valor"));
					arrayInfo.add(8,
							pref.getString(EDITTEXT_PREFERENCE_IP_FM, "Sin valor") + ":");
					arrayInfo.add(9,
							pref.getString(EDITTEXT_PREFERENCE_PORT_FM, "Sin valor") + "/");
					arrayInfo.add(10,
							pref.getString(EDITTEXT_PREFERENCE_NAME_FM, "Sin valor"));
				} else {
					// Navegar a pantalla de error
					response = "201";
				}
			} catch (Exception e) {
				response = "404" + ":" + e.getMessage();
			}
			return response;
		}

		
		@Override
        protected void onPostExecute(String result) {
			//Cerrar dialogo
			progDailog.dismiss();
			
			//Evaluo respuesta

			if (result.equals("200")) {
				// HttpHandler gets the main server values from indices 5 to 7 before Main starts.
				HttpHandler.setIP(arrayInfo.get(5).toString());
				HttpHandler.setPORT(arrayInfo.get(6).toString());
				HttpHandler.setNAME(arrayInfo.get(7).toString());

				Intent i = new Intent(context, Main.class);  
				i.putStringArrayListExtra("arrayInfo", arrayInfo);
				startActivity(i);

				// Closes the login screen so it is not left under Main.
				finish();
			} else if (result.equals("201")) {
				// Navegar a pantalla de error
				Intent i = new Intent(context, ErrorLogin.class);
				startActivity(i);
			} else {
				// Only the "404:" strings reach this branch, and their exception message is logged
				// before ErrorServer opens.
				Log.e("HTTP", result);
				// Navegar a pantalla de error
				Intent i = new Intent(context, ErrorServer.class);
				startActivity(i);
			}
			
			return;
		}
	}
}
