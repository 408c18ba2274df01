/*
 * Shows one task's form inside an activity and saves what the user enters, keeping a local
 * database copy in step with the server. onCreateView reads the task identifiers from the intent
 * extras and starts LoadTaskForm, which gets the form structure and its stored or preloaded data
 * (from the server when a connection exists, otherwise from the local tables) and then builds a
 * widget for each variable. Each of the three buttons sets the finishTask and executInquiryTask
 * flags and starts DataVariableToSave, which reads the widgets back, checks required fields and
 * hands the values to saveDataTaskForm. That method either sends them through sendTaskToServer or
 * stores them locally, merges them into the stored copy with updateArrayDataForm and writes the
 * task state; a finishing save also uploads offline filings through loadUnsynchronizeFiles. The
 * save depends on the load having filled arrayVariables, arrayDataTaskForm, formLoad and
 * labelXvariableNames.
 */
package co.com.cyleno.android.userTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import co.com.cyleno.android.database.FilingDBM;
import co.com.cyleno.android.database.FilingDocumentDBM;
import co.com.cyleno.android.database.FormDBM;
import co.com.cyleno.android.database.TaskInstanceDBM;
import co.com.cyleno.android.imagesview.MobileFileManager;
import co.com.cyleno.android.showfilings.DocumentFormLoad;
import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.android.utils.Utils;
import co.com.cyleno.android.utils.formElements.BPMSEditText;
import co.com.cyleno.android.utils.formElements.BPMSMoneyInput;
import co.com.cyleno.android.utils.formElements.BPMSSpinner;
import co.com.cyleno.bpms.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by the UI thread and both background tasks. isFinishedTask, inguiryMessage
 * and arrayVariables are not reset between saves, so what one save or load leaves in them carries
 * into the next.
 */
public class TaskForm extends Fragment{

	/**
	 * The hosting activity, kept so that LoadTaskForm can show its alert dialogs once loading
	 * ends.
	 */
	Context context;
	

	
	/**
	 * Session values from the intent. Index 0 is parsed as the user id and index 1 as the tenant
	 * id. Indexes 2, 5, 6 and 7 go to every HttpHandler call, and 8 to 10 only to the file
	 * uploads, so a shorter list throws when those indexes are read.
	 */
	ArrayList <String> arrayInfo = null;
	
	Utils util;
	
	/**
	 * Parsed from arrayInfo in onCreateView. Together with userId it scopes every local table
	 * query and every server call.
	 */
	long tenantId = 0;
	long userId = 0;
	
	/**
	 * Read from the extras. taskFormId can be replaced by the stored bpms_id when loading offline,
	 * and whether it is zero decides both how the form is built and how it is saved.
	 */
	long taskIntanceId = 0;
	long taskFormId = 0;
	long tokenId = 0;
	
	/**
	 * processStatus starts as the launch extra and is parsed as an int whenever a task instance
	 * row is inserted or updated during loading. An offline save overwrites it with the stored
	 * internal_state, where "3" means the task is finished.
	 */
	long deployId = 0;
	long taskId = 0;
	String processStatus = "";
	
	/**
	 * Set by sendTaskToServer from a valid inquiry reply and appended to the 200 message. Nothing
	 * here clears it, so it appears in later 200 messages until another inquiry replaces it.
	 */
	String inguiryMessage = "";
	
	/**
	 * The container that the load fills with step headers and widgets through DocumentFormLoad.
	 */
	LinearLayout linearPardreTask = null;	
	/**
	 * Every variable of every named step, appended while the form is built. The save walks this
	 * list and finds each widget by the variable's id or globalId, and searchVariableByName reads
	 * required conditions against it.
	 */
	JSONArray arrayVariables = new JSONArray();
	/**
	 * Saved values of an existing form as loaded. compareData checks against them so that only
	 * changed text fields are sent, and the build creates data widgets only for variables found
	 * here.
	 */
	JSONArray arrayDataTaskForm = new JSONArray();
	/**
	 * The form structure, holding the steps and an optional inquiry value. For a new form its id
	 * is the taskFormId passed to saveDataTaskForm.
	 */
	JSONObject jsonFormDocument = new JSONObject();
	
	/**
	 * The widget builder, created only in LoadTaskForm.onPostExecute. The save also reads from it
	 * the value,label pairs of selects and checkbox lists so that shown labels can be mapped back
	 * to values.
	 */
	DocumentFormLoad formLoad = null;
	
	/**
	 * Set once a save finishes the task, on the server or locally. From then on each save in this
	 * fragment returns 300 before anything is stored.
	 */
	boolean isFinishedTask = false;
	
	/**
	 * Raw JSON text of the structure and data as last read; formStructure is written back with
	 * every form row update.
	 */
	String formStructure = "";
	String formData = "";
	/**
	 * The structure's inquiry value when present, sent by sendTaskToServer with every save.
	 */
	String taskInquiry = "";
	/**
	 * Set by the buttons just before a save starts and read on the background thread. finishTask
	 * turns on the required-field checks and the change of task state; executInquiryTask makes
	 * compareData send every text value and asks the server for an inquiry message.
	 */
	boolean finishTask = false;
	boolean executInquiryTask = false;
	/**
	 * The form rows last read from FormDBM for this task instance. The load and saveDataTaskForm
	 * both overwrite it.
	 */
	JSONArray result = new JSONArray();
	
	/**
	 * Preload values for a new form, looked up variable by variable through getPreloadDataNewForm.
	 */
	JSONArray arrayDataNewForm = new JSONArray();
	/**
	 * Given to LabelLoad while the form is built. A failed required field is reported by the label
	 * found here for its name, or by the bare name when the map has none.
	 */
	HashMap<String, String> labelXvariableNames = new HashMap<String, String>();
	
	/**
	 * Local tables for task instances, filings, forms and filing files, opened in onCreateView
	 * before any background work reads them.
	 */
	private TaskInstanceDBM taskInstanceDBM;
	private FilingDBM filingDBM;
	private FormDBM formDBM;
	private FilingDocumentDBM filingDocumentDBM;
	
	/**
	 * Reads the extras, starts loading and wires the three buttons. The view is returned at once;
	 * the form itself is filled in later on the UI thread by LoadTaskForm.onPostExecute.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The database helpers are created first because LoadTaskForm starts using them right away
		// on its background thread.
		formDBM = new FormDBM(getActivity());
		taskInstanceDBM = new TaskInstanceDBM(getActivity());
		filingDBM = new FilingDBM(getActivity());
		filingDocumentDBM = new FilingDocumentDBM(getActivity());
		
		util = new Utils();
		context = getActivity();

		// getLong gives 0 for a missing key, so a launch without taskFormId takes the new-form
		// path in both the load and the save.
		Bundle extras = getActivity().getIntent().getExtras();
		arrayInfo = extras.getStringArrayList("arrayInfo");
		tenantId = Long.parseLong(arrayInfo.get(1));
		userId = Long.parseLong(arrayInfo.get(0));		
		
		taskIntanceId = extras.getLong("taskIntanceId"); 
		// Also written to a static HttpHandler field, so the value is shared beyond this fragment
		// and stays after it is gone.
		HttpHandler.dynamicTaskInstanceId = taskIntanceId;
		
		taskFormId = extras.getLong("taskFormId");
		
		tokenId = extras.getLong("tokenId");
		HttpHandler.dynamicTokenId = tokenId;
		deployId = extras.getLong("deployId");
		
		taskId = extras.getLong("taskId");		
		// If this extra is absent it is null, and Integer.parseInt then throws whenever the load
		// inserts or updates the task instance row, which ends the load with 404.
		processStatus = extras.getString("processStatus");
		
	
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
		View view = inflater.inflate(R.layout.task_form, container, false);
		
		// Headers and widgets are appended in the order they are built, so the container is forced
		// to vertical.
		linearPardreTask = (LinearLayout)view.findViewById(R.id.LinearLayoutContentTaskForm);
		linearPardreTask.setOrientation(LinearLayout.VERTICAL);

		// Loading runs in the background; the buttons are wired straight after and work on
		// whatever the load has built when they are pressed.
		LoadTaskForm loadTaskForm = new LoadTaskForm();
        loadTaskForm.execute();

		
		Button buttonSaveForm = (Button) view.findViewById(R.id.buttonSaveTaskForm);
		buttonSaveForm.setOnClickListener(new Button.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// A plain save: required fields are not checked and the task state is written back
				// unchanged.
				DataVariableToSave dataVariableToSave = new DataVariableToSave();
				finishTask = false;
				executInquiryTask = false;
				dataVariableToSave.execute();
			}
		}); 
		
		// The inquiry save also sends text values that did not change, because compareData returns
		// true whenever executInquiryTask is set.
		Button buttonSaveAndExecuteInquiryForm = (Button) view.findViewById(R.id.buttonExecuteInquiryTask);
		buttonSaveAndExecuteInquiryForm.setOnClickListener(new Button.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
								
				// An inquiry saves without finishing, whatever the last action left.
				finishTask = false;
				executInquiryTask = true;
				
				DataVariableToSave dataVariableToSave = new DataVariableToSave();
				dataVariableToSave.execute();
			}
		}); 
		
		// Finishing asks for confirmation first. Only the positive button sets finishTask; Cancel
		// closes the dialog and leaves both flags as they were.
		Button buttonSaveAndFinishForm = (Button) view.findViewById(R.id.buttonSaveAndFinishTaskForm);
		buttonSaveAndFinishForm.setOnClickListener(new Button.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	            alertDialog.setTitle("Finalizar Tarea");
	            alertDialog.setMessage("Desea finalizar la tarea. Recuerde que no sera posible realizar modificaciones posteriormente.");	
	            
	            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar",	
	                        	new DialogInterface.OnClickListener()	{
	                            public void onClick(DialogInterface dialog, int id) {
	                            			                            	
	                            			// The flags are set before execute so that
	                            			// onPreExecute and doInBackground both see the
	                            			// finishing mode.
	                            			finishTask = true;
	                            			executInquiryTask = false;
	                            			DataVariableToSave dataVariableToSave = new DataVariableToSave();
	                                		dataVariableToSave.execute();
	                            	}
	                            });
	        
	                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
	                            	new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int id) {
	                                    dialog.cancel();
	                                }
	                            });
	                
	                alertDialog.show();
				
			}
		});
		
		return view;
	}
	

	/**
	 * Decides whether a field's value may be saved. Only a finishing save checks anything, so
	 * plain saves and inquiries always pass. An empty value in a required field fails outright
	 * unless the validation turns on required conditions; then it fails only when a condition uses
	 * == and the named variable's current value equals the condition's value. Example: the
	 * condition variable tipo, ==, value A rejects an empty field while the tipo select shows A
	 * and accepts it otherwise. Any JSON error, such as a missing required key, counts as invalid.
	 */
	private boolean validateRequiredField(JSONObject jsonVariable, String dataToSave) {
		
		boolean maeetsConditions = true;
		
		if(finishTask)
		{
			try
			{
				// Non-empty values are never rejected here; only the empty string is checked.
				if(jsonVariable.getBoolean("required") && dataToSave.equals(""))
				{										
					// validation is kept as JSON text inside the variable and parsed on each
					// check.
					JSONObject validation = new JSONObject(jsonVariable.getString("validation"));
					if(validation.getBoolean("isRequiredCondition"))
					{
						// An empty required field is only rejected when one of its conditions holds
						JSONArray requiredConditions = validation.getJSONArray("requiredCondition");
						for(int z=0; z<requiredConditions.length(); z++)
						{
							JSONObject condition = new JSONObject(requiredConditions.getString(z));
							String dataVariable = searchVariableByName(arrayVariables, condition.getString("variable"));							
							// Only the == operator is evaluated; with any other operator the empty
							// field is let through.
							if(condition.getString("condition").equals("==") && dataVariable.equals(condition.getString("value")))
							{
								return false;
							}
						}
					}
					else
					{
						return false;
					}
				}
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Returning false makes the caller report this field as missing and stop the save.
				return false;
			}
		}
		
		return maeetsConditions;
	}


	/**
	 * Reads the current on-screen value of the first variable with the given name that is a select
	 * (dataType 4) or a radio group (dataType 6), finding its widget by id when dataSource is 0
	 * and by globalId otherwise. A variable with that name but another type is passed over and the
	 * search goes on. A select gives the shown item as text, not the value the save maps it to; a
	 * radio group gives the checked button's content description.
	 */
	private String searchVariableByName(JSONArray variableArray, String variableRequiredName) {
		
		// Returned when no select or radio variable with that name is found
		String value = "@_@";
		
			for(int s=0; s<variableArray.length(); s++)
			{
				try 
				{
					// A bad entry is logged and skipped, and the search continues with the next
					// one.
					JSONObject jsonLineItem = variableArray.getJSONObject(s);		
					if(jsonLineItem.has("name"))
					{
						if(variableRequiredName.equals(jsonLineItem.getString("name")))
						{
							if(jsonLineItem.getInt("dataType")==4)
							{
								Spinner dataInput;
								if(jsonLineItem.getInt("dataSource")==0)
								{											
									dataInput = (Spinner) getActivity().findViewById(jsonLineItem.getInt("id"));	
								}
								else
								{
									dataInput = (Spinner) getActivity().findViewById(jsonLineItem.getInt("globalId"));								
								}										
								// A variable without a widget keeps "@_@", so its conditions never match.
								if(dataInput == null)
									break;
								// String.valueOf turns a select with no item into the text null,
								// which then matches no condition value other than null.
								Object selectedItem = dataInput.getSelectedItem();	                          
								value = String.valueOf(selectedItem);												
								break;
							}
							else if(jsonLineItem.getInt("dataType")==6)
							{
								RadioGroup dataInput;
								if(jsonLineItem.getInt("dataSource")==0)
								{			
									dataInput = (RadioGroup) getActivity().findViewById(jsonLineItem.getInt("id"));			
								}
								else
								{	
									dataInput = (RadioGroup) getActivity().findViewById(jsonLineItem.getInt("globalId"));		
								}	
								if(dataInput == null)
									break;
								  
								int radioButtonIndex = dataInput.getCheckedRadioButtonId();								
								RadioButton radiobutton;
								radiobutton = (RadioButton) dataInput.findViewById(radioButtonIndex);								
								// With no button checked (-1) the value is "", as the save takes it.
								value = (radioButtonIndex == -1) ? "" : radiobutton.getContentDescription().toString();								
								break;
							}
						}					
					}
				}
				catch (JSONException e) 
				{				
					Log.i("Required condition", "Error validando variable");
					e.printStackTrace();
				}					
			}	
		return value;
	}



	/**
	 * Tells whether a text value should be sent: true unless the loaded data holds an entry with
	 * the same key whose data equals the current text. Entries with dataSource 0 are matched on id
	 * and others on globalId, and entries whose dataSource is the text null are ignored. During an
	 * inquiry it always returns true. Example: loaded dataSource 0, id 12, data 5, with field 12
	 * still showing 5, gives false; showing 6 gives true.
	 */
	protected boolean compareData(int idTextEdit, String currentValue) throws JSONException 
	{
		boolean rta = true;
		
		if(!executInquiryTask)
		{
			for(int n=0;n<arrayDataTaskForm.length();n++)
			{
				JSONObject jsonData = arrayDataTaskForm.getJSONObject(n);
				if(!jsonData.get("dataSource").equals("null"))
				{
					if(jsonData.getLong("dataSource")==0)
					{
						if(jsonData.getLong("id") == idTextEdit)
						{
							if(jsonData.getString("data").equals(currentValue))
							{
								rta = false;
							}
						}
						
					}
					else
					{
						if(jsonData.getLong("globalId") == idTextEdit)
						{
							if(jsonData.getString("data").equals(currentValue))
							{
								rta = false;
							}
							
						}
						
					}
				}	
				
				
			}
		}
		return rta;
	}

	
	/**
	 * Stores the collected values and returns a status code for DataVariableToSave.onPostExecute.
	 * With a connection and a form row marked is_syncronized it sends them through
	 * sendTaskToServer and stores the row with that outcome, giving 202 when finished, 200 when
	 * only saved and 404 when the server refused. Otherwise a task whose stored state is not 3 is
	 * stored locally as 201, or 203 when finishing, and a finished one gives 404 without storing.
	 * The task instance state is written afterwards in every case.
	 */
	protected String saveDataTaskForm(JSONArray arrayDataForm, long taskFormId) throws Exception 
	{
		String resultSave = "";
		
		// Expects the task instance row and the form row that the load creates. An empty result
		// makes getJSONObject(0) throw, and the caller turns that into 302.
		JSONArray taskInstanceResult = taskInstanceDBM.searchItem(userId, tenantId, taskId, taskIntanceId);
		JSONObject taskInstanceObj = taskInstanceResult.getJSONObject(0);
		// State 3 is read as finished and decides the offline branch below.
		boolean internalState = (taskInstanceObj.getString("internal_state").equals("3"))?true:false; 
		
		result = formDBM.searchItemByTaskInstance(userId, tenantId, taskIntanceId);
		JSONObject formObj = result.getJSONObject(0);
		
		// The stored document wraps the values in the same valid, error and array_data_task_form
		// shape as a loaded data document, so LoadTaskForm can read it back offline.
		JSONObject arrayDataFormLS = new JSONObject();
		arrayDataFormLS.accumulate("valid", true);
		arrayDataFormLS.accumulate("error", "No se produjo ningun error");
		
		String dataFormStr = formObj.getString("data");
		arrayDataFormLS.put("array_data_task_form", arrayDataForm);
		
		if(result.length()>0)
		{
			// Sending needs both a connection and a form row marked is_syncronized; otherwise the
			// values are kept locally.
			if(util.validateConection(getActivity().getApplicationContext()) && formObj.getBoolean("is_syncronized"))
			{
				String isSyncronized = sendTaskToServer(arrayDataForm, taskFormId);
				
				// The collected values may hold only changed fields, so they are merged into the
				// stored document instead of replacing it. When the stored data is empty, the new
				// array is stored as it is.
				if(!dataFormStr.equals(""))
				{
					JSONArray arrayDataFormUpdate = updateArrayDataForm(arrayDataForm, new JSONObject(dataFormStr));				
					arrayDataFormLS.put("array_data_task_form", arrayDataFormUpdate);					
				}								
				
				
				// isSyncronized is the text true or false returned by sendTaskToServer, stored as
				// given and then parsed to choose the code.
				formDBM.updateByTaskInstance(userId, tenantId, util.getFormatDate(), taskFormId, isSyncronized, 0, taskId, taskIntanceId, "", "", formStructure, arrayDataFormLS.toString(), deployId, "false");
				if(Boolean.parseBoolean(isSyncronized) && finishTask)	
					resultSave = "202";
				else if(Boolean.parseBoolean(isSyncronized))
					resultSave = "200";
				else
					resultSave = "404";
				
			}
			else if(!internalState)
			{
				if(!dataFormStr.equals(""))
				{
					JSONArray arrayDataFormUpdate = updateArrayDataForm(arrayDataForm, new JSONObject(dataFormStr));
					arrayDataFormLS.put("array_data_task_form", arrayDataFormUpdate);						
				}								
				formDBM.updateByTaskInstance(userId, tenantId, util.getFormatDate(), taskFormId, "false", 0, taskId, taskIntanceId, "", "", formStructure, arrayDataFormLS.toString(), deployId, "false");
				resultSave = "201";
				
				if(finishTask)
				{
					// Marks the fragment finished, so every later save returns 300.
					isFinishedTask = true;
					resultSave = "203";
				}
			}
			else
			{
				resultSave = "404";
			}
		}
		// State 3 marks a finished task, the same value checked above and before every save. It is
		// written only when this save finished the task, on the server or locally. Otherwise the
		// stored state is written back unchanged with a new date.
		int taskState = 0;
		// The stored state is the value written back below unless this save finished the task.
		taskState = Integer.parseInt(taskInstanceObj.getString("internal_state"));
		if(finishTask)
		{
			if(isFinishedTask)
				taskState = 3;
			// Pending offline filings are uploaded on every finishing save, whether or not this
			// save succeeded, and on the save's background thread.
			loadUnsynchronizeFiles();
		}
		
		// The row is updated when it exists and inserted otherwise; the date and token are written
		// either way.
		if(taskInstanceResult.length()>0){
			taskInstanceDBM.update(userId, tenantId, util.getFormatDate(), "", taskId, taskIntanceId, taskState, tokenId);
		}
		else{
			taskInstanceDBM.insert(userId, tenantId, util.getFormatDate(), "", taskId, taskIntanceId, taskState, tokenId);
		}
		
		return resultSave;
	}
	
	
	/**
	 * Posts the values together with the finish and inquiry flags and returns the text true when
	 * the reply's valid is true, false otherwise. A valid reply to a finishing save sets
	 * isFinishedTask, and a valid reply to an inquiry copies messageInquiry into inguiryMessage; a
	 * reply without that key is logged and leaves the old message. A reply without valid throws,
	 * and the save ends with 302.
	 */
	protected String sendTaskToServer(JSONArray arrayDataForm, long taskFormId) throws Exception {
				
		String isComplete = "false";
		
		JSONObject jsonDataFormDocument = HttpHandler.httpGetSaveDataTaskForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), arrayDataForm, taskFormId, taskId, taskIntanceId, tokenId, deployId, finishTask, taskInquiry, executInquiryTask);
						
		if(jsonDataFormDocument.getBoolean("valid"))
		{
			isComplete = "true";	        
			
			if(finishTask)
			{
				isFinishedTask = true;
			}
			
			if(executInquiryTask)
			{
				try
				{
					inguiryMessage = jsonDataFormDocument.getString("messageInquiry");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
		else
		{
			try 
			{
				String filingList = jsonDataFormDocument.getString("valid");
				filingList = filingList.replace("[", "");
				filingList.replace("]", "");
				
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return isComplete;
	}
	
	/**
	 * Merges new values into the stored list by walking the stored entries in order. A stored
	 * entry with dataSource 0 is keyed by its id and any other by its globalId, and it is compared
	 * with a new entry's id when that has dataSource 0, else its globalId. Each matching new entry
	 * takes its place; a stored entry with no match is kept. New entries that match nothing are
	 * not added. Example: stored id 5 a and globalId 9 b, with new id 5 c, give id 5 c and
	 * globalId 9 b.
	 */
	public JSONArray updateArrayDataForm(JSONArray newArrayDataForm, JSONObject internalDataForm)
			throws JSONException {
		
		JSONArray arrayDataFormUpdated = new JSONArray();
		JSONArray internalArrayDataForm = internalDataForm.getJSONArray("array_data_task_form");
		
		
		for(int j=0; j<internalArrayDataForm.length(); j++)
		{
			boolean isUpdate = false;
			JSONObject internalDataFormObj = internalArrayDataForm.getJSONObject(j);
			for(int k=0; k<newArrayDataForm.length(); k++)
			{								
				JSONObject newDataFormObj = newArrayDataForm.getJSONObject(k);									
				
				// A stored entry whose dataSource is the text null never matches, so it is always
				// kept, with the flags below set.
				if(!internalDataFormObj.get("dataSource").equals("null")){
					
					if(internalDataFormObj.getInt("dataSource")==0){
						
						if(newDataFormObj.getInt("dataSource")==0){
							
							if(newDataFormObj.getLong("id")==internalDataFormObj.getLong("id"))
							{
								// If two new entries match the same stored one, both are added.
								arrayDataFormUpdated.put(newDataFormObj);								
								isUpdate = true;
							}						
						}
						else{ 
							
							if(newDataFormObj.getLong("globalId")==internalDataFormObj.getLong("id"))
							{
								arrayDataFormUpdated.put(newDataFormObj);								
								isUpdate = true;	
							}
						}
					}
					else{
						
						if(newDataFormObj.getInt("dataSource")==0){
							
							if(newDataFormObj.getLong("id")==internalDataFormObj.getLong("globalId"))
							{
								arrayDataFormUpdated.put(newDataFormObj);								
								isUpdate = true;										
							}
						}
						else{ 
							
							if(newDataFormObj.getLong("globalId") == internalDataFormObj.getLong("globalId"))
							{
								arrayDataFormUpdated.put(newDataFormObj);						
								isUpdate = true;										
							}
						}
					}
				}
				
			}
			
			// Entries not present in the new data are kept as they were stored
			if(!isUpdate){
				// The keys are written on the stored entry object itself, so the parsed document
				// passed in is changed as well.
				internalDataFormObj.put("existBefore", false);
				internalDataFormObj.put("search", true);
				internalDataFormObj.put("idVariableInTable", 0);
				internalDataFormObj.put("versioning", 0);
				arrayDataFormUpdated.put(internalDataFormObj);
			}				
		}		
		return arrayDataFormUpdated;
	}
	
	/**
	 * Finds the preload value for one field of a new form. It returns a single space when nothing
	 * matches, and the callers test for exactly that space to choose an empty widget, so a preload
	 * whose data is one space looks like no preload. A preload entry with dataSource 0 is keyed by
	 * its id, else by its globalId, and is compared with the field's id or globalId according to
	 * the field's dataSource. When several entries match, the last one wins.
	 */
	private String getPreloadDataNewForm(JSONArray arrayPreloadData,
			JSONObject jsonField) {
		String value = " ";
		
		for (int n = 0; n < arrayPreloadData.length(); n++) {
			try {
				JSONObject jsonPreloadData = arrayPreloadData.getJSONObject(n);
				
				if (!jsonPreloadData.get("dataSource").equals("null")) {

					if (jsonPreloadData.getLong("dataSource") == 0) {

						if (jsonField.getLong("dataSource") == 0) {

							if (jsonPreloadData.getLong("id") == jsonField.getLong("id")) {

								value = jsonPreloadData.getString("data");
							}
						} else {

							if (jsonPreloadData.getLong("id") == jsonField.getLong("globalId")) {

								value = jsonPreloadData.getString("data");
							}
						}
					} else {

						if (jsonField.getLong("dataSource") == 0) {

							if (jsonPreloadData.getLong("globalId") == jsonField.getLong("id")) {

								value = jsonPreloadData.getString("data");
							}
						} else {

							if (jsonPreloadData.getLong("globalId") == jsonField
									.getLong("globalId")) {

								value = jsonPreloadData.getString("data");
							}
						}
					}
				}

			} catch (JSONException e) {
				// An error on any entry resets the value, dropping a match found earlier, and the
				// scan goes on with the next entry.
				value = " ";
				e.printStackTrace();
			}
		}
		
		return value;
	}

	/**
	 * Loads the form in the background and builds it on the UI thread. doInBackground starts from
	 * 200, sets 205 or 206 when something could not be found offline and 404 on any exception.
	 * onPostExecute shows a message for 205, 206 and 404 and builds the widgets for any other
	 * value.
	 */
	private class LoadTaskForm extends AsyncTask<Void, Void, String>
	{

		/**
		 * Created together with the task, which onCreateView makes while the activity is attached.
		 */
		ProgressDialog progDailog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progDailog.setMessage("Cargando formulario de tarea");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Back closes the dialog but does not stop the task, since no cancel listener is set.
			progDailog.setCancelable(true);
			progDailog.show();
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			
			String internalResult = "200";
						
			try
			{
				// Reset first, so that if nothing is fetched the document stays empty; building
				// from it then fails and shows the build error dialog.
				jsonFormDocument = new JSONObject();
				
				JSONArray taskInstanceResult = taskInstanceDBM.searchItem(userId, tenantId, taskId, taskIntanceId);
				
				// The task instance row must exist before any save reads it; it is created here
				// with the launch processStatus as its state.
				if(taskInstanceResult.length()==0)
				{
					taskInstanceDBM.insert(userId, tenantId, util.getFormatDate(), "", taskId, taskIntanceId, Integer.parseInt(processStatus), tokenId);
				}
				
				result = formDBM.searchItemByTaskInstance(userId, tenantId, taskIntanceId);					
				
				// A stored form row means the task was opened before. Online the structure is
				// fetched again but the row is not rewritten here; offline the stored structure is
				// used and taskFormId is replaced by the row's bpms_id.
				if(result.length()>0)
				{
					if(util.validateConection(getActivity().getApplicationContext()))
						{
							jsonFormDocument = HttpHandler.httpGetTaskForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), taskId, taskFormId);
							// getStringData is read straight after the request whose text it is
							// taken to hold, so no other HttpHandler call may come in between.
							formStructure = HttpHandler.getStringData();		            
						}
					else
					{
						JSONObject jsonForm = result.getJSONObject(0);													
						jsonFormDocument = new JSONObject(jsonForm.getString("structure"));
						formStructure = jsonFormDocument.toString();						
						taskFormId =  jsonForm.getLong("bpms_id");
					}
				}
				else
				{
					// First opening: online the structure is fetched and stored in a new row with
					// empty data; offline there is nothing to show, so the result becomes 205
					// while loading goes on.
					if(util.validateConection(getActivity().getApplicationContext()))
					{
						jsonFormDocument = HttpHandler.httpGetTaskForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), taskId, taskFormId);							
						formStructure = HttpHandler.getStringData();
						formDBM.insert(userId, tenantId, util.getFormatDate(), taskFormId, "true", 0, taskId, taskIntanceId, "", "", formStructure, "", 0, "true");
					}
					else
					{
						internalResult = "205";
					}					
				}
				
							
				// A nonzero taskFormId means the form has saved data to show; zero means a new
				// form built from preload values.
				if(taskFormId!=0)
				{
					JSONObject jsonDataFormDocument = new JSONObject();
					
					result = formDBM.searchItemByTaskInstance(userId, tenantId, taskIntanceId);
					if(result.length()>0)
					{
						JSONObject jsonResult = result.getJSONObject(0);
						
						// Data comes from the server only for a row marked is_syncronized while
						// online, and it then overwrites the stored data; otherwise the locally
						// saved values are shown.
						if(util.validateConection(getActivity().getApplicationContext()) && jsonResult.getBoolean("is_syncronized"))
						{
							jsonDataFormDocument = HttpHandler.httpGetDataTaskForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), taskId, tokenId, taskIntanceId, deployId);
							formData = HttpHandler.getStringData();
							
				            formDBM.updateByTaskInstance(userId, tenantId, util.getFormatDate(), taskFormId, "true", 0, taskId, taskIntanceId, "", "", formStructure, formData, 0, "false"); 
				            
						}
						else
						{
							// The stored data text is parsed as JSON; an empty text throws and the
							// load ends with 404.
							jsonDataFormDocument = new JSONObject(jsonResult.getString("data"));
							formData = jsonDataFormDocument.toString();
							
						}
					}
					else
					{
						if(util.validateConection(getActivity().getApplicationContext()))
						{
							jsonDataFormDocument = HttpHandler.httpGetDataTaskForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), taskId, tokenId, taskIntanceId, deployId);		
							formData = HttpHandler.getStringData();
							formDBM.insert(userId, tenantId, util.getFormatDate(), taskFormId, "true", 0, taskId, taskIntanceId, "", "", formStructure, formData, 0, "true"); 
							
						}
						else
						{
							internalResult = "206";
						}
						
					}
					
					// Only a document whose valid is true supplies values; false leaves
					// arrayDataTaskForm empty, so only labels get widgets.
					if (jsonDataFormDocument.getBoolean("valid"))
					{						
						arrayDataTaskForm = jsonDataFormDocument.getJSONArray("array_data_task_form");					
					}				
				}
				
				else
				{				
					// New form: preload values come from the server online and are also stored on
					// the task instance row, so that the offline branch can read them back later.
					JSONObject jsonDataToNewForm = new JSONObject();
					if(util.validateConection(getActivity().getApplicationContext()))
					{											
						jsonDataToNewForm = HttpHandler.httpGetDataTaskForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), taskId, tokenId, taskIntanceId, deployId);		
						// The raw reply text is what gets stored; the offline branch below parses
						// it again as a data document.
						taskInstanceDBM.update(userId, tenantId, util.getFormatDate(), HttpHandler.getStringData(), taskId, taskIntanceId, Integer.parseInt(processStatus), tokenId);
					}
					else
					{
						JSONArray arrayDataPreNewForm = taskInstanceDBM.searchItemData(userId, tenantId, taskId, taskIntanceId);
						if(arrayDataPreNewForm.length()>0)
						{
							JSONObject jsonDataPreNewForm = arrayDataPreNewForm.getJSONObject(0);							
							String prevDatastr = jsonDataPreNewForm.getString("data");
							if(!prevDatastr.equals(""))
							{
								jsonDataToNewForm = new JSONObject(jsonDataPreNewForm.getString("data"));
							}
							else
							{
								// An empty stored copy is marked invalid so that no preload values
								// are used.
								jsonDataToNewForm.put("valid", false);
							}
													
						}
						
					}
					
					if (jsonDataToNewForm.getBoolean("valid"))
					{
						arrayDataNewForm = jsonDataToNewForm.getJSONArray("array_data_task_form");
					}					
				}
								
			}
			catch (Exception e) 
	        {
				e.printStackTrace();
				// Any failure, such as a parse error or a reply without an expected key, ends the
				// load as 404.
				internalResult = "404";
			}
			return internalResult;
		}
		
		/**
		 * Runs on the UI thread after loading. For 205, 206 and 404 it only shows a message;
		 * otherwise it builds the form step by step. An exception while building shows an error
		 * dialog and leaves whatever was already added. The progress dialog is dismissed in every
		 * case.
		 */
		@Override
		protected void onPostExecute(String internalResult) 
		{
			
			
			if(internalResult.equals("205"))
			{
				new AlertDialog.Builder(context)
	            .setTitle(R.string.popus_title)
	            .setMessage("No se encontro formulario precargado.")
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	               
					public void onClick(DialogInterface arg0, int arg1) {


	               }
	            })
	            .create().show(); 
			}
			else if(internalResult.equals("206"))
			{
				new AlertDialog.Builder(context)
	            .setTitle(R.string.popus_title)
	            .setMessage("No se encontraron variables almacenadas localmente.")
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	               
					public void onClick(DialogInterface arg0, int arg1) {


	               }
	            })
	            .create().show(); 
			}					
			else if(internalResult.equals("404"))
			{
				new AlertDialog.Builder(context)
	            .setTitle(R.string.popus_title)
	            .setMessage("Error recuperando formulario de tarea.")
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	               
					public void onClick(DialogInterface arg0, int arg1) {


	               }
	            })
	            .create().show(); 
			}
			else
			{
				try
				{	
		        	// formLoad is created only here, so the select and checkbox reads of a save
		        	// depend on the load having reached this point.
		        	formLoad = new DocumentFormLoad(linearPardreTask);
					
		        	if(jsonFormDocument.has("inquiry"))
		        	{
		        		// Kept for sendTaskToServer, which passes it with every save.
		        		taskInquiry = jsonFormDocument.getString("inquiry");
		        	}
		        	
					HttpHandler.setStaticUserId(String.valueOf(userId));
					// HttpHandler.formVariables is reset before any widget of this form is built.
					HttpHandler.formVariables.reset();
						
					JSONArray arraySteps = jsonFormDocument.getJSONArray("array_step_form_document");
					for(int i=0;i<arraySteps.length(); i++)
					{
						JSONObject jsonSteps = arraySteps.getJSONObject(i);
						// Steps whose name is the text null are skipped whole: no header, no
						// widgets, and their variables never enter arrayVariables, so the save
						// ignores them.
						if(!jsonSteps.getString("name").equals("null"))
						{
							// Header showing the step name in large white text on black.
							TextView tvStepName = new TextView(getActivity());
							tvStepName.setText(jsonSteps.getString("name")); 
							tvStepName.setTextSize(25);
							tvStepName.setGravity(Gravity.CENTER_HORIZONTAL);
							tvStepName.setBackgroundColor(Color.rgb(0, 0, 0));
							tvStepName.setTextColor(Color.rgb(255, 255, 255));
							linearPardreTask.addView(tvStepName);
								
							// An empty one-point black text view under the header acts as a thin
							// divider.
							TextView tvStepDesc = new TextView(getActivity());
							tvStepDesc.setText("");
							tvStepDesc.setTextSize(1);
							tvStepDesc.setBackgroundColor(Color.rgb(0, 0, 0));
							tvStepDesc.setTextColor(Color.rgb(255, 255, 255));
							linearPardreTask.addView(tvStepDesc);			
							
							JSONObject jsonVariables = jsonSteps.getJSONObject("variables");
							JSONArray stepVariables =  jsonVariables.getJSONArray("array_variable_form_document");							
							// Variables are ordered by the text of their id, not its number, so id
							// 10 comes before id 9. optString gives an empty string for a missing
							// id, which sorts first.
							stepVariables = Utils.sort(stepVariables, new Comparator() {
								 @Override
								 public int compare(Object a, Object b) {
									 JSONObject ja = (JSONObject) a;
									 JSONObject jb = (JSONObject) b;

									 return ja
											 .optString("id", "")
											 .compareTo(
													 jb.optString("id", "")
													 );
								 }
							 });										
							
							// Existing form: data widgets are made only for variables with a saved
							// entry whose data is not the text null, so the save must cope with
							// variables that have no widget. Labels (dataType 1) are always shown.
							if(taskFormId!=0)
							{
								
								for(int j=0;j<stepVariables.length(); j++)
								{
									JSONObject jsonVariable = stepVariables.getJSONObject(j);
									// Each variable is recorded before the id check, so variables
									// whose id is the text null are in arrayVariables too.
									arrayVariables.put(jsonVariable);									
									
									if(!jsonVariable.get("id").equals("null"))
									{
										if(jsonVariable.getInt("dataSource")==0)
										{
											// dataSource 0 matches saved entries on id, and each
											// match builds a widget, so duplicate saved entries
											// give duplicate widgets. Types 2, 3, 8, 11, 13 and 15
											// get a text input filled with the saved data, 9 a
											// money input, 4 a select, 5 a checkbox list and 6 a
											// radio group; other types get nothing.
											switch (jsonVariable.getInt("dataType"))
											{
												case 1:
													TextView tvLabel = new TextView(getActivity());
													// LabelLoad is given labelXvariableNames, the map
													// that the save reads to name a missing field.
													formLoad.LabelLoad(jsonVariable, tvLabel, labelXvariableNames);
													break;
												
												case 2:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{																		
																EditText etInput = new EditText(getActivity());
																formLoad.DataInputLoad(jsonVariable, etInput, jsonData.getString("data"));	
															}
														}												
													}
													break;
													
												case 3:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{			
																EditText etInput = new EditText(getActivity());
																formLoad.DataInputLoad(jsonVariable, etInput, jsonData.getString("data"));		
															}
														}											
													}
													break;
													
												case 4:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																Spinner spSelect = new Spinner(getActivity());
																formLoad.DataSelect(jsonVariable, spSelect, jsonData.getString("data"), getActivity());
															}
														}											
													}
													
													break;
													
												case 5:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																ListView lvCheckBox = new ListView(getActivity());																		
																formLoad.DataCheckBox(jsonVariable, lvCheckBox, jsonData.getString("data"), getActivity());
															}
														}											
													}
													
													
													break;
													
												case 6:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																RadioGroup grRadioButons = new RadioGroup(getActivity());																		
																formLoad.DataRadioGroup(jsonVariable, grRadioButons, jsonData.getString("data"), getActivity()); 
															}
														}											
													}
													break;
													
												case 8:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																EditText etInput = new EditText(getActivity());
																formLoad.DataInputLoad(jsonVariable, etInput, jsonData.getString("data"));
															}
														}											
													}
													
													break;
													
												case 9:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																EditText etInput = new EditText(getActivity());
																formLoad.DataMoneyInput(jsonVariable, etInput, jsonData.getString("data"));
															}
														}											
													}
													
													break;
													
												case 11:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																EditText etInput = new EditText(getActivity());
																formLoad.DataInputLoad(jsonVariable, etInput, jsonData.getString("data"));		
															}
														}											
													}
													
													break;
													
												case 13:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																EditText etInput = new EditText(getActivity());
																formLoad.DataInputLoad(jsonVariable, etInput, jsonData.getString("data"));
															}
														}											
													}
													
													break;
													
												case 15:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==0 && jsonVariable.getLong("id")==jsonData.getLong("id"))
															{															
																EditText etInput = new EditText(getActivity());
																formLoad.DataInputLoad(jsonVariable, etInput, jsonData.getString("data"));
															}
														}											
													}
													break;
												
												default:
													break;
											}
											
										}
										else if(jsonVariable.getInt("dataSource")==1)
										{
											// dataSource 1 matches saved entries on globalId and
											// uses the Global builders, with a number input for
											// type 11 where dataSource 0 uses the plain text
											// input. A dataSource other than 0 or 1 gets no
											// widget.
											switch (jsonVariable.getInt("dataType"))
											{
												case 1:
													TextView tvLabel = new TextView(getActivity());
													formLoad.LabelLoad(jsonVariable, tvLabel, labelXvariableNames);
													break;
													
												case 2:
													
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{																		
																EditText etGlobalInput = new EditText(getActivity());
																formLoad.DataGlobalInputLoad(jsonVariable, etGlobalInput, jsonData.getString("data"));
															}
														}												
													}	
													
													break;
													
												case 3:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{	
																EditText etGlobalInput = new EditText(getActivity());
																formLoad.DataGlobalInputLoad(jsonVariable, etGlobalInput, jsonData.getString("data"));
															}
														}												
													}	
													
													
													break;
													
												case 4:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{															
																Spinner spSelect = new Spinner(getActivity());
																formLoad.DataGlobalSelect(jsonVariable, spSelect, jsonData.getString("data"), getActivity());
															}
														}												
													}	
													
													
													break;
													
												case 5:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{															
																ListView lvCheckBox = new ListView(getActivity());	
																// Checkbox data is saved with # written as %23; here
																// it is turned back before the boxes are checked.
																formLoad.DataGlobalCheckBox(jsonVariable, lvCheckBox, jsonData.getString("data").replace("%23","#"), getActivity());
															}
														}												
													}	
													
													break;
													
												case 6:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{																	
																RadioGroup grRadioButons = new RadioGroup(getActivity());																		
																formLoad.DataGlobalRadioGroup(jsonVariable, grRadioButons, jsonData.getString("data"), getActivity());
																
															}
														}												
													}		
													
													break;
													
												case 8:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{																	
																EditText etGlobalInput = new EditText(getActivity());
																formLoad.DataGlobalInputLoad(jsonVariable, etGlobalInput, jsonData.getString("data"));
															}
														}												
													}		
													
													break;
													
												case 9:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{																	
																EditText etGlobalInput = new EditText(getActivity());
																formLoad.DataGlobalMoneyInput(jsonVariable, etGlobalInput, jsonData.getString("data"));
															}
														}												
													}		
													
													break;
													
												case 11:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{																	
																EditText etGlobalInput = new EditText(getActivity());
																formLoad.DataGlobalNumberInput(jsonVariable, etGlobalInput, jsonData.getString("data"));
															}
														}												
													}		
													
													break;
													
												case 13:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{																	
																EditText etGlobalInput = new EditText(getActivity());
																formLoad.DataGlobalInputLoad(jsonVariable, etGlobalInput, jsonData.getString("data"));
															}
														}												
													}		
													
													break;
													
												case 15:
													for(int k=0;k<arrayDataTaskForm.length(); k++)
													{											
														JSONObject jsonData = arrayDataTaskForm.getJSONObject(k);
														if(!jsonData.get("data").equals("null"))
														{
														
															
															if(jsonData.getInt("dataSource")==1 && jsonVariable.getLong("globalId")==jsonData.getLong("globalId"))
															{																	
																EditText etGlobalInput = new EditText(getActivity());
																formLoad.DataGlobalInputLoad(jsonVariable, etGlobalInput, jsonData.getString("data"));
															}
														}												
													}		
													
													break;
												
												default:
													break;
											}
										}
									}								
								}
							}
							else
							{
								// New form: every variable with an id gets a widget. dataType 1 is
								// a label, 2 and 15 a text input, 3 a multiline input, 4 a select, 5 a
								// checkbox list, 6 a radio group, 8 a date, 9 money, 11 a number
								// and 13 a phone input. Any other type gets nothing.
								for(int j=0;j<stepVariables.length(); j++)
								{
									JSONObject jsonVariable = stepVariables.getJSONObject(j);
									arrayVariables.put(jsonVariable);		
									
									if(!jsonVariable.get("id").equals("null"))
									{
																					
										// Looked up before the type switch; a single space means
										// there is no preload for this field.
										String preloadData = getPreloadDataNewForm(arrayDataNewForm, jsonVariable);
															
										switch (jsonVariable.getInt("dataType"))
										{
											case 1:
												TextView tvLabel = new TextView(getActivity());
												formLoad.LabelLoad(jsonVariable, tvLabel, labelXvariableNames);
												
												break;
												
											case 2:
											case 15:
												
												// Text and type 15 fields use BPMSEditText. A
												// preload is put into the variable's data key, which
												// changes the same object kept in arrayVariables.
												BPMSEditText etInput = new BPMSEditText(getActivity());
												
												if(jsonVariable.getInt("dataSource")==0)
												{																				
												
													if(preloadData.equals(" "))
													{
														formLoad.InputLoad(jsonVariable, etInput);
													}
													else
													{
														jsonVariable.put("data", preloadData);
														formLoad.InputPreLoad(jsonVariable, etInput);
													}												
												}
												else
												{
													if(preloadData.equals(" "))
													{
														formLoad.GlobalInputLoad(jsonVariable, etInput);
													}
													else
													{
														jsonVariable.put("data", preloadData);
														formLoad.GlobalPreInputLoad(jsonVariable, etInput);
													}
												}
																						
												break;
												
											case 3:
																
												BPMSEditText etMultilineInput = new BPMSEditText(getActivity());
												
												if(jsonVariable.getInt("dataSource")==0)
												{																
													if(preloadData.equals(" "))
													{
														formLoad.InputLoad(jsonVariable, etMultilineInput);
													}
													else
													{
														jsonVariable.put("data", preloadData);														
														formLoad.InputPreLoad(jsonVariable, etMultilineInput);
														
													}							
												}
												else
												{
													if(preloadData.equals(" "))
													{
														formLoad.GlobalInputLoad(jsonVariable, etMultilineInput);
													}
													else
													{
														jsonVariable.put("data", preloadData);
														formLoad.GlobalPreInputLoad(jsonVariable, etMultilineInput);
													}
												}
												
												break;
												
											case 4:
																										
												// Select preloads are passed straight to the builder
												// instead of through the data key.
												BPMSSpinner spSelect = new BPMSSpinner(getActivity());
												
												if(jsonVariable.getInt("dataSource")==0)
												{
													if(preloadData.equals(" "))
													{
														formLoad.Select(jsonVariable, spSelect, getActivity());
													}
													else
													{
														formLoad.DataPreSelect(jsonVariable, spSelect, preloadData, getActivity());
													}
												}
												else
												{
													if(preloadData.equals(" "))
													{
														formLoad.GlobalSelect(jsonVariable, spSelect, getActivity());
													}
													else
													{
														formLoad.DataGlobalPreSelect(jsonVariable, spSelect, preloadData, getActivity());
													}
												}
												
												break;
											
											case 5:
												
													ListView lvCheckBox = new ListView(getActivity());
													
													if(jsonVariable.getInt("dataSource")==0)
													{																					
														if(preloadData.equals(" "))
														{
															formLoad.CheckBox(jsonVariable, lvCheckBox, getActivity());
														}
														else
														{		
															
															formLoad.DataPreCheckBox(jsonVariable, lvCheckBox, preloadData, getActivity());															
														}
													}
													else
													{																					
														if(preloadData.equals(" "))
														{
															formLoad.GlobalCheckBox(jsonVariable, lvCheckBox, getActivity());
														}
														else
														{
															formLoad.DataPreGlobalCheckBox(jsonVariable, lvCheckBox, preloadData, getActivity());			
														}
													}
											
												

												break;
											
											case 6:
									
													RadioGroup grRadioButons = new RadioGroup(getActivity());	
													
													if(jsonVariable.getInt("dataSource")==0){																					
														if(preloadData.equals(" "))
														{
															formLoad.RadioGroup(jsonVariable, grRadioButons, getActivity());
														}
														else
														{
															formLoad.DataPreRadioGroup(jsonVariable, grRadioButons, preloadData, getActivity()); 	
															
														}
													}else{																					
														if(preloadData.equals(" "))
														{
															formLoad.GlobalRadioGroup(jsonVariable, grRadioButons, getActivity());
														}
														else
														{
															formLoad.DataPreGlobalRadioGroup(jsonVariable, grRadioButons, preloadData, getActivity()); 		
														}
													}
											
												

												break;
												
											
											case 8:
												// Date inputs, like phone inputs below, are built
												// without the preload value.
												EditText etDateInput = new EditText(getActivity());	
												
												if(jsonVariable.getInt("dataSource")==0)
												{																				
													formLoad.DateInput(jsonVariable, etDateInput);	
													
												}
												else
												{
													formLoad.GlobalDateInput(jsonVariable, etDateInput);
												}
												                   
										        break;
											
											case 9:
												// Money inputs take the preload as an argument; with
												// none, an empty money input is built.
												BPMSMoneyInput etMoneyInput = new BPMSMoneyInput(getActivity());		
												
												if(jsonVariable.getInt("dataSource")==0)
												{																				
													if(preloadData.equals(" "))
													{
														formLoad.MoneyInput(jsonVariable, etMoneyInput);
													}
													else
													{
														formLoad.DataPreMoneyInput(jsonVariable, etMoneyInput, preloadData);
													}
												}
												else
												{
													if(preloadData.equals(" "))
													{
														formLoad.GlobalMoneyInput(jsonVariable, etMoneyInput);
													}
													else
													{
														formLoad.DataPreGlobalMoneyInput(jsonVariable, etMoneyInput, preloadData);
													}
												}
												
												break;
											
											case 11:
												
												EditText etNumberInput = new EditText(getActivity());
												
												if(jsonVariable.getInt("dataSource")==0)
												{																				
													if(preloadData.equals(" "))
													{
														formLoad.NumberInput(jsonVariable, etNumberInput);
													}
													else
													{
														formLoad.DataPreNumberInput(jsonVariable, etNumberInput, preloadData);
													}													
												}
												else
												{
													if(preloadData.equals(" "))
													{
														formLoad.GlobalNumberInput(jsonVariable, etNumberInput);
													}
													else
													{
														formLoad.DataPreGlobalNumberInput(jsonVariable, etNumberInput, preloadData);
													}
												}
												
												break;
											
											case 13:
												
												EditText etPhoneInput = new EditText(getActivity());												
												
												if(jsonVariable.getInt("dataSource")==0)
												{	
													formLoad.PhoneInput(jsonVariable, etPhoneInput);													
												}
												else
												{
													formLoad.GlobalPhoneInput(jsonVariable, etPhoneInput);
												}
												
												break;
																					
											
											default:
												break;
										}
									}																		
								}
							}						
						}
					}
					 
					// Called once every step has been built, before the progress dialog is
					// dismissed.
					HttpHandler.httpPostExecuteInquiryPackage("");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();	
					// The dialog uses context, the activity saved in onCreateView.
					new AlertDialog.Builder(context)
		            .setTitle(R.string.popus_title)
		            .setMessage("Error construyendo formulario de tarea.")
		            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		               
						public void onClick(DialogInterface arg0, int arg1) {
		

		               }
		            })
		            .create().show(); 					
					
				}
			}
			
						
			// Dismissed after any alert has been shown, for success and failure alike.
			progDailog.dismiss();
		}	
	}


	
	/**
	 * Collects the values from the widgets, checks them and saves them. doInBackground returns a
	 * status code, or the label or name of the first required field that failed, and onPostExecute
	 * turns either into a message. Existing forms send only changed text fields and skip variables
	 * without a widget; new forms send every handled variable and expect each widget to exist.
	 */
	private class DataVariableToSave extends AsyncTask<Void, Void, String>
	{

		ProgressDialog progDailog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The progress text depends on whether this save is an inquiry.
			if(executInquiryTask)				
				progDailog.setMessage("Cargando reportes desde Oracle.");
			else
				progDailog.setMessage("Guardando formulario de tarea.");
			progDailog.setIndeterminate(false);
			progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDailog.setCancelable(true);
			progDailog.show();
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			// A local status text that shadows the JSONArray field of the same name. Any value
			// other than 200 after the loop stops the data from being stored.
			String result = "200";
			// A nonzero taskFormId means an existing form whose changes are sent; zero means a new
			// form saved in full.
			if(taskFormId!=0)
			{					
				JSONArray arrayDataForm = new JSONArray();
				for(int l=0; l < arrayVariables.length();l++)
				{
					JSONObject jsonVariable;
					try
					{
						jsonVariable = arrayVariables.getJSONObject(l);
					
						// Text-like types 2, 3, 8, 9, 11, 13 and 15 are all read as text from an
						// EditText.
						if(jsonVariable.getInt("dataType")==2 || jsonVariable.getInt("dataType")==3 || jsonVariable.getInt("dataType")==13 || jsonVariable.getInt("dataType")==15 || jsonVariable.getInt("dataType")== 8 || jsonVariable.getInt("dataType")==9 || jsonVariable.getInt("dataType")== 11 || jsonVariable.getInt("dataType")==13)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								
								// The widget is found by using the variable's id as a view id, so
								// the builders must give each widget that id.
								EditText dataInput = (EditText) getActivity().findViewById(jsonVariable.getInt("id"));
								// In an existing form a variable without saved data has no widget and is
								// skipped.
								if(dataInput == null)
									continue;
								
								// Only values that changed since loading are sent
								if(compareData(jsonVariable.getInt("id"), dataInput.getText().toString()))
								{
									JSONObject jsonDataForm = new JSONObject();
									
									// Only for changed values: the text is read once more and
									// validated before it is sent.
									String dataToSave = dataInput.getText().toString();								
									boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
									
									// The first failing field ends the loop with result set to its
									// label, or its name when no label is mapped; nothing is
									// stored then.
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									
									if(jsonVariable.getInt("dataType")==9)
									{
										// Drop the leading currency symbol and the separators
										if(!dataToSave.equals(""))
										{
											// Example: $1.234,56 becomes 1.234,56 once the first
											// character is dropped, then 123456 once dots and
											// commas go. The first character is dropped whatever
											// it is.
											dataToSave = dataToSave.substring(1, dataToSave.length());
											dataToSave = dataToSave.replace(".", "");
											dataToSave = dataToSave.replace(",", "");
											
										}
									}
									
									jsonDataForm.put("data", dataToSave);
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									// Every text-like type is sent with dataType 2, whatever its
									// own type.
									jsonDataForm.put("dataType", 2);	
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									arrayDataForm.put(jsonDataForm);									
								}
								else
								{
									// An unchanged value is not sent, but it is still validated,
									// so finishing with an empty required field fails even when it
									// was already empty.
									boolean isValidField = validateRequiredField(jsonVariable, dataInput.getText().toString());
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
								}
								
							}
							else
							{
								// The global branch finds the widget by globalId and also sends
								// the variable name.
								EditText dataInput = (EditText) getActivity().findViewById(jsonVariable.getInt("globalId"));
								if(dataInput == null)
									continue;
								
								if(compareData(jsonVariable.getInt("globalId"), dataInput.getText().toString()))
								{
									JSONObject jsonDataForm = new JSONObject(); 
									String dataToSave = dataInput.getText().toString();
									boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
									
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									if(jsonVariable.getInt("dataType")==9)
									{
										if(!dataToSave.equals(""))
										{
											dataToSave = dataToSave.substring(1, dataToSave.length());
											dataToSave = dataToSave.replace(".", "");
											dataToSave = dataToSave.replace(",", "");
										}
									}
									
									jsonDataForm.put("data", dataToSave);
									jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
									jsonDataForm.put("name", jsonVariable.getString("name"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 2);
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									arrayDataForm.put(jsonDataForm);								
								}
								else
								{
									boolean isValidField = validateRequiredField(jsonVariable, dataInput.getText().toString());
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
								}
								
							}
						}
						else if(jsonVariable.getInt("dataType")==6)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								// Radio groups are sent whether or not they changed; an unchecked
								// group sends nothing and is only validated as empty.
								RadioGroup dataInput = (RadioGroup) getActivity().findViewById(jsonVariable.getInt("id"));
								if(dataInput == null)
									continue;
								
								
									JSONObject jsonDataForm = new JSONObject();		
								
									int radioButtonIndex = dataInput.getCheckedRadioButtonId();
									if(radioButtonIndex!=-1)
									{
										RadioButton radiobutton = (RadioButton) dataInput.findViewById(radioButtonIndex);
										// The checked button's content description is the value
										// saved, not its shown text.
										String dataToSave = radiobutton.getContentDescription().toString();
										boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
										if(!isValidField)
										{
											result = labelXvariableNames.get(jsonVariable.getString("name"));
											if(result == null)										
												result = jsonVariable.getString("name");
											
											break;
										}
										
										jsonDataForm.put("data", dataToSave);
										jsonDataForm.put("id", jsonVariable.getInt("id"));
										jsonDataForm.put("search", jsonVariable.getBoolean("search"));
										jsonDataForm.put("dataType", 6);	
										jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
										jsonDataForm.put("existBefore", false);
										jsonDataForm.put("idVariableInTable", 0);
										arrayDataForm.put(jsonDataForm);
									}
									else
									{
										boolean isValidField = validateRequiredField(jsonVariable, "");
										if(!isValidField)
										{
											result = labelXvariableNames.get(jsonVariable.getString("name"));
											if(result == null)										
												result = jsonVariable.getString("name");
											
											break;
										}
									}
								
							}
							else
							{
								
								RadioGroup dataInput = (RadioGroup) getActivity().findViewById(jsonVariable.getInt("globalId"));
								if(dataInput == null)
									continue;
								
								
									JSONObject jsonDataForm = new JSONObject();		
								
									int radioButtonIndex = dataInput.getCheckedRadioButtonId();
									if(radioButtonIndex!=-1)
									{
										RadioButton radiobutton = (RadioButton) dataInput.findViewById(radioButtonIndex);
										String dataToSave = radiobutton.getContentDescription().toString();
										boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
										if(!isValidField)
										{
											result = labelXvariableNames.get(jsonVariable.getString("name"));
											if(result == null)										
												result = jsonVariable.getString("name");
											
											break;
										}
										
										jsonDataForm.put("data", dataToSave);
										jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
										jsonDataForm.put("name", jsonVariable.getString("name"));
										jsonDataForm.put("search", jsonVariable.getBoolean("search"));
										jsonDataForm.put("dataType", 6);	
										jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));
										jsonDataForm.put("existBefore", false);
										jsonDataForm.put("idVariableInTable", 0);
										arrayDataForm.put(jsonDataForm);
									}
									else
									{
										boolean isValidField = validateRequiredField(jsonVariable, "");
										if(!isValidField)
										{
											result = labelXvariableNames.get(jsonVariable.getString("name"));
											if(result == null)										
												result = jsonVariable.getString("name");
											
											break;
										}
									}
								
							}
						}
						else if(jsonVariable.getInt("dataType")==4)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								Spinner dataInput = (Spinner) getActivity().findViewById(jsonVariable.getInt("id"));
								if(dataInput == null)
									continue;
								Object selectedItem = dataInput.getSelectedItem();	
								
								// Each entry is "value,label"; the label shown is mapped back to its value
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            // The list holds value,label texts for this variable, keyed by its
	                            // id as text. Example: 7,Red and 8,Blue with Blue shown give 7.
	                            // When no label matches, an empty value is sent, and a required
	                            // select then fails when finishing.
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("id"));
	                            String dataValue = "";
	                            for (int j = 0; j < valuesSelectHash.size(); j++) {
	    							ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
	    							
	    							 if(String.valueOf(selectedItem).equals(values.get(1)))
			                         {
			                       	 	dataValue = values.get(0);
			                         } 
	    						}
	                            
	                              
								
									JSONObject jsonDataForm = new JSONObject();
									
									boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									jsonDataForm.put("data", dataValue);
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 4);
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									arrayDataForm.put(jsonDataForm);
								
							}	
							else
							{
								Spinner dataInput = (Spinner) getActivity().findViewById(jsonVariable.getInt("globalId"));
								if(dataInput == null)
									continue;
								Object selectedItem = dataInput.getSelectedItem();	                          
	                            
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("globalId"));
	                            String dataValue = "";
	                            for (int j = 0; j < valuesSelectHash.size(); j++) {
	                            	ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
	                            	 // Global entries that split into fewer than two parts are
	                            	 // skipped.
	                            	 if(values.size()>=2)	
	                            	 {
	                            		 if(String.valueOf(selectedItem).equals(values.get(1)))                         
			                         	 {			                       	 
			                       	 		dataValue = values.get(0);
			                         	 }                            
	                            	 }
	    						}
	                            
	                        	
	                        		JSONObject jsonDataForm = new JSONObject();
	                        		
									boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
	                        		jsonDataForm.put("data", dataValue);
	                        		jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
	                        		jsonDataForm.put("name", jsonVariable.getString("name"));
	                        		jsonDataForm.put("search", jsonVariable.getBoolean("search"));
	                        		jsonDataForm.put("dataType", 4);
	                        		jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
	                        		jsonDataForm.put("existBefore", false);
	                        		jsonDataForm.put("idVariableInTable", 0);
	                        		arrayDataForm.put(jsonDataForm);
								
							}
						}
						else if(jsonVariable.getInt("dataType")==5)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								ListView dataInput = (ListView) getActivity().findViewById(jsonVariable.getInt("id"));
								if(dataInput == null)
									continue;
								String dataValue= "";
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("id"));
	                            
								// Checked values are joined with "#;"
								SparseBooleanArray checked = dataInput.getCheckedItemPositions(); 
							    // Every adapter position is visited, and checked.get is false for
							    // positions never checked. Each checked item's value is put in
							    // front of those found so far, so A then C checked with values 1
							    // and 3 give 3#;1.
							    for (int i = 0; i < dataInput.getAdapter().getCount(); i++)
							    {	
							         if (checked.get(i))
							         {
							             Object checkedItem = dataInput.getItemAtPosition(i);   
							      
	                               
	                                 for (int j = 0; j < valuesSelectHash.size(); j++) {
		                            	ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
		                            	 
	                                 	 if(String.valueOf(checkedItem).equals(values.get(1)))
	                                	 {                                		 
	                                		 if(dataValue.equals(""))
	                                		 {
	                                			 dataValue = values.get(0);
	                                		 }
	                                		 else
	                                		 {
	                                			 dataValue = values.get(0)+"#;"+dataValue;
	                                		 }
	                                	 }
		    						}
	                                 
	                                 
	                                 
							        }	  
							    } 
							    
								
									JSONObject jsonDataForm = new JSONObject();
									
									boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									// Each # is written as %23, so 3#;1 is sent as 3%23;1; the
									// global load turns it back.
									jsonDataForm.put("data", dataValue.replace("#","%23"));
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 5);	
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									arrayDataForm.put(jsonDataForm);
								
							}
							else
							{
								ListView dataInput = (ListView) getActivity().findViewById(jsonVariable.getInt("globalId"));
								if(dataInput == null)
									continue;
								String dataValue= "";
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("globalId"));
	                            
								SparseBooleanArray checked = dataInput.getCheckedItemPositions(); 
							    for (int i = 0; i < dataInput.getAdapter().getCount(); i++)
							    {	
							         if (checked.get(i))
							         {
							             Object checkedItem = dataInput.getItemAtPosition(i);                               
	                                
	                                 for (int j = 0; j < valuesSelectHash.size(); j++) {
	                                	 ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
	                                	 
	                                 	 if(String.valueOf(checkedItem).equals(values.get(1)))
	                                	 {	                                		 
	                                		 if(dataValue.equals(""))
	                                		 {
	                                			 dataValue = values.get(0);
	                                		 }
	                                		 else
	                                		 {
	                                			 dataValue = values.get(0)+"#;"+dataValue;
	                                		 }
	                                	 }
		    						}
			                        
							        }	  
							    }
	                        	
	                        		JSONObject jsonDataForm = new JSONObject();
	                        		
									boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
	                        		
	                        		jsonDataForm.put("data", dataValue.replace("#","%23"));
	                        		jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
	                        		jsonDataForm.put("name", jsonVariable.getString("name"));
	                        		jsonDataForm.put("search", jsonVariable.getBoolean("search"));
	                        		jsonDataForm.put("dataType", 2);	
	                        		jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
	                        		jsonDataForm.put("existBefore", false);
	                        		jsonDataForm.put("idVariableInTable", 0);
	                        		arrayDataForm.put(jsonDataForm);
								
							}
	                        
						}
					} 
					catch (JSONException e) 
					{				
						// A JSON error sets 301 but the loop goes on, so a later failing field can
						// replace 301 with its label; either way nothing is stored.
						result = "301";
						e.printStackTrace();
					}
					
						
				}
				
				try 
				{

					// Offline the stored task state decides whether the task is already finished
					if(!util.validateConection(getActivity().getApplicationContext()))
					{
						// Offline, the stored internal_state replaces processStatus before the
						// finished check.
						JSONArray taskInstanceResult = taskInstanceDBM.searchItem(userId, tenantId, taskId, taskIntanceId);
						if(taskInstanceResult.length()>0){
							JSONObject taskInstanceObj = taskInstanceResult.getJSONObject(0);
							processStatus = taskInstanceObj.getString("internal_state");
						}						
					}
					
					// A finished task is refused with 300 before anything is stored, even when a
					// field failed validation above. Online, processStatus is still the value
					// given at launch.
					if(processStatus.equals("3") || isFinishedTask){
						result = "300";
						return result;
					}
					// Only a clean collection is stored; saveDataTaskForm's code then replaces
					// 200, and any exception from it becomes 302.
					if(result.equals("200"))
						result = saveDataTaskForm(arrayDataForm, -1);
					
				}
				catch (Exception e) 
		        {
					result = "302";
					e.printStackTrace();
				}
				
			}
			else
			{
				
				JSONArray arrayDataForm = new JSONArray();
				// New form: every handled variable is read and sent whether or not it changed, and
				// each entry carries versioning 0.
				for(int l=0; l < arrayVariables.length();l++)
				{
					JSONObject jsonVariable;
					try
					{
						jsonVariable = arrayVariables.getJSONObject(l);
					
						if(jsonVariable.getInt("dataType")==2 || jsonVariable.getInt("dataType")==3 || jsonVariable.getInt("dataType")==13 || jsonVariable.getInt("dataType")==15 || jsonVariable.getInt("dataType")== 8 || jsonVariable.getInt("dataType")==9 || jsonVariable.getInt("dataType")== 11 || jsonVariable.getInt("dataType")==13)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								// The new-form build makes a widget for every type read here, so
								// each lookup is expected to find one.
								EditText dataInput = (EditText) getActivity().findViewById(jsonVariable.getInt("id"));																											
									
								JSONObject jsonDataForm = new JSONObject();
								String dataToSave = dataInput.getText().toString();
								boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
								if(!isValidField)
								{
									result = labelXvariableNames.get(jsonVariable.getString("name"));
									if(result == null)										
										result = jsonVariable.getString("name");
									
									break;
								}
								
								if(jsonVariable.getInt("dataType")==9)
								{
									if(!dataToSave.equals(""))
									{
										dataToSave = dataToSave.substring(1, dataToSave.length());
										dataToSave = dataToSave.replace(".", "");
										dataToSave = dataToSave.replace(",", "");
										
									}
								}
								
								jsonDataForm.put("data", dataToSave);
								jsonDataForm.put("id", jsonVariable.getInt("id"));
								jsonDataForm.put("search", jsonVariable.getBoolean("search"));
								jsonDataForm.put("dataType", 2);	
								jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
								jsonDataForm.put("existBefore", !dataInput.isFocusable());
								jsonDataForm.put("idVariableInTable", 0);
								jsonDataForm.put("versioning", 0);
								arrayDataForm.put(jsonDataForm);								
								
							}
							else
							{
								EditText dataInput = (EditText) getActivity().findViewById(jsonVariable.getInt("globalId"));										
							
									JSONObject jsonDataForm = new JSONObject(); 
									String dataToSave = dataInput.getText().toString();
									boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
																		
									if(jsonVariable.getInt("dataType")==9)
									{
										if(!dataToSave.equals("") && !dataToSave.equals(""))
										{
											dataToSave = dataToSave.substring(1, dataToSave.length());
											dataToSave = dataToSave.replace(".", "");
											dataToSave = dataToSave.replace(",", "");
											
										}
									}
									
									jsonDataForm.put("data", dataToSave);
									jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
									jsonDataForm.put("name", jsonVariable.getString("name"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 2);
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
									jsonDataForm.put("existBefore", !dataInput.isFocusable());
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("versioning", 0);
									arrayDataForm.put(jsonDataForm);								
								
							}
						}
						else if(jsonVariable.getInt("dataType")==6)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								RadioGroup dataInput = (RadioGroup) getActivity().findViewById(jsonVariable.getInt("id"));										
								
									JSONObject jsonDataForm = new JSONObject();		
									
									int radioButtonIndex = dataInput.getCheckedRadioButtonId();
									String dataToSave = "";
									if(radioButtonIndex!=-1)
									{
										RadioButton radiobutton = (RadioButton) dataInput.findViewById(radioButtonIndex);
										dataToSave = radiobutton.getContentDescription().toString();
										// The content description itself is put as data, while
										// validation uses its text form.
										jsonDataForm.put("data", radiobutton.getContentDescription());
									}
									else
									{
										jsonDataForm.put("data", dataToSave);									
									}
									
									// Validation runs after the data is set, so an unchecked
									// required group fails when finishing.
									boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 6);	
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("versioning", 0);
									arrayDataForm.put(jsonDataForm);								
								
							}
							else
							{
								RadioGroup dataInput = (RadioGroup) getActivity().findViewById(jsonVariable.getInt("globalId"));									
									
									JSONObject jsonDataForm = new JSONObject();		
									
									int radioButtonIndex = dataInput.getCheckedRadioButtonId();
									String dataToSave = "";
									if(radioButtonIndex!=-1)
									{
										RadioButton radiobutton = (RadioButton) dataInput.findViewById(radioButtonIndex);
										dataToSave = radiobutton.getContentDescription().toString();
										jsonDataForm.put("data", radiobutton.getContentDescription());
									}
									else
									{
										jsonDataForm.put("data", dataToSave);									
									}
									boolean isValidField = validateRequiredField(jsonVariable, dataToSave);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
									jsonDataForm.put("name", jsonVariable.getString("name"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 6);	
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("versioning", 0);
									arrayDataForm.put(jsonDataForm);								
								
							}
						}
						else if(jsonVariable.getInt("dataType")==4)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								Spinner dataInput = (Spinner) getActivity().findViewById(jsonVariable.getInt("id"));
								Object selectedItem = dataInput.getSelectedItem();	                          
	                            
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("id"));
	                            String dataValue = "";
	                            for (int j = 0; j < valuesSelectHash.size(); j++) {
	    							ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
	    							
	    							 if(String.valueOf(selectedItem).equals(values.get(1)))
			                         {
			                       	 	dataValue = values.get(0);
			                         } 
	    						}
	                            
	                           
	                              
								
								
									JSONObject jsonDataForm = new JSONObject();								
									
									boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									jsonDataForm.put("data", dataValue);	
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 4);	
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));		
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("versioning", 0);
									arrayDataForm.put(jsonDataForm);
								
							}
							else
							{
								Spinner dataInput = (Spinner) getActivity().findViewById(jsonVariable.getInt("globalId"));
								Object selectedItem = dataInput.getSelectedItem();	                          
	                            
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("globalId"));
	                            String dataValue = "";
	                            for (int j = 0; j < valuesSelectHash.size(); j++) {
	    							ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
	    							 if(values.size()>=2)	
	                            	 {
	    								 if(String.valueOf(selectedItem).equals(values.get(1)))
			                         	 {			                       	 
			                       	 		dataValue = values.get(0);
			                         	 } 
	                            	 }
	    						}
	                            
	                        	
	                        		JSONObject jsonDataForm = new JSONObject();
	                        		
	                        		boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
	                        		
	                        		jsonDataForm.put("data", dataValue);
	                        		jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
	                        		jsonDataForm.put("name", jsonVariable.getString("name"));
	                        		jsonDataForm.put("search", jsonVariable.getBoolean("search"));
	                        		jsonDataForm.put("dataType", 4);
	                        		jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
	                        		jsonDataForm.put("existBefore", false);
	                        		jsonDataForm.put("idVariableInTable", 0);
	                        		jsonDataForm.put("versioning", 0);
	                        		arrayDataForm.put(jsonDataForm);
								
							}
						}
						else if(jsonVariable.getInt("dataType")==5)
						{
							if(jsonVariable.getInt("dataSource")==0)
							{
								ListView dataInput = (ListView) getActivity().findViewById(jsonVariable.getInt("id"));
								String dataValue= "";
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("id"));
	                            
								SparseBooleanArray checked = dataInput.getCheckedItemPositions(); 
							    for (int i = 0; i < dataInput.getAdapter().getCount(); i++)
							    {	
							         if (checked.get(i))
							         {
							             Object checkedItem = dataInput.getItemAtPosition(i);   
							      
	                               
	                                 for (int j = 0; j < valuesSelectHash.size(); j++) {
		                            	 ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
		                            	 
	                                 	 if(String.valueOf(checkedItem).equals(values.get(1)))
	                                	 {                                		 
	                                		 if(dataValue.equals(""))
	                                		 {
	                                			 dataValue = values.get(0);
	                                		 }
	                                		 else
	                                		 {
	                                			 dataValue = values.get(0)+"#;"+dataValue;
	                                		 }
	                                	 }
		    						}
	                                 
	                                 
	                                 
							        }	  
							    }
									JSONObject jsonDataForm = new JSONObject();
									
									boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
									
									jsonDataForm.put("data", dataValue.replace("#","%23"));						
									jsonDataForm.put("id", jsonVariable.getInt("id"));
									jsonDataForm.put("search", jsonVariable.getBoolean("search"));
									jsonDataForm.put("dataType", 5);	
									jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
									jsonDataForm.put("existBefore", false);
									jsonDataForm.put("idVariableInTable", 0);
									jsonDataForm.put("versioning", 0);
									arrayDataForm.put(jsonDataForm);
								
							}
							else
							{
								ListView dataInput = (ListView) getActivity().findViewById(jsonVariable.getInt("globalId"));
								String dataValue= "";
								HashMap<String, ArrayList<String>> valuetHash = formLoad.getSaveDataSpecialItems();
	                            ArrayList<String> valuesSelectHash = valuetHash.get(jsonVariable.getString("globalId"));
	                            
								SparseBooleanArray checked = dataInput.getCheckedItemPositions(); 
							    for (int i = 0; i < dataInput.getAdapter().getCount(); i++)
							    {	
							         if (checked.get(i))
							         {
							             Object checkedItem = dataInput.getItemAtPosition(i);                               
	                                
	                                 for (int j = 0; j < valuesSelectHash.size(); j++) {
	                                	 ArrayList<String> values = new ArrayList<String>(Arrays.asList(valuesSelectHash.get(j).toString().split(",")));
	                                	 
	                                 	 if(String.valueOf(checkedItem).equals(values.get(1)))
	                                	 {	                                		 
	                                		 if(dataValue.equals(""))
	                                		 {
	                                			 dataValue = values.get(0);
	                                		 }
	                                		 else
	                                		 {
	                                			 dataValue = values.get(0)+"#;"+dataValue;
	                                		 }
	                                	 }
		    						}
			                        
							        }	  
							    }
	                        	
	                        		JSONObject jsonDataForm = new JSONObject();
	                        				                        		
	                        		boolean isValidField = validateRequiredField(jsonVariable, dataValue);
									if(!isValidField)
									{
										result = labelXvariableNames.get(jsonVariable.getString("name"));
										if(result == null)										
											result = jsonVariable.getString("name");
										
										break;
									}
	                        		
	                        		jsonDataForm.put("data", dataValue.replace("#","%23"));
	                        		jsonDataForm.put("globalId", jsonVariable.getInt("globalId"));
	                        		jsonDataForm.put("name", jsonVariable.getString("name"));
	                        		jsonDataForm.put("search", jsonVariable.getBoolean("search"));
	                        		jsonDataForm.put("dataType", 2);	
	                        		jsonDataForm.put("dataSource", jsonVariable.getInt("dataSource"));	
	                        		jsonDataForm.put("existBefore", false);
	                        		jsonDataForm.put("idVariableInTable", 0);
	                        		jsonDataForm.put("versioning", 0);
	                        		arrayDataForm.put(jsonDataForm);
								
							}
	                        
						}
					} 
					catch (JSONException e) 
					{				
						result = "301";
						e.printStackTrace();
					}
					
					
				}								
				
				try 
				{
					// For a new form only isFinishedTask decides 300; the stored state is not read
					// here, and the structure's id is passed as taskFormId.
					if(!isFinishedTask)
					{
						if(result.equals("200"))
							result = saveDataTaskForm(arrayDataForm, jsonFormDocument.getLong("id"));												
					}
					else
					{
						result = "300";
					}
							
				}
				
				catch (Exception e) 
		        {
					// Any exception from saving, including a structure without id, becomes 302.
					result = "302";
				}
				
			}		
			
			return result;
		}
		
		/**
		 * Maps the status to a message and shows it as HTML, so a field label appears in bold red.
		 * A 200 message carries the last inquiry message. The progress dialog is closed after the
		 * alert is shown.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			String message = "";
			if(result.equals("200"))
			{				
				message = "Formulario guardado correctamente. "+ inguiryMessage;
			}
			else if(result.equals("201"))
			{
				message = "Formulario guardado correctamente en LocalStorage";
			}
			else if(result.equals("202"))
			{
				message = "Formulario enviado exitosamente";
			}
			else if(result.equals("203"))
			{
				message = "Formulario guardado y tarea finalizada correctamente en LocalStorage";
			}
			else if(result.equals("204"))
			{
				message = "Error generando pdf";
			}
			else if(result.equals("300"))
			{
				message = "Esta tarea ya se encuentra finalizada";
			}
			else if(result.equals("301"))
			{
				message = "Error recuperando datos desde fomrulario";
			}
			else if(result.equals("302"))
			{
				message = "Existen campos obligatorios vacios. Verifique la informacion y vuelva a intentarlo";
			}
			else if(result.equals("404"))
			{
				message = "Error guardando formulario";
			}
			else
			{
				// Any other result is the label of the missing required field
				message = "Campo <font color='#FF0000'><b>"+result+"</b></font> es obligatorio.";
			}
			
			new AlertDialog.Builder(getActivity())
            .setTitle(R.string.popus_title)
            .setMessage(Html.fromHtml(message))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               
				public void onClick(DialogInterface arg0, int arg1) {


               }
            })
            .create().show(); 
			
			progDailog.dismiss();			
		}	
	}
	
	/**
	 * Uploads what was filed offline for this token once the task is finished. Each new offline
	 * filing is created on the server, its local row is updated with the reply, its pending files
	 * are uploaded and its form is indexed. Then the files and form data of existing filings
	 * changed offline are sent and their rows rewritten. Each filing has its own try block, so one
	 * failure is logged and the rest still run.
	 */
	private void loadUnsynchronizeFiles() {
		
		// Filings created offline for this token
		JSONArray unsycNewFilings = filingDBM.searchItemsOfflineByToken(userId, tenantId, tokenId);
		
		for(int y=0;y<unsycNewFilings.length();y++){
			
			try 
			{
				JSONObject unsyncFiling = unsycNewFilings.getJSONObject(y);				
				// The query also returns filings that already exist on the server; only those made
				// offline (is_new "true") are created here.
				if(!unsyncFiling.getString("is_new").equals("true"))
					continue;
				JSONObject unsyncFilingData = new JSONObject(unsyncFiling.getString("data"));
				
				JSONObject filing =	unsyncFilingData.getJSONObject("array_document_index");			
				// Creates the filing on the server from its stored location, document type and
				// parent; a null reply leaves the local rows as they are.
				JSONObject jsonNewFillingResponse = HttpHandler.httpGetNewDocumentIndex(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), filing.getLong("physicalLocation_id"), filing.getLong("documentalTypeInstance_id"), filing.getLong("parent_id"), unsyncFiling.getLong("token_id"));
				
				if(jsonNewFillingResponse!=null)
				{
					// The row gets the server id and, as its data, the reply text from
					// getStringData, read straight after the request.
					filingDBM.updateById(userId, tenantId, util.getFormatDate(), jsonNewFillingResponse.getLong("id"), "true", "false", unsyncFiling.getLong("token_id"), HttpHandler.getStringData(), unsyncFiling.getLong("_id"));

					// Files are looked up by the local filing id; the file rows are moved to the
					// server id as each upload finishes.
					JSONArray arrayFilingFiles = filingDocumentDBM.searchItemUnsyncronizedByFiling(userId, tenantId, filing.getLong("id"));
					for(int x=0;x<arrayFilingFiles.length();x++){
						
						JSONObject jsonFilingFile = arrayFilingFiles.getJSONObject(x);													
					
						MobileFileManager mobileFileManager = new MobileFileManager();
						// Pending files are read by their stored name from the bpmsfiles folder on
						// external storage.
						String filePath = Environment.getExternalStorageDirectory()+"/bpmsfiles/"+jsonFilingFile.getString("name");
						String unsaveFileName = jsonFilingFile.getString("name");
						
						// The upload gets the new server id and filing number, and getUploadData
						// is read straight after it for the saved path.
						mobileFileManager.digitalizedFilingTaskForm(
											arrayInfo.get(5).toString(), 
											arrayInfo.get(6).toString(), 
											arrayInfo.get(7),
											arrayInfo.get(8).toString(),
											arrayInfo.get(9).toString(),
											arrayInfo.get(10),
											userId,
											tenantId,
											jsonNewFillingResponse.getLong("id"),
											unsaveFileName, 
											filePath, 
											jsonNewFillingResponse.getString("filing_id_number"), 
											arrayInfo.get(2).toString(),
											tokenId,
											0, this);			
						
						JSONObject fileSavedData = mobileFileManager.getUploadData();
						
						String imageBPMSPath = fileSavedData.getString("path_file"); 
						
						// The server path may use Windows separators
						int index = imageBPMSPath.lastIndexOf("\\");
						String fileName;
												
						if(index != -1) {						    
							// Example: a returned path docs\scan1.png gives scan1.png, while a
							// path with / separators is handled by File.getName.
							fileName = imageBPMSPath.substring(index + 1);							
						}
						else
						{
							fileName = new File(imageBPMSPath).getName();
						}									
						
						// The file row is moved to the server filing and given the uploaded name,
						// found by its original name and the local filing id.
						filingDocumentDBM.update(userId, tenantId, util.getFormatDate(), fileName, "true", jsonFilingFile.getLong("size"), jsonFilingFile.getString("name"), jsonNewFillingResponse.getLong("id"), jsonFilingFile.getString("type"), filing.getLong("id"));
						
						
					}
					// The form of a new filing is found through the filing row's bpms_id.
					JSONArray arrayFilingForm = formDBM.searchItemData(userId, tenantId, unsyncFiling.getLong("bpms_id"));			
					if(arrayFilingForm.length()>0)
					{								
						JSONObject formInfo = arrayFilingForm.getJSONObject(0);
						
						// Forms with variables are sent for indexing and, on success, stored with
						// the server filing and empty variables; forms without variables are only
						// linked to the server filing and keep their fields.
						if(!formInfo.getString("variables").equals(""))
						{
							
							JSONObject indexed = HttpHandler.httpGetSaveDataDocumentForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), filing.getLong("documentalTypeInstance_id"), jsonNewFillingResponse.getLong("id"), formInfo.getLong("bpms_id"), new JSONArray(formInfo.getString("variables")), new JSONArray(formInfo.getString("old_variables")));
							if(indexed.getBoolean("valid"))
							{
								JSONObject jsonFormStructure = new JSONObject(formInfo.getString("structure"));										
								// Here the row's first id is the structure's id, while the branch
								// without variables passes bpms_id.
								formDBM.updateById(userId, tenantId, util.getFormatDate(), jsonFormStructure.getLong("id"), "true", jsonNewFillingResponse.getLong("id"), formInfo.getLong("task_id"), formInfo.getLong("task_instance_id"), "", "", formInfo.getString("structure"), formInfo.getString("data"), filing.getLong("documentalTypeInstance_id"), "false", formInfo.getLong("_id"));
								Log.v("Indexacion exitosa", "Nuevo radicado: "+jsonNewFillingResponse.getLong("id"));
							}	
							else
							{
								Log.v("Error al indexar", "Nuevo radicado: "+jsonNewFillingResponse.getLong("id"));
							}
						}										
						else
						{									
							formDBM.updateById(userId, tenantId, util.getFormatDate(), formInfo.getLong("bpms_id"), "true", jsonNewFillingResponse.getLong("id"), formInfo.getLong("task_id"), formInfo.getLong("task_instance_id"), formInfo.getString("variables"), formInfo.getString("old_variables"), formInfo.getString("structure"), formInfo.getString("data"), filing.getLong("documentalTypeInstance_id"), "true", formInfo.getLong("_id"));
						}			
					}					
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}						
		}
		
		// Existing filings updated offline for this token
		JSONArray unsycFilings = filingDBM.searchUpdatedItemsOfflineByToken(userId, tenantId, tokenId);
		
		for(int y=0;y<unsycFilings.length();y++){
			
			try 
			{
				JSONObject unsyncFiling = unsycFilings.getJSONObject(y);				
				JSONObject unsyncFilingData = new JSONObject(unsyncFiling.getString("data"));
				
				// Changed filings keep their data under DocumentIndex instead of
				// array_document_index and already carry a server id.
				JSONObject filing =	unsyncFilingData.getJSONObject("DocumentIndex");
				
				
				JSONArray arrayFilingFiles = filingDocumentDBM.searchItemUnsyncronizedByFiling(userId, tenantId, filing.getLong("id"));
				for(int x=0;x<arrayFilingFiles.length();x++){
					
					JSONObject jsonFilingFile = arrayFilingFiles.getJSONObject(x);													
				
					MobileFileManager mobileFileManager = new MobileFileManager();
					String filePath = Environment.getExternalStorageDirectory()+"/bpmsfiles/"+jsonFilingFile.getString("name");
					String unsaveFileName = jsonFilingFile.getString("name");
					
					mobileFileManager.digitalizedFilingTaskForm(
										arrayInfo.get(5).toString(), 
										arrayInfo.get(6).toString(), 
										arrayInfo.get(7),
										arrayInfo.get(8).toString(),
										arrayInfo.get(9).toString(),
										arrayInfo.get(10),
										userId,
										tenantId,
										filing.getLong("id"),
										unsaveFileName, 
										filePath, 
										filing.getString("filing_id_number"), 
										arrayInfo.get(2).toString(),
										tokenId,
										0, this);			
					
					JSONObject fileSavedData = mobileFileManager.getUploadData();
					
					String imageBPMSPath = fileSavedData.getString("path_file"); 
					
					int index = imageBPMSPath.lastIndexOf("\\");
					String fileName;
											
					if(index != -1) {						    
						fileName = imageBPMSPath.substring(index + 1);							
					}
					else
					{
						fileName = new File(imageBPMSPath).getName();
					}									
					
					filingDocumentDBM.update(userId, tenantId, util.getFormatDate(), fileName, "true", jsonFilingFile.getLong("size"), jsonFilingFile.getString("name"), filing.getLong("id"), jsonFilingFile.getString("type"));
					
				}
				
				// The form of a changed filing is found by the filing id, not by bpms_id.
				JSONArray arrayFilingForm = formDBM.searchUnsyncFiling(userId, tenantId, filing.getLong("id"));		
				
				if(arrayFilingForm.length()>0)
				{								
					JSONObject formInfo = arrayFilingForm.getJSONObject(0);
					
					if(!formInfo.getString("variables").equals(""))
					{
						
						// Indexing uses the form row's stored filing_id as the server filing.
						JSONObject indexed = HttpHandler.httpGetSaveDataDocumentForm(tenantId, userId, arrayInfo.get(2).toString(), arrayInfo.get(5).toString(), arrayInfo.get(6).toString(), arrayInfo.get(7).toString(), filing.getLong("documentalTypeInstance_id"), formInfo.getLong("filing_id"), formInfo.getLong("bpms_id"), new JSONArray(formInfo.getString("variables")), new JSONArray(formInfo.getString("old_variables")));
						if(indexed.getBoolean("valid"))
						{											
							JSONObject jsonFormStructure = new JSONObject(formInfo.getString("structure"));
							
							formDBM.updateById(userId, tenantId, util.getFormatDate(), jsonFormStructure.getLong("id"), "true", formInfo.getLong("filing_id"), formInfo.getLong("task_id"), formInfo.getLong("task_instance_id"), "", "", formInfo.getString("structure"), formInfo.getString("data"), filing.getLong("documentalTypeInstance_id"), "false", formInfo.getLong("_id"));
							Log.v("Indexacion exitosa", "Radicado: "+filing.getLong("id"));
							
						}	
						else
						{
							Log.v("Error al indexa", "Radicado: "+filing.getLong("id"));
						}
					}										
					else
					{									
						formDBM.updateById(userId, tenantId, util.getFormatDate(), formInfo.getLong("bpms_id"), "true", formInfo.getLong("filing_id"), formInfo.getLong("task_id"), formInfo.getLong("task_instance_id"), formInfo.getString("variables"), formInfo.getString("old_variables"), formInfo.getString("structure"), formInfo.getString("data"), filing.getLong("documentalTypeInstance_id"), "true", formInfo.getLong("_id"));
					}
								
				}
				
				// The filing row is updated after its files and form, even when indexing failed,
				// and keeps its own data.
				filingDBM.updateById(userId, tenantId, util.getFormatDate(), filing.getLong("id"), "true", "false", unsyncFiling.getLong("token_id"), unsyncFiling.getString("data"), unsyncFiling.getLong("_id"));
				
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}						
		}
	}
}
