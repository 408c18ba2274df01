/*
 * Checks the task list (Tasks) and the TaskFilter screen that opens it, against the test server.
 * rows() reads every adapter item as a Filling name. The expected lists therefore mix the header
 * "Procesos", process names and their tasks, each task prefixed by a number in parentheses. Some
 * tests first change server data with HttpHandler.httpGetSaveDataTaskForm, and that call must come
 * before the list is built or refreshed.
 */
package co.com.cyleno.android.userTask;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.android.utils.HttpHandler;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class TasksTest extends TaskTestBase {

	@Test
	public void tasksAreListedUnderTheirProcessesAndRefreshReloadsThem() throws Exception {
		arrayInfo = arrayInfo();
		Tasks tasks = Robolectric.buildActivity(Tasks.class, tasksIntent()).setup().get();
		assertEquals(asList("Procesos", "Aprobacion de credito", "(1) Registrar solicitud", "(0) Evaluar solicitud",
				"Vinculacion de empleado", "(0) Recibir documentos"), rows(tasks, R.id.listViewTasks));

		// the last task of a process is finished elsewhere: the refreshed list no longer shows it
		HttpHandler.httpGetSaveDataTaskForm(1, 7, arrayInfo.get(2), arrayInfo.get(5), arrayInfo.get(6), arrayInfo.get(7),
				new JSONArray(), 601, 302, 4102, 4001, 300, true, "", false);
		ListView list = (ListView) tasks.findViewById(R.id.listViewTasks);
		// The old adapter is kept because the refresh installs a new one; waiting for the change
		// shows the reload is done.
		ListAdapter before = list.getAdapter();
		shadowOf(tasks).clickMenuItem(R.id.updateTasks);
		waitFor(() -> list.getAdapter() != before);
		// After the refresh "(0) Evaluar solicitud" is gone and every other row is unchanged.
		assertEquals(asList("Procesos", "Aprobacion de credito", "(1) Registrar solicitud", "Vinculacion de empleado",
				"(0) Recibir documentos"), rows(tasks, R.id.listViewTasks));
	}

	@Test
	public void deletingFilterCharactersBringsBackTheTasksOfTheShorterPrefix() throws Exception {
		arrayInfo = arrayInfo();
		Tasks tasks = Robolectric.buildActivity(Tasks.class, tasksIntent()).setup().get();
		ListView list = rows(tasks, R.id.listViewTasks, 6);
		// Of the six rows, only "(0) Evaluar solicitud" and "(0) Recibir documentos" contain "(0",
		// hence the wait for two.
		list.setFilterText("(0");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// a row of the filtered list opens its own task
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals("(0) Recibir documentos", shadowOf(tasks).getNextStartedActivity().getStringExtra("instanceName"));
		// Deleting a character widens the filter to "(". All three tasks match again, while the
		// headers still do not.
		list.setFilterText("(");
		waitFor(() -> list.getAdapter().getCount() != 2);
		assertEquals(asList("(1) Registrar solicitud", "(0) Evaluar solicitud", "(0) Recibir documentos"),
				rows(tasks, R.id.listViewTasks));
	}

	@Test
	public void theFilterByProcessNumberShowsOnlyThatProcessesTasks() throws Exception {
		arrayInfo = arrayInfo();
		assertEquals(asList("Procesos", "Vinculacion de empleado", "(0) Recibir documentos"), filtered("4003", "", false));
		// Process 4001 alone shows only "(0) Evaluar solicitud". Including finished tasks adds
		// "(0) Registrar solicitud", prefixed with 0 where the unfiltered list shows (1).
		assertEquals(asList("Procesos", "Aprobacion de credito", "(0) Evaluar solicitud"), filtered("4001", "", false));
		assertEquals(asList("Procesos", "Aprobacion de credito", "(0) Registrar solicitud", "(0) Evaluar solicitud"),
				filtered("4001", "", true));
	}

	@Test
	public void theFilterByDataFindsTextWithSpacesAndAnAmpersand() throws Exception {
		arrayInfo = arrayInfo();
		// the hiring task holds the text; the credit process only holds "Carlos Ruiz"
		HttpHandler.httpGetSaveDataTaskForm(1, 7, arrayInfo.get(2), arrayInfo.get(5), arrayInfo.get(6), arrayInfo.get(7),
				new JSONArray("[{\"id\":2000201,\"data\":\"Carlos Ruiz & Hijos\"}]"), 610, 311, 4104, 4003, 310, false, "", false);
		// Only the hiring process is listed, so the data filter matches the whole text, spaces and
		// ampersand included, and not just its first words.
		assertEquals(asList("Procesos", "Vinculacion de empleado", "(0) Recibir documentos"), filtered("", "Carlos Ruiz & Hijos", false));
	}

	private java.util.List<String> filtered(String process, String data, boolean includeFinished) throws Exception {
		// Each call builds a new TaskFilter with arrayInfo, so arrayInfo must be set first. The
		// filter's button starts Tasks, which is built from that intent and then read.
		TaskFilter filter = Robolectric.buildActivity(TaskFilter.class,
				new Intent(context(), TaskFilter.class).putStringArrayListExtra("arrayInfo", arrayInfo)).setup().get();
		((EditText) filter.findViewById(R.id.editTextFilterByProcess)).setText(process);
		((EditText) filter.findViewById(R.id.editTextFilterByData)).setText(data);
		((CheckBox) filter.findViewById(R.id.checkBoxIncludeTaskFinished)).setChecked(includeFinished);
		filter.findViewById(R.id.buttonFilter).performClick();
		Tasks tasks = Robolectric.buildActivity(Tasks.class, shadowOf(filter).getNextStartedActivity()).setup().get();
		return rows(tasks, R.id.listViewTasks);
	}
}
