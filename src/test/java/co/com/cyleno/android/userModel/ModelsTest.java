/*
 * Robolectric tests of the Models list and of starting a process. Each test builds the next screen
 * from the intent the previous one started and checks which task is finally opened. The second
 * test assigns arrayInfo before models() reads it, then switches the network off and on so that a
 * refresh fails while the rows already shown stay usable.
 */
package co.com.cyleno.android.userModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.com.cyleno.android.userTask.TaskTabs;
import co.com.cyleno.android.userTask.TaskTestBase;
import co.com.cyleno.android.userTask.Tasks;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest extends TaskTestBase {

	@Test
	public void startingAProcessOpensTheFormOfItsFirstTask() throws Exception {
		TaskTabs tabs = startProcess(1);
		Bundle extras = tabs.getIntent().getExtras();
		assertEquals(301, extras.getLong("taskId"));
		assertEquals(0, extras.getLong("taskFormId"));
		// Task 301 with form 0 is where process 1 opens. A tokenId outside the four seeded tokens
		// shows that the start made a new token.
		assertFalse(Arrays.asList(4001L, 4002L, 4003L, 4004L).contains(extras.getLong("tokenId")));
		LinearLayout form = (LinearLayout) tabs.findViewById(R.id.LinearLayoutContentTaskForm);
		assertEquals("Solicitud", ((TextView) form.getChildAt(0)).getText().toString());
		assertEquals("Documento del solicitante", ((TextView) tabs.findViewById(2000001)).getText().toString());
	}

	@Test
	public void aTappedRowStartsTheModelItShowsWhenFilteredOrAfterAFailedRefresh() throws Exception {
		arrayInfo = arrayInfo();
		Models filtered = models();
		ListView narrowed = rows(filtered, R.id.listViewModels, 3);
		narrowed.setFilterText("Vin");
		// "Vin" narrows three rows to one, so position 0 of the filtered adapter must map to the
		// model it shows, not to row 0 of the full list.
		waitFor(() -> narrowed.getAdapter().getCount() == 1);
		assertEquals(311, firstTaskStarted(filtered, narrowed, 0));

		// a refresh that fails leaves the old list shown, and its rows still start their models
		Models refreshed = models();
		ListView shown = rows(refreshed, R.id.listViewModels, 3);
		offline();
		shadowOf(refreshed).clickMenuItem(R.id.updateModels);
		waitFor(() -> "Verificar estado de red.".equals(ShadowToast.getTextOfLatestToast()));
		// The network is restored before the tap so that Tasks can load. Row 2 of the kept list
		// reaches the same task 311 as the filtered row did, which shows the old rows were not
		// replaced.
		wifi();
		assertEquals(311, firstTaskStarted(refreshed, shown, 2));
	}

	/**
	 * This reads the arrayInfo field at call time, so callers must assign it first.
	 */
	private Models models() {
		return Robolectric.buildActivity(Models.class,
				new Intent(context(), Models.class).putStringArrayListExtra("arrayInfo", arrayInfo)).setup().get();
	}

	/** Taps the row and answers the task whose instances Tasks opens for the started process. */
	private static long firstTaskStarted(Models models, ListView list, int row) throws Exception {
		click(list, row);
		Tasks tasks = Robolectric.buildActivity(Tasks.class, waitForStarted(models)).setup().get();
		// Tasks in turn starts an instance screen whose idTask names the task; 0 means the extra
		// was absent.
		return waitForStarted(tasks).getLongExtra("idTask", 0);
	}
}
