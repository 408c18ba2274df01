/*
 * Builds Android form widgets from JSON variable descriptors and appends them to one parent
 * LinearLayout, in the order the loader methods are called. Each loader takes a widget the caller
 * created, reads its view id from "id" or, in the Global variants, from "globalId", applies text
 * size, visibility and read-only styling, and in the Data and DataPre variants fills it from a
 * data string. Radio, select and checkbox loaders parse "defaultValue" as ";"-separated entries of
 * ","-separated parts. They record those options in SaveDataSpecialItems under the id string,
 * which the caller reads back through the getter. Money loaders attach TextWatchers that keep the
 * text as "$" plus digits grouped by thousands. Each widget must be new and have no parent,
 * because Android's addView throws IllegalStateException for a view that already has one.
 */
package co.com.cyleno.android.showfilings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.com.cyleno.android.utils.formElements.BPMSEditText;
import co.com.cyleno.android.utils.formElements.BPMSMoneyInput;
import co.com.cyleno.android.utils.formElements.BPMSSpinner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one form. All its methods share lyPadre, where each finished widget is
 * appended, and SaveDataSpecialItems, which gains one entry per radio, select or checkbox widget
 * built. The caller builds each widget, passes it in with its JSON descriptor, and later reads the
 * option lists through getSaveDataSpecialItems.
 */
public class DocumentFormLoad {

    /**
     * Parent layout that the loaders append to as their last step, so widgets appear in call
     * order. It is set once by the constructor and never checked for null.
     */
    protected LinearLayout lyPadre;

    //almacena los datos que no se obtienen facilmente de los spinners radib buttons y checkbox.
    protected HashMap<String, ArrayList<String>> SaveDataSpecialItems = new HashMap<String, ArrayList<String>>();

    /**
     * Keeps a reference to the given layout; nothing is added to it here, and the special-items
     * map starts empty.
     */
    public DocumentFormLoad(LinearLayout linearPadre) {
        lyPadre = linearPadre;
    }

    /**
     * Shows the descriptor's defaultValue as a 20sp label. When its properties name an associated
     * variable, it records variable name to label text in the caller's map. put overwrites, so two
     * labels tied to the same variable leave the later label's text.
     */
    public void LabelLoad(JSONObject dataVariable, TextView tvLabel,HashMap<String,String> labelXvariableNames) throws JSONException {
        // ** LABEL **

        String labelName = dataVariable.getString("defaultValue").replace("%20", " ");
        // Only "%20" is undone here: "Full%20name" shows as "Full name", while any other percent
        // escape stays literal.
        tvLabel.setText(labelName);
        tvLabel.setTextSize(20);
        // getInt also accepts a numeric string such as "12"; a missing or non-numeric id throws
        // JSONException before anything is added.
        tvLabel.setId(dataVariable.getInt("id"));
        // The label is added before properties is parsed. A missing or malformed properties string
        // therefore throws JSONException with the label already on screen and no map entry made.
        lyPadre.addView(tvLabel);

        // properties is read as a string and parsed again. A nested object value also works,
        // because getString returns its JSON text.
        JSONObject properties = new JSONObject(dataVariable.getString("properties"));

        //validacion para saber si le label tiene una variable asociada.
        if (properties.has("AssociatedVariable")) {

            // The stored text is the decoded label, with "%20" already turned into spaces.
            labelXvariableNames.put(properties.getString("AssociatedVariable"), labelName);
        }
    }

    /**
     * Sets up a single-line text field for a local variable. The hint shows the variable's name,
     * and the raw "inquiry" string and the whole descriptor are handed to the BPMSEditText. If
     * "name", "inquiry", "visible" or "editable" is absent, getString or getBoolean throws
     * JSONException before the field is added.
     */
    public void InputLoad(JSONObject dataVariable, BPMSEditText etInput) throws JSONException {
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setHint(dataVariable.getString("name"));
        etInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etInput.setInquiryPackage(dataVariable);

        // setSingleLine stops Enter from inserting line breaks and scrolls long text sideways
        // instead of wrapping it.
        etInput.setSingleLine();
        // GONE takes the field out of layout space but leaves it in the view tree, so it can still
        // be found by its id.
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }
        // A read-only field is drawn in blue and cannot take focus, so the keyboard cannot open on
        // it. Code can still set its text.
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setClickable(false);
            etInput.setFocusable(false);
        }

        // Appending comes last, so a JSONException from any key read above leaves nothing added
        // for this variable.
        lyPadre.addView(etInput);
    }

    /**
     * Same setup as InputLoad, but the view id comes from "globalId" instead of "id". The editable
     * and visible checks run in the opposite order, which does not change the result.
     */
    public void GlobalInputLoad(JSONObject dataVariable, BPMSEditText etInput) throws JSONException {
        etInput.setTextSize(20);
        etInput.setSingleLine();
        etInput.setId(dataVariable.getInt("globalId"));
        etInput.setHint(dataVariable.getString("name"));
        etInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etInput.setInquiryPackage(dataVariable);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setClickable(false);
            etInput.setFocusable(false);
        }
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }
        lyPadre.addView(etInput);
    }

    /**
     * Like InputLoad, but the field is filled with the descriptor's own "data" value exactly as
     * given, with no "%20" decoding. A missing "data" key throws JSONException.
     */
    public void InputPreLoad(JSONObject dataVariable, BPMSEditText etInput) throws JSONException {
        etInput.setTextSize(20);
        etInput.setSingleLine();
        etInput.setId(dataVariable.getInt("id"));
        etInput.setHint(dataVariable.getString("name"));
        etInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etInput.setInquiryPackage(dataVariable);
        etInput.setText(dataVariable.getString("data"));
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setClickable(false);
            etInput.setFocusable(false);
        }
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }
        lyPadre.addView(etInput);
    }

    /**
     * Prefilled global field whose text comes from the descriptor's "data" value. It is drawn in
     * blue whatever "editable" says; "editable" false also blocks focus and clicks.
     */
    public void GlobalPreInputLoad(JSONObject dataVariable, BPMSEditText etInput) throws JSONException {
        etInput.setTextSize(20);
        etInput.setSingleLine();
        etInput.setId(dataVariable.getInt("globalId"));
        etInput.setHint(dataVariable.getString("name"));
        etInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etInput.setInquiryPackage(dataVariable);
        etInput.setTextColor(Color.BLUE);
        etInput.setText(dataVariable.getString("data"));
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setClickable(false);
            etInput.setFocusable(false);
        }
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }
        lyPadre.addView(etInput);
    }

    /**
     * Fills a plain EditText from a separately supplied data string instead of the descriptor,
     * turning "two%20words" into "two words". data must not be null, since replace is called on
     * it. No hint or inquiry data is set on this plain EditText.
     */
    public void DataInputLoad(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        etInput.setSingleLine();

        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data.replace("%20", " "));


        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setClickable(false);
            etInput.setFocusable(false);
        }
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }
        lyPadre.addView(etInput);
    }

    /**
     * Same as DataInputLoad, with the view id taken from "globalId". The visible and editable
     * checks run in swapped order with no effect on the outcome.
     */
    public void DataGlobalInputLoad(JSONObject dataVariable, EditText etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);
        etGlobalInput.setSingleLine();
        etGlobalInput.setId(dataVariable.getInt("globalId"));
        etGlobalInput.setText(data.replace("%20", " "));
        if (!dataVariable.getBoolean("visible")) {
            etGlobalInput.setVisibility(View.GONE);
        }
        if (!dataVariable.getBoolean("editable")) {
            etGlobalInput.setTextColor(Color.BLUE);
            etGlobalInput.setFocusable(false);
            etGlobalInput.setClickable(false);
        }

        lyPadre.addView(etGlobalInput);

    }

    ///** TEXT MULTILINE **
    public void textMultilineLoad(JSONObject dataVariable, EditText etInput) throws JSONException {
        // Multi-line text field that reads only the id from the descriptor, so "visible" and
        // "editable" have no effect on it. TYPE_TEXT_FLAG_MULTI_LINE lets Enter insert line
        // breaks, and the field grows as lines are added.
        etInput.setTextSize(20);
        etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etInput.setId(dataVariable.getInt("id"));

        lyPadre.addView(etInput);
    }

    /**
     * Multi-line field filled from data after turning "%20" into spaces. data must not be null.
     */
    public void DataTextMultilineLoad(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data.replace("%20", " "));
        lyPadre.addView(etInput);
    }

    ///** DATE **
    public void DateLoad(JSONObject dataVariable, EditText etInput) throws JSONException {
        // Date field whose TYPE_CLASS_DATETIME input type asks the soft keyboard for digits and
        // date punctuation. The hint shows the day/month/year order, but the typed text is not
        // parsed or checked here.
        etInput.setTextSize(20);
        etInput.setInputType(InputType.TYPE_CLASS_DATETIME);
        etInput.setHint("dd/mm/yyyy");
        etInput.setId(dataVariable.getInt("id"));
        lyPadre.addView(etInput);
    }

    /**
     * Prefilled date field. data is shown after "%20" decoding and is not compared with the
     * dd/mm/yyyy hint.
     */
    public void DataDateLoad(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        etInput.setHint("dd/mm/yyyy");
        etInput.setInputType(InputType.TYPE_CLASS_DATETIME);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data.replace("%20", " "));
        lyPadre.addView(etInput);
    }

    ///** RADIO GROUP **
    public void RadioGroup(JSONObject dataVariable, RadioGroup radioGroup, Context context) throws JSONException {
        // Builds one RadioButton per entry of defaultValue and records the option values, in
        // display order, under the descriptor's id. Each entry needs at least three
        // comma-separated parts: value, label and a flag. With fewer, get(2) throws
        // IndexOutOfBoundsException after earlier buttons were already put in the group. Example:
        // "1,Yes,true;2,No,false" gives buttons "Yes" and "No" and stores ["1","2"].
        radioGroup.setId(dataVariable.getInt("id"));
        // The options stack top to bottom.
        radioGroup.setOrientation(LinearLayout.VERTICAL);

        // split drops trailing empty strings, so a trailing ";" adds no button. An empty
        // defaultValue still gives one empty entry, which has no label part, so get(1) throws.
        // Values and labels cannot contain ";" or ",".
        ArrayList<String> radioButtonsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        ArrayList<String> valueRadioGroup = new ArrayList<String>();
        for (int k = 0; k < radioButtonsArray.size(); k++) {
            final ArrayList<String> arrayRadioButtonInfo = new ArrayList<String>(Arrays.asList(radioButtonsArray.get(k).toString().split(",")));
            final RadioButton radioButton = new RadioButton(context);
            // Part 1 is the visible label; part 0, the value, is kept separately below.
            radioButton.setText(arrayRadioButtonInfo.get(1));

            // Disabled buttons ignore touches and are drawn in the disabled style, but they are
            // still added and recorded.
            if (!dataVariable.getBoolean("editable")) {
                radioButton.setEnabled(false);
                radioButton.setClickable(false);
            }
            // RadioGroup tracks its checked button by child id, so each button gets its own id
            // generated at run time.
            radioButton.setId(View.generateViewId());
            // The option value, not the label, goes into the content description and into
            // valueRadioGroup. List index k therefore matches the k-th button in the group.
            radioButton.setContentDescription(arrayRadioButtonInfo.get(0));
            valueRadioGroup.add(arrayRadioButtonInfo.get(0));
            // Boolean.parseBoolean returns true only for "true" in any letter case. The result
            // goes to setActivated, a state separate from checked, so no button here starts
            // checked.
            radioButton.setActivated(Boolean.parseBoolean(arrayRadioButtonInfo.get(2)));
            radioGroup.addView(radioButton);
        }
        // The id is read as a string here, so a numeric id 7 becomes key "7". A later widget with
        // the same id replaces this entry.
        SaveDataSpecialItems.put(dataVariable.getString("id"), valueRadioGroup);

        // The group is appended only after the whole option list is built, so a parse failure
        // leaves nothing added to lyPadre and no map entry.
        lyPadre.addView(radioGroup);
    }

    /**
     * Same as RadioGroup, with view id and map key both taken from "globalId"; each entry still
     * needs three parts.
     */
    public void GlobalRadioGroup(JSONObject dataVariable, RadioGroup radioGroup, Context context) throws JSONException {
        radioGroup.setId(dataVariable.getInt("globalId"));
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> radioButtonsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        ArrayList<String> valueRadioGroup = new ArrayList<String>();

        for (int k = 0; k < radioButtonsArray.size(); k++) {
            final ArrayList<String> arrayRadioButtonInfo = new ArrayList<String>(Arrays.asList(radioButtonsArray.get(k).toString().split(",")));
            final RadioButton radioButton = new RadioButton(context);
            radioButton.setText(arrayRadioButtonInfo.get(1));
            if (!dataVariable.getBoolean("editable")) {
                radioButton.setEnabled(false);
                radioButton.setClickable(false);
            }

            radioButton.setId(View.generateViewId());
            radioButton.setContentDescription(arrayRadioButtonInfo.get(0));
            valueRadioGroup.add(arrayRadioButtonInfo.get(0));
            radioButton.setActivated(Boolean.parseBoolean(arrayRadioButtonInfo.get(2)));
            radioGroup.addView(radioButton);
        }
        SaveDataSpecialItems.put(dataVariable.getString("globalId"), valueRadioGroup);
        lyPadre.addView(radioGroup);
    }

    /**
     * Like RadioGroup, but it checks the button whose value equals data, and only the value and
     * label are read, so two-part entries work. With "1,Yes;2,No" and data "2", "No" is checked.
     * Data that matches no value, an empty string included, leaves every button unchecked.
     */
    public void DataPreRadioGroup(JSONObject dataVariable, RadioGroup radioGroup, String data, Context context) throws JSONException {
        radioGroup.setId(dataVariable.getInt("id"));
        radioGroup.setOrientation(LinearLayout.VERTICAL);

        ArrayList<String> radioButtonsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        ArrayList<String> valueRadioGroup = new ArrayList<String>();
        for (int k = 0; k < radioButtonsArray.size(); k++) {
            final ArrayList<String> arrayRadioButtonInfo = new ArrayList<String>(Arrays.asList(radioButtonsArray.get(k).toString().split(",")));
            final RadioButton radioButton = new RadioButton(context);
            radioButton.setText(arrayRadioButtonInfo.get(1));
            if (!dataVariable.getBoolean("editable")) {
                radioButton.setEnabled(false);
                radioButton.setClickable(false);
            }
            radioButton.setId(View.generateViewId());
            radioButton.setContentDescription(arrayRadioButtonInfo.get(0));
            valueRadioGroup.add(arrayRadioButtonInfo.get(0));
            // The comparison is exact and case-sensitive; a null data matches nothing rather than
            // throwing, because equals is called on the option value.
            if (arrayRadioButtonInfo.get(0).equals(data)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            // When a button that is already checked is added, RadioGroup takes it as its checked
            // child and unchecks any earlier one. So if two entries share the matching value, the
            // later one ends up checked.
            radioGroup.addView(radioButton);
        }
        SaveDataSpecialItems.put(dataVariable.getString("id"), valueRadioGroup);
        lyPadre.addView(radioGroup);
    }

    /**
     * Global form of DataPreRadioGroup. Every exception is caught and only printed, including
     * JSONException and a short entry's IndexOutOfBoundsException, so the caller sees no error. In
     * that case the group is neither added to lyPadre nor recorded in SaveDataSpecialItems.
     */
    public void DataPreGlobalRadioGroup(JSONObject dataVariable, RadioGroup radioGroup, String data, Context context) throws JSONException {
        try {
            radioGroup.setId(dataVariable.getInt("globalId"));
            radioGroup.setOrientation(LinearLayout.VERTICAL);

            ArrayList<String> radioButtonsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
            ArrayList<String> valueRadioGroup = new ArrayList<String>();
            for (int k = 0; k < radioButtonsArray.size(); k++) {
                ArrayList<String> arrayRadioButtonInfo = new ArrayList<String>(Arrays.asList(radioButtonsArray.get(k).toString().split(",")));
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(arrayRadioButtonInfo.get(1));
                if (!dataVariable.getBoolean("editable")) {
                    radioButton.setEnabled(false);
                    radioButton.setClickable(false);
                }
                radioButton.setId(View.generateViewId());
                radioButton.setContentDescription(arrayRadioButtonInfo.get(0));
                valueRadioGroup.add(arrayRadioButtonInfo.get(0));
                if (arrayRadioButtonInfo.get(0).equals(data)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                radioGroup.addView(radioButton);
            }
            SaveDataSpecialItems.put(dataVariable.getString("globalId"), valueRadioGroup);
            lyPadre.addView(radioGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing and checking as DataPreRadioGroup, keyed by "id". Errors reach the caller. The
     * editable check runs before the label is set, which changes nothing in the result.
     */
    public void DataRadioGroup(JSONObject dataVariable, RadioGroup radioGroup, String data, Context context) throws JSONException {
        radioGroup.setId(dataVariable.getInt("id"));
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        ArrayList<String> radioButtonsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        ArrayList<String> valueRadioGroup = new ArrayList<String>();
        for (int k = 0; k < radioButtonsArray.size(); k++) {

            final ArrayList<String> arrayRadioButtonInfo = new ArrayList<String>(Arrays.asList(radioButtonsArray.get(k).toString().split(",")));
            final RadioButton radioButton = new RadioButton(context);
            if (!dataVariable.getBoolean("editable")) {
                radioButton.setEnabled(false);
                radioButton.setClickable(false);
            }
            radioButton.setText(arrayRadioButtonInfo.get(1));
            radioButton.setId(View.generateViewId());
            radioButton.setContentDescription(arrayRadioButtonInfo.get(0));
            valueRadioGroup.add(arrayRadioButtonInfo.get(0));
            if (arrayRadioButtonInfo.get(0).equals(data)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            radioGroup.addView(radioButton);
        }
        SaveDataSpecialItems.put(dataVariable.getString("id"), valueRadioGroup);
        lyPadre.addView(radioGroup);
    }

    /**
     * Global id and map key. Like DataPreGlobalRadioGroup, it prints and swallows any exception,
     * so a failed build leaves nothing in lyPadre or SaveDataSpecialItems.
     */
    public void DataGlobalRadioGroup(JSONObject dataVariable, RadioGroup radioGroup, String data, Context context) throws JSONException {
        try {
            radioGroup.setId(dataVariable.getInt("globalId"));
            radioGroup.setOrientation(LinearLayout.VERTICAL);
            ArrayList<String> radioButtonsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
            ArrayList<String> valueRadioGroup = new ArrayList<String>();
            for (int k = 0; k < radioButtonsArray.size(); k++) {
                ArrayList<String> arrayRadioButtonInfo = new ArrayList<String>(Arrays.asList(radioButtonsArray.get(k).toString().split(",")));
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(arrayRadioButtonInfo.get(1));

                if (!dataVariable.getBoolean("editable")) {
                    radioButton.setEnabled(false);
                    radioButton.setClickable(false);
                }
                radioButton.setId(View.generateViewId());
                radioButton.setContentDescription(arrayRadioButtonInfo.get(0));
                valueRadioGroup.add(arrayRadioButtonInfo.get(0));
                if (arrayRadioButtonInfo.get(0).equals(data)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                radioGroup.addView(radioButton);
            }
            SaveDataSpecialItems.put(dataVariable.getString("globalId"), valueRadioGroup);
            lyPadre.addView(radioGroup);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///** SELECT **
    public void Select(JSONObject dataVariable, BPMSSpinner spSelect, Context context) throws JSONException {
        // Fills a spinner with the labels of defaultValue's entries and stores the raw entries,
        // such as "1,Yes", under the id; spinner position p matches stored index p. Every entry
        // needs at least two parts or get(1) throws IndexOutOfBoundsException, so an empty
        // defaultValue throws too.
        spSelect.setId(dataVariable.getInt("id"));
        // The tag holds the variable name, kept on the spinner next to its numeric id.
        spSelect.setTag(dataVariable.getString("name"));
        spSelect.setInquiryJSON(dataVariable.getString("inquiry"));
        spSelect.setInquiryPackage(dataVariable);
        // A disabled spinner does not open its drop-down; it keeps showing the option at position
        // 0.
        if (!dataVariable.getBoolean("editable")) {
            spSelect.setEnabled(false);
            spSelect.setClickable(false);
        }

        //Populate Select with the options from defaultValue.
        List<String> optionlist = new ArrayList<String>();
        // Entries are split on ";" and parts on ",", so neither a value nor a label may contain
        // those characters.
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));

        for (int j = 0; j < optionsArray.size(); j++) {
            // Only the label, part 1, goes to the adapter; extra parts such as a third flag are
            // ignored for display.
            optionlist.add(new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(","))).get(1).toString());
        }

        // simple_spinner_item draws the closed spinner and simple_spinner_dropdown_item draws each
        // row of the open list. The adapter holds labels only; values stay in optionsArray.
        ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionlist);
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelect.setAdapter(selectAdapter);

        // Raw entries are stored, not bare values, so a reader of this map splits each entry on
        // "," and takes part 0 for the value.
        SaveDataSpecialItems.put(dataVariable.getString("id"), optionsArray);

        lyPadre.addView(spSelect);
    }

    /**
     * Global form of Select. Only entries with exactly two or three parts add their label to the
     * spinner; an entry with one part, or with four or more, gets no row, so it cannot throw here.
     */
    public void GlobalSelect(JSONObject dataVariable, BPMSSpinner spSelect, Context context) throws JSONException {
        spSelect.setId(dataVariable.getInt("globalId"));
        spSelect.setTag(dataVariable.getString("name"));
        spSelect.setInquiryJSON(dataVariable.getString("inquiry"));
        spSelect.setInquiryPackage(dataVariable);
        if (!dataVariable.getBoolean("editable")) {
            spSelect.setEnabled(false);
            spSelect.setClickable(false);
        }

        //Populate Select with the options from defaultValue.
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        for (int j = 0; j < optionsArray.size(); j++) {
            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            // The two-part and three-part branches do the same thing; both add part 1 as the
            // label.
            if (optionInfo.size() == 2) {
                optionlist.add(optionInfo.get(1).toString());
            } else if (optionInfo.size() == 3) {
                optionlist.add(optionInfo.get(1).toString());
            }
        }

        ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionlist);
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelect.setAdapter(selectAdapter);

        SaveDataSpecialItems.put(dataVariable.getString("globalId"), optionsArray);
        lyPadre.addView(spSelect);
    }

    /**
     * Builds the spinner as GlobalSelect does, then selects the option whose value equals data.
     * positionsByData maps each value to its entry index j.
     */
    public void DataPreSelect(JSONObject dataVariable, BPMSSpinner spSelect, String data, Context context) throws JSONException {
        spSelect.setId(dataVariable.getInt("id"));
        spSelect.setTag(dataVariable.getString("name"));
        spSelect.setInquiryJSON(dataVariable.getString("inquiry"));
        spSelect.setInquiryPackage(dataVariable);
        if (!dataVariable.getBoolean("editable")) {
            spSelect.setEnabled(false);
            spSelect.setClickable(false);
        }

        //Populate Select with the options from defaultValue.
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        // Keyed by option value. A repeated value keeps the later index, since put overwrites, so
        // data matching it selects the last such option.
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();

        for (int j = 0; j < optionsArray.size(); j++) {

            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            if (optionInfo.size() == 2) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);

            } else if (optionInfo.size() == 3) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);
            }
        }

        ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionlist);
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelect.setAdapter(selectAdapter);

        // The position is looked up by value. With "1,Yes;2,No" and data "2", "No" is selected.
        // Data that is empty or not an option leaves the first option selected.
        if (positionsByData.containsKey(data)) spSelect.setSelection(positionsByData.get(data));
        SaveDataSpecialItems.put(dataVariable.getString("id"), optionsArray);
        lyPadre.addView(spSelect);
    }

    /**
     * Global form of DataPreSelect: same parsing and selection by data, with "globalId" as view id
     * and map key.
     */
    public void DataGlobalPreSelect(JSONObject dataVariable, BPMSSpinner spSelect, String data, Context context) throws JSONException {
        spSelect.setId(dataVariable.getInt("globalId"));
        spSelect.setTag(dataVariable.getString("name"));
        spSelect.setInquiryJSON(dataVariable.getString("inquiry"));
        spSelect.setInquiryPackage(dataVariable);
        if (!dataVariable.getBoolean("editable")) {
            spSelect.setEnabled(false);
            spSelect.setClickable(false);
        }

        //Populate Select with the options from defaultValue.
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();

        for (int j = 0; j < optionsArray.size(); j++) {

            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            if (optionInfo.size() == 2) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);

            } else if (optionInfo.size() == 3) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);
            }
        }

        ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionlist);
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelect.setAdapter(selectAdapter);

        if (positionsByData.containsKey(data)) spSelect.setSelection(positionsByData.get(data));
        SaveDataSpecialItems.put(dataVariable.getString("globalId"), optionsArray);
        lyPadre.addView(spSelect);

    }

    /**
     * Plain Spinner form of DataPreSelect. No tag, inquiry string or descriptor is attached, but
     * parsing, the two-or-three-part rule and selection by data work the same, keyed by "id".
     */
    public void DataSelect(JSONObject dataVariable, Spinner spSelect, String data, Context context) throws JSONException {
        spSelect.setId(dataVariable.getInt("id"));
        if (!dataVariable.getBoolean("editable")) {
            spSelect.setEnabled(false);
            spSelect.setClickable(false);
        }

        //Populate Select with the options from defaultValue.
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();

        for (int j = 0; j < optionsArray.size(); j++) {

            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            if (optionInfo.size() == 2) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);

            } else if (optionInfo.size() == 3) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);
            }
        }

        ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionlist);
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelect.setAdapter(selectAdapter);

        if (positionsByData.containsKey(data)) spSelect.setSelection(positionsByData.get(data));
        SaveDataSpecialItems.put(dataVariable.getString("id"), optionsArray);
        lyPadre.addView(spSelect);
    }

    /**
     * Same as DataSelect, with "globalId" as view id and map key.
     */
    public void DataGlobalSelect(JSONObject dataVariable, Spinner spSelect, String data, Context context) throws JSONException {
        spSelect.setId(dataVariable.getInt("globalId"));
        if (!dataVariable.getBoolean("editable")) {
            spSelect.setEnabled(false);
            spSelect.setClickable(false);
        }

        //Populate Select with the options from defaultValue.
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();

        for (int j = 0; j < optionsArray.size(); j++) {
            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));

            if (optionInfo.size() == 2) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);

            } else if (optionInfo.size() == 3) {
                optionlist.add(optionInfo.get(1).toString());
                positionsByData.put(optionInfo.get(0).toString(), j);
            }
        }

        ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionlist);
        selectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSelect.setAdapter(selectAdapter);

        if (positionsByData.containsKey(data)) spSelect.setSelection(positionsByData.get(data));
        SaveDataSpecialItems.put(dataVariable.getString("globalId"), optionsArray);
        lyPadre.addView(spSelect);
    }

    ///** CHECK BOX **
    public void CheckBox(JSONObject dataVariable, ListView lvCheckBox, Context context) throws JSONException {
        // Shows defaultValue's labels as a multiple-choice list with a check mark on each row and
        // stores the raw entries under the id; row i matches stored index i. Each entry needs a
        // label part, so an empty defaultValue throws IndexOutOfBoundsException.
        lvCheckBox.setId(dataVariable.getInt("id"));
        if (!dataVariable.getBoolean("editable")) {
            lvCheckBox.setEnabled(false);
            lvCheckBox.setClickable(false);
        }
        // CHOICE_MODE_MULTIPLE lets any number of rows be checked at once. The ListView keeps the
        // checked positions itself, and getCheckedItemPositions reads them.
        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        //Populate CheckBox with the options from defaultValue.
        List<String> optionlist = new ArrayList<String>();
        // Same ";" and "," splitting as the selects; three-part entries are accepted and their
        // third part is ignored.
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        for (int j = 0; j < optionsArray.size(); j++) {
            optionlist.add(new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(","))).get(1).toString());
        }

        // simple_list_item_checked rows show a check mark that follows the ListView's checked
        // state for that position.
        ArrayAdapter<String> cbAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_checked, optionlist);
        lvCheckBox.setAdapter(cbAdapter);

        ///** Modification to change CheckBox height to show all options (Wrap to option heights) **
        int listviewElementsHeight = 0;
        // Each row is inflated again with no recycled view and measured with UNSPECIFIED specs,
        // which gives its natural height. The sum becomes the list's fixed height; for example,
        // three rows measuring 48px each give 144px.
        for (int i = 0; i < optionsArray.size(); i++) {
            View childView = cbAdapter.getView(i, null, lvCheckBox);
            childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            listviewElementsHeight += childView.getMeasuredHeight();
        }
        // Width fills the parent and height is the measured sum. On addView, LinearLayout turns
        // these params into its own type and keeps width and height.
        lvCheckBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listviewElementsHeight));

        // Stored after measuring, so a failure in measuring leaves no entry and no list added.
        SaveDataSpecialItems.put(dataVariable.getString("id"), optionsArray);
        lyPadre.addView(lvCheckBox);
    }

    /**
     * Same as CheckBox, with "globalId" as view id and map key.
     */
    public void GlobalCheckBox(JSONObject dataVariable, ListView lvCheckBox, Context context) throws JSONException {
        lvCheckBox.setId(dataVariable.getInt("globalId"));
        if (!dataVariable.getBoolean("editable")) {
            lvCheckBox.setEnabled(false);
            lvCheckBox.setClickable(false);
        }
        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        //Llenar el CheckBox con los valores de los Options
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        for (int j = 0; j < optionsArray.size(); j++) {
            optionlist.add(new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(","))).get(1).toString());
        }

        ArrayAdapter<String> cbAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_checked, optionlist);
        lvCheckBox.setAdapter(cbAdapter);

        int listviewElementsHeight = 0;
        for (int i = 0; i < optionsArray.size(); i++) {
            View childView = cbAdapter.getView(i, null, lvCheckBox);
            childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            listviewElementsHeight += childView.getMeasuredHeight();
        }

        lvCheckBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listviewElementsHeight));
        SaveDataSpecialItems.put(dataVariable.getString("globalId"), optionsArray);
        lyPadre.addView(lvCheckBox);
    }

    public void DataPreCheckBox(JSONObject dataVariable, ListView lvCheckBox, String data, Context context) throws JSONException {
        // data is a ";"-separated list of values that may be wrapped in "#", sent encoded as
        // "%23". With options "1,Red;2,Blue;3,Green" and data "%231%23;%233%23", decoding gives
        // "#1#;#3#", removing "#" gives "1;3", and rows "Red" and "Green" are checked. data must
        // not be null.
        String decodedData = data.replace("%23", "#");
        lvCheckBox.setId(dataVariable.getInt("id"));
        if (!dataVariable.getBoolean("editable")) {
            lvCheckBox.setEnabled(false);
            lvCheckBox.setClickable(false);
        }

        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();

        for (int j = 0; j < optionsArray.size(); j++) {
            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            optionlist.add(optionInfo.get(1).toString());
            // A repeated value keeps its last index, so data can check only the later row with
            // that value.
            positionsByData.put(optionInfo.get(0).toString(), j);

        }

        ArrayAdapter<String> cbAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_checked, optionlist);
        lvCheckBox.setAdapter(cbAdapter);

        // Every "#" is removed, including one inside a value, so an option value containing "#"
        // cannot be matched.
        String checkedData = decodedData.replace("#", "");
        ArrayList<String> dataChekedItems = new ArrayList<String>(Arrays.asList(checkedData.split(";")));
        for (int l = 0; l < dataChekedItems.size(); l++) {
            // Values that are not among the options are skipped. Empty data splits into one empty
            // string, which checks nothing unless an option's value is empty.
            if (positionsByData.containsKey(dataChekedItems.get(l))) {
                // setItemChecked marks the position in the ListView's own state; check marks show
                // once rows are drawn.
                lvCheckBox.setItemChecked(positionsByData.get(dataChekedItems.get(l)), true);
            }
        }

        int listviewElementsHeight = 0;
        for (int i = 0; i < optionsArray.size(); i++) {
            View childView = cbAdapter.getView(i, null, lvCheckBox);
            childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            listviewElementsHeight += childView.getMeasuredHeight();
        }
        lvCheckBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listviewElementsHeight));

        SaveDataSpecialItems.put(dataVariable.getString("id"), optionsArray);
        lyPadre.addView(lvCheckBox);
    }

    /**
     * Global form of DataPreCheckBox, except that "%23" is not decoded first. Only literal "#"
     * characters are removed before splitting on ";", so any "%23" stays part of a value.
     */
    public void DataPreGlobalCheckBox(JSONObject dataVariable, ListView lvCheckBox, String data, Context context) throws JSONException {
        lvCheckBox.setId(dataVariable.getInt("globalId"));
        if (!dataVariable.getBoolean("editable")) {
            lvCheckBox.setEnabled(false);
            lvCheckBox.setClickable(false);
        }
        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();
        for (int j = 0; j < optionsArray.size(); j++) {
            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            optionlist.add(optionInfo.get(1).toString());
            positionsByData.put(optionInfo.get(0).toString(), j);
        }

        ArrayAdapter<String> cbAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_checked, optionlist);
        lvCheckBox.setAdapter(cbAdapter);

        String checkedData = data.replace("#", "");
        ArrayList<String> dataChekedItems = new ArrayList<String>(Arrays.asList(checkedData.split(";")));
        for (int l = 0; l < dataChekedItems.size(); l++) {
            if (positionsByData.containsKey(dataChekedItems.get(l))) {
                lvCheckBox.setItemChecked(positionsByData.get(dataChekedItems.get(l)), true);
            }
        }

        int listviewElementsHeight = 0;
        for (int i = 0; i < optionsArray.size(); i++) {
            View childView = cbAdapter.getView(i, null, lvCheckBox);
            childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            listviewElementsHeight += childView.getMeasuredHeight();
        }
        lvCheckBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listviewElementsHeight));

        SaveDataSpecialItems.put(dataVariable.getString("globalId"), optionsArray);
        lyPadre.addView(lvCheckBox);
    }

    /**
     * Same steps as DataPreCheckBox, "%23" decoding included, keyed by "id".
     */
    public void DataCheckBox(JSONObject dataVariable, ListView lvCheckBox, String data, Context context) throws JSONException {
        String decodedData = data.replace("%23", "#");

        lvCheckBox.setId(dataVariable.getInt("id"));
        if (!dataVariable.getBoolean("editable")) {
            lvCheckBox.setEnabled(false);
            lvCheckBox.setClickable(false);
        }

        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();

        for (int j = 0; j < optionsArray.size(); j++) {
            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            optionlist.add(optionInfo.get(1).toString());
            positionsByData.put(optionInfo.get(0).toString(), j);

        }

        ArrayAdapter<String> cbAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_checked, optionlist);
        lvCheckBox.setAdapter(cbAdapter);

        String checkedData = decodedData.replace("#", "");
        ArrayList<String> dataChekedItems = new ArrayList<String>(Arrays.asList(checkedData.split(";")));
        for (int l = 0; l < dataChekedItems.size(); l++) {
            if (positionsByData.containsKey(dataChekedItems.get(l))) {
                lvCheckBox.setItemChecked(positionsByData.get(dataChekedItems.get(l)), true);
            }
        }

        int listviewElementsHeight = 0;
        for (int i = 0; i < optionsArray.size(); i++) {
            View childView = cbAdapter.getView(i, null, lvCheckBox);
            childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            listviewElementsHeight += childView.getMeasuredHeight();
        }
        lvCheckBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listviewElementsHeight));

        SaveDataSpecialItems.put(dataVariable.getString("id"), optionsArray);
        lyPadre.addView(lvCheckBox);
    }

    /**
     * Global checklist filled from data. As in DataPreGlobalCheckBox, "%23" is left undecoded and
     * only literal "#" is stripped.
     */
    public void DataGlobalCheckBox(JSONObject dataVariable, ListView lvCheckBox, String data, Context context) throws JSONException {

        lvCheckBox.setId(dataVariable.getInt("globalId"));
        if (!dataVariable.getBoolean("editable")) {
            lvCheckBox.setEnabled(false);
            lvCheckBox.setClickable(false);
        }

        lvCheckBox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> optionlist = new ArrayList<String>();
        ArrayList<String> optionsArray = new ArrayList<String>(Arrays.asList(dataVariable.get("defaultValue").toString().split(";")));
        HashMap<String, Integer> positionsByData = new HashMap<String, Integer>();

        for (int j = 0; j < optionsArray.size(); j++) {
            ArrayList<String> optionInfo = new ArrayList<String>(Arrays.asList(optionsArray.get(j).toString().split(",")));
            optionlist.add(optionInfo.get(1).toString());
            positionsByData.put(optionInfo.get(0).toString(), j);

        }

        ArrayAdapter<String> cbAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_checked, optionlist);
        lvCheckBox.setAdapter(cbAdapter);

        String checkedData = data.replace("#", "");
        ArrayList<String> dataChekedItems = new ArrayList<String>(Arrays.asList(checkedData.split(";")));
        for (int l = 0; l < dataChekedItems.size(); l++) {
            if (positionsByData.containsKey(dataChekedItems.get(l))) {
                lvCheckBox.setItemChecked(positionsByData.get(dataChekedItems.get(l)), true);
            }
        }

        int listviewElementsHeight = 0;
        for (int i = 0; i < optionsArray.size(); i++) {
            View childView = cbAdapter.getView(i, null, lvCheckBox);
            childView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            listviewElementsHeight += childView.getMeasuredHeight();
        }
        lvCheckBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, listviewElementsHeight));

        SaveDataSpecialItems.put(dataVariable.getString("globalId"), optionsArray);
        lyPadre.addView(lvCheckBox);
    }

    ///** DATE INPUT **
    public void DateInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        // Date field limited to ten characters, the length of the dd/mm/aaaa pattern in its hint.
        // No input type is set, so the default keyboard appears, and only "visible" and the id are
        // read; "editable" has no effect.
        etInput.setTextSize(20);
        int maxLength = 10;    // declaring length
        // setFilters replaces any filters the EditText had. The LengthFilter refuses characters
        // past the tenth, so typing an eleventh has no effect.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        etInput.setHint("dd/mm/aaaa");
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }

        etInput.setId(dataVariable.getInt("id"));
        lyPadre.addView(etInput);
    }

    /**
     * Same as DateInput, with the id taken from "globalId".
     */
    public void GlobalDateInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        etInput.setTextSize(20);
        int maxLength = 10;    // declaring length
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        etInput.setHint("dd/mm/aaaa");
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }
        etInput.setId(dataVariable.getInt("globalId"));
        lyPadre.addView(etInput);
    }

    /**
     * The length filter is installed before setText, and TextView applies filters to setText as
     * well. Data longer than ten characters is cut to its first ten, so "abcdefghijkl" shows as
     * "abcdefghij".
     */
    public void DataDateInput(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        int maxLength = 10;    // declaring length
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        etInput.setHint("dd/mm/aaaa");
        if (!dataVariable.getBoolean("visible")) {
            etInput.setVisibility(View.GONE);
        }

        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data.replace("%20", " "));
        lyPadre.addView(etInput);
    }

    /**
     * Same as DataDateInput, with the id from "globalId"; "%20" is decoded before the
     * ten-character cut.
     */
    public void DataGlobalDateInput(JSONObject dataVariable, EditText etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);
        int maxLength = 10;    // declaring length
        etGlobalInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        etGlobalInput.setHint("dd/mm/aaaa");

        if (!dataVariable.getBoolean("visible")) {
            etGlobalInput.setVisibility(View.GONE);
        }

        etGlobalInput.setId(dataVariable.getInt("globalId"));
        etGlobalInput.setText(data.replace("%20", " "));
        lyPadre.addView(etGlobalInput);
    }

    //** NUMBER INPUT **
    public void NumberInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        // Numeric field for a local variable. A read-only field turns blue and cannot take focus;
        // unlike the text inputs, "visible" is not read.
        etInput.setTextSize(20);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }
        // setRawInputType asks for a number keyboard but installs no digits-only key listener.
        // Characters from a hardware keyboard or a paste are not filtered out.
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setSingleLine();
        lyPadre.addView(etInput);
    }

    /**
     * Same as NumberInput, with "globalId" as the view id.
     */
    public void GlobalNumberInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        etInput.setTextSize(20);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etInput.setId(dataVariable.getInt("globalId"));
        etInput.setSingleLine();
        etInput.setSingleLine();
        lyPadre.addView(etInput);
    }

    /**
     * Prefilled number field. data is shown exactly as given, with no "%20" decoding and no check
     * that it is numeric.
     */
    public void DataPreNumberInput(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data);
        etInput.setSingleLine();
        lyPadre.addView(etInput);
    }

    /**
     * Global form of DataPreNumberInput; data again goes in as given.
     */
    public void DataPreGlobalNumberInput(JSONObject dataVariable, EditText etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);
        if (!dataVariable.getBoolean("editable")) {
            etGlobalInput.setTextColor(Color.BLUE);
            etGlobalInput.setFocusable(false);
            etGlobalInput.setClickable(false);
        }
        etGlobalInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etGlobalInput.setId(dataVariable.getInt("globalId"));
        etGlobalInput.setText(data);
        etGlobalInput.setSingleLine();
        lyPadre.addView(etGlobalInput);
    }

    /**
     * Same as DataPreNumberInput, keyed by "id"; read-only styling is applied before the text is
     * set.
     */
    public void DataNumberInput(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data);
        etInput.setSingleLine();

        lyPadre.addView(etInput);
    }

    /**
     * Global number field filled from data as given, with the view id from "globalId".
     */
    public void DataGlobalNumberInput(JSONObject dataVariable, EditText etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);
        if (!dataVariable.getBoolean("editable")) {
            etGlobalInput.setTextColor(Color.BLUE);
            etGlobalInput.setFocusable(false);
            etGlobalInput.setClickable(false);
        }
        etGlobalInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etGlobalInput.setId(dataVariable.getInt("globalId"));
        etGlobalInput.setText(data);
        etGlobalInput.setSingleLine();
        lyPadre.addView(etGlobalInput);
    }

    //** PHONE INPUT **
    public void PhoneInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        // Phone field set up with text size and id only. No input type, hint, visibility or
        // editability is applied.
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("id"));
        lyPadre.addView(etInput);
    }

    /**
     * Same as PhoneInput, with "globalId" as the view id.
     */
    public void GlobalPhoneInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("globalId"));
        lyPadre.addView(etInput);
    }

    /**
     * Prefilled phone field; "%20" in data becomes a space, so "555%201234" shows as "555 1234".
     */
    public void DataPhoneInput(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data.replace("%20", " "));
        lyPadre.addView(etInput);
    }

    /**
     * Global form of DataPhoneInput, with the same "%20" decoding.
     */
    public void DataGlobalPhoneInput(JSONObject dataVariable, EditText etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);
        etGlobalInput.setId(dataVariable.getInt("globalId"));
        etGlobalInput.setText(data.replace("%20", " "));
        lyPadre.addView(etGlobalInput);
    }

    //** MONEY INPUT **
    public void MoneyInput(JSONObject dataVariable, final BPMSMoneyInput etInput) throws JSONException {
        // Money field for a local variable. It uses a numeric keyboard, optional read-only
        // styling, and a watcher that rewrites the text as "$" followed by comma-grouped digits as
        // the user types. The field starts empty, and the watcher keeps the last digit count in
        // lengtString.
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setHint(dataVariable.getString("name"));
        etInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etInput.setInquiryPackage(dataVariable);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }

        etInput.setSingleLine();
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Reformats the amount as "$" plus thousands separators whenever its digit count changes.
        etInput.addTextChangedListener(new TextWatcher() {
            // Digit count at the last reformat. Starting at 0 makes the first typed digit trigger
            // formatting. Each watcher has its own count, so fields do not affect each other.
            private int lengtString = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs after every change, including the ones caused by its own setText calls.
            // Example: typing "4" after "$123" gives "$1234", which strips to "1234"; four digits
            // differ from the stored 3, so the text becomes "$1,234" and lengtString 4. The nested
            // call strips that back to four digits again and stops, which ends the recursion.
            @Override
            public synchronized void afterTextChanged(Editable s) {
                String dataString = s.toString();
                // A lone "$", left when the last digit is deleted, clears the field and resets the
                // count. The nested call with empty text does nothing, and the next digit is
                // formatted again.
                if (dataString.equals("$")) {
                    etInput.setText("");
                    lengtString = 0;
                }
                // Only "$" and "," are removed. Any "." left, as from pasting "1.5", makes
                // Long.parseLong throw NumberFormatException, which nothing here catches.
                dataString = dataString.replace("$", "").replace(",", "");

                if (!dataString.equals("")) {
                    // Only a change in digit count triggers formatting, so the nested call from
                    // setText leaves the text alone. Deleting "4" from "$1,234" leaves "123",
                    // three digits, so the text becomes "$123".
                    if (lengtString != dataString.length()) {

                        lengtString = dataString.length();

                        // DecimalFormat "#,###" groups by thousands with the default locale's
                        // separator; the replace below turns a "." separator into ",". Values
                        // above Long.MAX_VALUE, nineteen digits and up, make parseLong throw
                        // NumberFormatException.
                        NumberFormat numberFormat = new DecimalFormat("#,###");
                        String formattedAmount = numberFormat.format(Long.parseLong(dataString.toString()));

                        formattedAmount = "$" + formattedAmount.replace(".", ",");
                        etInput.setText(formattedAmount);
                        // setText puts the cursor at the start, so it is moved to the end to let
                        // typing continue after the last digit.
                        etInput.setSelection(etInput.getText().length());

                    }

                }
            }
        });
        lyPadre.addView(etInput);
    }

    /**
     * Global money field with another kind of watcher. It reformats inside onTextChanged and uses
     * the change flag, not a digit count, to skip the change its own setText causes.
     */
    public void GlobalMoneyInput(JSONObject dataVariable, final BPMSMoneyInput etInput) throws JSONException {
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("globalId"));
        etInput.setHint(dataVariable.getString("name"));
        etInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etInput.setInquiryPackage(dataVariable);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }
        etInput.setSingleLine();
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        etInput.addTextChangedListener(new TextWatcher() {
            // True while the watcher is ready to reformat. It is cleared when a reformat starts
            // and set again in afterTextChanged, which runs both for the nested setText and for
            // the user's edit.
            private boolean change = true;

            // During a reformat, the onTextChanged call caused by setText sees change false and
            // returns at once, so the text is formatted only once per user edit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (change) {
                    change = false;

                    // Example: after a fifth digit is typed, "$1,2345" strips to "12345" and is
                    // rewritten as "$12,345". Both "." and "," are removed, so whichever grouping
                    // symbol the locale produced parses again.
                    if (s.length() > 0 && !s.toString().equals("$")) {

                        String userInput = s.toString().replace("$", "");

                        userInput = userInput.toString().replace(".", "").toString().replace(",", "");

                        // No "." to "," replacement follows here, so the grouping symbol shown is
                        // whatever the default locale uses. Non-digits such as "-" make parseLong
                        // throw NumberFormatException.
                        NumberFormat numberFormat = new DecimalFormat("#,###");
                        String formattedAmount = numberFormat.format(Long.parseLong(userInput.toString()));

                        etInput.setText("$" + formattedAmount);
                        // Moves the cursor past the last digit, since setText put it at the start.
                        etInput.setSelection(etInput.getText().length());

                    } else if (s.toString().equals("$")) {
                        // A lone "$" is cleared; the nested call then sees empty text and skips
                        // both branches.
                        etInput.setText("");
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public synchronized void afterTextChanged(Editable s) {

                // Re-arms the watcher once TextView has finished reporting a change, so the user's
                // next edit is formatted again.
                change = true;
            }
        });
        lyPadre.addView(etInput);
    }

    /**
     * Money field filled from data, which must be plain digits: "1500" is shown as "$1,500", and
     * an empty string leaves the field empty. Data with "$", "," or any other non-digit makes
     * Long.parseLong throw NumberFormatException before the watcher or the field is added.
     */
    public void DataPreMoneyInput(JSONObject dataVariable, final BPMSMoneyInput etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setHint(dataVariable.getString("name"));
        etInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etInput.setInquiryPackage(dataVariable);
        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }

        etInput.setSingleLine();
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
        }

        // The empty string is folded into null so one branch handles no value. A null data
        // argument throws NullPointerException at this equals call.
        if (data.equals("")) {
            data = null;
        }

        if (data != null) {
            NumberFormat numberFormat = new DecimalFormat("#,###");
            String formattedAmount = numberFormat.format(Long.parseLong(data.toString()));

            // Same "." to "," replacement as the watcher, so the first text matches what the
            // watcher would produce.
            formattedAmount = "$" + formattedAmount.replace(".", ",");
            etInput.setText(formattedAmount);

        } else {
            etInput.setText("");
        }

        // The watcher is attached after the first setText, so filling the field does not run it.
        // lengtString starts at 0, so the first user edit always reformats.
        etInput.addTextChangedListener(new TextWatcher() {
            private int lengtString = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                String dataString = s.toString();
                if (dataString.equals("$")) {
                    etInput.setText("");
                    lengtString = 0;
                }
                dataString = dataString.replace("$", "").replace(",", "");

                if (!dataString.equals("")) {
                    if (lengtString != dataString.length()) {

                        lengtString = dataString.length();

                        NumberFormat numberFormat = new DecimalFormat("#,###");
                        String formattedAmount = numberFormat.format(Long.parseLong(dataString.toString()));

                        formattedAmount = "$" + formattedAmount.replace(".", ",");
                        etInput.setText(formattedAmount);
                        etInput.setSelection(etInput.getText().length());

                    }

                }
            }
        });
        lyPadre.addView(etInput);
    }

    /**
     * Global money field filled from data after "." and "," are stripped, so "1.500" and "1,500"
     * both show as "$1,500" where the locale groups with commas. Empty data shows a lone "$". Its
     * watcher works like the one in GlobalMoneyInput.
     */
    public void DataPreGlobalMoneyInput(JSONObject dataVariable, final BPMSMoneyInput etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);
        etGlobalInput.setId(dataVariable.getInt("globalId"));
        etGlobalInput.setHint(dataVariable.getString("name"));
        etGlobalInput.setInquiryJSON(dataVariable.getString("inquiry"));
        etGlobalInput.setInquiryPackage(dataVariable);
        etGlobalInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        if (!dataVariable.getBoolean("editable")) {
            etGlobalInput.setTextColor(Color.BLUE);
            etGlobalInput.setFocusable(false);
            etGlobalInput.setClickable(false);
        }

        etGlobalInput.setSingleLine();

        // Stripping both separators lets data arrive already grouped in either style; any other
        // non-digit still makes parseLong throw NumberFormatException.
        String amount = data.replace(".", "").replace(",", "");
        NumberFormat numberFormat = new DecimalFormat("#,###");
        if (!amount.equals("")) {
            amount = numberFormat.format(Long.parseLong(amount));
        }
        // Set before the watcher is attached, so this first text is not passed through the
        // watcher.
        etGlobalInput.setText("$" + amount);

        // Same change-flag watcher as GlobalMoneyInput: one reformat per user edit, with a lone
        // "$" cleared.
        etGlobalInput.addTextChangedListener(new TextWatcher() {
            private boolean change = true;


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (change) {
                    change = false;

                    if (s.length() > 0 && !s.toString().equals("$")) {
                        String userInput = s.toString().replace("$", "");

                        userInput = userInput.toString().replace(".", "").toString().replace(",", "");

                        NumberFormat numberFormat = new DecimalFormat("#,###");
                        String formattedAmount = numberFormat.format(Long.parseLong(userInput.toString()));

                        etGlobalInput.setText("$" + formattedAmount);
                        etGlobalInput.setSelection(etGlobalInput.getText().length());

                    } else if (s.toString().equals("$")) {
                        etGlobalInput.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public synchronized void afterTextChanged(Editable s) {
                change = true;
            }
        });
        lyPadre.addView(etGlobalInput);
    }

    /**
     * Money field on a plain EditText, filled from plain-digit data, with the digit-count watcher.
     * No hint, inquiry string or descriptor is attached. Empty or non-digit data behaves as in
     * DataPreMoneyInput.
     */
    public void DataMoneyInput(JSONObject dataVariable, final EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);

        if (!dataVariable.getBoolean("editable")) {
            etInput.setTextColor(Color.BLUE);
            etInput.setFocusable(false);
            etInput.setClickable(false);
        }

        etInput.setSingleLine();
        etInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        etInput.setId(dataVariable.getInt("id"));

        if (data.equals("")) {
            data = null;
        }

        // Example: data "2500000" is grouped and shown as "$2,500,000".
        if (data != null) {
            NumberFormat numberFormat = new DecimalFormat("#,###");
            String formattedAmount = numberFormat.format(Long.parseLong(data.toString()));

            formattedAmount = "$" + formattedAmount.replace(".", ",");
            etInput.setText(formattedAmount);

        } else {
            etInput.setText("");
        }

        // Same digit-count watcher as MoneyInput, added after the first text so filling the field
        // does not run it.
        etInput.addTextChangedListener(new TextWatcher() {
            private int lengtString = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                String dataString = s.toString();
                if (dataString.equals("$")) {
                    etInput.setText("");
                    lengtString = 0;
                }
                dataString = dataString.replace("$", "").replace(",", "");

                if (!dataString.equals("")) {
                    if (lengtString != dataString.length()) {

                        lengtString = dataString.length();

                        NumberFormat numberFormat = new DecimalFormat("#,###");
                        String formattedAmount = numberFormat.format(Long.parseLong(dataString.toString()));

                        formattedAmount = "$" + formattedAmount.replace(".", ",");
                        etInput.setText(formattedAmount);
                        etInput.setSelection(etInput.getText().length());

                    }

                }
            }
        });
        lyPadre.addView(etInput);
    }

    /**
     * Global money field on a plain EditText, filled as in DataPreGlobalMoneyInput. Its watcher
     * checks the "$" case inside the length check but behaves like the one in GlobalMoneyInput.
     */
    public void DataGlobalMoneyInput(JSONObject dataVariable, final EditText etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);

        if (!dataVariable.getBoolean("editable")) {
            etGlobalInput.setTextColor(Color.BLUE);
            etGlobalInput.setFocusable(false);
            etGlobalInput.setClickable(false);
        }
        etGlobalInput.setSingleLine();
        etGlobalInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        etGlobalInput.setId(dataVariable.getInt("globalId"));

        // Example: "1.234.567" strips to "1234567" and shows grouped by thousands in the locale's
        // symbol, such as "$1,234,567".
        String amount = data.replace(".", "").replace(",", "");
        NumberFormat numberFormat = new DecimalFormat("#,###");
        if (!amount.equals("")) {
            amount = numberFormat.format(Long.parseLong(amount));
        }
        etGlobalInput.setText("$" + amount);

        etGlobalInput.addTextChangedListener(new TextWatcher() {
            private boolean change = true;


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (change) {
                    change = false;

                    // An empty text skips formatting, so clearing the field leaves it empty until
                    // a digit is typed.
                    if (s.length() > 0) {

                        if (!s.toString().equals("$")) {
                            String userInput = s.toString().replace("$", "");

                            userInput = userInput.toString().replace(".", "").toString().replace(",", "");

                            NumberFormat numberFormat = new DecimalFormat("#,###");
                            String formattedAmount = numberFormat.format(Long.parseLong(userInput.toString()));

                            etGlobalInput.setText("$" + formattedAmount);
                            etGlobalInput.setSelection(etGlobalInput.getText().length());

                        } else {
                            etGlobalInput.setText("");
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public synchronized void afterTextChanged(Editable s) {
                change = true;
            }
        });
        lyPadre.addView(etGlobalInput);
    }


    //** CREDIT CARD INPUT **
    public void CreditCardInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        // Card number field set up with text size and id only. No input type, length limit or
        // format check is applied.
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("id"));
        lyPadre.addView(etInput);
    }

    /**
     * Same as CreditCardInput, with "globalId" as the view id.
     */
    public void GlobalCreditCardInput(JSONObject dataVariable, EditText etInput) throws JSONException {
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("globalId"));
        lyPadre.addView(etInput);
    }

    /**
     * data is shown as given, without "%20" decoding.
     */
    public void DataCreditCardInput(JSONObject dataVariable, EditText etInput, String data) throws JSONException {
        etInput.setTextSize(20);
        etInput.setId(dataVariable.getInt("id"));
        etInput.setText(data);
        lyPadre.addView(etInput);
    }

    /**
     * Global form of DataCreditCardInput; data goes in unchanged.
     */
    public void DataGlobalCreditCardInput(JSONObject dataVariable, EditText etGlobalInput, String data) throws JSONException {
        etGlobalInput.setTextSize(20);
        etGlobalInput.setId(dataVariable.getInt("globalId"));
        etGlobalInput.setText(data);
        lyPadre.addView(etGlobalInput);
    }

    //** HIPERLYNK **
    public void OpenHiperlynk(JSONObject jsonVariable, Button hiperlinkButton) {

        // The descriptor argument is not read, so each call adds a button with the same fixed
        // label and target.
        hiperlinkButton.setText("Google");
        hiperlinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "http://www.google.com";
                // ACTION_VIEW with an http Uri is handled by browsers. createChooser makes the
                // user pick an app on each tap instead of using a default.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starts the activity from the tapped view's own context.
                v.getContext().startActivity(Intent.createChooser(browserIntent, "Chose browser"));
            }
        });
        lyPadre.addView(hiperlinkButton);
    }

    /**
     * Returns the live map itself, not a copy. Entries added by later loader calls show up in it,
     * and changes the caller makes affect this object.
     */
    public HashMap<String, ArrayList<String>> getSaveDataSpecialItems() {
        return SaveDataSpecialItems;
    }

    /**
     * Replaces the map. Later loader calls add to the new map, and the old one keeps only the
     * entries it already had.
     */
    public void setSaveDataSpecialItems(HashMap<String, ArrayList<String>> saveDataSpecialItems) {
        SaveDataSpecialItems = saveDataSpecialItems;
    }
}
