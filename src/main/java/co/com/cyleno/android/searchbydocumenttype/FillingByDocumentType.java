/*
 * Shows the filings of one document type in pages of ten and opens a tapped filing in ShowFilling.
 * onCreate reads the user, tenant and document type from the launching intent and starts a
 * LoadFilings task for offset 0. The Next and Back buttons move contPage first, then call
 * loadNextBack, which swaps in an empty fillingsList and starts another task. Each task's loadData
 * fetches the page from the server when connected and caches the response under user, tenant, type
 * and offset, or else rebuilds the page from that cache. onPostExecute installs a new adapter on
 * success, or shows a dialog and puts contPage back.
 */
package co.com.cyleno.android.searchbydocumenttype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.com.cyleno.android.database.FilingResultDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbydocumentindex.AllFillingsDocumentsIndex;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.searchbydocumentindex.FillingAdapter;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FillingByDocumentType extends Activity {
    ListView listView = null;																	
	/**
	 * Values passed in by the caller: entry 0 is parsed as the user id and entry 1 as the tenant
	 * id, entries 2, 5, 6 and 7 go to every HttpHandler request, and the whole list is forwarded
	 * to each activity this screen opens.
	 */
	ArrayList<String> arrayInfo = null;
	List<Filling> fillingsList = new ArrayList<Filling>();
	FillingAdapter aAdpt;
    Context context;
    Activity activity;
	/**
	 * Zero-based page index: the request offset is contPage * 10 and the label shows contPage + 1.
	 */
	int contPage = 0;
	/**
	 * Starts true and turns false at the first Next press, never back; once false, an empty result
	 * shows the end-of-results message and steps contPage back.
	 */
	boolean bandTypeLoadData = true;
	long tenantId = 0;
	long userId = 0;
	long idDocumentType = 0;
	Button buttonNext = null;
	Button buttonBack = null;
	TextView pageNumber = null;
    EditText seachText = null;
	private FilingResultDBM filingResultDBM;
	Utils util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filling_by_template);

        // Sets this thread's policy to one that permits network access, so StrictMode does not
        // flag network calls made on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        filingResultDBM = new FilingResultDBM(this);
		util = new Utils();
        context = this;
        activity = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		pageNumber = (TextView) findViewById(R.id.textViewNumberPage);
	    
	    Bundle extras = getIntent().getExtras();
	    arrayInfo = extras.getStringArrayList("arrayInfo");
	    tenantId = Long.parseLong(arrayInfo.get(1));
	    userId = Long.parseLong(arrayInfo.get(0));
        idDocumentType = extras.getLong("idDocumentType");

		LoadFilings loadFilings = new LoadFilings();
		loadFilings.execute(0, 0);

	    listView = (ListView) findViewById(R.id.lvFillings);

	    buttonNext = (Button) findViewById(R.id.buttonNextPage);
	    buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bandTypeLoadData = false;
				// The page moves before the load: contPage 1 becomes 2, the offset is 20 and the
				// label will read 3. onPostExecute steps it back if the load returns no data or
				// fails.
				contPage++;
				int initList = contPage * 10;
				loadNextBack(initList, 0);
			}
        });
	    
	    buttonBack = (Button) findViewById(R.id.buttonBackPage);
	    buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back does nothing on the first page; from contPage 2 it loads offset 10 and
				// leaves contPage at 1.
				if (contPage > 0) {
					int initList = (contPage - 1) * 10;
					contPage--;
					loadNextBack(initList, 1);
				}
			}
		});

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// position indexes the adapter shown, which changes only when a page load
	    		// succeeds; fillingsList is already replaced when a load starts.
	    		Filling list = aAdpt.getItem(position);
	    		lanzarVerRadicado(view, list.getNumber(), list.getName(), list.getDate(), list.getId());
	    	}
	    });
	}

	/**
	 * Appends up to numberDataList filings from offset initDataList to fillingsList and returns
	 * "200", "202" when the server gives a null array, or "404" on any exception. It adds to the
	 * field, so callers replace fillingsList first.
	 */
	private String loadData(long tenantId, long userId, long idDocumentType, int initDataList, int numberDataList) {
	    try {
	    	String status = "200";
	    	JSONArray myJsonArray = new JSONArray();
	    	JSONArray itemJsonArray = new JSONArray();
	    	if (Utils.validateConection(this)) {
		    	myJsonArray = HttpHandler.httpGetFillingsByDocumentType(tenantId, userId, arrayInfo.get(2).toString(), idDocumentType, arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), initDataList, numberDataList);
				// The cache row for this page is updated if one exists, else inserted, with what
				// HttpHandler.getStringData() returns after the request above.
				itemJsonArray = filingResultDBM.searchItem(userId, tenantId, 0, idDocumentType, initDataList);
				if (itemJsonArray.length() > 0) {
					filingResultDBM.update(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 0, idDocumentType, initDataList);
				} else {
					filingResultDBM.insert(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 0, idDocumentType, initDataList);
				}
			} else {
	    		// Offline, the page comes only from the cache; if no row comes back for this
	    		// offset, reading element 0 throws and the result is "404".
	    		itemJsonArray = filingResultDBM.searchItemData(userId, tenantId, 0, idDocumentType, initDataList);
				JSONObject jsonObject = itemJsonArray.getJSONObject(0);
				String data = jsonObject.getString("data");
				myJsonArray = util.stringToJSONArray(data, 2);
			}

	    	if (myJsonArray == null) {
	    		status = "202";
	    	} else {
		        JSONObject jsonResponse;
		        for (int i = 0; i < myJsonArray.length(); i++) {
					// Entries whose id is the text "null" are skipped; the label joins filing_name
					// and indexes with " - ".
					if (!myJsonArray.getJSONObject(i).getString("id").equals("null")) {
		                jsonResponse = myJsonArray.getJSONObject(i);										
						fillingsList.add(new Filling(jsonResponse.getLong("id"), jsonResponse.get("filing_name").toString() + " - " + jsonResponse.get("indexes").toString(), jsonResponse.get("filing_id_number").toString(), jsonResponse.get("filing_date").toString(), jsonResponse.get("state").toString(), jsonResponse.get("filing_name").toString(), jsonResponse.get("indexes").toString()));
					}
		        }
	    	}
	        // A non-null but empty array still yields "200", which shows an empty page.
	        return status;
	    } catch (Exception e) {
	    	e.printStackTrace();
	        return "404";
	    }
	}

	/**
	 * Parameters are the offset and a type, 0 for the first load or Next and 1 for Back; type and
	 * the page label are kept for onPostExecute.
	 */
	private class LoadFilings extends AsyncTask<Integer, Void, String> {
		ProgressDialog progDailog = new ProgressDialog(FillingByDocumentType.this);
		int page = 0;
		int type = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Cargando radicados...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			String result = loadData(tenantId, userId, idDocumentType, params[0], 10);
			type = params[1];
			// contPage is read here on the background thread. The Next or Back handler has already
			// moved it.
			page = contPage + 1;
			return result;
		}

		@Override
	    protected void onPostExecute(String result) {
			if (result.equals("200")) {
				// A new adapter over the list loadNextBack just created, so the previous page's
				// rows are dropped only now.
				aAdpt = new FillingAdapter(fillingsList, context);
				listView.setAdapter(aAdpt);
				pageNumber.setText(" "+ page + " ");

			} else if (result.equals("202")) {
				String message = getResources().getString(R.string.no_data_found_items);
				// After the first Next, an empty result shows the end-of-results message and moves
				// contPage back by one.
				if (!bandTypeLoadData) {
					message = "No se tienen mas resultados";
					contPage--;
				}
	            new AlertDialog.Builder(context)
					.setTitle(R.string.popus_title)
	                .setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {}
					})
	                .create().show();
			} else {
				// A failed Next (type 0) or Back (type 1) undoes its page change, as the old page
				// stays on screen.
				if (!bandTypeLoadData) {
					contPage += (type == 0) ? -1 : 1;
				}
	            new AlertDialog.Builder(context)
					.setTitle(R.string.popus_title)
	                .setMessage("Error cargando radicados. Verifique estado de conexion a la red.") 
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface arg0, int arg1) {}
	                })
	                .create().show();
			}
			// The progress dialog closes on every outcome.
			progDailog.dismiss();
		}
	}

	private void loadNextBack(int initDataList, int type) {
		// A fresh list keeps loadData from appending to the previous page's rows; the adapter on
		// screen keeps the old list until a load succeeds.
		fillingsList = new ArrayList<Filling>();
		LoadFilings loadFilings = new LoadFilings();
		loadFilings.execute(initDataList, type);
	}
	
	/**
	 * Opens ShowFilling with the session values and the tapped filing's number, name, date and id.
	 */
	public void lanzarVerRadicado(View view, String numberFilling, String nameFilling, String dateFilling, long idFilling) {
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("numberFilling", numberFilling);
		i.putExtra("nameFilling", nameFilling);
		i.putExtra("dateFilling", dateFilling);
		i.putExtra("idFilling", idFilling);
		startActivity(i);
	}
	/**
	 * Opens the index search with externalSearch set and the typed words; with empty text it shows
	 * an alert and starts nothing.
	 */
	public void lanzarBusquedaPorIndices(View view) {
		Intent i = new Intent(this, AllFillingsDocumentsIndex.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("externalSearch", true);
		seachText = (EditText) findViewById(R.id.editTextSearch);
		if(seachText.getText().toString().length() > 0) {
			i.putExtra("words", seachText.getText().toString());
			startActivity(i);
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.popus_title).setMessage("Ingrese un texto de b\ufffdsqueda").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {       
				public void onClick(DialogInterface arg0, int arg1) {}
			}).create().show();
		}
	}
	/**
	 * Returns to Main with the session values and finishes this activity.
	 */
	public void lanzarMenu(View view) {
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(i);
		finish();
	}

}
