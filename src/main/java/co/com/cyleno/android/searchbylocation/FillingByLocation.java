/*
 * Shows a paged list of filings for the location id passed in the launching intent, together with
 * the user info list it passes on to other screens. onCreate reads the extras and starts a
 * LoadFilings task at offset 0. The Next and Back buttons move a zero-based page counter, clear
 * fillingsList and start another task at counter*10. In the background step, loadData fetches from
 * the web service when connected and caches the raw response per user, tenant, location and
 * offset, or reads that cache when offline, then appends the parsed entries to fillingsList.
 * onPostExecute shows the list or a dialog by result code, and tapping a row, the search action or
 * the menu action opens another activity with the same info list.
 */
package co.com.cyleno.android.searchbylocation;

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

public class FillingByLocation extends Activity {
	
	FillingAdapter aAdpt;
	ListView listView = null;
	Activity activity;
	Context context; 
	ArrayList <String> arrayInfo = null;
	List<Filling> fillingsList = new ArrayList<Filling>();
	private FilingResultDBM filingResultDBM;
	Utils util;
	/**
	 * Zero-based index of the page shown. The request offset is contPage*10, so page 0 asks for
	 * items 0 to 9 and the label shows contPage+1.
	 */
	int contPage = 0;
	/**
	 * Starts true and becomes false on the first Next press; nothing sets it back. While it is
	 * false, a 202 result decrements contPage and an error result undoes the last page move.
	 */
	boolean bandTypeLoadData = true;
	long tenantId = 0;
	long userId = 0;
	long idLocation = 0;
	Button buttonNext = null;
	Button buttonBack = null;
	TextView pageNumber = null;
	EditText seachText= null;
	
// Load the data
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filling_by_template);
		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy); 
		filingResultDBM = new FilingResultDBM(this);
	    util  = new Utils();
	    context = this;
	    activity = this;
	    this.getWindow().setSoftInputMode(
	    		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pageNumber = (TextView) findViewById(R.id.textViewNumberPage);
		Bundle bundle = this.getIntent().getExtras();
		arrayInfo = bundle.getStringArrayList("arrayInfo");
		// Index 1 of the info list holds the tenant id and index 0 the user id. Both must parse as
		// long, or Long.parseLong throws NumberFormatException and onCreate fails.
		tenantId =Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));
		idLocation = bundle.getLong("idLocation");
		listView = (ListView)findViewById(R.id.lvFillings);
		pageNumber.setText(" " + 1 +" ");
		FillingByLocation.LoadFilings loadFilings = new LoadFilings();
		// The first page loads at offset 0 with type 0, into the list created by the field
		// initializer.
		loadFilings.execute(0, 0);
		buttonNext = (Button)findViewById(R.id.buttonNextPage);	
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressWarnings("static-access")
			public void onClick(View arg0) {
				bandTypeLoadData=false;
				contPage++;
				int initList = 0;
				// From page 0, Next sets contPage to 1 and requests offset 10. The counter moves
				// before the load, and onPostExecute moves it back if the load finds nothing or
				// fails.
				initList = contPage*10;
				loadNextBack(initList, 0);
			}
			
		});
		buttonBack = (Button)findViewById(R.id.buttonBackPage);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressWarnings("static-access")
			public void onClick(View arg0) {
				// On the first page Back does nothing. From contPage 2 it requests offset (2-1)*10
				// = 10 and sets contPage to 1; it leaves bandTypeLoadData unchanged.
				if(contPage > 0)
				{
					int initList = 0;
					initList = (contPage-1)*10;
					contPage--;
					loadNextBack(initList, 1);
				}
			}
			
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view,
			   int position, long id) {
				 // position indexes the adapter shown, which changes only when a page load
				 // succeeds; fillingsList is already replaced when a load starts.
				 Filling list = aAdpt.getItem(position);
				 lanzarVerRadicado(view,  list.getNumber(),   list.getName(), list.getDate(), list.getId());
			 }
		});
	}
	
// Load filings from the web service, or from the local cache when offline
 @SuppressWarnings("static-access")
 private String loadData(long tenantId, long userId, long idLocation, int initDataList, int numberDataList){
	 // Returns "200" whenever a response array was obtained, even an empty one. It returns "202"
	 // when the response is null and "404" when any step throws.
	 try{
			String result="";
			result = "200";
			JSONArray objResponse = new JSONArray();
			if (Utils.validateConection(this)) {
				objResponse = HttpHandler.httpGetFillingsByLocation(tenantId, userId, arrayInfo.get(2).toString(),idLocation, arrayInfo.get(5).toString(),
						 arrayInfo.get(6).toString() , arrayInfo.get(7).toString(), initDataList, numberDataList);
				// The cache row is keyed by user, tenant, the constant 1, location and offset, so
				// each page has its own row. An existing row is updated; otherwise a new one is
				// inserted.
				JSONArray itemJsonArray = filingResultDBM.searchItem(userId, tenantId, 1, idLocation, initDataList);
				if(itemJsonArray.length() > 0){
					filingResultDBM.update(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 1, idLocation, initDataList);
				}else{
					filingResultDBM.insert(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 1, idLocation, initDataList);	
				}
		   }else{
				// Offline, the first cached row for this page is used. With no row,
				// getJSONObject(0) throws, and the method returns "404".
				JSONArray itemJsonArray = filingResultDBM.searchItemData(userId, tenantId, 1, idLocation, initDataList);
				JSONObject jsonO = itemJsonArray.getJSONObject(0);
				objResponse = util.stringToJSONArray (jsonO.getString("data"),3) ;
		   }
		   if (objResponse == null ) {
			   result = "202";
		   }else{
				for (int i=0; i<objResponse.length(); i++){
					// Entries whose id reads "null" are skipped. The rest are appended to
					// fillingsList, with the displayed name built as filing_name, " - ", then
					// indexes.
					if(!objResponse.getJSONObject(i).getString("id").equals("null")){
						fillingsList.add(new Filling(objResponse.getJSONObject(i).getLong("id"), 
								objResponse.getJSONObject(i).get("filing_name").toString()+
								" - "+objResponse.getJSONObject(i).get("indexes").toString(), 
								objResponse.getJSONObject(i).get("filing_id_number").toString(),objResponse.getJSONObject(i).get("filing_date").toString(),
								objResponse.getJSONObject(i).get("state").toString(),objResponse.getJSONObject(i).get("filing_name").toString(),
								objResponse.getJSONObject(i).get("indexes").toString()));	
					}
				}
		   }
		   return result;
				
		}catch (Exception e) {
			e.printStackTrace();
			return "404";
		}
	}
 
// Load next or previous page of filings
 private void loadNextBack(int initDataList, int type){
	 // A fresh list is needed because loadData only appends; without it a new page would also show
	 // the previous page's entries.
	 fillingsList = new ArrayList<Filling>();
	 FillingByLocation.LoadFilings loadFilings = new LoadFilings();
	 loadFilings.execute(initDataList, type);
}
	
	// Async task to load data.
	private class LoadFilings extends AsyncTask<Integer, Void, String>
	{   
	    /**
	     * Each task builds its own cancelable spinner dialog, shows it before the background step
	     * and dismisses it at the end of onPostExecute.
	     */
	    ProgressDialog progDailog = new ProgressDialog(FillingByLocation.this);
	    int page = 0;
	    int type = 0;
	    @Override
	    protected void onPreExecute() 
	    {
	        super.onPreExecute();
	        progDailog.setMessage("Cargando radicados...");
	        progDailog.setIndeterminate(false);
	        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDailog.setCancelable(true);
	        progDailog.show();
	    }
	    @Override
	    protected String doInBackground(Integer... params) 
	    {
	       // Always asks for 10 entries, the page size the buttons use to compute offsets. page is
	       // taken from contPage as it stands when the fetch returns.
	       String result = loadData(tenantId, userId, idLocation, params[0],10);
	       type = params[1];
	       if(result.equals("200")){
	    	   page = contPage+1;
	       }
	       return result; 
	    }
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	if(result.equals("200")){
				// Only a successful load replaces the adapter, so after a 202 or an error the
				// previous page stays listed.
				aAdpt = new FillingAdapter(fillingsList, context);
				listView.setAdapter(aAdpt);
				pageNumber.setText(" " + page +" ");
			}else if(result.equals("202")){
				String message = getResources().getString(R.string.no_data_found_items);
				// After Next past the last page, contPage goes back by one so that the next Next
				// retries the same offset.
				if(!bandTypeLoadData){
					message = "No se tienen mas resultados";
					contPage--;
				}
				new AlertDialog.Builder(context).setTitle(R.string.popus_title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {}
			}).create().show();
	       }else{
				// A failed Next (type 0) or Back (type 1) undoes its page change, as the old page
				// stays on screen.
				if(!bandTypeLoadData){
					contPage += (type == 0) ? -1 : 1;
				}
				new AlertDialog.Builder(context).setTitle(R.string.popus_title).setMessage("Error cargando radicados. Verifique parametros de conexion")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {}
			}).create().show();
	       }
	       progDailog.dismiss();
	    }
	 
	}
	
// Function to view filling
	public void lanzarVerRadicado(View view, String numberFilling, String nameFilling, String dateFilling, long idFilling) {
		// Passes the info list on together with the tapped filing's number, name, date and id.
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("numberFilling", numberFilling);
		i.putExtra("nameFilling", nameFilling);
		i.putExtra("dateFilling", dateFilling);
		i.putExtra("idFilling", idFilling);
	    startActivity(i);
	}

// Function to document index
	public void lanzarBusquedaPorIndices(View view) {
		Intent i = new Intent(this, AllFillingsDocumentsIndex.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("externalSearch", true);
	    seachText = (EditText)findViewById(R.id.editTextSearch);
	    // Only non-empty text starts the search activity. Empty text shows a prompt and the user
	    // stays on this screen.
	    if(seachText.getText().toString().length() > 0){
	    	i.putExtra("words", seachText.getText().toString());
 			startActivity(i);
	    }else{
				new AlertDialog.Builder(this).setTitle(R.string.popus_title).setMessage(R.string.enter_search_text)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {}}).create().show();
		}
	}
	
// Function to main
	public void lanzarMenu(View view) {
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
	    startActivity(i);
	    // finish removes this screen, so pressing Back on the main screen does not return here.
	    this.finish();
	}

}
