/*
 * Android screen that creates or edits one quick document type entry, kept as a JSON array string
 * in private shared preferences. onCreate reads the stored array and the intent extras, fills the
 * form when an existing entry is being edited, builds the multimedia spinner and starts a
 * background task that loads the document type tree into the list. Tapping a "SubNode" row records
 * the chosen type, and saveQuickDocType replaces or appends the entry and writes the whole array
 * back. Saving, back and close all reopen QuickListDocType with the same arrayInfo and finish this
 * screen.
 */
package co.com.cyleno.android.quicklistdoctype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.newdocumentindex.NewFillingSelectDocType;
import co.com.cyleno.android.searchbylocation.SearchFillinAdapter;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.LinkedHashMapAdapter;
import co.com.cyleno.android.utils.MultimediaOptions;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveQuickDocType extends Activity {
	
	SharedPreferences sharedpreferences;
	/**
	 * Used both as the preferences file name and as the key of the stored JSON string inside it.
	 */
	public static final String QUICK_DOC_TYPE_LIST = "quick_doc_type_list";
	
	EditText      quickDocTypeName;
	EditText      quickDocTypeShortName;
	Spinner		  multimediaOptionsCombo;
	TextView	  docTypeSelected;
	
	
	/**
	 * Positions 0 and 1 are parsed as user and tenant ids; positions 2, 5, 6 and 7 are passed to
	 * the tree request.
	 */
	ArrayList<String> arrayInfo = null;
	ArrayList <SearchFilling> fillings = new ArrayList<SearchFilling>();
	ListView docTypeTree;
	/**
	 * Zero means no document type is chosen, and saveQuickDocType refuses to save while it stays
	 * zero.
	 */
	long documentTypeInstId = 0;
	String documentTypeName = "";
	long userId = 0;
	long tenantId = 0;
	/**
	 * Id of the entry being edited; a value of zero or less means a new entry, and
	 * loadDataToFieldsToUpdate then replaces it with a timestamp.
	 */
	long settingOptId = 0;
	/**
	 * Stays an empty array when nothing is stored or the stored string fails to parse.
	 */
	JSONArray arraySettingsOpt = new JSONArray();
	
	/**
	 * Keeps insertion order, so spinner position i matches index i of the options array walked in
	 * onCreate.
	 */
	LinkedHashMap<String, String> mapData = new LinkedHashMap<String, String>();	
	
	Utils util;
	Context context;
	Activity activity;
	CheckBox activeQuickDocType;
	
	long documentTypeDefLocationId = 0;
	/**
	 * Cleared by loadDataToFieldsToUpdate when editing; decides whether save appends a new entry.
	 */
	boolean isNew = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_quick_doc_type);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
 
        sharedpreferences  = getSharedPreferences(QUICK_DOC_TYPE_LIST, Context.MODE_PRIVATE);
		String strArray = sharedpreferences.getString(QUICK_DOC_TYPE_LIST, "");
		if (!strArray.equals("")){
			try {
				arraySettingsOpt = new JSONArray(strArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
        Bundle bundle = this.getIntent().getExtras();
		arrayInfo = bundle.getStringArrayList("arrayInfo");
		// Long.parseLong throws if these positions are not numeric strings.
		userId = Long.parseLong(arrayInfo.get(0));
		tenantId = Long.parseLong(arrayInfo.get(1));
		settingOptId = bundle.getLong("settingOptId");		
		
		util = new Utils();
		context = getBaseContext();
		activity = this;
		
		quickDocTypeName = (EditText) findViewById(R.id.editTextQuickDocTypeName);
		quickDocTypeShortName = (EditText) findViewById(R.id.editTextQuickDocTypeShortName);
		multimediaOptionsCombo = (Spinner) findViewById(R.id.spinnerMultimediaType);
		activeQuickDocType = (CheckBox) findViewById(R.id.checkBoxQuickDocTypeActive);
		docTypeTree   = (ListView) findViewById(R.id.listViewQuickDocTypeList);
		docTypeSelected = (TextView) findViewById(R.id.textViewNameDocTypeSelec);
		
		// Must run after the views are looked up, since it writes into them, and before the
		// spinner loop, which uses the returned entry; a new entry yields null.
		JSONObject itemToUpdate = loadDataToFieldsToUpdate();
		
		MultimediaOptions multimediaOptions = new MultimediaOptions();		
		JSONArray multimediaOptionsArray = multimediaOptions.create();
		int optionPositionSelected = 0;
		
		for (int i = 0; i < multimediaOptionsArray.length() ; i++){
			try {
				JSONObject objMultimediaOption = (JSONObject) multimediaOptionsArray.get(i);
				mapData.put(objMultimediaOption.getString("id"), objMultimediaOption.getString("name"));
				if (itemToUpdate != null){
					// Matches by stored name, not id; if nothing matches, position 0 is selected.
					// A missing key throws after the put, so the option is still listed.
					if (itemToUpdate.getString("multimedia_option_name").equals(objMultimediaOption.getString("name"))){
						optionPositionSelected = i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		LinkedHashMapAdapter<String, String> adapter = new LinkedHashMapAdapter<String, String>(this, 
				android.R.layout.simple_spinner_item, mapData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			multimediaOptionsCombo.setAdapter(adapter);
			if (itemToUpdate != null){
				multimediaOptionsCombo.setSelection(optionPositionSelected);
			}
		
		LoadDocTypeTree loadDocTypeTree = new LoadDocTypeTree();
		loadDocTypeTree.execute();
		
		docTypeTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				SearchFilling listItem = fillings.get(position);			

				// Only "SubNode" rows count as document types; any other row shows a toast and
				// resets the selection to zero, which blocks saving.
				if (listItem.getTipo().toString().equals("SubNode")) {
					view.getFocusables(position);
					view.setSelected(true);
					documentTypeInstId = id;
					documentTypeName = listItem.getNombre();
					documentTypeDefLocationId= listItem.getPhysicalLocationDefaultId();
					// Hides the label holding the previously stored type name once a new row is
					// picked.
					docTypeSelected.setVisibility(View.GONE);
				} else {
					Toast.makeText(SaveQuickDocType.this,
									R.string.select_documental_type,
									Toast.LENGTH_SHORT).show();
					documentTypeInstId = 0;
				}
			}
		});		
		
		
	}
	
	public void saveQuickDocType(View v){
		
		SharedPreferences.Editor editor = sharedpreferences.edit();
		try {			
			JSONObject jsonSettingsOpt = new JSONObject();			
			jsonSettingsOpt.put("id", settingOptId);
			jsonSettingsOpt.put("user", userId);
			jsonSettingsOpt.put("tenant", tenantId);
			jsonSettingsOpt.put("name", quickDocTypeName.getText().toString());
			jsonSettingsOpt.put("short_name", quickDocTypeShortName.getText().toString());
			
			// Active is stored true only when the box is checked and its label text is non-empty.
			if(activeQuickDocType.isChecked()  && !activeQuickDocType.getText().toString().equals("")){
				jsonSettingsOpt.put("active", true);
			} else {
				jsonSettingsOpt.put("active", false);
			}
			// Both a document type and its default physical location are required; otherwise only
			// a toast is shown and nothing is written.
			if(documentTypeInstId != 0){
				if(documentTypeDefLocationId != 0 ){
					jsonSettingsOpt.put("doc_type_inst_id",documentTypeInstId );
					jsonSettingsOpt.put("location_id",documentTypeDefLocationId );
					
					// When editing without picking a new row, documentTypeName is still empty, so
					// the name shown in the label from the stored entry is kept.
					if(documentTypeName.equals("")){
						jsonSettingsOpt.put("doc_type_name",docTypeSelected.getText().toString());		
					} else {
						jsonSettingsOpt.put("doc_type_name",documentTypeName );						
					}
					
					Object optionSelected = multimediaOptionsCombo.getSelectedItem();			    
					// Relies on the selected item printing as id=name; for example "2=Foto" stores
					// "2" as the option and "Foto" as its name.
					String optionSelectedArray[] = optionSelected.toString().split("=");				
					jsonSettingsOpt.put("multimedia_option", optionSelectedArray[0]);
					jsonSettingsOpt.put("multimedia_option_name", optionSelectedArray[1]);
					
					JSONArray arraySettingsOptUpdated = new JSONArray();
					// Copies every stored entry in order and swaps in the new object where the id
					// matches; with stored ids 100 and 200, editing 200 gives 100 and the new 200,
					// while a new id 300 is appended by the step below.
					for (int j = 0;  j < arraySettingsOpt.length(); j++) {
						JSONObject settingOpt = arraySettingsOpt.getJSONObject(j);
						if (settingOpt.getLong("id") != settingOptId) {
							arraySettingsOptUpdated.put(settingOpt);
						} else {							
							arraySettingsOptUpdated.put(jsonSettingsOpt);														
						}			
					}
					if (isNew) {
						arraySettingsOptUpdated.put(jsonSettingsOpt);
					}					
						
					arraySettingsOpt = new JSONArray();					
					
					arraySettingsOpt = arraySettingsOptUpdated;
					
					// The whole array is rewritten; commit writes synchronously before leaving the
					// screen.
					editor.putString(QUICK_DOC_TYPE_LIST, arraySettingsOpt.toString());
					editor.commit();

					Toast toast = Toast.makeText(context, "Tipo Documental rapido almacenado correctamente",
							Toast.LENGTH_SHORT);
					toast.show();
					
					Intent i = new Intent(this,QuickListDocType.class);
					i.putStringArrayListExtra("arrayInfo", arrayInfo);
					startActivity(i);	
					this.finish();		
				}else{
					Toast toast = Toast.makeText(context, "El tipo documental seleccionado, debe tener ubicacion fisica por defecto asignada.",
							Toast.LENGTH_SHORT);
					toast.show();
				}				
			} else {
				Toast toast = Toast.makeText(context, "Debe seleccionar un tipo documental",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			
						
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * In edit mode, scans the stored array for the entry with settingOptId and fills the form,
	 * also restoring the type id and location so saving works without picking a row again. If no
	 * entry matches, an empty object is returned and the spinner lookups on it throw, leaving
	 * position 0.
	 */
	private JSONObject loadDataToFieldsToUpdate() {
		JSONObject itemToEdit = new JSONObject();
		if (settingOptId > 0) {
			isNew = false;
			docTypeSelected.setVisibility(View.VISIBLE);
			for (int p = 0;  p < arraySettingsOpt.length(); p++) {
				JSONObject itemSetOpt;
				try {
					itemSetOpt = arraySettingsOpt.getJSONObject(p);
					if (itemSetOpt.getLong("id") == settingOptId) {
						quickDocTypeName.setText(itemSetOpt.getString("name"));
						quickDocTypeShortName.setText(itemSetOpt.getString("short_name"));
						activeQuickDocType.setChecked(itemSetOpt.getBoolean("active"));
						documentTypeInstId = itemSetOpt.getLong("doc_type_inst_id");
						docTypeSelected.setText(itemSetOpt.getString("doc_type_name"));
						documentTypeDefLocationId = itemSetOpt.getLong("location_id");
						itemToEdit = itemSetOpt;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Date date = new Date();
			// A new entry gets the current time in milliseconds as its id.
			settingOptId = date.getTime();
			docTypeSelected.setVisibility(View.GONE);
			itemToEdit = null;
		}
		return itemToEdit;
	}	

/**
 * Fetches the document type tree off the UI thread into fillings, then binds it to the list on the
 * UI thread.
 */
private class LoadDocTypeTree extends AsyncTask<Void, Void, Void> {

		
		ProgressDialog progDailog = new ProgressDialog(SaveQuickDocType.this);
		JSONArray dataElements = new JSONArray();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Cargando arbol de tipos documentales...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Without a connection the request is skipped and the list is bound with whatever
			// fillings holds, initially empty.
			if (Utils.validateConection(context)) {

				try {
					dataElements = HttpHandler.httpGetDocumentType(tenantId,
							userId, arrayInfo.get(2).toString(), arrayInfo
									.get(5).toString(), arrayInfo.get(6)
									.toString(), arrayInfo.get(7).toString());

					// A null response leaves fillings unchanged.
					if (dataElements != null) {
						fillings = NewFillingSelectDocType.loadFillings(dataElements);
					}

				} catch (Exception e) {
					// Any failure is only logged; onPostExecute still binds the list and closes
					// the dialog.
					Log.i("DocType QuickDocType",
							"Error recuperando arbol de tipos documentales");
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			SearchFillinAdapter adapter = new SearchFillinAdapter(activity, fillings);
			docTypeTree.setAdapter(adapter);
			// The dialog is dismissed only after the adapter is set.
			progDailog.dismiss();

		}

	}
	
	/**
	 * Leaves without saving, reopening the list screen with the same arrayInfo.
	 */
	@Override
		public void onBackPressed() {
			Intent i = new Intent(this,QuickListDocType.class);
			i.putStringArrayListExtra("arrayInfo", arrayInfo);
			startActivity(i);
			this.finish();
			return;
		}
	
	/**
	 * Bound to a view click; it also leaves without saving.
	 */
	public void goToCloseSaveQuickDocType(View v){
		Intent i = new Intent(this,QuickListDocType.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(i);
		this.finish();
	}

}
