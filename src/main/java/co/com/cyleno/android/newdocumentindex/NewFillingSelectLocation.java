/*
 * First step of a new filing: the user picks a location from a tree. onCreate fetches the
 * locations when a connection is available and caches the response in the local store under kind
 * 1, or reads that cache offline, and loadFillings turns it into indented rows. A tapped row's id
 * becomes idLocation. lanzarSiguiente passes it, together with the session list, parent id and
 * task token, to NewFillingSelectDocType.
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

import co.com.cyleno.android.database.DocTypeAndUbicDBM;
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

public class NewFillingSelectLocation extends Activity{

	ArrayList<String> arrayInfo = null;
	long idParent = 0;
	EditText seachText = null;
	SearchFillinAdapter adapter = null;
	/**
	 * Zero until a row is tapped; lanzarSiguiente needs it above zero.
	 */
	long idLocation = 0;
	/**
	 * When positive, Back reopens Main before closing.
	 */
	long idTokenInstanceTask = 0;
	DocTypeAndUbicDBM docTypeAndUbicDBM;
	Utils util;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_filling_select_template);
		// The locations are fetched below on this thread, which StrictMode must let through.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
		docTypeAndUbicDBM = new DocTypeAndUbicDBM(NewFillingSelectLocation.this);
		this.util = new Utils();
		
		getWindow().setSoftInputMode(
	            LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
	    Bundle extras = getIntent().getExtras(); 
	    arrayInfo = extras.getStringArrayList("arrayInfo");
		Long userId = Long.parseLong(arrayInfo.get(0));
		Long tenantId = Long.parseLong(arrayInfo.get(1));
	    // Arrives as "idParent" but leaves in lanzarSiguiente as "parentId", the key
	    // NewFillingSelectDocType reads.
	    idParent = extras.getLong("idParent");
	    idTokenInstanceTask = extras.getLong("idTokenInstanceTask");

		final ListView lv = (ListView) findViewById(R.id.listViewNewFilling);
		TextView subTitle = (TextView) findViewById(R.id.textViewNewFillingSubtitle);
		subTitle.setText(R.string.new_filing_location_title);
  
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listView, View view,int position, long id) {

					view.getFocusables(position);
					view.setSelected(true);
					// Every row is accepted, roots included; id is the adapter's row id for the
					// tapped position.
					idLocation = id;

			}
    	
	    });
	  
		try {
			
			JSONArray dataElements = new JSONArray();
			
			// Validar Conexion
			if(util.validateConection(NewFillingSelectLocation.this)){
				
				dataElements = HttpHandler.httpGetLocations(
					tenantId, userId, arrayInfo.get(2).toString(), 
					arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString()
				);
				
				// Buscar registros almacenados
				JSONArray itemJsonArray = docTypeAndUbicDBM.searchItem(userId,tenantId,1);
				
				// Si hay algun registros lo actualiza
				if(itemJsonArray.length()>0){				
					// Kind 1 keeps the location cache apart from the document types stored under
					// 0; an existing entry is updated, otherwise one is inserted.
					docTypeAndUbicDBM.update(userId,tenantId,util.getFormatDate(),HttpHandler.getStringData(),1);
						
				}else{
					// sino lo crea
					docTypeAndUbicDBM.insert(userId,tenantId,util.getFormatDate(),HttpHandler.getStringData(),1);
				}
								
			}else{
				// Buscar registros almacenados
				JSONArray itemJsonArray = docTypeAndUbicDBM.searchItemData(userId,tenantId,1);
				
				// Si hay algun registro en Json lo convierte y envia el JsonArray
				if(itemJsonArray.length()>0){				
					// Offline, only the first cached entry's "data" text is parsed, with kind 1.
					dataElements = util.stringToJSONArray(
						itemJsonArray.getJSONObject(0).getString("data"),
						1
					);
					
				}else{
					// sino continua el proceso y envia el JsonArray vacio
					new AlertDialog.Builder(NewFillingSelectLocation.this)
					 .setTitle(R.string.popus_title)
					 .setMessage("No se encontraron ubicaciones precargadas.")
					 .setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						
						// Closes only on confirmation; meanwhile onCreate goes on with the empty
						// array and shows an empty list.
						public void onClick(DialogInterface d, int arg1) {
							finish();
						}
					}).create().show();					
				}
			}
				
			// A null result shows a no-data notice whose button closes the screen.
			if(dataElements == null){
				
				new AlertDialog.Builder(NewFillingSelectLocation.this)
					.setTitle(R.string.popus_title)
					.setMessage(R.string.no_data_found_items)
					.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							
						public void onClick(DialogInterface d, int arg1) {
								
							finish();
						}
				}).create().show();
			}

			ArrayList<SearchFilling> fillings = loadFillings(dataElements);

			adapter = new SearchFillinAdapter(this,fillings);
			lv.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
			// Failures are printed and logged under "HTTP", leaving the list without an adapter.
			Log.e("HTTP", e.getMessage(), e);
		}  
		
	}	
	
	// carga la ubicacion
	private ArrayList<SearchFilling> loadFillings(JSONArray dataElements) {
		// Same walk as NewFillingSelectDocType.loadFillings, keyed on "parentId", without node
		// types and over every root in turn; the given array is consumed.
		ArrayList<SearchFilling> items = new ArrayList<SearchFilling>();	
		JSONObject objNull = new JSONObject(); 
		JSONObject objTest = new JSONObject();
		
		try {		
		
			long idFinal=0;
			long idChild= 0;
			long idChild2 = 0;
			
			objNull.put("parentId", "null");
			objNull.put("id", 0);
			
			// Posiciones fijas y memoria
			int contPos = 0;
			int lengtArray = 0;
		 
			int i;
			// Roots are listed at 40 and level rises before each child is added, so a root's
			// children sit at 80; it falls on each finished scan and resets to 1 for the next
			// root.
			int level = 1;
			
			// Determina los nodos raiz y los organiza
			for (i = 0; i < dataElements.length(); i++) {
				
				JSONObject firstItem = dataElements.getJSONObject(i);

				// Roots have a "null" parentId; the walk starts from the first one, and takes the
				// next root when it ends.
				if(firstItem.get("parentId").equals("null") && !firstItem.get("id").equals("null") && items.isEmpty()){
					
					// Locations carry an empty node type and take the l_0 icon for roots and l_1
					// for all others.
					items.add(new SearchFilling(firstItem.getLong("id"), firstItem.getString("name"), "", "drawable/l_0", 40, 0));

					idChild=firstItem.getLong("id");
					dataElements.put(i, objNull);
					// The first step back up then retires the root's own slot, not whatever sits at 0.
					contPos = i;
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
			    
			    // Each match is descended into, whether or not it has children, and nothing is
			    // consumed at this point.
			    if(!fill.get("parentId").equals("null") && fill.getLong("parentId")==idChild){

						level++;
						
						// idChild2 keeps the id this entry hangs under, which idChild returns to
						// when its scan finishes.
						idChild2 = fill.getLong("parentId");			   
						items.add(new SearchFilling(fill.getLong("id"), fill.getString("name"), "", "drawable/l_1", level *40, 0));
						
				    	idChild = fill.getLong("id");
				    	// Restarts the scan for this entry's children, index 0 included; contPos
				    	// marks it for consuming on the way back.
				    	contPos = i;
				    	
				    	i=-1;

			    }				    			    
			    
		    	// A scan that ends without a restart steps back: level drops by one, the slot at
		    	// contPos is consumed and the rescan runs under idChild2.
		    	if (dataElements.length()-1 == i){
		    		
		    		level--;
		    		
		    		objTest = dataElements.getJSONObject(contPos);
		    					    		
		    		idFinal=idChild;		    		
		    		idChild = idChild2;
			    	
			    	dataElements.put(contPos, objNull);
			    	i = -1;
			    					    	
		    		// If the slot at contPos was already consumed, the parent is looked up
		    		// instead: first an entry whose id is idChild, then one whose id is idFinal.
		    		// Its parentId becomes the new idChild.
		    		if(objTest.get("parentId").equals("null")){
		    			
				    	for (int l = 0; l < lengtArray; l++) {
				    	
				    		JSONObject fill2 = dataElements.getJSONObject(l);
				    		
				    		if(fill2.getLong("id") == idChild && !fill2.get("parentId").equals("null")){
							    	idChild = fill2.getLong("parentId");
							    	dataElements.put(l, objNull);
							    	entro=false;
							    	// One level only: the parent's own entry may come later in the array.
							    	l=lengtArray+1;
				    		}			    	
				    	}
				    						    	
				    	if(entro){		

					    	for (int m = 0; m < lengtArray; m++) {
						    	fill = dataElements.getJSONObject(m);
						    	if(!fill.get("parentId").equals("null") && entro2==false){
						    		if(fill.getLong("id") == idFinal){
									    idChild = fill.getLong("parentId");
									    dataElements.put(m, objNull);
									    m=lengtArray+1;
									    entro2=true;
						    		}
						    	}
						    }		
					    	
					    	if(!entro2){
					    		// No parent found, so i is pushed past the end to finish the walk,
					    		// unless another root is left to walk.
					    		i=lengtArray+1;
					    		for (int r = 0; r < lengtArray && i > lengtArray; r++) {
					    			JSONObject root = dataElements.getJSONObject(r);
					    			// root != objNull compares identity, since every consumed slot
					    			// holds that one object; setting i to -1 also ends this
					    			// search, so only the first remaining root is taken.
					    			if(root != objNull && root.get("parentId").equals("null") && !root.get("id").equals("null")){
					    				items.add(new SearchFilling(root.getLong("id"), root.getString("name"), "", "drawable/l_0", 40, 0));
					    				idChild=root.getLong("id");
					    				dataElements.put(r, objNull);
					    				level = 1;
					    				i = -1;
					    			}
					    		}
					    	}						    
				    	}
		    		}
		    	}
		    }

		} catch (JSONException e) {
			// A JSONException, such as a non-numeric id, ends the walk; the rows gathered so far
			// are still returned.
			e.printStackTrace();
		}
	
		// Example: root R (id 1), A (id 2, parentId 1) and B (id 3, parentId 2) give R at 40, A at
		// 80 and B at 120. Later finished scans retire B, then find A by id and return to 1; with
		// no root left, the walk stops.
		return items;
	}


	/**
	 * Goes on only with a tapped row; otherwise a dialog asks for a location, and its button just
	 * dismisses it. This screen closes once the next one starts.
	 */
	public void lanzarSiguiente (View view){
		
		if(idLocation > 0){
			
		Intent i = new Intent(NewFillingSelectLocation.this, NewFillingSelectDocType.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("idLocation", idLocation);
		i.putExtra("parentId", idParent);
		i.putExtra("idTokenInstanceTask", idTokenInstanceTask);			
		startActivity(i);
		finish();
		
		}else{
		
			new AlertDialog.Builder(NewFillingSelectLocation.this)
				.setTitle(R.string.popus_title)
				.setMessage(R.string.select_location)
				.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface d, int arg1) {
						
					}
				}).create().show();			
		}
	}	
	
	public void lanzarBusquedaPorIndices (View view){

		Intent i = new Intent(this,AllFillingsDocumentsIndex.class);  	
		i.putStringArrayListExtra("arrayInfo", arrayInfo);  
    	i.putExtra("externalSearch", true);
    	
    	seachText = (EditText) findViewById(R.id.editTextSearch);
    	// Empty text shows a prompt instead; otherwise the index search opens with externalSearch
    	// set to true and these words.
    	if(seachText.getText().toString().length() > 0 ){    	
    		i.putExtra("words", seachText.getText().toString());  
        	
        	startActivity(i);
        	finish();
    	}else{
			new AlertDialog.Builder(NewFillingSelectLocation.this)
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
	
	@Override
	public void onBackPressed() {
		// With a task token, Main is reopened with the session list before this screen closes;
		// otherwise Back only closes it.
		if(idTokenInstanceTask > 0){
			Intent i = new Intent(this, Main.class);
			i.putStringArrayListExtra("arrayInfo", arrayInfo);		
			startActivity(i);
		}
		
		finish();
	}
}
