/*
 * Lets a user ask the server for password recovery by email. On each press of the send button, a
 * non-empty email is sent through HttpHandler.httpGetRememberPassword, together with server
 * address parts read from the default shared preferences. A JSON "valid" value of true opens
 * RecPassFinish and closes this screen. A false value shows an alert. Any exception is logged and
 * opens ErrorServer. The request runs inside the click handler.
 */
package co.com.cyleno.android.recpass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import co.com.cyleno.android.login.ErrorServer;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;

public class RecPass extends Activity {

	// escuchar los eventos y guardar la información
	EditText userEmail = null;
	/**
	 * Assigned in onCreate before the listener is attached, and read again on every click.
	 */
	SharedPreferences pref = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpass);

		userEmail = (EditText) findViewById(R.id.editTextInfoUser);

		Button buttonSaveForm = (Button) findViewById(R.id.buttonSend);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		buttonSaveForm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty email field does nothing and shows no message.
				if (userEmail.getText().toString().length() > 0) {
					try {
						// The preferences are read at click time, so changes apply to the next
						// send. ":" is appended to the host and "/" to the port before they are
						// passed. Missing keys fall back to the default string.
						JSONObject objJson = HttpHandler.httpGetRememberPassword(
								userEmail.getText().toString(),
								pref.getString("edittext_preference_ip",
										"Sin valor")
										+ ":",
								pref.getString("edittext_preference_port",
										"Sin valor")
										+ "/",
								pref.getString("edittext_preference_name",
										"Sin valor"));
						// A null response, or a missing or non-boolean "valid", throws here and
						// ends in the catch block.
						boolean DataValid = objJson.getBoolean("valid");

						if (DataValid) {
							lanzarRecuperarClaveFinalizar(v);
						} else {
							loadMessaje();
						}
					} catch (Exception e) {
						Log.e("HTTP", e.getMessage(), e);
						lanzarErrorServer();
					}

				}

			}
		});

	}

	/**
	 * Metodo que lanza un error de servidor
	 */
	protected void lanzarErrorServer() {
		// This screen is not finished, so it stays under ErrorServer.
		Intent i = new Intent(this, ErrorServer.class);
		startActivity(i);
	}

	/**
	 * Metodo generico para cargar mensajes
	 */
	protected void loadMessaje() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.popus_title)
				.setMessage(R.string.message_error_pass)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							// Empty handler: pressing the button only dismisses the dialog.
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).create().show();
	}

	/**
	 * Metodo que cierra la pantalla y regresa al login
	 * 
	 * @param view
	 */
	public void lanzarLogin(View view) {
		finish();
	}

	/**
	 * Metodo para redireccionar a la parte final de la recuperacion la clave
	 */
	public void lanzarRecuperarClaveFinalizar(View view) {
		// Finishing after the start keeps this screen out of the back stack behind RecPassFinish.
		Intent i = new Intent(this, RecPassFinish.class);
		startActivity(i);
		finish();
	}

}
