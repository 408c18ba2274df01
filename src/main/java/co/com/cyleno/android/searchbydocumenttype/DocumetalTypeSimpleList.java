/*
 * Settings screen for a simple list of up to seven document types, each row a checkbox and a text
 * field. onCreate parses the JSON stored under simple_list_settings in DocMangPreferences, binds
 * the seven rows and fills each from its option_N entry through loadSettings. The save button
 * rebuilds the whole JSON object from the form, with fixed user and tenant values and one
 * active/dti_id object per row. It writes that object back together with a zero multi_doc_type.
 * DocTypeDefault reads and writes the same preferences file.
 */
package co.com.cyleno.android.searchbydocumenttype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import co.com.cyleno.bpms.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class DocumetalTypeSimpleList extends Activity {

    /**
     * Must match the file name in DocTypeDefault so both screens read and write the same
     * preferences.
     */
    public static final String DOC_MANG_PREFERENCES = "DocMangPreferences";
    public static final String IS_ACTIVE_SIMPLE_LIST = "is_active_simple_list";
    public static final String SIMPLE_LIST_SETTINGS = "simple_list_settings";
    public static final String MULTI_DOC_TYPE = "multi_doc_type";
    CheckBox cbActiveDocTypeSimpleList1;
    CheckBox cbActiveDocTypeSimpleList2;
    CheckBox cbActiveDocTypeSimpleList3;
    CheckBox cbActiveDocTypeSimpleList4;
    CheckBox cbActiveDocTypeSimpleList5;
    CheckBox cbActiveDocTypeSimpleList6;
    CheckBox cbActiveDocTypeSimpleList7;
    EditText etValueDocTypeSimpleList1;
    EditText etValueDocTypeSimpleList2;
    EditText etValueDocTypeSimpleList3;
    EditText etValueDocTypeSimpleList4;
    EditText etValueDocTypeSimpleList5;
    EditText etValueDocTypeSimpleList6;
    EditText etValueDocTypeSimpleList7;
    Button btnSaveDocTypeSimpleList;
    SharedPreferences sharedpreferences;
    Context context;
    /**
     * Starts empty, so a missing or unparsable stored value leaves every row at its layout
     * default.
     */
    JSONObject jsonSimpleListSettings = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.multi_doc_type_setting_show);
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedpreferences = this.getSharedPreferences(DOC_MANG_PREFERENCES, Context.MODE_PRIVATE);
        context = this;

        // The empty default means nothing was ever saved, and parsing is skipped in that case.
        String simpleListSettings = sharedpreferences.getString(SIMPLE_LIST_SETTINGS, "");

        if(!simpleListSettings.equals(""))
        {
            // If parsing fails the toast is shown and the field keeps its empty object, so rows
            // load as unset rather than partly filled.
            try {
                jsonSimpleListSettings = new JSONObject(simpleListSettings);
            } catch (JSONException e) {
                Toast toast = Toast.makeText(this, "Error recuperando configuracion almacenada", Toast.LENGTH_LONG);
                toast.show();
                e.printStackTrace();
            }
        }

        // Must run after the JSON is parsed above, since each case calls loadSettings. i runs from
        // 1 to 7 and each case binds row i and loads option_i, e.g. i = 3 binds the third checkbox
        // and field and reads option_3.
        for(int i = 1; i < 8; i++)
        {
            switch(i)
            {
                case 1:
                    cbActiveDocTypeSimpleList1 = ((CheckBox) findViewById(R.id.CheckBoxMultDocType1));
                    etValueDocTypeSimpleList1 = (EditText) findViewById(R.id.EditTextMultDocType1);

                    loadSettings(cbActiveDocTypeSimpleList1, etValueDocTypeSimpleList1, 1);

                    break;
                case 2:
                    cbActiveDocTypeSimpleList2 = ((CheckBox) findViewById(R.id.CheckBoxMultDocType2));
                    etValueDocTypeSimpleList2 = (EditText) findViewById(R.id.EditTextMultDocType2);
                    loadSettings(cbActiveDocTypeSimpleList2, etValueDocTypeSimpleList2, 2);
                    break;
                case 3:
                    cbActiveDocTypeSimpleList3 = ((CheckBox) findViewById(R.id.CheckBoxMultDocType3));
                    etValueDocTypeSimpleList3 = (EditText) findViewById(R.id.EditTextMultDocType3);
                    loadSettings(cbActiveDocTypeSimpleList3, etValueDocTypeSimpleList3, 3);
                    break;
                case 4:
                    cbActiveDocTypeSimpleList4 = ((CheckBox) findViewById(R.id.CheckBoxMultDocType4));
                    etValueDocTypeSimpleList4 = (EditText) findViewById(R.id.EditTextMultDocType4);
                    loadSettings(cbActiveDocTypeSimpleList4, etValueDocTypeSimpleList4, 4);
                    break;
                case 5:
                    cbActiveDocTypeSimpleList5 = ((CheckBox) findViewById(R.id.CheckBoxMultDocType5));
                    etValueDocTypeSimpleList5 = (EditText) findViewById(R.id.EditTextMultDocType5);
                    loadSettings(cbActiveDocTypeSimpleList5, etValueDocTypeSimpleList5, 5);
                    break;
                case 6:
                    cbActiveDocTypeSimpleList6 = ((CheckBox) findViewById(R.id.CheckBoxMultDocType6));
                    etValueDocTypeSimpleList6 = (EditText) findViewById(R.id.EditTextMultDocType6);
                    loadSettings(cbActiveDocTypeSimpleList6, etValueDocTypeSimpleList6, 6);
                    break;
                case 7:
                    cbActiveDocTypeSimpleList7 = ((CheckBox) findViewById(R.id.CheckBoxMultDocType7));
                    etValueDocTypeSimpleList7 = (EditText) findViewById(R.id.EditTextMultDocType7);
                    loadSettings(cbActiveDocTypeSimpleList7, etValueDocTypeSimpleList7, 7);
                    break;
            }
        }

        btnSaveDocTypeSimpleList = (Button) findViewById(R.id.buttonSaveDocTypeSimpleList);

        btnSaveDocTypeSimpleList.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {

                // One editor serves both commits below.
                SharedPreferences.Editor editor = sharedpreferences.edit();

                // A new object on every click, so nothing is merged with the stored value; what is
                // saved reflects only the current form.
                JSONObject jsonSettings = new JSONObject();

                try {
                    // user and tenant are always written as 1, whatever the form holds.
                    jsonSettings.put("user", 1);
                    jsonSettings.put("tenant", 1);

                    JSONObject jsonSettingsType1 = new JSONObject();

                    // A row is active only when its box is checked and its field is not empty, so
                    // a checked row with an empty field saves active false.
                    if(cbActiveDocTypeSimpleList1.isChecked() &&
                            !etValueDocTypeSimpleList1.getText().toString().equals(""))
                    {
                        jsonSettingsType1.put("active", true);
                    }
                    else
                    {
                        jsonSettingsType1.put("active", false);
                    }

                    // dti_id is stored as the field's raw text, not parsed as a number, so an
                    // empty or non-numeric entry is kept as typed.
                    jsonSettingsType1.put("dti_id", etValueDocTypeSimpleList1.getText().toString());
                    jsonSettings.put("option_1", jsonSettingsType1);

                    // Rows 2 to 7 follow the same rule as row 1, under keys option_2 to option_7.
                    JSONObject jsonSettingsType2 = new JSONObject();
                    if(cbActiveDocTypeSimpleList2.isChecked() &&
                            !etValueDocTypeSimpleList2.getText().toString().equals(""))
                    {
                        jsonSettingsType2.put("active", true);
                    }
                    else
                    {
                        jsonSettingsType2.put("active", false);
                    }

                    jsonSettingsType2.put("dti_id", etValueDocTypeSimpleList2.getText().toString());
                    jsonSettings.put("option_2", jsonSettingsType2);

                    JSONObject jsonSettingsType3 = new JSONObject();
                    if(cbActiveDocTypeSimpleList3.isChecked() &&
                            !etValueDocTypeSimpleList3.getText().toString().equals(""))
                    {
                        jsonSettingsType3.put("active", true);
                    }
                    else
                    {
                        jsonSettingsType3.put("active", false);
                    }
                    jsonSettingsType3.put("dti_id", etValueDocTypeSimpleList3.getText().toString());
                    jsonSettings.put("option_3", jsonSettingsType3);

                    JSONObject jsonSettingsType4 = new JSONObject();
                    if(cbActiveDocTypeSimpleList4.isChecked() &&
                            !etValueDocTypeSimpleList4.getText().toString().equals(""))
                    {
                        jsonSettingsType4.put("active", true);
                    }
                    else
                    {
                        jsonSettingsType4.put("active", false);
                    }
                    jsonSettingsType4.put("dti_id", etValueDocTypeSimpleList4.getText().toString());
                    jsonSettings.put("option_4", jsonSettingsType4);

                    JSONObject jsonSettingsType5 = new JSONObject();
                    if(cbActiveDocTypeSimpleList5.isChecked() &&
                            !etValueDocTypeSimpleList5.getText().toString().equals(""))
                    {
                        jsonSettingsType5.put("active", true);
                    }
                    else
                    {
                        jsonSettingsType5.put("active", false);
                    }
                    jsonSettingsType5.put("dti_id", etValueDocTypeSimpleList5.getText().toString());
                    jsonSettings.put("option_5", jsonSettingsType5);

                    JSONObject jsonSettingsType6 = new JSONObject();
                    if(cbActiveDocTypeSimpleList6.isChecked() &&
                            !etValueDocTypeSimpleList6.getText().toString().equals(""))
                    {
                        jsonSettingsType6.put("active", true);
                    }
                    else
                    {
                        jsonSettingsType6.put("active", false);
                    }

                    jsonSettingsType6.put("dti_id", etValueDocTypeSimpleList6.getText().toString());
                    jsonSettings.put("option_6", jsonSettingsType6);

                    // This first write holds options 1 to 6 only; the write after option_7 below
                    // replaces the same key with the full object.
                    editor.putString(SIMPLE_LIST_SETTINGS, jsonSettings.toString());
                    // multi_doc_type is reset to 0 on every save.
                    editor.putLong(MULTI_DOC_TYPE, 0);

                    // commit is synchronous, so the six-option value is stored until the next
                    // commit replaces it.
                    editor.commit();

                    JSONObject jsonSettingsType7 = new JSONObject();
                    if(cbActiveDocTypeSimpleList7.isChecked() &&
                            !etValueDocTypeSimpleList7.getText().toString().equals(""))
                    {
                        jsonSettingsType7.put("active", true);
                    }
                    else
                    {
                        jsonSettingsType7.put("active", false);
                    }
                    jsonSettingsType7.put("dti_id", etValueDocTypeSimpleList7.getText().toString());
                    jsonSettings.put("option_7", jsonSettingsType7);

                    // Writes the full object with all seven options over the earlier value under
                    // the same key.
                    editor.putString(SIMPLE_LIST_SETTINGS, jsonSettings.toString());
                    editor.putLong(MULTI_DOC_TYPE, 0);

                    editor.commit();

                    Toast toast = Toast.makeText(context, "Configuracion almacenada correctamente", Toast.LENGTH_LONG);
                    toast.show();

                } catch (JSONException e) {
                    // A JSONException skips the success toast and is only printed; if it is thrown
                    // after the first commit, the six-option value stays stored.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills one row from option_N of the parsed settings and leaves the row untouched when that
     * entry is missing. getBoolean and getString throw if their key is absent or unreadable as
     * that type; since the checkbox is set first, an entry without dti_id still sets the box but
     * not the text.
     */
    private void loadSettings(CheckBox cbActiveDocTypeSimpleList, EditText etValueDocTypeSimpleList, int option)
    {
        try {
            if (jsonSimpleListSettings.has("option_" + option)) {
                JSONObject itemData = jsonSimpleListSettings.getJSONObject("option_" + option);
                cbActiveDocTypeSimpleList.setChecked(itemData.getBoolean("active"));
                etValueDocTypeSimpleList.setText(itemData.getString("dti_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
