/*
 * Hosts the tab pages of one task instance, chosen in TaskInstances, in a ViewPager. onCreate
 * stores the ids from the launching intent together with the parent screen's bundle. The two
 * button handlers open screens that create or list the filings of this task's token; they do not
 * finish this activity. On back, the parent bundle is replayed to reopen TaskInstances with the
 * same filters.
 */
package co.com.cyleno.android.userTask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.com.cyleno.android.newdocumentindex.NewFillingSelectLocation;
import co.com.cyleno.bpms.R;

import java.util.ArrayList;

public class TaskTabs extends FragmentActivity {	
	
	ViewPager viewPager = null;
	ArrayList<String> arrayInfo = null;
	/**
	 * Comes from the "parentInfo" extra; onBackPressed reads it without a null check, so every
	 * launcher must set it.
	 */
	Bundle parentActivityextras;	
	long tenantId = 0;
    long userId = 0;
    long taskIntanceId = 0;
	long taskFormId = 0;
	long tokenId = 0;
	long deployId = 0;
	long taskId = 0;
	String processStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.task_tabs_layout);
		
        //Get params from parent activity
		Bundle extras = getIntent().getExtras();
		arrayInfo = extras.getStringArrayList("arrayInfo");
		this.tenantId = Long.parseLong(arrayInfo.get(1));
		this.userId = Long.parseLong(arrayInfo.get(0));
		
		// These keys must match the ones written by TaskInstances.lanzarFormularioTarea, including
		// the "taskIntanceId" spelling.
		this.taskIntanceId = extras.getLong("taskIntanceId");
		this.taskFormId = extras.getLong("taskFormId");
		this.tokenId = extras.getLong("tokenId");
		this.deployId = extras.getLong("deployId");
		this.taskId = extras.getLong("taskId");
		this.processStatus = extras.getString("processStatus");		
		this.parentActivityextras = extras.getBundle("parentInfo");
		
		//Set view pager
        viewPager = (ViewPager) findViewById(R.id.pager);

		FragmentManager fragmentManager = getSupportFragmentManager();
		viewPager.setAdapter(new MyTabAdapter(fragmentManager));
		// Keeps the three pages alive, so the form is not built and sent again.
		viewPager.setOffscreenPageLimit(2);
	}
	
	
	 /**
     * Launch to new radicate
     * 
     * @param view
     */
    public void lanzarNuevoRadicadoDeTarea(View view) {
		Intent i = new Intent(this, NewFillingSelectLocation.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		// The token id links the new filing to this task instance; idParent 0 is passed as a fixed
		// value.
		i.putExtra("idParent", 0);
		i.putExtra("idTokenInstanceTask", this.tokenId);
        startActivity(i);
    }
    
    
    /**
     * Launch to search fillings
     * 
     * @param view
     */
    public void lanzarVerRadicadosDeTarea(View view) {
		// Filings are looked up by the same token id that is passed when creating one, so both
		// buttons work on the same task token.
		Intent i = new Intent(this, TaskFilings.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
        i.putExtra("idTokenInstanceTask", this.tokenId);
        startActivity(i);
    }
    
    
    /**
     * back button
     */
 	@Override
 	public void onBackPressed() {
 		Intent i = new Intent(this, TaskInstances.class);
		i.putStringArrayListExtra("arrayInfo", arrayInfo);
		
		//Conserve parameters from parent activity
        i.putExtra("idTask", this.parentActivityextras.getLong("idTask"));
        i.putExtra("idDeploy", this.parentActivityextras.getLong("idDeploy"));
        i.putExtra("tasksIdsWithGlobalsByResponsibles", this.parentActivityextras.getString("tasksIdsWithGlobalsByResponsibles"));
        i.putExtra("tasksIdsWithGlobalsByRoles", this.parentActivityextras.getString("tasksIdsWithGlobalsByRoles"));
        i.putExtra("tasksIdsByResponsibles", this.parentActivityextras.getString("tasksIdsByResponsibles"));
        i.putExtra("tasksIdsByRoles", this.parentActivityextras.getString("tasksIdsByRoles"));
        i.putExtra("instanceName", this.parentActivityextras.getString("instanceName"));
        i.putExtra("versionsTask", this.parentActivityextras.getString("versionsTask"));
        i.putExtra("includeFinalizedTask", this.parentActivityextras.getInt("includeFinalizedTask"));
        // tokenId is cleared while the other filters are kept; showTaskInstance is not copied, so
        // TaskInstances shows the list instead of reopening a form.
        i.putExtra("tokenId", "");
        i.putExtra("taskInstanceId", this.parentActivityextras.getString("taskInstanceId"));
        i.putExtra("searchData", this.parentActivityextras.getString("searchData"));
        
        startActivityForResult(i, 1);
        // This screen is closed after the list is reopened, so no result is delivered to it for
        // request code 1.
        finish();
 	}
}
