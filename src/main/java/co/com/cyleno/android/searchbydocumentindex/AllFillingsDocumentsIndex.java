/*
 * Searches filings by index words and shows them ten per page. The search button, the next and
 * back buttons, and an optional search passed in the intent each start a LoadFillingDocumentsIndex
 * task. That task calls LoadData in the background. LoadData queries the server when a connection
 * exists and the local FormDBM otherwise, rebuilds fillingsList, and returns "200", "201" or
 * "202". onPostExecute turns that code into a new adapter or a toast. The page buttons move
 * contPage before loading, and manageContPage moves it back when a load fails or returns nothing.
 */
package co.com.cyleno.android.searchbydocumentindex;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.main.AcercaDe;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.showfilings.ShowFilling;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AllFillingsDocumentsIndex extends Activity {

	// LIsta con los datos principales del usuario
	ArrayList<String> arrayInfo = null;

	// ArrayList para guardar los radicados
	List<Filling> fillingsList = new ArrayList<Filling>();

	// ListView
	ListView listView;

	// Adaptador de la lista
	FillingAdapter aAdpt;

	/**
	 * Parsed in onCreate from arrayInfo positions 1 (tenant) and 0 (user). Non-numeric values
	 * throw there.
	 */
	long tenantId = 0;
	long userId = 0;

	/**
	 * Set only by the search button. The next and back buttons reuse it, so paging follows the
	 * last accepted search, not the field's current text.
	 */
	String words = "";
	EditText seachText = null;

	Button buttonNext = null;
	Button buttonBack = null;

	TextView pageNumber = null;

	/**
	 * Zero-based page index. The label shows contPage + 1, and the offset sent is contPage * 10.
	 */
	int contPage = 0;

	/**
	 * Starts true and is set false by the first next press; nothing sets it back. It chooses
	 * between a dialog and a toast when a load finds nothing.
	 */
	boolean bandTypeLoadData = true;
	/**
	 * Set only by the search button. Until then, the next button does nothing, including after an
	 * external search.
	 */
	boolean activeNetx = false;

	/**
	 * Read once at the end of onCreate and then cleared. externalWords is searched without being
	 * copied into words.
	 */
	boolean externalSearch = false;
	String externalWords = "";

	// inicializamos la base de datos de los filings
	private FilingDBM filingDBM;

	// inicializamos la base de datos de los forms
	private FormDBM formDBM;

	/**
	 * Kept so the task callbacks and the UI-thread runnable can build dialogs and toasts.
	 */
	Context context;
	Utils util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// evitamos que abra el teclado inicialmente
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Relaxes this thread's StrictMode policy so network access is permitted.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitNetwork().build();
		StrictMode.setThreadPolicy(policy);

		this.setContentView(R.layout.fillings_custom_search_template);

		context = this;
		filingDBM = new FilingDBM(this);
		formDBM = new FormDBM(this);
		util = new Utils();

		// obtenemos el valor de la palabra clave para hacer la busqueda
		Bundle extras = getIntent().getExtras();
		// Needs extras carrying arrayInfo. LoadData reads positions 0, 1, 2, 5, 6 and 7 of it, so
		// online searches need at least eight entries.
		arrayInfo = extras.getStringArrayList("arrayInfo");
		externalSearch = extras.getBoolean("externalSearch");
		externalWords = extras.getString("words");

		tenantId = Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));

		// adaptador inicial con la lista de radicados
		aAdpt = new FillingAdapter(fillingsList, this);

		listView = (ListView) this.findViewById(R.id.lvFillings);
		seachText = (EditText) findViewById(R.id.editTextSearch);

		pageNumber = (TextView) findViewById(R.id.textViewNumberPage);
		pageNumber.setText(" 1 ");

		buttonNext = (Button) findViewById(R.id.buttonNextPage);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (activeNetx) {
					bandTypeLoadData = false;
					// Example: page 0 → contPage 1, offset 10, count 10. The "next" tag lets
					// manageContPage undo the move if page 2 is empty.
					contPage++;

					int initList = contPage * 10;
					new LoadFillingDocumentsIndex().execute(words,
							String.valueOf(initList), "10", "next");
				}
			}
		});

		buttonBack = (Button) findViewById(R.id.buttonBackPage);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The back button works only above the first page. From contPage 1 it goes to 0
				// and offset 0.
				if (contPage > 0) {
					contPage--;

					int initList = contPage * 10;

					new LoadFillingDocumentsIndex().execute(words,
							String.valueOf(initList), "10", "back");

				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// Every filling of the adapter shown whose id equals the clicked row id opens
				// ShowFilling; fillingsList may already hold a load that failed or came back empty.
				for (int k = 0; k < aAdpt.getCount(); k++) {
					Filling fil = aAdpt.getItem(k);
					if (fil.getId() == id) {
						lanzarVerRadicado(v, fil.getNumber(), fil.getName(),
								fil.getDate(), fil.getId());
					}
				}
			}

		});

		listView.setAdapter(aAdpt);
		Button searchButton = (Button) findViewById(R.id.buttonSearchFilings);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				words = seachText.getText().toString();
				if (ValidTextInput(words)) {
					activeNetx = true;
					contPage = 0;
					// No fourth parameter, so nextOrBack is null and a failed search never changes
					// contPage.
					new LoadFillingDocumentsIndex().execute(words,
							String.valueOf(0), "10");
				}
			}
		});

		if (externalSearch) {
			new LoadFillingDocumentsIndex().execute(externalWords,
					String.valueOf(0), "10");
			externalSearch = false;
		}

	}

	/**
	 * Verifica que el input text no salga vacio
	 * 
	 * @param words
	 * @return
	 */
	protected boolean ValidTextInput(String words) {

		boolean rta = false;

		// Only length is checked, so text made only of spaces passes.
		if (words.length() > 0) {
			rta = true;
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.popus_title)
					.setMessage(R.string.enter_search_text)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).create().show();
		}
		return rta;
	}

	/**
	 * Cargar informacion de JSON
	 * 
	 * @param words
	 *            palabras a buscar
	 * @param initDataList
	 *            posicion inicial de la pagina
	 * @param numberDataList
	 *            cantidad de resultados por pagina
	 * @param nextOrBack
	 *            direccion de la paginacion, o null
	 */
	public String LoadData(String words, int initDataList, int numberDataList,
			String nextOrBack) {

		// Replaced on the background thread. The adapter built in onPostExecute reads it only
		// after a "200" result.
		fillingsList = new ArrayList<Filling>();

		JSONArray jsonFillings = null;
		try {

			// Online requests use the offset and count. Offline, the search uses the words and
			// ignores paging and the arrayInfo values.
			if (Utils.validateConection(AllFillingsDocumentsIndex.this)) {
				jsonFillings = HttpHandler.httpGetFillingsByIndex(tenantId,
						userId, arrayInfo.get(2), words, arrayInfo.get(5),
						arrayInfo.get(6), arrayInfo.get(7), initDataList,
						numberDataList);
			} else {
				jsonFillings = formDBM.searchItemByIndex(userId, tenantId,
						words);
			}

			// A null or empty array takes the no-results path and returns "202".
			if (jsonFillings != null && jsonFillings.length() != 0) {

				// Connectivity is tested again here, and this second test picks the key set.
				// Online rows read "filing_id_number" and append the indexes to the name. Offline
				// rows read "filing_number" and get fixed index text.
				if (Utils.validateConection(AllFillingsDocumentsIndex.this)) {
					for (int i = 0; i < jsonFillings.length(); i++) {

						// Rows whose id reads as "null" are skipped. A missing key throws, and the
						// catch block returns "201".
						if (!jsonFillings.getJSONObject(i).getString("id")
								.equals("null")) {

							// The seven-argument constructor: the "state" value goes into pathImg.
							// Example: filing_name "Contrato" and indexes "7" give the name
							// "Contrato - 7".
							fillingsList.add(new Filling(jsonFillings
									.getJSONObject(i).getLong("id"),
									jsonFillings.getJSONObject(i)
											.get("filing_name").toString()
											+ " - "
											+ jsonFillings.getJSONObject(i)
													.get("indexes").toString(),
									jsonFillings.getJSONObject(i)
											.get("filing_id_number").toString(),
									jsonFillings.getJSONObject(i)
											.get("filing_date").toString(),
									jsonFillings.getJSONObject(i).get("state")
											.toString(),
									jsonFillings.getJSONObject(i)
											.get("filing_name").toString(),
									jsonFillings.getJSONObject(i)
											.get("indexes").toString()));
						}

					}
				} else {
					for (int i = 0; i < jsonFillings.length(); i++) {

						if (!jsonFillings.getJSONObject(i).getString("id")
								.equals("null")) {

							fillingsList.add(new Filling(jsonFillings
									.getJSONObject(i).getLong("id"),
									jsonFillings.getJSONObject(i)
											.get("filing_name").toString(),
									jsonFillings.getJSONObject(i)
											.get("filing_number").toString(),
									jsonFillings.getJSONObject(i)
											.get("filing_date").toString(),
									jsonFillings.getJSONObject(i).get("state")
											.toString(),
									jsonFillings.getJSONObject(i)
											.get("filing_name").toString(),
									"Indices no disponibles"));
						}

					}
				}

				// Returned even if every row was skipped; in that case an empty list is shown.
				return "200";

			} else {

				// LoadData runs on the background thread, so the message is shown on the UI thread.
				runOnUiThread(new Runnable() { public void run() {
				// Runs on the UI thread, after LoadData may already have returned. A single empty
				// load can show both this message and the "202" toast.
				if (bandTypeLoadData) {
					new AlertDialog.Builder(context)
							.setTitle(R.string.popus_title)
							.setMessage(R.string.no_data_found_items)
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
										}
									}).create().show();

				} else {
					Toast.makeText(context,
							"No se encontraron mas resultados",
							Toast.LENGTH_SHORT).show();
				}
				} });

				// Revertimos el cambio del paginador
				manageContPage(nextOrBack);
				return "202";
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Revertimos el cambio del paginador
			manageContPage(nextOrBack);
			// Covers network, parsing and JSON key errors alike.
			return "201";

		}

	}

	/**
	 * Undoes the button's page move. "next" decrements and "back" increments. Null or any other
	 * value changes nothing. Example: next from 1 to 2 with no rows brings contPage back to 1.
	 */
	private void manageContPage(String nextOrBack) {
		if ((nextOrBack != null)) {
			if (nextOrBack.equals("next")) {
				contPage--;
			} else {
				if (nextOrBack.equals("back")) {
					contPage++;
				}
			}
		}
	}

	/**
	 * Metodo que muestra el radicado seleccionado
	 * 
	 * @param view
	 */
	public void lanzarVerRadicado(View view, String numberFilling,
			String nameFilling, String dateFilling, long idFilling) {
		// arrayInfo is forwarded so the filing screen keeps the user data.
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("numberFilling", numberFilling);
		i.putExtra("nameFilling", nameFilling);
		i.putExtra("dateFilling", dateFilling);
		i.putExtra("idFilling", idFilling);
		startActivity(i);
	}

	/**
	 * Redireccionar a la pantalla acerca de.
	 * 
	 * @param view
	 */
	public void lanzarNuevoDocumento(View view) {
		// Opens AcercaDe.
		Intent i = new Intent(this, AcercaDe.class);
		startActivity(i);
	}

	/**
	 * Metodo que retorna al menu principal de la aplicativo
	 * 
	 * @param view
	 */
	public void lanzarMenu(View view) {
		// lanzarMenu and onBackPressed both return to Main with arrayInfo and finish, so this
		// screen is not kept.
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(i);
		finish();
	}

	/**
	 * Sobre escribimos el metodo para retornar al activity anterior
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Main.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		startActivity(i);
		finish();
	}

	/**
	 * Parameters are the words, the offset, the count and an optional "next"/"back" tag. Each load
	 * builds a new instance.
	 */
	private class LoadFillingDocumentsIndex extends
			AsyncTask<String, Void, String> {

		ProgressDialog progDailog = new ProgressDialog(
				AllFillingsDocumentsIndex.this);

		protected void onPreExecute() {
			super.onPreExecute();
			progDailog.setMessage("Cargando radicados...");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// No cancel listener is set, so dismissing the dialog does not stop the task.
			progDailog.setCancelable(true);
			progDailog.show();
		}

		protected String doInBackground(String... params) {
			// The search and external calls pass only three parameters.
			String nextOrBack = (params.length > 3) ? params[3] : null;
			return LoadData(params[0], Integer.valueOf(params[1]),
					Integer.valueOf(params[2]), nextOrBack);
		}

		/**
		 * "200" swaps in a new adapter. "201", "202" and any other value each show their own
		 * toast.
		 */
		protected void onPostExecute(String result) {

			if (result.equals("200")) {
				aAdpt = new FillingAdapter(fillingsList, context);
				listView.setAdapter(aAdpt);
			} else {
				if (result.equals("201")) {
					Toast toast = Toast
							.makeText(context,
									"Hubo un error en la b\u00fasqueda.",
									Toast.LENGTH_LONG);
					toast.show();
				} else {
					if (result.equals("202")) {
						Toast toast = Toast.makeText(context,
								"No existen m\u00E1s resultados.",
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						Toast toast = Toast
								.makeText(context, "Verificar estado de red.",
										Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}

			progDailog.dismiss();
			// Refreshed after every result, using contPage as manageContPage may have restored it.
			pageNumber.setText(" " + (contPage + 1) + " ");
		}

		/**
		 * Runs instead of onPostExecute when the task is cancelled.
		 */
		protected void onCancelled() {
			super.onCancelled();
			Toast toast = Toast.makeText(context, "Carga de datos cancelada.",
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

}
