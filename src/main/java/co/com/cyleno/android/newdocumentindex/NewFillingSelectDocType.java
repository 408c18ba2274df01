/*
 * Lets the user choose a document type for a new filing after a location has been picked. onCreate
 * fetches the type tree when a connection is available and caches the response in the local store
 * under kind 0, or reads that cache when offline, and loadFillings flattens the tree into list
 * rows. Tapping a "SubNode" row records its id and name. lanzarSiguiente then fetches and caches
 * that type's form and hands the session list, location, parent, task token and type on to
 * ShowNewFilling.
 */
package co.com.cyleno.android.newdocumentindex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.database.DocTypeAndUbicDBM;
import co.com.cyleno.android.database.DocTypeFormDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbydocumentindex.AllFillingsDocumentsIndex;
import co.com.cyleno.android.searchbylocation.SearchFillinAdapter;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFillingSelectDocType extends Activity{
  
  /**
   * Session values: entries 0 and 1 are parsed as the user and tenant ids, and entries 2, 5, 6 and
   * 7 go unchanged into each HttpHandler request.
   */
  ArrayList<String> arrayInfo = null;  
  long idLocation = 0;
  ArrayList<SearchFilling> fillings = null;
  long idParent = 0;
  EditText seachText = null;
  /**
   * Zero means no type has been chosen; lanzarSiguiente will not go on until it is above zero.
   */
  long idDocumentType = 0;
  long idTokenInstanceTask = 0;
  String docTypeName = "";
  long userId = 0;
  long tenantId = 0;
  private DocTypeAndUbicDBM docTypeAndUbicDBM;
  private DocTypeFormDBM docTypeFormDBM;
  Utils util;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.new_filling_select_template);
    // The document types are fetched below on this thread, which StrictMode must let through.
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
    getWindow().setSoftInputMode(
            LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    docTypeAndUbicDBM = new DocTypeAndUbicDBM(NewFillingSelectDocType.this);
    docTypeFormDBM = new DocTypeFormDBM(NewFillingSelectDocType.this);
    
    this.util = new Utils();
    
    Bundle extras = getIntent().getExtras(); 
    arrayInfo = extras.getStringArrayList("arrayInfo");
    idLocation = extras.getLong("idLocation");
    userId = Long.parseLong(arrayInfo.get(0));
    tenantId = Long.parseLong(arrayInfo.get(1));
    // Read under "parentId", the key NewFillingSelectLocation forwards it with.
    idParent = extras.getLong("parentId");
    idTokenInstanceTask = extras.getLong("idTokenInstanceTask");
    

    final ListView lv = (ListView) findViewById(R.id.listViewNewFilling);
    TextView subTitle = (TextView) findViewById(R.id.textViewNewFillingSubtitle);
    subTitle.setText(R.string.new_filing_type_title);
    
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {
			
			SearchFilling list = fillings.get(position);
			
			// Only "SubNode" rows count as types; any other tap shows a hint and resets the choice
			// to zero, so an earlier pick cannot be submitted.
			if (list.getTipo().toString().equals("SubNode")) {
				view.getFocusables(position);
				view.setSelected(true);
				idDocumentType = id;
				docTypeName = list.getNombre();
			} else {
				Toast.makeText(NewFillingSelectDocType.this, R.string.select_documental_type, Toast.LENGTH_SHORT).show();
				idDocumentType = 0;
			}
			

		}
    	
    });

	
	try {	
		JSONArray dataElements = new JSONArray();
		
		// Validar Conexion
		if(util.validateConection(NewFillingSelectDocType.this)){
				
			dataElements = HttpHandler.httpGetDocumentType(
				tenantId, userId, arrayInfo.get(2).toString(), 
				arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString()
			);
			
			// Buscar registros almacenados
			JSONArray itemJsonArray = docTypeAndUbicDBM.searchItem(userId,tenantId,0);
			
			// Si hay algun registros lo actualiza
			if(itemJsonArray.length()>0){				
				// The final 0 marks the document-type entry, kept apart from the locations stored
				// under 1; an existing entry is updated, otherwise one is inserted.
				docTypeAndUbicDBM.update(userId,tenantId,util.getFormatDate(),HttpHandler.getStringData(),0);
					
			}else{
				// sino lo crea
				docTypeAndUbicDBM.insert(userId,tenantId,util.getFormatDate(),HttpHandler.getStringData(),0);
			}
							
		}else{
			// Buscar registros almacenados
			JSONArray itemJsonArray = docTypeAndUbicDBM.searchItemData(userId,tenantId,0);
			
			// Si hay algun registro en Json lo convierte y envia el JsonArray
			if(itemJsonArray.length()>0){				
				// Offline, only the first cached entry is read, and its "data" text is parsed with
				// the same kind 0.
				dataElements = util.stringToJSONArray(
					itemJsonArray.getJSONObject(0).getString("data"),
					0
				);
				
			}else{
				// sino continua el proceso y envia el JsonArray vacio
				new AlertDialog.Builder(NewFillingSelectDocType.this)
				 .setTitle(R.string.popus_title)
				 .setMessage("No se encontraron tipos documentales precargados.")
				 .setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					
				// The dialog does not block: onCreate goes on with an empty array, and the screen
				// closes only when the user confirms.
				public void onClick(DialogInterface d, int arg1) {
							
					finish();
						}
				}).create().show();					
			}
		}

		
		// A null result shows a no-data notice whose button closes the screen.
		if(dataElements == null) {
			new AlertDialog.Builder(NewFillingSelectDocType.this)
			.setTitle(R.string.popus_title)
			.setMessage(R.string.no_data_found_items)
			.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface d, int arg1) {
						
						finish();
					}
				}).create().show();
		}

		fillings = loadFillings(dataElements);

		SearchFillinAdapter adapter = new SearchFillinAdapter(this,fillings);
		lv.setAdapter(adapter);

	} catch (Exception e) {
		// Any fetch, cache or parse failure is printed and logged under "HTTP", and the list is
		// left without an adapter.
		e.printStackTrace();
		Log.e("HTTP", e.getMessage(), e);
	}  
    
  }
  
	/**
	 * Flattens a parent-linked array into list rows and consumes it: each listed leaf or finished
	 * Node has its slot overwritten with the shared objNull, whose id is 0 and whose id_parent is
	 * "null", so no later test matches it. Rows get level*40 as their fifth value and an icon per
	 * kind: td_0 for roots, td_1 for Nodes and td_2 for the rest.
	 */
	public static ArrayList<SearchFilling> loadFillings(JSONArray dataElements) {

		ArrayList<SearchFilling> items = new ArrayList<SearchFilling>();	
		JSONObject objNull = new JSONObject(); 
		JSONObject objTest = new JSONObject();
		
		try {		
		
			long idFinal = 0;
			long idChild = 0, idChild2 = 0;
			
			objNull.put("id_parent", "null");
			objNull.put("id", 0);		
			
			// Posiciones fijas y memoria
			int contPos = 0;
			int lengtArray = 0;
		 
			int i;
			// Starts at 2 so a root's direct children get 80; it rises on entering a Node and
			// falls each time a scan finishes.
			int level = 2;
			
			// Determina los nodos raiz y los organiza
			for (i = 0; i < dataElements.length(); i++) {
				
				JSONObject firstItem = dataElements.getJSONObject(i);

				// Elements with exactly four keys are taken as roots; with several, idChild keeps
				// only the last one's id, so the walk starts under that root.
				if(firstItem.length() == 4){		
					
					firstItem.accumulate("id_parent", "null");
					dataElements.put(i, firstItem);
				
					items.add(new SearchFilling(firstItem.getLong("id"), firstItem.getString("name"), firstItem.getString("node_type"), "drawable/td_0", 40, 0));
					idChild=firstItem.getLong("id");
					dataElements.put(i, objNull);
				}
			
			}
		
			lengtArray=dataElements.length();
			boolean entro;
			boolean entro2;
		 
			// Organiza el Json por hijos
		    for (i = 0; i < dataElements.length(); i++) {
		    	
		    	entro=true;
		    	entro2=false;

			    JSONObject	fill = dataElements.getJSONObject(i);
			    
			    // An element lacking "id_parent" makes get throw JSONException, which ends the
			    // walk through the catch below.
			    if(!fill.get("id_parent").equals("null") && fill.getLong("id_parent")==idChild){
			    
				    if(fill.getString("node_type").equals("Node")){

				    	items.add(new SearchFilling(fill.getLong("id"), fill.getString("name"), 
							fill.getString("node_type"), "drawable/td_1", level *40, 0));

						level++;
						
						// idChild2 keeps the id this Node hangs under, which idChild returns to
						// once its children are done; contPos marks the Node to consume at that
						// point.
						idChild2 = fill.getLong("id_parent");			
				    	idChild = fill.getLong("id");
				    	contPos = i;
				    	
				    	// Restarts the scan, index 0 included, to look for this Node's children,
				    	// now that idChild points at it.
				    	i=-1;
				    
				    }else{
					    				    
						items.add(new SearchFilling(fill.getLong("id"), fill.getString("name"), 
								fill.getString("node_type"), "drawable/td_2", level *40, fill.getLong("physical_location_default_id")));

						dataElements.put(i, objNull);
				    }

			    }				    			    
			    
		    	// Reaching the last index without a restart means the current parent has nothing
		    	// left to list: step back a level, consume the slot at contPos and rescan from 0
		    	// under idChild2.
		    	if (dataElements.length()-1 == i){
		    		
		    		level--;
		    		
		    		objTest = dataElements.getJSONObject(contPos);
		    					    		
		    		idFinal=idChild;		    		
		    		idChild = idChild2;
			    	
			    	dataElements.put(contPos, objNull);
			    	i = -1;
			    					    	
		    		// When the slot at contPos was already consumed, the parent is looked up
		    		// instead: first a Node whose id is idChild, then a Node whose id is idFinal.
		    		// Its id_parent becomes the new idChild and its slot is consumed.
		    		if(objTest.get("id_parent").equals("null")){
		    			
				    	for (int l = 0; l < lengtArray; l++) {
				    	
				    		JSONObject fill2 = dataElements.getJSONObject(l);
				    		
				    		if(fill2.getLong("id") == idChild && !fill2.get("id_parent").equals("null")){
				    		
				    			if(fill2.getString("node_type").equals("Node")){
							    	idChild = fill2.getLong("id_parent");
							    	dataElements.put(l, objNull);
							    	entro=false;
							    	// One level only: the parent's own entry may come later in the array.
							    	l=lengtArray+1;
				    			}
				    		}			    	
				    	}
				    						    	
				    	if(entro){		

					    	for (int m = 0; m < lengtArray; m++) {
						    	fill = dataElements.getJSONObject(m);
						    	if(!fill.get("id_parent").equals("null") && entro2==false && fill.getString("node_type").equals("Node")){						    		
						    		if(fill.getLong("id") == idFinal){
									    idChild = fill.getLong("id_parent");
									    dataElements.put(m, objNull);
									    m=lengtArray+1;
									    entro2=true;
						    		}
						    	}
						    }		
					    	
					    	// No Node above was found, so the walk ends by pushing i past the end.
					    	if(!entro2){
					    		i=lengtArray+1;
					    	}						    
				    	}
		    		}
		    	}
		    }

		} catch (JSONException e) {
			// A JSONException ends the walk without being rethrown; the rows gathered so far are
			// still returned.
			e.printStackTrace();
		}
	
		// Example: root R (id 1), Node A (id 2, parent 1) and leaf B (id 3, parent 2) give R at
		// 40, A at 80 and B at 120. The first finished scan retires A and returns to 1; the second
		// finds no Node above and stops.
		return items;
	}     

	/**
	 * Needs a chosen type. When online, it fetches that type's form (last argument -1) and caches
	 * it in docTypeFormDBM keyed by the type id; a failure there is only printed, and
	 * ShowNewFilling starts regardless, just as it does offline.
	 */
	public void lanzarSiguiente (View view){

		if(idDocumentType > 0){
			// Validar Conexion
			if(util.validateConection(NewFillingSelectDocType.this)){
				try{
					
					HttpHandler.httpGetDocumentForm(
						tenantId, userId,  arrayInfo.get(2).toString(), 
						arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(),
						idDocumentType, -1
					);
				
					// Buscar registros almacenados
					JSONArray itemJsonArray = docTypeFormDBM.searchItem(userId,tenantId,idDocumentType);
					
					// Si hay algun registros lo actualiza
					if(itemJsonArray.length()>0){				
						docTypeFormDBM.update(userId,tenantId,util.getFormatDate(),HttpHandler.getStringData(),idDocumentType);
							
					}else{
						// sino lo crea
						docTypeFormDBM.insert(userId,tenantId,util.getFormatDate(),HttpHandler.getStringData(),idDocumentType);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}		
			}
			
			Intent i = new Intent(this, ShowNewFilling.class);
			i.putStringArrayListExtra("arrayInfo", arrayInfo);
			i.putExtra("idDocumentType", idDocumentType);
			i.putExtra("idLocation", idLocation);
			i.putExtra("parentId", idParent);
			i.putExtra("idTokenInstanceTask", idTokenInstanceTask);
			i.putExtra("docTypeName", docTypeName);		
		
			startActivity(i);
			finish();
		
		}else{
		
			// Nothing chosen: the dialog only asks for a type, and its button just dismisses it.
			new AlertDialog.Builder(NewFillingSelectDocType.this)
				.setTitle(R.string.popus_title)
				.setMessage(R.string.select_documental_type)
				.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface d, int arg1) {
						
					}
				}).create().show();			
		}
	}
	
	/**
	 * Opens the index search with externalSearch set to true and the typed words; empty text shows
	 * a prompt instead, and nothing starts.
	 */
	public void lanzarBusquedaPorIndices (View view){

		Intent i = new Intent(this, AllFillingsDocumentsIndex.class);  	
		i.putStringArrayListExtra("arrayInfo", arrayInfo);  
    	i.putExtra("externalSearch", true);
    	
    	seachText = (EditText) findViewById(R.id.editTextSearch);
    	if(seachText.getText().toString().length() > 0 ){    	
    		i.putExtra("words", seachText.getText().toString());  
        	
        	startActivity(i);
        	finish();
    	}else{
			new AlertDialog.Builder(NewFillingSelectDocType.this)
				.setTitle(R.string.popus_title)
				.setMessage(R.string.enter_search_text)
				.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface d, int arg1) {
						
					}
			}).create().show();
    	}
    	
	}	
	
	/**
	 * Goes back to the main menu with the session list and closes this screen.
	 */
	public void lanzarMenu (View view){

			Intent i = new Intent(this, Main.class);
			i.putStringArrayListExtra("arrayInfo", arrayInfo);		
			startActivity(i);
			finish();
	}
	
	/**
	 * Back only closes this screen; unlike NewFillingSelectLocation, it never reopens Main.
	 */
	@Override
	public void onBackPressed() {
		
		finish();
	}
	
}
