/*
 * Collects task search criteria and opens Tasks with them, passing the session info on. The
 * process, task and data fields go out as typed text in the "tokenId", "taskInstanceId" and
 * "searchData" extras, and the checkbox becomes "includeTaskFinished" 1 or 0. Back leads to Main
 * rather than to the previous screen.
 */
package co.com.cyleno.android.userTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import co.com.cyleno.android.main.Main;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

public class TaskFilter extends Activity{
	
	ArrayList<String> arrayInfo = null;
	long tenantId = 0;
	long userId = 0;
	EditText etProcess = null;
	EditText etTask = null;
	EditText etData = null;
	CheckBox includeCheckBox = null;
	
	
	@Override
	protected void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The action bar feature is requested before setContentView, because window features
		// cannot be requested after content is added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.task_filter);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        
        Bundle extras = getIntent().getExtras();
        
        arrayInfo = extras.getStringArrayList("arrayInfo");
        
        // Index 1 of arrayInfo holds the tenant id and index 0 the user id; a non-numeric value
        // makes parseLong throw.
        tenantId = Long.parseLong(arrayInfo.get(1));
        userId = Long.parseLong(arrayInfo.get(0));
        
        etProcess = (EditText)this.findViewById(R.id.editTextFilterByProcess);
        etTask = (EditText)this.findViewById(R.id.editTextFilterByTask);
        etData = (EditText)this.findViewById(R.id.editTextFilterByData);
        
        Button bFilter = (Button)this.findViewById(R.id.buttonFilter);

        includeCheckBox = (CheckBox)this.findViewById(R.id.checkBoxIncludeTaskFinished);
        
        bFilter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// A checked box sends includeTaskFinished as 1, an unchecked one as 0.
				int includeFinalizedTask = 0;
				if(includeCheckBox.isChecked()){
					includeFinalizedTask = 1;
				}
 
				 Intent i = new Intent(view.getContext(), Tasks.class);
				 
		         i.putStringArrayListExtra("arrayInfo", arrayInfo);
		         i.putExtra("tokenId", etProcess.getEditableText().toString());
		         i.putExtra("taskInstanceId", etTask.getEditableText().toString());
		         i.putExtra("searchData", etData.getEditableText().toString());
		         i.putExtra("includeTaskFinished", includeFinalizedTask );
		
				 startActivity(i);	
			}
        });
	}

    @Override
    public void onBackPressed() {
	   // Back starts Main with the session info and finishes this activity, so the filter screen
	   // leaves the back stack.
	   Intent i = new Intent(this, Main.class);
  	 
  	 	i.putStringArrayListExtra("arrayInfo", arrayInfo);
       startActivity(i);
       finish();    
    }	
}
