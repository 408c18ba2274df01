/*
 * Lists the document-type tree for the current user and tenant and opens the filings list for a
 * chosen leaf. Each time the activity starts, LoadDocumentalTypes fetches the tree from the server
 * when connected and caches the response in docTypeAndUbicDBM, or otherwise reads that cache.
 * loadDocTypes then flattens the JSON array into an indented list in depth-first order. A tap on a
 * "SubNode" row makes lanzarRadicadosRecuperados refresh that type's cached form when online and
 * start FillingByDocumentType with the type id.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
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

public class SearchFillingByDocumentType extends Activity {
	ListView lvDocType;
    ArrayList<String> arrayInfo = new ArrayList<String>();
	/**
	 * Rows built by loadDocTypes; the click listener indexes this list by position, so it must
	 * match the adapter's order.
	 */
	ArrayList<SearchFilling> docType = new ArrayList<SearchFilling>();
    EditText seachText;
    Context context;
    Activity activity;
	long userId = 0;
	long tenantId = 0;
	private DocTypeAndUbicDBM docTypeAndUbicDBM;
	private DocTypeFormDBM docTypeFormDBM;
	Utils util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_filling_template);

		docTypeAndUbicDBM = new DocTypeAndUbicDBM(this);
		docTypeFormDBM = new DocTypeFormDBM(this);
		util = new Utils();

        context = this;
        activity = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	    Bundle extras = getIntent().getExtras();
	    arrayInfo = extras.getStringArrayList("arrayInfo");
	    userId = Long.parseLong(arrayInfo.get(0));
	    tenantId = Long.parseLong(arrayInfo.get(1));

	    lvDocType = (ListView)findViewById(R.id.listViewSearchByLocation);
	    lvDocType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	SearchFilling list = docType.get(position);
		    	// Only "SubNode" rows open the filings list; other rows show a toast. The id
		    	// passed on is the row id the adapter reports.
		    	if (list.getTipo().toString().equals("SubNode")) {
		    		lanzarRadicadosRecuperados(view, id);
		    	} else {
		    		Toast.makeText(SearchFillingByDocumentType.this, R.string.select_documental_type, Toast.LENGTH_SHORT).show();
		    	}
		    }
	    });

	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Runs in onStart, so the tree is reloaded each time the screen becomes visible, including
		// on return from the filings list.
		LoadDocumentalTypes loadDocumentalTypes = new LoadDocumentalTypes();
		loadDocumentalTypes.execute();
	}

	private class LoadDocumentalTypes extends AsyncTask<Void, Void, String> {
		ProgressDialog progDailog = new ProgressDialog(SearchFillingByDocumentType.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays empty until a load succeeds.
			lvDocType.setAdapter(null);
			progDailog.setMessage("Cargando tipos documentales...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Returns "200" with docType rebuilt, "201" when offline with no cached tree, "202"
			// when the server returns a null array, or "404" on any exception.
			try {
		    	String status = "200";
				JSONArray myJsonArray = new JSONArray();
				if (Utils.validateConection(context)) {
						myJsonArray = HttpHandler.httpGetDocumentType(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString());
						// The cache row is written before the null check, updated if present or
						// inserted otherwise, with what HttpHandler.getStringData() returns after
						// the request.
						JSONArray itemJsonArray = docTypeAndUbicDBM.searchItem(userId, tenantId, 0);
						if (itemJsonArray.length() > 0) {
							docTypeAndUbicDBM.update(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 0);
						} else {
							docTypeAndUbicDBM.insert(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 0);
						}
					if (myJsonArray == null) {
						status = "202";
					}
				} else {
					JSONArray itemJsonArray = docTypeAndUbicDBM.searchItemData(userId, tenantId, 0);
					if (itemJsonArray.length() > 0) {
						JSONObject jsonObject = itemJsonArray.getJSONObject(0);
						String data = jsonObject.getString("data");
						myJsonArray = util.stringToJSONArray(data, 0);
					} else {
						status = "201";
					}
				}
				// docType is replaced only on "200"; any other result leaves the previous rows in
				// the field.
				if (status.equals("200")) {
					docType = loadDocTypes(myJsonArray);
				}
		        return status;
		    } catch (Exception e) {
                e.printStackTrace();
		    	Log.e("HTTP", e.getMessage(), e);
		        return "404";
		    } 
		}

		@Override
	    protected void onPostExecute(String result) {
			if (result.equals("200")) {
		        SearchFillinAdapter adapter = new SearchFillinAdapter(activity, docType);
		        lvDocType.setAdapter(adapter);
			} else if (result.equals("201")) {
	            new AlertDialog.Builder(context)
	                .setTitle(R.string.popus_title)
	                .setMessage("No se encontraron tipos documentales precargados.") 
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface arg0, int arg1) {}
	                })
	                .create().show();
			} else if (result.equals("202")) {
	            new AlertDialog.Builder(context)
		            .setTitle(R.string.popus_title)
		            .setMessage(R.string.no_data_found_items)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    	public void onClick(DialogInterface arg0, int arg1) {}
                    })
                    .create()
                    .show();
			} else {
	            new AlertDialog.Builder(context)
		            .setTitle(R.string.popus_title)
		            .setMessage("Error cargando tipos documentales. Verifique estado de conexion a la red.") 
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface arg0, int arg1) {}
		            })
		            .create().show();
			}
			progDailog.dismiss();
		}
	}	

	/**
	 * Turns the flat array into display rows in depth-first order, marking each used entry by
	 * putting objNull in its slot. The indent is the root margin at level 0, otherwise the
	 * first-level margin times the level. Icons are td_0 for roots, td_1 for "Node" entries and
	 * td_2 for the rest. A JSONException ends the walk and returns the rows built so far.
	 */
	private ArrayList<SearchFilling> loadDocTypes(JSONArray myJsonArray){
		long idChild = 0;		
    	long idChild2 = 0;
    	int contPos = 0;		
		int level = 0, count, paddingLeft;
		int lengtArray = 0;
		ArrayList<SearchFilling> items = new ArrayList<SearchFilling>();
		// Placeholder for a consumed entry: its id_parent is the text "null", which every later
		// scan skips.
		JSONObject objNull = new JSONObject();
		JSONObject node;
		JSONObject entry;
		JSONObject ancestor;
		try {
			objNull.put("id_parent", "null");
			objNull.put("id", 0);
			for (count = 0; count < myJsonArray.length(); count++) {
				node = myJsonArray.getJSONObject(count);		
				// Entries with exactly four keys are taken as roots: each is added at the root
				// margin, becomes the parent searched for, and is consumed. With several, only the
				// last one's id is searched from.
				if (node.length() == 4) {						
					node.accumulate("id_parent", "null");
					myJsonArray.put(count, node);
					items.add(new SearchFilling(node.getLong("id"), node.getString("name"), node.getString("node_type"), "drawable/td_0", (int) getResources().getDimension(R.dimen.margin_root_tree), 0));
					idChild = node.getLong("id");
					myJsonArray.put(count, objNull);
				}				
			}
			lengtArray = myJsonArray.length();
			for (count = 0; count < lengtArray; count++) {
				entry = myJsonArray.getJSONObject(count);
				// Each pass looks for unconsumed children of idChild. A leaf is added and consumed
				// in place; a "Node" is added, its parent saved in idChild2 and its index in
				// contPos, and the scan restarts from index 0 one level deeper.
				if (!entry.get("id_parent").equals("null")) {
					if (entry.getLong("id_parent") == idChild) {
						paddingLeft = (int) getResources().getDimension(R.dimen.margin_first_level_tree) * level;
						if (level == 0) {
							paddingLeft = (int) getResources().getDimension(R.dimen.margin_root_tree);
						}
						if (entry.getString("node_type").equals("Node")) {									
							items.add(new SearchFilling(entry.getLong("id"), entry.getString("name"), entry.getString("node_type"), "drawable/td_1", paddingLeft, 0));
					    	idChild2 = entry.getLong("id_parent");				
							idChild = entry.getLong("id");														
							level++;			
							contPos = count;
							// Restarts the scan, index 0 included, to find this node's children.
							count = -1;
						} else {			
							items.add(new SearchFilling(entry.getLong("id"), entry.getString("name"), entry.getString("node_type"), "drawable/td_2", paddingLeft, 0));																
							myJsonArray.put(count, objNull);
						}									
					} 			
				}				
				// Reaching the last index means idChild has no children left: the level drops, the
				// search returns to idChild2, the slot at contPos is consumed and the scan
				// restarts. Example: root R(1), node A(2, parent 1), leaf a1(3, parent 2), leaf
				// r1(4, parent 1) give rows R, A, a1, r1; the first end of scan climbs from A to
				// R, the second finds A's slot consumed and ends the loop.
				if ((myJsonArray.length()-1) == count) {
					long idFinal = idChild;
					level--;
					boolean finalValue = true;
					node = myJsonArray.getJSONObject(contPos);
					idChild = idChild2;
					count = -1;	
					myJsonArray.put(contPos, objNull);		    			    							
					// A consumed slot at contPos means this level was already left once, so the
					// code searches further up for the next parent.
					if (node.get("id_parent").equals("null")) {
						boolean finish = true;
						boolean finalChild = false;
						for (int i = 0; i < lengtArray; i++) {
							ancestor = myJsonArray.getJSONObject(i);
							// Climbs one level: an unconsumed "Node" whose id is idChild makes its
							// own parent the new target and is consumed.
							if (ancestor.getLong("id") == idChild) {
								if (!ancestor.get("id_parent").equals("null")) {
									if (ancestor.getString("node_type").equals("Node")) {	
								    	idChild = ancestor.getLong("id_parent");
								    	myJsonArray.put(i, objNull);
								    	finish = false;
								    	// One level only: the parent's own entry may come later in the array.
								    	i = lengtArray + 1;
									}
								}
							}
						}		    				    								
						// With no such ancestor, an unconsumed "Node" with the exhausted id
						// idFinal gives its parent as the target; if none exists either, count is
						// pushed past the end and the walk stops.
						if (finish) {
							for (int i = 0; i < lengtArray; i++) {
								ancestor = myJsonArray.getJSONObject(i);
								if (!ancestor.get("id_parent").equals("null")) {
									if (finalValue) {
										if (ancestor.getString("node_type").equals("Node")) {	
									    	if (ancestor.getLong("id") == idFinal) {
									    		idChild = ancestor.getLong("id_parent");
										    	myJsonArray.put(i, objNull);
										    	i = lengtArray + 1;
											    finalChild = true;
									    	}
										}
									}
								}
							}		    								
							if (!finalChild) {
								count = lengtArray + 1;
							}
						}		    								
					}										
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Online, fetches the form for this type on the calling thread and stores the response in
	 * docTypeFormDBM under the type id, updating or inserting. Failures are printed and ignored;
	 * the filings list opens in every case.
	 */
	public void lanzarRadicadosRecuperados(View view, long id) {
		if (Utils.validateConection(context)) {
            try {
				HttpHandler.httpGetDocumentForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), id, -1);
				JSONArray itemJsonArray = docTypeFormDBM.searchItem(userId, tenantId, id);
				if (itemJsonArray.length() > 0) {
					docTypeFormDBM.update(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), id);
				} else {
					docTypeFormDBM.insert(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), id);
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		Intent i = new Intent(this, FillingByDocumentType.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("idDocumentType", id);
		startActivity(i);
	}	
	public void lanzarBusquedaPorIndices(View view) {
		Intent i = new Intent(this, AllFillingsDocumentsIndex.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("externalSearch", true);
		seachText = (EditText) findViewById(R.id.editTextSearch);
		// An empty search text shows an alert and starts nothing.
		if(seachText.getText().toString().length() > 0) {
			i.putExtra("words", seachText.getText().toString());
			startActivity(i);
		} else {
            new AlertDialog.Builder(this)
				.setTitle(R.string.popus_title).setMessage(R.string.enter_search_text)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {                              
					public void onClick(DialogInterface arg0, int arg1) {}
				}).create().show();
		}
	}	
	public void lanzarMenu(View view) {
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(i);
		finish();
	}
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(i);
		finish();
    }
}
