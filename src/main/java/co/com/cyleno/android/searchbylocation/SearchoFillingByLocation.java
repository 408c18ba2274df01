/*
 * Shows the tenant's physical locations as an indented tree, and lets the user open one, run a
 * text search, or go back to the main menu. onCreate starts LoadLocations. On a background thread,
 * that task either fetches the locations over HTTP and stores the response in the local cache, or
 * reads the cached copy when there is no connection. loadFillings turns the flat parent/child JSON
 * array into a depth-first list, indented 40 per level. onPostExecute binds that list to the
 * ListView or shows an alert for the result code, and arrayInfo is passed on unchanged in every
 * intent this screen starts.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import co.com.cyleno.android.database.DocTypeAndUbicDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbydocumentindex.AllFillingsDocumentsIndex;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchoFillingByLocation extends Activity {

    ListView lvLocations;
    /**
     * context and activity both hold this screen, so the inner task can build dialogs and the
     * adapter from them.
     */
    Context context;
    Activity activity;
    /**
     * Read from the starting intent. doInBackground reads the user id at 0, tenant id at 1, token
     * at 2, and server ip, port and context name at 5 to 7.
     */
    ArrayList<String> arrayInfo = null;
    int selectHttp = 0;
    private DocTypeAndUbicDBM docTypeAndUbicDBM;
    EditText seachText;
    Utils util;

    /**
     * Replaced by LoadLocations on its background thread and read in onPostExecute, which runs
     * after doInBackground returns.
     */
    private ArrayList<SearchFilling> locations = new ArrayList<SearchFilling>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_filling_template);
		docTypeAndUbicDBM = new DocTypeAndUbicDBM(this);
		util = new Utils();
		context=this;
		activity=this;getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // If arrayInfo is missing from the extras, the task's first arrayInfo.get throws, and the
        // load ends in the error alert.
        arrayInfo = getIntent().getExtras().getStringArrayList("arrayInfo");
        lvLocations = (ListView) findViewById(R.id.listViewSearchByLocation);

        // The list stays empty until onPostExecute sets the adapter.
        LoadLocations loadLocations = new LoadLocations();
        loadLocations.execute();

        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row id the adapter reports for the tapped row, handed on as the
                // location to open.
                lanzarRadicadosRecuperados(view, id);
            }
        });
    }

    /**
     * Consumes dataElements in place: each visited slot is overwritten with objNull (parentId
     * "null", id 0), which marks it done and keeps it from matching again. Returns the nodes in
     * depth-first order, a root at indent 40 and each deeper level 40 more.
     */
    private ArrayList<SearchFilling> loadFillings(JSONArray dataElements) {
        ArrayList<SearchFilling> items = new ArrayList<SearchFilling>();

        // objNull is one shared instance put in every consumed slot, so the later root search can
        // tell it from a real root by reference.
        JSONObject objNull = new JSONObject();
        JSONObject entry = new JSONObject();
        try {
            long idParent = 0;
            int contPos = 0;
            objNull.put("parentId", "null");
            objNull.put("id", 0);
            for (int i = 0; i < dataElements.length(); i++) {
                JSONObject node = dataElements.getJSONObject(i);
                // A root is an entry whose parentId is the string "null". When there are several
                // roots, the first one starts the walk and the next ones follow when it ends.
                if (node.get("parentId").equals("null") && !node.get("id").equals("null") && items.isEmpty()) { // Obteniendo el más padre
                    items.add(new SearchFilling(node.getLong("id"), node.getString("name"), "", "drawable/l_0", 40, 0));

                    idParent = node.getLong("id");
                    dataElements.put(i, objNull);
                    // The first step back up then retires the root's own slot, not whatever sits at 0.
                    contPos = i;
                }
            }
            // idChild is the node whose children are sought and idChild2 the node before it.
            // Example: A(id 1, root), B(2, parent 1), C(3, parent 2), D(4, parent 1) give A at 40,
            // B at 80, C at 120, D at 80, with every slot set to objNull at the end.
            long idChild = idParent;
            long idChild2 = 0;
            int lengtArray = dataElements.length();
            // level is the current node's depth, root being 1, so a child added at level n gets
            // indent n*40.
            int level=1;
            for (int i = 0; i < lengtArray; i++) {
                entry = dataElements.getJSONObject(i);
                // A child of the current node is found: add it one level deeper, make it the
                // current node, remember its index and rescan from the start (index 0 included).
                if (!entry.get("parentId").equals("null") && entry.getLong("parentId") == idChild) {
                    level++;
                    idChild2 = entry.getLong("parentId");
                    items.add(new SearchFilling(entry.getLong("id"), entry.getString("name"), "", "drawable/l_1", level*40, 0));
                    idChild = entry.getLong("id");

                    contPos = i;
                    i = -1;
                }

                // Reached only after a whole pass finds no child of idChild, since finding one
                // resets i to -1 first; this steps back up one level.
                if (dataElements.length() - 1 == i) {
                    level--;
                    long idFinal = idChild;
                    idChild = idChild2;

                    // Retiring the finished node's slot keeps it from being found again as a child
                    // once its parent is current.
                    JSONObject objTest = dataElements.getJSONObject(contPos);
                    dataElements.put(contPos, objNull);
                    i = -1;

                    // A parentId of "null" means contPos now holds objNull or a root, so idChild2
                    // is stale after climbing more than one level; the parent is looked up by id
                    // instead.
                    if(objTest.get("parentId").equals("null")) {
                        boolean finish = true;
                        // Finds idChild's own entry, moves idChild to its parent and retires that
                        // entry.
                        for (int k = 0; k < lengtArray; k++) {
                            entry = dataElements.getJSONObject(k);
                            if (entry.getLong("id") == idChild && !entry.get("parentId").equals("null")) {
                                idChild = entry.getLong("parentId");
                                dataElements.put(k, objNull);
                                // One level only: the parent's own entry may come later in the array.
                                k = lengtArray + 1;

                                finish = false;
                            }
                        }

                        // No entry for idChild was left, so the walk tries to climb from idFinal,
                        // the node just finished.
                        if(finish) {
                            boolean finalChild = false;
                            for (int l = 0; l < lengtArray; l++) {
                                entry = dataElements.getJSONObject(l);
                                if (!entry.get("parentId").equals("null") && finish && entry.getLong("id") == idFinal) {
                                    idChild = entry.getLong("parentId");
                                    dataElements.put(l, objNull);
                                    l=lengtArray + 1;

                                    finalChild = true;
                                }
                            }
                            if(!finalChild){
                                // Pushes i past the end so the outer loop stops, unless another
                                // root is left to walk.
                                i=lengtArray + 1;
                                // Runs only while i is still past the end, so just the first
                                // remaining root is taken; objNull slots are skipped by reference.
                                for (int r = 0; r < lengtArray && i > lengtArray; r++) {
                                    entry = dataElements.getJSONObject(r);
                                    if (entry != objNull && entry.get("parentId").equals("null") && !entry.get("id").equals("null")) {
                                        items.add(new SearchFilling(entry.getLong("id"), entry.getString("name"), "", "drawable/l_0", 40, 0));
                                        idChild = entry.getLong("id");
                                        dataElements.put(r, objNull);
                                        // A new tree restarts at depth 1, so its children are
                                        // indented at 80 again.
                                        level = 1;
                                        i = -1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(JSONException e){
            // A malformed entry ends the walk, and the items already added are still returned.
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Unlike lanzarMenu, this leaves the location list on the back stack.
     */
    public void lanzarRadicadosRecuperados(View v, long id) {
        Intent intent = new Intent(this, FillingByLocation.class);
        intent.putStringArrayListExtra("arrayInfo", arrayInfo);
        intent.putExtra("idLocation", id);
        startActivity(intent);
    }
    /**
     * Starts the document-index search only when the search box holds text, sending externalSearch
     * true and the text as words; an empty box shows an alert instead.
     */
    public void lanzarBusquedaPorIndices(View v) {
        Intent intent = new Intent(this, AllFillingsDocumentsIndex.class);
        intent.putStringArrayListExtra("arrayInfo", arrayInfo);
        intent.putExtra("externalSearch", true);

        seachText = (EditText)findViewById(R.id.editTextSearch);
        if(seachText.getText().toString().length() > 0) {
            intent.putExtra("words", seachText.getText().toString());
            startActivity(intent);
        }else{
            new AlertDialog.Builder(this)
                    .setTitle(R.string.popus_title)
                    .setMessage(R.string.enter_search_text)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // The handler does nothing; the button closes the dialog.
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).create().show();
        }

    }

    /**
     * Both this and onBackPressed open Main and finish this screen, so going back never returns to
     * the location list.
     */
    public void lanzarMenu(View v) {
        Intent intent = new Intent(this, Main.class);
        intent.putStringArrayListExtra("arrayInfo", arrayInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Main.class);
        intent.putStringArrayListExtra("arrayInfo", arrayInfo);
        startActivity(intent);
        finish();
    }

    /**
     * Result codes: 200 list built, 201 offline with no cached locations, 202 no data array
     * obtained, 404 any exception.
     */
    private class LoadLocations extends AsyncTask<Void, Void, String> {
        /**
         * Created with the task object, on the UI thread in onCreate, and dismissed in
         * onPostExecute for every result.
         */
        ProgressDialog progDailog = new ProgressDialog(SearchoFillingByLocation.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog.setMessage("Cargando ubicaciones físicas...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(true);
            progDailog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            String result = "200";

            try{
                // A missing or non-numeric arrayInfo value throws here and ends in 404.
                Long userId = Long.parseLong(arrayInfo.get(0));
                Long tenantId = Long.parseLong(arrayInfo.get(1));
                JSONArray dataElements = new JSONArray();

                // Online, the data is fetched and the cache row of kind 1 refreshed; offline, that
                // row is read back instead.
                if(Utils.validateConection(context)){
                    String token =arrayInfo.get(2).toString();
                    String ip = arrayInfo.get(5).toString();
                    String port = arrayInfo.get(6).toString();
                    String contextName = arrayInfo.get(7).toString();

                    dataElements = HttpHandler.httpGetLocations(tenantId, userId, token, ip, port, contextName);

                    // Updates the existing cache row for this user and tenant or inserts the first
                    // one, storing the formatted date and HttpHandler's string data.
                    JSONArray itemJsonArray = docTypeAndUbicDBM.searchItem(userId, tenantId,1);
                    if(itemJsonArray.length() > 0){
                        docTypeAndUbicDBM.update(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 1);
                    }else{
                        docTypeAndUbicDBM.insert(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), 1);
                    }
                }else{
                    JSONArray itemJsonArray = docTypeAndUbicDBM.searchItemData(userId, tenantId,1);
                    if(itemJsonArray.length() > 0){
                        JSONObject dataFromDB = itemJsonArray.getJSONObject(0);
                        // The cached text is parsed back into an array with the same kind 1.
                        dataElements = Utils.stringToJSONArray(dataFromDB.getString("data"), 1);
                    }else{
                        result= "201";
                    }
                }

                // Checked after both branches, so a null array from the fetch or the cache parse
                // gives 202, while 201 keeps its code.
                if(dataElements == null){
                    result = "202";
                }

                // loadFillings runs here, off the UI thread, and only when nothing has failed.
                if (result.equals("200")){
                    locations = loadFillings(dataElements);
                }
            }catch (Exception e) {
                e.printStackTrace();
                Log.e("HTTP", e.getMessage(), e);
                return "404";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("200")){
                SearchFillinAdapter adapter = new SearchFillinAdapter(activity, locations);
                lvLocations.setAdapter(adapter);
            }else if(result.equals("201")){
                new AlertDialog.Builder(context)
                        .setTitle(R.string.popus_title)
                        .setMessage("No se encontraron ubicaciones precargados.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).create().show();
            }else if(result.equals("202")){
                new AlertDialog.Builder(context)
                        .setTitle(R.string.popus_title)
                        .setMessage(R.string.no_data_found_items)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).create().show();
            }else{
                new AlertDialog.Builder(context)
                        .setTitle(R.string.popus_title)
                        .setMessage("Error cargando unicaciones. Verifique estado de conexion a la red.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).create().show();
            }
            // Dismissed after whichever branch ran, so the spinner never outlives the task.
            progDailog.dismiss();
        }
    }
}
