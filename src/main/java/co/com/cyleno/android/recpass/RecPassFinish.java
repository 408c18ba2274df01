package co.com.cyleno.android.recpass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import co.com.cyleno.bpms.R;

/**
 * Confirmation screen shown after a valid reminder request. lanzarLogin only closes it.
 */
public class RecPassFinish extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpassfinish);
	}
	
	
	/**
	 * Metodo que cierra la pantalla y regresa al login
	 * 
	 * @param view
	 */
	public void lanzarLogin(View view) {
		finish();
	}

}
