package co.com.cyleno.android.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import co.com.cyleno.bpms.R;

/**
 * Clase controla aparicion de pantalla de error en servidor
 *
 */
public class ErrorServer extends Activity {

	/**
	 * Funcion on create
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Error de servidor
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_server);
	}	
	
	/**
	 * Retorno a login
	 *
	 */
	public void lanzarLogin(View view) {
		finish();
	}
}
