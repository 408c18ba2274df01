/*
 * Drives the quick document-type list from end to end in a signed-in session. Main's menu opens
 * QuickListDocType, whose add button opens SaveQuickDocType; each save returns to a fresh list,
 * and the list's edit and delete buttons act on the selected row. Each step is checked against the
 * JSON array the screens keep in the "quick_doc_type_list" preferences, so storage is read
 * directly instead of only the screen. The active checkbox starts checked, and clicking it must
 * leave false under its own preferences key.
 */
package co.com.cyleno.android.quicklistdoctype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import co.com.cyleno.android.ServerTestBase;
import co.com.cyleno.android.main.Main;
import co.com.cyleno.android.searchbylocation.SearchFilling;
import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class QuickListDocTypeTest extends ServerTestBase {

	@Test
	public void anEntryIsAddedEditedAndDeletedAndTheSwitchIsStored() throws Exception {
		Main main = Robolectric.buildActivity(Main.class, signIn(USER, PASSWORD)).setup().get();
		shadowOf(main).clickMenuItem(R.id.docTypeDefault);
		QuickListDocType list = Robolectric.buildActivity(QuickListDocType.class, shadowOf(main).getNextStartedActivity()).setup().get();
		CheckBox active = (CheckBox) list.findViewById(R.id.checkBoxActiveQuickDocTypeList);
		// The switch is on by default before anything is stored.
		assertTrue(active.isChecked());

		list.findViewById(R.id.buttonAddQuickDocType).performClick();
		final SaveQuickDocType add = Robolectric.buildActivity(SaveQuickDocType.class, shadowOf(list).getNextStartedActivity()).setup().get();
		final ListView tree = (ListView) add.findViewById(R.id.listViewQuickDocTypeList);
		// The type tree loads in the background, so without waiting the adapter may be null or
		// empty and the row search below would fail.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tree.getAdapter() != null && tree.getAdapter().getCount() > 0;
			}
		});
		int row = 0;
		// Walks to the first filling whose type is "SubNode"; if the tree has none, get eventually
		// throws and the test fails.
		while (!add.fillings.get(row).getTipo().equals("SubNode")) {
			row++;
		}
		SearchFilling type = add.fillings.get(row);
		// Robolectric builds no row views for a list until populateItems runs, so without it the
		// item click would not reach the activity's listener.
		shadowOf(tree).populateItems();
		shadowOf(tree).performItemClick(row);
		((EditText) add.findViewById(R.id.editTextQuickDocTypeName)).setText("Factura");
		((EditText) add.findViewById(R.id.editTextQuickDocTypeShortName)).setText("FAC");
		((CheckBox) add.findViewById(R.id.checkBoxQuickDocTypeActive)).setChecked(true);
		((Spinner) add.findViewById(R.id.spinnerMultimediaType)).setSelection(1);
		add.findViewById(R.id.buttonSaveQuickDocType).performClick();

		// The saved entry carries the picked type's id and its default physical location, not
		// values typed on the screen.
		JSONObject entry = stored(add).getJSONObject(0);
		assertEquals("Factura", entry.getString("name"));
		assertEquals(type.getId(), entry.getLong("doc_type_inst_id"));
		assertEquals(type.getPhysicalLocationDefaultId(), entry.getLong("location_id"));
		assertTrue(entry.getBoolean("active"));

		list = reopen(add);
		ListView entries = (ListView) list.findViewById(R.id.listViewQuickDocTypeList);
		shadowOf(entries).populateItems();
		shadowOf(entries).performItemClick(0);
		// The edit intent must carry the stored entry's id as "settingOptId", which is how
		// SaveQuickDocType finds the entry to overwrite.
		list.findViewById(R.id.button1).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		assertEquals(entry.getLong("id"), toEdit.getLongExtra("settingOptId", 0));
		SaveQuickDocType edit = Robolectric.buildActivity(SaveQuickDocType.class, toEdit).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.editTextQuickDocTypeName);
		assertEquals("Factura", name.getText().toString());
		name.setText("Factura de venta");
		edit.findViewById(R.id.buttonSaveQuickDocType).performClick();
		JSONArray afterEdit = stored(edit);
		// Editing replaces the entry in place: the array keeps one element, with the new name and
		// the same type id.
		assertEquals(1, afterEdit.length());
		assertEquals("Factura de venta", afterEdit.getJSONObject(0).getString("name"));
		assertEquals(entry.getLong("doc_type_inst_id"), afterEdit.getJSONObject(0).getLong("doc_type_inst_id"));

		list = reopen(edit);
		entries = (ListView) list.findViewById(R.id.listViewQuickDocTypeList);
		shadowOf(entries).populateItems();
		shadowOf(entries).performItemClick(0);
		list.findViewById(R.id.buttonDeleteQuickDocType).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete follows the dialog's positive click through posted main-thread work, so the
		// looper is idled before storage and the adapter are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stored(list).length());
		assertEquals(0, entries.getAdapter().getCount());

		((CheckBox) list.findViewById(R.id.checkBoxActiveQuickDocTypeList)).performClick();
		// The default true makes the assertion fail unless false was actually written.
		assertFalse(list.getSharedPreferences("is_active_quick_doc_type_list", Context.MODE_PRIVATE)
				.getBoolean("is_active_quick_doc_type_list", true));
	}

	/**
	 * Asserts that a save hands control back to QuickListDocType, and builds that list from the
	 * started intent.
	 */
	private static QuickListDocType reopen(SaveQuickDocType save) {
		Intent next = shadowOf(save).getNextStartedActivity();
		assertEquals(QuickListDocType.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(QuickListDocType.class, next).setup().get();
	}

	/**
	 * Reads the quick list as the screens store it: a JSON array string, with the same name for
	 * the file and the key.
	 */
	private static JSONArray stored(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("quick_doc_type_list", Context.MODE_PRIVATE);
		return new JSONArray(prefs.getString("quick_doc_type_list", ""));
	}
}
