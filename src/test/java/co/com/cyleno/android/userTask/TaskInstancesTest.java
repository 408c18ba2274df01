/*
 * Checks the instance list and the tab screen it leads to. Both tests set arrayInfo first, because
 * tasksIntent puts it into the intent. They then start Tasks directly, tap row 2 of the task list
 * and build TaskInstances from the intent Tasks started. The first test follows row 0 into
 * TaskTabs; the second stops the server, refreshes, and checks that the list already shown still
 * opens its row.
 */
package co.com.cyleno.android.userTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class TaskInstancesTest extends TaskTestBase {

	@Test
	public void instancesShowTheirStateAndOpenInTabsWithThreePages() throws Exception {
		arrayInfo = arrayInfo();
		Tasks tasks = Robolectric.buildActivity(Tasks.class, tasksIntent()).setup().get();
		rows(tasks, R.id.listViewTasks);
		((CheckBox) tasks.findViewById(R.id.checkBoxInclude)).setChecked(true);
		click((ListView) tasks.findViewById(R.id.listViewTasks), 2);
		TaskInstances instances = Robolectric.buildActivity(TaskInstances.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
		ListView list = (ListView) instances.findViewById(R.id.lvInstances);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are compared by the drawable resource of their state icon, through icon().
		assertEquals(R.drawable.task_state_1, icon(list, 0));
		assertEquals(R.drawable.task_state_3, icon(list, 1));

		click(list, 0);
		TaskTabs tabs = openTabs(shadowOf(instances).getNextStartedActivity());
		assertEquals(4103, tabs.getIntent().getLongExtra("taskIntanceId", 0));
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(tabs.findViewById(R.id.button_new_task_filing));

		// the form page stays alive while the others are shown, with what was typed
		EditText documento = (EditText) tabs.findViewById(2000002);
		documento.setText("1010");
		pager.setCurrentItem(2);
		// Idling the main looper lets the pager finish the page change before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame shows the form page was kept rather than rebuilt, which is why the typed text
		// survives.
		assertSame(documento, tabs.findViewById(2000002));
		assertEquals("1010", documento.getText().toString());
	}

	@Test
	public void aRowOfTheShownListOpensItsInstanceAfterAFailedRefresh() throws Exception {
		arrayInfo = arrayInfo();
		Tasks tasks = Robolectric.buildActivity(Tasks.class, tasksIntent()).setup().get();
		rows(tasks, R.id.listViewTasks);
		click((ListView) tasks.findViewById(R.id.listViewTasks), 2);
		TaskInstances instances = Robolectric.buildActivity(TaskInstances.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
		ListView list = rows(instances, R.id.lvInstances, 1);
		// Stopping the server makes the refresh fail, and the test waits for its error toast
		// before clicking.
		server.stop();
		shadowOf(instances).clickMenuItem(R.id.updateTaskInstances);
		waitFor(() -> "Error cargando tareas. Verifique estado de conexion a la red.".equals(ShadowToast.getTextOfLatestToast()));
		// The click uses the ListView fetched before the refresh; it must still hold its rows and
		// open instance 4103.
		click(list, 0);
		assertEquals(4103, shadowOf(instances).getNextStartedActivity().getLongExtra("taskIntanceId", 0));
	}

	private static int icon(ListView list, int position) {
		// Builds a fresh row view (no view to reuse) for the position, and reads the resource id
		// its state ImageView's drawable was created from.
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.imageStateInstance)).getDrawable()).getCreatedFromResId();
	}
}
