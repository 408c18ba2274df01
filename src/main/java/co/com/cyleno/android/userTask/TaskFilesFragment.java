/*
 * Shows the files attached to one task token and lets the user open, delete, photograph, record or
 * upload documents for it. onCreateView reads the user, tenant and token ids from the host
 * activity's intent extras and fills the list through loadTaskFiles. That method merges the server
 * list, which it also caches in the local database, with documents still waiting to be
 * synchronized. The capture and upload buttons take a document type and location from a quick list
 * in shared preferences, then start a camera, recorder or file picker. onActivityResult creates a
 * filing through generateNewFiling and records the new document, then either uploads it through
 * MobileFileManager or keeps it locally. The static filePath, filingId and filingNumber are shared
 * between these steps, so filePath must be set before the matching activity result arrives, and
 * every list refresh replaces taskFiles and builds a new adapter over it.
 */
package co.com.cyleno.android.userTask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import co.com.cyleno.android.database.DocumentListDBM;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.imagesview.FilingImagesView;
import co.com.cyleno.android.imagesview.MobileFileManager;
import co.com.cyleno.android.newdocumentindex.NewFillingSelectLocation;
import co.com.cyleno.android.utils.Connectivity;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.LinkedHashMapAdapter;
import co.com.cyleno.android.utils.MultimediaOptions;
import co.com.cyleno.android.utils.RealPathUtil;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.android.utils.audio.AudioCapture;
import co.com.cyleno.android.utils.audio.AudioPlay;
import co.com.cyleno.android.utils.camera.AndroidCameraExample;
import co.com.cyleno.android.utils.models.FileBPMS;
import co.com.cyleno.bpms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class TaskFilesFragment extends Fragment {

	public static final String DOC_MANG_PREFERENCES = "DocMangPreferences";
	/**
	 * Serves as both the preferences file name and the key inside it; the stored value is a JSON
	 * array string whose objects carry id, name, active, doc_type_inst_id, location_id, short_name
	 * and multimedia_option.
	 */
	public static final String QUICK_DOC_TYPE_LIST = "quick_doc_type_list";
	/**
	 * Also names both a preferences file and its boolean key; when the flag is false or absent,
	 * both action buttons open NewFillingSelectLocation instead of the quick list.
	 */
	public static final String IS_ACTIVE_QUICK_DOC_TYPE_LIST = "is_active_quick_doc_type_list";
	public static final String DOC_TYPE = "doc_type";
	public static final String LOCATION = "location";

	/**
	 * Preferences holding the quick document type list as a JSON string, opened in onCreateView.
	 */
	private SharedPreferences sharedpreferences;
	/**
	 * Preferences holding only the flag that turns the quick document type list on or off.
	 */
	private SharedPreferences activeQuickDocTypeList;

	Context context;
	View view;

	/**
	 * Static so that the static list method and the quick list dialogs can reach the host
	 * activity; it is reassigned on every onCreateView.
	 */
	static Activity activity;

	ListView lvTaskFiles;
	MobileFileManager mobileFileManager;

	/**
	 * Session values from the host intent. Entry 0 is the user id and entry 1 the tenant id, both
	 * parsed as longs; entries 2, 5, 6 and 7 are passed to every HttpHandler and MobileFileManager
	 * call, and entries 8 to 10 build the download base URL.
	 */
	static ArrayList<String> arrayInfo = new ArrayList<String>();
	Connectivity connectivity;
	/**
	 * tenantId and tokenId are static because the static list method reads them; both are
	 * overwritten from the intent in onCreateView.
	 */
	private static long tenantId = 0;
	private static long tokenId = 0;
	private static Calendar cal;
	/**
	 * Path of the file being captured or picked. Set by the capture click handler, by list or by
	 * onActivityResult, then read again when the result comes back and by CopyFile, so it has to
	 * survive the round trip to the other activity.
	 */
	private static String filePath = "";
	DocumentListDBM documentListDBM;
	FilingDocumentDBM filingDocumentDBM;
	FilingDBM filingDBM;
	Utils util;
	private static long userId = 0;
	private ProgressDialog pDialog;
	/**
	 * Holds the last PDF download task; a new instance is created for each click, since an
	 * AsyncTask runs only once.
	 */
	private MiTareaAsincronaDialogaaPdf tarea1;
	private static final int FILE_SELECT_CODE = 0;
	protected static final int CAMERA_REQUEST = 1;
	/**
	 * Request code of both the custom camera activity and the system camera intent started by
	 * list; onActivityResult treats both the same.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Request code of the AudioCapture activity; its result runs the same filing and upload steps
	 * as a photo.
	 */
	private static final int RECODING_AUDIO_ACTIVITY_REQUEST_CODE = 200;

	/**
	 * Rows shown in lvTaskFiles. Each refresh assigns a new list, calls loadTaskFiles to fill it
	 * and then builds a fresh TaskFilesAdapter over it.
	 */
	ArrayList<FileBPMS> taskFiles = new ArrayList<FileBPMS>();

	/**
	 * fileSize, fileType, fileName and localFileName describe the document being added;
	 * onActivityResult sets them before CopyFile reads them on completion.
	 */
	private long fileSize = 0;
	private String fileType = "";
	private String fileName = "";
	private String localFileName = "";
	/**
	 * Location of the file last tapped: either a local path or a DownloadHandler URL.
	 * downloadPdfContent takes the output file name from this field.
	 */
	private String url = "";
	/**
	 * Id of the filing that new documents are attached to. generateNewFiling and list set it, and
	 * the database inserts and uploads in onActivityResult and CopyFile read it.
	 */
	private static long filingId = 0;
	Bitmap myBitmap = null;

	/**
	 * Set to true by downloadPdfContent only on an HTTP 200 response; the PDF task reads it to
	 * decide on the not-found toast and then resets it to false.
	 */
	boolean bandFindFile = false;

	/**
	 * Reference to this fragment that CopyFile, an inner class, hands to MobileFileManager.
	 */
	TaskFilesFragment _taskFilesFragment;
	Button showMessageButton;
	JSONArray jsonSimpleListSettings = new JSONArray();
	/**
	 * Document type and location chosen from the quick list and read by generateNewFiling. In the
	 * upload flow, a value of 0 keeps the file picker from opening.
	 */
	long idDocumentType = 0;
	long idLocation = 0;

	/**
	 * Message returned with the task files; an empty string selects the info_off background for
	 * the message button, anything else selects info_on.
	 */
	private String taskFileMessage = "";
	/**
	 * Name of the chosen quick document type, used as the filing and type name of a filing created
	 * offline.
	 */
	String quickListDocTypeName = "";

	/**
	 * Number of the current filing passed to uploads. An offline filing gets a fixed placeholder
	 * value instead of a server number.
	 */
	private static String filingNumber = "";

	int quickListPosition = 0;

	/**
	 * Ids of the tapped PDF in the order user, tenant, filing. onPdfClick reads them to record a
	 * downloaded file.
	 */
	List<Long> dataSaveIntoTable = new ArrayList<Long>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Permits network calls on the calling thread, which is the UI thread here, so the
		// synchronous HttpHandler calls in loadTaskFiles and in the delete dialog can run from
		// these callbacks.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitNetwork().build();
		StrictMode.setThreadPolicy(policy);

		// Needed for onCreateOptionsMenu to be called, which adds the refresh item.
		setHasOptionsMenu(true);

		// Both preference sets must be opened before any button click, because the click handlers
		// read them directly.
		sharedpreferences = getActivity().getSharedPreferences(QUICK_DOC_TYPE_LIST, Context.MODE_PRIVATE);
		activeQuickDocTypeList = getActivity().getSharedPreferences(IS_ACTIVE_QUICK_DOC_TYPE_LIST, Context.MODE_PRIVATE);

		connectivity = new Connectivity();
		mobileFileManager = new MobileFileManager();

		_taskFilesFragment = this;
		view = inflater.inflate(R.layout.task_files_fragment, container, false);
		context = getActivity();
		activity = getActivity();
		showMessageButton = (Button) view
				.findViewById(R.id.buttonShowTaskFileMessage);
		filingDocumentDBM = new FilingDocumentDBM(context);
		documentListDBM = new DocumentListDBM(context);
		filingDBM = new FilingDBM(context);
		util = new Utils();

		// Precondition: the host intent carries arrayInfo, with decimal ids at entries 0 and 1,
		// plus a tokenId long; without them parsing throws and the view is never built.
		Bundle extras = getActivity().getIntent().getExtras();

		arrayInfo = extras.getStringArrayList("arrayInfo");
		tenantId = Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));
		tokenId = extras.getLong("tokenId");

		// Makes sure the bpmsfiles folder exists on external storage, because downloads, copies
		// and captures write into it by name.
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/bpmsfiles");

		if (!f.isDirectory()) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/bpmsfiles/");
			dir.mkdirs();
		}

		lvTaskFiles = (ListView) view.findViewById(R.id.listViewTaskFiles);
		// Must run after showMessageButton is found, because loadTaskFiles sets that button's
		// background when it is online.
		loadTaskFiles();
		TaskFilesAdapter adapter = new TaskFilesAdapter(taskFiles,
				view.getContext(), getActivity());

		lvTaskFiles.setAdapter(adapter);

		lvTaskFiles
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long idGlobal) {

						// These locals shadow the fileType field and the static filePath, so
						// tapping a row leaves the values used by the capture and upload flows
						// unchanged.
						String fileType = taskFiles.get(position).getType();
						String filePath = taskFiles.get(position).getPath();
						long fileFilingId = taskFiles.get(position)
								.getfiling();

						// Local entries carry the external storage path. Anything else is treated
						// as a server path and fetched through DownloadHandler, with the base URL
						// built from arrayInfo entries 8, 9 and 10.
						if (!filePath.startsWith(Environment
								.getExternalStorageDirectory().getPath())) {
							url = arrayInfo.get(8).toString()
									+ arrayInfo.get(9).toString()
									+ arrayInfo.get(10).toString()
									+ "/DownloadHandler?file="
									+ taskFiles.get(position).getPath();
						} else {
							url = filePath;
						}

						// PDFs open in an external viewer from a copy in bpmsfiles. Audio goes to
						// AudioPlay, and every other type goes to FilingImagesView with the raw
						// url.
						if (fileType.equals("application/pdf")) {

							String filePdfName = "";
							// Takes the text after the last backslash as the file name, e.g.
							// docs\a.pdf gives a.pdf. Without a backslash, File.getName takes the
							// part after the last slash, so a URL ending in ?file=docs/a.pdf also
							// gives a.pdf.
							int index = url.lastIndexOf("\\");

							if (index != -1) {
								filePdfName = url.substring(index + 1);
							} else {
								File file = new File(url);
								filePdfName = file.getName();
							}

							// The first lookup matches local unsynchronized records by name and
							// the second matches records by server name; both are limited to this
							// user, tenant and filing.
							JSONArray unsyncronizedFiling = filingDocumentDBM
									.searchItem(userId, tenantId,
											fileFilingId, filePdfName);
							JSONArray syncronizedFiling = filingDocumentDBM
									.searchItemByBPMSName(userId, tenantId,
											fileFilingId, filePdfName);

							// onPdfClick reads entries 0 to 2 of this list, in the order user,
							// tenant, filing, so each click refills it with the tapped file's ids.
							dataSaveIntoTable.clear();
							dataSaveIntoTable.add(userId);
							dataSaveIntoTable.add(tenantId);
							dataSaveIntoTable.add(fileFilingId);

							File pdfFile = new File(Environment
									.getExternalStorageDirectory()
									+ "/bpmsfiles/" + filePdfName);

							// Opens the file directly when exactly one unsynchronized record
							// exists, or when exactly one synchronized record exists and its copy
							// is already in bpmsfiles. In every other case the file is downloaded
							// first.
							if (unsyncronizedFiling.length() == 1
									|| ( syncronizedFiling.length() == 1  && pdfFile.exists() )) {

								onPdfClick(filePdfName, false, 0);

							} else {

								tarea1 = new MiTareaAsincronaDialogaaPdf();
								tarea1.execute();
							}

						} else if (fileType.equals("audio/mp3")) {
							Intent i = new Intent(view.getContext(),
									AudioPlay.class);
							i.putExtra("filePath", url);
							i.putExtra("user_id", userId);
							i.putExtra("tenant_id", tenantId);
							i.putExtra("filing_id", fileFilingId);
							startActivity(i);

						} else {
							Intent i = new Intent(view.getContext(),
									FilingImagesView.class);
							i.putExtra("image_path", url);
							i.putExtra("user_id", userId);
							i.putExtra("tenant_id", tenantId);
							i.putExtra("filing_id", fileFilingId);
							startActivity(i);
						}

					}

				});

		lvTaskFiles
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							final View view, int position, final long idGlobal) {
						AlertDialog alertDialog;
						// Kept final so the dialog callback can match the row by path as well as
						// by id.
						final String chosenPath = taskFiles.get(position).getPath();

						/* Dialogo de confirmacion para eliminar el archivo */
						alertDialog = new AlertDialog.Builder(getActivity())
								.create();

						alertDialog.setTitle("Eliminar Archivo");
						alertDialog.setMessage("Desea elimianr este archivo.");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								"Eliminar", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// These locals shadow the static filingId, so deleting
										// never changes the filing used for new documents.
										long filingId = 0;
										String internalFileName = "";
										String name = "";
										boolean isSynchronized = false;

										// The row id is matched against FileBPMS ids, and the
										// path too, because unsynchronized entries are all built
										// with id 0.
										for (int h = 0; h < taskFiles.size(); h++) {
											FileBPMS fileBpms = taskFiles
													.get(h);
											if (fileBpms.getId() == idGlobal
													&& fileBpms.getPath().equals(chosenPath)) {
												filingId = fileBpms.getfiling();
												internalFileName = fileBpms
														.getPath();
												name = fileBpms.getName();
												isSynchronized = fileBpms
														.isSynchronized();
											}
										}

										try {
											// With a connection, synchronized files are deleted on
											// the server and unsynchronized files locally. Without
											// one, every entry is removed only from the device and
											// local database, whatever its synchronized state.
											if (util.validateConection(context)) {

												if (isSynchronized) {
													JSONObject deleteFile = HttpHandler
															.httpGetAnuledFilingAndDeleteFile(
																	userId,
																	tenantId,
																	arrayInfo
																			.get(2)
																			.toString(),
																	arrayInfo
																			.get(5)
																			.toString(),
																	arrayInfo
																			.get(6)
																			.toString(),
																	arrayInfo
																			.get(7)
																			.toString(),
																	filingId,
																	internalFileName);

													// The list is rebuilt only when the server response
													// has valid set to true; the local copy and database
													// row of a synchronized file are not touched in this
													// branch.
													if (deleteFile
															.getBoolean("valid")) {
														taskFiles = new ArrayList<FileBPMS>();
														lvTaskFiles
																.setAdapter(null);
														loadTaskFiles();

														TaskFilesAdapter adapter = new TaskFilesAdapter(
																taskFiles,
																view.getContext(),
																getActivity());

														lvTaskFiles
																.setAdapter(adapter);
													}

												} else {

													// Removes both the stored path and the copy named
													// after the entry in bpmsfiles, since the two can
													// differ, before removing the database row.
													File localFile = new File(
															internalFileName);

													if (localFile.exists()) {
														localFile.delete();
													}

													File file = new File(
															Environment
																	.getExternalStorageDirectory()
																	+ "/bpmsfiles/"
																	+ name);

													if (file.exists()) {
														file.delete();
													}

													filingDocumentDBM.delete(
															userId, tenantId,
															filingId, name);

													taskFiles = new ArrayList<FileBPMS>();
													lvTaskFiles.setAdapter(null);
													loadTaskFiles();

													TaskFilesAdapter adapter = new TaskFilesAdapter(
															taskFiles,
															view.getContext(),
															getActivity());
													lvTaskFiles
															.setAdapter(adapter);
												}

											} else {

												File localFile = new File(
														internalFileName);

												if (localFile.exists()) {
													localFile.delete();
												}

												File file = new File(
														Environment
																.getExternalStorageDirectory()
																+ "/bpmsfiles/"
																+ name);

												if (file.exists()) {
													file.delete();
												}

												filingDocumentDBM.delete(userId,
														tenantId, filingId,
														name);

												taskFiles = new ArrayList<FileBPMS>();
												lvTaskFiles.setAdapter(null);
												loadTaskFiles();

												TaskFilesAdapter adapter = new TaskFilesAdapter(
														taskFiles,
														view.getContext(),
														getActivity());
												lvTaskFiles.setAdapter(adapter);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								"Cancelar", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

						alertDialog.show();

						return true;
					}

				});

		Button takePictureButton = (Button) view
				.findViewById(R.id.buttonTakePictureTask);
		takePictureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Defaults to false, so without the saved flag the button opens the standard
				// location selection screen.
				boolean isActiveQuickDocTypeList = activeQuickDocTypeList
						.getBoolean(IS_ACTIVE_QUICK_DOC_TYPE_LIST, false);

				if (isActiveQuickDocTypeList) {

					String quickDocTypeStrArray = sharedpreferences.getString(
							QUICK_DOC_TYPE_LIST, "");
					JSONArray arraySettingsOpt = new JSONArray();
					final JSONObject quickDocTypeById = new JSONObject();

					// An empty stored string leaves arraySettingsOpt empty and the dialog shows no
					// items. A parse error shows a toast and also continues with the empty array.
					if (!quickDocTypeStrArray.equals("")) {
						try {
							arraySettingsOpt = new JSONArray(
									quickDocTypeStrArray);
						} catch (JSONException e) {
							Toast.makeText(
									context,
									"Error recuperando lista rapida de tipos documentales.",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}

					// mapData keeps the ids and names in stored order for display.
					// quickDocTypeById maps each id to its full settings object for lookup when an
					// item is tapped.
					LinkedHashMap<String, String> mapData = new LinkedHashMap<String, String>();

					for (int i = 0; i < arraySettingsOpt.length(); i++) {
						try {
							JSONObject objSettingOpt = (JSONObject) arraySettingsOpt
									.get(i);

							// An entry without id or name throws before either map is written, so
							// the whole entry is skipped.
							mapData.put(objSettingOpt.getString("id"),
									objSettingOpt.getString("name"));
							quickDocTypeById.put(objSettingOpt.getString("id"),
									objSettingOpt);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							v.getContext());

					// Uses the static activity, so the dialog layout depends on onCreateView
					// having run for the current host.
					LayoutInflater inflater = activity.getLayoutInflater();

					final View convertView = inflater.inflate(
							R.layout.custom, null);
					alertDialog.setView(convertView);
					alertDialog.setTitle("Tipos documentales rapidos");

					LinkedHashMapAdapter<String, String> adapter = new LinkedHashMapAdapter<String, String>(
							context, android.R.layout.simple_list_item_1,
							mapData);

					final ListView lvQuickDocType = (ListView) convertView
							.findViewById(R.id.listViewQuickDocTypeList);

					lvQuickDocType.setAdapter(adapter);

					alertDialog.setNeutralButton("Cerrar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

					alertDialog.show();

					lvQuickDocType
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, final View view,
										int position, long id) {

									Intent i = null;
									boolean captureImage = false;
									boolean recodingAudio = false;

									// The id is the text before the first '=' in the item's string
									// form, e.g. 12=Invoice gives 12; this relies on the adapter's
									// items printing as id=name.
									Object itemSelected = lvQuickDocType
											.getItemAtPosition(position);
									String[] arrayItem = itemSelected
											.toString().split("=");

									String quickDocTypeId = arrayItem[0];

									// Both flags start false, so an inactive type or a JSON error
									// still creates the empty file below but starts no activity.
									boolean showFlash = true;
									boolean withColor = true;
									int cameraResolution = 0;
									String shortDocTypeName = "";
									long maxRecorderTime = 0;
									String format = "";

									try {
										JSONObject quickDocTypeData = quickDocTypeById
												.getJSONObject(quickDocTypeId);

										if (quickDocTypeData
												.getBoolean("active")) {

											// The ids are stored as strings in the settings and
											// parsed here; a non-numeric value throws
											// JSONException's parent NumberFormatException, which
											// is not caught by this block.
											idDocumentType = Long
													.parseLong(quickDocTypeData
															.getString("doc_type_inst_id"));
											idLocation = Long
													.parseLong(quickDocTypeData
															.getString("location_id"));
											shortDocTypeName = quickDocTypeData
													.getString("short_name");
											quickListDocTypeName = quickDocTypeData
													.getString("name");

											MultimediaOptions multimediaOptions = new MultimediaOptions();
											multimediaOptions.create();

											JSONObject mediaOption = multimediaOptions
													.getMultimediaOptionById(quickDocTypeData
															.getString("multimedia_option"));

											// Only the value camera selects the photo path; every
											// other media value is treated as audio and read for
											// max_duration and format.
											if (mediaOption.getString("media")
													.equals("camera")) {
												showFlash = mediaOption
														.getBoolean("flash");
												withColor = mediaOption
														.getBoolean("color");
												cameraResolution = mediaOption
														.getInt("resolution");
												format = mediaOption
														.getString("type");
												captureImage = true;

											} else {

												maxRecorderTime = mediaOption
														.getLong("max_duration");
												format = mediaOption
														.getString("format");

												recodingAudio = true;
											}

										} else {
											Toast.makeText(
													context,
													"Tipo documental inactivo.",
													Toast.LENGTH_SHORT).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

									try {
										cal = Calendar.getInstance();
										// Builds a unique name from the short name, the current
										// time in milliseconds and the format, e.g. FAC, 123456
										// and .jpg give bpmsfiles/FAC123456.jpg.
										filePath = Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "bpmsfiles/"
												+ shortDocTypeName
												+ cal.getTimeInMillis()
												+ format;
										// Makes sure an empty file exists at that path before the
										// capture activity runs, replacing any file already there.
										File file = new File(filePath);
										if (!file.exists()) {
											try {
												file.createNewFile();
											} catch (IOException e) {
												e.printStackTrace();
											}
										} else {
											file.delete();
											try {
												file.createNewFile();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										// The capture activities receive the path to write to; the
										// file is read back from the static filePath in
										// onActivityResult under the same request code.
										if (captureImage) {
											i = new Intent(getActivity(),
													AndroidCameraExample.class);
											i.putStringArrayListExtra(
													"arrayInfo", arrayInfo);
											i.putExtra("photoPath", filePath);
											i.putExtra("showFlash", showFlash);
											i.putExtra("withColor", withColor);
											i.putExtra("cameraResolution",
													cameraResolution);
											startActivityForResult(i,
													CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

										} else if (recodingAudio) {
											i = new Intent(getActivity(),
													AudioCapture.class);
											i.putStringArrayListExtra(
													"arrayInfo", arrayInfo);
											i.putExtra("filePath", filePath);
											i.putExtra("maxRecorderTime",
													maxRecorderTime);
											startActivityForResult(i,
													RECODING_AUDIO_ACTIVITY_REQUEST_CODE);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							});

				} else {

					Intent i = new Intent(getActivity(),
							NewFillingSelectLocation.class);
					i.putStringArrayListExtra("arrayInfo",
							arrayInfo);
					i.putExtra("idParent", 0);
					i.putExtra("idTokenInstanceTask", tokenId);
					startActivity(i);

				}

			}

		});

		Button uploadFileButton = (Button) view
				.findViewById(R.id.buttonUploadFileTask);
		uploadFileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isActiveQuickDocType = activeQuickDocTypeList
						.getBoolean(IS_ACTIVE_QUICK_DOC_TYPE_LIST, false);

				if (isActiveQuickDocType) {

					String quickDocTypeStrArray = sharedpreferences.getString(
							QUICK_DOC_TYPE_LIST, "");
					JSONArray arraySettingsOpt = new JSONArray();
					final JSONObject quickDocTypeById = new JSONObject();

					if (!quickDocTypeStrArray.equals("")) {
						try {
							arraySettingsOpt = new JSONArray(
									quickDocTypeStrArray);
						} catch (JSONException e) {
							Toast.makeText(
									context,
									"Error recuperando lista rapida de tipos documentales.",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

					}

					LinkedHashMap<String, String> mapData = new LinkedHashMap<String, String>();

					for (int i = 0; i < arraySettingsOpt.length(); i++) {
						try {
							JSONObject objSettingOpt = (JSONObject) arraySettingsOpt
									.get(i);

							mapData.put(objSettingOpt.getString("id"),
									objSettingOpt.getString("name"));
							quickDocTypeById.put(objSettingOpt.getString("id"),
									objSettingOpt);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							v.getContext());

					LayoutInflater inflater = activity.getLayoutInflater();

					final View convertView = inflater.inflate(
							R.layout.custom, null);
					alertDialog.setView(convertView);
					alertDialog.setTitle("Tipos documentales rapidos");

					LinkedHashMapAdapter<String, String> adapter = new LinkedHashMapAdapter<String, String>(
							context, android.R.layout.simple_list_item_1,
							mapData);

					final ListView lvQuickDocType = (ListView) convertView
							.findViewById(R.id.listViewQuickDocTypeList);

					lvQuickDocType.setAdapter(adapter);

					alertDialog.setNeutralButton("Cerrar",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

					alertDialog.show();

					lvQuickDocType
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, final View view,
										int position, long id) {

									Object itemSelected = lvQuickDocType
											.getItemAtPosition(position);
									String[] arrayItem = itemSelected
											.toString().split("=");

									String quickDocTypeId = arrayItem[0];
									// The picker filter defaults to images and switches to
									// audio/mpeg only when the type's media option is audio.
									String mediaType = "image/*";

									try {
										JSONObject quickDocTypeData = quickDocTypeById
												.getJSONObject(quickDocTypeId);

										if (quickDocTypeData
												.getBoolean("active")) {

											idDocumentType = Long
													.parseLong(quickDocTypeData
															.getString("doc_type_inst_id"));
											idLocation = Long
													.parseLong(quickDocTypeData
															.getString("location_id"));
											quickListDocTypeName = quickDocTypeData
													.getString("name");

											MultimediaOptions multimediaOptions = new MultimediaOptions();
											multimediaOptions.create();

											JSONObject mediaOption = multimediaOptions
													.getMultimediaOptionById(quickDocTypeData
															.getString("multimedia_option"));

											if (mediaOption.getString("media")
													.equals("audio")) {
												mediaType = "audio/mpeg";
											}

										} else {
											// An inactive type resets the id to 0 so the picker
											// below is skipped. A JSON error leaves the id from
											// the previous selection in place.
											idDocumentType = 0;
											Toast.makeText(
													context,
													"Tipo documental inactivo.",
													Toast.LENGTH_SHORT).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

									try {
										if (idDocumentType != 0) {
											Intent intent = new Intent(
													Intent.ACTION_GET_CONTENT);
											intent.setType(mediaType);
											intent.addCategory(Intent.CATEGORY_OPENABLE);

											try {
												// The chooser result returns to onActivityResult
												// under FILE_SELECT_CODE; an
												// ActivityNotFoundException is only printed.
												startActivityForResult(
														Intent.createChooser(
																intent,
																"Seleccione aplicacion"),
														FILE_SELECT_CODE);

											} catch (ActivityNotFoundException ex) {
												ex.printStackTrace();
											}

										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							});

				} else {

					Intent i = new Intent(getActivity(),
							NewFillingSelectLocation.class);
					i.putStringArrayListExtra("arrayInfo",
							arrayInfo);
					i.putExtra("idParent", 0);
					i.putExtra("idTokenInstanceTask", tokenId);
					startActivity(i);

				}

			}

		});

		showMessageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(getActivity(), TaskFileMessage.class);
				// Passes whatever message the last online loadTaskFiles stored, which is empty
				// until then.
				i.putExtra("message", taskFileMessage);
				startActivity(i);

			}

		});

		return view;
	}


	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater ){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.task_file_options, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.updateTaskFiles:
				// Manual refresh: the same rebuild the delete handlers and reloadDocumentList
				// perform.
				taskFiles = new ArrayList<FileBPMS>();
				lvTaskFiles.setAdapter(null);
				loadTaskFiles();

				TaskFilesAdapter adapter = new TaskFilesAdapter(
						taskFiles, view.getContext(),
						getActivity());

				lvTaskFiles.setAdapter(adapter);
				break;

		}
		return super.onOptionsItemSelected(item);
	}


	private void onPdfClick(String fileName, boolean isDownloaded, long size) {

		if (isDownloaded) {
			filingDocumentDBM.insert(dataSaveIntoTable.get(0),
					dataSaveIntoTable.get(1), util.getFormatDate(), fileName,
					"true", size, fileName, dataSaveIntoTable.get(2),
					"application/pdf");
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ "bpmsfiles/" + fileName);
		intent.setDataAndType(Uri.fromFile(file), "application/*");
		startActivity(intent);
	}

	/**
	 * Runs in the PDF task's background thread. The output name comes from the url field, not from
	 * the parameter, and the local URL variable below shadows that field only after the name has
	 * been taken.
	 */
	public void downloadPdfContent(String urlToDownload) {

		String pdfPath = "";

		try {

			int index = url.lastIndexOf("\\");

			if (index != -1) {
				pdfPath = url.substring(index + 1);
			} else {
				File file = new File(url);
				pdfPath = file.getName();
			}

			URL url = new URL(urlToDownload);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();

			// Only an HTTP 200 writes the file, sets bandFindFile and opens it. Any other status
			// or any exception leaves the flag false, so the task shows the not-found toast.
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {

				bandFindFile = true;

				String PATH = Environment.getExternalStorageDirectory() + "/"
						+ "bpmsfiles/";
				File file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, pdfPath);
				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = c.getInputStream();
				// Copies the response in 1024-byte chunks until read returns -1, overwriting any
				// file of the same name.
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();
				c.disconnect();

				System.out.println("--pdf downloaded--ok--" + urlToDownload);
				onPdfClick(pdfPath, true, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FILE_SELECT_CODE) {

			if (resultCode == Activity.RESULT_OK) {

				// generateNewFiling runs before the path is resolved, so a filing is already
				// created, on the server or locally, even when the path later turns out null.
				if (data != null && generateNewFiling()) {

					// The flags value picks how the path is resolved. For 0 it comes from getPath;
					// for any other value it comes from RealPathUtil on every SDK level.
					if (data.getFlags() == 0) {

						// Get the Uri of the selected file
						Uri uri = data.getData();

						try {
							filePath = getPath(view.getContext(), uri);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}

					} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
							&& data.getFlags() != 0) {
						filePath = RealPathUtil.getPath(getActivity(),
								data.getData());
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
							&& data.getFlags() != 0) {
						filePath = RealPathUtil.getPath(getActivity(),
								data.getData());
					}

					// getPath returns null for unsupported schemes or when the content query finds
					// no row; that case shows the cancel toast.
					if (filePath == null) {
						Toast.makeText(view.getContext(), R.string.cancel_load_file,
								Toast.LENGTH_SHORT).show();
						return;
					}

					File file = new File(filePath);
					this.fileSize = file.length();
					// The name sent on upload has spaces replaced by underscores, while the local
					// copy name below is built from the original name with spaces kept.
					this.fileName = file.getName().replace(" ", "_");

					String originalFileName = file.getName();
					// Splits on literal dots; the last part is taken as the extension, e.g.
					// scan.final.pdf gives pdf.
					String[] localFileNameArray = originalFileName.split("\\.");
					String docExtention = localFileNameArray[localFileNameArray.length - 1];

					// A name without a dot gives one part only, so no extension is recognized and
					// nothing is copied.
					if (localFileNameArray.length < 2) {
						Toast.makeText(view.getContext(),
								"No se reconoce extension de archivo.",
								Toast.LENGTH_SHORT).show();
						return;
					}

					// definir nombre de la copia local del archivo
					if (localFileNameArray.length > 2) {
						localFileName = "";
						for (int s = 0; s < localFileNameArray.length; s++) {

							if (localFileNameArray.length - 1 == s) {
								localFileName += docExtention;
							} else {
								localFileName += localFileNameArray[s] + ".";
							}

						}
					} else {
						localFileName = localFileNameArray[0] + "_"
								+ util.getTimeInMilliSeconds() + "."
								+ localFileNameArray[1];
					}

					boolean copyFileFlag = true;
					// getDocumentType returns an empty string for extensions it does not map, and
					// that blocks the copy.
					this.fileType = util.getDocumentType(docExtention);

					if (this.fileType.equals("")) {
						copyFileFlag = false;
					}

					if (copyFileFlag) {
						// setCtx must be called before execute because onPostExecute checks the
						// connection with that context.
						CopyFile copyFile = new CopyFile();
						copyFile.setCtx(view.getContext());
						copyFile.execute();
					} else {
						Toast.makeText(view.getContext(),
								"No se reconoce extension de archivo.",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(view.getContext(), R.string.cancel_load_file,
							Toast.LENGTH_SHORT).show();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(view.getContext(), R.string.cancel_load_file,
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

			if (resultCode == Activity.RESULT_OK) {

				if (generateNewFiling()) {
					// Reads the static filePath set when the capture was started, so the photo is
					// the file that the capture activity wrote.
					File file = new File(filePath);

					this.fileSize = file.length();
					this.fileName = file.getName();
					this.localFileName = file.getName();

					// Records the document as not synchronized under the filing just created,
					// before any upload is attempted.
					filingDocumentDBM.insert(userId, tenantId,
							util.getFormatDate(), "", "false", this.fileSize,
							this.fileName, filingId, "image/jpeg");

					connectivity.isConnectedMobile(context);

					// Uploads right away only when isConnectedFast is true and the connection type
					// string is 10, 15 or 0; otherwise the filing row is marked not synchronized
					// and the file stays local.
					if (connectivity.isConnectedFast(context)
							&& (connectivity.getConnectionType().equals("10")
									|| connectivity.getConnectionType().equals(
											"15") || connectivity
									.getConnectionType().equals("0"))) {

						mobileFileManager.digitalizedFilingFromTask(
								arrayInfo.get(5).toString(),
								arrayInfo.get(6).toString(), arrayInfo.get(7),
								arrayInfo.get(8).toString(), arrayInfo.get(9)
										.toString(), arrayInfo.get(10),
								userId, tenantId, filingId,
								this.fileName, filePath, filingNumber,
								arrayInfo.get(2).toString(), tokenId, 0,
								this);
					} else {

						// Rewrites the stored filing with the sync flag false, keeping its is_new,
						// token_id and data values. The list is rebuilt only when that filing row
						// exists.
						JSONArray filingData = filingDBM.searchItemData(
								userId, tenantId, filingId);

						if (filingData.length() > 0) {

							try {
								JSONObject filing = filingData.getJSONObject(0);
								filingDBM.update(userId, tenantId,
										util.getFormatDate(), filingId,
										"false", filing.getString("is_new"),
										filing.getLong("token_id"), filing.getString("data"));

							} catch (JSONException e) {
								e.printStackTrace();
							}

							taskFiles = new ArrayList<FileBPMS>();
							lvTaskFiles.setAdapter(null);
							loadTaskFiles();

							TaskFilesAdapter adapter = new TaskFilesAdapter(
									taskFiles, view.getContext(),
									getActivity());

							lvTaskFiles.setAdapter(adapter);
						}

						Toast.makeText(view.getContext(),
								"Archivo almacenado localmente.",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(view.getContext(),
							"Error generando nuevo radicado.",
							Toast.LENGTH_SHORT).show();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(view.getContext(),
						R.string.load_document_cancel, Toast.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == RECODING_AUDIO_ACTIVITY_REQUEST_CODE) {

			if (resultCode == Activity.RESULT_OK) {

				if (generateNewFiling()) {
					File file = new File(filePath);

					this.fileSize = file.length();
					this.fileName = file.getName();
					this.localFileName = file.getName();

					// Same flow as a photo, but recorded with the audio/mp3 type and without the
					// isConnectedMobile call.
					filingDocumentDBM.insert(userId, tenantId,
							util.getFormatDate(), "", "false", this.fileSize,
							this.fileName, filingId, "audio/mp3");

					if (connectivity.isConnectedFast(context)
							&& (connectivity.getConnectionType().equals("10")
									|| connectivity.getConnectionType().equals(
											"15") || connectivity
									.getConnectionType().equals("0"))) {

						mobileFileManager.digitalizedFilingFromTask(
								arrayInfo.get(5).toString(),
								arrayInfo.get(6).toString(), arrayInfo.get(7),
								arrayInfo.get(8).toString(), arrayInfo.get(9)
										.toString(), arrayInfo.get(10),
								userId, tenantId, filingId,
								this.fileName, filePath, filingNumber,
								arrayInfo.get(2).toString(), tokenId, 0,
								this);
					} else {

						JSONArray filingData = filingDBM.searchItemData(
								userId, tenantId, filingId);

						if (filingData.length() > 0) {

							try {
								JSONObject filing = filingData.getJSONObject(0);
								filingDBM.update(userId, tenantId,
										util.getFormatDate(), filingId,
										"false", filing.getString("is_new"),
										filing.getLong("token_id"), filing.getString("data"));

							} catch (JSONException e) {
								e.printStackTrace();
							}

							taskFiles = new ArrayList<FileBPMS>();
							lvTaskFiles.setAdapter(null);
							loadTaskFiles();

							TaskFilesAdapter adapter = new TaskFilesAdapter(
									taskFiles, view.getContext(),
									getActivity());

							lvTaskFiles.setAdapter(adapter);
						}

						Toast.makeText(view.getContext(),
								"Audio guardado localmente.", Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(view.getContext(),
							"Error generando nuevo radicado.",
							Toast.LENGTH_SHORT).show();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(view.getContext(),
						R.string.load_document_cancel, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Public form of the list rebuild performed inline by the menu and delete handlers; it needs
	 * the view created in onCreateView.
	 */
	public void reloadDocumentList() {
		taskFiles = new ArrayList<FileBPMS>();
		lvTaskFiles.setAdapter(null);
		loadTaskFiles();

		TaskFilesAdapter adapter = new TaskFilesAdapter(taskFiles,
				view.getContext(), getActivity());

		lvTaskFiles.setAdapter(adapter);
	}

	/**
	 * Resolves a picker URI to a file path. For content URIs it queries the _data column and
	 * returns the first row's value; for file URIs it returns the URI path. Any other scheme, an
	 * empty result or a query exception returns null.
	 */
	public static String getPath(Context context, Uri uri)
			throws URISyntaxException {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = {"_data"};
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(uri, projection,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					String path = cursor.getString(column_index);
					cursor.close();
					return path;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Copies the picked file into bpmsfiles under localFileName, then records it and either
	 * uploads it or marks the filing for later synchronization.
	 */
	private class CopyFile extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Created with the fragment's activity when the task is constructed, so the task must be
		 * created while the fragment is attached.
		 */
		ProgressDialog progDailog = new ProgressDialog(getActivity());
		Context ctx = null;
		String localFilePath = "";

		public void setCtx(Context cntx) {
			this.ctx = cntx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progDailog.setMessage("Copiando archivo para carga.");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			File sourceLocation = new File(filePath);
			File bpmsFolder = new File(
					Environment.getExternalStorageDirectory() + File.separator
							+ "bpmsfiles/");
			// The copy goes to bpmsfiles/localFileName, which is where
			// seachUnsyncronizedImagesByTokenId later expects unsynchronized files by name.
			localFilePath = Environment.getExternalStorageDirectory()
					+ File.separator + "bpmsfiles/" + localFileName;
			File targetLocation = new File(localFilePath);

			try {

				// mkdir creates only the last folder, which is enough because external storage
				// itself already exists.
				if (!bpmsFolder.exists()) {
					bpmsFolder.mkdir();
				}

				InputStream in = new FileInputStream(sourceLocation);
				OutputStream out = new FileOutputStream(targetLocation);

				// Copy the bits from input stream to output stream
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks. Any exception, such as an unreadable source, makes
				// the task return false, and onPostExecute then shows the error toast.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

				return true;

			} catch (Exception e) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			progDailog.dismiss();

			// Runs on the UI thread after the copy. The document is recorded as not synchronized
			// under localFileName first, so an offline upload can find it later.
			if (result) {
				// Almacenar cargue del archivo offline.
				filingDocumentDBM.insert(userId, tenantId,
						util.getFormatDate(), "", "false", fileSize,
						localFileName, filingId, fileType);

				if (util.validateConection(ctx)) {

					MobileFileManager mobileFileManager = new MobileFileManager();

					// The upload is given the underscore name and the original source path, not
					// the local copy.
					mobileFileManager
							.digitalizedFilingFromTask(arrayInfo.get(5)
									.toString(), arrayInfo.get(6).toString(),
									arrayInfo.get(7),
									arrayInfo.get(8).toString(), arrayInfo
											.get(9).toString(),
									arrayInfo.get(10), userId, tenantId,
									filingId, fileName, filePath, filingNumber,
									arrayInfo.get(2).toString(), tokenId, 0,
									_taskFilesFragment);

				} else {

					JSONArray filingData = filingDBM.searchItemData(userId,
							tenantId, filingId);

					if (filingData.length() > 0) {

						try {
							JSONObject filing = filingData.getJSONObject(0);
							// Unlike the capture branches, this update stores the fragment's
							// tokenId instead of the token_id read back from the row.
							filingDBM.update(userId, tenantId,
									util.getFormatDate(), filingId, "false",
									filing.getString("is_new"), tokenId,
									filing.getString("data"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Toast.makeText(view.getContext(),
							"Archivo almacenado localmente.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(view.getContext(), "Error cargando archivo.",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Fills taskFiles for the current token. Online, it fetches the server list, caches the raw
	 * response text per user, tenant and token, and reads the task message. Offline, it rebuilds
	 * the list from that cache. Either way, unsynchronized local documents are appended.
	 */
	private void loadTaskFiles() {

		JSONArray jsonTaskFiles = new JSONArray();

		try {

			if (util.validateConection(context)) {
				jsonTaskFiles = HttpHandler.httpGetTaskFilesByToken(arrayInfo
						.get(2).toString(), arrayInfo.get(5).toString(),
						arrayInfo.get(6).toString(), arrayInfo.get(7)
								.toString(), tenantId, tokenId);

				// An empty server list is not cached, so the previous cache is kept for offline
				// use.
				if (jsonTaskFiles.length() > 0) {

					JSONArray result = documentListDBM.searchItemByToken(
							userId, tenantId, tokenId);

					if (result.length() > 0) {

						// Updates the cached row when one exists for this token and inserts one
						// otherwise, so each token has at most one cached row from this method.
						documentListDBM.update(userId, tenantId,
								util.getFormatDate(),
								HttpHandler.getStringDataTaskFiles(), 0,
								tokenId);

					} else {

						documentListDBM.insert(userId, tenantId,
								util.getFormatDate(),
								HttpHandler.getStringDataTaskFiles(), 0,
								tokenId);

					}

				}

				jsonTaskFiles = seachUnsyncronizedImagesByTokenId(userId,
						tenantId, context, jsonTaskFiles);

				taskFileMessage = HttpHandler.getStringTaskFileMessage();

				if (taskFileMessage.equals("")) {
					showMessageButton.setBackgroundResource(R.drawable.info_off);
				} else {
					showMessageButton.setBackgroundResource(R.drawable.info_on);
				}

			} else {

				// conectar a base de datos del celular

				JSONArray itemJsonArray = documentListDBM.searchItemDataByToken(
						userId, tenantId, tokenId);

				if (itemJsonArray.length() > 0) {

					JSONObject dataFromDB = itemJsonArray.getJSONObject(0);

					// If the cached text cannot be converted, the list stays empty and the
					// unsynchronized documents are not added either. With no cached row at all,
					// only the unsynchronized documents are shown.
					if (util.stringToJSONArray(dataFromDB.getString("data"), 7) != null) {
						jsonTaskFiles = util.stringToJSONArray(
								dataFromDB.getString("data"), 7);
						jsonTaskFiles = seachUnsyncronizedImagesByTokenId(
								userId, tenantId, context, jsonTaskFiles);
					}

				} else {
					jsonTaskFiles = seachUnsyncronizedImagesByTokenId(userId,
							tenantId, context, jsonTaskFiles);
				}

			}

			// An exception on any row stops the loop, and the rows added so far remain in
			// taskFiles.
			for (int s = 0; s < jsonTaskFiles.length(); s++) {

				JSONObject taskFileData = jsonTaskFiles.getJSONObject(s);

				// getString returns the text null for a JSON null, so rows without a name are
				// skipped.
				if (!taskFileData.getString("name").equals("null")) {
					boolean isSynchronized = false;

					// Only rows carrying token_id count as synchronized; the local rows built by
					// seachUnsyncronizedImagesByTokenId never have it.
					if (taskFileData.has("token_id")) {
						isSynchronized = true;
					}

					FileBPMS taskFile = new FileBPMS(taskFileData.getLong("id"),
							taskFileData.getString("name"),
							taskFileData.getLong("filing_number_id"),
							taskFileData.getString("type"),
							taskFileData.getString("path"), isSynchronized);
					taskFiles.add(taskFile);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends a row to the given array for each unsynchronized document of each offline filing of
	 * the current token, then returns that same array. Rows get id 0, the document's name, filing
	 * and type, and a path in bpmsfiles.
	 */
	public JSONArray seachUnsyncronizedImagesByTokenId(long userId,
			long tenantId, Context ctx, JSONArray DocumentList)
			throws JSONException {

		// Filters by the tokenId field rather than by any parameter, and reads each filing's
		// bpms_id to find its documents.
		JSONArray unSyncFillingsByToken = filingDBM.searchItemsOfflineByToken(
				userId, tenantId, tokenId);
		for (int k = 0; k < unSyncFillingsByToken.length(); k++) {
			long unSyncFillingsByTokenId = unSyncFillingsByToken
					.getJSONObject(k).getLong("bpms_id");
			JSONArray documentResult = filingDocumentDBM
					.searchItemUnsyncronizedByFiling(userId, tenantId,
							unSyncFillingsByTokenId);
			for (int h = 0; h < documentResult.length(); h++) {
				JSONObject unsyncronizedDocument = new JSONObject();
				unsyncronizedDocument.accumulate("id", 0);
				unsyncronizedDocument.accumulate("name", documentResult
						.getJSONObject(h).getString("name"));
				unsyncronizedDocument.accumulate("filing_number_id",
						documentResult.getJSONObject(h).getString("filing_id"));
				unsyncronizedDocument.accumulate("type", documentResult
						.getJSONObject(h).getString("type"));
				unsyncronizedDocument.accumulate(
						"path",
						Environment.getExternalStorageDirectory()
								+ File.separator
								+ "bpmsfiles/"
								+ documentResult.getJSONObject(h).getString(
										"name"));
				DocumentList.put(unsyncronizedDocument);
			}
		}
		return DocumentList;
	}

	/**
	 * Static entry that asks the server for a new filing with the given type and location, stores
	 * its id and number in the static fields and starts the system camera. The camera writes to a
	 * new PHO_<millis>.jpg path held in filePath; a null server response starts nothing.
	 */
	public static void list(Context contextChild, View view,
			long idDocumentType, long idLocation) {

		try {

			JSONObject jsonFillings = HttpHandler.httpGetNewDocumentIndex(
					tenantId, userId, arrayInfo.get(2).toString(), arrayInfo
							.get(5).toString(), arrayInfo.get(6).toString(),
					arrayInfo.get(7).toString(), idLocation, idDocumentType, 0,
					tokenId);

			if (jsonFillings != null) {
				filingId = jsonFillings.getLong("id");
				filingNumber = jsonFillings.getString("filing_id_number");

				cal = Calendar.getInstance();
				filePath = Environment.getExternalStorageDirectory()
						+ File.separator + "bpmsfiles/" + "PHO_"
						+ cal.getTimeInMillis() + ".jpg";
				File file = new File(filePath);
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					file.delete();
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Uri capturedImageUri = Uri.fromFile(file);

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
				// Started through the static activity with the capture request code, so the result
				// is delivered to that activity rather than directly to this fragment.
				activity.startActivityForResult(intent,
						CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the filing that new documents attach to and stores it in filingDBM. Online, it uses
	 * the server response; offline, it builds a placeholder whose id is the current time in
	 * milliseconds. Returns false when any step throws, e.g. when the server response is null.
	 */
	public Boolean generateNewFiling() {

		JSONObject jsonFilling = new JSONObject();

		try {

			if (util.validateConection(context)) {

				jsonFilling = HttpHandler.httpGetNewDocumentIndex(tenantId,
						userId, arrayInfo.get(2).toString(),
						arrayInfo.get(5).toString(), arrayInfo.get(6)
								.toString(), arrayInfo.get(7).toString(),
						idLocation, idDocumentType, 0, tokenId);

				// A server filing is stored with the flags true and false, the reverse of the
				// offline placeholder below, and with the raw response text from
				// HttpHandler.getStringData.
				filingDBM.insert(userId, tenantId, util.getFormatDate(),
						Long.parseLong(jsonFilling.get("id").toString()),
						"true", "false", tokenId,
						HttpHandler.getStringData());

			} else {

				String filingDate = util.getFormatDate();
				filingId = util.getTimeInMilliSeconds();
				filingNumber = "0000000-0000000-0000000";
				String docTypeName = quickListDocTypeName;

				jsonFilling.accumulate("physicalLocation_id", idLocation);
				jsonFilling.accumulate("doc_type_id", idDocumentType);
				jsonFilling.accumulate("parent_id", 0);
				jsonFilling.accumulate("filing_name", docTypeName);
				jsonFilling.accumulate("documentalTypeInstance_id",
						idDocumentType);
				jsonFilling.accumulate("filing_date", filingDate);
				jsonFilling.accumulate("filing_id_number", filingNumber);
				jsonFilling.accumulate("fomr_document_id", -1);
				jsonFilling.accumulate("id", filingId);
				jsonFilling.accumulate("location_name", "");
				jsonFilling.accumulate("doc_type_name", docTypeName);
				jsonFilling.accumulate("state", 0);

				// Wraps the placeholder in the same shape as a server response:
				// array_document_index, an empty array_filings_and_documents, an error text and
				// valid set to true.
				JSONObject provisionalData = new JSONObject();
				provisionalData.accumulate("array_document_index", jsonFilling);
				provisionalData.accumulate("array_filings_and_documents",
						new JSONArray());
				provisionalData.accumulate("error",
						"No se produjo ningun error");
				provisionalData.accumulate("valid", true);

				filingDBM.insert(userId, tenantId, filingDate, filingId,
						"false", "true", tokenId, provisionalData.toString());
			}

			// Both branches end here, so filingId and filingNumber always come from the object
			// stored in this call.
			filingId = jsonFilling.getLong("id");
			filingNumber = jsonFilling.getString("filing_id_number");

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Downloads the tapped PDF in the background behind a cancelable spinner, then reports a
	 * missing file from bandFindFile.
	 */
	private class MiTareaAsincronaDialogaaPdf extends
			AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(getActivity());
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("Cargando pdf...");
			pDialog.setCancelable(true);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task, so onCancelled shows the cancel
					// toast and onPostExecute does not run.
					MiTareaAsincronaDialogaaPdf.this.cancel(true);

				}
			});
			pDialog.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			downloadPdfContent(url);

			// Always true; success or failure of the download is signalled only through
			// bandFindFile.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				pDialog.dismiss();
				if (!bandFindFile) {
					Toast t = Toast.makeText(getActivity(),
							"No se encontro archivo", Toast.LENGTH_LONG);
					t.show();
				}

				bandFindFile = false;

			}

		}

		@Override
		protected void onCancelled() {

			Toast.makeText(getActivity(), R.string.cancel_load_file,
					Toast.LENGTH_SHORT).show();

		}
	}
}
