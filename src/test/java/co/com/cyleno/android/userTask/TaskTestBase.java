package co.com.cyleno.android.userTask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.searchbydocumentindex.Filling;
import co.com.cyleno.android.userModel.Models;
import co.com.cyleno.bpms.R;

/** Follows the task screens as the app chains them, from Models or Main. */
public abstract class TaskTestBase extends ServerTestBase {

	protected ArrayList<String> arrayInfo;

	/**
	 * Opens Models as Main does, taps the process of the given row and follows the screens the app
	 * chains (Tasks, TaskInstances) to TaskTabs, answered once its form is built.
	 */
	protected TaskTabs startProcess(int row) throws Exception {
		arrayInfo = arrayInfo();
		Models models = Robolectric.buildActivity(Models.class,
				new Intent(context(), Models.class).putStringArrayListExtra("arrayInfo", arrayInfo)).setup().get();
		ListView list = (ListView) models.findViewById(R.id.listViewModels);
		waitFor(() -> list.getAdapter() != null);
		click(list, row);
		Tasks tasks = Robolectric.buildActivity(Tasks.class, waitForStarted(models)).setup().get();
		TaskInstances instances = Robolectric.buildActivity(TaskInstances.class, waitForStarted(tasks)).setup().get();
		return openTabs(waitForStarted(instances));
	}

	/** Tasks as Main's "my tasks" button opens it. */
	protected Intent tasksIntent() {
		return new Intent(context(), Tasks.class).putStringArrayListExtra("arrayInfo", arrayInfo).putExtra("tokenId", "")
				.putExtra("taskInstanceId", "").putExtra("searchData", "").putExtra("includeTaskFinished", 0);
	}

	/** TaskTabs for the intent, once its form page has built its fields. */
	protected static TaskTabs openTabs(Intent intent) throws Exception {
		TaskTabs tabs = Robolectric.buildActivity(TaskTabs.class, intent).setup().get();
		LinearLayout form = (LinearLayout) tabs.findViewById(R.id.LinearLayoutContentTaskForm);
		waitFor(() -> form.getChildCount() > 0);
		return tabs;
	}

	/** The list's rows once its adapter is set. */
	protected static List<String> rows(Activity activity, int listId) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Filling) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The message of the next dialog that the screen shows. */
	protected static String nextDialog(AlertDialog before) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
