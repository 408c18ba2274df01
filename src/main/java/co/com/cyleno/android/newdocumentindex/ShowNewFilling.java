package co.com.cyleno.android.newdocumentindex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbylocation.SearchFillinAdapter;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.android.showfilings.DocumentForm;
import co.com.cyleno.android.showfilings.FilingImages;
import co.com.cyleno.android.showfilings.UploadDocuments;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase que permite mostrar el arbol de los nuevos radicados insertados, se
 * debe llamar el servicio que devuelva el radicado creado con el ID y los demas
 * datos relevantes del mismo para poder mostrarlo
 */

public class ShowNewFilling extends Activity {

	ArrayList<String> arrayInfo = null;
	/** The radic id. */
	long radicId = 0; // Se necesiata este dato

	/** The radic name. */
	String radicName = ""; // Se necesiata este dato

	/** The radic number. */
	String radicNumber = "";
	/** The id location. */
	long idLocation = 0;

	/** The id document type. */
	long idDocumentType = 0; // Pasar a esta vista para formularios

	/** The id parent. */
	long idParent = 0;

	/** Adaptador alternativo para mostrar el arbol **/
	SearchFillinAdapter adapter = null;

	/** The id document form. */
	long idDocumentForm = 0; // Pasar para acceder al formulariod 3x3

	/** id token instance task. */
	long idTokenInstanceTask = 0;
	/** Nombre del tipo documental del radicado **/
	String docTypeName = "";

	/** Filing DB Manager **/
	FilingDBM filingDBM;

	Utils util;

	/**
	 * Permite dibujar la vista actual
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_filing);
		// The filing is created and loaded below on this thread, which StrictMode must let through.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
		// Object creation
		filingDBM = new FilingDBM(this);
		util = new Utils();
		Bundle extras = getIntent().getExtras();
		arrayInfo = extras.getStringArrayList("arrayInfo");

		// arrayInfo must hold the user id at index 0 and the tenant id at index 1 as decimal
		// strings. These parses run before the try block below, so a bad value is not caught
		// there.
		Long tenantId = Long.parseLong(arrayInfo.get(1));
		Long userId = Long.parseLong(arrayInfo.get(0));

		idLocation = extras.getLong("idLocation");
		idDocumentType = extras.getLong("idDocumentType");
		idParent = extras.getLong("parentId");
		idTokenInstanceTask = extras.getLong("idTokenInstanceTask");
		docTypeName = extras.getString("docTypeName");

		// Campos para mostrar los valores del radicado creado.
		ListView lv = (ListView) findViewById(R.id.lvPatnerAndSons);
		TextView tvFilingNumber = (TextView) findViewById(R.id.textViewFilingNum);
		TextView tvFilingName = (TextView) findViewById(R.id.textViewFilingInd);
		TextView tvFilingDate = (TextView) findViewById(R.id.textViewFiligDate);
		TextView tvFilingType = (TextView) findViewById(R.id.textViewFilingType);
		try {
			JSONObject getOjectFilings = new JSONObject();
			JSONObject provisionalData = new JSONObject();
			/**
			 * Obtiene los datos del radicado insertado en la base de datos y los
			 * agrega en los campos del radicado
			 **/
			// Inserta en la bd el radicado, si hay conexion de datos
			if (Utils.validateConection(this)) {
				// Online, the server creates the filing. Its "id" becomes both the local DB key
				// and radicId, which later loads the tree and is passed to the other screens.
				getOjectFilings = HttpHandler.httpGetNewDocumentIndex(tenantId,
						userId, arrayInfo.get(2).toString(), arrayInfo.get(5)
								.toString(), arrayInfo.get(6).toString(),
						arrayInfo.get(7).toString(), idLocation,
						idDocumentType, idParent, idTokenInstanceTask);
				// Obtiene los datos para guardar en la bd
				filingDBM.insert(userId, tenantId, util.getFormatDate(),
						Long.parseLong(getOjectFilings.get("id").toString()),
						"true", "false", idTokenInstanceTask,
						HttpHandler.getStringData());
				tvFilingType.setText(getOjectFilings.getString("title"));
				tvFilingNumber.setText(R.string.new_filing_create);
				tvFilingName.setText(getOjectFilings
						.getString("filing_id_number"));
				tvFilingDate.setText(getOjectFilings.getString("filing_date"));
				radicId = Long.parseLong(getOjectFilings.get("id").toString());
				radicName = getOjectFilings.getString("title");
				radicNumber = getOjectFilings.getString("filing_id_number");
			} else {// Crea un radicado con los datos que se tienen de manera
					// temporal
				String filingDate = util.getFormatDate();
				// Offline, the current time in milliseconds serves as a provisional filing id. The
				// same value is written to "id" below and used as the DB key.
				radicId = util.getTimeInMilliSeconds();
				radicNumber = "0000000-0000000-0000000";
				radicName = docTypeName;
				// This mirrors the keys read after the branch ("array_document_index",
				// "array_filings_and_documents", and the spelling "fomr_document_id"), so both
				// paths share the same parsing. Renaming a key here breaks that parsing.
				JSONObject arrayDocumentIndex = new JSONObject();
				arrayDocumentIndex.accumulate("physicalLocation_id", idLocation);
				arrayDocumentIndex.accumulate("doc_type_id", idDocumentType);
				arrayDocumentIndex.accumulate("parent_id", idParent);
				arrayDocumentIndex.accumulate("filing_name", docTypeName);
				arrayDocumentIndex.accumulate("documentalTypeInstance_id",
						idDocumentType);
				arrayDocumentIndex.accumulate("filing_date", filingDate);
				arrayDocumentIndex.accumulate("filing_number", radicNumber);
				// The offline form id is -1 here, and the check further down maps 0 to -1 as well,
				// so DocumentForm always receives -1 when there is no form.
				arrayDocumentIndex.accumulate("fomr_document_id", -1);
				arrayDocumentIndex.accumulate("id", radicId);
				arrayDocumentIndex.accumulate("location_name", "");
				arrayDocumentIndex.accumulate("doc_type_name", docTypeName);
				arrayDocumentIndex.accumulate("state", 0);
				provisionalData.accumulate("array_document_index",
						arrayDocumentIndex);
				// The offline tree is empty, so the passes below add no items and the list shows
				// nothing.
				provisionalData.accumulate("array_filings_and_documents",
						new JSONArray());
				provisionalData.accumulate("error", "No se produjo ningun error");
				provisionalData.accumulate("valid", true);
				// Inserta en la bd
				filingDBM.insert(userId, tenantId, filingDate, radicId,
						"false", "true", idTokenInstanceTask,
						provisionalData.toString());
				tvFilingType.setText(radicName + "(Offline)");
				tvFilingNumber.setText(R.string.new_filing_create);
				tvFilingName.setText(radicNumber);
				tvFilingDate.setText(util.getFormatDate());
			}
			/**
			 * Obtiene los datos del arbol y los almacena en un ArrayList para
			 * crear un adaptador alternativo para mostrar el arbol.
			 **/

			JSONObject AllDataFilling = new JSONObject();
			getOjectFilings = new JSONObject();
			TextView messageFilingTreeOffline = (TextView) findViewById(R.id.textViewMessageTreeFilingOffline);
			// Obtiene los datos para mostrar el arbol del radicado
			if (Utils.validateConection(this)) {
				AllDataFilling = HttpHandler.httpGetFillingData(tenantId,
						userId, arrayInfo.get(2).toString(),
						Long.toString(radicId), arrayInfo.get(5).toString(),
						arrayInfo.get(6).toString(), arrayInfo.get(7)
								.toString());
				// Actualiza el radicado en la bd con los datos del servidor.
				filingDBM.update(userId, tenantId, util.getFormatDate(),
						radicId, "true", "false", idTokenInstanceTask,
						HttpHandler.getStringData());
				messageFilingTreeOffline.setVisibility(View.GONE);
			} else {
				// Offline, the provisional JSON built above stands in for the server response.
				AllDataFilling = provisionalData;
				messageFilingTreeOffline.setVisibility(View.VISIBLE);
			}
			// Abstraccion del arbol de radicados.
			getOjectFilings = AllDataFilling.getJSONObject("array_document_index");
			idLocation = getOjectFilings.getLong("physicalLocation_id");
			idDocumentType = getOjectFilings.getLong("documentalTypeInstance_id");
			// A parent_id of 0 marks this filing as a root. New filings started from this screen
			// then hang under it; otherwise they get the same parent as this filing.
			if (getOjectFilings.getLong("parent_id") == 0) {
				idParent = radicId;
			} else {
				idParent = getOjectFilings.getLong("parent_id");
			}
			// A form id of 0 becomes -1, the value DocumentForm receives for no form.
			if (getOjectFilings.getLong("fomr_document_id") == 0) {
				idDocumentForm = -1;
			} else {
				idDocumentForm = getOjectFilings.getLong("fomr_document_id");
			}

			JSONArray arrayDataTree = AllDataFilling
					.getJSONArray("array_filings_and_documents");

			ArrayList<SearchFilling> items = new ArrayList<SearchFilling>();
			// Ordena el arbol para mostrarlo en la vista
			JSONObject objNull = new JSONObject();
			objNull.put("parentId", "null");
			int k;
			// Por nivel
			for (int i = 0; i < arrayDataTree.length(); i++) {
				JSONObject obj = arrayDataTree.getJSONObject(i);
				if (!obj.get("parentId").equals("null")) {
					if (obj.getLong("parentId") == 0) {
						items.add(new SearchFilling(obj.getLong("id"), obj
								.getString("documentalTypeName")
								+ " - "
								+ obj.getString("filingNumber"), "",
								"drawable/radicadopadre", 40, obj
										.getLong("parentId"), obj
										.getString("filingNumber"), obj
										.getString("documentalTypeName"), obj
										.getLong("documentalTypeInstanceId"),
										obj.getLong("filingFormId")));
						arrayDataTree.put(i, objNull);
					}
				}
			}
			// Second pass: each remaining filing is added at indent 80 and followed by its
			// documents at indent 120. Documents only appear under filings placed in this pass.
			// Resetting k restarts the outer scan. The loop still ends because each filing found
			// is consumed.
			for (k = 0; k < arrayDataTree.length(); k++) {
				if (!arrayDataTree.getJSONObject(k).get("parentId")
						.equals("null")) {

					if (arrayDataTree.getJSONObject(k).get("typeData")
							.equals("filing")) {
						JSONObject obj = arrayDataTree.getJSONObject(k);
						long idParentFiling = arrayDataTree.getJSONObject(k)
								.getLong("id");
						items.add(new SearchFilling(obj.getLong("id"), obj
								.getString("documentalTypeName")
								+ " - "
								+ obj.getString("filingNumber"), "filing",
								"drawable/radicadoicono", 80, obj
										.getLong("parentId"), obj
										.getString("filingNumber"), obj
										.getString("documentalTypeName"), obj
										.getLong("documentalTypeInstanceId"),
										obj.getLong("filingFormId")));
						arrayDataTree.put(k, objNull);
						// Scans for documents whose parentId equals the current filing id.
						// Resetting j after each match restarts the search.
						for (int j = 0; j < arrayDataTree.length(); j++) {
							if (!arrayDataTree.getJSONObject(j).get("parentId")
									.equals("null")) {
								if (arrayDataTree.getJSONObject(j).getLong(
										"parentId") == idParentFiling
										&& arrayDataTree.getJSONObject(j)
												.get("typeData")
												.equals("document")) {
									obj = arrayDataTree.getJSONObject(j);
									// For documents, documentType and documentPath fill the slots
									// that filings use for the filing number and type name, and
									// both ids are 0.
									items.add(new SearchFilling(obj
											.getLong("id"), obj
											.getString("documentName"),
											"document",
											"drawable/radicadodocumento", 120,
											obj.getLong("parentId"), obj
													.getString("documentType"),
											obj.getString("documentPath"), 0, 0));
									arrayDataTree.put(j, objNull);
									j = 0;
								}
								k = 0;
							}
						}
					}
				}
			}

			// The adapter is set only after both passes. Any exception above closes the screen
			// with an error, so its buttons never pass on a filing that was not loaded.
			adapter = new SearchFillinAdapter(this, items);
			lv.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_server, Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/**
	 * Lanza la vista de agregar un nuevo radicado, cuando es presionado el
	 * boton indicado.
	 * 
	 * @param view
	 *            the view
	 */
	public void lanzarAgregarRadicado(View view) {

		Intent i;

		i = new Intent(this, NewFillingSelectLocation.class);

		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		// This is the parent computed from parent_id above, not necessarily radicId.
		i.putExtra("idParent", idParent);

		startActivity(i);

		finish();

	}

	/**
	 * Lanza la vista de agregar documentos al arbol de radicados, cuando es
	 * presionado el boton cargar documentos.
	 * 
	 * @param view
	 *            the view
	 */
	public void lanzarCargarDocumentos(View view) {

		Intent i;

		i = new Intent(this, UploadDocuments.class);

		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		// The activity stays open, so returning from UploadDocuments lands here again.
		i.putExtra("idFilling", radicId);
		i.putExtra("radicNumber", radicNumber);
		i.putExtra("radicName", radicName);
		i.putExtra("tokenId", idTokenInstanceTask);

		startActivity(i);

	}

	/**
	 * Lanza la vista para mostrar imagenes del radicado, cuando es presionado
	 * el boton indicado.
	 * 
	 * @param view
	 *            the view
	 */
	public void lanzarImagenesRadicado(View view) {

		Intent i;

		i = new Intent(this, FilingImages.class);

		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("idFilling", radicId);
		i.putExtra("radicName", radicName);
		i.putExtra("radicNumber", radicNumber);

		startActivity(i);

	}

	/**
	 * Lanza el documento de formulario 3x3, cuando es presionado el boton
	 * indicado.
	 * 
	 * @param view
	 *            the view
	 */
	public void lanzarDocumentoFormulario(View view) {

		Intent i;

		i = new Intent(this, DocumentForm.class);

		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("idFilling", radicId);
		i.putExtra("documentTypeId", idDocumentType);
		i.putExtra("idDocumentForm", idDocumentForm);
		i.putExtra("nameFiling", radicName);
		// Marks the form as opened for a newly created filing.
		i.putExtra("isNew", true);

		startActivity(i);
		// Evita que se regrese
		finish();

	}

	/**
	 * Lanza el menu principal de la app, cuando es presionado el boton menu.
	 * 
	 * @param view
	 *            the view
	 */
	public void lanzarMenu(View view) {

		Intent i;

		i = new Intent(this, Main.class);

		i.putStringArrayListExtra("arrayInfo", arrayInfo);

		startActivity(i);

		finish();

	}

	/**
	 * Siempre vuelve a la vista anterior
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

}
