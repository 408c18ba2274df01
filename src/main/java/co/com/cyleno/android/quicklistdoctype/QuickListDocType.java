package co.com.cyleno.android.quicklistdoctype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import co.com.cyleno.android.utils.LinkedHashMapAdapter;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lista de tipos documentales rapidos, esta es una opcion del menu de Configuracion ,permite visualizar la lista de tipos documentales configurada por el usuario para que pueda crear
 * radicados y cargar documentos.
 */
public class QuickListDocType extends Activity {


	/**
	 * constante IS_ACTIVE_QUICK_DOC_TYPE_LIST para el uso en el preference
	 ***/
	public static final String IS_ACTIVE_QUICK_DOC_TYPE_LIST = "is_active_quick_doc_type_list";

	/**
	 * constante QUICK_DOC_TYPE_LIST para el uso en el preference
	 ***/
	public static final String QUICK_DOC_TYPE_LIST = "quick_doc_type_list";

	/**
	 * constante IS_FIRST_TIME_QUICK_DOC_TYPE_LIST para el uso en el preference
	 ***/
	public static final String IS_FIRST_TIME_QUICK_DOC_TYPE_LIST = "is_first_time_quick_doc_type_list";

	/**
	 * checkbox que indica si la lista de tipos documentale esta activa
	 ***/
	CheckBox activeQuickDocTypeList;
	/**
	 * listView que contiene la lista de tipos documentales
	 ***/
	ListView quickDocTypeList;

	ArrayList<String> arrayInfo = null;

	/*** Lista de opciones actuales **/
	JSONArray arraySettingsOpt = new JSONArray();
	long settingOptId = 0;
	SharedPreferences sharedpreferences;
	SharedPreferences updateActiveList;

	/**
	 * Permite desplegar la vista actual
	 * 
	 * @param savedInstanceState
	 *            Sirve para guardar los datos de la actividad, por si
	 *            cierran la app
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_list_doc_type);

		arrayInfo = getIntent().getExtras().getStringArrayList("arrayInfo");

		activeQuickDocTypeList = (CheckBox) findViewById(R.id.checkBoxActiveQuickDocTypeList);
		quickDocTypeList = (ListView) findViewById(R.id.listViewQuickDocTypeList);
		// The list and the active flag live in two separate preference files. The first-run flag
		// is kept in the active-flag file.
		sharedpreferences = getSharedPreferences(QUICK_DOC_TYPE_LIST,	Context.MODE_PRIVATE);
		String quickDocTypeStrArray = sharedpreferences.getString(QUICK_DOC_TYPE_LIST, "");
		updateActiveList = getSharedPreferences(IS_ACTIVE_QUICK_DOC_TYPE_LIST, Context.MODE_PRIVATE);
		boolean isFirstTimeQuickDocTypeList = updateActiveList.getBoolean(IS_FIRST_TIME_QUICK_DOC_TYPE_LIST, true);
		// The default list is seeded only once: the stored string must be empty and the first-run
		// flag still true. Seeding also turns the list on. After that, an empty list is never
		// reseeded.
		if (quickDocTypeStrArray.equals("") == true && isFirstTimeQuickDocTypeList) {
			// lista por defecto
			quickDocTypeStrArray = getString(R.string.default_doc_type_list);
			// Agrega valor
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString(QUICK_DOC_TYPE_LIST, quickDocTypeStrArray);
			editor.commit();
			// valor que indica si es la primera vez que usa la lista
			editor = updateActiveList.edit();
			editor.putBoolean(IS_FIRST_TIME_QUICK_DOC_TYPE_LIST, false);
			editor.putBoolean(IS_ACTIVE_QUICK_DOC_TYPE_LIST, true);
			editor.commit();
		}
		try {
			// If parsing fails, arraySettingsOpt keeps its initial empty array and the list shows
			// nothing.
			arraySettingsOpt = new JSONArray(quickDocTypeStrArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This defaults to false when never stored; the first-run path above stores true.
		boolean activeQuickDocType = updateActiveList.getBoolean(IS_ACTIVE_QUICK_DOC_TYPE_LIST, false);

		activeQuickDocTypeList.setChecked(activeQuickDocType);

		activeQuickDocTypeList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks

				boolean isListActive = ((CheckBox) v).isChecked();
				SharedPreferences.Editor editor = updateActiveList.edit();
				editor.putBoolean(IS_ACTIVE_QUICK_DOC_TYPE_LIST, isListActive);
				// Commit the changes
				editor.commit();
			}
		});

		// The LinkedHashMap keeps the stored order. A duplicate id keeps its first position but
		// takes the last name. An entry lacking "id" or "name" is left out.
		LinkedHashMap<String, String> mapData = new LinkedHashMap<String, String>();
		for (int i = 0; i < arraySettingsOpt.length(); i++) {
			try {
				JSONObject objSettingOpt = (JSONObject) arraySettingsOpt.get(i);
				mapData.put(objSettingOpt.getString("id"),
						objSettingOpt.getString("name"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LinkedHashMapAdapter<String, String> adapter = new LinkedHashMapAdapter<String, String>(
				this, android.R.layout.simple_list_item_1, mapData);
		quickDocTypeList.setAdapter(adapter);
		quickDocTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Object itemSelected = quickDocTypeList
						.getItemAtPosition(position);
				// The item's string form must begin with the numeric id followed by "=". Only the
				// part before the first "=" is parsed, so a name containing "=" does not matter.
				String[] itemSelectedArray = itemSelected.toString().split("=");
				settingOptId = Long.parseLong(itemSelectedArray[0]);
			}
		});

	}

	/**
	 * Permite mandar a la pantalla de guardar tipo documental rapido.
	 * 
	 * @param v
	 */
	public void goToSaveQuickDocType(View v) {
		Intent i;
		i = new Intent(this, SaveQuickDocType.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		// 0 marks a new entry. Update and delete only act when settingOptId is above 0.
		i.putExtra("settingOptId", 0);
		startActivity(i);
		finish();
	}

	/**
	 * Permite mandar a la pantalla de guardar los tipos documentales rapidos.
	 * 
	 * @param v
	 */
	public void goToUpdateQuickDocType(View v) { 
			if (settingOptId > 0) {
				Intent i;
				i = new Intent(this, SaveQuickDocType.class);
				i.putStringArrayListExtra("arrayInfo", arrayInfo);
				i.putExtra("settingOptId", settingOptId);
				startActivity(i);
				finish();
			} else {
				Toast.makeText(this,
						"Debe seleccionar un elemento de la lista.", Toast.LENGTH_SHORT)
						.show();
			}

	}

	/**
	 * Permite a Eliminar los tipos documentales rapidos.
	 * 
	 * @param v
	 */
	public void goToDeleteQuickDocType(View v) {
		if (settingOptId > 0) {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Eliminar tipo documental rapido");
			alertDialog.setMessage("Desea elimianr este elemento.");
			// Setting Positive "Yes" Button
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Eliminar",
					new DialogInterface.OnClickListener() {
														public void onClick(
								DialogInterface dialog, int id) { JSONArray arraySettingsOptUpdated = new JSONArray();
							boolean updateQuicDocTypeList = true; //No se debe actualizar la lista si hay un error.
							LinkedHashMap<String, String> mapData = new LinkedHashMap<String, String>();
							for (int y = 0; y < arraySettingsOpt.length(); y++) {
								try { JSONObject itemSettingOpt = arraySettingsOpt
											.getJSONObject(y); if (itemSettingOpt
											.getLong("id") != settingOptId) {
										arraySettingsOptUpdated
												.put(itemSettingOpt); mapData
												.put(itemSettingOpt
														.getString("id"),
														itemSettingOpt
																.getString("name"));
									} } catch (Exception e) { updateQuicDocTypeList = false; 	e.printStackTrace();
								} }
							if (updateQuicDocTypeList) {
								quickDocTypeList.setAdapter(null);
								LinkedHashMapAdapter<String, String> adapter = new LinkedHashMapAdapter<String, String>( QuickListDocType.this,
												android.R.layout.simple_list_item_1,
												mapData);
								quickDocTypeList.setAdapter(adapter); SharedPreferences.Editor editor = sharedpreferences.edit();
								// The filtered list replaces the stored one, and arraySettingsOpt
								// is reloaded from it, so later deletes start from this list.
								// settingOptId is cleared, so no entry is selected any more.
								settingOptId = 0;
								editor.putString(QUICK_DOC_TYPE_LIST,arraySettingsOptUpdated.toString()); //Agregar valor a Preference.
								editor.commit();
								String quickDocTypeStrArray = sharedpreferences.getString(QUICK_DOC_TYPE_LIST, "");
								try {
									arraySettingsOpt = new JSONArray(quickDocTypeStrArray);
								} catch (JSONException e) { e.printStackTrace(); 	}
							} else {
								Toast.makeText(QuickListDocType.this,
										"Error eliminando item.",
										Toast.LENGTH_SHORT).show();
							} } });

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}  });
			alertDialog.show();
		} else {
			Toast.makeText(this,
					"Debe seleccionar un elemento de la lista.",
					Toast.LENGTH_SHORT).show();
		}

	}

}
