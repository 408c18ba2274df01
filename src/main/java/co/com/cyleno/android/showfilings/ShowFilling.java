/*
 * Shows one filing (its number, name, date and type) with a list of related filings and documents,
 * and opens the screens that act on it. Each time the screen resumes, LoadFilingData reads the
 * filing from the local database or the server on a background thread and fills jsonFiling,
 * idParent, idDocumentForm and filings. onPostExecute then pushes these into the views and sets
 * radicNumber and idDocumentType. The lanzar handlers read those fields, so until a load succeeds
 * they pass the initial defaults. The arrayInfo list from the launching Intent is forwarded
 * unchanged to every screen opened from here.
 */
package co.com.cyleno.android.showfilings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.newdocumentindex.NewFillingSelectLocation;
import co.com.cyleno.android.searchbylocation.SearchFillinAdapter;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowFilling extends Activity{

    /**
     * Session list from the launching Intent: index 0 is parsed as the user id and index 1 as the
     * tenant id, and indexes 2, 5, 6 and 7 are passed as strings to the server request.
     */
    ArrayList<String> arrayInfo = null;
    ArrayList<String> arrayDataFiling = new ArrayList<String>();
    /**
     * Id of the filing shown, taken from the idFilling extra; it keys both the local database rows
     * and the server request.
     */
    long radicId = 0;
    long userId = 0;
    long tenantId = 0;
    String radicName = "";
    String radicNumber = "";
    long idLocation = 0;
    long idDocumentType = 0;
    /**
     * Set by each successful load to the filing's own id when parent_id is 0, else to parent_id;
     * it stays 0 until then.
     */
    long idParent = 0;
    SearchFillinAdapter adapter = null;
    /**
     * Becomes -1 when the loaded fomr_document_id is 0, otherwise that id; it is 0 before any
     * load.
     */
    long idDocumentForm = 0;
    /**
     * Replaced by the background task only after the whole tree is built, so the adapter gets a
     * complete list.
     */
    ArrayList<SearchFilling> filings = new ArrayList<SearchFilling>();
    ListView lvFilingTree;
    private FormDBM formDBM;
    private FilingDBM filingDBM;

    TextView tvFilingNumber;
    TextView tvFilingName;
    TextView tvFilingDate;
    TextView tvFilingType;
    Context context;
    Activity activity;
    Utils util;
    /**
     * The array_document_index object of the loaded data, written in doInBackground and read in
     * onPostExecute, which AsyncTask runs after the background work.
     */
    JSONObject jsonFiling = new JSONObject();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_filing);
		
    	  filingDBM = new FilingDBM(this);
    	  formDBM = new FormDBM(this);
    	  util = new Utils();
    	  context = this;
    	  activity = this;
        // The launching Intent must carry arrayInfo with numeric entries at indexes 0 and 1, or
        // parseLong and the list access below throw.
        Bundle extras = getIntent().getExtras();
        arrayInfo = extras.getStringArrayList("arrayInfo");

        tenantId = Long.parseLong(arrayInfo.get(1));
        userId = Long.parseLong(arrayInfo.get(0));
        radicName = extras.getString("nameFilling");
        radicId = extras.getLong("idFilling");

            lvFilingTree = (ListView)findViewById(R.id.lvPatnerAndSons);
            tvFilingNumber = (TextView)findViewById(R.id.textViewFilingNum);
            tvFilingName = (TextView)findViewById(R.id.textViewFilingInd);
            tvFilingDate = (TextView)findViewById(R.id.textViewFiligDate);
            tvFilingType = (TextView)findViewById(R.id.textViewFilingType);
            // Only the name is known here; number, date and type are filled after the load.
            tvFilingName.setText(radicName);

        }

    @Override
    protected void onResume() {
        super.onResume();
            // A new task is created on each resume because an AsyncTask instance runs only once,
            // so coming back from any screen opened here reloads the filing and its tree.
            LoadFilingData loadFilingData = new LoadFilingData();
            loadFilingData.execute();
    }

    /**
     * Sends idParent so the new filing is created under this tree, then finishes this screen so
     * back does not return to it.
     */
    public void lanzarAgregarRadicado(View view){
        Intent i = new Intent(ShowFilling.this, NewFillingSelectLocation.class);
        i.putStringArrayListExtra("arrayInfo", arrayInfo);
        i.putExtra("idParent", idParent);
        startActivity(i);
        finish();
    }

    /**
     * radicNumber is still empty if no load has succeeded, and tokenId is sent as 0; this screen
     * stays on the back stack and reloads through onResume on return.
     */
    public void lanzarCargarDocumentos(View view){
        Intent i = new Intent(ShowFilling.this, UploadDocuments.class);
        i.putStringArrayListExtra("arrayInfo", arrayInfo);
        i.putExtra("idFilling", radicId);
        i.putExtra("radicNumber", radicNumber);
        i.putExtra("radicName", radicName);
        i.putExtra("tokenId", 0);
        startActivity(i);

    }


    /**
     * Sends the same identifying extras as the upload screen, without a token.
     */
    public void lanzarImagenesRadicado(View view){
        Intent i = new Intent(ShowFilling.this, FilingImages.class);
        i.putStringArrayListExtra("arrayInfo", arrayInfo);
        i.putExtra("idFilling", radicId);
        i.putExtra("radicName", radicName);
        i.putExtra("radicNumber", radicNumber);
        startActivity(i);
    }

    /**
     * idDocumentForm reaches the form screen as -1 when the filing has no form, and isNew is sent
     * as false; calling finish first still lets startActivity run, since finish only schedules the
     * activity's destruction.
     */
    public void lanzarDocumentoFormulario(View view){
        Intent i = new Intent(ShowFilling.this, DocumentForm.class);
        i.putStringArrayListExtra("arrayInfo", arrayInfo);
        i.putExtra("idFilling", radicId);
        i.putExtra("documentTypeId", idDocumentType);
        i.putExtra("idDocumentForm", idDocumentForm);
        i.putExtra("nameFiling", radicName);
        i.putExtra("isNew", false);
        finish();
        startActivity(i);
    }

    /**
     * Returns to the main menu with only the session list, finishing this screen.
     */
    public void lanzarMenu(View view){
        Intent i = new Intent(ShowFilling.this, Main.class);
        i.putStringArrayListExtra("arrayInfo", arrayInfo);
        finish();
        startActivity(i);
    }

    /**
     * Loads the filing and builds its tree, returning a status string: 200 on success, 201 when
     * there is no local copy and no connection, 404 when any exception is thrown.
     */
    private class LoadFilingData extends AsyncTask<Void, Void, String> {
        ProgressDialog progDailog = new ProgressDialog(ShowFilling.this);

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progDailog.setMessage("Cargando redicado...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelable, so the user can dismiss the spinner; that does not stop the task, and
            // onPostExecute still runs.
            progDailog.setCancelable(true);
            progDailog.show();
            return;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "200";
            try {
                    JSONObject jsonAllDataFiling = new JSONObject();
                    // A non-empty result means a local copy exists, and only its first row is
                    // used.
                    JSONArray itemJsonArray = filingDBM.searchItemData(userId, tenantId, radicId);
                    if (itemJsonArray.length() > 0){
                        JSONArray formResult = formDBM.searchItemByFilingId(userId, tenantId, radicId);
                        boolean isSyncroniced = false;
                        JSONObject filingData = itemJsonArray.getJSONObject(0);
                        // Online, a synchronized local copy is refreshed from the server and its
                        // row updated, while an unsynchronized one is read from its stored data;
                        // offline, the stored data is used as is.
                        if (util.validateConection(context)){
                            isSyncroniced = filingData.getBoolean("is_syncronized");
                            if (isSyncroniced){
                                jsonAllDataFiling = HttpHandler.httpGetFillingData(tenantId, userId,
                                        arrayInfo.get(2).toString(), Long.toString(radicId), arrayInfo.get(5).toString(),
                                        arrayInfo.get(6).toString(), arrayInfo.get(7).toString());
                                // Overwrites the stored row with the string
                                // HttpHandler.getStringData returns after the request, so the next
                                // offline load sees the refreshed data.
                                filingDBM.update(userId, tenantId, util.getFormatDate(), radicId, "true",
                                        "false", 0, HttpHandler.getStringData());
                            } else {
                                jsonAllDataFiling = util.stringToJSONObject(filingData.getString("data"));
                            }
                            jsonFiling = jsonAllDataFiling.getJSONObject("array_document_index");
                        } else {
                            jsonAllDataFiling = util.stringToJSONObject(filingData.getString("data"));
                            jsonFiling = jsonAllDataFiling.getJSONObject("array_document_index");
                        }
                            // isSyncroniced stays false when offline or when the copy was never
                            // synchronized, so in those cases the local form's structure id
                            // overrides fomr_document_id, while server-fetched data keeps the
                            // server's value.
                            if (formResult.length() > 0  && !isSyncroniced){
                                JSONObject form = formResult.getJSONObject(0);
                                JSONObject jsonFormStructure = new JSONObject(form.getString("structure"));
                                if (jsonFormStructure.length() > 0)
                                    jsonFiling.put("fomr_document_id", jsonFormStructure.getLong("id"));
                            }

                    } else {
                        // With no local copy, an online device fetches the filing and inserts a
                        // new row; offline there is nothing to show, so 201 is returned.
                        if (util.validateConection(context)) {
                            jsonAllDataFiling = HttpHandler.httpGetFillingData(tenantId, userId,
                                    arrayInfo.get(2).toString(), Long.toString(radicId), arrayInfo.get(5).toString(),
                                    arrayInfo.get(6).toString(), arrayInfo.get(7).toString());
                            jsonFiling = jsonAllDataFiling.getJSONObject("array_document_index");
                            filingDBM.insert(userId, tenantId, util.getFormatDate(), radicId, "true",
                                    "false", 0, HttpHandler.getStringData());
                        } else {
                            result = "201";
                            return result;
                        }
                    }

                // parent_id 0 marks a root filing: id 15 with parent_id 0 gives idParent 15, and
                // parent_id 7 gives 7.
                if (jsonFiling.getLong("parent_id") == 0)
                   idParent = radicId;
                else
                   idParent = jsonFiling.getLong("parent_id");

                if (jsonFiling.getLong("fomr_document_id") == 0)
                      idDocumentForm = -1;
                else
                    idDocumentForm = jsonFiling.getLong("fomr_document_id");

                // Example: entries root (id 1, parentId 0), filing (id 2, parentId 1), document
                // (id 3, parentId 2) and document (id 4, parentId 1) produce rows 1, 2, 3, 4 with
                // the values 40, 80, 120 and 80.
                JSONArray arrayDataTree = new JSONArray();
                JSONObject entry = new JSONObject();
                ArrayList<SearchFilling> items = new ArrayList<SearchFilling>();
                // The tree is read only while connected; offline the array stays empty, so the
                // list shows no rows, and onPostExecute shows the offline message.
                if (util.validateConection(context)){
                    arrayDataTree = jsonAllDataFiling.getJSONArray("array_filings_and_documents");
                }
                long idParentAllFiling = 0;
                // Entries already added to the tree are replaced by this marker
                JSONObject objNull = new JSONObject();
                // Every pass skips slots whose parentId equals the string "null", so a consumed
                // entry is never added twice.
                objNull.put("parentId", "null");
                // Root filing
                for (int i=0; i < arrayDataTree.length(); i++){
                    entry = arrayDataTree.getJSONObject(i);
                    // Only the first entry with parentId 0 is taken, because setting i to the
                    // length ends the loop; its id is kept in idParentAllFiling for the last pass.
                    if (!entry.get("parentId").equals("null"))
                        if (entry.getLong("parentId")==0) {
                            items.add(new SearchFilling(entry.getLong("id"), entry.getString("documentalTypeName") + " - " + entry.getString("filingNumber"),
                                    "", "drawable/radicadopadre",
                                    40, entry.getLong("parentId"), entry.getString("filingNumber"), entry.getString("documentalTypeName"),
                                    entry.getLong("documentalTypeInstanceId"), entry.getLong("filingFormId")));
                            idParentAllFiling = entry.getLong("id");
                            arrayDataTree.put(i, objNull);
                            i = arrayDataTree.length();
                    }
                }

                // Child filings, each followed by its documents
                for (int k=0; k < arrayDataTree.length(); k++) {
                    // Every unconsumed filing entry is added here with the value 80, whatever its
                    // parent, and is followed at once by the documents whose parentId is its id,
                    // which get the value 120.
                    if (!arrayDataTree.getJSONObject(k).get("parentId").equals("null")) {
                        if (arrayDataTree.getJSONObject(k).get("typeData").equals("filing")){
                            entry = arrayDataTree.getJSONObject(k);
                            long idParentFiling = arrayDataTree.getJSONObject(k).getLong("id");
                            items.add(new SearchFilling(entry.getLong("id"), entry.getString("documentalTypeName") + " - " + entry.getString("filingNumber"),
                                    "filing", "drawable/radicadoicono",
                                    80, entry.getLong("parentId"), entry.getString("filingNumber"), entry.getString("documentalTypeName"),
                                    entry.getLong("documentalTypeInstanceId"), entry.getLong("filingFormId")));
                            arrayDataTree.put(k, objNull);
                            for (int j = 0; j < arrayDataTree.length(); j++) {
                                if (!arrayDataTree.getJSONObject(j).get("parentId").equals("null")) {
                                    if (arrayDataTree.getJSONObject(j).getLong("parentId") == idParentFiling) {
                                        if (arrayDataTree.getJSONObject(j).get("typeData").equals("document")){
                                            entry = arrayDataTree.getJSONObject(j);
                                            items.add(new SearchFilling(entry.getLong("id"), entry.getString("documentName"), "document",
                                                    "drawable/radicadodocumento", 120, entry.getLong("parentId"), entry.getString("documentType"),
                                                    entry.getString("documentPath"), 0, 0));
                                            arrayDataTree.put(j, objNull);
                                            // Restarting j after a match rescans for more
                                            // documents of the same filing; the match was already
                                            // replaced by the marker, so it is not found again.
                                            j=0;
                                        }
                                    }
                                    // Resetting k restarts the outer scan; it ends because each
                                    // filing found is consumed, so eventually no unconsumed filing
                                    // remains.
                                    k = 0;
                                }
                            }
                        }
                    }
                }

                // Documents attached directly to the root filing
                for (int l = 0; l < arrayDataTree.length(); l++){
                    if (!arrayDataTree.getJSONObject(l).get("parentId").equals("null")) {
                        // If no root was found, idParentAllFiling stays 0 and this pass collects
                        // documents whose parentId is 0.
                        if (arrayDataTree.getJSONObject(l).getLong("parentId")==idParentAllFiling){
                            if (arrayDataTree.getJSONObject(l).get("typeData").equals("document")){
                                entry = arrayDataTree.getJSONObject(l);
                                items.add(new SearchFilling(entry.getLong("id"), entry.getString("documentName"), "document",
                                        "drawable/radicadodocumento", 80,entry.getLong("parentId"), entry.getString("documentType"),
                                        entry.getString("documentPath"), 0, 0));
                                arrayDataTree.put(l, objNull);
                            }
                        }
                    }
                }
                // Reached only when nothing threw, so after a failure filings keeps its previous
                // list.
                filings = items;
            } catch (Exception e) {
                // Any exception, such as a missing JSON key or a failed request, becomes 404;
                // idParent or idDocumentForm may already have been changed before the failure.
                result = "404";
                e.printStackTrace();
    		}
    		return result;
        }

        @Override
        protected void onPostExecute(String result){
            // On 200 the fields read by the lanzar handlers are refreshed from jsonFiling;
            // radicName takes the loaded filing_name, but the name view keeps the extra's text.
            if(result.equals("200")){
                adapter = new SearchFillinAdapter(activity ,filings);
                lvFilingTree.setAdapter(adapter);
                try {
                    tvFilingDate.setText(jsonFiling.getString("filing_date"));
                    tvFilingNumber.setText(jsonFiling.getString("filing_number"));
                    idLocation = jsonFiling.getLong("physicalLocation_id");
                    idDocumentType = jsonFiling.getLong("documentalTypeInstance_id");
                    tvFilingType.setText(jsonFiling.getString("doc_type_name"));
                    radicName = jsonFiling.getString("filing_name");
                    radicNumber = jsonFiling.getString("filing_number");

                    TextView messageFilingTreeOffline = (TextView)findViewById(R.id.textViewMessageTreeFilingOffline);
                    // The connection is checked again here, so the message reflects the state at
                    // the end of the load, which may differ from what doInBackground saw.
                    if (util.validateConection(context)){
                        messageFilingTreeOffline.setVisibility(View.GONE);
                    }else{
                        messageFilingTreeOffline.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (isFinishing()) {
                // The screen was left while loading, and a dialog can no longer be shown on it.
            } else if (result.equals("201")) {
                // 201: no local copy and no connection.
                new AlertDialog.Builder(context).setTitle(R.string.popus_title)
                        .setMessage("No se encontraro informacion de radicado precargados.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create().show();
            } else {
                // Any other code, which doInBackground only returns as 404.
                new AlertDialog.Builder(context).setTitle(R.string.popus_title)
                        .setMessage("Error cargando radicado. Verifique estado de conexion a la red.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create().show();
            }
            // Dismissed on every path, including when the activity is finishing.
            progDailog.dismiss();
        }
    }
}
