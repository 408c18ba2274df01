/*
 * An Activity that, in onCreate, reads a host, port and name for two servers from the default
 * shared preferences and joins each set into a base URL ending in the servlet's function query.
 * The six fields stay empty strings until onCreate has run, so the URL methods give a full address
 * only after it.
 */
package co.com.cyleno.android.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

/*
 * Clase encargada de instanciar las propiedades del BPMS server para este proyecto.
 */

public class BpmsAndroidProperties extends Activity{

    public static final String SERVER_BPMSFM_FUNCTION_DOWNLOAD = "/DownloadHandler?file=";
	public static final String SERVER_BPMSFM_FUNCTION_UPLOAD = "/UploadHandler?function=";
	public static final String SERVER_BPMS_FUNCTION = "/MobileServlet?function=";

	public static final String DYNAMIC_FORM_STATIC_TOKEN_ID = "static_tokenId";
	public static final String DYNAMIC_FORM_STATIC_USER_TASK_INSTANCE_ID = "static_userTaskInstanceId";
	public static final String DYNAMIC_FORM_STATIC_USER_ATTRIBUTE = "attribute_user";
	/**
	 * CompositeListener checks each input name against this list. Names in it get a value package
	 * built locally instead of one asked from the registered listeners.
	 */
	public static final List<String> DYNAMIC_FORM_STATIC_VARIABLES = Arrays.asList(DYNAMIC_FORM_STATIC_TOKEN_ID, DYNAMIC_FORM_STATIC_USER_TASK_INSTANCE_ID,  DYNAMIC_FORM_STATIC_USER_ATTRIBUTE);
	
	String ipBpms = "";
	String portBpms = "";
	String nameBpms = "";

	String ipBpmsFM = "";
	String portBpmsFM = "";
	String nameBpmsFM = "";


	@Override
	   public void onCreate(Bundle savedInstanceState)
	   {

	      super.onCreate(savedInstanceState);

	      //Extraigo la especificaciones del BPMS en el se suplirá el servicio
	      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	      // Each key falls back to "Sin valor" when unset, so a missing setting shows up inside
	      // the URL instead of failing here.
	      ipBpms = pref.getString("edittext_preference_ip", "Sin valor");
	      portBpms = pref.getString("edittext_preference_port", "Sin valor");
	      nameBpms = pref.getString("edittext_preference_name", "Sin valor");

	      //Extraigo la especificaciones del BPMS en el se suplirá el servicio del file manager
	      SharedPreferences pref_fm = PreferenceManager.getDefaultSharedPreferences(this);
	      ipBpmsFM = pref_fm.getString("edittext_preference_ip_fm", "Sin valor");
	      portBpmsFM = pref_fm.getString("edittext_preference_port_fm", "Sin valor");
	      nameBpmsFM = pref_fm.getString("edittext_preference_name_fm", "Sin valor");

	   }

	public 	String serverUrlBpms (){
		return "http://" + ipBpms + ":" + portBpms + "/" + nameBpms + SERVER_BPMS_FUNCTION;
	}
	public 	String serverUrlBpmsFM (){
		return "http://" + ipBpmsFM + ":" + portBpmsFM + "/" + nameBpmsFM + SERVER_BPMS_FUNCTION;
	}
	
}
