/*
 * Checks DocTypeDefault, the settings screen that keeps a default document type, a default
 * location and two mode switches in the "DocMangPreferences" preferences. It also checks
 * DocumetalTypeSimpleList, opened from that screen, which keeps numbered options as JSON under
 * "simple_list_settings". No server is involved. Each check saves through the screen, reads the
 * preferences directly, then opens a new instance to see the values loaded back into its views.
 */
package co.com.cyleno.android.searchbydocumenttype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.com.cyleno.bpms.R;

@RunWith(RobolectricTestRunner.class)
public class DocTypeDefaultTest {

	@Test
	public void savesTheDefaultTypeAndTheSimpleListAndReadsThemBack() throws Exception {
		DocTypeDefault settings = Robolectric.buildActivity(DocTypeDefault.class).setup().get();
		SharedPreferences prefs = settings.getSharedPreferences("DocMangPreferences", Context.MODE_PRIVATE);
		((EditText) settings.findViewById(R.id.editTextDocTypeDefault)).setText("12a");
		((EditText) settings.findViewById(R.id.editTextLocationDefault)).setText("7");
		((CheckBox) settings.findViewById(R.id.checkBoxActiveDocMngDefault)).setChecked(true);
		settings.findViewById(R.id.buttonSaveDocMngDefault).performClick();
		// A type id that does not parse as a number is rejected, and that save writes no doc_type.
		assertFalse(prefs.contains("doc_type"));
		((EditText) settings.findViewById(R.id.editTextDocTypeDefault)).setText("12");
		settings.findViewById(R.id.buttonSaveDocMngDefault).performClick();

		// After a valid save both ids are stored as longs and the switch as a boolean.
		assertEquals(12, prefs.getLong("doc_type", 0));
		assertEquals(7, prefs.getLong("location", 0));
		assertTrue(prefs.getBoolean("is_active", false));

		DocTypeDefault again = Robolectric.buildActivity(DocTypeDefault.class).setup().get();
		assertEquals("12", ((EditText) again.findViewById(R.id.editTextDocTypeDefault)).getText().toString());
		assertEquals("7", ((EditText) again.findViewById(R.id.editTextLocationDefault)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxActiveDocMngDefault)).isChecked());

		again.findViewById(R.id.buttonSettingMultipleDocType).performClick();
		Intent next = shadowOf(again).getNextStartedActivity();
		DocumetalTypeSimpleList list = Robolectric.buildActivity(DocumetalTypeSimpleList.class, next).setup().get();
		((CheckBox) list.findViewById(R.id.CheckBoxMultDocType3)).setChecked(true);
		((EditText) list.findViewById(R.id.EditTextMultDocType3)).setText("21");
		list.findViewById(R.id.buttonSaveDocTypeSimpleList).performClick();

		// Each option is an object named "option_" plus its number, holding the switch and the
		// type id, which is kept as the typed string "21".
		JSONObject option = new JSONObject(prefs.getString("simple_list_settings", "")).getJSONObject("option_3");
		assertTrue(option.getBoolean("active"));
		assertEquals("21", option.getString("dti_id"));
		// A new instance with no intent loads the saved option back into its checkbox and field.
		DocumetalTypeSimpleList reopened = Robolectric.buildActivity(DocumetalTypeSimpleList.class).setup().get();
		assertTrue(((CheckBox) reopened.findViewById(R.id.CheckBoxMultDocType3)).isChecked());
		assertEquals("21", ((EditText) reopened.findViewById(R.id.EditTextMultDocType3)).getText().toString());
	}

	@Test
	public void theSimpleListModeNeedsOnlyALocationAndSwitchesTheDefaultTypeOff() {
		DocTypeDefault settings = Robolectric.buildActivity(DocTypeDefault.class).setup().get();
		SharedPreferences prefs = settings.getSharedPreferences("DocMangPreferences", Context.MODE_PRIVATE);
		// The default type starts switched on, so the final assertions can show that the simple
		// list mode turns it off.
		prefs.edit().putBoolean("is_active", true).commit();
		((CheckBox) settings.findViewById(R.id.checkBoxMultiSelectDocType)).setChecked(true);
		settings.findViewById(R.id.buttonSaveDocMngDefault).performClick();
		// Without a location the simple list mode is not saved.
		assertFalse(prefs.getBoolean("is_active_simple_list", false));

		((EditText) settings.findViewById(R.id.editTextLocationDefault)).setText("99999999999999999999");
		// Twenty digits exceed Long.MAX_VALUE, which has nineteen, so the location fails to parse
		// and the mode still stays off.
		settings.findViewById(R.id.buttonSaveDocMngDefault).performClick();
		assertFalse(prefs.getBoolean("is_active_simple_list", false));
		((EditText) settings.findViewById(R.id.editTextLocationDefault)).setText("9");
		settings.findViewById(R.id.buttonSaveDocMngDefault).performClick();
		// With location 9 the mode is stored on, the default type switch is written false and the
		// location is kept.
		assertTrue(prefs.getBoolean("is_active_simple_list", false));
		assertFalse(prefs.getBoolean("is_active", true));
		assertEquals(9, prefs.getLong("location", 0));

		DocTypeDefault again = Robolectric.buildActivity(DocTypeDefault.class).setup().get();
		// Reopened in simple list mode, the type field is left empty and the mode box is checked.
		assertEquals("", ((EditText) again.findViewById(R.id.editTextDocTypeDefault)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBoxMultiSelectDocType)).isChecked());
	}
}
