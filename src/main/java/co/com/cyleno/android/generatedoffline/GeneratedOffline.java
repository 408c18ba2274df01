/*
 * Lists the filings saved offline for the user and tenant given in the launching Intent, and opens
 * a chosen one in ShowFilling. onCreate reads the ids, wires the list click handler and starts
 * GetFillingsOffline. That task reads pending filings from FilingDBM and joins each with
 * DocumentListDBM (scanned documents) and FormDBM (form variables) to build Filling rows. It fills
 * fillingsList off the UI thread and binds the adapter once it finishes. The click handler reads
 * the same list by position, so it depends on that list and the adapter staying in step.
 */
package co.com.cyleno.android.generatedoffline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.com.cyleno.android.database.DocumentListDBM;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneratedOffline extends Activity{

	GeneratedOfflineAdapter adapter;
	DocumentListDBM documentListDBM;
	private FilingDBM filingDBM;
	FormDBM formDBM;
	ListView listView;
	Utils util;
	/**
	 * Parsed from arrayInfo in onCreate and passed to every database lookup, so all queries are
	 * scoped to one user and tenant.
	 */
	long tenantId = 0, userId = 0;
	ArrayList<String> arrayInfo = new ArrayList<String>();
	/**
	 * Filled by GetFillingsOffline.doInBackground and handed by reference to the adapter, so list
	 * positions and adapter positions are the same.
	 */
	ArrayList<Filling> fillingsList = new ArrayList<Filling>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relaxes the main-thread policy so network calls are allowed on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.show_generated_offline);
		filingDBM = new FilingDBM(this);
		formDBM = new FormDBM(this);
		documentListDBM = new DocumentListDBM(this);
		util = new Utils();
		// The Intent must carry "arrayInfo", with the user id at index 0 and the tenant id at
		// index 1; missing extras or a non-numeric entry throws here.
		arrayInfo = getIntent().getExtras().getStringArrayList("arrayInfo");
		tenantId = Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));

		listView = (ListView) findViewById(R.id.listViewGeneratedOfflineFilings);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The position indexes fillingsList directly, which is valid only because the
				// adapter was built on this same list.
				Filling list = fillingsList.get(position);
				String numberFilling = list.getNumber();
				String nameFilling = list.getName();
				String dateFilling = list.getDate();
				long idFilling = list.getId();

				lanzarVerRadicadoOffline(view, numberFilling, nameFilling, dateFilling, idFilling);
			}
		});
		GetFillingsOffline getFillingsOffline = new GetFillingsOffline();
		getFillingsOffline.setActivity(this);
		getFillingsOffline.execute(new Void[] {});
	}

	/**
	 * Forwards arrayInfo so ShowFilling keeps the same user and tenant, and adds " (Offline)" to
	 * the name it will show.
	 */
	public void lanzarVerRadicadoOffline(View view, String numberFilling, String nameFilling, String dateFilling, long idFilling) {
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("numberFilling", numberFilling);
		i.putExtra("nameFilling", nameFilling+" (Offline)");
		i.putExtra("dateFilling", dateFilling);
		i.putExtra("idFilling", idFilling);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// Back starts Main again with the session's arrayInfo and finishes this screen, rather
		// than only popping the stack.
		Intent i = new Intent(GeneratedOffline.this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(i);
		finish();
	}

	private class GetFillingsOffline extends AsyncTask<Void, Void, Void> {
		Activity activity;
		ProgressDialog progDailog = new ProgressDialog(GeneratedOffline.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Loading...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Each element is one pending offline filing whose payload sits in a "data" field.
			JSONArray result = filingDBM.searchNewItemsOffline(userId,tenantId);
			try {
				for (int i = 0; i < result.length(); i++) {

					JSONObject filingOffline = result.getJSONObject(i);
					// "data" and the "array_document_index" inside it are stored as JSON text, so
					// each level is parsed again from its string.
					JSONObject filingOfflineData = new JSONObject(filingOffline.getString("data"));
					JSONObject arrayDocumentIndex = new JSONObject(filingOfflineData.getString("array_document_index"));


					// Set to "1" when DocumentListDBM has at least one item stored under this
					// filing id.
					String isDigitalized = "0";

					JSONArray itemJsonArray = documentListDBM.searchItemData(userId, tenantId, arrayDocumentIndex.getLong("id"));
					if(itemJsonArray.length() > 0){
						isDigitalized = "1";
					}

					JSONArray resultFormData = formDBM.searchItem(userId,tenantId,arrayDocumentIndex.getLong("id"));
					// Joins the data of every variable whose name is not the text "null". For
					// example, variables x=12, null=z and y=A give "12; A; ".
					String indexes = "";
					if(resultFormData.length() > 0){
						JSONObject formData = resultFormData.getJSONObject(0);
						if(util.validateJSONField(formData, "variables")){
							JSONArray arrayVariables = new JSONArray(formData.getString("variables"));
							for(int j = 0; j < arrayVariables.length(); j++) {
								JSONObject jsonVariable = arrayVariables.getJSONObject(j);
								if(!jsonVariable.getString("name").equals("null")){
									indexes = indexes + jsonVariable.getString("data") + "; ";
								}
							}
						}
					}


					fillingsList.add(new Filling(
							arrayDocumentIndex.getLong("id"),
							arrayDocumentIndex.getString("filing_name"),
							arrayDocumentIndex.getString("filing_number"),
							arrayDocumentIndex.getString("filing_date"),
							isDigitalized,
							arrayDocumentIndex.getString("filing_name"),
							indexes
							));
				}

			} catch (JSONException e) {
				// A malformed filing ends the whole loop here, but the filings added before it
				// stay in the list.
				e.printStackTrace();
			}


			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so fillingsList is complete before the
		 * adapter sees it.
		 */
		@Override
		protected void onPostExecute(Void result) {
			//List filling
			adapter = new GeneratedOfflineAdapter(activity, fillingsList);

			listView.setAdapter(adapter);
			progDailog.dismiss();
		}

		/**
		 * Must be called before execute, because onPostExecute builds the adapter with this
		 * activity.
		 */
		public void setActivity(Activity activity) {
			this.activity = activity;
		}
	}
}
