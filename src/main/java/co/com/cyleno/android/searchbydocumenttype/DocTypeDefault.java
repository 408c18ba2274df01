/*
 * Settings screen that stores a default document type and physical location in the private
 * DocMangPreferences file and turns on one of two modes: default document-type mode or simple-list
 * mode. onCreate restores saved values into the form, with 0 meaning a value was never saved. The
 * save button validates the form, writes the chosen mode and clears the other mode's flag, so
 * after a successful save at most one mode is on. The simple-list settings screen opens from here
 * and uses the same preferences file.
 */
package co.com.cyleno.android.searchbydocumenttype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import co.com.cyleno.bpms.R;

public class DocTypeDefault extends Activity {
	
	/**
	 * The file name and simple-list key match those in DocumetalTypeSimpleList, so both screens
	 * share one preferences file; change them together.
	 */
	public final static String DOC_MANG_PREFERENCES = "DocMangPreferences"; 
	public final static String DOC_TYPE = "doc_type";
	public final static String LOCATION = "location";
	public final static String IS_ACTIVE = "is_active";
	public final static String IS_ACTIVE_SIMPLE_LIST = "is_active_simple_list";
	
	EditText etDocTypeDefault;
	EditText etLocationDefault;
	CheckBox cbActiveDocMangDefault;
	CheckBox cbActiveSimpleList;
	Button btnSaveDocMangerPreferences;
	Context context;
	SharedPreferences sharedpreferences;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.document_type_default);
	    
	    sharedpreferences = this.getSharedPreferences(DOC_MANG_PREFERENCES, Context.MODE_PRIVATE);
	    // getLong returns the default 0 when a key is missing, and the checks below treat 0 as not
	    // configured.
	    long idDocumentType = sharedpreferences.getLong(DOC_TYPE, 0);
	    long idLocation = sharedpreferences.getLong(LOCATION, 0);
	    boolean isActive = sharedpreferences.getBoolean(IS_ACTIVE, false);
	    boolean isActiveSimpleList = sharedpreferences.getBoolean(IS_ACTIVE_SIMPLE_LIST, false);
	    
	    etDocTypeDefault = (EditText) findViewById(R.id.editTextDocTypeDefault);
	    etLocationDefault = (EditText) findViewById(R.id.editTextLocationDefault);
	    cbActiveDocMangDefault = ((CheckBox) findViewById(R.id.checkBoxActiveDocMngDefault));
	    cbActiveSimpleList = ((CheckBox) findViewById(R.id.checkBoxMultiSelectDocType));
	    btnSaveDocMangerPreferences = (Button) findViewById(R.id.buttonSaveDocMngDefault);
	    
	    context = this;

	    // The document type is shown only when both ids are set, while the location is shown
	    // whenever it is set, so a simple-list-only setup still shows its location.
	    if(idDocumentType != 0 && idLocation != 0)
	    {
	    	etDocTypeDefault.setText("" + idDocumentType);
	    	etLocationDefault.setText("" + idLocation);
	    	
	    	if(isActive)
	    	{
	    		cbActiveDocMangDefault.setChecked(true);
	    	}
	    }
	    
	    if(idLocation != 0)
	    {
	    	etLocationDefault.setText("" + idLocation);
	    	
	    	if(isActiveSimpleList)
	    	{
	    		cbActiveSimpleList.setChecked(true);
	    	}
	    }
	    
	    btnSaveDocMangerPreferences.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {						
		    	
				String docTypeId = etDocTypeDefault.getText().toString();
		    	String locationId = etLocationDefault.getText().toString();
		    	boolean isActive = cbActiveDocMangDefault.isChecked();
		    	boolean isActiveSimpleList = cbActiveSimpleList.isChecked();
		    	
		    	SharedPreferences.Editor editor = sharedpreferences.edit();
		    	
		    	if(isActive)
		    	{
		    		// Each id must be 1 to 18 digits; an empty field, a sign or a space fails,
		    		// e.g. "" or "-5".
		    		if(!docTypeId.matches("\\d{1,18}") || !locationId.matches("\\d{1,18}"))
			    	{
		    			// Shows the generic error toast; the lines after it queue a second toast
		    			// about blank fields.
		    			validateSaving(false);
		    			Toast toast = Toast.makeText(context, "Se encuntran campos sin diligenciar", Toast.LENGTH_LONG);
		  				toast.show();
		    		}
		    		else
		    		{
		    			// Both ids are checked above to be numbers that fit a long.
		    			editor.putLong(DOC_TYPE, Long.parseLong(docTypeId));
			    		editor.putLong(LOCATION, Long.parseLong(locationId));
			    		editor.putBoolean(IS_ACTIVE, isActive);
			    		// Turning on document-type mode switches simple-list mode off both in the
			    		// file and in the form.
			    		editor.putBoolean(IS_ACTIVE_SIMPLE_LIST, false);
			    			    		
			    		cbActiveSimpleList.setChecked(false);
			    		
			    		// commit writes synchronously, before the success toast is shown.
			    		editor.commit();
			    		validateSaving(true);
		    		}	    			    		
		    	}
		    	else
		    	{
			    	if(isActiveSimpleList)
			    	{
			    		if(!locationId.matches("\\d{1,18}"))
				    	{
			    			Toast toast = Toast.makeText(context, "Debe ingresar una ubicacion fisica.", Toast.LENGTH_LONG);
			  				toast.show();
				    	}
			    		else
			    		{
			    			// Simple-list mode needs only the location; DOC_TYPE keeps whatever
			    			// value it had before.
			    			editor.putBoolean(IS_ACTIVE_SIMPLE_LIST, isActiveSimpleList);
				    		editor.putBoolean(IS_ACTIVE, false);				    		
				    		cbActiveDocMangDefault.setChecked(false);				    		
				    		editor.putLong(LOCATION, Long.parseLong(locationId));
				    		editor.commit();
				    		validateSaving(true);
			    		}		    		
			    	}
			    	else
			    	{
		    			Toast toast = Toast.makeText(context, "Sin configuracion para almacenar", Toast.LENGTH_LONG);
		  				toast.show();
			    	}		    		
		    	}
		    	
			}
		});
		
	}
	
	@SuppressLint("ShowToast")
	private void validateSaving(boolean isSaved)
	{
		if(isSaved)
		{
			Toast toast = Toast.makeText(this, "Configuracion almacenada correctamente", Toast.LENGTH_SHORT);
			toast.show();	
		}
		else
		{
			Toast toast = Toast.makeText(this, "Error almacenando configuracion", Toast.LENGTH_SHORT);
			toast.show();	
		}		
	}
	
	/**
	 * The View parameter gives this method the signature a layout onClick handler needs.
	 */
	public void lanzarConfiguracionListaSimpleTipDoc(View view)
	{
		Intent i = new Intent(this, DocumetalTypeSimpleList.class);
		startActivity(i);
	}
	
	public void cerrarVista(View view)
	{
		finish();
	}

}
