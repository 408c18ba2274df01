package co.com.cyleno.android.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import co.com.cyleno.bpms.R;

/**
 * Clase controla pantalla de error en credenciales de usuario
 *
 */
public class ErrorLogin extends Activity {

	/**
	 * Funcion oncreate 
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_login);
	}	
	
	/**
	 * Retornar a login
	 *
	 */
	public void lanzarLogin(View view) {
		finish();
	}
}
