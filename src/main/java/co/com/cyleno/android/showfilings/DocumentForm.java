/*
 * Shows one filing's document form as Android widgets and saves what the user enters, either to
 * the server or into local tables that a later synchronisation sends. onCreate takes the form
 * structure from the server when connected, otherwise from the stored form row of the filing or
 * from a preloaded form of the document type, then lays out each named step's variables through
 * DocumentFormLoad, filled from saved data when the form is not new. The save button reads every
 * widget back by its variable id and uses compareData and validateVersioning to build matching
 * lists of old and new values. saveDataFormDocument then posts those lists or merges them into the
 * stored data with addNewEntries and addPending, and returns to ShowFilling. The field result, the
 * stored row for the filing, decides most branches, so onCreate must fill it before any save.
 */
package co.com.cyleno.android.showfilings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.com.cyleno.android.database.DocTypeFormDBM;
import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.android.utils.formElements.BPMSEditText;
import co.com.cyleno.android.utils.formElements.BPMSMoneyInput;
import co.com.cyleno.android.utils.formElements.BPMSSpinner;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all loaded state in fields, because the save button's listener and saveDataFormDocument
 * run after onCreate and read what it loaded.
 */
public class DocumentForm extends Activity {

	/**
	 * Database helpers for the stored form rows, the preloaded forms of each document type and the
	 * filings. onCreate creates all three before any query.
	 */
	FormDBM formDBM;
	DocTypeFormDBM docTypeFormDBM;
	FilingDBM filingDBM;
	Utils util;
	/**
	 * Session values from the calling screen. Index 0 is parsed as the user id and index 1 as the
	 * tenant id, and entries 2, 5, 6 and 7 are passed unchanged to every HttpHandler request.
	 */
	ArrayList<String> arrayInfo = null;
	long idDocumentType = 0;
	/**
	 * Id of the document form. The value -1 marks a form not yet filled: it selects the blank
	 * layout in onCreate and the new-form branch of the save button. onCreate replaces it with the
	 * structure's id when the stored row has bpms_id -1.
	 */
	long idDocumentForm = 0;
	long radicId = 0;
	String radicName = "";
	/**
	 * Variables of every laid-out step, in display order. The save button walks this array to find
	 * each widget and read its value back.
	 */
	JSONArray arrayVariables = new JSONArray();
	LinearLayout linearPadre = null;
	Long tenantId = 0l, userId = 0l;
	/**
	 * Id read from the form structure. It is the id passed to saveDataFormDocument when a new form
	 * is saved.
	 */
	Long formId = 0l;
	/**
	 * Saved entries of the form data, each carrying id, data, idVariableInTable and name. It is
	 * set only on the path where the form is not new, and compareData and validateVersioning both
	 * read it.
	 */
	JSONArray arrayDataFormDocument = null;
	/**
	 * Builds the widgets into linearPadre. It also keeps the value/label pairs of select and
	 * multiple variables that the save button reads.
	 */
	DocumentFormLoad formLoad = null;
	/**
	 * Raw JSON text of the structure and of the data. Every save writes both into the local form
	 * row.
	 */
	String formStructure = "";
	String formData = "";
	/**
	 * Local form rows for this filing. An empty array means the filing has no stored form, which
	 * sends saveDataFormDocument to its insert branches.
	 */
	JSONArray result = new JSONArray();
	
	/**
	 * Passed to formLoad.LabelLoad along with each label variable.
	 */
	HashMap<String,String> labelXvariableNames = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_form);
		
		formDBM = new FormDBM(this);
		docTypeFormDBM = new DocTypeFormDBM(this);
		filingDBM = new FilingDBM(this);
		util=new Utils();
		
		Bundle extras = getIntent().getExtras();
		
		arrayInfo =  extras.getStringArrayList("arrayInfo");
		// These parses sit outside the try below, so a non-numeric id in arrayInfo stops onCreate
		// with an exception.
		tenantId = Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));
		
		idDocumentType = extras.getLong("documentTypeId");
		idDocumentForm = extras.getLong("idDocumentForm");
		radicId = extras.getLong("idFilling");
		radicName = extras.getString("nameFiling");
		
		// All form widgets are added to this container in order: form title, form description,
		// then each step's header followed by its variables.
		linearPadre = (LinearLayout) this.findViewById(R.id.LinearLayoutContentFormFilling);
		linearPadre.setOrientation(LinearLayout.VERTICAL);
		
		// Any exception while loading or laying out is caught at the end of this block, which
		// leaves the form built only up to that point. The save button is still wired afterwards.
		try {
			JSONObject jsonFormDocument = new JSONObject();
			// Stored rows are looked up by filing id. Whether a row exists picks where both the
			// structure and the data come from.
			this.result=this.formDBM.searchItemStructure(userId, tenantId,radicId);
			
			//Validamos si ya esta almacenado el formulario localmente
			if(this.result.length() > 0){
				//Validamos si existe conexion a internet
				if(this.util.validateConection(this)){
					jsonFormDocument = HttpHandler.httpGetDocumentForm(tenantId, userId,arrayInfo.get(2).toString(),arrayInfo.get(5).toString(),arrayInfo.get(6).toString(),arrayInfo.get(7).toString(),idDocumentType,idDocumentForm);
					// The raw response text is read right after the request, before any other
					// HttpHandler call, so it belongs to this structure.
					this.formStructure = HttpHandler.getStringData();
				}else{
					// Offline, the structure comes from the text kept in the stored row's
					// "structure" column.
					JSONObject jsonForm = this.result.getJSONObject(0);
					jsonFormDocument = new JSONObject(jsonForm.getString("structure"));
					this.formStructure = jsonFormDocument.toString();
					//Obtenemos identificador del formulario de documento en caso de ser nuevo
					if(jsonForm.getInt("bpms_id") == -1){
						// A stored row with bpms_id -1 holds a form first saved while new. Taking
						// the structure's id here moves idDocumentForm off -1, so the form is laid
						// out with its stored values.
						idDocumentForm = jsonFormDocument.getLong("id");
					}
				}		
				
			//Sino esta almacenado...
			}else{
				//Validamos si existe conexion a internet
				if(this.util.validateConection(this)){
					jsonFormDocument = HttpHandler.httpGetDocumentForm(tenantId, userId,arrayInfo.get(2).toString(),arrayInfo.get(5).toString(),arrayInfo.get(6).toString(),arrayInfo.get(7).toString(),idDocumentType,idDocumentForm);
					this.formStructure = HttpHandler.getStringData();
					
				}else{
					//Validamos si existe en formularios de documentos precargados
					JSONArray resultFormDocType = this.docTypeFormDBM.searchItemStructure(userId, tenantId, idDocumentType);
					if(resultFormDocType.length()>0){
						JSONObject jsonFormDocType = resultFormDocType.getJSONObject(0);
						jsonFormDocument = new JSONObject(jsonFormDocType.getString("structure"));
						this.formStructure = jsonFormDocument.toString();
					}else{
						// The dialog does not stop this method. jsonFormDocument stays an empty
						// object, so getLong("id") below throws, the catch ends the layout, and
						// the dialog's button finishes the activity.
						new AlertDialog.Builder(this)
						.setTitle(R.string.popus_title)
						.setMessage("No se encontro formulario precargado.")
				        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {
				        	//Regresar atras
				        	finish();
				        }}).create().show();//.create() is needed to generate and show actual dialog
					}
				}	
			}
			
			// The form variables are reset and DocumentFormLoad is created only after the
			// structure has been read successfully.
			formId =jsonFormDocument.getLong("id");
			// The form variables HttpHandler keeps across screens are reset on each load, so the
			// widgets of a form left earlier take no part in this one's inquiries.
			HttpHandler.formVariables.reset();
			formLoad = new DocumentFormLoad(linearPadre);
			
			TextView tvFormName = new TextView(this);
			tvFormName.setText(jsonFormDocument.getString("name"));
			tvFormName.setGravity(Gravity.CENTER_HORIZONTAL);
			tvFormName.setTextSize(30);
			linearPadre.addView(tvFormName);
			
			TextView tvFormDesc = new TextView(this);
			tvFormDesc.setText(jsonFormDocument.getString("description"));
			tvFormDesc.setTextSize(15);
			linearPadre.addView(tvFormDesc);
			
			// Each step holds a name and a "variables" object that wraps the variable list.
			JSONArray arraySteps = jsonFormDocument.getJSONArray("array_step_form_document");
			
			//Pasos
			for(int i=0; i<arraySteps.length(); i++){
				
				JSONObject jsonSteps = arraySteps.getJSONObject(i);
				// Steps whose name is the text "null" are skipped along with their variables.
				// Those variables never reach arrayVariables, so the save button never reads them.
				if(!jsonSteps.getString("name").equals("null")){
					TextView tvStepName = new TextView(this);
					tvStepName.setText(jsonSteps.getString("name"));
					tvStepName.setTextSize(25);
					tvStepName.setGravity(Gravity.CENTER_HORIZONTAL);
					tvStepName.setBackgroundColor(Color.rgb(0, 0, 0));
					tvStepName.setTextColor(Color.rgb(255, 255, 255));
					linearPadre.addView(tvStepName);
					
					//Descripcion
					TextView tvStepDesc = new TextView(this);
					// An empty view at text size 1 on a black background draws a thin black strip
					// under the step header.
					tvStepDesc.setText("");
					tvStepDesc.setTextSize(1);
					tvStepDesc.setBackgroundColor(Color.rgb(0, 0, 0));
					tvStepDesc.setTextColor(Color.rgb(255, 255, 255));
					linearPadre.addView(tvStepDesc);
					
					//Variable
					JSONObject jsonVariables = jsonSteps.getJSONObject("variables");
					// The step's variables are built below and then added to arrayVariables, which
					// the save button walks, so it holds the variables of every step with a name.
					JSONArray stepVariables = jsonVariables.getJSONArray("array_variable_form_document");

					//Variables cargadas
					if(idDocumentForm != -1){
						
						JSONObject jsonDataFormDocument = new JSONObject();
						
						// After the first step has inserted a stored row, later steps also take
						// this branch.
						if(this.result.length() > 0){
							JSONObject jsonResult = this.result.getJSONObject(0);
							//Validamos si existe conexion a internet y sincronizacion
							if(this.util.validateConection(this) && jsonResult.getBoolean("is_syncronized")){
								jsonDataFormDocument = HttpHandler.httpGetDataDocumentForm(tenantId, userId,arrayInfo.get(2).toString(),arrayInfo.get(5).toString(),arrayInfo.get(6).toString(),arrayInfo.get(7).toString(),idDocumentType, radicId);
								this.formData = HttpHandler.getStringData();
							}else{
								// Offline or unsynchronised: the data text of the stored row is
								// used, which holds the values saved locally.
								jsonDataFormDocument = new JSONObject(jsonResult.getString("data"));
								this.formData = jsonDataFormDocument.toString();
							}							
						}else{
							//Validamos si existe conexion a internet
							if(this.util.validateConection(this)){
								// With no stored row the server data is fetched, and structure and
								// data are stored as a new local row. result is then reread so
								// saveDataFormDocument finds the row and updates it rather than
								// inserting again.
								jsonDataFormDocument = HttpHandler.httpGetDataDocumentForm(tenantId, userId,arrayInfo.get(2).toString(),arrayInfo.get(5).toString(),arrayInfo.get(6).toString(),arrayInfo.get(7).toString(),idDocumentType, radicId);
								this.formData = HttpHandler.getStringData();
								//Guardamos variables
								if(this.result.length()== 0){
									this.formDBM.insert(userId, tenantId, this.util.getFormatDate(), idDocumentForm, "true", radicId,0,0, "", "", this.formStructure, this.formData, idDocumentType, "false");
									this.result = this.formDBM.searchItemStructure(userId, tenantId, radicId);
								}
							}else{
								//Mostrar un mensage
								new AlertDialog.Builder(this)
								.setTitle(R.string.popus_title)
								.setMessage("No se encontraron variables almacenadas localmente.")
						        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {public void onClick(DialogInterface arg0, int arg1) {
						        	//Regresar atras
						        	finish();
						        }}).create().show();//.create() is needed to generate and show actual dialog
							}
						}
						
						// The saved values sit under "data". For example, an entry {id:12,
						// data:"abc", idVariableInTable:40, name:"x"} fills the widget of variable
						// 12.
						arrayDataFormDocument = jsonDataFormDocument.getJSONArray("data");
						
						//Variables
						for(int j=0 ; j < stepVariables.length(); j ++){
							// Stays true until a saved entry matches this variable. Without a
							// match, a blank widget of the same type is created after the loop.
							boolean emptyElement = true;
							JSONObject jsonVariable = stepVariables.getJSONObject(j);
							//Validacion de los tipos de componentes aplicados para cada pregunta
							switch (jsonVariable.getInt("dataType")) {
								/*Label*/
								case 1:
									TextView tvLabel = new TextView(this);
									// Labels take no saved value and are laid out the same way in
									// both modes.
									formLoad.LabelLoad(jsonVariable, tvLabel,this.labelXvariableNames);
									break;
								/*Text*/
								case 2:
									//Validar si existe el formulario previamente lleno
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("id").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){	
											EditText etInput = new EditText(this);
											formLoad.DataInputLoad(jsonVariable, etInput, jsonData.getString("data"));
											emptyElement = false;
										}
									}
									//Estaba Vacio
									if(emptyElement){
										// The blank text field is a BPMSEditText, while a filled
										// one is a plain EditText.
										BPMSEditText etInput = new BPMSEditText(this);
										formLoad.InputLoad(jsonVariable, etInput);
									}
									break;
								/*Text Multiline*/
								case 3:
									//Validar si existe el formulario previamente lleno
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("id").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){	
											EditText etInput = new EditText(this);
											formLoad.DataTextMultilineLoad(jsonVariable, etInput, jsonData.getString("data"));
											emptyElement = false;
										}
									}
									//Estaba Vacio
									if(emptyElement){
										EditText etMultilineText = new EditText(this);
										formLoad.textMultilineLoad(jsonVariable, etMultilineText);
									}
									break;
								/*Select*/
								case 4:		
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										// Select, multiple and radio types skip entries whose data
										// is the text "null". Without a matching saved entry an
										// empty control is created, as for the text types.
										if(!jsonData.get("data").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){		
											Spinner spSelect = new Spinner(this);
											formLoad.DataSelect(jsonVariable, spSelect, jsonData.getString("data"), this);
											emptyElement = false;
										}
									}
									if(emptyElement){
										// Blank selects use BPMSSpinner, while filled ones use a
										// plain Spinner through DataSelect.
										BPMSSpinner spSelect = new BPMSSpinner(this);
										formLoad.Select(jsonVariable, spSelect, this);
									}
									break;
								/*Is Multiple*/
								case 5:
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("data").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){		
											ListView lvCheckBox = new ListView(this);
											// The saved text holds the chosen values; DataCheckBox
											// takes it as given to mark the list.
											formLoad.DataCheckBox(jsonVariable, lvCheckBox,  jsonData.getString("data"), this);
											emptyElement = false;
										}
									}
									if(emptyElement){
										ListView lvCheckBox = new ListView(this);
										formLoad.CheckBox(jsonVariable, lvCheckBox, this);
									}
									break;
								/*Radio Button*/
								case 6:
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("data").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){		
											RadioGroup grRadioButons = new RadioGroup(this);
											// The saved text is passed to DataRadioGroup, which
											// receives the activity as well.
											formLoad.DataRadioGroup(jsonVariable, grRadioButons, jsonData.getString("data"), this);
											emptyElement = false;
										}
									}
									if(emptyElement){
										RadioGroup grRadioButons = new RadioGroup(this);
										formLoad.RadioGroup(jsonVariable, grRadioButons, this);
									}
									break;
									/*Date*/
								case 8:
									//Validar si existe el formulario previamente lleno
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("id").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){	
											EditText etInput = new EditText(this);
											// Dates follow the text pattern: a saved entry matched
											// by long id fills the field, otherwise DateInput
											// builds a blank one.
											formLoad.DataDateLoad(jsonVariable, etInput, jsonData.getString("data"));
											emptyElement = false;
										}
									}
									//Estaba Vacio
									if(emptyElement){
										EditText etDateInput = new EditText(this);
										formLoad.DateInput(jsonVariable, etDateInput);
									}
									break;
								/*Money*/
								case 9:
									//Validar si existe el formulario previamente lleno
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("id").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){	
											BPMSEditText etInput = new BPMSEditText(this);
											// A saved money value is shown in a BPMSEditText
											// through DataMoneyInput, while a blank money field is
											// a BPMSMoneyInput.
											formLoad.DataMoneyInput(jsonVariable, etInput, jsonData.getString("data"));
											emptyElement = false;
										}
									}
									//Estaba Vacio
									if(emptyElement){
										BPMSMoneyInput etDateInput = new BPMSMoneyInput(this);
										formLoad.MoneyInput(jsonVariable, etDateInput);
									}
									break;
								/*Number*/
								case 11:
									//Validar si existe el formulario previamente lleno
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("id").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){	
											EditText etInput = new EditText(this);
											// Numbers and phones below follow the same matching as
											// text, each with its own DocumentFormLoad method for
											// the filled and the blank case.
											formLoad.DataNumberInput(jsonVariable, etInput, jsonData.getString("data"));
											emptyElement = false;
										}
									}
									//Estaba Vacio
									if(emptyElement){
										EditText etNumberInput = new EditText(this);
										formLoad.NumberInput(jsonVariable, etNumberInput);
									}
									break;
								/*Phone*/
								case 13:
									//Validar si existe el formulario previamente lleno
									for(int k=0; k<arrayDataFormDocument.length();k++){
										JSONObject jsonData = arrayDataFormDocument.getJSONObject(k);
										if(!jsonData.get("id").equals("null") && jsonVariable.getLong("id") == jsonData.getLong("id")){	
											EditText etInput = new EditText(this);
											formLoad.DataPhoneInput(jsonVariable, etInput, jsonData.getString("data"));
											emptyElement = false;
										}
									}
									//Estaba Vacio
									if(emptyElement){
										EditText etPhoneInput = new EditText(this);
										formLoad.PhoneInput(jsonVariable, etPhoneInput);
									}
									break;
								// Unknown types add no widget, yet they are still appended to
								// arrayVariables below.
								default:
									break;
							}
						}
					}else{
						/**
						 * Creacion de nuevo formulario
						 */
						
						//Variables
						for(int j=0 ; j < stepVariables.length(); j ++){
							JSONObject jsonVariable = stepVariables.getJSONObject(j);
							//Validacion de los tipos de componentes aplicados para cada pregunta
							switch (jsonVariable.getInt("dataType")) {
								/*Label*/
								case 1:
									TextView tvLabel = new TextView(this);
									formLoad.LabelLoad(jsonVariable, tvLabel,this.labelXvariableNames);
									break;
								/*Text*/
								case 2:
									BPMSEditText etInput = new BPMSEditText(this);
									formLoad.InputLoad(jsonVariable, etInput);
									break;
								/*Text Multiline*/
								case 3:
									EditText etMultilineText = new EditText(this);
									formLoad.textMultilineLoad(jsonVariable, etMultilineText);
									break;
								/*Select*/
								case 4:
									BPMSSpinner spSelect = new BPMSSpinner(this);
									formLoad.Select(jsonVariable, spSelect, this);
									break;
								/*Is Multiple*/
								case 5:
									ListView lvCheckBox = new ListView(this);
									formLoad.CheckBox(jsonVariable, lvCheckBox, this);
									break;
								/*Radio Button*/
								case 6:
									RadioGroup grRadioButons = new RadioGroup(this);
									formLoad.RadioGroup(jsonVariable, grRadioButons, this);
									break;
								/*Date*/
								case 8:
									EditText etDateInput = new EditText(this);
									formLoad.DateInput(jsonVariable, etDateInput);
									break;
								/*Money*/
								case 9:
									BPMSMoneyInput etMoneyInput = new BPMSMoneyInput(this);
									formLoad.MoneyInput(jsonVariable, etMoneyInput);
									break;
								/*Number*/
								case 11:
									EditText etNumberInput = new EditText(this);
									formLoad.NumberInput(jsonVariable, etNumberInput);
									break;
								/*Phone*/
								case 13:
									EditText etPhoneInput = new EditText(this);
									formLoad.PhoneInput(jsonVariable, etPhoneInput);
									break;
								default:
									break;
							}
						
						}
					}
					// Runs in both modes, after the step's widgets exist. Each variable joins
					// arrayVariables in the order it appears on screen.
					for(int j=0 ; j < stepVariables.length(); j ++)
						arrayVariables.put(stepVariables.get(j));
				}
			}
		}catch (Exception e) {e.printStackTrace();}
		
		//Boton para salvar radicacion
		Button buttonSaveForm = (Button) this.findViewById(R.id.buttonSaveForm);	
		// Reads every widget back when the form is saved. Each widget is found with findViewById
		// using the variable's id, which relies on DocumentFormLoad having given each widget that
		// id.
		buttonSaveForm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				//VARIABLES ALMACENANDO DATOS (ARRAYS A ENVIAR AL WS)
				if(idDocumentForm != -1){
					
					// Set when at least one variable changed. While it stays false nothing is
					// saved, and a toast reports that the form has not changed.
					boolean bandInput = false;
					JSONArray arrayOldDataForm = new JSONArray();
					JSONArray arrayDataForm = new JSONArray();
					
					for(int l=0; l< arrayVariables.length(); l++){
						try {
							//Recorrido y extraccion de todas las variables existentes
							JSONObject jsonVariable = arrayVariables.getJSONObject(l);
							// Types 2, 3, 8, 9, 11, 13 and 15 are read below as EditText. Every
							// other type enters this branch, where only 6, 4 and 5 produce output,
							// so labels and unknown types add nothing.
							if(jsonVariable.getInt("dataType") != 2 && jsonVariable.getInt("dataType") != 3 && jsonVariable.getInt("dataType") != 13
									&& jsonVariable.getInt("dataType") != 15 && jsonVariable.getInt("dataType") != 8 && jsonVariable.getInt("dataType") != 9 
									&& jsonVariable.getInt("dataType") != 11 && jsonVariable.getInt("dataType") != 13){
								
								if(jsonVariable.getInt("dataType") == 6){
									RadioGroup dataInput = (RadioGroup) findViewById(jsonVariable.getInt("id")); 
									JSONObject jsonDataForm = new JSONObject();
									JSONObject jsonOlDataForm = new JSONObject();
									//Separamos la seleccion del radioGroup para enviar al WS
									int idVariableValue = dataInput.getCheckedRadioButtonId();						
									if(idVariableValue != -1){
										RadioButton radiobutton = (RadioButton) dataInput.findViewById(idVariableValue);
										// Each radio button carries its stored value in its
										// content description, not in its visible text.
										String dataValue = radiobutton.getContentDescription().toString();
										// Wrapped as an Editable because compareData takes one,
										// the same type an EditText returns.
										Editable editableActualData = new SpannableStringBuilder(dataValue);
										//Obtenemos el valor anterior
										JSONArray arrayRta = compareData(jsonVariable.getInt("id"),editableActualData);
										//Validacion de datos viejos y nuevos
										if(arrayRta.get(0).equals(true)){
											// The old value has its spaces written as %20, while
											// the new radio value at "data" is put as it is.
											jsonOlDataForm.put("data", arrayRta.get(1).toString().replaceAll(" ", "%20"));
											jsonOlDataForm.put("id", jsonVariable.getLong("id"));
											jsonOlDataForm.put("idVariableInTable", arrayRta.get(2));
											jsonOlDataForm.put("name", arrayRta.get(3));
											arrayOldDataForm.put(jsonOlDataForm);
											jsonDataForm.put("data", dataValue);
											jsonDataForm.put("id", jsonVariable.getLong("id"));
											jsonDataForm.put("search", jsonVariable.getBoolean("search"));
											jsonDataForm.put("dataType", 6);
											jsonDataForm.put("dataSource", 0);
											jsonDataForm.put("idVariableInTable", arrayRta.get(2));
											// existBefore comes from validateVersioning, while
											// idVariableInTable is taken from compareData's
											// answer.
											jsonDataForm.put("existBefore", validateVersioning(jsonVariable.getInt("id")).get("existBefore"));
											jsonDataForm.put("versioning", null);
											arrayDataForm.put(jsonDataForm);
											bandInput = true;
										}
									}	
								//Select Option
								}else if(jsonVariable.getInt("dataType") == 4){
									Spinner dataInput = (Spinner) findViewById(jsonVariable.getInt("id"));
									Object selectedItem = dataInput.getSelectedItem();
									// Maps each select or multiple variable id, as a string, to
									// its options. Each option is a "value,label" text.
									HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
									ArrayList<String> valuesSelectHash=valuetHash.get(jsonVariable.getString("id"));
									
									String dataValue = "";
									// The selected label picks its value. For example, options
									// "7,Blue" and "9,Red" with "Red" selected give "9". With no
									// match the value stays "", and if several labels match, the
									// last one wins.
									for(int j=0; j<(valuesSelectHash.size());j++){
										ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
										if(String.valueOf(selectedItem).equals(values.get(1)))
											dataValue = values.get(0);
									}
									
									JSONObject jsonDataForm = new JSONObject();
									JSONObject jsonOlDataForm = new JSONObject();
									// The value sent, and the one compared with the saved data, is
									// the option value, not the label shown.
									Editable editableActualData = new SpannableStringBuilder(dataValue);
									//Obtenemos el valor anterior
									JSONArray arrayRta = compareData(jsonVariable.getInt("id"),editableActualData);
									//Validacion de datos viejos y nuevos
									if(arrayRta.get(0).equals(true)){
										jsonOlDataForm.put("data", arrayRta.get(1).toString().replaceAll(" ", "%20"));
										jsonOlDataForm.put("id", jsonVariable.getLong("id"));
										jsonOlDataForm.put("idVariableInTable", arrayRta.get(2));
										jsonOlDataForm.put("name", arrayRta.get(3));
										arrayOldDataForm.put(jsonOlDataForm);
										jsonDataForm.put("data", dataValue);
										jsonDataForm.put("id", jsonVariable.getLong("id"));
										jsonDataForm.put("search", jsonVariable.getBoolean("search"));
										jsonDataForm.put("dataType", 4);
										jsonDataForm.put("dataSource", 0);
										jsonDataForm.put("idVariableInTable", arrayRta.get(2));
										jsonDataForm.put("existBefore", validateVersioning(jsonVariable.getInt("id")).get("existBefore"));
										jsonDataForm.put("versioning", null);
										arrayDataForm.put(jsonDataForm);
										bandInput = true;
									}
									
								}else if(jsonVariable.getInt("dataType") == 5){	
									ListView dataInput = (ListView) findViewById(jsonVariable.getInt("id"));
									String dataValue="";
									HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
									ArrayList<String> valuesSelectHash=valuetHash.get(jsonVariable.getString("id"));
									// Checked positions index the options list, so option r must
									// be the row at position r of the list.
									SparseBooleanArray checked = dataInput.getCheckedItemPositions();
								
									// Each checked value is put in front of the ones before it,
									// joined by "#;". For example, options "1,A", "2,B", "3,C"
									// with rows 0 and 2 checked give "3#;1".
									for(int r=0; r<(valuesSelectHash.size());r++){
										ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(r).toString().split(",")));
										if (checked.get(r)) {
											if(dataValue.equals(""))
												dataValue=values.get(0);
											else
												dataValue=values.get(0)+"#;"+dataValue;
										}
									}
									JSONObject jsonDataForm = new JSONObject();
									JSONObject jsonOlDataForm = new JSONObject();
									Editable editableActualData = new SpannableStringBuilder(dataValue);
									//Obtenemos el valor anterior
									JSONArray arrayRta = compareData(jsonVariable.getInt("id"),editableActualData);
									//Validacion de datos viejos y nuevos
									if(arrayRta.get(0).equals(true)){
										// Every "#" is sent as %23 in both the old and the new
										// value, so "3#;1" goes out as "3%23;1". The comparison
										// above used the unencoded text.
										jsonOlDataForm.put("data", arrayRta.get(1).toString().replaceAll("#", "%23"));
										jsonOlDataForm.put("id", jsonVariable.getLong("id"));
										jsonOlDataForm.put("idVariableInTable", arrayRta.get(2));
										jsonOlDataForm.put("name", arrayRta.get(3));
										arrayOldDataForm.put(jsonOlDataForm);
										jsonDataForm.put("data", dataValue.replace("#", "%23"));
										jsonDataForm.put("id", jsonVariable.getLong("id"));
										jsonDataForm.put("search", jsonVariable.getBoolean("search"));
										jsonDataForm.put("dataType", 5);
										jsonDataForm.put("dataSource", 0);
										jsonDataForm.put("idVariableInTable", arrayRta.get(2));
										jsonDataForm.put("existBefore", validateVersioning(jsonVariable.getInt("id")).get("existBefore"));
										jsonDataForm.put("versioning", null);
										arrayDataForm.put(jsonDataForm);
										bandInput = true;
									}
								}
							
							}else{
								// Every text-like type is read as EditText; types 15 and 13 also
								// land here.
								EditText dataInput = (EditText) findViewById(jsonVariable.getInt("id"));
								//Comparar con Arreglo de Almacenados
								JSONArray arrayRta = compareData(jsonVariable.getInt("id"),jsonVariable.getInt("dataType")==9 ? new SpannableStringBuilder(dataInput.getText().toString().replace("$", "").replaceAll(",", "")) : dataInput.getText());
								//Valida si se actualiza el arreglo que almacena los valores despues de guardar
								if(arrayRta.get(0).equals(true)){
									//Arreglo datos antiguos
									String dataToSaveOld;
									String dataToSaveNew;
									// Money text loses its "$" and every comma, and spaces become
									// %20. For example "$1,250" is sent as "1250".
									if(jsonVariable.getInt("dataType")==9){
										dataToSaveOld = arrayRta.get(1).toString();
										dataToSaveOld = dataToSaveOld.replace("$", "");
										dataToSaveOld = dataToSaveOld.replaceAll(",", "");
										dataToSaveOld = dataToSaveOld.replaceAll(" ", "%20");
										dataToSaveNew = dataInput.getText().toString();
										dataToSaveNew = dataToSaveNew.replace("$", "");
										dataToSaveNew = dataToSaveNew.replaceAll(",", "");
										dataToSaveNew = dataToSaveNew.replaceAll(" ", "%20");
									}else{
										dataToSaveOld = arrayRta.get(1).toString().replaceAll(" ", "%20");
										dataToSaveNew = dataInput.getText().toString().replaceAll(" ", "%20");
									}
									JSONObject jsonOlDataForm = new JSONObject();
									jsonOlDataForm.put("data", dataToSaveOld);
									jsonOlDataForm.put("id", jsonVariable.getLong("id"));
									jsonOlDataForm.put("idVariableInTable", arrayRta.get(2));
									jsonOlDataForm.put("name", arrayRta.get(3));
									arrayOldDataForm.put(jsonOlDataForm);
									//Arreglo datos nuevos
									JSONObject jsonDataForm = new JSONObject();
									jsonDataForm.put("data", dataToSaveNew);
									jsonDataForm.put("id", jsonVariable.getLong("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									// All text-like types are sent with dataType 2, whatever their
									// own code.
									jsonDataForm.put("dataType", 2);
									//Validacion Version
									JSONObject jsonValidateVersioning = validateVersioning(jsonVariable.getInt("id"));
									jsonDataForm.put("existBefore", jsonValidateVersioning.get("existBefore")); //Cuando es nula la variable se vuelve falsa
									// Here idVariableInTable comes from validateVersioning: the
									// stored row id, or 0 when the variable had no saved entry.
									jsonDataForm.put("idVariableInTable", jsonValidateVersioning.get("idVariableInTable"));
									jsonDataForm.put("versioning", null);
									arrayDataForm.put(jsonDataForm);
									bandInput = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					//Si aunque sea un dato fue modificado, se envia el formulario para guardado
					if(bandInput){
						try {
							// An existing form is saved under idDocumentForm. An exception, such
							// as a missing filing row, shows the server error toast and leaves the
							// user on the form.
							saveDataFormDocument(arrayOldDataForm, arrayDataForm, idDocumentForm);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DocumentForm.this, R.string.error_server, Toast.LENGTH_SHORT).show();
						}
					}else{
						try {
							Toast.makeText(DocumentForm.this, R.string.form_has_not_changed, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(DocumentForm.this, R.string.error_server, Toast.LENGTH_SHORT).show();
						}				
					}
					
				}else{
					
					//Validamos almacenamiento de datos
					boolean bandInput = false;
						
					//VARIABLES ALMACENANDO DATOS (ARRAYS A ENVIAR AL WS)
					JSONArray arrayOldDataForm = new JSONArray();
					//Llenamos Array en vacio
					for(int l=0; l< arrayVariables.length(); l++){
						try {
							//Recorrido y extraccion de todas las variables existentes
							JSONObject jsonVariable = arrayVariables.getJSONObject(l);
							//Validacion de los tipos de componentes aplicados para cada pregunta
							if(jsonVariable.getInt("dataType") != 1){
								JSONObject jsonOlDataForm = new JSONObject();
								jsonOlDataForm.put("data", "");
								jsonOlDataForm.put("id", jsonVariable.getInt("id"));
								arrayOldDataForm.put(jsonOlDataForm);//Se almacena la identificacion con cadena vacia
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					JSONArray arrayDataForm = new JSONArray();
					for(int l=0; l< arrayVariables.length(); l++){
						try {
							//Recorrido y extraccion de todas las variables existentes
							JSONObject jsonVariable = arrayVariables.getJSONObject(l);
							//Validacion de los tipos de componentes aplicados para cada pregunta
							if(jsonVariable.getInt("dataType") != 2 && jsonVariable.getInt("dataType") != 3 && jsonVariable.getInt("dataType") != 13
									&& jsonVariable.getInt("dataType") != 15 && jsonVariable.getInt("dataType") != 8 && jsonVariable.getInt("dataType") != 9 
									&& jsonVariable.getInt("dataType") != 11 && jsonVariable.getInt("dataType") != 13){
								
								// Unlike the edit branch, a radio with no checked button is still
								// sent, with data "".
								if(jsonVariable.getInt("dataType") == 6){
									RadioGroup dataInput = (RadioGroup) findViewById(jsonVariable.getInt("id")); 
									JSONObject jsonDataForm = new JSONObject();
									//Separamos la seleccion del radioGroup para enviar al WS
									int idVariableValue = dataInput.getCheckedRadioButtonId();						
									if(idVariableValue != -1){
										RadioButton radiobutton = (RadioButton) dataInput.findViewById(idVariableValue);
										jsonDataForm.put("data", radiobutton.getContentDescription());
									}else{
										jsonDataForm.put("data", "");
									}
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 6);
									// New entries carry the variable's own dataSource, existBefore
									// false, table row 0, versioning 0 and the variable name.
									// addNewEntries later stores that name with each value.
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("versioning", 0);
									jsonDataForm.put("name", jsonVariable.getString("name"));
									arrayDataForm.put(jsonDataForm);
									bandInput = true;
								//Select Option
								}else if(jsonVariable.getInt("dataType") == 4){
									Spinner dataInput = (Spinner) findViewById(jsonVariable.getInt("id"));
									Object selectedItem = dataInput.getSelectedItem();
									HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
									ArrayList<String> valuesSelectHash=valuetHash.get(jsonVariable.getString("id"));
									
									String dataValue = "";
									for(int j=0; j<(valuesSelectHash.size());j++){
										ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
										// Same value lookup as in the edit branch: the label of
										// the selected item picks its option value, or "" when
										// none matches.
										if(String.valueOf(selectedItem).equals(values.get(1)))
											dataValue = values.get(0);
									}
									
								
									JSONObject jsonDataForm = new JSONObject();
									jsonDataForm.put("data", dataValue);
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 4);
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("versioning", 0);
									jsonDataForm.put("name", jsonVariable.getString("name"));
									arrayDataForm.put(jsonDataForm);
									bandInput = true;
								}else if(jsonVariable.getInt("dataType") == 5){	
									ListView dataInput = (ListView) findViewById(jsonVariable.getInt("id"));
									String dataValue="";
									HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
									ArrayList<String> valuesSelectHash=valuetHash.get(jsonVariable.getString("id"));
									SparseBooleanArray checked = dataInput.getCheckedItemPositions();
								
									// Same joining as in the edit branch, so the last checked
									// option comes first, and "#" becomes %23.
									for(int r=0; r<(valuesSelectHash.size());r++){
										ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(r).toString().split(",")));
										if (checked.get(r)) {
											if(dataValue.equals(""))
												dataValue=values.get(0);
											else
												dataValue= values.get(0)+"#;"+dataValue;
										}
									}
									JSONObject jsonDataForm = new JSONObject();
									jsonDataForm.put("data", dataValue.replace("#", "%23"));
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 5);
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("versioning", 0);
									jsonDataForm.put("name", jsonVariable.getString("name"));
									arrayDataForm.put(jsonDataForm);
									bandInput = true;
								}
							
							}else{
								EditText dataInput = (EditText) findViewById(jsonVariable.getInt("id"));
								JSONObject jsonDataForm = new JSONObject();
								String dataToSaveNew;
								// Money loses its "$", commas and spaces as in the edit branch;
								// other text only has its spaces written as %20.
								if(jsonVariable.getInt("dataType")==9){
									dataToSaveNew = dataInput.getText().toString();
									dataToSaveNew = dataToSaveNew.replace("$", "");
									dataToSaveNew = dataToSaveNew.replaceAll(",", "");
									dataToSaveNew = dataToSaveNew.replaceAll(" ", "%20");
								}else{
									dataToSaveNew = dataInput.getText().toString().replaceAll(" ", "%20");
								}
								jsonDataForm.put("data", dataToSaveNew);
								jsonDataForm.put("id", jsonVariable.getInt("id"));
								jsonDataForm.put("search", jsonVariable.getBoolean("search"));
								// As in the edit branch, each text-like type is sent with dataType
								// 2.
								jsonDataForm.put("dataType", 2);
								jsonDataForm.put("existBefore", false);
								jsonDataForm.put("idVariableInTable", 0);
								jsonDataForm.put("versioning", 0);
								jsonDataForm.put("name", jsonVariable.getString("name"));
								arrayDataForm.put(jsonDataForm);
								bandInput = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				try {
					// bandInput is true as soon as the form has any variable of a handled type, so
					// the error toast appears only for a form with none.
					if(bandInput){
						// A new form is saved under the id read from its structure, because
						// idDocumentForm is still -1.
						saveDataFormDocument(arrayOldDataForm, arrayDataForm, formId);
					}else{
						Toast.makeText(DocumentForm.this, R.string.error_form_save, Toast.LENGTH_SHORT).show();
					}						
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DocumentForm.this, R.string.error_server, Toast.LENGTH_SHORT).show();
				}}
		}});
	}

	/**
	 * Método que varifica versiones anteriores del formulario de documentos
	 * @param idTextView
	 * @throws JSONException
	 */
	protected JSONObject validateVersioning(int idTextView) throws JSONException {
		
		// Gives existBefore true and the stored idVariableInTable when a saved entry has this id,
		// else existBefore false and 0. The stored id must equal an Integer of the same value, so
		// an id held as a Long or a String does not match. It needs arrayDataFormDocument, which
		// is loaded only when the form is not new. If two entries match, accumulate turns both
		// keys into arrays.
		JSONObject response = new JSONObject();
		for(int g=0; g < arrayDataFormDocument.length(); g++){
			JSONObject jsonData = arrayDataFormDocument.getJSONObject(g);
			if(jsonData.get("id").equals(idTextView)){
				response.accumulate("existBefore", true);
				response.accumulate("idVariableInTable", jsonData.get("idVariableInTable"));
			}
		}
		if(response.isNull("existBefore")){
			response.accumulate("existBefore", false);
			response.accumulate("idVariableInTable", 0);
		}		
		return response;
	}

	/**
	 * Adds to the stored data a copy of each saved value whose variable has no stored entry yet,
	 * with its name or "", so the merge keeps it and the form shows it when opened again.
	 */
	protected void addNewEntries(JSONArray arrayData, JSONArray arrayDataForm) throws JSONException {
		// For example, stored [{id:3}] and saved [{id:3},{id:8,name:"Total"}] add a copy of the id
		// 8 entry with name "Total". An entry without a name gets "". The saved object is copied,
		// not shared.
		for (int k = 0; k < arrayDataForm.length(); k++) {
			JSONObject newFormData = arrayDataForm.getJSONObject(k);
			boolean stored = false;
			for (int h = 0; h < arrayData.length(); h++)
				stored |= arrayData.getJSONObject(h).getLong("id") == newFormData.getLong("id");
			if (!stored)
				arrayData.put(new JSONObject(newFormData.toString()).put("name", newFormData.optString("name")));
		}
	}

	/**
	 * The values stored as waiting for synchronisation ("" when none) with this save's values
	 * added, so that a change saved earlier and not yet sent is still sent. A variable already
	 * waiting takes the new data and keeps the rest of its entry; among the old values it keeps
	 * the first one, the value the server still holds.
	 */
	protected JSONArray addPending(String stored, JSONArray saved, boolean old) throws JSONException {
		// For example, stored [{id:5,data:"a"}] with saved [{id:5,data:"b"},{id:7,data:"c"}] gives
		// [{id:5,data:"b"},{id:7,data:"c"}] for new values. For old values the id 5 entry keeps
		// "a".
		JSONArray pending = new JSONArray(stored.equals("") ? "[]" : stored);
		for (int k = 0; k < saved.length(); k++) {
			int h = 0;
			// A linear search for the first pending entry with the same id. If the search reaches
			// the end, the id is not pending yet.
			while (h < pending.length() && pending.getJSONObject(h).getLong("id") != saved.getJSONObject(k).getLong("id"))
				h++;
			if (h == pending.length())
				pending.put(saved.getJSONObject(k));
			else if (!old)
				pending.getJSONObject(h).put("data", saved.getJSONObject(k).getString("data"));
		}
		return pending;
	}

	/**
	 * Validamos si los datos actuales se modificaron
	 * Si arrayRta.get(0) -> Trae true, el dato fue modificado
	 * Si arrayRta.get(0) -> Trae falso, el dato NO fue modificado
	 * @param idTextEdit
	 * @param textEditData
	 * @throws JSONException
	 */
	protected JSONArray compareData(int idTextEdit, Editable textEditData) throws JSONException {
		
		// The answer always has four slots. When several saved entries share the id, the last one
		// sets the old value, row id and name, and only an exact text match clears the changed
		// flag.
		JSONArray rta = new JSONArray();
		
		rta.put(0,true);
		rta.put(1,"");
		// A variable with no stored entry keeps these: no old value, table row 0 and no name.
		rta.put(2,0);
		rta.put(3,"");
		for(int n=0; n < arrayDataFormDocument.length(); n++){
			
			JSONObject jsonData = arrayDataFormDocument.getJSONObject(n);
			
			// Entries whose id is the text "null" are skipped. For example, saved data "abc" with
			// field text "abc" gives [false, "abc", row id, name].
			if(!jsonData.get("id").equals("null") && jsonData.getLong("id") == idTextEdit){
				rta.put(1, jsonData.getString("data"));
				// The row id is taken as a string here, while the default for a variable with no
				// match is the number 0.
				rta.put(2, jsonData.getString("idVariableInTable"));
				rta.put(3, jsonData.getString("name"));
				if(jsonData.getString("data").equals(textEditData.toString()))
					rta.put(0,false);	
			}
		}
		
		return rta;
	}

	/**
	 * Stores one save and returns to ShowFilling. With a stored row it either posts to the server
	 * or merges into the stored data and queues the lists; without one it posts when it can and
	 * inserts a row. Exceptions reach the save button, which shows the server error toast and
	 * stays on the form.
	 */
	protected void saveDataFormDocument(JSONArray arrayOldDataForm, JSONArray arrayDataForm, long formDocumentId) throws Exception {
		
		// Holds the server's answer; its "valid" flag picks the toast.
		JSONObject jsonDataFormDocument = new JSONObject();
		
		// VALIDACION PARA PERMITIR EL ALMACENAMIENTO LOCAL DE DATOS
		if (this.result.length() > 0) {
			
			JSONObject jsonResult = this.result.getJSONObject(0);
			// Local data gets the same error and valid keys as a server answer, so it can be read
			// back as a data response when the form is opened again.
			JSONObject provisionalFormData = new JSONObject();
			
			provisionalFormData.accumulate("error", "No se produjo ningun error");
			provisionalFormData.accumulate("valid", true);
			
			if (this.util.validateConection(this)) {

				boolean isNew = jsonResult.getBoolean("is_new");
				boolean isSyncroniced = jsonResult.getBoolean("is_syncronized");
				
				// Only a form the server already knows, with nothing left unsent, is posted
				// directly. A new or unsynchronised form is queued, so its earlier pending values
				// are sent together with these.
				if (!isNew && isSyncroniced) {
					
					jsonDataFormDocument = HttpHandler.httpGetSaveDataDocumentForm(this.tenantId, this.userId,this.arrayInfo.get(2).toString(), this.arrayInfo.get(5).toString(), this.arrayInfo.get(6).toString(), this.arrayInfo.get(7).toString(), this.idDocumentType, this.radicId, formDocumentId, arrayDataForm, arrayOldDataForm);
					
					// The data is fetched again so the stored copy holds exactly what the server
					// now has.
					HttpHandler.httpGetDataDocumentForm(this.tenantId, this.userId,this.arrayInfo.get(2).toString(),this.arrayInfo.get(5).toString(),this.arrayInfo.get(6).toString(),this.arrayInfo.get(7).toString(),this.idDocumentType, this.radicId);
					this.formData = HttpHandler.getStringData();
					
					// The pending lists are emptied and the fresh server data replaces the stored
					// data; the valid flag below only chooses which message to show.
					this.formDBM.updateByFilingId(userId, tenantId, this.util.getFormatDate(), idDocumentForm, "true", radicId, 0, 0,new JSONArray().toString(),new JSONArray().toString(), this.formStructure, this.formData, idDocumentType, "false");
					
					if (jsonDataFormDocument.getBoolean("valid"))
						Toast.makeText(DocumentForm.this, R.string.form_save, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(DocumentForm.this, R.string.error_form_save, Toast.LENGTH_LONG).show();

				} else {
					// Connected but not sendable yet: the saved values are merged into the stored
					// data instead.
					JSONArray newArrayFormData = new JSONArray();
					JSONObject provisionalFormDataFromDB = this.result.getJSONObject(0);
					String jsonDataString = provisionalFormDataFromDB.getString("data");
					JSONObject jsonDataContent = new JSONObject(jsonDataString);
					JSONArray arrayData = jsonDataContent.getJSONArray("data");
					addNewEntries(arrayData, arrayDataForm);
					// Saved values are copied into the stored data entry by entry, matching on id.
					// Entries with no changed value keep their old data. Values of variables with no
					// stored entry were added to the stored data just above.
					if (arrayData.length() > 0) {
						//Recorre campos del array cargados localmente
						for (int h = 0; h < arrayData.length(); h++) {
							// For example, stored [{id:3,data:"a"},{id:4,data:"b"}] with saved
							// [{id:4,data:"c"}] gives [{id:3,data:"a"},{id:4,data:"c"}].
							boolean updateData = false;
							//Recorre campos del array de campos que se pegaron
							for (int k = 0; k < arrayDataForm.length(); k++) {
								// Si coinciden los IDs de los campos, se obtiene la nueva data 
								if (arrayData.getJSONObject(h).getLong("id") == arrayDataForm.getJSONObject(k).getLong("id")) {
									JSONObject newFormData = arrayDataForm.getJSONObject(k);
									arrayData.getJSONObject(h).put("data",newFormData.getString("data"));
									newArrayFormData.put(arrayData.getJSONObject(h));
									updateData = true;
								}
							}
							// Si el campo no se actualizo, mantener la data anterior
							if (!updateData)
								newArrayFormData.put(arrayData.getJSONObject(h));
						}
						// With nothing stored and nothing saved, formData keeps only the error and
						// valid keys.
						provisionalFormData.accumulate("data", newArrayFormData);
					}
					this.formData = provisionalFormData.toString();
					
					//Almacenamiento en BD
					JSONArray filingResult = this.filingDBM.searchItem(userId, tenantId, this.radicId);
					
					// The row is marked unsynchronised, and the pending lists gain this save's
					// values through addPending. The row's last value copies the filing's is_new.
					this.formDBM.updateByFilingId(userId, tenantId, this.util.getFormatDate(), idDocumentForm, "false", radicId, 0, 0, addPending(jsonResult.getString("variables"), arrayDataForm, false).toString(),
							addPending(jsonResult.getString("old_variables"), arrayOldDataForm, true).toString(), this.formStructure, this.formData, idDocumentType, filingResult.getJSONObject(0).getString("is_new"));
					Toast.makeText(this, "Formulario correctamente almacenado y agregado a lista de sincronizacion", Toast.LENGTH_LONG).show();
				}
			} else {
				// Offline: the values can only be merged locally. The stored row's is_new decides
				// how the pending lists are kept.
				JSONObject offlineFormData = new JSONObject();
				// A form still new locally has never reached the server, so there is nothing to
				// version against.
				if (jsonResult.getBoolean("is_new")) {
					JSONArray newArrayFormData = new JSONArray();
					JSONObject provisionalFormDataFromDB = this.result.getJSONObject(0);
					String jsonDataString = provisionalFormDataFromDB.getString("data");
					JSONObject jsonDataContent = new JSONObject(jsonDataString);
					JSONArray arrayData = jsonDataContent.getJSONArray("data");
					addNewEntries(arrayData, arrayDataForm);
					// The same id merge as above.
					if (arrayData.length() > 0) {
						for (int h = 0; h < arrayData.length(); h++) {
							boolean updateData = false;
							for (int k = 0; k < arrayDataForm.length(); k++) {
								if (arrayData.getJSONObject(h).getLong("id") == arrayDataForm.getJSONObject(k).getLong("id")) {
									JSONObject newFormData = arrayDataForm.getJSONObject(k);
									arrayData.getJSONObject(h).put("data",newFormData.getString("data"));
									newArrayFormData.put(arrayData.getJSONObject(h));
									updateData = true;
								}
							}
							if (!updateData)
								newArrayFormData.put(arrayData.getJSONObject(h));
						}
						offlineFormData.accumulate("data", newArrayFormData);
					} else if (arrayData.length() == 2) {
						if (arrayData.getJSONObject(1).getLong("id") == arrayDataForm.getJSONObject(0).getLong("id")) {
							JSONObject newFormData = arrayDataForm.getJSONObject(0);
							arrayData.getJSONObject(1).put("data",newFormData.getString("data"));
							newArrayFormData.put(arrayData.getJSONObject(1));
						}
						offlineFormData.accumulate("data", newArrayFormData);
					}
					this.formData = offlineFormData.toString();
					
					//Almacenamiento Local
					this.formDBM.updateByFilingId(userId, tenantId, this.util.getFormatDate(), idDocumentForm, "false", radicId, 0, 0, newArrayFormData.toString(),jsonResult.getString("old_variables"), this.formStructure, this.formData, idDocumentType, "true");
					Toast.makeText(this, "Formulario almacenado localmente", Toast.LENGTH_LONG).show();
				} else {
					// An offline change to a form the server already knows is merged as above and
					// queued with its old values.
					JSONArray newArrayFormData = new JSONArray();
					JSONObject provisionalFormDataFromDB = this.result.getJSONObject(0);
					String jsonDataString = provisionalFormDataFromDB.getString("data");
					JSONObject jsonDataContent = new JSONObject(jsonDataString);
					JSONArray arrayData = jsonDataContent.getJSONArray("data");
					addNewEntries(arrayData, arrayDataForm);
					if (arrayData.length() > 0) {
						for (int h = 0; h < arrayData.length(); h++) {
							boolean updateData = false;
							for (int k = 0; k < arrayDataForm.length(); k++) {
								if (arrayData.getJSONObject(h).getLong("id") == arrayDataForm.getJSONObject(k).getLong("id")) {
									JSONObject newFormData = arrayDataForm.getJSONObject(k);
									arrayData.getJSONObject(h).put("data",newFormData.getString("data"));
									newArrayFormData.put(arrayData.getJSONObject(h));
									updateData = true;
								}
							}
							if (!updateData)
								newArrayFormData.put(arrayData.getJSONObject(h));
						}
						offlineFormData.accumulate("data", newArrayFormData);
					} else if (arrayData.length() == 2) {
						if (arrayData.getJSONObject(1).getLong("id") == arrayDataForm.getJSONObject(0).getLong("id")) {
							JSONObject newFormData = arrayDataForm.getJSONObject(0);
							arrayData.getJSONObject(1).put("data",newFormData.getString("data"));
							newArrayFormData.put(arrayData.getJSONObject(1));
						}
						offlineFormData.accumulate("data", newArrayFormData);
					}
					this.formData = offlineFormData.toString();
					
					//Almacenamiento Local
					JSONArray filingData = this.filingDBM.searchItemData(userId,tenantId, radicId);
					if(filingData.length()>0){
						try {
							JSONObject filing = filingData.getJSONObject(0);
							this.filingDBM.update(this.userId, this.tenantId,this.util.getFormatDate(), radicId, "false",filing.getString("is_new"), filing.getLong("token_id"), filing.getString("data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Same queueing as the connected branch, with the row marked not new.
					this.formDBM.updateByFilingId(userId, tenantId, this.util.getFormatDate(), idDocumentForm, "false", radicId, 0, 0, addPending(jsonResult.getString("variables"), arrayDataForm, false).toString(),
							addPending(jsonResult.getString("old_variables"), arrayOldDataForm, true).toString(), this.formStructure, this.formData, idDocumentType, "false");
					Toast.makeText(this, "Formulario almacenado localmente", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			
			// Without a stored row, the form counts as new only while idDocumentForm is -1.
			String isNew = "false";
			
			if(this.idDocumentForm==-1)
				isNew = "true";
			
			if (this.util.validateConection(this)) {	
				
				// The filing's own flags decide whether the server can take this form yet.
				JSONArray filingResult = this.filingDBM.searchItemData(this.userId, this.tenantId, this.radicId);
				// A save the server refuses is stored below as an offline save is, so that Main's
				// synchronisation sends it.
				boolean saved = true;
				boolean isFilingNew = false;
				boolean isSyncronized = false;
				if(filingResult.length()>0){
					isFilingNew = filingResult.getJSONObject(0).getBoolean("is_new");
					isSyncronized = filingResult.getJSONObject(0).getBoolean("is_syncronized");
				}
				// Posts only when the filing is known to the server: either not new, or new and
				// already synchronised.
				if(!isFilingNew || (isFilingNew && isSyncronized)){
					jsonDataFormDocument = HttpHandler.httpGetSaveDataDocumentForm(
						this.tenantId, this.userId,this.arrayInfo.get(2).toString(), this.arrayInfo.get(5).toString(), this.arrayInfo.get(6).toString(), this.arrayInfo.get(7).toString(), this.idDocumentType, this.radicId, formDocumentId, arrayDataForm, arrayOldDataForm);
					// A refused save leaves saved false, and the branch below queues it.
					saved = jsonDataFormDocument.getBoolean("valid");
					if (saved)
						Toast.makeText(DocumentForm.this, R.string.form_save, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(this, "Error al guardar formulario. Almacenado localmente en cola de sincronizacion",Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, "Formulario almacenado localmente",Toast.LENGTH_LONG).show();
				}
				// While formData still holds its initial empty string, a data object is built from
				// this save's values so the stored row can be read back as data.
				if(this.formData==""){
					JSONObject provisionalFormData = new JSONObject();
					provisionalFormData.accumulate("error", "No se produjo ningun error");
					provisionalFormData.accumulate("valid", true);
					provisionalFormData.accumulate("data", arrayDataForm);
					this.formData = provisionalFormData.toString();
				}
				// A refused save marks the filing unsynchronised so that synchronisation sends it.
				if(!saved && filingResult.length()>0){
					try {
						JSONObject filing = filingResult.getJSONObject(0);
						this.filingDBM.update(this.userId, this.tenantId,this.util.getFormatDate(), radicId, "false",filing.getString("is_new"), filing.getLong("token_id"), filing.getString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A save that went through is stored under idDocumentForm, marked synchronised and
				// not new. A refused one keeps formDocumentId, the unsynchronised mark and isNew,
				// as in the offline insert below.
				this.formDBM.insert(userId, tenantId, this.util.getFormatDate(), saved ? idDocumentForm : formDocumentId, saved ? "true" : "false", radicId,0,0,
						arrayDataForm.toString(), arrayOldDataForm.toString(), this.formStructure,
						this.formData, idDocumentType, saved ? "false" : isNew);
			} else {	
				if(this.formData==""){
					JSONObject provisionalFormData = new JSONObject();
					provisionalFormData.accumulate("error", "No se produjo ningun error");
					provisionalFormData.accumulate("valid", true);
					provisionalFormData.accumulate("data", arrayDataForm);
					this.formData = provisionalFormData.toString();
				}
				// Offline with no stored row: the filing is marked unsynchronised and the form is
				// inserted with its values pending.
				JSONArray filingData = this.filingDBM.searchItemData(userId,tenantId, radicId);
				if(filingData.length()>0){
					try {
						JSONObject filing = filingData.getJSONObject(0);
						this.filingDBM.update(this.userId, this.tenantId,this.util.getFormatDate(), radicId, "false",filing.getString("is_new"), filing.getLong("token_id"), filing.getString("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.formDBM.insert(userId, tenantId, this.util.getFormatDate(), formDocumentId, "false", radicId,0,0,
						arrayDataForm.toString(), arrayOldDataForm.toString(), this.formStructure, this.formData, idDocumentType, isNew);
				Toast.makeText(this, "Formulario almacenado localmente", Toast.LENGTH_LONG).show();
			}
		}

		// Every path that gets here ends on the filing's screen. The name goes out under
		// "nameFilling", while onCreate reads "nameFiling".
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("nameFilling", radicName);
		i.putExtra("idFilling", radicId);
		startActivity(i);
		finish();
	}
	
	/**
	 * Returns to ShowFilling with the same extras as after a save, without saving. Its View
	 * parameter fits the signature Android uses for layout onClick handlers.
	 */
	public void lanzarCerrarFormulario(View view) {
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("nameFilling", radicName);
		i.putExtra("idFilling", radicId);
		startActivity(i);
		finish();
	}
	
	/**
	 * Same navigation as lanzarCerrarFormulario: opens ShowFilling for this filing and finishes
	 * the form without saving.
	 */
	public void lanzarVerRadicado(View view) {
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("nameFilling", radicName);
		i.putExtra("idFilling", radicId);
		startActivity(i);
		finish();
	}
		
	/**
	 * Back opens ShowFilling with the filing extras rather than returning to the previous screen,
	 * and unsaved changes are dropped.
	 */
	@Override
	public void onBackPressed() {		
		Intent i = new Intent(this, ShowFilling.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		i.putExtra("nameFilling", radicName);
		i.putExtra("idFilling", radicId);
		startActivity(i);
		finish();
	}
	
}
