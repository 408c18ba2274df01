/*
 * Shows the filings tied to one task token instance and opens a chosen filing, the main menu or an
 * index search. onCreate reads the user and tenant ids from the arrayInfo extra. loadData then
 * fetches the filings on the main thread and caches the raw reply in the local database, or reads
 * that cache when offline, and appends Filling rows to fillingsList before the adapter is built on
 * it. The paging buttons reload through loadNextBack, with contPage tracking the page, and
 * bandTypeLoadData decides whether an empty load closes the screen or only shows a toast.
 */
package co.com.cyleno.android.userTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class TaskFilings extends Activity {
	private FilingResultDBM filingResultDBM;
	private Utils util;
    ListView listView = null;
    ArrayList<String> arrayInfo = null;
    List<Filling> fillingsList = new ArrayList<Filling>();
    @SuppressWarnings("rawtypes")
	FillingAdapter aAdpt;
    /**
     * Zero-based page index; the label shows contPage + 1.
     */
    int contPage = 0;
    /**
     * True only for the first load in onCreate; the next button sets it to false before paging.
     */
    boolean bandTypeLoadData = true;
    long tenantId = 0;
    long userId = 0;
    long idTokenInstanceTask = 0L;
    Button buttonNext = null;
    Button buttonBack = null;
    TextView pageNumber = null;
    EditText seachText = null;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filling_by_template);
        // Network access is allowed on the main thread because loadData makes its HTTP call
        // synchronously, from onCreate and from the button handlers.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        filingResultDBM = new FilingResultDBM(this);
 		util = new Utils();

        
        pageNumber = (TextView)this.findViewById(R.id.textViewNumberPage);
       
        Bundle extras = getIntent().getExtras();
        arrayInfo = extras.getStringArrayList("arrayInfo");
        // arrayInfo carries the user id at index 0 and the tenant id at index 1; loadData also
        // reads indexes 2, 5, 6 and 7.
        tenantId = Long.parseLong(arrayInfo.get(1));
        userId = Long.parseLong(arrayInfo.get(0));
        idTokenInstanceTask = extras.getLong("idTokenInstanceTask")  ; 
        
        // The list must be filled before the adapter below is created on fillingsList. If no data
        // comes back on this first call, a dialog finishes the activity once it is confirmed.
        loadData(tenantId, userId, idTokenInstanceTask);
  	 
     	
     	
     	listView = (ListView) findViewById(R.id.lvFillings);

     	
        aAdpt = new FillingAdapter(fillingsList, this);
        listView.setAdapter(aAdpt);
        
     	
     	pageNumber.setText(" " + 1 + " "); 	

     	buttonNext = (Button)this.findViewById(R.id.buttonNextPage);
     	buttonNext.setOnClickListener(new View.OnClickListener(){

     		@Override
     		public void onClick(View v) {
     			bandTypeLoadData = false;
     			// Example: from page 1 (contPage 0), a tap makes contPage 1 and shows " 2 ". If
     			// the load fails, loadNextBack brings contPage back to 0, so the label computed
     			// after it still shows " 1 ".
     			contPage ++;
     			int initList=  contPage * 10;
     			loadNextBack (initList);

     			int page = contPage + 1;
     			pageNumber.setText(" " + page + " "); 	

     		}
     	});
     	buttonBack = (Button)this.findViewById(R.id.buttonBackPage);
     	buttonBack.setOnClickListener(new View.OnClickListener(){

     		@Override
     		public void onClick(View v) {
     			if(contPage > 0)	{  	

     				// From contPage 2 (label " 3 "), the label is set to " 2 " and contPage drops
     				// to 1; at contPage 0 a tap does nothing.
     				int initList=  (contPage - 1) * 10;  			
     				loadNextBack (initList);
     				pageNumber.setText(" " + contPage + " "); 
     				contPage --;
     			}	
     		}
     	});

     	
     	
     	// The paging controls keep their space but are not shown.
     	pageNumber.setVisibility (View.INVISIBLE);
     	buttonNext.setVisibility (View.INVISIBLE);
     	buttonBack.setVisibility (View.INVISIBLE);
     		
     	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

     		@Override
     		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     			// position indexes fillingsList directly, so the list the adapter shows must be
     			// this same field.
     			Filling list = fillingsList.get( position );

     			
 				lanzarVerRadicado(view, list.getNumber(), list.getName(), list.getDate(), list.getId());

     		}
     	});
    }
    
	@SuppressWarnings("unchecked")
	private boolean loadData(long tenantId, long userId, long idTokenInstanceTask){
				try {
	    			JSONArray jsonFillings = new JSONArray();
	    			
	    			// Online, the server reply is fetched and its raw string, read back through
	    			// HttpHandler.getStringData, is stored for this user, tenant and token. The
	    			// row found by searchItem is updated, or a new row is inserted if none is
	    			// found.
	    			if(Utils.validateConection(this)){
	    				jsonFillings = HttpHandler.httpGetFillingsTaskByToken( tenantId, userId
								,arrayInfo.get(2).toString(), idTokenInstanceTask,
			    			arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString() ); 
	        		
	    				JSONArray itemJsonArray = 
	    						filingResultDBM.searchItem( userId, tenantId
					    			, 2 , idTokenInstanceTask , 0); 	

	    				if(itemJsonArray.length() > 0){
	    					filingResultDBM.update( userId, tenantId
			            			, util.getFormatDate() , HttpHandler.getStringData() , 2 , idTokenInstanceTask, 0); 	
	    				}else{
	    					filingResultDBM.insert( userId, tenantId
			            			, util.getFormatDate() , HttpHandler.getStringData() , 2 , idTokenInstanceTask, 0); 	    				
	    				}
	    				
	    			}else{   			
	    					// Sin conexión se usan los datos guardados localmente
	    					JSONArray itemJsonArray = 
	    						filingResultDBM.searchItemData( userId, tenantId
							    			, 2  , idTokenInstanceTask , 0); 	
			    			// Offline, the "data" string of the first cached row is turned back
			    			// into a JSON array. If the returned array is empty, getJSONObject(0)
			    			// throws and the catch returns false.
			    			JSONObject dataFromDB = itemJsonArray.getJSONObject(0) ;	    					
		    				jsonFillings = Utils.stringToJSONArray( dataFromDB.getString("data") , 6);  		    				
	    			}

	    	    	// A null array means no data: the first load shows a dialog whose button
	    	    	// finishes the activity, while a paging load only shows a toast. Both cases
	    	    	// return false.
	    	    	if(jsonFillings  == null){
                		if(bandTypeLoadData){ 	
                        	new AlertDialog.Builder(this)
                        	.setTitle(R.string.popus_title)
                            .setMessage(R.string.no_data_found_items)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogISI, int whichISI) {
                                finish();
                            	}
                        	})
                        	.create()
                        	.show();                   		
                		}else{
                    	    Toast.makeText(this, R.string.no_data_found_items, Toast.LENGTH_SHORT).show();
                    	}
	    	    		return false;
	    	    	}else{
		    	    	for (int i = 0; i < jsonFillings.length(); i++) {
		    	    		// Entries whose id reads as the string "null" are skipped. The row
		    	    		// name joins filing_name and indexes, so "Contract" and "A1" give
		    	    		// "Contract - A1".
		    	    		if(!jsonFillings.getJSONObject(i).getString("id").equals("null")){
		    		            fillingsList.add( new Filling(jsonFillings.getJSONObject(i).getLong("id"), 
		    		            		jsonFillings.getJSONObject(i).get("filing_name").toString() +
		    		            		" - " + jsonFillings.getJSONObject(i).get("indexes").toString(),
		    		            		jsonFillings.getJSONObject(i).get("filing_id_number").toString(),
		    		            		jsonFillings.getJSONObject(i).get("filing_date").toString(),
		    		            		jsonFillings.getJSONObject(i).get("state").toString(),
		    		            		jsonFillings.getJSONObject(i).get("filing_name").toString() ,
		    		            		jsonFillings.getJSONObject(i).get("indexes").toString() )); 
		    	    		}
		   	    		}

		    	    	return true;
	    	    	}	    	    	
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
					
	}

	@SuppressWarnings("unchecked")
	private void loadNextBack( int initDataList){

     	// A fresh list is given to loadData, so the page holds only the newly loaded rows and does
     	// not add to the previous ones.
     	fillingsList = new ArrayList<Filling>();			
         	boolean loadListView =  loadData(tenantId, userId, idTokenInstanceTask);

         	if(loadListView){
	           	
	         	    aAdpt = new FillingAdapter( fillingsList, this);
	                listView.setAdapter(aAdpt);           	       	
         	}else{
         		// A failed load lowers contPage by one, which undoes the next button's increment.
         		contPage = contPage -1;
         	}
  		

	}
     //FUNCTIONS ONCLICK
    public void lanzarVerRadicado(View view, String numberFilling, String nameFilling, String dateFilling, long idFilling) {
        
    	 // Opens ShowFilling with the session info and the picked filing's number, name, date and
    	 // id.
    	 Intent i = new Intent(this, ShowFilling.class);
         
         i.putStringArrayListExtra("arrayInfo", arrayInfo);
         i.putExtra("numberFilling", numberFilling);
         i.putExtra("nameFilling", nameFilling);
         i.putExtra("dateFilling", dateFilling);
         i.putExtra("idFilling", idFilling);
         
        startActivity(i);
      
    } 
   
    public void lanzarBusquedaPorIndices(View view) {
		Intent i = new Intent(this, AllFillingsDocumentsIndex.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("externalSearch", true);
	    seachText = (EditText)findViewById(R.id.editTextSearch);
	    // The search starts only with non-empty text; otherwise a dialog asks for text, and its
	    // button only closes the dialog.
	    if(seachText.getText().toString().length() > 0){
	    	i.putExtra("words", seachText.getText().toString());
 			startActivity(i);
	    }else{
				new AlertDialog.Builder(this).setTitle(R.string.popus_title).setMessage(R.string.enter_search_text)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {}}).create().show();
		}
	}

    public void lanzarMenu(View view) {
        
      
	    // Returns to Main with the session info and finishes this screen, so it is not left on the
	    // back stack.
	    Intent i = new Intent(this, Main.class);
   	 
   	 	i.putStringArrayListExtra("arrayInfo", arrayInfo);
        startActivity(i);
        finish();
      
   }	   
}
